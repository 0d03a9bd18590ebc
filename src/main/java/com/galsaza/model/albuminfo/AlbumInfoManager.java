package com.galsaza.model.albuminfo;

import java.util.Observable;

/**
 * Tells the pages that observe it what changed in the playing track, its cover and the alarm
 * being edited; each change reaches every observer as an AlbumInfoMessage.
 */
public class AlbumInfoManager extends Observable {

    private static final AlbumInfoManager INSTANCE = new AlbumInfoManager();

    /** The alarm being edited: its music and its days, as the choosers last set them. */
    private Object alarmContext;
    private Object alarmDays;

    public static AlbumInfoManager getInstance() {
        return INSTANCE;
    }

    /** Sends the change to every observer. */
    public void post(MessageAlbumType type, Object data) {
        setChanged();
        notifyObservers(new AlbumInfoMessage(type, data));
    }

    /** A play view kept a new album picture: the mini-bar loads the cover again. */
    public void notifyAlbumChanged(Object data) {
        post(MessageAlbumType.TYPE_UPDATE_COVER, data);
    }

    /**
     * The cover was loaded; covers holds the bitmap (null when there is none), which the pages
     * blur into their backgrounds.
     */
    public void notifyCoverChanged(Object[] covers) {
        post(MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG, covers);
    }

    /** The list of alarms changed. */
    public void notifyChanged() {
        post(MessageAlbumType.TYPE_ALARM_MAIN_CHANGED, null);
    }

    public void updateAlarmContext(Object context) {
        alarmContext = context;
        post(MessageAlbumType.TYPE_ALARM_CONTEXT_CHANGED, context);
    }

    public void updateAlarmDays(Object days) {
        alarmDays = days;
        post(MessageAlbumType.TYPE_ALARM_CONTEXT_CHANGED, days);
    }

    /** Forgets the alarm being edited. */
    public void clear() {
        alarmContext = null;
        alarmDays = null;
    }
}
