package com.jaltalor.platform.remote.bean.response.open.search.track;

/** A page of track search results. */
public class TrackPageResponse {
}
