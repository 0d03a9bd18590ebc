package com.galsaza.model.local_music;

import android.app.Activity;

import com.zalsabex.SkinResources;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.alarm.FragAlarmMusicChooser;
import com.galsaza.view.alarm.bean.AlarmMusicSource;

import java.util.ArrayList;
import java.util.List;

/** The music sources listed for a speaker. */
public class LocalMusicLoader {

    /** Source key and the service number the speaker's streams field carries it under. */
    private static final Object[][] ALARM_SOURCES = {
            {"Douban", 11}, {"Qingtingfm", 14}, {"Ximalaya", 15}, {"iHeartRadio", 17}, {"Rhapsody", 23}};

    /** The sources an alarm of this speaker can play from, besides its presets: those it supports. */
    public static List<AlarmMusicSource> loadAlarmSources(Activity activity, DeviceItem device) {
        List<AlarmMusicSource> list = new ArrayList<>();
        if (device == null) return list;
        for (Object[] s : ALARM_SOURCES) {
            if (FragAlarmMusicChooser.isServiceSupported((Integer) s[1], device)) {
                list.add(new AlarmMusicSource(SkinResources.getString((String) s[0]), 2, (String) s[0]));
            }
        }
        return list;
    }
}
