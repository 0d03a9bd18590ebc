package com.jaltalor.platform.utils;

import com.jaltalor.platform.net.bean.item.track.TrackSummary;
import com.jaltalor.platform.player.audio.entity.Playable;
import com.jaltalor.platform.utils.converter.TrackConverter;

import java.util.ArrayList;
import java.util.List;

/** A playlist of the tracks the converter turns into playables (it skips those it returns null for). */
public class PlaylistBuilder {
    public static List<Playable> build(TrackConverter converter, List<TrackSummary> tracks) {
        ArrayList<Playable> list = new ArrayList<>();
        for (TrackSummary t : tracks) {
            Playable p = converter.convert(t);
            if (p != null) list.add(p);
        }
        return list;
    }
}
