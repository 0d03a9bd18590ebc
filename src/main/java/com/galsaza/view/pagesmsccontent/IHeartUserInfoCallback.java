/*
 * Receives the user-info answer from IHeartRadioActionManager for the menu entry at position. Both
 * outcomes hide the loading view first. Success posts IHeartUserInfoRunnable with the item to the
 * fragment's handler. Failure shows the "iheartradio_Fail" toast and changes no page. deviceInfo
 * is not used here; it is kept for the runnable, which saves a logged-in user under its UUID.
 */
package com.galsaza.view.pagesmsccontent;

import com.zalsabex.SkinResources;
import com.galsaza.action.iheartradio.IHeartRadioActionManager;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;

class IHeartUserInfoCallback implements IHeartRadioActionManager.IHeartRadioUserInfoCallback {
    final FragMenuContentLT fragment;
    final DeviceInfoExt deviceInfo;
    final int position;

    @Override
    public void onSuccess(NIHeartRadioGetUserInfoItem item) {
        AppLogger.log("MUZO-UI", "IHEART_NEW 从盒子获取用户信息成功！！！");
        WAApplication.appInstance.showLoading(this.fragment.getActivity(), false, null);
        // The page change is posted to the handler, so the loading view is already hidden when the
        // page swap runs.
        this.fragment.getHandler().post(new IHeartUserInfoRunnable(this, item));
    }

    @Override
    public void onFailure(Throwable th) {
        AppLogger.log("MUZO-UI", "IHEART_NEW 从盒子获取用户信息失败！！！");
        WAApplication.appInstance.showLoading(this.fragment.getActivity(), false, null);
        // Failure leaves the current page and selection untouched; only the toast tells the user.
        WAApplication.appInstance.showToast(this.fragment.getActivity(), true, SkinResources.getString("iheartradio_Fail"));
    }

    IHeartUserInfoCallback(FragMenuContentLT fVar, DeviceInfoExt deviceInfoExt, int i) {
        this.fragment = fVar;
        this.deviceInfo = deviceInfoExt;
        this.position = i;
    }
}
