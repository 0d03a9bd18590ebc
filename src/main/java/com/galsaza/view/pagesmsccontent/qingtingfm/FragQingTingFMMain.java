/*
 * Shows a two-tab QingTing FM list screen, with stations on tab 0 and programs on tab 1, and opens
 * detail or search screens on top of itself. onCreateView inflates the layout once and reuses it,
 * then looks up views, binds listeners and applies theme colors. onActivityCreated installs a
 * StationAdapter and requests the current play item, whose success stores it in ConfigManager and
 * starts the station load. The station and program callbacks fill the lists, and showList posts
 * them through the handler into the adapter. Tab switches load a list only when it is empty, and
 * an Observer fragment-hide message re-shows the current list.
 */
package com.galsaza.view.pagesmsccontent.qingtingfm;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.action.ConfigManager;
import com.galsaza.action.action.QingTingAction;
import com.galsaza.adapter.qingting.StationAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.model.ClassifyCategory;
import com.galsaza.model.model.PlayItem;
import com.galsaza.model.model.StationItem2;
import com.galsaza.model.model.StationGroup;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.qingtingfm.search.FragQingTingSearchMain;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class FragQingTingFMMain extends FragTabQingTingBase implements Observer {

	private Button backButton = null;
	private Button moreButton = null;
	private TextView titleView = null;

	private RadioGroup radioGroup = null;
	private RadioButton stationRadio = null;
	private RadioButton favoriteRadio = null;

	private LinearLayout tabhostLayout = null;
	/**
	 * 0 selects the station tab and 1 the program tab; item clicks, hide-refreshes and tab
	 * backgrounds all branch on it.
	 */
	private int currentTab = 0;

	/**
	 * Holds the three fixed group entries followed by the server's stations once a load succeeds;
	 * programs is instead replaced wholesale by its callback.
	 */
	public List<StationItem2> stations = new ArrayList<StationItem2>();
	public List<StationItem2> programs =new ArrayList<StationItem2>();

	
	/**
	 * Created with the fragment, so posted work runs on the thread that built it; it carries
	 * loadingTimeout and every showList update.
	 */
	private Handler handler = new Handler();

	/**
	 * Hides the loading indicator if no callback has done so within the 15 seconds set by the load
	 * methods; it does nothing once detached from the activity.
	 */
	private final Runnable loadingTimeout = new Runnable() {

		@Override
		public void run() {
			if (getActivity() != null) {
				WAApplication.appInstance.showLoading(getActivity(), false,
						null);
			}
		}
	};
	

	/**
	 * Built once by updateTabBackground and then reused, so later theme changes do not retint it.
	 */
	Drawable tabDrawable = null;

	@SuppressWarnings("deprecation")
	private void styleViews() {
		RelativeLayout content = (RelativeLayout) rootView.findViewById(R.id.vcontent);
		content.setBackgroundColor(ThemeColors.contentBgColor);

		radioGroup.setBackgroundColor(ThemeColors.contentBgColor);

		stationRadio.setTextColor(SkinResources.createColorStateList(ThemeColors.tabTextCheckedColor,
				ThemeColors.tabTextColor));

		favoriteRadio.setTextColor(SkinResources.createColorStateList(ThemeColors.tabTextCheckedColor,
				ThemeColors.tabTextColor));

		updateTabBackground(0);

	}

	@Override
	public void applyTheme() {
		styleViews();
	}

	@Override
	public void bindListeners() {
		moreButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);

		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Re-checks the button at index currentTab, which relies on the station
						// and favorite buttons being the group's first two children; an unknown id
						// leaves currentTab unchanged, so the previous tab is re-checked.
						onTabChecked(checkedId);
						RadioButton choiceBtn = (RadioButton) radioGroup
								.getChildAt(currentTab);
						if (choiceBtn != null) {
							choiceBtn.setChecked(true);
						}
					}
				});

		// Both gestures are completed at once without fetching anything, so pulling only resets
		// the layout.
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.refreshCompleted();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.loadmoreCompleted();
			}
		});

		listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The position indexes straight into the list last given to the adapter
						// for this tab.
						if (currentTab == 0) {
							StationGroup group2 = (StationGroup) stations
									.get(position);
							// Header rows open nothing, and the return also skips hiding this
							// fragment below.
							if (group2.isHeader) {
								return;
							}
							FragQingTingStationDetails detail = new FragQingTingStationDetails();
							detail.setStationGroup(group2);
							FragmentNavigator.addFragment(getActivity(),
									R.id.vfrag, detail, true);
						} else if (currentTab == 1) {
				
							ClassifyCategory category = (ClassifyCategory)programs.get(position);
							FragQingTingdianBoClassifyInfo detail = new FragQingTingdianBoClassifyInfo();
							detail.setClassifyItem(category);
							FragmentNavigator.addFragment(getActivity(),
									R.id.vfrag, detail, true);
						
							
						}
						// The detail screen is added before this one is hidden; update later
						// re-shows the list when a hide message arrives.
						FragmentNavigator.hideFragment(getActivity(), FragQingTingFMMain.this);

					}
				});
	}

	@Override
	public void initViews() {

		WAApplication.appInstance.getResources();

		backButton = (Button) rootView.findViewById(R.id.vback);
		moreButton = (Button) rootView.findViewById(R.id.vmore);
		titleView = (TextView) rootView.findViewById(R.id.vtitle);

		tabhostLayout = (LinearLayout) rootView.findViewById(R.id.tabhost_layout);
		tabhostLayout.setVisibility(View.VISIBLE);

		radioGroup = (RadioGroup) rootView.findViewById(R.id.vradio_group);
		stationRadio = (RadioButton) rootView.findViewById(R.id.radio_one);
		favoriteRadio = (RadioButton) rootView.findViewById(R.id.radio_two);

		moreButton.setVisibility(View.VISIBLE);

		initPageView(rootView);

		{

			stationRadio.setText(SkinResources
					.getString("qingtingfm_Station"));

			favoriteRadio.setText(SkinResources
					.getString("qingtingfm_Favorite"));

			titleView.setText(SkinResources
					.getString("qingtingfm_QINGTINGFM"));

		}
		initListView(rootView);
		initEmptyView(rootView, SkinResources.getString("qingtingfm_NO_Result"));
		// Kept hidden until a load callback reports no data.
		showEmptyView(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is reused across calls, and a reused view is first removed from its
		// old parent because an Android View cannot be added to a second parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_qingting_main, null);
		} else {
			if (rootView.getParent() != null) {
				ViewGroup parent = (ViewGroup) rootView.getParent();
				parent.removeView(rootView);
			}
		}

		// Views are looked up and listeners rebound on every call, including when rootView is
		// reused.
		initViews();
		bindListeners();

		// apply themes
		applyTheme();

		return rootView;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v == backButton) {
				goBack();
			} else if (v == moreButton) {
				FragQingTingSearchMain fragment = new FragQingTingSearchMain();
				FragmentNavigator.addFragment(getActivity(), R.id.vfrag,
						fragment, true);

				FragmentNavigator.hideFragment(getActivity(), FragQingTingFMMain.this);
			}

		}
	};

	@Override
	public void update(Observable observable, Object data) {

		super.update(observable, data);
		MessageMenuObject msg = null;
		// Anything other than a MessageMenuObject, and any type other than TYPE_FRAGMENT_HIDE, is
		// ignored.
		if (data instanceof MessageMenuObject) {
			msg = (MessageMenuObject) data;
		} else {
			return;
		}

		// refresh the current list when a fragment on top is hidden
		if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
			if (handler == null) {
				return;
			}
			// Re-pushes the data already held for the current tab; no network request is made.
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (listView == null)
						return;

					if (currentTab == 0) {
						showList(0, stations);
					} else if (currentTab == 1) {
						showList(1, programs);
					}

				}
			});
		} else {
			return;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is installed here, after the views exist, so later showList calls can find
		// it through getListAdapter.
		StationAdapter adapter = createAdapter();
		listView.setAdapter(adapter);
		// Starts the chain requestPlayItem, then playCallback.onSuccess, then loadStations.
		registerPlayCallback();
	}

	public void loadStations() {
		String loading = SkinResources
				.getString("qingtingfm_Loading____");
		WAApplication.appInstance.showLoading(getActivity(), true, loading);

		// Removing before reposting keeps a single pending timeout, so a second load restarts the
		// 15-second window instead of stacking another.
		handler.removeCallbacks(loadingTimeout);
		handler.postDelayed(loadingTimeout, 15 * 1000);
		showEmptyView(false);

		ConfigManager cmg = ConfigManager.getInstance();

		// Reads the play item that playCallback stored, so it needs one to be set before this
		// runs.
		QingTingAction.requestStations(cmg.getPlayItem().id, stationCallback);
	}


	QingTingAction.PlayCallback playCallback = new QingTingAction.PlayCallback() {

		@Override
		public void onFailure(Throwable arg0) {
			WAApplication.appInstance.showLoading(getActivity(), false,
					null);
			showEmptyView(true);
			// Any exception thrown while showing the toast is ignored.
			try {
				WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("qingtingfm_Search_failed"));
			} catch (Exception e) {
			}
		}

		@Override
		public void onSuccess(PlayItem item) {
			ConfigManager mgr = ConfigManager.getInstance();
			// Stored before loadStations because that method reads it back from ConfigManager.
			mgr.setPlayItem(item);
			loadStations();
		}
	};

	QingTingAction.ListCallback stationCallback = new QingTingAction.ListCallback() {

		@Override
		public void onSuccess(List<StationItem2> arg0) {
			WAApplication.appInstance.showLoading(getActivity(), false,
					null);
			// The three fixed group entries go first, and only when the server returned something.
			// stations is cleared and refilled here rather than replaced, and onTabChecked only
			// reloads it when it is empty.
			stations.clear();
			// For example, five stations from the server give stations eight entries: groups 0,
			// 1242 and 1243, then the five items.
			if (arg0 != null && arg0.size() > 0) {
				StationGroup group = new StationGroup();
				group.id = 0;
				group.title = SkinResources
						.getString("qingtingfm_Ranking_List");
				group.isHeader = false;
				stations.add(group);

				StationGroup province = new StationGroup();
				province.id = 1242;
				province.title = SkinResources
						.getString("qingtingfm_States_Station");
				province.isHeader = false;
				stations.add(province);

				StationGroup net_station = new StationGroup();
				net_station.id = 1243;
				net_station.title = SkinResources
						.getString("qingtingfm_Net_Station");
				net_station.isHeader = false;
				stations.add(net_station);
			}
			else{
				// With an empty or null result stations stays empty and the empty view shows, but
				// showList still pushes the empty list to clear the adapter.
				showEmptyView(true);
			}
			
			
			if (arg0 != null) {
				stations.addAll(arg0);
			}

			showList(0,stations);

		}

		@Override
		public void onFailure(Throwable arg0) {
			WAApplication.appInstance.showLoading(getActivity(), false,
					null);

			// Stations loaded earlier stay listed on failure; the empty view shows only when there
			// are none.
			if (stations == null || stations.size() <= 0) {

				showEmptyView(true);
			}
			try {
				WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("qingtingfm_Search_failed"));
				// Inside the try, so the list is not re-pushed if the toast throws.
				showList(0, stations);

			} catch (Exception e) {

			}
		}
	};

	QingTingAction.ListCallback programCallback = new QingTingAction.ListCallback() {

		@Override
		public void onSuccess(List<StationItem2> arg0) {
			WAApplication.appInstance.showLoading(getActivity(), false,
					null);
			
			if(arg0==null||arg0.size()<=0){
				showEmptyView(true);
			}
			// A null result leaves programs null, so showList returns without touching the adapter
			// and the next switch to tab 1 starts a new load.
			programs = arg0;
			showList(1, programs);

		}

		@Override
		public void onFailure(Throwable arg0) {
			WAApplication.appInstance.showLoading(getActivity(), false,
					null);
			if (programs == null || programs.size() <= 0) {

				showEmptyView(true);
			}
			try {
				WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("qingtingfm_Search_failed"));
				showList(1, programs);

			} catch (Exception e) {
			}
		}
	};

	private void onTabChecked(int checkedId) {

		if (checkedId == stationRadio.getId()) { // station
			currentTab = 0;
			// A cached list is shown with no request; for example, returning to the station tab
			// after a load reuses stations without a network call.
			if (stations != null && stations.size() > 0)
				showList(currentTab,stations);
			else
				loadStations();

		} else if (checkedId == favoriteRadio.getId()) { // favorite
			currentTab = 1;
			if(programs != null && programs.size() > 0)
				showList(currentTab,programs);
			else 
				loadPrograms();

		}
		
		// Runs for any checked id, using whatever currentTab now holds.
		updateTabBackground(currentTab);
	

	}
	

	private void loadPrograms() {
		WAApplication.appInstance.showLoading(getActivity(), true, SkinResources
				.getString("qingtingfm_Loading____"));
		handler.removeCallbacks(loadingTimeout);
		handler.postDelayed(loadingTimeout, 15 * 1000);
		showEmptyView(false);

		ConfigManager cmg = ConfigManager.getInstance();
		// Like loadStations, it needs a play item already stored in ConfigManager.
		QingTingAction.requestPrograms(cmg.getPlayItem().id, programCallback);

	}

	private void registerPlayCallback() {
		QingTingAction.requestPlayItem(playCallback);
	}

	private StationAdapter createAdapter() {
		return new StationAdapter(getActivity());
	}

	private StationAdapter getListAdapter() {

		// ListView wraps its adapter in a HeaderViewListAdapter when header or footer views are
		// added, so the StationAdapter is unwrapped first.
		if (listView.getAdapter() instanceof HeaderViewListAdapter) {
			HeaderViewListAdapter hl = (HeaderViewListAdapter) listView
					.getAdapter();
			return (StationAdapter) hl.getWrappedAdapter();
		} else {
			return (StationAdapter) listView.getAdapter();
		}
	}

	private void updateTabBackground(int currentTab) {

		if (tabDrawable == null) {
			tabDrawable = WAApplication.appInstance
					.getResources().getDrawable(
							R.drawable.select_tabs_radiobtn_color);
			
			tabDrawable = SkinResources.wrapDrawable(tabDrawable);

			// The drawable is wrapped before tinting so the iconColor tint can be applied to it.
			tabDrawable = SkinResources.tintDrawable(tabDrawable, ThemeColors.iconColor);

		}

		
		// Both tabs are cleared first so the one shared drawable is shown on the selected tab
		// only.
		stationRadio.setBackground(null);
		favoriteRadio.setBackground(null);

		if (tabDrawable != null) {

			if (currentTab == 0) {
				stationRadio.setBackground(tabDrawable);
			
			} else if (1 == currentTab) {
				favoriteRadio.setBackground(tabDrawable);
				

			}
		}

	}

	private void showList(final int tab, final List<StationItem2> list) {
		// A null list is dropped without hiding the loading indicator; the timeout or another
		// callback hides it.
		if(list==null)return;
		if (handler == null) {
			WAApplication.appInstance.showLoading(getActivity(), false,
					null);
			return;
		}

		// The tab is set before the data, and the adapter is notified once, after both are in
		// place.
		handler.post(new Runnable() {

			@Override
			public void run() {

				StationAdapter adapter = getListAdapter();
				if (adapter != null) {
					adapter.setTab(tab);
					adapter.setData(list);
					adapter.notifyDataSetChanged();
					
				}
			}
		});

	}

}
