/*
 * Shows one vTuner directory as a list. onActivityCreated either requests the directory's URL
 * through RequestHelper or shows a list already held by a classify item; loadCallback filters the
 * reply and hands it to showItems, which swaps the adapter's list through the handler. Tapping a
 * "Dir" row pushes a new instance of this class for that row, and a "Station" row starts playback
 * through PlayService. The adapter's second click listener saves a station as a preset. The two
 * flags set by setLoadOptions decide both the first load and whether a hide message redraws the
 * list, and pull-to-refresh repeats the network load.
 */
package com.galsaza.view.pagesmsccontent.vtuner;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.vtuner.RequestHelper;
import com.galsaza.action.vtuner.TrackListCallback;
import com.galsaza.action.vtuner.VTunerUrlConfig;
import com.galsaza.adapter.vtuner.VTunerListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.vtuner.VTunerBaseItem;
import com.galsaza.model.vtuner.VTunerClassifyItem;
import com.galsaza.model.vtuner.VTunerDirItem;
import com.galsaza.model.vtuner.VTunerStationItem;
import com.galsaza.model.vtuner.VTunerTokerItem;
import com.galsaza.service.PlayService;
import com.galsaza.utils.ActivityCleanupUtil;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * One directory level of the vTuner tree. The creator must call setCurrentItem and setLoadOptions
 * before adding it, because initViews and onActivityCreated read both. Each "Dir" row opens another
 * instance of this class.
 */
public class FragTabVTunerLinks extends FragTabBackBase
{
	private TextView titleView = null;
	private TextView emptyLabel = null;
	private Button backButton = null;
	private Button moreButton = null;
	
	private VTunerListAdapter listAdapter = null;
    Handler handler = new Handler();
    /**
     * Last list given to showItems. onFailure shows it again, so a failed load keeps whatever was
     * on screen, which starts as an empty list.
     */
    private List<VTunerBaseItem> items = new ArrayList<VTunerBaseItem>();
    /**
     * Source of the ready-made list shown when useCachedList is true and loadFromCache is false.
     * setLoadOptions replaces it, so it becomes null whenever a null classify is passed.
     */
    private VTunerClassifyItem classifyItem = new VTunerClassifyItem();
    /**
     * Row whose contents this level lists. loadDirectory does nothing while it is null or its
     * ItemType is empty.
     */
    private VTunerBaseItem currentItem = null;
    /**
     * Together with loadFromCache this picks the first load in onActivityCreated: only the pair
     * true/false skips the network and shows classifyItem.mCurrList. When true, a successful load
     * is also shown as a copy of the filtered list.
     */
    private boolean useCachedList = false;
    private boolean loadFromCache = false;
    
	public FragTabVTunerLinks()
    {
        super();
    }

	@Override
	protected int getLayoutResId() 
	{
		return R.layout.frag_tab_vtuner_main;
	}

	@Override
	public void initViews() 
	{
		WAApplication.appInstance.getResources();

		emptyLabel = (TextView)rootView.findViewById(R.id.id_emptylabel);
		
		titleView = (TextView)rootView.findViewById(R.id.vtitle);
		backButton = (Button)rootView.findViewById(R.id.vback);
		moreButton = (Button)rootView.findViewById(R.id.vmore);
		// The search button is hidden at this level, though bindListeners still attaches its click
		// handler.
		moreButton.setVisibility(View.GONE);
		
		initPageView(rootView);
		
        // The title comes from the row that opened this level. For "Dir" it is a classify item's
        // name or a directory's Title; any other row is cast to a station and its StationName is
        // used.
        if (currentItem != null)
        {
        	if (currentItem.ItemType.equals("Dir"))
        	{
        		if (currentItem instanceof VTunerClassifyItem)
        		{
        			titleView.setText(((VTunerClassifyItem) currentItem).strClassifyName);
        		}
        		else if (currentItem instanceof VTunerDirItem)
        		{
            		titleView.setText(((VTunerDirItem) currentItem).Title);
        		}
        	}
        	else
        		titleView.setText(((VTunerStationItem) currentItem).StationName);
        }
        //title and other interface string
        emptyLabel.setText(SkinResources.getString("vtuner_NO_Result"));
        emptyLabel.setVisibility(View.GONE);

        initListView(rootView);
		// The adapter is created here, so bindListeners relies on initViews having run first, and
		// showItems returns quietly while it is null.
		listAdapter = new VTunerListAdapter(getActivity());
		listView.setAdapter(listAdapter);
	}

	@Override
	public void bindListeners() 
	{
		backButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				FragmentNavigator.goBack(getActivity());
			}
		});

		// Load-more is closed at once without loading anything. Refresh closes its spinner first
		// and then repeats loadDirectory, whose reply arrives through loadCallback.
		refreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() 
				{
					@Override
					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) 
					{
						pullToRefreshLayout.loadmoreCompleted();
					}

					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) 
					{
						pullToRefreshLayout.refreshCompleted();
						loadDirectory();
					}
				});
		
		// The adapter's second click listener saves the tapped row as a radio preset.
		listAdapter.setOnItemClickListener2(new VTunerListAdapter.OnItemClickListener2() 
			{
				@Override
				public void onItemClick(int index, VTunerBaseItem object)
				{
					addToPreset(object);
				}
				
			});
		listAdapter.setOnItemActionListener(new VTunerListAdapter.OnItemActionListener()
			{
				@Override
				public void onItemAction(int index, VTunerBaseItem object)
				{
					// A "Dir" row opens a child level with useCached false and fromCache true,
					// which makes the child load from the network. Rows of any type other than
					// "Dir" and "Station" are ignored.
					if (object.ItemType.equals("Dir"))
					{
	   	                FragTabVTunerLinks linksFrag = new FragTabVTunerLinks();
	   	                if (currentItem instanceof VTunerClassifyItem)
	   	                {
		   	                linksFrag.setCurrentItem(object);
		   	                linksFrag.setLoadOptions(false, true, "", null);
	   	                }
	   	                else if (currentItem instanceof VTunerDirItem)
	   	                {
		   	                linksFrag.setCurrentItem(object);
		   	                linksFrag.setLoadOptions(false, true, "", null);
	   	                }
	   	                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, linksFrag, true);
					}
					else if (object.ItemType.equals("Station"))
					{
						playStation(object);
					}
				}
				
			});
		
		moreButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					FragTabVTunerSearchMain searchFrag = new FragTabVTunerSearchMain();
					FragmentNavigator.addFragment(getActivity(), R.id.vfrag, searchFrag, true);
				}
			});
	}

	@Override
	public boolean handleBackPressed() 
	{
		return false;
	}

	@Override
	public void initData()
	{
        setPageActive(true);
		onEmptyAction();
	}

	//load request
	private void loadDirectory()
    {
		// Without a current row or type there is nothing to request, so the list stays as it is.
		if (currentItem == null || TextUtils.isEmpty(currentItem.ItemType))
			return;
		
    	// Only "Dir" rows are requested, and the cast requires the row to be a VTunerDirItem. Each
    	// URL gets "&mac=" plus the value from vTuner_initialize. The two unpaged URLs are sent
    	// with just that, while any other URL also gets a fixed range; for example, UrlDir U
    	// becomes U&mac=M&startitems=1&enditems=10000&fver=3.
    	if (currentItem.ItemType.equals("Dir"))
    	{
    		if (((VTunerDirItem) currentItem).UrlDir.equals(VTunerUrlConfig.getUnpagedListUrl()))
        	{
        		RequestHelper.requestList(((VTunerDirItem) currentItem).UrlDir + "&mac=" + VTunerTokerItem.getInstance().vTuner_initialize(), loadCallback);
        	}
    		else if (((VTunerDirItem) currentItem).UrlDir.equals(VTunerUrlConfig.getUnpagedDirUrl()))
    		{
    			RequestHelper.requestList(((VTunerDirItem) currentItem).UrlDir + "&mac=" + VTunerTokerItem.getInstance().vTuner_initialize(), loadCallback);
    		}
    		else
    		{
            	RequestHelper.requestList(((VTunerDirItem) currentItem).UrlDir + "&mac=" + VTunerTokerItem.getInstance().vTuner_initialize() + "&startitems=1&enditems=10000&fver=3", loadCallback);
    		}
    	}
    }
	
	/**
	 * The items parameter shadows the field, so onSuccess works on the new reply. onFailure has no
	 * parameter, so it re-shows the field's current list.
	 */
	TrackListCallback loadCallback = new TrackListCallback()
    {
		public void onSuccess(List<VTunerBaseItem> items)
		{
			WAApplication.appInstance.showLoading(getActivity(), false, null);
			items = filterItems(items);
			// With useCachedList set, showItems receives a new ArrayList holding the same filtered
			// items rather than the filtered list itself.
			if (useCachedList)
			{
				List<VTunerBaseItem> itemsNew = copyItems(items);
				showItems(itemsNew);
			}		
			else
			{
				showItems(items);
			}
		}

		public void onFailure(Throwable error) 
		{
			WAApplication.appInstance.showLoading(getActivity(), false, null);
			showItems(items);
		}
    };
	
	
    private void playStation(VTunerBaseItem item)
    {
    	// Playback is prepared before the station is converted, so it runs even when conversion
    	// yields null and nothing is played.
    	preparePlayback();
    	List<AlbumInfo> albumList = new ArrayList<AlbumInfo>();;
    	AlbumInfo albumInfo = VTunerStationItem.covert2AlbumInfo((VTunerStationItem) item);
    	if (albumInfo == null)
    		return;
    	albumList.add(albumInfo);
    	
    	// The queue holds one station, so it starts at index 0 and is tagged as vTuner radio.
    	int position = 0;
        SourceItemBase sourceItem = new SourceItemBase();
        sourceItem.Name = albumInfo.title;
        sourceItem.Source = "vTuner";
        sourceItem.SearchUrl = "";
        sourceItem.isRadio = true;
        PlayService.play(sourceItem, albumList, position);
    }
    
    /**
     * The tapped row is cast to a station, and no preset is made when it converts to no AlbumInfo.
     */
    private void addToPreset(VTunerBaseItem item)
    {
    	AlbumInfo albumInfo = VTunerStationItem.covert2AlbumInfo((VTunerStationItem) item);
    	if (albumInfo == null)
    		return;
        String trackMetaData = org.teleal.cling.c.a.a.z.d_2.a(albumInfo, true);
        // The preset describes a single radio stream. It has no search id, paging or album list,
        // its queue is named after the station title, and its stream URI and metadata come from
        // the converted AlbumInfo.
        PresetModeItem pItem = new PresetModeItem();
        pItem.activity = getActivity();
        pItem.parent = rootView;
        pItem.search_id = 0L;
        pItem.searchUrl = "";
        pItem.title = albumInfo.title;
        pItem.search_page = 0;
        pItem.page_count = 0;
        pItem.strImgUrl = albumInfo.albumArtURI;
        pItem.albumlist = null;
        pItem.queueName = pItem.title;
        pItem.sourceType = "vTuner";
        pItem.Url = albumInfo.playUri;
        pItem.Metadata = trackMetaData;
        pItem.isRadio = true;
        
        PubPresetFuc pFuc = new PubPresetFuc();
        pFuc.doPresetRadios(pItem);
    }
    
    public void setCurrentItem(VTunerBaseItem item)
    {
    	currentItem = item;
    }
    
    /**
     * Stores the two load flags and the classify item that onActivityCreated and update read
     * later, so it must run before the fragment reaches onActivityCreated.
     */
    public void setLoadOptions(boolean useCached, boolean fromCache, String title, VTunerClassifyItem classify)
    {
    	useCachedList = useCached;
    	loadFromCache = fromCache;
    	classifyItem = classify;
    }
    
    /**
     * Builds a new list that keeps, in order, non-null "Station" rows and "Dir" rows whose Title
     * does not contain "Podcasts". Other types are dropped, and null or empty input gives an empty
     * list. For example, Dir "Podcasts by Genre", Station "X" and a null entry reduce to just
     * Station "X".
     */
    private List<VTunerBaseItem> filterItems(List<VTunerBaseItem> items)
    {
    	List<VTunerBaseItem> items_ = new ArrayList<VTunerBaseItem>();
    	if (items != null && items.size() > 0)
    	{
    		int c = items.size();
    		for (int i = 0; i < c; i++)
    		{	
    			VTunerBaseItem item = items.get(i);
        		if (item != null)
        		{
        			if (item.ItemType.equals("Dir"))
        			{
        				if (!((VTunerDirItem) item).Title.contains("Podcasts"))
        					items_.add(item);
        			}
        			else if (item.ItemType.equals("Station"))
        			{
    					items_.add(item);
        			}
        		}
    		}
    	}
    	
    	return items_;
    }
    
	private void onEmptyAction()
	{
		
	}
	
    private void showItems(final List<VTunerBaseItem> items)
    {
    	// Both guards drop the update silently; the adapter exists only after initViews.
    	if (handler == null)
    		return;
		if (listAdapter == null)
			return;

        // The work is posted to the handler created with the fragment, so the views are touched on
        // that handler's thread rather than the caller's. The runnable also hides the loading
        // indicator and shows the empty label for a null or empty list.
        handler.post(new Runnable()
	    {
            public void run() 
            {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                if (items != null && items.size() > 0)
                    emptyLabel.setVisibility(View.GONE);
                else
                    emptyLabel.setVisibility(View.VISIBLE);
                
            	// The field and the adapter then hold the same list object.
            	FragTabVTunerLinks.this.items = items;
            	listAdapter.setItems(FragTabVTunerLinks.this.items);
            	listAdapter.notifyDataSetChanged();
            }
         });
    }

    /**
     * Makes a shallow copy: a new list holding the same item objects. Null or empty input gives an
     * empty list.
     */
    private List<VTunerBaseItem> copyItems(List<VTunerBaseItem> items)
    {
    	List<VTunerBaseItem> items_ = new ArrayList<VTunerBaseItem>();
    	if (items != null && items.size() > 0)
    	{
    		items_.addAll(items);
    	}
    	
    	return items_;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
    	super.onActivityCreated(savedInstanceState);
    	
    	// Loads from the network unless useCachedList is true and loadFromCache is false. That
    	// other branch shows classifyItem.mCurrList, so a non-null classify item must have been
    	// passed. Both branches show the loading indicator, which showItems hides later.
    	if (!useCachedList || loadFromCache)
    	{
    		WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("vtuner_Loading____"));
            loadDirectory();
    	}
    	else
    	{
    		WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("vtuner_Loading____"));
            showItems(classifyItem.mCurrList);
    	}
    }
    

    public void onDestroy() 
    {
        super.onDestroy();
        ActivityCleanupUtil.cleanup(getActivity());
    }
    
	@Override
	public void onPause()
	{
		super.onPause();
	}

	public void update(Observable observable, Object data) 
	{
		super.update(observable, data);

		// Only a fragment-hide menu message triggers anything here; other data goes only to the
		// base class.
		if (!(data instanceof MessageMenuObject))
			return;

		MessageMenuObject object = (MessageMenuObject) data;
		if (object.getType() != MessageMenuType.TYPE_FRAGMENT_HIDE)
			return;

		if (handler == null)
			return;

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
            	// A list shown from classifyItem is not redrawn. In every other case the adapter
            	// is only told its data changed, and nothing is reloaded.
            	if (useCachedList && !loadFromCache)
            		return;

				if (null != listAdapter) {
					listAdapter.notifyDataSetChanged();
				}

			}

		};

		handler.post(runnable);
	}
}
