/*
 * Lists the sections of one library entry as plain text rows. A tapped row opens the tracks,
 * playlists, albums, artists or mixes screen, chosen by matching its id. The caller sets the entry
 * and title before onCreateView builds the header, the inner LibraryAdapter and the listeners
 * once. On resume, an entry with no items of its own is fetched by its URL through DeezerApi. Both
 * the immediate return value and the UserEntryCallback result pass through updateItems, which
 * fills the adapter and hides the loading dialog.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntryContent;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import config.ThemeColors;

import java.util.List;

public class FragDeezerUserLibrary extends FragDeezerBase {
    View headerView;
    private Button backButton;
    private TextView titleView;
    private Button moreButton;
    
    private String title = "";
    private DeezerEntry entry = null;
    LibraryAdapter adapter;
    
    /**
     * Both header buttons share this listener. Back pops the navigation, and more puts a new
     * FragDeezerSearch into R.id.vfrag through the static replaceFragment.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.goBack(getActivity());
            }
            else if(v == moreButton){

                FragDeezerSearch deezerSearch = new FragDeezerSearch();
                FragDeezerUserLibrary.replaceFragment(getActivity(),R.id.vfrag,deezerSearch,true);
            }
            
        }
    };
    
    @Override
    public void initViews(){
        
        headerView = rootView.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);
        titleView = (TextView)rootView.findViewById(R.id.vtitle);
        titleView.setText(title);
        backButton = (Button)rootView.findViewById(R.id.vback);
        moreButton = (Button)rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        
        initPageView(rootView);
        listView = (PTRListView) rootView.findViewById(R.id.vlist);
        listView.getRefreshableView().setDivider(null);
        adapter = new LibraryAdapter();
        listView.setAdapter(adapter);
    }
    
    /**
     * Stores any value, null included. It takes effect only if called before onCreateView, because
     * initViews reads title once.
     */
    public void setTitle(String title) {
        this.title = title;
    }
    
    @Override
    public void bindListeners(){
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        
        adapter.setOnItemClickListener(new AdapterCallbacks.ItemClickListener<DeezerEntry>(){

            @Override
            public void onItemClick(int position,List<DeezerEntry> entries) {
                // Rows that are missing or null are ignored.
                if (entries == null || entries.get(position) == null) {
                    return;
                }
                // The lowercased id must contain user.<digits>.library.<section>, so
                // user.42.library.albums goes to the albums branch. The branches are tried in
                // order, and an id that matches none of them does nothing. Each new screen gets
                // the row's title in upper case, an empty empty-state text and the row as its
                // entry.
                DeezerEntry entry = entries.get(position);
                // The entry id tells which library section was picked
                if(entry.id.toLowerCase().matches(".*user[.][0-9]+[.]library[.]tracks.*")){
                    // The tracks screen is asked to show its own header.
                    FragDeezerTracks newSubFragment = new FragDeezerTracks();
                    newSubFragment.setShowHeader(true);
                    newSubFragment.setDeezerEntry(entry);
                    newSubFragment.setTitle(entry.title.toUpperCase());
                    newSubFragment.setEmptyText("");
                    
                    
                    replaceFragment(getActivity(),R.id.vfrag,newSubFragment,true);
                }
                else if(entry.id.toLowerCase().matches(".*user[.][0-9]+[.]library[.]playlists.*")){
                    // Playlists are shown with a header and in compact mode.
                    FragDeezerPlaylists newSubFragment = new FragDeezerPlaylists();
                    newSubFragment.setEntry(entry);
                    newSubFragment.setWithHeader(true);
                    newSubFragment.setCompactMode(true);
                    newSubFragment.setTitle(entry.title.toUpperCase());
                    newSubFragment.setEmptyMessage("");
                    replaceFragment(getActivity(),R.id.vfrag,newSubFragment,true);
                }
                else if(entry.id.toLowerCase().matches(".*user[.][0-9]+[.]library[.]albums.*")){
                    FragDeezerAlbums newSubFragment = new FragDeezerAlbums();
                    newSubFragment.setShowHeader(true);
                    newSubFragment.setTitle(entry.title.toUpperCase());
                    newSubFragment.setEmptyText("");
                    newSubFragment.setEntry(entry);
                    replaceFragment(getActivity(),R.id.vfrag,newSubFragment,true);
                }
                else if(entry.id.toLowerCase().matches(".*user[.][0-9]+[.]library[.]artists.*")){
                    FragDeezerArtists newSubFragment = new FragDeezerArtists();
                    newSubFragment.setShowHeader(true);
                    newSubFragment.setTitle(entry.title.toUpperCase());
                    newSubFragment.setEmptyText("");
                    newSubFragment.setEntry(entry);
                    replaceFragment(getActivity(),R.id.vfrag,newSubFragment,true);
                }
                else if(entry.id.toLowerCase().matches(".*user[.][0-9]+[.]library[.]programs.*")){
                    // Programs open the mixes screen, which gets no header setting here.
                    FragDeezerUserMixes newSubFragment = new FragDeezerUserMixes();
                    newSubFragment.setTitle(entry.title.toUpperCase());
                    newSubFragment.setEmptyTip("");
                    newSubFragment.setEntry(entry);
                    replaceFragment(getActivity(),R.id.vfrag,newSubFragment,true);
                }
            }
            
        });
    }
    
    @Override
    public void initData(){

    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built only on the first call. Later calls return the same view and keep the adapter's
        // rows.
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
        
        // No entry means setEntry was never given a non-null value, so there is nothing to load.
        if (entry == null) {
            return;
        }
        // The fetch runs only when the entry carries no items of its own.
        DeezerEntryContent eContent = this.entry.content;
        if (eContent != null && eContent.items != null && eContent.items.size() != 0) {
               return;
        }
            String userId = this.entry.url;
            // Created again when the URL changes, so its retries use the URL of the current entry.
            if (entryCallback == null || !TextUtils.equals(entryCallback.userId, userId)) {
                entryCallback = new UserEntryCallback(userId);
            }
            
            showLoading(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Loading____"), true, 15000L);
            // With background true, a null or empty return leaves the loading dialog up until
            // entryCallback reports.
            updateItems(DeezerApi.fetchEntry(userId, entryCallback), true);
        
    }
    
    /**
     * A null entry is ignored, and so is one with the same url as the current entry, which keeps
     * the current entry and its content. Any other entry replaces it.
     */
    public void setEntry(DeezerEntry entry) {
        if (entry == null) {
            return;
        }
        if (this.entry != null) {
            if (this.entry.url.equals(entry.url)) {
                return;
            }
        }
        
        this.entry = entry;
    }
    
    /**
     * Holds the section rows as a plain list. setItems replaces the whole list and redraws, and
     * getCount reports 0 while the list is null.
     */
    class LibraryAdapter extends AdapterCallbacks {
        List<DeezerEntry> items;
        private LayoutInflater inflater = LayoutInflater.from(WAApplication.appInstance);
        
        public void setItems(List<DeezerEntry> items) {
            this.items = items;
            this.notifyDataSetChanged();
        }
        
        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TextView tv = null;
            
            // The row's TextView is stored as the view's tag on first inflation, so recycled rows
            // skip findViewById.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.rhapsody_menu_item1, null);
                tv = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(tv);
            }
            else {
                tv = (TextView)convertView.getTag();
            }
            
            tv.setText(items.get(position).title);
            tv.setTextColor(ThemeColors.titleColor);
            
            // A new listener is set on every bind, so a recycled row reports its current position.
            // It passes the adapter's whole list to the click listener inherited from
            // AdapterCallbacks.
            convertView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position,items);
                    }
                }
            });
            
            return convertView;
        }
    }
    
    UserEntryCallback entryCallback = null;
    
    /**
     * Reports fetch results for one URL, held in userId, and onResume creates a new one when the
     * entry URL changes. failCount goes back to 0 after a non-null success or after giving up.
     * Failures 1 to 3 reissue the request. The fourth gives up, hides the loading dialog and calls
     * loginAndRun with no callback.
     */
    class UserEntryCallback implements DeezerApi.ResultCallback<DeezerEntry> {

        UserEntryCallback(String userId) {
            this.userId = userId;
        }

        private int failCount = 0;
        String userId;

        @Override
        public void onSuccess(DeezerEntry result) {
            // A null result leaves failCount unchanged and only hides the loading dialog through
            // updateItems.
            if (result == null) {
                FragDeezerUserLibrary.this.updateItems(null, false);
                return;
            }
            failCount = 0;
            FragDeezerUserLibrary.this.updateItems(result, false);
        }

        @Override
        public void onFailure(Throwable t) {
            // Retry up to three times before giving up
            failCount++;
            if (failCount <= 3) {
                DeezerApi.fetchEntry(userId, this);
            } 
            else {
                failCount = 0;
                AppLogger.error("MUZO-UI", "FragDeezerUserInfo中获取userEntry失败超过3次");
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                FragDeezerUserLibrary.this.loginAndRun((DeezerLoginCallback)null);
            }
        }
    }
    
    /**
     * Fills the adapter only when the result has at least one item, and then always hides the
     * dialog. An empty or null result leaves the earlier rows in place and hides the dialog only
     * when background is false.
     */
    private void updateItems(DeezerEntry result, boolean background) {
        if (result != null && result.content != null && result.content.items != null && result.content.items.size() != 0) {
            
            adapter.setItems(result.content.items);
            WAApplication.appInstance.showLoading(getActivity(), false, null);
        }
        else if (!background) {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
        }
    }
    
}
