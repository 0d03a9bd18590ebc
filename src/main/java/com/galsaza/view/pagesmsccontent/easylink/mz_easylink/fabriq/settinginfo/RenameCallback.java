/*
 * Receives the name picked in the rename dialog and, after two seconds on the owner's handler,
 * runs a RenameTask for the tapped settings row.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.settinginfo;

import com.galsaza.view.dialog.ListDialog;

class RenameCallback
    implements ListDialog.ListDialogListener
{

    final FragFabriqDevSettingInfo owner;
    final SettingInfoItem item;

    RenameCallback(FragFabriqDevSettingInfo owner1, SettingInfoItem settinginfoitem)
    {
        owner = owner1;
        item = settinginfoitem;
    }

    public void onSelected(String s)
    {
        owner.handler.postDelayed(new RenameTask(this, s), 2000L);
    }
}
