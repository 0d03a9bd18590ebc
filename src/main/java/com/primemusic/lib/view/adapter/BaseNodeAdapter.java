/*
 * Base RecyclerView adapter for Amazon Music node rows. Each row is a vertical LinearLayout with a
 * title TextView and a subtitle TextView, and the subclass picks the subtitle text through
 * subtitleOf. Taps go to one OnNodeClickListener together with the node that follows.
 */
package com.primemusic.lib.view.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.amazonmusic_library.bean.NodeInfo;

import java.util.ArrayList;
import java.util.List;

/** Rows of Amazon Music nodes; a tapped row reports its node (and the one after it, for play-all). */
public abstract class BaseNodeAdapter extends RecyclerView.Adapter<BaseNodeAdapter.Holder> {

    public interface OnNodeClickListener {
        void onNodeClick(NodeInfo nodeInfo, NodeInfo parentInfo, int position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;

        Holder(LinearLayout row) {
            super(row);
            // Relies on onCreateViewHolder adding exactly two TextViews, title first and subtitle
            // second.
            title = (TextView) row.getChildAt(0);
            subtitle = (TextView) row.getChildAt(1);
        }
    }

    protected final Context context;
    protected final List<NodeInfo> nodes = new ArrayList<>();
    private OnNodeClickListener listener;

    protected BaseNodeAdapter(Context context) {
        this.context = context;
    }

    public void setNodes(List<NodeInfo> nodes) {
        this.nodes.clear();
        if (nodes != null) this.nodes.addAll(nodes);
        notifyDataSetChanged();
    }

    /**
     * Unlike setNodes, this does not call notifyDataSetChanged, so the added rows appear only
     * after the caller notifies the adapter.
     */
    public void appendNodes(List<NodeInfo> nodes) {
        if (nodes != null) this.nodes.addAll(nodes);
    }

    public void setOnNodeClickListener(OnNodeClickListener listener) {
        this.listener = listener;
    }

    /** The row's second line. */
    protected abstract String subtitleOf(NodeInfo node);

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(24, 16, 24, 16);
        row.addView(new TextView(context));
        row.addView(new TextView(context));
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final NodeInfo node = nodes.get(position);
        holder.title.setText(node.getTitle());
        holder.subtitle.setText(subtitleOf(node));
        // The position is taken at bind time and the node after it is looked up at tap time; with
        // three nodes, a tap on position 2 passes null as the following node.
        final int pos = holder.getAdapterPosition();
        // listener is read when the row is tapped, so a listener set after binding still receives
        // taps.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onNodeClick(node, pos + 1 < nodes.size() ? nodes.get(pos + 1) : null, pos);
        });
    }

    @Override
    public int getItemCount() {
        return nodes.size();
    }
}
