package com.galsaza.view.pagesdevconfig.bt_transmitter.api;

/** The answer to a Bluetooth transmitter request: what was asked for, or the failure. */
public interface BTCallback {
    void onSuccess(Object result);

    void onFailure(Object result, Exception error);
}
