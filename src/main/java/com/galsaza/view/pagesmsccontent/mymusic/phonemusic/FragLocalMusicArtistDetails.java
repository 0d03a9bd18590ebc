/*
 * Shows the albums of one artist from a media server in a pull-to-refresh list, and lets the user
 * open an option menu for an entry or start playback from it. The artist name is set first. View
 * creation builds the views and listeners, then onActivityCreated attaches the adapter, builds the
 * page request and runs the first load. Each load fetches one page, appends it to the adapter's
 * data, sorts by track number, advances the page counter and posts the list to the adapter through
 * the handler. Scroll state changes pause the adapter, and a fragment-hide message from the
 * observed menu unpauses it and redraws the list.
 */
package com.galsaza.view.pagesmsccontent.mymusic.phonemusic;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pinyin.cache.PinyinCache;
import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.PullToRefreshLayout.OnRefreshListener;
import com.zalsabex.SkinResources;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.adapter.ListScrollListener;
import com.galsaza.adapter.ListStateListener;
import com.galsaza.adapter.AlbumListAdapter;
import com.galsaza.adapter.AlbumListAdapter.ItemClickListener;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlayService;
import com.galsaza.utils.pinyin.PinyinConverter;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabLocBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.c.a.a.z.a;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.wireme.mediaserver.MusicSplitPageItem;
import org.wireme.mediaserver.MediaServerClient;

public class FragLocalMusicArtistDetails extends FragTabLocBase {
	
	private Button backButton = null;
	private Button moreButton = null;
	private TextView titleView = null;
	/**
	 * Bound to the looper of the thread that creates the fragment; loadAlbums and refreshListState
	 * post their adapter updates through it.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Result of the latest load; the runnable posted by loadAlbums reads this field when it runs,
	 * not when it is posted.
	 */
	private List<AlbumInfo> albumList = null;
	/**
	 * Must be set through setArtistName before the view is created, because it feeds both the
	 * title and the page request; it stays empty if never set.
	 */
	private String artistName = "";
	/**
	 * Built in onActivityCreated; loadAlbums increments its page after a non-empty fetch, and
	 * cacheSortKeys reads its classify.
	 */
	private MusicSplitPageItem pageItem = null;
	
    @Override
    public void initViews() {
    	
    	WAApplication.appInstance.getResources();      
        
        View vHeader = rootView.findViewById(R.id.vheader);
        backButton = (Button)rootView.findViewById(R.id.vback);
        titleView = (TextView)rootView.findViewById(R.id.vtitle);
        moreButton = (Button)rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.INVISIBLE);
        
        TextView tv = (TextView)rootView.findViewById(R.id.emtpy_textview);
        
        initPullToRefresh(rootView);
        titleView.setText(artistName.toUpperCase());
        initPageView(rootView);
        setEmptyText(rootView, SkinResources.getString("search_NO_Result"));
        // The no-result text stays hidden until a load finishes with an empty list.
        setEmptyVisible(false);
    }


    @Override
    public void bindListeners() {
        
    	backButton.setOnClickListener(new View.OnClickListener()
        {
			@Override
            public void onClick(View v)
            {
            	FragmentNavigator.goBack(getActivity());
            }
        });
    	
        refreshLayout.setOnRefreshListener(new OnRefreshListener()
        {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
            {
            	// Pulling down runs a full load, which fetches the next page and appends it to the
            	// albums already listed.
            	showLoadingAndLoad();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
            {
            	// Pulling up only ends the load-more indicator; nothing is fetched on this path.
            	refreshLayout.loadmoreCompleted();
            }
        });
        
        listView.setOnScrollListener(new ListScrollListener()
        {
            @Override
            public void onStateChanged(AbsListView view, int scrollState)
            {
            	ListStateListener listState = getAlbumAdapter();
            	if(listState == null)
            		return;
            	
            	// Any scroll state change pauses the adapter; loadAlbums or refreshListState
            	// unpauses it again.
            	listState.setPaused(true);
            }

            @Override
            public void loadItemImage(AbsListView absListView, int i)
            {
            	AlbumListAdapter adapter = getAlbumAdapter();
            	if(adapter == null)
            		return;
            	
            	// Nothing is loaded if no icon view is found for the row at position i.
            	ImageView iconIv = FragTabPTRBase.findImageView(listView, Integer.valueOf(i), R.id.vicon);
            	if(iconIv != null)
            	{
            		AlbumInfo albumInfo = (AlbumInfo)adapter.getItem(i);
            		// Both sides use the width_120 dimension in pixels, so the image is square,
            		// and the adapter's placeholder also serves as the error image.
            		int width = WAApplication.appInstance.getResources().getDimensionPixelSize(R.dimen.width_120);
            		ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(width, width);
            		ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
														    .setSkipMemoryCache(false).setAsBitmap(true)
						  								    .setPlaceHolderResId(adapter.getPlaceholderResId())
						  								    .setErrorResId(adapter.getPlaceholderResId())
						  								    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
						  								    .setSize(overrideSize).build();
            		GlideMgtUtil.loadStringRes(getActivity().getApplicationContext(), iconIv, albumInfo.albumArtURI, config, null);
            	}
            }

            @Override
            public void onListScroll(AbsListView view, int firstVisibleItem,
                          int visibleItemCount, int totalItemCount)
            {
            }
        });
    	
    }


    public void onAlbumClicked(int position, List<AlbumInfo> albumList)
    {
    	// Delete is always turned off here; the artist and album options depend on the tapped
    	// entry's text.
    	setOptionTracks(albumList, position);
    	setDeleteEnabled(false);
        prepareOptionMenu();
    	
		AlbumInfo addinfo = albumList.get(position);
		// An artist counts only when it is non-null, not blank and not <UNKNOWN> in any letter
		// case, so "<unknown>" and "  " both disable the option and "Adele" enables it.
		if(addinfo.artist != null && !addinfo.artist.toUpperCase().equals("<UNKNOWN>") && addinfo.artist.trim().length() != 0)
			setArtistEnabled(true);
		else
			setArtistEnabled(false);

		if(addinfo.album != null && !addinfo.album.toUpperCase().equals("<UNKNOWN>") && addinfo.album.trim().length() != 0)
			setAlbumEnabled(true);
		else
			setAlbumEnabled(false);
		
		showOptionMenu(listView);
    }
    
    /**
     * Starts playback of the given list from position, then shows the play view; the host must be
     * a MusicContentPagersActivity or the cast throws ClassCastException.
     */
    protected void playAlbumList(int position, List<AlbumInfo> albumList)
    {
    	SourceItemBase source = new SourceItemBase();
    	source.Source = source.Name = a.b;
    	source.SearchUrl = "";
    	source.isRadio = false;
    	
        PlayService.play(source, albumList, position, new Object[0]);
        ((MusicContentPagersActivity)getActivity()).showPlayView(true);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        // The adapter must be attached before the first load, because loadAlbums returns early
        // when getAlbumAdapter finds none.
        AlbumListAdapter adapter = createAdapter();
        listView.setAdapter(adapter);
        // Single quotes are doubled to escape them in the query
        pageItem = new MusicSplitPageItem(true, 50, 1, 0, artistName.replace("'", "''"), true);
        showLoadingAndLoad();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	// The inflated root is kept across view recreations. A reused root is detached from its
    	// old parent first, since adding a view that already has a parent throws
    	// IllegalStateException.
    	if (rootView == null)
    	{
    		rootView = inflater.inflate(R.layout.frag_local_music_artist_details, null);
		}
		else 
		{
			if (rootView.getParent() != null) 
			{
				ViewGroup parentViewGroup = (ViewGroup) rootView.getParent();
				parentViewGroup.removeView(rootView);
			}
		}
		
		// initViews must run before bindListeners, which attaches listeners to the views it finds.
		initViews();
		bindListeners();
		initData();

    	return rootView;
    }
    
    private void showLoadingAndLoad()
    {
    	// The indicator shown here is hidden inside loadAlbums right after the fetch returns.
    	WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("mymusic_Please_wait"));
        loadAlbums();
    }
    
    private void loadAlbums()
    {
        releaseResources();
        
        AlbumListAdapter adapter = getAlbumAdapter();
        if(adapter == null)
        	return;
        
        // The fetch runs on the calling thread, and its result may be null.
        Collection<AlbumInfo> albums = MediaServerClient.fetchPage(pageItem);
        WAApplication.appInstance.showLoading(this.getActivity(), false, null);
        
        // New albums are appended to the adapter's current data instead of replacing it; a missing
        // or empty data list is swapped for a new one.
        List<AlbumInfo> existingModels = adapter.getData();
        if(existingModels == null || existingModels.size() <= 0)
        {
        	existingModels = new ArrayList<AlbumInfo>();
        }
        
        if(albums != null)
        {
        	existingModels.addAll(albums);
        	cacheSortKeys(albums);
        }
        
        Comparator<AlbumInfo> comparator = createComparator();
        // createComparator is protected, so a subclass may return null to keep the fetch order.
        if(comparator != null)
			Collections.sort(existingModels, comparator);
        
        albumList = existingModels;
        // Example: if page is 1 and three albums arrive, page becomes 2; if none arrive, page
        // stays 1 and the same page is requested on the next load.
        if(albums != null && albums.size() > 0)
        	pageItem.page++;
        
        adapter.setPaused(false);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
            	// Reads the field when the runnable runs, so if loads overlap, the newest list is
            	// the one shown.
            	List<AlbumInfo> albumList = FragLocalMusicArtistDetails.this.albumList;

                adapter.setMode(0);
                adapter.setData(albumList);
                
                adapter.notifyDataSetChanged();
                adapter.setPaused(false);
				// Both indicators are ended because the load may have come from either gesture or
				// from onActivityCreated.
				refreshLayout.loadmoreCompleted();
				refreshLayout.refreshCompleted();
				
				if(albumList != null && albumList.size() > 0)
					setEmptyVisible(false);
				else
					setEmptyVisible(true);
            }
        });
    }
    
    /**
     * Unpauses the adapter and redraws the list on the handler's thread without fetching; the
     * empty text follows whatever data the adapter already holds.
     */
    private void refreshListState()
    {
    	if(handler == null)
    		return;
    	
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
            	AlbumListAdapter adapter = getAlbumAdapter();
            	if(adapter == null)
            		return;
            	
            	adapter.setPaused(false);
            	adapter.notifyDataSetChanged();
				if(adapter.getData() != null && adapter.getData().size() > 0)
					setEmptyVisible(false);
				else
					setEmptyVisible(true);
            }
        });
    }
    
    private AlbumListAdapter getAlbumAdapter()
    {
    	if(listView == null)
    		return null;
    	
		// ListView wraps its adapter in HeaderViewListAdapter when headers or footers exist, so
		// the wrapper is removed first; an adapter that is not an AlbumListAdapter makes the cast
		// throw ClassCastException.
		AlbumListAdapter adapter = (listView.getAdapter() instanceof HeaderViewListAdapter) ? 
			(AlbumListAdapter)((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter():
				(AlbumListAdapter)listView.getAdapter();
		return adapter;
    }
    
    private AlbumListAdapter createAdapter()
    {
        AlbumListAdapter adapter = new AlbumListAdapter(this.getActivity());
        adapter.setItemClickListener(new ItemClickListener()
        {
            @Override
            public void onItemClick(int position,
                             List<AlbumInfo> albumList)
            {
                onAlbumClicked(position, albumList);
            }
        });
        
        adapter.setItemActionListener(new AlbumListAdapter.ItemActionListener()
        {

            @Override
            public void onItemAction(int position, List<AlbumInfo> albumList)
            {
            	playAlbumList(position, albumList);
            }
        });
        return adapter;
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        releaseResources();
    }
    
    private void releaseResources()
    {
    }
    
    protected Comparator<AlbumInfo> createComparator()
    {
        return new Comparator<AlbumInfo>()
        {
            @Override
            public int compare(AlbumInfo lhs, AlbumInfo rhs)
            {
                // Orders by track parsed as an int, so "2" comes before "10", unlike text order; a
                // null or non-numeric track makes parseInt throw NumberFormatException and the
                // sort fails.
                if (Integer.parseInt(lhs.track) > Integer.parseInt(rhs.track))
                	return  1;
                else if (Integer.parseInt(lhs.track) == Integer.parseInt(rhs.track))
                    return 0;
                else if (Integer.parseInt(lhs.track) < Integer.parseInt(rhs.track))
                {
                    return  -1;
                }
            	return 0;
            }
        };
    }
    
    public void setArtistName(String name)
    {
    	artistName = name;
    }
    
    	/**
    	 * Shared by every instance and synchronized for concurrent access; it maps the original
    	 * text to its pinyin, and this class only adds to it.
    	 */
    	private static final Map<String, String> sortKeyCache = Collections.synchronizedMap(new HashMap<String, String>());

    	// Caches the pinyin of each entry's title, artist or album, picked by the page's classify
    	private void cacheSortKeys(Collection<AlbumInfo> entryList)
    	{
    		for(AlbumInfo entry : entryList)
    		{
    			if(pageItem == null || entry == null)
    				continue;
    			
    			String text = null;
    			// classify 2 takes the title, 0 the artist and 1 the album; any other value leaves
    			// text null, so the entry is skipped.
    			if(pageItem.classify == 2)
    				text = entry.title;
    			else if(pageItem.classify == 0)
    				text = entry.artist;
    			else if(pageItem.classify == 1)
    				text = entry.album;
    			
    			// Text already in the map is not converted again. On a miss, PinyinCache is
    			// checked first, and only a fresh conversion is written back to it; a null
    			// conversion is stored in neither.
    			if(text != null && !sortKeyCache.containsKey(text))
    			{
    				String pinyin = PinyinCache.get(text);
    				if(pinyin == null)
    				{
    					pinyin = PinyinConverter.toPinyin(text, "");
    					if(pinyin != null)
    						PinyinCache.put(text, pinyin);
    				}
    				
    				if(pinyin != null)
    				{
    					sortKeyCache.put(text, pinyin);
    				}
    			}
    		}
    	}


		@Override
		public void update(Observable observable, Object data) {
			if(!(data instanceof MessageMenuObject))
				return;
			
			MessageMenuObject msgObj = (MessageMenuObject)data;
			// Hiding the menu's fragment unpauses the adapter and redraws the list without a new
			// fetch.
			if(msgObj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE)
			{
				refreshListState();
			}
		}
   
}
