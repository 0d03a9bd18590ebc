/*
 * Holds an access token, a refresh token and expires_in through plain getters and setters. There
 * are no checks: the strings default to null and expires_in to 0.
 */
package com.zentalia.amazonmusic_library.bean;

/** An Amazon sign-in's tokens, as the token service gives them. */
public class AMTokenBean {
    private String access_token;
    private String refresh_token;
    private long expires_in;

    public String getAccess_token() { return access_token; }
    public void setAccess_token(String access_token) { this.access_token = access_token; }
    public String getRefresh_token() { return refresh_token; }
    public void setRefresh_token(String refresh_token) { this.refresh_token = refresh_token; }
    public long getExpires_in() { return expires_in; }
    public void setExpires_in(long expires_in) { this.expires_in = expires_in; }
}
