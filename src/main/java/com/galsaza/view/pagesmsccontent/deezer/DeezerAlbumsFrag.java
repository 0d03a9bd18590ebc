/*
 * Shows a preview section of Deezer albums from one DeezerEntry as a two-column grid with a title,
 * a "see all" button and an empty-state text. The caller sets the entry and titles before the view
 * exists. initViews fills the grid from items already in the entry, and onResume fetches the
 * entry's URL when the grid is empty. Results pass through updateAlbums, which shows the section
 * only when there are items, and AlbumsCallback retries failed fetches before falling back to
 * loginAndRun. "See all" opens FragDeezerAlbums with the same entry, and tapping a tile opens
 * FragDeezerAlbumDetail.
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
import com.galsaza.adapter.deezer.AlbumGridAdapter;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.view.custom_view.ExpendGridView;

import java.util.List;

import config.ThemeColors;

public class DeezerAlbumsFrag extends FragDeezerBase {
    TextView emptyView;
    private String title = "";
    private String buttonLabel = "";
    /**
     * Source of the grid items and of the URL fetched on resume; updateAlbums replaces it with any
     * non-empty result.
     */
    private DeezerEntry albumsEntry = null;
    /**
     * Container for the whole section, kept hidden until items are known.
     */
    private LinearLayout genreLayout = null;
    private Button seeAllButton = null;
    private ExpendGridView albumsGrid = null;
    private AlbumGridAdapter albumsAdapter = null;
    private TextView titleView = null;

    /**
     * Opens the full list with the upper-cased title and the current entry, placing it in
     * R.id.vfrag with true passed to replaceFragment.
     */
    private View.OnClickListener seeAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == seeAllButton){
                FragDeezerAlbums frag = new FragDeezerAlbums();
                frag.setShowHeader(true);
                frag.setTitle(title.toUpperCase());
                frag.setEntry(albumsEntry);
                FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        }
    };

    @Override
    public void initViews() {
        titleView = (TextView)rootView.findViewById(R.id.txt_albums);
        titleView.setText(title);

        initPageView(rootView);
        rootView.setBackground(new ColorDrawable(ThemeColors.contentBgColor));
        genreLayout = (LinearLayout)rootView.findViewById(R.id.layout_genre_albums);
        genreLayout.setVisibility(View.GONE);

        seeAllButton = (Button)rootView.findViewById(R.id.btn_albums);
        emptyView = (TextView)rootView.findViewById(R.id.empty_albums);
        if (emptyView != null) {
            emptyView.setText(SkinResources.getString("deezer_No_albums_are_currently_available_"));
        }
        // The label comes from setTitles, so it reads only " >" when setTitles was not called
        // first.
        seeAllButton.setText(buttonLabel+" >");

        albumsGrid = (ExpendGridView)rootView.findViewById(R.id.vgrid_albums);
        albumsGrid.setNumColumns(2);
        albumsGrid.setHorizontalSpacing(GridDimens.horizontalSpacing);
        albumsGrid.setVerticalSpacing(0);
        albumsGrid.setPadding(GridDimens.sidePadding, 0, GridDimens.sidePadding, 0);

        albumsAdapter = new AlbumGridAdapter(this);
        albumsAdapter.setLayoutMode(4);
        albumsGrid.setAdapter(albumsAdapter);

        // Preloads the grid only from a non-empty item list. The section stays hidden here until
        // onResume shows it.
        if (albumsEntry != null && albumsEntry.content != null) {
            List<DeezerEntry> tmpList = albumsEntry.content.items;
            if(tmpList != null && tmpList.size() > 0){
                albumsAdapter.setItems(albumsEntry.content.items);
            }
        }
    }

    @Override
    public void bindListeners() {
        seeAllButton.setOnClickListener(seeAllClickListener);

        albumsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter's current list, so the tapped tile maps to the
                // entry the adapter is showing.
                DeezerEntry entry = albumsAdapter.getItems().get(position);

                FragDeezerAlbumDetail frag = new FragDeezerAlbumDetail();
                frag.setAlbum(entry);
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
        // The view is inflated and set up once per instance. Later calls return the cached
        // rootView, so setup does not run again when the fragment is shown again.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.deezer_part_albums, null);
            initViews();
            bindListeners();
            applyTheme();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Does nothing without an entry. With an empty grid it hides the section and starts a
        // fetch; the value fetchEntry returns is applied at once, and the callback can apply a
        // later one. A grid that already has items is simply shown.
        if(albumsEntry == null) return;
        if (albumsAdapter.getItems() == null || albumsAdapter.getItems().size() == 0) {
            genreLayout.setVisibility(View.GONE);

            DeezerEntry entry = DeezerApi.fetchEntry(albumsEntry.url, new AlbumsCallback());
            updateAlbums(entry, true);
        } else {
            genreLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Call this before the view is created, because title and buttonLabel are read only in
     * initViews.
     */
    public void setTitles(String title, String buttonLabel){
        this.title = title;
        this.buttonLabel = buttonLabel;
    }

    public void setEntry(DeezerEntry entry){
        albumsEntry = entry;
    }

    private void updateAlbums(DeezerEntry entry, boolean reload){
        // Shows the section and adopts entry only when its item list is non-empty. A null entry,
        // missing content or zero items hide the section and keep the previous entry and items.
        if (entry != null && entry.content != null && entry.content.items != null && entry.content.items.size() != 0){
            genreLayout.setVisibility(View.VISIBLE);
            albumsEntry = entry;
            albumsAdapter.setItems(entry.content.items);
        } else {
            genreLayout.setVisibility(View.GONE);
        }
    }

    /**
     * failureCount belongs to one callback instance, so each fetch started from onResume counts
     * from zero.
     */
    class AlbumsCallback implements DeezerApi.ResultCallback<DeezerEntry>{
        private int failureCount = 0;
        @Override
        public void onSuccess(DeezerEntry entry) {
            if(entry == null) return;
            failureCount = 0;
            updateAlbums(entry, false);
        }

        @Override
        public void onFailure(Throwable anError) {
            // Retries with the same callback: failures 1 to 3 fetch again, and the fourth logs and
            // calls loginAndRun with no callback. A non-null success resets the count, and a null
            // result is ignored without changing it.
            failureCount ++;
            if(failureCount <= 3)
                DeezerApi.fetchEntry(albumsEntry.url, this);
            else{
                AppLogger.log("MUZO-UI","Deezer DeezerAlbumsFrag中获取albumsEntry失败超过3次");
                loginAndRun((FragDeezerBase.DeezerLoginCallback)null);
            }
        }
    }
}
