/*
 * Receives the user info that RhapsodyActionManager fetches for
 * FragMenuContentAudioproLT.loginRhapsody. Both outcomes call showLoading with false first.
 * Success posts a RhapsodyResultTask to the owner's handler, and failure shows a toast using the
 * napster_Fail string.
 */
package com.galsaza.view.pagesmsccontent;

import com.zalsabex.SkinResources;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.rhapsody.RhapsodyActionManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;

class RhapsodyCallback implements RhapsodyActionManager.RhapsodyUserInfoCallback {
    final FragMenuContentAudioproLT owner;
    /**
     * Either "Rhapsody" or "AldiLife", depending on which menu branch started the login.
     * RhapsodyResultTask passes it on when saving the user.
     */
    final String service;
    final int selectedIndex;

    RhapsodyCallback(FragMenuContentAudioproLT fragMenuContentAudioproLT, String service, int position) {
        this.owner = fragMenuContentAudioproLT;
        this.service = service;
        this.selectedIndex = position;
    }

    @Override
    public void onSuccess(RhapsodyGetUserInfoItem item) {
        AppLogger.info("MUZO-UI", "RHAPSODY 从盒子获取用户信息成功！！！");


        WAApplication.appInstance.showLoading(this.owner.getActivity(), false, null);
        // With no handler the reply is dropped, and the menu stays visible.
        if (this.owner.handler == null) return;
        this.owner.handler.post(new RhapsodyResultTask(this, item));
    }

    @Override
    public void onFailure(Throwable error) {
        AppLogger.info("MUZO-UI", "RHAPSODY 从盒子获取用户信息失败！！！");

        WAApplication.appInstance.showLoading(this.owner.getActivity(), false, null);
        WAApplication.appInstance.showToast(this.owner.getActivity(), true, SkinResources.getString("napster_Fail"));
    }

}
