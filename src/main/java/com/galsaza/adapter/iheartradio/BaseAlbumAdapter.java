/*
 * Base for ListView adapters of any item type T. Subclasses supply the title, and optionally the
 * subtitle and cover URL, and getView binds them into one row layout. The cover loads through
 * GlideMgtUtil when a URL exists, and a default drawable shows otherwise. Row taps go to
 * OnItemClickListener2 and options-button taps to ItemClickListener. The button shows only outside
 * alarm mode and only when an ItemClickListener is set. Only setData redraws; setAlarmMode and the
 * listener setters take effect at the next bind.
 */
package com.galsaza.adapter.iheartradio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.utils.glide.GlideMgtUtil;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * The iHeartRadio pages' list and grid rows: cover, title, a second line and an options button.
 * A tap on a row goes to the OnItemClickListener2, a tap on its options button to the
 * ItemClickListener; in alarm mode the options button is hidden.
 */
public abstract class BaseAlbumAdapter<T> extends BaseAdapter {

    public interface ItemClickListener<T> {
        void onItemClick(int position, List<T> items);
    }

    public interface OnItemClickListener2<T> {
        void onItemClick(int position, List<T> items);
    }

    /**
     * Used for inflating rows and loading covers.
     */
    protected final Context context;
    protected List<T> data = new ArrayList<>();
    protected boolean alarmMode;
    protected ItemClickListener<T> itemClickListener;
    protected OnItemClickListener2<T> onItemClickListener;

    protected BaseAlbumAdapter(Context context) {
        // A null context falls back to the application instance, so inflating and loading still
        // have a context.
        this.context = context != null ? context : WAApplication.appInstance;
    }

    /** The row's title, second line and cover address. */
    protected abstract String title(T item);

    /**
     * The default empty string hides the second line; see getView.
     */
    protected String subtitle(T item) {
        return "";
    }

    /**
     * The default null makes getView show the default drawable.
     */
    protected String image(T item) {
        return null;
    }

    public void setData(List<T> list) {
        // A null list becomes an empty one, so getCount and getView never see null.
        data = list != null ? list : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return data;
    }

    public void setAlarmMode(boolean alarmMode) {
        this.alarmMode = alarmMode;
    }

    public void setItemClickListener(ItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener2<T> listener) {
        onItemClickListener = listener;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_niheartradio_row, parent, false);
        T item = data.get(position);
        // Listeners receive the list that was in place when the row was bound.
        final List<T> rowItems = data;
        TextView title = (TextView) row.findViewById(R.id.vtitle);
        TextView subtitle = (TextView) row.findViewById(R.id.vsubtitle);
        title.setText(title(item));
        title.setTextColor(ThemeColors.textColorPrimary);
        String second = subtitle(item);
        subtitle.setText(second);
        // A null or empty second line is removed with GONE, so the title takes the row alone.
        subtitle.setVisibility(second == null || second.length() == 0 ? View.GONE : View.VISIBLE);
        ImageView icon = (ImageView) row.findViewById(R.id.vicon);
        String url = image(item);
        // Only a non-empty URL is loaded; null or "" falls back to global_images_default.
        if (url != null && url.length() > 0) {
            GlideMgtUtil.loadStringRes(context, icon, url, GlideMgtUtil.defConfig, null);
        } else {
            icon.setImageResource(R.drawable.global_images_default);
        }
        View more = row.findViewById(R.id.vmore);
        // An alarm-mode row or one with no ItemClickListener loses the button entirely (GONE).
        more.setVisibility(alarmMode || itemClickListener == null ? View.GONE : View.VISIBLE);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is checked again at tap time, because setItemClickListener can
                // clear it after binding.
                if (itemClickListener != null) itemClickListener.onItemClick(position, rowItems);
            }
        });
        // The row gets a tap handler here only when an OnItemClickListener2 is set.
        if (onItemClickListener != null) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(position, rowItems);
                }
            });
        }
        return row;
    }
}
