/*
 * Looks up the paid-album header's views once in a given root and keeps them in final fields, so
 * pages reach them without repeated findViewById calls.
 */
package com.jaltalor.platform.databinding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.R;

/** View binding of the paid-album header (jaltalor_fragment_pay_album_detail_header). */
public class AlbumDetailBinding {
    public final ViewGroup layoutHeader;
    public final ImageView ivCover;
    public final TextView tvTitle, tvAuthor, tvPlayCount, tvIntro, tvTabTracks, tvTabIntro;

    /**
     * An id missing from the root leaves its field null; a view of another type than its field
     * fails the cast here.
     */
    private AlbumDetailBinding(View root) {
        layoutHeader = (ViewGroup) root.findViewById(R.id.layout_header);
        ivCover = (ImageView) root.findViewById(R.id.iv_cover);
        tvTitle = (TextView) root.findViewById(R.id.tv_title);
        tvAuthor = (TextView) root.findViewById(R.id.tv_author);
        tvPlayCount = (TextView) root.findViewById(R.id.tv_play_count);
        tvIntro = (TextView) root.findViewById(R.id.tv_intro);
        tvTabTracks = (TextView) root.findViewById(R.id.tv_tab_tracks);
        tvTabIntro = (TextView) root.findViewById(R.id.tv_tab_intro);
    }

    public static AlbumDetailBinding bind(View root) {
        return new AlbumDetailBinding(root);
    }
}
