/*
 * Shows a list of Tidal genres: once the activity is created it shows a progress indicator and
 * asks TidalApi for genres through loadCallback. On success it wraps all returned items in a
 * single TidalWhatsNewMainItem, which PlaylistsAdapter renders. onCreateView reuses one inflated
 * rootView and runs initViews, bindListeners and loadData in that order, so the listeners find the
 * views and adapter already built. One Handler posts the request, the rendering and a 15-second
 * progress timeout, and onDestroy clears whatever is still pending. Tapping a genre opens a group
 * view for it, and the more button opens search.
 */
package com.galsaza.view.pagesmsccontent.tidal.genres;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.action.tidal.TidalApi;
import com.galsaza.adapter.tidal.PlaylistsAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TidalWhatsNewMainItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import com.zalsabex.SkinResources;
import config.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class FragTabGenresMain extends FragTidalBase implements Observer {
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;

    /**
     * Created with no explicit looper, so it posts to the looper of the thread that constructed
     * the fragment; every request, timeout and render runnable goes through it.
     */
    private Handler handler = new Handler();
    /**
     * Set only by a non-empty success response; the item click handler indexes it by the clicked
     * position, so it is null until such a response arrives.
     */
    private List<TiDalMainBaseItem> genreItems = null;
    private ListView listView = null;
    private PlaylistsAdapter genresAdapter = null;

    /**
     * Picks the custom progress dialog or the application loading indicator according to
     * AppConfig.useCustomDialog, schedules its dismissal, hides the empty view and then queues the
     * genres request.
     */
    private void fetchGenres() {

        if (AppConfig.useCustomDialog) {
            progressItem.cxt = this.getActivity();
            progressItem.message = "";
            progressItem.visible = true;
            progressItem.bNavigationBackClick = true;
            progressItem.bAutoDefineDialog = true;
            super.showProgressDialog(progressItem);
        }
        else
            WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("tidal_Loading____"));
        // Hide the progress indicator after 15 seconds even if loading has not finished.
        handler.postDelayed(new Runnable() {
            public void run() {
                if(AppConfig.useCustomDialog)dismissProgress();
                else WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        },15000);
        setEmptyVisible(false);
        // Posting instead of calling directly queues the request to run after the current
        // onActivityCreated call has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                TidalApi.getGenres("220x146", loadCallback);
            }
        });
    }

    private void loadPlaceholder() {
    }

    @Override
    public void initViews() {
        WAApplication.appInstance.getResources();

        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(rootView);
        listView = (ListView) rootView.findViewById(R.id.vlist);

        titleView.setText(SkinResources.getString("tidal_Genres"));
        // The empty view built here is later shown or hidden by fetchGenres and loadCallback,
        // depending on whether any genres came back.
        initEmptyView(rootView, SkinResources.getString("tidal_NO_Result"));
        setEmptyVisible(false);

        genresAdapter = new PlaylistsAdapter(getActivity());
        listView.setAdapter(genresAdapter);
    }

    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        // The clicked position indexes genreItems directly, and that entry is converted through
        // covert2This before being handed to the group view fragment.
        genresAdapter.setOnItemClickListener(new PlaylistsAdapter.OnItemClickListener2() {
            @Override
            public void onItemClick(int position, String itemTitle) {
                FragTidalGenresGroupViewTrack fragMain = new FragTidalGenresGroupViewTrack();
                TiDalMainBaseItem baseItem = new TiDalMainBaseItem();
                baseItem = TiDalMainBaseItem.covert2This(genreItems.get(position));
                fragMain.setItem(baseItem);
                // The group view is placed in R.id.vfrag and this fragment is hidden, so its
                // loaded list stays in memory instead of being rebuilt.
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragMain, true);
                FragmentNavigator.hideFragment(getActivity(), FragTabGenresMain.this);
            }
        });
    }
    /**
     * Receives the result of TidalApi.getGenres; each path ends by hiding the progress indicator,
     * either here or in showCategories, and by deciding whether the empty view is shown.
     */
    TidalApi.LoadCallback loadCallback = new TidalApi.LoadCallback() {

        @Override
        public void onFailure(Throwable error) {
            if (handler == null) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (AppConfig.useCustomDialog) {
                        dismissProgress();
                    } else
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    // The empty view appears on failure only if the adapter holds no rows from an
                    // earlier load, so a failed reload keeps existing rows visible.
                    if (genresAdapter == null) return;

                    if (genresAdapter.getItems() != null && genresAdapter.getItems().size() > 0) {
                        setEmptyVisible(false);
                    } else
                        setEmptyVisible(true);
                }
            });
        }

        @Override
        public void onSuccess(final List<TiDalMainBaseItem> items) {
            if (handler == null) return;
            // A null or empty list counts as no results: the progress is dismissed, the empty view
            // is shown, and genreItems keeps its previous value.
            if (items != null && items.size() > 0) {
                setEmptyVisible(false);
                genreItems = items;
                // All genres go into one item typed "genres" with mShowNum -1, so the adapter
                // always receives a list holding exactly one row.
                List<TidalWhatsNewMainItem> mainItems = new ArrayList<>();
                if (genreItems != null) {
                    TidalWhatsNewMainItem item = new TidalWhatsNewMainItem();
                    item.mShowNum = -1;
                    item.mTrackType = "genres";
                    item.mFeatureList.addAll(genreItems);
                    mainItems.add(item);
                }
                showCategories(mainItems);
            } else {
                if(AppConfig.useCustomDialog)dismissProgress();
                else WAApplication.appInstance.showLoading(getActivity(),false,null);
                setEmptyVisible(true);
            }


        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here, after onCreateView has created the adapter that showCategories
        // later fills.
        fetchGenres();
    }

    @Override
    public void loadData() {
        loadPlaceholder();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        // Removes the pending request, timeout and render runnables so none of them touch the
        // fragment after it is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls; when reused it is first detached
        // from its old parent, because a view can only have one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_tidal_genres_main, null);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        initViews();
        bindListeners();
        loadData();
        return rootView;
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            if (arg0 == backButton) {
                // Back closes the custom dialog first so it does not stay on screen after
                // navigating away.
                if (AppConfig.useCustomDialog) {
                    dismissProgress();
                }
                FragmentNavigator.goBack(getActivity());
            } else if (arg0 == moreButton) {
                FragTiDalSearchMain searchMain = new FragTiDalSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, searchMain, true);
                FragmentNavigator.hideFragment(getActivity(), FragTabGenresMain.this);
            }
        }
    };

    /**
     * Posting keeps the adapter update and the progress dismissal on the handler's thread, even
     * when the API callback arrives on another thread.
     */
    private void showCategories(final List<TidalWhatsNewMainItem> categories) {
        if (handler == null) return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                genresAdapter.setItems(categories);
                genresAdapter.notifyDataSetChanged();
                if(AppConfig.useCustomDialog)dismissProgress();
                else WAApplication.appInstance.showLoading(getActivity(),false,null);
            }
        });
    }

}
