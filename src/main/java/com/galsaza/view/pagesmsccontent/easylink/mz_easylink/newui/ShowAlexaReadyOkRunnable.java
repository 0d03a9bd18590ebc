/*
 * Posted by AlexaLoginCallback.onLoggedIn; on the fragment's handler it opens the ready page with
 * login already done.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

class ShowAlexaReadyOkRunnable implements Runnable {
    final AlexaLoginCallback callback;

    ShowAlexaReadyOkRunnable(AlexaLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.showAlexaReady(callback.deviceItem, true);
    }
}
