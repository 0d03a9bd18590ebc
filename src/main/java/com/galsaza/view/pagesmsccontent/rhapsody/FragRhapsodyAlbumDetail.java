/*
 * Shows one album's details and tracks in a pull-to-refresh list with two header views: one with
 * the cover and option, preset and play buttons, and one with name, genre, artist, release date
 * and label. The caller sets the album (and optionally member mode and a track id to select)
 * before the view is created. onCreateView then runs initViews, which builds the headers and
 * adapter, and bindListeners. loadContent fetches the album after a short delay, plus the member
 * track list in member mode, and the callbacks fill the adapter, the info header, the scroll
 * position and the play button. Playing either hands a source item carrying a track-listing URL to
 * the play service or, in alarm mode, hands a queue item to the alarm selection activity.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.pulltorefresh.library.view.PTRListView;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.rhapsody.ApiUrls;
import com.galsaza.action.rhapsody.ListCallback;
import com.galsaza.action.rhapsody.NapsterApi;
import com.galsaza.action.rhapsody.RhapsodyAccountManager;
import com.galsaza.adapter.rhapsody.RhapsodyPageLoader;
import com.galsaza.adapter.rhapsody.RhapsodyTrackAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.rhapsody.NapsterSourceItem;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.service.PlayService;
import com.galsaza.utils.AnimationUtils2;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import config.AppConfig;
import config.ThemeColors;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragRhapsodyAlbumDetail extends FragRhapsodyBase {
    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;
    /**
     * Set through setAlbum before the views exist; initHeader attaches no headers or adapter while
     * it is null, and in catalog mode AlbumCallback replaces it with the fetched album.
     */
    private RhapsodyAlbum album = null; // the selected album
    /**
     * Looked up by id in scrollToSelectedTrack after tracks load; scrolling is skipped when
     * StringUtils.isEmpty reports it empty.
     */
    private String selectedTrackId = null; // the selected track in album
    private boolean memberMode = false; // false: catalog, true: member data
    private FragRhapsodyMemberData memberData;
    /**
     * addTrackToPlaylist reads this to tell the album-level menu from a track-level one;
     * showAlbumOptions sets it, while the track menu and a finished album add clear it.
     */
    private boolean addToPlaylistPending = false; // true after the album options menu was opened
    // UI fields in listHeader
    private View listHeader = null;
    private Button optionButton = null;
    private Button presetButton = null;
    private ImageView playButton = null;
    private ImageView headerImage = null;
    // UI fields in infoHeader
    private View infoHeader = null;
    private TextView nameText = null;
    private TextView tagText = null;
    private ImageButton viewMoreButton = null;
    private TextView artistText = null;
    private TextView releaseDateText = null;
    private TextView labelText = null;
    private LayoutInflater inflater = null;
    private RhapsodyTrackAdapter trackAdapter = null;

    /**
     * Called by the adapter's page loader with the tracks to show and the index of the chosen one;
     * each track becomes an AlbumInfo for the shared options menu and a track-level menu is shown.
     * selectedId must be a valid index into showList, since it is passed to get directly.
     */
    RhapsodyPageLoader.PageLoadListener pageLoadListener = new RhapsodyPageLoader.PageLoadListener() {
        @Override
        public void onPageLoaded(final int selectedId, List<RhapsodyTrack> showList) {
            if (showList == null || showList.size() == 0) {
                return;
            }
            List<AlbumInfo> albumList = new ArrayList<AlbumInfo>();

            for (RhapsodyTrack track : showList) {
                albumList.add(RhapsodyAlbumInfo.convert(track, getSourceName()));
            }
            setAlbumList(albumList, selectedId);

            // Menu items for a single track: 2 and 10 are shown, 9, 13 and 14 are hidden.
            setMenuItemVisible(2, true);

            updateTrackPresetMenu(showList.get(selectedId));
            updateTrackLibraryMenu(showList.get(selectedId));
            loadTrackPresetState(showList.get(selectedId));
            loadTrackLibraryState(showList.get(selectedId));
            updateSongListOption();
            setMenuItemVisible(9, false);
            setMenuItemVisible(10, true);
            setMenuItemVisible(13, false);
            setMenuItemVisible(14, false);
            // Clearing the flag makes a later addTrackToPlaylist run the base track behaviour
            // instead of the whole-album playlist picker.
            addToPlaylistPending = false;

            showOptionsPopup(rootView);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v == backButton) {
                // With the content pager, an empty back stack means this is the first page, so the
                // host activity, which must be MusicContentPagersActivity, closes its pages
                // instead of popping a fragment.
                if (AppConfig.contentPagerEnabled) {
                    FragmentManager mfm = getActivity().getSupportFragmentManager();
                    Log.i("MYCHA", "count=" + mfm.getBackStackEntryCount());
                    if (mfm.getBackStackEntryCount() <= 0)
                        ((MusicContentPagersActivity) getActivity()).closePages(true);
                    else
                        FragmentNavigator.goBack(getActivity());
                } else
                    FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                FragRhapsodySearch fragment = new FragRhapsodySearch();
                FragRhapsodyBase.addFragment(getActivity(), R.id.vfrag, fragment, true);
            } else if (v == viewMoreButton) {
                // Without an artist there is no detail page to open, so the click is ignored.
                if (album.artist == null)
                    return;
                FragRhapsodyArtistDetail fragment = new FragRhapsodyArtistDetail();
                fragment.setArtist(album.artist);
                FragRhapsodyBase.addFragment(getActivity(), R.id.vfrag,
                        fragment, true);
            } else if (v == optionButton) {
                showAlbumOptions();
            } else if (v == playButton) {
                playAlbum();
            } else if (v == presetButton) {
                saveAsPreset();
            }
        }
    };

    /**
     * Receives the album requested in loadContent. In catalog mode the fetched album replaces the
     * field and feeds the adapter. In member mode the album from setAlbum is kept, because
     * TrackCallback supplies its tracks, and only the label is copied over.
     */
    class AlbumCallback implements com.galsaza.action.rhapsody.AlbumCallback<RhapsodyAlbum, String> {
        private int errorCount = 0;

        @Override
        public void onSuccess(RhapsodyAlbum result, String respString) {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            errorCount = 0;
            if (memberMode) {
                // keep the member album, take over its label and refresh the track list
                album.label = result.label;
                // album.tracks can still be null here when the member track request has not
                // answered yet; TrackCallback then fills the adapter itself.
                if (album.tracks != null)
                    updateTrackList(album.tracks);
            } else {
                album = result;
                trackAdapter.setData(result.tracks);
            }
            // The header always shows the fetched result, even in member mode, where the field
            // keeps the member album.
            showAlbumInfo(result);
            scrollToSelectedTrack(result);
            // Called only to set the play button when this album is already playing; the returned
            // boolean is not used.
            isCurrentlyPlaying(result.tracks);
        }

        @Override
        public void onFailure(Throwable error, String errorMessage) {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            ++errorCount;
            // The info header stays hidden after a failed fetch, so no empty album details are
            // shown.
            infoHeader.setVisibility(View.INVISIBLE);
            if (errorCount >= 3) {
                // something wrong
            }
        }
    }

    /**
     * Used only in member mode: the fetched list is stored on the album, so playAlbum, item clicks
     * and addTrackToPlaylist all work from these tracks.
     */
    class TrackCallback implements ListCallback<RhapsodyTrack> {
        private int errorCount = 0;

        @Override
        public void onFailure(Throwable error) {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            ++errorCount;
            if (errorCount >= 3) {
                // something wrong
            }
        }

        @Override
        public void onSuccess(List<RhapsodyTrack> list) {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            errorCount = 0;
            album.tracks = list;
            trackAdapter.setData(album.tracks);
            scrollToSelectedTrack(album);
            isCurrentlyPlaying(album.tracks);
        }
    }

    AlbumCallback albumCallback;

    TrackCallback trackCallback = null;

    /**
     * In alarm mode the album becomes an alarm source starting at its first track. Otherwise the
     * button toggles playback when this album is already playing on the current device, or else
     * starts the album.
     */
    private void playAlbum() {
        if (alarmMode) {
            if (album != null) {
                List<RhapsodyTrack> trackList = album.tracks;
                if (trackList != null && trackList.size() != 0) {
                    SourceItemBase sourceItem = new SourceItemBase();
                    sourceItem.Name = album.name;
                    sourceItem.Source = getSourceName();
                    // Member albums use the member track URL with only the album id; catalog
                    // albums use the catalog URL with the album id and a fixed second argument.
                    if (memberMode)
                        sourceItem.SearchUrl = String.format(ApiUrls.getMemberAlbumTracksUrl(), album.id);
                    else
                        sourceItem.SearchUrl = String.format(ApiUrls.getAlbumTracksUrl(), album.id,
                                "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
                    // Index 0 is passed, so the alarm starts from the first track.
                    playSourceItem(sourceItem, 0);
                }
            }
        } else {
            DeviceItem device = WAApplication.appInstance.currentDevice;
            if (device == null) {
                return;
            }

            DeviceInfoExt devInfoExt = device.devInfoExt;
            // When one of this album's tracks is the device's current track, the button pauses or
            // resumes instead of restarting the album.
            if (isCurrentlyPlaying(album.tracks)) {
                // it's now playing, toggle play state
                String status = devInfoExt.getDlnaPlayStatus();

                // STOPPED and PAUSED_PLAYBACK go to PLAYING through play(), and PLAYING goes to
                // PAUSED_PLAYBACK through pause(); any other status, such as TRANSITIONING, sends
                // no command and keeps its value.
                if (status.equals("STOPPED")) {
                    WAApplication.appInstance.getPlayController().play();
                    status = "PLAYING";
                } else if (status.equals("PLAYING")) {
                    WAApplication.appInstance.getPlayController().pause();
                    status = "PAUSED_PLAYBACK";
                } else if (status.equals("PAUSED_PLAYBACK")) {
                    WAApplication.appInstance.getPlayController().play();
                    status = "PLAYING";
                }
                // The status is written locally before the device reports it, so the button
                // changes at once.
                devInfoExt.setDlnaPlayStatusByLocal(status);
                updatePlayButton(status);
            } else {

                if(isPlaybackBlocked()) return;
                if (album == null) {
                    return;
                }
                List<RhapsodyTrack> trackList = album.tracks;
                if (trackList == null || trackList.size() == 0) {
                    return;
                }

                NapsterSourceItem sourceItem = new NapsterSourceItem();
                sourceItem.Name = album.name;
                sourceItem.Source = getSourceName();
                sourceItem.loginUserName = RhapsodyAccountManager.getInstance().getUserInfo(
                        pageTag, getSourceName()).username;
                if (memberMode)
                    sourceItem.SearchUrl = String.format(ApiUrls.getMemberAlbumTracksUrl(),
                            album.id);
                else
                    sourceItem.SearchUrl = String.format(ApiUrls.getAlbumTracksUrl(), album.id,
                            "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");

                RhapsodyGetUserInfoItem userItem = RhapsodyAccountManager
                        .getInstance().getUserInfo(getSourceName());
                // Only a stored user whose msg equals Auto_Define is sent as logged in with its
                // user id; every other case sends isLogin 0.
                if (userItem != null && userItem.msg != null
                        && userItem.msg.equals("Auto_Define")) {
                    sourceItem.isLogin = 1;
                    sourceItem.userID = userItem.username;
                } else {
                    sourceItem.isLogin = 0;
                }

                // The list holds a single empty AlbumInfo, so index 0 is the only valid choice; a
                // track click instead builds one placeholder per track.
                List<AlbumInfo> playList = Arrays.asList(new AlbumInfo[]{new AlbumInfo()});
                int selectedIndex = 0;

                PlayService.play(sourceItem, playList, selectedIndex, new Object[0]);
                showLoading(true);
            }
        }
    }

    /**
     * Fills a PresetModeItem with the same track URL playAlbum would use and the 500x500 cover
     * URL, zeroes the search position fields, leaves URL and metadata null, and passes it to
     * PubPresetFuc to store.
     */
    private void saveAsPreset() {
        if (album == null) {
            return;
        }

        PresetModeItem item = new PresetModeItem();
        item.activity = getActivity();
        item.parent = rootView;
        item.search_id = 0L;

        if (memberMode)
            item.searchUrl = String.format(ApiUrls.getMemberAlbumTracksUrl(),
                    album.id);
        else
            item.searchUrl = String.format(ApiUrls.getAlbumTracksUrl(), album.id,
                    "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");

        item.title = album.name;
        item.search_page = 0;
        item.page_count = 0;
        item.strImgUrl = String.format(
                "https://api.napster.com/imageserver/v2/albums/%s/images/500x500.png?montage=1x1",
                album.id);
        item.albumlist = null;

        item.queueName = album.name;
        item.sourceType = getSourceName();
        item.Url = null;
        item.Metadata = null;
        item.isRadio = false;
        item.loginUserName = RhapsodyAccountManager.getInstance().getUserInfo(
                pageTag, getSourceName()).username;
        PubPresetFuc pubPresetFuc = new PubPresetFuc();
        pubPresetFuc.doPresetAlbums(item);
    }

    /**
     * Both header views and their child fields are built before the album check, so the buttons
     * bindListeners uses are set even without an album; the headers and adapter are attached only
     * when an album was set.
     */
    private void initHeader() {
        listHeader = inflater.inflate(R.layout.rhapsody_header_layout, null);
        // The cover header spans the screen width and takes its height from the width_150
        // dimension.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                WAApplication.appInstance.screenWidth, resources.getDimensionPixelOffset(R.dimen.width_150));
        listHeader.setLayoutParams(params);
        headerImage = (ImageView) listHeader
                .findViewById(R.id.vcontent_header_img);

        optionButton = (Button) listHeader.findViewById(R.id.voption);
        optionButton.setVisibility(alarmMode ? View.INVISIBLE
                : View.VISIBLE);
        presetButton = (Button) listHeader.findViewById(R.id.vpreset);
        playButton = (ImageView) listHeader.findViewById(R.id.vplay);

        // The preset button is removed by configuration and in alarm mode.
        if (AppConfig.hidePreset || alarmMode) {
            presetButton.setVisibility(View.GONE);
        }

        infoHeader = inflater.inflate(R.layout.rhapsody_header1_layout, null);
        // Stays hidden until showAlbumInfo fills it, and is hidden again if the album fetch fails.
        infoHeader.setVisibility(View.INVISIBLE);
        nameText = (TextView) infoHeader.findViewById(R.id.name);
        tagText = (TextView) infoHeader.findViewById(R.id.tag);
        viewMoreButton = (ImageButton) infoHeader
                .findViewById(R.id.view_more);
        artistText = (TextView) infoHeader.findViewById(R.id.artist_name);
        releaseDateText = (TextView) infoHeader
                .findViewById(R.id.release_date);
        labelText = (TextView) infoHeader.findViewById(R.id.label);

        nameText.setTextColor(ThemeColors.titleColor);
        tagText.setTextColor(ThemeColors.secondaryTextColor);
        artistText.setTextColor(ThemeColors.secondaryTextColor);
        releaseDateText.setTextColor(ThemeColors.secondaryTextColor);
        labelText.setTextColor(ThemeColors.secondaryTextColor);

        // The view-more icon comes from the skin, tinted with the title colour; if either step
        // yields null, the layout's own background is kept.
        Drawable image = SkinResources.getDrawable(WAApplication.appInstance,0,"sourcehome_raphsody_002");
        if (image != null) {
            Drawable newImage = SkinResources.tintDrawable(WAApplication.appInstance, image, ThemeColors.titleColor);
            if (newImage != null) {
                viewMoreButton.setBackground(newImage);
            }
        }

        if (album == null) {
            return;
        }

        // Headers are added before setAdapter; the item click handler subtracts
        // getHeaderViewsCount to map rows back to track indices.
        listView.getRefreshableView().addHeaderView(listHeader);
        listView.getRefreshableView().addHeaderView(infoHeader);

        trackAdapter = new RhapsodyTrackAdapter();
        trackAdapter.setAlarmMode(alarmMode);
        trackAdapter.setPageLoadListener(pageLoadListener);
        listView.setAdapter(trackAdapter);

        loadHeaderImage();
    }

    private void loadHeaderImage() {
        if (album == null) {
            return;
        }
        String strUrl = String.format(
                "https://api.napster.com/imageserver/v2/albums/%s/images/500x500.png?montage=1x1",
                album.id);
        loadImage(headerImage, strUrl);
    }

    /**
     * Reuses the shared options popup for the whole album: the album is the only list entry, item
     * 2 stays visible, and items 0, 1 and 3 through 12 are hidden.
     */
    private void showAlbumOptions() {
        if (album == null) {
            return;
        }

        List<AlbumInfo> showList = new ArrayList<AlbumInfo>();
        showList.add(RhapsodyAlbumInfo.convert(album));
        setAlbumList(showList, 0);

        setMenuItemVisible(2, true);
        updateAlbumMenu(album);
        loadAlbumState(album);

        setMenuItemsVisible(false, 0, 1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);

        // Marks the popup as album-level, so a later addTrackToPlaylist opens the playlist picker
        // for the whole album.
        addToPlaylistPending = true;
        showOptionsPopup(rootView);
    }

    @Override
    protected void loadContent() {
        super.loadContent();

        // The loading indicator is shown with a 5000 ms value, and the requests start 150 ms later
        // through the handler; album must already be set, since album.id is read in the posted
        // runnable.
        showLoading(SkinResources.getString(WAApplication.appInstance,0, "napster_Loading____"), true, 5000L);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // load album
                if (albumCallback == null) {
                    // Callbacks are created once and reused, so their error counters carry across
                    // reloads.
                    albumCallback = new AlbumCallback();
                }

                if (memberMode) {
                    // member mode

                    // load tracks
                    if (trackCallback == null) {
                        trackCallback = new TrackCallback();
                    }
                    // Both requests are sent in member mode, and their answers can arrive in
                    // either order; AlbumCallback allows for this by not replacing the member
                    // album.
                    NapsterApi.getMemberAlbumTracks(pageTag, album.id, true, trackCallback);

                    // load album data
                    NapsterApi.getAlbum(album.id, albumCallback);
                } else {
                    // load album data
                    NapsterApi.getAlbum(album.id, albumCallback);
                }
            }
        }, 150L);

    }

    @Override
    protected void onAlbumAdded(RhapsodyAlbum selectedAlbum) {
        // Only member mode reacts: the page is popped and the member data fragment is told about
        // the added album. In catalog mode nothing happens.
        if (memberMode) {
            FragmentNavigator.goBack(getActivity());
            if (memberData != null) {
                memberData.onAlbumAdded(selectedAlbum);
            }
        }
    }

    // this must be called before initViews()
    public void setAlbum(RhapsodyAlbum album) {
        this.album = album;
    }

    /**
     * Linear search of the album's tracks for selectedTrackId; the index of the first match is
     * passed unchanged to setSelection. For example, an id equal to tracks.get(2).id gives
     * setSelection(2). With no match the list stays where it is.
     */
    public void scrollToSelectedTrack(RhapsodyAlbum album) {
        if (StringUtils.isEmpty(selectedTrackId))
            return;

        if (album == null || album.tracks == null
                || album.tracks.size() == 0) {
            return;
        }

        int trackNum = album.tracks.size();
        int selectedTrack = -1;
        for (int i = 0; i < trackNum; ++i) {
            RhapsodyTrack track = album.tracks.get(i);
            if (selectedTrackId.equals(track.id)) {
                selectedTrack = i;
                break;
            }
        }

        if (selectedTrack != -1) {
            listView.getRefreshableView().setSelection(selectedTrack);
        }
    }

    public void setSelectedTrackId(String trackId) {
        selectedTrackId = trackId;
    }

    /**
     * Fills the title bar and the info header. The first genre name is shown only when one exists,
     * the artist name only when an artist exists, the release date through formatDate, and an
     * empty label when none is set; the header is then made visible.
     */
    private void showAlbumInfo(RhapsodyAlbum album) {
        titleView.setText(album.name);

        nameText.setText(album.name);
        tagText.setVisibility(View.GONE);
        if (album.genres != null && album.genres.names != null
                && album.genres.names.size() > 0) {
            tagText.setText(album.genres.names.get(0));
            tagText.setVisibility(View.VISIBLE);
        }
        if (album.artist != null)
            artistText.setText(album.artist.name);
        releaseDateText
                .setText(SkinResources.getString(WAApplication.appInstance,0, "napster_Release_Date")
                        + ": " + formatDate(album.released));
        labelText.setText(SkinResources.getString(WAApplication.appInstance,0, "napster_Label")
                + ": " + (album.label == null ? "" :
                album.label));

        infoHeader.setVisibility(View.VISIBLE);
    }

    private void updateTrackList(List<RhapsodyTrack> list) {
        trackAdapter.setData(list);
    }

    View headerView;

    /**
     * Must run after rootView is inflated and after setAlbum, because initHeader needs the album
     * to attach the headers and adapter.
     */
    @Override
    public void initViews() {
        headerView = rootView.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        titleView.setText(album == null ? "" : album.name);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(rootView);
        listView = (PTRListView) rootView.findViewById(R.id.vlist);
        listView.getRefreshableView()
                .setDivider(new ColorDrawable(resources
                        .getColor(R.color.vlist_sperator_gray)));
        // The divider colour is set, but with height 0 no divider is drawn.
        listView.getRefreshableView().setDividerHeight(0);

        initHeader();
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        viewMoreButton.setOnClickListener(clickListener);
        optionButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        presetButton.setOnClickListener(clickListener);

        // Track clicks start playback in the album's context from the clicked track, or pick it as
        // an alarm source in alarm mode.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if(isPlaybackBlocked()) return;
                // Removes the header rows from the position, so header clicks turn negative and
                // are dropped below. For example, with two header rows, row 3 becomes track index
                // 1.
                position -= listView.getRefreshableView()
                        .getHeaderViewsCount();

                if (album == null || album.tracks == null
                        || album.tracks.size() == 0) {
                    return;
                }

                if (position < 0 || position >= album.tracks.size()) {
                    return;
                }

                NapsterSourceItem sourceItem = new NapsterSourceItem();
                sourceItem.Name = album.name;
                sourceItem.Source = getSourceName();
                sourceItem.loginUserName = RhapsodyAccountManager.getInstance().getUserInfo(
                        pageTag, getSourceName()).username;
                if (memberMode)
                    sourceItem.SearchUrl = String.format(ApiUrls.getMemberAlbumTracksUrl(),
                            album.id);
                else
                    sourceItem.SearchUrl = String.format(ApiUrls.getAlbumTracksUrl(), album.id,
                            "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");

                if (alarmMode) {
                    // alarm source selection
                    playSourceItem(sourceItem, position);
                } else {
                    // play on the device
                    RhapsodyGetUserInfoItem userItem = RhapsodyAccountManager
                            .getInstance().getUserInfo(getSourceName());
                    if (userItem != null && userItem.msg != null
                            && userItem.msg.equals("Auto_Define")) {
                        sourceItem.isLogin = 1;
                        sourceItem.userID = userItem.username;
                    } else {
                        sourceItem.isLogin = 0;
                    }
                    // play this track
                    List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
                    // One empty AlbumInfo per track, so position indexes a list as long as the
                    // album.
                    for (int i = 0; i < album.tracks
                            .size(); i++) {
                        albums.add(new AlbumInfo());
                    }

                    PlayService.play(sourceItem,
                            albums, position, new Object[0]);
                    showLoading(true);
                }
            }
        });
    }

    @Override
    public void initData() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The root view is built only once and kept; later calls return the same view without
        // rebuilding headers or listeners.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            // Kept for initHeader, which inflates both header layouts with it.
            this.inflater = LayoutInflater.from(getActivity());
            initViews();
            bindListeners();
            initData();
        }
        return rootView;
    }

    /**
     * Like setAlbum, this must be called before loadContent, since it decides which requests and
     * track URLs are used.
     */
    public void setMemberMode(boolean enabled, FragRhapsodyMemberData data) {
        memberMode = enabled;
        memberData = data;
    }

    /**
     * Only after the album options menu was opened does this open the playlist picker in select
     * mode 2 with the whole album. Otherwise the base track behaviour runs, and an album with no
     * tracks does nothing.
     */
    @Override
    public void addTrackToPlaylist() {
        if (!addToPlaylistPending) {
            super.addTrackToPlaylist();
            return;
        }

        List<RhapsodyTrack> trackList = album.tracks;
        if (trackList == null || trackList.size() == 0) {
            return;
        }

        FragRhapsodyMyPlaylists fragment = new FragRhapsodyMyPlaylists();
        fragment.setSelectMode(2, null,
                album);
        FragRhapsodyBase.addFragment(getActivity(), R.id.vfrag, fragment, true);
        addToPlaylistPending = false;
        if (optionsDialog != null && optionsDialog.isShowing())
            optionsDialog.dismiss();
    }

    /**
     * Copies the source's search URL and selectedTrack plus one into the queue item, so index 0 is
     * stored as 1. The result goes to the host activity, which must be AlarmMusicSelectActivity.
     */
    private void playSourceItem(SourceItemBase sourceItem, int selectedTrack) {
        org.teleal.cling.support.playqueue.callback.model.a queueItem = new org.teleal.cling.support.playqueue.callback.model.a();

        queueItem.c = sourceItem.SearchUrl;
        queueItem.f = selectedTrack + 1;

        AlarmContextItem context = new AlarmContextItem(getSourceName(), queueItem);
        context.setName(sourceItem.Name);

        ((AlarmMusicSelectActivity) getActivity()).selectAlarmItem(context);
    }

    /**
     * Treats ts as milliseconds since the epoch and formats it in English as the full month name,
     * the day, a comma with no space after it, and a four-digit year, in the default time zone.
     */
    private String formatDate(long ts) {
        SimpleDateFormat fmt = new SimpleDateFormat("MMMM d,yyyy",
                Locale.ENGLISH);
        Date d = new Date(ts);
        return fmt.format(d);
    }

    /**
     * PLAYING shows the play-state icon, TRANSITIONING runs a frame animation over a background
     * shape, and STOPPED or any other status shows the pause-state icon. The background is cleared
     * first so the transitioning shape does not stay behind.
     */
    private void updatePlayButton(String status) {
        if (alarmMode) {
            return;
        }

        playButton.setBackground(null);
        if (status.equals("STOPPED")) {
            playButton.setImageResource(R.drawable.select_icon_mymusic_pause);
        } else if (status.equals("PLAYING")) {
            playButton.setImageResource(R.drawable.select_icon_mymusic_play);
        } else if (status
                .equals("TRANSITIONING")) {
            AnimationUtils2.playFrameAnimation(R.drawable.play_transitioning, playButton);
            playButton
                    .setBackgroundResource(R.drawable.shape_play_transitioning_bg);
        } else { // paused
            playButton.setImageResource(R.drawable.select_icon_mymusic_pause);
        }
    }

    /**
     * Returns true only when the current device's track source contains this source name and
     * isTrackPlaying reports one of the given tracks; on a match it also refreshes the play button
     * from the device status. An empty list on a matching source sets the button to STOPPED.
     */
    private boolean isCurrentlyPlaying(List<RhapsodyTrack> TrackItemList) {
        DeviceItem device = WAApplication.appInstance.currentDevice;
        if (device == null) {
            return false;
        }

        DeviceInfoExt devInfoExt = device.devInfoExt;
        if (devInfoExt.getDlnaTrackSource().contains(getSourceName()) == false) {
            return false;
        }

        if (TrackItemList == null || TrackItemList.size() == 0) {
            updatePlayButton("STOPPED");
            return false;
        }

        for (int i = 0; i < TrackItemList.size(); ++i) {
            RhapsodyTrack track = TrackItemList.get(i);
            if (isTrackPlaying(track.id)) {
                updatePlayButton(devInfoExt.getDlnaPlayStatus());
                return true;
            }
        }

        return false;
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        // On a fragment-hide message the adapter is redrawn and the play state rechecked on the
        // handler's thread, so the play marks and button match the device.
        if (data instanceof MessageMenuObject) {
            if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler == null) {
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (trackAdapter != null) {
                            trackAdapter.notifyDataSetChanged();
                        }
                        isCurrentlyPlaying(album.tracks);
                    }
                });
            }
        }
    }
}
