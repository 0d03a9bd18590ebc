/*
 * Runs on the fragment's handler with a successful user-info reply and acts according to the
 * reply's msg.
 */
package com.galsaza.view.pagesmsccenter;

import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;

class UserInfoSuccessTask implements Runnable {

    final IHeartRadioUserInfoCallback callback;
    final NIHeartRadioGetUserInfoItem info;

    UserInfoSuccessTask(IHeartRadioUserInfoCallback callback, NIHeartRadioGetUserInfoItem info) {
        this.callback = callback;
        this.info = info;
    }

    @Override
    public void run() {
        // Only "Auto_Define" saves the info for the device and refreshes. "not login" and "action
        // timeout" only hide the loading indicator, and any other msg does nothing.
        if (info.msg.equals(
                "Auto_Define")) {
            callback.fragment.saveUserInfo(callback.item, info);
            callback.fragment.refreshUserInfo(callback.refresh);
        }
        else if (info.msg.equals("not login")) {
            WAApplication.appInstance.showLoading(callback.fragment.getActivity(), false, null);
        }
        else if (info.msg.equals("action timeout")) {
            WAApplication.appInstance.showLoading(callback.fragment.getActivity(), false, null);
        }
    }

}
