/*
 * Shows one of the account's music-service lists in a pull-to-refresh list: favourite tracks,
 * listening history, library tracks, artists, albums, one artist's albums, or saved stations,
 * chosen by mode before the fragment is shown. onCreateView builds the views once, then
 * loadContent sets the title and adapter for the mode and fires a request whose callback fills
 * both the adapter and the matching list field. Favourite and library tracks are fetched in pages
 * of 100, and pageIndex and pageSizes record what has been loaded so a tapped row can be mapped
 * back to a page and an offset for PlayService. Row taps open nested fragments of this class or an
 * album detail screen, start playback, or in alarm mode hand the choice to the alarm picker.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.rhapsody.ApiUrls;
import com.galsaza.action.rhapsody.ListCallback;
import com.galsaza.action.rhapsody.NapsterApi;
import com.galsaza.action.rhapsody.RhapsodyAccountManager;
import com.galsaza.adapter.rhapsody.AlbumListAdapter;
import com.galsaza.adapter.rhapsody.ArtistListAdapter;
import com.galsaza.adapter.rhapsody.StationsAdapter;
import com.galsaza.adapter.rhapsody.TrackBaseAdapter;
import com.galsaza.adapter.rhapsody.TrackListAdapter;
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
import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.model.rhapsody.Station;
import com.galsaza.service.PlayService;
import com.galsaza.utils.AnimationUtils2;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.cover.CoverLoader;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import config.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Nested screens are new instances of this class: an artist row opens one in mode 5, and setArtist
 * points it back at this fragment so album changes there can be passed on to this list.
 */
public class FragRhapsodyMemberData extends FragRhapsodyBase {

    // Header Views
    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;
    
    /**
     * The header row is built by setupHeader only in track modes (0, 1, 2); in other modes it and
     * the option, preset, play and image views stay null, which updatePlayButton checks for.
     */
    private View headerView = null;
    private Button optionButton = null;
    private Button presetButton = null;
    private ImageView playButton = null;
	private ImageView headerImage = null;
	
    private LayoutInflater inflater = null;
    
    // 0 favorite tracks, 1 listening history, 2 my tracks, 3 artists, 4 albums, 5 an artist's albums, 6 stations
    private int mode = -1;
    
    // Track List Views
    private TrackListAdapter trackAdapter = null;
    /**
     * Tracks shown in modes 0 to 2; a fresh load replaces the list, a load-more appends to it, and
     * item clicks, the header and playback all read it.
     */
    private List<RhapsodyTrack> tracks = null;
    
    // Artist List Views
    private ArtistListAdapter artistAdapter = null;
    /**
     * Set only by a non-empty artist load; item clicks in mode 3 index into it.
     */
    private List<RhapsodyArtist> artists = null;

    // Album List Views
    private AlbumListAdapter albumAdapter = null;
    /**
     * Set only by a non-empty album load; item clicks in modes 4 and 5 index into it.
     */
    private List<RhapsodyAlbum> albums = null;
    
    /**
     * The artist whose albums mode 5 lists; it is set through setArtist before the fragment loads,
     * because loadArtistAlbums does nothing while it is null.
     */
    public RhapsodyArtist artist = null;
    /**
     * The list that opened this one in mode 5; onAlbumAdded forwards to it after going back.
     */
    private FragRhapsodyMemberData parentFragment = null;
    
    // Stations 
    private StationsAdapter stationAdapter = null;
    /**
     * Set only by a non-empty station load; item clicks in mode 6 index into it.
     */
    private List<Station> stations = null;
    
    /**
     * Positions count the list's header rows, so each mode subtracts its header count before
     * indexing its data list.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	// A negative position does not point at a data row and is ignored.
        	if(position < 0){
        		return;
        	}
        	
            if (mode == 0 || mode == 2 || mode == 1) {
            	// Track modes carry the extra header row from setupHeader, so the first track sits
            	// at position 2; for example, position 5 plays tracks.get(3).
            	int index = position - 2;
            	if(index >= 0 && index < tracks.size())
            	{
            		playTrack(index);
            	}
            } else if (mode == 3) {
            	// Non-track lists have one leading row, so position 1 is the first artist.
            	int index = position - 1;
            	if(index < 0 || index >= artists.size())
            	{
            		return;
            	}
            	
                RhapsodyArtist artist = artists.get(index);
                // Opens a new instance of this class as that artist's album list, with this
                // fragment stored as its parent so album changes come back here.
                FragRhapsodyMemberData fragMemberData = new FragRhapsodyMemberData();
                fragMemberData.setMode(5);
                fragMemberData.setArtist(FragRhapsodyMemberData.this, artist);
                FragRhapsodyBase.addFragment(getActivity(), R.id.vfrag, fragMemberData, true);
            } else if (mode == 4) {
            	int index = position - 1;
            	if(index >= albums.size())
            	{
            		return;
            	}
            	
                RhapsodyAlbum album = albums.get(index);
                FragRhapsodyAlbumDetail frag = new FragRhapsodyAlbumDetail();
                frag.setAlbum(album);
                frag.setMemberMode(true, FragRhapsodyMemberData.this);
                FragRhapsodyBase.addFragment(getActivity(), R.id.vfrag, frag, true);
                return;
            } else if (mode == 5) {
            	int index = position - 1;
            	if(index >= albums.size())
            	{
            		return;
            	}
            	
                RhapsodyAlbum album = albums.get(index);
                FragRhapsodyAlbumDetail frag = new FragRhapsodyAlbumDetail();
                frag.setAlbum(album);
                frag.setMemberMode(true, FragRhapsodyMemberData.this);
                FragRhapsodyBase.addFragment(getActivity(), R.id.vfrag, frag, true);
            } else if (mode == 6) {
                // When playback is blocked, the tap is ignored before any queue item is built.
                if(isPlaybackBlocked()){
                	return;
                }
                
                // Play the station
            	Station station = stations.get(position - 1);
            	
            	NapsterSourceItem item = new NapsterSourceItem();
            	// The queue item describes the station by its name and by the station-tracks URL
            	// template filled in with the station id.
            	item.Name = station.name + " Station";
            	item.Source = getSourceName();
                item.loginUserName = RhapsodyAccountManager.getInstance().getUserInfo(pageTag, getSourceName()).username; 
            	item.SearchUrl = String.format(ApiUrls.getStationTracksUrl(), station.id);
            	item.isRadio = false;
            	
            	// In alarm mode the station is handed to the alarm picker instead of being played;
            	// -1 leaves the start index unset.
            	if(alarmMode){
            	    playItem(item, -1);
            		return;
            	}else{
            		
            		RhapsodyGetUserInfoItem userItem = RhapsodyAccountManager.getInstance().getUserInfo(getSourceName());
                    // Only a user-info message equal to Auto_Define marks the item as logged in
                    // and carries the username as the user id; a null user info or any other
                    // message sends isLogin 0.
                    if((userItem != null) && (userItem.msg != null) && userItem.msg.equals("Auto_Define")){
                    	item.isLogin = 1;
                    	item.userID = userItem.username;	
                    }else{
                    	item.isLogin = 0;
                    }
                    
                    // Playback starts with a one-element list holding an empty AlbumInfo and index
                    // 0; the tracks themselves are described only by SearchUrl.
                    PlayService.play(item, Arrays.asList(new AlbumInfo[] {new AlbumInfo()}), 0, new Object[]{});
            	}
            	
                // The loading indicator is shown only on the direct playback path, because the
                // alarm branch returns before reaching it.
                showLoading(true);
            }
        }
    };
    
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Buttons are matched by identity with the stored views; the play and preset buttons
            // exist only after setupHeader, so in other modes those branches never match.
            if (v == backButton) {
                FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                // The more button opens the search screen on top of this one.
                FragRhapsodySearch frag = new FragRhapsodySearch();
                FragRhapsodyBase.addFragment(getActivity(), R.id.vfrag, frag, true);
            } else if (v == playButton) {
                togglePlayPause();
            } else if (v == presetButton) {
            	showPresetMenu();
            }
        }
    };

    /**
     * True between a pull-up request and its callback; it tells TrackCallback to append to the
     * list rather than replace it.
     */
    private boolean loadingMore = false;
    /**
     * The number of pages loaded since the last fresh load, which is also the 1-based number of
     * the last page; it is 0 before any load.
     */
    private int pageIndex = 0;
    /**
     * Maps each loaded page number (counting from 1) to how many tracks that page returned;
     * playTrack walks it to find a row's page, for example {1:100, 2:40} for 140 rows.
     */
    private Map<Integer, Integer> pageSizes = new HashMap<Integer, Integer>() ;
    
    PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// With nothing loaded there is no next page to ask for, so the refresh spinner is
			// closed at once.
			if (tracks == null || tracks.size() == 0) {
				listView.onRefreshComplete();
				return;
			}
			
			// Only favourites and library tracks are paged; with pageIndex pages already loaded,
			// the next request skips pageIndex*100 tracks, for example 200 after two pages.
			// onResume attaches this listener only in those two modes.
			if (mode == 0) {
				loadingMore = true;
				int skip = pageIndex * 100;
				loadTracks(100, skip, false);
			} else if (mode == 2) {
				loadingMore = true;
				int skip = pageIndex * 100;
				loadTracksPage(100, skip, false);
			}
		}
    	
    };
    
    /**
     * These listeners and callbacks are created on first use and reused for every later load, so
     * any state kept inside a callback lasts across requests.
     */
    TrackClickListener trackClickListener;
    StationClickListener stationClickListener;
    AlbumCallback albumCallback;
    StationCallback stationCallback = null;
    ArtistCallback artistCallback = null;
    TrackCallback trackCallback = null;
    View headerBar;

    /**
     * mode is read by initData when the views are first built, and afterwards by loadContent and
     * every click handler, so it has to be set before the fragment is added.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
    
    @Override
    protected void loadContent() {
    	super.loadContent();
    	
    	// The loading overlay goes up at once; the mode-specific setup and first request run 150
    	// ms later on the handler.
    	showLoading(SkinResources.getString(WAApplication.appInstance, 0, "napster_Loading____"), true, 5000);
    	handler.postDelayed(new Runnable() {
    		public void run() {
    	    	// Track modes add the header and track adapter first, then load page 1 (skip 0) in
    	    	// pages of 100, except mode 1, which loads its history in a single request.
    	    	if (mode == 0) {
    	    		titleView.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Favorite_Tracks"));
    	    		setupHeader();
    	    		loadTracks(100, 0, true);
    	        } else if (mode == 1) {
    	            titleView.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Listening_History"));
    	            setupHeader();
    	            loadListeningHistory();
    	        } else if (mode == 2) {
    	            titleView.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Tracks"));
    	            setupHeader();
    	            loadTracksPage(100, 0, true);
    	        } else if (mode == 3) {
    	            titleView.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Artists"));
    	            artistAdapter = new ArtistListAdapter(FragRhapsodyMemberData.this);
    	            listView.setAdapter(artistAdapter);
    	            loadArtists();
    	        } else if (mode == 4) {
    	            titleView.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Albums"));
    	            albumAdapter = new AlbumListAdapter(FragRhapsodyMemberData.this);
    	            albumAdapter.setMemberMode(true);
    	            listView.setAdapter(albumAdapter);
    	            loadAlbums();
    	        } else if (mode == 6) {
    	        	titleView.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Stations"));
    	        	stationAdapter = new StationsAdapter(FragRhapsodyMemberData.this);
    	        	stationAdapter.setAlarmMode(alarmMode);
    	        	stationAdapter.setEditMode(false);
    	        	
                    if(stationClickListener == null) {
                        stationClickListener = new StationClickListener();
                    }
                    
                    stationAdapter.setOnMoreClickListener(stationClickListener);
    	        	
    	        	listView.setAdapter(stationAdapter);
    	        	loadStations();
    	        } else if (mode == 5) {
    	            titleView.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Albums"));
    	            albumAdapter = new AlbumListAdapter(FragRhapsodyMemberData.this);
    	            albumAdapter.setMemberMode(true);
    	            listView.setAdapter(albumAdapter);
    	            // Mode 5 uses the same album adapter as mode 4 but fills it from the artist
    	            // set through setArtist.
    	            loadArtistAlbums();
    	        }
    		}
    	}, 150);
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(buttonClickListener);
        moreButton.setOnClickListener(buttonClickListener);
        // The play and preset buttons are bound in setupHeader instead, because the header only
        // exists in track modes.
        listView.setOnItemClickListener(itemClickListener);
    }
    
    /**
     * Sets the title as soon as the views exist; loadContent's delayed setup sets it again.
     */
    @Override
	public void initData() {
		updateTitle();
	};

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The view tree is built once and kept in rootView, so returning to this fragment reuses
    	// the loaded list instead of inflating it again. initViews must run before bindListeners
    	// and initData, which use the buttons and title it looks up.
    	if(rootView == null){
    		rootView = inflater.inflate(R.layout.frag_rhapsody_listview, null);
    		// An inflater from the activity is kept for setupHeader, which runs later, outside
    		// onCreateView.
    		this.inflater = LayoutInflater.from(getActivity());
    		
    		initViews();
    		bindListeners();
    		initData();
    	}
    	
    	return rootView;
    }

    @Override
    public void initViews() {
        rootView.setBackgroundColor(resources.getColor(R.color.content_bg));
        
        headerBar = rootView.findViewById(R.id.vheader);
        headerBar.setVisibility(View.VISIBLE);
        
        backButton = (Button)rootView.findViewById(R.id.vback);
        titleView = (TextView)rootView.findViewById(R.id.vtitle);
        moreButton = (Button)rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        
        initPageView(rootView);
        
        listView = (PTRListView)rootView.findViewById(R.id.vlist);
        // Dividers are set on the inner ListView of the pull-to-refresh wrapper: gray, and one
        // width_1 dimension high.
        listView.getRefreshableView().setDivider(new ColorDrawable(resources.getColor(R.color.vlist_sperator_gray)));
        listView.getRefreshableView().setDividerHeight(resources.getDimensionPixelSize(R.dimen.width_1));
    }

    @Override
	public void onResume() {
		super.onResume();
		
        // Only the paged modes get pull-from-end loading, which the refresh listener serves; the
        // listener is set again on each resume.
        if (mode == 0 || mode == 2) {
            listView.setJustScrolling(false);
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        	listView.setOnRefreshListener(refreshListener);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // When a fragment-hide menu message arrives, the current list is redrawn on the handler
        // thread; in track modes the header play button is checked again as well.
        if (data instanceof MessageMenuObject && ((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            Handler postHandler = handler;
            // Without a handler nothing can be posted, so the redraw is skipped.
            if (postHandler == null) {
                return;
            }
            
            postHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mode == 2 || mode == 1 || mode == 0) {
                        if (trackAdapter != null) {
                            trackAdapter.notifyDataSetChanged();
                        }
                        isCurrentSourcePlaying(tracks);
                    } else if (mode == 6 && stationAdapter != null) {
                        stationAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }
    
    private void setupHeader() {
        // The header is inflated with a null parent, so its layout params are set by hand: the
        // screen width by the width_150 dimension.
        headerView = inflater.inflate(R.layout.rhapsody_header_layout, null);
        headerView.setLayoutParams(new AbsListView.LayoutParams(WAApplication.appInstance.screenWidth, resources.getDimensionPixelOffset(R.dimen.width_150)));
        headerImage = (ImageView)headerView.findViewById(R.id.vcontent_header_img);
        optionButton = (Button)headerView.findViewById(R.id.voption);
        optionButton.setVisibility(View.GONE);
        presetButton = (Button)headerView.findViewById(R.id.vpreset);
        presetButton.setOnClickListener(buttonClickListener);
        playButton = (ImageView)headerView.findViewById(R.id.vplay);
        playButton.setOnClickListener(buttonClickListener);
        
        // The preset button is hidden by the app config and in alarm mode, where taps feed the
        // alarm picker.
        if(AppConfig.hidePreset || alarmMode){
            presetButton.setVisibility(Button.GONE);
        }
        
        // The header is added before setAdapter, because older ListView versions reject headers
        // added after an adapter is set.
        listView.getRefreshableView().addHeaderView(headerView);
        

        // Each call makes a new track adapter and adds another header row, so this runs from
        // loadContent only in track modes.
        trackAdapter = new TrackListAdapter(this);
        trackAdapter.setAlarmMode(alarmMode);
        
        if(trackClickListener == null){
            trackClickListener = new TrackClickListener();
        }
        
        trackAdapter.setOnMoreClickListener(trackClickListener);
        
        listView.setAdapter(trackAdapter);
    }

    /**
     * History is fetched in one request with no limit or skip, and its result goes through the
     * same TrackCallback as the paged modes.
     */
    private void loadListeningHistory() {
    	showLoading(SkinResources.getString(WAApplication.appInstance, 0, "napster_Loading____"), true, 5000);

        if (trackCallback == null) {
        	trackCallback = new TrackCallback();
        }
        
        NapsterApi.getListeningHistory(pageTag, trackCallback);
    }

    /**
     * Requests a page of favourite tracks: limit tracks after skipping skip; load-more and reloads
     * pass wait as false.
     */
    private void loadTracks(int limit, int skip, boolean wait) {
    	showLoading(SkinResources.getString(WAApplication.appInstance, 0, "napster_Loading____"), true, 5000);

        if (trackCallback == null) {
        	trackCallback = new TrackCallback();
        }
        
        NapsterApi.loadFavoriteTracks(pageTag, limit, skip, trackCallback, wait);
    }

    /**
     * Works like loadTracks, but for the library tracks of mode 2.
     */
    private void loadTracksPage(int limit, int skip, boolean wait) {
    	showLoading(SkinResources.getString(WAApplication.appInstance, 0, "napster_Loading____"), true, 5000);

        if (trackCallback == null) {
        	trackCallback = new TrackCallback();
        }
        
        NapsterApi.loadLibraryTracks(pageTag, limit, skip, trackCallback, wait);
    }
    
    /**
     * Artists arrive in one request with no paging, and ArtistCallback fills the adapter.
     */
    private void loadArtists() {
    	showLoading(SkinResources.getString(WAApplication.appInstance, 0, "napster_Loading____"), true, 5000);

        if (artistCallback == null) {
        	artistCallback = new ArtistCallback();
        }
        
        NapsterApi.getMyArtists(pageTag, artistCallback);
    }
    
    /**
     * Library albums arrive in one request with no paging, and AlbumCallback fills the adapter.
     */
    private void loadAlbums() {
    	showLoading(SkinResources.getString(WAApplication.appInstance, 0, "napster_Loading____"), true, 5000);
    	
        if (albumCallback == null) {
        	albumCallback = new AlbumCallback();
        }
        
        NapsterApi.loadLibraryAlbums(pageTag, albumCallback, true);
    }

    private void loadArtistAlbums() {
    	// Without an artist from setArtist, no request is made and no loading overlay is shown.
    	if(artist == null){
    		return;
    	}
    	
    	showLoading(SkinResources.getString(WAApplication.appInstance, 0, "napster_Loading____"), true, 5000);
    	
        if (albumCallback == null) {
        	albumCallback = new AlbumCallback();
        }
        
        // Only the first 100 albums (skip 0) are requested.
        NapsterApi.getArtistAlbums(pageTag, artist.id, 100, 0, albumCallback);
    }
    
    private void loadStations(){
    	showLoading(SkinResources.getString(WAApplication.appInstance, 0, "napster_Loading____"), true, 5000);

        if (stationCallback == null) {
        	stationCallback = new StationCallback();
        }
        
        // Each call fetches the whole station list again, and a non-empty result replaces
        // stations.
        NapsterApi.loadStations(pageTag, stationCallback);
    }

    /**
     * Mirrors the titles set in loadContent so the title is right from the start; a mode outside 0
     * to 6, such as the initial -1, leaves the title untouched.
     */
    private void updateTitle() {
    	if (mode == 0) {
            titleView.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Favorite_Tracks"));
        } else if (mode == 1) {
            titleView.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Listening_History"));
        } else if (mode == 2) {
            titleView.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Tracks"));
        } else if (mode == 3) {
            titleView.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Artists"));
        } else if (mode == 4) {
            titleView.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Albums"));
        } else if (mode == 6) {
        	titleView.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Stations"));
        } else if (mode == 5) {
            titleView.setText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Albums"));
        }        
    }
    
    private void updateHeader() {
    	// An empty track list hides the header with INVISIBLE, resets the artwork to the default
    	// and shows the empty message; headerView must exist here, which holds only in track
    	// modes.
    	if(tracks == null || tracks.size() == 0){
            CoverLoader.load(headerImage, getActivity(), R.drawable.defaultrahpsodyartwork_002);
            headerView.setVisibility(View.INVISIBLE);
            showEmptyView(rootView, true, SkinResources.getString(WAApplication.appInstance, 0, "napster_Add_to_Favorite_Tracks_for_quick_access_to_your_most_often_played_songs_"));
            
            return;
        }
        
    	headerView.setVisibility(View.VISIBLE);
    	showEmptyView(rootView, false, null);
    	
		// The header artwork is the 500x500 image of the first track's album, built from its album
		// id.
		String strAlbum = tracks.get(0).album.id;
		String strImgUrl = String.format("https://api.napster.com/imageserver/v2/albums/%s/images/500x500.png?montage=1x1", strAlbum);
        loadImage(headerImage, strImgUrl);
    }
    
    private void removeTrack(RhapsodyTrack track) {
    	if(tracks == null || tracks.size() == 0){
    		return;
    	}
    	
		// The loop walks backwards so a removal never shifts an index not yet visited; every entry
		// with the same id goes, so duplicates at positions 2 and 5 are both removed.
		for(int i = tracks.size() - 1; i >= 0; --i){
			if(tracks.get(i).id.equals(track.id)){
				tracks.remove(i);
			}
		}
		
		// The list and header update at once, then page 1 is fetched again; that fetch replaces
		// tracks and resets pageIndex to 1, which drops any later pages loaded by scrolling.
		trackAdapter.setData(tracks);
		
		updateHeader();
		
		if(mode == 2){
			loadTracksPage(100, 0, false);
		}else if(mode == 0){
			// Favourites are fetched again only after 2000 ms on the handler, while library tracks
			// are fetched right away.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					loadTracks(100, 0, false);
				}
			}, 2000);
		}
    }
    
    /**
     * Mode 4 reloads its albums. Mode 5 leaves the artist's album list and passes the album to the
     * list that opened it, which reloads its artists when it is in mode 3.
     */
    @Override
	protected void onAlbumAdded(RhapsodyAlbum album) {
    	if(mode == 4){
    		loadAlbums();
    	}else if(mode == 5){
    		FragmentNavigator.goBack(getActivity());
    		if(parentFragment != null){
    			parentFragment.onAlbumAdded(album);
    		}
    	}else if(mode == 3){
    		loadArtists();
    	}
	}
    
    /**
     * In the stations list, the given station is taken out locally and then the list is fetched
     * again.
     */
    @Override
	protected void onStationAdded(Station station) {
		if(mode == 6){
			removeStationItem(station);
		}
	}
    
    private void removeStationItem(Station station){
    	if(stations == null || stations.size() == 0){
    		return;
    	}
    	
		for(int i = stations.size() - 1; i >= 0; --i){
			if(stations.get(i).id.equals(station.id)){
				stations.remove(i);
			}
		}
		
		// If nothing is left, the adapter is cleared and the empty message is shown before the new
		// fetch completes.
		if(stations.size() == 0){
			stationAdapter.setData((List) null);
			showEmptyView(rootView, true, SkinResources.getString(WAApplication.appInstance, 0, "napster_Save_radio_stations_for_quick_access_"));
		}else{
			showEmptyView(rootView, false, null);
		}
		
		stationAdapter.setData(stations);

		loadStations();
    }

	/**
	 * The second argument is compared with mode, so a track is removed only when the action was
	 * raised for this same list mode.
	 */
	@Override
	protected void onTrackAction(RhapsodyTrack track, int position) {
		if(mode == position){
			removeTrack(track);
		}
	}

    /**
     * Stores the artist for mode 5 and the fragment that album changes are forwarded to.
     */
    public void setArtist(FragRhapsodyMemberData parent, RhapsodyArtist item) {
    	artist = item;
    	parentFragment = parent;
    }         
    
    class TrackCallback implements ListCallback<RhapsodyTrack> {
    	/**
    	 * This counter persists between loads because the callback object is reused.
    	 */
    	private int failureCount = 0;
    	
        @Override
        public void onSuccess(List<RhapsodyTrack> data) {
    		// The application-wide overlay is hidden on both success and failure.
    		WAApplication.appInstance.showLoading(FragRhapsodyMemberData.this.getActivity(), false, null);
    		
    		failureCount = 0;
    		
            // An empty page ends any pending load-more without touching tracks, and the header
            // then shows the empty state only if nothing was loaded before.
            if (data == null || data.size() == 0) {
            	if(loadingMore){
            		loadingMore = !loadingMore;
            	}
            	
            	updateHeader();
            	
            	listView.onRefreshComplete();
                return;
            }

            // A load-more appends the new tracks and records the page; for example, 100 tracks and
            // then 40 give pageIndex 2 and pageSizes {1:100, 2:40}.
            if (loadingMore) {
            	tracks.addAll(data);
            	
            	++pageIndex;
            	pageSizes.put(pageIndex, data.size());
            	
            	loadingMore = !loadingMore;
            	listView.onRefreshComplete();
            }else{
            	// A fresh load replaces the list and restarts the page count at 1.
            	tracks = data;
            	
            	pageIndex = 1;
            	pageSizes.clear();
            	pageSizes.put(pageIndex, data.size());
            }

            int currentMode = mode;
            
            // The adapter gets the whole list, then the play button and header are updated to
            // match it.
            trackAdapter.setData(tracks);

            isCurrentSourcePlaying(tracks);
            
            updateHeader();
        }
        
		@Override
		public void onFailure(Throwable error) {
    		WAApplication.appInstance.showLoading(FragRhapsodyMemberData.this.getActivity(), false, null);
    		
			// The counter resets on every success. A pending load-more is ended on every failure.
        	if(loadingMore){
        		loadingMore = !loadingMore;
        		listView.onRefreshComplete();
        	}
			
			if(++failureCount >= 3){
				return;
			}
		}
    }
    
    /**
     * The artist, album and station callbacks replace their list on success, and on failure only
     * hide the overlay, leaving the earlier content on screen.
     */
    class ArtistCallback implements ListCallback {
        @Override
        public void onSuccess(List data) {
    		WAApplication.appInstance.showLoading(FragRhapsodyMemberData.this.getActivity(), false, null);
            if (data == null || data.size() == 0) {
                showEmptyView(rootView, true, SkinResources.getString(WAApplication.appInstance, 0, "napster_Add_to_Favorite_Tracks_for_quick_access_to_your_most_often_played_songs_"));
            	// An empty result clears the adapter and shows the empty message.
            	artistAdapter.setData(null);
                return;
            }
            
            showEmptyView(rootView, false, null);
            
            artists = data;
            artistAdapter.setData(artists);
        }
        
		@Override
		public void onFailure(Throwable error) {
    		WAApplication.appInstance.showLoading(FragRhapsodyMemberData.this.getActivity(), false, null);
		}
    }

    class AlbumCallback implements ListCallback {
        @Override
        public void onSuccess(List data) {
    		WAApplication.appInstance.showLoading(FragRhapsodyMemberData.this.getActivity(), false, null);
    		
            if (data == null || data.size() == 0) {
                showEmptyView(rootView, true, SkinResources.getString(WAApplication.appInstance, 0, "napster_Add_to_Favorite_Tracks_for_quick_access_to_your_most_often_played_songs_"));
                albumAdapter.setData(null);
                return;
            }
            
            showEmptyView(rootView, false, null);

            albums = data;
            albumAdapter.setData(albums);
        }

		@Override
		public void onFailure(Throwable error) {
    		WAApplication.appInstance.showLoading(FragRhapsodyMemberData.this.getActivity(), false, null);
		}
    }
    
    class StationCallback implements ListCallback{
        @Override
        public void onSuccess(List data) {
    		WAApplication.appInstance.showLoading(FragRhapsodyMemberData.this.getActivity(), false, null);
    		
            if (data == null || data.size() == 0) {
            	stationAdapter.setData((List) null);
                showEmptyView(rootView, true, SkinResources.getString(WAApplication.appInstance, 0, "napster_Save_radio_stations_for_quick_access_"));
                return;
            }
            
            showEmptyView(rootView, false, null);
            stations = data;
            stationAdapter.setData(stations);
        }

		@Override
		public void onFailure(Throwable error) {
    		WAApplication.appInstance.showLoading(FragRhapsodyMemberData.this.getActivity(), false, null);
		}
    	
    }

    /**
     * The button is left alone when the fragment is detached, when the mode has no header, or in
     * alarm mode.
     */
    private void updatePlayButton(String playStatus){
    	if(getActivity() == null){
    		return;
    	}
    	
    	if(playButton == null){
    		return;
    	}
    	
    	if(alarmMode){
    		return;
    	}
    	
    	// Clears the transitioning background so it does not stay after the status changes.
    	playButton.setBackground(null);
    	
    	// Each known status picks its drawable. TRANSITIONING runs a frame animation over a shaped
    	// background, and any other status, such as PAUSED_PLAYBACK, gets the same drawable as
    	// STOPPED.
    	if(playStatus.equals("STOPPED")){
    		playButton.setImageResource(R.drawable.select_icon_mymusic_pause);
    	}else if(playStatus.equals("PLAYING")){
    		playButton.setImageResource(R.drawable.select_icon_mymusic_play);
    	}else if(playStatus.equals("TRANSITIONING")){
            AnimationUtils2.playFrameAnimation(R.drawable.play_transitioning, playButton);
            playButton.setBackgroundResource(R.drawable.shape_play_transitioning_bg);
    	}else{
    		playButton.setImageResource(R.drawable.select_icon_mymusic_pause);
    	}
    }
    
    /**
     * Returns true only when the current device's track source contains this source name and one
     * of the given tracks is the one playing; in that case the button is set from the device's
     * play status.
     */
    private boolean isCurrentSourcePlaying(List<RhapsodyTrack> albumList){
    	boolean ret = false;

    	DeviceItem currDev = WAApplication.appInstance.currentDevice; 
    	if(currDev == null){
    		return ret;
    	}
    	
        DeviceInfoExt devInfoExt = currDev.devInfoExt;
    	String devSource = devInfoExt.getDlnaTrackSource();
    	// If another source is active, the button keeps its icon and false is returned.
    	if(devSource.contains(getSourceName())){
    	    
    	    if((albumList == null) || (albumList.size() == 0)){
    	        // An empty list while this source is active shows the stopped icon.
    	        updatePlayButton("STOPPED");
    	        return ret;
    	    }
    	    
    	    RhapsodyTrack track = null;
    	    // Stops at the first playing track found; a match at index 7, for example, skips the
    	    // rest of the list.
    	    for(int i=0; i<albumList.size(); i++){
    	        track = albumList.get(i);
    	        if(isTrackPlaying(track.id)){
                    updatePlayButton(devInfoExt.getDlnaPlayStatus());
    	            
    	            ret = true;
    	            break;
    	        }
    	    }
    	}
    	
    	return ret;
    }
    
    private void showPresetMenu(){
    	// Presets only cover the three track modes and need at least one loaded track for the
    	// artwork.
    	if(mode != 2 && mode != 0 && mode != 1){
    		return;
    	}
    	
    	if((tracks == null) || (tracks.size() == 0)){
            return;
        }
    	
    	PresetModeItem plItem = new PresetModeItem();
    	plItem.activity = getActivity();
    	plItem.parent = rootView;
    	plItem.search_id = 0;
    	if(mode == 0){
        	// The preset URL covers the last loaded page by skipping (pageIndex-1)*100 tracks, for
        	// example 200 after three pages; listening history has no paging.
        	plItem.searchUrl = String.format(ApiUrls.getFavoriteTracksUrl(), 100, (pageIndex-1)*100);
        	plItem.title = "Napster favorite tracks";
        	plItem.queueName = "Napster favorite tracks";
    	}else if(mode == 2){
        	plItem.searchUrl = String.format(ApiUrls.getMyTracksUrl(), 100, (pageIndex-1)*100);
        	plItem.title = "Napster my tracks";
        	plItem.queueName = "Napster my tracks";
    	}else if(mode == 1){
        	plItem.searchUrl = String.format(ApiUrls.getListeningHistoryUrl());
        	plItem.title = "Napster listening history";
        	plItem.queueName = "Napster listening history";
    	}
    	plItem.search_page = 0;
    	plItem.page_count = 0;

    	plItem.strImgUrl = String.format("https://api.napster.com/imageserver/v2/albums/%s/images/500x500.png?montage=1x1", tracks.get(0).album.id);
    	plItem.albumlist = null;
    	plItem.sourceType = getSourceName();
    	plItem.Url = null;
    	plItem.Metadata = null;
    	plItem.isRadio = false;
    	// The login name is looked up with pageTag, the same way as for playback.
    	plItem.loginUserName = RhapsodyAccountManager.getInstance().getUserInfo(pageTag, getSourceName()).username;
    	
    	PubPresetFuc pubPresetFuc = new PubPresetFuc();
    	pubPresetFuc.doPresetAlbums(plItem);
    }

    private void togglePlayPause() {    		
        // In alarm mode the button selects the first track for the alarm instead of controlling
        // the device.
        if (alarmMode) {
        	playTrack(0);
			return;
		}
        
        DeviceItem currDev = WAApplication.appInstance.currentDevice; 
        if (null == currDev) {
            return;
        }

        DeviceInfoExt devInfoExt = currDev.devInfoExt;
        
        // If one of these tracks is playing, the device is toggled, and the new status is written
        // locally and shown at once, before the device reports it. Any status other than the three
        // handled ones is written back unchanged.
        if(isCurrentSourcePlaying(tracks)){
            String playStatus = devInfoExt.getDlnaPlayStatus();
            if(playStatus.equals("STOPPED")){
                WAApplication.appInstance.getPlayController().play();
                playStatus = "PLAYING";
            }else if(playStatus.equals("PLAYING")){
                WAApplication.appInstance.getPlayController().pause();
                playStatus = "PAUSED_PLAYBACK";
            }else if(playStatus.equals("PAUSED_PLAYBACK")){
                WAApplication.appInstance.getPlayController().play();
                playStatus = "PLAYING";
            }
            
            devInfoExt.setDlnaPlayStatusByLocal(playStatus);
            updatePlayButton(playStatus);
        }else if(tracks != null && tracks.size() != 0){
            // Otherwise the first loaded track starts playback.
            playTrack(0);
        }
    }

    private void playTrack(int position) {
    	if(isPlaybackBlocked()){
    		return;
    	}
    	
        // tracks must already be loaded, and an out-of-range position is dropped.
        if(position < 0 || position >= tracks.size()){
            return;
        }
	
        List<AlbumInfo> listAlbum = new ArrayList<AlbumInfo>();
        
        NapsterSourceItem sItem = new NapsterSourceItem();
        sItem.Source = getSourceName();
        sItem.loginUserName = RhapsodyAccountManager.getInstance().getUserInfo(pageTag, getSourceName()).username;
        
        // Find the loaded page holding the position and the index inside that page
        int pos = position;
        // Each page's size is subtracted from the position until it falls inside a page: with
        // {1:100, 2:40}, position 130 ends on page 2 at index 30. A position past every page stays
        // on the last page with the remainder, so 150 gives page 2, index 10.
        int page = 1;
        int lastPage = 1;
        while (true) {
            if (page > pageIndex) {
                page = lastPage;
                break;
            }
            int rest = pos - pageSizes.get(page);
            if (rest < 0) {
                break;
            }
            pos = rest;
            lastPage = page++;
        }
        
        if (mode == 0) {
            // The queue URL fetches only that page by skipping (page-1)*100 tracks, so pos is an
            // index within it.
            sItem.SearchUrl = String.format(ApiUrls.getFavoriteTracksUrl(), 100, (page-1)*100);
            sItem.Name = "Napster favorite tracks";
        } else if (mode == 2) {
            sItem.SearchUrl = String.format(ApiUrls.getMyTracksUrl(), 100, (page-1)*100);
            sItem.Name = "Napster my tracks";
        } else if (mode == 1) {
            sItem.SearchUrl = String.format(ApiUrls.getListeningHistoryUrl());
            sItem.Name = "Napster listening history";
        }
        // Alarm mode hands the page URL and the index to the picker instead of playing.
        if (alarmMode) {
            playItem(sItem, pos);
            return;
        }
        
        RhapsodyGetUserInfoItem userItem = RhapsodyAccountManager.getInstance().getUserInfo(getSourceName());
        if((userItem != null) && (userItem.msg != null) && userItem.msg.equals("Auto_Define")){
        	sItem.isLogin = 1;
        	sItem.userID = userItem.username;	
        }else{
        	sItem.isLogin = 0;
        }
        
        // Adds one empty AlbumInfo per track of the chosen page, so the list length matches the
        // page the URL fetches and pos falls inside it.
        for(int m= 0; m<pageSizes.get(page); m++){
        	listAlbum.add(new AlbumInfo());
        }
        
        PlayService.play(sItem, listAlbum, pos, new Object[]{});            
        
        showLoading(true);
    }

    /**
     * Wraps the item's search URL into an alarm context item named after the source item and
     * passes it to the host activity, which must be an AlarmMusicSelectActivity for the cast to
     * succeed.
     */
    private void playItem(SourceItemBase item, int index) {
        org.teleal.cling.support.playqueue.callback.model.a cItem = new org.teleal.cling.support.playqueue.callback.model.a();
        cItem.c = item.SearchUrl;
        
        // A negative index, as the station path passes, leaves the index unset; otherwise it is
        // stored one higher, so 0 becomes 1.
        if (index >= 0) {
            cItem.f = index + 1;
        }
        
        AlarmContextItem cpItem = new AlarmContextItem(getSourceName(), cItem);
        cpItem.setName(item.Name);
        ((AlarmMusicSelectActivity)getActivity()).selectAlarmItem(cpItem);
    }

    /**
     * Opens the row options popup: the whole visible list is converted to AlbumInfo with the
     * tapped row as the current one, the preset and library entries are set up for that track, and
     * menu items 2, 9 and 10 are made visible.
     */
    class TrackClickListener implements TrackBaseAdapter.OnMoreClickListener {

		@Override
		public void onMoreClick(int lastViewPosition, List<RhapsodyTrack> data) {
            if (data == null || data.size() == 0) {
                return;
            }
            
            List<AlbumInfo> listAlbum = new ArrayList<AlbumInfo>();
            for(RhapsodyTrack track : data){
            	listAlbum.add(RhapsodyAlbumInfo.convert(track, getSourceName()));
            }
            
            setAlbumList(listAlbum, lastViewPosition);
            
            setMenuItemVisible(2, true);
            updateTrackPresetMenu(data.get(lastViewPosition));
            loadTrackPresetState(data.get(lastViewPosition));
            updateTrackLibraryMenu(data.get(lastViewPosition));
            loadTrackLibraryState(data.get(lastViewPosition));
            updateSongListOption();
            
            setMenuItemVisible(9, true);
            setMenuItemVisible(10, true);
            
            showOptionsPopup(rootView);
		}
    }
    
    /**
     * Opens the same popup for a station, with station menu state in place of the track preset and
     * library entries.
     */
    class StationClickListener implements StationsAdapter.OnMoreClickListener{

		@Override
		public void onMoreClick(int lastViewPosition, List<Station> data) {
            if (data == null || data.size() == 0) {
                return;
            }
            
            List<AlbumInfo> listAlbum = new ArrayList<AlbumInfo>();
            for(Station station : data){
            	listAlbum.add(RhapsodyAlbumInfo.convert(station));
            }
            
            setAlbumList(listAlbum, lastViewPosition);
            
            updateStationMenu(data.get(lastViewPosition));
            loadStationState(data.get(lastViewPosition));
            showOptionsPopup(rootView);
		}
    	
    }
}
