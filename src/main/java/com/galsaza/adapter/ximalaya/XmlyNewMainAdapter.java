/*
 * Shows the Ximalaya main page list with titles only, and tabType picks the field that is read.
 * Rows have no action button, and row taps are left to the list's own item click.
 */
package com.galsaza.adapter.ximalaya;

import android.content.Context;

import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewCategoriesListItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhiboItemInfo;
import com.galsaza.model.ximalaya_new.XmlyNewZhuboItemInfo;

/** The Ximalaya main page's list: categories (tab 1), provinces of live stations (2) or announcer categories (3). */
public class XmlyNewMainAdapter extends XmlyItemAdapter {
    private int tabType = 1;

    public XmlyNewMainAdapter(Context context) {
        super(context);
    }

    public void setTabType(int tabType) {
        this.tabType = tabType;
    }

    @Override
    protected String titleOf(XmlyNewBaseItem item) {
        // tabType must match the items, since each branch casts; any value other than 1 or 2 reads
        // announcer categories, and the default 1 reads categories.
        if (tabType == 1) return ((XmlyNewCategoriesListItem) item).category_name;
        if (tabType == 2) return ((XmlyNewZhiboItemInfo) item).province_name;
        return ((XmlyNewZhuboItemInfo) item).vcategory_name;
    }

    @Override
    protected String subtitleOf(XmlyNewBaseItem item) {
        return "";
    }
}
