package com.galsaza.view.iotaccountcontrol.model.callback;

/** The account cloud's plain reply: code "0" on success, else a message; result.content where a call returns a text. */
public class NormalCallBack {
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
        private String content;

        public String getContent() {
            return content;
        }
    }
}
