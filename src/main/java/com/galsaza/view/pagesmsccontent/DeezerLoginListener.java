/*
 * Handles the result of asking the device for its Deezer user information for one menu entry. Both
 * outcomes hide the loading indicator. On success the user info goes to DeezerLoginRunnable on the
 * fragment's handler. On failure a toast shows the napster_Fail skin string.
 */
package com.galsaza.view.pagesmsccontent;

import com.zalsabex.SkinResources;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.deezer.DeezerAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerUserInfoItem;

class DeezerLoginListener implements DeezerAction.DeezerUserInfoCallback {
    final FragMenuContentLT fragment;
    final int position;

    DeezerLoginListener(FragMenuContentLT fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override // com.galsaza.action.deezer.DeezerAction.DeezerUserInfoCallback
    public void onSuccess(DeezerUserInfoItem userInfo) {
        AppLogger.log("PLAYER-UI", "RHAPSODY 从盒子获取用户信息成功！！！");
        WAApplication.appInstance.showLoading(this.fragment.getActivity(), false, null);
        // The runnable, not this callback, picks the page to show from the message in userInfo.
        this.fragment.getHandler().post(new DeezerLoginRunnable(this, userInfo));
    }

    @Override // com.galsaza.action.deezer.DeezerAction.DeezerUserInfoCallback
    public void onFailure(Throwable error) {
        AppLogger.log("PLAYER-UI", "RHAPSODY 从盒子获取用户信息失败！！！");
        WAApplication.appInstance.showLoading(this.fragment.getActivity(), false, null);
        WAApplication.appInstance.showToast(this.fragment.getActivity(), true, SkinResources.getString("napster_Fail"));
    }
}
