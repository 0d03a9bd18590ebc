package com.galsaza.model;

/** A Douban FM song; Songlike is "1" when the listener likes it, "0" when not. */
public class DoubanAlbumInfo extends AlbumInfo {
    public String Songlike = "0";
}
