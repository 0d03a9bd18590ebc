package com.jaltalor.platform.flavor.wifi.album.adapter;

/** What the track list asks of its page: to play the track at a list position. */
public interface AppSettings {
    boolean onTrackClicked(int listPosition);
}
