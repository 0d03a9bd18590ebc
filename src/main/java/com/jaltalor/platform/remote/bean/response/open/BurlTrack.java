package com.jaltalor.platform.remote.bean.response.open;

/** A free track's play address for a device. */
public class BurlTrack {
    public long id;
    public String url;
}
