/*
 * Shows the "content_Fail" toast from the fragment's handler; QobuzUserInfoCallback.onFailure
 * posts it, and the last argument passes to showToast unchanged.
 */
package com.galsaza.view.pagesmsccontent;

import com.zalsabex.SkinResources;
import com.galsaza.app.WAApplication;

class QobuzFailToastRunnable implements Runnable {
    final QobuzUserInfoCallback callback;

    QobuzFailToastRunnable(QobuzUserInfoCallback callback) {
        this.callback = callback;
    }

    public void run() {
        WAApplication.appInstance.showToast(this.callback.fragment.getActivity(), true, SkinResources.getString("content_Fail"), 17);
    }
}
