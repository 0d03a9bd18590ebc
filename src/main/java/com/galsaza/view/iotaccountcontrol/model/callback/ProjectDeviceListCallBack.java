/*
 * Filled only by deserializing the reply, since it has no setters. The result holds one entry per
 * bound speaker, each with its uid, name and activation code.
 */
package com.galsaza.view.iotaccountcontrol.model.callback;

import java.util.List;

/** The account cloud's list of the speakers bound to the signed-in account. */
public class ProjectDeviceListCallBack {
    private String code;
    private String message;
    private List<Result> result;

    public String getCode() {
        return code;
    }

    public List<Result> getResult() {
        return result;
    }

    public static class Result {
        /**
         * The same deviceUid key that LinkDeviceCallback searches for in the raw reply text.
         */
        private String deviceUid;
        private String deviceName;
        private String activationCode;

        public String getDeviceUid() {
            return deviceUid;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getActivationCode() {
            return activationCode;
        }
    }
}
