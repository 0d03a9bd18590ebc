/*
 * Receives the iHeartRadio user-info result for a fragment. It posts a UserInfoSuccessTask or
 * UserInfoErrorTask to the fragment's handler, and those tasks read the fragment, device and
 * refresh flag kept here.
 */
package com.galsaza.view.pagesmsccenter;

import android.os.Handler;

import com.galsaza.action.iheartradio.IHeartRadioActionManager;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;

class IHeartRadioUserInfoCallback implements IHeartRadioActionManager.IHeartRadioUserInfoCallback {

    final IHeartRadioPlayViewFragment fragment;
    final DeviceItem item;
    final boolean refresh;

    IHeartRadioUserInfoCallback(IHeartRadioPlayViewFragment fragment, DeviceItem item, boolean refresh) {
        this.fragment = fragment;
        this.item = item;
        this.refresh = refresh;
    }

    @Override
    public void onSuccess(NIHeartRadioGetUserInfoItem result) {
        Handler handler = fragment.handler;
        // When the fragment has no handler, the result is dropped and no task runs.
        if (handler == null) return;

        handler.post(new UserInfoSuccessTask(this, result));
    }

    @Override
    public void onFailure(Throwable error) {
        Handler handler = fragment.handler;
        if (handler == null) return;

        handler.post(new UserInfoErrorTask(this));
    }

}
