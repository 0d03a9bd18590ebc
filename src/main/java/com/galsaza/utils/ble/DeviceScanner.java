package com.galsaza.utils.ble;

import com.ble.core.model.BleDevice;
import com.galsaza.utils.SetupFlowState;
import com.lp.ble.manager.BleManager;
import com.lp.ble.manager.BleScanCallback;

import java.util.ArrayList;
import java.util.List;

/** The find-device flow's Bluetooth scan for speakers in setup mode, with its start and stop told. */
public class DeviceScanner {

    public static final DeviceScanner instance = new DeviceScanner();

    /** The speakers the last scan found. */
    public final List<BleDevice> devices = new ArrayList<>();

    public void start(boolean keepFound, SetupFlowState.FlowStateCallback callback) {
        if (!keepFound) {
            devices.clear();
        }
        callback.onStart();
        BleManager.getInstance().startScan(new BleScanCallback() {
            @Override
            public void onScanFinished() {
                callback.onStop();
            }

            @Override
            public void onDeviceFound(BleDevice device) {
                devices.add(device);
            }
        });
    }

    public void cancel() {
        BleManager.getInstance().stopScan();
    }
}
