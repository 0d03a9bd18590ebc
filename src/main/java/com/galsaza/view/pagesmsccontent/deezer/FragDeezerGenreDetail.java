/*
 * Shows a music genre page: a header with the genre title and a picture sized to the screen
 * height, then up to five sections (selection, top albums, top playlists, top artists, top
 * tracks), each in its own container. The owner passes a genre entry through setEntry. When the
 * genre's contents are not loaded, onResume fetches them through DeezerApi, and GenreLoadCallback
 * retries failures. Both the immediate fetch result and later successes go through applyEntry.
 * applyEntry matches each item's type against a genre.number.kind pattern and hands the item to
 * the matching show method. Each show method skips an entry already shown with the same id and
 * posts a delayed replace with a fresh child fragment.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRScrollView;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.deezer.DeezerApi;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.List;

public class FragDeezerGenreDetail extends FragDeezerBase
{
    private TextView titleView;
    private Button backButton;
    private Button moreButton;
    /**
     * The genre being shown. applyEntry replaces it with the loaded entry, and initViews, onResume
     * and the retry in onFailure read it.
     */
    private DeezerEntry genreEntry=null;
    private ImageView headerImage=null;
    private View.OnClickListener clickListener=new View.OnClickListener()
    {
        @Override
        public void onClick(View arg0) {

            if(arg0==backButton)
            {
                FragmentNavigator.goBack(getActivity());
            }
            else if(arg0==moreButton)
            {
                FragDeezerSearch fap=new FragDeezerSearch();
                replaceFragment(getActivity(), R.id.vfrag, fap,true);
            }
        }
    };

    /**
     * Created lazily in onResume and then kept, so its retry count carries across every fetchEntry
     * call made with it.
     */
    GenreLoadCallback genreCallback=null;
    class GenreLoadCallback implements DeezerApi.ResultCallback<DeezerEntry>
    {
        /**
         * Number of failures since the last success or give-up; both reset it to zero.
         */
        private int retryCount=0;

        @Override
        public void onSuccess(DeezerEntry entry)
        {
            // A null result returns without resetting the count or hiding the loading indicator.
            if(entry==null)
            {
                return;
            }
            retryCount=0;
            applyEntry(entry,false);
        }

        @Override
        public void onFailure(Throwable error)
        {
            // Retry the request up to three times before giving up
            retryCount++;
            // retryCount values 1, 2 and 3 each start another fetch, so a request gets up to four
            // attempts. The fourth failure hides the loading indicator, logs, resets the count and
            // calls loginAndRun with null.
            if(retryCount<=3)
            {
                DeezerApi.fetchEntry(genreEntry.url, this);
            }
            else
            {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                AppLogger.error("APP-UI", "FragDeezerGenreDetail\u4e2d\u83b7\u53d6genreEntry\u5931\u8d25\u8d85\u8fc73\u6b21");
                retryCount=0;
                loginAndRun(null);
            }
        }
    }

    /**
     * Each section keeps the last entry it accepted and the fragment built for it; only the entry
     * field is checked to skip repeats.
     */
    DeezerEntry selectionEntry=null;
    DeezerAlbumsFrag selectionFrag=null;
    private void showSelection(DeezerEntry entry)
    {
        if(entry==null)
        {
            return;
        }
        // An entry whose id equals the stored one is ignored, so a second applyEntry with the same
        // content adds no fragment. The stored entry's id must be non-null.
        if(selectionEntry!=null && selectionEntry.id.equals(entry.id))
        {
            return;
        }

        selectionEntry=entry;
        // The fragment is built in a runnable posted on the base class handler. Selection waits
        // 250 ms and the other four sections wait 500 ms, so selection is placed first. The
        // runnable uses the entry parameter, not the field.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                selectionFrag = new DeezerAlbumsFrag();
                // First string is the section header, second the See all text.
                selectionFrag.setTitles(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Selection"),
                        SkinResources.getString(WAApplication.appInstance, 0, "deezer_See_all"));
                selectionFrag.setEntry(entry);
                FragDeezerBase.replaceFragment(getActivity(), R.id.deezer_genre_selection, selectionFrag, false, true);
            }
        },250);
    }

    DeezerEntry albumsEntry=null;
    DeezerAlbumsFrag albumsFrag=null;
    /**
     * Same flow as showSelection, placed into deezer_genre_albums after 500 ms.
     */
    private void showAlbums(DeezerEntry entry)
    {
        if(entry==null)
        {
            return;
        }
        if(albumsEntry!=null && albumsEntry.id.equals(entry.id))
        {
            return;
        }

        albumsEntry=entry;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                albumsFrag = new DeezerAlbumsFrag();
                albumsFrag.setTitles(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Top_Albums"),
                        SkinResources.getString(WAApplication.appInstance, 0, "deezer_See_all"));
                albumsFrag.setEntry(entry);
                FragDeezerBase.replaceFragment(getActivity(), R.id.deezer_genre_albums, albumsFrag, false, true);
            }
        },500);
    }

    DeezerEntry playlistsEntry=null;
    DeezerPlaylistsFrag playlistsFrag=null;
    /**
     * Same flow, into deezer_genre_playlists, passing the entry through setPlaylistEntry.
     */
    private void showPlaylists(DeezerEntry entry)
    {
        if(entry==null)
        {
            return;
        }
        if(playlistsEntry!=null && playlistsEntry.id.equals(entry.id))
        {
            return;
        }

        playlistsEntry=entry;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playlistsFrag=new DeezerPlaylistsFrag();
                playlistsFrag.setTitles(SkinResources.getString(WAApplication.appInstance,0,"deezer_Top_Playlists"),
                        SkinResources.getString(WAApplication.appInstance,0,"deezer_See_all"));
                playlistsFrag.setPlaylistEntry(entry);
                FragDeezerBase.replaceFragment(getActivity(), R.id.deezer_genre_playlists,playlistsFrag,false,true);
            }
        },500);
    }

    DeezerEntry artistsEntry=null;
    DeezerArtistsFrag artistsFrag=null;
    /**
     * Same flow, into deezer_genre_artists, passing the entry through setArtistEntry.
     */
    private void showArtists(DeezerEntry entry)
    {
        if(entry==null)
        {
            return;
        }
        if(artistsEntry!=null && artistsEntry.id.equals(entry.id))
        {
            return;
        }

        artistsEntry=entry;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                artistsFrag = new DeezerArtistsFrag();
                artistsFrag.setTitles(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Top_Artists"),
                        SkinResources.getString(WAApplication.appInstance, 0, "deezer_See_all"));
                artistsFrag.setArtistEntry(entry);
                FragDeezerBase.replaceFragment(getActivity(), R.id.deezer_genre_artists, artistsFrag, false, true);
            }
        },500);
    }

    DeezerEntry tracksEntry=null;
    DeezerTracksFrag tracksFrag=null;
    /**
     * Same flow, into deezer_genre_tracks, passing the entry through setTrackEntry.
     */
    private void showTracks(DeezerEntry entry)
    {
        if(entry==null)
        {
            return;
        }
        if(tracksEntry!=null && tracksEntry.id.equals(entry.id))
        {
            return;
        }

        tracksEntry=entry;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tracksFrag=new DeezerTracksFrag();
                tracksFrag.setTitles(SkinResources.getString(WAApplication.appInstance,0,"deezer_Top_Tracks"),
                        SkinResources.getString(WAApplication.appInstance,0,"deezer_See_all"));
                tracksFrag.setTrackEntry(entry);
                FragDeezerBase.replaceFragment(getActivity(), R.id.deezer_genre_tracks,tracksFrag,false,true);
            }
        },500);
    }

    @Override
    public void initViews() {
        rootView.findViewById(R.id.vheader);
        scrollView=(PTRScrollView)rootView.findViewById(R.id.main_view);

        rootView.findViewById(R.id.vheader).setVisibility(View.VISIBLE);

        titleView=(TextView)rootView.findViewById(R.id.vtitle);
        // Title and picture come from genreEntry as it is when the views are first built. setEntry
        // must be called before the first onCreateView, or the title stays empty and no picture
        // loads.
        titleView.setText(genreEntry==null?"":genreEntry.title);
        backButton=(Button)rootView.findViewById(R.id.vback);
        moreButton=(Button)rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(rootView);

        headerImage=(ImageView)rootView.findViewById(R.id.vimg);
        // The header image's height is set to the screen height held by WAApplication.
        RelativeLayout.LayoutParams lay=(RelativeLayout.LayoutParams)headerImage.getLayoutParams();
        lay.height= WAApplication.appInstance.screenHeight;
        headerImage.setLayoutParams(lay);

        if(genreEntry!=null)
        {
            // picture is turned into a URL by DeezerEntry.toImageUrl, then loaded with the base
            // class loadImage.
            String url= DeezerEntry.toImageUrl(genreEntry.picture);
            loadImage(headerImage, url);
        }
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
    }

    @Override
    public void applyTheme() {

    }

    /**
     * Inflates and wires the view only while rootView is null; later calls return the same view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(rootView==null)
        {
            rootView = inflater.inflate(
                    R.layout.frag_deezer_genre_detail, null);
            initViews();
            bindListeners();
            applyTheme();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Does nothing without a genre. Once applyEntry has stored an entry with items, later
        // resumes skip the fetch.
        if(genreEntry==null)
        {
            return;
        }
        // Load the genre's sections only if they are not present yet
        if(genreEntry.content==null || genreEntry.content.items==null || genreEntry.content.items.size()==0)
        {
            if(genreCallback==null)
            {
                genreCallback=new GenreLoadCallback();
            }
            // The loading indicator is hidden by applyEntry after it dispatches the items, by an
            // empty result from the callback, or after the last retry fails.
            showLoading(SkinResources.getString(WAApplication.appInstance,0,"deezer_Loading____"),true,15000);
            // fetchEntry both takes the callback and returns an entry. The returned entry is
            // applied at once with isPending true, so a null or empty one leaves the indicator up
            // until the callback answers.
            DeezerEntry temp= DeezerApi.fetchEntry(genreEntry.url, genreCallback);
            applyEntry(temp,true);
        }
    }


    /**
     * Ignores null and any entry with the same id as the current genre, so setting the same genre
     * again keeps its already loaded content.
     */
    public void setEntry(DeezerEntry entry)
    {
        if(entry==null)
        {
            return;
        }
        if(genreEntry!=null && genreEntry.id.equals(entry.id))
        {
            return;
        }

        genreEntry=entry;
    }

    /**
     * isPending marks a call made before the callback has answered. An empty entry then leaves the
     * loading indicator alone, while an empty entry arriving through onSuccess hides it.
     */
    private void applyEntry(DeezerEntry entry,boolean isPending)
    {
        if(entry==null || entry.content==null ||entry.content.items==null || entry.content.items.size()==0)
        {
            if(!isPending)
            {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
            return;
        }

        // After the loaded entry is stored, later resumes see its items and do not fetch again.
        genreEntry=entry;
        List<DeezerEntry>list=entry.content.items;
        for(int i=0;i<list.size();i++)
        {
            DeezerEntry temp=list.get(i);
            if(temp==null)
            {
                continue;
            }
            else
            {
                // Each pattern has .* on both sides, so the marker can sit anywhere in the type.
                // Each bracket holds one literal character, and [0-9]+ takes the genre number.
                // Example: Genre.132.Albums lowercases to genre.132.albums, fails the selection
                // test and matches the albums one. An item that matches none of the five is
                // skipped.
                if(temp.type.toLowerCase().matches(".*[g][e][n][r][e][.][0-9]+[.][s][e][l][e][c][t][i][o][n].*"))
                {
                    showSelection(temp);
                    continue;
                }

                if(temp.type.toLowerCase().matches(".*[g][e][n][r][e][.][0-9]+[.][a][l][b][u][m][s].*"))
                {
                    showAlbums(temp);
                    continue;
                }

                if(temp.type.toLowerCase().matches(".*[g][e][n][r][e][.][0-9]+[.][p][l][a][y][l][i][s][t][s].*"))
                {
                    showPlaylists(temp);
                    continue;
                }

                if(temp.type.toLowerCase().matches(".*[g][e][n][r][e][.][0-9]+[.][a][r][t][i][s][t][s].*"))
                {
                    showArtists(temp);
                    continue;
                }

                if(temp.type.toLowerCase().matches(".*[g][e][n][r][e][.][0-9]+[.][t][r][a][c][k][s].*"))
                {
                    showTracks(temp);
                    continue;
                }
            }
        }
        // Runs once every item is dispatched, while the section fragments may still be waiting on
        // their posted delays.
        WAApplication.appInstance.showLoading(getActivity(),false,null);
    }
}
