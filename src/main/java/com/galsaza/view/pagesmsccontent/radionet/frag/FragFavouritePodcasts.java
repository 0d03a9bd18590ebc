/*
 * Lists the user's favourite podcasts and loads them when the view is first built. The caller
 * passes the list and title through setPodcastList before the view is built. The favourites loader
 * appends its results to that same list object, and onResume hands the list to the adapter and
 * redraws it. Tapping a row opens FragPodcastDetail, while the adapter's own item callback starts
 * playback through RadioItemStore. The fragment registers with AlbumInfoManager when its view is
 * first built, unregisters in onDestroy, and redraws the list when play status changes.
 */
package com.galsaza.view.pagesmsccontent.radionet.frag;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.adapter.content.ContentListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.albuminfo.AlbumInfoManager;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.radionet.FragPodcastDetail;
import com.galsaza.view.pagesmsccontent.radionet.FragTabRadioNetBase;
import com.galsaza.view.pagesmsccontent.radionet.RadioDataLoader;
import com.galsaza.view.pagesmsccontent.radionet.items.RadioAdapter;
import com.galsaza.view.pagesmsccontent.radionet.items.RadioItemStore;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioDataTypes;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class FragFavouritePodcasts extends FragTabRadioNetBase implements Observer {
    FragmentActivity activity;

    PullableListViewWithControl listView;
    RadioAdapter adapter;

    private String title = "";

    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;

    private Handler handler24 = new Handler();
    private ContentListAdapter menuAdapter = null;

    /**
     * Set only by setPodcastList; it must be non-null before the view is built, because the
     * favourites callbacks call addAll and size on it.
     */
    private List<RadioItem> items = null;
    private RelativeLayout emptyLayout;
    private TextView emptyTextView;

    /**
     * Playback path: the adapter reports a position and its list, and RadioItemStore plays from
     * that position; success and failure are both ignored here.
     */
    RadioAdapter.AdapterItemClickListener itemClickListener = new RadioAdapter.AdapterItemClickListener() {
        @Override
        public void onItemClick(int pos, List<RadioItem> items) {
            RadioItemStore.getInstance(activity).play(items, pos, new ServiceCallback() {
                @Override
                public void onSuccess(Map map) {
                }

                @Override
                public void onFailure(Throwable e) {
                }
            });
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                FragSearchMain fragSearchMain = new FragSearchMain();
                FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, fragSearchMain, true);
                FragmentNavigator.hideFragment(getActivity(), FragFavouritePodcasts.this);
            }
        }
    };

    @Override
    public void initViews() {
        WAApplication.appInstance.getResources();

        {
            backButton = (Button) rootView.findViewById(R.id.vback);
            this.titleView = (TextView) rootView.findViewById(R.id.vtitle);
            moreButton = (Button) rootView.findViewById(R.id.vmore);
            moreButton.setVisibility(View.VISIBLE);
        }
        {
            initPageView(rootView);
        }
        {

            this.titleView.setText(title);
            listView = (PullableListViewWithControl) rootView.findViewById(R.id.content_view);
            // The adapter gets its data in onResume, not here.
            adapter = new RadioAdapter(activity, 200);
            listView.setAdapter(adapter);
            PullToRefreshLayout refreshView = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_view);

            emptyLayout = (RelativeLayout) rootView.findViewById(R.id.emtpy_layout);
            emptyTextView = (TextView) rootView.findViewById(R.id.emtpy_textview);
            emptyTextView.setText(SkinResources.getString("radionet_You_haven_t_added_any_podcasts_yet_"));
            // Pulling in either direction is disabled, so the list shows only what the favourites
            // load returns.
            listView.setCanPullDown(false);
            listView.setCanPullUp(false);
        }
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Row clicks open the detail page, separate from the adapter's play callback
                    // bound below.
                    openPodcastDetail(i, items);
                }
            });
        }

        adapter.setItemClickListener(itemClickListener);

        // The loading indicator is hidden again in both onLoaded and onError.
        WAApplication.appInstance.showLoading(activity, true, SkinResources.getString("radionet_Loading____"));
        RadioDataLoader.loadFavourites(activity, RadioDataTypes.FAVOURITE_PODCASTS, new RadioDataLoader.RadioLoadCallback() {
            @Override
            public void onLoaded(String favoriteKey, int page, List<RadioItem> items) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                // Results are appended to the list given in setPodcastList, so any items already
                // in it are kept and counted for the empty view.
                FragFavouritePodcasts.this.items.addAll(items);
                adapter.notifyDataSetChanged();
                if (FragFavouritePodcasts.this.items.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageLoaded(String favoriteKey, int page, int tabIndex, List<RadioItem> items) {
            }

            @Override
            public void onError(Throwable e) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                // On failure the empty message shows only when nothing was loaded before.
                if (FragFavouritePodcasts.this.items.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        {
            initExtras();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_radiode_editorspicks_all, null);
            // Registered only on first build, matching the single deleteObserver in onDestroy.
            AlbumInfoManager.getInstance().addObserver(this);
            this.activity = getActivity();
            initViews();
            bindListeners();
            initData();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlbumInfoManager.getInstance().deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Handing the list over again on each resume keeps the adapter pointed at the list that
        // the load callback fills.
        adapter.setData(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBack() {
        if (getActivity() instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity) getActivity()).setPagerVisible(true);
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler24 == null)
                    return;
                handler24.post(new Runnable() {
                    @Override
                    public void run() {
                        if (menuAdapter != null) {
                            menuAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }

        if (data instanceof AlbumInfoMessage) {
            // Play-status updates may arrive off the UI thread, so the redraw is run on the
            // activity's UI thread.
            if (((AlbumInfoMessage) data).getType().equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * pos must be a valid index into items; the item is passed to the detail page with the
     * "playlists" tag, and this fragment is hidden.
     */
    private void openPodcastDetail(int pos, List<RadioItem> items) {
        FragPodcastDetail detailFragment = new FragPodcastDetail();
        detailFragment.setRadioItem(items.get(pos), "playlists");
        FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, detailFragment, true);
        FragmentNavigator.hideFragment(getActivity(), FragFavouritePodcasts.this);
    }

    private void initExtras() {
    }



    /**
     * Stores the list itself, not a copy, so later loads add to the caller's list.
     */
    public void setPodcastList(List<RadioItem> podcastList, String title) {
        this.items = podcastList;
        this.title = title;
    }
}
