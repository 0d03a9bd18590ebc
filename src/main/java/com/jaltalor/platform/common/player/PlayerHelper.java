package com.jaltalor.platform.common.player;

import com.jaltalor.platform.player.audio.core.local.PlayerController;

/** The player's default options: the playlist repeats. */
public class PlayerHelper {
    public static void init() {
        PlayerController.setRepeat(true);
    }
}
