/*
 * Provides the shared base fragment for the streaming-service browse pages, covering both page
 * lifecycle and the track, album and station options menu. On resume it sets up pull-to-refresh on
 * whichever of scrollView, gridView and listView a subclass assigned. It saves the scroll offset
 * in onPause and restores it in onActivityCreated, and it starts content loading through
 * loadContent only when the left-in enter animation ends. The options actions follow one path:
 * read the entry at optionsDialog.selectedIndex, call NapsterApi keyed by pageTag, refetch the
 * affected list and call a subclass hook. The static isRhapsody flag, set by setRhapsodyMode,
 * picks the source name used in account lookups, queue items and the now-playing check.
 * Login-status messages that reach update close open dialogs through the handler.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.rhapsody.ApiUrls;
import com.galsaza.action.rhapsody.ListCallback;
import com.galsaza.action.rhapsody.NapsterApi;
import com.galsaza.action.rhapsody.RhapsodyAccountManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.rhapsody.NapsterSourceItem;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.model.rhapsody.Station;
import com.galsaza.model.tidal.obervable.MessageData;
import com.galsaza.model.tidal.obervable.MessageItem;
import com.galsaza.model.tidal.obervable.MessageType;
import com.galsaza.service.DeviceService;
import com.galsaza.service.PlayService;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.dialog.AlertDialog2;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.ImageViewHelper;

import config.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Subclasses assign the pull-to-refresh views they use, override loadContent, and override the
 * empty hooks near the end of the class to react once an options action succeeds.
 */
public class FragRhapsodyBase extends FragTabBackBase {

    /**
     * Only the views a subclass assigns take part; configureRefresh, onActivityCreated and onPause
     * each skip any that are still null.
     */
    protected PTRScrollView scrollView;
    protected PTRGridView gridView;
    protected PTRListView listView;
    /**
     * Vertical offset of scrollView's inner view: saved in onPause, scrolled back to in
     * onActivityCreated, and 0 for a new page.
     */
    int scrollPosition;
    /**
     * Bound to the Looper of the thread that constructs the fragment. Every delayed or posted task
     * in this class goes through it, so onPause's removeCallbacksAndMessages(null) cancels them
     * all at once.
     */
    protected Handler handler;
    /**
     * Static, so one value is shared by every instance of this class and its subclasses; it
     * decides which of the two source names getSourceName returns and which login-status message
     * update listens to.
     */
    private static boolean isRhapsody = true;
    /** The current speaker's uuid: the key of its Napster account (RhapsodyAccountManager, NapsterApi). */
    protected String pageTag = "";
    /**
     * Device selected when the fragment is built; it is used here only to derive pageTag, and the
     * other methods read WAApplication.appInstance.currentDevice again.
     */
    protected DeviceItem deviceItem;
    /** Whether the page picks an alarm's music (its host is AlarmMusicSelectActivity) instead of playing. */
    protected boolean alarmMode;
    /** The speaker's current queue, as playNext last read it. */
    protected List<AlbumInfo> queueTracks = new ArrayList<>();

    /**
     * Reads the shared static flag, so the result changes for every page as soon as
     * setRhapsodyMode is called.
     */
    public static boolean isNapsterBrand() {
        return isRhapsody;
    }

    /**
     * Captures the current device at construction time. With no device selected, pageTag stays the
     * empty string for the life of this instance, and every NapsterApi and account call below
     * passes that value.
     */
    public FragRhapsodyBase() {
        this.getClass().getSimpleName();
        scrollPosition = 0;
        handler = new Handler();
        deviceItem = WAApplication.appInstance.currentDevice;
        pageTag = deviceItem == null ? "" : deviceItem.uuid;
    }

    /**
     * When AppConfig.alignTitleLeft is set, this swaps in new layout params for the back button
     * and the title. The back button sits at the parent's left edge with a width_5 margin, and the
     * title sits to its right with a width_10 margin. Because the params are new objects, any
     * rules or margins the layout gave these views are replaced.
     */
    @Override
    public void initPageView(View view) {
        super.initPageView(view);
        if(AppConfig.alignTitleLeft){
            View rl_back = view.findViewById(R.id.rl_back);
            if(rl_back!=null){
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.leftMargin = WAApplication.appInstance.getResources().getDimensionPixelSize(R.dimen.width_5);
                rl_back.setLayoutParams(params);
            }
            View vtitle = view.findViewById(R.id.vtitle);
            if(vtitle!=null){
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.leftMargin = WAApplication.appInstance.getResources().getDimensionPixelSize(R.dimen.width_10);
                params.addRule(RelativeLayout.RIGHT_OF,R.id.rl_back);
                vtitle.setLayoutParams(params);
            }
        }
    }

    @Override
    protected int getTabCount() {
        return 1;
    }

    /**
     * Sets the cancel label from the skin strings just before the base class shows the popup, so
     * the label is applied on every showing.
     */
    @Override
    protected void showOptionsPopup(View view) {
        if (optionsDialog != null) {
            optionsDialog.setCancelText(SkinResources.getString("napster_Cancel"));

        }
        super.showOptionsPopup(view);
    }

    /**
     * Lets each assigned view refresh from both ends and sets setJustScrolling on it. Called from
     * onResume, so the settings are reapplied each time the page returns.
     */
    private void configureRefresh() {
        if (gridView != null) {
            gridView.setMode(PullToRefreshBase.Mode.BOTH);
            gridView.setJustScrolling(true);
        }

        if (listView != null) {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            listView.setJustScrolling(true);
            // Only the list view's bottom loading layout (the getLoadingLayoutProxy(false, true)
            // proxy) gets the percent_40_white colour and text size 14.
            listView.getLoadingLayoutProxy(false, true).setLoadingTextColor(WAApplication.appInstance.getResources().getColorStateList(R.color.percent_40_white));
            listView.getLoadingLayoutProxy(false, true).setLoadingTextSize(14);
        }

        if (scrollView != null) {
            scrollView.setMode(PullToRefreshBase.Mode.BOTH);
            scrollView.setJustScrolling(true);

            // Scrolls the inner view to offset 20 every time this runs, that is on each resume.
            scrollView.getRefreshableView().smoothScrollTo(0, 20);
        }
    }

    /**
     * Sets alarmMode as soon as the fragment is attached, before onCreate and view creation, so
     * subclasses can rely on it from then on.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        alarmMode = activity instanceof AlarmMusicSelectActivity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppLogger.log("MUZO-UI", "RHAPSODY "+ this.getClass().getSimpleName() +" " + " onDetach");
    }

    /**
     * This label is stored in queue and play items, matched against the device's DLNA track
     * source, and used to look up account info. It follows the static flag at the moment of each
     * call.
     */
    protected String getSourceName() {
        return isNapsterBrand() ? "Rhapsody" : "AldiLife";
    }

    /**
     * Keeps the flag and NapsterApi.currentSource in step: currentSource receives the same string
     * that getSourceName will return afterwards.
     */
    public static void setRhapsodyMode(boolean state) {
        isRhapsody = state;
        NapsterApi.currentSource =  isRhapsody ? "Rhapsody" : "AldiLife";
    }

    /**
     * Application resources, filled in onCreate only if not already set; null before onCreate
     * runs.
     */
    protected Resources resources;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (resources == null) {
            resources = WAApplication.appInstance.getResources();
        }
    }

    /**
     * Restores the saved offset by posting to the handler, so the scroll runs on a later turn of
     * the message queue. Because it uses the same handler, a pause before it runs cancels it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AppLogger.log("MUZO-UI", "RHAPSODY "+ this.getClass().getSimpleName() +" " + " onActivityCreated");


        if (scrollView != null) {

            // Posted rather than called directly; scrollPosition is read when the runnable runs,
            // not when it is posted.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.getRefreshableView().smoothScrollTo(0, scrollPosition);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * With nextAnim 0 the base class decides. Otherwise the named animation is loaded, and only an
     * entering frag_left_in gets a listener that calls loadContent when the slide ends. Any other
     * enter or exit animation never triggers loadContent from here. addFragment sets frag_left_in
     * as the enter animation, so pages opened through it load after their slide-in.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (nextAnim == 0) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        } else {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);

            if (enter && anim!=null  && nextAnim == R.anim.frag_left_in) {
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        AppLogger.log("MUZO-UI", "RHAPSODY "+ FragRhapsodyBase.this.getClass().getSimpleName() +" " + " onFragAnimationEnd");
                        // Runs once per enter animation, after the fragment is on screen.
                        loadContent();
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
            return anim;
        }
    }

    /**
     * Empty hook for subclasses to load their data. This class calls it only from the frag_left_in
     * animation listener above.
     */
    protected void loadContent() {

    }

    /**
     * Counterpart of onPause: reapplies the refresh settings and resumes the image requests that
     * onPause cancelled for this activity.
     */
    @Override
    public void onResume() {
        super.onResume();

        AppLogger.log("MUZO-UI", "RHAPSODY "+ this.getClass().getSimpleName() +" " + " onResume");

        configureRefresh();
        // GlideMgtUtil works per activity, so this resumes every image task of the host activity,
        // not only this fragment's.
        GlideMgtUtil.resumeAllTasks(getActivity());

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppLogger.log("MUZO-UI", "RHAPSODY "+ this.getClass().getSimpleName() +" " + " onViewCreated");

    }

    /**
     * Drops every pending runnable on the handler, then cancels image loads and records the scroll
     * offset. The dropped runnables include delayed loading dismissals, reloadQueueDelayed and
     * posted dialog closes.
     */
    @Override
    public void onPause() {
        super.onPause();

        AppLogger.log("MUZO-UI", "RHAPSODY "+ this.getClass().getSimpleName() +" " + " onPause");

        // A null token removes every callback and message on this handler, whoever posted it.
        handler.removeCallbacksAndMessages(null);
        GlideMgtUtil.cancelAllTasks(getActivity());
        if (scrollView != null) {
            // Saved here so that onActivityCreated can scroll back to it when the view is rebuilt.
            scrollPosition = scrollView.getRefreshableView().getScrollY();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLogger.log("MUZO-UI", "RHAPSODY "+ this.getClass().getSimpleName() +" " + " onDestroyView");
    }

    @Override
    public void onStart() {
        super.onStart();

        AppLogger.log("MUZO-UI", "RHAPSODY "+ this.getClass().getSimpleName() +" " + " onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        AppLogger.log("MUZO-UI", "RHAPSODY "+ this.getClass().getSimpleName() +" " + " onStop");
    }

    /**
     * Closes the options dialog if it is still showing when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.log("MUZO-UI", "RHAPSODY "+ this.getClass().getSimpleName() +" " + " onDestroy");

        if (optionsDialog != null && optionsDialog.isShowing()) {
            optionsDialog.dismiss();
        }
    }



    /**
     * Replaces whatever fragment sits in layoutId with the given one, using the left-in and
     * left-out animations. When activity is null the method returns without doing anything. With
     * addToBackStack set, back returns to the replaced page. commit is asynchronous, so the new
     * fragment is not yet attached when this method returns.
     */
    public static void addFragment(FragmentActivity activity, int layoutId, Fragment fragment, boolean addToBackStack) {
        if (activity == null) {
            return;
        }
        FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        if (supportFragmentManager == null) {
            return;
        }
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        // The enter animation set here is the one onCreateAnimation watches before calling
        // loadContent on the new page.
        fragmentTransaction.setCustomAnimations(R.anim.frag_left_in, R.anim.frag_left_out);
        if (fragmentTransaction == null) {
            return;
        }
        fragmentTransaction.replace(layoutId, fragment);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commit();
    }


    /**
     * Refetches up to 999 library tracks from offset 0 with no callback. updateTrackPresetMenu
     * later reads getLibraryTracks with the same count and offset.
     */
    protected void reloadLibraryTracks() {
        NapsterApi.loadLibraryTracks(pageTag, 999, 0,null, false);
    }

    /**
     * Refetches the station list with no callback; updateStationMenu reads getStations for the
     * same pageTag.
     */
    protected void reloadStationList() {
        NapsterApi.loadStations(pageTag, (ListCallback) null);
    }

    /**
     * Refetches the library albums with no callback; updateAlbumMenu reads getLibraryAlbums for
     * the same pageTag.
     */
    protected void reloadAlbumList() {
        NapsterApi.loadLibraryAlbums(pageTag, (ListCallback) null, false);
    }

    /**
     * Waits 2000 ms and then refetches the first 999 favorite tracks, the same count and offset
     * updateTrackLibraryMenu reads. Because the task is posted on the handler, a pause within
     * those two seconds cancels it.
     */
    protected void reloadQueueDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NapsterApi.loadFavoriteTracks(pageTag, 999, 0, null, false);
            }
        }, 2000);

    }


    /**
     * Returns true only when three things hold: the current device's DLNA track source contains
     * this page's source name, its album info is a RhapsodyAlbumInfo, and that info's TrackId
     * equals trackId. A TrackId of "0" never matches. For example, with TrackId "abc", trackId
     * "abc" gives true and "xyz" gives false; with no current device it returns false.
     */
    protected boolean isTrackPlaying(String trackId) {
        DeviceItem deviceItem = WAApplication.appInstance.currentDevice;
        if (deviceItem == null) {
            return false;
        }

        DeviceInfoExt ext = deviceItem.devInfoExt;

        // A substring test, so any track source string that contains the source name counts.
        if (ext.getDlnaTrackSource().contains(this.getSourceName())){
            AlbumInfo albumInfo = ext.albumInfo;
            if (albumInfo instanceof RhapsodyAlbumInfo) {
                RhapsodyAlbumInfo info = (RhapsodyAlbumInfo) albumInfo;
                if (info != null && !info.TrackId.equals("0") && info.TrackId.equals(trackId)) {
                    return true;
                }
            }
        }
        return false;
    }



    /**
     * Does nothing when the fragment is not attached, because getActivity() is then null.
     * Otherwise it loads url through the shared Glide helper with full disk caching and the
     * default artwork as both placeholder and error image.
     */
    protected void loadImage(ImageView imgView, String url) {
        if (getActivity() != null) {
            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.ALL)
                    .setPlaceHolderResId(R.drawable.defaultrahpsodyartwork_002)
                    .setErrorResId(R.drawable.defaultrahpsodyartwork_002)
                    .build();

            GlideMgtUtil.loadStringRes(getActivity(), imgView, url, config, null);
        }
    }

    /**
     * Loads url as a Bitmap and sets it on imgView with FIT_XY through ImageViewHelper, which
     * stretches it to the view's bounds. The error callback is empty, so a failed load leaves
     * imgView as it was.
     */
    protected void loadBitmapImage(ImageView imgView, String url) {
        if (getActivity() != null) {
            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.ALL)
                    .setAsBitmap(true)
                    .setPlaceHolderResId(R.drawable.defaultrahpsodyartwork_002)
                    .setErrorResId(R.drawable.defaultrahpsodyartwork_002)
                    .build();

            GlideMgtUtil.loadBitmap(getActivity(), url, config, new BitmapLoadingListener() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    ImageViewHelper.setImageBitmap(imgView, bitmap, ImageView.ScaleType.FIT_XY);
                }

                @Override
                public void onError() {
                }
            });
        }
    }


    /**
     * When hidden is true the empty layout becomes VISIBLE; when false it becomes GONE. The method
     * does nothing if parentView has no emtpy_layout.
     */
    protected void showEmptyView(View parentView, boolean hidden, String displayString) {
        RelativeLayout emptyLayout = (RelativeLayout) parentView.findViewById(R.id.emtpy_layout);
        if (emptyLayout == null) {
            return;
        }

        emptyLayout.setVisibility(hidden ? View.VISIBLE : View.GONE);
        TextView tv = (TextView) parentView.findViewById(R.id.emtpy_textview);
        if (tv != null) {
            // Null or empty text keeps whatever message the TextView already shows.
            if (!StringUtils.isEmpty(displayString)) {
                tv.setText(displayString);
            }
        }
    }

    /**
     * With hidden true, shows the app-wide loading indicator with display and schedules its
     * removal after interval milliseconds. With hidden false, removes it at once. The removal is
     * posted on the handler, so onPause cancels a pending one.
     */
    protected void showLoading(String display, boolean hidden, long interval) {
        if (hidden) {
            WAApplication.appInstance.showLoading(getActivity(),true, display);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            }, interval);
        } else {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
        }
    }


    /**
     * Holds at most one upgrade dialog: showUpgradeDialog closes an open one before creating the
     * next, and the dismiss helpers set it to null.
     */
    private AlertDialog2 upgradeDialog = null;
    /**
     * Builds and shows a multi-line message made of the three feature strings joined by single
     * spaces, with width_10 side margins. Confirm dismisses the dialog and opens a web page,
     * chosen by isNapsterBrand, through ACTION_VIEW. Cancel only dismisses. Touches outside the
     * dialog do not close it.
     */
    private void showUpgradeDialog() {
        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            upgradeDialog.dismiss();
            upgradeDialog = null;
        }

        upgradeDialog = new AlertDialog2(getActivity(), R.style.CustomDialog);
        upgradeDialog.show();
        upgradeDialog.messageView.setSingleLine(false);
        // The message view's params are cast to LinearLayout.LayoutParams, so its parent in
        // AlertDialog2 must be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)upgradeDialog.messageView.getLayoutParams();
        layoutParams.leftMargin = WAApplication.appInstance.getResources().getDimensionPixelSize(R.dimen.width_10);
        layoutParams.rightMargin = WAApplication.appInstance.getResources().getDimensionPixelSize(R.dimen.width_10);
        upgradeDialog.messageView.setLayoutParams(layoutParams);

        String title = SkinResources.getString(WAApplication.appInstance, 0, "napster_Upgrade_today_for_unlimited_access_to_endless_music_");
        upgradeDialog.setTitleText(title);

        String feature1 = SkinResources.getString("napster_Unlimited_access_to_millions_of_songs");
        String feature2 = SkinResources.getString("napster_Download_any_song__album_or_playlist");
        String feature3 = SkinResources.getString("napster_Play_on_mobile__web_and_home_audio_devices");

        String msg = feature1 + " " + feature2 + " " + feature3;
        upgradeDialog.setMessage(msg);
        upgradeDialog.setCancelText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Not_right_now"));
        upgradeDialog.setConfirmText(SkinResources.getString(WAApplication.appInstance, 0, "napster_Upgrade"));
        upgradeDialog.setCancelVisible(true);
        upgradeDialog.setCanceledOnTouchOutside(false);

        upgradeDialog.setOnButtonClickListener(new AlertDialog2.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                upgradeDialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(isNapsterBrand() ? "http://account.rhapsody.com" : "https://www.aldilife.com/de/aktion");
                intent.setData(uri);
                startActivity(intent);
            }

            @Override
            public void onCancel() {
                upgradeDialog.dismiss();
            }
        });
    }

    /**
     * Looks up the account info for pageTag and the current source. A suspended account, or a
     * state containing "EXPIRED" in any letter case, shows the upgrade dialog and returns true so
     * the caller stops. For example, state "expired" upper-cases to "EXPIRED" and blocks playback.
     */
    protected boolean isPlaybackBlocked() {
        RhapsodyGetUserInfoItem userinfoitem = RhapsodyAccountManager.getInstance().getUserInfo(pageTag, getSourceName());
        if (userinfoitem.isSuspended || userinfoitem.state.toUpperCase().contains("EXPIRED")) {
            showUpgradeDialog();
            return true;
        }

        return false;
    }

    /**
     * Menu item 6 is always made visible. It is enabled only when the current device's DLNA play
     * medium contains SONGLIST-NETWORK or SONGLIST-LOCAL, the same test playNext uses; with no
     * current device it is disabled.
     */
    protected void updateSongListOption() {
        setMenuItemVisible(6,true);
        DeviceItem device = WAApplication.appInstance.currentDevice;
        if (device != null && (device.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK") || device.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL"))) {
            setMenuItemEnabled(6, true);
        } else {
            setMenuItemEnabled(6, false);
        }
    }

    /**
     * Always asks the host to show its play view, so the host activity must be a
     * MusicContentPagersActivity or the cast throws ClassCastException. With hidden true it also
     * shows the loading text and hides it after 4 × 1000 = 4000 ms.
     */
    protected void showLoading(boolean hidden) {

        ((MusicContentPagersActivity) getActivity()).showPlayView(true);

        if (hidden) {
            WAApplication.appInstance.showLoading(getActivity(),true, SkinResources.getString(WAApplication.appInstance, 0, "napster_Loading____"));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            }, 4*1000);
        }

    }

    /**
     * Ignores any data that is not a MessageItem. A login-status message closes dialogs only when
     * loggedIn is false and it matches the static flag: Type_Napster_Login_Status when isRhapsody
     * is true, Type_AldiLife_Login_Status when false. The other source's status is ignored. An
     * account-in-use-elsewhere message closes dialogs whatever the flag. All closing is posted to
     * the handler rather than done on the notifying thread.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (!(data instanceof MessageItem)) {
            return;
        }

        MessageItem message = (MessageItem) data;

        if ((isRhapsody && message.getType() == MessageType.Type_Napster_Login_Status)) {
            MessageData status = message.getMessage();
            AppLogger.log("MUZO-UI", "RHAPSODY logout update：" + status.loggedIn);
            if (!status.loggedIn) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissPopupsAndDialogOnLogout();
                    }
                });
            }

        } else if ((!isRhapsody && message.getType() == MessageType.Type_AldiLife_Login_Status)) {
            MessageData status = message.getMessage();
            AppLogger.log("MUZO-UI", "RHAPSODY Aldi logout update：" + status.loggedIn);
            if (!status.loggedIn) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissPopupsAndDialogOnLogout();
                    }
                });
            }

        } else if (message.getType() == MessageType.Type_Napster_Account_Is_In_Use_In_Another_Location) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dismissPopupsAndDialog();
                }
            });
        }
    }

    /**
     * Used for the account-in-use-elsewhere message. It shares its body with the logout variant
     * below, so subclasses can override the two cases separately.
     */
    protected void dismissPopupsAndDialog() {
        if (optionsDialog != null && optionsDialog.isShowing()) {
            optionsDialog.dismiss();
        }

        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            upgradeDialog.dismiss();
            // Setting the field to null means the next showUpgradeDialog starts fresh, and later
            // dismiss calls skip it.
            upgradeDialog = null;
        }
    }

    /**
     * Used when a logout status arrives; it closes the options dialog and releases the upgrade
     * dialog.
     */
    protected void dismissPopupsAndDialogOnLogout() {
        if (optionsDialog != null && optionsDialog.isShowing()) {
            optionsDialog.dismiss();
        }

        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            upgradeDialog.dismiss();
            upgradeDialog = null;
        }
    }

    /**
     * Asks the service whether the track is a favorite and sets menu items 7 and 8 from the raw
     * response body. A null response leaves the menu untouched. On failure, item 7 is shown and
     * item 8 hidden.
     */
    protected void loadTrackLibraryState(RhapsodyTrack track) {
        NapsterApi.getTrackFavoriteState(pageTag, track.id, new ResultCallback() {
            @Override
            public void onSuccess(Object response)
            {

                if (response == null) {
                    return;
                }

                ResponseData data = (ResponseData)response;

                if (data == null) {
                    return;
                }

                String result = data.body;
                // Case-insensitive substring test: a body containing "id" or "tra" counts as a
                // favorite, which hides item 7 and shows item 8; any other body shows 7 and hides
                // 8.
                if (result.toLowerCase().contains("id") || result.toLowerCase().contains("tra")) {
                    setMenuItemVisible(7, false);
                    setMenuItemVisible(8, true);
                } else {
                    setMenuItemVisible(7, true);
                    setMenuItemVisible(8, false);
                }

                // Re-shows the popup only when optionsDialog is null or still showing, so a dialog
                // the user closed during the request is not reopened.
                if (optionsDialog != null && !optionsDialog.isShowing()) {
                    return;
                }

                showOptionsPopup(rootView);
            }

            @Override
            public void onFailure(Exception error) {
                setMenuItemVisible(7, true);
                setMenuItemVisible(8, false);

                if (optionsDialog != null && !optionsDialog.isShowing()) {
                    return;
                }

                showOptionsPopup(rootView);
            }
        });
    }

    /**
     * Synchronous counterpart that reads getFavoriteTracks(pageTag, 999, 0). Item 7 shows when the
     * track id is absent and item 8 when it is present; a null or empty list counts as absent. For
     * example, with ids [a, b] and track b, the match is found, so 7 is hidden and 8 shown.
     */
    protected void  updateTrackLibraryMenu(RhapsodyTrack track) {
        List<RhapsodyTrack> list = NapsterApi.getFavoriteTracks(pageTag, 999, 0);
        if (list == null || list.size() == 0) {
            setMenuItemVisible(7, true);
            setMenuItemVisible(8, false);
        } else {
            boolean isFound = false;
            for (int i = 0; i < list.size(); i++) {
                // Each listed track's id must be non-null, since equals is called on it.
                if (list.get(i).id.equals(track.id)) {
                    isFound = true;
                    break;
                }
            }

            setMenuItemVisible(7, !isFound);
            setMenuItemVisible(8,  isFound);
        }
    }

    /**
     * Refetches the first 999 library tracks, then sets items 4 and 5 through
     * updateTrackPresetMenu and re-shows the popup. The popup is skipped if the user closed it
     * meanwhile. The callback ignores the list it receives and reads getLibraryTracks instead. On
     * failure the menu and popup stay as they were.
     */
    protected void loadTrackPresetState(RhapsodyTrack track) {
        NapsterApi.loadLibraryTracks(pageTag, 999, 0, new ListCallback<RhapsodyTrack>() {
            @Override
            public void onSuccess(List<RhapsodyTrack> tracks) {

                if (optionsDialog != null && !optionsDialog.isShowing()) {
                    return;
                }

                updateTrackPresetMenu(track);
                showOptionsPopup(rootView);
            }

            @Override
            public void onFailure(Throwable error) {

            }
        }, false);
    }

    /**
     * Item 4 is shown when the track is not in the library (or the list is null or empty), item 5
     * when it is; ids are matched with equals.
     */
    protected void  updateTrackPresetMenu(RhapsodyTrack track) {
        List<RhapsodyTrack> list = NapsterApi.getLibraryTracks(pageTag, 999, 0);
        if (list == null || list.size() == 0) {
            setMenuItemVisible(4, true);
            setMenuItemVisible(5, false);
        } else {
            boolean isFound = false;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id.equals(track.id)) {
                    isFound = true;
                    break;
                }
            }

            setMenuItemVisible(4, !isFound);
            setMenuItemVisible(5,  isFound);
        }
    }

    /**
     * Refetches stations, then sets items 11 and 12 and re-shows the popup if it is still showing.
     * Unlike the other loaders, it stops when the fetched list is null or empty, so with no saved
     * stations neither the menu nor the popup is touched.
     */
    protected void loadStationState(Station station) {
        NapsterApi.loadStations(pageTag, new ListCallback() {
            @Override
            public void onSuccess(List stations) {

                if (stations==null || stations.size() == 0) {
                    return;
                }

                if (optionsDialog != null && !optionsDialog.isShowing()) {
                    return;
                }

                updateStationMenu(station);
                showOptionsPopup(rootView);
            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

    /**
     * Item 11 is shown when the station id is not among the saved stations, item 12 when it is. A
     * null or empty list shows 11 and hides 12.
     */
    protected void  updateStationMenu(Station station) {
        List<Station> list = NapsterApi.getStations(pageTag);
        if (list == null || list.size() == 0) {
            setMenuItemVisible(11, true);
            setMenuItemVisible(12, false);
        } else {
            boolean isFound = false;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id.equals(station.id)) {
                    isFound = true;
                    break;
                }
            }

            setMenuItemVisible(11, !isFound);
            setMenuItemVisible(12,  isFound);
        }
    }


    /**
     * Refetches library albums, then sets items 13 and 14 and re-shows the popup under the same
     * still-showing check; a failure changes nothing.
     */
    protected void loadAlbumState(RhapsodyAlbum album) {
            NapsterApi.loadLibraryAlbums(pageTag, new ListCallback() {
                @Override
                public void onSuccess(List albums) {

                    if (optionsDialog != null && !optionsDialog.isShowing()) {
                        return;
                    }

                    updateAlbumMenu(album);
                    showOptionsPopup(rootView);
                }

                @Override
                public void onFailure(Throwable error) {

                }
            }, false);
    }

    /**
     * Item 13 is shown when the album id is not in the library, item 14 when it is. A null or
     * empty list shows 13 and hides 14.
     */
    protected void  updateAlbumMenu(RhapsodyAlbum album) {
        List<RhapsodyAlbum> list = NapsterApi.getLibraryAlbums(pageTag);
        if (list == null || list.size() == 0) {
            setMenuItemVisible(13, true);
            setMenuItemVisible(14, false);
        } else {
            boolean isFound = false;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id.equals(album.id)) {
                    isFound = true;
                    break;
                }
            }

            setMenuItemVisible(13, !isFound);
            setMenuItemVisible(14,  isFound);
        }
    }


    /**
     * Follows the pattern shared by the option actions below. It returns if isOperationAllowed
     * refuses and takes the entry at optionsDialog.selectedIndex. It returns, leaving the popup
     * open, if that entry is not a RhapsodyAlbumInfo. Otherwise it sends the request and dismisses
     * the popup without waiting for the reply. On success the album list is refetched; failures
     * are silent.
     */
    @Override
    public void addAlbumToLibrary() {
        if (!isOperationAllowed()) {
            return;
        }

        // Assumes optionsDialog is set and selectedIndex lies within albumList. The instanceof
        // test also rejects null entries.
        final AlbumInfo albumInfo = optionsDialog.albumList.get(optionsDialog.selectedIndex);
        if (albumInfo == null || !(albumInfo instanceof RhapsodyAlbumInfo)) {
            return;
        }

        NapsterApi.addAlbumToLibrary(pageTag, ((RhapsodyAlbumInfo) albumInfo).RhapsodyAlbum.id, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                reloadAlbumList();
            }

            @Override
            public void onFailure(Exception error) {
            }
        });

        if (optionsDialog != null && optionsDialog.isShowing()) {
            optionsDialog.dismiss();
        }
    }

    /**
     * Passes the activity along with the track id. On success it toasts the track name followed by
     * the "added to" string and the lower-cased favorites label, then refetches favorites after
     * the 2-second delay.
     */
    @Override
    public void addTrackToFavorites() {
        if (!isOperationAllowed()) {
            return;
        }

        final AlbumInfo albumInfo = optionsDialog.albumList.get(optionsDialog.selectedIndex);
        if (albumInfo == null || !(albumInfo instanceof RhapsodyAlbumInfo)) {
            return;
        }

        final RhapsodyAlbumInfo info = (RhapsodyAlbumInfo) albumInfo;

        NapsterApi.addTrackToFavorites(pageTag, getActivity(), info.RhapsodyTracks.id, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);

                String message = info.RhapsodyTracks.name + " " +  SkinResources.getString(WAApplication.appInstance,0,"napster_added_to") + " " + SkinResources.getString(WAApplication.appInstance,0,"napster_Favorites").toLowerCase();
                WAApplication.appInstance.showToast(getActivity(), true, message);

                // Delayed through reloadQueueDelayed, so a pause within the two seconds cancels
                // the refetch.
                reloadQueueDelayed();
            }

            @Override
            public void onFailure(Exception error) {
                super.onFailure(error);

            }
        });

        if (optionsDialog != null && optionsDialog.isShowing()) {
            optionsDialog.dismiss();
        }
    }

    /**
     * On success it toasts the track name plus the added-to-library string and refetches library
     * tracks at once; unlike favorites, there is no delay.
     */
    @Override
    public void addTrackToLibrary() {
        if (!isOperationAllowed()) {
            return;
        }

        final AlbumInfo albumInfo = optionsDialog.albumList.get(optionsDialog.selectedIndex);
        if (albumInfo == null || !(albumInfo instanceof RhapsodyAlbumInfo)) {
            return;
        }

        final RhapsodyAlbumInfo info = (RhapsodyAlbumInfo) albumInfo;

        NapsterApi.addTrackToLibrary(pageTag, info.RhapsodyTracks.id, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                String message = info.RhapsodyTracks.name + " " +  SkinResources.getString("napster_added_to_library");
                WAApplication.appInstance.showToast(getActivity(), true, message);
                reloadLibraryTracks();
            }

            @Override
            public void onFailure(Exception error) {
            }
        });

        if (optionsDialog != null && optionsDialog.isShowing()) {
            optionsDialog.dismiss();
        }
    }

    /**
     * On success it refetches the station list first and then toasts the station name with the
     * add-to-stations string.
     */
    @Override
    public void addStationToMyStations() {
        if (!isOperationAllowed()) {
            return;
        }

        final AlbumInfo albumInfo = optionsDialog.albumList.get(optionsDialog.selectedIndex);
        if (albumInfo == null || !(albumInfo instanceof RhapsodyAlbumInfo)) {
            return;
        }

        final RhapsodyAlbumInfo info = (RhapsodyAlbumInfo) albumInfo;

        NapsterApi.addStation(pageTag, info.RhapsodyStation.id, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                reloadStationList();
                String message = info.RhapsodyStation.name + " " +  SkinResources.getString("napster_Add_to_My_Stations");
                WAApplication.appInstance.showToast(getActivity(), true, message);
            }

            @Override
            public void onFailure(Exception error) {
            }
        });

        if (optionsDialog != null && optionsDialog.isShowing()) {
            optionsDialog.dismiss();
        }
    }

    /**
     * Sends no request itself. It opens the playlists page in select mode 1 for the selected track
     * inside R.id.vfrag, on the back stack, and then dismisses the popup.
     */
    @Override
    public void addTrackToPlaylist() {
        if (!isOperationAllowed()) {
            return;
        }

        final AlbumInfo albumInfo = optionsDialog.albumList.get(optionsDialog.selectedIndex);
        if (albumInfo == null || !(albumInfo instanceof RhapsodyAlbumInfo)) {
            return;
        }

        final RhapsodyAlbumInfo info = (RhapsodyAlbumInfo) albumInfo;

        FragRhapsodyMyPlaylists fragment = new FragRhapsodyMyPlaylists();
        fragment.setSelectMode(1, info.RhapsodyTracks, null);
        addFragment(getActivity(), R.id.vfrag, fragment, true);

        if (optionsDialog != null && optionsDialog.isShowing()) {
            optionsDialog.dismiss();
        }
    }

    /**
     * Inserts the selected track at queue position 1 on the current device. It first checks two
     * things: the device must be playing a song list, and the selection must not be the track now
     * playing. It then reads the device queue into queueTracks. If the track is already there,
     * that single entry is removed before the track is re-added at position 1, so it ends up
     * queued once. "Please wait" stays until an add succeeds or a step fails.
     */
    @Override
    public void playNext() {
        if (!isOperationAllowed()) {
            return;
        }

        DeviceItem device = WAApplication.appInstance.currentDevice;
        // The song-list case falls through to the rest of the method. Any other play medium, or no
        // current device, toasts "unable to complete", dismisses the popup and stops.
        if (device != null && (device.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK") || device.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL"))) {

        } else {
            WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString(WAApplication.appInstance,0,"napster_Unable_to_complete_this_operation"));
            if (optionsDialog != null && optionsDialog.isShowing()) {
                optionsDialog.dismiss();
            }
            return;
        }

        final AlbumInfo albumInfo = optionsDialog.albumList.get(optionsDialog.selectedIndex);

        // Any entry that is not a RhapsodyAlbumInfo, null included, closes the popup and stops.
        if (!(albumInfo instanceof RhapsodyAlbumInfo)) {
            if (optionsDialog != null && optionsDialog.isShowing()) {
                optionsDialog.dismiss();
            }
            return;
        }

        AlbumInfo info = WAApplication.appInstance.currentDevice.devInfoExt.getAlbumInfo();

        // All three of title, album and artist must equal the device's now-playing info for the
        // "already playing" toast; nothing is queued in that case.
        if (info.title.equals(albumInfo.title) && info.album.equals(((RhapsodyAlbumInfo) albumInfo).album) && info.artist.equals(((RhapsodyAlbumInfo) albumInfo).artist)) {
            WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString(WAApplication.appInstance, 0,"napster_The_music_is_playing"));
            if (optionsDialog != null && optionsDialog.isShowing()) {
                optionsDialog.dismiss();
            }
            return;
        }

        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString(WAApplication.appInstance, 0, "napster_Please_wait"));

        final RhapsodyAlbumInfo selected = (RhapsodyAlbumInfo) albumInfo;

        PlayService.getCurrentQueue(new DeviceService.QueueCallback() {
            @Override
            public void onSuccess(SourceCurrentQueueItem queue) {

                // queueTracks is cleared and rebuilt from the device's queue on every call, so it
                // mirrors the latest read.
                if (queueTracks != null) {
                    queueTracks.clear();
                }
                for (int i=0; i< queue.tracksList.size(); i++) {
                    AlbumInfo info = queue.tracksList.get(i);
                    queueTracks.add(info);
                }

                if (queueTracks!=null) {
                    // 1-based queue position of the selected track, if it is already queued
                    int pos = 1;
                    boolean isFound = false;
                    // A queued item matches on title and album plus either artist or creator. For
                    // example, with queue [A, B, C] and selection B, the loop stops at B with pos
                    // 2, so entry 2 is removed and B is re-added at position 1.
                    for (AlbumInfo playlistItem: queueTracks) {
                        if (playlistItem.title.equals(albumInfo.title) && playlistItem.album.equals(albumInfo.album) && (playlistItem.artist.equals(albumInfo.artist) || playlistItem.creator.equals(albumInfo.creator))) {
                            isFound = true;
                            break;
                        }

                        pos++;
                    }

                    if (!isFound) {
                        // The queue item names this source's current queue as non-radio with
                        // Quality "2". The removal branch below builds an identical item.
                        final SourceItemBase playNowItem = new SourceItemBase();
                        playNowItem.Name = "CurrentQueue";
                        playNowItem.Source = getSourceName();
                        playNowItem.SearchUrl = "";
                        playNowItem.isRadio = false;
                        playNowItem.Quality = "2";
                        // Track not found in the queue: add it directly and return, skipping the
                        // removal step.
                        PlayService.addTrack(playNowItem, albumInfo, 1, new ServiceCallback() {
                            @Override
                            public void onFailure(Throwable error) {
                                WAApplication.appInstance.showLoading(getActivity(), false, null);
                                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString(WAApplication.appInstance, 0,"napster_Added_failed"));
                            }

                            @Override
                            public void onSuccess(Map result) {
                                WAApplication.appInstance.showLoading(getActivity(), false, null);
                                String message = SkinResources.getString(WAApplication.appInstance, 0, "napster_Next_To_Play") + " " + selected.RhapsodyTracks.name;
                                WAApplication.appInstance.showToast(getActivity(), true, message);
                            }
                        });

                        return;
                    }

                    // Removes the range pos to pos, just the matched entry, and re-adds the track
                    // only after that succeeds. If removal fails, the loading indicator is cleared
                    // and a failure toast is shown on the handler.
                    PlayService.removeQueueTracks(pos, pos, new ServiceCallback() {
                                @Override
                                public void onFailure(Throwable error) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            WAApplication.appInstance.showLoading(getActivity(), false, null);
                                            WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString(WAApplication.appInstance, 0, "napster_Added_failed"));
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess(Map result) {
                                    final SourceItemBase playNowItem = new SourceItemBase();
                                    playNowItem.Name = "CurrentQueue";
                                    playNowItem.Source = getSourceName();
                                    playNowItem.SearchUrl = "";
                                    playNowItem.isRadio = false;
                                    playNowItem.Quality = "2";
                                    PlayService.addTrack(playNowItem, albumInfo, 1, new ServiceCallback() {
                                        @Override
                                        public void onFailure(Throwable error) {
                                            WAApplication.appInstance.showLoading(getActivity(), false, null);
                                            WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString(WAApplication.appInstance, 0, "napster_Added_failed"));
                                        }

                                        @Override
                                        public void onSuccess(Map result) {
                                            WAApplication.appInstance.showLoading(getActivity(), false, null);
                                            String message = SkinResources.getString(WAApplication.appInstance, 0, "napster_Next_To_Play") + " " + selected.RhapsodyTracks.name;
                                            WAApplication.appInstance.showToast(getActivity(), true, message);
                                        }
                                    });
                                }
                            }
                    );
                }
            }

            @Override
            public void onFailure(Throwable error) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                        WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString(WAApplication.appInstance, 0, "napster_Added_failed"));
                    }
                });
            }
        });

        // Runs as soon as the queue request is sent, before any callback; from then on the loading
        // indicator and the toasts report the outcome.
        if (optionsDialog != null && optionsDialog.isShowing()) {
            optionsDialog.dismiss();
        }
    }

    /**
     * Besides isOperationAllowed, this checks isPlaybackBlocked, so a suspended or expired account
     * gets the upgrade dialog instead. The play item is named after the track plus " Station", and
     * its SearchUrl is ApiUrls.getTrackStationUrl() formatted with the track id. It is played with
     * a single empty AlbumInfo at index 0, after which the 4-second loading overlay is shown.
     */
    @Override
    public void startTrackStation() {
        if (!isOperationAllowed()) {
            return;
        }

        if (isPlaybackBlocked()) {
            return;
        }

        final AlbumInfo albumInfo = optionsDialog.albumList.get(optionsDialog.selectedIndex);
        if (albumInfo == null || !(albumInfo instanceof RhapsodyAlbumInfo)) {
            return;
        }

        RhapsodyAlbumInfo info = (RhapsodyAlbumInfo) albumInfo;

        RhapsodyTrack track = info.RhapsodyTracks;

        NapsterSourceItem playItem = new NapsterSourceItem();
        playItem.Name = track.name + " Station";
        playItem.Source = getSourceName();
        // The account lookup for the user name is keyed by pageTag and source, while the login
        // check below uses the source-only lookup.
        playItem.loginUserName = RhapsodyAccountManager.getInstance().getUserInfo(pageTag, getSourceName()).username;
        playItem.SearchUrl = String.format(ApiUrls.getTrackStationUrl(), track.id);

        playItem.isRadio = false;

        RhapsodyGetUserInfoItem item = RhapsodyAccountManager.getInstance().getUserInfo(getSourceName());
        // isLogin is 1, with the account's username as userID, only when that account info has msg
        // "Auto_Define"; any other case, including a null item, sets 0.
        if (item != null && item.msg != null && item.msg.equals("Auto_Define")) {
            playItem.isLogin = 1;
            playItem.userID = item.username;
        } else {
            playItem.isLogin = 0;
        }

        // The empty Object array passes no extra arguments to PlayService.play.
        PlayService.play(playItem, Arrays.asList(new AlbumInfo()), 0, new Object[0]);

        if (optionsDialog != null && optionsDialog.isShowing()) {
            optionsDialog.dismiss();
        }

        // The overlay goes through showLoading(boolean), which also asks the host to show its play
        // view.
        showLoading(true);

    }

    /**
     * On success it refetches the library albums and passes the removed album to onAlbumAdded, so
     * a subclass can update what it shows.
     */
    @Override
    public void removeAlbumFromLibrary() {
        if (!isOperationAllowed()) {
            return;
        }

        final AlbumInfo albumInfo = optionsDialog.albumList.get(optionsDialog.selectedIndex);
        if (albumInfo == null || !(albumInfo instanceof RhapsodyAlbumInfo)) {
            return;
        }

        final RhapsodyAlbumInfo selected = (RhapsodyAlbumInfo) albumInfo;

        NapsterApi.removeAlbumFromLibrary(pageTag, ((RhapsodyAlbumInfo) albumInfo).RhapsodyAlbum.id, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                reloadAlbumList();
                onAlbumAdded(selected.RhapsodyAlbum);
            }

            @Override
            public void onFailure(Exception error) {
            }
        });

        if (optionsDialog != null && optionsDialog.isShowing()) {
            optionsDialog.dismiss();
        }
    }

    /** The playlist options (0 save, 1 delete, 3 remove the track), which the playlist page acts on. */
    @Override
    protected void onMenuClick(int index) {
        if (index == 0) {
            onSavePlaylist();
        } else if (index == 1) {
            onDeletePlaylist();
        } else if (index == 3) {
            onRemoveTrack();
        }
    }

    /**
     * No-op by default; onMenuClick calls it for index 0.
     */
    public void onSavePlaylist() {
    }

    /**
     * No-op by default; onMenuClick calls it for index 1.
     */
    public void onDeletePlaylist() {
    }

    /**
     * No-op by default; onMenuClick calls it for index 3.
     */
    public void onRemoveTrack() {
    }

    /**
     * Called by removeAlbumFromLibrary after a successful removal, with the removed album.
     */
    protected void onAlbumAdded(RhapsodyAlbum album) {

    }

    /**
     * Called after a successful removal: action 0 follows removeTrackFromFavorites and action 2
     * follows removeTrackFromLibrary.
     */
    protected void onTrackAction(RhapsodyTrack track, int action) {

    }

    /**
     * Called by removeStationFromMyStations after a successful removal, with the removed station.
     */
    protected void onStationAdded(Station station) {

    }

    /**
     * On success it schedules the delayed favorites refetch and then calls onTrackAction with
     * action 0; failures are silent.
     */
    @Override
    public void removeTrackFromFavorites() {
        if (!isOperationAllowed()) {
            return;
        }

        final AlbumInfo albumInfo = optionsDialog.albumList.get(optionsDialog.selectedIndex);
        if (albumInfo == null || !(albumInfo instanceof RhapsodyAlbumInfo)) {
            return;
        }

        final RhapsodyAlbumInfo selected = (RhapsodyAlbumInfo) albumInfo;

        NapsterApi.removeTrackFromFavorites(pageTag, ((RhapsodyAlbumInfo) albumInfo).RhapsodyTracks.id, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {

                reloadQueueDelayed();
                onTrackAction(selected.RhapsodyTracks, 0);
            }

            @Override
            public void onFailure(Exception error) {
            }
        });

        if (optionsDialog != null && optionsDialog.isShowing()) {
            optionsDialog.dismiss();
        }
    }

    /**
     * On success it refetches library tracks at once and then calls onTrackAction with action 2;
     * failures are silent.
     */
    @Override
    public void removeTrackFromLibrary() {
        if (!isOperationAllowed()) {
            return;
        }

        final AlbumInfo albumInfo = optionsDialog.albumList.get(optionsDialog.selectedIndex);
        if (albumInfo == null || !(albumInfo instanceof RhapsodyAlbumInfo)) {
            return;
        }

        final RhapsodyAlbumInfo selected = (RhapsodyAlbumInfo) albumInfo;

        NapsterApi.removeTrackFromLibrary(pageTag, ((RhapsodyAlbumInfo) albumInfo).RhapsodyTracks.id, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                reloadLibraryTracks();
                onTrackAction(selected.RhapsodyTracks, 2);
            }

            @Override
            public void onFailure(Exception error) {
            }
        });

        if (optionsDialog != null && optionsDialog.isShowing()) {
            optionsDialog.dismiss();
        }
    }

    /**
     * On success it refetches the station list and passes the removed station to onStationAdded;
     * failures are silent.
     */
    @Override
    public void removeStationFromMyStations() {
        if (!isOperationAllowed()) {
            return;
        }

        final AlbumInfo albumInfo = optionsDialog.albumList.get(optionsDialog.selectedIndex);
        if (albumInfo == null || !(albumInfo instanceof RhapsodyAlbumInfo)) {
            return;
        }

        final RhapsodyAlbumInfo selected = (RhapsodyAlbumInfo) albumInfo;

        NapsterApi.removeStation(pageTag, ((RhapsodyAlbumInfo) albumInfo).RhapsodyStation.id, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                reloadStationList();
                onStationAdded(selected.RhapsodyStation);
            }

            @Override
            public void onFailure(Exception error) {
            }
        });

        if (optionsDialog != null && optionsDialog.isShowing()) {
            optionsDialog.dismiss();
        }
    }

    /**
     * Opens the detail page for the album of the selected track (RhapsodyTracks.album) in
     * R.id.vfrag on the back stack. The page then loads its content once its left-in animation
     * ends.
     */
    @Override
    public void showAlbumDetail() {
        if (!isOperationAllowed()) {
            return;
        }

        final AlbumInfo albumInfo = optionsDialog.albumList.get(optionsDialog.selectedIndex);
        if (albumInfo == null || !(albumInfo instanceof RhapsodyAlbumInfo)) {
            return;
        }

        final RhapsodyAlbumInfo selected = (RhapsodyAlbumInfo) albumInfo;

        FragRhapsodyAlbumDetail fragment = new FragRhapsodyAlbumDetail();
        fragment.setAlbum(selected.RhapsodyTracks.album);
        addFragment(getActivity(), R.id.vfrag, fragment, true);


        if (optionsDialog != null && optionsDialog.isShowing()) {
            optionsDialog.dismiss();
        }
    }
}
