package com.galsaza.action.setup;

import com.galsaza.model.ApInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;

/**
 * Assisted setup: when a speaker given a network has not come online by itself, the phone keeps
 * searching the home network for it (by its uuid) for a while and reports whether it turned up.
 */
public class SetupManager {
    private static final SetupManager INSTANCE = new SetupManager();
    private static final long SEARCH_MS = 30000;

    private DeviceItem device;

    public static SetupManager getInstance() {
        return INSTANCE;
    }

    /** The speaker being set up (the network it was given is the speaker's to join). */
    public synchronized void bindDevice(DeviceItem device, ApInfo network) {
        this.device = device;
    }

    public void startAssistedSetup(final SetupListener listener) {
        final DeviceItem target;
        synchronized (this) {
            target = device;
        }
        new Thread(() -> {
            if (target == null) {
                listener.onFailure(new IllegalStateException("no speaker is being set up"));
                return;
            }
            long end = System.currentTimeMillis() + SEARCH_MS;
            while (System.currentTimeMillis() < end) {
                DeviceManager.getInstance().refreshDevices();
                DeviceItem found = DeviceManager.getInstance().getDeviceByUuid(target.uuid);
                if (found != null && found.devStatus.netstat == 2) {
                    listener.onSuccess(found);
                    return;
                }
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    break;
                }
            }
            listener.onFailure(new Exception("the speaker did not come online"));
        }, "assisted-setup").start();
    }
}
