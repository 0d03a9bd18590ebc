package com.jaltalor.platform.util.playlist;

import com.jaltalor.platform.player.audio.entity.Playable;
import com.jaltalor.platform.player.audio.entity.PlaylistLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The audio files of a folder on the phone, as local tracks (type 8192). */
public class LocalPlaylistLoader implements PlaylistLoader {
    @Override
    public List<Playable> load(String folder) {
        List<Playable> list = new ArrayList<>();
        File[] files = new File(folder).listFiles();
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
