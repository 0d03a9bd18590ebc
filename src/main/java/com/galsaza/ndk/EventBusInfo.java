package com.galsaza.ndk;

/** One line of an iperf run against a speaker: status 1 while it runs, 0 when it has finished. */
public class EventBusInfo {
    public String ip;
    public int status;
    public String body;

    public EventBusInfo(String ip, int status, String body) {
        this.ip = ip;
        this.status = status;
        this.body = body;
    }
}
