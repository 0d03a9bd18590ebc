/*
 * Shows a Deezer entry's child items as a plain list of names and opens a detail fragment for the
 * tapped item, chosen by the pattern of its id. setEntry and setTitle must be called before the
 * view is created. onResume fetches userEntry.url when the stored entry has no content items,
 * through a UserInfoCallback bound to that URL. Loaded items go straight into the inner
 * UserListAdapter, whose row clicks call the shared item listener. This page has no paging or
 * pull-to-refresh loading.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.galsaza.R;
import com.galsaza.action.deezer.DeezerApi;
import com.galsaza.action.log.AppLogger;
import com.galsaza.adapter.deezer.AdapterCallbacks;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.deezer.DeezerEntryContent;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.zalsabex.SkinResources;
import config.ThemeColors;

import java.util.List;

public class FragDeezerUsers extends FragDeezerBase {
    private TextView titleView;
    private Button backButton, moreButton;
    View headerView;

    UserListAdapter userAdapter;
    private String title = "";
    private DeezerEntry userEntry = null;

    @Override
    public void initViews() {
        headerView = rootView.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        titleView.setText(title);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(rootView);

        listView = (PTRListView) rootView.findViewById(R.id.vlist);
        listView.getRefreshableView().setDivider(null);
        userAdapter = new UserListAdapter();
        listView.setAdapter(userAdapter);
    }

    /**
     * title is read only in initViews, so it must be set before the view is created.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);

        userAdapter.setOnItemClickListener(new AdapterCallbacks.ItemClickListener<DeezerEntry>() {

            @Override
            public void onItemClick(int position, List<DeezerEntry> items) {
                // A null list or null item is ignored.
                if (items == null || items.get(position) == null) return;
                DeezerEntry entry = items.get(position);
                // The lowercased id is tested against four patterns, and the first match wins:
                // "user:<digits>" opens the user flow, "user.<digits>.library" the library,
                // ".followings" the followings and ".followers" the followers. For example,
                // "user.42.library" fails the first test because it needs a colon, then matches
                // the second. Ids matching none do nothing.
                if (entry.id.toLowerCase().matches(".*[u][s][e][r][:][0-9]+.*")) {
                    FragDeezerUserFlow frag = new FragDeezerUserFlow();
                    // entry.name is uppercased for the header, so it must be non-null.
                    frag.setHeaderTitle(entry.name.toUpperCase());
                    frag.setEntry(entry);
                    replaceFragment(getActivity(), R.id.vfrag, frag, true);
                } else if (entry.id.toLowerCase().matches(".*[u][s][e][r][.][0-9]+[.][l][i][b][r][a][r][y].*")) {
                    FragDeezerUserLibrary frag = new FragDeezerUserLibrary();
                    frag.setTitle(entry.name.toUpperCase());
                    frag.setEntry(entry);
                    replaceFragment(getActivity(), R.id.vfrag, frag, true);
                } else if (entry.id.toLowerCase().matches(".*[u][s][e][r][.][0-9]+[.][f][o][l][l][o][w][i][n][g][s].*")) {
                    FragDeezerUserFollowing frag = new FragDeezerUserFollowing();
                    frag.setTitle(entry.name.toUpperCase());
                    frag.setEntry(entry);
                    replaceFragment(getActivity(), R.id.vfrag, frag, true);
                } else if (entry.id.toLowerCase().matches(".*[u][s][e][r][.][0-9]+[.][f][o][l][l][o][w][e][r][s].*")) {
                    FragDeezerUserFollower frag = new FragDeezerUserFollower();
                    frag.setHeaderTitle(entry.name.toUpperCase());
                    frag.setEntry(entry);
                    replaceFragment(getActivity(), R.id.vfrag, frag, true);
                }
            }

        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                FragDeezerSearch frag = new FragDeezerSearch();
                replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_rhapsody_listview, null);

            initViews();
            bindListeners();
            initData();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Nothing loads until setEntry has supplied an entry.
        if (userEntry == null) return;
        DeezerEntryContent c = userEntry.content;
        if (c == null
                || c.items == null
                || c.items.size() == 0) {
            String url = userEntry.url;
            // A new callback is made when there is none or the URL changed, so retries always
            // repeat the URL this load asked for.
            if (userCallback == null || !url.equals(userCallback.url)) {
                // Created per URL, the callback keeps this URL for all of its retries.
                userCallback = new UserInfoCallback(url);
            }
            showLoading(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Loading____"), true, 15000);
            // Like the mixes page, an entry returned at once is shown silently and a null is left
            // to the callback. onUserLoaded never stores the result in userEntry, so each resume
            // with an item-less entry fetches again.
            onUserLoaded(DeezerApi.fetchEntry(url, userCallback), true);
        }
    }

    @Override
    public void initData() {
    }

    /**
     * A null is ignored, and an entry with the current URL keeps the existing entry; only a
     * different URL replaces it.
     */
    public void setEntry(DeezerEntry entry) {
        if (entry == null) return;
        if (userEntry != null
                && userEntry.url.equals(entry.url)) {
            return;
        }
        userEntry = entry;
    }

    /**
     * A missing or empty result hides loading only when not silent. Otherwise the items replace
     * the adapter's list, with no appending.
     */
    private void onUserLoaded(DeezerEntry entry, boolean silent) {
        if (entry == null || entry.content == null
                || entry.content.items == null
                || entry.content.items.size() == 0) {
            //no data
            if (silent) return;
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            return;
        }

        userAdapter.setItems(entry.content.items);

        WAApplication.appInstance.showLoading(getActivity(), false, null);
    }

    class UserListAdapter extends AdapterCallbacks {
        List<DeezerEntry> items;
        private LayoutInflater inflater = LayoutInflater.from(WAApplication.appInstance);

        public void setItems(List<DeezerEntry> entries) {
            items = entries;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            TextView tv;
            // The row's TextView is kept as the view tag, so recycled rows skip findViewById.
            if (view == null) {
                view = inflater.inflate(R.layout.rhapsody_menu_item1, null);
                tv = (TextView) view.findViewById(R.id.tv_name);
                view.setTag(tv);
            } else {
                tv = (TextView) view.getTag();
            }
            DeezerEntry entry = items.get(position);
            tv.setText(entry.name);
            tv.setTextColor(ThemeColors.titleColor);

            // The listener is re-set on each bind so it captures the current position, and it
            // passes the adapter's whole items list.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, items);
                    }
                }
            });

            return view;
        }
    }

    UserInfoCallback userCallback = null;

    class UserInfoCallback implements DeezerApi.ResultCallback<DeezerEntry> {
        String url;
        private int retryCount = 0;

        UserInfoCallback(String url) {
            this.url = url;
        }

        @Override
        public void onSuccess(DeezerEntry data) {
            // A null result is reported non-silently, which hides loading, but the retry count is
            // not reset.
            if (data == null) {
                onUserLoaded(null, false);
                return;
            }
            retryCount = 0;
            onUserLoaded(data, false);
        }

        @Override
        public void onError(Throwable e) {

            // Errors 1 to 3 re-request the same URL, and the fourth logs and reports failure. The
            // count resets on a non-null success or after giving up.
            retryCount++;
            if (retryCount <= 3) {
                DeezerApi.fetchEntry(url, this);
            } else {
                retryCount = 0;
                AppLogger.log("ACME-UI", "FragDeezerUserInfo中获取userEntry失败超过3次");
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                loginAndRun(null);
            }
        }
    }
}
