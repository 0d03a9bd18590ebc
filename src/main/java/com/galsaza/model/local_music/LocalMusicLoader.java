package com.galsaza.model.local_music;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.zalsabex.SkinResources;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.alarm.FragAlarmMusicChooser;
import com.galsaza.view.alarm.bean.AlarmMusicSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The music sources listed for a speaker: the source menu's entries, which the content settings
 * show or hide (kept in the app's preferences).
 */
public class LocalMusicLoader {

    /**
     * The source menu's content entries: menu type, key, the service number the speaker's streams
     * field carries it under (-1: every speaker), and the name its login probe and pages use.
     */
    public static final Object[][] SOURCES = {
            {"favorite", 1, -1, "Favorite"},
            {"music", 2, -1, "My Music"},
            {"recentPlay", 3, -1, "Recently Played"},
            {"TuneIn", 4, 16, "TuneIn"},
            {"IHeartRadio", 5, 17, "iHeartRadio"},
            {"TiDal", 6, 18, "Tidal"},
            {"Prime", 7, 19, "Prime"},
            {"pandora", 8, 21, "Pandora"},
            {"spotify", 9, 22, "Spotify"},
            {"Rhapsody", 10, 23, "Rhapsody"},
            {"Aldi Life Muisk", 21, 31, "AldiLife"},
            {"QQFM", 11, 24, "QQFM"},
            {"Qobuz", 12, 27, "Qobuz"},
            {"deezer", 13, 28, "Deezer"},
            {"douban", 14, 11, "Douban"},
            {"Qingtingfm", 15, 14, "Qingtingfm"},
            {"Ximalaya", 16, 15, "Ximalaya"},
            {"vTuner", 17, -1, "vTuner"},
            {"Internet Radio", 18, -1, "Internet Radio"},
            {"homeshareMusic", 19, -1, "Home Music Share"},
            {"OpenStream", 20, -1, "Open Stream"},
            {"radiode", 22, -1, "radio.net"}};

    private static final String PREFS = "main_items";
    private static final String ALEXA_OPEN = "alexa_open";

    public static Object[] source(int key) {
        for (Object[] s : SOURCES) {
            if ((Integer) s[1] == key) return s;
        }
        return null;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Every source, with whether the content settings show it on the menu (shown unless hidden). */
    public static List<MainItem> loadMainItems(Context context) {
        List<MainItem> items = new ArrayList<>();
        SharedPreferences prefs = prefs(context);
        for (Object[] s : SOURCES) {
            MainItem item = new MainItem();
            item.Key = (Integer) s[1];
            item.Name = SkinResources.getString((String) s[3]);
            item.bOpen = prefs.getBoolean(String.valueOf(item.Key), true);
            items.add(item);
        }
        return items;
    }

    /** Keeps which sources are shown. */
    public static void saveMainItems(Context context, List<MainItem> items) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (MainItem item : items) {
            editor.putBoolean(String.valueOf(item.Key), item.bOpen);
        }
        editor.apply();
    }

    public static boolean isAlexaOpen(Context context) {
        return prefs(context).getBoolean(ALEXA_OPEN, true);
    }

    public static void setAlexaOpen(Context context, boolean open) {
        prefs(context).edit().putBoolean(ALEXA_OPEN, open).apply();
    }

    /** The sources the alarm's music menu can open, by the name its pages use. */
    private static final List<String> ALARM_SOURCES = java.util.Arrays.asList(
            "TuneIn", "iHeartRadio", "Tidal", "Prime", "Spotify", "Rhapsody", "QQFM", "Deezer", "Douban", "Qingtingfm", "Ximalaya");
    /** Those the music menu checks against the speaker itself when tapped (an old speaker gets a toast). */
    private static final List<String> CHECKED_ON_TAP = java.util.Arrays.asList(
            "Douban", "iHeartRadio", "Ximalaya", "Qingtingfm", "Rhapsody");

    /**
     * The sources an alarm of this speaker can play from, besides its presets: those the source
     * menu shows, where the speaker supports them or the music menu checks that itself.
     */
    public static List<AlarmMusicSource> loadAlarmSources(Activity activity, DeviceItem device) {
        List<AlarmMusicSource> list = new ArrayList<>();
        if (device == null) return list;
        for (MainItem main : loadMainItems(activity)) {
            Object[] s = source(main.Key);
            String name = (String) s[3];
            if (!main.bOpen || !ALARM_SOURCES.contains(name)) continue;
            if (CHECKED_ON_TAP.contains(name) || FragAlarmMusicChooser.isServiceSupported((Integer) s[2], device)) {
                list.add(new AlarmMusicSource(SkinResources.getString(name), 2, name));
            }
        }
        return list;
    }
}
