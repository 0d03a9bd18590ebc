package com.galsaza.view.pagesdevcenter.equalizersettings.adapter

import androidx.recyclerview.widget.RecyclerView

/** A list of EQ preset names: which one is in use, whether EQ is on, and what a row's taps do. */
abstract class EqAdapterBase<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    interface CustomEqListener {
        fun onSelect(eqName: String)

        fun onEdit(oldName: String, position: Int)

        fun onItemLongClick(customName: String)

        fun onSwitchChanged(checked: Boolean)
    }

    protected var listener: CustomEqListener? = null
    protected var names: List<String> = emptyList()
    protected var inUse = ""
    protected var eqOn = false

    fun setCustomEqListener(listener: CustomEqListener) {
        this.listener = listener
    }

    fun setNameList(list: List<String>?) {
        names = list ?: emptyList()
    }

    fun setCurrentName(name: String) {
        inUse = name
    }

    fun setEqEnabled(enabled: Boolean) {
        eqOn = enabled
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = names.size
}
