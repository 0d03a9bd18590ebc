/*
 * Maps a LiveRadioStation onto BaseAlbumAdapter's hooks: its name as title, its description as
 * subtitle and its image URL as picture.
 */
package com.galsaza.adapter.iheartradio;

import androidx.fragment.app.Fragment;
import com.galsaza.model.newiheartradio.model.LiveRadioStation;

/** The live stations of a category. */
public class LiveRadioAdapter extends BaseAlbumAdapter<LiveRadioStation> {

    public LiveRadioAdapter(Fragment fragment) {
        super(fragment.getActivity());
    }

    @Override
    protected String title(LiveRadioStation item) {
        return item.name;
    }

    @Override
    protected String subtitle(LiveRadioStation item) {
        return item.description;
    }

    @Override
    protected String image(LiveRadioStation item) {
        return item.imageUrl;
    }
}
