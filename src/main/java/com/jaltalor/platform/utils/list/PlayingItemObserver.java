/*
 * Ties a list adapter to the player's track changes. attach stores the adapter and registers a
 * listener with the shared PlayerController, and detach drops the adapter and unregisters that
 * listener. The listener redraws the whole list only after activate has been called and while an
 * adapter is attached.
 */
package com.jaltalor.platform.utils.list;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalor.platform.config.AppSettings;
import com.jaltalor.platform.player.audio.core.local.PlayerController;

/**
 * Redraws a track list when the player changes track, while the list is the one playing (after
 * activate) and attached.
 */
public class PlayingItemObserver {
    private final String sourceId;
    private final byte type;
    private RecyclerView.Adapter<?> adapter;
    private boolean active;
    /**
     * Kept in one field so that removeListener gets the same instance addListener registered.
     */
    private final Runnable listener = () -> {
        if (active && adapter != null) adapter.notifyDataSetChanged();
    };

    public PlayingItemObserver(String sourceId, byte type) {
        this.sourceId = sourceId;
        this.type = type;
    }

    public void attach(RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
        PlayerController.getInstance(AppSettings.getContext()).addListener(listener);
    }

    public void activate() {
        active = true;
    }

    public void detach() {
        adapter = null;
        PlayerController.getInstance(AppSettings.getContext()).removeListener(listener);
    }
}
