package com.galsaza.view.iotaccountcontrol.model.callback;

/** The account cloud's reply to unbinding a speaker: code "0" on success. */
public class ProjectCloudDeviceDeleteCallBack {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }
}
