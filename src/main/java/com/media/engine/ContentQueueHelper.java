package com.media.engine;

import android.app.Activity;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceService;

/**
 * The play queue of a speaker with the DuerOS voice assistant: the mini-bar hands its
 * play/pause taps here instead of to the play controller.
 */
public class ContentQueueHelper {

    /** A page that shows the DuerOS queue. */
    public interface QueueListener {
    }

    private static final ContentQueueHelper INSTANCE = new ContentQueueHelper();
    private Activity activity;
    private QueueListener listener;

    public static ContentQueueHelper getInstance() {
        return INSTANCE;
    }

    public void attach(Activity activity) {
        this.activity = activity;
    }

    public void setListener(QueueListener listener) {
        this.listener = listener;
    }

    /** Pauses the current speaker when it plays, else plays; the status is kept locally. */
    public void togglePlayPause() {
        DeviceItem device = WAApplication.appInstance.currentDevice;
        DeviceService service = WAApplication.appInstance.getPlayController();
        if (device == null || service == null) return;
        if ("PLAYING".equals(device.devInfoExt.getDlnaPlayStatus())) {
            service.pause();
            device.devInfoExt.setDlnaPlayStatusByLocal("PAUSED_PLAYBACK");
        } else {
            service.play();
            device.devInfoExt.setDlnaPlayStatusByLocal("PLAYING");
        }
    }
}
