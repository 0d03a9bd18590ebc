package com.jaltalor.platform.remote.bean.model;

/** An empty model that nothing reads; an album's track page (albums/browse) is a TrackListResponse. */
public class AppSettings {
}
