package com.galsaza.view.alarm.bean;

/** A row of the alarm's music-source list: its title, its kind (type) and the source's key. */
public class AlarmMusicSource {

    private String title;
    private int type;
    private String key;

    public AlarmMusicSource() {
    }

    public AlarmMusicSource(String title, int type, String key) {
        this.title = title;
        this.type = type;
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
