/*
 * Lists albums matched by a search keyword from the local media server, under a header with a
 * banner image and a play button. onActivityCreated sets the adapter and a page filter built from
 * the keyword. A worker thread then fetches a page, merges it, sorts it by track number and posts
 * the list update to the handler. A second worker thread resolves album art URIs and posts a
 * header and list refresh. The play button toggles the device's playback when the device's current
 * album is in this list, and otherwise plays the list from the start; tapping a row plays from
 * that row.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.action.skin.SkinChangeMessage;
import com.galsaza.adapter.ListScrollListener;
import com.galsaza.adapter.ListStateListener;
import com.galsaza.adapter.localmusic.LocalAlbumAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.view.dialog.LoadingDialog;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.imagehelper.BitmapImageUtil;
import com.galsaza.view.pagesmsccontent.cover.CoverLoader;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabLocBase;

import config.AppConfig;

import com.pinyin.cache.PinyinCache;
import com.galsaza.utils.pinyin.PinyinConverter;
import com.zalsabex.SkinResources;
import com.galsaza.service.PlayService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.wireme.mediaserver.MediaServerClient;
import org.wireme.mediaserver.MediaServerInit;
import org.wireme.mediaserver.MusicSplitPageItem;

/**
 * listView, refreshLayout, rootView and the option menu helpers used below come from the
 * superclasses.
 */
public class FragNormalLocalMusicArtistDetails extends FragTabLocBase {
    private Button backButton = null;
    private TextView titleView = null;

    /**
     * Bound to the Looper of the thread that constructs the fragment. The worker threads post
     * their view and adapter updates through it.
     */
    protected Handler handler = new Handler();
    /**
     * Set through setSearchKeyword before the views are created. It becomes the title text and the
     * album query filter, so it must not be null at that point.
     */
    private String searchKeyword = "";
    /**
     * Paging state for the media server query. It is created in onActivityCreated, and its page is
     * advanced after each non-empty fetch.
     */
    private MusicSplitPageItem pageItem = null;

    /**
     * List all album of one artist
     */
    List<AlbumInfo> albums = null;
	/**
	 * Inflated once and kept across view re-creation, so the header is added to the list only
	 * once.
	 */
	private View headerView = null;
	private ImageView headerBackground = null;
	private ImageView playButton = null;
	private ImageView presetButton = null;
	
    /**
     * Static, so every instance shares it. It maps a title, artist or album name to its pinyin
     * form and is filled from the worker thread, which is why it uses a synchronized wrapper.
     */
    public final static Map<String, String> nameCache = Collections.synchronizedMap(new HashMap<String, String>());
    
    /**
     * True only when the connected device's current album matches an entry on title, album and
     * artist together; false when no device is connected. Requires albums and the device's album
     * fields to be non-null, because equals is called on them.
     */
    private boolean isCurrentAlbumInList() {
    	DeviceItem deviceItem = WAApplication.appInstance.currentDevice;
    	if (deviceItem == null) return false;
    	DeviceInfoExt devExt = deviceItem.devInfoExt;
    	boolean isInList = false;
    	for (AlbumInfo albumInfo : albums) {
    		if (devExt.albumInfo.title.equals(albumInfo.title) ) {
    			if (devExt.albumInfo.album.equals(albumInfo.album) && devExt.albumInfo.artist.equals(albumInfo.artist)) {
    				isInList = true;
    				break;
    			}
    		}
    	}
    	
    	return isInList;
    }
    
	private void initHeaderView() {
		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_favorite_head_layout, null);
		// The header height is two fifths of the screen width; for example, 1080 px wide gives a
		// 432 px tall header.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(WAApplication.appInstance.screenWidth, WAApplication.appInstance.screenWidth * 2 / 5);
		headerView.setLayoutParams(params);
		headerBackground = (ImageView) headerView.findViewById(R.id.vhead_favorite_bg);
		playButton = (ImageView) headerView.findViewById(R.id.vplay);
		presetButton = (ImageView) headerView.findViewById(R.id.vpreset);
		// AppConfig either hides the preset button while keeping its space or removes it from the
		// layout; presetEnabled overrides both and shows it.
		if(presetButton != null) {
			if(AppConfig.reservePresetSpace)
				presetButton.setVisibility(View.INVISIBLE);
			else
				presetButton.setVisibility(View.GONE);
			if(AppConfig.presetEnabled) {
				presetButton.setVisibility(View.VISIBLE);
			}
		}
		
		playButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				togglePlayback();
			}
		});
		
		presetButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onPresetClicked();
			}
		});
		
		// Added before onActivityCreated sets the adapter, so the ListView wraps the adapter in a
		// HeaderViewListAdapter, which getAlbumAdapter unwraps.
		listView.addHeaderView(headerView);
	}
	
	/**
	 * Shows the loading dialog, then runs fetchAlbumPage on a new thread so the media server query
	 * stays off the UI thread.
	 */
	private void loadAlbums() {
		WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("mymusic_Please_wait"));
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				fetchAlbumPage();
			}
		}).start();
	}
	
	/**
	 * Runs on the worker thread. Appends the fetched page to the adapter's current list when it
	 * has items, otherwise to a fresh list, then sorts by track number and publishes the result as
	 * albums. Adapter changes and hiding the dialog happen in the posted Runnable. Album art is
	 * resolved afterwards by a separate AlbumArtRefreshTask thread.
	 */
	private void fetchAlbumPage() {
		final LocalAlbumAdapter albumAdapter = getAlbumAdapter();
		if (albumAdapter == null) return;
		
		// load album
        Collection<AlbumInfo> colAlbum = MediaServerClient.fetchPage(pageItem);    
          
        List<AlbumInfo> list = albumAdapter.getDataList();
        if (list == null || list.size() <= 0) {
        	list = new ArrayList<AlbumInfo>();
        } 
	    if (colAlbum != null ) {
	        list.addAll(colAlbum);
	        // Only the newly fetched items get pinyin names; items from earlier pages were cached
	        // when they arrived.
	        cacheDisplayNames(colAlbum);
	    }
	    
	    // sort the track
	    Comparator<AlbumInfo> comp = this.createTrackComparator();
	    if (comp != null) {
	    	Collections.sort(list, comp);
	    }
	    
        albums = list;
   	    MusicSplitPageItem item = pageItem;
   	    // The page advances only when this fetch returned items; an empty result leaves it
   	    // unchanged.
   	    if (item != null && colAlbum != null && colAlbum.size() > 0) {
        	item.page ++;
        }
   	    albumAdapter.setPaused(false);
        handler.post(new Runnable() {
			@Override
			public void run() {
				// update adapter
				WAApplication.appInstance.showLoading(getActivity(), false, null);
				// onDestroy nulls refreshLayout, so a fetch that finishes after teardown stops
				// here.
				if (refreshLayout == null) return;
				
				albumAdapter.setSelectedIndex(0);
				albumAdapter.setDataList(albums);
				albumAdapter.notifyDataSetChanged();
				albumAdapter.setPaused(false);
				
				refreshLayout.loadmoreCompleted();
				if ((albums != null) && (albums.size() > 0)) {
					// show contents
					setEmptyVisible(false);
				} else {
					// show placeholder
					setEmptyVisible(true);
				}
			}
		});
        
        // Started after the post above, so the art task's own post is queued behind this list
        // update on the same handler.
        new Thread(new AlbumArtRefreshTask(this, albumAdapter)).start();
	}
	
	/**
	 * Uses the first album's art as the header background, or an empty URI when there are no
	 * albums. The banner drawable serves as placeholder and error image, and on error CoverLoader
	 * sets the banner directly.
	 */
	private void loadHeaderImage() {
		String albumArtUri = "";
		if (albums != null && albums.size() > 0) {
			albumArtUri = albums.get(0).albumArtURI;
		}
		ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(WAApplication.appInstance.screenWidth, (int) WAApplication.resourcesHolder.getDimension(R.dimen.width_150));
		ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
				.setSkipMemoryCache(false)
				.setAsBitmap(true)
				.setPlaceHolderResId(R.drawable.global_banner)
				.setErrorResId(R.drawable.global_banner)
				.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
				.build();
		GlideMgtUtil.loadBitmap(getContext(), albumArtUri, config, new BitmapLoadingListener() {
			@Override
			public void onSuccess(Bitmap bitmap) {
				BitmapImageUtil.setBitmap(headerBackground, bitmap, ImageView.ScaleType.FIT_XY);
			}
			
			@Override
			public void onError() {
				CoverLoader.load(headerBackground, getActivity(), R.drawable.global_banner);
			}
		});
	}
	
	/**
	 * Runs on the handler thread. With no albums, the header is removed from the list. Otherwise,
	 * when a device is connected, the icon shows the device's DLNA status if its current album is
	 * in this list and STOPPED if not, and the header image is reloaded.
	 */
	final void updateHeaderState() {
		if (albums == null || albums.size() == 0) {
			listView.removeHeaderView(headerView);
			return;
		}
		DeviceItem deviceItem = WAApplication.appInstance.currentDevice;
		if (deviceItem == null) return;
		DeviceInfoExt deviceExt = deviceItem.devInfoExt;
		String status = null;
		if (isCurrentAlbumInList()) {
			status = deviceExt.getDlnaPlayStatus();
		} else {
			status = "STOPPED";
		}
		updatePlayIcon(status);
		loadHeaderImage();
	}
	
	/**
	 * Redraws the header and rows from the adapter's existing data on the handler thread, without
	 * fetching again; a fragment hide message triggers it.
	 */
	private void refreshAdapter() {
		if (handler == null) return;
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				final LocalAlbumAdapter albumAdapter = getAlbumAdapter();
				if (albumAdapter == null) return;
				
				// update adapter
				updateHeaderState();
				albumAdapter.setPaused(false);
				albumAdapter.notifyDataSetChanged();

				if ((albumAdapter.getDataList() != null) && (albumAdapter.getDataList().size() > 0)) {
					// show contents
					setEmptyVisible(false);
				} else {
					// show placeholder
					setEmptyVisible(true);
				}
			}
		}); 
	}
	
	private void refreshOnResume() {
		
	}
	
	/**
	 * If the device's current album is in this list, steps its status from STOPPED to PLAYING,
	 * PLAYING to PAUSED_PLAYBACK and PAUSED_PLAYBACK to PLAYING, sending play or pause. It then
	 * records the new status locally and updates the icon at once; any other status is stored back
	 * unchanged. Otherwise it plays the adapter's list from its first album and opens the player.
	 */
	private void togglePlayback() {
		DeviceItem deviceItem = WAApplication.appInstance.currentDevice;
		if (deviceItem == null) return;
		DeviceInfoExt deviceExt = deviceItem.devInfoExt;
		String status = null;
		if (isCurrentAlbumInList()) {
			status = deviceExt.getDlnaPlayStatus();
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
			deviceExt.setDlnaPlayStatusByLocal(status);
			updatePlayIcon(status);
		} else {
			LocalAlbumAdapter albumAdapter = getAlbumAdapter();
			// This local variable is the adapter's list and shadows the albums field within this
			// branch.
			List<AlbumInfo> albums = albumAdapter.getDataList();
	        SourceItemBase entry = new SourceItemBase();
	        entry.Source = org.teleal.cling.c.a.a.z.a.b;
	        entry.Name = org.teleal.cling.c.a.a.z.a.b;
	        entry.SearchUrl = "";
	        entry.isRadio = false;
			PlayService.play(entry, albums, 0);
			goToPlayer();
		}
	}
	
	private void onPresetClicked() {
		
	}
	
	/**
	 * The more button opens the option menu for that row; tapping a row shows a loading dialog and
	 * starts playback from that row.
	 */
	private LocalAlbumAdapter createAdapter() {
		LocalAlbumAdapter albumAdapter = new LocalAlbumAdapter(getActivity());
        albumAdapter.setOnMoreClickListener(new LocalAlbumAdapter.OnMoreClickListener() {

			@Override
			public void onMoreClick(int index, List<AlbumInfo> list) {
				onAlbumClicked(index, list);
			}
		});
        albumAdapter.setOnItemClickListener(new LocalAlbumAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(int index, List<AlbumInfo> list) {
		    	LoadingDialog loadingDialog = new LoadingDialog(getActivity());
		    	loadingDialog.show();
		    	playAlbumAt(index, list);
			}
		});
        return albumAdapter;
	}
	
	/**
	 * Returns null once listView has been cleared. A list with a header view holds its adapter
	 * inside a HeaderViewListAdapter, so that case is unwrapped; in both branches the cast assumes
	 * a LocalAlbumAdapter.
	 */
	private LocalAlbumAdapter getAlbumAdapter() {
		if (listView == null) return null;
		if (listView.getAdapter() instanceof HeaderViewListAdapter) {
			return (LocalAlbumAdapter)((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter();
		} else {
			return (LocalAlbumAdapter)listView.getAdapter();
		}
	}

    //////////////////////////////////////////////////////////////////////////////////////////////
	
    @Override
    public void initViews() {
        Resources resources = WAApplication.appInstance.getResources();
        View vheader = rootView.findViewById(R.id.vheader);

        backButton = (Button) rootView.findViewById(R.id.vback);
        
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        Button more = (Button) rootView.findViewById(R.id.vmore);
		TextView emptyTextView = (TextView) rootView.findViewById(R.id.emtpy_textview);
        initPullToRefresh(rootView);       
        titleView.setText(searchKeyword);

        initPageView(rootView);
        // Guarded because onCreateView can run again on the kept rootView, and a second call would
        // add another header.
        if (headerView == null) initHeaderView();
        
        setEmptyText(rootView, SkinResources.getString("search_NO_Result"));
        setEmptyVisible(false);
    }

    @Override
    public void bindListeners() {
       backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentNavigator.goBack(getActivity());				
			}
		});
       
   	   // Pull gestures are disabled in onActivityCreated, so these callbacks only end any refresh
   	   // or load-more state at once.
   	   refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
	    			
	    			@Override
	    			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
	    				pullToRefreshLayout.loadmoreCompleted();
	    			}
	    			
	    			@Override
	    			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
	    				pullToRefreshLayout.loadmoreCompleted();
	    			}
		});
		listView.setOnScrollListener(new ListScrollListener() {
			
			@Override
			public void loadItemImage(AbsListView view, int position) {
				LocalAlbumAdapter adatepter = getAlbumAdapter();
				if (adatepter == null) return;
				ImageView icon = FragTabPTRBase.findImageView(listView, Integer.valueOf(position), R.id.vicon);
				if (icon == null)
					return;
				AlbumInfo album = (AlbumInfo) adatepter.getItem(position);
				if (album == null) return;
				String artUri = album.albumArtURI;
				// Removes the prefix built from this text and the media server port from the art
				// URI. replaceAll treats it as a regex, but every character in it is literal; the
				// URI must be non-null here.
				artUri = artUri.replaceAll("http://##:" + MediaServerInit.port, "");
				int width = WAApplication.appInstance.getResources().getDimensionPixelSize(R.dimen.width_80);
				ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(width, width);
				ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
						.setSkipMemoryCache(false)
						.setAsBitmap(true)
						.setPlaceHolderResId(adatepter.getDefaultImageRes())
						.setErrorResId(adatepter.getDefaultImageRes())
						.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
						.setSize(overrideSize)
						.build();
				GlideMgtUtil.loadStringRes(context, icon, artUri, config, null);
			}
			
			@Override
			public void onStateChanged(AbsListView view, int scrollState) {
				// Any scroll state change pauses the adapter; fetchAlbumPage unpauses it when new
				// data is bound.
				ListStateListener listener = getAlbumAdapter();
				if (listener == null) return;
				listener.setPaused(true);
			}
			
			@Override
			public void onListScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
    }

    @Override
    public void initData() {
    	refreshOnResume();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((PullableListViewWithControl)listView).setCanPullDown(false);
        ((PullableListViewWithControl)listView).setCanPullUp(false);
        
        /* apply adapter */
        LocalAlbumAdapter albumAdapter = createAdapter();
        // Set after initHeaderView has added the header, which is why the list holds a
        // HeaderViewListAdapter.
        listView.setAdapter(albumAdapter);
        
        /* apply page filter */
        pageItem = new MusicSplitPageItem(true, 50, 1, 0, searchKeyword.replace("'", "''"), true);
        
        // Uses the pageItem built just above, whose keyword has each single quote doubled; for
        // example, O'Neil becomes O''Neil.
        loadAlbums();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The root view is kept across view re-creation. When it is reused, it is detached from
    	// its previous parent, because Android does not let a view with a parent be added to
    	// another one.
    	if (rootView == null) {
    		rootView = inflater.inflate(R.layout.frag_normal_local_music_artist_details, null);    		
    	}else {        	
        	if (rootView.getParent() != null) {
        		((ViewGroup) rootView.getParent()).removeView(rootView);
        	}
        }
    	
    	// removing this line will cause null exception of "titleView"
        initViews();
        bindListeners();
        initData();
        
        return rootView;
    }
    
    @Override
    public void onDestroy() {
    	// Drops the view and paging references. The refreshLayout check in the fetch callback and
    	// the listView check in getAlbumAdapter let late work return early.
    	super.onDestroy();
    	emptyView = null;
    	listView = null;
    	pageItem = null;
    	searchKeyword = null;
    	rootView = null;
    	backButton = null;
    	titleView = null;
    	refreshLayout = null;
    	headerContainer = null;
    	refreshLayout = null;
    	listView = null;
    	listAdapter = null;
    	emptyView = null;
    }
        
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof MessageMenuObject) {
            MessageMenuObject message = (MessageMenuObject) data;
            MessageMenuType messageType = message.getType();
            if (messageType == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            	refreshAdapter();
            }
        } else if (data instanceof SkinChangeMessage) {
            applyTheme();
        }
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////
    
	//////////////////////////////////////////////////////////////////////////////////////////////
	// Utilities
	//////////////////////////////////////////////////////////////////////////////////////////////
	protected Comparator<AlbumInfo> createTrackComparator() {
		// Sorts by numeric track ascending, so "2" comes before "10". An unparseable or null track
		// sorts after all numeric tracks, and such items keep their relative order because
		// Collections.sort is stable.
		Comparator<AlbumInfo> comp = new Comparator<AlbumInfo>() {
			@Override
			public int compare(AlbumInfo info, AlbumInfo info2) {
				Integer track1 = parseTrack(info.track);
				Integer track2 = parseTrack(info2.track);
				if (track1 == null) return track2 == null ? 0 : 1;
				if (track2 == null) return -1;
				return track1.compareTo(track2);
			}
		};
		return comp;
 	}
	
	/**
	 * Any parse failure, including a null track, gives null, which the comparator places last; for
	 * example, "07" gives 7 and "3/12" gives null.
	 */
	private static Integer parseTrack(String track) {
		try {
			return Integer.valueOf(Integer.parseInt(track));
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Does nothing before the header exists, and a status other than the three known ones leaves
	 * the icon unchanged. Requires a non-null status.
	 */
	private void updatePlayIcon(String status) {
		if (headerView == null) return;
		if (status.equals("STOPPED")) {
			playButton.setImageResource(R.drawable.select_icon_mymusic_pause);
		} else if (status.equals("PLAYING")) {
			playButton.setImageResource(R.drawable.select_icon_mymusic_play);
		} else if (status.equals("PAUSED_PLAYBACK")) {
			playButton.setImageResource(R.drawable.select_icon_mymusic_pause);
		}
	}
	
    //////////////////////////////////////////////////////////////////////////////////////////////
    // Accessors
	//////////////////////////////////////////////////////////////////////////////////////////////
	public void setSearchKeyword(String searchKeyword) {
		this.searchKeyword = searchKeyword;
	}
	
    /*******************************************************************************************
     * Process Pinyin
     ******************************************************************************************/
    private void cacheDisplayNames(Collection<AlbumInfo> items) {
        // The key follows pageItem.classify: 2 uses the title, 0 the artist and 1 the album; any
        // other value gives no key and the item is skipped. A key already in nameCache is not
        // converted again, and PinyinCache is checked before PinyinConverter runs.
        for(AlbumInfo item : items) {
            if (pageItem == null || item == null) continue;
        
            String key = null;
            if (pageItem.classify == 2) {
                key = item.title;
            } else if (pageItem.classify == 0) {
                key = item.artist;
            } else if (pageItem.classify == 1) {
                key = item.album;
            }

            if (key == null || nameCache.containsKey(key)) continue;    
            String pinyin = PinyinCache.get(key);
            if (pinyin == null) {
                pinyin = PinyinConverter.toPinyin(key, "");
                if (pinyin != null) PinyinCache.put(key, pinyin);
            }
            if (pinyin != null) nameCache.put(key, pinyin);
        }  
    }
    
	//////////////////////////////////////////////////////////////////////////////////////////////
	// Callback
	//////////////////////////////////////////////////////////////////////////////////////////////
	public void onAlbumClicked(int index, List<AlbumInfo> list) {
		// Loads the option menu with this row's tracks and hides the delete option before the
		// artist and album options are decided.
		List<AlbumInfo> sourceArray = list;
		
		setOptionTracks(sourceArray, index);
		setDeleteOptionVisible(false);
		prepareOptionMenu();
    	AlbumInfo album = sourceArray.get(index);
    	String artistName = album.artist;
    	// The artist option is hidden when the artist is null, blank, or <UNKNOWN> in any letter
    	// case; for example, "<unknown>" upper-cases to a match.
    	if(artistName == null || artistName.toUpperCase().equals("<UNKNOWN>") || album.artist.trim().length() == 0)
    		setArtistOptionVisible(false);
    	else
    		setArtistOptionVisible(true);
    	
    	String albumName = album.album;
    	// The album option follows the same rule, applied to the album name.
    	if(albumName == null || albumName.toUpperCase().equals("<UNKNOWN>") || album.album.trim().length() == 0)
    		setAlbumOptionVisible(false);
    	else
    		setAlbumOptionVisible(true);
    	
    	showOptionMenu(listView);
	}
	
	/**
	 * Plays the given list from position as a non-radio source, then shows the play view. The cast
	 * requires the host activity to be a MusicContentPagersActivity.
	 */
	protected void playAlbumAt(int position, List<AlbumInfo> albumList) {
    	final List<AlbumInfo> albums = albumList;
    	SourceItemBase entry = new SourceItemBase();
    	entry.Source = org.teleal.cling.c.a.a.z.a.b;
    	entry.Name = org.teleal.cling.c.a.a.z.a.b;
    	entry.SearchUrl = "";
    	entry.isRadio = false;
        PlayService.play(entry, albums, position);
        ((MusicContentPagersActivity)getActivity()).showPlayView(true);
	}

	@Override
	public void applyTheme() {
		
	}
}
