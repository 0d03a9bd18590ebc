package com.galsaza.view.iotaccountcontrol.model.callback;

/** The account cloud's reply to a member lookup: the member's status, UNCONFIRMED or CONFIRMED. */
public class ConfirmUserInfo {
    private String code;
    private Result result;

    public String getCode() {
        return code;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String userStatus;

        public String getUserStatus() {
            return userStatus;
        }
    }
}
