/*
 * Wraps one PlayerEngineImpl in a process-wide singleton. getInstance builds it once with the
 * default mode, an audio focus helper, the music sink and itself as the engine's listener, then
 * starts PlayerService. Public calls go straight to the engine. Engine callbacks update the
 * playing flag and run every registered Runnable. The current tag lives here and the playlist page
 * lives in PlayerService, so setPlaylist is the one call that updates the list, the tag and the
 * page together.
 */
package com.jaltalor.platform.player.audio.core.local;

import android.content.Context;
import android.content.Intent;

import com.jaltalor.platform.player.audio.AudioSink;
import com.jaltalor.platform.player.audio.core.PlayableCallback;
import com.jaltalor.platform.player.audio.core.PlayerListener;
import com.jaltalor.platform.player.audio.core.source.PlaybackSource;
import com.jaltalor.platform.player.audio.entity.Playable;
import com.jaltalor.platform.player.audio.entity.PlaybackMode;
import com.jaltalor.platform.player.audio.entity.PlayerExtra;
import com.jaltalor.platform.player.audio.focus.AudioFocusHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The phone-side player: one playlist with its extra (tag), played by the engine
 * (PlayerEngineImpl) on the platform's MediaPlayer. Listeners hear of every change.
 */
public class PlayerController implements PlayerListener {
    private static PlayerController instance;
    private static String currentTag;
    /**
     * This is volatile because setRepeat may run on any thread. It is read only in the
     * constructor, so a change reaches the next controller built, not the running one.
     */
    private static volatile PlaybackMode defaultMode = PlaybackMode.LIST;
    private final PlayerEngineImpl engine;
    /**
     * A CopyOnWriteArrayList lets a listener add or remove listeners while changed is iterating,
     * without a ConcurrentModificationException.
     */
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    /**
     * Holds the state reported by the last start, pause, stop or error callback. It is not read
     * back from the engine.
     */
    private boolean playing;

    private PlayerController(Context context) {
        engine = new PlayerEngineImpl(defaultMode, new PlaybackSource());
        engine.setAudioFocus(new AudioFocusHelper(context.getApplicationContext()));
        engine.setAudioSink(AudioSink.music());
        engine.setPlayerListener(this);
        // Each use takes the application context, so the singleton and its focus helper keep no
        // activity alive.
        context.getApplicationContext().startService(new Intent(context.getApplicationContext(), PlayerService.class));
    }

    public static synchronized PlayerController getInstance(Context context) {
        if (instance == null) instance = new PlayerController(context);
        return instance;
    }

    public static String getCurrentTag() {
        return currentTag;
    }

    /** The mode new players start in: repeating the list or not. */
    public static void setRepeat(boolean on) {
        defaultMode = on ? PlaybackMode.LIST_REPEAT : PlaybackMode.LIST;
    }

    /** Stops the engine's player; the playlist stays. */
    public static synchronized void release() {
        // The instance stays in place, so a later getInstance returns the same controller with its
        // playlist.
        if (instance != null) instance.engine.stop();
    }

    /** Ends the player and forgets its playlist. */
    public static synchronized void destroy() {
        release();
        // After this, getInstance builds a new engine and starts the service again. Listeners
        // registered on the old instance go with it.
        instance = null;
        currentTag = null;
    }

    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    public void setPlaylist(List<Playable> playables, PlayerExtra extra) {
        // The old track is stopped before the lists are swapped. The list is copied, so later
        // changes by the caller do not reach the engine. extra must not be null, because getTag is
        // read only after the list has already been replaced.
        engine.stop();
        engine.setPlaylist2(new ArrayList<>(playables));
        currentTag = extra.getTag();
        PlayerService.setPlaylistPage(extra.getPage());
    }

    /** A new list for the same source: the tag and page stay. */
    public void setPlaylistOnly(List<Playable> playables) {
        // Unlike setPlaylist, this does not stop the engine first.
        engine.setPlaylist2(new ArrayList<>(playables));
    }

    public void addPlaylist(boolean isNext, List<Playable> playables) {
        engine.addPlaylist2(isNext, playables);
    }

    public List<Playable> getPlaylist() {
        // Gives an immutable empty list when the engine has none, so callers never get null. The
        // engine's getter is called twice.
        return engine.getPlaylistTracks() == null ? Collections.<Playable>emptyList() : engine.getPlaylistTracks();
    }

    public int getCurrentIndex() {
        return engine.getCurrentIndex();
    }

    public Playable getCurrentPlayable() {
        return engine.getCurrentPlayable();
    }

    public void getCurrentPlayable(PlayableCallback callback) {
        // The callback is answered at once, on the calling thread.
        callback.onPlayable(engine.getCurrentPlayable());
    }

    public boolean isPlaying() {
        return playing;
    }

    public void play(int index) {
        engine.skipTo(index, true);
    }

    public void play() {
        engine.play2();
    }

    public void pause() {
        engine.pause();
    }

    public void stop() {
        engine.stop();
    }

    public void toggle() {
        engine.togglePlayPause();
    }

    public void next() {
        engine.next2();
    }

    public void prev() {
        engine.prev();
    }

    public void seekTo(int ms) {
        engine.seekTo(ms);
    }

    public void skipTo(int index, boolean isPlay) {
        engine.skipTo(index, isPlay);
    }

    public void setPlaybackMode(PlaybackMode mode) {
        engine.setPlaybackMode(mode);
    }

    private void changed(boolean nowPlaying) {
        playing = nowPlaying;
        // Listeners get no argument. They read isPlaying and the current track back from the
        // controller.
        for (Runnable l : listeners) l.run();
    }

    @Override
    public void onTrackStart() {
        changed(true);
    }

    @Override
    public void onTrackPause() {
        changed(false);
    }

    @Override
    public void onTrackStop() {
        changed(false);
    }

    @Override
    public boolean onTrackCompletion() {
        return true;
    }

    @Override
    public void onTrackChanged(Playable playable, boolean isLocal) {
        // Keeps the playing flag as it was and only notifies listeners.
        changed(playing);
    }

    @Override
    public void onTrackBuffering(int percent) {
    }

    @Override
    public void onTrackProgress(int bufferPercent, int seconds) {
    }

    @Override
    public void onTrackStreamError(int what, int extra) {
        // A stream error counts as stopped for listeners.
        changed(false);
    }
}
