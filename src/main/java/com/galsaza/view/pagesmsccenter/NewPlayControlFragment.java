/*
 * Drives the full-screen playback page for the selected device. It reads the shared DeviceInfoExt
 * of the current device and renders the title, artist, cover, progress, volume, source icons and
 * control states from it. User actions go to the DeviceService returned by getPlayController().
 * Refreshes arrive three ways: broadcasts caught by statusReceiver while the page is resumed,
 * Observer callbacks from AlbumInfoManager and MoreObjectNotifier, and direct calls after clicks.
 * Most of these paths end in updateUIAll or one of its update steps. Many device fields are
 * written locally, through the ByLocal setters and delayed timers, so the page reacts before the
 * device reports back. Favorite and rating actions call local managers or remote request helpers
 * and repaint icons through uiHandler.
 */
package com.galsaza.view.pagesmsccenter;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zentalia.baseui.BaseFragment;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.zentalia.baseui.RootFragment;
import com.zentalia.lpmstidalui.page.FragTidalQuality;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.views.view.CircleImageView;
import com.views.view.blur.BitmapBlurHelper;
import com.galsaza.R;
import com.galsaza.action.ActionInitializer;
import com.galsaza.action.GroupVolumeSync;
import com.galsaza.action.douban.DoubanLikeApi;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.prime.bean.StationsTrackDefintion;
import com.galsaza.action.primerating.PrimeRatingApi;
import com.galsaza.action.tidal.TidalFragmentHolder;
import com.galsaza.action.lpms.tidal.TidalConnectCheck;
import com.galsaza.action.vtuner.RequestCallback;
import com.galsaza.action.vtuner.RequestHelper;
import com.galsaza.action.vtuner.TrackListCallback;
import com.galsaza.action.vtuner.VTunerUrlConfig;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.DlnaPlayerStatus;
import com.galsaza.model.DoubanAlbumInfo;
import com.galsaza.model.albuminfo.AlbumInfoManager;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.playviewmore.MessageMoreObject;
import com.galsaza.model.playviewmore.MoreObjectNotifier;
import com.galsaza.model.vtuner.VTunerBaseItem;
import com.galsaza.model.vtuner.VTunerStationItem;
import com.galsaza.model.vtuner.VTunerTokerItem;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.service.DeviceService;
import com.galsaza.service.delayvolume.DelayVolumeListener;
import com.galsaza.service.delayvolume.DelayVolumeSeekListener;
import com.galsaza.utils.AnimationUtils2;
import com.galsaza.utils.GroupVolumeUtils;
import com.galsaza.utils.LocaleUtil;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.ViewUtils;
import com.galsaza.utils.http.DataService;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.view.dialog.AlertDialog2;
import com.galsaza.view.dialog.ConfirmDialog2;
import com.galsaza.view.dialog.DlgOperateGroupDevice;
import com.galsaza.view.dialog.MoreOperateDialog;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.globalactivity.FragGlobalActivity;
import com.galsaza.view.pagesmsccontent.cover.CoverLoader;

import config.AppConfig;
import config.ThemeColors;

import com.zalsabex.SkinResources;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;
import org.teleal.cling.c.a.a.z.b_2;

/**
 * Extends BasePlayView, which supplies helpers and fields used here but not declared here, such as
 * getCurrentDevice, getCurrentDeviceInfo, saveAlbumBitmap, updateAlbumArt, needsRefresh and
 * defaultImageName. Implements Observer so that update() receives the notifications registered in
 * onCreate.
 */
public class NewPlayControlFragment extends BasePlayView implements Observer
{
	/**
	 * Shared by all instances. It is set in updateUIAll only when AppConfig.primeFeature is on,
	 * and is true when the track source equals "Prime" exactly. While the feature is off it keeps
	 * whatever value it last had.
	 */
	public static boolean isPrimePlaying;
	
    private Button backButton;
    private Button collapseButton;
    private TextView titleView;
    private ImageView sourceIcon;
    private ImageView subSourceIcon;
    private TextView qualityView = null;
    private TextView qualityTextView;
    private RelativeLayout timeBox;
    private ImageView shadowView;
    private ImageView shadowPercentView;
    private CircleImageView circleCoverView = null;
    private CircleImageView rotateCoverView = null; // For coverState == 0
    private ImageView ihrCoverView = null;          // For coverState==1 or 2

    private TextView timeTickView;
    private TextView timeTotalView;
    private TextView remainingTimeView;
    private SeekBar timeSeekBar;
    private ImageView loopModeButton;
    private ImageView prevButton;
    private ImageView playButton;
    private ImageView nextButton;
    private ImageView moreButton;
    private LinearLayout contentLayout;
    private View volumeBox;
    private SeekBar volumeSeekBar;
    /**
     * Gates the post-load color step in loadCover. When true, a loaded cover feeds either
     * extractPalette or a BlurCoverThread. Nothing in this class sets it to false.
     */
    private boolean paletteEnabled = true;
    private TextView singerNameView;
    private TextView songNameView;
    private ImageView moreOperateButton;
    private ImageView volumeBarButton;
    private ImageView favoriteButton;
    private ImageView songListButton;
    private View rootView;
    private ImageView extraButton;
    
    ImageView primeThumbUp;
    ImageView primeThumbDown;
    /**
     * Rating URI last parsed from the track metadata. updatePrimeRating returns early when a new
     * parse equals it, so the rating is fetched once per distinct URI, not on every refresh.
     */
    private String lastRatingUri;
    /**
     * Full URI used both for rating submissions and as the preferences key. It is built in the
     * fetch callback by joining lastRatingUri with the rating path from the response, and stays
     * empty until a fetch succeeds.
     */
    String ratingUri = "";
    /**
     * Current Prime rating: "thumbs_up", "thumbs_down", "neutral", or empty before any fetch. The
     * thumb handlers read it to decide whether a press sets a rating or clears it back to neutral.
     */
    String ratingState = "";

    /**
     * Created in onCreate. It handles the local favorite and station-favorite checks, adds and
     * removes used by the favorite flows.
     */
    private ActionInitializer favoriteManager;
    Resources resources = null;
    /**
     * Popup for the more-operations button. It is built once in onCreate, cleared in onDestroy
     * and, under AppConfig.muzoNew, given a dismiss hook in bindListeners.
     */
    MoreOperateDialog moreMenu;
    /**
     * Counts the local ticks applied by the handler built in the constructor. Once it reaches 5,
     * that handler stops rescheduling itself and hands progress back to device updates.
     */
    int tickUpdateCount = 0;
    /**
     * Tracks whether statusReceiver is registered, so that onResume and onPause register and
     * unregister it exactly once each.
     */
    boolean receiverRegistered = false;
    /**
     * Time in milliseconds of the last song-list click that was accepted. The click listener uses
     * it for a one-second guard.
     */
    long lastClickTime = 0L;
    /**
     * Stays -1 until updateCoverState runs. 0 shows the rotating pair, 1 the single cover with
     * shadows, and 2 the single cover without shadows. loadCover, showDefaultCover and
     * setRotateState pick their target view from this value, so while it is -1 they have no cover
     * view to paint.
     */
    private int coverState = -1;

    /**
     * Builds a main-looper handler for messages whose what is 1. Such a message carries the
     * current tick in a Bundle under the key "key" and advances it locally.
     */
    public NewPlayControlFragment() {
        // Advances the local progress once a second, five times, then hands back to the device status
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                if (message.what == 1) {
                    Bundle data = (Bundle) message.obj;
                    int tick = data.getInt("key", 0);
                    AppLogger.log("NewPlayControlFragment update local time: " + tick);
                    int nextTick = tick + 1;
                    // If the device is no longer "PLAYING", the chain ends here without
                    // rescheduling, and progressUpdateEnabled is left as it is.
                    if (!getCurrentDeviceInfo().getDlnaPlayStatus().equals("PLAYING")) {
                        return;
                    }
                    timeSeekBar.setProgress(nextTick);
                    DeviceInfoExt deviceInfo = getCurrentDeviceInfo();
                    // Example: a message carrying 40 sets the bar to 41, writes 41 as both the
                    // local and the device tick time, then shows 41 as text.
                    long tickTime = nextTick;
                    deviceInfo.setDlnaTickTimeByLocal(tickTime);
                    getCurrentDeviceInfo().setDlnaTickTime(tickTime);
                    updateTickTimeText(tickTime);
                    // The same Bundle is reused with the new tick, so each later message starts
                    // one higher, one second after the last. tickUpdateCount is not reset inside
                    // the handler, so it also counts messages from earlier chains.
                    if (++tickUpdateCount < 5) {
                        Message nextMessage = new Message();
                        data.putInt("key", nextTick);
                        nextMessage.obj = data;
                        nextMessage.what = 1;
                        sendMessageDelayed(nextMessage, 1000L);
                    } else {
                        AppLogger.debug("MUZO-UI",
                                "NewPlayControlFragment update onStopTrackingTouch refresh UI.");
                        setProgressUpdateEnabled(true);
                    }
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both notifier singletons keep this fragment until onDestroy removes it. The two
        // add/delete pairs must stay matched, or update() would keep firing for a destroyed
        // fragment.
        AlbumInfoManager.getInstance().addObserver(this);
        MoreObjectNotifier.getInstance().addObserver(this);

        favoriteManager = new ActionInitializer();
        // Resources come from the application rather than the activity. Every drawable, color and
        // dimension lookup that goes through the resources field uses them.
        resources = WAApplication.appInstance.getResources();

        org.wireme.mediaserver.MediaServerInit.start();
        // Requires an attached activity at this point. The menu is built once per create and
        // reused on every show.
        moreMenu = new MoreOperateDialog(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreations. When reused, it is first detached from its old
        // parent, because Android refuses to add a view that already has a parent. bindViews,
        // bindListeners and initCoverViews still run on every call, so views are found again, the
        // seek bars are restyled and listeners are attached again.
        if (rootView == null) {
            int layoutId = R.layout.frag_play_control_new;

            // AppConfig.muzoNew is only consulted inside AppConfig.muzo2, so there are three
            // possible layouts: default, muzo2, and muzo2 with muzoNew.
            if (AppConfig.muzo2) {
                layoutId = R.layout.frag_play_control_new_muzo2;

                if (AppConfig.muzoNew) {
                    layoutId = R.layout.frag_play_control_new_muzo2_new;
                }
            }

            // Inflated with no parent, so the root element's layout attributes are not resolved
            // against a container at this point.
            rootView = inflater.inflate(layoutId, null);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        // Order is required: bindListeners and initCoverViews use the view fields that bindViews
        // fills, and applyThemeStyle, called from initCoverViews, paints those views.
        bindViews();
        bindListeners();
        initCoverViews();

        return rootView;
    }
    
    /**
     * Sets the rotation smoothness of the covers and applies the theme styles.
     */
    public void initCoverViews() {
        rotateCoverView.setSmoothness(20);
        circleCoverView.setSmoothness(20);
        
        applyThemeStyle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the same two observers added in onCreate. moreMenu is cleared last, and the
        // dismiss hook set in bindListeners reads the field afresh and checks it for null.
        AlbumInfoManager.getInstance().deleteObserver(this);

        MoreObjectNotifier.getInstance().deleteObserver(this);

        moreMenu = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The flag guard matters because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        if (receiverRegistered) {
            getActivity().unregisterReceiver(statusReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered only once per resume. updateUIAll then runs on every resume, whether or not
        // registration happened, so the page is current when it shows.
        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            // statusReceiver compares actions with equals, so each string here must match its
            // sender exactly, including trailing and doubled spaces.
            intentFilter.addAction("play medium update ");
            intentFilter.addAction("volume update ");
            intentFilter.addAction("album info update ");
            intentFilter.addAction("album cover update ");
            intentFilter.addAction("tracksource update ");
            intentFilter.addAction("total time update ");
            intentFilter.addAction("tick time update ");
            intentFilter.addAction("play status update");
            intentFilter.addAction("play mode update ");
            intentFilter.addAction("alias   update");
            intentFilter.addAction("all status   update");
            intentFilter.addAction("mute update ");
            intentFilter.addAction("play controller volume bar hide");
            intentFilter.addAction("volume button open and update infos");

            // Register for Pandora/Alexa skip limit notifications
            intentFilter.addAction("alexa pandora skip limit");

            getActivity().registerReceiver(statusReceiver, intentFilter);
            receiverRegistered = true;
        }
        // Update UI
        updateUIAll();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The full refresh runs 200 ms after the page becomes visible, through uiHandler, rather
        // than at once.
        if (isVisibleToUser) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppLogger.info("MUZO-UI", "NewPlayControlFragment setUserVisibleHint updateUIAll");
                    updateUIAll();
                }
            }, 200L);
        }
        // The volume box is hidden on every hint change, including when the page becomes visible.
        // hideVolumeBox does nothing under AppConfig.muzo2.
        if (volumeBox != null) {
            hideVolumeBox();
        }
    }


    /**
     * Registered without a handler, so onReceive runs on the main thread. Dispatch order: panel
     * transitions drop everything; the skip-limit action shows a toast and then still falls
     * through; three actions return early; every other action needs device info and then refreshes
     * either the progress, the volume or the whole page.
     */
    BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String hintType = "";
            String action = intent.getAction();

            // Broadcasts that arrive while FragMenuContentCT reports a panel transition are
            // dropped, not queued. State changes during a transition appear only with the next
            // refresh.
            if (FragMenuContentCT.panelTransitioning) {
                return;
            }

            if (action.equals("alexa pandora skip limit")) {
                DeviceItem device = WAApplication.appInstance.currentDevice;

                String viewText = intent.getStringExtra("skip_limit_hint");
                String skipLimitUUID = intent.getStringExtra("uuid");
                // Only hints for the device currently selected in the app are shown. A null uuid,
                // no current device or an empty hint skips the toast.
                if (skipLimitUUID != null && device != null && skipLimitUUID.equals(device.uuid)
                        && !TextUtils.isEmpty(viewText)) {
                    try {
                        // hintType stays empty when the text is not JSON or has no "type" key.
                        // Such hints are therefore still shown, and the toast shows the raw extra
                        // text, JSON included.
                        JSONObject json = new JSONObject(viewText);
                        if (json.has("type")) {
                            hintType = json.getString("type");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Hints of type WEBVTT are not shown as a toast
                    if (!TextUtils.equals("WEBVTT", hintType.toUpperCase())) {
                        WAApplication.appInstance.showToast(NewPlayControlFragment.this.getActivity(), true, viewText);
                    }
                }
            } else {
                if (action.equals("play controller volume bar hide")) {
                    hideVolumeBox();
                    return;
                }

                if (action.equals("volume button open and update infos")) {
                    return;
                }

                if (action.equals("mute update ")) {
                    updateMute(getCurrentDeviceInfo());
                    return;
                }
            }

            // The skip-limit action also reaches this point. Since it is neither a tick nor a
            // volume action, it ends in updateUIAll like every other action not handled above.
            DeviceInfoExt deviceInfo = getCurrentDeviceInfo();
            if (deviceInfo == null) {
                return;
            }

            // Tick and volume broadcasts refresh only their own part of the page. Every other
            // action rebuilds the whole page.
            if (action.equals("tick time update ")) {
                updateTimeProgress(deviceInfo);
            } else if (action.equals("volume update ")) {
                updateVolume(deviceInfo);
            } else {
                updateUIAll();
            }
        }
    };

    /**
     * Sizes the covers from the measured height of rl_images and the screen width. It runs once
     * from a global layout listener, so the height is the real one rather than 0. Example with
     * width 1080 and height 1000: under muzoNew the size is 1000, the smaller of the two.
     * Otherwise 1000 exceeds 864 (1080 × 0.8), so 864 is used. With height 700 and no muzoNew, 700
     * is below 864 and the size is 630 (700 × 0.9).
     */
    private void adjustCoverSize() {
        if (getActivity() == null) {
            return;
        }

        RelativeLayout rlImages = (RelativeLayout) rootView.findViewById(R.id.rl_images);
        int containerHeight = rlImages.getHeight();
        int maxCoverSize = getResources().getDisplayMetrics().widthPixels;

        int coverSize;

        // The size is cast to int after scaling, so fractions are cut. For example, 1081 × 0.8
        // gives 864, not 865.
        if (AppConfig.muzoNew) {
            coverSize = containerHeight > maxCoverSize ? maxCoverSize : containerHeight;
        } else if (containerHeight > maxCoverSize * 0.8f) {
            coverSize = (int) (maxCoverSize * 0.8f);
        } else {
            coverSize = (int) (containerHeight * 0.9f);
        }

        // Update rotate cover (coverState == 0)
        RelativeLayout.LayoutParams rotateCoverParams = (RelativeLayout.LayoutParams) rotateCoverView.getLayoutParams();
        rotateCoverParams.height = coverSize;
        rotateCoverParams.width = coverSize;
        rotateCoverView.setLayoutParams(rotateCoverParams);

        // Update IHR cover (coverState == 1 or 2)
        RelativeLayout.LayoutParams ihrCoverParams = (RelativeLayout.LayoutParams) ihrCoverView.getLayoutParams();
        ihrCoverParams.height = coverSize;
        ihrCoverParams.width = coverSize;
        ihrCoverView.setLayoutParams(ihrCoverParams);

        // Update small cover (coverState == 0)
        int smallSize = (int) (coverSize * 0.65f);
        // The small circle is always 65% of the large size. From 864 it becomes 561, since 561.6
        // is truncated.
        RelativeLayout.LayoutParams smallCoverParams = (RelativeLayout.LayoutParams) circleCoverView.getLayoutParams();
        smallCoverParams.height = smallSize;
        smallCoverParams.width = smallSize;
        circleCoverView.setLayoutParams(smallCoverParams);
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment. It adds no message handling of its own and is used only for post,
     * postDelayed and removeCallbacks.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    
    /**
     * Set cover state to normal (rotate cover)
     */
    private void setCoverStateNormal() {
        coverState = 0;
        shadowView.setVisibility(View.VISIBLE);
        shadowPercentView.setVisibility(View.VISIBLE);
        rotateCoverView.setVisibility(View.VISIBLE);
        circleCoverView.setVisibility(View.VISIBLE);
        ihrCoverView.setVisibility(View.GONE);
    }

    /**
     * Set cover state to alternate (standard cover)
     */
    private void setCoverStateAlternate() {
        coverState = 1;
        shadowView.setVisibility(View.VISIBLE);
        shadowPercentView.setVisibility(View.VISIBLE);
        rotateCoverView.setVisibility(View.GONE);
        circleCoverView.setVisibility(View.GONE);
        ihrCoverView.setVisibility(View.VISIBLE);
    }

    /**
     * Set cover state to hidden (standard cover without shadows)
     */
    private void setCoverStateHidden() {
        // Only this state hides both shadow layers. States 0 and 1 show them, and callers such as
        // updateCoverState may hide them again afterwards.
        coverState = 2;
        shadowView.setVisibility(View.GONE);
        shadowPercentView.setVisibility(View.GONE);
        rotateCoverView.setVisibility(View.GONE);
        circleCoverView.setVisibility(View.GONE);
        ihrCoverView.setVisibility(View.VISIBLE);
    }


    /**
     * Codes for setRotateState. They only need to differ from each other, because its switch
     * matches them one by one.
     */
    static final int RAC_PROGRESS_RESET = 4;
    static final int RAC_PROGRESS_CANCEL = 3;
    static final int RAC_PROGRESS_PAUSE = 2;
    static final int RAC_PROGRESS_START = 1;

    /**
     * needsRefresh makes this a one-shot until loadCover clears it, so repeated refreshes with
     * empty metadata do not repaint the default art each time. defaultImageName is emptied so that
     * the next real cover URL can never equal it and always loads.
     */
    private void showDefaultCover() {
        if (needsRefresh) {
            return;
        }
        needsRefresh = true;
        defaultImageName = "";
        if (AppConfig.muzo2) {
            shadowPercentView.setVisibility(View.GONE);
        } else {
            shadowPercentView.setVisibility(View.VISIBLE);
        }
        AppLogger.debug("BasePlayView", "showDefCover");
        ImageView coverView = null;

        // With coverState -1, no view gets the default image, but the background is still loaded
        // into shadowView.
        if (coverState == 0) {
            coverView = circleCoverView;
        } else if (coverState == 1 || coverState == 2) {
            coverView = ihrCoverView;
        }
        final ImageView finalCoverView = coverView;


        // The image work is posted to uiHandler. updateAlbumArt(null) below runs immediately,
        // before the posted runnable.
        uiHandler.post(new Runnable() {
            public void run() {
                if (finalCoverView != null) {
                    finalCoverView.setImageResource(getDefaultCoverResId());
                }
                int backgroundResId = getBackgroundResId();

                CoverLoader.load(shadowView, getActivity(), backgroundResId);
            }
        });
        updateAlbumArt((Bitmap) null);
    }


    /**
     * Later checks override earlier ones. A Spotify medium beats a source of exactly "Deezer",
     * which beats the muzo2 default. Without device info, the theme default is returned.
     */
    public int getDefaultCoverResId() {
        int defaultCoverId = R.drawable.audioplay_playhome_001;

        if (AppConfig.muzo2) {
            defaultCoverId = R.drawable.audioplay_playhome_001_muzo2;
        }

        DeviceInfoExt deviceInfo = getCurrentDeviceInfo();
        if (deviceInfo == null) {
            return defaultCoverId;
        }

        if (deviceInfo.getDlnaTrackSource().equals("Deezer")) {
            defaultCoverId = R.drawable.defaultrahpsodyartwork_deezer;
        }

        if (isSpotifyMedium()) {
            defaultCoverId = R.drawable.audioplay_playhome_001_spotify;
        }

        return defaultCoverId;
    }

    /**
     * With AppConfig.hasBackground, the skin's "global_bg" drawable is used, but only outside
     * muzo2 and only when the skin provides it. Without a background flag, a light theme gives
     * black. The device info check at the end returns the same value either way.
     */
    public int getBackgroundResId() {
        int backgroundResId = R.drawable.launchflow_launchimage_001_an;
        if (AppConfig.hasBackground) {
            if (!AppConfig.muzo2 && SkinResources.hasResource("global_bg")) {
                backgroundResId = SkinResources.getDrawableId("global_bg");
            }
        } else if (AppConfig.lightTheme){
            backgroundResId = R.drawable.black;
        }

        if (getCurrentDeviceInfo() == null) {
            return backgroundResId;
        }

        return backgroundResId;
    }


    /**
     * While the user drags, onStartTrackingTouch stops updateTimeProgress from moving the bar and
     * puts both progress timers on the device info into refresh mode. onStopTrackingTouch undoes
     * both on every path.
     */
    SeekBar.OnSeekBarChangeListener timeSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            setProgressUpdateEnabled(false);

            DeviceService service = WAApplication.appInstance.getPlayController();
            if (service != null) {
                service.holdStatus();
                service.releaseStatus();

                DeviceInfoExt deviceInfo = getCurrentDeviceInfo();
                if (deviceInfo != null) {
                    deviceInfo.mProgressDelayedTimer.setRefreshTime(true);
                    deviceInfo.mProgressAutoDelayedTimer.setRefreshTime(true);
                }
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // A max of 0 means no total time is known. The drag is dropped and progress updates
            // are handed back to the device status.
            if (seekBar.getMax() == 0) {
                // Progress updates are handed back before the timers are cleared, so the next
                // device report can move the bar again.
                setProgressUpdateEnabled(true);
                DeviceInfoExt info = getCurrentDeviceInfo();
                if (info != null) {
                    info.mProgressAutoDelayedTimer.setRefreshTime(false);
                    info.mProgressDelayedTimer.setRefreshTime(false);
                }
                return;
            }
            // The drop position is read from the field timeSeekBar, which is the same bar the
            // listener is attached to.
            long progressValue = (long) timeSeekBar.getProgress();
            AppLogger.debug("MUZO-UI", "NewPlayControlFragment update onStopTrackingTouch: " + progressValue);

            try {
                DeviceService service = WAApplication.appInstance.getPlayController();
                if (service != null) {
                    // Dropping the thumb at the very end skips to the next track instead of
                    // seeking. For example, with max 240 a drop at 240 calls next(), while a drop
                    // at 239 seeks to 239.
                    if (progressValue == timeSeekBar.getMax() && progressValue != 0) {
                        service.next();
                    } else {
                        service.seek((int) progressValue);
                    }

                    service.holdStatus();
                    service.releaseStatus();
                }
            } catch (Exception e) {
                // Seek errors are ignored; the local progress is applied below
            } finally {
                // The finally block runs even when the service is missing or throws. The shown
                // time, the local tick and the timers therefore always match where the thumb was
                // dropped, and the bar resumes following device updates.
                updateTickTimeText(progressValue);
                DeviceInfoExt deviceInfo = getCurrentDeviceInfo();

                setProgressUpdateEnabled(true);

                if (deviceInfo != null) {
                    deviceInfo.setDlnaTickTimeByLocal(progressValue);
                    deviceInfo.mProgressAutoDelayedTimer.updateStartTime();
                    deviceInfo.mProgressAutoDelayedTimer.setRefreshTime(false);
                    deviceInfo.mProgressDelayedTimer.setRefreshTime(false);
                }
            }
        }
    };

    /**
     * Codes: 1 visible, 0 invisible (keeps its space), -1 gone. Any other value changes nothing.
     * Under AppConfig.muzoNew the button is always gone, whatever the code.
     */
    private void setFavoriteVisibility(int visibility) {
        if (AppConfig.muzoNew) {
            favoriteButton.setVisibility(View.GONE);
            return;
        }

        if (visibility == 1) {
            favoriteButton.setVisibility(View.VISIBLE);
        } else if (visibility == 0) {
            favoriteButton.setVisibility(View.INVISIBLE);
        } else if (visibility == -1) {
            favoriteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Same codes as setFavoriteVisibility, except that under AppConfig.muzo2 the code -1 only
     * makes the button invisible, so the row keeps its spacing.
     */
    private void setSongListVisibility(int visibility) {
        if (visibility == 1) {
            songListButton.setVisibility(View.VISIBLE);
        } else if (visibility == 0) {
            songListButton.setVisibility(View.INVISIBLE);
        } else if (visibility == -1) {
            if (AppConfig.muzo2) {
                songListButton.setVisibility(View.INVISIBLE);
            } else {
                songListButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Two layouts. With AppConfig.globalEnabled and hasPlayCapability, the title becomes an
     * icon-only button of wrap-content width and the method stops there. Otherwise, outside
     * muzoNew, the fixed title width and header height are restored, and the text shows the device
     * name, falling back from Name to ssidName to empty.
     */
    private void updateTitleBar() {
    	if (titleView == null) return;
    	
        View topHeaderView = rootView.findViewById(R.id.play_view_header);
        LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) topHeaderView.getLayoutParams();
        // The top margin is only ever set on the reused params, never cleared here, so it stays
        // for the life of the view.
        if (AppConfig.topMarginEnabled) {
            headerParams.topMargin = resources.getDimensionPixelSize(R.dimen.width_24);
        }

        String groupCount = "";
        if (AppConfig.globalEnabled && hasPlayCapability()) {
            titleView.setText("");
            Drawable homeViewDrawable = SkinResources.getDrawable(WAApplication.appInstance, 0, "select_audioplay_playhome_005");
            if (homeViewDrawable != null) {
                titleView.setBackground(homeViewDrawable);
            }

            RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            titleParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            titleView.setLayoutParams(titleParams);

            headerParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            topHeaderView.setLayoutParams(headerParams);
            return;
        }

        if (!AppConfig.muzoNew) {
            titleView.setBackground(null);
            RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            titleParams.width = resources.getDimensionPixelSize(R.dimen.width_150);
            titleView.setLayoutParams(titleParams);
            headerParams.height = resources.getDimensionPixelSize(R.dimen.width_40);
            topHeaderView.setLayoutParams(headerParams);
        }

        DeviceItem currentDevice = getCurrentDevice();
        if (currentDevice == null) {
            titleView.setText("");
            return;
        }

        String deviceAlias = currentDevice.Name;
        if (TextUtils.isEmpty(deviceAlias)) {
            deviceAlias = currentDevice.ssidName;
            if (StringUtils.isEmpty(deviceAlias)) {
                deviceAlias = "";
            }
        }

        if (AppConfig.muzoNew) {
            Drawable icon = SkinResources.getDrawable("icon_plyctrl_device_muzo2_new_single");

            List<DeviceItem> groupMembers = DeviceGroupManager.getInstance().getGroupMembers(currentDevice.uuid);

            // For a device named "Kitchen" with two group members, the title reads "Kitchen  +2"
            // next to the group icon. With no members it shows just the name and the single-device
            // icon.
            if (groupMembers != null && groupMembers.size() > 0) {
                icon = SkinResources.getDrawable("icon_plyctrl_device_muzo2_new");
                groupCount = "  +" + groupMembers.size();
            }

            // setCompoundDrawablesRelative draws with the drawable's own bounds, so the bounds are
            // set to its minimum size first. Without bounds the icon would not appear.
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());

            titleView.setText(deviceAlias + groupCount);
            titleView.setCompoundDrawablesRelative(icon, null, null, null);
        } else {
            titleView.setText(deviceAlias);
        }
    }

    /**
     * The button text is cleared so that only the tinted drawable shows. The drawable is wrapped,
     * then tinted with a two-color state list: the text color (the light text color under
     * AppConfig.lightTheme) and the hint color. If the list cannot be built, the untinted drawable
     * is used.
     */
    private void updateBackButton() {
        if (backButton == null) return;
        
        backButton.setText("");
        
        Drawable backDrawable = resources.getDrawable(R.drawable.play_home_back_select);
        backDrawable = SkinResources.wrapDrawable(backDrawable);

        int colorValue = getTextColor();
        int colorHint = ThemeColors.hintColor;

        if (AppConfig.lightTheme) {
            colorValue = ThemeColors.textColorLight;
            colorHint = ThemeColors.hintColor;
        }

        ColorStateList colorStateList = SkinResources.createColorStateList(colorValue, colorHint);

        if (colorStateList != null) {
            backDrawable = SkinResources.tintDrawable(backDrawable, colorStateList);
        }

        setBackBackground(backDrawable);
    }

    /**
     * Follows the same steps as updateBackButton. The drawable differs between muzo2 and other
     * layouts, and nothing happens when the layout has no collapse button.
     */
    private void updateCollapseButton() {
        if (collapseButton == null) return;
        
        int collapseDrawableId = AppConfig.muzo2 ? R.drawable.select_playcontroll_view_collapse_muzo2 : R.drawable.select_playcontroll_view_collapse;
        Drawable collapseDrawable = resources.getDrawable(collapseDrawableId);
        collapseDrawable = SkinResources.wrapDrawable(collapseDrawable);

        int colorValue = getTextColor();
        int colorHint = ThemeColors.hintColor;

        if (AppConfig.lightTheme) {
            colorValue = ThemeColors.textColorLight;
            colorHint = ThemeColors.hintColor;
        }

        ColorStateList colorStateList = SkinResources.createColorStateList(colorValue, colorHint);

        if (colorStateList != null) {
            collapseDrawable = SkinResources.tintDrawable(collapseDrawable, colorStateList);
        }

        setCollapseBackground(collapseDrawable);
    }

    /**
     * Runs from initCoverViews on every onCreateView, after bindViews. Under muzo2 the more button
     * shows the loop-list icon. Under muzoNew, the remaining-time view replaces the total-time
     * view.
     */
    private void applyThemeStyle() {
        updateTextColors();

        if (AppConfig.muzo2) {
            setImageRes(R.drawable.select_icon_playtrl_cvtlooplist_main_muzo2, moreButton);

            if (AppConfig.muzoNew) {
                if (timeTotalView != null) {
                    timeTotalView.setVisibility(View.GONE);
                }

                if (remainingTimeView != null) {
                    remainingTimeView.setVisibility(View.VISIBLE);
                }
            }
        }
        updateBackButton();
        updateCollapseButton();
    }

    /**
     * Full refresh; it returns without change when detached or without device info. Several
     * sources, checked in this order and each behind its own AppConfig flag, hand over to
     * FragMenuContentCT.showPlayControlFor and stop. Otherwise the update steps run in a fixed
     * order. updateTimeProgress reads timeSeekBar.isEnabled before updateSeekAndMediaStates
     * re-enables the bar. updateCoverState runs before updateSongCover so that loadCover picks the
     * right view. The per-source seek-bar locks below come after the generic enabling, so they
     * win.
     */
    private void updateUIAll() {
        if (getActivity() == null) {
            return;
        }

        DeviceInfoExt deviceInfo = getCurrentDeviceInfo();
        if (deviceInfo == null) {
            AppLogger.debug("BasePlayView", BasePlayView.LOG_PREFIX + " updateUIAll --- deviceInfoExt == null");
            return;
        }

        // Some sources have their own play view
        if (deviceInfo.isAlexaOrPandora() && AppConfig.alexaPlayViewEnabled) {
            AppLogger.debug("BasePlayView", BasePlayView.LOG_PREFIX + " updateUIAll --- isAlexaOrPandora");
            FragMenuContentCT.showPlayControlFor(getActivity(), deviceInfo);
            return;
        }

        if (deviceInfo.isTuneInPlay() && AppConfig.bTuneInNew) {
            AppLogger.debug("BasePlayView", BasePlayView.LOG_PREFIX + " updateUIAll --- isnewTunein");
            FragMenuContentCT.showPlayControlFor(getActivity(), deviceInfo);
            return;
        }

        if (deviceInfo.isNewIHeartRadio() && AppConfig.newIHeartRadioEnabled) {
            AppLogger.debug("BasePlayView", BasePlayView.LOG_PREFIX + " updateUIAll --- isNewIHeartRadio");
            FragMenuContentCT.showPlayControlFor(getActivity(), deviceInfo);
            return;
        }

        if (deviceInfo.isSpotifyPlay() && AppConfig.spotifyPlayViewEnabled) {
            AppLogger.debug("BasePlayView", BasePlayView.LOG_PREFIX + " updateUIAll --- isSpotifyPlay");
            FragMenuContentCT.showPlayControlFor(getActivity(), deviceInfo);
            return;
        }

        if (AppConfig.duerosEnabled) {
            // This check reads WAApplication.appInstance.currentDevice directly rather than
            // through getCurrentDevice, and only a non-empty dueros_ver hands over.
            DeviceProperty devStatus = WAApplication.appInstance.currentDevice.devStatus;
            if (devStatus != null && !StringUtils.isEmpty(devStatus.dueros_ver)) {
                AppLogger.debug("BasePlayView", BasePlayView.LOG_PREFIX + " updateUIAll --- isXiaoDuPlay");
                FragMenuContentCT.showPlayControlFor(getActivity(), deviceInfo);
                return;
            }
        }

        if (deviceInfo.isZentaliaRadioPlay()) {
            AppLogger.debug("BasePlayView", BasePlayView.LOG_PREFIX + " updateUIAll --- isZentaliaRadio");
            FragMenuContentCT.showPlayControlFor(getActivity(), deviceInfo);
            return;
        }

        if (getActivity() != null) {
            // Tells other views, through two broadcasts, to refresh the device alias they show.
            getActivity().sendBroadcast(new Intent("ct header alias"));
            getActivity().sendBroadcast(new Intent("bottom alias"));
        }

        updateTitleBar();
        updateSongInfo(deviceInfo, "onResume");
        updateTimeProgress(deviceInfo);
        updateVolume(deviceInfo);
        updateSeekAndMediaStates(deviceInfo);
        updateSourceIcon(deviceInfo);
        updateSourceSubIcon(deviceInfo);
        updatePlayStatus(deviceInfo);
        updateCoverState(deviceInfo);
        updateSongCover(deviceInfo);
        updateModeButtons(deviceInfo);
        refreshFavorite(deviceInfo);
        
        if (AppConfig.primeFeature) {
            updatePrimeRating(deviceInfo);
            isPrimePlaying = deviceInfo.getDlnaTrackSource().equals("Prime");
        }

        // Disable the seekbar for Alexa and Pandora sources
        if (deviceInfo.isAlexaOrPandora()) {
            timeSeekBar.setEnabled(false);
        }

        if (isFreemium(deviceInfo)) {
            disableTimeSeekBar();
        }

        if (deviceInfo.isAirPlay()) {
            timeSeekBar.setEnabled(false);

            if (!AppConfig.muzoNew) {
                timeSeekBar.setThumb(SkinResources.getDrawable("devicemanage_devicelist_009_default_an"));
            }
        }

        DeviceItem currentDevice = WAApplication.appInstance.currentDevice;

        // When b_2.o accepts the source under muzoNew, the settings below run after every generic
        // update. They replace the button icons, time texts and seek thumb for this pass, and
        // updateMoreButton then retints the more icon from its current enabled state.
        if (AppConfig.muzoNew) {
            // Podcasts show stop and skip buttons instead of the loop controls
            if (b_2.o(deviceInfo.getDlnaTrackSource())) {
                setLoopButtonIcon(R.drawable.selector_podcast_stop_bg_muzo2_new);
                setPrevButtonIcon(R.drawable.selector_podcast_left_btn_bg_muzo2_new);
                setImageRes(R.drawable.selector_podcast_right_btn_bg_muzo2_new, nextButton);

                timeTickView.setText("Live");
                timeTotalView.setText("");
                remainingTimeView.setText("");
                timeSeekBar.setThumb(null);
                if (favoriteButton != null) {
                    favoriteButton.setVisibility(View.VISIBLE);
                }
                if (moreButton != null) {
                    moreButton.setVisibility(View.GONE);
                }
            }

            updateMoreButton();
        }
    }

    /**
     * Clears any background first. The TRANSITIONING branch of updatePlayStatus sets one, and this
     * removes it as soon as another state is shown.
     */
    private void setPlayButtonIcon(int iconResId) {
        if (playButton != null) {
            playButton.setBackground(null);
        }
        setImageRes(iconResId, playButton);
    }

    private void setPrevButtonIcon(int iconResId) {
        setImageRes(iconResId, prevButton);
    }

    private void setLoopButtonIcon(int iconResId) {
        setImageRes(iconResId, loopModeButton);
    }

    private void setLoopButtonIconAlt(int iconResId) {
        setImageRes(iconResId, loopModeButton);
    }

    private void setMoreButtonIcon(int iconResId) {
        setImageRes(iconResId, moreButton);
    }

    private void setListIcon(int iconResId) {
        setImageRes(iconResId, songListButton);
    }

    /**
     * Takes effect only under AppConfig.muzoNew. Elsewhere the next button keeps the icon from its
     * layout.
     */
    private void setNextButtonIcon(int iconResId) {
        if (AppConfig.muzoNew)
            setImageRes(iconResId, nextButton);
    }

    /**
     * Ignores ids of 0 or below, a missing view, and drawables that fail to load or wrap. Source
     * icons are never tinted.
     */
    private void setSourceIcon(int iconResId) {
        if (iconResId <= 0) return;
        if (sourceIcon == null) return;

        Drawable drawable = resources.getDrawable(iconResId);
        if (drawable == null) return;

        drawable = SkinResources.wrapDrawable(drawable);
        if (drawable == null) return;

        if (drawable != null) {
            sourceIcon.setImageDrawable(drawable);
        }

    }

    private void setFavoriteStateIcon(int iconResId, int colorType) {
        if (iconResId <= 0) return;
        setControlIcon(iconResId, colorType);
    }

    /**
     * Acts only while coverState is 0, the state with the rotating pair. In other states, start,
     * pause, cancel or reset requests are dropped. The work is posted, so the animation calls run
     * on uiHandler's thread after any earlier posts. Unknown codes do nothing.
     */
    private void setRotateState(final int rotateState) {
        if (coverState != 0) {
            return;
        }

        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (rotateState) {
                        case RAC_PROGRESS_START:
                            if (circleCoverView != null) {
                                circleCoverView.roatateStart();
                            }
                            if (rotateCoverView != null) {
                                rotateCoverView.roatateStart();
                            }
                            break;

                        case RAC_PROGRESS_PAUSE:
                            if (circleCoverView != null) {
                                circleCoverView.roatatePause();
                            }
                            if (rotateCoverView != null) {
                                rotateCoverView.roatatePause();
                            }
                            break;

                        case RAC_PROGRESS_CANCEL:
                            if (circleCoverView != null) {
                                circleCoverView.roatateCancel();
                            }
                            if (rotateCoverView != null) {
                                rotateCoverView.roatateCancel();
                            }
                            break;

                        case RAC_PROGRESS_RESET:
                            if (circleCoverView != null) {
                                circleCoverView.resetRoatate();
                            }
                            if (rotateCoverView != null) {
                                rotateCoverView.resetRoatate();
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Always paints favoriteButton. colorType -1 tints with the hint color and 0 with the text
     * color. Any other value leaves the drawable untinted, because color -1 here stands for no
     * tint.
     */
    private void setControlIcon(int iconResId, int colorType) {
        if (iconResId <= 0) return;
        Drawable drawable = resources.getDrawable(iconResId);
        if (drawable == null) return;
        drawable = SkinResources.wrapDrawable(drawable);
        if (drawable == null) return;

        int color;
        if (colorType == -1) color = ThemeColors.hintColor;
        else if (colorType == 0) color = getTextColor();
        else color = -1;

        if (color != -1) {
            drawable = SkinResources.tintDrawable(WAApplication.appInstance, drawable, color);
        }

        if (drawable != null) {
            favoriteButton.setImageDrawable(drawable);
        }
    }


    /**
     * True only for a "Deezer" source (any case) on a "STATION-NETWORK" medium whose album info
     * reports freemium. updateUIAll then disables the seek bar, and updateTimeProgress still shows
     * the times for such a track.
     */
    private boolean isFreemium(DeviceInfoExt deviceInfo) {
        if ("Deezer".equalsIgnoreCase(deviceInfo.getDlnaTrackSource())
                && "STATION-NETWORK".equalsIgnoreCase(deviceInfo.getDlnaPlayMedium())) {
            AlbumInfo albumInfo = deviceInfo.albumInfo;
            if (albumInfo != null && albumInfo.isFreemium()) {
                return true;
            }
        }

        return false;
    }


    /**
     * First resets the seek bar to enabled with the default thumb (outside muzoNew), then sets the
     * six control flags from the play medium and, for some media, from the track source. The array
     * order is fixed by setControlsEnabled: favorite, song list, loop (plus more under muzo2),
     * previous, play, next.
     */
    private void updateSeekAndMediaStates(DeviceInfoExt deviceInfo) {
        if (deviceInfo == null) {
            return;
        }

        String playMedium = deviceInfo.getDlnaPlayMedium();
        String trackSource = deviceInfo.getDlnaTrackSource();
        timeSeekBar.setEnabled(true);
        if (!AppConfig.muzoNew) {
            timeSeekBar.setThumb(WAApplication.resourcesHolder.getDrawable(R.drawable.selector_plyctrl_seektime_seekbar_thum));
        }

        // For AIRPLAY, favorite and loop are off, while song list, previous, play and next are on.
        if (playMedium.equals("AIRPLAY")) {
            setControlsEnabled(new boolean[]{false, true, false, true, true, true});
        } else if (playMedium.equals("SONGLIST-LOCAL")) {
            if (b_2.l(trackSource)) {
                setControlsEnabled(new boolean[]{false, true, true, true, true, true});
            } else {
                setControlsEnabled(new boolean[]{true, true, true, true, true, true});
            }
        } else if (playMedium.equals("SONGLIST-LOCAL_TF")) {
            if (b_2.l(trackSource)) {
                setControlsEnabled(new boolean[]{false, true, true, true, true, true});
            } else {
                setControlsEnabled(new boolean[]{true, true, true, true, true, true});
            }
        } else if (playMedium.equals("THIRD-DLNA")) {
            setControlsEnabled(new boolean[]{false, true, false, false, true, false});
        } else if (playMedium.equals("LINE-IN") || playMedium.equals("BLUETOOTH") || playMedium.equals("OPTICAL") || playMedium.equals("CO_AXIAL") || playMedium.equals("PHONO")) {
            // External inputs with no media disable every control. Otherwise only play stays
            // enabled. In both cases the seek bar is locked and its progress reset to 0.
            if (deviceInfo.getDlnaPlayStatus().equals("NO_MEDIA_PRESENT")) {
                setControlsEnabled(new boolean[]{false, false, false, false, false, false});
            } else {
                setControlsEnabled(new boolean[]{false, false, false, false, true, false});

                // Bluetooth on any hardware other than "A28" and "A31" also enables previous and
                // next. Favorite, song list and loop stay off.
                if (getCurrentDevice() != null && !getCurrentDevice().devStatus.hardware.equals("A28") && !getCurrentDevice().devStatus.hardware.equals("A31")
                        && playMedium.equals("BLUETOOTH")) {
                    setControlsEnabled(new boolean[]{false, false, false, true, true, true});
                }
            }

            disableTimeSeekBar();
        } else if (playMedium.trim().toUpperCase().equals("SPOTIFY")) {
            setControlsEnabled(new boolean[]{false, true, true, true, true, true});
        } else if (b_2.f(playMedium)) {
            setControlsEnabled(new boolean[]{false, true, false, true, true, true});
        } else if (b_2.a(playMedium)) {
            setControlsEnabled(new boolean[]{false, true, false, true, true, true});
        } else if (playMedium.equals("ALEXA")) {
            setControlsEnabled(new boolean[]{false, false, false, false, true, true});
        } else if (playMedium.equals("ALEXA_PANDORA")) {
            setControlsEnabled(new boolean[]{false, true, false, false, true, true});
        } else if (playMedium.equals("SONGLIST-NETWORK") || "TIDAL_CONNECT".equalsIgnoreCase(playMedium)) {
            applyProviderSegments(deviceInfo);
        } else if (playMedium.equals("RADIO-NETWORK")) {
            applyRadioSegments(deviceInfo);
        } else if (playMedium.equals("STATION-NETWORK")) {
            applyStationSegments(deviceInfo);
        } else if (TextUtils.equals(playMedium, "CAST") || TextUtils.equals(trackSource, "CAST")) {
            setControlsEnabled(new boolean[]{false, true, false, true, true, true});
        } else {
            // Any other medium, including an empty one, disables all six controls.
            setControlsEnabled(new boolean[]{false, false, false, false, false, false});
        }
    }

    /**
     * Chooses by substring of the track source, and the first match wins. A source containing both
     * "Douban" and "Pandora" therefore gets the Douban set. When the source is empty or nothing
     * matches, no flags are written, and the controls keep the state they had before this pass.
     */
    private void applyRadioSegments(DeviceInfoExt deviceInfo) {
        if (deviceInfo == null) {
            return;
        }

        String trackSource = deviceInfo.getDlnaTrackSource();
        if (StringUtils.isEmpty(trackSource)) {
            return;
        }

        if (trackSource.contains("Douban")) {
            setControlsEnabled(new boolean[]{true, true, false, false, true, true});
        } else if (trackSource.contains("Pandora")) {
            setControlsEnabled(new boolean[]{false, true, false, false, true, true});
        } else if (trackSource.contains("TuneIn")) {
            setControlsEnabled(new boolean[]{true, true, false, false, true, false});
        } else if (trackSource.contains("vTuner")) {
            // Under muzoNew a vTuner source also enables the loop control. Elsewhere it matches
            // the TuneIn set.
            if (AppConfig.muzoNew) {
                setControlsEnabled(new boolean[]{true, true, true, false, true, false});
            } else {
                setControlsEnabled(new boolean[]{true, true, false, false, true, false});
            }
        } else if (trackSource.contains("iHeartRadio")) {
            setControlsEnabled(new boolean[]{false, false, false, false, true, true});
        } else if (trackSource.equalsIgnoreCase("RadioNet")) {
            setControlsEnabled(new boolean[]{false, true, false, false, true, false});
        } else if (trackSource.contains("Qingtingfm")) {
            setControlsEnabled(new boolean[]{false, true, false, false, true, false});
        } else if (b_2.m(trackSource)) {
            setControlsEnabled(new boolean[]{false, true, true, true, true, true});
        } else if (trackSource.contains("Ximalaya")) {
            setControlsEnabled(new boolean[]{false, true, false, false, true, false});
        }
    }

    /**
     * Handles song-list media and TIDAL_CONNECT. The first matching source wins, and the fallback
     * enables everything except favorite. An empty source writes no flags.
     */
    private void applyProviderSegments(DeviceInfoExt deviceInfo) {
        if (deviceInfo == null) {
            return;
        }

        String trackSource = deviceInfo.getDlnaTrackSource();
        String playMedium = deviceInfo.getDlnaPlayMedium();
        if (StringUtils.isEmpty(trackSource)) {
            return;
        }

        if (b_2.k(trackSource)) {
            setControlsEnabled(new boolean[]{true, true, false, false, true, false});
        } else if (b_2.h(trackSource)) {
            setControlsEnabled(new boolean[]{true, true, true, true, true, true});
        } else if (b_2.j(trackSource)) {
            setControlsEnabled(new boolean[]{true, true, true, true, true, true});
        } else if (trackSource.contains("Ximalaya")) {
            setControlsEnabled(new boolean[]{true, true, true, true, true, true});
        } else if (trackSource.contains("Qingtingfm")) {
            setControlsEnabled(new boolean[]{false, true, true, true, true, true});
        } else if (trackSource.contains("Tidal") || "TIDAL_CONNECT".equalsIgnoreCase(playMedium)) {
            setControlsEnabled(new boolean[]{false, true, true, true, true, true});
        } else if (trackSource.contains("_RemoteLocal")) {
            setControlsEnabled(new boolean[]{true, true, true, true, true, true});
        } else if (trackSource.contains("Rhapsody") || trackSource.contains("AldiLife")) {
            setControlsEnabled(new boolean[]{false, true, true, true, true, true});
        } else if (trackSource.contains("Qobuz")) {
            setControlsEnabled(new boolean[]{false, true, true, true, true, true});
        } else if (trackSource.contains("Deezer")) {
            setControlsEnabled(new boolean[]{false, true, true, true, true, true});
        } else if (trackSource.contains("Prime")) {
            setControlsEnabled(new boolean[]{false, true, true, true, true, true});
            String metadata = deviceInfo.getDlnaTrackMetaData();
            try {
                // The URI is cut from between the first opening tag and the last closing tag; 16
                // is the length of "<upnp:ratingURI>". If either tag is missing, the bounds are
                // invalid and substring throws. The catch then keeps the flags chosen just above.
                String ratingURI = metadata.substring(metadata.indexOf("<upnp:ratingURI>") + 16,
                        metadata.lastIndexOf("</upnp:ratingURI>"));
                // Rated Prime stations have no loop mode
                if (Patterns.WEB_URL.matcher(ratingURI).matches() || URLUtil.isValidUrl(ratingURI)) {
                    setControlsEnabled(new boolean[]{false, true, false, true, true, true});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (trackSource.contains("UPnPServer")) {
            setControlsEnabled(new boolean[]{true, true, true, true, true, true});
        } else {
            setControlsEnabled(new boolean[]{false, true, true, true, true, true});
        }
    }

    /**
     * Same first-match rule as applyRadioSegments, used for STATION-NETWORK media, with no
     * fallback branch. A "Deezer" station only allows play and next.
     */
    private void applyStationSegments(DeviceInfoExt deviceInfo) {
        if (deviceInfo == null) {
            return;
        }

        String trackSource = deviceInfo.getDlnaTrackSource();
        if (StringUtils.isEmpty(trackSource)) {
            return;
        }

        if (trackSource.contains("Douban")) {
            setControlsEnabled(new boolean[]{true, true, false, false, true, true});
        } else if (trackSource.contains("Pandora")) {
            setControlsEnabled(new boolean[]{false, true, false, false, true, true});
        } else if (trackSource.contains("iHeartRadio")) {
            setControlsEnabled(new boolean[]{false, false, false, false, true, true});
        } else if (trackSource.contains("TuneIn")) {
            setControlsEnabled(new boolean[]{true, true, false, false, true, false});
        } else if (trackSource.contains("Qingtingfm")) {
            setControlsEnabled(new boolean[]{false, true, false, false, true, false});
        } else if (trackSource.contains("Rhapsody") || trackSource.contains("AldiLife")) {
            setControlsEnabled(new boolean[]{false, true, false, false, true, true});
        } else if (trackSource.contains("Qobuz")) {
            setControlsEnabled(new boolean[]{false, true, true, true, true, true});
        } else if (trackSource.contains("Deezer")) {
            setControlsEnabled(new boolean[]{false, false, false, false, true, true});
        }
    }

    /**
     * Blurs a loaded cover on its own thread so that BitmapBlurHelper does not block the UI.
     * setCoverBitmap then posts the result to uiHandler. A null bitmap or a detached fragment ends
     * the thread with no effect.
     */
    class BlurCoverThread extends Thread {

        private Bitmap cover;

        BlurCoverThread(Bitmap bm) {
            cover = bm;
        }

        @Override
        public void run() {
            super.run();

            if (cover == null) {
                return;
            }

            if (getActivity() == null) {
                return;
            }

            Bitmap resultBlurred = BitmapBlurHelper.blur(cover, getActivity());
            setCoverBitmap(resultBlurred);
        }
    }

    /**
     * Builds a three-layer progress drawable: background, secondary progress and progress, each
     * tagged with the standard id so the SeekBar finds its layer. The progress layer is a
     * ScaleDrawable that grows from the left as the bar sets its level. A horizontal scale of 1
     * and a vertical scale of -1 mean only the width scales. Under muzo2 the fill is white
     * (ColorDrawable(-1)) on a translucent white track.
     */
    private void setupVolumeSeekStyle() {
        if (volumeSeekBar == null) return;
        
        Drawable backgroundDrawable = new ColorDrawable(resources.getColor(R.color.gray));
        Drawable progressBackgroundDrawable = new ColorDrawable(resources.getColor(R.color.gray));
        ScaleDrawable volumeProgressDrawable = new ScaleDrawable(new ColorDrawable(getSeekColor()), Gravity.LEFT, 1, -1);

        if (AppConfig.muzo2) {
            volumeProgressDrawable = new ScaleDrawable(new ColorDrawable(-1), Gravity.LEFT, 1, -1);
            backgroundDrawable = new ColorDrawable(resources.getColor(R.color.color_transwhite));
            progressBackgroundDrawable = new ColorDrawable(resources.getColor(R.color.color_transwhite));
        }

        LayerDrawable layerDrawable = new LayerDrawable(
                new Drawable[]{backgroundDrawable, progressBackgroundDrawable, volumeProgressDrawable});

        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);

        // The bounds of the old drawable are copied onto the new one, so the replacement is drawn
        // in the same rectangle it takes over.
        Rect bgDrawable = volumeSeekBar.getProgressDrawable().getBounds();
        volumeSeekBar.setProgressDrawable(layerDrawable);
        volumeSeekBar.getProgressDrawable().setBounds(bgDrawable);
    }

    /**
     * When false, updateTimeProgress still refreshes the total time and the bar's max, but leaves
     * the progress and the tick text alone. It is set false while the time bar is dragged and true
     * when the drag ends or after the constructor handler's fifth tick.
     */
    private boolean progressUpdateEnabled = true;

    void setProgressUpdateEnabled(boolean bShow) {
        progressUpdateEnabled = bShow;
    }
    
    /**
     * Consumes every touch on the volume box, so taps inside it do not reach the views behind it,
     * such as contentLayout, whose click hides the box.
     */
    View.OnTouchListener touchBlocker = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    /**
     * Applies theme colors to each text view the chosen layout has. Under muzo2 the singer line
     * uses the text color at half alpha instead of the hint color. It also resets the list and
     * volume icons and the more button, so it belongs to the theme pass run by applyThemeStyle.
     */
    private void updateTextColors() {
        if (songNameView != null) {
            songNameView.setTextColor(getTextColor());
            if (AppConfig.muzo2) {
                songNameView.setAlpha(0.8f);
            }
        }
        if (singerNameView != null) {
            singerNameView.setTextColor(ThemeColors.hintColor);
            if (AppConfig.muzo2) {
                if (singerNameView != null) {
                    singerNameView.setTextColor(getTextColor());
                }
                singerNameView.setAlpha(0.5f);
            }
        }
        if (qualityTextView != null) {
            qualityTextView.setTextColor(getTextColor());
        }
        if (timeTickView != null) {
            timeTickView.setTextColor(getTextColor());
        }
        if (timeTotalView != null) {
            timeTotalView.setTextColor(getTextColor());
        }
        if (remainingTimeView != null) {
            remainingTimeView.setTextColor(getTextColor());
        }
        if (titleView != null) {
            titleView.setTextColor(getTextColor());
        }
        setListIcon(AppConfig.muzo2 ? R.drawable.select_icon_playctrl_songs_more_muzo2 : R.drawable.select_icon_playctrl_songs_more);
        setVolumeIcon(R.drawable.icon_channel_vol2);

        updateMoreButton();
    }

    /**
     * Runs only under muzoNew and only when the button exists. The tint comes from the button's
     * enabled state at call time, so it must run after that state changes; updateUIAll calls it
     * after updateSongInfo has set that state.
     */
    private void updateMoreButton() {
        if (!AppConfig.muzoNew || moreOperateButton == null) {
            return;
        }

        Drawable moreBtnDrawable = WAApplication.appInstance.getResources().getDrawable(R.drawable.plyctrl_more_btn_muzo2_new);
        int textColor = ThemeColors.textColorLight;
        int textHintColor = ThemeColors.hintColor;

        if (!moreOperateButton.isEnabled()) {
            textColor = ThemeColors.disabledColor;
        }

        ColorStateList colorStateList = SkinResources.createColorStateList(textColor, textHintColor);
        if (colorStateList != null) {
            moreBtnDrawable = SkinResources.tintDrawable(moreBtnDrawable, colorStateList);
        }

        moreOperateButton.setImageDrawable(moreBtnDrawable);
    }

    /**
     * Uses the same layering as the volume bar. The fill is white under a light theme and the
     * accent color otherwise. Under muzo2 it is white on translucent white, which wins because
     * that check comes last.
     */
    private void setupTimeSeekStyle() {
    	if (timeSeekBar == null) return;
    	
    	Drawable backgroundDrawable = new ColorDrawable(resources.getColor(R.color.gray));
        Drawable progressBackgroundDrawable = new ColorDrawable(resources.getColor(R.color.gray));

        ScaleDrawable timeProgressDrawable = null;
        if (AppConfig.lightTheme) {
            timeProgressDrawable = new ScaleDrawable(new ColorDrawable(resources.getColor(R.color.white)), Gravity.LEFT, 1, -1);
        } else {
            timeProgressDrawable = new ScaleDrawable(new ColorDrawable(getSeekColor()), Gravity.LEFT, 1, -1);
        }

        if (AppConfig.muzo2) {
            timeProgressDrawable = new ScaleDrawable(new ColorDrawable(-1), Gravity.LEFT, 1, -1);

            backgroundDrawable = new ColorDrawable(resources.getColor(R.color.color_transwhite));
            progressBackgroundDrawable = new ColorDrawable(resources.getColor(R.color.color_transwhite));
        }

        LayerDrawable layerDrawableTime = new LayerDrawable(
                new Drawable[]{backgroundDrawable, progressBackgroundDrawable, timeProgressDrawable});

        layerDrawableTime.setId(0, android.R.id.background);
        layerDrawableTime.setId(1, android.R.id.secondaryProgress);
        layerDrawableTime.setId(2, android.R.id.progress);

        Rect bgDrawableTime = timeSeekBar.getProgressDrawable().getBounds();
        timeSeekBar.setProgressDrawable(layerDrawableTime);
        timeSeekBar.getProgressDrawable().setBounds(bgDrawableTime);

        ViewUtils.applyStyle(timeSeekBar);
        ViewUtils.applyStyle(collapseButton);
    }

    private int getSeekColor() {
        return AppConfig.altColorScheme ? ThemeColors.accentColor : ThemeColors.accentColor;
    }

    private int getTextColor() {
        return AppConfig.altColorScheme ? ThemeColors.textColorPrimary : ThemeColors.textColorPrimary;
    }

    /**
     * Posted 5 seconds after the volume box opens, or after a volume drag ends outside muzo2. It
     * hides the box and restores the volume icon on the more button. It is removed whenever the
     * box is toggled, hidden directly or a drag starts, so only the latest timer fires.
     */
    Runnable hideVolumeRunnable = new Runnable() {
        @Override
        public void run() {
            volumeBox.setVisibility(View.GONE);
            setMoreButtonIcon(R.drawable.select_icon_playtrl_cvtmore_vol_main);
        }
    };

    /**
     * Set only under muzo2, at drag start, and true when the device has group members. While true,
     * the other drag callbacks return early and the group volume dialog handles the volume.
     */
    boolean volumeGroupActive = false;
    /**
     * Receives the volume bar's callbacks from DelayVolumeSeekListener. onVolumeChanged forwards
     * values through applyVolume. onTracking and onTrackingStopped turn the refresh flag of the
     * device's volume delay timer on and off and restart its start time.
     */
    DelayVolumeListener volumeDelayListener = new DelayVolumeListener() {
        @Override
        public void onVolumeChanged(int volume) {
            // Group volume is handled by the group dialog
            if (AppConfig.muzo2) {
                if (volumeGroupActive) {
                    return;
                }
            }

            applyVolume(volume);
        }

        @Override
        public void onTrackingStopped() {
            if (AppConfig.muzo2) {
                if (volumeGroupActive) {
                    return;
                }
            }

            DeviceItem currentDevice = getCurrentDevice();
            if (currentDevice != null) {
                // After the drag, the timer flag is cleared and its start time restarted. A
                // broadcast then asks other screens to refresh their drag UI, and outside muzo2
                // the 5 second hide is scheduled.
                currentDevice.devInfoExt.mVolumeDelayedTimer.setRefreshTime(false);
                currentDevice.devInfoExt.mVolumeDelayedTimer.updateStartTime();
            }

            WAApplication.appInstance.sendBroadcast(new Intent("Action_Update_DragUI_All"));

            if (!AppConfig.muzo2) {
                uiHandler.postDelayed(hideVolumeRunnable, 5000L);
            }
        }

        @Override
        public void onTrackingStarted() {
            if (getCurrentDevice() == null) {
                return;
            }

            if (AppConfig.muzo2) {
                volumeGroupActive = false;

                // Reads the group of devStatus.uuid. A non-empty group opens the group volume
                // dialog unless one is already showing.
                List<DeviceItem> groupMembers = DeviceGroupManager.getInstance().getGroupMembers(getCurrentDevice().devStatus.uuid);
                if (groupMembers != null && groupMembers.size() > 0) {
                    volumeGroupActive = true;

                    if (!GroupVolumeUtils.isGroupDialogShowing()) {
                        DlgOperateGroupDevice.GroupState groupState = new DlgOperateGroupDevice.GroupState();
                        groupState.type = DlgOperateGroupDevice.GROUP_TYPE.PLAY_CONTROL_VOLUME_GROUP;
                        GroupVolumeUtils.showGroupVolumeDialog(NewPlayControlFragment.this.getActivity(), WAApplication.appInstance.currentDevice, groupState);
                    }
                }
            } else {
                // Outside muzo2, a new drag cancels a pending auto-hide so the box stays open
                // while the finger is on the bar.
                uiHandler.removeCallbacks(hideVolumeRunnable);
            }
        }

        @Override
        public void onTracking() {
            if (AppConfig.muzo2) {
                if (volumeGroupActive) {
                    return;
                }
            }

            DeviceItem currentDevice = getCurrentDevice();
            if (currentDevice != null) {
                currentDevice.devInfoExt.mVolumeDelayedTimer.setRefreshTime(true);
                currentDevice.devInfoExt.mVolumeDelayedTimer.updateStartTime();
            }
        }
    };

    /**
     * Finds every view in rootView again. Ids absent from the chosen layout leave their field
     * null, which is why many update methods check for null. It must run before bindListeners and
     * any update, and it ends by restyling both seek bars.
     */
    public void bindViews() {
        collapseButton = (Button) rootView.findViewById(R.id.vcollapse);
        circleCoverView = (CircleImageView) rootView.findViewById(R.id.vcircle_img);
        rotateCoverView = (CircleImageView) rootView.findViewById(R.id.vrotate_cover);
        ihrCoverView = (ImageView) rootView.findViewById(R.id.vihr_img);
        sourceIcon = (ImageView) rootView.findViewById(R.id.vsource);
        qualityTextView = (TextView) rootView.findViewById(R.id.music_quality);
        subSourceIcon = (ImageView) rootView.findViewById(R.id.vsubsource);
        qualityView = (TextView) rootView.findViewById(R.id.vquality);
        timeBox = (RelativeLayout) rootView.findViewById(R.id.vsong_timebox);
        shadowView = (ImageView) rootView.findViewById(R.id.vshadow);
        shadowPercentView = (ImageView) rootView.findViewById(R.id.vshadow_percent);
        backButton = (Button) rootView.findViewById(R.id.vbtn_back);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        RelativeLayout rlImages = (RelativeLayout) rootView.findViewById(R.id.rl_images);
        primeThumbUp = (ImageView) rootView.findViewById(R.id.prime_thumb_up);
        primeThumbDown = (ImageView) rootView.findViewById(R.id.prime_thumb_down);

        if (backButton != null) {
            // The back button first gets the skin's "app_title" text and is hidden entirely under
            // muzo2. updateBackButton later clears that text again.
            String backText = SkinResources.getString("app_title");
            backButton.setText(backText);

            if (AppConfig.muzo2) {
                backButton.setVisibility(View.GONE);
            }
        }

        timeTickView = (TextView) rootView.findViewById(R.id.vsong_timetick);
        timeTotalView = (TextView) rootView.findViewById(R.id.vsong_timetotal);
        timeSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_time);
        loopModeButton = (ImageView) rootView.findViewById(R.id.vsong_mode);
        prevButton = (ImageView) rootView.findViewById(R.id.vsong_prev);
        playButton = (ImageView) rootView.findViewById(R.id.vsong_play);
        nextButton = (ImageView) rootView.findViewById(R.id.vsong_next);
        moreButton = (ImageView) rootView.findViewById(R.id.vsong_more);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.vcontent);
        RelativeLayout fixed_volumeDrawerLayout = (RelativeLayout) rootView.findViewById(R.id.vfixed_volume);
        singerNameView = (TextView) rootView.findViewById(R.id.vsinger_name);
        songNameView = (TextView) rootView.findViewById(R.id.vsong_name);
        volumeBox = rootView.findViewById(R.id.vvolbox);
        volumeBarButton = (ImageView) rootView.findViewById(R.id.vvolume_bar);
        volumeSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_vol);
        favoriteButton = (ImageView) rootView.findViewById(R.id.vfavorite);
        songListButton = (ImageView) rootView.findViewById(R.id.vsong_list);
        moreOperateButton = (ImageView) rootView.findViewById(R.id.vsong_operate_more);
        remainingTimeView = (TextView) rootView.findViewById(R.id.vsong_remaining_timetotal);
        
        setupTimeSeekStyle();
        setupVolumeSeekStyle();
    }

    private void setVolumeIcon(int iconResId) {
        setImageRes(AppConfig.muzoNew ? R.drawable.new_playview_vol_muzo2 : iconResId, volumeBarButton);
    }

    private void setBackBackground(Drawable back) {
        if (back == null) return;
        if (backButton == null) return;

        backButton.setBackground(back);
    }

    private void setCollapseBackground(Drawable drawable) {
        if (drawable == null) return;
        if (collapseButton == null) return;
        
        collapseButton.setBackground(drawable);
    }

    /**
     * Returns a drawable id for the play source. A null source gives the default, and
     * "_RemoteLocal", "USBDiskQueue" and "MyFavouriteQueue" are checked first. Named sources
     * follow in order, and the first match wins. Any other non-blank source also gives the
     * default, so the play-medium checks run only when the source is blank. Example: source ""
     * with medium "BLUETOOTH" gives the Bluetooth icon; source "Custom" with "BLUETOOTH" gives the
     * default.
     */
    private int getSourceIconRes(DeviceInfoExt deviceInfoExt) {
        String trackSource = deviceInfoExt.getDlnaTrackSource();
        String playMedium = deviceInfoExt.getDlnaPlayMedium();

        int iconRes = R.drawable.icon_source_type_dlna;

        if (trackSource == null) {
            iconRes = R.drawable.icon_source_type_dlna;
            return iconRes;
        }

        if (trackSource.contains("_RemoteLocal")) {
            iconRes = R.drawable.icon_source_type_phone;
        } else if (trackSource.contains("USBDiskQueue")) {
            iconRes = R.drawable.icon_source_type_usb;
        } else if (trackSource.contains("MyFavouriteQueue")) {
            return iconRes;
        } else {
            if (trackSource.equalsIgnoreCase("RadioNet")) {
                iconRes = R.drawable.sourcemanage_sourcehome_025_selected;
            } else {
                if (trackSource.contains(org.teleal.cling.c.a.a.z.a.c) || trackSource.contains(org.teleal.cling.c.a.a.z.a.d)) {
                    iconRes = R.drawable.sourcemanage_sourcehome_004_selected;
                } else if (trackSource.contains("TuneIn")) {
                    iconRes = R.drawable.sourcemanage_sourcehome_006_selected;
                } else if (trackSource.contains("vTuner")) {
                    iconRes = R.drawable.sourcemanage_sourcehome_018_selected;
                } else if (trackSource.contains("Douban")) {
                    iconRes = R.drawable.sourcemanage_sourcehome_007_selected;
                } else if (trackSource.contains("Pandora")) {
                    // A Pandora source played through the "ALEXA_PANDORA" medium, compared in
                    // upper case, gets its own icon.
                    iconRes = R.drawable.sourcemanage_sourcehome_005_selected;

                    if (playMedium != null && playMedium.toUpperCase().equals("ALEXA_PANDORA")) {
                        iconRes = R.drawable.sourcemanage_sourcehome_pandora_026;
                    }
                } else if (trackSource.contains("Ximalaya")) {
                    iconRes = R.drawable.sourcemanage_sourcehome_009_selected;
                } else if (trackSource.toUpperCase().contains("SPOTIFY")) {
                    iconRes = R.drawable.spotify_logo;
                } else if (trackSource.contains("iHeartRadio")) {
                    iconRes = R.drawable.sourcemanage_sourcehome_008_selected;
                } else if (b_2.f(trackSource)) {
                    iconRes = R.drawable.sourcemanage_sourcehome_012_selected;
                } else if (trackSource.contains("Qingtingfm")) {
                    iconRes = R.drawable.sourcemanage_sourcehome_011_selected;
                } else if (trackSource.contains("QPLAY")) {
                    iconRes = R.drawable.sourcemanage_sourcehome_012_selected;
                } else if (trackSource.contains(("QQFM"))) {
                    iconRes = R.drawable.sourcemanage_sourcehome_015_selected;
                } else if (trackSource.contains("Tidal") || "TIDAL_CONNECT".equalsIgnoreCase(playMedium)) {
                    iconRes = R.drawable.sourcemanage_sourcehome_013_selected;
                } else if (trackSource.contains("Rhapsody")) {
                    iconRes = R.drawable.sourcemanage_sourcehome_016_selected;
                } else if (trackSource.contains("AldiLife")) {
                    iconRes = R.drawable.sourcemanage_sourcehome_aldi_selected;
                } else if (trackSource.contains("Qobuz")) {
                    iconRes = R.drawable.sourcemanage_sourcehome_022_selected;
                } else if (trackSource.contains("Deezer")) {
                    iconRes = AppConfig.muzoNew ? R.drawable.playview_source_deezer_new : R.drawable.playview_source_deezer;
                } else if (trackSource.contains("Prime")) {
                    iconRes = AppConfig.muzoNew ? R.drawable.prime_music_icon_muzo2 : R.drawable.prime_music_icon;
                } else if (trackSource.contains("CAST")) {
                    iconRes = R.drawable.icon_source_type_chromecast;
                } else if (trackSource.trim().length() != 0) {
                    iconRes = R.drawable.icon_source_type_dlna;
                } else if (playMedium.equals("AIRPLAY")) {
                    iconRes = R.drawable.icon_source_type_airplay;
                } else if (playMedium.equals("BLUETOOTH")) {
                    iconRes = R.drawable.icon_source_type_bt;
                } else if (playMedium.equals("LINE-IN")) {
                    iconRes = R.drawable.icon_source_type_line_in;
                } else if (playMedium.equals("SECORD_LINEIN")) {
                    iconRes = AppConfig.muzo2 ? R.drawable.sourcemanage_sourcehome_linein2_selected_muzo2 : R.drawable.sourcemanage_sourcehome_linein2_selected;
                } else if (playMedium.toUpperCase().equals("FM")) {
                    iconRes = R.drawable.sourcemanage_sourcehome_radio_selected;
                } else if (playMedium.equals("SONGLIST-LOCAL_TF")) {
                    iconRes = R.drawable.icon_source_type_usb;
                } else if (playMedium.equals("OPTICAL")) {
                    iconRes = R.drawable.icon_source_type_optical;
                } else if (playMedium.toUpperCase().equals("UDISK")) {
                    iconRes = R.drawable.icon_source_type_usb;
                } else if (playMedium.toUpperCase().equals("EXTERNAL_TFCARD")) {
                    iconRes = R.drawable.icon_menu_tf_pressed;
                } else if (playMedium.toUpperCase().equals("EXTERNAL_USB")) {
                    iconRes = R.drawable.icon_source_type_usb;
                } else if (playMedium.toUpperCase().equals("SPOTIFY")) {
                    iconRes = R.drawable.spotify_logo;
                } else if (b_2.a(playMedium)) {
                    iconRes = R.drawable.icon_source_type_alirpc;
                } else if (playMedium.toUpperCase().equals("ALEXA_PANDORA")) {
                    iconRes = R.drawable.sourcemanage_sourcehome_pandora_026;
                } else if (playMedium.toUpperCase().equals("RCA".toUpperCase())) {
                    iconRes = R.drawable.sourcemanage_sourcehome_rca;
                } else if (playMedium.toUpperCase().equals("CO_AXIAL")) {
                    iconRes = R.drawable.sourcemanage_sourcehome_037_selected;
                } else if (playMedium.toUpperCase().equals("XLR".toUpperCase())) {
                    iconRes = R.drawable.sourcemanage_sourcehome_035_selected;
                } else if (playMedium.toUpperCase().equals("HDMI".toUpperCase())) {
                    iconRes = R.drawable.sourcemanage_sourcehome_043_selected;
                } else if (playMedium.toUpperCase().equals("CD".toUpperCase())) {
                    iconRes = R.drawable.sourcemanage_sourcehome_047_selected;
                } else if (playMedium.toUpperCase().equals("PHONO")) {
                    iconRes = R.drawable.sourcemanage_sourcehome_049_selected;
                }
            }
        }

        return iconRes;
    }

    private void updateSourceIcon(final DeviceInfoExt deviceInfoExt) {
        if (sourceIcon == null || deviceInfoExt == null) return;
        int iconRes = getSourceIconRes(deviceInfoExt);
        if (iconRes != R.drawable.icon_source_type_dlna) {
            setSourceIcon(iconRes);
            return;
        }
        setSourceIcon(iconRes);
    }

    /**
     * The sub icon shows only when the source is exactly "Deezer", the album info is a
     * DeezerAlbumInfo and its quality is 4. Every other case hides it.
     */
    private void updateSourceSubIcon(final DeviceInfoExt deviceInfoExt) {
        if (subSourceIcon == null || deviceInfoExt == null) return;

        String trackSource = deviceInfoExt.getDlnaTrackSource();
        if (StringUtils.isEmpty(trackSource)) {
            subSourceIcon.setVisibility(View.GONE);
            return;
        }

        if (trackSource.equals("Deezer")) {
            if (deviceInfoExt.albumInfo instanceof DeezerAlbumInfo) {
                DeezerAlbumInfo deezerAlbumInfo = (DeezerAlbumInfo) deviceInfoExt.albumInfo;
                if (deezerAlbumInfo.quality == 4) {
                    rootView.findViewById(R.id.rl_source);
                    subSourceIcon.setVisibility(View.VISIBLE);
                    return;
                }
                subSourceIcon.setVisibility(View.GONE);
                return;
            }
        }

        subSourceIcon.setVisibility(View.GONE);
    }

    /**
     * Runs at the end of updateSongInfo. A source containing "Tidal" makes favorite invisible,
     * overriding the visibility set earlier. The quality views update only when the current device
     * has devStatus.
     */
    private void updateSourceExtras(DeviceInfoExt deviceInfoExt) {
        if (!TextUtils.isEmpty(deviceInfoExt.getDlnaTrackSource()) && deviceInfoExt.getDlnaTrackSource().contains("Tidal")) {
            setFavoriteVisibility(0);
        }

        DeviceItem currentDevice = WAApplication.appInstance.currentDevice;
        if (currentDevice != null && currentDevice.devStatus != null) {
            updateQualityBadge(deviceInfoExt);
            updateSourceSubIcon(deviceInfoExt);
            updateQualityText(deviceInfoExt);
        }
    }

    /**
     * Only sources containing "Qobuz" show a quality; others hide the view. Under muzoNew the text
     * is appended to the singer line instead. For example, "Album, Artist" with quality 2 becomes
     * "Album, Artist, " plus the skin text for "CD QUALITY". updateSongInfo rewrites the singer
     * line just before this runs, so the suffix is not added twice.
     */
    private void updateQualityText(DeviceInfoExt deviceInfoExt) {
        if (qualityView == null) return;
        final String trackSource = deviceInfoExt.getDlnaTrackSource();

        if (!trackSource.contains("Qobuz")) {
            qualityView.setVisibility(View.GONE);
            return;
        }

        AlbumInfo albumInfo = deviceInfoExt.albumInfo;
        int quality = albumInfo.quality;
        String qualityText = "";

        // A quality of 0 is shown as the first tier, so 0 and 1 both give the MP3 text.
        if (quality == 0) quality = 1;
        switch (quality) {
        case 1:
            if (AppConfig.muzoNew) {
                qualityText = "MP3 QUALITY";
            } else {
                qualityText = "MP3 - 320kbps";
            }

            break;

        case 2:
            if (AppConfig.muzoNew) {
                qualityText = "CD QUALITY";
            } else {
                qualityText = "CD - 16 bits / 44,1 kHz";
            }

            break;

        case 3:
            if (AppConfig.muzoNew) {
                qualityText = "Hi-RES / 96.0 kHz";
            } else {
                qualityText = "HiRes - 24 bits / up to 96 kHz";
            }

            break;

        case 4:
            if (AppConfig.muzoNew) {
                qualityText = "Hi-RES / 192.0 kHz";
            } else {
                qualityText = "HiRes - 24 bits / up to 192 kHz";
            }

            break;

        default:
            break;
        }

        if (AppConfig.muzoNew) {
            if (singerNameView != null && !TextUtils.isEmpty(singerNameView.getText())) {
                singerNameView.setText(singerNameView.getText() + ", " + SkinResources.getString(qualityText));
            }
        } else {
            qualityView.setText(SkinResources.getString(qualityText));
            qualityView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shown only for a source of exactly "Tidal" on a device that TidalConnectCheck supports.
     * Qualities 0 to 3 set the badge text. Other values leave the previous text while the badge
     * stays visible.
     */
    private void updateQualityBadge(DeviceInfoExt deviceInfoExt) {
        final String trackSource = deviceInfoExt.getDlnaTrackSource();

        if (!TextUtils.equals(trackSource, "Tidal")) {
            if (qualityTextView != null) {
                qualityTextView.setVisibility(View.GONE);
            }
            return;
        }

        if (TidalConnectCheck.isSupported(WAApplication.appInstance.currentDevice, false)) {
            if (qualityTextView != null) {
                qualityTextView.setVisibility(View.VISIBLE);
            }

            AlbumInfo albumInfo = deviceInfoExt.albumInfo;
            switch (albumInfo.quality) {
                case 3: // MASTER
                    if (qualityTextView != null) {
                        qualityTextView.setText("MASTER");
                    }
                    break;
                case 2: // HIFI
                    if (qualityTextView != null) {
                        qualityTextView.setText(R.string.new_tidal_HIFI);
                    }
                    break;
                case 1: // High
                    if (qualityTextView != null) {
                        qualityTextView.setText(R.string.new_tidal_High);
                    }
                    break;
                case 0: // Normal
                    if (qualityTextView != null) {
                        qualityTextView.setText(getString(R.string.new_tidal_Normal));
                    }
                    break;
            }
        } else {
            if (qualityTextView != null) {
                qualityTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Also sets control visibility. With no source and an empty, "UNKNOWN" or "NONE" medium, the
     * source icon, favorite and song list are hidden or disabled; otherwise they are shown and the
     * more-operations button is enabled.
     */
    private void updateSongInfo(DeviceInfoExt deviceInfoExt, String from) {
        if (StringUtils.isEmpty(deviceInfoExt.getDlnaTrackSource()) && (StringUtils.isEmpty(deviceInfoExt.getDlnaPlayMedium())
                || deviceInfoExt.getDlnaPlayMedium().equals("UNKNOWN") || deviceInfoExt.getDlnaPlayMedium().equals("NONE"))) {
            sourceIcon.setVisibility(View.INVISIBLE);
            setFavoriteVisibility(0);
            if (moreOperateButton != null) {
                moreOperateButton.setEnabled(false);
            }
            if (AppConfig.muzo2) {
                songListButton.setEnabled(false);
            } else {
                setSongListVisibility(0);
            }
        } else {
            sourceIcon.setVisibility(View.VISIBLE);
            setFavoriteVisibility(1);
            setSongListVisibility(1);
            if (moreOperateButton != null) {
                moreOperateButton.setEnabled(true);
            }
        }

        // A source containing "Deezer" always makes favorite invisible, whatever was chosen above.
        if (deviceInfoExt != null && deviceInfoExt.getDlnaTrackSource().contains("Deezer")) {
            setFavoriteVisibility(0);
        }

        boolean isMuzo2 = AppConfig.muzo2;
        String emptyText = "";
        if (isMuzo2) {
            if (songNameView != null) {
                String title = deviceInfoExt.albumInfo.title;
                songNameView.setGravity(Gravity.CENTER);
                if (TextUtils.isEmpty(title)) {
                    if (!AppConfig.muzoNew) {
                        songNameView.setAlpha(0.4f);
                    }
                    songNameView.setText(SkinResources.getString("NewDeviceList_No_Music_Select"));
                } else {
                    if (!AppConfig.muzoNew) {
                        songNameView.setAlpha(0.8f);
                    }
                    songNameView.setText(title);
                }
            }

            if (singerNameView != null) {
                String album = deviceInfoExt.albumInfo.album;
                String trackSource = deviceInfoExt.getDlnaTrackSource();
                String artist = deviceInfoExt.albumInfo.artist;
                // When b_2.k accepts the source and LocaleUtil.isChineseLocale() is true, the
                // artist is replaced by the "playview_tunein" text.
                if (b_2.k(trackSource) && LocaleUtil.isChineseLocale()) {
                    artist = SkinResources.getString("playview_tunein");
                }

                // Example: album "A" and artist "B" give "A, B" under muzoNew and "A / B"
                // otherwise. A blank album shows only the artist, and a blank artist leaves the
                // album alone.
                if (!TextUtils.isEmpty(album.trim())) {
                    if (!TextUtils.isEmpty(artist.trim())) {
                        if (AppConfig.muzoNew) {
                            album = album + ", " + artist;
                        } else {
                            album = album + " / " + artist;
                        }
                    }
                } else {
                    album = artist;
                }

                singerNameView.setText(!TextUtils.isEmpty(album) ? album : emptyText);
            }
        } else {
            if (songNameView != null) {
                String title = deviceInfoExt.albumInfo.title;
                songNameView.setText(!TextUtils.isEmpty(title) ? title : emptyText);
            }

            if (singerNameView != null) {
                String trackSource = deviceInfoExt.getDlnaTrackSource();
                String artist = deviceInfoExt.albumInfo.artist;
                singerNameView.setText(b_2.k(trackSource) && LocaleUtil.isChineseLocale() ? SkinResources.getString("playview_tunein") : artist);
            }
        }

        updateSourceExtras(deviceInfoExt);
    }

    /**
     * Alexa/Pandora always load their art URI. Otherwise, all three text fields empty means there
     * is no track, so the default cover shows and the saved album bitmap is cleared.
     */
    private void updateSongCover(DeviceInfoExt deviceInfoExt) {
        AppLogger.debug("BasePlayView", "updateSongCover");
        if (deviceInfoExt.isAlexaOrPandora()) {
            AppLogger.debug("BasePlayView", "updateSongCover --- isAlexaOrPandora");
            loadCover(deviceInfoExt.albumInfo.albumArtURI);
        } else {
            if (TextUtils.isEmpty(deviceInfoExt.albumInfo.title) && TextUtils.isEmpty(deviceInfoExt.albumInfo.artist) && TextUtils.isEmpty(deviceInfoExt.albumInfo.album)) {
                showDefaultCover();
                saveAlbumBitmap((Bitmap) null);
            } else {
                loadCover(deviceInfoExt.albumInfo.albumArtURI);
            }
        }
    }

    /**
     * Order matters. A state is chosen from the source first, muzo2 then forces the alternate
     * state, and a Spotify medium finally hides both shadows. Under muzo2 the percent shadow shows
     * only when metadata exists. Example: a muzo2 Spotify session ends in state 1 with both
     * shadows hidden.
     */
    private void updateCoverState(DeviceInfoExt deviceInfoExt) {
        if (isSpotifyMedium()) {
            setCoverStateHidden();
        } else if (deviceInfoExt != null && "Deezer".equals(deviceInfoExt.getDlnaTrackSource())) {
            setCoverStateAlternate();
        } else {
            setCoverStateNormal();
        }

        if (AppConfig.muzo2) {
            setCoverStateAlternate();

            if (TextUtils.isEmpty(deviceInfoExt.albumInfo.title) && TextUtils.isEmpty(deviceInfoExt.albumInfo.artist) && TextUtils.isEmpty(deviceInfoExt.albumInfo.album)) {
                shadowPercentView.setVisibility(View.GONE);
            } else {
                shadowPercentView.setVisibility(View.VISIBLE);
            }
        }

        if (isSpotifyMedium()) {
            shadowView.setVisibility(View.GONE);
            shadowPercentView.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the device play status to the play icon and, when AppConfig.progressEnabled is on, to
     * the cover rotation: STOPPED cancels, PLAYING starts, PAUSED_PLAYBACK pauses, and other
     * non-empty values reset. TRANSITIONING shows a frame animation with a background and leaves
     * the rotation alone. Null info, a missing button or an empty status show the paused icon.
     */
    private void updatePlayStatus(final DeviceInfoExt deviceInfoExt) {
        if (AppConfig.muzo2) {
            playButton.setPadding(0, 0, 0, 0);
        }

        if (deviceInfoExt == null || playButton == null) {
            if (AppConfig.muzo2) {
                setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtpaused_main_muzo2);
            } else {
                setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
            }
            return;
        }

        String playStatus = deviceInfoExt.getDlnaPlayStatus();
        if (playStatus == null || playStatus.length() <= 0) {
            if (AppConfig.muzo2) {
                setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtpaused_main_muzo2);
            } else {
                setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
            }
            return;
        }

        if (AppConfig.muzo2) {
            playButton.setPadding(0, 0, 0, 0);
        }

        // Enabled first and then disabled again for STOPPED under muzo2. setLoopModeEnabled only
        // acts for sources accepted by b_2.o.
        setLoopModeEnabled(true, deviceInfoExt);

        if (playStatus.equals("STOPPED")) {
            if (AppConfig.muzo2) {
                setLoopModeEnabled(false, deviceInfoExt);
                setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtpaused_main_muzo2);
            } else {
                setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
            }

            if (AppConfig.progressEnabled) {
                setRotateState(RAC_PROGRESS_CANCEL);
            }
        } else if (playStatus.equals("PLAYING")) {
            if (AppConfig.muzo2) {
                setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtplay_main_muzo2);
            } else {
                setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtplay_main);
            }

            if (AppConfig.progressEnabled) {
                setRotateState(RAC_PROGRESS_START);
            }
        } else if (playStatus.equals("PAUSED_PLAYBACK")) {
            if (AppConfig.muzo2) {
                setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtpaused_main_muzo2);
            } else {
                setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
            }

            if (AppConfig.progressEnabled) {
                setRotateState(RAC_PROGRESS_PAUSE);
            }
        } else if (playStatus.equals("TRANSITIONING")) {
            // Under muzo2 the transitioning animation gets padding. It is cleared on the next call
            // by the setPadding at the top.
            if (AppConfig.muzo2) {
                int padding = WAApplication.appInstance.getResources().getDimensionPixelSize(R.dimen.width_12);
                playButton.setPadding(padding, padding, padding, padding);
                playButton.setBackgroundResource(R.drawable.icon_play_transitioning_muzo2);
                AnimationUtils2.playFrameAnimation(R.drawable.play_transitioning_muzo2, playButton);
            } else {
                AnimationUtils2.playFrameAnimation(R.drawable.play_transitioning, playButton);
                playButton.setBackgroundResource(R.drawable.shape_play_transitioning_bg);
            }
        } else {
            if (AppConfig.muzo2) {
                setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtpaused_main_muzo2);
            } else {
                setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
            }

            if (AppConfig.progressEnabled) {
                setRotateState(RAC_PROGRESS_RESET);
            }
        }

        // Under muzo2, a source accepted by b_2.o keeps the prev and next icons set by
        // updateUIAll. Other sources get the standard pair.
        if (AppConfig.muzo2) {
            if (b_2.o(deviceInfoExt.getDlnaTrackSource())) {
                return;
            }
            setPrevButtonIcon(R.drawable.select_icon_playtrl_cvtprev_main_muzo2);
            setNextButtonIcon(R.drawable.select_icon_playtrl_cvtnext_main_muzo2);
        } else {
            setPrevButtonIcon(R.drawable.select_icon_playtrl_cvtprev_main);
            setNextButtonIcon(R.drawable.select_icon_playtrl_cvtnext_main);
        }
    }

    /**
     * The thumb buttons show only for a "Prime" source whose metadata has a ratingURI that parses
     * and looks like a URL. Every other outcome hides both. A URI equal to lastRatingUri returns
     * at once, so the buttons keep their last state for the same track. Otherwise the rating is
     * fetched and the buttons are painted from the response.
     */
    private void updatePrimeRating(DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt == null) {
            return;
        }

        if (deviceInfoExt.getDlnaTrackSource().equals("Prime")) {
            String metadata = deviceInfoExt.getDlnaTrackMetaData();

            if (metadata.contains("ratingURI")) {
                String ratingURI = null;
                try {
                    ratingURI = metadata.substring(metadata.indexOf("<upnp:ratingURI>") + 16, metadata.lastIndexOf("</upnp:ratingURI>"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(ratingURI)) {
                    if (primeThumbUp != null) {
                        primeThumbUp.setVisibility(View.GONE);
                    }
                    if (primeThumbDown != null) {
                        primeThumbDown.setVisibility(View.GONE);
                    }
                    return;
                }

                // lastRatingUri is updated before the URL check, so a value that is not a URL is
                // not parsed and checked again until the metadata changes.
                if (TextUtils.equals(ratingURI, lastRatingUri)) {
                    return;
                }
                lastRatingUri = ratingURI;

                if (Patterns.WEB_URL.matcher(ratingURI).matches() || URLUtil.isValidUrl(lastRatingUri)) {
                    // Get the current rating
                    PrimeRatingApi.fetchRating(getActivity(), lastRatingUri, new PrimeRatingApi.PrimeRatingSuccessCallback() {
                        @Override
                        public void onSuccess(StationsTrackDefintion responseData) {
                            try {

                                if (primeThumbUp != null) {
                                    primeThumbUp.setVisibility(View.VISIBLE);
                                }
                                if (primeThumbDown != null) {
                                    primeThumbDown.setVisibility(View.VISIBLE);
                                }
                                View ratingLayout = rootView.findViewById(R.id.rl_prime_thumb);
                                if (ratingLayout != null) {
                                    ratingLayout.setVisibility(View.VISIBLE);
                                }

                                // Nested getters on the response may throw when a level is
                                // missing. The catch below then leaves the buttons visible with
                                // their previous icons.
                                ratingUri = lastRatingUri + responseData.getTrackDefinitions().getTrack_def_0().getTrackRating().getRatingURI();

                                // A locally saved rating takes precedence over the server's
                                String currentRating = getPrimeRatingPref(ratingUri);
                                // For a key saved as "thumbs_down", a server rating of "thumbs_up"
                                // is ignored and thumbs down shows as pressed.
                                if (currentRating.equals("")) {
                                    currentRating = responseData.getTrackDefinitions().getTrack_def_0().getTrackRating().getThumbRating();
                                }

                                // Values other than the three cases leave the icons and
                                // ratingState unchanged. A switch on a null string throws, and the
                                // surrounding catch absorbs that.
                                switch (currentRating) {
                                    case "thumbs_up":
                                        if (primeThumbUp != null) {
                                            setButtonIcon(R.drawable.prime_thumb_up_pressed, primeThumbUp);
                                        }
                                        if (primeThumbDown != null) {
                                            setButtonIcon(R.drawable.prime_thumb_down_normal, primeThumbDown);
                                        }
                                        ratingState = "thumbs_up";
                                        break;
                                    case "thumbs_down":
                                        if (primeThumbUp != null) {
                                            setButtonIcon(R.drawable.prime_thumb_up_normal, primeThumbUp);
                                        }
                                        if (primeThumbDown != null) {
                                            setButtonIcon(R.drawable.prime_thumb_down_pressed, primeThumbDown);
                                        }
                                        ratingState = "thumbs_down";
                                        break;
                                    case "neutral":
                                        if (primeThumbUp != null) {
                                            setButtonIcon(R.drawable.prime_thumb_up_normal, primeThumbUp);
                                        }
                                        if (primeThumbDown != null) {
                                            setButtonIcon(R.drawable.prime_thumb_down_normal, primeThumbDown);
                                        }
                                        ratingState = "neutral";
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            if (primeThumbUp != null) {
                                primeThumbUp.setVisibility(View.GONE);
                            }
                            if (primeThumbDown != null) {
                                primeThumbDown.setVisibility(View.GONE);
                            }
                        }
                    });
                } else {
                    if (primeThumbUp != null) {
                        primeThumbUp.setVisibility(View.GONE);
                    }
                    if (primeThumbDown != null) {
                        primeThumbDown.setVisibility(View.GONE);
                    }
                }
            } else {
                if (primeThumbUp != null) {
                    primeThumbUp.setVisibility(View.GONE);
                }
                if (primeThumbDown != null) {
                    primeThumbDown.setVisibility(View.GONE);
                }
            }
        } else {
            if (primeThumbUp != null) {
                primeThumbUp.setVisibility(View.GONE);
            }
            if (primeThumbDown != null) {
                primeThumbDown.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Wires the shared clickListener to the control views, then the seek and volume listeners,
     * swipe-to-dismiss, a one-time cover sizing pass, the Prime thumb handlers and, under muzoNew,
     * the menu dismiss hook. It runs on every onCreateView after bindViews, so single-slot
     * listeners are replaced rather than stacked.
     */
    public void bindListeners() {
        collapseButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        loopModeButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        prevButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        contentLayout.setOnClickListener(clickListener);
        songListButton.setOnClickListener(clickListener);
        favoriteButton.setOnClickListener(clickListener);
        titleView.setOnClickListener(clickListener);
        volumeBarButton.setOnClickListener(clickListener);
        if (moreOperateButton != null) {
            moreOperateButton.setOnClickListener(clickListener);
        }
        if (qualityTextView != null) {
            qualityTextView.setOnClickListener(clickListener);
        }

        setupSwipeToDismiss();

        timeSeekBar.setOnSeekBarChangeListener(timeSeekListener);

        if (AppConfig.muzo2) {
            if (volumeSeekBar != null) {
                // Under muzo2 with a known device, the volume listener is built with that device's
                // uuid. Otherwise the plain constructor is used.
                if (getCurrentDevice() != null) {
                    volumeSeekBar.setOnSeekBarChangeListener(new DelayVolumeSeekListener(
                            true, getCurrentDevice().devStatus.uuid, volumeDelayListener));
                } else {
                    volumeSeekBar.setOnSeekBarChangeListener(new DelayVolumeSeekListener(volumeDelayListener));
                }
            }
        } else {
            if (volumeSeekBar != null) {
                volumeSeekBar.setOnSeekBarChangeListener(new DelayVolumeSeekListener(volumeDelayListener));
            }
        }

        if (extraButton != null) {
            extraButton.setOnClickListener(clickListener);
        }

        // Consumes every touch that reaches the root, so touches no child handled do not pass on
        // to the containers behind this page.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });

        volumeBox.setOnTouchListener(touchBlocker);

        // Waits for the first layout so that rl_images has a real height, then removes itself. The
        // covers are therefore sized once per bindListeners call.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustCoverSize();
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        if (primeThumbDown != null) {
            primeThumbDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceInfoExt deviceInfoExt = getCurrentDeviceInfo();
                    // Pressing thumbs down on a track already rated thumbs down sends "neutral",
                    // which clears the rating. Any other state sends "thumbs_down".
                    final String action = ratingState.equals("thumbs_down") ? "neutral" : "thumbs_down";

                    // The position sent is the device tick times 1000, as a string. For example,
                    // tick 42 sends "42000".
                    PrimeRatingApi.submitRating(getActivity(), action, ratingUri,
                            "" + deviceInfoExt.getDlnaTickTime() * 1000L, new PrimeRatingApi.PrimeRatingCallback() {
                        @Override
                        public void onError(Exception error) {
                            error.printStackTrace();
                        }

                        @Override
                        public void onSuccess() {
                            // State, icons and the saved preference change only after the server
                            // accepts; on error nothing changes. A successful thumbs down also
                            // skips to the next track.
                            ratingState = action;

                            if (action.equals("thumbs_down")) {
                                WAApplication.appInstance.showToast(getActivity(), true,
                                        SkinResources.getString("primemusic_primemusic_We_won__t_play_that_song_again_on_this_station"));

                                if (primeThumbUp != null) {
                                    setButtonIcon(R.drawable.prime_thumb_up_normal, primeThumbUp);
                                }
                                if (primeThumbDown != null) {
                                    setButtonIcon(R.drawable.prime_thumb_down_pressed, primeThumbDown);
                                }

                                DeviceService service = WAApplication.appInstance.getPlayController();
                                if (service != null) service.next();
                            } else {
                                if (primeThumbUp != null) {
                                    setButtonIcon(R.drawable.prime_thumb_up_normal, primeThumbUp);
                                }
                                if (primeThumbDown != null) {
                                    setButtonIcon(R.drawable.prime_thumb_down_normal, primeThumbDown);
                                }
                            }

                            savePrimeRating(ratingUri, action);
                        }
                    });
                }
            });
        }

        if (primeThumbUp != null) {
            primeThumbUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceInfoExt deviceInfoExt = getCurrentDeviceInfo();
                    // Mirror of the thumbs-down handler: a second thumbs up clears to "neutral". A
                    // successful thumbs up shows a toast and paints thumbs up as pressed, without
                    // skipping.
                    final String action = ratingState.equals("thumbs_up") ? "neutral" : "thumbs_up";

                    PrimeRatingApi.submitRating(getActivity(), action, ratingUri,
                            "" + deviceInfoExt.getDlnaTickTime() * 1000L, new PrimeRatingApi.PrimeRatingCallback() {
                        @Override
                        public void onError(Exception error) {
                            error.printStackTrace();
                        }

                        @Override
                        public void onSuccess() {
                            ratingState = action;

                            if (action.equals("thumbs_up")) {
                                WAApplication.appInstance.showToast(getActivity(), true,
                                        SkinResources.getString("primemusic_primemusic_We__ll_play_more_songs_like_this"));

                                if (primeThumbUp != null) {
                                    setButtonIcon(R.drawable.prime_thumb_up_pressed, primeThumbUp);
                                }
                                if (primeThumbDown != null) {
                                    setButtonIcon(R.drawable.prime_thumb_down_normal, primeThumbDown);
                                }
                            } else {
                                if (primeThumbUp != null) {
                                    setButtonIcon(R.drawable.prime_thumb_up_normal, primeThumbUp);
                                }
                                if (primeThumbDown != null) {
                                    setButtonIcon(R.drawable.prime_thumb_down_normal, primeThumbDown);
                                }
                            }

                            savePrimeRating(ratingUri, action);
                        }
                    });
                }
            });
        }

        if (AppConfig.muzoNew) {
            // Under muzoNew, each dismissal of the more menu calls its onDismissed, as long as
            // moreMenu has not been cleared by onDestroy.
            PopupWindow popupWindow = moreMenu;
            if (popupWindow != null) {
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        MoreOperateDialog menu = moreMenu;
                        if (menu != null) {
                            menu.onDismissed();
                        }
                    }
                });
            }
        }
    }

    /**
     * Used for a Spotify medium outside muzo2. Cycles 0→2→3→4→0 and paints the icon for the new
     * mode; any other current mode is sent unchanged. The device is told first, then the local
     * copy is set so the UI need not wait for the device.
     */
    synchronized void cycleLoopMode() {
        DeviceInfoExt deviceInfoExt = getCurrentDeviceInfo();
        if (deviceInfoExt == null) {
            return;
        }

        int playMode = 0;
        deviceInfoExt.mLoopModeDelayedTimer.updateStartTime();
        playMode = deviceInfoExt.getDlnaPlayMode();

        switch (playMode) {
            case 0:
                setLoopButtonIconAlt(R.drawable.select_icon_playtrl_cvtloopshufflelist);
                playMode = 2;
                break;

            case 2:
                if (AppConfig.muzo2) {
                    setLoopButtonIconAlt(R.drawable.select_icon_playtrl_cvtshuffle_main_muzo2);
                } else {
                    setLoopButtonIconAlt(R.drawable.select_icon_playtrl_cvtshuffle_main);
                }
                playMode = 3;
                break;

            case 3:
                setLoopButtonIconAlt(R.drawable.select_icon_playtrl_cvtloopsingle_x);
                playMode = 4;
                break;

            case 4:
                playMode = 0;
                if (AppConfig.muzo2) {
                    setLoopButtonIconAlt(R.drawable.select_icon_playtrl_cvtlooplist_main_muzo2);
                } else {
                    setLoopButtonIconAlt(R.drawable.select_icon_playtrl_cvtlooplist_main);
                }
                break;
        }

        deviceInfoExt.mLoopModeDelayedTimer.updateStartTime();
        WAApplication.appInstance.getPlayController().setPlayMode(playMode);
        deviceInfoExt.setDlnaPlayModeByLocal(playMode);
    }

    /**
     * Used outside muzo2 for non-Spotify media. Cycles 0→2→4→1→0. A mode 3 from the device is sent
     * back unchanged, and its icon is left as it was.
     */
    synchronized void cycleLoopModeLegacy() {
        DeviceInfoExt deviceInfoExt = getCurrentDeviceInfo();
        if (deviceInfoExt == null) {
            return;
        }

        int playMode = 0;
        deviceInfoExt.mLoopModeDelayedTimer.updateStartTime();
        playMode = deviceInfoExt.getDlnaPlayMode();

        switch (playMode) {
            case 0:
                if (AppConfig.muzo2) {
                    setLoopButtonIcon(R.drawable.select_icon_playtrl_cvtshuffle_main_muzo2);
                } else {
                    setLoopButtonIcon(R.drawable.select_icon_playtrl_cvtshuffle_main);
                }
                playMode = 2;
                break;

            case 2:
                setLoopButtonIcon(R.drawable.select_icon_playtrl_cvtdefault_main);
                playMode = 4;
                break;

            case 4:
                if (AppConfig.muzo2) {
                    setLoopButtonIcon(R.drawable.select_icon_playtrl_cvtloopsingle_main_muzo2);
                } else {
                    setLoopButtonIcon(R.drawable.select_icon_playtrl_cvtloopsingle_main);
                }
                playMode = 1;
                break;

            case 1:
                playMode = 0;
                if (AppConfig.muzo2) {
                    setLoopButtonIcon(R.drawable.select_icon_playtrl_cvtlooplist_main_muzo2);
                } else {
                    setLoopButtonIcon(R.drawable.select_icon_playtrl_cvtlooplist_main);
                }
                break;
        }

        deviceInfoExt.mLoopModeDelayedTimer.updateStartTime();
        WAApplication.appInstance.getPlayController().setPlayMode(playMode);
        deviceInfoExt.setDlnaPlayModeByLocal(playMode);
    }

    /**
     * Used by the loop button under muzo2. Modes swap within pairs: from upnp_version 1005, 0↔2,
     * 1↔5 and 3↔4; for older versions, only 0↔2 and 3↔4. updateModeIcons then repaints both
     * buttons. Example: mode 1 becomes 5 on version 1005 but stays 1 on version 1004.
     */
    synchronized void cycleLoopModeUpnp() {
        DeviceInfoExt deviceInfoExt = getCurrentDeviceInfo();
        if (deviceInfoExt == null) {
            return;
        }

        int playMode = 0;
        deviceInfoExt.mLoopModeDelayedTimer.updateStartTime();
        playMode = deviceInfoExt.getDlnaPlayMode();

        if (deviceInfoExt.upnp_version >= 1005) {
            if (playMode == 0) {
                playMode = 2;
            }
            else if (playMode == 1) {
                playMode = 5;
            }
            else if (playMode == 2) {
                playMode = 0;
            }
            else if (playMode == 3) {
                playMode = 4;
            }
            else if (playMode == 4) {
                playMode = 3;
            }
            else if (playMode == 5) {
                playMode = 1;
            }
        } else {
            if (playMode == 0) {
                playMode = 2;
            }
            else if (playMode == 2) {
                playMode = 0;
            }
            else if (playMode == 3) {
                playMode = 4;
            }
            else if (playMode == 4) {
                playMode = 3;
            }
        }

        deviceInfoExt.mLoopModeDelayedTimer.updateStartTime();
        WAApplication.appInstance.getPlayController().setPlayMode(playMode);
        deviceInfoExt.setDlnaPlayModeByLocal(playMode);
        
        updateModeIcons(deviceInfoExt);
    }

    /**
     * Used by the more button under muzo2. From upnp_version 1005 it cycles 0→1→4→0 and 2→5→3→2;
     * older versions swap 0↔4 and 2↔3. Example: from mode 0, the loop button gives 2 and this
     * button gives 1.
     */
    synchronized void cycleLoopModeUpnpReverse() {
        DeviceInfoExt deviceInfoExt = getCurrentDeviceInfo();
        if (deviceInfoExt == null) {
            return;
        }

        int playMode = 0;
        deviceInfoExt.mLoopModeDelayedTimer.updateStartTime();
        playMode = deviceInfoExt.getDlnaPlayMode();

        if (deviceInfoExt.upnp_version >= 1005) {
            if (playMode == 0) {
                playMode = 1;
            }
            else if (playMode == 1) {
                playMode = 4;
            }
            else if (playMode == 4) {
                playMode = 0;
            }
            else if (playMode == 2) {
                playMode = 5;
            }
            else if (playMode == 5) {
                playMode = 3;
            }
            else if (playMode == 3) {
                playMode = 2;
            }
        } else {
            if (playMode == 0) {
                playMode = 4;
            }
            else if (playMode == 2) {
                playMode = 3;
            }
            else if (playMode == 3) {
                playMode = 2;
            }
            else if (playMode == 4) {
                playMode = 0;
            }
        }

        deviceInfoExt.mLoopModeDelayedTimer.updateStartTime();
        WAApplication.appInstance.getPlayController().setPlayMode(playMode);
        deviceInfoExt.setDlnaPlayModeByLocal(playMode);
        updateModeIcons(deviceInfoExt);
    }

    /**
     * Every click first needs a current device. The clicked view is then compared with the stored
     * fields in turn, so a field left null by bindViews never matches a click.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View clickedView) {
            long now = 0;
            Intent intent = null;
            DeviceItem currentDevice = getCurrentDevice();
            if (currentDevice == null) {
                return;
            }

            DeviceInfoExt deviceInfoExt = currentDevice.devInfoExt;

            if (clickedView == null) {
                return;
            }

            if (clickedView == loopModeButton) {
                // On podcasts the loop button stops playback
                if (AppConfig.muzoNew && b_2.o(deviceInfoExt.getDlnaTrackSource())) {
                    stopPlayback();
                } else {
                    onLoopModeClick();
                }
            } else if (clickedView == prevButton) {
                onPrevClick();
            } else if (clickedView == nextButton) {
                onNextClick();
            } else if (clickedView == moreButton) {
                // Under muzo2 the more button steps the reverse mode cycle instead of toggling the
                // volume box.
                if (AppConfig.muzo2) {
                    cycleLoopModeUpnpReverse();
                    return;
                }

                toggleVolumeBox();
            } else if (clickedView == volumeBarButton) {
                onVolumeBarClick();
            } else if (clickedView == qualityTextView) {
                // Opens the Tidal quality page inside R.id.vplayctrl only when TidalConnectCheck
                // allows quality changes. The new RootFragment is kept in TidalFragmentHolder.
                if (TidalConnectCheck.isQualityEnabled()) {
                    TidalFragmentHolder.rootFragment = new RootFragment();
                    BaseFragment fragment = new FragTidalQuality();
                    fragment.setNavigationEnabled(true);

                    TidalFragmentHolder.rootFragment.setContent(fragment);

                    FragmentNavigator.addFragment(NewPlayControlFragment.this.getActivity(), R.id.vplayctrl, TidalFragmentHolder.rootFragment, true);
                }
            } else if (clickedView == contentLayout) {
                hideVolumeBox();
            } else if (clickedView == playButton) {
                onPlayPauseClick();
            } else if (clickedView == backButton) {
                if (NewPlayControlFragment.this.getActivity() instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) NewPlayControlFragment.this.getActivity()).setMenuVisible(true);
                }
            } else if (clickedView == songListButton) {
                // Clicks within one second of the last accepted one are ignored. For example,
                // clicks at 0 ms and 800 ms open the list once, and a click at 1500 ms opens it
                // again.
                now = System.currentTimeMillis();
                if (now - lastClickTime > 1000L) {
                    lastClickTime = now;
                    intent = new Intent(NewPlayControlFragment.this.getActivity(), CurrPlayListActivity.class);
                    startActivity(intent);
                }
            } else if (clickedView == favoriteButton) {
                onFavoriteClick();
            } else if (clickedView == collapseButton) {
                // Muzo2 closes the activity instead of collapsing the panel
                if (AppConfig.muzo2) {
                    getActivity().finish();
                    return;
                }

                FragMenuContentCT.setPanelExpanded(getActivity(), false);
                
            } else if (clickedView == titleView) {
                // With the global feature and play capability, the title opens page 1 of
                // FragGlobalActivity. Otherwise it asks MusicContentPagersActivity to show the
                // device list.
                if (AppConfig.globalEnabled && hasPlayCapability()) {
                    intent = new Intent(getActivity(), FragGlobalActivity.class);
                    intent.putExtra(FragGlobalActivity.EXTRA_PAGE, 1);
                    startActivityForResult(intent, 0);
                    getActivity().overridePendingTransition(R.anim.push_left_in, 0);
                } else {
                    if (NewPlayControlFragment.this.getActivity() instanceof MusicContentPagersActivity) {
                        ((MusicContentPagersActivity) NewPlayControlFragment.this.getActivity()).showDeviceList(true);
                    }
                }
            } else if (clickedView != extraButton && clickedView == moreOperateButton) {
                moreMenu.show(getActivity(), rootView);
            }

        }
    };

    /**
     * Needs either a title or a track URI. The URI is copied into albumInfo.playUri in every case,
     * then the action is chosen by source. b_2.h sources use local favorites only when b_2.d also
     * accepts them, and otherwise get a toast. b_2.b sources like or remove according to Songlike.
     * b_2.k sources go through station favorites. b_2.o sources log in and add remotely. All
     * others use local favorites.
     */
    private void onFavoriteClick() {
        DeviceItem currentDevice = getCurrentDevice();
        if (currentDevice == null) {
            return;
        }

        DeviceInfoExt deviceInfoExt = currentDevice.devInfoExt;
        if (deviceInfoExt == null) {
            return;
        }

        String playUri = deviceInfoExt.getDlnaTrackURI();

        if (TextUtils.isEmpty(deviceInfoExt.albumInfo.title) && TextUtils.isEmpty(playUri)) {
            return;
        }

        String trackSource = deviceInfoExt.getDlnaTrackSource();

        AlbumInfo albumInfo = deviceInfoExt.albumInfo;
        if (b_2.h(trackSource)) {
            albumInfo.playUri = playUri;
        } else if (b_2.b(trackSource)) {
            albumInfo.playUri = playUri;
        } else if (b_2.k(trackSource)) {
            albumInfo.playUri = playUri;
        } else {
            albumInfo.playUri = playUri;
        }

        if (b_2.h(trackSource)) {
            if (b_2.d(trackSource)) {
                handleCollectAction(trackSource, albumInfo);
            } else {
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("playview_This_song_cannot_be_added_to_Favorites_"));
            }
        } else if (b_2.b(trackSource)) {
            AlbumInfo doubanInfo = deviceInfoExt.albumInfo;
            if (!(doubanInfo instanceof DoubanAlbumInfo)) {
                return;
            }
            DoubanAlbumInfo doubanAlbumInfo = (DoubanAlbumInfo) doubanInfo;
            String requestType = doubanAlbumInfo.Songlike;
            if (favoriteButton.isEnabled()) {
                if (requestType.trim().equals("1")) {
                    showRemoveDialog(trackSource, doubanAlbumInfo, 0L);
                } else if (requestType.trim().equals("0")) {
                    likeDouban(doubanAlbumInfo);
                }
            }
        } else if (b_2.k(trackSource)) {
            albumInfo.sourceType = "TuneIn";
            addFavorite(trackSource, albumInfo);
        } else if (b_2.o(trackSource)) {
            // The loading indicator shown here is hidden by the callbacks of FavoriteAddCallback
            // and addFavoriteById.
            WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("playview_Please_wait"));
            fetchStationFavorite(trackSource, albumInfo.song_id);
        } else {
            handleCollectAction(trackSource, albumInfo);
        }
    }

    /**
     * Posts the paint because it is also called from request callbacks. Favorite uses colorType 1
     * (untinted), and not-favorite uses 0 (text color).
     */
    private void setFavoriteIcon(final boolean isFavorite) {
        if (uiHandler == null) {
            return;
        }

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                int favoriteId;
                int notFavoriteId;

                if (AppConfig.muzo2) {
                    favoriteId = R.drawable.icon_favorite_p_muzo2;
                    notFavoriteId = R.drawable.icon_favorite_f_muzo2;
                } else {
                    favoriteId = R.drawable.icon_favorite_p;
                    notFavoriteId = R.drawable.icon_favorite_f;
                }

                if (isFavorite) {
                    NewPlayControlFragment.this.setFavoriteStateIcon(favoriteId, 1);
                } else {
                    NewPlayControlFragment.this.setFavoriteStateIcon(notFavoriteId, 0);
                }
            }
        });
    }

    /**
     * -1 shows the none icon in the hint color, 0 the empty icon in the text color, and 1 the
     * filled icon untinted; other values change nothing. Unlike setFavoriteIcon, it paints at once
     * on the caller's thread.
     */
    public void setFavoriteState(int isFavorite) {
        int favoriteId;
        int notFavoriteId;

        if (AppConfig.muzo2) {
            favoriteId = R.drawable.icon_favorite_p_muzo2;
            notFavoriteId = R.drawable.icon_favorite_f_muzo2;
        } else {
            favoriteId = R.drawable.icon_favorite_p;
            notFavoriteId = R.drawable.icon_favorite_f;
        }

        switch (isFavorite) {
        case -1:
            setFavoriteStateIcon(R.drawable.icon_favorite_none, -1);
            break;

        case 0:
            setFavoriteStateIcon(notFavoriteId, 0);
            break;

        case 1:
            setFavoriteStateIcon(favoriteId, 1);
            break;

        }
    }

    /**
     * Loads the art URL into the view chosen by coverState. Three listed hosts are first rewritten
     * to one API host. A URL equal to defaultImageName is skipped, so repeated refreshes of one
     * track do not reload it. defaultImageName then holds the newest request, and the callbacks
     * drop results whose URL no longer matches, so a slow older load cannot overwrite a newer
     * cover.
     */
    private void loadCover(String coverUrl) {
        if (coverUrl != null && (coverUrl.contains("direct.rhapsody.com") || coverUrl.contains("direct.napster.com") || coverUrl.contains("direct-ns.rhapsody.com"))) {
            coverUrl = coverUrl.replace("direct.rhapsody.com", "api.napster.com").replace("direct.napster.com", "api.napster.com").replace("direct-ns.rhapsody.com", "api.napster.com");
        }

        // A null URL is not compared with defaultImageName, so it always proceeds and becomes the
        // newest request.
        if (coverUrl != null && coverUrl.equals(defaultImageName)) {
            return;
        }

        needsRefresh = false;
        defaultImageName = coverUrl;
        AppLogger.debug("MUZO-UI", "NewPlayControlFragment request Cover url: " + defaultImageName);

        ImageView coverView = null;
        if (coverState == 0) { // Normal cover
            coverView = circleCoverView;
        } else if (coverState == 1 || coverState == 2) { // IHR cover
            coverView = ihrCoverView;
        }

        // Requests a square bitmap of width_300 pixels, with the default cover as both placeholder
        // and error image, cached on disk from the source and in memory.
        int width = WAApplication.appInstance.getResources().getDimensionPixelSize(R.dimen.width_300);
        ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(width, width);
        ImageLoadConfig overrideConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setPlaceHolderResId(getDefaultCoverResId())
                .setErrorResId(getDefaultCoverResId()).setSize(overrideSize).build();
        // For an AIRPLAY medium, the bytes come through the current device's DataService instead
        // of the image library. That path skips the palette and blur step.
        if (WAApplication.appInstance.currentDevice.devInfoExt.getDlnaPlayMedium().equals("AIRPLAY")) {
            loadCoverInto(coverUrl, coverView);
            return;
        }

        final String requestUrl = coverUrl;
        final ImageView finalCoverView = coverView;
        GlideMgtUtil.loadBitmap(getActivity().getApplicationContext(), coverUrl, overrideConfig, new BitmapLoadingListener() {
            @Override
            public void onError() {
                // Only the newest request resets the cover and background to their defaults;
                // errors from stale requests are ignored.
                if (TextUtils.equals(requestUrl, defaultImageName)) {
                    showCover((Bitmap) null, finalCoverView);
                    setCoverBitmap((Bitmap) null);
                }
            }

            @Override
            public void onSuccess(Bitmap bmp) {
                if (requestUrl.equals(defaultImageName)) {
                    showCover(bmp, finalCoverView);

                    if (paletteEnabled) {
                        if (AppConfig.muzoNew && AppConfig.paletteFeature) {
                            extractPalette(bmp);
                        } else {
                            new BlurCoverThread(bmp).start();
                        }
                    }
                }
            }
        });
    }

    /**
     * Stores the bitmap through saveAlbumBitmap at once, then posts the view change. A null bitmap
     * shows the default cover resource through CoverLoader.
     */
    private void showCover(final Bitmap bitmap, final ImageView coverView) {
        if (coverView == null) return;
        if (getActivity() == null) return;

        saveAlbumBitmap(bitmap);
        uiHandler.post(new Runnable() {
            public void run() {
                int backgroundResId = getDefaultCoverResId();

                if (bitmap == null) {
                    CoverLoader.load(coverView, getActivity(), backgroundResId);
                } else {
                    coverView.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * Only URLs starting with "http" are fetched; anything else shows the default cover.
     */
    private void loadCoverInto(String coverUrl, final ImageView coverView) {
        if (!TextUtils.isEmpty(coverUrl) && coverUrl.startsWith("http")) {
            DataService.getInstance(WAApplication.appInstance.currentDevice).fetch(coverUrl, new DataService.DataCallback() {
                @Override
                public void onSuccess(Object result) {
                    if (result instanceof ResponseData) {
                        ResponseData responseData = (ResponseData) result;
                        byte[] bytes = responseData.bytes;
                        // BitmapFactory.decodeByteArray returns null for bytes it cannot decode,
                        // and showCover then shows the default cover.
                        showCover(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), coverView);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    CoverLoader.load(coverView, NewPlayControlFragment.this.getActivity(), getDefaultCoverResId());
                }
            });
            return;
        }

        CoverLoader.load(coverView, getActivity(), getDefaultCoverResId());
    }

    /**
     * Index order: 0 favorite, 1 song list, 2 loop mode (also more under muzo2), 3 previous, 4
     * play, 5 next. A shorter array leaves the remaining controls unchanged, and extra entries are
     * ignored. Example: {false, true, false, true, true, true} disables favorite and loop and
     * enables the rest.
     */
    private void setControlsEnabled(boolean[] controlsEnabled) {
        if (controlsEnabled == null || controlsEnabled.length == 0) {
            return;
        }

        for (int controlsIndex = 0; controlsIndex < controlsEnabled.length; controlsIndex++) {
            if (controlsIndex == 0) {
                favoriteButton.setEnabled(controlsEnabled[0]);
            } else if (controlsIndex == 1) {
                songListButton.setEnabled(controlsEnabled[1]);
            } else if (controlsIndex == 2) {
                loopModeButton.setEnabled(controlsEnabled[2]);

                if (AppConfig.muzo2) {
                    moreButton.setEnabled(controlsEnabled[2]);
                }
            } else if (controlsIndex == 3) {
                prevButton.setEnabled(controlsEnabled[3]);
            } else if (controlsIndex == 4) {
                playButton.setEnabled(controlsEnabled[4]);
            } else if (controlsIndex == 5) {
                nextButton.setEnabled(controlsEnabled[5]);
            }
        }

        // Under muzo2 the enabled state also drives visibility: a disabled favorite is gone and a
        // disabled song list invisible. muzoNew then always hides favorite and removes the loop
        // and more buttons when they are disabled.
        if (AppConfig.muzo2) {
            favoriteButton.setVisibility(favoriteButton.isEnabled() ? View.VISIBLE : View.GONE);
            songListButton.setVisibility(songListButton.isEnabled() ? View.VISIBLE : View.INVISIBLE);

            if (AppConfig.muzoNew) {
                favoriteButton.setVisibility(View.GONE);
                loopModeButton.setVisibility(loopModeButton.isEnabled() ? View.VISIBLE : View.GONE);
                moreButton.setVisibility(moreButton.isEnabled() ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Acts only under muzo2 and only when b_2.o accepts the source. There a disabled loop button
     * is drawn at 40% alpha. Everywhere else this does nothing.
     */
    private void setLoopModeEnabled(boolean enabled, DeviceInfoExt deviceInfo) {
        if (AppConfig.muzo2 && deviceInfo != null && b_2.o(deviceInfo.getDlnaTrackSource())) {
            loopModeButton.setAlpha(enabled ? 1.0f : 0.4f);
            loopModeButton.setEnabled(enabled);
        }
    }

    /**
     * Stores the rating under the full rating URI in the private "PrimeMusicConfig" preferences,
     * written in the background by apply. getActivity() must be non-null when the callback calls
     * this.
     */
    void savePrimeRating(String uri, String state) {
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("PrimeMusicConfig", Context.MODE_PRIVATE).edit();
        editor.putString(uri, state);
        editor.apply();
    }

    private String getPrimeRatingPref(String uri) {
        return getActivity().getSharedPreferences("PrimeMusicConfig", Context.MODE_PRIVATE).getString(uri, "");
    }

    private void updateMute(DeviceInfoExt deviceInfo) {
        // Mute state is not shown on this page
    }

    public void onResumeHook() {

    }

    /**
     * Ignored while mPreviousDelayedTimer.isValidate() is false. An accepted press restarts that
     * timer before asking the device for the previous track.
     */
    private void onPrevClick() {
        DeviceItem currentDevice = getCurrentDevice();
        if (currentDevice == null) {
            return;
        }

        DeviceInfoExt deviceInfoExt = currentDevice.devInfoExt;
        if (deviceInfoExt == null) {
            return;
        }

        if (!deviceInfoExt.mPreviousDelayedTimer.isValidate()) {
            return;
        }

        currentDevice.devInfoExt.mPreviousDelayedTimer.updateStartTime();
        WAApplication.appInstance.getPlayController().previous();
    }

    /**
     * Under muzo2 this always uses cycleLoopModeUpnp. Elsewhere, Spotify media use cycleLoopMode
     * and all other media use cycleLoopModeLegacy.
     */
    private void onLoopModeClick() {
        DeviceItem currentDevice = getCurrentDevice();
        if (currentDevice == null) {
            return;
        }

        if (currentDevice.devInfoExt == null) {
            return;
        }

        if (AppConfig.muzo2) {
            cycleLoopModeUpnp();
            return;
        }

        if (isSpotifyMedium()) {
            cycleLoopMode();
        } else {
            cycleLoopModeLegacy();
        }
    }

    /**
     * Sends play or pause and sets the local status at once, so updatePlayStatus shows the
     * expected icon before the device reports. STOPPED and PAUSED_PLAYBACK play, and PLAYING
     * pauses. TRANSITIONING ignores the click. Any other status is written back unchanged and
     * repainted without a command.
     */
    private void onPlayPauseClick() {
        DeviceItem currentDevice = getCurrentDevice();
        if (currentDevice == null) {
            return;
        }

        DeviceInfoExt deviceInfoExt = currentDevice.devInfoExt;
        if (deviceInfoExt == null) {
            return;
        }

        deviceInfoExt.mPausePlayDelayedTimer.updateStartTime();
        String playStatus = deviceInfoExt.getDlnaPlayStatus();
        String trackSource = deviceInfoExt.getDlnaTrackSource();
        if (playStatus.equals("STOPPED")) {
            WAApplication.appInstance.getPlayController().play();
            playStatus = "PLAYING";
        } else if (playStatus.equals("PLAYING")) {
            WAApplication.appInstance.getPlayController().pause();
            playStatus = "PAUSED_PLAYBACK";
        } else if (playStatus.equals("PAUSED_PLAYBACK")) {
            WAApplication.appInstance.getPlayController().play();

            // Prime keeps its paused state until the device reports playing
            if (!trackSource.equals("Prime")) {
                playStatus = "PLAYING";
            }
        } else if (playStatus.equals("TRANSITIONING")) {
            return;
        }

        deviceInfoExt.setDlnaPlayStatusByLocal(playStatus);
        updatePlayStatus(deviceInfoExt);
    }

    /**
     * For a "Deezer" source on STATION-NETWORK, a positive skiplimit shows the subscribe dialog
     * instead of skipping. When that album info is not a DeezerAlbumInfo, nothing happens. Every
     * other source skips directly.
     */
    private void onNextClick() {
        DeviceItem currentDevice = getCurrentDevice();
        if (currentDevice == null) {
            return;
        }

        DeviceInfoExt deviceInfoExt = currentDevice.devInfoExt;
        if (deviceInfoExt == null) {
            return;
        }

        if (deviceInfoExt.getDlnaTrackSource().equals("Deezer") && deviceInfoExt.getDlnaPlayMedium().equals("STATION-NETWORK")) {
            if (deviceInfoExt.albumInfo instanceof DeezerAlbumInfo) {
                DeezerAlbumInfo deezerAlbumInfo = (DeezerAlbumInfo) deviceInfoExt.albumInfo;
                AppLogger.debug("MUZO-UI", "Deezer skiplimit:" + deezerAlbumInfo.skiplimit);

                if (deezerAlbumInfo.skiplimit > 0) {
                    showDeezerSkipLimitDialog();
                } else {
                    WAApplication.appInstance.getPlayController().next();
                }
            }
        } else {
            WAApplication.appInstance.getPlayController().next();
        }
    }

    /**
     * The dialog is shown before its texts are set, and outside taps do not close it. Confirm
     * opens a fixed web page through ACTION_VIEW; cancel just closes it.
     */
    private void showDeezerSkipLimitDialog() {
        if (getActivity() == null) {
            return;
        }

        final AlertDialog2 dialog = new AlertDialog2(getActivity(), R.style.CustomDialog);
        dialog.show();
        dialog.messageView.setSingleLine(false);
        dialog.setTitleText("");
        dialog.setMessage(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Subscribe_to_Premium__to_get_unlimited_skip"));
        dialog.setCancelText(SkinResources.getString("playview_Cancel"));
        dialog.setConfirmText(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Subscribe"));
        dialog.setCancelVisible(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnButtonClickListener(new AlertDialog2.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse("http://dzr.fm/airable"));
                NewPlayControlFragment.this.startActivity(intent);
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Active under muzo2 only. Example: a touch down at (100, 200) moving to (120, 300) moved 20
     * sideways (under 50) and 100 down (over 80), so the activity finishes. The same move upward
     * does nothing. Because the listener returns true for every event, contentLayout's click
     * listener does not fire under muzo2.
     */
    private void setupSwipeToDismiss() {
        if (!AppConfig.muzo2) {
            return;
        }

        if (contentLayout == null) {
            return;
        }

        // Swiping down on the content closes the activity
        final float[] lastMotion = new float[2];
        contentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        lastMotion[0] = event.getX();
                        lastMotion[1] = event.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        float motionX = event.getX();
                        float motionY = event.getY();

                        if (Math.abs(motionX - lastMotion[0]) < 50 && Math.abs(motionY - lastMotion[1]) > 80) {
                            if (motionY >= lastMotion[1]) {
                                if (NewPlayControlFragment.this.getActivity() != null) {
                                    NewPlayControlFragment.this.getActivity().finish();
                                }
                            }
                        }
                        break;

                    case MotionEvent.ACTION_UP: {
                        // Positions are reset to -1 on release, and the next ACTION_DOWN records
                        // fresh ones.
                        lastMotion[0] = -1f;
                        lastMotion[1] = -1f;
                        break;
                    }
                }

                return true;
            }
        });
    }

    /**
     * Generates the palette asynchronously, with the result delivered on the main thread. The
     * first present swatch, in the order vibrant, dark vibrant, light vibrant, muted, colors
     * shadowView's background. It is used instead of the blur under muzoNew with
     * AppConfig.paletteFeature.
     */
    public void extractPalette(Bitmap bitmap) {

        androidx.palette.graphics.Palette.from(bitmap).generate(palette -> {
            androidx.palette.graphics.Palette.Swatch vibrantColor = palette.getVibrantSwatch();
            androidx.palette.graphics.Palette.Swatch darkVibrantColor = palette.getDarkVibrantSwatch();
            androidx.palette.graphics.Palette.Swatch lightVibrantColor = palette.getLightVibrantSwatch();
            androidx.palette.graphics.Palette.Swatch mutedColor = palette.getMutedSwatch();

            int color = Color.WHITE;
            if (vibrantColor != null) {
                color = vibrantColor.getRgb();
            } else if (darkVibrantColor != null) {
                color = darkVibrantColor.getRgb();
            } else if (lightVibrantColor != null) {
                color = lightVibrantColor.getRgb();
            } else if (mutedColor != null) {
                color = mutedColor.getRgb();
            }

            // White doubles as the "no swatch" marker, so a swatch whose color is exactly white is
            // also replaced by the hint color.
            if (color != Color.WHITE) {
                if (shadowView != null) {
                    shadowView.setBackgroundColor(color);
                }
            } else {
                if (shadowView != null) {
                    shadowView.setBackgroundColor(ThemeColors.hintColor);
                }
            }

            if (shadowPercentView != null) {
                shadowPercentView.setImageResource(R.drawable.play_vew_shadow_percent);
            }
        });

    }

    /**
     * Does nothing under muzo2. Otherwise it cancels the pending auto-hide, hides the box and
     * restores the volume icon on the more button.
     */
    private void hideVolumeBox() {
        if (AppConfig.muzo2) {
            return;
        }

        uiHandler.removeCallbacks(hideVolumeRunnable);
        volumeBox.setVisibility(View.GONE);
        setMoreButtonIcon(R.drawable.select_icon_playtrl_cvtmore_vol_main);
    }

    private void onVolumeBarClick() {
        DeviceItem currentDevice = getCurrentDevice();
        if (currentDevice == null) {
            return;
        }

        DeviceInfoExt deviceInfoExt = currentDevice.devInfoExt;

        boolean isMuzo2 = AppConfig.muzo2;
    }

    /**
     * Always cancels the pending auto-hide first, so only the newest opening schedules a single 5
     * second hide. A box that is INVISIBLE matches neither branch and stays as it is.
     */
    private void toggleVolumeBox() {
        uiHandler.removeCallbacks(hideVolumeRunnable);

        if (volumeBox.getVisibility() == View.VISIBLE) {
            volumeBox.setVisibility(View.GONE);
            setMoreButtonIcon(R.drawable.select_icon_playtrl_cvtmore_vol_main);

        } else if (volumeBox.getVisibility() == View.GONE) {
            volumeBox.setVisibility(View.VISIBLE);
            setMoreButtonIcon(R.drawable.select_icon_playtrl_cvtmore_vol_highlighted);

            uiHandler.postDelayed(hideVolumeRunnable, 5000L);
        }
    }
    
    /**
     * Shows a loading indicator with a 30 second fallback hide, then sends "like_song" for the
     * song id. Either callback hides the indicator and removes that fallback. Failure paints
     * not-favorite with a toast; success posts the favorite paint and a success toast. Callbacks
     * that arrive after the fragment detaches return at once.
     */
    private void likeDouban(final DoubanAlbumInfo albumInfo) {
        DoubanLikeApi likeApi = new DoubanLikeApi();

        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("playview_Please_wait"));
        final Runnable hideLoading = new Runnable() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(NewPlayControlFragment.this.getActivity(), false, null);
            }
        };
        uiHandler.postDelayed(hideLoading, 30000L); // Timeout in 30 seconds

        likeApi.sendAction(albumInfo.SongID, "like_song", new DoubanLikeApi.DoubanLikeCallback() {
            @Override
            public void onFailure(Throwable error) {
                if (getActivity() == null) return;
                WAApplication.appInstance.showLoading(NewPlayControlFragment.this.getActivity(), false, null);
                if (uiHandler != null) {
                    // Only the 30 s timeout is removed. A queued volume-box hide and queued
                    // refreshes stay.
                    uiHandler.removeCallbacks(hideLoading);
                }
                // On failure the paint is called directly rather than posted, unlike the success
                // path.
                setFavoriteState(0);
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("playview_This_song_cannot_be_added_to_Favorites_"));
            }

            @Override
            public void onSuccess() {
                if (getActivity() == null) return;

                WAApplication.appInstance.showLoading(NewPlayControlFragment.this.getActivity(), false, null);
                if (uiHandler != null) {
                    uiHandler.removeCallbacks(hideLoading);
                }
                if (uiHandler != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setFavoriteState(1);
                            WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("playview_collect_success"));
                        }
                    });
                }
            }
        });
    }

    /**
     * Mirror of likeDouban using "unlike_song". Failure restores the favorite icon with a toast;
     * success posts the not-favorite icon without a toast.
     */
    private void unlikeDouban(final DoubanAlbumInfo albumInfo) {
        DoubanLikeApi likeApi = new DoubanLikeApi();

        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("playview_Please_wait"));
        final Runnable hideLoading = new Runnable() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(NewPlayControlFragment.this.getActivity(), false, null);
            }
        };
        uiHandler.postDelayed(hideLoading, 30000L); // Timeout in 30 seconds

        likeApi.sendAction(albumInfo.SongID, "unlike_song", new DoubanLikeApi.DoubanLikeCallback() {
            @Override
            public void onFailure(Throwable error) {
                if (getActivity() == null) return;
                WAApplication.appInstance.showLoading(NewPlayControlFragment.this.getActivity(), false, null);
                if (uiHandler != null) {
                    uiHandler.removeCallbacks(hideLoading);
                }
                setFavoriteState(1);
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("playview_This_song_cannot_be_added_to_Favorites_"));
            }

            @Override
            public void onSuccess() {
                if (getActivity() == null) return;
                WAApplication.appInstance.showLoading(NewPlayControlFragment.this.getActivity(), false, null);
                if (uiHandler != null) {
                    uiHandler.removeCallbacks(hideLoading);
                }
                if (uiHandler != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setFavoriteState(0);
                        }
                    });
                }
            }
        });
    }

    /**
     * Removes the station through favoriteManager and paints not-favorite without checking the
     * result.
     */
    private void removeStation(final AlbumInfo albumInfo) {
        favoriteManager.removeStationFavorite(albumInfo);
        setFavoriteState(0);
    }

    /**
     * Locks the bar, moves it to 0 and removes the thumb. updateSeekAndMediaStates restores the
     * enabled state, and outside muzoNew the thumb, on the next pass.
     */
    private void disableTimeSeekBar() {
        timeSeekBar.setEnabled(false);
        timeSeekBar.setProgress(0);
        timeSeekBar.setThumb(null);
    }

    /**
     * Clears defaultImageName so the next loadCover reloads even the same URL. Stop is sent only
     * when the device is not already stopped; then STOPPED is set locally and the play controls
     * are repainted.
     */
    private void stopPlayback() {
        defaultImageName = "";

        DeviceItem currentDevice = getCurrentDevice();
        if (currentDevice == null) {
            return;
        }

        DeviceInfoExt devInfoExt = currentDevice.devInfoExt;
        if (devInfoExt == null) {
            return;
        }

        String playStatus = devInfoExt.getDlnaPlayStatus();
        if (!playStatus.equals("STOPPED")) {
            WAApplication.appInstance.getPlayController().stop();
            playStatus = "STOPPED";
        }

        devInfoExt.setDlnaPlayStatusByLocal(playStatus);
        updatePlayStatus(devInfoExt);
    }

    /**
     * Removal counterpart to onFavoriteClick, called from the confirm button of showRemoveDialog.
     * b_2.b sources are cast to DoubanAlbumInfo, which onFavoriteClick checked before opening the
     * dialog. id is used only for b_2.o sources.
     */
    void dispatchFavoriteAction(final String trackSource, AlbumInfo albumInfo, long id) {
        if (b_2.h(trackSource)) {
            unsaveTrack(albumInfo);
        } else if (b_2.b(trackSource)) {
            unlikeDouban((DoubanAlbumInfo) albumInfo);
        } else if (b_2.k(trackSource)) {
            removeStation(albumInfo);
        } else if (b_2.o(trackSource)) {
            removeFavoriteStation(id);
        } else {
            unsaveTrack(albumInfo);
        }
    }

    private void updateTotalTimeText(long totalTime) {
        if (timeTotalView == null) {
            return;
        }

        if (totalTime == 0) {
            timeTotalView.setText("00:00");
        } else {
            timeTotalView.setText(DlnaPlayerStatus.getTimeTotal(totalTime));
        }
    }

    /**
     * Under muzoNew this also refreshes the remaining time, so every change of the tick text keeps
     * both views in step.
     */
    private void updateTickTimeText(long timeTick) {
        if (timeTickView == null) {
            return;
        }

        if (timeTick == 0) {
            timeTickView.setText("00:00");
        } else {
            timeTickView.setText(DlnaPlayerStatus.getTimeTick(timeTick));
        }

        if (AppConfig.muzoNew) {
            updateRemainingTime(timeTick);
        }
    }

    /**
     * Example: total 200 and tick 50 show "-" followed by the tick format of 150. A total of zero
     * shows "00:00" with no minus sign.
     */
    private void updateRemainingTime(long timeTick) {
        if (getCurrentDeviceInfo() == null) {
            return;
        }
        long totalTime = getCurrentDeviceInfo().getDlnaTotalTime();

        if (remainingTimeView == null) {
            return;
        }

        if (totalTime == 0) {
            remainingTimeView.setText("00:00");
        } else {
            remainingTimeView.setText("-" + DlnaPlayerStatus.getTimeTick(totalTime - timeTick));
        }
    }


    /**
     * b_2.k sources get the station message with the title appended; all others get the generic
     * removal text. Confirm dismisses and dispatches the removal. Cancel dismisses and hides any
     * loading indicator.
     */
    final void showRemoveDialog(final String trackSource, final AlbumInfo albumInfo, final long favId) {
        final ConfirmDialog2 dialog = new ConfirmDialog2(getContext());
        if (b_2.k(trackSource)) {
            dialog.setMessage(SkinResources.getString("playview_Confirm_to_cancel_collection_of_stations") + ": " + albumInfo.title);
        } else {
            dialog.setMessage(SkinResources.getString("playview_Remove_from_the_list_"));
        }
        
        dialog.setTitleColor(WAApplication.appInstance.getResources().getColor(R.color.black));
        dialog.setButtonTexts(SkinResources.getString("playview_Cancel"), SkinResources.getString("devicelist_Confirm"));
        dialog.setCallback(new ConfirmDialog2.ConfirmDialogCallback() {
            @Override
            public void onCancel(Dialog dlg) {
                dialog.dismiss();

                WAApplication.appInstance.showLoading(getActivity(), false, SkinResources.getString("playview_Please_wait"));
            }

            @Override
            public void onConfirm(Dialog dlg) {
                dialog.dismiss();

                dispatchFavoriteAction(trackSource, albumInfo, favId);
            }
        });
        dialog.show();
    }

    /**
     * Sets both mode buttons. An active flag on an enabled button tints its icon with the accent
     * color. Otherwise setImageRes applies the normal look, including the muzo2 disabled tints.
     */
    private void setLoopIcons(int loopId, boolean loopEnabled, int moreId, boolean moreEnabled) {
        // Active modes are tinted with the accent color
        if (loopEnabled && loopModeButton.isEnabled()) {
            Drawable loopDrawable = SkinResources.tintDrawable(resources.getDrawable(loopId), ThemeColors.accentColor);
            loopModeButton.setImageDrawable(loopDrawable);
        } else {
            setImageRes(loopId, loopModeButton);
        }

        if (moreEnabled && moreButton.isEnabled()) {
            Drawable moreDrawable = SkinResources.tintDrawable(resources.getDrawable(moreId), ThemeColors.accentColor);
            moreButton.setImageDrawable(moreDrawable);
        } else {
            setImageRes(moreId, moreButton);
        }
    }

    /**
     * Common icon setter. It skips ids of 0 or below, null views and failed loads. Under muzo2 the
     * more button gets a light-text/hint state list, or the disabled color when it is disabled,
     * and a disabled loop button gets the disabled color. Other views are not tinted.
     */
    private void setImageRes(int imageResId, ImageView view) {
        if (imageResId <= 0) return;
        
        if (view == null) return;

        Drawable drawable = resources.getDrawable(imageResId);
        if (drawable == null) return;

        drawable = SkinResources.wrapDrawable(drawable);
        if (drawable == null) return;

        if (AppConfig.muzo2) {
            if (view == moreButton) {
                int textColor = ThemeColors.textColorLight;
                int tintColor = ThemeColors.hintColor;

                if (!view.isEnabled()) {
                    textColor = ThemeColors.disabledColor;
                    tintColor = textColor;
                }

                ColorStateList colorStateList = SkinResources.createColorStateList(textColor, tintColor);

                if (colorStateList != null) {
                    drawable = SkinResources.tintDrawable(drawable, colorStateList);
                }
            } else if (view == loopModeButton && !view.isEnabled()) {
                int textColor = ThemeColors.disabledColor;
                ColorStateList colorStateList = SkinResources.createColorStateList(textColor, textColor);

                if (colorStateList != null) {
                    drawable = SkinResources.tintDrawable(drawable, colorStateList);
                }
            }
        }

        if (drawable != null) {
            view.setImageDrawable(drawable);
        }
    }

    /**
     * Paints the loop and more buttons from the play mode for Spotify media or muzo2. As (loop
     * active, more active): 0 no/yes, 1 no/yes with the single-loop icon, 2 yes/yes, 3 yes/no, 4
     * no/no, 5 yes/yes with the single-loop icon. Modes 1 and 5 are recognised only from
     * upnp_version 1005. Unknown modes are reset locally to 0 and painted as 0.
     */
    private void updateModeIcons(DeviceInfoExt deviceInfo) {
        if (loopModeButton == null || moreButton == null) {
            return;
        }

        int selectedId = R.drawable.icon_playtrl_cvtshuffle_spotify;
        int selectedLoopId = R.drawable.icon_playtrl_cvtlooplist_spotify;
        int currentLoopId = R.drawable.icon_playtrl_cvtloopsingle_spotify;
        int notSelectedId = R.drawable.icon_playtrl_cvtlooplist;
        int notSelectedLoopId = R.drawable.icon_playtrl_cvtshuffle;

        if (AppConfig.muzo2) {
            selectedId = R.drawable.icon_playtrl_cvtshuffle_spotify_muzo2;
            selectedLoopId = R.drawable.icon_playtrl_cvtlooplist_spotify_muzo2;
            currentLoopId = R.drawable.icon_playtrl_cvtloopsingle_spotify_muzo2;
            notSelectedId = R.drawable.icon_playtrl_cvtlooplist_muzo2;
            notSelectedLoopId = R.drawable.icon_playtrl_cvtshuffle_muzo2;
        }

        int currentMode = deviceInfo.getDlnaPlayMode();

        if (deviceInfo.upnp_version >= 1005) {
            switch (currentMode) {
            case 0:
                setLoopIcons(notSelectedLoopId, false, selectedLoopId, true);
                break;

            case 1:
                setLoopIcons(notSelectedLoopId, false, currentLoopId, true);
                break;

            case 2:
                setLoopIcons(selectedId, true, selectedLoopId, true);
                break;

            case 3:
                setLoopIcons(selectedId, true, notSelectedId, false);
                break;

            case 4:
                setLoopIcons(notSelectedLoopId, false, notSelectedId, false);
                break;

            case 5:
                setLoopIcons(selectedId, true, currentLoopId, true);
                break;

            default:
                deviceInfo.setDlnaPlayModeByLocal(0);
                setLoopIcons(notSelectedLoopId, false, selectedLoopId, true);
                break;
            }
        } else {
            switch (currentMode) {
            case 0:
                setLoopIcons(notSelectedLoopId, false, selectedLoopId, true);
                break;

            case 2:
                setLoopIcons(selectedId, true, selectedLoopId, true);
                break;

            case 3:
                setLoopIcons(selectedId, true, notSelectedId, false);
                break;

            case 4:
                setLoopIcons(notSelectedLoopId, false, notSelectedId, false);
                break;

            default:
                deviceInfo.setDlnaPlayModeByLocal(0);
                setLoopIcons(notSelectedLoopId, false, selectedLoopId, true);
                break;
            }
        }
    }

    /**
     * Paints the single loop button for the legacy cycle. Mode 3 is rewritten locally to 2 and
     * shown with the shuffle icon. Unknown modes are reset locally to 0.
     */
    private void updateLoopModeIcon(DeviceInfoExt deviceInfo) {
        if (loopModeButton == null) {
            return;
        }

        switch (deviceInfo.getDlnaPlayMode()) {
            case 0:
                if (AppConfig.muzo2) {
                    setLoopButtonIcon(R.drawable.select_icon_playtrl_cvtlooplist_main_muzo2);
                } else {
                    setLoopButtonIcon(R.drawable.select_icon_playtrl_cvtlooplist_main);
                }
                break;

            case 1:
                if (AppConfig.muzo2) {
                    setLoopButtonIcon(R.drawable.select_icon_playtrl_cvtloopsingle_main_muzo2);
                } else {
                    setLoopButtonIcon(R.drawable.select_icon_playtrl_cvtloopsingle_main);
                }
                break;

            case 2:
                if (AppConfig.muzo2) {
                    setLoopButtonIcon(R.drawable.select_icon_playtrl_cvtshuffle_main_muzo2);
                } else {
                    setLoopButtonIcon(R.drawable.select_icon_playtrl_cvtshuffle_main);
                }
                break;

            case 3:
                deviceInfo.setDlnaPlayModeByLocal(2);
                if (AppConfig.muzo2) {
                    setLoopButtonIcon(R.drawable.select_icon_playtrl_cvtshuffle_main_muzo2);
                } else {
                    setLoopButtonIcon(R.drawable.select_icon_playtrl_cvtshuffle_main);
                }
                break;

            case 4:
                setLoopButtonIcon(R.drawable.select_icon_playtrl_cvtdefault_main);
                break;

            default:
                deviceInfo.setDlnaPlayModeByLocal(0);
                setLoopButtonIcon(R.drawable.select_icon_playtrl_cvtlooplist_main);
                break;
        }
    }

    /**
     * muzo2 and Spotify media use the two-button painting of updateModeIcons. All other media get
     * the single loop icon.
     */
    private void updateModeButtons(DeviceInfoExt deviceInfo) {
        if (deviceInfo == null) {
            return;
        }

        if (AppConfig.muzo2) {
            updateModeIcons(deviceInfo);
            return;
        }

        if (isSpotifyMedium()) {
            updateModeIcons(deviceInfo);
        } else {
            updateLoopModeIcon(deviceInfo);
        }
    }
    
    /**
     * Logs in through RequestHelper, then adds the id. Every outcome hides the loading indicator.
     * Only the final success paints the favorite icon and shows the success toast; both failures
     * paint not-favorite with a toast.
     */
    void addFavoriteById(final long id) {
        RequestHelper.login(new RequestCallback() {
            @Override
            public void onFailure(Throwable error) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);

                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("playview_This_song_cannot_be_added_to_Favorites_"));
                setFavoriteIcon(false);
            }

            @Override
            public void onSuccess() {
                RequestHelper.addFavorite(id, new RequestCallback() {
                    @Override
                    public void onFailure(Throwable error) {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);

                        setFavoriteIcon(false);
                        WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("playview_This_song_cannot_be_added_to_Favorites_"));
                    }

                    @Override
                    public void onSuccess() {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);

                        WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("playview_collect_success"));

                        setFavoriteIcon(true);
                    }
                });
            }
        });
    }

    /**
     * Same login-then-request flow, for removal. Success and both failures all paint not-favorite,
     * and only the failures show a toast.
     */
    private void removeFavoriteStation(final long id) {
        RequestHelper.login(new RequestCallback() {
            @Override
            public void onFailure(Throwable error) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                setFavoriteIcon(false);
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("playview_This_song_cannot_be_added_to_Favorites_"));
            }

            @Override
            public void onSuccess() {
                RequestHelper.removeFavorite(id, new RequestCallback() {
                    @Override
                    public void onFailure(Throwable error) {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                        setFavoriteIcon(false);
                        WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("playview_This_song_cannot_be_added_to_Favorites_"));
                    }

                    @Override
                    public void onSuccess() {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                        setFavoriteIcon(false);
                    }
                });
            }
        });
    }

    private void refreshFavorite(DeviceInfoExt deviceInfo) {
        if (deviceInfo == null) {
            return;
        }
        updateFavoriteState(deviceInfo);
    }

    /**
     * Prime sources only make favorite invisible. b_2.b sources read Songlike ("1" favorite, "0"
     * not). b_2.o sources ask the remote favorites list. All others ask favoriteManager, using the
     * station list for b_2.k sources. A disabled favorite button shows the none icon instead.
     */
    private void updateFavoriteState(final DeviceInfoExt deviceInfo) {
        final String trackSource = deviceInfo.getDlnaTrackSource();
        if (trackSource.contains("Prime")) {
            setFavoriteVisibility(0);
            return;
        }

        if (b_2.b(trackSource)) { // Handle a douban source
            if (!(deviceInfo.albumInfo instanceof DoubanAlbumInfo)) {
                return;
            }
            DoubanAlbumInfo doubanAlbumInfo = (DoubanAlbumInfo) deviceInfo.albumInfo;

            if (favoriteButton.isEnabled()) {
                String songLikeStatus = doubanAlbumInfo.Songlike;
                if (songLikeStatus.trim().equals("1")) {
                    setFavoriteState(1);
                } else if (songLikeStatus.trim().equals("0")) {
                    setFavoriteState(0);
                }
            } else {
                setFavoriteState(-1);
            }
        } else if (b_2.o(trackSource)) {
            // This issues a login and a list request on every updateUIAll for such a source, and
            // the icon is painted when the list arrives.
            checkStationFavorite(trackSource, deviceInfo.albumInfo.song_id);
        } else { // General source
            String trackUri = deviceInfo.getDlnaTrackURI();
            final AlbumInfo albumInfo = deviceInfo.albumInfo;
            albumInfo.playUri = trackUri;

            boolean isAlreadyFavorite = b_2.k(trackSource) ? favoriteManager.isStationFavorite(albumInfo) : favoriteManager.isFavorite(albumInfo);

            if (favoriteButton.isEnabled()) {
                if (isAlreadyFavorite) {
                    setFavoriteState(1);
                } else {
                    setFavoriteState(0);
                }
            } else {
                setFavoriteState(-1);
            }
        }
    }

    /**
     * Adds the station when it is absent, with a toast for success or failure. When it is already
     * present, the removal dialog opens instead.
     */
    private void addFavorite(final String trackSource, final AlbumInfo albumInfo) {
        if (!favoriteManager.isStationFavorite(albumInfo)) {
            if (favoriteManager.addStationFavorite(albumInfo)) {
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("playview_The_selected_radio_station_is_added_to_My_Stations_in_TuneIn_"));
                setFavoriteState(1);
            } else {
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("playview_This_song_cannot_be_added_to_Favorites_"));
            }
        } else {
            showRemoveDialog(trackSource, albumInfo, 0L);
        }
    }

    /**
     * Login failure and list failure both hide the loading indicator and paint not-favorite.
     */
    private void checkStationFavorite(final String trackSource, final long stationId) {
        RequestHelper.login(new RequestCallback() {
            @Override
            public void onFailure(Throwable error) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);

                setFavoriteIcon(false);
            }

            @Override
            public void onSuccess() {
                RequestHelper.requestList(VTunerUrlConfig.getFavoritesUrl() + "&mac=" + VTunerTokerItem.getInstance().vTuner_initialize(), new TrackListCallback() {
                    @Override
                    public void onFailure(Throwable error) {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                        setFavoriteIcon(false);
                    }

                    @Override
                    public void onSuccess(List<VTunerBaseItem> items) {
                        // The station is a favorite when it appears in the returned list
                        boolean isAlreadyFavorite = false;
                        // An item counts only when its ItemType is "Station", which makes the cast
                        // to VTunerStationItem valid, and its StationId equals the one asked for.
                        // An empty list paints not-favorite.
                        for (VTunerBaseItem baseItem : items) {
                            if (baseItem.ItemType.equals("Station") && ((VTunerStationItem) baseItem).StationId == stationId) {
                                isAlreadyFavorite = true;
                                break;
                            }
                        }
                        setFavoriteIcon(isAlreadyFavorite);
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    }
                });
            }
        });
    }

    /**
     * FavoriteAddCallback's success calls addFavoriteById, which logs in a second time before
     * adding.
     */
    private void fetchStationFavorite(final String trackSource, final long stationId) {
        RequestHelper.login(new FavoriteAddCallback(this, stationId, trackSource));
    }

    private void unsaveTrack(final AlbumInfo albumInfo) {
        favoriteManager.removeFavorite(albumInfo);

        setFavoriteState(0);
    }

    /**
     * Adds the track when it is absent, with a toast for success or failure. When it is already
     * present, the removal dialog asks before unsaveTrack or another removal runs.
     */
    private void handleCollectAction(final String trackSource, final AlbumInfo albumInfo) {
        if (!favoriteManager.isFavorite(albumInfo)) {
            if (favoriteManager.addFavorite(albumInfo)) {
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("playview_collect_success"));
                setFavoriteState(1);
            } else {
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("playview_This_song_cannot_be_added_to_Favorites_"));
            }
        } else {
            showRemoveDialog(trackSource, albumInfo, 0L);
        }
    }

    /**
     * Reconciles the device tick and total with the shown texts before moving the bar. A tick past
     * the total zeroes both. With the bar locked, only Alexa/Pandora, freemium and AirPlay sources
     * go on to show times; any other locked source shows "00:00" for both and stops.
     */
    private void updateTimeProgress(DeviceInfoExt deviceInfoExt) {
        if (AppConfig.muzoNew) {
            if (deviceInfoExt.getDlnaPlayStatus().equals("NO_MEDIA_PRESENT")) {
                timeBox.setVisibility(View.INVISIBLE);
            } else {
                timeBox.setVisibility(View.VISIBLE);
            }
        }

        if (deviceInfoExt == null || timeTotalView == null || timeTickView == null || timeSeekBar == null) {
            return;
        }

        long timeTick = deviceInfoExt.getDlnaTickTime();
        long totalTimeValue = deviceInfoExt.getDlnaTotalTime();

        String tickText = timeTickView.getText().toString();
        String totalText = timeTotalView.getText().toString();

        // When the tick equals the total and the shown texts differ, the shown tick text is parsed
        // instead. Example: total 180 with a shown tick that parses to 90 restores the device tick
        // to 90, while a parse of 179 or more zeroes both. Matching texts also zero both.
        if (timeTick == totalTimeValue) {
            if (!tickText.trim().equals(totalText.trim())) {
                timeTick = DlnaPlayerStatus.fromTimeString(tickText);
                if (1 + timeTick < totalTimeValue) {
                    deviceInfoExt.setDlnaTickTime(timeTick);
                } else {
                    timeTick = 0;
                    totalTimeValue = 0;
                }
            } else {
                timeTick = 0;
                totalTimeValue = 0;
            }
        }

        if (timeTick > totalTimeValue) {
            timeTick = 0;
            totalTimeValue = 0;
        }

        if (!timeSeekBar.isEnabled()) {
            if (deviceInfoExt.isAlexaOrPandora()) {
                DlnaPlayerStatus.fromTimeString(tickText);
                DlnaPlayerStatus.fromTimeString(totalText);
            } else if (!isFreemium(deviceInfoExt) && !deviceInfoExt.isAirPlay()) {
                updateTickTimeText(0);
                updateTotalTimeText(0);
                return;
            }
        }

        updateTotalTimeText(totalTimeValue);
        timeSeekBar.setMax((int) totalTimeValue);

        // The bar moves only when the device tick is ahead of it, or when the bar is more than 2
        // ahead of the tick. Bar 92 with tick 90 gives 2 and is left alone; bar 95 with tick 90
        // gives 5 and snaps back to 90. A bar up to 2 ahead of a report is therefore not pulled
        // back.
        if (progressUpdateEnabled) {
            int progress = (int) (timeSeekBar.getProgress() - timeTick);
            if (progress <= 0 || progress > 2) {
                timeSeekBar.setProgress((int) timeTick);
                updateTickTimeText(timeTick);
            }
        }
    }

    /**
     * Under muzo2, a device with group members shows the group volume from GroupVolumeUtils.
     * Otherwise the bar shows the device's own current volume.
     */
    private void updateVolume(DeviceInfoExt deviceInfo) {
        if (volumeSeekBar != null) {
            if (AppConfig.muzo2) {
                if (getCurrentDevice() == null) return;

                List<DeviceItem> groupMembers = DeviceGroupManager.getInstance().getGroupMembers(getCurrentDevice().devStatus.uuid);
                if (groupMembers != null && groupMembers.size() > 0) {
                    volumeSeekBar.setProgress(GroupVolumeUtils.getGroupVolume(getCurrentDevice()));
                    return;
                }
            }

            volumeSeekBar.setProgress(deviceInfo.getDlnaCurrentVolume());
        }
    }

    /**
     * A device whose pendSlave is "master" sets each group member's local volume and posts a sync
     * for each, then sets its own. A device that is not master sets its own volume only while the
     * app's volumeLocked flag is off; otherwise the value is dropped.
     */
    private void applyVolume(final int volume) {
        final DeviceItem currentDevice = getCurrentDevice();
        if (currentDevice == null) {
            return;
        }

        DeviceService service = WAApplication.appInstance.getPlayController();
        if (currentDevice.pendSlave.equals("master")) {
            // A master also pushes the volume to its slaves
            for (DeviceItem slave : DeviceGroupManager.getInstance().getGroupMembers(currentDevice.uuid)) {
                slave.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
                uiHandler.post(() -> GroupVolumeSync.syncVolume(currentDevice, slave, volume));
            }
            currentDevice.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
            if (service != null) {
                service.setVolume(volume);
            }
        } else if (!WAApplication.appInstance.volumeLocked) {
            currentDevice.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
            if (service != null) {
                service.setVolume(volume);
            }
        }
    }

    /**
     * Static callback holding the fragment and the station id. A login failure hides the loading
     * indicator and paints not-favorite; a login success hands over to addFavoriteById.
     */
    private static class FavoriteAddCallback implements RequestCallback {
        private final NewPlayControlFragment fragment;
        private final long stationId;

        FavoriteAddCallback(NewPlayControlFragment fragment, long stationId, String trackSource) {
            this.fragment = fragment;
            this.stationId = stationId;
        }

        @Override
        public void onFailure(Throwable error) {
            WAApplication.appInstance.showLoading(fragment.getActivity(), false, null);
            fragment.setFavoriteIcon(false);
        }

        @Override
        public void onSuccess() {
            fragment.addFavoriteById(stationId);
        }
    }

    /**
     * Posts the blurred, or null, bitmap into shadowView, with null falling back to the background
     * resource. updateAlbumArt runs immediately, before the post. BlurCoverThread calls this off
     * the main thread, and the post moves the view work onto uiHandler's thread.
     */
    private void setCoverBitmap(final Bitmap bmp) {
        if (getActivity() == null) {
            return;
        }

        if (uiHandler == null || shadowView == null) {
            return;
        }

        uiHandler.post(new Runnable() {
            public void run() {
                int backgroundResId = getBackgroundResId();

                if (bmp == null) {
                    CoverLoader.load(shadowView, getActivity(), backgroundResId);
                } else {
                    shadowView.setImageBitmap(bmp);
                }
            }
        });
        updateAlbumArt(bmp);
    }

    void setButtonIcon(int iconResId, ImageView view) {
        if (iconResId <= 0) return;
        
        Drawable drawable = resources.getDrawable(iconResId);
        if (drawable == null) return;

        drawable = SkinResources.wrapDrawable(drawable);
        if (drawable == null) return;

        if (drawable != null) {
            view.setImageDrawable(drawable);
        }
    }

    /**
     * Observer callback for both notifiers. Device info is read once, before posting, so each
     * posted step works on that same object. A MessageMoreObject under muzoNew finishes the
     * activity directly, without posting.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (getActivity() == null) {
            return;
        }

        if (uiHandler == null) {
            return;
        }

        final DeviceInfoExt deviceInfo = getCurrentDeviceInfo();
        if (deviceInfo == null) {
            return;
        }

        // Each AlbumInfoMessage type maps to one posted update step. The two cover types are
        // ignored, and every other type gives a full updateUIAll.
        if (data instanceof AlbumInfoMessage) {
            MessageAlbumType messageType = ((AlbumInfoMessage) data).getType();

            if (messageType.equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO)) { // Album info
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateSongInfo(deviceInfo, "from onUpdate");
                    }
                });
            } else if (messageType.equals(MessageAlbumType.TYPE_UPDATE_SEEKTIME)) { // Seek time
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateTimeProgress(deviceInfo);
                    }
                });
            } else if (messageType.equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) { // Play status
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updatePlayStatus(deviceInfo);
                    }
                });
            } else if (messageType.equals(MessageAlbumType.TYPE_UPDATE_VOLUME)) { // Volume
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateVolume(deviceInfo);
                    }
                });
            } else if (messageType.equals(MessageAlbumType.TYPE_UPDATE_ALIAS)) { // Alias
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateTitleBar();

                        if (getActivity() != null) {
                            getActivity().sendBroadcast(new Intent("ct header alias"));
                            getActivity().sendBroadcast(new Intent("bottom alias"));
                        }
                    }
                });
            } else if (!messageType.equals(MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG)
                    && !messageType.equals(MessageAlbumType.TYPE_UPDATE_COVER)) { // Cover updates are ignored here
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateUIAll();
                    }
                });
            }
        } else if (data instanceof MessageMoreObject && AppConfig.muzoNew) {
            // Only reached under AppConfig.muzoNew; MessageMoreObject notifications under other
            // layouts are ignored.
            getActivity().finish();
        }
    }

}
