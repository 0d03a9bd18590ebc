package com.galsaza.view.pagesdevconfig.bt_transmitter.api;

/** The answer to a Bluetooth transmitter request: what was asked for, or the failure. */
public interface BTCallback {
    void onSuccess(Object obj);

    void onFailure(Object obj, Exception error);
}
