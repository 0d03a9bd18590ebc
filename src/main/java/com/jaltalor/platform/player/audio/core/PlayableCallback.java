package com.jaltalor.platform.player.audio.core;

import com.jaltalor.platform.player.audio.entity.Playable;

/** Receives the track the player is on (null when none). */
public interface PlayableCallback {
    void onPlayable(Playable playable);
}
