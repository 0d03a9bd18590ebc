/*
 * Drives a main page with three radio tabs (fenlei, zhibo, zhubo, numbered 1 to 3) that share one
 * list and one adapter. The first time the activity is created, an initial API request runs, and
 * after it succeeds the category list is fetched. Switching tabs shows that tab's cached list when
 * it is non-empty, or else fetches it. Each fetch gets a callback that remembers its tab, so a
 * reply that arrives after the user picked another tab is only cached and not shown. A click opens
 * a follow-up page chosen by currentTab, the more button opens a search page, and pull gestures
 * are turned off.
 */
package com.galsaza.view.pagesmsccontent.ximalaya_new;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.galsaza.R;
import com.galsaza.action.ximalaya.XimalayaRadioApi;
import com.galsaza.action.ximalaya.XmlyListCallback;
import com.galsaza.adapter.ximalaya.XmlyNewMainAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewCategoriesListItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhiboItemInfo;
import com.galsaza.model.ximalaya_new.XmlyNewZhuboItemInfo;
import com.galsaza.utils.ActivityCleanupUtil;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.ximalaya_new.fenlei.FragTabXmlyNewTagList;
import com.galsaza.view.pagesmsccontent.ximalaya_new.search.FragTabXmlyNewSearchMain;
import com.galsaza.view.pagesmsccontent.ximalaya_new.zhibo.FragTabXmlyNewZhiboStation;
import com.galsaza.view.pagesmsccontent.ximalaya_new.zhubo.FragTabXmlyNewZhuboDetail;
import com.zalsabex.SkinResources;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class FragTabXmlyNewMain extends FragTabXmlyNewBase {
	private TextView titleView = null;
	private Button backButton = null;
	private Button moreButton = null;
	private TextView emptyLabel = null;
	private XmlyNewMainAdapter listAdapter = null;
	Handler handler = new Handler();
	/**
	 * Set when the initial request succeeds. onActivityCreated skips the initial load while it is
	 * true, and a failure clears it so a later call tries again.
	 */
	private boolean dataLoaded = false;
	
	private RadioGroup tabGroup = null;
	private RadioButton fenleiTab = null;
	private RadioButton zhiboTab = null;
	private RadioButton zhuboTab = null;
	
	/**
	 * Per-tab caches. A tab whose list is non-empty is shown from here without a request. Replies
	 * replace the list object with the one returned, which can be null.
	 */
	private List<XmlyNewBaseItem> categoryItems = new ArrayList<XmlyNewBaseItem>();
	private List<XmlyNewBaseItem> zhiboItems = new ArrayList<XmlyNewBaseItem>();
	private List<XmlyNewBaseItem> zhuboItems = new ArrayList<XmlyNewBaseItem>();
	
	/**
	 * Values 1, 2 and 3 match fenleiTab, zhiboTab and zhuboTab. The value picks the list shown,
	 * the adapter's tab type and the page a click opens.
	 */
	private int currentTab = 1;
	
	@Override
	public boolean handleBackPressed() {
		return false;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.frag_xmly_new_main;
	}

	@Override
	public void initViews() {
		WAApplication.appInstance.getResources();
		emptyLabel = (TextView) rootView.findViewById(R.id.id_emptylable);
		titleView = (TextView) rootView.findViewById(R.id.vtitle);
		backButton = (Button) rootView.findViewById(R.id.vback);
		moreButton = (Button) rootView.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);
		
		initPageView(rootView);
		
		tabGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);
		fenleiTab = (RadioButton) rootView.findViewById(R.id.radio_one);
		zhiboTab = (RadioButton) rootView.findViewById(R.id.radio_two);
		zhuboTab = (RadioButton) rootView.findViewById(R.id.radio_three);
		
		fenleiTab.setText(SkinResources.getString("fenlei"));
		zhiboTab.setText(SkinResources.getString("zhibo"));
		zhuboTab.setText(SkinResources.getString("zhubo"));
		
		emptyLabel.setText(SkinResources.getString("search_No_search_result"));
		titleView.setText(SkinResources.getString("ximalaya_XIMALAYA"));
		emptyLabel.setVisibility(View.GONE);
		
		initContentView(rootView);
		((PullableListViewWithControl) listView).setCanPullDown(false);
		((PullableListViewWithControl) listView).setCanPullUp(false);
		
		listAdapter = new XmlyNewMainAdapter(getActivity());
		listView.setAdapter(listAdapter);
	}

	@Override
	public void bindListeners() {
		bindBackButton(backButton);

		// Pulling is also turned off in initViews. Both handlers only end the gesture and load
		// nothing.
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Loadmore data
				pullToRefreshLayout.loadmoreCompleted();
			}

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Refresh data
				pullToRefreshLayout.refreshCompleted();
			}

		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position is used directly in openItem as an index into the current
				// tab's list.
				openItem(position);
			}
		});
		
		moreButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FragTabXmlyNewSearchMain frag = new FragTabXmlyNewSearchMain();
				FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
			}
		});
		
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				onTabChecked(checkedId);
			}
		});

	}

	@Override
	public void onSkinChanged() {
		applyPageStyle(true);
		applyTabColors();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Reset to 1 so that the category fetch started by loadCategories counts as the current
		// tab and is shown.
		currentTab = 1;
		if (dataLoaded == false) {
			loadCategories();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		ActivityCleanupUtil.cleanup(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Each tab casts its item to its own type. Example: on tab 2, position 0 gives the first zhibo
	 * item as an XmlyNewZhiboItemInfo for a FragTabXmlyNewZhiboStation page.
	 */
	private void openItem(int position) {
		if (currentTab == 1) {
			FragTabXmlyNewTagList frag = new FragTabXmlyNewTagList();
			frag.setTitle(((XmlyNewCategoriesListItem) categoryItems.get(position)).category_name);
			frag.setCategory(categoryItems.get(position));
		
			FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
		} else if (currentTab == 2) {
			FragTabXmlyNewZhiboStation frag = new FragTabXmlyNewZhiboStation();
			XmlyNewZhiboItemInfo info = (XmlyNewZhiboItemInfo) zhiboItems.get(position);
			frag.setProvinceInfo(info);
			
			FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
		} else if (currentTab == 3) {
			FragTabXmlyNewZhuboDetail frag = new FragTabXmlyNewZhuboDetail();
			XmlyNewZhuboItemInfo info = (XmlyNewZhuboItemInfo) zhuboItems.get(position);
			frag.setZhuboInfo(info);
			
			FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
		}
	}
	
	/**
	 * Each request gets a callback that remembers the tab it was sent for, and the result is
	 * stored under that tab.
	 */
	private void loadCurrentTab() {
		// The per-tab callback hides this indicator, whichever tab is current when the reply
		// arrives.
		WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("ximalaya_Loading____"));
		if (currentTab == 1) {
			XimalayaRadioApi.getCategoryList(callbackForTab(1));
		} else if (currentTab == 2) {
			XimalayaRadioApi.getZhiboList(callbackForTab(2));
		} else if (currentTab == 3) {
			XimalayaRadioApi.getZhuboList(callbackForTab(3));
		}
	}
	
	private void onTabChecked(int checkId) {
		// currentTab is set before any request, so callbackForTab sees the tab as current and
		// shows its reply. A null or empty cache leads to a fetch.
		if (checkId == fenleiTab.getId()) {
			currentTab = 1;
			
			if (categoryItems != null && categoryItems.size() > 0) {
				updateList(categoryItems);
			} else {
				loadCurrentTab();
			}
		} else if (checkId == zhiboTab.getId()) {
			currentTab = 2;
			
			if (zhiboItems != null && zhiboItems.size() > 0) {
				updateList(zhiboItems);
			} else {
				loadCurrentTab();
			}
		} else if (checkId == zhuboTab.getId()) {
			currentTab = 3;
			
			if (zhuboItems != null && zhuboItems.size() > 0) {
				updateList(zhuboItems);
			} else {
				loadCurrentTab();
			}
		}
	}
	
	private void loadCategories() {
		WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("ximalaya_Loading____"));
		// The indicator stays up through the category fetch that follows a success. The category
		// callback or a failure here hides it.
		XimalayaRadioApi.initialize(initialCallback);
	}
	
	// after the initial request succeeds, the category tab is loaded
	XmlyListCallback initialCallback = new XmlyListCallback() {
		@Override
		public void onSuccess(List<XmlyNewBaseItem> items) {
			// The items returned here are not used. The reply is stored as categories.
			dataLoaded = true;
			// The category list is fetched under tab 1. If the user has switched tabs by then, the
			// reply is cached without being shown.
			XimalayaRadioApi.getCategoryList(callbackForTab(1));
		}
		
		@Override
		public void onFailure(Throwable error) {
			dataLoaded = false;
			WAApplication.appInstance.showLoading(getActivity(), false, null);
			// On failure the empty label shows and nothing is requested. dataLoaded stays false,
			// so the next onActivityCreated runs the initial request again.
			emptyLabel.setVisibility(View.VISIBLE);
		}
	};
	
	/**
	 * Handles replies for the tab that is still current. A success stores the list under
	 * currentTab and shows it. A failure shows that tab's existing cache, or the empty label when
	 * it is empty.
	 */
	XmlyListCallback tabCallback = new XmlyListCallback() {
		@Override
		public void onSuccess(List<XmlyNewBaseItem> items) {
			WAApplication.appInstance.showLoading(getActivity(), false, null);
			
			if (currentTab == 1) {
				categoryItems = items;
				updateList(categoryItems);
			} else if (currentTab == 2) {
				zhiboItems = items;
				updateList(zhiboItems);
			} else if (currentTab == 3) {
				zhuboItems = items;
				updateList(zhuboItems);
			}
		}
		
		@Override
		public void onFailure(Throwable error) {
			WAApplication.appInstance.showLoading(getActivity(), false, null);
			
			if (currentTab == 1) {
				updateList(categoryItems);
			} else if (currentTab == 2) {
				updateList(zhiboItems);
			} else if (currentTab == 3) {
				updateList(zhuboItems);
			}
		}
	};
	
	/**
	 * Example: tab 2 is requested and the user switches to tab 3 before the reply. tab 2 ≠
	 * currentTab 3, so the reply only fills zhiboItems and hides the indicator. Going back to tab
	 * 2 then shows that list from the cache if it is non-empty.
	 */
	private XmlyListCallback callbackForTab(final int tab) {
		return new XmlyListCallback() {
			@Override
			public void onSuccess(List<XmlyNewBaseItem> items) {
				if (tab == currentTab) {
					tabCallback.onSuccess(items);
					return;
				}
				WAApplication.appInstance.showLoading(getActivity(), false, null);
				if (tab == 1) {
					categoryItems = items;
				} else if (tab == 2) {
					zhiboItems = items;
				} else if (tab == 3) {
					zhuboItems = items;
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				if (tab == currentTab) {
					tabCallback.onFailure(error);
				} else {
					WAApplication.appInstance.showLoading(getActivity(), false, null);
				}
			}
		};
	}
	
	private void applyTabColors() {
		// All three tabs get the same color state list, with the accent color for both states.
		// Each background comes from its own tintDrawable call on the same drawable.
		fenleiTab.setTextColor(SkinResources.createColorStateList(ThemeColors.accentColor, ThemeColors.accentColor));
		zhiboTab.setTextColor(SkinResources.createColorStateList(ThemeColors.accentColor, ThemeColors.accentColor));
		zhuboTab.setTextColor(SkinResources.createColorStateList(ThemeColors.accentColor, ThemeColors.accentColor));
		
		Resources res = WAApplication.appInstance.getResources();
		Drawable icon = res.getDrawable(R.drawable.select_tabs_radiobtn_color);
		Drawable draw = SkinResources.tintDrawable(icon, ThemeColors.accentColor);
		Drawable draw1 = SkinResources.tintDrawable(icon, ThemeColors.accentColor);
		Drawable draw2 = SkinResources.tintDrawable(icon, ThemeColors.accentColor);
		
		fenleiTab.setBackground(draw);
		zhiboTab.setBackground(draw1);
		zhuboTab.setBackground(draw2);
	}
	
	/**
	 * All work runs through the handler. The empty label shows for a null or empty list, and the
	 * adapter gets the tab type current when the runnable runs.
	 */
	private void updateList(final List<XmlyNewBaseItem> items) {
		if (handler == null) 
			return;
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listAdapter == null)
					return;
				
				if (items != null && items.size() > 0) {
					emptyLabel.setVisibility(View.GONE);
				} else {
					emptyLabel.setVisibility(View.VISIBLE);
				}
				
				listAdapter.setTabType(currentTab);
				listAdapter.setItems(items);
				listAdapter.notifyDataSetChanged();
			}
		});
	}
}
