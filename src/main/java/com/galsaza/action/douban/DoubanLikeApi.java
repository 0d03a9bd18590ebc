package com.galsaza.action.douban;

import android.os.Handler;
import android.os.Looper;

import com.galsaza.utils.http.DataService;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Likes or unlikes a Douban FM song (action "like_song" / "unlike_song") at the Douban service,
 * whose address comes from the setting "douban.api.base". Answers come on the main thread.
 */
public class DoubanLikeApi {

    public interface DoubanLikeCallback {
        void onSuccess();

        void onFailure(Throwable error);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public void sendAction(final String songId, final String action, final DoubanLikeCallback callback) {
        new Thread(() -> {
            try {
                DataService.get(System.getProperty("douban.api.base", "http://127.0.0.1:8101/") + "song/" + action
                        + "?sid=" + URLEncoder.encode(songId, StandardCharsets.UTF_8.name()));
                MAIN.post(callback::onSuccess);
            } catch (final Exception e) {
                MAIN.post(() -> callback.onFailure(e));
            }
        }).start();
    }
}
