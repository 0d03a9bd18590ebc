/*
 * Shows a two-column grid of Deezer genres for the genre set with setSelectedGenre and opens a
 * detail page when one is tapped. onCreateView builds the views once, and bindListeners wires
 * back, search and item clicks. onResume loads data only when an entry has been selected and the
 * adapter is still empty. It first applies the value that DeezerApi.fetchEntry returns directly,
 * then lets GenresCallback apply the network result or retry. After the retries run out, the
 * callback hands over to loginAndRun.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.deezer.DeezerApi;
import com.galsaza.action.deezer.GridDimens;
import com.galsaza.action.log.AppLogger;
import com.galsaza.adapter.deezer.AdapterCallbacks;
import com.galsaza.adapter.deezer.GenreAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.List;

public class FragDeezerGenres extends FragDeezerBase {
	
    private Button backButton;
    private Button moreButton;
    private TextView titleText;
	
	
    View headerView;
    /**
     * Created in initViews, so it is null until onCreateView has run; onResume and bindListeners
     * depend on that order.
     */
    private GenreAdapter genreAdapter = null;
    /**
     * Starts as the entry passed to setSelectedGenre, then is replaced by the loaded entry in
     * applyGenres; retries in GenresCallback fetch from its url.
     */
    private DeezerEntry genreEntry = null;
    
    /**
     * Created lazily on the first load and reused, so its retryCount carries across fetches until
     * a success or a give-up resets it.
     */
    GenresCallback genresCallback = null;
    
    private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if ( v == backButton) {
				FragmentNavigator.goBack(getActivity());
			} else if(v == moreButton) {
			    FragDeezerSearch fragDeezerSearch = new FragDeezerSearch();
			    replaceFragment(getActivity(), R.id.vfrag, fragDeezerSearch, true);
			}
		}
    };


	@Override
	public void initViews() {
		// header
        headerView = rootView.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);
        titleText = (TextView)rootView.findViewById(R.id.vtitle);
        titleText.setText(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Genres"));
		backButton = (Button) rootView.findViewById(R.id.vback);
		moreButton = (Button) rootView.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);
		
		initPageView(rootView);
		
        gridView = (PTRGridView) rootView.findViewById(R.id.vgrid);
        gridView.getRefreshableView().setHorizontalSpacing(GridDimens.horizontalSpacing);
        gridView.getRefreshableView().setVerticalSpacing(0);
		// The two columns are fixed here; side padding goes on the pull-to-refresh wrapper, while
		// spacing goes on the inner grid.
		gridView.getRefreshableView().setNumColumns(2);
        gridView.setPadding(GridDimens.sidePadding, 0, GridDimens.sidePadding, 0);
		
        genreAdapter = new GenreAdapter(this);
       
        gridView.setAdapter(genreAdapter);

	}

	@Override
	public void bindListeners() {
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
		
		genreAdapter.setOnItemClickListener(new AdapterCallbacks.ItemClickListener<DeezerEntry>() {
			@Override
			public void onItemClick(int position,
					List<DeezerEntry> data) {
				DeezerEntry entry = data.get(position);
				// A null item in the adapter list is ignored rather than opening an empty detail
				// page.
				if(entry == null) return;
				
				FragDeezerGenreDetail fragDeezerGenreDetail = new FragDeezerGenreDetail();
				fragDeezerGenreDetail.setEntry(entry);
			    replaceFragment(getActivity(), R.id.vfrag, fragDeezerGenreDetail, true);
			}
		});

	}

	@Override
	public void initStyle() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is kept across view recreation, so views and listeners are set up only once per
		// fragment instance.
		if(rootView == null) {
			rootView = inflater.inflate(R.layout.frag_rhapsody_gridview, null);
			initViews();
			bindListeners();
			initStyle();
		}

		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Without a selected genre there is no url to fetch, so the grid stays empty.
		if(genreEntry == null) return;
		
		// Reloads only while the adapter has no items, so returning to this page does not refetch.
		if(genreAdapter.getItems() == null || genreAdapter.getItems().size() == 0) {
			if(genresCallback == null) {
				genresCallback = new GenresCallback();
			}

			showLoading(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Loading____"), true, 15000);
			// The entry returned synchronously is applied with fromCache true; if it is empty, the
			// loading indicator stays up and waits for GenresCallback.
			applyGenres(DeezerApi.fetchEntry( genreEntry.url,  genresCallback), true);
		}
	}
	
	
	public void setSelectedGenre(DeezerEntry entry) {
		if(entry == null) return;
		
		// same entry, no need to reset
		if(genreEntry != null && genreEntry.id.equals(entry.id)) return;
		
		genreEntry = entry;
	}
	
	
	/**
	 * Applies a non-empty entry to the grid and hides loading. An empty or null entry hides
	 * loading only when it came from the network, so the cached path keeps waiting for the
	 * callback.
	 */
	private void applyGenres(DeezerEntry entry, boolean fromCache) {

		if(entry == null || entry.content == null || entry.content.items == null || entry.content.items.size() <= 0) {
			if(fromCache) return;
			
			WAApplication.appInstance.showLoading(getActivity(), false, null);
	        return;
		}
		genreEntry = entry;
        genreAdapter.setItems(entry.content.items);
        WAApplication.appInstance.showLoading(getActivity(), false, null);
	}

	class GenresCallback implements DeezerApi.ResultCallback<DeezerEntry> {
		
		private int retryCount = 0;
		
		@Override
		public void onSuccess(DeezerEntry entry) {
			// A null result leaves retryCount unchanged and the loading indicator showing.
			if(entry == null) return;

			retryCount = 0;
			applyGenres(entry, false);
		}

		@Override
		public void onError(Throwable t) {
			// The pre-increment gives three retries. Errors one to three make retryCount 1, 2 and
			// 3 and refetch; the fourth makes it 4 and falls through to give up.
			if(++retryCount <= 3) {
				DeezerApi.fetchEntry( genreEntry.url,  GenresCallback.this);
			} else {
				AppLogger.log("MUZO-UI", "Deezer FragDeezerGenres中获取GenreEntry失败超过3次");
				retryCount = 0;
				
				WAApplication.appInstance.showLoading(getActivity(), false, null);
				// After the last retry, loading is hidden and the base class's loginAndRun is
				// called with no follow-up action.
				loginAndRun(null);
			}
		}
	}
}
