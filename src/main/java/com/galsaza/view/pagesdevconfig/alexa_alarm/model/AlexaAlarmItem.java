package com.galsaza.view.pagesdevconfig.alexa_alarm.model;

import java.util.ArrayList;
import java.util.List;

/** A speaker's voice-assistant alarms, and the tone they ring with (6: a preset the user chose). */
public class AlexaAlarmItem {
    private List<AlarmStatusInfoItem> mAlarmsList = new ArrayList<>();
    private int toneid;

    public List<AlarmStatusInfoItem> getmAlarmsList() {
        return mAlarmsList;
    }

    public void setToneid(int toneid) {
        this.toneid = toneid;
    }
}
