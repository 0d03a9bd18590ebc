package com.zentalia.lpmsrecyclerview.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** The wrapped adapter's rows below header views added with addHeaderView. */
public class HeaderWrapperAdapter extends WrapperAdapter {
    private static final int HEADER_TYPE = -1000;
    private final List<View> headers = new ArrayList<>();

    public HeaderWrapperAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> inner) {
        super(inner);
    }

    public void addHeaderView(View view) {
        headers.add(view);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) return HEADER_TYPE - position;
        return super.getItemViewType(position - headers.size());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType <= HEADER_TYPE && HEADER_TYPE - viewType < headers.size()) {
            View header = headers.get(HEADER_TYPE - viewType);
            if (header.getParent() != null) ((ViewGroup) header.getParent()).removeView(header);
            header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(header) {
            };
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position < headers.size()) return;
        super.onBindViewHolder(holder, position - headers.size());
    }

    @Override
    public int getItemCount() {
        return headers.size() + super.getItemCount();
    }
}
