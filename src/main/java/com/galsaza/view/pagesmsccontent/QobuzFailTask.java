/*
 * Runnable posted by QobuzCallback.onFailure that shows a failure toast with the content_Fail
 * string in the owner's activity.
 */
package com.galsaza.view.pagesmsccontent;

import com.zalsabex.SkinResources;
import com.galsaza.app.WAApplication;

class QobuzFailTask implements Runnable {
    final QobuzCallback callback;


    QobuzFailTask(QobuzCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        WAApplication.appInstance.showToast(callback.owner.getActivity(), true,
                SkinResources.getString("content_Fail"), 17);
    }
}
