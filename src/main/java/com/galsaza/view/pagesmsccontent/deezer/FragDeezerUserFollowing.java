/*
 * Shows the entries listed under one DeezerEntry in a pull-to-refresh list, and opens a
 * FragDeezerUsers screen for a tapped row. The caller sets the entry and title before the view is
 * built, and onCreateView wires the header and adapter once. Each onResume with an empty adapter
 * fetches the entry's URL through DeezerApi. Both the immediate return value and the
 * FollowingCallback results go through applyResult, which fills the adapter, toggles the empty
 * view and hides the loading dialog.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.deezer.DeezerApi;
import com.galsaza.action.log.AppLogger;
import com.galsaza.adapter.deezer.AdapterCallbacks;
import com.galsaza.adapter.deezer.DeezerUserAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntryContent;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.List;
import java.util.Observable;

public class FragDeezerUserFollowing extends FragDeezerBase {
    
    View headerView;
    private Button backButton;
    private TextView titleView;
    private Button moreButton;
    
    private DeezerEntry entry = null;
    private DeezerUserAdapter adapter = null;
    String title = "";
    
    /**
     * Both header buttons share this listener and are told apart by identity. Back pops the
     * navigation, and more puts a new FragDeezerSearch into the R.id.vfrag container.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.goBack(getActivity());
            }
            else if(v == moreButton){

                FragDeezerSearch deezerSearch = new FragDeezerSearch();
                replaceFragment(getActivity(),R.id.vfrag,deezerSearch,true);
            }
        }
    };
    
    @Override
    public void initViews(){
        // Runs only from onCreateView after inflation, so every lookup here reads the newly
        // inflated layout. listView is an inherited field that completeRefresh and onFailure use
        // later.
        headerView = rootView.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);
        titleView = (TextView)rootView.findViewById(R.id.vtitle);
        titleView.setText(title);
        backButton = (Button)rootView.findViewById(R.id.vback);
        moreButton = (Button)rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        
        initPageView(rootView);
        listView = (PTRListView) rootView.findViewById(R.id.vlist);
        // A null divider draws the rows with no separator line between them.
        listView.getRefreshableView().setDivider(null);
        adapter = new DeezerUserAdapter();
        listView.setAdapter(adapter);
    }
    
    /**
     * A null is ignored, so title stays "" instead of null. initViews reads title only once, so
     * this has to be called before the view is created.
     */
    public void setTitle(String s){
        if (s == null) {
            return;
        }
        this.title = s;
    }
    
    @Override
    public void bindListeners(){
        // Must follow initViews, because the buttons and the adapter it uses are created there.
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        adapter.setOnItemClickListener(new AdapterCallbacks.ItemClickListener<DeezerEntry>() {
            
            @Override
            public void onItemClick(int position, List<DeezerEntry> entries) {
                // The next fragment gets the row's title in upper case and the row itself as its
                // entry, and it replaces this one in R.id.vfrag.
                DeezerEntry entry = entries.get(position);
                if (entry == null) {
                    return;
                }
                
                FragDeezerUsers userFragDeezerUsers = new FragDeezerUsers();
                userFragDeezerUsers.setTitle(entry.title.toUpperCase());
                userFragDeezerUsers.setEntry(entry);
                replaceFragment(getActivity(),R.id.vfrag,userFragDeezerUsers,true);
            }
        });
    }
    
    @Override
    public void initData(){
    }
    
    
    
    @Override
    public void onActivityCreated (Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
            
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // The view is built only once. Later calls return the same view without re-running
        // initViews or bindListeners, so the adapter keeps its rows.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            initViews();
            bindListeners();
            initData();
        }
        return rootView;
    }
    
    @Override
    public void onResume(){
        super.onResume();
        
        // Without an entry from setEntry there is no URL to load, so nothing happens.
        if (entry == null) {
            return;
        }
        // A null or empty item list means nothing is shown yet. A filled adapter is kept as it is,
        // so coming back to this screen does not fetch again.
        if (adapter.getItems() == null || adapter.getItems().size() == 0) {
            // The callback is kept across resumes, so its failCount carries over from one load to
            // the next.
            if (callback == null) {
                callback = new FollowingCallback();
            }
            showLoading(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Loading____"), true, 15000L);
            // Stored in a field because FollowingCallback reissues failed requests with entryUrl,
            // not with the entry.
            entryUrl = entry.url;
            // A cached result, if any, is shown right away without touching the loading dialog
            applyResult(DeezerApi.fetchEntry(entryUrl, false, callback), false, true);
        }
    }
    
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // When a fragment-hide message arrives, the rows are redrawn. The redraw is posted through
        // handler, so notifyDataSetChanged runs on the handler's thread and not on the thread of
        // the notifier.
        if (data instanceof MessageMenuObject) {
            if (((MessageMenuObject)data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                
                handler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }
    
    public void setEntry(DeezerEntry entry){
        this.entry = entry;
    }
    
    String entryUrl = "";
    FollowingCallback callback = null;
    /**
     * Posted through handler, so onRefreshComplete runs on the handler's thread whatever thread
     * delivers the callback.
     */
    private void completeRefresh() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        });
    }
    
    /**
     * failCount goes back to 0 after a non-null success or on giving up. Failures 1 to 3 reissue the request
     * with the same append flag. The 4th consecutive failure gives up, which means four failed
     * requests in all.
     */
    class FollowingCallback implements DeezerApi.DeezerLoadCallback<DeezerEntry> {
        private int failCount = 0;
        
        @Override
        public void onSuccess(DeezerEntry result, boolean append) {
            // A null result does not reset the counter; it ends the refresh and hides the dialog.
            if (result == null ) {
                completeRefresh();
                applyResult(null, append, false);
                return;
            }
            failCount = 0;
            completeRefresh();
            applyResult(result, append, false);
        }
        
        @Override
        public void onFailure(Throwable t, boolean append) {
            // Retry up to three times before giving up
            failCount++;
            if (failCount <= 3) {
                DeezerApi.fetchEntry(entryUrl, append, this);
            }
            else {
                failCount = 0;
                listView.onRefreshComplete();
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                AppLogger.error("MUZO-UI", "FragDeezerFollowing中获取Entry失败超过3次");
                // Hands control to loginAndRun with no follow-up callback.
                loginAndRun((DeezerLoginCallback)null);
            }
        }
    }
    
    /**
     * Applies one fetch result. A null result only hides the loading dialog, and only when
     * background is false, so a null from the lookup in onResume leaves the dialog up for the
     * callback. A non-null result replaces the entry field, so a later onResume with an empty
     * adapter fetches that result's URL. The result counts as valid only when content.items is not
     * empty. Every non-null path ends by hiding the loading dialog.
     */
    private void applyResult(DeezerEntry category, boolean append, boolean background) {
        
        if (category == null) {
            if (!background) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
            return;
        }
        
        this.entry = category;
        
        boolean validRet = false;
        if (entry != null && entry.content != null) {
            DeezerEntryContent eContent = entry.content;
            if (eContent != null && eContent.items != null && eContent.items.size() > 0) {
                validRet = true;
            }
        }
        // Appending: an empty page shows the no-more toast and keeps the rows. Otherwise the page
        // is added to the adapter's list, so 20 rows shown plus 10 new gives 30. If the adapter
        // has no list yet, the page is dropped.
        if (append) {
            if (!validRet) {
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString(WAApplication.appInstance, 0, "deezer_No_more"));
            }
            else {
                List<DeezerEntry> items = adapter.getItems();
                if (items != null) {
                    items.addAll(category.content.items);
                    adapter.setItems(items);
                }
            }
        }
        else {
            // Replacing: an empty result clears the adapter and shows the no-results view.
            // Otherwise the new items replace the old ones and the empty view is hidden.
            if (!validRet) {
                adapter.setItems(null);
                showEmptyView(rootView, true, SkinResources.getString("deezer_No_results"));
            }
            else {
                adapter.setItems(category.content.items);
                showEmptyView(rootView, false, null);
            }
        }
        WAApplication.appInstance.showLoading(getActivity(), false, null);
    }
    
}
