/*
 * Shows the user's favorite Qobuz artists in a pull-to-refresh list, with an info panel when there
 * are none. A load starts from onResume when nothing is cached, from a pull at the list end, and
 * from a Type_Delete_Artist message reaching update. Each load goes through loadFavorites, which
 * shows a progress indicator and asks QobuzApi for "artists" favorites. favoritesCallback stores
 * the result, and showLogoutDialog then copies it into displayItems and posts the adapter refresh
 * to handler13. Tapping a row opens FragQobuzSeeArtist for that artist.
 */
package com.galsaza.view.pagesmsccontent.qobuz.options.favorites;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.adapter.qobuz.QobuzArtistsAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.observable.MessageType;
import com.galsaza.model.qobuz.observable.QobuzMessage;
import com.galsaza.model.qobuz.search.SearchArtistsItem;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.artist.FragQobuzSeeArtist;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class FragFavoriteArtists extends FragQobuzBase {

    ImageView iconView;

    /**
     * Created when the fragment is constructed, so every posted runnable runs on that thread's
     * looper; all view changes in this class go through it.
     */
    private Handler handler13 = new Handler();
    private RelativeLayout infoLayout = null;
    private TextView emptyHintView = null;

    /**
     * favoriteItems holds the last list returned by the API, and displayItems is what the adapter
     * shows; after a non-empty load both refer to the same list object.
     */
    private List<QobuzBaseItem> favoriteItems = new ArrayList<>();
    private List<QobuzBaseItem> displayItems = new ArrayList<>();

    private QobuzArtistsAdapter adapter = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useListMode = false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreation, so inflation, listener binding and theming run
        // once per fragment instance and the loaded rows survive.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_qobuz_favorite_artists, null);
            initViews();
            bindListeners();
            applyTheme();
        }
        return rootView;
    }

    @Override
    public void initViews() {
        WAApplication.appInstance.getResources();

        iconView = (ImageView) rootView.findViewById(R.id.vicon);
        RelativeLayout vlayout = (RelativeLayout) rootView.findViewById(R.id.container);
        infoLayout = (RelativeLayout) rootView.findViewById(R.id.vinfolayout);
        emptyHintView = (TextView) rootView.findViewById(R.id.vemptyHint);
        listView = (PTRListView) rootView.findViewById(R.id.vlist);
        // Refresh is triggered by pulling past the last row, and it reloads the whole favorite
        // list rather than fetching a further page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(ThemeColors.titleColor));
        listView.getRefreshableView().setScrollingCacheEnabled(false);

        initPageView(rootView);

        // The adapter must exist before bindListeners registers the row click listener on it,
        // which holds because onCreateView calls initViews first.
        adapter = new QobuzArtistsAdapter(getActivity(), this);
        listView.setAdapter(adapter);
    }


    @Override
    public void bindListeners() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadFavorites();
            }

        });
        adapter.setOnItemClickListener(new QobuzArtistsAdapter.ArtistClickListener() {

            @Override
            public void onItemClick(int position) {
                FragQobuzSeeArtist artistFragment = new FragQobuzSeeArtist();
                // position indexes displayItems, the same list handed to the adapter, and the cast
                // expects each favorite to be a SearchArtistsItem.
                SearchArtistsItem item = (SearchArtistsItem) displayItems.get(position);
                artistFragment.setReleaseItem(item.coverReleaseItem(item));
                FragQobuzBase.replaceFragment(getActivity(), R.id.vfrag, artistFragment, true);
            }
        });
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        Drawable emptyIcon = SkinResources.tintDrawable("sourcemanage_qobue_019", ThemeColors.contentBgColor);
        if (emptyIcon != null) {
            iconView.setBackground(emptyIcon);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With favorites already cached, for example when coming back from an artist page, the
        // list is redrawn without a network call.
        if (favoriteItems != null && favoriteItems.size() > 0) {
            showLogoutDialog();
        } else {
            loadFavorites();
        }
    }

    QobuzApi.LoadCallback favoritesCallback  = new QobuzApi.LoadCallback(){
        @Override
        public void onError(final Throwable throwable, int resultCode)
        {
            // On failure the refresh spinner and loading indicator are cleared, then the list is
            // redrawn from the existing favoriteItems, so a failed reload keeps the previous rows
            // or shows the empty panel.
            if (handler13 == null)
                return;
            handler13.post(new Runnable()
            {
                @Override
                public void run()
                {
                    listView.onRefreshComplete();
                    if (AppConfig.useCustomDialog)
                        hideLoading();
					else
						WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            });

            showLogoutDialog();
        }

        @Override
        public void onSuccess(final List<QobuzBaseItem> result)
        {
            if(handler13 == null)
                return;
            handler13.post(new Runnable() {
                @Override
                public void run() {
					if (AppConfig.useCustomDialog)
						hideLoading();
					else
						WAApplication.appInstance.showLoading(getActivity(), false, null);
                    listView.onRefreshComplete();
                }
            });

            // A null result leaves the previous favorites in place, while an empty list replaces
            // them and leads to the empty panel.
            if(result != null)
            {
                if(favoriteItems == null)
                    favoriteItems = new ArrayList<>();

                favoriteItems = result;
            }

            showLogoutDialog();
        }
    };


    private void loadFavorites(){
		// Hides the empty panel while the request is pending.
		setEmptyState(false);
        if(AppConfig.useCustomDialog){
			dialogItem.cxt = getActivity();
			dialogItem.message = SkinResources.getString("");
			dialogItem.visible = true;
			dialogItem.bNavigationBackClick = true; //支持点击Navigationbar上面的 返回按钮（左上）
			dialogItem.bAutoDefineDialog = true;
			showProgressDialog(dialogItem);
        }else{
			WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("qobuz_Loading____"));
        }
        // The response arrives in favoritesCallback, which posts its UI work to handler13.
        QobuzApi.getUserFavorites("artists", favoritesCallback);
    }


    /**
     * For a non-empty list, displayItems shares favoriteItems; otherwise displayItems becomes a
     * new empty list and the empty panel is requested.
     */
    private void applyRefreshMode () {
        if(favoriteItems != null && favoriteItems.size() > 0) {
            if (displayItems == null) {
                displayItems = new ArrayList<>();
            }
            displayItems = favoriteItems;
        }else {
            displayItems = new ArrayList<>();
            setEmptyState(true);
        }
    }

    /**
     * Redraws the list from favoriteItems without opening any dialog, and returns early when the
     * adapter is null, i.e. before initViews has run.
     */
    private void showLogoutDialog(){
        if (handler13 == null){
            return;
        }
        if (adapter == null){
            return;
        }

        applyRefreshMode();

        handler13.post(new Runnable() {
            @Override
            public void run() {
                // This runnable is posted after any setEmptyState post made by applyRefreshMode,
                // so its visibility choice is the one that ends up applied.
                if (displayItems == null || displayItems.size() == 0){
                    setEmptyState(true);
                } else {
                    setEmptyState(false);
                }

                adapter.setItems(displayItems);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Posting lets callers on any thread use this, and the hint text is set again each time the
     * panel is shown.
     */
    private void setEmptyState(final boolean isEmpty){
        handler13.post(new Runnable() {
            @Override
            public void run() {
                if (isEmpty){
                    infoLayout.setVisibility(View.VISIBLE);
                    String emptyHint = SkinResources.getString("qobuz_No_artists_added_to_favorites");
                    emptyHintView.setText(emptyHint);
                }else {
                    infoLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if(data instanceof QobuzMessage){
            QobuzMessage msg = (QobuzMessage)data;
            MessageType mType = msg.getType();
            // Removing an artist elsewhere triggers a full reload, so the removed artist
            // disappears from this list.
            if(mType== MessageType.Type_Delete_Artist){
                loadFavorites();
            }
        }
    }

}
