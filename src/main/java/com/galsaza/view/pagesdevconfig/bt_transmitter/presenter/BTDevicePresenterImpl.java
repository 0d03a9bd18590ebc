/*
 * Drives a BTDeviceListView from BTApi answers. Connect and disconnect first show their progress
 * on the view, then run a success or failure step on the main thread. The done helper wraps a pair
 * of Runnables into a BTCallback and drops the answer's values.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.presenter;

import android.os.Handler;
import android.os.Looper;

import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.api.BTApi;
import com.galsaza.view.pagesdevconfig.bt_transmitter.api.BTApiImpl;
import com.galsaza.view.pagesdevconfig.bt_transmitter.api.BTCallback;
import com.galsaza.view.pagesdevconfig.bt_transmitter.contract.BTDeviceListView;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTEventMessage;
import com.galsaza.view.pagesdevconfig.bt_transmitter.util.BTDeviceUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * BTDevicePresenter over BTApi; answers reach the page on the main thread. A connection's outcome
 * is posted as a BTEventMessage; a disconnect or forget done is applied to the page's list.
 */
public class BTDevicePresenterImpl implements BTDevicePresenter {

    private final BTDeviceListView view;
    private final BTApi api = new BTApiImpl();
    /**
     * BTApiImpl already answers on the main thread; posting again queues the view change behind
     * whatever the main thread has pending.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public BTDevicePresenterImpl(BTDeviceListView view) {
        this.view = view;
    }

    private BTCallback done(final Runnable onSuccess, final Runnable onFailure) {
        return new BTCallback() {
            @Override
            public void onSuccess(Object result) {
                main.post(onSuccess);
            }

            @Override
            public void onFailure(Object result, Exception error) {
                main.post(onFailure);
            }
        };
    }

    @Override
    public void requestDeviceList(DeviceItem device, BTDeviceItem item) {
        // A failed history request changes nothing on the page.
        api.getBTHistory(device, item, new BTCallback() {
            @Override
            public void onSuccess(Object result) {
                main.post(() -> view.onSuccess(result));
            }

            @Override
            public void onFailure(Object result, Exception error) {
            }
        });
    }

    @Override
    public void connectDevice(DeviceItem device, final BTDeviceItem item) {
        view.showConnecting();
        // On success the list is updated, then status OK is posted for item.ad so EventBus
        // subscribers learn of the connection.
        api.connect(device, item, done(() -> {
            view.notifyMoreClicked();
            EventBus.getDefault().post(new BTEventMessage(item.ad, BTDeviceUtils.BT_PairStatus.BT_STATUS_OK.toInt()));
        }, () -> {
            view.hideLoading();
            view.showPopup();
        }));
    }

    @Override
    public void disconnectDevice(DeviceItem device, BTDeviceItem item) {
        view.showDisconnecting();
        api.disconnect(device, item, done(() -> {
            view.hideLoading();
            view.notifyMoreClicked();
        }, view::hideLoading));
    }

    @Override
    public void forgetDevice(DeviceItem device, BTDeviceItem item) {
        // Forget shows no progress, and its failure does nothing.
        api.forget(device, item, done(view::notifyMoreClicked, () -> {
        }));
    }
}
