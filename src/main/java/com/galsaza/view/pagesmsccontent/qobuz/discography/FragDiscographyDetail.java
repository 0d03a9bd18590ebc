/*
 * Lists an artist's albums in a grid that loads more when pulled from the bottom, fetched from
 * Qobuz by a release's artist_id. The caller sets the release, and optionally a preloaded list,
 * before the view is created; onCreateView builds the views and listeners once. After the enter
 * animation, a posted task shows the preloaded list or starts the first request at offset 0. Each
 * later pull from the bottom requests again, with offset set to the number of items already shown.
 * requestCallback unpacks the albums from the first element of the response into items,
 * applyRefreshMode posts the adapter update and empty-state toggle through mainHandler, and
 * tapping an album opens its release detail page.
 */
package com.galsaza.view.pagesmsccontent.qobuz.discography;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.adapter.qobuz.AlbumAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.artist.ArtistAlbumItem;
import com.galsaza.model.qobuz.artist.ArtistAlbumTracks;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class FragDiscographyDetail extends FragQobuzBase 
{

    // UI
    private TextView titleView = null;
    private Button   backButton = null;
    private Button   moreButton = null;
    private RelativeLayout emptyLayout = null;
    private TextView emptyTextView = null;
    
    /**
     * Bound to the looper of the constructing thread; every view update from callbacks, timers and
     * clicks is posted through it.
     */
    private Handler mainHandler = new Handler();
    
    private AlbumAdapter adapter = null;
    /**
     * Starts as an empty list, so the first successful response replaces it instead of appending.
     * Later pages are appended, and its size supplies the next offset.
     */
    private List<QobuzBaseItem> items = new ArrayList<QobuzBaseItem>();
    private QobuzNewReleasesItem releaseItem = null;
    /**
     * Zero for the first load, then set from items.size() before each pull-up request.
     */
    private int offset = 0;

    /**
     * 显示/隐藏信息 页面
     */
    private void showEmptyView(boolean show)
    {
        // True shows the no-results text; false only hides the layout.
        if (show) 
        {
        	emptyLayout.setVisibility(View.VISIBLE);
        	String strQobuz = SkinResources.getString("qobuz_No_Results");
        	emptyTextView.setText(strQobuz);
		} 
        else 
        {
			emptyLayout.setVisibility(View.GONE);
		}
    }

    /**
     * 加载完数据后刷新列表
     */
    private void applyRefreshMode() 
    {
        if (mainHandler == null) 
        {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() 
            {
                // A null list and an empty list both show the no-results view.
                if (items != null && items.size() != 0) 
                {
                    showEmptyView(false);
                } 
                else 
                {
                    showEmptyView(true);
                }

                // Runs in both branches, so the adapter always receives the current items before
                // the grid redraws.
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 进入此Fragment界面 开始加载loading
     */
    private void showLogoutDialog() 
    {
    	// Hides the no-results view while loading, so it doesn't stay visible behind the loading
    	// indicator.
    	showEmptyView(false);
        // AppConfig.useCustomDialog chooses the indicator's form, and both callback paths hide the
        // same form.
        if (AppConfig.useCustomDialog) {
            dialogItem.cxt = getActivity();
            dialogItem.message = SkinResources.getString("");
            dialogItem.visible = true;
            dialogItem.bNavigationBackClick = true;
            dialogItem.bAutoDefineDialog = true;
            showProgressDialog(dialogItem);
        } else {
            WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("qobuz_Loading____"));
        }
        // Sends the current offset with the "albums" argument. For example, with 20 albums shown a
        // pull asks from offset 20; the answer arrives in requestCallback.
        QobuzApi.getArtistAlbums(releaseItem.artist_id, "albums", offset, 500, requestCallback);
    }

    QobuzApi.LoadCallback requestCallback = new QobuzApi.LoadCallback() {
        @Override
        public void onSuccess(List<QobuzBaseItem> result) 
        {
            // Posted so the indicators are hidden on mainHandler's thread, whatever thread
            // delivers the result.
            mainHandler.post(new Runnable() 
            {
                @Override
                public void run() 
                {
                    gridView.onRefreshComplete();
                    if (AppConfig.useCustomDialog) 
                    {
                        hideLoading();
                    } 
                    else 
                    {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    }
                }
            });

            // The second clause catches an empty result and the third a null one at any offset, so
            // only a non-empty response is unpacked.
            if (offset == 0 && result == null 
                    || (result != null && result.size() <= 0) 
                    || (result == null || result.size() <= 0)) {
            } 
            else 
            {
                if (items != null && items.size() > 0) 
                {
                    // Only the first response element is read: it is cast to ArtistAlbumItem, and
                    // its mArtistAlbumTrackses list holds the albums. For example, 20 albums shown
                    // plus 10 returned makes 30.
                    items.addAll(((ArtistAlbumItem)result.get(0)).mArtistAlbumTrackses);
                } 
                else 
                {
                    // With items empty, the album list from the response becomes items itself, so
                    // the next pull's offset is its size.
                    items = ((ArtistAlbumItem)result.get(0)).mArtistAlbumTrackses;
                }
            }
            
            
            
            // Runs even when nothing was added, so an empty first page shows the no-results view.
            applyRefreshMode();
        }

        @Override
        public void onError(Throwable throwable, int errCode) 
        {
            mainHandler.post(new Runnable() 
            {
                @Override
                public void run() 
                {
                	// Ends the pull indicator. items is unchanged on failure, so the grid keeps
                	// what it had, or shows the empty view if nothing was loaded.
                	gridView.onRefreshComplete();
                    applyRefreshMode();
                	
                    if (AppConfig.useCustomDialog) 
                    {
                        hideLoading();
                    } 
                    else 
                    {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    }
                }
            });
        }
    };
    
    @Override
    public void initViews() {

        WAApplication.appInstance.getResources();

        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.emtpy_layout);
        emptyTextView = (TextView)rootView.findViewById(R.id.emtpy_textview);

        gridView = (PTRGridView) rootView.findViewById(R.id.vgrid);
        // The title is a fixed skin string and is not taken from the release.
        titleView.setText(SkinResources.getString("qobuz_Discography"));
        
        showEmptyView(false);
        
        initPageView(rootView);
        // INVISIBLE keeps the button's space in the layout while hiding it.
        moreButton.setVisibility(View.INVISIBLE);

        // Built once; it receives data only through applyRefreshMode.
        adapter = new AlbumAdapter(getActivity());
        gridView.setAdapter(adapter);
    }

    @Override
    public void bindListeners() 
    {
    	backButton.setOnClickListener(new View.OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
				// Closes a custom loading dialog that may still be open from a pending request
				// before navigating back.
				if(AppConfig.useCustomDialog){
					hideLoading();
					}
				FragmentNavigator.goBack(getActivity());
			}
		});
    	
    	// Only the pull-up callback does work; onResume sets PULL_FROM_END, and
    	// onPullDownToRefresh is left empty.
    	gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() 
        {
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) 
			{
				// load the next page starting after the items already shown
				if (items != null) 
				{
					// If items is null, the previous offset is reused for this request.
					offset = items.size();
				}
				showLogoutDialog();
			}
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) 
			{
				
			}
		});
    	
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) 
            {
                // Posted so the lookup and the navigation run on mainHandler's thread; position is
                // final so the task can capture it.
                mainHandler.post(new Runnable() 
                {
                    @Override
                    public void run() 
                    {
                        FragNewReleaseDetail fragment = new FragNewReleaseDetail();
                        // position matches items because the adapter holds this list; each element
                        // is expected to be an ArtistAlbumTracks, as unpacked in requestCallback
                        // or supplied through setItems.
                        ArtistAlbumTracks albumTracks = (ArtistAlbumTracks)items.get(position);
                        fragment.setAlbum(albumTracks.coverReleaseItem(albumTracks));
                        FragQobuzBase.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
                    }
                });
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views and listeners are built only on first creation; later calls return the cached
        // rootView.
        if (rootView == null) 
        {
            rootView = inflater.inflate(R.layout.frag_discography_detail,
                    null);
            initViews();
            bindListeners();
            initData();
        }
        return rootView;
    }

    @Override
    public void initData() 
    {
    }

    @Override
    public void onResume() {
        super.onResume();

        gridView.setJustScrolling(false);
        // With this mode, a pull at the bottom of the grid triggers onPullUpToRefresh and loads
        // the next page.
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // The loading text follows the theme's title color, reapplied on every resume.
        gridView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(ThemeColors.titleColor));
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (mainHandler == null) 
                {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }
    }

    @Override
    protected void onEnterAnimationEnd() {
        // Waits 100 ms after the enter animation, then shows a non-empty preset list without a
        // request, or starts the first fetch.
        mainHandler.postDelayed(new Runnable() 
        {
            @Override
            public void run() {
                if (items != null && items.size() > 0) {
                    applyRefreshMode();
                } else {
                    showLogoutDialog();
                }
            }
        }, 100);
    }

    
    
    /**
     * A non-empty list set before the enter animation ends is shown without a request, and its
     * size becomes the offset of the first pull; a null or empty list leads to a fetch.
     */
    public void setItems(List<QobuzBaseItem> itemsList) 
    {
        this.items = itemsList;
    }
    
    /**
     * Must be called before any fetch, because showLogoutDialog reads releaseItem.artist_id for
     * every request, including each pull-up page.
     */
    public void setReleaseItem(QobuzNewReleasesItem releaseItem) 
    {
        this.releaseItem = releaseItem;
    }



}
