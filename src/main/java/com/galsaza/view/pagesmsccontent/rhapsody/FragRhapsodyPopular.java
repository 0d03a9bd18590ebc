/*
 * Hosts a three-tab page for tracks, albums and artists, placing the matching child fragment into
 * R.id.container and keeping the header title in step with the chosen tab. Child fragments are
 * created on first selection and kept in fields, so switching back reuses the same instance. The
 * optional genre tag is shown above the tabs and handed to each child when it is created. initData
 * starts on the tracks tab. setTag and setAlbums must be called before the view is built, because
 * their values are read only then or on a child's creation.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.Genre;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

import java.util.List;

public class FragRhapsodyPopular extends FragRhapsodyBase {
    private TextView tagName, titleView;
    private Button backButton, moreButton;
    private FragRhapsodyTracks tracksFragment;
    private FragRhapsodyAlbums albumsFragment;
    private FragRhapsodyArtists artistsFragment;

    private RadioGroup tabGroup;
    private RadioButton tabOne, tabTwo, tabThree;

    /**
     * Read only when views are built and when each child fragment is first created.
     */
    private Genre tag = null;
    /**
     * Handed only to the albums child, and only when that child is first created.
     */
    private List<RhapsodyAlbum> albums = null;

    @Override
    public void initViews() {
        tagName = (TextView) rootView.findViewById(R.id.vtxt_tag_name);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        titleView.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Tracks"));
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(rootView);

        tabGroup = (RadioGroup) rootView.findViewById(R.id.rg_tab);
        tabOne = (RadioButton) rootView.findViewById(R.id.radio_one);
        tabTwo = (RadioButton) rootView.findViewById(R.id.radio_two);
        tabThree = (RadioButton) rootView.findViewById(R.id.radio_three);

        tabOne.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Tracks"));
        tabTwo.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Albums"));
        tabThree.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Artists"));

        // With no tag, tagName keeps the layout's own visibility.
        if(tag != null) {
            tagName.setVisibility(View.VISIBLE);
            tagName.setText(tag.name);
        }
    }

    @Override
    public void bindListeners() {
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Each branch highlights its tab, sets the title and shows its cached child,
                // building the child on first use.
                if (i == R.id.radio_one) {
                    selectTab(0);
                    titleView.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Tracks"));
                    // initData already creates tracksFragment, so this branch normally just reuses
                    // that instance.
                    if (tracksFragment == null) {
                        tracksFragment = new FragRhapsodyTracks();
                        if (tag != null) {
                            tracksFragment.setArtistInfo(tag);
                        }
                    }
                    FragmentNavigator.replaceFragment(getActivity(), R.id.container, tracksFragment, false);
                } else if (i == R.id.radio_two) {
                    selectTab(1);
                    titleView.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Albums"));
                    if(albumsFragment == null) {
                        albumsFragment = new FragRhapsodyAlbums();
                        if(tag != null)
                            albumsFragment.setCategory(tag);
                        // A later setAlbums call does not reach an albums child that already
                        // exists.
                        if(albums != null) {
                            albumsFragment.setAlbums(albums);
                        }
                    }
                    FragmentNavigator.replaceFragment(getActivity(), R.id.container, albumsFragment, false);
                } else if (i == R.id.radio_three) {
                    selectTab(2);
                    titleView.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Artists"));
                    if(artistsFragment == null) {
                        artistsFragment = new FragRhapsodyArtists();
                        if(tag != null)
                            artistsFragment.setArtistsPage(tag);
                    }
                    FragmentNavigator.replaceFragment(getActivity(), R.id.container, artistsFragment, false);
                }
            }
        });
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
    }

    @Override
    public void initData() {
        resetTabs();
        // Runs only once per fragment, since onCreateView skips setup when rootView already
        // exists.
        tracksFragment = new FragRhapsodyTracks();
        if (tag != null) {
            tracksFragment.setArtistInfo(tag);
        }
        FragmentNavigator.replaceFragment(getActivity(), R.id.container, tracksFragment, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_rhapsody_popular, null);
            initViews();
            bindListeners();
            initData();
        }

        return rootView;
    }

    Drawable tabBackground = null;

    /**
     * Builds the tinted tab background once and keeps it. It clears all three backgrounds first,
     * so only the chosen tab is highlighted. A pos outside 0 to 2 leaves every tab bare.
     */
    private void selectTab(int pos) {
        if(tabBackground == null) {
            Drawable res = WAApplication.appInstance.getResources().getDrawable(R.drawable.select_rhapsody_tab);
            tabBackground = SkinResources.wrapDrawable(res);
            // The wrapped drawable is tinted with the theme accent color.
            tabBackground = SkinResources.tintDrawable(tabBackground, ThemeColors.accentColor);
        }

        tabOne.setBackground(null);
        tabTwo.setBackground(null);
        tabThree.setBackground(null);
        // If the drawable could not be built, every tab is left without a background.
        if (tabBackground != null) {
            if (pos == 0) {
                tabOne.setBackground(tabBackground);
            } else if (1 == pos) {
                tabTwo.setBackground(tabBackground);
            } else if (2 == pos) {
                tabThree.setBackground(tabBackground);
            }
        }
    }

    /**
     * Changes only colors and backgrounds, not the radio group's checked state, so the change
     * listener is not triggered here.
     */
    private void resetTabs() {
        applyTextColors();
        selectTab(0);
    }

    public void setTag(Genre tag) {
        this.tag = tag;
    }

    public void setAlbums(List<RhapsodyAlbum> albums) {
        this.albums = albums;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == backButton) {
                FragmentNavigator.goBack(getActivity());
            } else if (view == moreButton) {
                FragRhapsodySearch frag = new FragRhapsodySearch();
                addFragment(getActivity(), R.id.vfrag, frag, true);
            }
        }
    };

    /**
     * Tab text switches between the primary and selected theme colors by state, while the tag
     * label uses the fixed title color.
     */
    private void applyTextColors() {
        // set colors for selections
        tabOne.setTextColor(SkinResources.createColorStateList(ThemeColors.textColorPrimary, ThemeColors.textColorSelected));
        tabTwo.setTextColor(SkinResources.createColorStateList(ThemeColors.textColorPrimary, ThemeColors.textColorSelected));
        tabThree.setTextColor(SkinResources.createColorStateList(ThemeColors.textColorPrimary, ThemeColors.textColorSelected));
        tagName.setTextColor(ThemeColors.titleColor);
    }
}
