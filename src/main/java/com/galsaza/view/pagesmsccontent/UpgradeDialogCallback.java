/*
 * Handles the two answers to the firmware upgrade dialog shown by UpgradeDialogRunnable. Both
 * answers clear the owner's dialog reference and turn off the auto-show setting. Confirm also
 * records the device as the one being upgraded, prepares it, marks the upgrade as started and
 * opens DeviceUpgradeActivity. Finally it records that this title was shown for the device's uuid.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.Intent;

import com.zentalia.ota.view.DeviceUpgradeActivity;
import com.galsaza.action.AppFirstTimeSessions;
import com.galsaza.action.UpgradeDlgRecord;
import com.galsaza.action.log.LogHelper.ActionLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareUpdateHelper;
import com.galsaza.view.dlg.UpgradeDialog;

class UpgradeDialogCallback implements UpgradeDialog.Listener {
    final UpgradeDialogRunnable runnable;

    UpgradeDialogCallback(UpgradeDialogRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onConfirm() {
        // With the reference cleared, UpgradeDialogRunnable shows nothing until the owner sets a
        // new dialog.
        this.runnable.owner.upgradeDialog = null;
        WAApplication.appInstance.upgradeDevice = this.runnable.device;
        ActionLogger.e("FIRMWARE-UPDATE", "showUpgradeCustomDlg confirm");
        this.runnable.device.devStatus.setCancelClick(true);
        FirmwareUpdateHelper.prepareUpgrade(this.runnable.device);
        WAApplication.isUpgrading = true;
        Intent intent = new Intent(this.runnable.context, DeviceUpgradeActivity.class);
        this.runnable.context.startActivity(intent);
        AppFirstTimeSessions.saveAutoShowUpgradeDlg(false);
        // The uuid and title pair is recorded only on confirm; cancel saves nothing for the
        // device.
        UpgradeDlgRecord.instance.saveShown(this.runnable.device.uuid, this.runnable.title);
    }

    @Override
    public void onCancel() {
        this.runnable.owner.upgradeDialog = null;
        ActionLogger.e("FIRMWARE-UPDATE", "showUpgradeCustomDlg cancel");
        AppFirstTimeSessions.saveAutoShowUpgradeDlg(false);
    }
}
