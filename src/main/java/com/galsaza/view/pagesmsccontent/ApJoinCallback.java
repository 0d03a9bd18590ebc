/*
 * Handles the reply to a network-info request made before a device joins a group. On failure it
 * clears the owner's checking and busy flags, refreshes the view, hides the loading view, shows
 * the multi-room time-out toast and marks the group action done. On success it copies any returned
 * password and secure mode onto the device. It then either reads the device properties first
 * through JoinFailureCallback, or sends the join request at once and starts the owner's join flow.
 */
package com.galsaza.view.pagesmsccontent;

import android.text.TextUtils;

import com.zalsabex.SkinResources;
import com.galsaza.action.DeviceActions;
import com.galsaza.action.ApcliConfigAction;
import com.galsaza.action.GroupVolumeSync;
import com.galsaza.action.log.LogHelper.ActionLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.GetNetWorkItems;

class ApJoinCallback implements GroupVolumeSync.NetworkCallback {
    final FragMenuContentRT owner;
    final DeviceItem device;
    final DeviceItem master;

    ApJoinCallback(FragMenuContentRT owner, DeviceItem device, DeviceItem master) {
        this.owner = owner;
        this.device = device;
        this.master = master;
    }

    @Override
    public void onFailure(Throwable throwable) {
        this.owner.isRequesting = false;
        this.owner.refreshView();
        this.owner.dismissLoading();
        WAApplication.appInstance.showToast(this.owner.getActivity(), true, SkinResources.getString("devicelist_Multi_room_mode_timed_out__refresh_system"));
        this.owner.isOperating = false;
        WAApplication.appInstance.groupActionDone = true;
    }

    @Override
    public void onNetworkItems(GetNetWorkItems items) {
        // Both fields are copied when either one is non-empty. For example, pwd "x" with
        // secureMode "" sets psk to "x" and securemode to "".
        if (!TextUtils.isEmpty(items.secureMode) || !TextUtils.isEmpty(items.pwd)) {
            this.device.devStatus.psk = items.pwd;
            this.device.devStatus.securemode = items.secureMode;
        }

        ActionLogger.e("MUZO-UI", "wlanConnectAp WifiChannel: " + this.device.devStatus.WifiChannel);
        // A channel of "0" sends a property read first, and the join then continues in
        // JoinFailureCallback.onSuccess.
        if (this.device.devStatus.WifiChannel.equals("0")) {
            DeviceActions.getDeviceProperty(this.device, new JoinFailureCallback(this));
        } else {
            ActionLogger.e("MUZO-UI", "主音箱加组2");
            // The request goes out before the owner's handleJoinSuccess, and both get the same master
            // and device pair.
            ApcliConfigAction.configure(this.master, this.device);
            FragMenuContentRT.handleJoinSuccess(this.owner, this.master, this.device);
        }
    }
}
