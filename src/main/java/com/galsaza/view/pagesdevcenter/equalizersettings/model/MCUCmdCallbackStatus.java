package com.galsaza.view.pagesdevcenter.equalizersettings.model;

/**
 * A speaker MCU's reply, posted on the EventBus: the key is the reply without its value (for
 * "MCU+PAS+EQ:mode:2&" it is "MCU+PAS+EQ:mode:" with value 2; for "MCU+PAS+SLCON&" it is
 * "MCU+PAS+SL" with value 1).
 */
public class MCUCmdCallbackStatus {

    private final String uuid;
    private final String key;
    private final int value;

    public MCUCmdCallbackStatus(String uuid, String key, int value) {
        this.uuid = uuid;
        this.key = key;
        this.value = value;
    }

    public String getUuid() {
        return uuid;
    }

    public String getKey() {
        return key;
    }

    public int getValue() {
        return value;
    }
}
