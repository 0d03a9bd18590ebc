/*
 * Chooses and shows a Deezer page from the message in the received user info, running on the menu
 * fragment's handler. Auto_Define saves the user through DeezerAccountManager and opens
 * FragDeezerMainContent. not login opens FragDeezerLogin. action timeout, or any other text, shows
 * nothing.
 */
package com.galsaza.view.pagesmsccontent;

import com.galsaza.R;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.deezer.DeezerAccountManager;
import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.galsaza.view.pagesmsccontent.deezer.FragDeezerBase;
import com.galsaza.view.pagesmsccontent.deezer.FragDeezerLogin;
import com.galsaza.view.pagesmsccontent.deezer.FragDeezerMainContent;

class DeezerLoginRunnable implements Runnable {
    final DeezerLoginListener listener;
    final DeezerUserInfoItem userInfo;

    DeezerLoginRunnable(DeezerLoginListener listener, DeezerUserInfoItem userInfo) {
        this.listener = listener;
        this.userInfo = userInfo;
    }

    @Override // java.lang.Runnable
    public void run() {
        FragDeezerBase frag = null;
        if (this.userInfo.msg.equals("Auto_Define")) {
            AppLogger.log("PLAYER-UI", "Deezer 盒子已经有Deezer用户登录！！！      msg: " + this.userInfo.toString());
            // The save happens before any page swap, and it takes place even when the activity is
            // later found detached and the page is never shown.
            DeezerAccountManager.getInstance().saveUser(this.userInfo);
            frag = new FragDeezerMainContent();
        } else if (this.userInfo.msg.equals("action timeout")) {
            AppLogger.log("PLAYER-UI", "Deezer 用户登录超时！！！");
        } else if (this.userInfo.msg.equals("not login")) {
            AppLogger.log("PLAYER-UI", "Deezer 盒子没有Deezer用户登录！！！");
            frag = new FragDeezerLogin();
        }
        // For example, a msg of action timeout leaves frag null, so the method returns without
        // selecting the entry or touching the pager.
        if (frag == null) {
            return;
        }
        this.listener.fragment.selectIndex(this.listener.position);
        this.listener.fragment.getHandler().postDelayed(this.listener.fragment.pagerRunnable, 0L);
        this.listener.fragment.resetPager();
        if (this.listener.fragment.getFragmentActivity() != null && this.listener.fragment.getFragmentActivity().findViewById(R.id.vfrag) != null) {
            FragmentNavigator.replaceFragment(this.listener.fragment.getFragmentActivity(), R.id.vfrag, frag, false);
            this.listener.fragment.showSourceFrame(true);
        }
    }
}
