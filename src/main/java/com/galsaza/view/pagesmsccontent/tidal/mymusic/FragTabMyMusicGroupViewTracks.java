/*
 * Shows one artist's catalogue from the Tidal API as a list under an image header, in four
 * sections: top tracks, albums, EPs and singles, and compilations. When the activity is created,
 * loadArtistTracks sends four getTracks requests that all report to contentCallback, which stores
 * each reply in its own list. A success that brings the shared counter to four or more makes
 * updateSections turn the stored lists into adapter sections. A separate favorites request decides
 * the heart icon, and the heart, play and preset buttons in the header act on the artist or on its
 * top-track list. Network callbacks post UI work to the handler field, and taps on sections open
 * grid, list or detail fragments through FragmentNavigator while hiding this one.
 */
package com.galsaza.view.pagesmsccontent.tidal.mymusic;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.action.tidal.TidalApi;
import com.galsaza.action.tidal.TidalUrlBuilder;
import com.galsaza.action.tidal.TidalUserManager;
import com.galsaza.adapter.tidal.WhatsNewAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.model.tidal.TidalWhatsNewMainItem;
import com.galsaza.model.tidal.obervable.MessageItem;
import com.galsaza.model.tidal.obervable.MessageType;
import com.galsaza.model.tidal.obervable.TidalMessageBus;
import com.galsaza.service.PlayService;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.cover.CoverLoader;
import com.galsaza.view.pagesmsccontent.imagehelper.BitmapImageUtil;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import com.zalsabex.SkinResources;

import config.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Implementing Observer lets bus messages reach update, where only a fragment-hide menu message is
 * handled beyond what the base class does.
 */
public class FragTabMyMusicGroupViewTracks extends FragTidalBase implements Observer
{
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    
    /**
     * A Handler built without a Looper argument binds to the thread that constructs the fragment,
     * and the callbacks below post their view changes through it.
     */
    private Handler handler = new Handler();
    
    /**
     * Each of these four lists stays null until its category's reply succeeds in contentCallback,
     * and updateSections skips a null list, so that section is left out rather than shown empty.
     */
    private List<TiDalTracksBaseItem> tracksList = null;
    private List<TiDalTracksBaseItem> albumsList = null;
    private List<TiDalTracksBaseItem> epsAndSinglesList = null;
    private List<TiDalTracksBaseItem> compilationsList = null;
    
    /**
     * When this is null, the title keeps its layout text, no header image is requested, and
     * onActivityCreated shows the empty view instead of loading anything.
     */
    private TiDalMainBaseItem artistItem = null;
    
    /**
     * Set by createHeaderView; they stay null if the header was never built.
     */
    private View headerView = null;
    private ImageView headerImage = null;
    private Button heartButton = null;
    private Button presetButton = null;
    private Button playButton = null;
    
    private ListView listView = null;
    
    private WhatsNewAdapter adapter = null;
    
    /**
     * Both counters are static, so every instance of this fragment shares them; loadArtistTracks
     * sets them to 0 and 4, and each contentCallback reply, success or failure, adds one to
     * receivedCount.
     */
    private static int expectedCount = 0;
    private static int receivedCount = 0;
    
    /**
     * Set from the favorites lookup and flipped after each successful add or remove; it decides
     * which of the two requests the heart button sends.
     */
    private boolean isFavorite = false;
    private TiDalGetUserInfoItem userInfo = null;
    
    /**
     * Never reassigned in this class, so every check against "artists" here takes the artist
     * branch.
     */
    private String category = "artists";
    
    /**
     * Holds the last favorites list passed to isFavoriteInList and is read only inside that
     * method.
     */
    private List<TiDalTracksBaseItem> currentTracks = null;
    
    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated layout is kept after the first call, so coming back to this fragment reuses
        // the same view tree instead of inflating a new one.
        if (null == rootView)
        {
            rootView = inflater.inflate(R.layout.frag_tidal_mymusic_viewgroup_tracks, null);
        }
        else
        {
            // A view can have only one parent, so a reused root still attached to its old
            // container is detached first; adding it again while attached throws
            // IllegalStateException.
            if (null != rootView.getParent())
            {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        
        // All three run on every call, including a reuse, so the adapter, the listeners and the
        // user info are set up again each time the view is created.
        this.initViews();
        this.bindListeners();
        this.loadData();
        
        return rootView;
    }
    
    @Override public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    
        // Without an artist the header keeps its placeholder image and only the empty view is
        // shown here.
        if(artistItem != null)
        {
            // loadArtistTracks shows the progress UI and sends the four content requests;
            // loadArtistInfo then queues the favorites lookup on the handler.
            this.loadArtistTracks();
            this.loadArtistInfo();
        }
        else
        {
            setEmptyVisible(true);
        }
    }
    
    @Override public void initViews()
    {
        WAApplication.appInstance.getResources();
        
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        // moreButton opens the search page through clickListener.
        moreButton.setVisibility(View.VISIBLE);
        
        initPageView(rootView);
        
        listView = (ListView) rootView.findViewById(R.id.vlist);
        
        if (artistItem != null)
        {
            titleView.setText(artistItem.name);
        }
        
        initEmptyView(rootView, SkinResources.getString("tidal_NO_Result"));
        setEmptyVisible(false);
        
        // The ListView has no adapter only on the first pass, so the header is built and added
        // just once, and before setAdapter, which older Android versions require for header views.
        // A reused view keeps its existing header.
        if (listView.getAdapter() == null)
        {
            headerView = createHeaderView();
            listView.addHeaderView(headerView);
        }
    
        // Looked up with the base class's userKey; its userId and sessionId are read by the
        // favorite add, remove and lookup requests.
        userInfo = TidalUserManager.getInstance().getUserInfo(userKey);
        
        // A new adapter replaces any earlier one on every call, so sections must be loaded again
        // before they appear.
        adapter = new WhatsNewAdapter(getActivity());
        listView.setAdapter(adapter);
    }
    
    @Override public void bindListeners()
    {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        
        // Section-level listener: onMoreClick opens the grid page for a whole section, and
        // onItemClick opens one album-style item in the detail page.
        adapter.setOnItemClickListener(new WhatsNewAdapter.ItemClickListener()
        {
            @Override
            public void onMoreClick(int pos_, TidalWhatsNewMainItem data_)
            {
                FragTabMyMusicGridViewTracks f = new FragTabMyMusicGridViewTracks();
                // The grid page gets the artist as a one-element list, the current title and the
                // section's mTrackType, for example "ALBUMS".
                f.setData(Arrays.asList(artistItem), titleView.getText().toString(), data_.mTrackType);
                
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f, true);
                FragmentNavigator.hideFragment(getActivity(), FragTabMyMusicGroupViewTracks.this);
            }
    
            @Override
            public void onItemClick(int pos_, String data_)
            {
                FragTabMyMusicTracksDetail detail = new FragTabMyMusicTracksDetail();
                TiDalTracksBaseItem item = new TiDalTracksBaseItem();
                // Matching ignores case, and pos_ indexes the matching list directly; for these
                // three kinds song_id is copied into album_id before the detail page opens. Any
                // other type string leaves item as the freshly built empty TiDalTracksBaseItem,
                // which is passed on as it is.
                if (data_.toUpperCase().equals("ALBUMS".toUpperCase()))
                {
                    item = albumsList.get(pos_);
                    item.album_id = item.song_id;
                }
                else if (data_.toUpperCase().equals("EPSANDSINGLES".toUpperCase()))
                {
                    item = epsAndSinglesList.get(pos_);
                    item.album_id = item.song_id;
                }
                else if (data_.toUpperCase().equals("COMPILATIONS".toUpperCase()))
                {
                    item = compilationsList.get(pos_);
                    item.album_id = item.song_id;
                }
                
                if (item == null)
                {
                    return;
                }
                
                detail.setupData(item, data_, false, true);
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, detail, true);
                FragmentNavigator.hideFragment(getActivity(), FragTabMyMusicGroupViewTracks.this);
            }
        });
    
        // Track-level listener for the overflow menu, a tap on a track, and the more link that
        // opens the list-view page.
        adapter.setOnItemActionListener(new WhatsNewAdapter.ItemActionListener()
        {
            @Override
            public void onMenuClick(int pos_, List<TiDalTracksBaseItem> data_)
            {
                // Each track is converted to AlbumInfo and null conversions are left out, so the
                // menu list can be shorter than data_ while pos_ is passed on as the adapter
                // reported it.
                if (data_ != null && data_.size() > 0)
                {
                    int trackCount = data_.size();
                    List<AlbumInfo> trackList = new ArrayList<AlbumInfo>();
                    for (int i = 0; i < trackCount; i++)
                    {
                        AlbumInfo info = TiDalTracksBaseItem.covert2AlbumInfo(data_.get(i));
                        if (info != null)
                        {
                            trackList.add(info);
                        }
                    }
                    
                    FragTabMyMusicGroupViewTracks.this.setMenuTracks(trackList, pos_);
                    // After the reset only Play Next, Add to Queue and Add to Playlist are
                    // switched on, with Remove switched off, and the menu is anchored to the list
                    // view.
                    FragTabMyMusicGroupViewTracks.this.setRemoveOptionVisible(false);
                    FragTabMyMusicGroupViewTracks.this.resetMenuOptions();
        
                    FragTabMyMusicGroupViewTracks.this.setPlayNextOptionVisible(true);
                    FragTabMyMusicGroupViewTracks.this.setAddToQueueOptionVisible(true);
                    FragTabMyMusicGroupViewTracks.this.setAddToPlaylistVisible(true);
        
                    FragTabMyMusicGroupViewTracks.this.showMenu(FragTabMyMusicGroupViewTracks.this.listView);
                }
            }
    
            @Override
            public void onTrackClick(int pos_, String data_)
            {
                // pos_ is used as an index into tracksList, which playFromPosition sends as the
                // whole queue.
                playFromPosition(pos_);
            }
    
            @Override
            public void onMoreClick(int pos_, TidalWhatsNewMainItem data_)
            {
                // Unlike the section listener above, this more link opens the list page through
                // setTabData, with the same artist, title and type.
                FragTabMyMusicListViewTracks f = new FragTabMyMusicListViewTracks();
                f.setTabData(Arrays.asList(artistItem), titleView.getText().toString(), data_.mTrackType);
    
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f, true);
                FragmentNavigator.hideFragment(getActivity(), FragTabMyMusicGroupViewTracks.this);
            }
        });
    }
    
    @Override public void loadData()
    {
        // No content request starts here; onActivityCreated starts them once the activity exists.
        initData();
    }
    
    
    
    /**
     * One listener serves the title bar and header buttons, telling them apart by comparing
     * references; presetButton, playButton and heartButton exist only after createHeaderView has
     * run.
     */
    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v == backButton)
            {
                // With the custom dialog, any progress dialog still open from a pending request is
                // closed before leaving.
                if (AppConfig.useCustomDialog) {
                    dismissProgress();
                }
                
                FragmentNavigator.goBack(getActivity());
            }
            else if (v == moreButton)
            {
                FragTiDalSearchMain frag = new FragTiDalSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.hideFragment(getActivity(), FragTabMyMusicGroupViewTracks.this);
            }
            else if (v == presetButton)
            {
                openPresetDialog();
            }
            else if (v == playButton)
            {
                togglePlayback();
            }
            else if (v == heartButton)
            {
                // A favorite artist is removed and any other is added; isFavorite changes only
                // when the server reports success.
                if (isFavorite)
                {
                    removeFromFavorites();
                }
                else
                {
                    addToFavorites();
                }
            }
        }
    };
    
    /**
     * Result of the remove request; all of its view work is posted to the handler.
     */
    private TidalApi.StringResultCallback removeFavoriteCallback = new TidalApi.StringResultCallback()
    {
        @Override
        public void onSuccess(String str_)
        {
            if (handler == null)
            {
                return;
            }
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (getActivity() != null)
                    {
                        MessageItem msg = null;
                        // Since category stays "artists", other pages get a Type_My_Music_Artist
                        // message telling them the favorites changed.
                        if (category.equals("artists"))
                        {
                            msg = new MessageItem(MessageType.Type_My_Music_Artist);
                        }
                        
                        TidalMessageBus.getInstance().post(msg);
                    }
                    
                    // Flipping rather than setting false relies on isFavorite having been true
                    // when the remove started, which clickListener ensures.
                    isFavorite = !isFavorite;
                    heartButton.setBackgroundResource(R.drawable.select_icon_heart);
                    
                    if (AppConfig.useCustomDialog) {
                        dismissProgress();
                    } else {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    }
                    WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("tidal_Delete_success"));
                }
            });
        }
        
        @Override
        public void onFailure(Throwable arg0)
        {
            if (handler == null)
            {
                return;
            }
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (AppConfig.useCustomDialog) {
                        dismissProgress();
                    } else {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    }
                    WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("tidal_Delete_fail"));
                }
            });
        }
    };
    
    /**
     * Shows the progress UI, arms a 15000 ms fallback that hides it even if no reply comes, then
     * sends the remove request for this artist; the callback hides it sooner on either outcome.
     */
    private void removeFromFavorites()
    {
        if (AppConfig.useCustomDialog) {
            progressItem.cxt = getActivity();
            progressItem.message = "";
            progressItem.visible = true;
            progressItem.bNavigationBackClick = true;
            progressItem.bAutoDefineDialog = true;
            showProgressDialog(progressItem);
        } else {
            WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("tidal_Deleting____"));
        }
        
        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                if (AppConfig.useCustomDialog) {
                    dismissProgress();
                } else {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            }
        }, 15000);
        
        setEmptyVisible(false);
        
        // The numeric id is sent as its decimal text, for example 3995 becomes "3995".
        String artistID = "" + artistItem.id;
        TiDalGetUserInfoItem item = userInfo;
        
        // The user id and session id come from the userInfo read in initViews.
        TidalApi.removeFavorite(item.userId, "artists", artistID, item.sessionId, removeFavoriteCallback);
    }
    
    /**
     * Result of the add request; like the remove callback it posts its work to the handler, but on
     * success it sets the selected heart drawable.
     */
    private TidalApi.StringResultCallback addFavoriteCallback = new TidalApi.StringResultCallback()
    {
        @Override
        public void onSuccess(String str_)
        {
            if (handler == null)
            {
                return;
            }
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (getActivity() != null)
                    {
                        MessageItem msg = null;
                        if (category.equals("artists"))
                        {
                            msg = new MessageItem(MessageType.Type_My_Music_Artist);
                        }
                        
                        TidalMessageBus.getInstance().post(msg);
                    }
                    
                    isFavorite = !isFavorite;
                    
                    if (AppConfig.useCustomDialog) {
                        dismissProgress();
                    } else {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    }
                    heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);
                    WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("tidal_Added_successfully"));
                }
            });
        }
        
        @Override
        public void onFailure(Throwable arg0)
        {
            if (handler == null)
            {
                return;
            }
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (AppConfig.useCustomDialog) {
                        dismissProgress();
                    } else {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    }
                    WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("tidal_Added_failed"));
                }
            });
        }
    };
    
    private void addToFavorites()
    {
        if (AppConfig.useCustomDialog) {
            progressItem.cxt = getActivity();
            progressItem.message = "";
            progressItem.visible = true;
            progressItem.bNavigationBackClick = true;
            progressItem.bAutoDefineDialog = true;
            showProgressDialog(progressItem);
        } else {
            WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("tidal_Please_wait"));
        }
        
        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                if (AppConfig.useCustomDialog) {
                    dismissProgress();
                } else {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            }
        }, 15000);
        
        setEmptyVisible(false);
        
        TiDalGetUserInfoItem item = userInfo;
        // Unlike removeFavorite, addFavorite is also given the parameter name "artistId" next to
        // the id value.
        TidalApi.addFavorite(item.userId, "artists", "artistId", "" + artistItem.id, item.sessionId, addFavoriteCallback);
    }
    
    /**
     * Builds a preset from the top tracks only; with no tracks loaded the button does nothing.
     */
    private void openPresetDialog()
    {
        if (tracksList != null && tracksList.size() > 0)
        {
            int albumCount = tracksList.size();
            List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
            
            for (int i = 0; i < albumCount; i++)
            {
                AlbumInfo albumInfo = TiDalTracksBaseItem.covert2AlbumInfo(tracksList.get(i));
                if (albumInfo != null)
                {
                    albums.add(albumInfo);
                }
            }
            
            // Uses the same 0 and 50 values that loadArtistTracks passes for the top-track
            // request.
            String searchURL = TidalUrlBuilder.buildSearchUrl("artists", "" + artistItem.id, 0, 50);
            String queueName = artistItem.name;
            
            PresetModeItem item = new PresetModeItem();
            item.activity = getActivity();
            item.parent = listView;
            item.search_id = 0L;
            item.searchUrl = searchURL;
            item.title = queueName;
            item.search_page = 0;
            item.page_count = 0;
            // The first converted track's cover becomes the preset image.
            item.strImgUrl = albums.get(0).albumArtURI;
            item.albumlist = albums;
            item.queueName = queueName + PresetModeItem.getLocalFormatTime();
            item.sourceType = "Tidal";
            item.isRadio = false;
            
            showPresetDialog(item);
        }
    }
    
    /**
     * Posts the icon change to the handler. STOPPED and PAUSED_PLAYBACK both show the pause
     * drawable, PLAYING shows the play drawable, and any other status leaves the icon as it is.
     */
    private void updatePlayButton(final String status_)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (status_.equals("STOPPED"))
                {
                    playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                }
                else if (status_.equals("PLAYING"))
                {
                    playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
                }
                else if (status_.equals("PAUSED_PLAYBACK"))
                {
                    playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                }
            }
        });
    }
    
    /**
     * Does nothing without a current device. If the device is playing one of this artist's top
     * tracks, STOPPED or PAUSED_PLAYBACK calls play and becomes PLAYING, and PLAYING calls pause
     * and becomes PAUSED_PLAYBACK. Otherwise the list starts from its first track.
     */
    private void togglePlayback()
    {
        DeviceItem dev = WAApplication.appInstance.currentDevice;
        if (dev == null)
        {
            return;
        }
        
        DeviceInfoExt ext = dev.devInfoExt;
        boolean currentPlayingAlbum = isCurrentAlbumPlaying();
        if (currentPlayingAlbum)
        {
            String status = ext.getDlnaPlayStatus();
            if (status.equals("STOPPED"))
            {
                WAApplication.appInstance.getPlayController().play();
                status = "PLAYING";
            }
            else if (status.equals("PLAYING"))
            {
                WAApplication.appInstance.getPlayController().pause();
                status = "PAUSED_PLAYBACK";
            }
            else if (status.equals("PAUSED_PLAYBACK"))
            {
                WAApplication.appInstance.getPlayController().play();
                status = "PLAYING";
            }
            
            // The new status is written to the device info locally and shown on the button at
            // once; a status outside the three is written and shown unchanged.
            ext.setDlnaPlayStatusByLocal(status);
            updatePlayButton(status);
        }
        else
        {
            playFromPosition(0);
        }
    }
    
    /**
     * True when any top track matches the device's current album info exactly on title, album and
     * artist; the first match ends the loop. The assignment below requires each
     * TiDalTracksBaseItem to be an AlbumInfo.
     */
    private boolean isCurrentAlbumPlaying()
    {
        DeviceItem dev = WAApplication.appInstance.currentDevice;
        if (dev == null)
        {
            return false;
        }
        
        boolean playingAlbum = false;
        DeviceInfoExt ext = dev.devInfoExt;
        
        List<TiDalTracksBaseItem> tracks = tracksList;
        // tracksList must be non-null here; refreshPlaybackState checks it before calling.
        int trackCount = tracks.size();
        for (int i = 0; i < trackCount; i++)
        {
            AlbumInfo info = tracks.get(i);
            if (ext.albumInfo.title.equals(info.title) && ext.albumInfo.album.equals(info.album) && ext.albumInfo.artist.equals(info.artist))
            {
                playingAlbum = true;
                break;
            }
        }
        
        return playingAlbum;
    }
    
    /**
     * Returns null when the fragment has no activity, before anything is inflated.
     */
    private View createHeaderView()
    {
        if (getActivity() == null)
        {
            return null;
        }
        
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_album_header_001, null);
        // The header is as wide as the screen and two fifths as tall, using integer division: a
        // 1080 px screen gives 1080 * 2 / 5 = 432 px.
        ViewGroup.LayoutParams lp = new AbsListView.LayoutParams(WAApplication.appInstance.screenWidth, (WAApplication.appInstance.screenWidth * 2) / 5);
        headerView.setLayoutParams(lp);
        
        headerImage = (ImageView) headerView.findViewById(R.id.vcontent_header_img);
        heartButton = (Button) headerView.findViewById(R.id.vheart);
        presetButton = (Button) headerView.findViewById(R.id.vpreset);
        playButton = (Button) headerView.findViewById(R.id.vplay);
        
        // INVISIBLE rather than GONE keeps the button's space in the header layout.
        if (AppConfig.hidePresetButton)
        {
            if (presetButton != null)
            {
                presetButton.setVisibility(Button.INVISIBLE);
            }
        }
        
        // This placeholder stays if there is no artist or if the image lookup fails.
        headerImage.setImageResource(R.drawable.sourcemanage_tidalhome_017);
        
        if (artistItem != null)
        {
        // The image URL is fetched first. On success it is stored in artistItem.imgUrl and handed
        // to Glide, and on failure the placeholder is set again.
        TidalApi.getArtistImage("" + artistItem.id, new TidalApi.StringResultCallback()
        {
            @Override
            public void onSuccess(final String res_)
            {
                if (handler == null)
                {
                    return;
                }
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        artistItem.imgUrl = res_;
                        loadHeaderImage(res_);
                    }
                });
            }
            
            @Override
            public void onFailure(Throwable arg0)
            {
                if (handler == null)
                {
                    return;
                }
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        headerImage.setImageResource(R.drawable.sourcemanage_tidalhome_017);
                    }
                });
            }
        });
        
        }
        heartButton.setVisibility(View.VISIBLE);
        if (AppConfig.hideFavoriteButton)
        {
            heartButton.setVisibility(View.INVISIBLE);
        }
        
        heartButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        // Listeners are attached even to hidden buttons, but an invisible view receives no
        // touches.
        presetButton.setOnClickListener(clickListener);
        
        return headerView;
    }
    
    private void loadHeaderImage(String imgUrl_)
    {
        // Glide is asked for a bitmap sized to the screen width by the width_150 dimension, with
        // the memory cache on and the source image cached on disk; one drawable serves as both
        // placeholder and error image.
        ImageLoadConfig.OverrideSize size = new ImageLoadConfig.OverrideSize(WAApplication.appInstance.screenWidth, (int)getResources().getDimension(R.dimen.width_150));
        ImageLoadConfig.Builder def = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true);
        ImageLoadConfig config = def.setPlaceHolderResId(R.drawable.sourcemanage_tidalhome_017)
                .setErrorResId(R.drawable.sourcemanage_tidalhome_017)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setSize(size).build();
        GlideMgtUtil.loadBitmap(getContext(), imgUrl_, config, new BitmapLoadingListener()
        {
            @Override
            public void onError()
            {
                // A failed load falls back to the default artwork through CoverLoader.
                CoverLoader.load(headerImage, getActivity(), R.drawable.sourcemanage_tidalhome_017);
            }
            
            @Override
            public void onSuccess(Bitmap bitmap_)
            {
                BitmapImageUtil.setBitmap(headerImage, bitmap_);
            }
        });
    }
    
    /**
     * Each non-null list becomes one section, in the fixed order Tracks, ALBUMS, EPSANDSINGLES,
     * COMPILATIONS, with mShowNum 3 for tracks and 4 for the rest. Elements are added to each
     * section's own mCurrList rather than sharing the field's list.
     */
    private void updateSections()
    {
        final List<TidalWhatsNewMainItem> items = new ArrayList<TidalWhatsNewMainItem>();
        
        if (tracksList != null)
        {
            TidalWhatsNewMainItem item0 = new TidalWhatsNewMainItem();
            item0.mShowNum = 3;
            item0.mTrackType = "Tracks";
            item0.mCurrList.addAll(tracksList);
            items.add(item0);
        }
        else
        {
            // Without top tracks the header is taken off the list; its play and preset buttons
            // work on tracksList.
            if (headerView != null)
            {
                listView.removeHeaderView(headerView);
            }
        }
        
        if (albumsList != null)
        {
            TidalWhatsNewMainItem item0 = new TidalWhatsNewMainItem();
            item0.mShowNum = 4;
            item0.mTrackType = "ALBUMS";
            item0.mCurrList.addAll(albumsList);
            items.add(item0);
        }
        
        if (epsAndSinglesList != null)
        {
            TidalWhatsNewMainItem item0 = new TidalWhatsNewMainItem();
            item0.mShowNum = 4;
            item0.mTrackType = "EPSANDSINGLES";
            item0.mCurrList.addAll(epsAndSinglesList);
            items.add(item0);
        }
        
        if (compilationsList != null)
        {
            TidalWhatsNewMainItem item0 = new TidalWhatsNewMainItem();
            item0.mShowNum = 4;
            item0.mTrackType = "COMPILATIONS";
            item0.mCurrList.addAll(compilationsList);
            items.add(item0);
        }
        
        // The adapter change is posted to the handler inside setAdapterItems, while the progress
        // UI is hidden right away.
        setAdapterItems(items);
        
        if (AppConfig.useCustomDialog) {
            dismissProgress();
        } else {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
        }
    }
    
    /**
     * Replaces all adapter data on the handler's thread, then refreshes the play icon and redraws
     * the list.
     */
    private void setAdapterItems(final List<TidalWhatsNewMainItem> items_)
    {
        if (handler == null)
        {
            return;
        }
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                adapter.setData(items_);
                adapter.notifyDataSetChanged();
                
                refreshPlaybackState();
            }
        });
    }
    
    /**
     * With top tracks and a device, the button shows the device status if one of these tracks is
     * playing, and STOPPED otherwise. With top tracks but no device it returns before redrawing
     * the adapter; in every other case a non-null adapter is redrawn.
     */
    public void refreshPlaybackState()
    {
        if (tracksList != null && tracksList.size() > 0)
        {
            DeviceItem dev = WAApplication.appInstance.currentDevice;
            if (dev == null)
            {
                return;
            }
            
            DeviceInfoExt ext = dev.devInfoExt;
            
            boolean currentPlayingAlbum = isCurrentAlbumPlaying();
            if (currentPlayingAlbum)
            {
                updatePlayButton(ext.getDlnaPlayStatus());
            }
            else
            {
                updatePlayButton("STOPPED");
            }
        }
        
        if (adapter == null)
        {
            return;
        }
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Requests the user's favorite artists, with image size 320x214 and the values 0 and 100, and
     * hands the reply to artistTracksCallback. Posting puts the request behind UI work already
     * queued on the handler.
     */
    private void loadArtistInfo()
    {
        if (handler == null)
        {
            return;
        }
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (category.equals("artists"))
                {
                    TidalApi.getUserFavorites(userInfo.userId, "artists", userInfo.sessionId,
                            "320x214", 0, 100, artistTracksCallback);
                }
            }
        });
    }
    
    /**
     * Receives the favorites list. A success recomputes isFavorite, and a failure keeps the
     * current value and only redraws the heart.
     */
    TidalApi.TracksCallback artistTracksCallback = new TidalApi.TracksCallback()
    {
        @Override
        public void onSuccess(String str_, int total_, final List<TiDalTracksBaseItem> items_)
        {
            if (handler == null)
            {
                return;
            }
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    isFavorite = isFavoriteInList(items_);
                    updateFavoriteIcon();
                }
            });
        }
        
        @Override
        public void onFailure(Throwable error_)
        {
            updateFavoriteIcon();
        }
    };
    
    /**
     * Nothing is shown or sent without an artist. Otherwise the progress UI is shown and a 15000
     * ms fallback is armed that hides it whether or not all four replies arrive.
     */
    private void loadArtistTracks()
    {
        if (artistItem == null)
        {
            return;
        }
        
        if (AppConfig.useCustomDialog) {
            progressItem.cxt = getActivity();
            progressItem.message = "";
            progressItem.visible = true;
            progressItem.bNavigationBackClick = true;
            progressItem.bAutoDefineDialog = true;
            showProgressDialog(progressItem);
        } else {
            WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("tidal_Please_wait"));
        }
        
        // 15 seconds timeout
        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                if (AppConfig.useCustomDialog) {
                    dismissProgress();
                } else {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            }
        }, 15000);
        
        setEmptyVisible(false);
        
        // All four requests share contentCallback, which tells them apart by the category string
        // passed back, for example "ALBUMS" fills albumsList.
        TidalApi.TracksCallback callback = contentCallback;
        
        // Reset before the requests go out; expectedCount matches the four getTracks calls below,
        // so the two must change together.
        receivedCount = 0;
        expectedCount = 4;
        
        // Tracks, Albums, EPs and Singles, Compilations
        TidalApi.getTracks("artists", "" + artistItem.id, "320x320", "Tracks", 0, 50, callback);
        // The three album-style sections ask for 160x160 images, against 320x320 for the top
        // tracks.
        TidalApi.getTracks("artists", "" + artistItem.id, "160x160", "ALBUMS", 0, 50, callback);
        TidalApi.getTracks("artists", "" + artistItem.id, "160x160", "EPSANDSINGLES", 0, 50, callback);
        TidalApi.getTracks("artists", "" + artistItem.id, "160x160", "COMPILATIONS", 0, 50, callback);
    }
    
    /**
     * The category parameter hides the field of the same name, so the comparisons below test the
     * request's type string, not "artists".
     */
    TidalApi.TracksCallback contentCallback = new TidalApi.TracksCallback()
    {
        @Override
        public void onSuccess(String category, int totalCount_, List<TiDalTracksBaseItem> tracks_)
        {
            // Counted before the handler check, so every reply, even one that returns early, moves
            // toward expectedCount.
            ++receivedCount;
            
            if (handler == null)
            {
                if (AppConfig.useCustomDialog) {
                    dismissProgress();
                } else {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
                return;
            }
            
            // Lists are stored here directly, without posting to the handler; only the later
            // adapter change is posted.
            if (category.equals("Tracks"))
            {
                tracksList = tracks_;
            }
            else if (category.equals("ALBUMS"))
            {
                albumsList = tracks_;
            }
            else if (category.equals("EPSANDSINGLES"))
            {
                epsAndSinglesList = tracks_;
            }
            else if (category.equals("COMPILATIONS"))
            {
                compilationsList = tracks_;
            }
            
            // Only a success can start the build. For example, if the replies arrive as success,
            // success, failure, success, the count reaches 4 on the last one and three sections
            // are built, leaving out the failed one.
            if (receivedCount >= expectedCount)
            {
                updateSections();
            }
        }

        @Override
        public void onFailure(Throwable error_)
        {
            // A failure counts as a reply but never calls updateSections; it hides the progress UI
            // and shows the empty view only when the adapter has no sections yet.
            ++receivedCount;
            
            if (handler == null)
            {
                if (AppConfig.useCustomDialog) {
                    dismissProgress();
                } else {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
                return;
            }
            
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (AppConfig.useCustomDialog) {
                        dismissProgress();
                    } else {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    }
                    if (adapter == null)
                    {
                        return;
                    }
                    
                    // Sections already on screen from earlier data keep the empty view hidden.
                    List<TidalWhatsNewMainItem> currItems = adapter.getData();
                    if (currItems != null && currItems.size() > 0)
                    {
                        setEmptyVisible(false);
                    }
                    else
                    {
                        setEmptyVisible(true);
                    }
                }
            });
        }
    };
    
    /**
     * Sends the whole top-track list as the play queue, starting at index pos_; nothing happens
     * when tracksList is null or empty. Tracks that convert to null are left out of the queue.
     */
    private void playFromPosition(int pos_)
    {
        if (tracksList != null && tracksList.size() > 0)
        {
            int size = tracksList.size();
            List<AlbumInfo> tracks = new ArrayList<AlbumInfo>();
            for (int i = 0; i < size; i++)
            {
                AlbumInfo info = TiDalTracksBaseItem.covert2AlbumInfo(tracksList.get(i));
                if (info != null)
                {
                    tracks.add(info);
                }
            }

            // The queue is named after the title view, which initViews set to the artist name.
            String queueTitle = titleView.getText().toString();
            String searchURL = TidalUrlBuilder.buildSearchUrl("artists", "" + artistItem.id, 0, 50);
            
            SourceItemBase sourceItem = new SourceItemBase();
            sourceItem.Name = queueTitle;
            sourceItem.Source = "Tidal";
            sourceItem.SearchUrl = searchURL;
            sourceItem.isRadio = false;
            
            // User info is read here without userKey, unlike initViews. A msg of "Auto_Define"
            // marks the source as logged in with that user id; anything else, including no user,
            // marks it as logged out.
            TiDalGetUserInfoItem uinfo = TidalUserManager.getInstance().getUserInfo();
            if (uinfo != null && uinfo.msg != null && uinfo.msg.equals("Auto_Define"))
            {
                sourceItem.isLogin = 1;
                sourceItem.userID = uinfo.userId;
            }
            else
            {
                sourceItem.isLogin = 0;
            }

            PlayService.play(sourceItem, tracks, pos_);
            onPlayStarted();
        }
    }
    
    /**
     * Posts to the handler so any callback can call it; the heart shows the selected drawable when
     * isFavorite is true and the default one otherwise.
     */
    private void updateFavoriteIcon()
    {
        if (handler == null)
        {
            return;
        }
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (isFavorite)
                {
                    heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);
                }
                else
                {
                    heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_default);
                }
            }
        });
    }
    
    /**
     * Returns true at the first favorite whose Singer_ID equals the artist id, compared with ==,
     * and false for a null or empty list. With artist id 42 and favorites whose Singer_ID values
     * are 7 and 42, the second entry returns true.
     */
    private boolean isFavoriteInList(List<TiDalTracksBaseItem> items_)
    {
        currentTracks = items_;
        if (currentTracks == null)
        {
            return false;
        }
        
        int itemCount = currentTracks.size();
        for (int i = 0; i < itemCount; i++)
        {
            TiDalTracksBaseItem track = currentTracks.get(i);
            
            if (category.equals("artists") && artistItem.id == track.Singer_ID)
            {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * After the base class handles the message, a fragment-hide menu message posts the adapter's
     * current sections again, which also refreshes the play icon through refreshPlaybackState.
     */
    @Override public void update(Observable observable, Object data)
    {
        super.update(observable, data);
        
        if (data instanceof MessageMenuObject)
        {
            MessageMenuObject menuObject = (MessageMenuObject) data;
            if (menuObject.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE)
            {
                if (adapter != null)
                {
                    setAdapterItems(adapter.getData());
                }
            }
        }
    }
    
    private void initData()
    {
    }
}
