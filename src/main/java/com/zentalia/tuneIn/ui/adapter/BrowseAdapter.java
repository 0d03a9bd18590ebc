/*
 * Turns a BrowseRootCallBack into RowAdapter rows: for each section, a header row if it has a
 * title, then one row per child. setData rebuilds the rows from scratch. Tap Runnables read the
 * listener fields when tapped, so they use whatever listeners are current then; the long press is
 * the exception, because it is fixed when setData runs.
 */
package com.zentalia.tuneIn.ui.adapter;

import android.content.Context;

import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;
import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack.ItemsBean;

/**
 * A browse answer as rows: each section's title (a tap opens the whole section), then its
 * entries (a tap opens the entry, a long press offers its categories).
 */
public class BrowseAdapter extends RowAdapter {
    public interface OnItemClickListener {
        void onItemClick(ItemsBean.ChildrenBean childrenBean);
    }

    public interface OnChildClickListener {
        void onChildClick(ItemsBean.ChildrenBean childrenBean);
    }

    public interface OnChildLongClickListener {
        void onChildLongClick(ItemsBean.ChildrenBean childrenBean);
    }

    public interface OnMoreClickListener {
        void onMoreClick(String listUrl);
    }

    public interface OnSeeAllClickListener {
        void onSeeAllClick(String contentId);
    }

    public interface OnHeaderClickListener {
        void onHeaderClick(String displayHeader);
    }

    private OnItemClickListener itemClick;
    private OnChildClickListener childClick;
    private OnChildLongClickListener childLongClick;
    private OnMoreClickListener moreClick;
    private OnSeeAllClickListener seeAllClick;
    private OnHeaderClickListener headerClick;

    public BrowseAdapter(Context context) {
        super(context);
    }

    public void setOnItemClickListener(OnItemClickListener l) { itemClick = l; }

    public void setOnMoreClickListener(OnMoreClickListener l) { moreClick = l; }

    public void setOnHeaderClickListener(OnHeaderClickListener l) { headerClick = l; }

    public void setListener(OnChildClickListener l) { childClick = l; }

    public void setListener(OnChildLongClickListener l) { childLongClick = l; }

    /**
     * Sets the same field as setOnMoreClickListener, so whichever of the two is called last wins.
     */
    public void setListener(OnMoreClickListener l) { moreClick = l; }

    public void setListener(OnSeeAllClickListener l) { seeAllClick = l; }

    /**
     * Rows whose guide id equals this are drawn selected on their next bind.
     */
    public void setPlayingSongId(String songId) { playingId = songId; }

    public void setCategory(String songId) { playingId = songId; }

    public void setData(BrowseRootCallBack data) {
        rows.clear();
        // A null answer or a null section list leaves the adapter empty.
        if (data == null || data.getItems() == null) return;
        for (final ItemsBean section : data.getItems()) {
            if (section.getTitle() != null) {
                // Header rows carry the section's guide id, so a section can be shown selected
                // too.
                rows.add(new Row(section.getTitle(), section.getGuideId(), new Runnable() {
                    @Override
                    public void run() {
                        // Only one listener is told, checked in the order header, more, see all,
                        // and each receives the section title rather than a URL.
                        if (headerClick != null) headerClick.onHeaderClick(section.getTitle());
                        else if (moreClick != null) moreClick.onMoreClick(section.getTitle());
                        else if (seeAllClick != null) seeAllClick.onSeeAllClick(section.getTitle());
                    }
                }, null));
            }
            // A section with no children gives its header row only.
            if (section.getChildren() == null) continue;
            for (final ItemsBean.ChildrenBean child : section.getChildren()) {
                rows.add(new Row(child.getTitle(), child.getGuideId(), new Runnable() {
                    @Override
                    public void run() {
                        // When both the item and child listeners are set, both run, item first.
                        if (itemClick != null) itemClick.onItemClick(child);
                        if (childClick != null) childClick.onChildClick(child);
                    }
                }, childLongClick == null ? null : new Runnable() {
                    @Override
                    public void run() {
                        childLongClick.onChildLongClick(child);
                    }
                }));
            }
        }
    }
}
