/*
 * Holds iperf output lines in a list and shows each one as a full-width TextView row. addLine
 * grows the list one row at a time, and setData replaces it whole.
 */
package com.galsaza.view.pagesdevcenter.local.iperf;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** The lines of an iperf run, one text row each. */
public class IperfAdapter extends RecyclerView.Adapter<IperfAdapter.LineHolder> {
    private final Context context;
    private final List<String> lines = new ArrayList<>();

    public IperfAdapter(Context context) {
        this.context = context;
    }

    /** Replaces the lines; null empties the list. */
    public void setData(List<String> data) {
        // Only the list changes here, so the caller refreshes the view after this.
        lines.clear();
        if (data != null) lines.addAll(data);
    }

    public void addLine(String line) {
        lines.add(line);
        // Adding a fourth line makes the size 4, so index 3 is reported as inserted.
        notifyItemInserted(lines.size() - 1);
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made through it show only
     * after a notify.
     */
    public List<String> getLines() {
        return lines;
    }

    @NonNull
    @Override
    public LineHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView tv = new TextView(context);
        tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new LineHolder(tv);
    }

    /**
     * The cast holds because onCreateViewHolder makes only TextView rows.
     */
    @Override
    public void onBindViewHolder(@NonNull LineHolder holder, int position) {
        ((TextView) holder.itemView).setText(lines.get(position));
    }

    @Override
    public int getItemCount() {
        return lines.size();
    }

    static class LineHolder extends RecyclerView.ViewHolder {
        LineHolder(TextView view) {
            super(view);
        }
    }
}
