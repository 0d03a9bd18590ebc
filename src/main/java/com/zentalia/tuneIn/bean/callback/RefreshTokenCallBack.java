package com.zentalia.tuneIn.bean.callback;

/** The sign-in's result: the auth code from the sign-in page, or the token it was exchanged for. */
public class RefreshTokenCallBack {
    private String authCode;
    private String access_token;
    private String refresh_token;

    public String getAuthCode() { return authCode; }
    public void setAuthCode(String authCode) { this.authCode = authCode; }
    public String getAccess_token() { return access_token; }
    public String getRefresh_token() { return refresh_token; }
}
