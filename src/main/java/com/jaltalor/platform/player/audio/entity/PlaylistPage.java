package com.jaltalor.platform.player.audio.entity;

/**
 * Where a playlist came from, page-wise: the loader type and source id, the page size, the pages
 * loaded (start to end) and the total, so the next page can be fetched when the list runs out.
 */
public class PlaylistPage {
    private final int totalCount;
    private final int pageSize;
    private int startPageIndex = 1;
    private int endPageIndex;
    private String extraText;
    private int loaderType;
    private String sourceId;

    public PlaylistPage(int totalCount, int pageSize) {
        this.totalCount = totalCount;
        this.pageSize = pageSize;
    }

    public PlaylistPage setStartPageIndex(int index) {
        startPageIndex = index;
        return this;
    }

    public PlaylistPage setEndPageIndex(int index) {
        endPageIndex = index;
        return this;
    }

    public PlaylistPage setExtraText(String text) {
        extraText = text;
        return this;
    }

    public PlaylistPage setPageId(int loaderType, String sourceId) {
        this.loaderType = loaderType;
        this.sourceId = sourceId;
        return this;
    }

    public int getLoaderType() {
        return loaderType;
    }

    public String getSourceId() {
        return sourceId;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getEndPageIndex() {
        return endPageIndex;
    }

    public int getTotalPages() {
        return pageSize <= 0 ? endPageIndex : (totalCount + pageSize - 1) / pageSize;
    }
}
