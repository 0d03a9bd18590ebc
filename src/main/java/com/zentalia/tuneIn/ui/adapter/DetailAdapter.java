/*
 * Keeps the latest contents, profile and follow state, and build rebuilds every row from them.
 * First come the profile's title and a follow toggle, when a profile item is present, then each
 * contents section's header and children. setData replaces all of that and rebuilds; setFavorite
 * changes only the follow state and rebuilds, so the toggle label tracks it.
 */
package com.zentalia.tuneIn.ui.adapter;

import android.content.Context;

import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;
import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack.ItemsBean;
import com.zentalia.tuneIn.bean.callback.ProgramDetailCallBack;

/**
 * A program page: its title, a follow/unfollow row, then its contents' sections and entries. An
 * entry that needs a subscription offers TuneIn Premium instead of playing.
 */
public class DetailAdapter extends RowAdapter {
    public interface OnDetailItemListener {
        void onChildClick(ItemsBean.ChildrenBean childrenBean);

        void onBuyClick();
    }

    public interface OnSeeAllListener {
        void onSeeAllClick(String contentId);
    }

    public interface OnMoreListener {
        void onMoreClick(String contentId);
    }

    public interface OnFavoriteToggleListener {
        void onFavoriteToggle(String contentId, boolean isLike);
    }

    private OnDetailItemListener itemListener;
    private OnSeeAllListener seeAllListener;
    private OnMoreListener moreListener;
    private OnFavoriteToggleListener favoriteListener;
    private BrowseRootCallBack contents;
    private ProgramDetailCallBack detail;
    /**
     * Read when the toggle is tapped, not captured, so the tap asks for the opposite of the
     * current state.
     */
    private boolean favorite;
    private String playStatus;

    public DetailAdapter(Context context) {
        super(context);
    }

    public void setListener(OnDetailItemListener l) { itemListener = l; }

    public void setListener(OnSeeAllListener l) { seeAllListener = l; }

    public void setListener(OnMoreListener l) { moreListener = l; }

    public void setListener(OnFavoriteToggleListener l) { favoriteListener = l; }

    /**
     * Entries whose guide id equals this are drawn selected on their next bind.
     */
    public void setSongId(String songId) { playingId = songId; }

    public void setPlayStatus(String playStatus) { this.playStatus = playStatus; }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
        build();
    }

    public void setData(BrowseRootCallBack contents, ProgramDetailCallBack detail, boolean isFollowing, String playStatus) {
        this.contents = contents;
        this.detail = detail;
        this.favorite = isFollowing;
        this.playStatus = playStatus;
        build();
    }

    private void build() {
        rows.clear();
        if (detail != null && detail.getItem() != null) {
            final String guideId = detail.getItem().getGuideId();
            // The title row has the program's guide id and no tap action, so it is only shown
            // selected when that program is playing.
            rows.add(new Row(detail.getItem().getTitle(), guideId, null, null));
            // Labelled by the state before the tap: a followed program shows Unfollow.
            rows.add(new Row(favorite ? "Unfollow" : "Follow", null, new Runnable() {
                @Override
                public void run() {
                    // Example: while favorite is true, a tap sends the guide id with false, asking
                    // to unfollow.
                    if (favoriteListener != null) favoriteListener.onFavoriteToggle(guideId, !favorite);
                }
            }, null));
        }
        // Without contents only the profile rows remain; without a profile item the contents rows
        // start at the top.
        if (contents == null || contents.getItems() == null) return;
        for (final ItemsBean section : contents.getItems()) {
            if (section.getTitle() != null) {
                // Section headers have no guide id, so they are never drawn selected. A tap sends
                // the section title to the see-all listener, or to the more listener only when no
                // see-all listener is set.
                rows.add(new Row(section.getTitle(), null, new Runnable() {
                    @Override
                    public void run() {
                        if (seeAllListener != null) seeAllListener.onSeeAllClick(section.getTitle());
                        else if (moreListener != null) moreListener.onMoreClick(section.getTitle());
                    }
                }, null));
            }
            if (section.getChildren() == null) continue;
            for (final ItemsBean.ChildrenBean child : section.getChildren()) {
                rows.add(new Row(child.getTitle(), child.getGuideId(), new Runnable() {
                    @Override
                    public void run() {
                        // With no item listener a tap does nothing.
                        if (itemListener == null) return;
                        // An entry is locked only when actions, play and the subscription flag are
                        // all present and true; a missing level counts as playable.
                        boolean locked = child.getActions() != null && child.getActions().getPlay() != null
                                && child.getActions().getPlay().isSubscriptionRequired();
                        if (locked) itemListener.onBuyClick();
                        else itemListener.onChildClick(child);
                    }
                }, null));
            }
        }
    }
}
