/*
 * Builds the album intro page from a Params value: newInstance copies the fields into the
 * fragment's argument bundle, and onCreateView reads them back to stack one text view each for
 * title, author and intro, top to bottom. Because the values travel in the arguments bundle, the
 * same values come back when the system re-creates the fragment.
 */
package com.jaltalor.platform.ui.fragment.album;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/** An album's whole intro: title, author and text. */
public class AlbumIntroFragment extends Fragment {

    public static class Params {
        final String title, author, largeCoverUrl, coverUrl, intro;

        public Params(String title, String author, String largeCoverUrl, String coverUrl, String intro) {
            this.title = title;
            this.author = author;
            this.largeCoverUrl = largeCoverUrl;
            this.coverUrl = coverUrl;
            this.intro = intro;
        }
    }

    public static AlbumIntroFragment newInstance(Params p) {
        AlbumIntroFragment f = new AlbumIntroFragment();
        Bundle args = new Bundle();
        args.putString("title", p.title);
        args.putString("author", p.author);
        // Any non-null large cover url wins; the plain cover url is stored only when the large one
        // is null.
        args.putString("cover", p.largeCoverUrl != null ? p.largeCoverUrl : p.coverUrl);
        args.putString("intro", p.intro);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // The order of this array is the on-screen order; a key missing from the arguments gives
        // null, which the text view shows as empty text.
        for (String key : new String[]{"title", "author", "intro"}) {
            TextView t = new TextView(getContext());
            t.setText(getArguments().getString(key));
            root.addView(t);
        }
        return root;
    }
}
