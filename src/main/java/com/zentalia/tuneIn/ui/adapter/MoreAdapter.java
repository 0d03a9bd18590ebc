/*
 * Keeps every entry of a more list received so far and makes one row per entry. setData starts the
 * list over and addData appends a page; both rebuild all rows from the kept entries.
 */
package com.zentalia.tuneIn.ui.adapter;

import android.content.Context;

import com.zentalia.tuneIn.bean.callback.MoreDetailCallBack;

import java.util.ArrayList;
import java.util.List;

/** A "more" list's entries; an entry that needs a subscription offers TuneIn Premium instead. */
public class MoreAdapter extends RowAdapter {
    public interface OnItemClickListener {
        void onItemClick(MoreDetailCallBack.ItemsBean childrenBean);

        void onBuyClick();
    }

    private OnItemClickListener listener;
    /**
     * Grows with each addData; only setData empties it.
     */
    private final List<MoreDetailCallBack.ItemsBean> items = new ArrayList<>();

    public MoreAdapter(Context context) {
        super(context);
    }

    public void setOnItemClickListener(OnItemClickListener l) { listener = l; }

    public void setPlayingSongId(String songId) { playingId = songId; }

    public void setData(List<MoreDetailCallBack.ItemsBean> list) {
        items.clear();
        addData(list);
    }

    /**
     * Example: setData with 10 entries, then addData with 10 more, gives 20 rows. A null list adds
     * nothing but still rebuilds the rows.
     */
    public void addData(List<MoreDetailCallBack.ItemsBean> list) {
        if (list != null) items.addAll(list);
        rows.clear();
        for (final MoreDetailCallBack.ItemsBean item : items) {
            rows.add(new Row(item.getTitle(), item.getGuideId(), new Runnable() {
                @Override
                public void run() {
                    if (listener == null) return;
                    // Same rule as the program page: an entry is locked only when actions, play
                    // and the subscription flag are present and true.
                    boolean locked = item.getActions() != null && item.getActions().getPlay() != null
                            && item.getActions().getPlay().isSubscriptionRequired();
                    if (locked) listener.onBuyClick();
                    else listener.onItemClick(item);
                }
            }, null));
        }
    }
}
