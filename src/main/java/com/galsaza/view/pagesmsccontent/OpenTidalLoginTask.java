/*
 * Same steps as the index task, but it ends on the login page; it is posted when the lookup
 * reports no signed-in user.
 */
package com.galsaza.view.pagesmsccontent;

import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.zentalia.lpmstidalui.page.FragTidalLogin;

class OpenTidalLoginTask implements Runnable {

    final MuzoUserInfoCallback callback;

    OpenTidalLoginTask(MuzoUserInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.menu.selectIndex(callback.position);
        callback.menu.getHandler().postDelayed(callback.menu.pagerRunnable, 0);
        FragmentNavigator.reset();
        // The stack and fragments are cleared before the add, so the login page is added on an
        // emptied stack.
        FragmentNavigator.popAll(callback.menu.getFragmentActivity());
        FragmentNavigator.clearAll(callback.menu.getFragmentActivity());
        callback.menu.resetPager();
        callback.menu.showSourceFrame(false);
        FragTidalLogin login = new FragTidalLogin();
        login.setLoginUrl(callback.loginUrl);
        FragmentNavigator.addFragment(callback.menu, login, true);
        FragMenuContentCT.setMenuShowing(false);
    }
}
