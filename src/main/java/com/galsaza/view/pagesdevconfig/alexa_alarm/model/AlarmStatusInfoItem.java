package com.galsaza.view.pagesdevconfig.alexa_alarm.model;

/** One alarm the speaker's voice assistant keeps: when it rings and the sound source it plays. */
public class AlarmStatusInfoItem {
    private String time = "";
    private String localTime = "";
    private String source = "";

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /** The time in the speaker's own time zone, as it reports it; empty when it reports none. */
    public String getLocalTime() {
        return localTime;
    }

    public void setLocalTime(String localTime) {
        this.localTime = localTime;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
