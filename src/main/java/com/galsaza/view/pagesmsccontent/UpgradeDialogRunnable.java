/*
 * Shows the owner's upgrade dialog with a title, a message and the device's project, and sets
 * UpgradeDialogCallback as its listener.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.Context;
import android.text.TextUtils;

import com.galsaza.model.DeviceItem;

class UpgradeDialogRunnable implements Runnable {
    final FragMenuContentRT owner;
    final String title;
    final DeviceItem device;
    final Context context;
    final String message;

    UpgradeDialogRunnable(FragMenuContentRT owner, String title, DeviceItem device, Context context, String message) {
        this.owner = owner;
        this.title = title;
        this.device = device;
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        // Nothing happens when the owner has no dialog, when the dialog is already showing, or
        // when the title is null or empty. A repeated post therefore does not show the dialog
        // twice.
        if (this.owner.upgradeDialog != null && !this.owner.upgradeDialog.isShowing() && !TextUtils.isEmpty(this.title)) {
            this.owner.upgradeDialog.setListener(new UpgradeDialogCallback(this));
            this.owner.upgradeDialog.setContent(this.title, this.message, this.device.devStatus.project);
            this.owner.upgradeDialog.show();
        }

    }
}
