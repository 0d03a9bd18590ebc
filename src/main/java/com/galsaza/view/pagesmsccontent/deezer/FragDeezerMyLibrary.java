/*
 * Shows a Deezer library menu as a list and opens the matching content page when a row is tapped.
 * The menu rows come from the items of the entry passed to setEntry. onResume uses those items
 * directly when the entry already carries some. Otherwise it fetches the entry by its URL through
 * DeezerApi and hands the result to applyEntry, both from the immediate return value and from a
 * retrying callback. applyEntry stores a loaded entry back into the entry field, so later resumes
 * reuse its items instead of fetching again, and nothing loads until setEntry has given a non-null
 * entry.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.deezer.DeezerApi;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.deezer.DeezerEntryContent;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import config.ThemeColors;

import java.util.List;

public class FragDeezerMyLibrary extends FragDeezerBase {

	View headerView;
	private TextView titleView;
	private Button backButton;
	private Button moreButton;

	/**
	 * Created in initViews, which onCreateView runs before onResume and the click handler read it.
	 */
	private LibraryMenuAdapter adapter = null;

	/**
	 * The library entry whose content items are the menu rows; set through setEntry and replaced
	 * by applyEntry after a load that returns items.
	 */
	private DeezerEntry entry = null;
	
	/**
	 * Shared by the back and more buttons and tells them apart by comparing the clicked view with
	 * each field. Back leaves through FragmentNavigator, and more opens the search page in the
	 * vfrag container.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v == backButton) {
				FragmentNavigator.goBack(getActivity());
			} else if (v == moreButton) {
				FragDeezerSearch fragment = new FragDeezerSearch();
				FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
			}
		}
	};

	private void setupAdapter() {
		adapter = new LibraryMenuAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	public void initViews() {
		headerView = rootView.findViewById(R.id.vheader);
		headerView.setVisibility(View.VISIBLE);
		
		titleView = (TextView) rootView.findViewById(R.id.vtitle);
		titleView.setText(SkinResources.getString(WAApplication.appInstance, 0, "deezer_My_Library"));
		
		backButton = (Button) rootView.findViewById(R.id.vback);
		moreButton = (Button) rootView.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);
		
		initPageView(rootView);
		listView = (PTRListView) rootView.findViewById(R.id.vlist);
        ListView innerListView = listView.getRefreshableView();
        innerListView.setDivider(null);
        setupAdapter();

	}

	@Override
	public void initData() {
		
	}

	
	
	@Override
	public void bindListeners() {
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows map to adapter items, so a tap does nothing while the adapter holds no
				// items.
				List<DeezerEntry> list = adapter.getItems();
				if (list != null && list.size() != 0) {
					// skip the list's header row
					int index = position - 1;
					if (index >= 0 && index < list.size()) {
						DeezerEntry entry = list.get(index);
						// The item id is lowercased and tested against each section marker in
						// turn, and the first marker it contains decides the page. For example, an
						// id such as "Library.Albums" opens the albums page, and an id matching
						// none of the markers does nothing. Each branch configures a new fragment
						// and pushes it into the vfrag container with the same replaceFragment
						// call.
						if (entry.id.toLowerCase().contains("library.tracks")) {
							FragDeezerTracks fragment = new FragDeezerTracks();
							fragment.setShowHeader(true);
							fragment.setDeezerEntry(entry);
							fragment.setTitle(entry.title);
							fragment.setEmptyText(SkinResources.getString("Empty"));
							// Only this tracks branch sets setRemoveOnFavorite(true); the history
							// and personal branches below otherwise configure the same tracks page
							// identically.
							fragment.setRemoveOnFavorite(true);
							FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
						} else if (entry.id.toLowerCase().contains("library.playlists")) {
							FragDeezerPlaylists fragment = new FragDeezerPlaylists();
							fragment.setEntry(entry);
							fragment.setWithHeader(true);
							fragment.setCompactMode(true);
							fragment.setTitle(entry.title);
							fragment.setEmptyMessage(SkinResources.getString(WAApplication.appInstance, 0, "deezer_No_Favorite_Playlists"));
							fragment.setStandalone(true);
							FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
						} else if (entry.id.toLowerCase().contains("library.albums")) {
							FragDeezerAlbums fragment = new FragDeezerAlbums();
							fragment.setShowHeader(true);
							fragment.setTitle(entry.title);
							fragment.setEmptyText(SkinResources.getString(WAApplication.appInstance, 0, "deezer_No_Favorite_Albums"));
							fragment.setEntry(entry);
							FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
						} else if (entry.id.toLowerCase().contains("library.artists")) {
							FragDeezerArtists fragment = new FragDeezerArtists();
							fragment.setShowHeader(true);
							fragment.setTitle(entry.title);
							fragment.setEmptyText(SkinResources.getString(WAApplication.appInstance, 0, "deezer_No_Favorite_Artists"));
							fragment.setEntry(entry);
							FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
						} else if (entry.id.toLowerCase().contains("library.programs")) {
							FragDeezerUserMixes fragment = new FragDeezerUserMixes();
							fragment.setTitle(entry.title);
							fragment.setEmptyTip(SkinResources.getString(WAApplication.appInstance, 0, "deezer_No_Favorite_Mixes"));
							fragment.setEntry(entry);
							FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
						} else if (entry.id.toLowerCase().contains("library.history")) {
							FragDeezerTracks fragment = new FragDeezerTracks();
							fragment.setShowHeader(true);
							fragment.setDeezerEntry(entry);
							fragment.setTitle(entry.title);
							fragment.setEmptyText(SkinResources.getString("Empty"));
							FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
						} else if (entry.id.toLowerCase().contains("library.personal")) {
							FragDeezerTracks fragment = new FragDeezerTracks();
							fragment.setShowHeader(true);
							fragment.setDeezerEntry(entry);
							fragment.setTitle(entry.title);
							fragment.setEmptyText(SkinResources.getString("Empty"));
							FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
						} else if (entry.id.toLowerCase().contains("library.followings")) {
							FragDeezerUserFollowing fragment = new FragDeezerUserFollowing();
							fragment.setTitle(entry.title);
							fragment.setEntry(entry);
							FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
						} else if (entry.id.toLowerCase().contains("library.followers")) {
							FragDeezerUserFollower fragment = new FragDeezerUserFollower();
							// This page takes its title through setHeaderTitle rather than
							// setTitle.
							fragment.setHeaderTitle(entry.title);
							fragment.setEntry(entry);
							FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
						}
					}
				}
			}
		});
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is kept for the life of the fragment, so setup runs once per instance.
		// initViews must run before bindListeners, because the listeners attach to views it
		// finds.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_rhapsody_listview, null);
			initViews();
			bindListeners();
			initData();
		}
		return rootView;
	}
	
	/**
	 * Created lazily in onResume and then reused; a success or giving up resets its failure count.
	 */
	LibraryEntryCallback entryCallback = null;
	
	@Override
	public void onResume() {
		super.onResume();
		// Without an entry there is no URL to load, so the list stays empty.
		if (entry == null) {
			return;
		}

		// isHistory becomes true whenever the entry already holds at least one item, and then no
		// fetch happens.
		boolean isHistory = false;
		DeezerEntryContent content = entry.content;
		if (content != null) {
			List<DeezerEntry> list = content.items;
			if (list != null && list.size() != 0) {
				isHistory = true;
				adapter.setItems(list);
			}
		}

		if (!isHistory) {
			// One callback is reused across resumes, so its failure count carries over between
			// loads.
			if (entryCallback == null) {
				entryCallback = new LibraryEntryCallback();
			}
			showLoading(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Loading____"), true, 15000);
			// fetchEntry's return value is applied straight away with networkLoad true. An empty
			// or null return therefore leaves the loading dialog up for entryCallback to close
			// when the network answer arrives.
			applyEntry(DeezerApi.fetchEntry(entry.url, entryCallback), true);
		}
	}
	
	/**
	 * Ignores null, and keeps the current entry when the new one has the same URL, so any items
	 * already loaded into it survive. For example, setting an entry with the same url after a load
	 * does not trigger a new fetch on the next resume.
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
	 * A result counts only when its content has at least one item; then it replaces the entry
	 * field and refills the menu. An empty or null result leaves the menu as it was. In that case
	 * it hides the dialog only when networkLoad is false, which is how every callback result
	 * arrives.
	 */
	private void applyEntry(DeezerEntry entry, boolean networkLoad) {
		boolean ok = false;
		if (entry != null) {
			DeezerEntryContent content = entry.content;
			if (content != null) {
				List<DeezerEntry> list = content.items;
				if (list != null && list.size() != 0)
					ok = true;
			}
		}

		if (ok) {
			this.entry = entry;
			List<DeezerEntry> array = this.entry.content.items;
			adapter.setItems(array);
			
			WAApplication.appInstance.showLoading(getActivity(), false, null);
		} else {
			if (!networkLoad) {
				WAApplication.appInstance.showLoading(getActivity(), false, null);
			}
		}
	}
	
	class LibraryEntryCallback implements DeezerApi.ResultCallback<DeezerEntry> {

		private int failureCount = 0;

		@Override
		public void onSuccess(DeezerEntry result) {
			// A null result does not reset the count; it only hides the dialog.
			if (result == null) {
				applyEntry(null, false);
				return;
			}
			failureCount = 0;
			applyEntry(result, false);
		}
		
		@Override
		public void onError(Throwable error) {
			// failureCount runs 1, 2, 3 on retries and the fourth consecutive error gives up, so
			// one load makes at most four requests.
			failureCount++;
			// retry up to three times before giving up
			if (failureCount <= 3) {
				// Retries use the entry field's URL; the only state the callback keeps is its
				// count.
				DeezerApi.fetchEntry(entry.url, this);
			} else {
				failureCount = 0;
				AppLogger.error("ACME-UI", "Deezer FragDeezerMyLibrary中获取libraryEntry失败超过3次");
				WAApplication.appInstance.showLoading(getActivity(), false, null);
				loginAndRun(null);
			}
		}

	}
	
	/**
	 * Static, so it holds no link to the fragment and takes its inflater from the application
	 * instance. setItems keeps the given list itself, so the click handler reads the same list the
	 * rows are drawn from.
	 */
	public static class LibraryMenuAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;
		private List<DeezerEntry> items = null;
		
		public LibraryMenuAdapter() {
			inflater = LayoutInflater.from(WAApplication.appInstance);
		}
		
		public void setItems(List<DeezerEntry> items) {
			
			this.items = items;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {

			// A null list reports zero rows, so the list view asks for no rows before setItems.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {

			return items.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row and its ViewHolder when one is given, so tv_name is looked up
			// only when a row is first inflated. Text and the theme title color are set on every
			// bind because a recycled row may still show another item's values.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.rhapsody_menu_item1, null);
				holder = new ViewHolder();
				holder.textView = (TextView) convertView.findViewById(R.id.tv_name);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DeezerEntry entry = items.get(position);
			holder.textView.setText(entry.title);
			holder.textView.setTextColor(ThemeColors.titleColor);
			return convertView;
		}

		public List<DeezerEntry> getItems() {
			return items;
		}

		private  class ViewHolder {
			private TextView textView;
		}
	}
}
