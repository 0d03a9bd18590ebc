package com.galsaza.action.sources.spotify.api;

import com.galsaza.action.lpms.spotify.SpotifyHost;
import com.galsaza.app.WAApplication;
import com.musicsdk.config.MusicConfig;
import com.musicsource.config.GlobalConfig;

/** Readies the Spotify pages before the menu opens them: the app's resources and its player. */
public class SpotifyAction {
    public static void load() {
        WAApplication app = WAApplication.appInstance;
        GlobalConfig.resources = app.getResources();
        MusicConfig.resources = app.getResources();
        MusicConfig.context = app;
        MusicConfig.player = new SpotifyHost();
    }
}
