package com.jaltalor.platform.sdk;

/** A user of the host app, known by the host's own uid. */
public class ThirdUserInfo {
    private final String uid;

    public ThirdUserInfo(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
