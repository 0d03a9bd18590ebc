/*
 * Lists announcers with their nickname and, as a second line, their vsignature. Each row tap
 * passes its position and the whole item list to the listener, and no action button is shown.
 */
package com.galsaza.adapter.ximalaya;

import android.content.Context;

import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhuboAnnouncersItemInfo;

import java.util.List;

/** Announcers of a category; a tap goes to the listener. */
public class ZhuboAdapter extends XmlyItemAdapter {
    private OnItemClickListener listener;
    private int tabType = 1;

    public interface OnItemClickListener {
        void onItemClick(int position, List<XmlyNewBaseItem> items);
    }

    public ZhuboAdapter(Context context) {
        super(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Which list (1 hot, 2 newest, 3 most followed) the rows are. */
    public void setTabType(int tabType) {
        this.tabType = tabType;
    }

    public void setScrolled(boolean scrolling) {
        this.scrolling = scrolling;
    }

    @Override
    protected boolean handlesClicks() {
        return true;
    }

    @Override
    protected void onRowClick(int position) {
        // The listener is read at tap time; with none set, the tap does nothing, because
        // handlesClicks keeps the row's own handler in place of the list's item click.
        if (listener != null) listener.onItemClick(position, items);
    }

    @Override
    protected String titleOf(XmlyNewBaseItem item) {
        // Each item must be an announcer item, since it is cast without a check.
        return ((XmlyNewZhuboAnnouncersItemInfo) item).nickname;
    }

    @Override
    protected String subtitleOf(XmlyNewBaseItem item) {
        return ((XmlyNewZhuboAnnouncersItemInfo) item).vsignature;
    }
}
