/*
 * Hosts a favorites screen with three tabs (albums, tracks, artists), where a radio group picks
 * which child fragment fills favorites_container. onCreateView inflates the layout once and then
 * runs initViews, bindListeners and applyTheme, in that order; later calls return the cached
 * rootView. The static favoriteItems list is emptied during initViews and read again on every
 * resume to show how many of its entries are checked. Child pages are created lazily and kept in
 * fields, so switching tabs reuses the same instances.
 */
package com.galsaza.view.pagesmsccontent.qobuz.options.favorites;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.playlist.GenresItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.QobuzGenresActivity;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class FragQobuzFavorites extends FragQobuzBase {

    /**
     * Static, so every instance and any other code share it. applyRefreshMode casts each element
     * to GenresItem when counting, so entries are read as genre items.
     */
    public static List<QobuzBaseItem> favoriteItems = new ArrayList<QobuzBaseItem>();

    private Resources resources = null;
    private TextView titleView = null;
    private TextView genreCountView = null;
    private Button backButton = null;
    private Button moreButton = null;
    private RadioGroup radioGroup = null;
    private RadioButton albumsRadio = null;
    private RadioButton tracksRadio = null;
    private RadioButton artistsRadio = null;

    /**
     * Each page is built on first use and kept, so going back to a tab shows the same fragment
     * object again.
     */
    private Fragment albumsFragment = null;
    private Fragment tracksFragment = null;
    private Fragment artistsFragment = null;


    public FragQobuzFavorites() {
    }

    @Override
    public void initViews() {
        resources = WAApplication.appInstance.getResources();
        titleView = (TextView)rootView.findViewById(R.id.vtitle);
        backButton = (Button)rootView.findViewById(R.id.vback);
        moreButton = (Button)rootView.findViewById(R.id.vmore);
        genreCountView = (TextView)rootView.findViewById(R.id.vgenre_count);

        radioGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);
        albumsRadio = (RadioButton)rootView.findViewById(R.id.radio_one);
        tracksRadio = (RadioButton)rootView.findViewById(R.id.radio_two);
        artistsRadio = (RadioButton)rootView.findViewById(R.id.radio_three);

        albumsRadio.setText(SkinResources.getString("qobuz_Albums"));
        tracksRadio.setText(SkinResources.getString("qobuz_Tracks"));
        artistsRadio.setText(SkinResources.getString("qobuz_Artists"));


        // These plain selectors are replaced soon after. onCreateView calls applyTheme right after
        // initViews, and that path reaches applyBackgrounds, which sets tinted copies.
        albumsRadio.setBackgroundDrawable(resources.getDrawable(R.drawable.selector_qobuz_radiobtn_leftbg));
        tracksRadio.setBackgroundDrawable(resources.getDrawable(R.drawable.selector_qobuz_radiobtn_midbg));
        artistsRadio.setBackgroundDrawable(resources.getDrawable(R.drawable.selector_qobuz_radiobtn_rightbg));

        // These colors are also overwritten during applyTheme, when applyTextColors sets
        // textColorPrimary with titleColor.
        albumsRadio.setTextColor(SkinResources.createColorStateList(ThemeColors.textColorPrimary, ThemeColors.textColorSelected));
        tracksRadio.setTextColor(SkinResources.createColorStateList(ThemeColors.textColorPrimary, ThemeColors.textColorSelected));
        artistsRadio.setTextColor(SkinResources.createColorStateList(ThemeColors.textColorPrimary, ThemeColors.textColorSelected));

        titleView.setText(SkinResources.getString("qobuz_Favorites"));

        // Because the list is emptied here, the genre count starts hidden until something refills
        // the list before a resume.
        if (favoriteItems != null) {
            favoriteItems.clear();
        }

        initPageView(rootView);


        moreButton.setVisibility(View.VISIBLE);
        Drawable img3 = SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.selector_icon_qobuz_more));
        ColorStateList csl3 = SkinResources.createColorStateList(ThemeColors.iconColor, ThemeColors.iconPressedColor);
        // The button keeps its default look if either the wrapped drawable or the color list comes
        // back null.
        if (csl3 != null && img3 != null) {
            moreButton.setTextColor(csl3);
            img3 = SkinResources.tintDrawable(img3, csl3);
            moreButton.setBackground(img3);
        }

        // Shows the albums page straight away, without waiting for a check change. showTab reuses
        // this same instance when the albums radio is checked.
        if (albumsFragment == null) {
            albumsFragment = new FragFavoriteAlbums();
        }
        FragmentNavigator.replaceFragment(getActivity(), R.id.favorites_container, albumsFragment, false);

    }

    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), QobuzGenresActivity.class);
                // The integer 1 is sent under this exact key string, so changing either one
                // changes what the genres screen receives.
                intent.putExtra("QobuzGenresActivity genre type", 1);
                ((MusicContentPagersActivity)getActivity()).startActivity(intent);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // prepareBack runs only when the global flag is on, but goBack runs on every click
                // either way.
                if (AppConfig.prepareBackEnabled) {
                    prepareBack();
                }

                FragmentNavigator.goBack(getActivity());
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // id is the view id of the newly checked button. showTab compares it with each of
                // the three radios.
                showTab(id);
            }
        });
    }

    @Override
    public void applyTheme() {
        // Base theming runs first, so the count label color and the radio restyling set afterwards
        // take precedence.
        super.applyTheme();
        genreCountView.setTextColor(ThemeColors.textColorPrimary);
        refreshSkin();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only while rootView is null, so views, listeners and theme are set up once
        // per fragment instance, not once per view creation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_qobuz_main_favorites, null);
            initViews();
            bindListeners();
            applyTheme();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the count reflects changes made to favoriteItems while another
        // screen, such as the genres activity, was in front.
        applyRefreshMode();
    }


    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };


    /**
     * Only restyles the radios, first their text colors and then their backgrounds, through
     * showLogoutDialog.
     */
    private void refreshSkin() {
        showLogoutDialog();
    }

    private void showLogoutDialog() {
        applyTextColors();
        applyBackgrounds();
    }
    Drawable leftBackground = null;
    Drawable midBackground = null;
    Drawable rightBackground = null;

    private void applyBackgrounds() {
        int x1 = ThemeColors.textColorPrimary;
        int x2 = x1;
        // Both colors in the list are textColorPrimary, so every state of the selector gets the
        // same tint.
        ColorStateList c = SkinResources.createColorStateList(x1, x2);

        // Tinted backgrounds are built once and reused
        if (leftBackground == null) {
            leftBackground = SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.selector_qobuz_radiobtn_leftbg));
            leftBackground = SkinResources.tintDrawable(leftBackground, c);
        }

        if (midBackground == null) {
            midBackground = SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.selector_qobuz_radiobtn_midbg));
            midBackground = SkinResources.tintDrawable(midBackground, c);
        }

        if (rightBackground == null) {
            rightBackground = SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.selector_qobuz_radiobtn_rightbg));
            rightBackground = SkinResources.tintDrawable(rightBackground, c);
        }

        // Clearing first means a radio whose cached drawable is null ends up with no background,
        // rather than keeping the one it had.
        albumsRadio.setBackground(null);
        tracksRadio.setBackground(null);
        artistsRadio.setBackground(null);
        if (leftBackground != null) {
            albumsRadio.setBackground(leftBackground);
        }

        if (midBackground != null) {
            tracksRadio.setBackground(midBackground);
        }

        if (rightBackground != null) {
            artistsRadio.setBackground(rightBackground);
        }
    }

    private void applyTextColors() {
        // This pair replaces the textColorPrimary/textColorSelected lists set in initViews,
        // because applyTheme runs after initViews.
        int x1 = ThemeColors.textColorPrimary;
        int x2 = ThemeColors.titleColor;
        albumsRadio.setTextColor(SkinResources.createColorStateList(x1, x2));
        tracksRadio.setTextColor(SkinResources.createColorStateList(x1, x2));
        artistsRadio.setTextColor(SkinResources.createColorStateList(x1, x2));
    }

    // Shows the number of checked genres, hidden when none or all are checked
    private void applyRefreshMode() {
        if (favoriteItems == null || favoriteItems.size() <= 0) {
            genreCountView.setText("");
            genreCountView.setVisibility(View.INVISIBLE);

            return;
        }

        // Counts the entries whose bChecked flag is set. Each element is cast to GenresItem for
        // this.
        int checked = 0;
        for (int i = 0; i < favoriteItems.size(); ++i) {
            GenresItem gi = (GenresItem) favoriteItems.get(i);
            if (gi.bChecked) {
                ++checked;
            }
        }
        // For example, with five items: two checked shows "2", while zero or five checked clears
        // and hides the label. INVISIBLE keeps the label's layout space.
        if (checked <= 0 || checked >= favoriteItems.size()) {
            genreCountView.setText("");
            genreCountView.setVisibility(View.INVISIBLE);
        } else {
            genreCountView.setText("" + checked);
            genreCountView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * An id that matches none of the three radios swaps no page, but the backgrounds are still
     * reapplied below.
     */
    private void showTab(int id) {
        if (albumsRadio.getId() == id) {
            if (albumsFragment == null) {
                albumsFragment = new FragFavoriteAlbums();
            }
            FragmentNavigator.replaceFragment(getActivity(), R.id.favorites_container, albumsFragment, false);
        } else if (tracksRadio.getId() == id) {
            if (tracksFragment == null) {
                tracksFragment = new FragFavoriteTracks();
            }
            FragmentNavigator.replaceFragment(getActivity(), R.id.favorites_container, tracksFragment, false);
        } else if (artistsRadio.getId() == id) {
            if (artistsFragment == null) {
                artistsFragment = new FragFavoriteArtists();
            }
            FragmentNavigator.replaceFragment(getActivity(), R.id.favorites_container, artistsFragment, false);
        }

        // After the first build the tinted drawables are cached, so this only sets the same three
        // objects on the radios again.
        applyBackgrounds();
    }

}
