/*
 * Shows the top level of the vTuner directory. onActivityCreated logs in through RequestHelper, a
 * successful login requests the root list, and listCallback filters that list and hands it to
 * showItems, which swaps the adapter's data through the handler. A "Dir" row opens a
 * FragTabVTunerLinks for it, and a "Station" row starts playback through PlayService. The
 * adapter's second click listener saves a station as a preset, and the visible button opens vTuner
 * search. The loading indicator shown before login stays up until login fails or the list request
 * ends.
 */
package com.galsaza.view.pagesmsccontent.vtuner;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.vtuner.RequestCallback;
import com.galsaza.action.vtuner.RequestHelper;
import com.galsaza.action.vtuner.TrackListCallback;
import com.galsaza.adapter.vtuner.VTunerListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.vtuner.VTunerBaseItem;
import com.galsaza.model.vtuner.VTunerDirItem;
import com.galsaza.model.vtuner.VTunerStationItem;
import com.galsaza.service.PlayService;
import com.galsaza.utils.ActivityCleanupUtil;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;
import config.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragTabVTunerMain extends FragTabBackBase
{
	private TextView titleView = null;
	private TextView emptyLabel = null;
	private Button backButton = null;
	private Button moreButton = null;
	
	private VTunerListAdapter listAdapter = null;
    Handler handler = new Handler();
    /**
     * Current list. It starts empty and is shown again unchanged when the root request fails.
     */
    private List<VTunerBaseItem> items = new ArrayList<VTunerBaseItem>();
    
	public FragTabVTunerMain()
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
		// Unlike directory levels, the root shows the search button.
		moreButton.setVisibility(View.VISIBLE);

		initPageView(rootView);
        //title and other interface string
		if(AppConfig.showInternetRadioTitle) {
			titleView.setText(SkinResources.getString("Internet Radio").toUpperCase());
		} else {
			titleView.setText(SkinResources.getString("vtuner_vTuner"));
		}

        emptyLabel.setText(SkinResources.getString("vtuner_NO_Result"));
        emptyLabel.setVisibility(View.GONE);

        initListView(rootView);
		listAdapter = new VTunerListAdapter(getActivity());
		listView.setAdapter(listAdapter);
	}

	@Override
	public void bindListeners() 
	{
		bindBackButton(backButton);

		// Both gestures only close their spinners; pulling does not reload the root list.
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
					}
				});
		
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
				// Child levels get useCached true and fromCache true, a pair that still makes
				// FragTabVTunerLinks load its directory from the network. The child is given the
				// row's Title but no classify item.
				if (object.ItemType.equals("Dir"))
				{
   	                FragTabVTunerLinks linksFrag = new FragTabVTunerLinks();
   	                linksFrag.setCurrentItem(object);
   	                linksFrag.setLoadOptions(true, true, ((VTunerDirItem) object).Title, null);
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

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		loadRoot();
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
	
	//load data

	private void loadRoot()
	{
		// The indicator stays up across both steps because loadCallback chains into
		// requestRootList. It is hidden only when login fails or when listCallback runs.
		WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("vtuner_Loading____"));
		RequestHelper.login(loadCallback);
	}

    //callback
	RequestCallback loadCallback = new RequestCallback()
	{
		@Override
		public void onSuccess() 
		{
			RequestHelper.requestRootList(listCallback);
		}

		@Override
		public void onFailure(Throwable error) 
		{
			WAApplication.appInstance.showLoading(getActivity(), false, null);
			emptyLabel.setVisibility(View.VISIBLE);
		}
		
	};
	
	TrackListCallback listCallback = new TrackListCallback()
	{
		@Override
		public void onSuccess(List<VTunerBaseItem> items) 
		{
			WAApplication.appInstance.showLoading(getActivity(), false, null);
			items = filterItems(items);
			showItems(items);
		}
	
		@Override
		public void onFailure(Throwable error) 
		{
			WAApplication.appInstance.showLoading(getActivity(), false, null);
			showItems(items);
		}
	};
	
	/**
	 * The tapped row is cast to a station, and nothing is saved when it converts to no AlbumInfo.
	 * The preset carries no search or paging data, and its queue name is the result of passing the
	 * title to e.b rather than the plain title.
	 */
	private void addToPreset(VTunerBaseItem item)
    {
    	AlbumInfo albumInfo = VTunerStationItem.covert2AlbumInfo((VTunerStationItem) item);
    	if (albumInfo == null)
    		return;
        String trackMetaData = org.teleal.cling.c.a.a.z.d_2.a(albumInfo, true);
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
        pItem.queueName = org.teleal.cling.c.a.a.z.e.b(pItem.title);
        pItem.sourceType = "vTuner";
        pItem.Url = albumInfo.playUri;
        pItem.Metadata = trackMetaData;
        pItem.isRadio = true;
        
        PubPresetFuc pFuc = new PubPresetFuc();
        pFuc.doPresetRadios(pItem);
    }
	
    private void playStation(VTunerBaseItem item)
    {
    	// Playback is prepared before conversion. Then a one-station queue is started at index 0
    	// as vTuner radio.
    	preparePlayback();
    	List<AlbumInfo> albumList = new ArrayList<AlbumInfo>();;
    	AlbumInfo albumInfo = VTunerStationItem.covert2AlbumInfo((VTunerStationItem) item);
    	if (albumInfo == null)
    		return;
    	albumList.add(albumInfo);
    	
    	int position = 0;
        SourceItemBase sourceItem = new SourceItemBase();
        sourceItem.Name = albumInfo.title;
        sourceItem.Source = "vTuner";
        sourceItem.SearchUrl = "";
        sourceItem.isRadio = true;
        PlayService.play(sourceItem, albumList, position);
    }
    
    /**
     * The update is dropped silently until initViews has created the adapter. Unlike the directory
     * page, this runnable does not hide the loading indicator, because listCallback has already
     * hidden it.
     */
    private void showItems(final List<VTunerBaseItem> items)
    {
    	if (handler == null)
    		return;
		if (listAdapter == null)
			return;

        handler.post(new Runnable()
	    {
            public void run() 
            {
                if (items != null && items.size() > 0)
                    emptyLabel.setVisibility(View.GONE);
                else
                    emptyLabel.setVisibility(View.VISIBLE);
                
                FragTabVTunerMain.this.items = items;
            	listAdapter.setItems(FragTabVTunerMain.this.items);
            	listAdapter.notifyDataSetChanged();
            }
         });
    }

    /**
     * Keeps, in order, non-null "Station" rows and "Dir" rows whose Title lacks "Podcast". Because
     * the match is on the singular, a Title such as "Podcasts" or "Podcast Hits" is removed too.
     * Null or empty input gives an empty list.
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
        				if (!((VTunerDirItem) item).Title.contains("Podcast"))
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
}
