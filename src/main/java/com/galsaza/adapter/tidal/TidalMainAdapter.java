/*
 * Backs the Tidal hub menu, one TidalRows row per section showing its name. Only a row whose item
 * has bLogitem set gets the "..." button, and pressing it passes that row's position to the logout
 * listener. Taps on the rows themselves are left to the list.
 */
package com.galsaza.adapter.tidal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galsaza.model.tidal.TiDalMainBaseItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The Tidal hub's menu: one row a section, and the account row (bLogitem), whose button signs
 * out (OnLogoutListener). The page handles taps on the other rows.
 */
public class TidalMainAdapter extends BaseAdapter {

    public interface OnLogoutListener {
        void onLogout(int pos);
    }

    private final Context context;
    private List<TiDalMainBaseItem> items = new ArrayList<>();
    private OnLogoutListener logoutListener;

    public TidalMainAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<TiDalMainBaseItem> items) {
        this.items = items == null ? new ArrayList<>() : items;
    }

    public void setOnLogoutListener(OnLogoutListener listener) {
        logoutListener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TiDalMainBaseItem item = items.get(position);
        // Other rows pass a null listener, which makes TidalRows hide the button and clear any
        // handler left from a reused row; the logout listener is read at tap time.
        View.OnClickListener logout = !item.bLogitem ? null : v -> {
            if (logoutListener != null) logoutListener.onLogout(position);
        };
        return TidalRows.row(context, convertView, item.name, "", logout);
    }
}
