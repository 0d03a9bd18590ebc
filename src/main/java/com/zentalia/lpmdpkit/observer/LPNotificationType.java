package com.zentalia.lpmdpkit.observer;

/** What changed on the speaker. */
public enum LPNotificationType {
    CURRENT_QUEUE_CHANGED,
    TRACK_SOURCE_CHANGED,
    META_DATA_CHANGED,
    MUSIC_SOURCE_ACCOUNT_LOGOUT,
    MUSIC_SOURCE_ACCOUNT_CHANGE
}
