/*
 * Shows a radio podcast list with two tabs, Most Heard and A to Z, and each tab keeps its own item
 * list and page counter. Creating the view inflates the layout once and registers with
 * AlbumInfoManager. It then runs initViews, bindListeners and onViewsReady in that order, because
 * the listeners need the views found first. Switching tabs points the shared adapter at that tab's
 * list and fetches page 1 through RadioDataLoader only when the list is empty, while a refresh
 * gesture fetches the next page instead. loadCallback appends results on the main thread through
 * uiHandler, and its error path undoes the counter step that refreshTab records. Items handed in
 * by setItems wait in pendingItems until onResume.
 */
package com.galsaza.view.pagesmsccontent.radionet;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.galsaza.view.pagesmsccontent.radionet.model.RadioConstants;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class FragPodcastsAll extends FragTabRadioNetBase implements Observer{

	/**
	 * Set by setItems and shown in the title bar only when initViews runs, so a call made after
	 * the view exists does not change the text on screen.
	 */
	private String title = "";
    FragmentActivity activity;
    PullableListViewWithControl listView;
    RadioAdapter adapter;
    RadioDataLoader loader;
    
    /**
     * UI控件
     */
    private RadioGroup tabGroup = null;
    private RadioButton radioMostHeard = null;
    private RadioButton radioAZ = null;
    
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;

    private Handler uiHandler = new Handler();
    
    
    
    /**
     * Filled by setItems and appended to mostHeardItems on the next onResume, which then sets it
     * to null so later resumes skip the append. Another setItems call arms the append once more.
     */
    private List<RadioItem> pendingItems = new ArrayList<RadioItem>();
    
    /**
     * 两个表
     */
    private List<RadioItem> mostHeardItems = new ArrayList<RadioItem>();
    private List<RadioItem> azItems = new ArrayList<RadioItem>();
    
    
    private ContentListAdapter menuAdapter = null;
    
    /**
     * Decides which list the adapter shows and which counter a refresh advances. Only the
     * RadioGroup listener changes it.
     */
    int tabType = TYPE_TAB_ONE;
    /**
     * Holds the last page requested for each tab. A refresh adds one before loading, so from 1 the
     * first refresh asks for page "2", and onError subtracts it again.
     */
    int mostHeardPage = 1;
    int azPage = 1;
    /**
     * The tab whose counter was advanced by the pending refresh, or 0 when none is pending.
     */
    private int refreshTab = 0;
    
    private final static int TYPE_TAB_ONE = 1;
    private final static int TYPE_TAB_TWO = 2;
    
    /**
     * Results may arrive off the main thread, so both handlers do their list and dialog work
     * inside uiHandler.post.
     */
    RadioDataLoader.RadioLoadCallback loadCallback = new RadioDataLoader.RadioLoadCallback() {
		
		@Override
		public void onPageLoaded(String uri,int currentPage,int tabType,List<RadioItem> datas) {
            uiHandler.post(new Runnable() {
				
			@Override
				public void run() {
	                pullToRefreshLayout.loadmoreCompleted();
	                refreshTab = 0;
	               	// The tabType here is the loader's callback argument, not the field, so a page
	               	// goes into the list named by that argument rather than the one currently
	               	// shown.
	               	if(tabType == TYPE_TAB_ONE) {
	                    mostHeardItems.addAll(datas);
	              	} else if(tabType == TYPE_TAB_TWO) {
	                     azItems.addAll(datas);
	               	}
	               	adapter.notifyDataSetChanged();
	              	WAApplication.appInstance.showLoading(getActivity(), false, null);
				}
			});
		}
		
		@Override
		public void onLoaded(String uri,int currentPage, List<RadioItem> datas) {
			
		}
		
		@Override
		public void onError(Throwable error) {
			// Ends the load-more state, moves the advanced counter back and hides the dialog on
			// the main thread. The list is left as it was.
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					pullToRefreshLayout.loadmoreCompleted();
					if (refreshTab == TYPE_TAB_ONE) {
						mostHeardPage = mostHeardPage - 1;
					} else if (refreshTab == TYPE_TAB_TWO) {
						azPage = azPage - 1;
					}
					refreshTab = 0;
					WAApplication.appInstance.showLoading(getActivity(), false, null);
				}
			});
		}
	};	
    
    /**
     * 更新Tab样式总入口
     */
    private void updateTabStyles() {
        updateTabTextColors();
        updateTabBackground();
    } 
    Drawable selectedDrawable = null;
    /**
     * The tinted drawable is built once and reused. Both buttons are cleared first, so only the
     * current tab's button keeps it.
     */
    private void updateTabBackground() {
        if (selectedDrawable == null) {
            selectedDrawable = SkinResources.tintDrawable(
                    WAApplication.appInstance.getResources().getDrawable(
                            R.drawable.select_tabs_radiobtn_color),
                            ThemeColors.accentColor); 
        }
        radioMostHeard.setBackground(null);
        radioAZ.setBackground(null);
        if (selectedDrawable != null) {
            if (tabType == TYPE_TAB_ONE) {
                radioMostHeard.setBackground(selectedDrawable);
            } else if (tabType == TYPE_TAB_TWO) {
                radioAZ.setBackground(selectedDrawable); 
            }
        }
    }

    /**
     * 更新Tab文字颜色
     */
    private void updateTabTextColors() {
        radioMostHeard.setTextColor(
                SkinResources.createColorStateList(ThemeColors.tabTextCheckedColor, ThemeColors.tabTextColor ));
        radioAZ.setTextColor(
                SkinResources.createColorStateList(ThemeColors.tabTextCheckedColor, ThemeColors.tabTextColor ));
    }
    
    private void refreshTabState() {
        updateTabStyles();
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
        // Must run after the views are found. It sets pullToRefreshLayout, which the refresh
        // listener and loadCallback both use.
        super.setupRefreshLayout(rootView);
        
        listView.setCanPullDown(false);
        /**
         * radiogroup
         */
        tabGroup = (RadioGroup) rootView.findViewById(R.id.rg_tab);
        radioMostHeard = (RadioButton) rootView.findViewById(R.id.radio_one);
        radioAZ = (RadioButton) rootView.findViewById(R.id.radio_two);
        
        loader = new RadioDataLoader();
        
        radioMostHeard.setText(SkinResources
                .getString("radionet_Most_heard"));
        radioAZ.setText(SkinResources
                .getString("radionet_A_Z"));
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
		 // Plays the tapped station from the adapter's list through RadioItemStore; the success
		 // and failure results are ignored.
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
				// The row id, cast to int, is the index into adapter.getData(), not the
				// position.
				openPodcastDetail((int)id, adapter.getData());
			}
		});
        
        // A refresh shows the loading dialog, records the tab and requests the next page. For Most
        // Heard at 1 it sets the counter to 2 and loads page "2"; success appends, and onError
        // sets the counter back to 1.
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("radionet_Loading____"));

				// Recorded before the load so onError steps back the counter that was actually
				// advanced, even if tabType changes while the request is out.
				refreshTab = tabType;
				if (tabType == TYPE_TAB_ONE) {
					mostHeardPage = mostHeardPage+1;
                    loader.loadPage(RadioConstants.MOST_HEARD, mostHeardPage+"", TYPE_TAB_ONE, loadCallback);
               	} else if (tabType == TYPE_TAB_TWO) {
               		azPage = azPage+1;
                    loader.loadPage(RadioConstants.A_Z, azPage+"", TYPE_TAB_TWO, loadCallback);
               	}	
				
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			}
		});
        
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch points the adapter at the tab's list and loads page 1 only while
                // that list is empty, so a tab that is already filled is redrawn without a
                // request.
                if (checkedId == radioMostHeard.getId()) {
                    tabType = TYPE_TAB_ONE;
                    adapter.setData(mostHeardItems);
                    if(mostHeardItems.size() == 0){
		                WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("radionet_Loading____"));
                    	loader.loadPage(RadioConstants.MOST_HEARD, "1", TYPE_TAB_ONE, loadCallback);
                    } else {
                    	adapter.notifyDataSetChanged();
                    }
                } else if(checkedId == radioAZ.getId()) {
                    tabType = TYPE_TAB_TWO;
                    adapter.setData(azItems);
                    if(azItems.size() == 0) {
		                WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("radionet_Loading____"));
                    	loader.loadPage(RadioConstants.A_Z, "1", TYPE_TAB_TWO, loadCallback);
                    } else {
                    	adapter.notifyDataSetChanged();
                    }
                } 
                // Only the background moves here; the text colors were set once through
                // updateTabStyles in onViewsReady.
                updateTabBackground();
            } 
            
        });
    
        adapter.setItemClickListener(itemClickListener);
    } 
     
    @Override
    public void onViewsReady() {  
        super.onViewsReady();
        refreshTabState();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The view is kept across onCreateView calls, so the observer is added and listeners bound
        // only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_radiode_genre_type, null);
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
		// Pairs with addObserver in onCreateView, so the manager stops calling update once the
		// fragment is destroyed.
		AlbumInfoManager.getInstance().deleteObserver(this);
	}

	/**
	 * On resume pendingItems are appended once to the Most Heard list, and the adapter is set to
	 * the list of the current tab.
	 */
	@Override
    public void onResume() {
        
        super.onResume();
        if(mostHeardItems != null && pendingItems != null) {
            mostHeardItems.addAll(pendingItems);
            pendingItems = null;
        } 
        if(adapter != null) {
            adapter.setData(tabType == TYPE_TAB_TWO ? azItems : mostHeardItems);
            adapter.notifyDataSetChanged();
        }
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
            
            // A play-status change redraws the rows on the UI thread; other album messages are
            // ignored.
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
     * 打开FragPodcastDetail这里需要传参 list<RadioItem> 
     * @param position 点击的item位置
     * @param list
     */
    private void openPodcastDetail(int position, List<RadioItem> list) {
    	// Opens the detail page for list.get(position) with "playlists"; an index outside the list
    	// throws.
    	FragPodcastDetail fra = new FragPodcastDetail();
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
    	// The list is not shown here. The next onResume appends it to Most Heard.
    	pendingItems = list;
    	this.title = title;
    }
}
