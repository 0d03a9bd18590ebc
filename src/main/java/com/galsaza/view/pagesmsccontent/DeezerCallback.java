/*
 * Receives the user info that DeezerAction.requestUserInfo fetches for
 * FragMenuContentAudioproLT.loginDeezer. Both outcomes call showLoading with false first. Success
 * hands the item to a DeezerResultTask on the owner's handler, and failure shows a toast using the
 * napster_Fail string.
 */
package com.galsaza.view.pagesmsccontent;

import com.zalsabex.SkinResources;
import com.galsaza.action.deezer.DeezerAction;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerUserInfoItem;

class DeezerCallback implements DeezerAction.DeezerUserInfoCallback {

    final FragMenuContentAudioproLT owner;
    /**
     * Menu position to highlight once DeezerResultTask shows a page.
     */
    final int selectedIndex;

    DeezerCallback(FragMenuContentAudioproLT fragMenuContentAudioproLT, int position) {
        this.owner = fragMenuContentAudioproLT;
        this.selectedIndex = position;
    }

    @Override
    public void onSuccess(DeezerUserInfoItem item) {

        AppLogger.info("MUZO-UI", "RHAPSODY 从盒子获取用户信息成功！！！");


        WAApplication.appInstance.showLoading(this.owner.getActivity(), false, null);
        // With no handler the reply is dropped after the loading call, and the menu stays as it
        // was.
        if (this.owner.handler == null) return;
        this.owner.handler.post(new DeezerResultTask(this, item));
    }

    @Override
    public void onFailure(Throwable error) {
        AppLogger.info("MUZO-UI", "RHAPSODY 从盒子获取用户信息失败！！！");

        WAApplication.appInstance.showLoading(this.owner.getActivity(), false, null);
        WAApplication.appInstance.showToast(this.owner.getActivity(), true, SkinResources.getString("napster_Fail"));
    }
}
