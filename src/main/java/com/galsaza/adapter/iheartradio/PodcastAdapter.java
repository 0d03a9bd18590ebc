/*
 * Draws each IHeartRadioPodcastInfo through the base adapter's row (name, description and image),
 * then adjusts that row. The more button is hidden, and a tap anywhere on the row reports its
 * position and the base adapter's data list to itemClickListener.
 */
package com.galsaza.adapter.iheartradio;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import com.galsaza.model.newiheartradio.model.IHeartRadioPodcastInfo;

/** The podcasts of a category; a tap on a podcast goes to the ItemClickListener (it opens the podcast). */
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        // This runs after super.getView, so it wins over whatever visibility the base set;
        // recycled rows are hidden again on each bind.
        row.findViewById(com.galsaza.R.id.vmore).setVisibility(View.GONE);
        // This replaces any click handler the base attached to the row, and the position is
        // captured fresh on each bind.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after binding is still called.
                if (itemClickListener != null) itemClickListener.onItemClick(position, data);
            }
        });
        return row;
    }
}
