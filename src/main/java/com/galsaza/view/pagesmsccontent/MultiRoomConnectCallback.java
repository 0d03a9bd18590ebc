/*
 * Continues a multi-room join once the slave's device properties arrive, which happens when its
 * Wi-Fi channel reads "0". The slave's status is replaced with the fetched one, the slave is
 * configured against the host, and FragMenuContentRT.handleJoinSuccess follows; a failure ends the
 * operation with the multi-room timed-out toast.
 */
package com.galsaza.view.pagesmsccontent;

import com.zalsabex.SkinResources;
import com.galsaza.action.ApcliConfigAction;
import com.galsaza.action.DeviceActions.DevicePropertyCallback;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceProperty;

class MultiRoomConnectCallback implements DevicePropertyCallback {
    final MultiRoomJoinListener listener;

    MultiRoomConnectCallback(MultiRoomJoinListener joinListener) {
        listener = joinListener;
    }

    @Override
    public void onSuccess(String uuid, DeviceProperty devStatus) {
        // The whole devStatus object is replaced, so the psk and securemode that
        // MultiRoomJoinListener set on the old object remain only if the fetched object carries
        // them.
        listener.slaveItem.devStatus = devStatus;
        AppLogger.info("NOVA-UI", "主音箱加组1");
        ApcliConfigAction.configure(listener.hostItem, listener.slaveItem);
        FragMenuContentRT.handleJoinSuccess(listener.fragment, listener.hostItem, listener.slaveItem);
    }

    @Override
    public void onFailure(Throwable error) {
        listener.fragment.isRequesting = false;
        listener.fragment.dismissLoading();
        WAApplication.appInstance.showLoading(listener.fragment.getActivity(), false, null);
        WAApplication.appInstance.showToast(listener.fragment.getActivity(), true,
                SkinResources.getString("devicelist_Multi_room_mode_timed_out__refresh_system"));
        listener.fragment.isOperating = false;
        WAApplication.appInstance.groupActionDone = true;
    }
}
