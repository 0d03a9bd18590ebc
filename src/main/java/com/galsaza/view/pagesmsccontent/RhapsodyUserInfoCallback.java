/*
 * Receives the user-info answer from RhapsodyActionManager for the menu entry at position. Both
 * outcomes hide the loading view. Success posts RhapsodyUserInfoRunnable to the fragment's
 * handler, and failure shows the "napster_Fail" toast with no page change. The uuid string given
 * at construction is only forwarded, through the runnable, to RhapsodyAccountManager.saveUserInfo.
 */
package com.galsaza.view.pagesmsccontent;

import com.zalsabex.SkinResources;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.rhapsody.RhapsodyActionManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;

class RhapsodyUserInfoCallback implements RhapsodyActionManager.RhapsodyUserInfoCallback {
    final FragMenuContentLT fragment;
    /**
     * Passed as the third argument to saveUserInfo, alongside the current device's own uuid.
     */
    final String uuid;
    final int position;

    @Override
    public void onSuccess(RhapsodyGetUserInfoItem rhapsodyGetUserInfoItem) {
        AppLogger.log("MUZO-UI", "RHAPSODY 从盒子获取用户信息成功！！！");
        WAApplication.appInstance.showLoading(this.fragment.getActivity(), false, null);
        // The loading view is hidden before the posted page swap runs on the handler.
        this.fragment.getHandler().post(new RhapsodyUserInfoRunnable(this, rhapsodyGetUserInfoItem));
    }

    @Override
    public void onFailure(Throwable th) {
        AppLogger.log("MUZO-UI", "RHAPSODY 从盒子获取用户信息失败！！！");
        WAApplication.appInstance.showLoading(this.fragment.getActivity(), false, null);
        WAApplication.appInstance.showToast(this.fragment.getActivity(), true, SkinResources.getString("napster_Fail"));
    }

    RhapsodyUserInfoCallback(FragMenuContentLT fVar, String str, int i) {
        this.fragment = fVar;
        this.uuid = str;
        this.position = i;
    }
}
