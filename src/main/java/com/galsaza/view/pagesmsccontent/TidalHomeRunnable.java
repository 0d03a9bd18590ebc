/*
 * Runs on the fragment's handler after TidalTokenCallback.onSuccess. It hides loading, clears the
 * navigator and pager, shows the footer, and opens FragTidalHome inside a new RootFragment in
 * R.id.vfrag. The source frame is shown and the navigator reset only when AppConfig.useFooter is
 * set. The header is hidden last.
 */
package com.galsaza.view.pagesmsccontent;

import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.zentalia.baseui.RootFragment;
import com.zentalia.lpmstidalui.page.FragTidalHome;
import com.galsaza.R;
import com.galsaza.action.tidal.TidalFragmentHolder;
import com.galsaza.app.WAApplication;

import config.AppConfig;

class TidalHomeRunnable implements Runnable {
    final TidalTokenCallback callback;

    public void run() {
        this.callback.fragment.selectIndex(this.callback.position);
        WAApplication.appInstance.showLoading(this.callback.fragment.getActivity(), false, "");
        FragmentNavigator.hideAll(this.callback.fragment.getActivity());
        if (AppConfig.useFooter) {
            // false shows the footer on the home page, where TidalLoginRunnable passes true for
            // the login page.
            FragMenuContentCT.setFooterHidden(this.callback.fragment.getFragmentActivity(), false);
        }
        FragmentNavigator.clearAll(callback.fragment.getActivity());
        this.callback.fragment.resetPager();
        if (AppConfig.useFooter) {
            this.callback.fragment.showSourceFrame(true);
            FragmentNavigator.reset();
        }
        // The static holder is overwritten each time, so it refers to whichever RootFragment
        // either Tidal runnable placed last.
        TidalFragmentHolder.rootFragment = new RootFragment();
        FragTidalHome fTidalHome = new FragTidalHome();
        // Navigation is enabled on the content before it is wrapped and placed.
        fTidalHome.setNavigationEnabled(true);
        TidalFragmentHolder.rootFragment.setContent(fTidalHome);
        FragmentNavigator.replaceFragment(this.callback.fragment.getActivity(), R.id.vfrag, TidalFragmentHolder.rootFragment, false);
        FragMenuContentCT.setHeaderVisible(false);
    }

    TidalHomeRunnable(TidalTokenCallback gVar) {
        this.callback = gVar;
    }
}
