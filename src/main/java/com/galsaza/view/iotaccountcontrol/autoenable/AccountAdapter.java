/*
 * Shows one text row per item. Each item is a resource name turned into text through SkinResources
 * when the row is bound. A tap reports the row's position to the click listener, if one is set.
 */
package com.galsaza.view.iotaccountcontrol.autoenable;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalsabex.SkinResources;

import java.util.ArrayList;
import java.util.List;

/** The rows of the account settings page, one text each. */
public class AccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    /**
     * setItems keeps the caller's list by reference, and no refresh is triggered, so the caller
     * notifies the adapter after changing it.
     */
    private List<String> items = new ArrayList<>();
    private OnItemClickListener listener;

    public AccountAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        // setPadding takes pixels, so the row's spacing is 24 pixels on each side whatever the
        // screen density.
        row.setPadding(24, 24, 24, 24);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(row) { };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(SkinResources.getString(items.get(position)));
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, so it stays right after rows move. It can be -1
            // (NO_POSITION) when the row is being removed.
            if (listener != null) listener.onItemClick(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
