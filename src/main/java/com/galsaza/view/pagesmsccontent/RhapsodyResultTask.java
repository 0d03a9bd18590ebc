/*
 * Runs on the owner's handler and maps the msg of a user-info reply to a page in R.id.vfrag.
 * "Auto_Define" saves the user with the device uuid and service name, then opens
 * FragRhapsodyMainContent. "action timeout" and "not login" both open FragRhapsodyLogin. Any other
 * text changes nothing. Which catalog and mode the pages use was set earlier through the static
 * flags in onMenuItemClick.
 */
package com.galsaza.view.pagesmsccontent;

import com.galsaza.R;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.rhapsody.RhapsodyAccountManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyBase;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyLogin;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyMainContent;

class RhapsodyResultTask implements Runnable {
    final RhapsodyCallback callback;
    final RhapsodyGetUserInfoItem userInfo;

    RhapsodyResultTask(RhapsodyCallback callback, RhapsodyGetUserInfoItem userInfo) {
        this.callback = callback;
        this.userInfo = userInfo;
    }

    @Override
    public void run() {
        FragRhapsodyBase toItem = null;

        String ToClass = this.userInfo.msg;


        if (ToClass.equals("Auto_Define")) { // 盒子已经有RHAPSODY用户登录
            AppLogger.info("MUZO-UI", "RHAPSODY " + "盒子已经有RHAPSODY用户登录！！！      msg: " + userInfo.toString());

            // currentDevice is read without a null check; loginRhapsody required it to be non-null
            // when the request started.
            String masterUUID = WAApplication.appInstance.currentDevice.uuid;
            // The service name from the callback is saved together with the uuid, so both menu
            // entries share this path.
            RhapsodyAccountManager.getInstance().saveUserInfo(userInfo, masterUUID, callback.service);

            toItem = new FragRhapsodyMainContent();


        } else if (ToClass.equals("action timeout")) {
            AppLogger.info("MUZO-UI", "RHAPSODY " + "用户登录超时！！！");

            // A timeout opens the login page, just like "not login".
            toItem = new FragRhapsodyLogin();


        } else if (ToClass.equals("not login")) { // 盒子没有RHAPSODY 用户登录
            AppLogger.info("MUZO-UI", "RHAPSODY " + "盒子没有RHAPSODY用户登录！！！");

            toItem = new FragRhapsodyLogin();


        }
        // Any other msg leaves the selection and the current page unchanged.
        if (toItem == null) return;


        // As for the other services, the FragmentNavigator stack is reset, popped and cleared
        // before this replace, so Back cannot return to a previous service.
        this.callback.owner.setSelectedIndex(callback.selectedIndex);
        // Zero delay still queues hideLoadingTask behind this task, so it runs after the replace
        // below.
        this.callback.owner.handler.postDelayed(callback.owner.hideLoadingTask, 0);
        FragmentNavigator.reset();
        FragmentNavigator.popAll(callback.owner.getActivity());
        FragmentNavigator.clearAll(callback.owner.getActivity());
        callback.owner.hideLoading();
        if (callback.owner.getFragmentActivity() == null || callback.owner.getFragmentActivity().findViewById(R.id.vfrag) == null)
            return;
        FragmentNavigator.replaceFragment(callback.owner.getFragmentActivity(), R.id.vfrag, toItem, false);
        callback.owner.setLoadingVisible(true);
    }
}
