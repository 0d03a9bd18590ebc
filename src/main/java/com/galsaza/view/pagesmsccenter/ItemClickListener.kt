/*
 * Forwards a clicked row's menu item to the sheet's shared listener; nothing happens when none is
 * set.
 */
package com.galsaza.view.pagesmsccenter

import android.view.View
import com.galsaza.model.ListItem

internal class ItemClickListener(
    private val listItem: ListItem
) : View.OnClickListener {
    override fun onClick(v: View?) {
        ItemListDialogFragment.listener?.onItemSelected(listItem.item)
    }
}
