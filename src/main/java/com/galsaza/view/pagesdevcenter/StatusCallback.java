/*
 * Receives preset-load results from PlayService for the activity it was built with. Both outcomes
 * hide the loading indicator and clear every pending task on the activity's handler, including the
 * loading timeout and any queued retry. A failure schedules a RetryRunnable 800 ms later until
 * retryCount reaches 8, then resets the count. A success resets the count and posts a
 * DeliverListTask with the list and the selectionOnly flag.
 */
package com.galsaza.view.pagesdevcenter;

import android.os.Handler;

import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.service.PlayService.PresetServiceCallback;

import java.util.List;

import org.teleal.cling.c.a.a.x.b_2;

class StatusCallback implements PresetServiceCallback {
    final DeviceMuzo2PresetContentActivity activity;
    final boolean selectionOnly;
    StatusCallback(DeviceMuzo2PresetContentActivity activity, boolean selectionOnly){
        this.activity = activity;
        this.selectionOnly = selectionOnly;
    }

    @Override
    public void onFailure(Throwable e) {
        WAApplication.appInstance.showLoading(activity, false, null);
        activity.handler.removeCallbacksAndMessages(null);
        AppLogger.log("Device-Setting", "Device Content getKeyMapping error: " + e.getMessage() + "& retry index = " + activity.retryCount);
        // retry a limited number of times before giving up
        if (activity.retryCount >= 8)
            activity.retryCount = 0;
        else
            activity.handler.postDelayed(new RetryRunnable(this), 800);
    }

    @Override
    public void onSuccess(List<b_2> statuses) {
        activity.retryCount = 0;
        WAApplication.appInstance.showLoading(activity, false, null);
        Handler handler = activity.handler;
        if(handler == null) return;
        handler.removeCallbacksAndMessages(null);
        activity.handler.post(new DeliverListTask(this, statuses));
    }
}
