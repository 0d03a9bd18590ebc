/*
 * Finishes a join after the device's WiFi channel read "0". A fresh property read replaces the
 * device status, then the join request is sent and the owner's join flow starts with the same
 * master and device. If the read fails, the flow ends the same way as ApJoinCallback.onFailure:
 * the checking and busy flags are cleared and the multi-room time-out toast is shown.
 */
package com.galsaza.view.pagesmsccontent;

import com.zalsabex.SkinResources;
import com.galsaza.action.DeviceActions.DevicePropertyCallback;
import com.galsaza.action.ApcliConfigAction;
import com.galsaza.action.log.LogHelper.ActionLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceProperty;

class JoinFailureCallback implements DevicePropertyCallback {
    final ApJoinCallback parent;

    JoinFailureCallback(ApJoinCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(String response, DeviceProperty devStatus) {
        // The whole status object is swapped, so the psk and securemode that ApJoinCallback set on
        // the previous object do not carry over.
        this.parent.device.devStatus = devStatus;
        ActionLogger.e("MUZO-UI", "主音箱加组1");
        ApcliConfigAction.configure(this.parent.master, this.parent.device);
        FragMenuContentRT.handleJoinSuccess(this.parent.owner, this.parent.master, this.parent.device);
    }

    @Override
    public void onFailure(Throwable throwable) {
        this.parent.owner.isRequesting = false;
        this.parent.owner.refreshView();
        this.parent.owner.dismissLoading();
        WAApplication.appInstance.showToast(this.parent.owner.getActivity(), true, SkinResources.getString("devicelist_Multi_room_mode_timed_out__refresh_system"));
        this.parent.owner.isOperating = false;
        WAApplication.appInstance.groupActionDone = true;
    }
}
