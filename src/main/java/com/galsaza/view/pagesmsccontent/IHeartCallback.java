/*
 * Receives the user info that IHeartRadioActionManager fetches for
 * FragMenuContentAudioproLT.loginIHeartRadio. Both outcomes call showLoading with false first.
 * Success posts an IHeartResultTask to the owner's handler, and failure shows a toast using the
 * iheartradio_Fail string.
 */
package com.galsaza.view.pagesmsccontent;

import com.zalsabex.SkinResources;
import com.galsaza.action.iheartradio.IHeartRadioActionManager;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;

class IHeartCallback implements IHeartRadioActionManager.IHeartRadioUserInfoCallback {
    final FragMenuContentAudioproLT owner;
    /**
     * Device extension captured when the request started. IHeartResultTask reads its uuid when
     * saving a logged-in user.
     */
    final DeviceInfoExt deviceInfo;
    final int selectedIndex;

    IHeartCallback(FragMenuContentAudioproLT lt, DeviceInfoExt ext, int i) {
        this.owner = lt;
        this.deviceInfo = ext;
        this.selectedIndex = i;
    }

    @Override
    public void onSuccess(NIHeartRadioGetUserInfoItem userInfo) {
        AppLogger.info("MUZO-UI", "IHEART_NEW 从盒子获取用户信息成功！！！");

        WAApplication.appInstance.showLoading(this.owner.getActivity(), false, null);
        // With no handler the reply is dropped, and the menu stays visible.
        if (this.owner.handler == null) return;
        this.owner.handler.post(new IHeartResultTask(this, userInfo));
    }

    @Override
    public void onFailure(Throwable error) {
        AppLogger.info("MUZO-UI", "IHEART_NEW 从盒子获取用户信息失败！！！");

        WAApplication.appInstance.showLoading(this.owner.getActivity(), false, null);
        WAApplication.appInstance.showToast(this.owner.getActivity(), true, SkinResources.getString("iheartradio_Fail"));

    }
}
