package com.galsaza.model.event_bus;

/** Posted when a speaker's state changes: its uuid and the change (1: it went offline). */
public class DeviceStatusEventMessage {
    private final String uuid;
    private final int event_dev_status;

    public DeviceStatusEventMessage(String uuid, int event_dev_status) {
        this.uuid = uuid;
        this.event_dev_status = event_dev_status;
    }

    public String getUuid() {
        return uuid;
    }

    public int getEvent_dev_status() {
        return event_dev_status;
    }

    @Override
    public String toString() {
        return uuid + ":" + event_dev_status;
    }
}
