package com.module.device.mcu;

/** A speaker's MCU reported its parameters (posted on the EventBus with the speaker's uuid). */
public class MCUInfoParamEvent {
    private final String uuid;

    public MCUInfoParamEvent(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }
}
