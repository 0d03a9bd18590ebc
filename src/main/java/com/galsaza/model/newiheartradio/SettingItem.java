package com.galsaza.model.newiheartradio;

/** A row of the iHeartRadio settings page: type 0 a section header, 1 a row with an optional value. */
public class SettingItem {
    public String title;
    public int type;
    public String value;

    public SettingItem(String title, int type, String value) {
        this.title = title;
        this.type = type;
        this.value = value;
    }
}
