/*
 * Lists only the children of each browse section, dropping the section titles, and sends a tapped
 * child to the listener held in its ItemListeners.
 */
package com.zentalia.tuneIn.ui.adapter;

import android.content.Context;

import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;
import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack.ItemsBean;

/** The browse page's categories, one row each. */
public class IndexAdapter extends RowAdapter {
    /**
     * Public so callers set the tap listener through it; each row reads itemClick at tap time, so
     * it may be set after setData.
     */
    public final ItemListeners listeners = new ItemListeners();

    public IndexAdapter(Context context) {
        super(context);
    }

    /**
     * Rows whose guide id equals this are drawn selected on their next bind.
     */
    public void setCategory(String songId) { playingId = songId; }

    public void setData(BrowseRootCallBack data) {
        rows.clear();
        if (data == null || data.getItems() == null) return;
        for (ItemsBean section : data.getItems()) {
            // A section without children adds no rows.
            if (section.getChildren() == null) continue;
            for (final ItemsBean.ChildrenBean child : section.getChildren()) {
                rows.add(new Row(child.getTitle(), child.getGuideId(), new Runnable() {
                    @Override
                    public void run() {
                        if (listeners.itemClick != null) listeners.itemClick.onItemClick(child);
                    }
                }, null));
            }
        }
    }
}
