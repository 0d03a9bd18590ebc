/*
 * Click handler for the add row: opens the add dialog from EqStorage with the list dialog's
 * context and callback, then closes the list dialog.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings.eqv2.dialog;

import android.view.View;

import com.galsaza.view.pagesdevcenter.equalizersettings.storage.EqStorage;

class AddItemClickListener implements View.OnClickListener {

    final NewItemDelegate delegate;

    AddItemClickListener(NewItemDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        EqStorage.showAddDialog(delegate.context, delegate.listDialog.listener);
        delegate.listDialog.dismissDialog();
    }
}
