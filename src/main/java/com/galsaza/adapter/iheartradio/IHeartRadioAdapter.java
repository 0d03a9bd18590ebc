/*
 * Maps an IHeartRadioItem onto BaseAlbumAdapter's three display hooks: the item's name as title,
 * its artist name as subtitle and its image URL as picture.
 */
package com.galsaza.adapter.iheartradio;

import androidx.fragment.app.Fragment;
import com.galsaza.model.newiheartradio.model.IHeartRadioItem;

/** The custom-radio grid: a genre's artist stations. */
public class IHeartRadioAdapter extends BaseAlbumAdapter<IHeartRadioItem> {

    /**
     * The activity is read once here; a fragment that is not yet attached gives null from
     * getActivity.
     */
    public IHeartRadioAdapter(Fragment fragment) {
        super(fragment.getActivity());
    }

    @Override
    protected String title(IHeartRadioItem item) {
        return item.name;
    }

    @Override
    protected String subtitle(IHeartRadioItem item) {
        return item.artistName;
    }

    @Override
    protected String image(IHeartRadioItem item) {
        return item.imageUrl;
    }
}
