/*
 * Plays the selected track of a Playlist through a single LocalMediaPlayer. play2 and
 * startPlayback build or rebuild that player for the current selection, then either start it or
 * mark it to start once asynchronous preparation ends. Callbacks registered in createPlayer report
 * completion, preparation, buffering and errors, and route them back into play2, next2 and stop
 * while informing the PlayerListener. While playing, a Handler reposts progressRunnable every
 * second; pause and releasePlayer remove it. At the end of the list, next2 may ask a page loader
 * for more tracks and calls itself again when they arrive.
 */
package com.jaltalor.platform.player.audio.core.local;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.jaltalor.platform.utils.Logger;
import com.jaltalor.platform.player.audio.AudioSink;
import com.jaltalor.platform.player.audio.focus.AudioFocusHelper;
import com.jaltalor.platform.player.audio.core.PlayerEngine;
import com.jaltalor.platform.player.audio.core.PlayerListener;
import com.jaltalor.platform.player.audio.core.source.PlaybackSource;
import com.jaltalor.platform.player.audio.entity.Playable;
import com.jaltalor.platform.player.audio.entity.PlaybackMode;
import com.jaltalor.platform.player.audio.entity.Playlist;
import com.jaltalor.platform.player.audio.entity.PlaylistLoader;
import com.jaltalor.platform.player.audio.entity.PlaylistPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayerEngineImpl implements PlayerEngine {

    private AudioFocusHelper audioFocus;
    private PlayerListener listener;
    private AudioSink audioSink;
    private LocalMediaPlayer mediaPlayer;
    private PlaybackMode playbackMode;
    private Playlist playlist;
    private Handler handler;
    private PlaybackSource playbackSource;

    /**
     * Reports the buffer percent and the position in whole seconds (2500 ms gives 2), then reposts
     * itself one second later. Only a null listener or removal from the handler ends the chain; a
     * null player only skips the report.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener == null)
                return;
            if (mediaPlayer != null) {
                listener.onTrackProgress(mediaPlayer.getBufferPercent(), mediaPlayer.getCurrentPosition() / 1000);
            }
            handler.postDelayed(this, 1000);
        }
    };

    // Errors with code -1 are counted within a one second frame;
    // playback is aborted after more than two of them.
    private long failCount;
    private long lastFailTime;
    private boolean preparing = false;
    /**
     * True while a next-page request is outstanding. Both page callbacks clear it, so only one
     * request runs at a time.
     */
    private boolean loadingNextPage = false;

    public PlayerEngineImpl(PlaybackMode playbackMode, PlaybackSource playbackSource) {
        this.playlist = null;
        this.playbackMode = playbackMode;
        this.playbackSource = playbackSource;

        failCount = 0;
        lastFailTime = 0;

        // The no-argument Handler binds to the Looper of the constructing thread, so
        // progressRunnable runs on that thread.
        handler = new Handler();
    }

    public void setAudioFocus(AudioFocusHelper audioFocus) {
        this.audioFocus = audioFocus;
    }

    @Override
    public void setAudioSink(AudioSink audioSink) {
        this.audioSink = audioSink;
    }

    @Override
    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void setPlaylist2(List<Playable> playList) {
        // An empty list leaves no playlist at all, and the getters then return their empty or zero
        // defaults. A non-empty list is cast to ArrayList and wrapped with the current
        // playbackMode.
        Logger.debug("PlayerServiceTAG", "setPlaylist() playList = " + playList.size());
        if (!playList.isEmpty()) {
            this.playlist = new Playlist((ArrayList<Playable>) playList, playbackMode);
        } else {
            this.playlist = null;
        }
    }

    @Override
    public void addPlaylist2(boolean isNext, List<Playable> playList) {
        Logger.debug("PlayerEngineImpl", "addPlaylist() playList = ", playList.size(), isNext);
        // Added tracks are dropped when no playlist exists yet, so setPlaylist2 with a non-empty
        // list must come first.
        if (null != playlist) {
            playlist.addTracks(isNext, playList);
        }
    }

    @Override
    public List<Playable> getPlaylistTracks() {
        return null != playlist ? playlist.getAllTrackList() : Collections.<Playable>emptyList();
    }

    @Override
    public int getTrackCount() {
        return null != playlist ? playlist.size() : 0;
    }

    @Override
    public boolean isPlaying() {
        // Returns false while preparing, even when playback is set to begin once preparation ends.
        if (mediaPlayer == null) return false;
        if (mediaPlayer.isPreparing()) {
            return false;
        }
        return mediaPlayer.isPlaying();
    }

    @Override
    public PlaybackMode getPlaybackMode() {
        // The playlist's mode wins whenever a playlist exists. The field is only the fallback, and
        // setPlaybackMode updates both.
        if (playlist == null) {
            return playbackMode;
        }
        return playlist.getPlaylistPlaybackMode();
    }

    @Override
    public void setPlaybackMode(PlaybackMode playbackMode) {
        this.playbackMode = playbackMode;
        if (playlist != null) {
            playlist.setPlaylistPlaybackMode(playbackMode);
        }
    }

    @Override
    public Playable getCurrentPlayable() {
        if (null != playlist) {
            return playlist.getSelectedTrack();
        }
        return null;
    }

    @Override
    public int getCurrentIndex() {
        // Returns 0 without a playlist, which matches the index of the first track.
        return null != playlist ? playlist.getSelectedIndex() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return null != mediaPlayer ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        // Returns 0 until preparation finishes instead of asking the player for its duration.
        return (null == mediaPlayer || mediaPlayer.isPreparing()) ?
                0 : mediaPlayer.getDuration();
    }

    @Override
    public void seekTo(int ms) {
        if (null != mediaPlayer) {
            mediaPlayer.seekTo(ms);
        }
    }

    @Override
    public int getAudioSessionId() {
        return null != mediaPlayer ? mediaPlayer.getAudioSessionId() : 0;
    }

    @Override
    public void play2() {
        startPlayback(true);
    }

    @Override
    public void skipTo(int index, boolean isPlay) {
        // Selection changes even when isPlay is false. The existing player keeps its old track
        // until the next startPlayback sees the URL mismatch and rebuilds it.
        if (null != playlist) {
            playlist.select(index);
            if (isPlay) {
                play2();
            }
        }
    }

    @Override
    public boolean togglePlayPause() {
        // The returned value is the state before toggling, so true means playback was running and
        // has now been paused.
        final boolean playing = isPlaying();

        if (playing) {
            pause();
        } else {
            play2();
        }
        return playing;
    }

    @Override
    public void pause() {
        // Needs setAudioFocus to have been called. A player still preparing only loses its pending
        // auto-start, and onTrackPause is then not sent.
        audioFocus.onPause(true);
        handler.removeCallbacks(progressRunnable);
        if (mediaPlayer != null) {
            if (mediaPlayer.isPreparing()) {
                mediaPlayer.setPlayWhenPrepared(false);
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                if (null != listener) {
                    listener.onTrackPause();
                }
            }
        }
    }

    /**
     * Builds a {@link LocalMediaPlayer} for the selected track if needed and starts it.
     */
    public void startPlayback(boolean play) {
        // Without a listener nothing plays, and any existing player is released.
        if (listener == null) {
            Logger.debug("PlayerEngineImpl", "play() mPlayerEngineListener.onTrackStart() is false.");
            releasePlayer();
            return;
        }

        if (playlist != null) {
            // Dereferences audioFocus without a check, so setAudioFocus must have been called
            // whenever a playlist exists.
            audioFocus.onPlay();

            if (mediaPlayer == null) {
                mediaPlayer = createPlayer(playlist.getSelectedTrack());
            }

            if (mediaPlayer != null) {
                // Rebuilds when the player's track has no URL, when its URL is the AutoFill marker
                // and its id differs from the selected track's, or when its URL differs from the
                // selected one. For example, a player on URL A with track B selected is released
                // and a player for B is created.
                if ((mediaPlayer.getPlayable().getUrl() == null)
                        || ("AutoFill".equals(mediaPlayer.getPlayable().getUrl())
                        && !objectsEqual(mediaPlayer.getPlayable().getId(), playlist.getSelectedTrack().getId()))
                        || (!objectsEqual(mediaPlayer.getPlayable().getUrl(), playlist.getSelectedTrack().getUrl()))) {
                    releasePlayer();
                    mediaPlayer = createPlayer(playlist.getSelectedTrack());
                }
            }
            // createPlayer returns null for an empty URL or a failed setup, and has already
            // reported the error.
            if (mediaPlayer == null) {
                return;
            }

            // A prepared player starts only if it is not already playing, so repeated play2 calls
            // do not restart it. The runnable is removed before reposting so that only one
            // progress chain runs. A preparing player only gets the auto-start flag when play is
            // true, and onPrepared acts on that flag.
            if (!mediaPlayer.isPreparing()) {
                if (!mediaPlayer.isPlaying()) {
                    Logger.info("PlayerEngineImpl", "Player [playing] "
                            + mediaPlayer.getPlayable().getTitle());
                    handler.removeCallbacks(progressRunnable);
                    handler.postDelayed(progressRunnable, 1000);
                    mediaPlayer.start();
                    listener.onTrackStart();
                }
            } else if (play) {
                mediaPlayer.setPlayWhenPrepared(true);
            }
        }
    }

    @Override
    public void prev() {
        if (null != playlist) {
            playlist.selectPrev();
            play2();
        }
    }

    @Override
    public void next2() {
        if (null != playlist) {
            Logger.debug("PlayerEngineImpl", "next()",
                    playlist.isLastTrackOnList(), playlist.getSelectedIndex());
            // At the last track, a true result means a load is running, and advancing waits for
            // onLoadSuccess to call next2 again. Otherwise the playlist selects its next track.
            if (playlist.isLastTrackOnList() && loadNextPageIfNeeded()) {
                // 尝试加载下一页，如果已开始加载，拦截事件。否则，执行切下一首逻辑。
                return;
            }
            playlist.selectNext();
            play2();
        }
    }

    @Override
    public void setVolume(float left, float right) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(left, right);
        }
    }

    @Override
    public void stop() {
        // Releases only the player. The playlist and selection stay, so a later play2 builds a new
        // player for the same track.
        releasePlayer();
        if (null != listener) {
            listener.onTrackStop();
        }
    }

    /**
     * 播放队列已到末尾时尝试加载下一页。若正在加载或已开始加载，返回true。
     */
    private boolean loadNextPageIfNeeded() {
        // Returns false when there is no service instance, no page or no further page, so next2
        // advances normally.
        if (null == PlayerService.getInstance()) {
            return false;
        }
        PlaylistPage page = PlayerService.getInstance().getPlaylistPage();
        if (null == page) {
            return false;
        }
        //尝试加载新的播放队列
        PlaylistLoader pageLoader = PlaylistLoader.Factory.getPageLoader(page);
        if (null != pageLoader && pageLoader.hasNextPage()) {
            // A request made while a load is running still returns true, which keeps the selection
            // on the last track.
            if (loadingNextPage) {//避免加载下一页还未结束，又拉一页
                Logger.warn("PlayerEngineImpl", "loadPlaylistNextPage() isLoadingNextPage ...");
            } else {
                loadingNextPage = true;
                // On failure only the flag is cleared. The selection stays on the last track and
                // no retry is made.
                pageLoader.setCallback(new PlaylistLoader.PageCallback() {
                    @Override
                    public void onLoadSuccess(int smartQueueId, List<Playable> playables) {
                        loadingNextPage = false;
                        next2();
                    }

                    @Override
                    public void onLoadFailure() {
                        loadingNextPage = false;
                    }
                });
                pageLoader.loadNextPage();
            }
            return true;
        }
        return false;
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            handler.removeCallbacks(progressRunnable);
            // stop may throw IllegalStateException, which is ignored. Release and clearing the
            // field run regardless, so later calls see no player.
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            } finally {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * The callbacks capture the new player as lmp, so each one checks its own player and not
     * whatever the field holds when it fires.
     */
    private LocalMediaPlayer createPlayer(final Playable current) {
        LocalMediaPlayer player;
        if (isM3u8Url(current.getUrl())) {
            player = new DefaultLocalMediaPlayer(playbackSource);
        } else {
            player = new DefaultLocalMediaPlayer(playbackSource);
        }

        final String url;
        final boolean isLocal;
            // getPlayableUrl returns a URL only for the type that plays as a local source, and
            // that also marks the player local. Every other type streams current.getUrl().
            String uriString = getPlayableUrl(current);
            isLocal = uriString != null;
            url = (uriString != null) ? uriString : current.getUrl();
        // With a null or empty URL, the method reports stream error -1/-1 and the track change,
        // stops the engine, releases the new player and returns null.
        if (null == url || 0 == url.length()) {
            if (null != listener) {
                listener.onTrackStreamError(-1, -1);
                listener.onTrackChanged(playlist.getSelectedTrack(), isLocal);
            }
            stop();
            player.release();
            return null;
        }
        try {
            final LocalMediaPlayer lmp = player;
            player.setLocal(isLocal);
            player.setPlayable(current);
            player.setAudioSink(audioSink);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Logger.debug("PlayerEngineImpl", "build() onCompletion()");
                    // A completion that arrives while preparing is ignored. The listener can veto
                    // advancing by returning false. Otherwise SINGLE_REPEAT replays the selected
                    // track through play2, and every other mode calls next2.
                    if (!lmp.isPreparing()) {
                        boolean canNext = true;
                        if (listener != null)
                            canNext = listener.onTrackCompletion();
                        if (canNext) {
                            if (getPlaybackMode() == PlaybackMode.SINGLE_REPEAT) {
                                Logger.debug("PlayerEngineImpl", "build() onCompletion() SINGLE_REPEAT");
                                PlayerEngineImpl.this.play2();
                            } else {
                                next2();
                            }
                        }
                    } else {
                        Logger.debug("PlayerEngineImpl", "build() mediaPlayer is preparing");
                    }
                }
            });
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    lmp.setPreparing(false);
                    Logger.debug("PlayerEngineImpl", "PlayerEngineImpl onPrepared()");
                    // Auto-starts only when this player's playable is still the selected track,
                    // compared by identity, and a start was requested during preparation.
                    if (playlist != null && playlist.getSelectedTrack() == lmp.getPlayable()
                            && lmp.isPlayWhenPrepared()) {
                        lmp.setPlayWhenPrepared(false);
                        PlayerEngineImpl.this.play2();
                    }
                }
            });
            player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    Logger.debug("PlayerEngineImpl", "PlayerEngineImpl onBufferingUpdate() percent = " + percent);
                    lmp.setBufferPercent(percent);
                    if (null != listener) {
                        listener.onTrackBuffering(percent);
                    }
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Logger.error("PlayerEngineImpl", "PlayerEngineImpl fail, what (" + what + ") extra (" + extra + ")");

                    // MEDIA_ERROR_UNKNOWN aborts at once. For -1 the window starts at the first
                    // failure: failures at 0, 400 and 900 ms count 1, 2 and 3, and the third
                    // aborts. A failure at 1500 ms instead resets the count to 1 and starts a new
                    // window.
                    if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                        if (null != listener) {
                            listener.onTrackStreamError(what, extra);
                        }
                        stop();
                        return true;
                    }

                    if (what == -1) {
                        final long thisTime = System.currentTimeMillis();
                        if (thisTime - lastFailTime > 1000) {
                            failCount = 1;
                            lastFailTime = thisTime;
                            Logger.error("PlayerEngineImpl", "PlayerEngineImpl " + failCount + " fail within FAIL_TIME_FRAME");
                        } else {
                            failCount++;
                            if (failCount > 2) {
                                Logger.error("PlayerEngineImpl", "PlayerEngineImpl too many fails, aborting playback");
                                if (null != listener) {
                                    listener.onTrackStreamError(what, extra);
                                }
                                stop();
                                return true;
                            }
                        }
                    }

                    if (what == 1193046) {
                        Logger.info("PlayerEngineImpl", "mediaPlayer.setOnErrorListener() CUSTOM_ERROR_GET_URL_FAILURE");
                    }
                    return false;
                }
            });

            Logger.warn("PlayerEngineImpl", "Player [buffering] " + player.getPlayable().getTitle());

            // The flag is set before prepareAsync so that every check treats the player as not
            // ready until onPrepared clears it.
            player.setPreparing(true);
            player.prepareAsync();

            if (null != listener) {
                listener.onTrackChanged(playlist.getSelectedTrack(), isLocal);
            }
        } catch (Exception e) {
            Logger.error("PlayerEngineImpl", "build() path = " + url, e);
            player.release();
            if (null != listener) {
                listener.onTrackStreamError(-1, -1);
            }
            return null;
        }
        return player;
    }

    private boolean isM3u8Url(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Only the URI path is tested, so a query does not hide the suffix: a URL whose path is
        // /a.m3u8 with ?x=1 appended returns true.
        String mp3Path = Uri.parse(url).getPath();
        if (mp3Path == null) {
            return false;
        }
        return mp3Path.endsWith(".m3u8");
    }

    // Only type 8192 plays its own URL as a local source.
    private String getPlayableUrl(Playable playable) {
        int type = playable.getType();
        switch (type) {
            case 0:
            case 4096:
                return null;
            case 8192:
                return playable.getUrl();
            default:
                return null;
        }
    }

    /**
     * Null-safe equality; false when {@code a} is null.
     */
    public static boolean objectsEqual(Object a, Object b) {
        // Two nulls compare unequal, so AutoFill tracks whose ids are both null always cause a
        // rebuild in startPlayback.
        return a != null && a.equals(b);
    }
}
