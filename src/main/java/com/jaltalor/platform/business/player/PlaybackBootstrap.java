package com.jaltalor.platform.business.player;

import android.app.Application;

import com.jaltalor.platform.player.audio.core.local.PlayerController;

/** Makes the player ready at start (large screens keep it for the whole run). */
public class PlaybackBootstrap {
    public static void init(Application application) {
        PlayerController.getInstance(application);
    }
}
