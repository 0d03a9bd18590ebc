package com.jaltalor.platform.util.playlist;

import com.jaltalor.platform.player.audio.entity.Playable;
import com.jaltalor.platform.player.audio.entity.PlaylistLoader;
import com.jaltalor.platform.player.audio.entity.PlaylistPage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A folder of audio files on the phone (the page's source id) as local tracks (type 8192); the
 * whole folder is one page, so there is never a next one.
 */
public class LocalPlaylistLoader implements PlaylistLoader {
    protected PlaylistPage page;
    protected PageCallback callback;

    @Override
    public void init(PlaylistPage page) {
        this.page = page;
    }

    @Override
    public boolean hasNextPage() {
        return false;
    }

    @Override
    public void setCallback(PageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void loadNextPage() {
        if (callback != null) callback.onLoadFailure();
    }

    /** The folder's files as tracks. */
    public List<Playable> loadAll() {
        List<Playable> list = new ArrayList<>();
        File[] files = new File(page.getSourceId()).listFiles();
        if (files != null) for (File f : files) {
            if (!f.isFile()) continue;
            Playable p = new Playable(f.getAbsolutePath(), f.getName(), null);
            p.setType(8192);
            p.setUrl(f.getAbsolutePath());
            list.add(p);
        }
        return list;
    }
}
