package com.jaltalor.platform.player.audio.focus;

import android.content.Context;
import android.media.AudioManager;

/** Holds the audio focus while the player plays and gives it up when it pauses. */
public class AudioFocusHelper {
    private final AudioManager audioManager;
    private final AudioManager.OnAudioFocusChangeListener listener = change -> {
    };

    public AudioFocusHelper(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void onPlay() {
        if (audioManager != null) audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /** byUser: the pause was asked for, so the focus is given back. */
    public void onPause(boolean byUser) {
        if (byUser && audioManager != null) audioManager.abandonAudioFocus(listener);
    }
}
