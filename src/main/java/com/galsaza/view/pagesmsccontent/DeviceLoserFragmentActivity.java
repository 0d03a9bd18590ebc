package com.galsaza.view.pagesmsccontent;

import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.service.DeviceManager;
import com.galsaza.utils.KeyEventHandler;

/**
 * A page about the current speaker: it closes once that speaker is lost, and with keyControl the
 * phone's volume keys set the speaker's volume.
 */
public class DeviceLoserFragmentActivity extends FragmentActivity implements DeviceManager.Listener {

    @Override
    protected void onResume() {
        super.onResume();
        DeviceManager.getInstance().addListener(this);
        onDevicesChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        DeviceManager.getInstance().removeListener(this);
    }

    @Override
    public void onDevicesChanged() {
        if (!DeviceManager.getInstance().isConnected()) {
            runOnUiThread(this::finish);
        }
    }

    /** True when the key went to the speaker. */
    protected boolean handleKeyDown(int keyCode, boolean keyControl, KeyEvent event) {
        return KeyEventHandler.getInstance(this).handleKey(keyCode, keyControl, event);
    }
}
