package com.galsaza.model.localmusic;

/** Paging request for the phone's music folders. */
public class LocalPhoneMusicMainItem {
    public boolean ascending;
    public int pageSize;
    /** 1-based page; 0 pageSize asks for every folder entry at once. */
    public int currPage;

    public LocalPhoneMusicMainItem(boolean ascending, int pageSize, int currPage) {
        this.ascending = ascending;
        this.pageSize = pageSize;
        this.currPage = currPage;
    }
}
