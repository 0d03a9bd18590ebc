package com.galsaza.model.vtuner;

/** The vTuner session: the key the service handed out at sign-on, sent as "mac" with each list request. */
public class VTunerTokerItem {
    private static final VTunerTokerItem INSTANCE = new VTunerTokerItem();
    private volatile String sessionKey = "";

    public static VTunerTokerItem getInstance() {
        return INSTANCE;
    }

    /** The session key ("" before a session was started). */
    public String vTuner_initialize() {
        return sessionKey;
    }

    public void setSessionKey(String key) {
        sessionKey = key == null ? "" : key;
    }
}
