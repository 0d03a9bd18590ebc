/*
 * Shows a pageable list of Deezer tracks for one entry, optionally under a header with back and
 * search buttons. Callers set the entry, title, empty text and flags before the view is created,
 * and onCreateView builds the views and listeners once, then reuses the root view. onResume loads
 * the first page when the adapter is empty, and pulling up from the end fetches the entry's next
 * url. Both responses pass through LoadTracksCallback into applyEntry, which replaces or appends
 * the adapter items and hides the loading indicator. A tap builds a paged play source and plays it
 * or hands it to the alarm picker, while a long press opens the options menu, whose favourite
 * removal runs through RemoveFavoriteCallback.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.deezer.DeezerAccountManager;
import com.galsaza.action.deezer.DeezerApi;
import com.galsaza.action.log.AppLogger;
import com.galsaza.adapter.deezer.AdapterCallbacks;
import com.galsaza.adapter.deezer.TrackListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerEntryContent;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlayService;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.alarm.helper.AlarmMusicHelper;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * 
 * Deezer的Tracks页面<br>
 */
public class FragDeezerTracks extends FragDeezerBase {
	private TextView titleView;
	private Button backButton;
	private Button moreButton;
	private View headerView;
	/**
	 * Entry whose content backs the list; applyEntry replaces it with every loaded response, so
	 * after paging its content.next points at the following page.
	 */
	private DeezerEntry deezerEntry = null;
	private TrackListAdapter adapter = null;
	/**
	 * Set by setDeezerEntry to the entry url plus "?p=%s"; the tap handler fills in a 1-based page
	 * number.
	 */
	private String searchUrlFormat = "";
	String title = "";
	String emptyText = "";
	/**
	 * Read only while the views are first built, so it must be set before onCreateView; when false
	 * the header views and buttons stay null.
	 */
	private boolean showHeader = false;
	/**
	 * When true, a successful favourite removal also drops the matching rows from the list.
	 */
	public boolean removeOnFavorite = false;
	/**
	 * Shared by both header buttons and tells them apart by comparing view identity.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (view == backButton) {
				FragmentNavigator.goBack(getActivity());
			} else if (view == moreButton) {
				FragDeezerSearch search = new FragDeezerSearch();
				FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, search, true);
			}
		}
	};

	@Override
	public void initData() {

	}

	@Override
	public void initViews() {
		if (showHeader) {
			headerView = rootView.findViewById(R.id.vheader);
			headerView.setVisibility(View.VISIBLE);
			titleView = (TextView) rootView.findViewById(R.id.vtitle);
			titleView.setText(title);
			backButton = (Button) rootView.findViewById(R.id.vback);
			moreButton = (Button) rootView.findViewById(R.id.vmore);
			moreButton.setVisibility(View.VISIBLE);
		}
		initPageView(rootView);
		listView = (PTRListView) rootView.findViewById(R.id.vlist);
		ListView lv = listView.getRefreshableView();
		lv.setDivider(null);
		adapter = new TrackListAdapter(this);
		listView.setAdapter(adapter);
		// Items already held by the entry are shown at once, which makes onResume skip its network
		// load because the adapter is no longer empty.
		if (this.deezerEntry != null && this.deezerEntry.content != null) {
			DeezerEntryContent dc = this.deezerEntry.content;
			if (dc.items != null && dc.items.size() > 0) {
				this.adapter.setItems(deezerEntry.content.items);
			}
		}
	}

	public void setRemoveOnFavorite(boolean remove) {
		this.removeOnFavorite = remove;
	}

	@Override
	public void bindListeners() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Next Page
				if (deezerEntry != null
						&& deezerEntry.content != null
						&& deezerEntry.content.next != null
						&& !StringUtils.isEmpty(deezerEntry.content.next.url)) {
					// Created lazily and shared with the load in onResume, so one failure count
					// spans both kinds of request.
					if (loadCallback == null) {
						loadCallback = new LoadTracksCallback();
					}
					// Stored so that LoadTracksCallback.onFailure can retry the same url.
					entryUrl = deezerEntry.content.next.url;
					// get trackentry
					DeezerApi.fetchEntry(entryUrl, true, loadCallback);
				} else {
					// With no next page, the pull indicator is released without any request.
					stopRefreshing();
				}
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});

		if (showHeader) {
			if (backButton != null) {
				backButton.setOnClickListener(clickListener);
			}
			if (moreButton != null) {
				moreButton.setOnClickListener(clickListener);
			}
		}

		adapter.setOnItemClickListener(new AdapterCallbacks.ItemClickListener<DeezerEntry>() {

			@Override
			public void onItemClick(int pos, List<DeezerEntry> items) {
				if (items.get(pos) == null) {
					return;
				}
				// Tracks without a stream url only show a toast and are never played or picked.
				if (items.get(pos).streamUrl == null) {
					WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString(WAApplication.appInstance, 0,
							"deezer_This_track_is_not_available_"));
					return;
				}
				// 播放
				int ps = 20;
				// Page size falls back to 20 unless the entry reports a positive paging size.
				if (deezerEntry != null
						&& deezerEntry.content != null
						&& deezerEntry.content.paging != null
						&& deezerEntry.content.paging.pageSize > 0) {
					ps = deezerEntry.content.paging.pageSize;
				}
				// The list position splits into a 1-based page and an index within it: with a page
				// size of 20, position 45 gives page 3 and index 5.
				int page = pos / ps + 1;
				int index = pos % ps;
				SourceItemBase sourceItem = new SourceItemBase();
				sourceItem.Name = deezerEntry.title;
				sourceItem.Source = "Deezer";
				sourceItem.SearchUrl = String.format(searchUrlFormat, page);
				// Total pages is the ceiling of loaded rows over page size: 45 rows at 20 per page
				// give 2 + 1 = 3.
				int tpage = adapter.getCount() / ps + (adapter.getCount() % ps == 0 ? 0 : 1);
				sourceItem.CurrentPage = page;
				sourceItem.TotalPages = tpage;
				// Holds one blank AlbumInfo per slot of the page, and PlayService gets the in-page
				// index alongside it.
				List<AlbumInfo> playList = new ArrayList<AlbumInfo>();
				for (int i = 0; i < ps; i++) {
					playList.add(new AlbumInfo());
				}
				// isLogin is 1 only when the account message equals "Auto_Define"; without user
				// info userID stays unset and isLogin is 0.
				if (DeezerAccountManager.getInstance().getUserInfo() != null) {
					sourceItem.userID = DeezerAccountManager.getInstance().getUserInfo().user_name;
					if (DeezerAccountManager.getInstance().getUserInfo().msg != null && DeezerAccountManager.getInstance().getUserInfo().msg.equals("Auto_Define")) {
						sourceItem.isLogin = 1;
					} else {
						sourceItem.isLogin = 0;
					}
				} else
					sourceItem.isLogin = 0;

				sourceItem.sourceVersion = "1.0";

				if (alarmMode) {
					// The alarm picker gets the 1-based position across all loaded rows as a
					// string, so position 45 gives "46".
					sourceItem.LastPlayIndex = pos + 1 + "";
					AlarmMusicHelper.selectMusic((AlarmMusicSelectActivity) getActivity(), sourceItem, Arrays.asList(new AlbumInfo()));
				} else {
					// play
					PlayService.play(sourceItem, playList, index);
					showPlayView(true);
				}
			}
		});

		adapter.setOnItemLongClickListener(new AdapterCallbacks.ItemLongClickListener<DeezerEntry>() {

			@Override
			public void onItemLongClick(int pos, List<DeezerEntry> items) {
				if (items == null || items.get(pos) == null) {
					return;
				}
				DeezerEntry entry = items.get(pos);
				// The pressed track becomes a one-item album list, which removeFromFavorites later
				// reads back through optionsDialog.
				setAlbumList(Arrays.asList(new AlbumInfo[] { DeezerAlbumInfo.convert(entry) }), 0);
				setMenuVisible(true, 6, 7);
				updateMenuState(entry.actions);
				watchFavoriteStatus(items, pos);
				// A track without a stream url keeps menu item 5 visible but disabled.
				if (entry.streamUrl == null) {
					setMenuVisible(true, new int[] { 5 });
					setMenuItemEnabled(5, false);
				} else {
					updateMenuVisibility();
				}
				showOptionsPopup(rootView);
			}
		});
	}

	public void setShowHeader(boolean b) {
		this.showHeader = b;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only pulling from the end is enabled, which matches the empty pull-down handler.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setJustScrolling(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is kept across calls, so views, listeners and loaded items survive
		// returning to this fragment.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_rhapsody_listview, null);
			initViews();
			bindListeners();
			initData();
		}
		return rootView;
	}

	int firstVisiblePosition = 0;
	int firstVisibleTop = 0;

	@Override
	public void onPause() {
		super.onPause();
		ListView lv = listView.getRefreshableView();
		// Saves the first visible row and its pixel offset, which onResume restores with
		// setSelectionFromTop.
		this.firstVisiblePosition = lv.getFirstVisiblePosition();
		View v = lv.getChildAt(0);
		this.firstVisibleTop = (v != null) ? v.getTop() : 0;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Without an entry nothing is loaded and the saved scroll position is not restored either.
		if (this.deezerEntry == null) {
			return;
		}
		if (this.adapter.getItems() == null || this.adapter.getItems().size() == 0) {
			if (this.loadCallback == null) {
				loadCallback = new LoadTracksCallback();
			}
			showLoading(
					SkinResources.getString(WAApplication.appInstance, 0, "deezer_Loading____"),
					true,
					15000L);
			this.entryUrl = this.deezerEntry.url;
			// get trackentry
			// fetchEntry may return an entry at once, which is shown right away. A null return is
			// passed as fromCache so the loading dialog stays up for the callback.
			applyEntry(DeezerApi.fetchEntry(this.entryUrl, false, loadCallback), false, true);
		}
		ListView lv = listView.getRefreshableView();
		lv.setSelectionFromTop(firstVisiblePosition, firstVisibleTop);
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		if (data instanceof MessageMenuObject) {
			if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				// On a fragment-hide message the list is redrawn through the handler.
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		}
	}

	@Override
	protected void removeFromFavorites() {
		if (!isOperationAllowed()) {
			return;
		}
		// Removes through the first action whose name contains "favorite.remove"; the options
		// dialog is dismissed whether or not such an action exists.
		AlbumInfo album = optionsDialog.albumList.get(optionsDialog.selectedIndex);
		if (album == null || !(album instanceof DeezerAlbumInfo)) {
			return;
		}
		DeezerAlbumInfo deezerAlbum = (DeezerAlbumInfo) album;
		if (deezerAlbum.deezerEntry == null || deezerAlbum.deezerEntry.actions == null || deezerAlbum.deezerEntry.actions.size() == 0) {
			return;
		}
		for (int i = 0; i < deezerAlbum.deezerEntry.actions.size(); i++) {
			DeezerEntry entry = deezerAlbum.deezerEntry.actions.get(i);
			if (entry.action.contains("favorite.remove")) {
				String url = entry.url;
				DeezerApi.fetchEntry(url, new RemoveFavoriteCallback(deezerAlbum.deezerEntry, url));
				break;
			}
		}

		if (this.optionsDialog != null && this.optionsDialog.isShowing()) {
			this.optionsDialog.dismiss();
		}
	}

	/**
	 * A null entry only hides the loading dialog, and only when fromCache is false. Otherwise the
	 * entry replaces deezerEntry even when appending, so the next-page url moves forward. When
	 * appending, 20 new rows added to 40 give 60, and an empty page shows "No more" but keeps the
	 * rows. When replacing, an empty page clears the list and shows emptyText.
	 */
	private void applyEntry(DeezerEntry de, boolean append, boolean fromCache) {
		if (de == null) {
			if (!fromCache)
				WAApplication.appInstance.showLoading(getActivity(), false, null);
			return;
		}
		boolean hasData = true;
		this.deezerEntry = de;
		if (de.content == null) {
			hasData = false;
		} else if (de.content.items == null || de.content.items.size() == 0) {
			hasData = false;
		}
		if (append) {
			if (hasData) {
				List<DeezerEntry> items = this.adapter.getItems();
				if (items != null) {
					items.addAll(de.content.items);
					this.adapter.setItems(items);
				}
			} else {
				WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString(WAApplication.appInstance, 0, "deezer_No_more"));
			}
		} else {
			if (hasData) {
				adapter.setItems(de.content.items);
				showEmptyView(rootView, false, null);
			} else {
				adapter.setItems(null);
				showEmptyView(rootView, true, this.emptyText);
			}
		}
		WAApplication.appInstance.showLoading(getActivity(), false, null);
	}

	private void stopRefreshing() {
		// onRefreshComplete is posted through the handler rather than called directly.
		Runnable r = new Runnable() {

			@Override
			public void run() {
				listView.onRefreshComplete();
			}
		};
		handler.post(r);
	}

	public void setEmptyText(String emptyText) {
		// A null argument is ignored and the previous text is kept.
		if (emptyText != null) {
			this.emptyText = emptyText;
		}
	}

	public void setTitle(String title) {
		if (title != null) {
			this.title = title;
		}
	}

	public void setDeezerEntry(DeezerEntry de) {
		if (de == null) {
			return;
		}
		// An entry with the same url as the current one is ignored, keeping the loaded content and
		// searchUrlFormat.
		if (this.deezerEntry != null && this.deezerEntry.url.equals(de.url)) {
			return;
		}
		this.deezerEntry = de;
		this.searchUrlFormat = deezerEntry.url + "?p=%s";
	}

	LoadTracksCallback loadCallback = null;
	String entryUrl = "";

	class LoadTracksCallback implements DeezerApi.DeezerLoadCallback<DeezerEntry> {

		/**
		 * Counts consecutive failed loads; onSuccess and giving up both reset it.
		 */
		private int failureCount = 0;

		@Override
		public void onSuccess(DeezerEntry res, boolean isPull) {
			// A null result still releases the pull indicator and hides the loading dialog, but
			// leaves the list unchanged.
			if (res == null) {
				stopRefreshing();
				applyEntry(null, isPull, false);
				return;
			}
			failureCount = 0;
			stopRefreshing();
			applyEntry(res, isPull, false);
		}

		@Override
		public void onFailure(Throwable tr, boolean isPull) {
			failureCount++;
			// Retries up to three times, four attempts in all. The count is reset on success and
			// on giving up because one callback instance serves every load.
			if (failureCount <= 3) {
				DeezerApi.fetchEntry(entryUrl, isPull, this);
			} else {
				failureCount = 0;
				listView.onRefreshComplete();
				WAApplication.appInstance.showLoading(getActivity(), false, null);
				AppLogger.error("MUZO-UI", "Deezer FragDeezerTracks获取trackEntry失败超过3次");
				// After the retries run out, a Deezer login is started with no follow-up callback.
				loginAndRun((DeezerLoginCallback) null);
			}
		}
	}

	class RemoveFavoriteCallback implements DeezerApi.ResultCallback<DeezerEntry> {

		/**
		 * Counts failed removal requests for this single removal.
		 */
		private int failureCount = 0;
		private DeezerEntry entry = null;
		private String entryUrl;

		public RemoveFavoriteCallback(DeezerEntry entry, String entryUrl) {
			this.entry = entry;
			this.entryUrl = entryUrl;
		}

		@Override
		public void onSuccess(DeezerEntry res) {
			// A null result is ignored: no toast, and the list is left unchanged.
			if (res == null) {
				return;
			}
			failureCount = 0;
			WAApplication.appInstance.showToast(getActivity(), true, res.message);
			if (FragDeezerTracks.this.removeOnFavorite && this.entry != null) {
				List<DeezerEntry> items = FragDeezerTracks.this.adapter.getItems();
				if (items == null || items.size() == 0) {
					return;
				}
				// Walks backwards so removals do not shift rows not yet visited; every row whose
				// action matches the removed entry's action goes, then the entry url is fetched
				// again with no callback.
				for (int i = items.size() - 1; i >= 0; i--) {
					DeezerEntry e = items.get(i);
					if (e != null && e.action.equals(this.entry.action)) {
						items.remove(i);
					}
				}
				FragDeezerTracks.this.adapter.setItems(items);
				DeezerApi.fetchEntry(FragDeezerTracks.this.deezerEntry.url, null);
			}
		}

		@Override
		public void onFailure(Throwable tr) {
			failureCount++;
			if (failureCount <= 3) {
				// Retries only while both the url and the entry are present; otherwise the failure
				// ends without further action.
				if (!StringUtils.isEmpty(this.entryUrl) && this.entry != null) {
					DeezerApi.fetchEntry(this.entryUrl, this);
				}
			} else {
				AppLogger.error("MUZO-UI", "Deezer FragDeezerTracks1 RemoveFromFavorite失败超过3次");
				loginAndRun((DeezerLoginCallback) null);
			}
		}
	}
}
