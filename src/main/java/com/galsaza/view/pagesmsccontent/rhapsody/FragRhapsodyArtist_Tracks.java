/*
 * Shows an artist's top tracks in a list and, on a tap, either starts playback or picks the track
 * as alarm music in alarm mode. The tracks and the artist are set through setTracks and setArtist
 * before the view is created, and the adapter is attached only when tracks exist. A tap builds a
 * source item that carries the artist's top-tracks URL, then either hands it to the alarm activity
 * through playTrack or sends it to PlayService. A page-load listener given to the adapter fills
 * the options menu, and the list's scroll position is kept across pause and resume.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pulltorefresh.library.view.PTRListView;
import com.galsaza.R;
import com.galsaza.action.rhapsody.ApiUrls;
import com.galsaza.action.rhapsody.RhapsodyAccountManager;
import com.galsaza.adapter.rhapsody.RhapsodyPageLoader;
import com.galsaza.adapter.rhapsody.TrackListAdapter;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.rhapsody.NapsterSourceItem;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.service.PlayService;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.model.a;

public class FragRhapsodyArtist_Tracks extends FragRhapsodyBase {
    private RhapsodyArtist artist;
    private List<RhapsodyTrack> trackList = null;
    private TrackListAdapter adapter = null;

    /**
     * The adapter calls this with a direction value and a track list. Each track is converted to
     * an AlbumInfo under the current source name and stored through setAlbumList. The track at
     * index direction then sets the preset and library menu state before the options popup opens;
     * items 2, 9 and 10 are shown and items 13 and 14 are hidden.
     */
    RhapsodyPageLoader.PageLoadListener trackLoadListener = new RhapsodyPageLoader.PageLoadListener() {
        @Override
        public void onPageLoaded(int direction, List<RhapsodyTrack> trackList) {
            // A null or empty list leaves the menu untouched.
            if (trackList != null && trackList.size() != 0) {
                List<AlbumInfo> albums = new ArrayList<>();
                for (RhapsodyTrack t : trackList) {
                    AlbumInfo album = RhapsodyAlbumInfo.convert(t, getSourceName());
                    albums.add(album);
                }

                setAlbumList(albums, direction);
                setMenuItemVisible(2, true);
                updateTrackPresetMenu(trackList.get(direction));
                updateTrackLibraryMenu(trackList.get(direction));
                loadTrackPresetState(trackList.get(direction));
                loadTrackLibraryState(trackList.get(direction));
                updateSongListOption();
                setMenuItemVisible(9, true);
                setMenuItemVisible(10, true);
                setMenuItemVisible(13, false);
                setMenuItemVisible(14, false);
                showOptionsPopup(rootView);
            }
        }
    };

    int firstVisiblePosition = 0;
    int firstVisibleOffset = 0;

    @Override
    public void initViews() {
        listView = (PTRListView) rootView.findViewById(R.id.vlist);
        listView.getRefreshableView().setDivider(new ColorDrawable(resources.getColor(R.color.percent_40_white)));
        listView.getRefreshableView().setDividerHeight(2);
        initPageView(rootView);

        if (trackList != null && trackList.size() > 0) {
            adapter = new TrackListAdapter(this);
            adapter.setAlarmMode(alarmMode);
            adapter.setData(trackList);
            adapter.setPageLoadListener(trackLoadListener);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without an artist there is no id for the top-tracks URL, so the tap is ignored.
                if (artist == null)
                    return;

                if (isPlaybackBlocked()) return;
                // Position 0 does not map to a track, so subtracting 1 gives the track index. A
                // tap at position 3 selects trackList index 2, and any result out of range is
                // ignored.
                int selectedPos = position - 1;
                if (selectedPos >= 0 && selectedPos < trackList.size()) {
                    NapsterSourceItem item = new NapsterSourceItem();
                    item.Name = artist.name;
                    item.Source = getSourceName();
                    item.loginUserName = RhapsodyAccountManager.getInstance().getUserInfo(pageTag, getSourceName()).username;

                    // The ApiUrls template is filled with the artist id, a fixed string and the
                    // values 100 and 0. Both the alarm path and the playback path carry this URL.
                    item.SearchUrl = String.format(ApiUrls.getArtistTopTracksUrl(), artist.id,
                            "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", 100, 0);

                    if (alarmMode) { // Selecting alarm music: hand the item to the alarm activity.
                        playTrack(item, selectedPos);
                    } else {
                        RhapsodyGetUserInfoItem info = RhapsodyAccountManager.getInstance().getUserInfo(getSourceName());
                        // The item is marked as logged in, with the account's username, only when
                        // the account info reports the "Auto_Define" message; otherwise isLogin is
                        // set to 0.
                        if (info != null && info.msg != null && info.msg.equals("Auto_Define")) {
                            item.isLogin = 1;
                            item.userID = info.username;
                        } else {
                            item.isLogin = 0;
                        }

                        // PlayService receives one empty AlbumInfo per track, so the list's size
                        // matches trackList and selectedPos points inside it.
                        List<AlbumInfo> albums = new ArrayList<>();
                        for (int i=0; i<trackList.size(); i++) {
                            albums.add(new AlbumInfo());
                        }
                        PlayService.play(item, albums, selectedPos);
                        showLoading(true);
                    }
                }
            }
        });
    }

    public void setArtist(RhapsodyArtist artist) {
        this.artist = artist;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            initViews();
            bindListeners();
            initData();
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // 存储列表位置(屏幕顶部), 在 onResume() 时恢复.
        firstVisiblePosition = listView.getRefreshableView().getFirstVisiblePosition();
        View itemView = listView.getRefreshableView().getChildAt(0);
        firstVisibleOffset = itemView == null ? 0 : itemView.getTop();
    }

    @Override
    public void onResume() {
        super.onResume();
        listView.getRefreshableView().setSelectionFromTop(firstVisiblePosition,firstVisibleOffset); // 定位列表位置(屏幕顶部).
    }

    public void setTracks(List<RhapsodyTrack> tracks) {
        this.trackList = tracks;
    }

    /**
     * Wraps the search URL and a 1-based track number in a queue entry, and hands it to the host
     * activity under the current source name and the item's name; for example, selectedTrackIndex
     * 2 is stored as 3. The host must be an AlarmMusicSelectActivity, or the cast fails.
     */
    private void playTrack(SourceItemBase sourceItem, int selectedTrackIndex) {
        a queueItem = new a();
        queueItem.c = sourceItem.SearchUrl;
        queueItem.f = selectedTrackIndex + 1;
        AlarmContextItem contextItem = new AlarmContextItem(getSourceName(), queueItem);
        contextItem.setName(sourceItem.Name);
        AlarmMusicSelectActivity activity = (AlarmMusicSelectActivity) getActivity();
        activity.selectAlarmItem(contextItem);
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            final MessageMenuObject message = ((MessageMenuObject) data);
            // When a fragment-hide message arrives, the adapter refresh is posted through the
            // handler so that it runs on the handler's thread. With no handler the refresh is
            // skipped.
            if (message.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if(handler == null ) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter!=null)
                            adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
