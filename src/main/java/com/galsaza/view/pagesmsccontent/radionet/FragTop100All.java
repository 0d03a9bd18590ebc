/*
 * Shows one radio station list. Every onResume points the adapter at stationItems and starts a
 * top-100 fetch through RadioDataLoader, keeping the loading indicator up until the load ends. As
 * in the podcast page, onCreateView inflates and wires the views only once and registers with
 * AlbumInfoManager until onDestroy. loadCallback retries failed fetches a bounded number of times
 * and replaces stationItems with any non-empty result. Tapping a row opens a station detail page
 * for that position in stationItems, and play-status messages redraw the rows on the UI thread.
 */
package com.galsaza.view.pagesmsccontent.radionet;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.adapter.content.ContentListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.albuminfo.AlbumInfoManager;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.radionet.items.RadioAdapter;
import com.galsaza.view.pagesmsccontent.radionet.items.RadioItemStore;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragSearchMain;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class FragTop100All extends FragTabRadioNetBase implements Observer{

	/**
	 * Set by setItems. initViews puts it in the title bar, so it takes effect only if set before
	 * the view is first created.
	 */
	private String title = "";
    FragmentActivity activity;
    PullableListViewWithControl listView;
    RadioAdapter adapter;
    RadioDataLoader loader;
    
    /**
     * UI控件
     */
    
    private Button backButton = null;
    private Button moreButton = null;
	private TextView titleView = null;	
	private ContentListAdapter menuAdapter = null;
	
    private Handler uiHandler = new Handler();
    
    /**
     * Starts as the list from setItems and is replaced by each non-empty top-100 result. Row taps
     * and the adapter both read it.
     */
    private List<RadioItem> stationItems = new ArrayList<RadioItem>();
    
    
    
    private void updateTabStyles() {
    }
    
    
    @SuppressWarnings("deprecation")
	@Override
    public void initViews() {
    	Resources res = WAApplication.appInstance.getResources();
        
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        
        super.initPageView(rootView);
    	titleView.setText(title);
    	
        listView = (PullableListViewWithControl) rootView.findViewById(R.id.content_view);
        adapter=new RadioAdapter(activity,200);
        listView.setAdapter(adapter);
        PullToRefreshLayout refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_view);
        
        // Both pull gestures are off and no refresh listener is set, so the list changes only
        // through the load in onResume.
        listView.setCanPullDown(false);
        listView.setCanPullUp(false);
        

    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(v == backButton) {
                FragmentNavigator.goBack(getActivity());
            }else if(v == moreButton){
        		FragSearchMain selectPrimeFra=new FragSearchMain();
        		FragmentNavigator.addFragment(getActivity(), R.id.vfrag, selectPrimeFra, true);
            }
        }
    };
    
    RadioAdapter.AdapterItemClickListener itemClickListener = new RadioAdapter.AdapterItemClickListener() {
		
		@Override
		public void onItemClick(int pos, List<RadioItem> list) {
		 // Plays the tapped station through RadioItemStore; the callback's results are ignored.
		 RadioItemStore.getInstance(activity).play(list, pos, new ServiceCallback() {

				@Override
				public void onSuccess(Map maps) {
					
				}

				@Override
				public void onFailure(Throwable t) {
					
				}

			});
		}
	};
    
    @SuppressWarnings("deprecation")
	@Override
    public void bindListeners() {
    	backButton.setOnClickListener(clickListener); 
    	moreButton.setOnClickListener(clickListener);
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes stationItems, which onResume and onLoaded also hand to the
				// adapter.
				openStationDetail(position, stationItems);
			}
		});
        
    
        adapter.setItemClickListener(itemClickListener);
    } 
     
    @Override
    public void onViewsReady() {  
        super.onViewsReady();
        updateTabStyles();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Built once per instance; later calls return the same view without adding the observer
        // again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_radiode_editorspicks_all, null);
            /**
             *注册Obervable 监听
             */  
            AlbumInfoManager.getInstance().addObserver(this);
            /**
             * find and view view
             */
            activity = getActivity();
            initViews(); 
            bindListeners(); 
            onViewsReady();
        }
        return rootView;
    }
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		AlbumInfoManager.getInstance().deleteObserver(this);
	}

	@Override
    public void onResume() {
        super.onResume();

        // Shows the current list at once and then refetches. Each resume puts a new
        // RadioDataLoader in loader, which the retry path in loadCallback reuses.
        adapter.setData(stationItems);
        adapter.notifyDataSetChanged();

		WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("radionet_Loading____"));
        loader = new RadioDataLoader();
    	loader.loadTop100(loadCallback, 100);
    }
    
    @Override
    public void onBack() {
        if(getActivity() instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity)getActivity()).goBack(true);
        } else {
            getActivity().finish();
        }
    }
    
    @SuppressWarnings("deprecation")
	@Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
         
        /**
         * menu slide
         */
        if(data instanceof MessageMenuObject && ((MessageMenuObject)data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            if (uiHandler == null) {
                return;
            }
            uiHandler.post(new Runnable() {
				
				@Override
				public void run() {
					 if (menuAdapter != null) {
		                 menuAdapter.notifyDataSetChanged();
		             }
				}
			});
             
        }
        
        if(data instanceof AlbumInfoMessage) {
            AlbumInfoMessage msg = (AlbumInfoMessage) data;
            
            // Only play-status changes redraw the rows; other album messages are ignored.
            if(msg.getType().equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
            	activity.runOnUiThread(new Runnable() {
    				
    				@Override
    				public void run() {
    					 adapter.notifyDataSetChanged();
    				}
    			});
            }
        }
    }
    
    
    /**
     * 打开FragStationDetail 这里需要传参 list<RadioItem>
     *  * @param position 点击的item位置
     * @param list
     */
    private void openStationDetail(int position, List<RadioItem> list) {
    	// Opens the station detail for list.get(position) with "playlists"; an index outside the
    	// list throws.
    	FragStationDetail fra = new FragStationDetail();
    	fra.setRadioItem(list.get(position), "playlists");
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fra, true);
    }
    
    /**
     * 传入数据List和标题
     * @param title 标题
     * @param logoUrl 未使用
     * @param list　数据List 
     */
    public void setItems(List<RadioItem> list, String title, String logoUrl){
    	// Replaces the list itself. The adapter receives it at the next onResume.
    	stationItems = list;
    	this.title = title;
    }
    

    RadioDataLoader.RadioLoadCallback loadCallback = new RadioDataLoader.RadioLoadCallback() {
		// This counter lives on the callback field and is reset when a load ends, so every load the
		// fragment starts gets its own retry budget.
		int retryCount = 0;
		@Override
		public void onError(Throwable error) {
			// Counts 0 through 3 each trigger another loadTop100, so there are four retries and
			// five attempts in all. The fifth failure resets the count and hides the indicator,
			// leaving the list as it was.
			if(retryCount <= 3) {
				retryCount ++;
				loader.loadTop100(this, 100);
			}else {
				retryCount = 0;
				WAApplication.appInstance.showLoading(getActivity(), false, null);
			}
		}
		
		@Override
		public void onPageLoaded(String uri, int currentPage,int tabType, List<RadioItem> datas) {
			
		}

		@Override
		public void onLoaded(String uri, int currentPage,
				List<RadioItem> datas) {
			// Resetting after a success gives the next load a full retry budget.
			retryCount = 0;
			WAApplication.appInstance.showLoading(getActivity(), false, null);
			// A null or empty result leaves the current list and adapter untouched.
			if(datas != null && datas.size() > 0) {
				stationItems = datas;
				adapter.setData(stationItems);
				// setData runs in the callback, but the redraw is posted through uiHandler.
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			}
		}
        
    };	
}
