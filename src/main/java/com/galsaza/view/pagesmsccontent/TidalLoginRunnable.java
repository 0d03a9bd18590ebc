/*
 * Runs on the fragment's handler after TidalTokenCallback.onLoginRequired. It resets the screen
 * like TidalHomeRunnable but opens FragTidalLogin with the login URL, wrapped in a new
 * RootFragment that replaces TidalFragmentHolder.rootFragment. With useFooter, the footer is
 * hidden rather than shown. Here clearAll runs before the footer call, the reverse of the home
 * runnable's order.
 */
package com.galsaza.view.pagesmsccontent;

import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.zentalia.baseui.RootFragment;
import com.zentalia.lpmstidalui.page.FragTidalLogin;
import com.galsaza.R;
import com.galsaza.action.tidal.TidalFragmentHolder;
import com.galsaza.app.WAApplication;

import config.AppConfig;

class TidalLoginRunnable implements Runnable {
    final TidalTokenCallback callback;
    /**
     * The string passed to onLoginRequired, given to FragTidalLogin unchanged.
     */
    final String loginUrl;

    public void run() {
        this.callback.fragment.selectIndex(this.callback.position);
        WAApplication.appInstance.showLoading(this.callback.fragment.getActivity(), false, "");
        FragmentNavigator.hideAll(this.callback.fragment.getActivity());
        FragmentNavigator.clearAll(callback.fragment.getActivity());
        if (AppConfig.useFooter) {
            // true hides the footer while the login page is up; the home runnable passes false.
            FragMenuContentCT.setFooterHidden(this.callback.fragment.getFragmentActivity(), true);
        }
        this.callback.fragment.resetPager();
        if (AppConfig.useFooter) {
            this.callback.fragment.showSourceFrame(true);
            // The source frame and navigator reset depend on useFooter; without it the login page
            // is placed without them.
            FragmentNavigator.reset();
        }
        TidalFragmentHolder.rootFragment = new RootFragment();
        FragTidalLogin fTidalLogin = new FragTidalLogin();
        fTidalLogin.setNavigationEnabled(true);
        // The URL is set before the page is wrapped and placed.
        fTidalLogin.setLoginUrl(loginUrl);
        TidalFragmentHolder.rootFragment.setContent(fTidalLogin);
        FragmentNavigator.replaceFragment(this.callback.fragment.getActivity(), R.id.vfrag, TidalFragmentHolder.rootFragment, false);
        FragMenuContentCT.setHeaderVisible(false);
    }

    TidalLoginRunnable(TidalTokenCallback gVar, String str) {
        this.callback = gVar;
        this.loginUrl = str;
    }
}
