/*
 * Runnable posted by TidalCallback.onLoginRequired that opens FragTidalLogin in R.id.vfrag. It
 * follows the same order as TidalHomeTask: loading off, selection, hideLoadingTask, stack reset,
 * then a new RootFragment stored in TidalFragmentHolder. The string received from the device is
 * set as the login URL before the page is wrapped and shown.
 */
package com.galsaza.view.pagesmsccontent;

import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.zentalia.baseui.RootFragment;
import com.zentalia.lpmstidalui.page.FragTidalLogin;
import com.galsaza.R;
import com.galsaza.action.tidal.TidalFragmentHolder;
import com.galsaza.app.WAApplication;

class TidalLoginTask implements Runnable {
    final TidalCallback callback;
    /**
     * String received in onLoginRequired; it is passed unchanged to setLoginUrl.
     */
    final String token;

    TidalLoginTask(TidalCallback callback, String token) {
        this.callback = callback;
        this.token = token;
    }

    @Override
    public void run() {
        WAApplication.appInstance.showLoading(this.callback.owner.getActivity(), false, "");
        this.callback.owner.setSelectedIndex(this.callback.selectedIndex);
        this.callback.owner.handler.postDelayed(this.callback.owner.hideLoadingTask, 0);
        FragmentNavigator.reset();
        FragmentNavigator.popAll(this.callback.owner.getActivity());
        FragmentNavigator.clearAll(this.callback.owner.getActivity());
        this.callback.owner.hideLoading();
        RootFragment rootFragment = new RootFragment();
        TidalFragmentHolder.rootFragment = rootFragment;
        FragTidalLogin lpmsTidalLogin = new FragTidalLogin();
        lpmsTidalLogin.setNavigationEnabled(true);
        // Set before setContent and the replace, so the page has its URL when it is attached.
        lpmsTidalLogin.setLoginUrl(this.token);
        rootFragment.setContent(lpmsTidalLogin);
        FragmentNavigator.replaceFragment(this.callback.owner.getActivity(), R.id.vfrag, rootFragment, false);
        this.callback.owner.setLoadingVisible(true);
    }
}
