package com.jaltalor.platform.player.audio;

import android.media.AudioManager;

/** Where the player's sound goes: an audio stream of the device. */
public class AudioSink {
    public final int streamType;

    public AudioSink(int streamType) {
        this.streamType = streamType;
    }

    public static AudioSink music() {
        return new AudioSink(AudioManager.STREAM_MUSIC);
    }
}
