/*
 * Adds plain fields to the platform MediaPlayer: the playable it holds, whether it is local,
 * whether a prepare is under way, whether to start once prepared, and the last buffer percent.
 * These fields never change on their own. Whoever drives the player sets and reads them.
 */
package com.jaltalor.platform.player.audio.core.local;

import android.media.MediaPlayer;

import com.jaltalor.platform.player.audio.AudioSink;
import com.jaltalor.platform.player.audio.entity.Playable;

/** The platform's MediaPlayer with the track it plays and its preparing / play-when-prepared / buffer state. */
public abstract class LocalMediaPlayer extends MediaPlayer {
    private Playable playable;
    private boolean local;
    private boolean preparing;
    private boolean playWhenPrepared;
    private int bufferPercent;

    public Playable getPlayable() {
        return playable;
    }

    public void setPlayable(Playable playable) {
        this.playable = playable;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public boolean isPreparing() {
        return preparing;
    }

    public void setPreparing(boolean preparing) {
        this.preparing = preparing;
    }

    public boolean isPlayWhenPrepared() {
        return playWhenPrepared;
    }

    public void setPlayWhenPrepared(boolean play) {
        playWhenPrepared = play;
    }

    public int getBufferPercent() {
        return bufferPercent;
    }

    /**
     * The value is stored as given. Nothing clamps it to 0..100.
     */
    public void setBufferPercent(int percent) {
        bufferPercent = percent;
    }

    @SuppressWarnings("deprecation")
    public void setAudioSink(AudioSink sink) {
        // A null sink leaves the current stream type in place. The suppression is there because
        // setAudioStreamType is deprecated on newer platform versions.
        if (sink != null) setAudioStreamType(sink.streamType);
    }
}
