/*
 * Maps an IHeartRadioTrack onto the base adapter's hooks (track title, artist and image URL), and
 * passes a null context to the base.
 */
package com.galsaza.adapter.iheartradio;

import com.galsaza.model.newiheartradio.model.IHeartRadioTrack;

/** A podcast's episodes. */
public class ItemAdapter extends BaseAlbumAdapter<IHeartRadioTrack> {

    public ItemAdapter() {
        super(null);
    }

    @Override
    protected String title(IHeartRadioTrack item) {
        return item.title;
    }

    @Override
    protected String subtitle(IHeartRadioTrack item) {
        return item.artist;
    }

    @Override
    protected String image(IHeartRadioTrack item) {
        return item.imageUrl;
    }
}
