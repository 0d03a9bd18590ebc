/*
 * Chooses the page for R.id.vfrag from the user-info item's msg. "Auto_Define" stores the user
 * through RhapsodyAccountManager and opens FragRhapsodyMainContent. "action timeout" and "not
 * login" open FragRhapsodyLogin. Any other msg changes nothing. Unlike the Qobuz and iHeart
 * runnables, it does not reset, hide or clear FragmentNavigator first; it only resets the pager
 * before replacing the page.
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

class RhapsodyUserInfoRunnable implements Runnable {
    final RhapsodyUserInfoCallback callback;
    final RhapsodyGetUserInfoItem item;

    public void run() {
        FragRhapsodyBase fragRhapsodyMainContent = null;
        // msg is compared with equals, so it must not be null here.
        if (this.item.msg.equals("Auto_Define")) {
            AppLogger.log("MUZO-UI", "RHAPSODY 盒子已经有RHAPSODY用户登录！！！      msg: " + this.item.toString());
            // Two identifiers go to saveUserInfo in this order: the current device's uuid and the
            // string held by the callback.
            RhapsodyAccountManager.getInstance().saveUserInfo(this.item, WAApplication.appInstance.currentDevice.uuid, callback.uuid);
            fragRhapsodyMainContent = new FragRhapsodyMainContent();
        } else if (this.item.msg.equals("action timeout")) {
            AppLogger.log("MUZO-UI", "RHAPSODY 用户登录超时！！！");
            fragRhapsodyMainContent = new FragRhapsodyLogin();
        } else if (this.item.msg.equals("not login")) {
            AppLogger.log("MUZO-UI", "RHAPSODY 盒子没有RHAPSODY用户登录！！！");
            fragRhapsodyMainContent = new FragRhapsodyLogin();
        }
        // The menu selection and pager update happen only when one of the three known msg values
        // produced a page.
        if (fragRhapsodyMainContent != null) {
            this.callback.fragment.selectIndex(this.callback.position);
            // Queued with delay 0, so pagerRunnable runs after this run() returns and after
            // resetPager below.
            this.callback.fragment.getHandler().postDelayed(this.callback.fragment.pagerRunnable, 0);
            this.callback.fragment.resetPager();
            // The page and the source frame appear only when the activity and its R.id.vfrag
            // container exist.
            if (!(this.callback.fragment.getFragmentActivity() == null || this.callback.fragment.getFragmentActivity().findViewById(R.id.vfrag) == null)) {
                FragmentNavigator.replaceFragment(this.callback.fragment.getFragmentActivity(), R.id.vfrag, fragRhapsodyMainContent, false);
                this.callback.fragment.showSourceFrame(true);
            }
        }
    }

    RhapsodyUserInfoRunnable(RhapsodyUserInfoCallback cVar, RhapsodyGetUserInfoItem rhapsodyGetUserInfoItem) {
        this.callback = cVar;
        this.item = rhapsodyGetUserInfoItem;
    }
}
