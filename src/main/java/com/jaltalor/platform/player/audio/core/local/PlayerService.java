package com.jaltalor.platform.player.audio.core.local;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jaltalor.platform.player.audio.entity.PlaylistPage;

/**
 * Keeps the phone-side player's process alive while it plays, and holds the page the current
 * playlist came from, so the engine can load the next one.
 */
public class PlayerService extends Service {
    private static PlayerService instance;
    private static PlaylistPage playlistPage;

    public static PlayerService getInstance() {
        return instance;
    }

    static void setPlaylistPage(PlaylistPage page) {
        playlistPage = page;
    }

    public PlaylistPage getPlaylistPage() {
        return playlistPage;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
