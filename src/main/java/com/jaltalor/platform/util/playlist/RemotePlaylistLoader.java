/*
 * Fetches the next page of an album's tracks from the album API and feeds them to the player:
 * loadNextPage works on a new background thread, then hands the result to the main thread, where
 * the page index is advanced, the tracks are appended to PlayerController's list and the callback
 * is told. init must run before the other calls, since each reads the page it stores.
 */
package com.jaltalor.platform.util.playlist;

import android.os.Handler;
import android.os.Looper;

import com.jaltalor.platform.config.AppSettings;
import com.jaltalor.platform.net.ApiProvider;
import com.jaltalor.platform.net.bean.item.track.TrackSummary;
import com.jaltalor.platform.net.bean.response.list.album.track.TrackListResponse;
import com.jaltalor.platform.player.audio.core.local.PlayerController;
import com.jaltalor.platform.player.audio.entity.Playable;
import com.jaltalor.platform.player.audio.entity.PlaylistLoader;
import com.jaltalor.platform.player.audio.entity.PlaylistPage;
import com.jaltalor.platform.user.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The next page of an album's tracks (the page's source id) from the server: the tracks the
 * account may play are added to the player's list before the callback hears of them.
 */
public class RemotePlaylistLoader implements PlaylistLoader {
    private PlaylistPage page;
    private PageCallback callback;

    @Override
    public void init(PlaylistPage page) {
        this.page = page;
    }

    @Override
    public boolean hasNextPage() {
        // With end index 3 of 5 pages there is more to load; with 5 of 5 there is not.
        return page.getEndPageIndex() < page.getTotalPages();
    }

    @Override
    public void setCallback(PageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void loadNextPage() {
        final Handler main = new Handler(Looper.getMainLooper());
        // Computed once on the calling thread; the stored end index changes only after success, so
        // a failed load can be tried again for the same page.
        final int next = page.getEndPageIndex() + 1;
        new Thread(() -> {
            try {
                // blockingGet keeps the token lookup and the track request in order on this worker
                // thread; a failure in either lands in the catch below.
                String token = AccountManager.getInstance().getAccessToken(false).blockingGet();
                TrackListResponse r = ApiProvider.Services.getAlbumApi().albumsIdTracks(page.getSourceId(), "asc", false, next, page.getPageSize(), token).blockingGet();
                final List<Playable> list = new ArrayList<>();
                for (TrackSummary t : r.getTracks()) {
                    // Free tracks always pass; a paid track passes only when it comes with a play
                    // url.
                    if (!t.isFree() && !t.hasPlayUrl()) continue;
                    Playable p = new Playable(String.valueOf(t.getId()), t.getTitle(), null);
                    p.setUrl(t.getPlayUrl());
                    list.add(p);
                }
                main.post(() -> {
                    // The page index, the player list and the callback all change on the main
                    // thread, in this order.
                    page.setEndPageIndex(next);
                    PlayerController.getInstance(AppSettings.getContext()).addPlaylist(false, list);
                    if (callback != null) callback.onLoadSuccess(2, list);
                });
            } catch (Exception e) {
                // Failures are also reported on the main thread and leave the page index as it
                // was.
                main.post(() -> {
                    if (callback != null) callback.onLoadFailure();
                });
            }
        }).start();
    }
}
