/*
 * Runs on the menu's handler after the lookup succeeds. It selects the menu entry, clears the page
 * state, back stack and fragments, and hides the content area. It then adds the index page and
 * turns sliding off.
 */
package com.galsaza.view.pagesmsccontent;

import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.zentalia.lpmstidalui.page.FragTidalHome;

class OpenTidalIndexTask implements Runnable {

    final MuzoUserInfoCallback callback;

    OpenTidalIndexTask(MuzoUserInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.menu.selectIndex(callback.position);
        // A zero delay still queues the refresh behind this task, so it runs after the selection
        // is set.
        callback.menu.getHandler().postDelayed(callback.menu.pagerRunnable, 0);
        FragmentNavigator.reset();
        FragmentNavigator.popAll(callback.menu.getFragmentActivity());
        FragmentNavigator.clearAll(callback.menu.getFragmentActivity());
        callback.menu.resetPager();
        callback.menu.showSourceFrame(false);
        FragmentNavigator.addFragment(callback.menu, new FragTidalHome(), true);
        FragMenuContentCT.setMenuShowing(false);
    }
}
