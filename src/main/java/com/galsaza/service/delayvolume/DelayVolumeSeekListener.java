package com.galsaza.service.delayvolume;

import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;

import com.galsaza.service.DeviceGroupManager;

/**
 * A volume bar's listener: while the finger drags, the volume goes out at most every
 * SEND_INTERVAL_MS (the last value always), so the speaker is not flooded with commands. Given a
 * speaker's uuid with checkGroup, a drag while that speaker leads a group sends no volume: the
 * group volume dialog the listener opens sets it.
 */
public class DelayVolumeSeekListener implements SeekBar.OnSeekBarChangeListener {

    static final long SEND_INTERVAL_MS = 200;

    private final DelayVolumeListener listener;
    private final boolean checkGroup;
    private final String uuid;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long lastSent;
    private int pending = -1;

    private final Runnable sendPending = new Runnable() {
        @Override
        public void run() {
            send();
        }
    };

    public DelayVolumeSeekListener(DelayVolumeListener listener) {
        this(false, null, listener);
    }

    public DelayVolumeSeekListener(boolean checkGroup, String uuid, DelayVolumeListener listener) {
        this.checkGroup = checkGroup;
        this.uuid = uuid;
        this.listener = listener;
    }

    private boolean groupTakesOver() {
        return checkGroup && uuid != null && !DeviceGroupManager.getInstance().getGroupMembers(uuid).isEmpty();
    }

    private void send() {
        handler.removeCallbacks(sendPending);
        if (pending < 0) return;
        int progress = pending;
        pending = -1;
        lastSent = System.currentTimeMillis();
        if (!groupTakesOver()) listener.onVolumeChanged(progress);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) return;
        listener.onTracking();
        pending = progress;
        long wait = lastSent + SEND_INTERVAL_MS - System.currentTimeMillis();
        if (wait <= 0) {
            send();
        } else {
            handler.removeCallbacks(sendPending);
            handler.postDelayed(sendPending, wait);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        listener.onTrackingStarted();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        pending = seekBar.getProgress();
        send();
        listener.onTrackingStopped();
    }
}
