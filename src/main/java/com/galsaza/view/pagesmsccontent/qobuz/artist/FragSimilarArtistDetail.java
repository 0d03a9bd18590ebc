/*
 * Shows a grid of artists related to one release, fetched from Qobuz by that release's artist_id.
 * A caller sets the release and title, and optionally a preloaded list, before the view is
 * created. onCreateView then builds the views and listeners once. After the enter animation, a
 * posted task either shows the preloaded list or shows a loading indicator and sends one request.
 * requestCallback merges the results into items and hides the indicator, and applyRefreshMode
 * posts the adapter update and the empty-state toggle through mainHandler; tapping a cell opens
 * that artist's page.
 */
package com.galsaza.view.pagesmsccontent.qobuz.artist;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.adapter.qobuz.SimilarArtistAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.artist.SimilarArtistItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;

import config.AppConfig;
import config.ThemeColors;

import java.util.List;
import java.util.Observable;

/**
 * Grid of artists similar to a release, looked up by that release's artist_id. A non-empty list
 * given through setItems is shown as is. Otherwise one request is made after the enter animation.
 * offset is never changed here, so the request always starts at 0.
 */
public class FragSimilarArtistDetail extends FragQobuzBase 
{

    // UI
    private TextView titleView = null;
    private Button   backButton = null;
    private Button   moreButton = null;
    private RelativeLayout emptyLayout = null;
    private TextView emptyTextView = null;
    
    /**
     * new Handler() binds to the looper of the thread that constructs the fragment. Every view
     * change made from callbacks or timers is posted through it, so it runs on that looper.
     */
    private Handler mainHandler = new Handler();
    private String title = "";
    
    /**
     * 列表
     */
    private SimilarArtistAdapter adapter = null;
    /**
     * Shared by the request callback, applyRefreshMode and the click listener. It is null until
     * setItems or a successful request fills it, and the adapter is handed this same list, so grid
     * positions index into it.
     */
    private List<QobuzBaseItem> items = null;
    /**
     * Must be set through setReleaseItem before any request, because showLogoutDialog reads its
     * artist_id.
     */
    private QobuzNewReleasesItem releaseItem = null;
    private int offset = 0;

    /**
     * 显示/隐藏信息 页面
     */
    private void showEmptyView(boolean show)
    {
        // True shows the no-results text; false only hides the layout and leaves the last text in
        // place.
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
                // A null list and an empty list both count as no data, so the empty view appears
                // instead of a blank grid.
                if (items != null && items.size() != 0) 
                {
                    showEmptyView(false);
                } 
                else 
                {
                    showEmptyView(true);
                }

                // Runs in both branches, so the adapter always gets the current items before the
                // grid redraws.
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 进入此Fragment界面 开始加载loading
     */
    private void showLogoutDialog() {
        // The loading indicator is shown before the request starts. AppConfig.useCustomDialog
        // chooses its form, and each callback path hides the same form.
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
        // offset is still 0 here, so the request always begins at the first result; the answer
        // arrives in requestCallback.
        QobuzApi.getSimilarArtists(releaseItem.artist_id, offset, 500, requestCallback);
    }

    QobuzApi.LoadCallback requestCallback = new QobuzApi.LoadCallback() {
        @Override
        public void onSuccess(List<QobuzBaseItem> result) 
        {
            // Hiding the loading indicator is posted so it runs on mainHandler's thread, whatever
            // thread delivers the result.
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

            // A null or empty result leaves items untouched; because offset stays 0, a null result
            // stops at the first clause before size is read. For example, 5 artists arriving while
            // items is null become items, and 5 arriving after 3 give 8.
            if (offset == 0 && result == null 
                    || (result.size() <= 0) 
                    || (result == null || result.size() <= 0)) {
            } 
            else 
            {
                if (items != null && items.size() > 0) 
                {
                    items.addAll(result);
                } 
                else 
                {
                    items = result;
                }
            }
            // Called whether or not items changed, so an empty response still turns on the
            // no-results view.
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
                	
                	// On failure items keeps whatever it held, so applyRefreshMode shows that list
                	// or the empty view before the loading indicator is dismissed.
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
        // title comes from setReleaseItem, which must run before the view is created for the title
        // to appear; null falls back to an empty string.
        titleView.setText(title != null ? title : "");
        initPageView(rootView);
        // INVISIBLE rather than GONE, so the button still takes its space in the layout.
        moreButton.setVisibility(View.INVISIBLE);

        showEmptyView(false);

        // Built once with this fragment passed in; data reaches it later only through
        // applyRefreshMode.
        adapter = new SimilarArtistAdapter(getActivity(), this);
        gridView.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
    	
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
    	
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) 
            {
                // Posted so the lookup and the transition run on mainHandler's thread; position is
                // final so the task can capture it.
                mainHandler.post(new Runnable() 
                {
                    @Override
                    public void run() 
                    {
                        FragQobuzSeeArtist fragment = new FragQobuzSeeArtist();
                        // position indexes items because the adapter was given this same list, and
                        // each element is expected to be a SimilarArtistItem.
                        SimilarArtistItem similarArtistItem = (SimilarArtistItem) items.get(position);
                        fragment.setReleaseItem(similarArtistItem.coverReleaseItem(similarArtistItem));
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
        // rootView with its state intact.
        if (rootView == null) 
        {
            rootView = inflater.inflate(R.layout.frag_similar_artist_detail,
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

        gridView.setJustScrolling(true);
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // The pull-to-refresh loading text follows the theme's title color, reapplied on every
        // resume.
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
        // Waits 100 ms after the enter animation. A non-empty preset list is displayed without any
        // request; otherwise one fetch starts.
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
     * Call before the enter animation ends to show this list instead of fetching; a null or empty
     * list still leads to a request.
     */
    public void setItems(List<QobuzBaseItem> itemsList) 
    {
        this.items = itemsList;
    }
    
    /**
     * Both values are read later, title in initViews and releaseItem when fetching, so call this
     * before the fragment is shown.
     */
    public void setReleaseItem(QobuzNewReleasesItem releaseItem, String title) 
    {
        this.releaseItem = releaseItem;
        this.title = title;
    }



}
