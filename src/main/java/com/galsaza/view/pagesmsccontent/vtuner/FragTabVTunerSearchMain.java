/*
 * Runs a station search page: a search box sits as a header above a pull-to-refresh list, and the
 * results come from RequestHelper in pages of 50. A search from the popup resets paging and the
 * collected results, then calls search(). searchCallback appends each returned page to
 * resultItems, and updateList hands that list to the adapter through the handler. Pulling up asks
 * for the next page as long as the last page was not empty. A click on a directory item opens a
 * links page, and a click on a station plays it or saves it as a preset after turning it into an
 * AlbumInfo.
 */
package com.galsaza.view.pagesmsccontent.vtuner;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.galsaza.R;
import com.galsaza.action.vtuner.RequestHelper;
import com.galsaza.action.vtuner.TrackListCallback;
import com.galsaza.adapter.vtuner.VTunerItemAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.SearchEvent;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.vtuner.VTunerBaseItem;
import com.galsaza.model.vtuner.VTunerStationItem;
import com.galsaza.service.PlayService;
import com.galsaza.view.dialog.SearchPopupWindow;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;
import com.zalsabex.SkinResources;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragTabVTunerSearchMain extends FragTabBackBase {
	Button backButton = null;
	Button moreButton = null;
	TextView titleView = null;
	TextView emptyHintView = null;
	private RelativeLayout searchBoxLayout;
	Button searchButton;
	private TextView searchMsgView;
	VTunerItemAdapter resultAdapter;
	/**
	 * Results collected over all pages of the current search. A new search sets this to null, so
	 * the first page that succeeds becomes the list itself and later pages are appended to it.
	 */
	private List<VTunerBaseItem> resultItems = new ArrayList<VTunerBaseItem>();

	/**
	 * The callbacks use this handler for every change they make to the views.
	 */
	Handler handler = new Handler();

	SearchPopupWindow searchPopup;
	/**
	 * A 1-based page number. Load-more raises it before a request, and a failed request with a
	 * value above 1 lowers it again.
	 */
	private int pageIndex = 1;
	private String searchKeyword = "";
	/**
	 * True only when the latest page held at least one item. Load-more checks this before asking
	 * for another page.
	 */
	private boolean hasMoreResults = false;

	@Override
	public void initViews() {
		WAApplication.appInstance.getResources();

		backButton = (Button) rootView.findViewById(R.id.vback);
		titleView = (TextView) rootView.findViewById(R.id.vtitle);
		emptyHintView = (TextView) rootView.findViewById(R.id.vemptyHint);
		emptyHintView.setVisibility(View.GONE);
		emptyHintView.setText(SkinResources.getString("vtuner_NO_Result"));

		moreButton = (Button) rootView.findViewById(R.id.vmore);
		moreButton.setVisibility(View.GONE);

		searchPopup = new SearchPopupWindow(getActivity(), "vtuner_search");

		titleView.setText(SkinResources.getString("vtuner_vTuner") + SkinResources.getString("vtuner__search"));

		initListView(rootView);

		if (listView.getHeaderViewsCount() == 0) {
			// The search box is added as a list header, so it scrolls with the results and sits at
			// the top of the adapter's rows.
			View headerView = View.inflate(getActivity(), R.layout.item_ttpod_search_box, null);
			searchBoxLayout = (RelativeLayout) headerView.findViewById(R.id.vsearch_box);

			searchButton = (Button) headerView.findViewById(R.id.vearch_btn);
			searchButton.setText(SkinResources.getString("search_Search"));

			listView.addHeaderView(headerView);
		}

		searchMsgView = (TextView) rootView.findViewById(R.id.vsearch_msg);
		searchMsgView.setText(SkinResources.getString("vtuner_Find_") + SkinResources.getString("vtuner__your_favorite_station_n"));

		resultAdapter = new VTunerItemAdapter(getActivity());
		listView.setAdapter(resultAdapter);
	}

	@Override
	public void bindListeners() {
		searchBoxLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				searchPopup.show(arg0);
			}
		});

		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FragmentNavigator.goBack(getActivity());
			}
		});

		searchPopup.setOnSearchListener(new SearchPopupWindow.OnSearchListener() {

			@Override
			public void onSearch(SearchEvent event) {
				// A new search starts over at page 1 with paging off. resultItems is set to null
				// so that onSuccess adopts the first page instead of appending to the old results.
				pageIndex = 1;
				hasMoreResults = false;
				if (resultItems != null) {
					resultItems.clear();
					resultItems = null;
				}
				search(event.keyword);
			}
		});

		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Loadmore data
				if (hasMoreResults) {
					// Example: after page 1 (items 1–50), a pull asks for page 2 (items 51–100)
					// with the keyword kept from the last search.
					pageIndex++;
					search(searchKeyword);
				} else {
					showNoMoreData();
				}
			}

			// Pull-down only ends the gesture. Nothing is reloaded.
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Refresh data
				pullToRefreshLayout.refreshCompleted();
			}
		});

		resultAdapter.setOnItemClickListener(new VTunerItemAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(int type, VTunerBaseItem item) {
				// The ItemType string picks the action: "Dir" opens a FragTabVTunerLinks page for
				// the item, "Station" plays it, and other types do nothing.
				if (item.ItemType.equals("Dir")) {
					FragTabVTunerLinks links = new FragTabVTunerLinks();
					links.setCurrentItem(item);
					FragmentNavigator.addFragment(getActivity(), R.id.vfrag, links, true);
				} else if (item.ItemType.equals("Station")) {
					playStation(item);
				}
			}
		});

		resultAdapter.setOnPresetClickListener(new VTunerItemAdapter.OnPresetClickListener() {

			@Override
			public void onPresetClick(int pos, VTunerBaseItem item) {
				saveAsPreset(item);
			}
		});

	}

	@Override
	public void setupContent() {
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_tab_vtuner_search_main, container, false);
			// Views, listeners and content are set up only when rootView is first inflated. A
			// reused rootView keeps its header, adapter and shown results.
			initViews();
			bindListeners();
			setupContent();
		} else {
			// A reused root view can still be attached to its old container. It is detached first,
			// because a View can have only one parent and the caller attaches the returned view
			// again.
			if (rootView.getParent() != null) {
				ViewGroup parent = (ViewGroup) rootView.getParent();
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void onPause() {
		if (searchPopup != null) {
			searchPopup.dismiss();
		}
		super.onPause();
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		if (!(data instanceof MessageMenuObject)) {
			return;
		}

		MessageMenuObject aMsg = (MessageMenuObject) data;
		MessageMenuType msgType = aMsg.getType();
		// Only TYPE_FRAGMENT_HIDE messages redraw the result list. Other messages go only to the
		// base class.
		if (msgType != MessageMenuType.TYPE_FRAGMENT_HIDE) {
			return;
		}
		if (handler == null) {
			return;
		}
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (resultAdapter != null) {
					resultAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	void search(String key) {
		// An empty or null keyword returns before the popup, the hint or the loading indicator are
		// touched.
		if (TextUtils.isEmpty(key)) {
			return;
		}

		searchPopup.dismiss();
		searchMsgView.setVisibility(View.GONE);
		// Both branches of searchCallback hide this loading indicator again.
		WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("vtuner_Loading____"));
		try {
			// The keyword is kept so that load-more repeats the same query. Example: page 3 asks
			// for start 101 and end 150.
			searchKeyword = key;
			// results are requested in pages of 50, with 1-based start and end positions
			RequestHelper.searchStations(key, (pageIndex - 1) * 50 + 1, pageIndex * 50, searchCallback);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void playStation(VTunerBaseItem item) {
		preparePlayback();

		List<AlbumInfo> aList = new ArrayList<AlbumInfo>();
		// Only "Station" items reach here, so the cast holds for them. If the conversion gives
		// null, the method ends without playing anything.
		AlbumInfo tempInfo = VTunerStationItem.covert2AlbumInfo((VTunerStationItem) item);
		if (tempInfo == null) {
			return;
		}

		aList.add(tempInfo);

		// The queue source describes a radio queue named after the station title, with an empty
		// search URL. Playback starts at index 0, the only entry in aList.
		SourceItemBase credentialInfo = new SourceItemBase();
		credentialInfo.Name = aList.get(0).title;
		credentialInfo.Source = "vTuner";
		credentialInfo.SearchUrl = "";
		credentialInfo.isRadio = true;
		PlayService.play(credentialInfo, aList, 0);
	}

	private void saveAsPreset(VTunerBaseItem item) {
		AlbumInfo album = VTunerStationItem.covert2AlbumInfo((VTunerStationItem) item);
		if (album == null) {
			return;
		}

		// The metadata string is built from the same album and stored as the preset's Metadata.
		String strMetaXML = org.teleal.cling.c.a.a.z.d_2.a(album, true);

		// The preset describes a single radio station: search id, page and page count are 0, there
		// is no album list, and its URL is the station's play URI.
		PresetModeItem presetData = new PresetModeItem();
		presetData.activity = getActivity();
		presetData.parent = rootView;
		presetData.search_id = 0L;
		presetData.searchUrl = "";
		presetData.title = album.title;
		presetData.search_page = 0;
		presetData.page_count = 0;
		presetData.strImgUrl = album.albumArtURI;
		presetData.albumlist = null;
		presetData.queueName = org.teleal.cling.c.a.a.z.e.b(album.title);
		presetData.sourceType = "vTuner";
		presetData.Url = (album.playUri);
		presetData.Metadata = strMetaXML;
		presetData.isRadio = true;
		(new PubPresetFuc()).doPresetRadios(presetData);
	}

	TrackListCallback searchCallback = new TrackListCallback() {

		@Override
		public void onFailure(Throwable arg0) {
			// On failure the current list is shown again. The empty hint appears if nothing has
			// been collected yet. A failed load-more page is asked for again on the next pull.
			if (pageIndex > 1) {
				pageIndex--;
			}
			// The pull-up gesture is ended through the handler, like every view change this
			// callback makes.
			handler.post(new Runnable() {

				@Override
				public void run() {
					refreshLayout.loadmoreCompleted();
				}
			});
			updateList(resultItems);
			WAApplication.appInstance.showLoading(getActivity(), false, null);
		}

		@Override
		public void onSuccess(final List<VTunerBaseItem> items) {
			{
				handler.post(new Runnable() {

					@Override
					public void run() {
						refreshLayout.loadmoreCompleted();
					}
				});
			}

			// Example: a page of 50 items keeps paging on. A page of 0 items, or null, turns it
			// off, so the next pull shows that there is no more data.
			if (items != null && items.size() > 0) {
				hasMoreResults = true;
			} else {
				hasMoreResults = false;
			}

			// After a new search resultItems is null, so the first page's list object itself
			// becomes resultItems. Later pages are added to the end of it.
			if (resultItems == null) {
				resultItems = items;
			} else {
				resultItems.addAll(items);
			}
			updateList(resultItems);
			WAApplication.appInstance.showLoading(getActivity(), false, null);
		}
	};

	/**
	 * The items argument decides only whether the empty hint shows. The adapter always gets the
	 * field resultItems as it stands when the runnable runs, and both callers pass that same
	 * field.
	 */
	private void updateList(final List<VTunerBaseItem> items) {
		if (handler == null)
			return;
		if (resultAdapter == null)
			return;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (items != null && items.size() > 0) {
					emptyHintView.setVisibility(View.GONE);
				} else {
					emptyHintView.setVisibility(View.VISIBLE);
				}
				resultAdapter.setItems(resultItems);
				resultAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * setupContent calls this empty method, so nothing is loaded until the user searches.
	 */
	public void initData() {
	}

}
