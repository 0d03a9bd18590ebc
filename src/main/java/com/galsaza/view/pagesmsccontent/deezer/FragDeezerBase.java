/*
 * Base fragment for Deezer browsing pages that drives an item options popup and carries out its
 * menu actions against the Deezer API and the playing device. A page calls watchFavoriteStatus or
 * showEntryAt for an entry. That entry's action list decides which menu rows updateMenuState
 * shows, and onMenuClick dispatches the chosen row to favorite, playlist, queue or detail handlers
 * that read the selected item from optionsDialog. Favorite requests retry through their callbacks
 * and fall back to loginAndRun after repeated errors. A shared Handler carries UI work posted from
 * callbacks and timed loading-indicator hides, and onDestroyView clears it.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PTRScrollView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResources;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.action.deezer.DeezerAccountManager;
import com.galsaza.action.deezer.DeezerApi;
import com.galsaza.action.deezer.DeezerLoginAction;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.galsaza.model.tidal.obervable.MessageData;
import com.galsaza.model.tidal.obervable.MessageItem;
import com.galsaza.model.tidal.obervable.MessageType;
import com.galsaza.service.DeviceService;
import com.galsaza.service.PlayService;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import config.AppConfig;
import config.ThemeColors;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragDeezerBase extends FragTabBackBase {
    private final String TAG = getClass().getSimpleName();
    /**
     * When true, showEntryAt makes menu row 8 visible after updateMenuState has hidden it;
     * setMenuVisible can still keep it hidden through the app config.
     */
    protected boolean needsRefresh;
    /**
     * Pull-to-refresh views a subclass may assign; onActivityCreated configures whichever of the
     * three are non-null by then.
     */
    protected PTRListView listView;
    protected PTRGridView gridView;
    protected PTRScrollView scrollView;
    /**
     * Created with the looper of the thread that builds the fragment. Callbacks post UI work here,
     * and onDestroyView drops everything still pending, including delayed loading-indicator hides.
     */
    protected Handler handler = new Handler();
    protected Resources resources = WAApplication.appInstance.getResources();
    /**
     * Latest favorite-status request; watchFavoriteStatus cancels it before starting another, so
     * only the newest reply can reach showEntryAt.
     */
    private FavoriteStatusCallback favoriteCallback;
    /**
     * Index of the entry whose favorite status was last requested; -1 until watchFavoriteStatus
     * runs. Replies carrying any other index are ignored.
     */
    protected int currentIndex = -1;
    /** Set while the page picks an alarm's music (hosted by AlarmMusicSelectActivity) instead of playing. */
    protected boolean alarmMode;

    /** After a play: the host shows (or hides) its play view. */
    protected void showPlayView(boolean show) {
        // Only the pager activity has a play view; other hosts ignore the call.
        if (getActivity() instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity) getActivity()).showPlayView(show);
        }
    }

    /**
     * Opens the album page for the selected item in optionsDialog. Nothing happens unless the item
     * is a DeezerAlbumInfo whose entry has an album. The popup is dismissed only when the page is
     * actually opened, and the new fragment goes on the back stack so Back returns here.
     */
    protected void showAlbumDetail(){
        if(!isOperationAllowed())return;
        if(optionsDialog.albumList.get(optionsDialog.selectedIndex)!=null) {
            AlbumInfo albumInfo = optionsDialog.albumList.get(optionsDialog.selectedIndex);

            if(albumInfo instanceof  DeezerAlbumInfo){
                DeezerAlbumInfo daInfo = (DeezerAlbumInfo)albumInfo;

                if(daInfo.deezerEntry!=null){
                    if(daInfo.deezerEntry.album!=null){
                        if (optionsDialog != null && optionsDialog.isShowing()) {
                            optionsDialog.dismiss();
                        }
                        FragDeezerAlbumDetail frag = new FragDeezerAlbumDetail();
                        frag.setAlbum(daInfo.deezerEntry.album);
                        replaceFragment(getActivity(), R.id.vfrag, frag, true);
                    }
                }
            }
        }
    }

    /**
     * Same checks as showAlbumDetail, but it opens the artist page and needs the entry's artist to
     * be set.
     */
    protected void showArtistDetail(){
        if(!isOperationAllowed())return;
        if(optionsDialog.albumList.get(optionsDialog.selectedIndex)!=null) {
            AlbumInfo albumInfo = optionsDialog.albumList.get(optionsDialog.selectedIndex);

            if(albumInfo instanceof  DeezerAlbumInfo){
                DeezerAlbumInfo daInfo = (DeezerAlbumInfo)albumInfo;

                if(daInfo.deezerEntry!=null){
                    if(daInfo.deezerEntry.artist!=null){
                        if (optionsDialog != null && optionsDialog.isShowing()) {
                            optionsDialog.dismiss();
                        }
                        FragDeezerArtistDetail frag = new FragDeezerArtistDetail();
                        frag.setArtist(daInfo.deezerEntry.artist);
                        replaceFragment(getActivity(), R.id.vfrag, frag, true);
                    }
                }
            }
        }
    }

    /**
     * Puts the selected track into the device's current queue. It needs a current device whose
     * DLNA play medium names a song list (network or local), a DeezerAlbumInfo item and a stream
     * URL; otherwise it only shows a toast or closes the popup. The queue is fetched
     * asynchronously, so the popup closes right after the request is sent, while the loading
     * indicator stays up until a callback hides it.
     */
    protected void appendToQueue(){
        if(!isOperationAllowed())return;
        final DeviceItem currentDevice = WAApplication.appInstance.currentDevice;
        // Same song-list test that updateMenuVisibility uses to enable menu row 5.
        if (currentDevice != null && (currentDevice.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK")
                || currentDevice.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL"))) {

            final AlbumInfo track =  optionsDialog.albumList.get(optionsDialog.selectedIndex);
            // Items of any other type are ignored silently, apart from closing the popup.
            if(!(track instanceof  DeezerAlbumInfo)){
                if (optionsDialog != null && optionsDialog.isShowing()) {
                    optionsDialog.dismiss();
                }
                return;
            }
            final AlbumInfo currentTrack = WAApplication.appInstance.currentDevice.devInfoExt.getAlbumInfo();
            final DeezerAlbumInfo daInfo = (DeezerAlbumInfo)track;
            final DeezerEntry item = daInfo.deezerEntry;

            // A null streamUrl marks a track that cannot be played; it goes to the not-available
            // branch below.
            if(item!=null && item.streamUrl!=null) {
                // Compares title, album and artist with the device's now-playing info. When all
                // three match, the track is already playing, so the queue is left unchanged and a
                // toast says so.
                if (currentTrack.title.equals(daInfo.title) &&
                        currentTrack.album.equals(daInfo.album) &&
                        currentTrack.artist.equals(daInfo.artist)) {
                    String content = SkinResources.getString(WAApplication.appInstance, 0, "deezer_The_music_is_playing");
                    WAApplication.appInstance.showToast(getActivity(), true, content);

                    if (optionsDialog != null && optionsDialog.isShowing()) {
                        optionsDialog.dismiss();
                    }
                    return;
                }
                // The loading indicator stays shown until one of the queue callbacks below hides
                // it.
                WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString(WAApplication.appInstance,0,  "deezer_Please_wait"));

                PlayService.getCurrentQueue(new DeviceService.QueueCallback() {
                    @Override
                    public void onSuccess(SourceCurrentQueueItem sourceCurrentQueueItem) {
                        // The inherited albumList is refilled with the device's queue, replacing
                        // whatever the page held before.
                        if (albumList != null) {
                            albumList.clear();
                        }

                        for (int i = 0; i < sourceCurrentQueueItem.tracksList.size(); i++) {
                            AlbumInfo item = sourceCurrentQueueItem.tracksList.get(i);
                            albumList.add(item);
                        }

                        // With an empty current queue, the track is simply added below.
                        if(albumList == null){
                            WAApplication.appInstance.showLoading(getActivity(), false, null);
                            return;
                        }
                        // location is advanced once per non-matching entry, so on a match it holds
                        // the 1-based queue position. With no match it ends one past the last
                        // entry and is not used.
                        int location = 1;
                        boolean inQueue = false;
                        for(AlbumInfo info : albumList){
                            // A queue entry matches on equal title and album, plus either an equal
                            // artist or an equal creator.
                            if(info.title.equals(track.title)
                                    && info.album.equals(track.album)
                                    && (info.artist.equals(track.artist) ||  info.creator.equals(track.creator))){
                                inQueue = true;
                                break;
                            }
                            location ++;
                        }

                        // Target source for addTrack: the device's current queue, with an empty
                        // source and search URL, and not a radio.
                        final SourceItemBase sourceItemBase = new SourceItemBase();
                        sourceItemBase.Name = "CurrentQueue";
                        sourceItemBase.Source = "";
                        sourceItemBase.SearchUrl = "";
                        sourceItemBase.isRadio = false;
                        if (!inQueue) {
                            // addTrack receives 1 for the new entry; the success toast then
                            // reports it as next to play, followed by its Deezer title.
                            PlayService.addTrack(sourceItemBase, track, 1, new ServiceCallback() {
                                @Override
                                public void onSuccess(final Map map) {
                                    WAApplication.appInstance.showLoading(getActivity(), false, null);

                                    String content = SkinResources.getString(WAApplication.appInstance, 0, "deezer_Next_To_Play") + " " + daInfo.deezerEntry.title;
                                    WAApplication.appInstance.showToast(getActivity(), true, content);
                                }
                                @Override
                                public void onFailure(Throwable throwable) {
                                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                                    WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString(WAApplication.appInstance,0, "deezer_Append_song_failed"));
                                }
                            });
                        } else {
                            // The track is already in the current queue, so it is first taken
                            // out at its position and then added again. location is 1-based: in
                            // a queue of A, B, C with the track matching B, location is 2.
                            PlayService.removeQueueTracks(location, location, new ServiceCallback() {
                                @Override
                                public void onSuccess(final Map map) {
                                    // The track is re-added only after the removal succeeds, so it
                                    // is not queued twice; if removal fails, nothing is added.
                                    PlayService.addTrack(sourceItemBase, track, 1, new ServiceCallback() {
                                        @Override
                                        public void onSuccess(final Map map) {
                                            WAApplication.appInstance.showLoading(getActivity(), false, null);

                                            String content = SkinResources.getString(WAApplication.appInstance,0,  "deezer_Next_To_Play") + " " + daInfo.deezerEntry.title;
                                            WAApplication.appInstance.showToast(getActivity(), true, content);
                                        }
                                        @Override
                                        public void onFailure(Throwable throwable) {
                                            WAApplication.appInstance.showLoading(getActivity(), false, null);
                                            WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString(WAApplication.appInstance, 0, "deezer_Append_song_failed"));
                                        }
                                    });
                                }
                                @Override
                                public void onFailure(Throwable throwable) {
                                    // The error path posts to handler, so the loading hide and the
                                    // toast run on the handler's thread.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            WAApplication.appInstance.showLoading(getActivity(), false, null);
                                            WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString(WAApplication.appInstance, 0,  "deezer_Append_song_failed"));
                                        }
                                    });

                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        // Same posted cleanup when the queue itself could not be fetched.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                WAApplication.appInstance.showLoading(getActivity(), false, null);
                                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString(WAApplication.appInstance, 0, "deezer_Append_song_failed"));
                            }
                        });

                    }
                });

                // Runs right after the queue request is issued, before any of its callbacks.
                if (optionsDialog != null && optionsDialog.isShowing()) {
                    optionsDialog.dismiss();
                }

            }
            //not available track
            else
                {
                    String content = SkinResources.getString(WAApplication.appInstance, 0, "deezer_This_track_is_not_available_");
                    WAApplication.appInstance.showToast(getActivity(), true, content);
                    if (optionsDialog != null && optionsDialog.isShowing()) {
                        optionsDialog.dismiss();
                    }
                return;
            }
        } else {
            // Reached when there is no current device or its play medium names neither kind of
            // song list.
            String content = SkinResources.getString(WAApplication.appInstance,0,  "deezer_Unable_to_complete_this_operation");
            WAApplication.appInstance.showToast(getActivity(), true, content);
            if (optionsDialog != null && optionsDialog.isShowing()) {
                optionsDialog.dismiss();
            }
        }
    }

    /**
     * Finds the first action whose name contains favorite.remove and requests its URL. The reply's
     * message becomes a toast through FavoriteOptionCallback, which retries on error. The popup
     * closes whenever the item has a non-empty action list, even if no action matches; with no
     * actions it stays open.
     */
    protected void removeFromFavorites(){
        if(!isOperationAllowed())return;
        if(optionsDialog.albumList.get(optionsDialog.selectedIndex)!=null) {
            AlbumInfo albumInfo = optionsDialog.albumList.get(optionsDialog.selectedIndex);

            if(albumInfo instanceof  DeezerAlbumInfo){
                DeezerAlbumInfo daInfo = (DeezerAlbumInfo)albumInfo;

                if(daInfo.deezerEntry!=null){
                    if(daInfo.deezerEntry.actions != null && daInfo.deezerEntry.actions.size() != 0) {
                        for (int i = 0; i < daInfo.deezerEntry.actions.size(); i++) {
                            DeezerEntry entry = daInfo.deezerEntry.actions.get(i);
                            if (entry.action.contains("favorite.remove")) {
                                String url = entry.url;
                                DeezerApi.fetchEntry(url, new FavoriteOptionCallback(url));
                                break;
                            }
                        }

                        if (optionsDialog != null && optionsDialog.isShowing()) {
                            optionsDialog.dismiss();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected int getTabCount() {
        // Fixed tab count reported to the superclass.
        return 2;
    }

    public void onPageReset() {

    }

    /**
     * Also used by update when a login status message reports failure.
     */
    protected void dismissPopup(){
        if (optionsDialog != null && optionsDialog.isShowing()) {
            optionsDialog.dismiss();
        }
    }

    @Override
    public void initPageView(View view) {
        super.initPageView(view);
    }

    /**
     * Shows loading in two places: the pager activity's own indicator, set to flag, and the
     * app-wide loading dialog. The dialog is shown only when flag is true and hides itself 3000 ms
     * later; passing false clears the activity indicator but leaves the dialog to its timer. Does
     * nothing without an activity.
     */
    protected void setLoading(boolean flag){
        if(getActivity()!=null){
            if(getActivity() instanceof MusicContentPagersActivity){
                ((MusicContentPagersActivity)getActivity()).setLoadingVisible(flag);
            }
            if(flag) {
                WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString(WAApplication.appInstance, 0, "deezer_Loading____"));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    }
                }, 3000);
            }
        }
    }

    /**
     * Configures each pull-to-refresh view a subclass assigned before this point: scroll handling
     * on, pulling enabled at both ends, and the loading text themed to the primary text colour at
     * size 14. The proxy is taken with (false, true), which selects only the end loading layout.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (listView != null) {
            listView.setJustScrolling(true);
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            listView.getLoadingLayoutProxy(false,true).setLoadingTextColor(ColorStateList.valueOf(ThemeColors.textColorPrimary));
            listView.getLoadingLayoutProxy(false,true).setLoadingTextSize(14);
        }

        if (gridView != null) {
            gridView.setJustScrolling(true);
            gridView.setMode(PullToRefreshBase.Mode.BOTH);
            gridView.getLoadingLayoutProxy(false,true).setLoadingTextColor(ColorStateList.valueOf(ThemeColors.textColorPrimary));
            gridView.getLoadingLayoutProxy(false,true).setLoadingTextSize(14);
        }

        if (scrollView != null) {
            scrollView.setJustScrolling(true);
            scrollView.setMode(PullToRefreshBase.Mode.BOTH);
            scrollView.getLoadingLayoutProxy(false,true).setLoadingTextColor(ColorStateList.valueOf(ThemeColors.textColorPrimary));
            scrollView.getLoadingLayoutProxy(false,true).setLoadingTextSize(14);
        }
    }

    /**
     * Loads the transition animation itself so it can hook the end of the slide-in set by the
     * four-argument replaceFragment. When the entering animation is frag_left_in,
     * onAnimationFinished runs after it ends. With no animation id the default handling applies,
     * and the fade overload never triggers the hook.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (nextAnim == 0) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }

        Animation a = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        if (enter && a != null && nextAnim == R.anim.frag_left_in) {
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    onAnimationFinished();
                }
            });
        }
        return a;
    }
    /**
     * Empty hook for subclasses, called after the entering frag_left_in animation ends.
     */
    protected void onAnimationFinished() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending runnables, including delayed loading hides and posted callback work, so
        // none of them act on this fragment after its view is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Menu rows by index: 0 add favorite, 1 remove favorite, 2 add to playlist, 3 remove from
     * playlist, 4 delete playlist, 5 append to queue, 6 artist page, 7 album page. Other indexes,
     * such as 8, get only the superclass handling.
     */
    @Override
    protected void onMenuClick(int index) {
        super.onMenuClick(index);
        if (index == 0) {
            addToFavorites();
        } else if (index == 1) {
            removeFromFavorites();
        } else if (index == 2) {
            addToPlaylist();
        } else if (index == 3) {
            removeFromPlaylist();
        } else if (index == 4) {
            deletePlaylist();
        } else if (index == 5) {
            appendToQueue();
        } else if (index == 6) {
            showArtistDetail();
        } else if (index == 7) {
            showAlbumDetail();
        }
    }

    /**
     * Empty here, as is removeFromPlaylist below; pages that list playlists can override them for
     * rows 4 and 3.
     */
    protected void deletePlaylist(){

    }

    protected void removeFromPlaylist(){
    }

    /**
     * Observer callback for app messages. Only Deezer login status items are handled, and the work
     * is posted to handler. A failed login closes the popup; a successful one passes the status
     * text to onLoginMessage.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if(!(data instanceof MessageItem))return;
        MessageItem item = (MessageItem)data;
        if(item.getType() == MessageType.Type_Deezer_Login_Status){
            final MessageData status = item.getMessage();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(!status.success){
                        dismissPopup();
                    } else {
                        onLoginMessage(status.content);
                    }
                }
            });

        }
    }

    /**
     * The default reaction only closes the popup; subclasses can override it to react to a
     * completed login.
     */
    protected void onLoginMessage(String message){
        if (optionsDialog != null && optionsDialog.isShowing()) {
            optionsDialog.dismiss();
        }
    }

    /**
     * Used as both the placeholder and the error image by loadImage; subclasses can return another
     * drawable.
     */
    protected int getPlaceholderResId(){
        return R.drawable.defaultrahpsodyartwork_deezer_002;
    }

    /**
     * Row 5 is requested visible, but setMenuVisible always hides row 5, so only its enabled flag
     * really changes here. It is enabled when the device's play medium names a song list, and
     * disabled otherwise or when there is no device.
     */
    protected void updateMenuVisibility(){
        setMenuVisible(true, 5);
        final DeviceItem currentDevice = WAApplication.appInstance.currentDevice;
        if (currentDevice != null && (currentDevice.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK")
                || currentDevice.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL"))) {
            setMenuEnabled(5, true);
        } else {
            setMenuEnabled(5, false);
        }
    }

    /**
     * Same lookup as removeFromFavorites, but it uses the first action whose name contains
     * favorite.insert.
     */
    protected void addToFavorites(){
        if(!isOperationAllowed())return;
        if(optionsDialog.albumList.get(optionsDialog.selectedIndex)!=null) {
            AlbumInfo albumInfo = optionsDialog.albumList.get(optionsDialog.selectedIndex);

            if(albumInfo instanceof  DeezerAlbumInfo){
                DeezerAlbumInfo daInfo = (DeezerAlbumInfo)albumInfo;

                if(daInfo.deezerEntry!=null){
                    if(daInfo.deezerEntry.actions != null && daInfo.deezerEntry.actions.size() != 0) {
                        for (int i = 0; i < daInfo.deezerEntry.actions.size(); i++) {
                            DeezerEntry entry = daInfo.deezerEntry.actions.get(i);
                            if (entry.action.contains("favorite.insert")) {
                                String url = entry.url;
                                DeezerApi.fetchEntry(url, new FavoriteOptionCallback(url));
                                break;
                            }
                        }

                        if (optionsDialog != null && optionsDialog.isShowing()) {
                            optionsDialog.dismiss();
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the add-to-playlist page with the first action whose name contains playlist.insert.
     * The page receives the whole action entry, not just its URL, and the URL is logged.
     */
    protected void addToPlaylist(){
        if(!isOperationAllowed())return;
        if(optionsDialog.albumList.get(optionsDialog.selectedIndex)!=null) {
            AlbumInfo albumInfo = optionsDialog.albumList.get(optionsDialog.selectedIndex);

            if(albumInfo instanceof  DeezerAlbumInfo){
                DeezerAlbumInfo daInfo = (DeezerAlbumInfo)albumInfo;

                if(daInfo.deezerEntry!=null){
                    if(daInfo.deezerEntry.actions != null && daInfo.deezerEntry.actions.size() != 0) {
                        for (int i = 0; i < daInfo.deezerEntry.actions.size(); i++) {
                            DeezerEntry entry = daInfo.deezerEntry.actions.get(i);
                            if (entry.action.contains("playlist.insert")) {
                                FragDeezerAddToPlaylist frag = new FragDeezerAddToPlaylist();
                                frag.setPlaylist(entry);
                                AppLogger.info("ACME-UI", "Deezer add to playlist:" + entry.url);
                                replaceFragment(getActivity(), R.id.vfrag, frag, true);
                                break;
                            }
                        }

                        if (optionsDialog != null && optionsDialog.isShowing()) {
                            optionsDialog.dismiss();
                        }
                    }
                }
            }
        }
    }

    /**
     * Changes nothing when the operation guard refuses or when optionItems has no item for menuId.
     */
    protected void setMenuEnabled(int menuId, boolean bEnable) {
        if(!isOperationAllowed())return;
        if (optionItems.get(menuId) != null){
            optionItems.get(menuId).bEnable = bEnable;
        }
    }

    /**
     * Sets the visibility flag of each listed row that exists in optionItems. A null varargs array
     * or a refused guard leaves every row unchanged.
     */
    protected void setMenuVisible(boolean bVisible, int... menuIds) {
        if(!isOperationAllowed())return;
        if (menuIds == null) return;
        for (int i = 0; i < menuIds.length; i++) {
            int menuId = menuIds[i];
            if (optionItems.get(menuId) != null) {
                // item 5 is always hidden, item 8 depends on the app config
                if (menuId == 5 || menuId == 8 && (AppConfig.hideDeezerExtraMenu || !AppConfig.deezerExtraMenuEnabled)) {
                    bVisible = false;
                }
                optionItems.get(menuId).bVisible = bVisible;
            }
        }
    }

    /**
     * Replaces the content of layoutId with newFragment using the slide animations. Using
     * frag_left_in as the enter animation is what makes onCreateAnimation call onAnimationFinished
     * on the new page. With addToBackStack, Back restores the previous fragment. Returns without
     * acting when the activity or its fragment manager is null.
     */
    public static void replaceFragment(FragmentActivity activity, int layoutId, Fragment newFragment, boolean addToBackStack) {
        if (activity == null) {
            return;
        }

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.frag_left_in, R.anim.frag_left_out);
        if (transaction == null) {
            return;
        }

        transaction.replace(layoutId, newFragment);
        if (addToBackStack)
            transaction.addToBackStack(null);
        // commit schedules the transaction instead of running it at once.
        transaction.commit();
    }

    /**
     * Same as the other overload, but it uses the fade animations only when fade is true and no
     * custom animation otherwise. Neither case triggers onAnimationFinished.
     */
    public static void replaceFragment(FragmentActivity activity, int layoutId, Fragment newFragment, boolean addToBackStack, boolean fade) {
        if (activity == null) {
            return;
        }

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fade)
            transaction.setCustomAnimations(R.anim.frag_fade_in, R.anim.frag_fade_out);
        if (transaction == null) {
            return;
        }

        transaction.replace(layoutId, newFragment);
        if (addToBackStack)
            transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Opens the options popup for one entry. The entry is converted to a DeezerAlbumInfo and
     * wrapped in a one-element list handed to setAlbumList with index 0, and its actions decide
     * the visible rows. entries must be non-null and index must lie within its bounds.
     */
    protected void showEntryAt(List<DeezerEntry> entries, int index){
        if(entries!=null && entries.get(index)!=null){
            DeezerEntry currEntry = entries.get(index);
            DeezerAlbumInfo di = DeezerAlbumInfo.convert(currEntry);
            List<AlbumInfo> list = Arrays.asList(new AlbumInfo[]{di});
            setAlbumList(list, 0);
            updateMenuState(currEntry.actions);
            // updateMenuState always hides row 8, so it is turned back on here only for pages that
            // set needsRefresh.
            if(needsRefresh){
                setMenuVisible(true, 8);
            }
            showOptionsPopup(rootView);
        }
    }

    /**
     * Shows the empty-state layout when isEmpty is true and hides it otherwise. The hint is set
     * only when noneDataHint is non-empty; an empty hint keeps whatever text the view already had.
     */
    protected void showEmptyView(View parentView, boolean isEmpty, String noneDataHint) {
        RelativeLayout itemsEmpty = (RelativeLayout) parentView.findViewById(R.id.emtpy_layout);
        itemsEmpty.setBackgroundColor(ThemeColors.contentBgColor);
        if (itemsEmpty == null )return;
        itemsEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        TextView title = (TextView) parentView.findViewById(R.id.emtpy_textview);
        if (title != null && !StringUtils.isEmpty(noneDataHint)){
            title.setTextColor(ThemeColors.textColorPrimary);
            title.setText(noneDataHint);
        }
    }

    /**
     * Fetches the entry's URL to learn its current favorite actions before showing its popup;
     * entries without a URL are skipped. currentIndex is recorded and the previous callback
     * cancelled, so when items 2 and then 5 are opened in quick succession, only the reply for 5
     * reaches showEntryAt.
     */
    protected void watchFavoriteStatus(List<DeezerEntry> entries ,int index){
        if(entries!=null && entries.get(index)!=null &&
                !StringUtils.isEmpty(entries.get(index).url)) {
            currentIndex = index;
            if(favoriteCallback!=null){
                favoriteCallback.setCancelled(true);
            }
            favoriteCallback = new FavoriteStatusCallback(entries.get(index).url, index, entries);
            DeezerApi.fetchEntry(entries.get(index).url, favoriteCallback);
        }
    }

    /**
     * With flag true, shows the app loading dialog with text and hides it after delay
     * milliseconds, unless onDestroyView clears the handler first. With flag false, hides it at
     * once.
     */
    protected void showLoading(String text, boolean flag, long delay) {
        if (flag) {
            WAApplication.appInstance.showLoading(getActivity(), true, text);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            }, delay);
        } else {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
        }
    }

    /**
     * Replaces the favorite actions of to with those of from and leaves its other actions in
     * place; the list of to is changed and returned. The removal walks backwards so deleting does
     * not shift entries still to be checked. Example: to has [playlist.insert, favorite.insert]
     * and from has [favorite.remove]; the result is [playlist.insert, favorite.remove]. If either
     * list is null or empty, to comes back unchanged.
     */
    private static DeezerEntry mergeFavoriteEntries(DeezerEntry to, DeezerEntry from){
        if(to.actions == null || to.actions.size() == 0) return to;
        if(from.actions == null || from.actions.size() == 0) return to;
        for(int i=to.actions.size()-1; i>=0; i--){
            DeezerEntry current = to.actions.get(i);
            if(current.action.toLowerCase().contains("favorite.insert") ||
                    current.action.toLowerCase().contains("favorite.remove")){
                to.actions.remove(i);
            }
        }
        for(int j=0; j<from.actions.size(); j++){
            DeezerEntry current = from.actions.get(j);
            if(current.action.toLowerCase().contains("favorite.insert") ||
                    current.action.toLowerCase().contains("favorite.remove")){
                to.actions.add(current);
            }
        }
        return to;
    }

    /**
     * Run by loginAndRun once the device reports a signed-in Deezer user.
     */
    interface DeezerLoginCallback{
        void onSuccess();
    }

    /**
     * Reply handler for watchFavoriteStatus. It keeps the list and index so the fetched favorite
     * actions can be merged into the entry being shown.
     */
    class FavoriteStatusCallback implements DeezerApi.ResultCallback<DeezerEntry>{
        private String url;
        private int retryCount = 0;
        private List<DeezerEntry> entries;
        private int index;
        private boolean cancelled;

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

        public FavoriteStatusCallback(String url, int index, List<DeezerEntry> entries){
            this.url = url;
            this.index = index;
            this.entries = entries;
        }

        @Override
        public void onSuccess(DeezerEntry deezerEntry) {
            // A null reply is ignored, with neither a retry nor a counter reset.
            if(deezerEntry ==null)return;
            retryCount = 0;
            // The reply is dropped if the popup exists but is closed, if another index has been
            // watched since, or if a newer request cancelled this one.
            if(optionsDialog!=null && !optionsDialog.isShowing()) return;
            if(currentIndex!=index) return;
            if(cancelled) return;
            // The merge changes dst in place; set then stores the same object back at its index.
            DeezerEntry dst = entries.get(index);
            mergeFavoriteEntries(dst, deezerEntry);
            entries.set(index, dst);
            showEntryAt(entries, index);
        }

        @Override
        public void onError(Throwable e) {
            // Errors 1 to 3 retry the same URL with this callback. The 4th error in a row
            // (retryCount 4 > 3) stops retrying and asks the device for its login instead. A
            // success resets the count.
            retryCount ++;
            if(retryCount > 3){
                AppLogger.info("ACME-UI", "Deezer FragDeezerBase中获取Favorite状态失败超过3次");
                loginAndRun(null);
            } else {
                if(!StringUtils.isEmpty(this.url)){
                    DeezerApi.fetchEntry(this.url, this);
                }
            }
        }
    }

    /**
     * Reply handler for favorite add and remove requests. It shows the service's message as a
     * toast and uses the same retry rule as FavoriteStatusCallback.
     */
    class FavoriteOptionCallback implements DeezerApi.ResultCallback<DeezerEntry>{
        private String url;
        private int retryCount = 0;

        public FavoriteOptionCallback(String url){
            this.url = url;
        }
        @Override
        public void onSuccess(DeezerEntry deezerEntry) {
            if(deezerEntry ==null)return;
            retryCount = 0;
            WAApplication.appInstance.showToast(getActivity(), true, deezerEntry.message);
        }

        @Override
        public void onError(Throwable e) {
            retryCount++;
            if(retryCount > 3){
                AppLogger.info("ACME-UI", "Deezer FragDeezerBase中favoriteOption失败超过3次");
                loginAndRun(null);
            } else {
                if(!StringUtils.isEmpty(this.url)){
                    DeezerApi.fetchEntry(this.url, this);
                }
            }
        }
    }

    /**
     * Shows rows 0 to 4 according to the action names, lower-cased and matched by substring, and
     * hides row 8. Each action sets at most one flag, tested in the order shown. With no actions,
     * rows 0 to 4 and 8 are all hidden. Rows 5 to 7 are not touched.
     */
    protected void updateMenuState(List<DeezerEntry> actions){
        if(actions==null || actions.size() == 0){
            setMenuVisible(false, 0,1,2,3,4,8);
            return;
        }
        boolean bAddToFavorites = false;
        boolean bRemoveFromFavorites = false;
        boolean bAddToPlaylist = false;
        boolean bRemoveFromPlaylist = false;
        boolean bDeletePlaylist = false;
        for(int i=0; i<actions.size(); i++){
            DeezerEntry current = actions.get(i);
            if(current.action.toLowerCase().contains("favorite.insert")){
                bAddToFavorites =true;
            } else if(current.action.toLowerCase().contains("favorite.remove")){
                bRemoveFromFavorites = true;
            } else if(current.action.toLowerCase().contains("playlist.insert")){
                bAddToPlaylist = true;
            } else if(current.action.toLowerCase().contains("playlist.remove")){
                bRemoveFromPlaylist = true;
            } else if(current.action.toLowerCase().contains("playlist.delete")){
                bDeletePlaylist = true;
            }
        }
        setMenuVisible(bAddToFavorites, 0);
        setMenuVisible(bRemoveFromFavorites, 1);
        setMenuVisible(bAddToPlaylist, 2);
        setMenuVisible(bRemoveFromPlaylist, 3);
        setMenuVisible(bDeletePlaylist, 4);
        setMenuVisible(false, 8);
    }

    /**
     * Asks the device, through DeezerLoginAction, for its Deezer login. Only an Auto_Define reply
     * saves the user and runs callback; a timeout, not-logged-in or an error is only logged, so
     * callback never runs for them. The retry paths pass null, so for them this only refreshes the
     * saved user.
     */
    protected void loginAndRun(final DeezerLoginCallback callback){
        DeezerLoginAction.getInstance().login("Deezer",
                new DeezerLoginAction.LoginResultCallback() {
                    @Override
                    public void onSuccess(DeezerUserInfoItem userInfo) {
                        AppLogger.info("ACME-UI", "Deezer 从盒子获取用户信息成功！！！");
                        if (userInfo.msg.equals("Auto_Define")) {// 表示盒子中已经有用户登录了
                            AppLogger.info("ACME-UI", "Deezer 盒子已经有Deezer用户登录！！！      msg: "+userInfo.toString());
                            DeezerAccountManager.getInstance().saveUser(userInfo);
                            if(callback!=null){
                                callback.onSuccess();
                            }
                        } else if(userInfo.msg.equals("action timeout")){
                            AppLogger.info("ACME-UI", "Deezer 用户登录超时！！！");
                        } else if(userInfo.msg.equals("not login")){
                            AppLogger.info("ACME-UI", "Deezer 盒子没有Deezer用户登录！！！");
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        AppLogger.info("ACME-UI", "Deezer 从盒子获取用户信息失败！！！");
                    }
                });
    }

    /**
     * Loads url into imageView through the Glide wrapper as a bitmap, with disk caching set to ALL
     * and the page's placeholder shown while loading and on failure. Skipped when the fragment has
     * no activity.
     */
    protected void loadImage(ImageView imageView, String url){
        if(getActivity()!=null) {
            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setAsBitmap(true)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.ALL)
                    .setPlaceHolderResId(getPlaceholderResId())
                    .setErrorResId(getPlaceholderResId())
                    .build();
            GlideMgtUtil.loadStringRes(getActivity(), imageView, url, config, null);
        }
    }
}
