/*
 * Holds one page of track summaries with its index, the page count and the total track count
 * across all pages.
 */
package com.jaltalor.platform.net.bean.response.list.album.track;

import com.jaltalor.platform.net.bean.item.track.TrackSummary;

import java.util.List;

/** One page of an album's tracks. */
public class TrackListResponse {
    private int totalCount;
    private int totalPages;
    private int pageIndex;
    /**
     * Null when the answer leaves the list out.
     */
    private List<TrackSummary> tracks;

    public int getTotalCount() {
        return totalCount;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public List<TrackSummary> getTracks() {
        return tracks;
    }
}
