/*
 * Binds each WPEQInfo band to one item_peq_info row, colours the row by whether its id is the
 * selected one, and passes taps on its cells to an ItemListener.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galsaza.R
import com.galsaza.view.pagesdevcenter.equalizersettings.model.EQItemType
import com.galsaza.view.pagesdevcenter.equalizersettings.model.WPEQInfo
import config.ThemeColors

/** The EQ's band rows: number, filter shape, gain, Q and frequency; the band last moved is marked. */
class PEQAdapter : BaseQuickAdapter<WPEQInfo, BaseViewHolder>(R.layout.item_peq_info) {

    interface ItemListener {
        fun onFilterClick(itemView: View, bandItem: WPEQInfo)

        fun onValueClick(item: WPEQInfo, viewType: EQItemType)
    }

    private var itemListener: ItemListener? = null
    /**
     * -1 matches no band, because band ids start at 0, so no row is marked until an id is set.
     */
    private var selectedId = -1

    fun setItemListener(listener: ItemListener) {
        itemListener = listener
    }

    /**
     * This only stores the id, so rows change colour only when they are next bound.
     */
    fun setSelectedId(id: Int) {
        selectedId = id
    }

    override fun convert(holder: BaseViewHolder, item: WPEQInfo) {
        val color = if (item.id == selectedId) ThemeColors.accentColor else ThemeColors.textColorPrimary
        // The number shown is the id plus one, so id 0 shows "1". A Q of 0.707 shows as "0.71" and
        // a frequency of 1000.0 as "1000", both in the default locale.
        holder.setText(R.id.tv_num, (item.id + 1).toString())
            .setText(R.id.tv_filter, item.type)
            .setText(R.id.tv_gain, String.format("%.1f", item.gain))
            .setText(R.id.tv_q, String.format("%.2f", item.q))
            .setText(R.id.tv_freq, String.format("%.0f", item.frequency))
        for (id in intArrayOf(R.id.tv_num, R.id.tv_filter, R.id.tv_gain, R.id.tv_q, R.id.tv_freq)) {
            holder.setTextColor(id, color)
        }
        // Listeners are set again on each bind because rows are reused. The number cell gets no
        // listener, and a filter tap passes the whole row view along with the band.
        holder.getView<View>(R.id.tv_filter).setOnClickListener { itemListener?.onFilterClick(holder.itemView, item) }
        holder.getView<View>(R.id.tv_gain).setOnClickListener { itemListener?.onValueClick(item, EQItemType.Gain) }
        holder.getView<View>(R.id.tv_q).setOnClickListener { itemListener?.onValueClick(item, EQItemType.Q) }
        holder.getView<View>(R.id.tv_freq).setOnClickListener { itemListener?.onValueClick(item, EQItemType.Freq) }
    }
}
