package com.jaltalor.platform.utils.converter;

import com.jaltalor.platform.net.bean.item.track.TrackSummary;
import com.jaltalor.platform.player.audio.entity.Playable;

/** Makes a playable of a track, with the album's cover. */
public class TrackConverter {
    private final String coverUrl;

    public TrackConverter(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public Playable convert(TrackSummary track) {
        return new Playable(String.valueOf(track.getId()), track.getTitle(), coverUrl);
    }
}
