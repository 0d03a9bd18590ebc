package com.galsaza.view.iotaccountcontrol.model.callback;

/** The account cloud's reply with the code that enables the Alexa skill for the account. */
public class VerifiedCodeBean {
    private int code;
    private Result result;

    public int getCode() {
        return code;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String code;

        public String getCode() {
            return code;
        }
    }
}
