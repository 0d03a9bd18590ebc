package com.galsaza.utils;

import android.content.Context;
import android.view.KeyEvent;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

/** The phone's volume keys set the current speaker's volume, when the app is set to (volumeKeyMode). */
public class KeyEventHandler {

    static final int VOLUME_STEP = 2;
    private static KeyEventHandler instance;

    public static synchronized KeyEventHandler getInstance(Context context) {
        if (instance == null) instance = new KeyEventHandler();
        return instance;
    }

    /** True when the key went to the speaker. */
    public boolean handleKey(int keyCode, boolean speakerVolumeKeys, KeyEvent event) {
        if (!speakerVolumeKeys) return false;
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) return false;
        DeviceItem device = WAApplication.appInstance.currentDevice;
        if (device == null) return false;
        int volume = device.devInfoExt.getDlnaCurrentVolume() + (keyCode == KeyEvent.KEYCODE_VOLUME_UP ? VOLUME_STEP : -VOLUME_STEP);
        volume = Math.max(0, Math.min(100, volume));
        device.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
        WAApplication.appInstance.getPlayController().setVolume(volume);
        return true;
    }
}
