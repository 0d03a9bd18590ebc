package com.galsaza.model.devinfo;

/** A speaker reached at an address, with its status reply (getStatusEx, JSON) as it came. */
public class CtrlDevInfo {

    public String ip = "";
    public String status = "";

    public CtrlDevInfo(String ip, String status) {
        this.ip = ip;
        this.status = status;
    }
}
