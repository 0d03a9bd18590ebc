package com.galsaza.utils.rxjava;

/** What an app event on the bus tells. */
public enum RxBusEventType {
    /** A speaker has appeared on the network; the payload is its DeviceItem. */
    DEVICE_ADD
}
