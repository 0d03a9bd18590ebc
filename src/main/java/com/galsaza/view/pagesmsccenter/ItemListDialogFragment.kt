/*
 * Shows grouped menu choices in a bottom sheet and reports the tapped item through one static
 * listener. The caller fills menuItems before the view is built. onViewCreated flattens the groups
 * into a list of rows, and the inner adapter renders each row as a header cell or a clickable menu
 * cell. Taps go through ItemClickListener to the companion's listener, so every sheet instance
 * reports to whichever listener is set.
 */
package com.galsaza.view.pagesmsccenter

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galsaza.R
import com.galsaza.model.ItemHeader
import com.galsaza.model.ListItem
import com.galsaza.model.MenuGroup
import com.galsaza.model.MenuItem

class ItemListDialogFragment: BottomSheetDialogFragment() {

    /** The groups the sheet lists, handed in by whoever shows it. */
    var menuItems = ArrayList<MenuGroup>()

    companion object{
        // Shared by every sheet instance and read by ItemClickListener at the moment of the tap,
        // so while it is null taps do nothing.
        var listener: OnItemSelectedListener? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    @SuppressLint("ResourceType")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // DialogFragment builds the dialog before onCreateView, so it exists here, and
        // BottomSheetDialogFragment makes it a BottomSheetDialog, so the cast holds.
        val bottomSheet =
            dialog as BottomSheetDialog
        bottomSheet.behavior.state = BottomSheetBehavior.STATE_EXPANDED

        bottomSheet.behavior.peekHeight = 3000

        return inflater.inflate(
            R.layout.fragment_item_list_dialog_list_dialog_muzo2_new,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val recyclerView: RecyclerView? = view.findViewById<RecyclerView>(R.id.play_control_menu_list)
        // The cancel button must be in the layout, while every use of the list below is skipped if
        // the list is missing.
        val cancelButton = view.findViewById<Button>(R.id.play_contol_dialog_cancel_button)!!

        cancelButton.setOnClickListener {
            dismiss()
        }
        recyclerView?.layoutManager = LinearLayoutManager(context)
        // Flatten the groups into header rows followed by their item rows
        val listItems = ArrayList<ListItem>()
        // For group A with two items and group B with one, this yields five rows: A header, two
        // items, B header, one item. An empty group still adds its header.
        for (group in menuItems){
            listItems.add(ListItem(header = ItemHeader(title = group.title), item = null))
            group.items.forEach {
                listItems.add(ListItem(header = null, item = it))
            }
        }
        // The adapter gets a list built once here, so later changes to menuItems don't reach it.
        recyclerView?.adapter = ItemListAdapter(listItems)
    }

    inner class ItemListAdapter(
        private val items: ArrayList<ListItem>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = items.size

        // 0: group header, 1: menu item
        override fun getItemViewType(position: Int): Int {
            // In the five-row example, positions 0 and 3 return 0 and the rest return 1.
            return if (items[position].header != null){
                0
            }else{
                1
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            val header = item.header
            // The casts hold because onCreateViewHolder picks the holder class from the same
            // header test that getItemViewType uses.
            if (header != null){
                (holder as HeaderViewHolder).headerText.text = header.title
            }else{
                (holder as MenuCellViewHolder).apply {
                    title.text = item.item?.title
                    subtitle.text = item.item?.subtitle
                    icon.setImageDrawable(item.item?.icon)
                }
                // Set on every bind because holders are recycled, so the listener always carries
                // the row now shown. Header rows never get one.
                holder.itemView.setOnClickListener(ItemClickListener(item))
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup, viewType: Int
        ): RecyclerView.ViewHolder {
            return if (viewType == 0){
                HeaderViewHolder(LayoutInflater.from(parent.context), parent)
            }else{
                MenuCellViewHolder(LayoutInflater.from(parent.context), parent)
            }
        }
    }

    /**
     * A view id missing from the cell layout throws here, when the holder is created.
     */
    private inner class MenuCellViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.fragment_play_control_more_menu_cell_muzo2_new, parent, false)) {
        val title: TextView = itemView.findViewById(R.id.play_contol_dialog_cell_title)!!
        val subtitle: TextView = itemView.findViewById(R.id.play_contol_dialog_cell_sub_title)!!
        val icon: ImageView = itemView.findViewById(R.id.play_contol_dialog_cell_icon)!!
        val rightIcon: ImageView = itemView.findViewById(R.id.play_contol_dialog_cell_right_icon)!!
    }

    private inner class HeaderViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.fragment_play_control_more_menu_header_muzo2_new, parent, false)) {

        val headerText: TextView = itemView.findViewById(R.id.play_contol_dialog_header_text)!!
    }

    interface OnItemSelectedListener {
        fun onItemSelected(item: MenuItem?)
    }
}
