/*
 * Shows an artist's picture, name and biography text, with the bio's HTML links made clickable.
 * setArtistBio must supply the artist and the bio text before the activity is created.
 * onCreateView builds the views and wires the back button once, and onActivityCreated fills them
 * in.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRScrollView;
import com.galsaza.R;
import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.utils.ColorUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

public class FragRhapsodyBiosBlurbs extends FragRhapsodyBase {
    private TextView titleView;

    private Button backButton;
    private Button moreButton;

    private ImageView artistImage;
    private TextView artistName;
    private TextView artistBio;

    private RhapsodyArtist artist;
    private String bioText;

    /**
     * Only the back button is handled here, and it navigates to the previous page.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.goBack(getActivity());
            }
        }
    };

    @Override
    public void initViews() {
        scrollView = (PTRScrollView) rootView.findViewById(R.id.main_view);

        titleView = (TextView) rootView.findViewById(R.id.vtitle);

        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        // The more button is hidden, but because it is INVISIBLE rather than GONE it still takes
        // up its space in the layout.
        moreButton.setVisibility(View.INVISIBLE);
        initPageView(rootView);

        artistImage = (ImageView) rootView.findViewById(R.id.artist_image);
        artistName = (TextView) rootView.findViewById(R.id.artist_name);
        artistBio = (TextView) rootView.findViewById(R.id.artist_bio);
    }

    @Override
    public void initData() {
        initBio();
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(backClickListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_rhapsody_bioblurbs, null);
            initViews();
            bindListeners();
            initData();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no artist nothing is loaded, and the views keep their layout defaults.
        if (artist == null)
            return;

        // The image URL is built from the artist id, with a 500x500 size in its path.
        String url = String.format("https://api.napster.com/imageserver/v2/artists/%s/images/500x500.png?montage=1x1",
                artist.id);
        loadImage(artistImage, url);
        artistName.setText(artist.name);

        titleView.setText(artist.name);

        // Wrap links in a themed font color before rendering the HTML bio.
        String htmlColor = ColorUtils.toHexColor(ThemeColors.textColorPrimary);
        // Each "<a" gains an opening font tag in the theme's primary text color, and each "/a>"
        // gains a closing one. For example, "<a href='x'>Bio</a>" becomes "<font color='C'><a
        // href='x'>Bio</a> </font>", where C is the hex color. replaceAll treats both patterns as
        // regular expressions, and neither contains special characters.
        String html = bioText.replaceAll("<a", "<font color='" + htmlColor + "'><a");
        html = html.replaceAll("/a>", "/a> </font>");
        artistBio.setText(Html.fromHtml(html));
        // LinkMovementMethod makes taps on the rendered link spans open the links; setClickable on
        // its own would not do this.
        artistBio.setClickable(true);
        artistBio.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setArtistBio(RhapsodyArtist artist, String bioBlurb) {
        this.artist = artist;
        bioText = bioBlurb;
    }

    private void initBio() {
    }
}
