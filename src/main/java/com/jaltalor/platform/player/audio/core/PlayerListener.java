package com.jaltalor.platform.player.audio.core;

import com.jaltalor.platform.player.audio.entity.Playable;

/** What the player engine reports. */
public interface PlayerListener {
    void onTrackStart();

    void onTrackPause();

    void onTrackStop();

    /** At the end of a track; false keeps the player from moving on. */
    boolean onTrackCompletion();

    void onTrackChanged(Playable playable, boolean isLocal);

    void onTrackBuffering(int percent);

    void onTrackProgress(int bufferPercent, int seconds);

    void onTrackStreamError(int what, int extra);
}
