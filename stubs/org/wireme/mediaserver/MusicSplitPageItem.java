/*
 * Stand-in for the phone-side media server's paging request (org.wireme.mediaserver is not served
 * by any registry). classify picks what a page lists: 0 artists, 1 albums, 2 songs.
 */
package org.wireme.mediaserver;

public class MusicSplitPageItem {
    public boolean ascending;
    public int pageSize;
    /** 1-based page number; callers advance it after a non-empty page. */
    public int page;
    public int classify;
    /** An artist or album name (quotes doubled), or for songs a list of quoted file ids. */
    public String searchKey = "";
    /** When set, searchKey selects exactly; otherwise it filters by containment. */
    public boolean shouldExecuteSearchKey;

    public MusicSplitPageItem(boolean ascending, int pageSize, int page, int classify) {
        this.ascending = ascending;
        this.pageSize = pageSize;
        this.page = page;
        this.classify = classify;
    }

    public MusicSplitPageItem(boolean ascending, int pageSize, int page, int classify, String searchKey, boolean shouldExecuteSearchKey) {
        this(ascending, pageSize, page, classify);
        this.searchKey = searchKey;
        this.shouldExecuteSearchKey = shouldExecuteSearchKey;
    }
}
