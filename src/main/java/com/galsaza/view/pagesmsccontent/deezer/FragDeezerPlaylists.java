/*
 * Shows playlist entries in a two-column pull-to-refresh grid, loading the first page on resume
 * and further pages when the user pulls from the end. Both loads go through DeezerApi.fetchEntry
 * with a shared PlaylistEntryCallback, whose results reach applyEntry. applyEntry replaces the
 * entry field with each loaded page, so the next pull reads that page's next URL. entryUrl holds
 * the last requested URL so retries repeat the same request. Tapping a cell opens a playlist
 * detail page, and removeEntry drops cells by id.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.deezer.DeezerApi;
import com.galsaza.action.deezer.GridDimens;
import com.galsaza.action.log.AppLogger;
import com.galsaza.adapter.deezer.EntryGridAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.deezer.DeezerEntryContent;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.List;

public class FragDeezerPlaylists extends FragDeezerBase {

	View headerView;
	private TextView titleView;
	private Button backButton;
	private Button moreButton;
	/**
	 * Grid scroll position, saved in onPause and restored at the end of onResume.
	 */
	private Parcelable scrollState;
	
	private DeezerEntry entry = null;
	private EntryGridAdapter adapter = null;
	
	private boolean withHeader = false;
	private boolean compactMode = false;
	String title = "";
	String emptyMessage = "";
	
	/**
	 * Only forwarded to the detail page opened from a cell.
	 */
	private boolean standalone = false;

	/**
	 * initViews reads withHeader, compactMode, title and entry. onCreateView runs it only once,
	 * so those setters must be called before the view is created.
	 */
	@Override
	public void initViews() {
		// header
		if (withHeader) {
			headerView = rootView.findViewById(R.id.vheader);
			headerView.setVisibility(View.VISIBLE);
			
			titleView = (TextView) rootView.findViewById(R.id.vtitle);
			titleView.setText(title);
			backButton = (Button) rootView.findViewById(R.id.vback);
			moreButton = (Button) rootView.findViewById(R.id.vmore);
			moreButton.setVisibility(View.VISIBLE);
		}
		
		initPageView(rootView);
		gridView = (PTRGridView) rootView.findViewById(R.id.vgrid);
        GridView innerGridView = gridView.getRefreshableView();
        innerGridView.setHorizontalSpacing(GridDimens.horizontalSpacing);
        innerGridView.setVerticalSpacing(0);
        innerGridView.setNumColumns(2);
        gridView.setPadding(GridDimens.sidePadding, 0, GridDimens.sidePadding, 0);
        adapter = new EntryGridAdapter(this);
        if (compactMode) {
        	adapter.setCompactMode(true);
        }
        gridView.setAdapter(adapter);
        
        // Cells are filled here only when the entry already carries items; otherwise onResume
        // fetches them because the adapter is still empty.
        if (entry != null) {
        	DeezerEntryContent content = entry.content;
        	if (content != null) {
        		List<DeezerEntry> list = content.items;
        		if (list != null && list.size() > 0) {
        			adapter.setItems(entry.content.items);
        		}
        	}
        }
	}

	@Override
	public void initData() {
		
	}
	
	public void setTitle(String title) {
		if (title != null) {
			this.title = title;
		}
	}
	
	public void setStandalone(boolean standalone) {
		this.standalone = standalone;
	}
	
	PlaylistClickListener clickListener = null;
	
	@Override
	public void bindListeners() {
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// A pull with no next link, or with an empty next URL, only ends the refresh
				// animation. Otherwise the next page is requested with append true, and entryUrl
				// is updated first so a failed request retries that same page.
				if (entry != null && entry.content != null && entry.content.next != null) {
					if (StringUtils.isEmpty(entry.content.next.url)) {
						completeRefresh();
					} else {
						if (entryCallback == null) {
							entryCallback = new PlaylistEntryCallback();
						}
						entryUrl = entry.content.next.url;
						DeezerApi.fetchEntry(entryUrl, true, entryCallback);
					}
				} else {
					completeRefresh();
				}
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			}
		});
		
		// The back and more buttons exist only when withHeader was set before initViews, hence the
		// null checks.
		if (withHeader) {
			if (clickListener == null) {
				clickListener = new PlaylistClickListener();
			}
			if (backButton != null) {
				backButton.setOnClickListener(clickListener);
			}
			if (moreButton != null) {
				moreButton.setOnClickListener(clickListener);
			}
		}

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is used as the item index directly because the grid has no header
				// row, unlike the list in the library menu fragment.
				DeezerEntry entry = adapter.getItems().get(position);
				FragDeezerPlaylistDetail fragment = new FragDeezerPlaylistDetail();
				fragment.setPlaylist(entry);
				fragment.setPlaylistsSource(standalone, FragDeezerPlaylists.this);
				FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
			}
		});
	}
	
	/**
	 * Ends the refresh animation through handler.post, so the call runs later on the handler's
	 * thread rather than inside the caller.
	 */
	private void completeRefresh() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				gridView.onRefreshComplete();
			}
		});
	}
	
	public void setWithHeader(boolean withHeader) {
		this.withHeader = withHeader;
	}
	
	public void setCompactMode(boolean compactMode) {
		this.compactMode = compactMode;
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		gridView.setJustScrolling(false);
		// Only pulling at the end fires onPullUpToRefresh(); onPullDownToRefresh() is left empty.
		gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_rhapsody_gridview, null);
			initViews();
			bindListeners();
			initData();
		}
		return rootView;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		scrollState = gridView.getRefreshableView().onSaveInstanceState();
	}
	
	String entryUrl = "";
	PlaylistEntryCallback entryCallback = null;
	
	@Override
	public void onResume() {
		super.onResume();
		if (entry == null) {
			return;
		}

		// Fetches only when the grid is empty, so returning to this page keeps the cells already
		// loaded and appended.
		if (adapter.getItems() == null || adapter.getItems().size() == 0) {
			if (entryCallback == null) {
				entryCallback = new PlaylistEntryCallback();
			}
			entryUrl = entry.url;
			showLoading(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Loading____"), true, 15000);
			// The immediate return of fetchEntry is applied with networkLoad true, so a null
			// return keeps the loading dialog up for the callback to close.
			applyEntry(DeezerApi.fetchEntry(entryUrl, false, entryCallback), false, true);
		}

		if (scrollState != null) {
			gridView.getRefreshableView().onRestoreInstanceState(scrollState);
		}
	}
	
	public void removeEntry(DeezerEntry entry) {
		if (entry == null) {
			return;
		}
		List<DeezerEntry> array = adapter.getItems();
		if (array == null || array.size() == 0) {
			return;
		}

		// Walks backwards so that removing index i does not shift the items still to be checked.
		// Every item with a matching id is removed; for example, ids [a, b, a] minus a leaves [b].
		for (int i = array.size() - 1; i >= 0; i--) {
			DeezerEntry tmp = array.get(i);
			if (tmp.id.equals(entry.id)) {
				array.remove(i);
			}
		}

		adapter.setItems(array);
		
		DeezerApi.fetchEntry(this.entry.url, null);
	}
	
	public void setEmptyMessage(String emptyMessage) {
		if (emptyMessage != null) {
			this.emptyMessage = emptyMessage;
		}
	}
	
	/**
	 * Ignores null and keeps the current entry when the URL matches, so pages already loaded into
	 * it are not replaced by another copy of the same entry.
	 */
	public void setEntry(DeezerEntry entry) {
		if (entry == null) {
			return;
		}

		DeezerEntry tmp = this.entry;
		if (tmp != null) {
			if (tmp.url.equals(entry.url)) {
				return;
			}
		}
		this.entry = entry;
	}
	
	/**
	 * With append, a page with items is added after the existing cells and an empty page shows the
	 * no-more toast. Without append, the grid is replaced, and the empty view with emptyMessage is
	 * shown when the page has no items. A non-null entry always becomes the entry field and always
	 * closes the loading dialog; a null one closes it only when networkLoad is false.
	 */
	private void applyEntry(DeezerEntry entry, boolean append, boolean networkLoad) {
		if (entry == null) {
			if (!networkLoad) {
				WAApplication.appInstance.showLoading(getActivity(), false, null);
			}
			return;
		}

		this.entry = entry;
		boolean hasMusics = false;
		DeezerEntryContent content = entry.content;
		if (content != null) {
			List<DeezerEntry> list = content.items;
			if (list != null && list.size() > 0) {
				hasMusics = true;
			}
		}
		
		if (append) {
			if (!hasMusics) {
				WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString(WAApplication.appInstance, 0, "deezer_No_more"));
			} else {
				List<DeezerEntry> list = adapter.getItems();
				if (list != null) {
					list.addAll(entry.content.items);
					EntryGridAdapter adapter = this.adapter;
					if (adapter != null) {
						adapter.setItems(list);
					}
				}
			}
		} else {
			if (!hasMusics) {
				adapter.setItems(null);
				showEmptyView(rootView, true, emptyMessage);
			} else {
				adapter.setItems(entry.content.items);
				showEmptyView(rootView, false, null);
			}
		}
		
		WAApplication.appInstance.showLoading(getActivity(), false, null);
	}
	
	class PlaylistEntryCallback implements DeezerApi.DeezerLoadCallback<DeezerEntry> {
		
		private int failureCount = 0;
		
		@Override
		public void onSuccess(DeezerEntry entry, boolean append) {
			// A null result still ends the pull animation but does not reset failureCount.
			if (entry == null) {
				completeRefresh();
				applyEntry(null, append, false);
				return;
			}
			failureCount = 0;
			completeRefresh();
			applyEntry(entry, append, false);
		}

		@Override
		public void onFailure(Throwable error, boolean append) {
			failureCount++;
			// retry up to three times before giving up
			if (failureCount <= 3) {
				// Retries repeat entryUrl with the same append flag. failureCount goes 1, 2, 3 on
				// retries, and the fourth consecutive failure gives up.
				DeezerApi.fetchEntry(entryUrl, append, this);
			} else {
				failureCount = 0;
				gridView.onRefreshComplete();
				WAApplication.appInstance.showLoading(getActivity(), false, null);
				AppLogger.error("ACME-UI", "Deezer FragDeezerPlaylists中获取PlaylistEntry失败超过3次");
				loginAndRun(null);
			}
		}
	}

	/**
	 * Attached only when withHeader is set, and tells the two buttons apart by identity. Back
	 * leaves through FragmentNavigator, and more opens the search page.
	 */
	class PlaylistClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == backButton) {
				FragmentNavigator.goBack(getActivity());
			} else if (v == moreButton) {
				FragDeezerSearch fragment = new FragDeezerSearch();
				FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
			}
		}

	}
}
