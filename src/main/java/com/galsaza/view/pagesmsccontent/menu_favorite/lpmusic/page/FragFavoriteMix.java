/*
 * One kind of favourites (liked songs, playlists, albums, artists, stations) as the source menu
 * opens it: the favourites page under the kind's title. The phone keeps one favourites list, whose
 * entries carry no kind, so every kind shows that list; the category is kept for the page's owner.
 */
package com.galsaza.view.pagesmsccontent.menu_favorite.lpmusic.page;

import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.favorites.FragTabFavorite;

public class FragFavoriteMix extends FragTabFavorite {

    private String mixTitle;
    private int category;

    public void setTitle(String title) {
        mixTitle = title;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    @Override
    public void initViews() {
        super.initViews();
        if (mixTitle != null) {
            ((TextView) rootView.findViewById(R.id.vtitle)).setText(mixTitle);
        }
    }
}
