/*
 * Filled only by deserializing the reply, since it has no setters. Callers check the code before
 * reading the result, whose tokens are the session's access and refresh tokens.
 */
package com.galsaza.view.iotaccountcontrol.model.callback;

/** The account cloud's reply to sign-in: the session's tokens on code "0". */
public class LoginCallBack {
    private String code;
    private String message;
    private Result result;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String accessToken;
        private String refreshToken;

        public String getAccessToken() {
            return accessToken;
        }

        public String getRefreshToken() {
            return refreshToken;
        }
    }
}
