/*
 * A fixed record of one speaker's firmware, MAC, type and uuid. The constructor sets it once, and
 * the analytics report only reads it through the getters.
 */
package com.galsaza.presenter.autotrack;

/** A speaker's remote-control pairing, as the analytics report it. */
public class RemotePairingSituationItem {
    private final String firmware;
    private final String mac;
    private final String type;
    private final String uuid;

    /**
     * The arguments are stored as given, and null is not checked.
     */
    public RemotePairingSituationItem(String firmware, String mac, String type, String uuid) {
        this.firmware = firmware;
        this.mac = mac;
        this.type = type;
        this.uuid = uuid;
    }

    public String getFirmware() {
        return firmware;
    }

    public String getMac() {
        return mac;
    }

    public String getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }
}
