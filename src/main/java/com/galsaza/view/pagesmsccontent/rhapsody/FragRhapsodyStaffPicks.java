/*
 * Shows staff-pick albums in a two-column grid and opens an album detail page when one is tapped.
 * onActivityCreated requests the picks through NapsterApi, unless albums already holds data, in
 * which case it refills the grid from that cache. PicksCallback stores a successful result in
 * albums and in the grid adapter. On failure it retries until three failures in a row, then shows
 * an empty-state message.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.rhapsody.ListCallback;
import com.galsaza.action.rhapsody.NapsterApi;
import com.galsaza.adapter.rhapsody.AlbumGridAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.RhapsodyAlbum;

import java.util.List;

public class FragRhapsodyStaffPicks extends FragRhapsodyBase {
    
    /**
     * Cache of the last successful result. While it is non-empty, onActivityCreated reuses it
     * instead of requesting again.
     */
    private List<RhapsodyAlbum> albums = null;
    private AlbumGridAdapter gridAdapter = null;
    
    private RelativeLayout emptyLayout = null;
    private TextView emptyText = null;
        
    @Override
    public void initViews() {
        emptyLayout = (RelativeLayout)rootView.findViewById(R.id.emtpy_layout);
        emptyText = (TextView)rootView.findViewById(R.id.emtpy_textview);

        initPageView(rootView);
        gridView = (PTRGridView)rootView.findViewById(R.id.vgrid);
        
        gridView.getRefreshableView().setNumColumns(2);
        gridView.getRefreshableView().setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));
        gridView.getRefreshableView().setVerticalSpacing(0);
        gridView.setPadding(resources.getDimensionPixelSize(R.dimen.width_20), 0, resources.getDimensionPixelSize(R.dimen.width_20), 0);
        
        // Created once together with the grid; it receives data later through setData.
        gridAdapter = new AlbumGridAdapter(this);
        gridAdapter.setShowMore(false);
        gridAdapter.setGridMode(true);
        gridView.setAdapter(gridAdapter);
    }

    @Override
    public void bindListeners() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Grid positions map directly to indices in albums, because there is no header row
                // to skip.
                RhapsodyAlbum album = albums.get(position);
                FragRhapsodyAlbumDetail extraFragmentDetail = new FragRhapsodyAlbumDetail();
                extraFragmentDetail.setAlbum(album);
                addFragment(getActivity(), R.id.vfrag, extraFragmentDetail, true);
            }
        });
    }

    @Override
    public void initData() {
        
    }

    /**
     * Runs after onCreateView has built the grid, so either branch can fill gridAdapter.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        if ( albums == null || albums.size() == 0 )
        {
            showLoading(SkinResources.getString(WAApplication.appInstance,0, "napster_Loading____"), true, 5000);
            
            if ( callback == null )
            {
                callback = new PicksCallback();
            }
            
            NapsterApi.getStaffPicks(100, 0, callback);
        }
        else
        {
            gridAdapter.setData(albums);
        }
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, 
            ViewGroup container,
            Bundle savedInstanceState) {
        // Inflation and setup happen only on the first call. Later calls return the cached
        // rootView, which is why albums may still hold data when onActivityCreated runs again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_rhapsody_gridview, null);
        
            initViews();
            bindListeners();
            initData();
        }

        return rootView;
    }
    
    /**
     * Shows the empty-state layout with the given text, or hides it; the text is ignored when
     * hiding.
     */
    private void showEmptyState(boolean flag, String text)
    {
        if ( flag )
        {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText(text);
        }
        else
        {
            emptyLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * A single shared callback instance, so its failCount keeps counting across retries.
     */
    PicksCallback callback = null;
    class PicksCallback implements ListCallback<RhapsodyAlbum>
    {
        /**
         * Counts consecutive failures since the last success or since the empty state was last
         * shown.
         */
        private int failCount = 0;
        
        @Override
        public void onFailure(Throwable ex) 
        {
            WAApplication.appInstance.showLoading(getActivity(), false, null);

            // retry until three failures, then show the empty state
            failCount++;
            // Trace: the first request fails, so the count is 1 and it retries. The second fails,
            // so the count is 2 and it retries. The third fails, so the count reaches 3, the empty
            // state shows and the count resets to 0.
            if ( failCount >= 3 )
            {
                failCount = 0;
                FragRhapsodyStaffPicks.this.showEmptyState(true,
                        SkinResources.getString(WAApplication.appInstance,0, "napster_NO_Result"));
            }
            else{
                // During a retry callback is normally this same instance, so the retry keeps the
                // same count.
                if ( callback == null )
                {
                    callback = new PicksCallback();
                }
                NapsterApi.getStaffPicks(100, 0, callback);
            }
        }

        @Override
        public void onSuccess(List<RhapsodyAlbum> list) {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            
            // A success clears the failure streak and hides any empty state shown earlier.
            failCount = 0;
            
            albums = list;
            
            FragRhapsodyStaffPicks.this.showEmptyState(false, null);
            gridAdapter.setData(albums);
        }
            
    }
}
