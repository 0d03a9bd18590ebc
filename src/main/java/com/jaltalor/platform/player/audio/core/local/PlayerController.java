package com.jaltalor.platform.player.audio.core.local;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.jaltalor.platform.net.ApiProvider;
import com.jaltalor.platform.player.audio.entity.Playable;
import com.jaltalor.platform.player.audio.entity.PlayerExtra;
import com.jaltalor.platform.remote.bean.response.open.BurlTrack;
import com.jaltalor.platform.remote.bean.response.open.PaidTrack;
import com.jaltalor.platform.user.SessionInfo;
import com.jaltalor.platform.util.CredentialStore;
import com.jaltalor.platform.util.DeviceIdProvider;
import com.jaltalor.platform.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The phone-side player: one playlist with its extra (tag), played with the platform's
 * MediaPlayer. A track of type 4096 gets its address from the server first: a free track by id,
 * a paid one ("payTryListen_" id) through the paid lookup, which gives the try-listen preview
 * unless the album is bought.
 */
public class PlayerController {
    private static PlayerController instance;
    private static String currentTag;
    private static volatile boolean repeat;
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    private List<Playable> playlist = new ArrayList<>();
    private int currentIndex = -1;
    private MediaPlayer player;
    private boolean playing;

    private PlayerController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PlayerController getInstance(Context context) {
        if (instance == null) instance = new PlayerController(context);
        return instance;
    }

    public static String getCurrentTag() {
        return currentTag;
    }

    public static void setRepeat(boolean on) {
        repeat = on;
    }

    /** Stops and frees the MediaPlayer; the playlist stays. */
    public static synchronized void release() {
        if (instance != null) instance.releasePlayer();
    }

    /** Ends the player and forgets its playlist. */
    public static synchronized void destroy() {
        release();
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
        playlist = new ArrayList<>(playables);
        currentTag = extra.getTag();
        currentIndex = -1;
    }

    public List<Playable> getPlaylist() {
        return playlist;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public Playable getCurrentPlayable() {
        return currentIndex >= 0 && currentIndex < playlist.size() ? playlist.get(currentIndex) : null;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void play(final int index) {
        if (index < 0 || index >= playlist.size()) return;
        currentIndex = index;
        final Playable p = playlist.get(index);
        new Thread(() -> {
            try {
                final String url = p.getType() == 4096 ? askUrl(p) : p.getUrl();
                main.post(() -> start(p, url));
            } catch (Exception e) {
                Logger.error("PlayerController", "play " + p.getId(), e);
            }
        }).start();
    }

    private String askUrl(Playable p) throws Exception {
        CredentialStore store = CredentialStore.current();
        String sn = store == null ? null : store.getSn();
        String device = DeviceIdProvider.getDeviceId(context);
        String url = p.getUrl();
        if (url.startsWith("payTryListen_")) {
            String id = url.substring("payTryListen_".length());
            List<PaidTrack> t = ApiProvider.Services.getBurlApi().getPaidBurlBatch(id, SessionInfo.getToken(), null, 2, device, sn, 2, device).blockingGet();
            return t.isEmpty() ? null : t.get(0).url;
        }
        List<BurlTrack> t = ApiProvider.Services.getBurlApi().getBurlBatch(url, 2, device, sn, 2, device).blockingGet();
        return t.isEmpty() ? null : t.get(0).url;
    }

    private void start(Playable p, String url) {
        if (getCurrentPlayable() != p || url == null) return;
        p.setUrl(url);
        p.setType(0);
        releasePlayer();
        try {
            player = new MediaPlayer();
            player.setDataSource(url);
            player.setOnPreparedListener(mp -> {
                mp.start();
                playing = true;
                notifyListeners();
            });
            player.setOnCompletionListener(mp -> {
                playing = false;
                if (currentIndex + 1 < playlist.size()) play(currentIndex + 1);
                else if (repeat && !playlist.isEmpty()) play(0);
                else notifyListeners();
            });
            player.prepareAsync();
        } catch (Exception e) {
            Logger.error("PlayerController", "start " + url, e);
        }
        notifyListeners();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        playing = false;
    }

    private void notifyListeners() {
        for (Runnable l : listeners) l.run();
    }
}
