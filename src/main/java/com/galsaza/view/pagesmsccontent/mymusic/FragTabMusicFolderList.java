/*
 * Builds its own view instead of going through getLayoutId. It inflates the history layout, writes
 * the folder title, hides the more button, and reads the folder's songs through ActionInitializer
 * into an AlbumInfoAdapter, or shows the empty label. The three setters must be called before the
 * view is created, because onCreateView reads them once. A tap builds a queue source named after
 * folderName and hands it, the tracks and the tapped position to PlayService.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.action.ActionInitializer;
import com.galsaza.adapter.AlbumInfoAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.service.PlayService;
import com.zalsabex.SkinResources;

import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * The songs of one of the phone's playlists. Tapping a song plays the playlist on the speaker
 * from that song; syncPlayIcon redraws the rows when the play state changed.
 */
public class FragTabMusicFolderList extends FragTabLocBase {

    /**
     * Empty defaults let the page build when a setter was never called. folderName names the
     * queue, folderPath picks the songs, and folderTitle fills the header.
     */
    private String folderName = "";
    private String folderPath = "";
    private String folderTitle = "";
    private AlbumInfoAdapter adapter;

    public void setFolderName(String name) {
        folderName = name;
    }

    public void setFolderPath(String path) {
        folderPath = path;
    }

    public void setFolderTitle(String title) {
        folderTitle = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each view creation inflates a fresh root and a fresh adapter, so the songs are read
        // again whenever the view is rebuilt.
        rootView = inflater.inflate(R.layout.frag_music_playing_history, null);
        ((TextView) rootView.findViewById(R.id.vtitle)).setText(folderTitle);
        // INVISIBLE rather than GONE keeps the button's space in the header.
        rootView.findViewById(R.id.vmore).setVisibility(View.INVISIBLE);
        // Only the label's text is set here. Whether it shows is decided after the songs are read.
        setEmptyText(rootView, SkinResources.getString("mymusic_No_song"));
        ListView list = rootView.findViewById(R.id.vlist);
        adapter = new AlbumInfoAdapter(getActivity());
        adapter.setViewMoreType(AlbumInfoAdapter.ViewMoreType.TYPE_INVISIBLE);
        // Songs are read on the calling thread. The result must not be null, since the empty check
        // below calls isEmpty on it.
        List<AlbumInfo> songs = new ActionInitializer().getAlbums(folderPath);
        adapter.setData(songs);
        list.setAdapter(adapter);
        showEmptyView(rootView, songs.isEmpty());
        // The lambda gets the tapped position and the adapter's track list. The source marks the
        // queue as "MyFavouriteQueue", not a radio, with no search URL.
        adapter.setOnItemClickListener((position, tracks) -> {
            SourceItemBase source = new SourceItemBase();
            source.Name = folderName;
            source.Source = "MyFavouriteQueue";
            source.SearchUrl = "";
            source.isRadio = false;
            PlayService.play(source, tracks, position);
            // Switches to the play view only when the host is a MusicContentPagersActivity.
            goToPlayer();
        });
        // Runs after the views are filled. It hides the back button when setShowBack(false) was
        // called.
        initPageView(rootView);
        return rootView;
    }

    /** Redraws the rows, so the one playing now is marked. */
    public void syncPlayIcon() {
        // Before onCreateView runs the adapter is null, so this does nothing.
        if (adapter != null) adapter.notifyDataSetChanged();
    }
}
