package com.galsaza.adapter.iheartradio;

import androidx.fragment.app.Fragment;
import com.galsaza.model.newiheartradio.model.IHeartRadioPodcastInfo;

/** The podcasts of a category. */
public class PodcastAdapter extends BaseAlbumAdapter<IHeartRadioPodcastInfo> {

    public PodcastAdapter(Fragment fragment) {
        super(fragment.getActivity());
    }

    @Override
    protected String title(IHeartRadioPodcastInfo item) {
        return item.name;
    }

    @Override
    protected String subtitle(IHeartRadioPodcastInfo item) {
        return item.description;
    }

    @Override
    protected String image(IHeartRadioPodcastInfo item) {
        return item.imageUrl;
    }
}
