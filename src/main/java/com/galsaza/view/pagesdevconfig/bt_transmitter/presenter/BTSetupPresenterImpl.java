/*
 * Runs one scan session. startDiscovery clears the cancelled flag and remembers the speaker.
 * loadDevices polls the results, one request at a time, and cancelSetup sets the flag and can stop
 * the scan on the remembered speaker. startDiscovery's success does nothing itself; polling starts
 * only when loadDevices is called. cancelled is checked before each request and again when its
 * answer is handled on the main thread, so an answer still in flight after cancelSetup leaves the
 * page alone.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.presenter;

import android.os.Handler;
import android.os.Looper;

import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.api.BTApi;
import com.galsaza.view.pagesdevconfig.bt_transmitter.api.BTApiImpl;
import com.galsaza.view.pagesdevconfig.bt_transmitter.api.BTCallback;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTEventMessage;
import com.galsaza.view.pagesdevconfig.bt_transmitter.util.BTDeviceUtils;
import com.galsaza.view.pagesdevconfig.bt_transmitter.view.BTSetupView;

import org.greenrobot.eventbus.EventBus;

/**
 * BTSetupPresenter over BTApi: the scan's results are asked each second until the speaker says
 * the scan is done; answers reach the page on the main thread. A pairing's outcome is posted as a
 * BTEventMessage; a failed one shows the page's error.
 */
public class BTSetupPresenterImpl implements BTSetupPresenter {

    private final BTSetupView view;
    private final BTApi api = new BTApiImpl();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean cancelled;
    /**
     * Set only by startDiscovery; cancelSetup can stop the speaker's scan only after that.
     */
    private DeviceItem device;

    public BTSetupPresenterImpl(BTSetupView view) {
        this.view = view;
    }

    @Override
    public void startDiscovery(DeviceItem device, BTDeviceItem item) {
        cancelled = false;
        this.device = device;
        view.showLoading();
        view.showSearchingText();
        api.startDiscovery(device, new BTCallback() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onFailure(Object result, Exception error) {
                main.post(() -> {
                    view.hideLoading();
                    view.hideSearchingText();
                    view.showErrorLayout();
                });
            }
        });
    }

    @Override
    public void loadDevices(final DeviceItem device, final BTDeviceItem item) {
        // Ends the polling chain once cancelSetup has run.
        if (cancelled) return;
        api.getDiscoveryResult(device, new BTCallback() {
            @Override
            public void onSuccess(Object result) {
                Object[] answer = (Object[]) result;
                main.post(() -> {
                    // An answer that arrives after cancelSetup is dropped.
                    if (cancelled) return;
                    view.onSuccess(answer[0]);
                    // Status done ends polling and allows taps again; any other value, even an
                    // empty one, schedules the next poll 1000 ms later.
                    if ("done".equals(answer[1])) {
                        view.hideLoading();
                        view.hideSearchingText();
                        view.setClickEnabled(true);
                    } else {
                        // The next request is only scheduled after this answer, so polls never
                        // overlap.
                        main.postDelayed(() -> loadDevices(device, item), 1000);
                    }
                });
            }

            @Override
            public void onFailure(Object result, Exception error) {
                // A failed poll also retries after 1000 ms; only cancelSetup stops it.
                main.postDelayed(() -> loadDevices(device, item), 1000);
            }
        });
    }

    @Override
    public void connectDevice(DeviceItem device, final BTDeviceItem item) {
        view.showPairingOn();
        api.connect(device, item, new BTCallback() {
            @Override
            public void onSuccess(Object result) {
                // Success only posts the event; the pairing progress is not hidden here.
                main.post(() -> EventBus.getDefault().post(new BTEventMessage(item.ad, BTDeviceUtils.BT_PairStatus.BT_STATUS_OK.toInt())));
            }

            @Override
            public void onFailure(Object result, Exception error) {
                main.post(() -> {
                    view.hidePairingProgress();
                    view.showPairingError("pairing failed");
                    view.showErrorLayout();
                });
            }
        });
    }

    @Override
    public void cancelSetup(boolean stopScan) {
        cancelled = true;
        // Without stopScan, or before any startDiscovery, the speaker's scan is left running and
        // only polling ends.
        if (stopScan && device != null) {
            api.stopDiscovery(device, new BTCallback() {
                @Override
                public void onSuccess(Object result) {
                }

                @Override
                public void onFailure(Object result, Exception error) {
                }
            });
        }
        view.hideLoading();
        view.hideSearchingText();
    }
}
