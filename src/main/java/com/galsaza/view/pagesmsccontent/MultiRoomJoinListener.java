/*
 * Starts joining a slave to a host once the network items arrive. It copies any security settings
 * to the slave, then either configures the slave at once or, when the Wi-Fi channel reads "0",
 * fetches the device properties first through MultiRoomConnectCallback. A failure ends the
 * operation with the multi-room timed-out toast.
 */
package com.galsaza.view.pagesmsccontent;

import android.text.TextUtils;

import com.zalsabex.SkinResources;
import com.galsaza.action.ApcliConfigAction;
import com.galsaza.action.DeviceActions;
import com.galsaza.action.GroupVolumeSync;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.GetNetWorkItems;

class MultiRoomJoinListener implements GroupVolumeSync.NetworkCallback {
    final FragMenuContentRT fragment;
    final DeviceItem slaveItem;
    final DeviceItem hostItem;

    MultiRoomJoinListener(FragMenuContentRT rt, DeviceItem item, DeviceItem item1) {
        fragment = rt;
        slaveItem = item;
        hostItem = item1;
    }

    @Override
    public void onNetworkItems(GetNetWorkItems items) {
        // Both values are copied when either is non-empty: secureMode "" with pwd "x" gives psk
        // "x" and securemode "".
        if (!TextUtils.isEmpty(items.secureMode) || !TextUtils.isEmpty(items.pwd)) {
            slaveItem.devStatus.psk = items.pwd;
            slaveItem.devStatus.securemode = items.secureMode;
        }
        AppLogger.info("NOVA-UI", "wlanConnectAp WifiChannel: " + slaveItem.devStatus.WifiChannel);
        // Without a known channel the device properties are fetched first
        if (slaveItem.devStatus.WifiChannel.equals("0")) {
            DeviceActions.getDeviceProperty(slaveItem, new MultiRoomConnectCallback(this));
        } else {
            AppLogger.info("NOVA-UI", "主音箱加组2");
            ApcliConfigAction.configure(hostItem, slaveItem);
            FragMenuContentRT.handleJoinSuccess(fragment, hostItem, slaveItem);
        }
    }

    /**
     * This leaves the same end state as a join timeout: the request and operation flags are
     * cleared, loading is closed and groupActionDone is set.
     */
    @Override
    public void onFailure(Throwable error) {
        fragment.isRequesting = false;
        fragment.dismissLoading();
        WAApplication.appInstance.showLoading(fragment.getActivity(), false, null);
        WAApplication.appInstance.showToast(fragment.getActivity(), true,
                SkinResources.getString("devicelist_Multi_room_mode_timed_out__refresh_system"));
        fragment.isOperating = false;
        WAApplication.appInstance.groupActionDone = true;
    }
}
