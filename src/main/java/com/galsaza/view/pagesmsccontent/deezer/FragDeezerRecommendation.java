/*
 * Shows a recommendation entry as three tabs (tracks, albums and playlists) and swaps the matching
 * page fragment into the deezer_recommendation_container whenever a tab is checked. A caller
 * passes the entry to setRecommendation. Each onResume then runs loadRecommendation, which hands
 * the entry's sub-entries to distributeItems. That method sorts them by name into cached entries
 * and page fragments. The tab listener and distributeItems share those cached entries and
 * fragments, and each page fragment is created only when first needed.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.LayoutParams;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

public class FragDeezerRecommendation extends FragDeezerBase {

    private TextView titleText;
    private Button backButton;
    private Button moreButton;
    private RadioGroup tabGroup;


    /**
     * currentItem holds the whole entry set by setRecommendation. The other three hold sub-entries
     * picked out by distributeItems and stay null until a sub-entry with a matching name arrives.
     */
    private DeezerEntry currentItem = null;
    private DeezerEntry tracksItem = null;
    private DeezerEntry albumsItem = null;
    private DeezerEntry playlistsItem = null;


    /**
     * Page fragments are kept across tab switches. Only the tracks page is rebuilt, and only when
     * showTracks receives an entry with a new id.
     */
    private FragDeezerRecommandationTracks tracksFragment = null;
    private FragDeezerAlbums albumsFragment = null;
    private FragDeezerPlaylists playlistsFragment = null;

    @Override
    public void initData() {

    }

    /**
     * Built once on the first highlightTab call, then moved from tab to tab.
     */
    Drawable tabBackground = null;

    @Override
    public void initViews() {
        rootView.findViewById(R.id.vheader);
        titleText = (TextView) rootView.findViewById(R.id.vtitle);
        titleText.setText(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Tracks"));
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(rootView);

        tabGroup = (RadioGroup) rootView.findViewById(R.id.rg_tab);

        // addTabs runs before bindListeners attaches the checked-change listener, so checking the
        // first tab there replaces no fragment. The tracks page appears later through showTracks.
        addTabs();
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(tabClickListener);
        moreButton.setOnClickListener(tabClickListener);

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Block tab switching briefly to avoid rapid repeated fragment replacements
                FragDeezerRecommendation.this.setTabsEnabled(tabGroup, false);

                // All tabs stay disabled for 500 ms. A disabled RadioButton takes no clicks, so a
                // second switch within half a second is dropped.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FragDeezerRecommendation.this.setTabsEnabled(tabGroup, true);
                    }
                }, 500);

                // Tabs are matched by child position 0, 1 and 2, in the order addTabs added them,
                // using the id each child holds in the group.
                if (checkedId == tabGroup.getChildAt(0).getId()) {

                    highlightTab(0);

                    if (tracksFragment == null)
                        tracksFragment = new FragDeezerRecommandationTracks();
                    // tracksItem is still null if no tracks sub-entry has been found, and the page
                    // receives that null.
                    tracksFragment.setDeezerEntry(tracksItem);


                    FragDeezerBase.replaceFragment(getActivity(), R.id.deezer_recommendation_container, tracksFragment, false, true);
                    titleText.setText(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Tracks"));

                } else if (checkedId == tabGroup.getChildAt(1).getId()) {

                    highlightTab(1);

                    if (albumsFragment == null)
                        albumsFragment = new FragDeezerAlbums();
                    albumsFragment.setEntry(albumsItem);

                    FragDeezerBase.replaceFragment(getActivity(), R.id.deezer_recommendation_container, albumsFragment, false, true);
                    titleText.setText(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Albums"));

                } else if (checkedId == tabGroup.getChildAt(2).getId()) {

                    highlightTab(2);

                    if (playlistsFragment == null)
                        playlistsFragment = new FragDeezerPlaylists();

                    playlistsFragment.setEntry(playlistsItem);
                    // Compact mode is set here as well as in distributeItems, so the playlists
                    // page gets it whichever path creates or updates it.
                    playlistsFragment.setCompactMode(true);

                    FragDeezerBase.replaceFragment(getActivity(), R.id.deezer_recommendation_container, playlistsFragment, false, true);
                    titleText.setText(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Playlists"));

                }


            }
        });


    }

    /**
     * A single listener serves both header buttons and tells them apart by reference.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                FragDeezerSearch fragment = new FragDeezerSearch();
                FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView outlives view recreation, so inflation and setup run only the first time. Later
        // calls return the same views with their listeners already attached.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_deezer_recommendation, null);
            initViews();
            bindListeners();
            initData();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume with the stored entry. Repeats are cheap: showTracks skips an entry
        // whose id is unchanged, and the album and playlist pages are only given their entries
        // again.
        loadRecommendation();

    }

    /**
     * Returns without effect when no entry is set or it has no sub-entries.
     */
    private void loadRecommendation() {

        if (currentItem == null)
            return;

        if (currentItem.content == null)
            return;

        if (currentItem.content.items == null)
            return;

        if (currentItem.content.items.size() <= 0)
            return;

        distributeItems(currentItem);

    }

    private void showTracks(final DeezerEntry mainItem) {
        if (mainItem == null)
            return;

        // A matching id means the tracks page already holds this entry. Returning here avoids
        // building a new fragment and replacing the page on each resume.
        if (tracksItem != null && tracksItem.id.equals(mainItem.id))
            return;

        tracksItem = mainItem;

        // A new fragment is made instead of reusing the old one, so the page starts from the new
        // entry.
        tracksFragment = new FragDeezerRecommandationTracks();

        tracksFragment.setDeezerEntry(tracksItem);

        // When another tab is selected, the tracks page is shown later by the tab listener.
        if (tabGroup.getCheckedRadioButtonId() == tabGroup.getChildAt(0).getId())
            FragDeezerBase.replaceFragment(getActivity(), R.id.deezer_recommendation_container, tracksFragment, false, true);

    }

    private void addTabs() {

        if (tabGroup == null)
            return;

        // All three buttons share these params. Each has weight 1, so the tabs split the group's
        // width equally.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.weight = 1;

        RadioButton rdo1 = new RadioButton(getActivity());
        // Removing the button drawable hides the radio circle, leaving only text and the highlight
        // background.
        rdo1.setButtonDrawable(null);
        rdo1.setChecked(false);
        rdo1.setTextColor(SkinResources.createColorStateList(ThemeColors.textColorSelected, ThemeColors.textColorPrimary));
        rdo1.setSingleLine(true);
        rdo1.setEllipsize(TruncateAt.END);
        rdo1.setGravity(Gravity.CENTER);
        // The font dimension is read in pixels and applied with COMPLEX_UNIT_PX, so it is not
        // scaled a second time.
        rdo1.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.font_16));
        rdo1.setText(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Tracks"));
        rdo1.setLayoutParams(params);


        RadioButton rdo2 = new RadioButton(getActivity());
        rdo2.setButtonDrawable(null);
        rdo2.setChecked(false);
        rdo2.setTextColor(SkinResources.createColorStateList(ThemeColors.textColorSelected, ThemeColors.textColorPrimary));
        rdo2.setSingleLine(true);
        rdo2.setEllipsize(TruncateAt.END);
        rdo2.setGravity(Gravity.CENTER);
        rdo2.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.font_16));
        rdo2.setText(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Albums"));
        rdo2.setLayoutParams(params);


        RadioButton rdo3 = new RadioButton(getActivity());
        rdo3.setButtonDrawable(null);
        rdo3.setChecked(false);
        rdo3.setTextColor(SkinResources.createColorStateList(ThemeColors.textColorSelected, ThemeColors.textColorPrimary));
        rdo3.setSingleLine(true);
        rdo3.setEllipsize(TruncateAt.END);
        rdo3.setGravity(Gravity.CENTER);
        rdo3.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.font_16));
        rdo3.setText(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Playlists"));
        rdo3.setLayoutParams(params);


        tabGroup.addView(rdo1);
        tabGroup.addView(rdo2);
        tabGroup.addView(rdo3);

        // The first tab is checked after all three are added and before the listener exists, so no
        // page is swapped in here.
        rdo1.setChecked(true);
        highlightTab(0);

    }

    /**
     * Clears all three backgrounds, then gives the shared drawable to the tab at index. An index
     * outside 0–2, or a null drawable, leaves every tab plain.
     */
    private void highlightTab(int index) {
        if (tabBackground == null) {
            tabBackground = WAApplication.appInstance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
            // The drawable is wrapped and tinted with the icon colour once. The cached result is
            // reused as is on every later call.
            tabBackground = SkinResources.wrapDrawable(tabBackground);
            tabBackground = SkinResources.tintDrawable(tabBackground, ThemeColors.iconColor);
        }
        tabGroup.getChildAt(0).setBackground(null);
        tabGroup.getChildAt(1).setBackground(null);
        tabGroup.getChildAt(2).setBackground(null);
        if (tabBackground != null) {
            if (index == 0)
                tabGroup.getChildAt(0).setBackground(tabBackground);
            else if (1 == index)
                tabGroup.getChildAt(1).setBackground(tabBackground);
            else if (2 == index)
                tabGroup.getChildAt(2).setBackground(tabBackground);
        }


    }

    /**
     * Only stores the entry. It takes effect at the next onResume, so setting it while the
     * fragment is already resumed shows nothing until it resumes again.
     */
    public void setRecommendation(DeezerEntry recommItem) {
        currentItem = recommItem;
    }

    /**
     * The tab listener calls this to lock and unlock every child of the group.
     */
    public void setTabsEnabled(RadioGroup rg, boolean enabled) {
        for (int i = 0; i < rg.getChildCount(); i++) {
            View tab = rg.getChildAt(i);
            tab.setEnabled(enabled);
        }
    }

    private void distributeItems(DeezerEntry mainItem) {
        if (mainItem == null)
            return;

        if (mainItem.content == null)
            return;

        if (mainItem.content.items == null)
            return;

        if (mainItem.content.items.size() == 0)
            return;


        // Each sub-entry is matched by its lowercased name containing a key. For example,
        // "Listen.Albums.Top" becomes "listen.albums.top" and goes to albums. The checks run in
        // order, so a name holding both the tracks and albums keys counts only as tracks. When
        // several sub-entries match the same key, the last one wins.
        for (int i = 0; i < mainItem.content.items.size(); i++) {
            DeezerEntry subItem = mainItem.content.items.get(i);

            // Null sub-entries are skipped, so a list holding only nulls changes nothing.
            if (subItem == null)
                continue;

            if (subItem.name.toLowerCase().contains("listen.tracks")) {
                showTracks(subItem);
            } else if (subItem.name.toLowerCase().contains("listen.albums")) {
                // Album and playlist entries are only stored and passed to their fragments here.
                // They appear on screen when the user checks their tab.
                albumsItem = subItem;
                if (albumsFragment == null)
                    albumsFragment = new FragDeezerAlbums();
                albumsFragment.setEntry(albumsItem);

            } else if (subItem.name.toLowerCase().contains("listen.playlists")) {
                playlistsItem = subItem;
                if (playlistsFragment == null)
                    playlistsFragment = new FragDeezerPlaylists();
                playlistsFragment.setEntry(playlistsItem);
                playlistsFragment.setCompactMode(true);
            }
        }

    }

}
