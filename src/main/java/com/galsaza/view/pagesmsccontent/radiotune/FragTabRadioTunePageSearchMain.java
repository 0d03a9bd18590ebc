/*
 * Searches TuneIn for stations and lets the user act on each result. Tapping the search box opens
 * a popup and hides this page. A submitted keyword goes to search, which builds the query URL,
 * shows a loading indicator and calls TuneInApi.browse with the shared searchCallback. That
 * callback's handlers post the list and empty-hint updates through the handler. Tapping a result
 * opens a link page, plays an audio station or opens its sections, while the adapter's select
 * action saves the station as a preset; in alarm mode a played station goes to the alarm picker
 * instead of the player.
 */
package com.galsaza.view.pagesmsccontent.radiotune;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.f0.TuneInApi;
import com.galsaza.action.tune.model.TuneBrowseAdapter;
import com.galsaza.action.tune.model.TuneInConstants;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.SearchEvent;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.tunein.TuneInItem;
import com.galsaza.service.PlayService;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.dialog.SearchPopupWindow;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragTabRadioTunePageSearchMain extends FragTabTuneInBase {

	/**
	 * Kept across view recreation so onCreateView can reuse the inflated layout. initPageView and
	 * the saved presets receive this view.
	 */
	View rootView = null;
	LinearLayout headerBox;
	Button backButton = null;

	Button moreButton = null;
	ImageView searchIcon;
	TextView titleView = null;
	View searchBox = null;
	Button searchButton;
	RelativeLayout hintLayout;
	TextView emptyHint = null;
	PTRListView resultList = null;
	TuneBrowseAdapter resultAdapter;

	SearchPopupWindow searchPopup;

	/**
	 * Bound to the looper of the thread that creates the fragment; the search callbacks post their
	 * view updates through it.
	 */
	Handler handler = new Handler();
	private TextView searchMessage;

	@Override
	public void initViews() {
		Resources resource = WAApplication.appInstance.getResources();
		RelativeLayout viewHeader = (RelativeLayout) rootView
				.findViewById(R.id.vheader);
		headerBox = (LinearLayout) rootView
				.findViewById(R.id.vsearch_headerbox);
		backButton = (Button) rootView.findViewById(R.id.vback);
		searchBox = rootView.findViewById(R.id.vsearch_box);
		searchIcon = (ImageView) rootView.findViewById(R.id.iv_search_icon);
		hintLayout = (RelativeLayout) rootView
				.findViewById(R.id.relayout_hint);

		titleView = (TextView) rootView.findViewById(R.id.vtitle);
		SkinResources.applyTitleStyle(titleView);

		emptyHint = (TextView) rootView.findViewById(R.id.vemptyHint);
		emptyHint.setVisibility(View.GONE);

		emptyHint.setText(SkinResources.getString("tunein_NO_Result"));
		moreButton = (Button) rootView.findViewById(R.id.vmore);
		// INVISIBLE hides the button but keeps its space in the header.
		moreButton.setVisibility(View.INVISIBLE);
		searchButton = (Button) rootView.findViewById(R.id.vearch_btn);
		searchButton.setText(SkinResources.capitalize(SkinResources.getString("content_Search")));
		titleView
				.setText(SkinResources.getString("tunein_tunein")
						+ SkinResources.getString("tunein__search"));

		initPageView(rootView);

		searchPopup = new SearchPopupWindow(getActivity(), "tunein_search");

		resultList = (PTRListView) rootView.findViewById(R.id.vlist);

		// Stays hidden until a search starts, and the hint layout shows in its place.
		resultList.setVisibility(View.GONE);
		searchMessage = (TextView) rootView.findViewById(R.id.vsearch_msg);
		searchMessage.setText(SkinResources.getString("tunein_Find_")
				+ SkinResources.getString("tunein__your_favorite_station_n"));

		// The adapter gets this page's alarm flag and the search-result type before it is attached
		// to the list.
		resultAdapter = new TuneBrowseAdapter(getActivity());
		resultAdapter.setAlarmMode(alarmMode);
		resultAdapter
				.setAdapterType(TuneBrowseAdapter.TuneBroweAdapterType.TYPE_TUNE_SEARCH);
		resultList.setAdapter(resultAdapter);
	}

	@Override
	public void bindListeners() {

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentNavigator.goBack(getActivity());

			}
		});

		searchBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hiding this page while the popup shows is undone by the popup's dismiss
				// listener, which restores the fragment.
				searchPopup.show(v);
				FragmentNavigator.hideFragment(getActivity(),
						FragTabRadioTunePageSearchMain.this);
			}
		});

		searchPopup.setOnSearchListener(new SearchPopupWindow.OnSearchListener() {

			@Override
			public void onSearch(SearchEvent event) {
				search(event.keyword);
			}
		});

		searchPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				FragmentNavigator.restoreFragment(getActivity());
			}
		});

		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list reports positions one higher than the adapter's item index, so position
				// 1 reads item 0. A type of "link" opens a link page and "audio" plays the
				// station; any other type, or none, opens the item's sections.
				TuneInItem item = resultAdapter.getItems().get(position - 1);
				if (item.type != null) {
					if (item.type.equals("link")) {
						openLink(item);
					} else if (item.type.equals("audio")) {
						playStation(item);
					} else
						openSections(item);
				} else {
					openSections(item);
				}

			}

		});

		resultAdapter.setOnItemSelectListener(new TuneBrowseAdapter.OnItemSelectListener() {

			@Override
			public void onItemSelected(int position, List<TuneInItem> items) {
				// Saving a preset starts a fresh album-info lookup in addPreset.
				addPreset(items.get(position));
			}
		});
	}

	@Override
	public void onSkinChanged() {

	}

	
	@Override
	public void initSkin() {
		applyTheme();
	}

	public void applyTheme() {

		headerBox.setBackgroundColor(ThemeColors.headerBgColor);
		searchMessage.setTextColor(ThemeColors.titleColor);
		emptyHint.setTextColor(ThemeColors.titleColor);
		// The search icon is tinted with the theme's icon color and sized to its minimum width and
		// height. If no drawable comes back, the icon is left as it was.
		Drawable ic = SkinResources.getDrawable(WAApplication.appInstance, 0,
				"icon_available_search_an");
		ic = SkinResources.tintDrawable(WAApplication.appInstance, ic,
				ThemeColors.iconColor);
		if (ic != null) {
			ic.setBounds(0, 0, ic.getMinimumWidth(), ic.getMinimumHeight());
			searchIcon.setImageDrawable(ic);
		}

	}

	@Override
	public void onPause() {
		// Dismissing the popup here keeps it from staying on screen after the page pauses.
		if (searchPopup != null)
			searchPopup.dismiss();
		super.onPause();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated only once. On later calls the saved view is detached from its old
		// parent first, because Android allows a view only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_menu_radiotune_search, container, false);
		} else {
			if (rootView.getParent() != null) {
				ViewGroup parent = (ViewGroup) rootView.getParent();
				parent.removeView(rootView);
			}
		}

		// initViews must run first, since bindListeners and initSkin use the views and popup it
		// assigns. All three run on every view creation, so each time a new popup and adapter
		// replace the old ones.
		initViews();
		bindListeners();
		initSkin();
		return rootView;

	}

	/**
	 * One callback serves every search. Both of its paths post to the handler and hide the loading
	 * indicator there.
	 */
	final TuneInApi.BrowseCallback searchCallback = new TuneInApi.BrowseCallback() {

		@Override
		public void onSuccess(String path, final TuneInItem parentItem) {
			Handler h = handler;
			if (h != null) {
				h.post(new Runnable() {

					@Override
					public void run() {
						// Ends a running pull-to-refresh before the new results replace the old
						// ones.
						if (resultList.isRefreshing()) {
							resultList.onRefreshComplete();
						}

						// The children are copied into a new list for the adapter. An empty list
						// shows the no-result hint instead of the list.
						List<TuneInItem> items = new ArrayList<TuneInItem>();
						items.addAll(parentItem.children);

						if (items.size() > 0) {
							emptyHint.setVisibility(View.GONE);
							resultList.setVisibility(View.VISIBLE);
						} else {
							emptyHint.setVisibility(View.VISIBLE);
							resultList.setVisibility(View.GONE);
						}
						resultAdapter.setItems(items);

						WAApplication.appInstance.showLoading(getActivity(), false, null);
					}
				});
			}

		}

		@Override
		public void onFailure(Throwable error) {
			Handler h = handler;
			if (h != null) {
				h.post(new Runnable() {

					@Override
					public void run() {
						// A failed search looks the same as an empty one: the no-result hint shows
						// and the list hides.
						emptyHint.setVisibility(View.VISIBLE);
						resultList.setVisibility(View.GONE);

						WAApplication.appInstance.showLoading(getActivity(), false, null);
					}
				});
			}
		}
	};

	void search(String query) {
		// Null and empty queries are ignored. The query is URL-encoded, then appended: "jazz" gives
		// SEARCH_URL + "jazz&partnerId=" + PARTNER_ID.
		if (TextUtils.isEmpty(query))
			return;

		String url = TuneInConstants.SEARCH_URL + android.net.Uri.encode(query) + "&partnerId="
				+ TuneInConstants.PARTNER_ID;

		// The popup and hint are cleared and the list is shown before the request. The loading
		// indicator stays up until searchCallback hides it.
		searchPopup.dismiss();
		hintLayout.setVisibility(View.GONE);
		resultList.setVisibility(View.VISIBLE);

		WAApplication.appInstance.showLoading(getActivity(), true,
				SkinResources.getString("tunein_Loading____"));

		TuneInApi.browse(url, searchCallback);
	}

	private void openSections(TuneInItem item) {

		// The link page gets the item's URL as its second text, or the title when the URL is null
		// or empty, so url "" with title "Jazz" gives "Jazz" for both. The children are copied
		// into a new list for the sections page.
		String secondTitle = item.url;

		if (secondTitle == null || secondTitle.length() == 0) {
			secondTitle = item.title;
		}

		FragTabRadioTuneLinks frag = new FragTabRadioTuneLinks();
		frag.setMode("show sections");
		List<TuneInItem> items = new ArrayList<TuneInItem>();
		items.addAll(item.children);
		frag.setSections(items);
		frag.setItemText(item.title);
		frag.setItemUrl(secondTitle);

		FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);

	}

	private void playStation(final TuneInItem item) {

		// Album info is fetched first. On success the album is marked TuneIn, and a blank artist
		// such as "  " becomes "TuneIn" in both artist and creator. The artist must not be null,
		// since trim is called on it. A failure is ignored and shows no message.
		TuneInApi.getAlbumInfo(item,
				new TuneInApi.AlbumInfoCallback() {

					@Override
					public void onSuccess(String path, AlbumInfo albumOut) {
						List<AlbumInfo> dataList = new ArrayList<AlbumInfo>();

						albumOut.sourceType = "TuneIn";
						if (albumOut.artist.trim().length() == 0) {
							albumOut.artist = "TuneIn";
							albumOut.creator = "TuneIn";
						}

						dataList.add(albumOut);

						SourceItemBase sourceItem = new SourceItemBase();
						sourceItem.Name = albumOut.title;
						sourceItem.Source = "TuneIn";
						sourceItem.SearchUrl = item.url;
						sourceItem.isRadio = true;

						// The one-album list either plays from index 0 or, in alarm mode, goes to
						// the alarm picker with the result's URL as its search URL.
						if (alarmMode) {
							addToAlarm(sourceItem, dataList);
						} else {
							PlayService.play(sourceItem, dataList, 0);

							refreshPlayState();
							showPlayView();
						}

					}

					@Override
					public void onFailure(Throwable error) {
					}
				});
	}

	private void openLink(TuneInItem item) {
		FragTabRadioTuneLinks frag = new FragTabRadioTuneLinks();
		frag.setItemText(item.title);
		frag.setItemUrl(item.url);

		FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
	}

	/**
	 * Needs the host activity to be an AlarmMusicSelectActivity, because the cast throws
	 * ClassCastException otherwise. The context item carries the source name and search URL along
	 * with the album list.
	 */
	private void addToAlarm(SourceItemBase currentSource, List<AlbumInfo> dlist) {
		AlarmContextItem contextItem = new AlarmContextItem(
				"TuneIn", dlist);

		String sourceName = currentSource.Name;

		contextItem.setName(sourceName);
		contextItem.setSearchUrl(currentSource.SearchUrl);

		((AlarmMusicSelectActivity) getActivity()).selectAlarmItem(contextItem);

	}

	private void addPreset(final TuneInItem selectedItem) {
		// The preset takes its title and base album fields from the result item through
		// toAlbumInfo, but its play URI and art from the fetched album info. The TuneIn fields are
		// set on that album before the metadata is built from it.
		TuneInApi.getAlbumInfo(selectedItem,
				new TuneInApi.AlbumInfoCallback() {

					@Override
					public void onSuccess(String path, AlbumInfo albumOut) {
						AlbumInfo _curAlbum = TuneInApi
								.toAlbumInfo(selectedItem);
						_curAlbum.creator = "TuneIn";
						_curAlbum.artist = "TuneIn";
						_curAlbum.album = "TuneIn";
						_curAlbum.playUri = albumOut.playUri;
						_curAlbum.sourceType = "TuneIn";
						String Metadata = org.teleal.cling.c.a.a.z.d_2.a(
								_curAlbum, true);
						PresetModeItem presetItem = new PresetModeItem();
						presetItem.activity = getActivity();
						presetItem.parent = rootView;
						presetItem.search_id = 0;
						presetItem.searchUrl = "";
						presetItem.title = selectedItem.title;
						presetItem.search_page = 0;
						presetItem.page_count = 0;
						presetItem.strImgUrl = albumOut.albumArtURI;
						presetItem.albumlist = null;
						presetItem.queueName = org.teleal.cling.c.a.a.z.e
								.b(selectedItem.title);
						presetItem.sourceType = "TuneIn";
						presetItem.Url = org.teleal.cling.c.a.a.n.a.b(albumOut.playUri);
						presetItem.Metadata = Metadata;
						presetItem.isRadio = true;

						savePreset(presetItem);

					}

					@Override
					public void onFailure(Throwable error) { 
						// On failure, any loading indicator is hidden and the preset-failure toast
						// is shown.
						WAApplication.appInstance.showLoading(getActivity(), false, null);
						
						WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("preset_Fail"));

						
					}
				});
	}
}
