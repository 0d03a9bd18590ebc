/*
 * Receives the result of a user-info request for one device and moves the handling onto the
 * fragment's Handler. Success posts UserInfoUpdateTask with the returned item. Failure posts
 * UserInfoFailureTask. The device and refresh flag are kept for those tasks to read.
 */
package com.galsaza.view.pagesmsccenter;

import android.os.Handler;

import com.galsaza.action.iheartradio.IHeartRadioActionManager;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;

class UserInfoCallback implements IHeartRadioActionManager.IHeartRadioUserInfoCallback {
    final IHeartRadioPlayViewFragment fragment;
    final DeviceItem device;
    final boolean refresh;

    UserInfoCallback(IHeartRadioPlayViewFragment fragment, DeviceItem device, boolean refresh) {
        this.fragment = fragment;
        this.device = device;
        this.refresh = refresh;
    }

    @Override
    public void onSuccess(final NIHeartRadioGetUserInfoItem userInfo) {
        Handler handler = fragment.handler;
        // With no handler, the result is dropped and no task runs. The failure path below does the
        // same.
        if (handler == null) {
            return;
        }
        handler.post(new UserInfoUpdateTask(this, userInfo));
    }

    @Override
    public void onFailure(Throwable error) {
        Handler handler = fragment.handler;
        if (handler == null) {
            return;
        }
        handler.post(new UserInfoFailureTask(this));
    }

}
