package com.jaltalor.platform.player.audio.core.local;

import android.os.Handler;
import android.os.Looper;

import com.jaltalor.platform.player.audio.core.source.PlaybackSource;
import com.jaltalor.platform.utils.Logger;

/**
 * Plays a track from the address its playback source gives: the address is asked on a background
 * thread, then the player is prepared with it. A track without an address reports an error
 * (what 1193046, "no URL").
 */
public class DefaultLocalMediaPlayer extends LocalMediaPlayer {
    private final PlaybackSource source;
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnErrorListener errorListener;
    private volatile boolean released;

    public DefaultLocalMediaPlayer(PlaybackSource source) {
        this.source = source;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
        super.setOnErrorListener(listener);
    }

    @Override
    public void prepareAsync() {
        new Thread(() -> {
            String url = null;
            try {
                url = source.resolve(getPlayable());
            } catch (Exception e) {
                Logger.error("DefaultLocalMediaPlayer", "resolve " + getPlayable().getId(), e);
            }
            final String address = url;
            main.post(() -> {
                if (released) return;
                try {
                    if (address == null) throw new IllegalStateException("no URL");
                    setDataSource(address);
                    DefaultLocalMediaPlayer.super.prepareAsync();
                } catch (Exception e) {
                    Logger.error("DefaultLocalMediaPlayer", "prepare " + address, e);
                    if (errorListener != null) errorListener.onError(this, 1193046, 0);
                }
            });
        }).start();
    }

    @Override
    public void release() {
        released = true;
        super.release();
    }
}
