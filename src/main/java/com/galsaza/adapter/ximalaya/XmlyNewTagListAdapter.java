/*
 * Lists a category's tags by tag_name with no second line or action button, and leaves row taps to
 * the list's own item click; getData and setData read and replace the same items list.
 */
package com.galsaza.adapter.ximalaya;

import android.content.Context;

import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewTagListItem;

import java.util.List;

/** The tags of a category. */
public class XmlyNewTagListAdapter extends XmlyItemAdapter {
    public XmlyNewTagListAdapter(Context context) {
        super(context);
    }

    public List<XmlyNewBaseItem> getData() {
        return items;
    }

    public void setData(List<XmlyNewBaseItem> data) {
        setItems(data);
    }

    @Override
    protected String titleOf(XmlyNewBaseItem item) {
        return ((XmlyNewTagListItem) item).tag_name;
    }

    @Override
    protected String subtitleOf(XmlyNewBaseItem item) {
        return "";
    }
}
