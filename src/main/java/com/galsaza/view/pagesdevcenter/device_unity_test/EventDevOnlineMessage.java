package com.galsaza.view.pagesdevcenter.device_unity_test;

/** A speaker came online (status 4) or went offline (status 5): its uuid and address. */
public class EventDevOnlineMessage {
    private final String uuid;
    private final String devIP;
    private final int status;

    public EventDevOnlineMessage(String uuid, String devIP, int status) {
        this.uuid = uuid;
        this.devIP = devIP;
        this.status = status;
    }

    public String getUuid() {
        return uuid;
    }

    public String getDevIP() {
        return devIP;
    }

    public int getStatus() {
        return status;
    }
}
