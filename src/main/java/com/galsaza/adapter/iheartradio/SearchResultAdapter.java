/*
 * Feeds one of four result lists into a single BaseAlbumAdapter of Object. Each typed setter
 * copies its list into a new ArrayList<Object> and passes it to setData. The title, subtitle and
 * image hooks then pick fields by testing each item's class. Because the hooks look at the item
 * itself, rows draw the same way whatever searchType is set.
 */
package com.galsaza.adapter.iheartradio;

import androidx.fragment.app.Fragment;

import com.galsaza.model.newiheartradio.model.IHeartRadioArtist;
import com.galsaza.model.newiheartradio.model.IHeartRadioPodcast;
import com.galsaza.model.newiheartradio.model.IHeartRadioSong;
import com.galsaza.model.newiheartradio.model.IHeartRadioStation;

import java.util.ArrayList;
import java.util.List;

/** The search page's results: the stations, artists, songs or podcasts of the tab shown (searchType 1-4). */
public class SearchResultAdapter extends BaseAlbumAdapter<Object> {

    private int searchType;

    public SearchResultAdapter(Fragment fragment) {
        super(fragment.getActivity());
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public void setStations(List<IHeartRadioStation> list) {
        // The copy is needed because a List<IHeartRadioStation> is not a List<Object>; a null list
        // is passed on as null.
        setData(list == null ? null : new ArrayList<Object>(list));
    }

    public void setArtists(List<IHeartRadioArtist> list) {
        setData(list == null ? null : new ArrayList<Object>(list));
    }

    public void setSongs(List<IHeartRadioSong> list) {
        setData(list == null ? null : new ArrayList<Object>(list));
    }

    public void setPodcasts(List<IHeartRadioPodcast> list) {
        setData(list == null ? null : new ArrayList<Object>(list));
    }

    @Override
    protected String title(Object item) {
        // The first matching class wins; an item of none of the four types gets an empty title.
        if (item instanceof IHeartRadioStation) return ((IHeartRadioStation) item).name;
        if (item instanceof IHeartRadioArtist) return ((IHeartRadioArtist) item).name;
        if (item instanceof IHeartRadioSong) return ((IHeartRadioSong) item).title;
        if (item instanceof IHeartRadioPodcast) return ((IHeartRadioPodcast) item).name;
        return "";
    }

    @Override
    protected String subtitle(Object item) {
        // Artists have no subtitle here and fall through to the empty string.
        if (item instanceof IHeartRadioStation) return ((IHeartRadioStation) item).description;
        if (item instanceof IHeartRadioSong) return ((IHeartRadioSong) item).artistName;
        if (item instanceof IHeartRadioPodcast) return ((IHeartRadioPodcast) item).description;
        return "";
    }

    @Override
    protected String image(Object item) {
        if (item instanceof IHeartRadioStation) return ((IHeartRadioStation) item).imageUrl;
        if (item instanceof IHeartRadioArtist) return ((IHeartRadioArtist) item).imageUrl;
        if (item instanceof IHeartRadioSong) return ((IHeartRadioSong) item).imageUrl;
        if (item instanceof IHeartRadioPodcast) return ((IHeartRadioPodcast) item).imageUrl;
        // Items of unknown types give a null image URL rather than an empty string.
        return null;
    }
}
