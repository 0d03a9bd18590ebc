/*
 * Shows saved network streams (title and URL) in a RecyclerView and forwards play, more and delete
 * actions to one listener. An editMode of 1 shows each row's delete button and hides its more
 * button, and row taps then do not play. Any other value gives normal rows. setStreams and
 * setEditMode both redraw the whole list.
 */
package com.galsaza.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.R;
import com.galsaza.model.OpenNetWorkStream;

import java.util.ArrayList;
import java.util.List;

/** The saved network streams: a tap plays one; in edit mode (1) each row shows a delete button. */
public class OpenNetWorkStreamAdapter extends RecyclerView.Adapter<OpenNetWorkStreamAdapter.Holder> {

    public interface OnStreamActionListener {
        void onMoreClick(OpenNetWorkStream stream);

        void onDelete(OpenNetWorkStream stream);

        void onPlay(OpenNetWorkStream stream);
    }

    /**
     * Starts empty, so getItemCount returns 0 before setStreams is called.
     */
    private List<OpenNetWorkStream> streams = new ArrayList<>();
    /**
     * Only the value 1 counts as edit mode; 0 and every other value behave as normal mode.
     */
    private int editMode = 0;
    private OnStreamActionListener listener;

    public void setStreams(List<OpenNetWorkStream> streams) {
        // A null list becomes an empty one; any other list is kept as given.
        this.streams = streams == null ? new ArrayList<>() : streams;
        notifyDataSetChanged();
    }

    public int getEditMode() {
        return editMode;
    }

    public void setEditMode(int editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void setOnStreamActionListener(OnStreamActionListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_open_network_stream, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final OpenNetWorkStream stream = streams.get(position);
        holder.title.setText(stream.title);
        holder.url.setText(stream.url);
        // The delete and more buttons swap places: in edit mode delete is VISIBLE and more is
        // GONE, and in normal mode the reverse.
        holder.delete.setVisibility(editMode == 1 ? View.VISIBLE : View.GONE);
        holder.more.setVisibility(editMode == 1 ? View.GONE : View.VISIBLE);
        // editMode is read when the row is tapped, not when it is bound, so a mode change stops
        // playback taps even before the redraw.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null && editMode != 1) listener.onPlay(stream);
        });
        // These handlers do not check the mode; only the visibility set above keeps the hidden
        // button from being tapped.
        holder.more.setOnClickListener(v -> {
            if (listener != null) listener.onMoreClick(stream);
        });
        holder.delete.setOnClickListener(v -> {
            if (listener != null) listener.onDelete(stream);
        });
    }

    @Override
    public int getItemCount() {
        return streams.size();
    }

    /**
     * Looks up the row's four views once per created holder, so binding does no findViewById
     * calls.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView url;
        final View more;
        final View delete;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.stream_title);
            url = view.findViewById(R.id.stream_url);
            more = view.findViewById(R.id.stream_more);
            delete = view.findViewById(R.id.stream_delete);
        }
    }
}
