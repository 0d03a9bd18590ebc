/*
 * Runs on the owner's handler and turns the msg field of a user-info reply into a page in
 * R.id.vfrag. "Auto_Define" saves the user with DeezerAccountManager and opens
 * FragDeezerMainContent. "not login" opens FragDeezerLogin. "action timeout", or any other text,
 * shows nothing.
 */
package com.galsaza.view.pagesmsccontent;

import com.galsaza.R;
import com.galsaza.action.deezer.DeezerAccountManager;
import com.galsaza.action.log.AppLogger;
import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.galsaza.view.pagesmsccontent.deezer.FragDeezerBase;
import com.galsaza.view.pagesmsccontent.deezer.FragDeezerLogin;
import com.galsaza.view.pagesmsccontent.deezer.FragDeezerMainContent;

class DeezerResultTask implements Runnable {
    final DeezerCallback callback;
    final DeezerUserInfoItem userInfo;

    DeezerResultTask(DeezerCallback callback, DeezerUserInfoItem userInfo) {
        this.callback = callback;
        this.userInfo = userInfo;
    }

    @Override
    public void run() {
        FragDeezerBase toItem = null;

        // msg must be non-null, because equals is called on it in each branch below.
        String ToClass = this.userInfo.msg;


        if (ToClass.equals("Auto_Define")) { // 盒子已经有Deezer用户登录
            AppLogger.info("MUZO-UI", "Deezer " + "盒子已经有Deezer用户登录！！！      msg: " + userInfo.toString());

            DeezerAccountManager.getInstance().saveUser(this.userInfo);
            toItem = new FragDeezerMainContent();
        } else if (ToClass.equals("action timeout")) {
            AppLogger.info("MUZO-UI", "Deezer " + "用户登录超时！！！");


        } else if (ToClass.equals("not login")) { // 盒子没有Deezer用户登录
            AppLogger.info("MUZO-UI", "Deezer " + "盒子没有Deezer用户登录！！！");

            toItem = new FragDeezerLogin();
        }


        // Timeout and unrecognised messages end here, leaving the selection, the pager and the
        // current page unchanged.
        if (toItem == null) return;


        this.callback.owner.setSelectedIndex(callback.selectedIndex);
        // Even with zero delay, hideLoadingTask is queued behind this task instead of running
        // inline, so it runs after the replace below.
        this.callback.owner.handler.postDelayed(callback.owner.hideLoadingTask, 0);
        callback.owner.hideLoading();
        // Unlike the IHeart, Qobuz and Rhapsody tasks, this one does not reset, pop or clear the
        // FragmentNavigator stack before replacing.
        if (callback.owner.getFragmentActivity() == null || callback.owner.getFragmentActivity().findViewById(R.id.vfrag) == null)
            return;
        FragmentNavigator.replaceFragment(callback.owner.getFragmentActivity(), R.id.vfrag, toItem, false);
        callback.owner.setLoadingVisible(true);
    }
}
