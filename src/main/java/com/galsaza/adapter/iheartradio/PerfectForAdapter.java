/*
 * Maps a StationGroup onto BaseAlbumAdapter's hooks: its title and its image URL, with an empty
 * string as the subtitle.
 */
package com.galsaza.adapter.iheartradio;

import androidx.fragment.app.Fragment;
import com.galsaza.model.newiheartradio.model.StationGroup;

/** The Perfect For grid: one cell an activity. */
public class PerfectForAdapter extends BaseAlbumAdapter<StationGroup> {

    public PerfectForAdapter(Fragment fragment) {
        super(fragment.getActivity());
    }

    @Override
    protected String title(StationGroup item) {
        return item.title;
    }

    @Override
    protected String subtitle(StationGroup item) {
        return "";
    }

    @Override
    protected String image(StationGroup item) {
        return item.imageUrl;
    }
}
