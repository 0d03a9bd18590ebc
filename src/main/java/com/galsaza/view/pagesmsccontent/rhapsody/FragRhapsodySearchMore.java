/*
 * Shows the full result list for one category of a NapsterApi search and opens a detail page for
 * the tapped row. A caller sets the keyword and a search type from 0 to 3 (artists, tracks,
 * albums, playlists). loadContent then posts a delayed task that runs requestSearch, which maps
 * the type to a category name and calls NapsterApi.search. SearchListener receives the results,
 * stores them in the field for that category and installs a matching adapter on the
 * pull-to-refresh list. The row click handler reads the same field, chosen by searchType, to find
 * the tapped item.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.rhapsody.NapsterApi;
import com.galsaza.action.rhapsody.SearchCallback;
import com.galsaza.adapter.rhapsody.AlbumListAdapter;
import com.galsaza.adapter.rhapsody.ArtistListAdapter;
import com.galsaza.adapter.rhapsody.PlaylistListAdapter;
import com.galsaza.adapter.rhapsody.TrackListAdapter2;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.rhapsody.Playlist;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.net.URLEncoder;
import java.util.List;
import java.util.Observable;

public class FragRhapsodySearchMore extends FragRhapsodyBase{
    View headerView;
    
    private Button backButton = null;
    private TextView titleView = null;
    
    private Button moreButton = null;
    
    /**
     * Search text. When it is empty or null, loadContent returns before showing the loading
     * indicator or posting any request. It is percent-encoded only when requestSearch sends it.
     */
    private String keyword = null;
    
    /**
     * Each of the four list fields is filled only by SearchListener.onSuccess for its own
     * category, and the click handler reads it only when searchType selects it. A field stays null
     * until that category's search succeeds, and its adapter is rebuilt on every non-empty result.
     */
    private List<RhapsodyArtist> artists = null;
    private ArtistListAdapter artistAdapter = null;
    
    private List<RhapsodyTrack> tracks = null;
    private TrackListAdapter2 trackAdapter = null;
    
    private List<RhapsodyAlbum> albums = null;
    private AlbumListAdapter albumAdapter = null;
    
    private List<Playlist> playlists = null;
    private PlaylistListAdapter playlistAdapter = null;
    
    /**
     * Selects the category: 0 artists, 1 tracks, 2 albums, 3 playlists. The default -1 matches no
     * branch anywhere, so the title is never set, the posted task requests nothing and row clicks
     * are ignored.
     */
    private int searchType = -1;
    
    /**
     * Both the back button and the more button pop this page with FragmentNavigator.goBack; the
     * more button does nothing else here.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            if ( v == backButton )
            {
                FragmentNavigator.goBack(getActivity());
            }
            else if ( v == moreButton )
            {
                FragmentNavigator.goBack(getActivity());
            }
        }
    };
    
    /**
     * Created on the first request and reused for later ones, so every result arrives through one
     * listener instance.
     */
    SearchListener searchCallback = null;

    /**
     * Picks the skin string for the current searchType. For any value outside 0 to 3 the title
     * text is left unchanged.
     */
    private void updateTitle()
    {
        if (searchType == 0)
        {
            titleView.setText(SkinResources.getString(WAApplication.appInstance,0, "napster_More_artists"));
        }
        else if ( searchType == 1)
        {
            titleView.setText(SkinResources.getString(WAApplication.appInstance,0, "napster_More_tracks"));
        }
        else if ( searchType == 2)
        {
            titleView.setText(SkinResources.getString(WAApplication.appInstance,0, "napster_More_albums"));
        }
        else if ( searchType == 3)
        {
            titleView.setText(SkinResources.getString(WAApplication.appInstance,0, "napster_More_playlists"));
        }
    }
    
    
    /**
     * Runs the base loading first, then shows the loading indicator and schedules the search on
     * handler instead of starting it inline.
     */
    @Override
    protected void loadContent()
    {
        super.loadContent();
        
        if ( StringUtils.isEmpty(keyword) )
        {
            return;
        }
        
        showLoading(SkinResources.getString(WAApplication.appInstance,0, "napster_Loading____"), true, 5000);
        
        
        Runnable r = new Runnable()
        {
             public void run() 
             {
                 // Each branch passes the number it just tested, so this amounts to
                 // requestSearch(searchType, keyword) for 0 to 3 and does nothing for any other
                 // value.
                 if ( searchType == 0 )
                 {
                     requestSearch(0, keyword);
                 }
                 else if ( searchType == 1 )
                 {
                     requestSearch(1, keyword);
                 }
                 else if ( searchType == 2 )
                 {
                     requestSearch(2, keyword);
                 }
                 else if ( searchType == 3 )
                 {
                     requestSearch(3, keyword);
                 }
             }
        };

        // The search starts 150 ms later on handler. searchType and keyword are read at that
        // moment, not when loadSearchResults was called.
        handler.postDelayed(r, 150);
    }
    
    /**
     * Looks up the header, the buttons and the list inside rootView. It must run before
     * bindListeners, which attaches listeners to the backButton, moreButton and listView found
     * here.
     */
    @Override
    public void initViews() {
        headerView = rootView.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);
        backButton = (Button)rootView.findViewById(R.id.vback);
        titleView = (TextView)rootView.findViewById(R.id.vtitle);
        
        moreButton = (Button)rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        
        initPageView(rootView);
        listView = (PTRListView)rootView.findViewById(R.id.vlist);
        
        listView.getRefreshableView().setDivider(new ColorDrawable(resources.getColor(R.color.percent_40_white)));
        listView.getRefreshableView().setDividerHeight(resources.getDimensionPixelSize(R.dimen.width_1));
    }

    @Override
    public void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                
                // skip the list header
                int realPosition = position - 1;
                // Position 0 is the list header, so tapping it gives -1 and returns, while
                // position 1 gives 0, the first result.
                if ( realPosition < 0 )
                {
                    return;
                }
                
                if ( searchType == 0 )
                {
                    if ( artists == null || artists.size() == 0 )
                    {
                        return;
                    }
                    
                    // A position past the end of the stored list is ignored instead of causing an
                    // IndexOutOfBoundsException from get.
                    if (realPosition >= artists.size() )
                    {
                        return;
                    }
                    RhapsodyArtist artist = artists.get(realPosition);
                    
                    FragRhapsodyArtistDetail extrafragmentDetail = new FragRhapsodyArtistDetail();
                    extrafragmentDetail.setArtist(artist);
                    addFragment(getActivity(), R.id.vfrag, extrafragmentDetail, true);
                }
                else if ( searchType == 1 )
                {
                    if ( tracks == null || tracks.size() == 0 )
                    {
                        return;
                    }
                    
                    if ( realPosition >= tracks.size() )
                    {
                        return;
                    }
                    
                    RhapsodyTrack track = tracks.get(realPosition);
                    // A track opens the detail page of its album, so a track without album data is
                    // dropped.
                    if ( track.album == null )
                    {
                        return;
                    }
                    FragRhapsodyAlbumDetail extrafragmentDetail = new FragRhapsodyAlbumDetail();
                    // The track id tells the album page which of its tracks was tapped.
                    extrafragmentDetail.setSelectedTrackId(track.id);
                    extrafragmentDetail.setAlbum(track.album);
                    addFragment(getActivity(), R.id.vfrag, extrafragmentDetail, true);
                }
                else if ( searchType == 2 )
                {
                    if ( albums == null || albums.size() == 0 )
                    {
                        return;
                    }
                    
                    if ( realPosition >= albums.size() )
                    {
                        return;
                    }
                    
                    RhapsodyAlbum album = albums.get(realPosition);
                    
                    FragRhapsodyAlbumDetail extrafragmentDetail = new FragRhapsodyAlbumDetail();
                    extrafragmentDetail.setAlbum(album);
                    addFragment(getActivity(), R.id.vfrag, extrafragmentDetail, true);
                }
                else if ( searchType == 3 )
                {
                    if ( playlists == null || playlists.size() == 0 )
                    {
                        return;
                    }
                    
                    if ( realPosition >= playlists.size() )
                    {
                        return;
                    }
                    
                    Playlist playlist = playlists.get(realPosition);
                    FragRhapsodyPlaylistTracks extraFragmentDetail = new FragRhapsodyPlaylistTracks();
                    extraFragmentDetail.setPlaylist(playlist);
                    addFragment(getActivity(), R.id.vfrag, extraFragmentDetail, true);
                }
            }
        });
        
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
    }

    /**
     * Sets the title once. initData runs only from onCreateView on first inflation, so
     * setSearchType must be called before the view is created for the title to match.
     */
    @Override
    public void initData() {
        super.initData();
        
        updateTitle();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
    }

    /**
     * Inflates and wires the layout only while rootView is null. Later calls return the same view,
     * so initViews, bindListeners and initData run once per fragment instance, in that order.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, 
            ViewGroup container,
            Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_rhapsody_listview, null);
        
            initViews();
            bindListeners();
            initData();
        }

        return rootView;
    }
    
    /**
     * On a fragment-hide menu message, posts a refresh of the track rows to handler. If handler is
     * null, nothing is posted.
     */
    @Override
    public void update(Observable o, Object arg) {
        super.update(o, arg);
        
        if ( arg instanceof MessageMenuObject )
        {
            MessageMenuObject msgO = (MessageMenuObject)arg;
            if ( msgO.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE )
            {
                if ( handler == null )
                {
                    return;
                }
                
                handler.post(new Runnable()
                {
                    public void run() 
                    {
                        // Only the track list is redrawn; the other adapters are left as they are.
                        if ( searchType == 1)
                        {
                            if ( trackAdapter != null )
                            {
                                trackAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        }
        
    };
    
    /**
     * Stores the search text that the task posted by loadContent reads later.
     */
    public void setKeyword(String text)
    {
        keyword = text;
    }
    
    /**
     * Must be set before onCreateView for the title to match, and before the posted task runs for
     * the request to match.
     */
    public void setSearchType(int searchType)
    {
        this.searchType = searchType;
    }
    
    /**
     * Maps types 0 to 3 to the category names artist, track, album and playlist. SearchListener
     * later compares against these names to decide which field receives the results.
     */
    private void requestSearch(int type, String keyword)
    {
        String categoryStr = null;
        if ( type == 0 )
        {
            categoryStr = "artist";
        }
        else if ( type == 1 )
        {
            categoryStr = "track";
        }
        else if ( type == 2 )
        {
            categoryStr = "album";
        }
        else if ( type == 3 )
        {
            categoryStr = "playlist";
        }
        
        // For any other type categoryStr stays null, so no request is sent.
        if ( StringUtils.isEmpty(categoryStr) )
        {
            return;
        }
        
        showLoading(SkinResources.getString(WAApplication.appInstance,0, "napster_Loading____"), true, 5000);
        
        if ( searchCallback == null )
        {
            searchCallback = new SearchListener();
        }
        
        // The keyword is percent-encoded with URLEncoder before it is passed. Results come back to
        // searchCallback together with the category name.
        NapsterApi.search(100,
                URLEncoder.encode(keyword),
                categoryStr,
                searchCallback);
    }
    
    /**
     * Receives search results. onSuccess hides the loading indicator, then routes the raw list by
     * its category string to the matching field and adapter.
     */
    class SearchListener implements SearchCallback
    {
        @Override
        public void onSuccess(List datas, String category, String keyword) {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            if ( category.equals("artist"))
            {
                artists = datas;
                // A null or empty result still replaces the field but installs no adapter. The
                // list keeps whatever adapter it already had, and clicks for this category are
                // ignored.
                if ( artists != null && artists.size() > 0 )
                {
                    artistAdapter = new ArtistListAdapter(FragRhapsodySearchMore.this);
                    artistAdapter.setData(artists);
                    listView.setAdapter(artistAdapter);
                }
            }
            else if ( category.equals("track"))
            {
                tracks = datas;
                if ( tracks != null && tracks.size() > 0 )
                {
                    trackAdapter = new TrackListAdapter2(FragRhapsodySearchMore.this);
                    trackAdapter.setData(tracks);
                    listView.setAdapter(trackAdapter);
                }
            }
            else if ( category.equals("album"))
            {
                albums = datas;
                if ( albums != null && albums.size() > 0 )
                {
                    albumAdapter = new AlbumListAdapter(FragRhapsodySearchMore.this);
                    albumAdapter.setData(albums);
                    listView.setAdapter(albumAdapter);
                }
            }
            else if ( category.equals("playlist"))
            {
                playlists = datas;
                if ( playlists != null && playlists.size() > 0 )
                {
                    playlistAdapter = new PlaylistListAdapter(FragRhapsodySearchMore.this);
                    playlistAdapter.setData(playlists);
                    listView.setAdapter(playlistAdapter);
                }
            }
        }

        /**
         * A failure only hides the loading indicator; no retry is made and the list keeps its
         * current contents.
         */
        @Override
        public void onFailure(Throwable ex, String keyword) {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
        }
        
    };

}
