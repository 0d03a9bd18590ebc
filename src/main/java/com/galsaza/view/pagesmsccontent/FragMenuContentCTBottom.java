/*
 * Drives a bottom mini-player bar for the current device: it shows the speaker name, track text,
 * cover, play/pause icon and progress, and turns taps into play-controller commands. Updates reach
 * it two ways. The first is a BroadcastReceiver keyed by action strings, registered only when
 * AppConfig.muzo2 is set. The second is Observer callbacks from AlbumInfoManager and
 * TidalMessageBus, plus the content and TuneIn observables when their flags are on. Album messages
 * are posted to the handler before they touch views. View fields exist only after onCreateView
 * runs bindViews, so cover, icon and progress helpers depend on that having happened. Cover
 * requests are tracked through currentCoverUrl so that responses for superseded URLs are dropped.
 * Loaded covers are republished through AlbumInfoManager, which feeds back into the background
 * update.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zentalia.amazonmusic_library.utils.ContentObservable;
import com.zentalia.lpmdpkit.observer.LPDeviceObserverManager;
import com.zentalia.lpmdpkit.observer.LPNotification;
import com.zentalia.lpmdpkit.observer.LPNotificationType;
import com.zentalia.tuneIn.data.TuneInObservable;
import com.media.engine.ContentQueueHelper;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.action.iheartradio.IHeartRadioAccountManager;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.lpmslib.newtidal.bean.NewTidalPlayErrorInfo;
import com.galsaza.action.primemusic.PrimeMusicEventHandler;
import com.galsaza.action.tidal.error.TidalPlayErrorDialog;
import com.galsaza.action.tuneIn.TuneInDialogHelper;
import com.galsaza.action.tuneIn.bean.TuneInDlgMsgInfo;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.albuminfo.AlbumInfoManager;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.tidal.obervable.MessageItem;
import com.galsaza.model.tidal.obervable.MessageType;
import com.galsaza.model.tidal.obervable.TidalMessageBus;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.utils.AnimationUtils2;
import com.galsaza.utils.LocaleUtil;
import com.galsaza.utils.PlayerInfoUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.DataService;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.view.dialog.AlertDialog2;
import com.galsaza.view.pagesmsccenter.BasePlayView;
import com.galsaza.view.pagesmsccontent.cover.CoverLoader;
import com.galsaza.view.pagesmsccontent.favorites.FragTabFavorite;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMusicFolderList;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragExplicitContent;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.ExplicitContentDialogUtil;

import config.AppConfig;
import config.ThemeColors;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

import com.musicsdk.common.util.JsonConverter;
import com.musicsdk.tidal.account.TidalUserStore;
import com.zalsabex.SkinResources;
import com.views.view.blur.BitmapBlurHelper;

/**
 * Acts as an Observer for several message sources and as a ContentQueueHelper listener. The
 * listener is attached in onResume only for devices that report a dueros_ver, and it is detached
 * in onDestroy.
 */
public class FragMenuContentCTBottom extends RUDY_BaseFragment implements Observer, ContentQueueHelper.QueueListener {

    /**
     * Looked up in bindViews and restyled by applyProgressStyle. Its max is reset to the track's
     * total time on every updateProgress call, so progress units are whatever getDlnaTotalTime
     * returns.
     */
    protected ProgressBar progressBar;

    protected ImageView albumImage, playButton;
    protected TextView titleText, artistText;
    protected ImageView backgroundImage, blurCoverImage;
    protected RelativeLayout footerLayout;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment. Album-message handling and scheduleDeviceRefresh use it to defer
     * view work.
     */
    protected Handler handler = new Handler();
    /**
     * Assigned in bindViews. applyTextSizes, applyProgressStyle, setPlayIcon and updateTitle
     * dereference it, so they can only run after the view has been bound.
     */
    Resources resources = null;
    /**
     * Kept across onCreateView calls so the same inflated hierarchy is reused instead of being
     * inflated again.
     */
    View rootView;

    /**
     * Guards against double registration, because both onActivityCreated and onResume call
     * registerPlayerReceiver. It also keeps unregisterReceiver from running on a receiver that was
     * never registered.
     */
    boolean receiverRegistered = false;

    /**
     * Dispatches on the exact action string. Several actions carry a trailing space, so each
     * string must match its counterpart in registerPlayerReceiver character for character, or the
     * branch never fires.
     */
    BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With no current device, every action is ignored, including the placeholder swap that
            // does not otherwise need the device.
            DeviceItem device = WAApplication.appInstance.currentDevice;
            if (device == null)
                return;
            DeviceInfoExt ext = device.devInfoExt;
            String action = intent.getAction();
            if (action.equals("album info update ")) {
                refreshDeviceItem(device);
            } else if (action.equals("play status update")) {
                // Updates the bar's own icon first. Then, if the content container currently shows
                // one of the two list fragments below, it asks that fragment to resync its play
                // icons so both views agree.
                updatePlayStatus(ext.getDlnaPlayStatus());
                Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.vfrag);
                if (fragment == null) {
                    return;
                }
                if (fragment instanceof FragTabFavorite) {
                    ((FragTabFavorite) fragment).syncPlayIcon();
                } else if (fragment instanceof FragTabMusicFolderList) {
                    ((FragTabMusicFolderList) fragment).syncPlayIcon();
                }
            } else if (action.equals("update load place holder")) {
                // Any failure during the swap is printed and swallowed, so a broadcast arriving
                // mid-transition cannot crash the receiver.
                try {
                    FragmentActivity activity = getActivity();
                    // Only the pager activity exposes clearBackStack and hosts R.id.vfrag. Any
                    // other host, or a missing container, makes the action a no-op.
                    if (activity == null || !(activity instanceof MusicContentPagersActivity)) {
                        return;
                    }
                    MusicContentPagersActivity mainActivity = (MusicContentPagersActivity) activity;
                    if (mainActivity.findViewById(R.id.vfrag) == null) {
                        return;
                    }
                    mainActivity.clearBackStack();
                    FragmentNavigator.replaceFragment(mainActivity, R.id.vfrag, new FragMenuContentPlaceHolder(), false);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else if (action.equals("bottom alias")) {
                refreshDeviceItem(device);
            } else if (action.equals("album cover update ")) {
                // Under muzo2 a cover-update broadcast reloads the cover. In other builds the
                // action is received but changes nothing here.
                if (AppConfig.muzo2) {
                    refreshCover();
                }
            } else if (action.equals("tick time update ")) {
                // Tick broadcasts are the periodic driver of the progress bar. onResume also calls
                // updateProgress once, so the bar is current as soon as the page is shown.
                updateProgress(ext);
            }
        }
    };

    /**
     * Returns null when no device is selected. Callers treat null as "nothing playing".
     */
    private DeviceInfoExt currentDevInfoExt() {
        DeviceItem device = WAApplication.appInstance.currentDevice;
        if (device != null) {
            return device.devInfoExt;
        }
        return null;
    }

    /**
     * Used as the Glide placeholder and error image, and as the CoverLoader fallback on the
     * AIRPLAY path.
     */
    private int getCoverPlaceholderRes() {
        return R.drawable.global_images;
    }

    /**
     * Chooses the artwork for "no cover". It returns -1 when there is no device, the dedicated
     * iHeartRadio artwork when the track source equals "iHeartRadio", and the generic image
     * otherwise.
     */
    private int getDefaultCoverRes() {
        DeviceInfoExt ext = currentDevInfoExt();
        if (ext == null) {
            return -1;
        }
        if (ext.getDlnaTrackSource().equals("iHeartRadio")) {
            return R.drawable.iheart_artwork;
        }
        return R.drawable.global_images;
    }

    /**
     * Holds the URL of the latest cover request after host rewriting. loadCover skips a request
     * that equals it. The asynchronous Glide callbacks compare their captured URL against it to
     * discard stale results.
     */
    protected String currentCoverUrl = "unkown_image";

    /**
     * 是否为默认封面，加标识，避免重复显示默认封面
     */
    protected boolean defaultCoverShown = false;

    /**
     * Runs at most once until loadCover clears defaultCoverShown, so repeated refreshes with empty
     * track info do not reset the image or re-notify observers.
     */
    private void showDefaultCover() {
        if (defaultCoverShown == false) {
            defaultCoverShown = true;
            // Emptying the stored URL means the next loadCover with any non-empty URL will differ
            // and load again, even if it is the URL that was showing before.
            currentCoverUrl = "";
            albumImage.setImageResource(getDefaultCoverRes());
            // The data is a one-element Object array holding null. updateBlurBackground reads
            // element 0 as a Bitmap and treats null as "no cover".
            AlbumInfoManager.getInstance().notifyCoverChanged(new Object[]{null});
        }
    }

    /**
     * Timestamp in milliseconds used by handleAlbumMessage to throttle untyped album messages
     * under muzo2 to one refresh per 3000 ms.
     */
    long lastAlbumUpdateTime = 0;

    /**
     * Disables the button when there is no device, when the status is NO_MEDIA_PRESENT, or when
     * the play medium is NONE or UNKNOWN. In every other case it enables it. setPlayIcon calls
     * this after each icon change.
     */
    private void updatePlayButtonEnabled() {
        DeviceInfoExt ext = currentDevInfoExt();
        if (ext == null) {
            playButton.setEnabled(false);
            return;
        }
        String playmedium = ext.getDlnaPlayMedium();
        if (ext.getDlnaPlayStatus().equals("NO_MEDIA_PRESENT")
                || playmedium.equals("NONE")
                || playmedium.equals("UNKNOWN")) {
            playButton.setEnabled(false);
        } else {
            playButton.setEnabled(true);
        }
    }

    /**
     * Registers the receiver early under muzo2. The call in onResume repeats this, and the
     * receiverRegistered flag turns the second call into a no-op.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {


        super.onActivityCreated(savedInstanceState);
        if (AppConfig.muzo2) {
            registerPlayerReceiver();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getActivity();
        // Observers are added here and removed in onDestroy. Each flag-gated observable uses the
        // same AppConfig flag on both sides, so the add and delete calls stay paired.
        AlbumInfoManager.getInstance().addObserver(this);
        if (AppConfig.amazonMusicEnabled) {
            ContentObservable.getInstance().addObserver(this);
        }
        if (AppConfig.tuneInEnabled) {
            TuneInObservable.getInstance().addObserver(this);
        }
        TidalMessageBus.getInstance().addObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Without muzo2 nothing is inflated and rootView stays null, so the fragment returns no
        // view and bindViews never runs.
        if (AppConfig.muzo2) {
            // A reused view may still be attached to the container from an earlier onCreateView.
            // Android throws if a view with a parent is added again, so it is detached first.
            if (rootView == null) {
                rootView = inflater.inflate(R.layout.frag_bottom_player_item_layout_muzo2, null);
            } else if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            // Runs on every onCreateView, including reuse. View references, background, initial
            // icon and text sizes are re-applied each time.
            bindViews(rootView);
        }
        return rootView;
    }

    /**
     * Sizes are given in raw pixels scaled by density. For example, density 2.0 gives 36 px title
     * and 32 px artist text, and under muzo2 these are overwritten with 28 px and 24 px.
     */
    private void applyTextSizes() {
        DisplayMetrics dm = resources.getDisplayMetrics();
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * dm.density);
        artistText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * dm.density);
        if (AppConfig.muzo2) {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14 * dm.density);
            artistText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12 * dm.density);
            // The custom progress style is applied only under muzo2, and only once the bar exists.
            applyProgressStyle();
        }
    }

    /**
     * Builds a three-layer drawable: a transparent background, a transparent secondary layer, and
     * an accent-colored fill wrapped in a ScaleDrawable anchored left. ProgressBar sets the
     * progress layer's level from progress/max, so a progress of 30 with max 120 draws a
     * quarter-width fill. The fill has no vertical scaling, because the height scale is -1.
     */
    private void applyProgressStyle() {
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setEnabled(false);
        progressBar.setClickable(false);// 设置progressbar不能点击
        progressBar.setFocusable(false);
        Drawable mBgProgress = new ColorDrawable(resources.getColor(R.color.transparent));
        Drawable mSProgress = new ColorDrawable(resources.getColor(R.color.transparent));
        int solid = ThemeColors.accentColor;
        ScaleDrawable mPProgress = new ScaleDrawable(new ColorDrawable(solid), Gravity.LEFT, 1f, -1);

        Drawable[] drawableArray = new Drawable[]{mBgProgress, mSProgress, mPProgress};
        LayerDrawable lyDrawable = new LayerDrawable(drawableArray);
        // The ids tell ProgressBar which layer is background, secondary and progress. Without them
        // the level would not be applied to the scaled fill.
        lyDrawable.setId(0, android.R.id.background);
        lyDrawable.setId(1, android.R.id.secondaryProgress);
        lyDrawable.setId(2, android.R.id.progress);

        // The old drawable's bounds are copied onto the new one, so the bar draws at its current
        // size without waiting for the next layout pass.
        Rect bounds = progressBar.getProgressDrawable().getBounds();
        progressBar.setProgressDrawable(lyDrawable);
        progressBar.getProgressDrawable().setBounds(bounds);
    }


    /**
     * Skips the refresh when the fragment is detached, the image view is missing, or the view has
     * not been laid out yet (width 0). A later cover message or broadcast has to retry.
     */
    private void refreshCover() {
        if (getActivity() == null)
            return;
        if (albumImage == null || albumImage.getWidth() == 0)
            return;
        DeviceItem temp = WAApplication.appInstance.currentDevice;
        if (temp == null)
            return;

        if (AppConfig.muzo2) {
            // Under muzo2, a track whose title, artist and album are all empty gets the default
            // cover. Any non-empty field triggers loadCover with the album art URI, even if that
            // URI is empty.
            if (TextUtils.isEmpty(temp.devInfoExt.albumInfo.title)
                    && TextUtils.isEmpty(temp.devInfoExt.albumInfo.artist)
                    && TextUtils.isEmpty(temp.devInfoExt.albumInfo.album)) {
                showDefaultCover();
            } else {
                loadCover(temp.devInfoExt.albumInfo.albumArtURI);
            }

        } else {
            // Other builds read the static bitmap held by BasePlayView instead of loading a URL,
            // and fall back to the generic image when it is null.
            if (BasePlayView.albumBitmap == null) {
                albumImage.setImageResource(R.drawable.global_images);
            } else {
                albumImage.setImageBitmap(BasePlayView.albumBitmap);
            }
        }
    }


    /**
     * Under muzo2 it defers the speaker-name update to the handler. In other builds the call does
     * nothing.
     */
    private void scheduleDeviceRefresh() {
        if (AppConfig.muzo2) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DeviceItem temp = WAApplication.appInstance.currentDevice;
                    showSpeakerName(temp);
                }
            });
        }
    }

    /**
     * Loads the cover for a URL. It rewrites legacy hosts and drops requests equal to
     * currentCoverUrl. AIRPLAY media then go through DataService; everything else goes through
     * Glide at a square size of width_60. Only a request that proceeds clears defaultCoverShown.
     */
    private void loadCover(String url) {

        // Three legacy image hosts are mapped onto one API host before the duplicate check. URLs
        // that differ only by those hosts therefore count as the same request.
        if (url != null && (url.contains("direct.rhapsody.com") || url.contains("direct.napster.com") ||
                url.contains("direct-ns.rhapsody.com"))) {
            url = url.replace("direct.rhapsody.com", "api.napster.com");
            url = url.replace("direct.napster.com", "api.napster.com");
            url = url.replace("direct-ns.rhapsody.com", "api.napster.com");
        }
        // A null URL never short-circuits here. It proceeds, and currentCoverUrl becomes null.
        if (url != null && url.equals(currentCoverUrl)) {

            return;
        }
        defaultCoverShown = false;
        currentCoverUrl = url;
        AppLogger.log("MUZO-UI", "FragMenuContentCTBottom request Cover url: " + currentCoverUrl);
        // For AIRPLAY media the bytes are fetched through the device's DataService. That path
        // publishes the raw bitmap without blur or palette coloring.
        if (WAApplication.appInstance.currentDevice.devInfoExt.getDlnaPlayMedium().equals("AIRPLAY")) {
            loadCoverImage(url, albumImage);
            return;
        }
        int w = WAApplication.appInstance.getResources().getDimensionPixelSize(R.dimen.width_60);
        ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(w, w);
        // Starts from the shared default config. It keeps the memory cache, decodes as a bitmap,
        // caches the source on disk, shows the placeholder while loading and on error, and
        // requests a w-by-w image.
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setPlaceHolderResId(getCoverPlaceholderRes())
                .setErrorResId(getCoverPlaceholderRes())
                .setSize(overrideSize)
                .build();

        // url is reassigned above, so it is not effectively final. This copy is what the anonymous
        // callback captures to compare against currentCoverUrl.
        String requestUrl = url;

        GlideMgtUtil.loadBitmap(this.getActivity().getApplicationContext(), url, config, new BitmapLoadingListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // If another loadCover or showDefaultCover ran while this request was in flight,
                // the URLs differ and the late bitmap is dropped.
                if (TextUtils.equals(requestUrl, currentCoverUrl)) {
                    albumImage.setImageBitmap(bitmap);

                    // Palette coloring applies only when both minibar flags are on and the device
                    // is not playing Spotify. That branch colors the background directly and does
                    // not notify AlbumInfoManager. Otherwise a blurred copy is published for
                    // updateBlurBackground.
                    if (AppConfig.coverTintMinibar && AppConfig.paletteMinibarBg
                            && !WAApplication.appInstance.currentDevice.devInfoExt.isSpotifyPlay()) {
                        applyPaletteColors(bitmap);
                    } else {
                        Bitmap bBitmap = BitmapBlurHelper.blur(bitmap, getActivity());
                        AlbumInfoManager.getInstance().notifyCoverChanged(new Object[]{bBitmap});
                    }
                }
            }

            @Override
            public void onError() {
                // Failure shows the default artwork and publishes a null cover, but leaves
                // defaultCoverShown false. A later showDefaultCover will therefore still run.
                if (TextUtils.equals(requestUrl, currentCoverUrl)) {
                    albumImage.setImageResource(getDefaultCoverRes());
                    AlbumInfoManager.getInstance().notifyCoverChanged(new Object[]{null});
                }
            }
        });


    }

    /**
     * Maps a status string to the button look. PLAYING selects the play drawable, or the
     * live-station drawable for live iHeartRadio. TRANSITIONING starts a frame animation. STOPPED,
     * PAUSED_PLAYBACK, unknown, null, empty, and the no-device case all select the pause drawable.
     */
    private void updatePlayStatus(String status) {
        if (playButton == null) {
            return;
        }
        if (AppConfig.muzo2) {
            // Padding is reset on every call because the TRANSITIONING branch adds padding.
            // Without the reset, the icon would stay inset after the transition ends.
            playButton.setPadding(0, 0, 0, 0);
        }
        if (status != null && status.length() > 0) {
            DeviceInfoExt ext = currentDevInfoExt();
            if (ext == null) {
                if (AppConfig.muzo2) {
                    setPlayIcon(R.drawable.select_minibar_pause_muzo2);
                } else {
                    setPlayIcon(R.drawable.select_minibar_pause);
                }
                return;
            }
            // The live check below needs album info of the iHeartRadio type. Its stationType is
            // compared case-insensitively against LIVE by upper-casing it.
            boolean isIHeart = ext.getDlnaTrackSource().equals("iHeartRadio");
            if (status.equals("STOPPED")) {
                if (AppConfig.muzo2) {
                    setPlayIcon(R.drawable.select_minibar_pause_muzo2);
                } else {
                    setPlayIcon(R.drawable.select_minibar_pause);
                }
            } else if (status.equals("PLAYING")) {
                if (isIHeart && (ext.albumInfo instanceof IHeartRadioAlbumInfo)
                        && ((IHeartRadioAlbumInfo) ext.albumInfo).stationType.toUpperCase().equals("LIVE")) {
                    setPlayIcon(R.drawable.select_icon_mymusic_niheartradio_play);
                } else {
                    if (AppConfig.muzo2) {
                        setPlayIcon(R.drawable.select_minibar_play_muzo2);
                    } else {
                        setPlayIcon(R.drawable.select_minibar_play);
                    }
                }
            } else if (status.equals("PAUSED_PLAYBACK")) {
                if (AppConfig.muzo2) {
                    setPlayIcon(R.drawable.select_minibar_pause_muzo2);
                } else {
                    setPlayIcon(R.drawable.select_minibar_pause);
                }
            } else if (status.equals("TRANSITIONING")) {
                // This branch does not go through setPlayIcon. The existing image is not replaced,
                // and updatePlayButtonEnabled is not re-run, so the enabled state stays as it was.
                if (AppConfig.muzo2) {
                    int padding = WAApplication.appInstance.getResources().getDimensionPixelSize(R.dimen.width_4);
                    playButton.setPadding(padding, padding, padding, padding);

                    playButton.setBackgroundResource(R.drawable.icon_play_transitioning_muzo2);
                    AnimationUtils2.playFrameAnimation(R.drawable.play_transitioning_muzo2, playButton);
                } else {
                    AnimationUtils2.playFrameAnimation(R.drawable.play_transitioning, playButton);
                    playButton.setBackgroundResource(R.drawable.shape_play_transitioning_bg);
                }
            } else {
                if (AppConfig.muzo2) {
                    setPlayIcon(R.drawable.select_minibar_pause_muzo2);
                } else {
                    setPlayIcon(R.drawable.select_minibar_pause);
                }
            }
        } else {
            if (AppConfig.muzo2) {
                setPlayIcon(R.drawable.select_minibar_pause_muzo2);
            } else {
                setPlayIcon(R.drawable.select_minibar_pause);
            }

        }
    }


    @Override
    public void onDestroy() {
        // Tears down everything set up in onCreate, onActivityCreated and onResume, using the same
        // flags that gated each setup.
        super.onDestroy();
        AlbumInfoManager.getInstance().deleteObserver(this);
        if (AppConfig.muzo2) {
            unregisterPlayerReceiver();
        }
        if (AppConfig.duerosEnabled) {
            // Detaches the activity and the listener from the shared ContentQueueHelper, so it
            // stops referencing this fragment after destruction.
            ContentQueueHelper.getInstance().attach(null);
            ContentQueueHelper.getInstance().setListener(null);
        }
        if (AppConfig.amazonMusicEnabled) {
            ContentObservable.getInstance().deleteObserver(this);
        }
        if (AppConfig.tuneInEnabled) {
            TuneInObservable.getInstance().deleteObserver(this);
        }
        TidalMessageBus.getInstance().deleteObserver(this);
    }

    @Override
    public void onResume() {

        // The receiver registration is a no-op when onActivityCreated already registered it.
        super.onResume();
        if (AppConfig.muzo2) {
            registerPlayerReceiver();
        }
        if (AppConfig.duerosEnabled) {
            DeviceItem devItem = WAApplication.appInstance.currentDevice;
            // These early returns apply only under duerosEnabled. A missing device or device
            // status then also skips the progress refresh below.
            if (devItem == null) {
                return;
            }
            DeviceProperty devStatus = devItem.devStatus;
            if (devStatus == null) {
                return;
            }
            // The queue helper is attached only when the device reports a non-empty dueros_ver.
            // Devices without one keep using the play controller in the tap handlers.
            if (devStatus != null && !StringUtils.isEmpty(devStatus.dueros_ver)) {
                ContentQueueHelper.getInstance().attach(getActivity());
                ContentQueueHelper.getInstance().setListener(this);
            }
        }

        // 每次都刷新
        DeviceItem temp = WAApplication.appInstance.currentDevice;
        if (temp != null) {
            updateProgress(temp.devInfoExt);
        }

    }

    /**
     * The action list must stay in step with the string comparisons in playerReceiver.onReceive.
     * An action registered here but not matched there is received and ignored.
     */
    protected void registerPlayerReceiver() {

        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("play status update");
            filter.addAction("album info update ");
            filter.addAction("album cover update ");
            filter.addAction("update load place holder");
            filter.addAction("bottom alias");
            filter.addAction("tick time update ");
            getActivity().registerReceiver(playerReceiver, filter);
            receiverRegistered = true;
        }
    }

    /**
     * Called from onDestroy under muzo2, pairing with the registrations in onActivityCreated and
     * onResume. The flag makes repeated calls harmless.
     */
    protected void unregisterPlayerReceiver() {

        if (receiverRegistered) {
            getActivity().unregisterReceiver(playerReceiver);
            receiverRegistered = false;
        }
    }


    /**
     * Synchronized so notifications from different observables are handled one at a time. The data
     * must be non-null, because toString is called first. The checks below are independent ifs, so
     * one message can match more than one branch.
     */
    @Override
    public synchronized void update(Observable observable, Object data) {
        String msg = data.toString();
        if (data instanceof MessageItem) {
            MessageItem messageItem = (MessageItem) data;
            // Only Tidal status messages with a message body are handled. A failed status first
            // broadcasts an account-logout notification, with the stored user info as JSON and the
            // current device uuid (empty when there is no device). The error dialog is shown for
            // both failed and successful statuses.
            if (messageItem.getMessage() != null && messageItem.getType() == MessageType.Type_New_Tidal_Status) {
                String msgContent = messageItem.getMessage().content;
                if (!messageItem.getMessage().success) {
                    String uuid = "";
                    if (WAApplication.appInstance.currentDevice != null
                            && WAApplication.appInstance.currentDevice.devStatus != null) {
                        uuid = WAApplication.appInstance.currentDevice.devStatus.uuid;
                    }

                    LPNotification notification = new LPNotification.NotifiyBuilder()
                            .setType(LPNotificationType.MUSIC_SOURCE_ACCOUNT_LOGOUT)
                            .setUuid(uuid)
                            .setPayload(JsonConverter.toJson(TidalUserStore.getUserInfo())).build();
                    LPDeviceObserverManager.getInstance().notify(notification);
                }

                // Non-empty content is passed through the helper before it is parsed into the
                // error-info object for the dialog.
                if (!TextUtils.isEmpty(msgContent)) {
                    msgContent = org.teleal.cling.c.a.a.z.e.a(msgContent);
                }
                TidalPlayErrorDialog.show(this.getActivity(), JsonConverter.fromJson(msgContent, NewTidalPlayErrorInfo.class));

            }
        }

        // Prime Music messages
        if (msg.contains("PRIMEMUSIC")) {
            if (msg.contains("PRIMEMUSIC_LOGOUT")) {
                PrimeMusicEventHandler.onLogout();
            } else {
                if (msg.contains("eventType")) {
                    // The marker is stripped so the rest parses as JSON. For example,
                    // PRIMEMUSIC{"eventType":"playError","result":{"result":"#track","track":{"track":{...}}}}
                    // yields type "track", and the inner track.track object goes to showPlayError.
                    msg = msg.replace("PRIMEMUSIC", "");
                    try {
                        JSONObject jo = new JSONObject(msg);
                        String eventType = jo.getString("eventType");
                        // Any event other than playError, or a message without the text "result",
                        // goes to the general handler unchanged.
                        if (!eventType.equals("playError") || !msg.contains("result")) {
                            PrimeMusicEventHandler.handleMessage(this.getActivity(), msg);
                        } else {
                            JSONObject result = jo.getJSONObject("result");
                            String type = result.getString("result").replace("#", "");
                            JSONObject track = result.getJSONObject(type);
                            JSONObject content = track.getJSONObject(type);
                            PrimeMusicEventHandler.showPlayError(this.getActivity(), content.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    PrimeMusicEventHandler.handleMessage(this.getActivity(), msg);
                }
            }
        }
        // A TuneIn message counts as "cannot be played" when its text contains both "newTuneIn"
        // and "207" anywhere. It then shows a localized one-button prompt.
        if (msg.contains("newTuneIn") && msg.contains("207")) {
            TuneInDlgMsgInfo tuneInDlgMsgInfo = new TuneInDlgMsgInfo();
            tuneInDlgMsgInfo.setOption(SkinResources.getString("newtuneIn_OK"));
            tuneInDlgMsgInfo.setTitle(SkinResources.getString("newtuneIn_Prompt"));
            tuneInDlgMsgInfo.setMsg(SkinResources.getString("newtuneIn_This_content_cannot_be_played_"));
            TuneInDialogHelper.show(this.getActivity(), tuneInDlgMsgInfo, null);
        }

        // Album messages are handled last, after the string checks, which they may also have
        // matched.
        if (data instanceof AlbumInfoMessage) {
            handleAlbumMessage(data);
        }
    }

    /**
     * Resolves the view references, paints the minibar background, and hides the blur overlay
     * under muzo2. It then syncs the icon with the device's current status and applies text sizes.
     * It must run before any method that touches these fields.
     */
    protected void bindViews(View rootView) {

        resources = WAApplication.appInstance.getResources();
        albumImage = (ImageView) rootView.findViewById(R.id.vsong_album);
        playButton = (ImageView) rootView.findViewById(R.id.vsong_play);
        titleText = (TextView) rootView.findViewById(R.id.vsong_title);
        artistText = (TextView) rootView.findViewById(R.id.vsong_singer);
        TextView deviceTextView = rootView.findViewById(R.id.vdev_name);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_progress);
        footerLayout = (RelativeLayout) rootView.findViewById(R.id.vfooter);
        backgroundImage = (ImageView) rootView.findViewById(R.id.minibar_bg);
        blurCoverImage = (ImageView) rootView.findViewById(R.id.vcover_blur_fg);
        if (AppConfig.muzo2) {
            // With themedMinibarBg off the background is plain black. With it on, the theme's
            // minibar color is used.
            if (!AppConfig.themedMinibarBg) {
                backgroundImage.setImageDrawable(new ColorDrawable(Color.BLACK));
            } else {
                backgroundImage.setImageDrawable(new ColorDrawable(ThemeColors.minibarBgColor));
            }
            blurCoverImage.setVisibility(View.GONE);

        }
        // Sets the initial icon from the device status, so the bar does not wait for the first
        // status broadcast.
        DeviceInfoExt ext = currentDevInfoExt();
        if (ext != null) {
            updatePlayStatus(ext.getDlnaPlayStatus());
        }

        applyTextSizes();
    }

    /**
     * Updates the bar's text and then asks the slide menu to refresh. A null device changes
     * nothing.
     */
    private void refreshDeviceItem(DeviceItem item) {
        if (item == null) {
            return;
        }
        updateTitle(item);
        MenuSlideManager.getInstance().refresh();
    }

    /**
     * Under muzo2, delegates to attachClickListeners, which null-checks each view. Otherwise it
     * installs equivalent lambdas directly on the three views.
     */
    public void setPlayerClickListener(final PanelCallback callback) {
        if (AppConfig.muzo2) {
            attachClickListeners(callback);
        } else {
            playButton.setOnClickListener(v -> {

                DeviceItem device = WAApplication.appInstance.currentDevice;
                if (device == null)
                    return;
                DeviceInfoExt ext = device.devInfoExt;
                // Taps are debounced by the device's pause/play timer. A tap before the timer is
                // valid is ignored, and each accepted tap restarts the timer.
                if (device != null) {// ignore taps that come too quickly
                    if (!ext.mPausePlayDelayedTimer.isValidate())
                        return;
                    device.devInfoExt.mPausePlayDelayedTimer.updateStartTime();
                }
                String playStatus = ext.getDlnaPlayStatus();

                boolean isAi = org.teleal.cling.c.a.a.z.b_2.d(ext.getDlnaTrackSource());
                // With duerosEnabled, a device that reports dueros_ver has its tap routed to
                // ContentQueueHelper.togglePlayPause instead of the play controller, unless isAi
                // holds for the track source.
                if (AppConfig.duerosEnabled && WAApplication.appInstance.currentDevice.devStatus != null) {
                    if (!StringUtils.isEmpty(device.devStatus.dueros_ver) && !isAi) {
                        ContentQueueHelper.getInstance().togglePlayPause();
                        return;
                    }
                }

                // Taps during TRANSITIONING are ignored, so no second command is sent while the
                // device is still switching.
                if (playStatus.equals("TRANSITIONING")) {
                    return;
                }
                // A live station cannot pause. PLAYING stops it, and any other state restarts the
                // current queue from index 0, showing TRANSITIONING until the device reports back.
                if (ext.getDlnaTrackSource().equals("iHeartRadio") && (ext.albumInfo instanceof IHeartRadioAlbumInfo)
                        && ((IHeartRadioAlbumInfo) ext.albumInfo).stationType.toUpperCase().equals("LIVE")) {
                    if (playStatus.equals("PLAYING")) {
                        WAApplication.appInstance.getPlayController().stop();
                        playStatus = "STOPPED";
                    } else {
                        WAApplication.appInstance.getPlayController().playQueue("CurrentQueue", 0);
                        playStatus = "TRANSITIONING";
                    }
                } else if (playStatus.equals("STOPPED")) {
                    // For a stopped non-live iHeartRadio station, customRadio "0" opens the
                    // explicit-content dialog and sends no command. "1" restarts the queue. No
                    // user info, or any other value, sends nothing, yet the status is still
                    // written as STOPPED and the callback still fires.
                    if (ext.getDlnaTrackSource().equals("iHeartRadio") && (ext.albumInfo instanceof IHeartRadioAlbumInfo)
                            && !((IHeartRadioAlbumInfo) ext.albumInfo).stationType.toUpperCase().equals("LIVE")) {
                        NIHeartRadioGetUserInfoItem dRest = IHeartRadioAccountManager.getInstance().getUserInfo();
                        if (dRest != null && dRest.customRadio.equals("0")) {
                            AppLogger.log("MUZO-UI", "IHEART_NEW 底部播放时判断Explicit Content");
                            showExplicitContentDialog(SkinResources.getString("iheartradio_Explicit_Content_Restricted")
                                    , SkinResources.getString("iheartradio_Custom_radio_may_contain_explicit_lyrics__You_can_turn_on_explicit_content_in_Options_")
                                    , SkinResources.getString("content_Cancel")
                                    , SkinResources.getString("iheartradio_Options"));
                            return;
                        } else if (dRest != null && dRest.customRadio.equals("1")) {
                            WAApplication.appInstance.getPlayController().playQueue("CurrentQueue", 0);
                            playStatus = "TRANSITIONING";
                        }

                    } else {
                        WAApplication.appInstance.getPlayController().play();
                        playStatus = "PLAYING";
                    }


                } else if (playStatus.equals("PLAYING")) {
                    WAApplication.appInstance.getPlayController().pause();
                    playStatus = "PAUSED_PLAYBACK";

                } else if (playStatus.equals("PAUSED_PLAYBACK")) {
                    if (ext.getDlnaTrackSource().equals("iHeartRadio") && (ext.albumInfo instanceof IHeartRadioAlbumInfo)
                            && !((IHeartRadioAlbumInfo) ext.albumInfo).stationType.toUpperCase().equals("LIVE")
                    ) {

                        NIHeartRadioGetUserInfoItem dRest = IHeartRadioAccountManager.getInstance().getUserInfo();
                        if (dRest != null && dRest.customRadio.equals("0")) {

                            AppLogger.log("MUZO-UI", "IHEART_NEW 底部播放时判断Explicit Content");
                            showExplicitContentDialog(SkinResources.getString("iheartradio_Explicit_Content_Restricted")
                                    , SkinResources.getString("iheartradio_Custom_radio_may_contain_explicit_lyrics__You_can_turn_on_explicit_content_in_Options_")
                                    , SkinResources.getString("content_Cancel")
                                    , SkinResources.getString("iheartradio_Options"));

                            return;


                        }

                    }

                    WAApplication.appInstance.getPlayController().play();
                    playStatus = "PLAYING";
                }

                // The new status is written locally before the device confirms it, so the icon
                // changes at once. The next play-status broadcast overwrites it with the device's
                // real state.
                ext.setDlnaPlayStatusByLocal(playStatus);
                updatePlayStatus(playStatus);
                if (callback != null) {
                    callback.onControlClick(v);
                }
            });

            // The cover forwards a control click and then simulates a footer tap, so tapping the
            // art also opens the panel. Without a callback it does nothing.
            albumImage.setOnClickListener(v -> {
                if (callback != null) {
                    callback.onControlClick(v);
                    footerLayout.performClick();
                }
            });


            // A stopped non-live iHeartRadio station does not open the panel. Every other case
            // forwards the tap to onPanelClick.
            footerLayout.setOnClickListener(v -> {
                DeviceItem device = WAApplication.appInstance.currentDevice;
                if (device == null)
                    return;
                DeviceInfoExt ext = device.devInfoExt;
                if (ext.getDlnaTrackSource().equals("iHeartRadio") && (ext.albumInfo instanceof IHeartRadioAlbumInfo)
                        && !((IHeartRadioAlbumInfo) ext.albumInfo).stationType.toUpperCase().equals("LIVE")
                        && ext.getDlnaPlayStatus().equals("STOPPED")) {

                } else {
                    if (callback != null) {
                        callback.onPanelClick(v);

                    }
                }
            });
        }

    }

    /**
     * Installs the muzo2 tap handlers. The play-button logic matches the lambda in
     * setPlayerClickListener. The footer handler also ignores taps when disableDetailForPlayType4
     * is set and playType is "4".
     */
    private void attachClickListeners(final PanelCallback callback) {
        if (albumImage != null) {
            albumImage.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onControlClick(v);
                        footerLayout.performClick();
                    }
                }
            });
        }
        if (playButton != null) {
            playButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceItem device = WAApplication.appInstance.currentDevice;
                    if (device == null)
                        return;
                    DeviceInfoExt ext = device.devInfoExt;
                    if (v == playButton) {
                        if (device != null) {// ignore taps that come too quickly
                            if (!ext.mPausePlayDelayedTimer.isValidate())
                                return;
                            device.devInfoExt.mPausePlayDelayedTimer.updateStartTime();
                        }
                        String playStatus = ext.getDlnaPlayStatus();

                        boolean isAi = org.teleal.cling.c.a.a.z.b_2.d(ext.getDlnaTrackSource());
                        // Same queue-helper routing as the non-muzo2 handler: a device with
                        // dueros_ver uses togglePlayPause unless isAi holds.
                        if (AppConfig.duerosEnabled && WAApplication.appInstance.currentDevice.devStatus != null) {

                            if (!StringUtils.isEmpty(device.devStatus.dueros_ver) && !isAi) {

                                ContentQueueHelper.getInstance().togglePlayPause();
                                return;
                            }
                        }

                        if (playStatus.equals("TRANSITIONING")) {
                            return;
                        }
                        // Same state transitions as the non-muzo2 lambda. A change to one handler
                        // needs the matching change in the other, or the two builds will behave
                        // differently.
                        if (ext.getDlnaTrackSource().equals("iHeartRadio") && (ext.albumInfo instanceof IHeartRadioAlbumInfo)
                                && ((IHeartRadioAlbumInfo) ext.albumInfo).stationType.toUpperCase().equals("LIVE")) {
                            if (playStatus.equals("PLAYING")) {
                                WAApplication.appInstance.getPlayController().stop();
                                playStatus = "STOPPED";
                            } else {
                                WAApplication.appInstance.getPlayController().playQueue("CurrentQueue", 0);
                                playStatus = "TRANSITIONING";
                            }
                        } else if (playStatus.equals("STOPPED")) {
                            if (ext.getDlnaTrackSource().equals("iHeartRadio") && (ext.albumInfo instanceof IHeartRadioAlbumInfo)
                                    && !((IHeartRadioAlbumInfo) ext.albumInfo).stationType.toUpperCase().equals("LIVE")
                            ) {
                                NIHeartRadioGetUserInfoItem dRest = IHeartRadioAccountManager.getInstance().getUserInfo();
                                if (dRest != null && dRest.customRadio.equals("0")) {
                                    AppLogger.log("MUZO-UI", "IHEART_NEW 底部播放时判断Explicit Content");
                                    showExplicitContentDialog(SkinResources.getString("iheartradio_Explicit_Content_Restricted")
                                            , SkinResources.getString("iheartradio_Custom_radio_may_contain_explicit_lyrics__You_can_turn_on_explicit_content_in_Options_")
                                            , SkinResources.getString("content_Cancel")
                                            , SkinResources.getString("iheartradio_Options"));
                                    return;
                                } else if (dRest != null && dRest.customRadio.equals("1")) {
                                    WAApplication.appInstance.getPlayController().playQueue("CurrentQueue", 0);
                                    playStatus = "TRANSITIONING";
                                }

                            } else {
                                WAApplication.appInstance.getPlayController().play();
                                playStatus = "PLAYING";
                            }
                        } else if (playStatus.equals("PLAYING")) {
                            WAApplication.appInstance.getPlayController().pause();
                            playStatus = "PAUSED_PLAYBACK";
                        } else if (playStatus.equals("PAUSED_PLAYBACK")) {
                            if (ext.getDlnaTrackSource().equals("iHeartRadio") && (ext.albumInfo instanceof IHeartRadioAlbumInfo)
                                    && !((IHeartRadioAlbumInfo) ext.albumInfo).stationType.toUpperCase().equals("LIVE")
                            ) {

                                NIHeartRadioGetUserInfoItem dRest = IHeartRadioAccountManager.getInstance().getUserInfo();
                                if (dRest != null && dRest.customRadio.equals("0")) {

                                    AppLogger.log("MUZO-UI", "IHEART_NEW 底部播放时判断Explicit Content");
                                    showExplicitContentDialog(SkinResources.getString("iheartradio_Explicit_Content_Restricted")
                                            , SkinResources.getString("iheartradio_Custom_radio_may_contain_explicit_lyrics__You_can_turn_on_explicit_content_in_Options_")
                                            , SkinResources.getString("content_Cancel")
                                            , SkinResources.getString("iheartradio_Options"));

                                    return;


                                }

                            }
                            WAApplication.appInstance.getPlayController().play();
                            playStatus = "PLAYING";
                        }

                        // The optimistic local status and icon update apply here too, before the
                        // control callback runs.
                        ext.setDlnaPlayStatusByLocal(playStatus);
                        updatePlayStatus(playStatus);
                        if (callback != null) {
                            callback.onControlClick(v);
                        }
                    }
                }
            });
        }
        if (footerLayout != null) {
            footerLayout.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceItem device = WAApplication.appInstance.currentDevice;
                    if (device == null)
                        return;
                    DeviceInfoExt ext = device.devInfoExt;
                    // Under muzo2 with the flag set, playType "4" never opens the detail panel,
                    // whatever the track source.
                    if (AppConfig.muzo2 && AppConfig.disableDetailForPlayType4 && TextUtils.equals(ext.playType, "4")) {
                        return;
                    }
                    if (ext.getDlnaTrackSource().equals("iHeartRadio") && (ext.albumInfo instanceof IHeartRadioAlbumInfo)
                            && !((IHeartRadioAlbumInfo) ext.albumInfo).stationType.toUpperCase().equals("LIVE")
                            && ext.getDlnaPlayStatus().equals("STOPPED")) {

                    } else {

                        if (callback != null) {
                            callback.onPanelClick(v);

                        }
                    }
                }
            });
        }
    }

    /**
     * Non-positive ids are ignored, so the -1 "no device" artwork id from getDefaultCoverRes never
     * reaches getDrawable here. Clearing the background removes the transitioning background set
     * by updatePlayStatus. The enabled state is recomputed after every icon change.
     */
    private void setPlayIcon(int resId) {
        if (resId <= 0) {
            return;
        }
        Drawable drawable = resources.getDrawable(resId);
        if (drawable != null) {
            if (playButton != null) {
                playButton.setBackground(null);
                playButton.setImageDrawable(drawable);
            }


        }
        updatePlayButtonEnabled();
    }


    /**
     * Writes the speaker name into titleText, not the track title. Under muzo2 the group member
     * count is appended; for example, speaker "Kitchen" with two group members shows "Kitchen
     * +2".
     */
    private void showSpeakerName(DeviceItem deviceItem) {
        if (deviceItem == null) {
            return;
        }
        String speakerName = deviceItem.getSpeakerName();
        if (AppConfig.muzo2) {
            List list = DeviceGroupManager.getInstance().getGroupMembers(deviceItem.uuid);
            if (list == null || list.size() <= 0) {
                speakerName = speakerName + "";
            } else {
                speakerName = speakerName + "" + "  +" + list.size();
            }
            titleText.setText(speakerName);
        } else {
            titleText.setText(speakerName);
        }
    }

    /**
     * Wraps the bitmap in a one-element Object array, which is the data shape updateBlurBackground
     * expects.
     */
    protected void publishCover(Bitmap cover) {
        AlbumInfoManager.getInstance().notifyCoverChanged(new Object[]{cover});
    }

    /**
     * Confirming opens the explicit-content settings page in R.id.vfrag with a back-stack entry.
     * Both buttons dismiss the shared dialog.
     */
    private void showExplicitContentDialog(String title, String message, String cancelBtn, String enterBtn) {
        ExplicitContentDialogUtil.show(getActivity(), title, message, cancelBtn, enterBtn,
                new AlertDialog2.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        NFragExplicitContent fragContent = new NFragExplicitContent();

                        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragContent, true);
                        ExplicitContentDialogUtil.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        ExplicitContentDialogUtil.dismiss();
                    }
                });

    }

    /**
     * Reconciles the device tick with the bar. When tick equals total, the bar's own progress is
     * kept and written back, unless it is within one unit of the end; then both become 0. For
     * example, total 200 with the bar at 150 keeps 150, but the bar at 199 resets to 0.
     */
    private void updateProgress(DeviceInfoExt ext) {
        if (ext == null)
            return;
        if (progressBar == null) {
            return;
        }
        long mLen_second = ext.getDlnaTickTime();
        long mTotalTime = ext.getDlnaTotalTime();
        if (mLen_second == mTotalTime) {
            mLen_second = progressBar.getProgress();
            if (mLen_second + 1 < mTotalTime) {
                ext.setDlnaTickTime(mLen_second);
            } else {
                mLen_second = 0;
                mTotalTime = 0;
            }
        }
        // A tick beyond the total is treated as invalid and resets both values, leaving an empty
        // bar with max 0.
        if (mLen_second > mTotalTime) {
            mLen_second = 0;
            mTotalTime = 0;
        }
        progressBar.setMax((int) mTotalTime);
        int diff = (int) (progressBar.getProgress() - mLen_second);
        // Small backward steps are ignored to avoid jitter. With the bar at 100, a tick of 99 or
        // 98 gives a diff of 1 or 2 and is skipped. A tick of 97 (diff 3) or 101 (diff -1) is
        // applied.
        if (diff <= 0 || diff > 2) {
            progressBar.setProgress((int) mLen_second);
        }
    }

    /**
     * Builds the bar's text. titleText gets the speaker name, with a tinted Spotify logo while
     * Spotify plays. artistText gets the track title, a separator and the artist, plus the Spotify
     * info when present.
     */
    private void updateTitle(DeviceItem deviceItem) {
        if (deviceItem == null) {
            return;
        }
        DeviceInfoExt deviceInfo = deviceItem.devInfoExt;
        boolean isPlaySpotify = deviceInfo != null && deviceInfo.isSpotifyPlay();
        if (isPlaySpotify) {
            Drawable drawableLeft = SkinResources.tintDrawable("sourcemanage_devicelist_spotify_logo", ThemeColors.accentColor);
            if (drawableLeft != null) {
                drawableLeft.setBounds(0, 0, resources.getDimensionPixelSize(R.dimen.width_20), resources.getDimensionPixelSize(R.dimen.width_20));
                // The logo goes in the right (end) compound slot, sized width_20 square.
                // Non-Spotify playback clears all compound drawables so the logo does not linger.
                titleText.setCompoundDrawables(null, null, drawableLeft, null);
            }
        } else {
            titleText.setCompoundDrawables(null, null, null, null);
        }
        showSpeakerName(deviceItem);
        String albumName = "";
        if (deviceInfo == null || deviceInfo.albumInfo == null) {
            albumName = "";
        } else {
            albumName = deviceInfo.albumInfo.title;
            if (albumName == null) {
                albumName = "";
            }
            String playSrc = deviceInfo.getDlnaTrackSource();
            String arName = deviceInfo.albumInfo.artist;

            // When either source check on playSrc passes (the first only under a Chinese locale),
            // the artist is replaced by the localized content_TuneIn string.
            if (org.teleal.cling.c.a.a.z.b_2.k(playSrc) && LocaleUtil.isChineseLocale()) {
                arName = SkinResources.getString("content_TuneIn");
            }
            if (org.teleal.cling.c.a.a.z.b_2.e(playSrc)) {
                arName = SkinResources.getString("content_TuneIn");
            }
            // For example, title "Song" and artist "Band" give "Song - Band". Spotify info "X"
            // then gives "Song - Band - X". An empty artist leaves just "Song".
            if (!TextUtils.isEmpty(arName)) {
                albumName = albumName + " - " + arName;
            }
            if (isPlaySpotify && !TextUtils.isEmpty(PlayerInfoUtils.getSpotifyInfo(deviceInfo))) {
                albumName = albumName + " - " + PlayerInfoUtils.getSpotifyInfo(deviceInfo);
            }
        }
        // Blanks results that trim to bare separators. For example, an empty title with artist " "
        // gives " -  ", which trims to "-" and is cleared.
        if (albumName.trim().equals("-")) {
            albumName = "";
        }
        if (albumName.trim().equals("-  -")) {
            albumName = "";
        }

        // setText is skipped when the text is unchanged, so frequent album refreshes do not reset
        // the view needlessly.
        String current = artistText.getText().toString();
        if (current != null && current.equals(albumName)) {

        } else {
            artistText.setText(albumName);
        }

        /**
         * Muzo2需求：
         * 当artistText内容为空时，隐藏
         */
        if (AppConfig.muzo2) {
            // Under muzo2 an empty line is hidden, so the bar shows only the speaker name instead
            // of a blank row.
            if (TextUtils.isEmpty(artistText.getText())) {
                artistText.setVisibility(View.GONE);
            } else {
                artistText.setVisibility(View.VISIBLE);
            }
        }


    }

    /**
     * Only URLs starting with "http" (which includes https) are fetched. The response bytes are
     * decoded with BitmapFactory, which returns null for undecodable data, and showCoverBitmap
     * turns null into the placeholder. Fetch failures and other URLs load the placeholder
     * directly.
     */
    private void loadCoverImage(final String url, final ImageView target) {
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            DataService.getInstance(WAApplication.appInstance.currentDevice).fetch(url, new DataService.DataCallback() {
                @Override
                public void onSuccess(Object asyncData) {
                    if (asyncData instanceof ResponseData) {
                        final ResponseData response = (ResponseData) asyncData;
                        showCoverBitmap(BitmapFactory.decodeByteArray(response.bytes, 0, response.bytes.length), target);
                    }
                }

                @Override
                public void onFailure(Exception ex) {
                    CoverLoader.load(target, getActivity(), getCoverPlaceholderRes());
                }
            });
        } else {
            CoverLoader.load(target, getActivity(), getCoverPlaceholderRes());
        }
    }

    /**
     * Publishes the bitmap, even a null one, before the view is updated. The blur background can
     * therefore change before the image does. The view update is posted to the handler.
     */
    private void showCoverBitmap(final Bitmap coverBitmap, final ImageView target) {
        if (target == null || getActivity() == null) {
            return;
        }
        publishCover(coverBitmap);
        handler.post(new Runnable() {
            @Override
            public void run() {
                int placeholderRes = getCoverPlaceholderRes();
                if (coverBitmap == null) {
                    CoverLoader.load(target, getActivity(), placeholderRes);
                } else {
                    target.setImageBitmap(coverBitmap);
                }
            }
        });
    }

    /**
     * Expects message data to be an Object array whose element 0 is a Bitmap or null. Spotify
     * playback always gets a solid background. Under muzo2 the background is solid and the overlay
     * hidden, with or without a bitmap. Other builds show the overlay over the bitmap or the
     * common background image.
     */
    private void updateBlurBackground(final AlbumInfoMessage message) {
        if (albumImage == null || footerLayout == null) {
            return;
        }

        DeviceInfoExt ext = currentDevInfoExt();
        if (ext != null && ext.isSpotifyPlay()) {
            if (!AppConfig.themedMinibarBg) {
                backgroundImage.setImageDrawable(new ColorDrawable(Color.BLACK));
            } else {
                backgroundImage.setImageDrawable(new ColorDrawable(ThemeColors.minibarBgColor));
            }
        } else {
            Bitmap bitmap = (Bitmap) (((Object[]) message.getData())[0]);
            if (bitmap == null) {
                if (AppConfig.muzo2) {
                    blurCoverImage.setVisibility(View.GONE);
                    // Black is set first and then replaced by the theme color when themedMinibarBg
                    // is on, so the final color depends only on that flag.
                    backgroundImage.setImageDrawable(new ColorDrawable(Color.BLACK));
                    if (AppConfig.themedMinibarBg) {
                        backgroundImage.setImageDrawable(new ColorDrawable(ThemeColors.minibarBgColor));
                    }
                } else {
                    blurCoverImage.setVisibility(View.VISIBLE);
                    backgroundImage.setImageResource(R.drawable.icon_btm_common_bg);
                }
            } else {
                if (AppConfig.muzo2) {
                    backgroundImage.setImageDrawable(new ColorDrawable(Color.BLACK));
                    blurCoverImage.setVisibility(View.GONE);
                    if (AppConfig.themedMinibarBg) {
                        backgroundImage.setImageDrawable(new ColorDrawable(ThemeColors.minibarBgColor));
                    }
                } else {
                    blurCoverImage.setVisibility(View.VISIBLE);
                    backgroundImage.setImageBitmap(bitmap);
                }

            }
        }
    }

    /**
     * Routes album messages by type. Album info, blur background and cover updates are posted to
     * the handler. Minibar status goes through scheduleDeviceRefresh, which posts under muzo2. Any
     * other type under muzo2 is throttled before the same refresh.
     */
    private void handleAlbumMessage(final Object message) {
        AlbumInfoMessage msg = (AlbumInfoMessage) message;
        if (handler == null) {
            return;
        }
        if (msg.getType() == MessageAlbumType.TYPE_UPDATE_ALBUMINFO) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DeviceItem device = WAApplication.appInstance.currentDevice;
                    refreshDeviceItem(device);
                }
            });
        } else if (msg.getType() == MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateBlurBackground(msg);
                }
            });
        } else if (msg.getType() == MessageAlbumType.TYPE_UPDATE_COVER) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshCover();
                }
            });
        } else if (msg.getType() == MessageAlbumType.TYPE_UPDATE_MINIBAR_STATUS) {
            scheduleDeviceRefresh();
        } else if (AppConfig.muzo2) {
            // Throttle example: a refresh at t=10000 ms drops messages up to t=13000, and one at
            // t=13001 refreshes again and becomes the new reference time.
            if (System.currentTimeMillis() - lastAlbumUpdateTime <= 3000) {
                return;
            }
            lastAlbumUpdateTime = System.currentTimeMillis();
            scheduleDeviceRefresh();
        }
    }

    /**
     * Colors the minibar from the first candidate that yields a color, with a 70% black overlay.
     * When none does, it falls back to ThemeColors.minibarBgColor with a 50% overlay.
     */
    public void applyPaletteColors(final Bitmap bmp) {
        // Palette generates asynchronously, and its listener is delivered on the main thread, so
        // the views can be updated inside it.
        androidx.palette.graphics.Palette.from(bmp).generate(palette -> {
            // 选取颜色规则：依次取第一个可用的颜色
            androidx.palette.graphics.Palette.Swatch firstSwatch = palette.getVibrantSwatch();
            androidx.palette.graphics.Palette.Swatch secondSwatch = palette.getDarkVibrantSwatch();
            androidx.palette.graphics.Palette.Swatch thirdSwatch = palette.getLightVibrantSwatch();
            androidx.palette.graphics.Palette.Swatch fourthSwatch = palette.getMutedSwatch();

            // Stays -1 when all four swatches are null, which selects the fallback branch below.
            int resTemp = -1;

            if (firstSwatch != null) {
                resTemp = firstSwatch.getRgb();
            } else if (secondSwatch != null) {
                resTemp = secondSwatch.getRgb();
            } else if (thirdSwatch != null) {
                resTemp = thirdSwatch.getRgb();
            } else if (fourthSwatch != null) {
                resTemp = fourthSwatch.getRgb();
            }

            // Both branches make the overlay visible over the solid color; only the background
            // color and the darkness of the overlay differ.
            if (resTemp != -1) {
                if (backgroundImage != null) {
                    backgroundImage.setImageDrawable(new ColorDrawable(resTemp));
                }
                if (blurCoverImage != null) {
                    blurCoverImage.setVisibility(View.VISIBLE);
                    blurCoverImage.setImageDrawable(new ColorDrawable(Color.parseColor("#B3000000")));//70%黑色
                }

            } else {    //Could not extract resource
                if (backgroundImage != null) {
                    backgroundImage.setImageDrawable(new ColorDrawable(ThemeColors.minibarBgColor));
                }
                if (blurCoverImage != null) {
                    blurCoverImage.setVisibility(View.VISIBLE);
                    blurCoverImage.setImageDrawable(new ColorDrawable(Color.parseColor("#80000000")));//50%黑色
                }

            }
        });
    }
}
