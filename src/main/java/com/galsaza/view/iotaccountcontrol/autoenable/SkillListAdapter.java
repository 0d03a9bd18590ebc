/*
 * Shows one text row per skill, using the skill's name. A tap reports the row's position to the
 * skill click listener, if one is set, and the caller looks up the skill at that position.
 */
package com.galsaza.view.iotaccountcontrol.autoenable;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** The Alexa skills of the speaker's project, one row each with its name. */
public class SkillListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnSkillClickListener {
        void onSkillClick(int position);
    }

    private final Context context;
    /**
     * setData keeps the caller's list by reference and triggers no refresh, so the caller notifies
     * the adapter afterwards.
     */
    private List<LPIoTSkillInfo> skills = new ArrayList<>();
    private OnSkillClickListener listener;

    public SkillListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<LPIoTSkillInfo> skills) {
        this.skills = skills;
    }

    public void setOnSkillClickListener(OnSkillClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        // setPadding takes pixels, so each side gets 24 pixels regardless of screen density.
        row.setPadding(24, 24, 24, 24);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(row) { };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(skills.get(position).skillName);
        holder.itemView.setOnClickListener(v -> {
            // Read at tap time rather than bind time, so the position follows moved rows. It is -1
            // (NO_POSITION) when the row is on its way out.
            if (listener != null) listener.onSkillClick(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return skills.size();
    }
}
