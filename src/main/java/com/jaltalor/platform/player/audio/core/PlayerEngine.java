/*
 * Declares the controls of one playlist player: audio output and a listener are set, the list is
 * replaced or extended, and playback is driven by index, toggling and previous/next. Only
 * declarations are here, so index ranges and what skipTo does when not playing are up to each
 * implementation.
 */
package com.jaltalor.platform.player.audio.core;

import com.jaltalor.platform.player.audio.AudioSink;
import com.jaltalor.platform.player.audio.entity.Playable;
import com.jaltalor.platform.player.audio.entity.PlaybackMode;

import java.util.List;

/** A player of one playlist. */
public interface PlayerEngine {
    void setAudioSink(AudioSink audioSink);

    void setPlayerListener(PlayerListener listener);

    void setPlaylist2(List<Playable> playList);

    void addPlaylist2(boolean isNext, List<Playable> playList);

    List<Playable> getPlaylistTracks();

    int getTrackCount();

    boolean isPlaying();

    PlaybackMode getPlaybackMode();

    void setPlaybackMode(PlaybackMode playbackMode);

    Playable getCurrentPlayable();

    int getCurrentIndex();

    int getCurrentPosition();

    int getDuration();

    void seekTo(int ms);

    int getAudioSessionId();

    void play2();

    void skipTo(int index, boolean isPlay);

    boolean togglePlayPause();

    void pause();

    void prev();

    void next2();

    void setVolume(float left, float right);

    void stop();
}
