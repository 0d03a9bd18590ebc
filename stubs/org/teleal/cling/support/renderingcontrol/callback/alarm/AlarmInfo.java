/*
 * Replacement for the vendor UPnP library (a fork of Cling that no registry serves): only the
 * members the app calls. Devices are the speaker stand-ins (stubs/standin/speaker), reached over
 * plain HTTP on loopback instead of SSDP and SOAP.
 */
package org.teleal.cling.support.renderingcontrol.callback.alarm;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

/** One alarm of a speaker: when (UTC time of day), how often, what it plays, how loud, how long. */
public class AlarmInfo implements Serializable {

    public enum AlarmMethod { PlayQueue, PlayKeyMap }

    public enum AlarmEnable { Enable, Disable }

    public enum AlarmTrigger { Once, EveryDay }

    private String name = "";
    private AlarmMethod method = AlarmMethod.PlayQueue;
    private AlarmEnable enable = AlarmEnable.Enable;
    private AlarmTrigger trigger = AlarmTrigger.Once;
    private String context = "";
    private String volume = "50";
    private String playTime = "";
    private String daysSpecial = "";
    private String utcTime = "00:00:00";
    private int presetIndex;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setMethod(AlarmMethod method) { this.method = method; }
    public void setEnable(AlarmEnable enable) { this.enable = enable; }
    public void setTrigger(AlarmTrigger trigger) { this.trigger = trigger; }
    /** what the alarm plays: a queue name, or a preset number */
    public String getContext() { return context; }
    public void setContext(String context) { this.context = context; }
    public String getVolume() { return volume; }
    public void setVolume(int volume) { this.volume = String.valueOf(volume); }
    /** how long it plays, in minutes */
    public String getPlayTime() { return playTime; }
    public void setPlayTime(String playTime) { this.playTime = playTime; }
    /** the week days it rings on */
    public String getDaysSpecial() { return daysSpecial; }
    public void setDaysSpecial(String days) { this.daysSpecial = days; }
    /** time of day, UTC, "HH:mm:ss" */
    public void setUTCTime(String time) { this.utcTime = time; }
    public void setPresetIndex(int index) { this.presetIndex = index; }

    /** the time of day in this phone's time zone, "HH:mm:ss" */
    public String getLocalTime() {
        String[] p = utcTime.split(":");
        long s = Long.parseLong(p[0]) * 3600 + Long.parseLong(p[1]) * 60 + (p.length > 2 ? Long.parseLong(p[2]) : 0);
        s += TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
        s = ((s % 86400) + 86400) % 86400;
        return String.format("%02d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
    }

    public AlarmInfo deepCopy() {
        return fromArguments(toArguments());
    }

    /** the alarm as the arguments of a speaker's SetAlarm action */
    public Map<String, String> toArguments() {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("AlarmName", name);
        m.put("Method", method.name());
        m.put("Enable", enable.name());
        m.put("Trigger", trigger.name());
        m.put("Context", context);
        m.put("Volume", volume);
        m.put("PlayTime", playTime);
        m.put("DaysSpecial", daysSpecial);
        m.put("Time", utcTime);
        m.put("PresetIndex", String.valueOf(presetIndex));
        return m;
    }

    public static AlarmInfo fromArguments(Map<String, String> m) {
        AlarmInfo a = new AlarmInfo();
        a.name = m.getOrDefault("AlarmName", "");
        a.method = AlarmMethod.valueOf(m.getOrDefault("Method", "PlayQueue"));
        a.enable = AlarmEnable.valueOf(m.getOrDefault("Enable", "Enable"));
        a.trigger = AlarmTrigger.valueOf(m.getOrDefault("Trigger", "Once"));
        a.context = m.getOrDefault("Context", "");
        a.volume = m.getOrDefault("Volume", "50");
        a.playTime = m.getOrDefault("PlayTime", "");
        a.daysSpecial = m.getOrDefault("DaysSpecial", "");
        a.utcTime = m.getOrDefault("Time", "00:00:00");
        a.presetIndex = Integer.parseInt(m.getOrDefault("PresetIndex", "0"));
        return a;
    }
}
