/*
 * Replacement for the vendor UPnP library (a fork of Cling that no registry serves): only the
 * members the app calls. Devices are the speaker stand-ins (stubs/standin/speaker), reached over
 * plain HTTP on loopback instead of SSDP and SOAP.
 */
package org.teleal.cling.support.renderingcontrol.callback.alarm;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/** One alarm of a speaker: when (UTC date and time of its next ring), how often, what it plays, how loud, how long. */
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
    private String utcTime = "";
    private int presetIndex;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setMethod(AlarmMethod method) { this.method = method; }
    public AlarmEnable getEnable() { return enable; }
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
    /** when it rings next, UTC, "yyyy-MM-dd HH:mm:ss" */
    public void setUTCTime(String time) { this.utcTime = time; }
    public void setPresetIndex(int index) { this.presetIndex = index; }

    /** when it rings next in this phone's time zone, "yyyy-MM-dd HH:mm:ss"; "" when it has no time */
    public String getLocalTime() {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date d = utc.parse(utcTime);
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(d);
        } catch (ParseException e) {
            return "";
        }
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
        a.utcTime = m.getOrDefault("Time", "");
        a.presetIndex = Integer.parseInt(m.getOrDefault("PresetIndex", "0"));
        return a;
    }
}
