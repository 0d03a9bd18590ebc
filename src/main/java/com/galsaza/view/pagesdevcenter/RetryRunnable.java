/*
 * Runnable posted after a failed preset load; it restarts the whole cycle by calling
 * refreshDeviceStatus on the callback's activity.
 */
package com.galsaza.view.pagesdevcenter;

class RetryRunnable implements Runnable {
    final StatusCallback statusCallback;
    RetryRunnable(StatusCallback statusCallback){
        this.statusCallback = statusCallback;
    }
    @Override
    public void run() {
        statusCallback.activity.refreshDeviceStatus();
    }
}
