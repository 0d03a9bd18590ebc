/*
 * Binds media-server folder entries into rows inflated from item_container_list, with each row's
 * user-action view hidden. updateData copies the given list, so the adapter's rows change only
 * through it. Binding branches on item type: a track shows its artist and a music placeholder, and
 * any other type hides the subtitle and uses an arrow placeholder. The image is loaded through
 * GlideMgtUtil, and tap and long-press handlers are set again on every bind because holders are
 * reused.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem;
import com.galsaza.view.pagesmsccontent.mymusic.upnp.common.device.DeviceContext;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.zentalia.lpmdpkit.bean.LPPlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of one media-server folder: its tracks (item type 5: title, artist, cover) and its
 * sub-folders. A tap goes to the listener's onItemClick, a long press to onItemLongClick.
 */
public class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.Holder> {

    public interface OnItemActionListener {
        /**
         * The position is the holder's position at tap time, which is -1 if the row was just
         * removed.
         */
        void onItemClick(LPPlayItem item, int position);

        void onItemLongClick(LPPlayItem item, int position);

        void onItemCheck(LPPlayItem item);
    }

    /**
     * The views are looked up once per holder. userAction is hidden at creation, so binding never
     * has to reset it.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subTitle;
        final ImageView avatar;

        Holder(View row) {
            super(row);
            title = row.findViewById(R.id.title);
            subTitle = row.findViewById(R.id.subTitle);
            avatar = row.findViewById(R.id.avatar);
            row.findViewById(R.id.userAction).setVisibility(View.GONE);
        }
    }

    private final Context context;
    private final DeviceContext source;
    /**
     * Starts empty, so the count is 0 before the first update.
     */
    private List<NasPlayItem> data = new ArrayList<>();
    private OnItemActionListener listener;

    public TrackAdapter(Context context, DeviceContext source) {
        this.context = context;
        this.source = source;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the adapter's own copy. Changing it changes the rows once the list is notified.
     */
    public List<NasPlayItem> getData() {
        return data;
    }

    /** Shows these rows; notify redraws the list at once. */
    public void updateData(List<NasPlayItem> items, boolean notify) {
        // A null list becomes an empty one. Later changes to the caller's list do not reach the
        // adapter. With notify false, the caller must notify so the RecyclerView's count matches.
        data = items == null ? new ArrayList<>() : new ArrayList<>(items);
        if (notify) notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params,
        // while the RecyclerView adds the row itself.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_container_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        NasPlayItem item = data.get(position);
        holder.title.setText(item.getTrackName());
        // 5 is the same value as ItemTypeResolver.TYPE_TRACK. Every other type, such as 2 for a
        // folder, binds as a folder.
        boolean track = item.getItemType() == 5;
        holder.subTitle.setVisibility(track ? View.VISIBLE : View.GONE);
        // The text is cleared for folders so a recycled holder keeps no artist from an earlier
        // track row.
        holder.subTitle.setText(track ? item.getTrackArtist() : "");
        // Starts from the shared default image config and sets only this row's placeholder.
        int placeholder = track ? R.drawable.sourcemanage_mymusic_007_an : R.drawable.lpms_icon_next_arrow;
        GlideMgtUtil.loadStringRes(context, holder.avatar, item.getTrackImage(),
                ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setPlaceHolderResId(placeholder).build(), null);
        // The captured item is the one bound now, while the position is read when the tap happens.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(item, holder.getAdapterPosition());
        });
        holder.itemView.setOnLongClickListener(v -> {
            // Returning false without a listener leaves the long press unconsumed. Returning true
            // stops a click from firing after it.
            if (listener == null) return false;
            listener.onItemLongClick(item, holder.getAdapterPosition());
            return true;
        });
    }

    @Override
    public int getItemCount() {
        // Counts the adapter's copy, not the caller's list.
        return data.size();
    }
}
