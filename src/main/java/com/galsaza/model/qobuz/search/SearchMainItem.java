package com.galsaza.model.qobuz.search;

import com.galsaza.model.qobuz.QobuzBaseItem;

/** catalog/search as one row: what was found of each kind, and which kinds found anything. */
public class SearchMainItem extends QobuzBaseItem {
    public boolean bExistData;
    public boolean bExistAlbums;
    public boolean bExistTracks;
    public boolean bExistArtists;
    public boolean bExistArticles;
    public boolean bExistPlaylists;
    public SearchAlbumsData albumsData = new SearchAlbumsData();
    public SearchTracksData tracksData = new SearchTracksData();
    public SearchArtistsData artistsData = new SearchArtistsData();
    public SearchArticlesData articlesData = new SearchArticlesData();
    public SearchPlaylistsData playlistsData = new SearchPlaylistsData();
}
