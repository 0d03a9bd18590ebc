/*
 * View contract for paged track lists, covering start, first page, appended pages, finish, and
 * errors whose message may be null.
 */
package com.jaltalor.platform.album.paid;

import com.jaltalor.platform.net.bean.item.track.TrackSummary;

import java.util.List;

public interface TrackListView {

    void showLoadStarted();

    void showTracks(List<TrackSummary> tracks);

    void showMoreTracks(List<TrackSummary> tracks);

    void showLoadFinished();

    void showError(String error);

}
