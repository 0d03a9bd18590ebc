/*
 * Moves the phone music list to the first entry filed under the letter touched on the side bar,
 * using the album adapter's section lookup.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

import android.widget.ListView;

import com.galsaza.R;
import com.galsaza.adapter.AlbumListAdapter;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.custom_view.SideBar;

/** Moves the phone music list to the first entry under the letter touched on the side bar. */
class SideBarLetterListener implements SideBar.OnTouchingLetterChangedListener {
    private final FragNormalLocalPhoneMusicMain fragment;
    private final AlbumListAdapter adapter;

    SideBarLetterListener(FragNormalLocalPhoneMusicMain fragment, AlbumListAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public void onTouchingLetterChanged(String letter) {
        // An empty letter, or a page with no view, does nothing.
        if (StringUtils.isEmpty(letter) || fragment.getView() == null) return;
        // The lookup takes only the first character of the letter.
        int position = adapter.getPositionForSection(letter.charAt(0));
        ListView list = fragment.getView().findViewById(R.id.content_view);
        // -1 means no entry sorts under that letter, so the list stays where it is.
        if (position != -1 && list != null) {
            // setSelection jumps to the row at once; the smooth scroll then settles the list on
            // that same row.
            list.setSelection(position);
            list.smoothScrollToPosition(position);
        }
    }
}
