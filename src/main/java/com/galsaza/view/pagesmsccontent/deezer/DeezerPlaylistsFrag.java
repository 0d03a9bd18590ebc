/*
 * Shows a Deezer playlist section as a two-column grid with a title and a "more" button, and keeps
 * it hidden until its entry has items. The host sets the titles and the entry before the view is
 * built. onCreateView builds the view once, and onResume fetches the entry's content through
 * DeezerApi while the adapter is empty. Both the value fetchEntry returns and the later
 * PlaylistCallback result go through showEntry, which swaps in the fetched entry and feeds its
 * items to the grid. Tapping a tile opens a playlist detail page, and the button opens the full
 * playlist list for the current entry.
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

import com.galsaza.R;
import com.galsaza.action.deezer.DeezerApi;
import com.galsaza.action.deezer.GridDimens;
import com.galsaza.action.log.AppLogger;
import com.galsaza.adapter.deezer.EntryGridAdapter;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.view.custom_view.ExpendGridView;

import config.ThemeColors;

public class DeezerPlaylistsFrag extends FragDeezerBase {
    /**
     * Labels are copied into the views only in initViews, so setTitles must run before
     * onCreateView; the title is read again, upper-cased, when the more button is clicked.
     */
    private String titleText = "";
    private String buttonText = "";
    /**
     * Its url is fetched. showEntry replaces it with the fetched entry when that has items, and
     * the more button passes on whichever entry is current.
     */
    private DeezerEntry playlistEntry = null;

    // 视图对象引用
    private LinearLayout genreLayout = null;
    private Button moreButton = null;
    private ExpendGridView playlistGrid = null;
    private EntryGridAdapter adapter = null;
    private TextView titleView = null;

    @Override
    public void initViews() {
        titleView = rootView.findViewById(R.id.txt_playlists);
        titleView.setText(this.titleText);

        initPageView(rootView);

        rootView.setBackground(new ColorDrawable(ThemeColors.contentBgColor));

        genreLayout = rootView.findViewById(R.id.layout_genre_playlists);
        // Hidden from the start so an empty or still-loading section takes no space; showEntry
        // reveals it once items arrive.
        genreLayout.setVisibility(View.GONE);

        moreButton = rootView.findViewById(R.id.btn_playlists);
        // For example, a label of "More" is shown as "More >".
        moreButton.setText(buttonText + " >");

        playlistGrid = rootView.findViewById(R.id.vgrid_playlists);
        playlistGrid.setNumColumns(2);
        playlistGrid.setHorizontalSpacing(GridDimens.horizontalSpacing);
        playlistGrid.setVerticalSpacing(0);
        playlistGrid.setPadding(GridDimens.sidePadding, 0, GridDimens.sidePadding, 0);

        adapter = new EntryGridAdapter(this);
        // Passes a cap of 4 to the adapter; with the two columns set above, four tiles fill two
        // rows.
        adapter.setMaxCount(4);
        playlistGrid.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(moreClickListener);

        playlistGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The position indexes the adapter's own item list, so the tapped tile maps
                // straight to its DeezerEntry.
                DeezerEntry item = adapter.getItems().get(pos);

                FragDeezerPlaylistDetail f = new FragDeezerPlaylistDetail();
                f.setPlaylist(item);
                FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, f, true);
            }
        });
    }

    @Override
    public void applyTheme() {
        if (titleView != null) {
            titleView.setTextColor(ThemeColors.titleColor);
        }

        if (moreButton != null) {
            moreButton.setTextColor(ThemeColors.titleColor);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept between view creations, so inflating, wiring and theming happen only
        // once; bindListeners must follow initViews because it uses the button and adapter created
        // there.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.deezer_part_playlists, null);
            initViews();
            bindListeners();
            applyTheme();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // There is nothing to load until setPlaylistEntry has been called.
        if (playlistEntry == null) {
            return;
        }

        // Fetches only when the grid is empty; rows left from an earlier visit are simply shown
        // again.
        if (adapter.getItems() == null || adapter.getItems().size() == 0) {
            genreLayout.setVisibility(View.GONE);

            // showEntry gets the value fetchEntry returns now and, later, the callback's result;
            // either one with items makes the section visible.
            showEntry(DeezerApi.fetchEntry(playlistEntry.url, new PlaylistCallback()), true);
        } else {
            genreLayout.setVisibility(View.VISIBLE);
        }
    }

    class PlaylistCallback implements DeezerApi.ResultCallback<DeezerEntry> {
        /**
         * Each retry passes this same callback object, so the count builds up across attempts.
         */
        private int failureCount = 0;

        @Override
        public void onSuccess(DeezerEntry updatedEntry) {
            if (updatedEntry == null) {
                return;
            }

            // A success resets the count, so later failures get three fresh retries.
            failureCount = 0;
            showEntry(updatedEntry, false);
        }

        @Override
        public void onFailure(Throwable error) {
            // retry up to three times before giving up
            if (++failureCount <= 3) {
                // Trace: failures 1 to 3 give counts 1 to 3 and each one refetches the same url.
                // The fourth failure gives count 4, which logs and calls loginAndRun with a null
                // action.
                DeezerApi.fetchEntry(playlistEntry.url, this);
            } else {
                AppLogger.log("MUZO-UI", "Deezer DeezerPlaylistsFrag中获取playlistEntry失败超过3次");
                loginAndRun(null);
            }
        }
    }

    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Acts only for the button this listener was bound to.
            if (view == moreButton) {
                FragDeezerPlaylists f = new FragDeezerPlaylists();
                f.setEntry(playlistEntry);
                f.setWithHeader(true);
                // For example, "Top playlists" becomes "TOP PLAYLISTS" as the header of the full
                // list.
                f.setTitle(titleText.toUpperCase());
                FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, f, true);
            }
        }
    };

    public void setTitles(String title, String button) {
        titleText = title;
        buttonText = button;
    }

    /**
     * Stores the entry only; loading happens at the next onResume while the grid is empty.
     */
    public void setPlaylistEntry(DeezerEntry playlistEntry) {
        this.playlistEntry = playlistEntry;
    }

    private void showEntry(DeezerEntry entry, boolean adjustVisibility) {
        // If the entry, its content or its item list is null, or the list is empty, the section is
        // hidden and the previous entry and adapter items stay unchanged.
        if (entry == null ||
                entry.content == null ||
                entry.content.items == null ||
                entry.content.items.size() == 0) {
            genreLayout.setVisibility(View.GONE);
        } else {
            genreLayout.setVisibility(View.VISIBLE);
            this.playlistEntry = entry;
            adapter.setItems(entry.content.items);
        }
    }
}
