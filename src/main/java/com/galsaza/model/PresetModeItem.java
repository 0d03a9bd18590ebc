package com.galsaza.model;

import android.app.Activity;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** What a page hands to the preset and alarm flows: the music to store, where it comes from and the page. */
public class PresetModeItem {

    public Activity activity;
    /** The page's view the preset dialog is shown over. */
    public View parent;
    public String title = "";
    /** The queue name the speaker stores the music under; unique by its time stamp. */
    public String queueName = "";
    public String sourceType = "";
    public String searchUrl = "";
    public String strImgUrl = "";
    public String Url = "";
    public String Metadata = "";
    public String loginUserName = "";
    public String stationId = "";
    public String requestQuality = "";
    public boolean isRadio;
    public long search_id;
    public int search_page;
    public int page_count;
    /** The tracks to store. */
    public List albumlist;

    /** A stamp that makes a queue name unique: "_#~" and the local time, yyyy-MM-dd HH:mm:ss. */
    public static String getLocalFormatTime() {
        return "_#~" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
