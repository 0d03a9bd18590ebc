/*
 * Runs on the menu's handler after the lookup succeeds. It selects the menu entry, clears the page
 * state, back stack and fragments, and hides the content area. It then adds the index page and
 * turns sliding off.
 */
package com.galsaza.view.pagesmsccontent;

import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.zentalia.lpmstidalui.page.FragTidalIndex;

class OpenTidalIndexTask implements Runnable {

    final MuzoUserInfoCallback callback;

    OpenTidalIndexTask(MuzoUserInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.menu.setSelectedPosition(callback.position);
        // A zero delay still queues the refresh behind this task, so it runs after the selection
        // is set.
        callback.menu.getHandler().postDelayed(callback.menu.refreshRunnable, 0);
        PageNavigator.resetPageState();
        PageNavigator.clearBackStack(callback.menu.getAppContext());
        PageNavigator.clearFragments(callback.menu.getAppContext());
        callback.menu.resetMenuState();
        callback.menu.setContentVisible(false);
        FragmentNavigator.addFragment(callback.menu, new FragTidalIndex(), true);
        FragMenuContentCT.setSlideEnabled(false);
    }
}
