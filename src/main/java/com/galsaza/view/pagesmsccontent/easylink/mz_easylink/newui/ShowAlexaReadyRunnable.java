/*
 * Posted by AlexaLoginCallback.onNotLoggedIn; on the fragment's handler it opens the ready page
 * for its device as not logged in.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

class ShowAlexaReadyRunnable implements Runnable {
    final AlexaLoginCallback callback;

    ShowAlexaReadyRunnable(AlexaLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.showAlexaReady(callback.deviceItem, false);
    }
}
