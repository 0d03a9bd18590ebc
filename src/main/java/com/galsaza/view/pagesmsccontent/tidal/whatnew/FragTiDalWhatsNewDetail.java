/*
 * Shows one featured Tidal category as tabs of playlists, artists, albums and tracks, loading each
 * tab's items 50 at a time and opening or playing what the user taps. initView reads the category
 * given to setMainItem, shows only the tabs it has and selects the first of them. Every tab change
 * rebuilds the content area in createAdapter, which starts a fetch when that tab's list is still
 * empty. searching asks TidalSearchApi for the next page, and TidalSearchCallback hands the result
 * to ResultUpdater on the main-thread handler. ResultUpdater stores the page and rebuilds the flat
 * list the adapters display, so setMainItem must be called before the view is created.
 */
package com.galsaza.view.pagesmsccontent.tidal.whatnew;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.tidal.TidalApi;
import com.galsaza.action.tidal.TidalUrlBuilder;
import com.galsaza.adapter.tidal.TidalItemAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.PlayService;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabGenresTracksDetail;
import com.galsaza.view.pagesmsccontent.tidal.mymusic.FragTidalArtistDetail;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragTiDalWhatsNewDetail extends FragTidalBase
        implements Observer {
    private Button backButton;
    private LinearLayout tabLayout;
    private RelativeLayout container = null;
    /**
     * Bound to the main looper so the runnables posted here, and the ResultUpdater posted by
     * TidalSearchCallback, touch views and adapters on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    private RadioGroup radioGroup = null;
    private RadioButton radioPlaylists = null;
    private RadioButton radioArtists = null;
    private RadioButton radioAlbums = null;
    private RadioButton radioTracks = null;
    private Resources resources = null;
    /**
     * Flat list shown by playlistAdapter, rebuilt from playlistPages after each result; its size
     * is the offset of the next playlist request.
     */
    List<TiDalTracksBaseItem> playlists = new ArrayList<>();
    List<List<TiDalTracksBaseItem>> artistPages = new ArrayList<>();
    List<TiDalTracksBaseItem> artists = new ArrayList<>();
    TidalItemAdapter playlistAdapter;
    TidalItemAdapter artistAdapter;
    List<TiDalTracksBaseItem> albums = new ArrayList<>();
    TidalItemAdapter albumAdapter;
    List<TiDalTracksBaseItem> tracks = new ArrayList<>();
    TidalItemAdapter trackAdapter;
    /**
     * One entry per fetched page of 50, where the list index is the page number; artistPages,
     * albumPages and trackPages follow the same rule.
     */
    List<List<TiDalTracksBaseItem>> playlistPages = new ArrayList<>();
    List<List<TiDalTracksBaseItem>> albumPages = new ArrayList<>();
    List<List<TiDalTracksBaseItem>> trackPages = new ArrayList<>();
    /**
     * Built once, tinted, and then shared by whichever tab is currently checked.
     */
    Drawable radioBackground = null;
    /**
     * 0 playlists, 1 artists, 2 albums, 3 tracks; set by initView and by the radio group listener,
     * and read by every fetch, refresh and tap.
     */
    private int checkedType;
    /**
     * The category being shown; while it is null, no tabs are chosen, no fetch is made and tapped
     * tracks are never queued.
     */
    private TiDalMainBaseItem mainItem;
    private TextView titleView;
    private Button moreButton;
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(android.view.View v) {
            if (v == backButton) {
                if(AppConfig.useCustomDialog)
                    dismissProgress();
                // The special dialog is closed before leaving so that it does not stay on screen
                // over the previous page.
                FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                FragTiDalSearchMain frag = new FragTiDalSearchMain();
                // The search page is added over the vfrag area and this page is hidden rather than
                // navigated away from.
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.hideFragment(getActivity(), FragTiDalWhatsNewDetail.this);
            }
        }
    };

    /**
     * Replaces the content area with the layout for the current tab, binds that tab's adapter and
     * list, and attaches pull-to-refresh handlers; a fetch is started only when the bound list has
     * nothing loaded yet.
     */
    private void createAdapter() {
        boolean bNeedSearch = false;
        // container is only set in initView, so any call before that does nothing.
        if (container == null) return;
        Log.e("FragTiDalWhatsNewDetail", "createAdapter CurrCheckedType = " + checkedType);
        // Drops the previous tab's layout so that exactly one grid or list is inside container.
        container.removeAllViews();
        // Every type except 3 uses the grid layout; type 0 binds playlists, type 1 artists, and
        // type 2 albums.
        if (checkedType != 3) {
            View viewPD = LayoutInflater.from(getActivity()).inflate(R.layout.frag_gridview_downrefresh_base, null);
            container.addView(viewPD);
            // Called only after addView, so the lookup over cview can reach the views that were
            // just inflated, which are used on the next lines.
            setupPullLayout(rootView);
            gridView.setBackgroundColor(ThemeColors.contentBgColor);
            if (checkedType == 0) {
                playlistAdapter.setData(playlists, checkedType);
                gridView.setAdapter(playlistAdapter);
                // Fetching only on an empty list means returning to a tab that is already loaded
                // shows its data without a new request.
                bNeedSearch = playlists.isEmpty();
            } else if (checkedType == 1) {
                artistAdapter.setData(artists, checkedType);
                gridView.setAdapter(artistAdapter);
                bNeedSearch = artists.isEmpty();
            } else {
                albumAdapter.setData(albums, checkedType);
                gridView.setAdapter(albumAdapter);
                bNeedSearch = albums.isEmpty();
            }
        } else {

            // Tracks use a list layout bound through vptrList instead of the grid.
            View viewPD = LayoutInflater.from(getActivity()).inflate(R.layout.frag_xmly_pagesearch_base, null);
            container.addView(viewPD);
            setupPullLayout(rootView);
            trackAdapter.setData(tracks, checkedType);
            listView.setAdapter(trackAdapter);
            bNeedSearch = tracks.isEmpty();
        }

        // A new listener is set on each rebuild, so it always acts on whatever checkedType holds
        // when the gesture happens.
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                Log.e("FragTiDalWhatsNewDetail", "onLoadMore...");
                // Marks the gesture done at once; searching then asks for the page after the items
                // already held, because the offset comes from the list size.
                pullToRefreshLayout.loadmoreCompleted();
                searching();
            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                Log.e("FragTiDalWhatsNewDetail", "onRefresh...");
                // Clears the current type's list and its pages, so searching restarts at offset 0,
                // page 0, and ResultUpdater stores the result as page 0.
                pullToRefreshLayout.refreshCompleted();

                // Type 0 clears playlists, type 1 artists, type 2 albums, and any other type clears
                // tracks.
                if (checkedType == 0) {
                    playlists.clear();
                    playlistPages.clear();
                } else if (checkedType == 1) {
                    artists.clear();
                    artistPages.clear();
                } else if (checkedType == 2) {
                    albums.clear();
                    albumPages.clear();
                } else {
                    tracks.clear();
                    trackPages.clear();
                }

                searching();
            }
        });
        if (bNeedSearch) {
            searching();
        }
    }

    /**
     * True when the device's current album info has the same title, album and artist as the item;
     * false when there is no current device.
     */
    private boolean isPlayingTrack(TiDalTracksBaseItem item) {
        DeviceItem cdi = WAApplication.appInstance.currentDevice;
        if (cdi == null) return false;
        DeviceInfoExt dix = cdi.devInfoExt;
        AlbumInfo ai = dix.albumInfo;
        if (ai.title.equals(item.title) && dix.albumInfo.album.equals(item.album) && dix.albumInfo.artist.equals(item.artist)) {
            return true;
        }
        return false;
    }

    /**
     * index points into the list of the current tab. Playlists, artists and albums open a detail
     * page, while tracks are queued from the tapped one or handed to the alarm picker.
     */
    private void onItemSelected(final int index) {
        if (checkedType == 0) {
            // An index past the loaded items is ignored.
            if(playlists.size()> index) {
                FragTabGenresTracksDetail frag = new FragTabGenresTracksDetail();
                frag.setSourceItem(playlists.get(index), "playlists");
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.hideFragment(getActivity(), this);
            }
        } else if (checkedType == 1) {
            if(artists.size()> index) {
                FragTidalArtistDetail frag = new FragTidalArtistDetail();
                TiDalMainBaseItem artist = new TiDalMainBaseItem();
                artist.name = artists.get(index).artist;
                artist.id = artists.get(index).Singer_ID;
                frag.setArtist(artist, "artists");
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.hideFragment(getActivity(), this);
            }
        } else if (checkedType == 2) {
            if(albums.size()> index) {
                FragTabGenresTracksDetail frag = new FragTabGenresTracksDetail();
                // The album is converted to a track item and its song_id is copied into album_id
                // before it is given to the detail page.
                TiDalTracksBaseItem  item = TiDalTracksBaseItem.covert2TracksBaseItem(albums.get(index));
                item.album_id = item.song_id;
                frag.setSourceItem(item, "albums");
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.hideFragment(getActivity(), this);
            }
        } else {
            // Returns when index is past the end, for example index 5 with only 5 tracks loaded.
            if (tracks.size() < index + 1) return;
            // Tapping the track that is already playing only brings up the play view, without a
            // dialog, and does not restart the queue.
            if (isSelectMode == false && isPlayingTrack(tracks.get(index))) {
                showLoadingDialog(false);
                return;
            }

            if (tracks != null && tracks.size() > 0) {
                // Every loaded track is converted so the queue holds the whole list and index
                // selects where playback starts.
                List<TiDalTracksBaseItem> child = tracks;
                int nLen = child.size();
                List<AlbumInfo> listAlbumInfo = new ArrayList<AlbumInfo>();
                for (int i = 0; i < nLen; i++) {
                    AlbumInfo date = TiDalTracksBaseItem.covert2AlbumInfo(child.get(i));
                    listAlbumInfo.add(date);
                }

                String name = titleView.getText().toString();
                if (mainItem == null) return;
                // The URL starts at the number of tracks already loaded, with a page size of 50,
                // so with 120 tracks loaded it begins at offset 120.
                String searchUrl = TidalUrlBuilder.buildTracksUrl("featured", mainItem.path, "tracks", tracks.size(), 50);
                SourceItemBase ssib = new SourceItemBase();
                ssib.Name = name;
                ssib.Source = "Tidal";
                ssib.SearchUrl = searchUrl;
                ssib.isRadio = false;
                // In alarm mode, the entry is named after the tapped track plus the localized
                // label and returned to the alarm picker instead of being played.
                if(isSelectMode){
                    ssib.Name = tracks.get(index).title+" - "+ SkinResources.getString("tidal_What_s_New");
                    returnAlarmItem(ssib,index);
                    return;
                }
                PlayService.play(ssib, listAlbumInfo, index);
                 showLoadingDialog(true);

            }
        }
    }
    /**
     * Wraps the source for the alarm picker: c gets the search URL and h gets index+1, so the
     * third track (index 2) gives 3. The cast means this only works when the host is an
     * AlarmMusicSelectActivity.
     */
    private void returnAlarmItem(SourceItemBase ssib,int index){
        org.teleal.cling.support.playqueue.callback.model.a playContext = new org.teleal.cling.support.playqueue.callback.model.a();
        playContext.c = ssib.SearchUrl;
        playContext.f =  index+1;
        AlarmContextItem contextItem = new AlarmContextItem(ssib.Source,playContext);
        contextItem.setName(ssib.Name);
        ((AlarmMusicSelectActivity)getActivity()).selectAlarmItem(contextItem);

    }
    /**
     * Always brings up the play view, and the cast needs a MusicContentPagersActivity host. With
     * true, it also shows the special loading dialog when that is enabled.
     */
    private void showLoadingDialog(boolean bShowDialog) {
        ((MusicContentPagersActivity) getActivity()).showPlayView(true);
        if (bShowDialog) {
            if(AppConfig.useCustomDialog) {
                progressItem.cxt = getActivity();
                progressItem.message = "";
                progressItem.visible = true;
                progressItem.bNavigationBackClick = true;
                progressItem.bAutoDefineDialog = true;
                showProgressDialog(progressItem);
            }
            // The dialog is closed after 3 seconds whatever state playback is in.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(AppConfig.useCustomDialog)
                        dismissProgress();
                }
            }, 3000);
        }
    }

    /**
     * Highlights the tab matching checkedType by clearing all four backgrounds and then giving the
     * shared drawable to that one button; a value outside 0 to 3 leaves every tab plain.
     */
    private void updateRadioGroup() {
        // The drawable is loaded, wrapped and tinted with the tab highlight color only on the
        // first call, then cached in radioBackground.
        if (radioBackground == null) {
            radioBackground = WAApplication.appInstance
                    .getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);

            radioBackground = SkinResources.wrapDrawable(radioBackground);
            radioBackground = SkinResources.tintDrawable(radioBackground, ThemeColors.tabTextCheckedColor);
        }
        Log.e("FragTiDalWhatsNewDetail", "updateRadioGroup..." + checkedType);
        // Clearing all four first makes sure the previously checked tab loses its highlight.
        radioPlaylists.setBackground(null);
        radioArtists.setBackground(null);
        radioAlbums.setBackground(null);
        radioTracks.setBackground(null);

        if (radioBackground != null) {
            switch (checkedType) {
                case 0:
                    radioPlaylists.setBackground(radioBackground);
                    break;
                case 1:
                    radioArtists.setBackground(radioBackground);
                    break;
                case 2:
                    radioAlbums.setBackground(radioBackground);
                    break;
                case 3:
                    radioTracks.setBackground(radioBackground);
                    break;
            }
        }
    }

    /**
     * Each button gets a color state list built from the normal and checked tab text colors.
     */
    private void updateRadioTextColors() {
        radioPlaylists.setTextColor(SkinResources.createColorStateList(ThemeColors.tabTextColor, ThemeColors.tabTextCheckedColor));

        radioArtists.setTextColor(SkinResources.createColorStateList(ThemeColors.tabTextColor, ThemeColors.tabTextCheckedColor));

        radioAlbums.setTextColor(SkinResources.createColorStateList(ThemeColors.tabTextColor, ThemeColors.tabTextCheckedColor));

        radioTracks.setTextColor(SkinResources.createColorStateList(ThemeColors.tabTextColor, ThemeColors.tabTextCheckedColor));
    }

    /**
     * Requests the next page of 50 for the current tab, starting right after the items already
     * loaded. The result goes to a callback that knows which page slot it fills.
     */
    private void searching() {
        if (mainItem == null) return;
        Log.e("FragTiDalWhatsNewDetail", "searching...");
        if(AppConfig.useCustomDialog) {
            progressItem.cxt = getActivity();
            progressItem.message = "";
            progressItem.visible = true;
            progressItem.bNavigationBackClick = true;
            progressItem.bAutoDefineDialog = true;
            showProgressDialog(progressItem);
        }
        // A fallback that closes the loading dialog after 15 seconds if no callback has closed it
        // already.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(AppConfig.useCustomDialog)
                    dismissProgress();
            }
        }, 15000);
        int offset = 0;
        String searchType, imageSize;
        // Type 0 asks for playlists, type 1 for artists and type 2 for albums; any other type asks
        // for tracks. Each type requests its own image size.
        if (checkedType == 0) {
            imageSize = "320x214";
            offset = playlists.size();
            searchType = "playlists";
        } else if (checkedType == 1) {
            imageSize = "160x107";
            offset = artists.size();
            searchType = "artists";
        } else if (checkedType == 2) {
            imageSize = "160x160";
            offset = albums.size();
            searchType = "albums";
        } else {
            imageSize = "320x320";
            offset = tracks.size();
            searchType = "tracks";
        }

        // results come in pages of 50; this is the index of the page being requested
        int page = offset / 50;

        Log.e("FragTiDalWhatsNewDetail", "mCurrCheckedType = " + checkedType + "offset = " + offset);
        // For example, an offset of 100 gives page 2, so the items returned are stored as the
        // third page.
        TidalApi.getTracks("featured", mainItem.path, searchType, imageSize,  offset, 50, new TidalSearchCallback(FragTiDalWhatsNewDetail.this, page));
    }


    /**
     * Applies the theme colors to the empty view, the content area, the tab bar and the radio
     * buttons, then redraws the tab highlight.
     */
    private void updateTheme() {

        Log.e("FragTiDalWhatsNewDetail", "updateTheme...");
        setEmptyViewColor(rootView, ThemeColors.textColorPrimary);
        if (container != null) {
            container.setBackgroundColor(ThemeColors.contentBgColor);
        }
        tabLayout.setBackgroundColor(ThemeColors.contentBgColor);
        radioGroup.setBackgroundColor(ThemeColors.contentBgColor);

        updateRadioTextColors();
        updateRadioGroup();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The inflated view is kept across view recreation, so its old parent must let go of it,
     * because a view that still has a parent cannot be added again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_tidal_mymisic_main, null);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        // The order matters: initView creates the views and adapters that bindSlots attaches
        // listeners to, and initUtils then themes them.
        initViews();
        bindListeners();
        initUtils();
        return rootView;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    /**
     * Must be called before the view is created, because initView reads it to set the title,
     * visible tabs and first tab.
     */
    public void setMainItem(TiDalMainBaseItem mainItem) {
        this.mainItem = mainItem;
    }

    /**
     * All four adapters send taps to onItemSelected, which decides what to do from checkedType
     * instead of from the adapter that was tapped.
     */
    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        playlistAdapter.setOnItemClickListener(new TidalItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                onItemSelected(index);
            }
        });

        artistAdapter.setOnItemClickListener(new TidalItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                onItemSelected(index);
            }
        });

        albumAdapter.setOnItemClickListener(new TidalItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                onItemSelected(index);
            }
        });

        trackAdapter.setOnItemClickListener(new TidalItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                onItemSelected(index);
            }
        });


        // The long-press options for tracks convert the adapter's data, skipping items that
        // convert to null. The options dialog is then set up without delete and with favorite,
        // Tidal, singer, album and play-next entries, anchored to vptrList.
        trackAdapter.setOnItemOptionsListener(new TidalItemAdapter.OnItemOptionsListener() {
            @Override
            public void onOptionsClick(int index, List<TiDalTracksBaseItem> data) {

                if (data != null && data.size() > 0) {
                    int nLen = data.size();
                    List<AlbumInfo> list = new ArrayList<AlbumInfo>();
                    for (int i = 0; i < nLen; i++) {
                        AlbumInfo date = TiDalTracksBaseItem.covert2AlbumInfo(data.get(i));
                        if (date != null) {
                            list.add(date);
                        }
                    }
                    setMenuTracks(list, index);
                    setRemoveOptionVisible(false);
                    resetMenuOptions();
                    setPlayNextOptionVisible(true);
                    setArtistVisible(true);
                    setAlbumVisible(true);
                    refreshMenuOptions();
                    showMenu(listView);
                }
            }
        });

        // Maps the checked button to its type, then redraws the highlight and rebuilds the content
        // for that tab.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == radioPlaylists.getId()) {
                    checkedType = 0;
                } else if (checkedId == radioArtists.getId()) {
                    checkedType = 1;
                } else if (checkedId == radioAlbums.getId()) {
                    checkedType = 2;
                } else if (checkedId == radioTracks.getId()) {
                    checkedType = 3;
                }
                Log.e("FragTiDalWhatsNewDetail", "onCheckedChanged mCurrCheckedType = " + checkedType);
                updateRadioGroup();
                createAdapter();
            }
        });
    }

    @Override
    public void initUtils() {
        updateTheme();
    }

    @Override
    public void initViews() {
        resources = WAApplication.appInstance.getResources();

        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        // The more button is shown here and opens the search page when clicked.
        moreButton.setVisibility(View.VISIBLE);
        initPageView(rootView);

        tabLayout = (LinearLayout) rootView.findViewById(R.id.tabhost_layout);
        tabLayout.setVisibility(View.VISIBLE);

        container = (RelativeLayout) rootView.findViewById(R.id.vcontainer);

        radioGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);

        radioPlaylists = (RadioButton) rootView.findViewById(R.id.radio_one);
        radioArtists = (RadioButton) rootView.findViewById(R.id.radio_two);
        radioAlbums = (RadioButton) rootView.findViewById(R.id.radio_three);
        radioTracks = (RadioButton) rootView.findViewById(R.id.radio_four);

        radioPlaylists.setText(SkinResources.getString("tidal_Playlists"));
        radioArtists.setText(SkinResources.getString("tidal_Artists"));
        radioAlbums.setText(SkinResources.getString("tidal_Albums"));
        radioTracks.setText(SkinResources.getString("tidal_Tracks"));

        if (mainItem != null) {
            titleView.setText(mainItem.name);
            // Only the tab types the category has are shown.
            radioPlaylists.setVisibility(mainItem.hasPlaylists ? View.VISIBLE : View.GONE);
            radioArtists.setVisibility(mainItem.hasArtists ? View.VISIBLE : View.GONE);
            radioAlbums.setVisibility(mainItem.hasAlbums ? View.VISIBLE : View.GONE);
            radioTracks.setVisibility(mainItem.hasTracks ? View.VISIBLE : View.GONE);

            // The first tab the category has, in the order playlists, artists, albums, tracks,
            // becomes the checked one; with no tabs at all, checkedType keeps its previous value.
            int buttonID = 0;
            if (mainItem.hasPlaylists) {
                checkedType = 0;
                buttonID = radioPlaylists.getId();
            } else if (mainItem.hasArtists) {
                checkedType = 1;
                buttonID = radioArtists.getId();
            } else if (mainItem.hasAlbums) {
                checkedType = 2;
                buttonID = radioAlbums.getId();
            } else if (mainItem.hasTracks) {
                checkedType = 3;
                buttonID = radioTracks.getId();
            }

            radioGroup.check(buttonID);
        }
        initEmptyView(rootView, SkinResources.getString("tidal_NO_Result"));
        setEmptyVisible(false);
        // The adapters have to exist before createAdapter runs below, because it binds one of
        // them.
        playlistAdapter = new TidalItemAdapter(getActivity());
        artistAdapter = new TidalItemAdapter(getActivity());
        albumAdapter = new TidalItemAdapter(getActivity());
        trackAdapter = new TidalItemAdapter(getActivity());

        // Builds the first tab explicitly, since on first creation the check above happens before
        // bindSlots attaches the change listener.
        createAdapter();

    }
}
