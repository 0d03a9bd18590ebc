/*
 * Mirrors the answer's nesting: a success flag and a message at the top, then data.response
 * holding the album and one page of tracks.
 */
package com.jaltalor.platform.net.bean.response.album;

import java.util.List;

/** A page of an album's audio list from the content server: the album and the page of tracks. */
public class AlbumResponse {
    private boolean success;
    private String message;
    private Data data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    /**
     * Each level (data, response, album, page, tracks) is null when the answer leaves it out, so
     * readers check at every step.
     */
    public static class Data {
        private ResponseData response;

        public ResponseData getResponse() {
            return response;
        }
    }

    public static class ResponseData {
        private AlbumInfo album;
        private PageInfo page;

        public AlbumInfo getAlbum() {
            return album;
        }

        public PageInfo getPage() {
            return page;
        }
    }

    /**
     * AlbumInfo and TrackItem expose public fields instead of getters; TrackItem carries its play
     * URL directly.
     */
    public static class AlbumInfo {
        public long id;
        public String title;
        public String coverUrl;
    }

    public static class PageInfo {
        private int totalCount;
        private int pageIndex;
        private int totalPages;
        private List<TrackItem> tracks;

        public int getTotalCount() {
            return totalCount;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        public int getTotalPages() {
            return totalPages;
        }

        public List<TrackItem> getTracks() {
            return tracks;
        }
    }

    public static class TrackItem {
        public long id;
        public String title;
        public String playUrl;
    }
}
