/*
 * Shows a preview section of Deezer artists from one DeezerEntry as a two-column grid with a
 * title, a "see all" button and an empty-state text. The entry is set through setArtistEntry.
 * onResume fetches the entry's URL whenever the grid is empty, and updateArtists shows the section
 * only when the result has items. ArtistsCallback retries failed fetches and then falls back to
 * loginAndRun. "See all" opens FragDeezerArtists with the same entry, and tapping a tile opens
 * FragDeezerArtistDetail.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.deezer.DeezerApi;
import com.galsaza.action.deezer.GridDimens;
import com.galsaza.action.log.AppLogger;
import com.galsaza.adapter.deezer.ArtistGridAdapter;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.view.custom_view.ExpendGridView;

import config.ThemeColors;

public class DeezerArtistsFrag extends FragDeezerBase {
    TextView emptyView;
    private String title = "";
    /**
     * Holds the URL fetched on resume and the entry passed on by "see all"; updateArtists replaces
     * it with any non-empty result.
     */
    private DeezerEntry artistEntry = null;
    private LinearLayout artistsLayout = null;
    private Button seeAllButton = null;
    private ExpendGridView artistsGrid = null;
    private ArtistGridAdapter artistsAdapter = null;
    private TextView titleView = null;

    private View.OnClickListener seeAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the full list with the upper-cased title and the current entry, placing it in
            // R.id.vfrag with true passed to replaceFragment.
            if(v == seeAllButton){
                FragDeezerArtists frag = new FragDeezerArtists();
                frag.setShowHeader(true);
                frag.setTitle(title.toUpperCase());
                frag.setEntry(artistEntry);
                FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        }
    };

    @Override
    public void initViews() {
        titleView = (TextView)rootView.findViewById(R.id.txt_artists);
        titleView.setText(title);
        initPageView(rootView);
        rootView.setBackground(new ColorDrawable(ThemeColors.contentBgColor));
        artistsLayout = (LinearLayout)rootView.findViewById(R.id.layout_genre_artists);
        artistsLayout.setVisibility(View.GONE);

        seeAllButton = (Button)rootView.findViewById(R.id.btn_artists);
        // The button label is a fixed skin string followed by " >", so it does not depend on
        // setTitles.
        seeAllButton.setText(SkinResources.getString("deezer_See_all")+" >");
        emptyView = (TextView)rootView.findViewById(R.id.empty_similar);
        if (emptyView != null) {
            emptyView.setText(SkinResources.getString("deezer_No_similar_artists_are_available_"));
        }
        artistsGrid = (ExpendGridView)rootView.findViewById(R.id.vgrid_artists);
        artistsGrid.setNumColumns(2);
        artistsGrid.setHorizontalSpacing(GridDimens.horizontalSpacing);
        artistsGrid.setVerticalSpacing(0);
        artistsGrid.setPadding(GridDimens.sidePadding, 0, GridDimens.sidePadding, 0);

        // The grid starts empty even if artistEntry already has items, so onResume always fetches
        // on the first resume that has an entry.
        artistsAdapter = new ArtistGridAdapter(this);
        artistsAdapter.setLayoutMode(4);
        artistsGrid.setAdapter(artistsAdapter);
    }

    @Override
    public void bindListeners() {
        seeAllButton.setOnClickListener(seeAllClickListener);

        artistsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter's current list, so the tapped tile maps to the
                // artist entry the adapter is showing.
                DeezerEntry entry = artistsAdapter.getItems().get(position);

                FragDeezerArtistDetail frag = new FragDeezerArtistDetail();
                frag.setArtist(entry);
                FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        });
    }

    @Override
    public void applyTheme() {
        if(emptyView != null) emptyView.setTextColor(ThemeColors.titleColor);
        if(titleView != null) titleView.setTextColor(ThemeColors.titleColor);
        if(seeAllButton != null) seeAllButton.setTextColor(ThemeColors.titleColor);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and setup run once per instance. Later calls return the cached rootView with
        // its adapter and items intact.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.deezer_part_artists, null);

            initViews();
            bindListeners();
            applyTheme();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Does nothing without an entry. With an empty grid it hides the section and fetches,
        // applying the value fetchEntry returns at once; results delivered later arrive through
        // ArtistsCallback. A filled grid is simply shown again.
        if(artistEntry == null) return;
        if (artistsAdapter.getItems() == null || artistsAdapter.getItems().size() == 0) {
            artistsLayout.setVisibility(View.GONE);

            DeezerEntry entry = DeezerApi.fetchEntry(artistEntry.url, new ArtistsCallback());
            updateArtists(entry, true);
        } else {
            artistsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only title is kept, and initViews reads it once, so call this before the view is created.
     */
    public void setTitles(String title, String buttonLabel){
        this.title = title;
    }

    public void setArtistEntry(DeezerEntry entry){
        artistEntry = entry;
    }

    private void updateArtists(DeezerEntry entry, boolean reload){
        // Shows the section and adopts entry only when its item list is non-empty. A null entry,
        // missing content or zero items hide the section and leave the previous entry and items in
        // place.
        if (entry != null && entry.content != null && entry.content.items != null && entry.content.items.size() != 0){
            artistsLayout.setVisibility(View.VISIBLE);
            artistEntry = entry;
            artistsAdapter.setItems(entry.content.items);
        } else {
            artistsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * failureCount is per callback instance, so every onResume fetch starts a fresh retry budget.
     */
    class ArtistsCallback implements DeezerApi.ResultCallback<DeezerEntry>{
        private int failureCount = 0;
        @Override
        public void onSuccess(DeezerEntry entry) {
            if(entry == null) return;
            failureCount = 0;
            updateArtists(entry, false);
        }

        @Override
        public void onFailure(Throwable anError) {
            // Failures 1 to 3 fetch artistEntry's URL again with this same callback, and the
            // fourth logs and calls loginAndRun with no callback. A non-null success resets the
            // count, and a null result returns early, leaving the count unchanged.
            failureCount ++;
            if(failureCount <= 3)
                DeezerApi.fetchEntry(artistEntry.url, this);
            else{
                AppLogger.log("MUZO-UI","Deezer DeezerPlaylistsFrag中获取playlistEntry失败超过3次");
                loginAndRun((FragDeezerBase.DeezerLoginCallback)null);
            }
        }
    }
}
