/*
 * Lists a QingTing category's entries through QingTingBaseAdapter's own rows; this class only
 * holds the list.
 */
package com.galsaza.adapter.qingtingfm;

import android.content.Context;

import com.galsaza.adapter.qingting.QingTingBaseAdapter;
import com.galsaza.model.model.StationItem;

import java.util.ArrayList;
import java.util.List;

/** The entries (stations or albums) of a QingTing category. */
public class ClassifyAdapter extends QingTingBaseAdapter<StationItem> {
    public ClassifyAdapter(Context context) {
        super(context);
    }

    public List<StationItem> getData() {
        return items;
    }

    public void setData(List<StationItem> data) {
        // Stores the caller's list, not a copy; null becomes an empty list.
        items = data == null ? new ArrayList<StationItem>() : data;
    }
}
