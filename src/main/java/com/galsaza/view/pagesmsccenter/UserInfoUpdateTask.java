/*
 * Saves the returned user info for the callback's device and refreshes the view, but only when the
 * reply's msg equals "Auto_Define". Any other msg changes nothing.
 */
package com.galsaza.view.pagesmsccenter;

import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;

class UserInfoUpdateTask implements Runnable {
    final UserInfoCallback callback;
    final NIHeartRadioGetUserInfoItem userInfo;

    UserInfoUpdateTask(UserInfoCallback callback, NIHeartRadioGetUserInfoItem userInfo) {
        this.callback = callback;
        this.userInfo = userInfo;
    }

    @Override
    public void run() {
        if (userInfo.msg.equals("Auto_Define")) {
            // The save runs before the refresh, so the refresh happens after the info is stored.
            callback.fragment.saveUserInfo(callback.device, userInfo);
            callback.fragment.refreshUserInfo(callback.refresh);
        }
    }

}
