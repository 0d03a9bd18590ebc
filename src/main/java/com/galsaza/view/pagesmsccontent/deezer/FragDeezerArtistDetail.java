/*
 * Shows one artist's detail page: a header with the artist image, a top-tracks list, album and
 * similar-artist grids, and a mix button. An entry is handed in through setArtist. onCreateView
 * then builds the views once, and onResume either renders the entry's children directly or fetches
 * the entry through DeezerApi, with ArtistLoadCallback retrying failures. showArtist sorts each
 * child by its id into the tracks, albums, similar-artists or mix slot. The section setters keep
 * their entry for the "see all" buttons and post the view update to the handler after a short
 * delay, while taps start playback, open deeper pages or open an options popup.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.views.view.images.roundimage.RoundImageView;
import com.galsaza.R;
import com.galsaza.adapter.deezer.AdapterCallbacks;
import com.galsaza.adapter.deezer.AlbumGridAdapter;
import com.galsaza.adapter.deezer.ArtistGridAdapter;
import com.galsaza.adapter.deezer.TrackListAdapter;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.deezer.DeezerAccountManager;
import com.galsaza.action.deezer.DeezerApi;
import com.galsaza.action.deezer.GridDimens;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlayService;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.alarm.helper.AlarmMusicHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Fields are filled in two stages: view references in initViews, and section entries in showArtist
 * and its setters, which the click handlers later read.
 */
public class FragDeezerArtistDetail extends FragDeezerBase {

    View headerView;
    /**
     * Set by setPageMode; the back button calls MusicContentPagersActivity.goBack(true) only when
     * this equals 1 and AppConfig.pagerBackEnabled is true, and FragmentNavigator.goBack
     * otherwise.
     */
    private int pageMode;

    private RelativeLayout artistHeaderLayout = null;
    private ImageView trackImage = null;
    private RoundImageView artistImage = null;

    private TextView titleText;
    private Button backButton;
    private Button moreButton;
    private Button artistMixButton = null;

    /**
     * Last albums child passed to setAlbums; the albums "see all" button hands it to
     * FragDeezerAlbums.
     */
    private DeezerEntry albumsData = null;
    private LinearLayout albumsLayout = null;
    private Button albumsButton = null;
    private TextView albumsTitle = null;
    private ExpendGridView albumsGrid = null;
    private AlbumGridAdapter albumsAdapter = null;
    private TextView emptyAlbums = null;

    private DeezerEntry similarArtistsData = null;
    private LinearLayout similarArtistsLayout = null;
    private Button similarArtistsButton = null;
    private TextView similarArtistsTitle = null;
    private ExpendGridView similarArtistsGrid = null;
    private ArtistGridAdapter similarArtistsAdapter = null;
    private TextView emptySimilar = null;

    /**
     * Top-tracks entry kept for the "see all" button and for the name and search url of the
     * playback source built when a track row is tapped.
     */
    private DeezerEntry topTracksData = null;
    private LinearLayout tracksLayout = null;
    private Button tracksButton = null;
    private TextView tracksTitle = null;
    private ExpendListView tracksList = null;
    private TrackListAdapter tracksAdapter = null;
    private TextView emptyTracks = null;

    /**
     * Set only by setMixArtist; whether it is null decides if the mix button is shown, and its url
     * becomes the SearchUrl of the mix playback source.
     */
    private DeezerEntry mixArtistData = null;

    /**
     * The artist being shown, set from outside by setArtist and replaced by the fetched entry in
     * showArtist; its title fills the header and its url drives the artist fetch and its retries.
     */
    private DeezerEntry artistData = null;

    /**
     * Paints the header image from an entry's image id; an entry with no image id leaves the
     * current image in place. It is fed the first top track, so the header shows that track's
     * artwork.
     */
    private void loadTrackImage(DeezerEntry data) {
        if (data == null) return;
        if (data.imageId == null || data.imageId.isEmpty()) return;

        loadImage(trackImage, DeezerEntry.toImageUrl(data.imageId));
    }

    /**
     * Here only a null entry is skipped before the image id goes to DeezerEntry.toImageUrl.
     */
    private void loadArtistImage(DeezerEntry data) {
        if (data == null) return;
        loadImage(artistImage, DeezerEntry.toImageUrl(data.imageId));
    }

    /**
     * Only read when the back button is tapped, so it takes effect for any later back tap; see
     * pageMode for how the value is used.
     */
    public void setPageMode(int mode) {
        this.pageMode = mode;
    }

    /**
     * Runs once from onCreateView while rootView is new. Every section starts hidden (GONE) and
     * becomes visible only when its update method runs, so a section with no matching child in the
     * artist entry stays hidden.
     */
    @Override
    public void initViews() {
        headerView = rootView.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);
        titleText = (TextView) rootView.findViewById(R.id.vtitle);

        // With no artist entry yet, the title stays blank; showArtist does not refresh the title
        // when it replaces artistData.
        if (artistData == null) {
            titleText.setText("");
        } else {
            titleText.setText(artistData.title);
        }
        titleText.setFocusable(true);
        titleText.setFocusableInTouchMode(true);

        backButton = (Button) rootView.findViewById(R.id.vback);

        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(rootView);

        if (null != moreButton) {
            Drawable dr = WAApplication.appInstance.getResources().getDrawable(R.drawable.select_icon_more);
            dr = SkinResources.wrapDrawable(dr);
            ColorStateList csl = SkinResources.createColorStateList(ThemeColors.iconColor, ThemeColors.iconPressedColor);
            if (null != csl && null != dr) {
                Drawable moredrawable = SkinResources.tintDrawable(dr, csl);

                moreButton.setTextColor(csl);
                moreButton.setBackground(moredrawable);
            }
        }

        artistHeaderLayout = (RelativeLayout) rootView.findViewById(R.id.artist_header_layout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) artistHeaderLayout.getLayoutParams();
        int width = WAApplication.appInstance.screenWidth;
        // The header is made as tall as the screen is wide: a 1080 px wide screen gives a header
        // 1080 px tall.
        params.height = width;
        artistHeaderLayout.setLayoutParams(params);

        trackImage = (ImageView) rootView.findViewById(R.id.track_image);
        artistImage = (RoundImageView) rootView.findViewById(R.id.artist_image);

        artistMixButton = (Button) rootView.findViewById(R.id.artist_mix);
        artistMixButton.setText(SkinResources.getString("deezer_Artist_Mix"));

        tracksLayout = (LinearLayout) rootView.findViewById(R.id.layout_genre_tracks);
        tracksLayout.setVisibility(View.GONE);

        tracksButton = (Button) rootView.findViewById(R.id.btn_tracks);
        // Each "see all" label is the skin string with " >" appended.
        String t = SkinResources.getString(WAApplication.appInstance, 0, "deezer_See_all");
        tracksButton.setText(t + " >");
        tracksTitle = (TextView) rootView.findViewById(R.id.txt_tracks);
        tracksTitle.setText(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Top_Tracks"));
        tracksList = (ExpendListView) rootView.findViewById(R.id.vlist_tracks);
        tracksList.setDivider(null);
        tracksList.setFocusable(false);

        emptyTracks = (TextView) rootView.findViewById(R.id.empty_tracks);
        emptyTracks.setText(SkinResources.getString(WAApplication.appInstance, 0, "deezer_No_tracks_are_currently_available_"));

        tracksAdapter = new TrackListAdapter(this);
        // Ten is also the number of placeholder AlbumInfo entries handed to PlayService when a
        // track row is tapped.
        tracksAdapter.setMaxCount(10);
        tracksList.setAdapter(tracksAdapter);

        albumsLayout = (LinearLayout) rootView.findViewById(R.id.layout_genre_albums);
        albumsLayout.setVisibility(View.GONE);
        emptyAlbums = (TextView) rootView.findViewById(R.id.empty_albums);
        emptyAlbums.setText(SkinResources.getString(WAApplication.appInstance, 0, "deezer_No_albums_are_currently_available_"));

        albumsButton = (Button) rootView.findViewById(R.id.btn_albums);
        t = SkinResources.getString(WAApplication.appInstance, 0, "deezer_See_all");
        albumsButton.setText(t + " >");
        albumsTitle = (TextView) rootView.findViewById(R.id.txt_albums);
        albumsTitle.setText(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Albums"));

        albumsGrid = (ExpendGridView) rootView.findViewById(R.id.vgrid_albums);
        albumsGrid.setFocusable(false);
        // Both grids use two columns, no vertical spacing, and GridDimens side padding on the left
        // and right only.
        albumsGrid.setNumColumns(2);
        albumsGrid.setHorizontalSpacing(GridDimens.horizontalSpacing);
        albumsGrid.setVerticalSpacing(0);
        albumsGrid.setPadding(GridDimens.sidePadding, 0, GridDimens.sidePadding, 0);

        albumsAdapter = new AlbumGridAdapter(this);
        albumsAdapter.setMaxCount(4);
        albumsGrid.setAdapter(albumsAdapter);

        similarArtistsLayout = (LinearLayout) rootView.findViewById(R.id.layout_genre_artists);
        similarArtistsLayout.setVisibility(View.GONE);
        emptySimilar = (TextView) rootView.findViewById(R.id.empty_similar);
        emptySimilar.setText(SkinResources.getString(WAApplication.appInstance, 0, "deezer_No_similar_artists_are_available_"));

        similarArtistsButton = (Button) rootView.findViewById(R.id.btn_artists);
        t = SkinResources.getString(WAApplication.appInstance, 0, "deezer_See_all");
        similarArtistsButton.setText(t + " >");
        similarArtistsTitle = (TextView) rootView.findViewById(R.id.txt_artists);
        similarArtistsTitle.setText(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Similar_Artists"));

        similarArtistsGrid = (ExpendGridView) rootView.findViewById(R.id.vgrid_artists);
        similarArtistsGrid.setFocusable(false);
        similarArtistsGrid.setNumColumns(2);
        similarArtistsGrid.setVerticalSpacing(0);
        similarArtistsGrid.setHorizontalSpacing(GridDimens.horizontalSpacing);
        similarArtistsGrid.setPadding(GridDimens.sidePadding, 0, GridDimens.sidePadding, 0);
        similarArtistsAdapter = new ArtistGridAdapter(this);
        similarArtistsAdapter.setMaxCount(4);
        similarArtistsGrid.setAdapter(similarArtistsAdapter);
    }

    /**
     * Makes the tracks section visible in both cases. With no items it shows the empty text, hides
     * the "see all" button with INVISIBLE so the row keeps its space, clears the adapter and
     * resets the header image to the bundled default artwork. Otherwise it hands the items to the
     * adapter. It is synchronized on the fragment, like the other two update methods.
     */
    private synchronized void updateTracks(DeezerEntry data, boolean reload) {
        if (data == null) return;

        // An entry counts as empty when its content or item list is null or the list size is zero.
        boolean hasData = data.content != null && data.content.items != null && data.content.items.size() > 0;

        tracksLayout.setVisibility(View.VISIBLE);

        if (!hasData) {
            tracksButton.setVisibility(View.INVISIBLE);
            trackImage.setBackgroundResource(R.drawable.defaultrahpsodyartwork_deezer_002);
            tracksAdapter.setItems(null);
            emptyTracks.setVisibility(View.VISIBLE);
        } else {
            tracksButton.setVisibility(View.VISIBLE);
            tracksAdapter.setItems(data.content.items);
            emptyTracks.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the entry at once so the "see all" button and track taps can use it, loads the header
     * artwork from the first track, and posts the list update 300 ms later. Albums and similar
     * artists wait 500 ms, so tracks fill in first.
     */
    private void setTopTracks(final DeezerEntry data) {
        if (data == null) return;

        topTracksData = data;

        if (data.content != null) {
            if (data.content.items != null && data.content.items.size() > 0) {
                loadTrackImage(data.content.items.get(0));
            }
        }

        // The runnable uses the captured data rather than topTracksData, so a later call with
        // another entry does not change what this posted update shows.
        handler.postDelayed(new Runnable() {
            public void run() {
                updateTracks(data, true);
            }
        }, 300);
    }

    private synchronized void updateAlbums(DeezerEntry data, boolean reload) {
        if (data == null) return;

        boolean hasData = data.content != null && data.content.items != null && data.content.items.size() > 0;

        albumsLayout.setVisibility(View.VISIBLE);
        if (!hasData) {
            albumsButton.setVisibility(View.INVISIBLE);
            albumsAdapter.setItems(null);
            emptyAlbums.setVisibility(View.VISIBLE);
        } else {
            albumsButton.setVisibility(View.VISIBLE);
            albumsAdapter.setItems(data.content.items);
            emptyAlbums.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern as setTopTracks without the image step: keep the entry for the "see all"
     * button, then post the grid update 500 ms later.
     */
    private void setAlbums(final DeezerEntry data) {
        if (data == null) return;

        albumsData = data;

        handler.postDelayed(new Runnable() {
            public void run() {
                updateAlbums(data, true);
            }
        }, 500);
    }

    private synchronized void updateSimilarArtists(DeezerEntry data, boolean reload) {
        if (data == null) return;

        boolean hasData = data.content != null && data.content.items != null && data.content.items.size() > 0;

        similarArtistsLayout.setVisibility(View.VISIBLE);
        if (!hasData) {
            similarArtistsButton.setVisibility(View.INVISIBLE);
            similarArtistsAdapter.setItems(null);

            emptySimilar.setVisibility(View.VISIBLE);
        } else {
            similarArtistsButton.setVisibility(View.VISIBLE);
            similarArtistsAdapter.setItems(data.content.items);
            emptySimilar.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the related-artists entry for the "see all" button and posts the grid update 500 ms
     * later.
     */
    private void setSimilarArtists(final DeezerEntry data) {
        if (data == null) return;

        similarArtistsData = data;

        handler.postDelayed(new Runnable() {
            public void run() {
                updateSimilarArtists(data, true);
            }
        }, 500);
    }

    /**
     * An entry with the same url as the current mix entry is ignored, so a repeated render keeps
     * the first object; a different url replaces it.
     */
    private void setMixArtist(DeezerEntry data) {
        if (data == null) return;
        if (mixArtistData != null && mixArtistData.url.equals(data.url)) return;
        mixArtistData = data;
    }

    /**
     * queryOnly marks the call made from onResume with the cached result while the fetch is still
     * running. A null cache then leaves the loading dialog up for ArtistLoadCallback to close,
     * while a null entry with queryOnly false closes it. An entry with no children closes the
     * dialog even for a cached entry and keeps the previous artistData.
     */
    private void showArtist(DeezerEntry data, boolean queryOnly) {
        if (data == null) {
            if (!queryOnly) WAApplication.appInstance.showLoading(getActivity(), false, null);
            return;
        }

        if (data.content == null || data.content.items == null || data.content.items.size() == 0) {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            return;
        }
        // From here the entry replaces artistData, so later onResume calls find its children and
        // render without fetching.
        artistData = data;
        loadArtistImage(artistData);

        // route each child section to its view by the uri pattern
        List<DeezerEntry> childrens = data.content.items;
        for (int i = 0; i < childrens.size(); ++i) {
            DeezerEntry child = childrens.get(i);
            if (child == null) continue;
            // Ids are lowercased and tested in this order, and each child goes to the first
            // pattern it matches: "Artist.42.Tracks" becomes "artist.42.tracks" and goes to
            // setTopTracks, "artist.42.albums" to setAlbums, "artist.42.related" to
            // setSimilarArtists. The mix pattern uses a colon, so "artist:42" goes to
            // setMixArtist, and ids matching none are skipped.
            if (child.id.toLowerCase().matches(".*[a][r][t][i][s][t][.][0-9]+[.][t][r][a][c][k][s].*")) {
                setTopTracks(child);
            } else if (child.id.toLowerCase().matches(".*[a][r][t][i][s][t][.][0-9]+[.][a][l][b][u][m][s].*")) {
                setAlbums(child);
            } else if (child.id.toLowerCase().matches(".*[a][r][t][i][s][t][.][0-9]+[.][r][e][l][a][t][e][d].*")) {
                setSimilarArtists(child);
            } else if (child.id.toLowerCase().matches(".*[a][r][t][i][s][t][:][0-9]+.*")) {
                setMixArtist(child);
            }
        }

        // mixArtistData keeps an earlier entry when the new children hold no mix child, so in that
        // case the button stays visible.
        if (mixArtistData == null) {
            artistMixButton.setVisibility(View.GONE);
        } else {
            artistMixButton.setVisibility(View.VISIBLE);
        }

        WAApplication.appInstance.showLoading(getActivity(), false, null);
    }

    /**
     * Call this before the fragment's views are built. An entry with the same url as the current
     * one is ignored, so the existing object and any children already loaded are kept; the
     * similar-artist grid uses this to hand a new instance its artist.
     */
    public void setArtist(DeezerEntry data) {
        if (data == null) return;
        if (artistData == null || !artistData.url.equals(data.url)) {
            artistData = data;
        }
    }

    /**
     * Opened by the more button for the shown artist, and needs a non-empty action list. It sets
     * the album list to the one converted entry, hides menu items 5, 6 and 7 and shows the popup
     * at once, after asking checkFavorite to refetch the entry under position -2.
     */
    private void showRelatedAlbums(DeezerEntry data) {
        if (data == null) return;
        if (data.actions == null || data.actions.size() == 0) return;

        AlbumInfo album = DeezerAlbumInfo.convert(data);
        setAlbumList(Arrays.asList(album), 0);

        updateMenuState(data.actions);
        setMenuVisible(false, 5, 6, 7);
        checkFavorite(data, -2);

        showOptionsPopup(rootView);
    }

    /**
     * One listener serves the back, more and mix buttons and the three "see all" buttons, telling
     * them apart by identity against the stored fields.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backButton) {
                if (AppConfig.pagerBackEnabled && pageMode == 1)
                    ((MusicContentPagersActivity) getActivity()).goBack(true);
                else FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                showRelatedAlbums(artistData);
            } else if (v == artistMixButton) {
                if (mixArtistData == null) return;

                // The mix plays as one source named after the artist, with the mix url as its
                // search url and a single placeholder AlbumInfo.
                SourceItemBase source = new SourceItemBase();
                source.Name = artistData.title;
                source.Source = "Deezer";
                source.SearchUrl = mixArtistData.url;
                // isLogin is 1 only when user info exists and its msg equals "Auto_Define"; no
                // user info or any other msg gives 0, and userID is set only when user info
                // exists.
                if (DeezerAccountManager.getInstance().getUserInfo() != null) {
                    source.userID = DeezerAccountManager.getInstance().getUserInfo().user_name;
                    if (DeezerAccountManager.getInstance().getUserInfo().msg != null && DeezerAccountManager.getInstance().getUserInfo().msg.equals("Auto_Define")) {
                        source.isLogin = 1;
                    } else source.isLogin = 0;
                } else {
                    source.isLogin = 0;
                }
                source.sourceVersion = "1.0";

                // In alarm mode the source goes to AlarmMusicHelper with LastPlayIndex "1" instead
                // of playing; otherwise playback starts at index 0 and the play view opens.
                if (alarmMode) {
                    source.LastPlayIndex = "1";
                    AlarmMusicHelper.selectMusic((AlarmMusicSelectActivity) getActivity(), source, Arrays.asList(new AlbumInfo[] {new AlbumInfo()}));
                } else {
                    PlayService.play(source, Arrays.asList(new AlbumInfo[] {new AlbumInfo()}), 0);
                    showPlayView(true);
                }

            } else if (v == tracksButton) {
                // Each "see all" button opens a list page with its header shown, the section title
                // upper-cased and the entry its set method stored, passing true to
                // replaceFragment.
                FragDeezerTracks frag = new FragDeezerTracks();
                frag.setShowHeader(true);
                String title = SkinResources.getString(WAApplication.appInstance, 0, "deezer_Top_Tracks");
                frag.setTitle(title.toUpperCase());
                frag.setDeezerEntry(topTracksData);
                replaceFragment(getActivity(), R.id.vfrag, frag, true);

            } else if (v == albumsButton) {
                FragDeezerAlbums frag = new FragDeezerAlbums();
                frag.setShowHeader(true);
                String title = SkinResources.getString(WAApplication.appInstance, 0, "deezer_Albums");
                frag.setTitle(title.toUpperCase());
                frag.setEntry(albumsData);
                replaceFragment(getActivity(), R.id.vfrag, frag, true);

            } else if (v == similarArtistsButton) {
                FragDeezerArtists frag = new FragDeezerArtists();
                frag.setShowHeader(true);
                String title = SkinResources.getString(WAApplication.appInstance, 0, "deezer_Similar_Artists");
                frag.setTitle(title.toUpperCase());
                frag.setEntry(similarArtistsData);
                replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        }
    };

    /**
     * Runs once after initViews, whose views it wires; the order set in onCreateView keeps every
     * field here non-null.
     */
    @Override
    public void bindListeners() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);

        artistMixButton.setOnClickListener(clickListener);
        // pull the mix button up so it straddles the header's bottom edge
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) artistMixButton.getLayoutParams();
                // The negative top margin equals half the button height, so a button 80 px high
                // gets -40 px. It is recomputed on every layout pass and follows any height
                // change. Until the first measure the height is 0, and so is the margin.
                // Set only when it changes: setting the params asks for another layout pass,
                // which calls this again (it re-laid out forever).
                if (p.topMargin == -artistMixButton.getHeight() / 2) return;
                p.topMargin = -artistMixButton.getHeight() / 2;
                artistMixButton.setLayoutParams(p);
            }
        });

        tracksButton.setOnClickListener(clickListener);
        // A track row needs a stream url: a row without one shows a toast and returns. Otherwise
        // the source names the whole top-tracks entry, and position selects the track within it.
        tracksAdapter.setOnItemClickListener(new AdapterCallbacks.ItemClickListener<DeezerEntry>() {
            @Override
            public void onItemClick(int position, List<DeezerEntry> datas) {
                if (datas.get(position) == null) return;
                if (datas.get(position).streamUrl == null) {
                    String prompt = SkinResources.getString(WAApplication.appInstance, 0, "deezer_This_track_is_not_available_");
                    WAApplication.appInstance.showToast(getActivity(), true, prompt);
                    return;
                }

                List<AlbumInfo> albumInfoList = new ArrayList<>();
                SourceItemBase source = new SourceItemBase();
                source.Name = topTracksData.title;
                source.Source = "Deezer";
                source.SearchUrl = topTracksData.url;

                // Ten placeholders are added whatever the number of rows, and position is passed
                // as the index into them.
                for (int i=0;i< 10;++i){
                    albumInfoList.add(new AlbumInfo());
                }

                if (DeezerAccountManager.getInstance().getUserInfo() != null) {
                    source.userID = DeezerAccountManager.getInstance().getUserInfo().user_name;
                    if (DeezerAccountManager.getInstance().getUserInfo().msg != null && DeezerAccountManager.getInstance().getUserInfo().msg.equals("Auto_Define")) {
                        source.isLogin = 1;
                    } else source.isLogin = 0;
                } else {
                    source.isLogin = 0;
                }
                source.sourceVersion = "1.0";

                if (alarmMode) {
                    // The alarm index is one-based: tapping the third row (position 2) stores "3".
                    source.LastPlayIndex = position + 1 + "";
                    AlarmMusicHelper.selectMusic((AlarmMusicSelectActivity) getActivity(), source, Arrays.asList(new AlbumInfo[] {new AlbumInfo()}));
                } else {
                    PlayService.play(source, albumInfoList, position);
                    showPlayView(true);
                }
            }
        });

        // A long press opens the options popup for one track. Menu items 6 and 7 are shown, the
        // item's actions set the menu state, and watchFavoriteStatus follows the row. A track with
        // no stream url shows item 5 but disables it, and any other track leaves it to
        // updateMenuVisibility.
        tracksAdapter.setOnItemLongClickListener(new AdapterCallbacks.ItemLongClickListener<DeezerEntry>() {
            @Override
            public void onItemLongClick(int position, List<DeezerEntry> datas) {
                if (datas == null) return;
                if (datas.get(position) == null) return;

                DeezerEntry item = datas.get(position);
                List<AlbumInfo> albumInfo = Arrays.asList(new AlbumInfo[] {DeezerAlbumInfo.convert(item)});
                setAlbumList(albumInfo, 0);

                setMenuVisible(true, 6, 7);

                updateMenuState(item.actions);
                watchFavoriteStatus(datas, position);

                if (item.streamUrl == null) {
                    setMenuVisible(true, 5);
                    setMenuEnabled(5, false);
                } else {
                    updateMenuVisibility();
                }

                showOptionsPopup(rootView);
            }
        });

        albumsButton.setOnClickListener(clickListener);
        albumsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's item list, and the entry found there is
                // handed to the album detail page.
                List<DeezerEntry> InfoList = albumsAdapter.getItems();
                DeezerEntry albumInfo = InfoList.get(position);

                FragDeezerAlbumDetail frag = new FragDeezerAlbumDetail();
                frag.setAlbum(albumInfo);

                replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        });

        similarArtistsButton.setOnClickListener(clickListener);
        similarArtistsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Opens a fresh instance of this fragment for the tapped related artist, which
                // loads that artist in its own onResume.
                List<DeezerEntry> InfoList = similarArtistsAdapter.getItems();
                DeezerEntry artist = InfoList.get(position);

                FragDeezerArtistDetail frag = new FragDeezerArtistDetail();
                frag.setArtist(artist);
                replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        });

    }

    /**
     * Each view is null-checked, so this can run before initViews without failing; the three
     * section titles and three "see all" buttons all get the theme title color.
     */
    @Override
    public void applyTheme() {
        if (albumsTitle != null) {
            albumsTitle.setTextColor(ThemeColors.titleColor);
        }
        if (similarArtistsTitle != null) {
            similarArtistsTitle.setTextColor(ThemeColors.titleColor);
        }
        if (tracksTitle != null) {
            tracksTitle.setTextColor(ThemeColors.titleColor);
        }
        if (albumsButton != null) {
            albumsButton.setTextColor(ThemeColors.titleColor);
        }
        if (similarArtistsButton != null) {
            similarArtistsButton.setTextColor(ThemeColors.titleColor);
        }
        if (tracksButton != null) {
            tracksButton.setTextColor(ThemeColors.titleColor);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is kept across calls, so a returning fragment reuses its views and listeners
        // instead of inflating again. The three setup steps run once in this order, because
        // bindListeners and applyTheme use views found by initViews.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_deezer_artist_detail, null);
            initViews();
            bindListeners();
            applyTheme();
        }

        return rootView;
    }

    /**
     * Success renders through showArtist with queryOnly false, which closes the loading dialog; a
     * null result returns at once and leaves the dialog up.
     */
    class ArtistLoadCallback implements DeezerApi.ResultCallback<DeezerEntry> {
        private int retryCount = 0;

        @Override
        public void onSuccess(DeezerEntry result) {
            if (result == null) return;
            retryCount = 0;
            showArtist(result, false);
        }

        @Override
        public void onFailure(Throwable t) {
            // Up to 3 retries, so 4 requests in all, before the loading dialog is dismissed and
            // loginAndRun runs. One callback instance is reused across resumes, so the count is
            // reset by a non-null success or on giving up.
            ++retryCount;
            if (retryCount <= 3) {
                // Each retry reuses this callback and reads artistData.url again at the time of
                // the retry.
                DeezerApi.fetchEntry(artistData.url, this);
            } else {
                retryCount = 0;
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                AppLogger.error("MUZO-UI", "Deezer FragDeezerArtistDetail中获取artistDetail失败超过3次");
                loginAndRun(null);
            }
        }
    }

    /**
     * Created in onResume the first time a fetch is needed, and kept on the fragment after that.
     */
    ArtistLoadCallback artistCallback = null;

    /**
     * Renders from artistData when it already holds children, and otherwise shows the loading
     * dialog and starts a fetch; with no artist set, or an empty url, nothing more happens after
     * super.onResume.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (artistData == null) return;
        // The artist image loads before any data check, so it appears even while the fetch runs.
        loadArtistImage(artistData);
        if (artistData.content != null) {
            if (artistData.content.items != null && artistData.content.items.size() != 0) {
                showArtist(artistData, false);
                return;
            }
        }

        String url = artistData.url;
        if (url.isEmpty()) return;

        if (artistCallback == null) {
            artistCallback = new ArtistLoadCallback();
        }
        // 第一步：显示等待界面
        String s = SkinResources.getString(WAApplication.appInstance, 0, "deezer_Loading____");
        showLoading(s, true, 15000);
        // 第二步：调用接口获取数据
        DeezerEntry cache = DeezerApi.fetchEntry(url, artistCallback);
        // 第三步：调用更新界面
        showArtist(cache, true);
    }

    /**
     * When a TYPE_FRAGMENT_HIDE menu message arrives, the track list redraws from its current
     * items through a runnable posted to the handler, after the base class has handled the
     * message.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            MessageMenuObject msg = (MessageMenuObject) data;
            if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tracksAdapter != null) tracksAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Refetches an entry to learn its current actions for the options popup. position is the index
     * written to currentIndex when the check started, and a reply for any other index is dropped.
     */
    class FavoriteCheckCallback implements DeezerApi.ResultCallback<DeezerEntry> {
        private int retryCount = 0;
        private DeezerEntry artist;
        private int position;

        public FavoriteCheckCallback(DeezerEntry data, int position) {
            artist = data;
            this.position = position;
        }

        @Override
        public void onSuccess(DeezerEntry result) {
            if (result == null) return;
            retryCount = 0;
            if (result.actions == null || result.actions.size() == 0) return;
            // The reply is dropped when a dialog exists but is no longer showing; with no dialog
            // at all, the update goes on.
            if (optionsDialog != null && !optionsDialog.isShowing()) return;

            if (currentIndex != position) return;

            // Copies the fresh actions onto the original entry object, so later menus built from
            // that same object see them.
            artist.actions = result.actions;

            List<AlbumInfo> albumInfo = Arrays.asList(new AlbumInfo[] {DeezerAlbumInfo.convert(artist)});
            setAlbumList(albumInfo, 0);

            updateMenuState(artist.actions);
            showOptionsPopup(rootView);
        }

        @Override
        public void onFailure(Throwable t) {
            // Gives up after 3 failed retries, like ArtistLoadCallback, but each check creates its
            // own instance, so the count is never reset here.
            ++retryCount;
            if (retryCount <= 3) {
                DeezerApi.fetchEntry(artist.url, this);
            } else {
                AppLogger.error("MUZO-UI", "Deezer FragDeezerArtistDetail中判断artist的Favorite状态失败超过3次");
                loginAndRun(null);
            }
        }
    }

    /**
     * Starts a refetch only when one of the entry's actions contains favorite.insert or
     * favorite.remove, ignoring case, and the url is not empty. An entry with no actions does
     * nothing.
     */
    private void checkFavorite(DeezerEntry data, int position) {
        if (data == null) return;

        if (data.actions != null && data.actions.size() != 0) {
            boolean hasAction = false;
            for (int i = 0; i < data.actions.size(); ++i) {
                DeezerEntry child = data.actions.get(i);
                if (child.action.toLowerCase().contains("favorite.insert") || child.action.toLowerCase().contains("favorite.remove")) {
                    hasAction = true;
                }
            }

            if (!hasAction) return;
            if (StringUtils.isEmpty(data.url)) {
                return;
            }
            // currentIndex is set before the request, so a reply from an earlier check carrying a
            // different position is dropped in onSuccess.
            currentIndex = position;
            DeezerApi.fetchEntry(data.url, new FavoriteCheckCallback(data, position));
        }
    }
}
