/*
 * Lists the Deezer users of one entry and opens a FragDeezerUsers page for the tapped user.
 * setEntry must run before the fragment resumes. onResume then fetches currentEntry.url with
 * isLoadMore false when the adapter is empty and shows any entry returned at once.
 * FollowerPageCallback handles the later result or retries up to three times before calling
 * loginAndRun. showEntryResult either replaces the list or, for load-more results, appends to it;
 * a TYPE_FRAGMENT_HIDE message redraws the adapter.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.deezer.DeezerApi;
import com.galsaza.action.deezer.DeezerApi.DeezerLoadCallback;
import com.galsaza.action.log.AppLogger;
import com.galsaza.adapter.deezer.AdapterCallbacks.ItemClickListener;
import com.galsaza.adapter.deezer.DeezerUserAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.List;
import java.util.Observable;

public class FragDeezerUserFollower extends FragDeezerBase {

    private DeezerEntry currentEntry = null;
    private DeezerUserAdapter adapter = null;

    private TextView titleView;
    private Button backButton;
    private Button moreButton;
    View headerView;
    /**
     * Copied into titleView by initViews, so it must be set before the view is first created.
     */
    String headerTitle = "";

    /**
     * Back pops the current page; more pushes a new FragDeezerSearch into the vfrag container.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                FragDeezerSearch f = new FragDeezerSearch();
                replaceFragment(getActivity(), R.id.vfrag, f, true);
            }
        }
    };

    @Override
    public void initViews() {
        headerView = rootView.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        titleView.setText(headerTitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(rootView);

        listView = (PTRListView) rootView.findViewById(R.id.vlist);
        ListView contentList = listView.getRefreshableView();
        contentList.setDivider(null);
        adapter = new DeezerUserAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void initData() {

    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        // The tapped user's entry goes to a new FragDeezerUsers page, with the entry title
        // upper-cased as its title.
        adapter.setOnItemClickListener(new ItemClickListener<DeezerEntry>() {
            @Override
            public void onItemClick(int position, List<DeezerEntry> list) {
                DeezerEntry e = list.get(position);
                if (e == null)
                    return;

                FragDeezerUsers f = new FragDeezerUsers();
                f.setTitle(e.title.toUpperCase());
                f.setEntry(e);
                replaceFragment(getActivity(), R.id.vfrag, f, true);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * rootView persists, so inflation and setup run only on the first call and later calls reuse
     * the same view.
     */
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

        if (currentEntry == null)
            return;
        // Loads only when the adapter is empty, so returning from a user page keeps the existing
        // list.
        if (adapter.getItems() == null
                || adapter.getItems() != null && adapter.getItems().size() == 0) {
            if (followerCallback == null)
                followerCallback = new FollowerPageCallback();
            // Resets the retry counter before each fresh load so failures from an earlier load
            // don't cut this one's retries short.
            followerCallback.failCount = 0;
            // currentUrl is what onError retries, so it must be set before fetchEntry.
            currentUrl = currentEntry.url;
            showLoading(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Loading____"), true, 15000);
            DeezerEntry e = DeezerApi.fetchEntry(currentUrl, false, followerCallback);
            // useCache true means a null immediate result leaves the loading indicator running for
            // the callback to close.
            showEntryResult(e, false, true);
        }
    }

    public void setHeaderTitle(String text) {
        if (text != null)
            headerTitle = text;
    }

    /**
     * Accepts null, which makes onResume skip loading.
     */
    public void setEntry(DeezerEntry e) {
        currentEntry = e;
    }

    /**
     * A null entry only hides loading when it came from the callback. Any non-null entry becomes
     * currentEntry even with no items, and loading is hidden at the end.
     */
    private void showEntryResult(DeezerEntry e, boolean isLoadMore, boolean useCache) {
        if (e == null) {
            if (!useCache)
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            return;
        }
        currentEntry = e;
        boolean isEntryValid = false;
        if (e != null && e.content != null && e.content.items != null && e.content.items.size() > 0)
            isEntryValid = true;

        // For load-more, an empty page shows a "No more" toast and keeps the list; otherwise the
        // new items are appended.
        if (isLoadMore) {
            if (!isEntryValid) {
                WAApplication.appInstance.showToast(getActivity(), true,
                        SkinResources.getString(WAApplication.appInstance, 0, "deezer_No_more"));
            } else {
                List<DeezerEntry> currentList = adapter.getItems();
                // With no list in the adapter, load-more results are not shown.
                if (currentList != null) {
                    // addAll changes the list returned by getItems, and that same list is then
                    // passed back to setItems.
                    currentList.addAll(e.content.items);
                    adapter.setItems(currentList);
                }
            }

        } else {
            // A fresh load with no items clears the list and shows the no-results empty view.
            if (!isEntryValid) {
                adapter.setItems(null);
                showEmptyView(rootView, true, SkinResources.getString("deezer_No_results"));
            } else {
                adapter.setItems(e.content.items);
                showEmptyView(rootView, false, null);
            }
        }
        WAApplication.appInstance.showLoading(getActivity(), false, null);
    }

    private void completeRefresh() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Url retried by FollowerPageCallback.onError; onResume sets it from currentEntry.
     */
    String currentUrl = "";
    FollowerPageCallback followerCallback = null;

    /**
     * Errors 1 to 3 refetch currentUrl with the same isLoadMore flag; the fourth stops the
     * refresh, hides loading, logs and calls loginAndRun(null). Only success or the next onResume
     * resets the count.
     */
    class FollowerPageCallback implements DeezerLoadCallback<DeezerEntry> {
        private int failCount = 0;

        @Override
        public void onSuccess(DeezerEntry result, boolean isLoadMore) {
            if (result == null) {
                completeRefresh();
                showEntryResult(null, isLoadMore, false);
                return;
            }
            failCount = 0;
            completeRefresh();
            showEntryResult(result, isLoadMore, false);
        }

        @Override
        public void onError(Throwable e, boolean isLoadMore) {
            failCount++;
            if (failCount <= 3) {
                DeezerApi.fetchEntry(currentUrl, isLoadMore, this);
            } else {
                listView.onRefreshComplete();
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                AppLogger.error("MUZO-UI","Deezer FragDeezerFollower中获取Entry失败超过3次");
                loginAndRun(null);
            }
        }
    }

    /**
     * Only TYPE_FRAGMENT_HIDE messages redraw the list, posted through the handler; any other data
     * goes only to the base class.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (!(data instanceof MessageMenuObject)
                || ((MessageMenuObject) data).getType() != MessageMenuType.TYPE_FRAGMENT_HIDE)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        });
    }
}
