/*
 * Shows live radio stations as rows of the shared item adapter. Each row's title comes from the
 * station's radio_name and its subtitle from its program_name. The list arrives through setData,
 * which passes it to setItems. The base class calls titleOf and subtitleOf for each row. Because
 * handlesClicks returns true, a tapped row comes back through onRowClick and goes to the listener.
 * Every item must be an XmlyNewZhiboStationItemInfo, or the casts throw ClassCastException.
 */
package com.galsaza.adapter.ximalaya_new;

import android.content.Context;

import com.galsaza.adapter.ximalaya.XmlyItemAdapter;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhiboStationItemInfo;

import java.util.List;

/** Live stations of a province; a tap goes to the listener. */
public class StationAdapter extends XmlyItemAdapter {
    /**
     * Null until setOnStationClickListener is called; taps made before then are dropped.
     */
    private OnStationClickListener listener;
    private int tabType = 1;

    public interface OnStationClickListener {
        void onStationClick(int position, List<XmlyNewBaseItem> lists);
    }

    public StationAdapter(Context context) {
        super(context);
    }

    public void setOnStationClickListener(OnStationClickListener listener) {
        this.listener = listener;
    }

    public void setScrolled(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public void setData(List<XmlyNewBaseItem> data) {
        setItems(data);
    }

    public void setTabType(int tabType) {
        this.tabType = tabType;
    }

    @Override
    protected boolean handlesClicks() {
        return true;
    }

    @Override
    protected void onRowClick(int position) {
        // Passes the whole item list along with the position, so the listener looks up the tapped
        // entry itself.
        if (listener != null) listener.onStationClick(position, items);
    }

    @Override
    protected String titleOf(XmlyNewBaseItem item) {
        // Casts without checking, so any other XmlyNewBaseItem subtype in the data fails here
        // while its row is being bound.
        return ((XmlyNewZhiboStationItemInfo) item).radio_name;
    }

    @Override
    protected String subtitleOf(XmlyNewBaseItem item) {
        return ((XmlyNewZhiboStationItemInfo) item).program_name;
    }
}
