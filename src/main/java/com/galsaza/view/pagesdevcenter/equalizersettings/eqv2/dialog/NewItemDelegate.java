/*
 * Adapter delegate for the add row of ListDialog: it claims rows of TYPE_NEW_CUSTOM, shows their
 * title and attaches an AddItemClickListener to the whole row container. It keeps the dialog and
 * context so that listener can open the add dialog and dismiss the list.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings.eqv2.dialog;

import android.content.Context;

import com.zentalia.wiimu.common.widget.adapter.recyclerview.base.RecyclerHolder;
import com.galsaza.R;

class NewItemDelegate implements com.zentalia.wiimu.common.widget.adapter.recyclerview.delegate.ItemDelegate<ListDialog.ItemInfo> {
    final ListDialog listDialog;
    final Context context;

    NewItemDelegate(ListDialog listDialog, Context context) {
        this.listDialog = listDialog;
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dlg_custom_eq_list_item_new;
    }

    @Override
    public boolean matches(ListDialog.ItemInfo item, int position) {
        return item.getType() == ListDialog.ItemInfo.TYPE_NEW_CUSTOM;
    }

    @Override
    public void bind(RecyclerHolder holder, ListDialog.ItemInfo item, int position) {
        holder.setText(R.id.tv_title, item.getTitle());
        // The click goes on the ll_add_item container rather than on tv_title as for plain rows,
        // so the whole row responds.
        holder.setOnClickListener(R.id.ll_add_item, new AddItemClickListener(this));
    }
}
