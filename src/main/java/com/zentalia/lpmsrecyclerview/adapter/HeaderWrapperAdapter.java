/*
 * Lays out positions as headers first, then the wrapped rows, then footers, and subtracts the
 * header count before handing a position to the inner adapter. Header and footer views get
 * negative view types counted down from -1000 and -2000, so each type maps back to exactly one
 * added view. For those types, onCreateViewHolder wraps that view in a holder that binding leaves
 * untouched.
 */
package com.zentalia.lpmsrecyclerview.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** The wrapped adapter's rows below header views added with addHeaderView, above footer views added with addFooterView. */
public class HeaderWrapperAdapter extends WrapperAdapter {
    private static final int HEADER_TYPE = -1000;
    private static final int FOOTER_TYPE = -2000;
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();

    public HeaderWrapperAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> inner) {
        super(inner);
    }

    public void addHeaderView(View view) {
        headers.add(view);
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        footers.add(view);
        notifyDataSetChanged();
    }

    @Override
    protected int headerCount() {
        return headers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 2 headers and 3 inner rows: positions 0 and 1 give -1000 and -1001,
        // positions 2 to 4 ask the inner adapter for rows 0 to 2, and position 5 gives -2000.
        if (position < headers.size()) return HEADER_TYPE - position;
        if (position >= headers.size() + super.getItemCount()) return FOOTER_TYPE - (position - headers.size() - super.getItemCount());
        return super.getItemViewType(position - headers.size());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Footer types are tested first because every footer type is also at or below HEADER_TYPE;
        // the size bounds make sure only a type that maps to an added view is treated as one.
        boolean footer = viewType <= FOOTER_TYPE && FOOTER_TYPE - viewType < footers.size();
        if (footer || viewType <= HEADER_TYPE && HEADER_TYPE - viewType < headers.size()) {
            View header = footer ? footers.get(FOOTER_TYPE - viewType) : headers.get(HEADER_TYPE - viewType);
            // A view can have only one parent, so it is detached from any earlier parent before a
            // new holder takes it.
            if (header.getParent() != null) ((ViewGroup) header.getParent()).removeView(header);
            header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(header) {
            };
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position < headers.size() || position >= headers.size() + super.getItemCount()) return;
        super.onBindViewHolder(holder, position - headers.size());
    }

    @Override
    public int getItemCount() {
        return headers.size() + super.getItemCount() + footers.size();
    }
}
