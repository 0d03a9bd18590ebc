package com.galsaza.utils.cloudRequest.model;

/** A speaker as the account cloud last saw it: the network (router SSID and BSSID) it reported. */
public class CloudDeviceStates {

    public static class Data {
        private String routerssid = "";
        private String bssid = "";

        public String getRouterssid() {
            return routerssid;
        }

        public String getBssid() {
            return bssid;
        }
    }

    public static class Result {
        private Data data = new Data();

        public Data getData() {
            return data;
        }
    }

    private Result result = new Result();

    public Result getResult() {
        return result;
    }
}
