package com.jaltalor.platform.remote.bean.response.open;

/** A paid track's play address for a device and account. */
public class PaidTrack {
    public long id;
    public String url;
}
