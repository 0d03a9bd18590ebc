package com.zentalia.amazonmusic_library.bean;

/** The Amazon Music sign-in a speaker keeps: its user and its tokens, encrypted with the speaker's key. */
public class DeviceTokenBean {
    private String username;
    private String token;
    private String refresh_token;
    private long expires_in;

    public String getUsername() { return username; }
    public String getToken() { return token; }
    public String getRefresh_token() { return refresh_token; }
    public long getExpires_in() { return expires_in; }
}
