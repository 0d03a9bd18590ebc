package com.galsaza.view.pagesmsccontent.qqfmlib.adapter;

import android.content.Context;

import com.galsaza.view.pagesmsccontent.qqfm.model.CategoryListResult;
import com.galsaza.view.pagesmsccontent.qqfm.model.QQFMBaseItem;

import java.util.ArrayList;
import java.util.List;

/** QQ FM's categories. */
public class QQFMCategoryListAdapter extends QQFMListAdapter<QQFMBaseItem> {
    public QQFMCategoryListAdapter(Context context) {
        super(context);
    }

    public void setItems(List<? extends QQFMBaseItem> list) {
        items = list == null ? new ArrayList<QQFMBaseItem>() : new ArrayList<QQFMBaseItem>(list);
    }

    @Override
    protected String nameOf(QQFMBaseItem item) {
        return ((CategoryListResult.CategoryListBean) item).getCategory_name();
    }
}
