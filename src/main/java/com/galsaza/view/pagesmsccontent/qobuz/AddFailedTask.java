/*
 * Runnable that PlayNextCallback posts to the fragment's handler when fetching the device queue
 * fails; it closes the loading indicator and shows the add-failed toast.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import com.zalsabex.SkinResources;
import com.galsaza.app.WAApplication;

class AddFailedTask implements Runnable {
    final PlayNextCallback  playNext;

    AddFailedTask(PlayNextCallback playNext) {
        super();
        this.playNext = playNext;
    }

    @Override
    public void run() {
        WAApplication.appInstance.showLoading(this.playNext.base.getActivity(), false, null);
        WAApplication.appInstance.showToast(this.playNext.base.getActivity(), true, SkinResources.getString("qobuz_Added_failed"));
    }
}
