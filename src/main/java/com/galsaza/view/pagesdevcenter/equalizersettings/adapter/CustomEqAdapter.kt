package com.galsaza.view.pagesdevcenter.equalizersettings.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galsaza.R
import config.ThemeColors

/**
 * The speaker's saved EQ presets: a tap loads one, the edit mark offers rename or delete; the one in
 * use is drawn in the accent colour while EQ is on.
 */
class CustomEqAdapter(private val context: Context) : EqAdapterBase<CustomEqAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_name)!!
        val edit: View = view.findViewById(R.id.iv_edit)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_custom_eq, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val name = names[position]
        holder.name.text = name
        holder.name.setTextColor(
            if (eqOn && name == inUse) ThemeColors.accentColor else ThemeColors.textColorPrimary
        )
        holder.itemView.setOnClickListener { listener?.onSelect(name) }
        holder.itemView.setOnLongClickListener {
            listener?.onItemLongClick(name)
            true
        }
        holder.edit.setOnClickListener { listener?.onEdit(name, holder.adapterPosition) }
    }
}
