/*
 * Shows a two-column grid of albums, either a list handed in through setAlbums or one requested
 * from NapsterApi. onCreateView inflates the layout once and runs initViews, bindListeners and
 * applyTheme in that order, so the grid and adapter exist before onActivityCreated fills them.
 * With no category set it calls fetchAlbums; with a category it asks getPopularAlbums for the
 * category's first genre item. Both callbacks store the result in albums, which the click listener
 * indexes to open an album detail page, and they retry a failed request until the third failure in
 * a row, then show a toast.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pulltorefresh.library.view.PTRGridView;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.rhapsody.ListCallback;
import com.galsaza.action.rhapsody.NapsterApi;
import com.galsaza.adapter.rhapsody.AlbumGridAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.Genre;
import com.galsaza.model.rhapsody.GenreItem;
import com.galsaza.model.rhapsody.RhapsodyAlbum;

import java.util.List;

public class FragRhapsodyAlbums extends FragRhapsodyBase 
{
    /**
     * Grid-mode adapter; it shows whatever list was last passed to setData.
     */
    private AlbumGridAdapter			albumAdapter;
    /**
     * Filled by setAlbums before the view is created, or replaced by a callback's onSuccess; a
     * non-empty list skips the network request.
     */
    private List<RhapsodyAlbum>         albums = null;
    /**
     * When non-null, albums come from this genre's first item instead of fetchAlbums.
     */
    private Genre                       category = null;
    
    // Callbacks
    CategoryAlbumsCallback              categoryCallback = null;
    /**
     * Created lazily and then reused, so its failureCount carries over between requests made
     * through it.
     */
    AlbumListCallback                   albumsCallback;
    
    @Override
    public void initViews()
    {
        gridView = (PTRGridView) rootView.findViewById(R.id.vgrid);
        gridView.getRefreshableView().setNumColumns(2);
        // Horizontal spacing and the left and right padding below all use the width_20 dimension,
        // so gaps between and around the two columns match.
        gridView.getRefreshableView().setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));
        gridView.getRefreshableView().setVerticalSpacing(0);
        gridView.setPadding(resources.getDimensionPixelSize(R.dimen.width_20), 0, 
                resources.getDimensionPixelSize(R.dimen.width_20), 0);
        
        initPageView(rootView);
        
        albumAdapter = new AlbumGridAdapter(this);
        albumAdapter.setGridMode(true);
        gridView.setAdapter(albumAdapter);
    }
    
    @Override
    public void bindListeners()
    {
        super.bindListeners();
        
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
            {
                FragRhapsodyAlbumDetail fragment = new FragRhapsodyAlbumDetail();
                // The clicked position indexes albums directly, which matches only while the
                // adapter holds that same list.
                fragment.setAlbum(albums.get(position));
                addFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        });
    }
    
    @Override
    public void applyTheme()
    {
        super.applyTheme();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
        super.onActivityCreated(savedInstanceState);
        
        // Each branch fetches only when albums is null or empty; otherwise it shows the list
        // already set.
        if ( category == null) {
        	if ( albums == null || albums.size() == 0) {
	            String prompt = SkinResources.getString(WAApplication.appInstance, 0, "napster_Loading____");
	            showLoading(prompt, true, 5000);
	            if ( albumsCallback == null) {
	            	albumsCallback = new AlbumListCallback();
	            }
	            NapsterApi.fetchAlbums(100, 0, albumsCallback);
        	} else {
        		albumAdapter.setData(albums);
        	}
        } else {
        	List<GenreItem> genres = category.items;
        	// A category with no items makes no request and leaves the grid empty.
        	if ( genres != null && genres.size() > 0) {
        		if ( albums == null || albums.size() == 0) {
		            String prompt = SkinResources.getString(WAApplication.appInstance, 0, "napster_Loading____");
		            showLoading(prompt, true, 5000);
		            if ( categoryCallback == null) {
		            	categoryCallback = new CategoryAlbumsCallback();
		            }
		            
					// Only the first genre item's id is used for the request.
					NapsterApi.getPopularAlbums(category.items.get(0).id, 100, categoryCallback);
        		} else {
            		albumAdapter.setData(albums);
            	}
        	}
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        // rootView is kept across view re-creation, so the layout is inflated and set up once per
        // fragment instance.
        if ( rootView == null) {
            rootView = inflater.inflate(R.layout.frag_rhapsody_gridview, null);
            initViews();
            bindListeners();
            applyTheme();
        }
        return rootView;
    }
    
    public void setAlbums(List<RhapsodyAlbum> albums) {
    	this.albums = albums;
    }
    
    public void setCategory(Genre category) {
    	this.category = category;
    }
    
    // Callback
    class CategoryAlbumsCallback implements ListCallback<RhapsodyAlbum> {
    	/**
    	 * Counts failures in a row; it returns to zero after a success or after the third failure
    	 * shows the toast.
    	 */
    	private int failureCount = 0;
    	
		@Override
		public void onFailure(Throwable error) {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
			// Example: failures one and two each re-send the same request; the third resets the
			// count and shows the failure toast, so at most three requests go out per round.
			if (++failureCount >= 3) {
				failureCount = 0;
				WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString(WAApplication.appInstance, 0, "napster_Fail"));
			} else {
				NapsterApi.getPopularAlbums(category.items.get(0).id, 100, this);
			}
		}

		@Override
		public void onSuccess(List<RhapsodyAlbum> list) {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
			failureCount = 0;
			// albums is assigned before setData so the click listener indexes the same list the
			// grid shows.
			albums = list;
			albumAdapter.setData(albums);
		}
    }
    
    class AlbumListCallback implements ListCallback<RhapsodyAlbum> {
    	private int failureCount;
    	
		@Override
		public void onFailure(Throwable error) {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
			// Same retry rule as CategoryAlbumsCallback: the third failure in a row stops retrying
			// and shows a toast.
			if (++failureCount >= 3) {
				failureCount = 0;
				WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString(WAApplication.appInstance, 0, "napster_Fail"));
			} else {
				NapsterApi.fetchAlbums(100, 0, this);
			}
		}

		@Override
		public void onSuccess(List<RhapsodyAlbum> list) {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
			failureCount = 0;
			albums = list;
			albumAdapter.setData(albums);
		}
    }
}
