/*
 * Runnable posted by TidalCallback.onSuccess that opens FragTidalHome in R.id.vfrag. It calls
 * showLoading with false, sets the selection and queues hideLoadingTask. It then resets and
 * empties the FragmentNavigator stack and wraps the page in a new RootFragment. That root is
 * stored in TidalFragmentHolder before the replace, and the grid is then hidden.
 */
package com.galsaza.view.pagesmsccontent;

import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.zentalia.baseui.RootFragment;
import com.zentalia.lpmstidalui.page.FragTidalHome;
import com.galsaza.R;
import com.galsaza.action.tidal.TidalFragmentHolder;
import com.galsaza.app.WAApplication;

class TidalHomeTask implements Runnable {
    final TidalCallback callback;

    TidalHomeTask(TidalCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        WAApplication.appInstance.showLoading(this.callback.owner.getActivity(), false, "");
        this.callback.owner.setSelectedIndex(this.callback.selectedIndex);
        this.callback.owner.handler.postDelayed(callback.owner.hideLoadingTask, 0);
        FragmentNavigator.reset();
        FragmentNavigator.popAll(this.callback.owner.getActivity());
        FragmentNavigator.clearAll(this.callback.owner.getActivity());
        this.callback.owner.hideLoading();
        RootFragment rootFragment = new RootFragment();
        // The static holder always points at the newest root, replacing the one left by
        // openInternetRadio or an earlier task.
        TidalFragmentHolder.rootFragment = rootFragment;
        FragTidalHome lpmsTidalHome = new FragTidalHome();
        lpmsTidalHome.setNavigationEnabled(true);
        rootFragment.setContent(lpmsTidalHome);
        // Unlike the other tasks, there is no check for a null activity or a missing vfrag
        // container before this replace.
        FragmentNavigator.replaceFragment(this.callback.owner.getActivity(), R.id.vfrag, rootFragment, false);
        this.callback.owner.setLoadingVisible(true);
    }
}
