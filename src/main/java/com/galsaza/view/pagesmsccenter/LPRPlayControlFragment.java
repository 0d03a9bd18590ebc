package com.galsaza.view.pagesmsccenter;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Patterns;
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

import com.locale.strings.StringResolver;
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
import com.galsaza.action.lpms.tidal.TidalConnectCheck;
import com.galsaza.action.vtuner.RequestCallback;
import com.galsaza.action.vtuner.RequestHelper;
import com.galsaza.action.vtuner.TrackListCallback;
import com.galsaza.action.vtuner.VTunerUrlConfig;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DoubanAlbumInfo;
import com.galsaza.model.albuminfo.AlbumInfoManager;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.deezer.DeezerAlbumInfo;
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
import com.galsaza.view.dialog.ConfirmDialog2;
import com.galsaza.view.dialog.DlgOperateGroupDevice;
import com.galsaza.view.dialog.MoreOperateDialog;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.cover.CoverLoader;
import com.galsaza.view.pagesmsccontent.globalactivity.FragGlobalActivity;

import config.AppConfig;
import config.ThemeColors;

import com.zalsabex.SkinResources;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;
import org.teleal.cling.c.a.a.z.b_2;

/************************************************************************
 * Play control fragment for the "Zentalia Radio" playback screen.
 *
 * @see BasePlayView base fragment
 ************************************************************************/
public class LPRPlayControlFragment extends BasePlayView implements Observer {
    /**
     * Inflated once in onCreateView and kept for later view creations of the same fragment; every
     * findViewById in this class searches it.
     */
    private View rootView;
    private Button collapseButton;
    private ImageView sourceIcon;
    /**
     * Tidal quality label; updateQualityLabel shows it only for a Tidal track on a device that
     * passes TidalConnectCheck and hides it in every other case.
     */
    private TextView qualityView;
    /**
     * Badge shown only for a Deezer track whose DeezerAlbumInfo quality is 4; it is also hidden
     * whenever the Tidal quality label is shown.
     */
    private ImageView subSourceIcon;

    private Button backButton;
    private TextView titleView;

    /**
     * Shows the play or paused icon, or a frame animation while the device reports TRANSITIONING;
     * clicking it toggles play and pause.
     */
    private ImageView playButton;
    /**
     * May be absent from the inflated layout; bindListeners checks it for null and, when present,
     * it toggles play and pause exactly like playButton.
     */
    private Button extraButton;
    /**
     * Opens and closes volumeBox outside both MUZO modes; its icon switches between the normal and
     * the highlighted volume drawable together with the box.
     */
    private ImageView songMoreButton;
    private TextView singerNameView;
    private TextView songNameView;

    private ImageView volumeBarIcon;
    /**
     * Volume slider inside volumeBox; it is restyled by initSeekBarStyle and its changes reach the
     * device through DelayVolumeSeekListener and delayVolumeListener.
     */
    private SeekBar volumeSeekBar;
    /**
     * Its enabled state comes only from setFavoriteEnabledFlags; updateFavoriteState and
     * handleFavoriteClick read it back to choose the disabled icon and to decide whether a Douban
     * like toggle may run.
     */
    private ImageView favoriteButton;
    /**
     * Background image behind the cover; it receives the blurred cover, the launch image when
     * there is no cover, or a solid swatch color in cover palette mode.
     */
    private ImageView shadowView;
    private ImageView shadowPercentView;
    /**
     * Volume container toggled between VISIBLE and INVISIBLE by the volume bar methods and closed
     * automatically by hideVolumeRunnable.
     */
    private View volumeBox;
    private LinearLayout contentLayout;
    private ImageView moreButton;
    /**
     * Created in onCreate; every local favorite check and change goes through it (isFavorite,
     * addFavorite, isStationFavorite, addStationFavorite and the removals), while Douban and
     * vTuner use network APIs instead.
     */
    private ActionInitializer favoriteAction;
    /**
     * Gates both the palette coloring and the background blur after a cover bitmap loads
     * successfully.
     */
    private boolean paletteEnabled = true;
    /**
     * Large rotating circular cover, visible only in coverMode 0 and sized to the full target size
     * by adjustCoverSize.
     */
    private CircleImageView rotateThumbnailView = null;
    /**
     * Smaller circular cover drawn in coverMode 0 at 65% of the target size; in that mode loaded
     * and default covers are placed here.
     */
    private CircleImageView circleThumbnailView = null;
    /**
     * Square cover used in coverModes 1 and 2; in those modes loaded and default covers are placed
     * here.
     */
    private ImageView defaultThumbnailView = null;

    /**
     * Created in onCreate with the activity and set to null in onDestroy; moreButton shows it
     * anchored on rootView.
     */
    MoreOperateDialog popupMenu;

    /**
     * Application resources assigned in onCreate; the drawable, color and dimension lookups in
     * this class depend on onCreate having run.
     */
    Resources resources = null;
    /**
     * Adds no message handling of its own and is used only to post and delay Runnables. Created by
     * the no-argument Handler constructor during fragment construction, it is bound to the Looper
     * of the constructing thread, so posted view work runs there.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Set when statusReceiver is registered in onResume and cleared when it is unregistered in
     * onPause, so each registration is matched by exactly one unregistration; Android throws
     * IllegalArgumentException for unregistering a receiver that is not registered.
     */
    boolean receiverRegistered = false;
    /**
     * Handles the actions registered in onResume. Several action names end in spaces, and equals
     * compares every character, so senders must use exactly the same strings or the broadcast is
     * ignored.
     */
    BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // While the content panel is in transition every broadcast is dropped, including
            // volume bar hides and skip-limit hints.
            if (FragMenuContentCT.panelTransitioning) {
                return;
            }

            // Skip-limit hints are acted on only for the currently selected device, matched by
            // uuid, and only when the hint text is not empty.
            if (action.equals("alexa pandora skip limit")) {
                DeviceItem selDeviceItem = WAApplication.appInstance.currentDevice;
                String skipMessage = intent.getStringExtra("skip_limit_hint");
                String uuid = intent.getStringExtra("uuid");

                if (uuid != null && selDeviceItem != null && uuid.equals(selDeviceItem.uuid)
                        && !TextUtils.isEmpty(skipMessage)) {
                    String errorStr = "";

                    // The hint is parsed as JSON to read its optional type. If parsing fails or
                    // there is no type, errorStr stays empty and the raw hint text is shown as a
                    // toast.
                    try {
                        JSONObject json = new JSONObject(skipMessage);
                        if (json.has("type")) {
                            errorStr = json.getString("type");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The type is compared case-insensitively by uppercasing it first. Example: a
                    // type of webvtt becomes WEBVTT and shows no toast, while any other type shows
                    // the whole hint text.
                    if (!TextUtils.equals("WEBVTT", errorStr.toUpperCase())) {
                        WAApplication.appInstance.showToast(getActivity(), true, skipMessage);
                    }
                }
            } else {
                // These three actions return at once and never reach the full refresh below.
                if (action.equals("play controller volume bar hide")) {
                    LPRPlayControlFragment.this.hideVolumeBar();
                    return;
                }

                // Consumed without any UI change.
                if (action.equals("volume button open and update infos")) {
                    return;
                }

                // Routed to onMuteUpdated with the current device info, which may be null at this
                // point.
                if (action.equals("mute update ")) {
                    // only mute / unmute, no other UI update
                    onMuteUpdated(getCurrentDeviceInfo());
                    return;
                }
            }

            // Reached only by the skip-limit action and by actions not matched above; with no
            // current device info nothing more changes.
            DeviceInfoExt deviceInfoExt = getCurrentDeviceInfo();

            if (null == deviceInfoExt) {
                return;
            }

            // A volume update touches only the seek bar; any other action, the skip-limit hint
            // included, redraws the whole screen through updateUIAll.
            if (action.equals("volume update ")) {
                updateVolumeProgress(deviceInfoExt);
            } else {
                updateUIAll();
            }
        }
    };

    /**
     * Consumes every touch on volumeBox, so touches on the box's empty area stop there and do not
     * fall through to views behind it.
     */
    View.OnTouchListener blockTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };
    /**
     * Posted with a 5 s delay when the volume box opens or a drag ends outside MUZO mode.
     * toggleVolumeBar, hideVolumeBar and the start of a drag remove it first, so an older pending
     * close cannot shut a freshly opened box early.
     */
    Runnable hideVolumeRunnable = new Runnable() {
        @Override
        public void run() {
            volumeBox.setVisibility(View.INVISIBLE);
            setSongMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol_main);
        }
    };

    /**
     * Receives events from DelayVolumeSeekListener. In MUZO mode, a drag that starts on a device
     * with group members sets volumeGroupActive, and the other three callbacks then return at once
     * for that drag, leaving the volume to the group dialog.
     */
    DelayVolumeListener delayVolumeListener = new DelayVolumeListener() {
        @Override
        public void onVolumeChanged(int progress) {
            if (AppConfig.muzoEnabled && volumeGroupActive) {
                return;
            }
            // Each reported progress value is written locally and sent to the device by
            // setDeviceVolume, with group members synced when the device is a master.
            LPRPlayControlFragment.this.setDeviceVolume(progress);
        }

        @Override
        public void onTrackingStopped() {
            if (AppConfig.muzoEnabled && volumeGroupActive) {
                return;
            }
            // Ends the dragging state on the device's volume timer and restarts its start time;
            // the broadcast then asks other screens to redraw their drag UI.
            DeviceItem did = getCurrentDevice();
            if (null != did) {
                did.devInfoExt.mVolumeDelayedTimer.setRefreshTime(false);
                did.devInfoExt.mVolumeDelayedTimer.updateStartTime();
            }
            WAApplication.appInstance.sendBroadcast(new Intent("Action_Update_DragUI_All"));
            // Outside MUZO mode the box closes 5 s after the finger lifts; the pending close was
            // removed when the drag began.
            if (!AppConfig.muzoEnabled) {
                uiHandler.postDelayed(hideVolumeRunnable, 5 * 1000);
            }
        }

        @Override
        public void onTrackingStarted() {
            if (getCurrentDevice() == null) {
                return;
            }
            // volumeGroupActive is reset on every drag start and set again only while the device
            // still has group members, so a drag after the group dissolves controls the device
            // directly.
            if (AppConfig.muzoEnabled) {
                volumeGroupActive = false;
                List<DeviceItem> childs = DeviceGroupManager.getInstance().getGroupMembers(getCurrentDevice().devStatus.uuid);
                if (childs != null && childs.size() > 0) {
                    volumeGroupActive = true;
                    // When a group dialog is already showing no second one opens, but
                    // volumeGroupActive stays true, so this drag is still ignored by the other
                    // callbacks.
                    if (GroupVolumeUtils.isGroupDialogShowing()) {
                        return;
                    }

                    DlgOperateGroupDevice.GroupState groupState = new DlgOperateGroupDevice.GroupState();
                    groupState.type = DlgOperateGroupDevice.GROUP_TYPE.PLAY_CONTROL_VOLUME_GROUP;
                    GroupVolumeUtils.showGroupVolumeDialog(getActivity(), WAApplication.appInstance.currentDevice, groupState);
                }
            } else {
                // Outside MUZO mode the auto-close is cancelled so the box stays open for the
                // whole drag.
                uiHandler.removeCallbacks(hideVolumeRunnable);
            }
        }

        @Override
        public void onTracking() {
            if (AppConfig.muzoEnabled && volumeGroupActive) {
                return;
            }
            // Marks the device's volume timer as refreshing and restarts its start time on every
            // move of the drag.
            DeviceItem did = getCurrentDevice();
            if (null != did) {
                did.devInfoExt.mVolumeDelayedTimer.setRefreshTime(true);
                did.devInfoExt.mVolumeDelayedTimer.updateStartTime();
            }
        }
    };

    /**
     * Shared by the four callbacks above; it is written only in onTrackingStarted and read only
     * when AppConfig.muzoEnabled is set.
     */
    boolean volumeGroupActive = false;

    /**
     * One click handler for every view wired in bindListeners. It does nothing while there is no
     * current device, and each branch returns, so one click runs at most one action.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getCurrentDevice() == null) {
                return;
            }

            if (v == null) {
                return;
            }

            // The song-more button opens or closes the volume box only when neither MUZO flag is
            // set.
            if (v == songMoreButton) {
                if (AppConfig.muzo2) {
                    return;
                }
                if (AppConfig.muzoEnabled) {
                    return;
                }
                toggleVolumeBar();
                return;
            }

            if (v == volumeBarIcon) {
                handleVolumeBarClick();
                return;
            }

            if (v == contentLayout) {
                hideVolumeBar();
                return;
            }

            // Both the play button and the extra button toggle play and pause through the same
            // method.
            if (v == playButton) {
                togglePlayPause();
                return;
            }

            if (v == extraButton) {
                togglePlayPause();
                return;
            }

            // The back button only reveals the activity menu, and only inside
            // MusicContentPagersActivity.
            if (v == backButton) {
                if (getActivity() instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) getActivity()).setMenuVisible(true);
                }
                return;
            }

            if (v == favoriteButton) {
                handleFavoriteClick();
                return;
            }
            // In MUZO mode collapsing closes the whole activity; otherwise the play panel is
            // collapsed through FragMenuContentCT.
            if (v == collapseButton) {
                if (AppConfig.muzoEnabled) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    return;
                }
                FragMenuContentCT.setPanelExpanded(getActivity(), false);
                return;
            }

            // With the global activity feature on and a play-capable device, the title opens
            // FragGlobalActivity at page 1 with a slide-in animation; otherwise it asks the host
            // activity to show the device list.
            if (v == titleView) {
                if (AppConfig.globalActivityEnabled && hasPlayCapability()) {
                    Intent intent = new Intent(getActivity(), FragGlobalActivity.class);
                    intent.putExtra(FragGlobalActivity.EXTRA_PAGE, 1);
                    startActivityForResult(intent, 0);
                    getActivity().overridePendingTransition(R.anim.push_left_in, 0);
                    return;
                }

                if (getActivity() instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) getActivity()).showDeviceList(true);
                }
                return;
            }

            // Shows the more-operations menu anchored on rootView.
            if (v == moreButton) {
                popupMenu.show(getActivity(), rootView);
            }
        }
    };

    /**
     * Sends play or pause and writes the expected status locally, so updatePlayStatus repaints
     * before the device reports. STOPPED sends play and shows PLAYING; PLAYING sends pause and
     * shows PAUSED_PLAYBACK; PAUSED_PLAYBACK sends play and shows PLAYING, except for the Prime
     * source, which keeps PAUSED_PLAYBACK until the device reports otherwise. Any other status,
     * such as TRANSITIONING, sends nothing and rewrites the same status.
     */
    private void togglePlayPause() {
        DeviceItem deviceItem = getCurrentDevice();

        if (null == deviceItem) {
            return;
        }
        DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;

        if (deviceInfoExt == null) {
            return;
        }
        // The pause/play timer is restarted before the local status changes.
        deviceInfoExt.mPausePlayDelayedTimer.updateStartTime();

        String playerStatus = deviceInfoExt.getDlnaPlayStatus();
        String playMedium = deviceInfoExt.getDlnaTrackSource();
        String toSetPlayStatus = playerStatus;

        if (playerStatus.equals("STOPPED")) {
            DeviceService deviceService = WAApplication.appInstance.getPlayController();
            deviceService.play();
            toSetPlayStatus = "PLAYING";
        } else if (playerStatus.equals("PLAYING")) {
            DeviceService deviceService = WAApplication.appInstance.getPlayController();
            deviceService.pause();
            toSetPlayStatus = "PAUSED_PLAYBACK";
        } else if (playerStatus.equals("PAUSED_PLAYBACK")) {
            DeviceService deviceService = WAApplication.appInstance.getPlayController();
            deviceService.play();
            if (!playMedium.equals("Prime")) {
                toSetPlayStatus = "PLAYING";
            }
        }

        // The locally written status is what updatePlayStatus reads on the next line, so the icon
        // changes at once.
        deviceInfoExt.setDlnaPlayStatusByLocal(toSetPlayStatus);

        updatePlayStatus(deviceInfoExt);
    }

    /**
     * Adds or removes the current track or station as a favorite, choosing the store by the track
     * source and showing toasts or a confirmation dialog as needed.
     */
    private void handleFavoriteClick() {
        DeviceItem deviceItem = getCurrentDevice();

        if (null == deviceItem) {
            return;
        }
        DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;

        if (deviceInfoExt == null) {
            return;
        }
        String sourceUri = deviceInfoExt.getDlnaTrackURI();

        // Nothing can be saved when the track has neither a title nor a URI.
        if (TextUtils.isEmpty(deviceInfoExt.albumInfo.title) && TextUtils.isEmpty(sourceUri)) {
            return;
        }

        String playMedium = deviceInfoExt.getDlnaTrackSource();
        AlbumInfo albumInfo = deviceInfoExt.albumInfo;

        if (b_2.h(playMedium)) {
            albumInfo.playUri = sourceUri;
        } else if (b_2.b(playMedium)) {
            albumInfo.playUri = sourceUri;
        } else if (b_2.k(playMedium)) {
            albumInfo.playUri = sourceUri;
        } else {
            albumInfo.playUri = sourceUri;
        }

        // Dispatch order is b_2.h, b_2.b, b_2.k, b_2.o, then everything else; the first test that
        // accepts playMedium decides the path.
        if (b_2.h(playMedium)) {
            // A medium accepted by b_2.h is toggled as an album favorite only when b_2.d also
            // accepts it; otherwise a cannot-be-added toast is shown and nothing changes.
            if (b_2.d(playMedium)) {
                toggleFavoriteAlbum(playMedium, albumInfo);
            } else {
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("playview_This_song_cannot_be_added_to_Favorites_"));
            }
        } else if (b_2.b(playMedium)) {
            // This path needs Douban album info; any other AlbumInfo subtype returns without
            // action.
            if (!(albumInfo instanceof DoubanAlbumInfo)) {
                return;
            }
            DoubanAlbumInfo doubanAlbumInfo = (DoubanAlbumInfo) albumInfo;
            String Songlike = doubanAlbumInfo.Songlike;

            // Acts only while favoriteButton is enabled: a trimmed Songlike of 1 asks to remove
            // the like, 0 sends a like, and any other value does nothing.
            if (favoriteButton.isEnabled()) {
                if (Songlike.trim().equals("1")) {
                    confirmRemoveFavorite(playMedium, doubanAlbumInfo, 0);
                } else {
                    if (Songlike.trim().equals("0")) {
                        likeDoubanSong(doubanAlbumInfo);
                    }
                }
            }
        } else if (b_2.k(playMedium)) {
            // Tags the album as TuneIn before it is stored or removed as a station favorite.
            albumInfo.sourceType = "TuneIn";
            toggleFavoriteTrack(playMedium, albumInfo);
        } else if (b_2.o(playMedium)) {
            // Shows a wait dialog that the vTuner callbacks close; the station is matched by the
            // album's song_id after a login.
            WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("playview_Please_wait"));
            requestVTunerStation(playMedium, albumInfo.song_id);
        } else {
            toggleFavoriteAlbum(playMedium, albumInfo);
        }
    }

    /**
     * Flips volumeBox between INVISIBLE and VISIBLE with the matching song-more icon, and arms the
     * 5 s auto-close only when opening. It does nothing in MUZO mode.
     */
    private void toggleVolumeBar() {
        if (AppConfig.muzoEnabled) {
            return;
        }

        uiHandler.removeCallbacks(hideVolumeRunnable);

        // Only VISIBLE and INVISIBLE are handled; a box in any other state is left as it is.
        if (volumeBox.getVisibility() == View.VISIBLE) {
            volumeBox.setVisibility(View.INVISIBLE);
            setSongMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol_main);
        } else if (volumeBox.getVisibility() == View.INVISIBLE) {
            volumeBox.setVisibility(View.VISIBLE);
            setSongMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol_highlighted);
            // Example: opened at t=0 with no further action, the box closes at t=5 s; reopening
            // within that time removes the earlier close first and starts a fresh 5 s.
            uiHandler.postDelayed(hideVolumeRunnable, 5000);
        }
    }

    /**
     * Closes the box immediately, cancels any pending auto-close and restores the normal song-more
     * icon; safe to call while the box is already hidden.
     */
    private void hideVolumeBar() {
        uiHandler.removeCallbacks(hideVolumeRunnable);
        volumeBox.setVisibility(View.INVISIBLE);
        setSongMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol_main);
    }

    private void handleVolumeBarClick() {
        DeviceItem deviceItem = getCurrentDevice();

        if (null == deviceItem) {
            return;
        }
        DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;

        boolean muzoEnabled = AppConfig.muzoEnabled;
    }

    /**
     * Starts at -1 until one of the three layout methods runs; while it is -1 no cover view is
     * chosen as an image target and rotation requests are ignored.
     */
    private int coverMode = -1; // 0: circle cover, 1: square cover, 2: square cover without shadow

    /**
     * Sizes the cover views to the height available in rl_images, capped at 80% of the screen
     * width. Example with a 1080 px wide screen: a box 1000 px high exceeds 864, so the target is
     * 864 px and the inner circle 561 px; a box 700 px high gives 630 px and a 409 px circle. It
     * needs a laid-out view, so bindListeners runs it from a one-shot global layout listener.
     */
    private void adjustCoverSize() {
        if (getActivity() == null) {
            return;
        }

        RelativeLayout coverRoot = rootView.findViewById(R.id.rl_images);
        int boxHeight = coverRoot.getHeight();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int targetHeight;

        if (boxHeight > screenWidth * 0.8f) {
            targetHeight = (int) (screenWidth * 0.8f);
        } else {
            targetHeight = (int) (boxHeight * 0.9f);
        }

        // The rotating cover and the square cover share the same square size.
        RelativeLayout.LayoutParams vRotateLayoutParams = (RelativeLayout.LayoutParams) rotateThumbnailView.getLayoutParams();
        vRotateLayoutParams.height = targetHeight;
        vRotateLayoutParams.width = targetHeight;
        rotateThumbnailView.setLayoutParams(vRotateLayoutParams);

        RelativeLayout.LayoutParams vIhrLayoutParams = (RelativeLayout.LayoutParams) defaultThumbnailView.getLayoutParams();
        vIhrLayoutParams.height = targetHeight;
        vIhrLayoutParams.width = targetHeight;
        defaultThumbnailView.setLayoutParams(vIhrLayoutParams);

        // The inner circle is 65% of the target, truncated to whole pixels.
        int circleHeight = (int) (targetHeight * 0.65f);
        RelativeLayout.LayoutParams vCircleLayoutParams = (RelativeLayout.LayoutParams) circleThumbnailView.getLayoutParams();
        vCircleLayoutParams.height = circleHeight;
        vCircleLayoutParams.width = circleHeight;
        circleThumbnailView.setLayoutParams(vCircleLayoutParams);
    }

    /**
     * Mode 0: rotating and inner circular covers with background and overlay shown; only this mode
     * reacts to updateCoverRotation.
     */
    private void showCircleLayout() {
        coverMode = 0;
        shadowView.setVisibility(View.VISIBLE);
        shadowPercentView.setVisibility(View.VISIBLE);
        rotateThumbnailView.setVisibility(View.VISIBLE);
        circleThumbnailView.setVisibility(View.VISIBLE);
        defaultThumbnailView.setVisibility(View.GONE);
    }

    /**
     * Mode 1: square cover with background and overlay, circular covers hidden.
     */
    private void showIhrLayout() {
        coverMode = 1;
        shadowView.setVisibility(View.VISIBLE);
        shadowPercentView.setVisibility(View.VISIBLE);
        rotateThumbnailView.setVisibility(View.GONE);
        circleThumbnailView.setVisibility(View.GONE);
        defaultThumbnailView.setVisibility(View.VISIBLE);
    }

    /**
     * Mode 2: only the square cover remains; the background image and its overlay are hidden, as
     * used for Spotify.
     */
    private void hideCoverLayout() {
        coverMode = 2;
        shadowView.setVisibility(View.GONE);
        shadowPercentView.setVisibility(View.GONE);
        rotateThumbnailView.setVisibility(View.GONE);
        circleThumbnailView.setVisibility(View.GONE);
        defaultThumbnailView.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the source's default cover into the current target view and the launch image into the
     * background, then reports no album art.
     */
    private void showDefaultCover() {
        // needsRefresh makes this run once per stretch without a cover; loadCoverImage clears it
        // when a new URL arrives. Clearing defaultImageName lets the next cover URL load even if
        // it equals the last one shown.
        if (needsRefresh) {
            return;
        } else {
            needsRefresh = true;
        }
        defaultImageName = "";

        AppLogger.info("BasePlayView", "showDefCover");
        ImageView vImg = null;

        // The target follows coverMode; with coverMode -1 it stays null and only the background is
        // replaced.
        if (coverMode == 0) {
            vImg = circleThumbnailView;
        } else if (coverMode == 1 || coverMode == 2) {
            vImg = defaultThumbnailView;
        }

        final ImageView target = vImg;
        // Posted so the image changes run on uiHandler's thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.setImageResource(getDefaultCoverResId());
                }
                int launchImgResId = getLaunchImageResId();
                CoverLoader.load(shadowView, getActivity(), launchImgResId);
            }
        });
        updateAlbumArt(null);
    }

    /**
     * Loads a cover URL through Glide into the view chosen by coverMode, then either colors the
     * background from the bitmap or blurs it into the background. Late results for an older URL
     * are dropped.
     */
    private void loadCoverImage(String url) {
        // Three legacy hosts are rewritten to api.napster.com before loading and before the
        // duplicate check. Example: a URL on direct-ns.rhapsody.com is requested from
        // api.napster.com with the same path.
        if (url != null && (url.contains("direct.rhapsody.com") || url.contains("direct.napster.com") || url.contains("direct-ns.rhapsody.com"))) {
            url = url.replace("direct.rhapsody.com", "api.napster.com");
            url = url.replace("direct.napster.com", "api.napster.com");
            url = url.replace("direct-ns.rhapsody.com", "api.napster.com");
        }

        // A URL equal to the last request returns at once, so repeated refreshes of the same track
        // do not reload; any other URL becomes the latest request and clears needsRefresh.
        if (null != url && url.equals(defaultImageName)) {
            return;
        } else {
            needsRefresh = false;
            defaultImageName = url;
        }

        AppLogger.info("MUZO-UI", "LPRPlayControlFragment request Cover url: " + defaultImageName);
        ImageView vImg = null;

        if (coverMode == 0) {
            vImg = circleThumbnailView;
        } else if (coverMode == 1 || coverMode == 2) {
            vImg = defaultThumbnailView;
        }

        final ImageView target = vImg;
        final String requestUrl = url;

        // The bitmap is requested at most width_300 pixels square, with the source data cached on
        // disk and the memory cache allowed; placeholder and error images are the source's default
        // cover.
        int maxSize = WAApplication.appInstance.getResources().getDimensionPixelSize(R.dimen.width_300);

        GlideMgtUtil.loadBitmap(getActivity().getApplicationContext(), url, ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                        .setSkipMemoryCache(false)
                        .setAsBitmap(true)
                        .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                        .setPlaceHolderResId(getDefaultCoverResId())
                        .setErrorResId(getDefaultCoverResId())
                        .setSize(new ImageLoadConfig.OverrideSize(maxSize, maxSize))
                        .build(),
                new BitmapLoadingListener() {
                    @Override
                    public void onError() {
                        // only apply when the url is still the latest request
                        if (TextUtils.equals(requestUrl, defaultImageName)) {
                            // On error the default cover goes into the target and, without cover
                            // palette, the background falls back to the launch image.
                            setCoverImage(null, target);
                            if (!AppConfig.coverPaletteEnabled) {
                                showCoverBitmap(null);
                            }
                        }

                    }

                    @Override
                    public void onSuccess(Bitmap bmp) {
                        // only apply when the url is still the latest request
                        if (requestUrl.equals(defaultImageName)) {
                            // After the cover is set, muzo2 with cover palette enabled colors the
                            // background from the bitmap and returns; every other case blurs the
                            // bitmap on a new thread for the background.
                            setCoverImage(bmp, target);
                            if (paletteEnabled) {
                                if (AppConfig.muzo2) {
                                    if (AppConfig.coverPaletteEnabled) {
                                        applyBitmapPalette(bmp);
                                        return;
                                    }
                                }
                                BlurCoverThread blurCoverThread = new BlurCoverThread(bmp);
                                blurCoverThread.start();
                            }
                        }
                    }
                });

    }

    /**
     * Sets the header title. With the global activity feature and a play-capable device it shows
     * only an icon background at wrap width; otherwise it shows the device name, and in muzo2 a
     * group icon and member count.
     */
    private void updateTitle() {
        if (titleView == null) {
            return;
        }
        View header = rootView.findViewById(R.id.play_view_header);
        // The icon-only title drops its text and lets both the title and the header size to their
        // content.
        if (AppConfig.globalActivityEnabled && hasPlayCapability()) {
            titleView.setText("");
            Drawable devBg = SkinResources.getDrawable(WAApplication.appInstance, 0, "select_audioplay_playhome_005");
            if (devBg != null) {
                titleView.setBackground(devBg);
            }

            RelativeLayout.LayoutParams autoParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            autoParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            titleView.setLayoutParams(autoParams);

            LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) header.getLayoutParams();
            headerParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            header.setLayoutParams(headerParams);
            return;
        }

        // Outside muzo2 the title background is cleared and the title and header get the fixed
        // width_150 and width_40 sizes, undoing the global-activity layout.
        if (!AppConfig.muzo2) {
            titleView.setBackground(null);
            RelativeLayout.LayoutParams autoParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            autoParams.width = resources.getDimensionPixelSize(R.dimen.width_150);
            titleView.setLayoutParams(autoParams);


            LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) header.getLayoutParams();
            headerParams.height = resources.getDimensionPixelSize(R.dimen.width_40);
            header.setLayoutParams(headerParams);
        }

        DeviceItem deviceItem = getCurrentDevice();

        if (null == deviceItem) {
            titleView.setText("");
            return;
        }
        // Falls back from the device name to its SSID name, then to an empty title when both are
        // blank.
        String name = deviceItem.Name;

        if (TextUtils.isEmpty(name)) {
            name = deviceItem.ssidName;
            if (StringUtils.isBlank(name)) {
                name = "";
            }
        }

        String suffix = "";


        // In muzo2 a group master shows the group icon and a member count. Example: a device named
        // Kitchen with two group members shows "Kitchen  +2"; without members it shows the
        // single-device icon and no suffix.
        if (AppConfig.muzo2) {
            Drawable drawable = SkinResources.getDrawable("icon_plyctrl_device_muzo2_new_single");
            List<DeviceItem> childs = DeviceGroupManager.getInstance().getGroupMembers(deviceItem.uuid);

            if (null != childs && childs.size() > 0) {
                drawable = SkinResources.getDrawable("icon_plyctrl_device_muzo2_new");
                suffix = "  +" + childs.size();
            }

            // setCompoundDrawablesRelative draws with the bounds a drawable already has, so they
            // are set to its minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleView.setText(name + suffix);
            titleView.setCompoundDrawablesRelative(drawable, null, null, null);
        } else {
            titleView.setText(name);
        }
    }

    /**
     * Clears the text that findViews set and uses the back drawable, tinted from a two-color state
     * list, as the button background.
     */
    private void updateBackButton() {
        if (backButton == null) {
            return;
        }
        backButton.setText("");

        Drawable decoration = resources.getDrawable(R.drawable.play_home_back_select);

        decoration = SkinResources.wrapDrawable(decoration);

        // Title and secondary text colors are the pair in the default theme; the alternate theme
        // uses the accent pair instead.
        int startColor = ThemeColors.titleColor;
        int endColor = ThemeColors.secondaryTextColor;

        if (AppConfig.altThemeEnabled) {
            startColor = ThemeColors.accentColor;
            endColor = ThemeColors.accentEndColor;
        }

        ColorStateList stateList = SkinResources.createColorStateList(startColor, endColor);


        if (stateList != null) {
            decoration = SkinResources.tintDrawable(decoration, stateList);

        }
        setBackButtonBackground(decoration);

    }

    private void setBackButtonBackground(Drawable back) {
        if (back == null) {
            return;
        }
        if (backButton == null) {
            return;
        }
        backButton.setBackground(back);
    }

    /**
     * Same tinting as the back button, on the collapse drawable, with a separate drawable in MUZO
     * mode.
     */
    private void updateCollapseButton() {
        if (collapseButton == null) {
            return;
        }
        int resId = R.drawable.select_playcontroll_view_collapse;
        if (AppConfig.muzoEnabled) {
            resId = R.drawable.select_playcontroll_view_collapse_muzo2;
        }
        Drawable decoration = resources.getDrawable(resId);
        decoration = SkinResources.wrapDrawable(decoration);
        int startColor = ThemeColors.titleColor;
        int endColor = ThemeColors.secondaryTextColor;
        if (AppConfig.altThemeEnabled) {
            startColor = ThemeColors.accentColor;
            endColor = ThemeColors.accentEndColor;
        }

        ColorStateList stateList = SkinResources.createColorStateList(startColor, endColor);

        if (stateList != null) {
            decoration = SkinResources.tintDrawable(decoration, stateList);

        }

        setCollapseBackground(decoration);

    }

    private void setCollapseBackground(Drawable back) {
        if (back == null) {
            return;
        }
        if (collapseButton == null) {
            return;
        }
        collapseButton.setBackground(back);
    }

    /**
     * Tints the more button in muzo2 only, with the accent pair, or with disabledColor as the
     * first color while the button is disabled.
     */
    private void updateMoreButton() {
        if (!AppConfig.muzo2) {
            return;
        }

        if (moreButton == null) {
            return;
        }

        Drawable d = WAApplication.appInstance.getResources().getDrawable(R.drawable.plyctrl_more_btn_muzo2_new);

        int startColor = ThemeColors.accentColor;
        int endColor = ThemeColors.accentEndColor;

        // updateTrackInfo enables or disables the button, and updateUIAll calls this method
        // afterwards so the tint follows the new state.
        if (!moreButton.isEnabled()) {
            startColor = ThemeColors.disabledColor;
        }


        ColorStateList stateList_icon = SkinResources.createColorStateList(startColor, endColor);

        if (stateList_icon != null) {
            d = SkinResources.tintDrawable(d, stateList_icon);
        }

        moreButton.setImageDrawable(d);
    }

    /**
     * Applies theme colors to the song, singer and title text, softens the first two in MUZO mode
     * (80% and 50% alpha), and resets the volume and more icons.
     */
    private void applyTextColors() {
        if (songNameView != null) {
            songNameView.setTextColor(ThemeColors.titleColor);
            if (AppConfig.muzoEnabled) {
                songNameView.setAlpha(.8f);
            }
        }
        if (singerNameView != null) {
            singerNameView.setTextColor(ThemeColors.secondaryTextColor);
            if (AppConfig.muzoEnabled) {
                singerNameView.setAlpha(0.5f);
            }
        }
        if (titleView != null) {
            titleView.setTextColor(ThemeColors.titleColor);
        }

        setVolumeIcon(R.drawable.icon_channel_vol2);

        updateMoreButton();
    }

    /**
     * Reapplies the theme to the text, the back button and the collapse button; called when the
     * view is created.
     */
    private void refreshTheme() {
        applyTextColors();
        updateBackButton();
        updateCollapseButton();
    }

    /**
     * Full refresh for the current device. A source other than Zentalia Radio is handed to
     * FragMenuContentCT and nothing here changes. The order matters: favorite enabling runs before
     * updateFavoriteStatus, which reads favoriteButton's enabled state, and updateCoverLayout runs
     * before updateSongCover, which picks its target view from coverMode.
     */
    private void updateUIAll() {

        if (getActivity() == null) {
            return;
        }

        final DeviceInfoExt deviceInfoExt = getCurrentDeviceInfo();

        if (deviceInfoExt == null) {
            AppLogger.info("BasePlayView", currentClassName + " updateUIAll --- deviceInfoExt == null");
            return;
        }

        AppLogger.info("BasePlayView", currentClassName + " updateUIAll --- deviceInfoExt.isZentaliaRadioPlay()=" + deviceInfoExt.isZentaliaRadioPlay());

        // Any source other than Zentalia Radio is handed to the matching play control screen, and
        // nothing on this one is refreshed.
        if (!deviceInfoExt.isZentaliaRadioPlay()) {
            AppLogger.info("BasePlayView", currentClassName + " updateUIAll --- is't Zentalia Radio");
            FragMenuContentCT.showPlayControlFor(getActivity(), deviceInfoExt);
            return;
        }
        // Asks the header and bottom bars to refresh their device alias.
        if (getActivity() != null) {
            getActivity().sendBroadcast(new Intent("ct header alias"));
            getActivity().sendBroadcast(new Intent("bottom alias"));
        }

        // The title is refreshed before the track details that follow.
        updateTitle();

        // update the song Infomation
        updateTrackInfo(deviceInfoExt, "onResume");

        // update the volum
        updateVolumeProgress(deviceInfoExt);

        // set favorite
        updateFavoriteEnabledByMedium(deviceInfoExt);

        // source
        updateSourceIcon(deviceInfoExt);

        // sub source
        updateSubSourceIcon(deviceInfoExt);

        // play status
        updatePlayStatus(deviceInfoExt);

        // cover layout
        updateCoverLayout(deviceInfoExt);

        // cover
        updateSongCover(deviceInfoExt);

        // favorite status
        updateFavoriteStatus(deviceInfoExt);

        final DeviceItem did = WAApplication.appInstance.currentDevice;
        updateMoreButton();
    }

    /**
     * Replaces the seek bar's progress drawable with flat color layers: gray track and accent
     * progress by default, translucent white track in MUZO mode, and white progress in muzo2.
     */
    private void initSeekBarStyle() {
        if (volumeSeekBar == null) {
            return;
        }
        ColorDrawable bg = new ColorDrawable(resources.getColor(R.color.gray));
        ColorDrawable secProgress = new ColorDrawable(resources.getColor(R.color.gray));
        // The ScaleDrawable scales width fully with its level and never scales height, so it grows
        // from the left edge. Example: progress 30 of 100 gives level 3000 of 10000 and a bar 30%
        // wide.
        ScaleDrawable progress = new ScaleDrawable(new ColorDrawable(ThemeColors.accentColor), android.view.Gravity.LEFT, 1.0f, -1.0f);
        if (AppConfig.muzoEnabled) {
            if (AppConfig.muzo2) {
                progress = new ScaleDrawable(new ColorDrawable(Color.WHITE), android.view.Gravity.LEFT, 1.0f, -1.0f);
            }
            bg = new ColorDrawable(resources.getColor(R.color.color_transwhite));
            secProgress = new ColorDrawable(resources.getColor(R.color.color_transwhite));
        }
        // SeekBar finds its background, secondary progress and progress layers by these ids, so
        // each layer must carry its own.
        LayerDrawable ld = new LayerDrawable(new Drawable[]{bg, secProgress, progress});
        ld.setId(0, android.R.id.background);
        ld.setId(1, android.R.id.secondaryProgress);
        ld.setId(2, android.R.id.progress);
        Rect bounds = null;

        // A new drawable has empty bounds, so the bounds of the old one are copied over to draw
        // correctly before the next layout.
        bounds = volumeSeekBar.getProgressDrawable().getBounds();
        volumeSeekBar.setProgressDrawable(ld);

        volumeSeekBar.getProgressDrawable().setBounds(bounds);
    }

    /**
     * Called from onCreateView after findViews. Most views must exist in the layout; extraButton,
     * moreButton and volumeSeekBar are checked because a layout may lack them.
     */
    public void bindListeners() {

        collapseButton.setOnClickListener(onClickListener);

        songMoreButton.setOnClickListener(onClickListener);
        playButton.setOnClickListener(onClickListener);

        if (extraButton != null) {
            extraButton.setOnClickListener(onClickListener);
        }

        backButton.setOnClickListener(onClickListener);

        contentLayout.setOnClickListener(onClickListener);

        favoriteButton.setOnClickListener(onClickListener);

        titleView.setOnClickListener(onClickListener);
        volumeBarIcon.setOnClickListener(onClickListener);
        if (moreButton != null) {
            moreButton.setOnClickListener(onClickListener);
        }

        // In MUZO mode with a current device, the seek listener is also given that device's uuid;
        // without a device, or outside MUZO mode, only the volume callbacks are passed.
        if (AppConfig.muzoEnabled) {
            if (volumeSeekBar != null) {
                if (getCurrentDevice() != null) {
                    volumeSeekBar.setOnSeekBarChangeListener(new DelayVolumeSeekListener(true, getCurrentDevice().devStatus.uuid, delayVolumeListener));
                } else {
                    volumeSeekBar.setOnSeekBarChangeListener(new DelayVolumeSeekListener(delayVolumeListener));
                }
            }
        } else {
            if (volumeSeekBar != null) {
                volumeSeekBar.setOnSeekBarChangeListener(new DelayVolumeSeekListener(delayVolumeListener));
            }
        }


        // Swipe-down to close is added only in MUZO mode.
        setupSwipeToDismiss();

        // The root view consumes every touch that no child handles, so touches do not pass through
        // to views behind this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        volumeBox.setOnTouchListener(blockTouchListener);

        // Cover sizes need measured heights, so adjustCoverSize runs after the first layout pass
        // and the listener removes itself so it does not run on every later layout.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                adjustCoverSize();
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // In muzo2 the popup's own onDismissed runs when the menu window is dismissed.
        if (AppConfig.muzo2) {
            if (popupMenu != null) {
                popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        popupMenu.onDismissed();
                    }
                });
            }
        }
    }

    /**
     * In MUZO mode, a mostly vertical downward drag on contentLayout finishes the activity.
     */
    private void setupSwipeToDismiss() {
        if (!AppConfig.muzoEnabled) {
            return;
        }

        final LinearLayout contentLayout = this.contentLayout;

        if (contentLayout == null) {
            return;
        }

        // Holds the touch-down position between touch events of one gesture.
        final float[] downXY = new float[2];

        contentLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downXY[0] = event.getX();
                        downXY[1] = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float currentX = event.getX();
                        float currentY = event.getY();
                        float tolerant = 50f;

                        // The drag must stay within 50 px horizontally and move more than 80 px
                        // down. Example: down at (100, 200) and a move to (130, 290) gives dx 30
                        // and dy 90, so the activity finishes; a move to (100, 150) is upward and
                        // does nothing.
                        if (Math.abs(currentX - downXY[0]) < tolerant) {
                            if (Math.abs(currentY - downXY[1]) > 80 && currentY >= downXY[1]) {
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // The stored position is reset to -1 when the finger lifts.
                        downXY[0] = -1;
                        downXY[1] = -1;
                        break;
                }
                // Every event is consumed here, so contentLayout's click listener does not receive
                // clicks in this mode.
                return true;
            }
        });
    }

    /**
     * Binds every view field from rootView, sets the back button text from the skin strings
     * (hidden in muzo2), then styles the seek bar, which must be found first.
     */
    public void findViews() {
        collapseButton = rootView.findViewById(R.id.vcollapse);
        circleThumbnailView = rootView.findViewById(R.id.vcircle_img);
        rotateThumbnailView = rootView.findViewById(R.id.vrotate_cover);
        defaultThumbnailView = rootView.findViewById(R.id.vihr_img);
        sourceIcon = rootView.findViewById(R.id.vsource);
        qualityView = rootView.findViewById(R.id.music_quality);
        subSourceIcon = rootView.findViewById(R.id.vsubsource);
        shadowView = rootView.findViewById(R.id.vshadow);
        shadowPercentView = rootView.findViewById(R.id.vshadow_percent);
        backButton = rootView.findViewById(R.id.vbtn_back);
        titleView = rootView.findViewById(R.id.vtitle);
        RelativeLayout rl_images = rootView.findViewById(R.id.rl_images);

        if (backButton != null) {
            String text = SkinResources.getString("app_title");
            backButton.setText(text);
            if (AppConfig.muzo2) {
                backButton.setVisibility(View.GONE);
            }
        }

        playButton = rootView.findViewById(R.id.vsong_play);
        songMoreButton = rootView.findViewById(R.id.vsong_more);
        contentLayout = rootView.findViewById(R.id.vcontent);
        singerNameView = rootView.findViewById(R.id.vsinger_name);
        songNameView = rootView.findViewById(R.id.vsong_name);
        volumeBox = rootView.findViewById(R.id.vvolbox);
        volumeBarIcon = rootView.findViewById(R.id.vvolume_bar);
        volumeSeekBar = rootView.findViewById(R.id.vseek_vol);
        RelativeLayout fixedVolume = rootView.findViewById(R.id.vfixed_volume);
        favoriteButton = rootView.findViewById(R.id.vfavorite);
        moreButton = rootView.findViewById(R.id.vsong_operate_more);
        TextView tv_remaining_timetotal = rootView.findViewById(R.id.vsong_remaining_timetotal);

        initSeekBarStyle();
    }

    /**
     * Sets both circular covers' smoothness to 20 and applies the theme; it needs the views bound
     * by findViews.
     */
    public void configureCovers() {
        rotateThumbnailView.setSmoothness(20);
        circleThumbnailView.setSmoothness(20);
        refreshTheme();
    }


    /**
     * Registers as an AlbumInfoManager observer, paired with the removal in onDestroy, and creates
     * the favorite helper, resources and popup menu used by the view methods.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlbumInfoManager.getInstance().addObserver(this);
        favoriteAction = new ActionInitializer();

        resources = WAApplication.appInstance.getResources();
        popupMenu = new MoreOperateDialog(getActivity());
    }

    /**
     * Stops observer callbacks before the fragment goes away and drops the popup menu.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AlbumInfoManager.getInstance().deleteObserver(this);
        popupMenu = null;
    }

    /**
     * Reuses rootView when it already exists. The view is removed from its old parent first,
     * because Android does not let one view have two parents. Views, listeners and theme are bound
     * again on every call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            if (AppConfig.muzo2) {
                rootView = inflater.inflate(R.layout.frag_play_control_zentalia_radio_muzo2_new, null);
            } else {
                rootView = inflater.inflate(R.layout.frag_play_control_zentalia_radio, null);
            }

        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        findViews();
        bindListeners();
        configureCovers();
        return rootView;

    }

    /**
     * Unregisters the receiver only if onResume registered it.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (receiverRegistered) {
            getActivity().unregisterReceiver(statusReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Registers the status receiver once per resume, then redraws the whole screen from the
     * current device state.
     */
    @Override
    public void onResume() {
        super.onResume();


        if (receiverRegistered == false) {
            IntentFilter intentFilter = new IntentFilter();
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
            intentFilter.addAction("alexa pandora skip limit");
            getActivity().registerReceiver(statusReceiver, intentFilter);
            receiverRegistered = true;
        }

        // The redraw also covers changes missed while paused.
        updateUIAll();
    }

    /**
     * When the fragment becomes visible it redraws after a 200 ms delay. Whenever the hint changes
     * after the view exists, the volume box is closed.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppLogger.debug("MUZO-UI", "NewPlayControlFragment setUserVisibleHint updateUIAll");
                    updateUIAll();
                }
            }, 200);

        }
        // volumeBox is null until onCreateView has run, so the box is closed only after that.
        if (volumeBox != null) {
            hideVolumeBar();
        }
    }

    /**
     * 根据专辑信息消息的类型更新播放界面的对应部分
     *
     * @param observable
     * @param data
     */
    @Override
    public void update(Observable observable, final Object data) {
        // Observer callback from AlbumInfoManager. Each message type refreshes only its part of
        // the screen, and every view change is posted to uiHandler so it runs on that handler's
        // thread whatever thread notifies. The device info is captured once, when the message
        // arrives.
        if (getActivity() == null) {
            return;
        }
        if (uiHandler == null) {
            return;
        }
        final DeviceInfoExt deviceInfoExt = getCurrentDeviceInfo();
        if (deviceInfoExt == null) {
            return;
        }

        // Messages other than AlbumInfoMessage are ignored; both cover types are accepted and do
        // nothing.
        if (data instanceof AlbumInfoMessage) {
            if (((AlbumInfoMessage) data).getType().equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO)) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateTrackInfo(deviceInfoExt, "from onUpdate");
                    }
                });

            } else if (((AlbumInfoMessage) data).getType().equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updatePlayStatus(deviceInfoExt);
                    }
                });

            } else if (((AlbumInfoMessage) data).getType().equals(MessageAlbumType.TYPE_UPDATE_VOLUME)) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateVolumeProgress(deviceInfoExt);
                    }
                });

            } else if (((AlbumInfoMessage) data).getType().equals(MessageAlbumType.TYPE_UPDATE_ALIAS)) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateTitle();
                        if (getActivity() != null) {
                            getActivity().sendBroadcast(new Intent("ct header alias"));
                            getActivity().sendBroadcast(new Intent("bottom alias"));
                        }
                    }
                });

            } else if (((AlbumInfoMessage) data).getType().equals(MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG)) {

            } else if (((AlbumInfoMessage) data).getType().equals(MessageAlbumType.TYPE_UPDATE_COVER)) {

            } else {
                // Any other message type redraws the whole screen.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateUIAll();
                    }
                });
            }
        }
    }

    /**
     * Picks the default cover: the general image, the Deezer artwork for a Deezer source, or the
     * Spotify image. Spotify wins when both tests match, because it is checked last.
     */
    public int getDefaultCoverResId() {
        DeviceInfoExt deviceInfoExt = getCurrentDeviceInfo();

        if (deviceInfoExt == null) {
            return R.drawable.audioplay_playhome_001;
        }

        int res = R.drawable.audioplay_playhome_001;

        String source = deviceInfoExt.getDlnaTrackSource();

        if (source.equals("Deezer")) {
            res = R.drawable.defaultrahpsodyartwork_deezer;
        }

        if (isSpotifyMedium()) {
            res = R.drawable.audioplay_playhome_001_spotify;
        }

        return res;
    }

    /**
     * Returns the launch image for every device state.
     */
    public int getLaunchImageResId() {
        DeviceInfoExt deviceInfoExt = getCurrentDeviceInfo();

        if (deviceInfoExt == null) {
        }

        return R.drawable.launchflow_launchimage_001_an;
    }

    /**
     * 1 shows favoriteButton, 0 hides it while keeping its space, -1 removes it from layout; any
     * other value leaves it unchanged.
     */
    private void setFavoriteVisibility(int favorState) {
        if (favorState == 1) {
            favoriteButton.setVisibility(View.VISIBLE);
        } else if (favorState == 0) {
            favoriteButton.setVisibility(View.INVISIBLE);
        } else if (favorState == -1) {
            favoriteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the favorite icon for the current track. It needs favoriteButton's enabled state to be
     * set already, as updateUIAll does before calling it.
     */
    private void updateFavoriteState(DeviceInfoExt deviceInfoExt) {
        String playMedium = deviceInfoExt.getDlnaTrackSource();
        // Any Prime source only hides the button, leaving its icon as it was.
        if (playMedium.contains("Prime")) {
            setFavoriteVisibility(0);
        } else if (b_2.b(playMedium)) {
            if (!(deviceInfoExt.albumInfo instanceof DoubanAlbumInfo)) {
                return;
            }
            DoubanAlbumInfo doubanAlbumInfo = (DoubanAlbumInfo) deviceInfoExt.albumInfo;

            // Douban: an enabled button shows liked for a trimmed Songlike of 1 and not liked for
            // 0, any other value leaves the icon; a disabled button shows the disabled icon.
            if (favoriteButton.isEnabled()) {
                String Songlike = doubanAlbumInfo.Songlike;
                if (Songlike.trim().equals("1")) {
                    updateFavoriteIcon(1);
                } else {
                    if (Songlike.trim().equals("0")) {
                        updateFavoriteIcon(0);
                    }
                }
            } else {
                updateFavoriteIcon(-1);
            }
        } else if (b_2.o(playMedium)) {
            // vTuner favorites need a login and a list request, so the icon is set later by
            // postFavoriteIcon.
            checkVTunerStationFavorite(playMedium, deviceInfoExt.albumInfo.song_id);
        } else {
            // The current URI is stored on the album info before the lookup; b_2.k sources are
            // checked against station favorites, others against album favorites.
            String sourceUri = deviceInfoExt.getDlnaTrackURI();
            deviceInfoExt.albumInfo.playUri = sourceUri;
            boolean isFavorite = false;

            if (b_2.k(playMedium)) {
                isFavorite = favoriteAction.isStationFavorite(deviceInfoExt.albumInfo);
            } else {
                isFavorite = favoriteAction.isFavorite(deviceInfoExt.albumInfo);
            }

            if (favoriteButton.isEnabled()) {
                if (isFavorite) {
                    updateFavoriteIcon(1);
                } else {
                    updateFavoriteIcon(0);
                }
            } else {
                updateFavoriteIcon(-1);
            }
        }
    }

    /**
     * Sets the slider from the device volume; in MUZO mode a device with group members shows the
     * group volume from GroupVolumeUtils instead.
     */
    private void updateVolumeProgress(DeviceInfoExt deviceInfoExt) {
        if (volumeSeekBar != null) {
            if (AppConfig.muzoEnabled) {
                if (getCurrentDevice() == null) {
                    return;
                }
                List<DeviceItem> childs = DeviceGroupManager.getInstance().getGroupMembers(getCurrentDevice().devStatus.uuid);
                if (childs != null && childs.size() > 0) {
                    volumeSeekBar.setProgress(GroupVolumeUtils.getGroupVolume(getCurrentDevice()));
                    return;
                }
            }
            volumeSeekBar.setProgress(deviceInfoExt.getDlnaCurrentVolume());
        }
    }

    /**
     * Shows the sub-source badge only for a Deezer source whose album info is DeezerAlbumInfo with
     * quality 4; every other case hides it.
     */
    private void updateSubSourceIcon(DeviceInfoExt deviceInfoExt) {
        if (subSourceIcon == null || deviceInfoExt == null) {
            return;
        }
        String playMedium = deviceInfoExt.getDlnaTrackSource();
        if (StringUtils.isBlank(playMedium)) {
            subSourceIcon.setVisibility(View.GONE);
            return;
        }

        if (playMedium.equals("Deezer") && deviceInfoExt.albumInfo instanceof DeezerAlbumInfo) {
            DeezerAlbumInfo myAlbum = (DeezerAlbumInfo) deviceInfoExt.albumInfo;
            if (myAlbum.quality == 4) {
                subSourceIcon.setVisibility(View.VISIBLE);
            } else {
                subSourceIcon.setVisibility(View.GONE);
            }
        } else {
            subSourceIcon.setVisibility(View.GONE);
        }

    }

    /**
     * Radio source rules. Only the first flag, isLocalSource, reaches favoriteButton through
     * setFavoriteEnabledFlags: Douban, TuneIn and vTuner enable it, while Pandora, iHeartRadio,
     * RadioNet, Qingtingfm, b_2.m and Ximalaya disable it. A blank or unmatched medium leaves the
     * button as it was.
     */
    private void updateRadioFavoriteAvailability(DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt == null) {
            return;
        }
        String playMedium = deviceInfoExt.getDlnaTrackSource();
        if (StringUtils.isBlank(playMedium)) {
            return;
        }
        boolean isLocalSource = false;
        boolean isSupportCollect = false;
        boolean isSupportAddDevice = false;
        boolean isSupportAddQueue = false;
        boolean isMenuEnabled = false;
        boolean isMenuDownloadEnabled = false;

        // The tests run in order and the first match wins, so a medium containing several names
        // takes the earliest one.
        if (playMedium.contains("Douban")) {
            isLocalSource = true;
            isSupportCollect = true;
            isSupportAddDevice = false;
            isSupportAddQueue = false;
            isMenuEnabled = true;
            isMenuDownloadEnabled = true;
        } else if (playMedium.contains("Pandora")) {
            isLocalSource = false;
            isSupportCollect = true;
            isSupportAddDevice = false;
            isSupportAddQueue = false;
            isMenuEnabled = true;
            isMenuDownloadEnabled = true;
        } else if (playMedium.contains("TuneIn")) {
            isLocalSource = true;
            isSupportCollect = true;
            isSupportAddDevice = false;
            isSupportAddQueue = false;
            isMenuEnabled = true;
            isMenuDownloadEnabled = false;
        } else if (playMedium.contains("vTuner")) {
            isLocalSource = true;
            isSupportCollect = true;
            isSupportAddDevice = false;
            isSupportAddQueue = false;
            isMenuEnabled = true;
            isMenuDownloadEnabled = false;
        } else if (playMedium.contains("iHeartRadio")) {
            isLocalSource = false;
            isSupportCollect = false;
            isSupportAddDevice = false;
            isSupportAddQueue = false;
            isMenuEnabled = true;
            isMenuDownloadEnabled = true;
        } else if (playMedium.equalsIgnoreCase("RadioNet")) {
            isLocalSource = false;
            isSupportCollect = true;
            isSupportAddDevice = false;
            isSupportAddQueue = false;
            isMenuEnabled = true;
            isMenuDownloadEnabled = false;
        } else if (playMedium.contains("Qingtingfm")) {
            isLocalSource = false;
            isSupportCollect = true;
            isSupportAddDevice = false;
            isSupportAddQueue = false;
            isMenuEnabled = true;
            isMenuDownloadEnabled = false;
        } else if (b_2.m(playMedium)) {
            isLocalSource = false;
            isSupportCollect = true;
            isSupportAddDevice = true;
            isSupportAddQueue = true;
            isMenuEnabled = true;
            isMenuDownloadEnabled = true;
        } else if (playMedium.contains("Ximalaya")) {
            isLocalSource = false;
            isSupportCollect = true;
            isSupportAddDevice = false;
            isSupportAddQueue = false;
            isMenuEnabled = true;
            isMenuDownloadEnabled = false;
        } else {
            return;
        }

        setFavoriteEnabledFlags(new boolean[]{isLocalSource, isSupportCollect, isSupportAddDevice, isSupportAddQueue, isMenuEnabled, isMenuDownloadEnabled});
    }

    /**
     * Spotify gets mode 2, a Deezer source mode 1, and everything else mode 0. In muzo2 the square
     * mode 1 is always used, with the overlay hidden while the track has no title, artist or
     * album.
     */
    private void updateCoverLayout(DeviceInfoExt deviceInfoExt) {
        if (isSpotifyMedium()) {
            hideCoverLayout();
        } else if (deviceInfoExt != null && "Deezer".equals(deviceInfoExt.getDlnaTrackSource())) {
            showIhrLayout();
        } else {
            showCircleLayout();
        }
        if (isSpotifyMedium()) {
            shadowView.setVisibility(View.GONE);
            shadowPercentView.setVisibility(View.GONE);
        }

        if (AppConfig.muzo2) {
            showIhrLayout();
            if (TextUtils.isEmpty(deviceInfoExt.albumInfo.title) && TextUtils.isEmpty(deviceInfoExt.albumInfo.artist) && TextUtils.isEmpty(deviceInfoExt.albumInfo.album)) {
                shadowPercentView.setVisibility(View.GONE);
            } else {
                shadowPercentView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Alexa or Pandora playback loads its cover URL even without track text. Otherwise a track
     * with no title, artist or album gets the default cover and no saved album bitmap; any other
     * track loads its album art URL.
     */
    private void updateSongCover(DeviceInfoExt deviceInfoExt) {
        AppLogger.info("BasePlayView", "updateSongCover");

        if (deviceInfoExt.isAlexaOrPandora()) {
            AppLogger.info("BasePlayView", "updateSongCover --- isAlexaOrPandora");
            loadCoverImage(deviceInfoExt.albumInfo.albumArtURI);
            return;
        }

        if (TextUtils.isEmpty(deviceInfoExt.albumInfo.title) && TextUtils.isEmpty(deviceInfoExt.albumInfo.artist) && TextUtils.isEmpty(deviceInfoExt.albumInfo.album)) {
            showDefaultCover();
            saveAlbumBitmap(null);
            return;
        }

        loadCoverImage(deviceInfoExt.albumInfo.albumArtURI);
    }

    /**
     * 更新收藏信息
     */
    private void updateFavoriteStatus(DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt == null) {
            return;
        }
        updateFavoriteState(deviceInfoExt);
    }

    /**
     * Song source rules, where only the first flag, isLocalSource, reaches favoriteButton. b_2.k,
     * b_2.h and b_2.j sources, Ximalaya, _RemoteLocal and UPnPServer enable it. Qingtingfm, Tidal,
     * Rhapsody or AldiLife, Qobuz, Deezer, Prime and any unlisted source disable it. A blank
     * medium returns and leaves the button as it was.
     */
    private void updateSongFavoriteAvailability(DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt == null) {
            return;
        }
        String playMedium = deviceInfoExt.getDlnaTrackSource();
        if (StringUtils.isBlank(playMedium)) {
            return;
        }
        boolean isLocalSource = false;
        boolean isSupportCollect = false;
        boolean isSupportAddDevice = false;
        boolean isSupportAddQueue = false;
        boolean isMenuEnabled = false;
        boolean isMenuDownloadEnabled = false;

        if (b_2.k(playMedium)) {
            isLocalSource = true;
            isSupportCollect = true;
            isSupportAddDevice = false;
            isSupportAddQueue = false;
            isMenuEnabled = true;
            isMenuDownloadEnabled = false;
        } else if (b_2.h(playMedium)) {
            isLocalSource = true;
            isSupportCollect = true;
            isSupportAddDevice = true;
            isSupportAddQueue = true;
            isMenuEnabled = true;
            isMenuDownloadEnabled = true;
        } else if (b_2.j(playMedium)) {
            isLocalSource = true;
            isSupportCollect = true;
            isSupportAddDevice = true;
            isSupportAddQueue = true;
            isMenuEnabled = true;
            isMenuDownloadEnabled = true;
        } else if (playMedium.contains("Ximalaya")) {
            isLocalSource = true;
            isSupportCollect = true;
            isSupportAddDevice = true;
            isSupportAddQueue = true;
            isMenuEnabled = true;
            isMenuDownloadEnabled = true;
        } else if (playMedium.contains("Qingtingfm")) {
            isLocalSource = false;
            isSupportCollect = true;
            isSupportAddDevice = true;
            isSupportAddQueue = true;
            isMenuEnabled = true;
            isMenuDownloadEnabled = true;
        } else if (playMedium.contains("Tidal")) {
            isLocalSource = false;
            isSupportCollect = true;
            isSupportAddDevice = true;
            isSupportAddQueue = true;
            isMenuEnabled = true;
            isMenuDownloadEnabled = true;
        } else if (playMedium.contains("_RemoteLocal")) {
            isLocalSource = true;
            isSupportCollect = true;
            isSupportAddDevice = true;
            isSupportAddQueue = true;
            isMenuEnabled = true;
            isMenuDownloadEnabled = true;
        } else if (playMedium.contains("Rhapsody") || playMedium.contains("AldiLife")) {
            isLocalSource = false;
            isSupportCollect = true;
            isSupportAddDevice = true;
            isSupportAddQueue = true;
            isMenuEnabled = true;
            isMenuDownloadEnabled = true;
        } else if (playMedium.contains("Qobuz")) {
            isLocalSource = false;
            isSupportCollect = true;
            isSupportAddDevice = true;
            isSupportAddQueue = true;
            isMenuEnabled = true;
            isMenuDownloadEnabled = true;
        } else if (playMedium.contains("Deezer")) {
            isLocalSource = false;
            isSupportCollect = true;
            isSupportAddDevice = true;
            isSupportAddQueue = true;
            isMenuEnabled = true;
            isMenuDownloadEnabled = true;
        } else if (playMedium.contains("Prime")) {
            isLocalSource = false;
            isSupportCollect = true;
            isSupportAddDevice = true;
            isSupportAddQueue = true;
            isMenuEnabled = true;
            isMenuDownloadEnabled = true;

            // Prime reads the rating URI out of the track's metadata text.
            String metadata = deviceInfoExt.getDlnaTrackMetaData();

            try {
                // Takes the text between the first opening tag and the last closing tag; 16 is the
                // opening tag's length. When the closing tag is missing, lastIndexOf gives -1,
                // substring throws, and the catch keeps the Prime flags set above.
                String str = metadata.substring(metadata.indexOf("<upnp:ratingURI>") + 16, metadata.lastIndexOf("</upnp:ratingURI>"));

                // A valid URL changes only isSupportAddDevice, to false; isLocalSource, the flag
                // applied to the button, stays false either way.
                if (Patterns.WEB_URL.matcher(str).matches() || (URLUtil.isValidUrl(str))) {
                    isSupportCollect = true;
                    isSupportAddDevice = false;
                    isSupportAddQueue = true;
                    isMenuEnabled = true;
                    isMenuDownloadEnabled = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (playMedium.contains("UPnPServer")) {
            isLocalSource = true;
            isSupportCollect = true;
            isSupportAddDevice = true;
            isSupportAddQueue = true;
            isMenuEnabled = true;
            isMenuDownloadEnabled = true;
        } else {
            isLocalSource = false;
            isSupportCollect = true;
            isSupportAddDevice = true;
            isSupportAddQueue = true;
            isMenuEnabled = true;
            isMenuDownloadEnabled = true;
        }

        setFavoriteEnabledFlags(new boolean[]{isLocalSource, isSupportCollect, isSupportAddDevice, isSupportAddQueue, isMenuEnabled, isMenuDownloadEnabled});
    }

    /**
     * Station source rules, where only the first flag reaches favoriteButton: Douban and TuneIn
     * enable it, while Pandora, iHeartRadio, Qingtingfm, Rhapsody or AldiLife, Qobuz and Deezer
     * disable it. A blank or unmatched medium leaves the button as it was.
     */
    private void updateStationFavoriteAvailability(DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt == null) {
            return;
        }

        String playMedium = deviceInfoExt.getDlnaTrackSource();

        if (StringUtils.isBlank(playMedium)) {
            return;
        }
        boolean isLocalSource = false;
        boolean isSupportCollect = false;
        boolean isSupportAddDevice = false;
        boolean isSupportAddQueue = false;
        boolean isMenuEnabled = false;
        boolean isMenuDownloadEnabled = false;

        if (playMedium.contains("Douban")) {
            isLocalSource = true;
            isSupportCollect = true;
            isSupportAddDevice = false;
            isSupportAddQueue = false;
            isMenuEnabled = true;
            isMenuDownloadEnabled = true;

        } else if (playMedium.contains("Pandora")) {
            isLocalSource = false;
            isSupportCollect = true;
            isSupportAddDevice = false;
            isSupportAddQueue = false;
            isMenuEnabled = true;
            isMenuDownloadEnabled = true;

        } else if (playMedium.contains("iHeartRadio")) {
            isLocalSource = false;
            isSupportCollect = false;
            isSupportAddDevice = false;
            isSupportAddQueue = false;
            isMenuEnabled = true;
            isMenuDownloadEnabled = true;

        } else if (playMedium.contains("TuneIn")) {
            isLocalSource = true;
            isSupportCollect = true;
            isSupportAddDevice = false;
            isSupportAddQueue = false;
            isMenuEnabled = true;
            isMenuDownloadEnabled = false;

        } else if (playMedium.contains("Qingtingfm")) {
            isLocalSource = false;
            isSupportCollect = true;
            isSupportAddDevice = false;
            isSupportAddQueue = false;
            isMenuEnabled = true;
            isMenuDownloadEnabled = false;

        } else if (playMedium.contains("Rhapsody") || playMedium.contains("AldiLife")) {
            isLocalSource = false;
            isSupportCollect = true;
            isSupportAddDevice = false;
            isSupportAddQueue = false;
            isMenuEnabled = true;
            isMenuDownloadEnabled = true;

        } else if (playMedium.contains("Qobuz")) {
            isLocalSource = false;
            isSupportCollect = true;
            isSupportAddDevice = true;
            isSupportAddQueue = true;
            isMenuEnabled = true;
            isMenuDownloadEnabled = true;

        } else if (playMedium.contains("Deezer")) {
            isLocalSource = false;
            isSupportCollect = false;
            isSupportAddDevice = false;
            isSupportAddQueue = false;
            isMenuEnabled = true;
            isMenuDownloadEnabled = true;
        } else {
            return;
        }

        setFavoriteEnabledFlags(new boolean[]{isLocalSource, isSupportCollect, isSupportAddDevice, isSupportAddQueue, isMenuEnabled, isMenuDownloadEnabled});
    }

    /**
     * Shows the icon of the playing source from resolveSourceIcon; muzo2 always shows its own
     * default source icon.
     */
    private void updateSourceIcon(DeviceInfoExt deviceInfoExt) {
        if (sourceIcon == null || deviceInfoExt == null) {
            return;
        }

        int resId = resolveSourceIcon(deviceInfoExt);

        if (AppConfig.muzo2) {
            resId = R.drawable.sourcemanage_sourcehome_048_default_muzo2;
        }

        if (resId != R.drawable.icon_source_type_dlna) {
            setSourceIcon(resId);
        } else {
            setSourceIcon(resId);
        }
    }

    /**
     * Chooses the play button image from the device status: the paused image for missing, STOPPED,
     * PAUSED_PLAYBACK and unknown statuses, the playing image for PLAYING, and a frame animation
     * for TRANSITIONING. With rotating covers enabled, STOPPED cancels the rotation (3), PLAYING
     * starts it (1), PAUSED_PLAYBACK pauses it (2), any other status resets it (4), and
     * TRANSITIONING leaves it.
     */
    private void updatePlayStatus(DeviceInfoExt deviceInfoExt) {
        if (AppConfig.muzoEnabled) {
            playButton.setPadding(0, 0, 0, 0);
        }

        if (deviceInfoExt == null || playButton == null) {
            if (AppConfig.muzoEnabled) {
                setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtpaused_main_muzo2);
            } else {
                setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
            }
            return;
        }

        String playerStatus = deviceInfoExt.getDlnaPlayStatus();

        // An empty or missing status shows the paused image and leaves the cover rotation as it
        // is.
        if (playerStatus == null || playerStatus.length() <= 0) {
            if (AppConfig.muzoEnabled) {
                setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtpaused_main_muzo2);
            } else {
                setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
            }
            return;
        }

        // Clears the padding that a TRANSITIONING status may have added in MUZO mode.
        if (AppConfig.muzoEnabled) {
            playButton.setPadding(0, 0, 0, 0);
        }

        if (playerStatus.equals("STOPPED")) {
            if (AppConfig.muzoEnabled) {
                setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtpaused_main_muzo2);
            } else {
                setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
            }

            if (AppConfig.rotateCoverEnabled) {
                updateCoverRotation(3);
            }
        } else if (playerStatus.equals("PLAYING")) {
            // The playing image is chosen by muzo2, while the paused images are chosen by
            // muzoEnabled.
            if (AppConfig.muzo2) {
                setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtplay_main_muzo2);
            } else {
                setPlayButtonIcon(R.drawable.icon_playtrl_lprplay);
            }

            if (AppConfig.rotateCoverEnabled) {
                updateCoverRotation(1);
            }
        } else if (playerStatus.equals("PAUSED_PLAYBACK")) {
            if (AppConfig.muzoEnabled) {
                setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtpaused_main_muzo2);
            } else {
                setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
            }

            if (AppConfig.rotateCoverEnabled) {
                updateCoverRotation(2);
            }
        } else if ((playerStatus.equals("TRANSITIONING"))) {
            // The animation keeps its own background, so the next static image goes through
            // setPlayButtonIcon, which clears it; in MUZO mode the width_12 padding set here is
            // cleared at the top of this method.
            if (AppConfig.muzoEnabled) {
                int paddingPx = WAApplication.appInstance.getResources().getDimensionPixelSize(R.dimen.width_12);
                playButton.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
                playButton.setBackgroundResource(R.drawable.icon_play_transitioning_muzo2);
                AnimationUtils2.playFrameAnimation(R.drawable.play_transitioning_muzo2, playButton);
            } else {
                AnimationUtils2.playFrameAnimation(R.drawable.play_transitioning, playButton);
                playButton.setBackgroundResource(R.drawable.shape_play_transitioning_bg);
            }
        } else {
            if (AppConfig.muzoEnabled) {
                setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtpaused_main_muzo2);
            } else {
                setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
            }

            if (AppConfig.rotateCoverEnabled) {
                updateCoverRotation(4);
            }
        }
    }

    /**
     * Rotation codes: 1 starts, 2 pauses, 3 cancels, 4 resets both circular covers. Only coverMode
     * 0 rotates; the change is posted to uiHandler.
     */
    private void updateCoverRotation(final int rotateState) {
        if (coverMode != 0) {
            return;
        }
        if (uiHandler == null) {
            return;
        }

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (rotateState) {
                    case 1:
                        if (circleThumbnailView != null) {
                            circleThumbnailView.roatateStart();
                        }
                        if (rotateThumbnailView != null) {
                            rotateThumbnailView.roatateStart();
                        }
                        break;
                    case 2:

                        if (circleThumbnailView != null) {
                            circleThumbnailView.roatatePause();
                        }
                        if (rotateThumbnailView != null) {
                            rotateThumbnailView.roatatePause();
                        }
                        break;
                    case 3:

                        if (circleThumbnailView != null) {
                            circleThumbnailView.roatateCancel();
                        }
                        if (rotateThumbnailView != null) {
                            rotateThumbnailView.roatateCancel();
                        }
                        break;
                    case 4:

                        if (circleThumbnailView != null) {
                            circleThumbnailView.resetRoatate();
                        }
                        if (rotateThumbnailView != null) {
                            rotateThumbnailView.resetRoatate();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void onMuteUpdated(DeviceInfoExt deviceInfoExt) {
    }

    /**
     * 部分界面信息需要根据播放源更新显示
     */
    private void updateQualityLabel(DeviceInfoExt deviceInfoExt) {


        // A Tidal track hides the favorite button while keeping its space.
        if (!TextUtils.isEmpty(deviceInfoExt.getDlnaTrackSource()) && deviceInfoExt.getDlnaTrackSource().contains("Tidal")) {
            setFavoriteVisibility(0);
        }

        if (qualityView != null) {
            final DeviceItem did = WAApplication.appInstance.currentDevice;
            // The quality label needs a Tidal track and a device that passes TidalConnectCheck;
            // the sub-source badge is hidden in that case.
            if (did != null && did.devStatus != null && TidalConnectCheck.isSupported(did, false) && deviceInfoExt.getDlnaTrackSource().contains("Tidal")) {
                subSourceIcon.setVisibility(View.GONE);
                qualityView.setVisibility(View.VISIBLE);
                // Quality 0 to 3 map to Normal, High, HIFI and MASTER; any other value shows the
                // label with its earlier text.
                switch (deviceInfoExt.albumInfo.quality) {
                    case 0:
                        qualityView.setText(StringResolver.getString(R.string.new_tidal_Normal));
                        break;
                    case 1:
                        qualityView.setText(StringResolver.getString(R.string.new_tidal_High));
                        break;
                    case 2:
                        qualityView.setText(StringResolver.getString(R.string.new_tidal_HIFI));
                        break;
                    case 3:
                        qualityView.setText("MASTER");
                        break;
                }
            } else {
                qualityView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 更新收藏相关信息
     */
    private void updateFavoriteEnabledByMedium(DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt == null) {
            return;
        }
        // Chooses the favorite enabling by play medium rather than track source. Only the first
        // value of each array reaches favoriteButton: it is enabled only for SONGLIST-LOCAL and
        // SONGLIST-LOCAL_TF media that b_2.l does not accept, and the three network media use
        // their detailed rules.
        String playMedium = deviceInfoExt.getDlnaPlayMedium();

        if (playMedium.equals("AIRPLAY")) {
            setFavoriteEnabledFlags(new boolean[]{false, true, false, true, true, true});
        } else if (playMedium.equals("SONGLIST-LOCAL")) {
            if (b_2.l(deviceInfoExt.getDlnaTrackSource())) {
                setFavoriteEnabledFlags(new boolean[]{false, true, true, true, true, true});
            } else {
                setFavoriteEnabledFlags(new boolean[]{true, true, true, true, true, true});
            }
        } else if (playMedium.equals("SONGLIST-LOCAL_TF")) {
            if (b_2.l(deviceInfoExt.getDlnaTrackSource())) {
                setFavoriteEnabledFlags(new boolean[]{false, true, true, true, true, true});
            } else {
                setFavoriteEnabledFlags(new boolean[]{true, true, true, true, true, true});
            }
        } else if (playMedium.equals("THIRD-DLNA")) {
            setFavoriteEnabledFlags(new boolean[]{false, true, false, false, true, false});
        } else if (playMedium.equals("LINE-IN") || playMedium.equals("BLUETOOTH") || playMedium.equals("OPTICAL") || playMedium.equals("CO_AXIAL")) {
            // Line-in, Bluetooth, optical and coaxial inputs keep the button disabled whether or
            // not media is present.
            if (deviceInfoExt.getDlnaPlayStatus().equals("NO_MEDIA_PRESENT")) {
                setFavoriteEnabledFlags(new boolean[]{false, false, false, false, false, false});
            } else {
                setFavoriteEnabledFlags(new boolean[]{false, false, false, false, true, false});
            }
        } else if (playMedium.trim().toUpperCase().equals("SPOTIFY")) {
            setFavoriteEnabledFlags(new boolean[]{false, true, true, true, true, true});
        } else if (b_2.f(playMedium)) {
            setFavoriteEnabledFlags(new boolean[]{false, true, false, true, true, true});
        } else if (b_2.a(playMedium)) {
            setFavoriteEnabledFlags(new boolean[]{false, true, false, true, true, true});
        } else if (playMedium.equals("ALEXA")) {
            setFavoriteEnabledFlags(new boolean[]{false, false, false, false, true, true});
        } else if (playMedium.equals("ALEXA_PANDORA")) {
            setFavoriteEnabledFlags(new boolean[]{false, true, false, false, true, true});
        } else if (playMedium.equals("SONGLIST-NETWORK")) {// Song
            updateSongFavoriteAvailability(deviceInfoExt);
        } else if (playMedium.equals("RADIO-NETWORK")) {// Radio
            updateRadioFavoriteAvailability(deviceInfoExt);
        } else if (playMedium.equals("STATION-NETWORK")) {// Station
            updateStationFavoriteAvailability(deviceInfoExt);
        } else {
            // An unknown medium disables the button.
            setFavoriteEnabledFlags(new boolean[]{false, false, false, false, false, false});
        }

    }

    /**
     * 更新歌曲信息
     */
    private void updateTrackInfo(DeviceInfoExt deviceInfoExt, String tag) {

        // With no track source and a blank, UNKNOWN or NONE medium, the source icon and favorite
        // button are hidden and the more button disabled; otherwise all three are shown or
        // enabled. A Deezer source hides the favorite button after that.
        if (StringUtils.isBlank(deviceInfoExt.getDlnaTrackSource()) && (StringUtils.isBlank(deviceInfoExt.getDlnaPlayMedium()) || deviceInfoExt.getDlnaPlayMedium().equals("UNKNOWN") || deviceInfoExt.getDlnaPlayMedium().equals("NONE"))) {
            sourceIcon.setVisibility(View.INVISIBLE);
            setFavoriteVisibility(0);
            if (moreButton != null) {
                moreButton.setEnabled(false);
            }
        } else {
            sourceIcon.setVisibility(View.VISIBLE);
            setFavoriteVisibility(1);
            if (moreButton != null) {
                moreButton.setEnabled(true);
            }
        }
        if (deviceInfoExt != null && deviceInfoExt.getDlnaTrackSource().contains("Deezer")) {
            setFavoriteVisibility(0);
        }
        // Missing title text is shown as an empty string.
        if (songNameView != null) {
            String songName = deviceInfoExt.albumInfo.title;
            if (TextUtils.isEmpty(songName)) {
                songName = "";
            }
            songNameView.setText(songName);
        }
        if (singerNameView != null) {
            String artistName = deviceInfoExt.albumInfo.artist;
            // For a b_2.k source in a Chinese locale the singer line shows a fixed skin string
            // instead of the artist.
            if (b_2.k(deviceInfoExt.getDlnaTrackSource()) && LocaleUtil.isChineseLocale()) {
                artistName = SkinResources.getString("playview_tunein");
            }
            singerNameView.setText(artistName);
        }
        updateQualityLabel(deviceInfoExt);
    }

    /**
     * Adds the station as a favorite when it is not one yet, with a toast and the favorited icon
     * on success and a cannot-add toast on failure; an existing favorite asks for confirmation
     * before removal.
     */
    private void toggleFavoriteTrack(String playMedium, AlbumInfo myAlbumInfo) {
        if (!favoriteAction.isStationFavorite(myAlbumInfo)) {
            if (favoriteAction.addStationFavorite(myAlbumInfo)) {
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("playview_The_selected_radio_station_is_added_to_My_Stations_in_TuneIn_"));
                updateFavoriteIcon(1);
            } else {
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("playview_This_song_cannot_be_added_to_Favorites_"));
            }
        } else {
            confirmRemoveFavorite(playMedium, myAlbumInfo, 0);
        }
    }

    /**
     * Sets the source icon from a skinned drawable; ids of zero or below, a missing view and a
     * missing drawable change nothing.
     */
    private void setSourceIcon(int resId) {
        if (resId <= 0) {
            return;
        }
        if (sourceIcon == null) {
            return;
        }
        Drawable decoration = resources.getDrawable(resId);

        if (decoration == null) {
            return;
        }

        decoration = SkinResources.wrapDrawable(decoration);

        if (decoration == null) {
            return;
        }

        if (decoration != null) {
            // The Deezer logo is aligned to the start of the view; every other icon is centered
            // without upscaling.
            if (resId == R.drawable.deezer_logo_big) {
                sourceIcon.setScaleType(ImageView.ScaleType.FIT_START);
            } else {
                sourceIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            sourceIcon.setImageDrawable(decoration);
        }
    }

    /**
     * Shows the favorite icon for a state: -1 uses the muzo2 icon in the disabled color, 0 the f
     * icon tinted with the title color, 1 the p icon untinted. MUZO mode swaps in the muzo2
     * versions of the f and p icons.
     */
    public void updateFavoriteIcon(int favorState) {
        int idRPopnormal = R.drawable.icon_favorite_p;
        int idRSelect = R.drawable.icon_favorite_f;
        if (AppConfig.muzoEnabled) {
            idRPopnormal = R.drawable.icon_favorite_p_muzo2;
            idRSelect = R.drawable.icon_favorite_f_muzo2;
        }
        if (favorState == -1) {
            applyFavoriteIcon(R.drawable.icon_favorite_f_muzo2, -1);
        } else if (favorState == 0) {
            applyFavoriteIcon(idRSelect, 0);
        } else if (favorState == 1) {
            applyFavoriteIcon(idRPopnormal, 1);
        }
    }

    /**
     * Only element 0 is applied: it sets favoriteButton's enabled state, which later selects the
     * disabled icon in updateFavoriteState and gates the Douban like toggle. Null or empty arrays
     * change nothing.
     */
    private void setFavoriteEnabledFlags(boolean[] favorState) {
        if (favorState == null || favorState.length == 0) {
            return;
        }
        for (int i = 0, length = favorState.length; i < length; i++) {
            if (i == 0) {
                favoriteButton.setEnabled(favorState[0]);
            }
        }
    }

    /**
     * Blurs a loaded cover off the main thread and hands the result to showCoverBitmap, which
     * posts the view change to uiHandler.
     */
    class BlurCoverThread extends Thread {
        BlurCoverThread(Bitmap bmp) {
            bitmap = bmp;
        }

        private Bitmap bitmap;

        @Override
        public void run() {

            super.run();
            if (null == bitmap) {
                return;
            }

            if (getActivity() == null) {
                return;
            }

            // A null bitmap or a fragment without an activity ends the thread with no change to
            // the background.
            final Bitmap destBmp = BitmapBlurHelper.blur(bitmap, getActivity());
            showCoverBitmap(destBmp);
        }
    }

    /**
     * Song-more icons are tinted in MUZO mode by applyIconDrawable.
     */
    private void setSongMoreIcon(int resId) {
        applyIconDrawable(resId, songMoreButton);
    }

    /**
     * muzo2 replaces any requested volume icon with its own.
     */
    private void setVolumeIcon(int resId) {
        if (AppConfig.muzo2) {
            resId = R.drawable.new_playview_vol_muzo2;
        }
        applyIconDrawable(resId, volumeBarIcon);
    }

    /**
     * Clears any background left by the TRANSITIONING animation before the new image is set.
     */
    private void setPlayButtonIcon(int resId) {
        if (playButton != null) {
            playButton.setBackground(null);
        }
        applyIconDrawable(resId, playButton);
    }

    /**
     * A master writes the new volume locally to every group member, posts a sync for each member,
     * then sets its own volume. A device that is not a master is skipped while
     * WAApplication.volumeLocked is true.
     */
    private void setDeviceVolume(int perVolume) {
        DeviceItem did = getCurrentDevice();

        if (did == null) {
            return;
        }

        DeviceService deviceService = WAApplication.appInstance.getPlayController();
        did.devInfoExt.getDlnaCurrentVolume();

        // A master writes the new value locally for each member before posting syncs, so UI reads
        // of member volumes see it at once.
        if (did.pendSlave.equals("master")) {
            for (final DeviceItem item : DeviceGroupManager.getInstance().getGroupMembers(did.uuid)) {
                item.devInfoExt.getDlnaCurrentVolume();
                item.devInfoExt.setDlnaCurrentVolumeByLocal(perVolume);

                // Each sync runs later on uiHandler's thread, after this method returns when it is
                // called on that thread. Example: volume 40 with two members sets both to 40
                // locally, posts two syncs, then sets the master to 40.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        GroupVolumeSync.syncVolume(did, item, perVolume);
                    }
                });
            }
            did.devInfoExt.setDlnaCurrentVolumeByLocal(perVolume);
            if (deviceService != null) {
                deviceService.setVolume(perVolume);
            }
        } else {
            // A non-master device sends nothing while volumeLocked is set; the local value is also
            // left unchanged.
            if (WAApplication.appInstance.volumeLocked == false) {
                did.devInfoExt.setDlnaCurrentVolumeByLocal(perVolume);
                if (deviceService != null) {
                    deviceService.setVolume(perVolume);
                }
            }
        }
    }

    /**
     * Loads a skinned icon into the image view; in MUZO mode the song-more button is tinted as well.
     *
     * @param resId
     * @param imageView
     */
    private void applyIconDrawable(int resId, ImageView imageView) {

        if (resId <= 0) {
            return;
        }
        if (imageView == null) {
            return;
        }
        Drawable decoration = resources.getDrawable(resId);

        if (decoration == null) {
            return;
        }

        decoration = SkinResources.wrapDrawable(decoration);

        if (decoration == null) {
            return;
        }

        // A disabled song-more button uses buttonGradientEnd as the first color of its tint.
        if (AppConfig.muzoEnabled && imageView == songMoreButton) {
            int startColor = ThemeColors.accentColor;
            int endColor = ThemeColors.accentEndColor;
            if (!imageView.isEnabled()) {
                startColor = ThemeColors.buttonGradientEnd;
            }

            ColorStateList stateList = SkinResources.createColorStateList(startColor, endColor);
            if (stateList != null) {
                decoration = SkinResources.tintDrawable(decoration, stateList);
            }
        }
        if (decoration != null) {
            imageView.setImageDrawable(decoration);
        }

    }

    /**
     * Despite taking any resource id, it always draws on favoriteButton: state -1 tints with
     * disabledColor, 0 with titleColor, and any other state keeps the drawable's own colors.
     */
    private void applyVolumeIcon(int resId, int favorState) {

        if (resId <= 0) {
            return;
        }
        Drawable decoration = resources.getDrawable(resId);

        if (decoration == null) {
            return;
        }

        decoration = SkinResources.wrapDrawable(decoration);

        if (decoration == null) {
            return;
        }

        // -1 marks no tint color chosen.
        int colorDefaultNormal = -1;

        if (favorState == -1) {
            colorDefaultNormal = ThemeColors.disabledColor;
        } else if (favorState == 0) {
            colorDefaultNormal = ThemeColors.titleColor;
        }

        if (colorDefaultNormal != -1) {
            decoration = SkinResources.tintDrawable(WAApplication.appInstance, decoration, colorDefaultNormal);
        }
        if (decoration != null) {
            favoriteButton.setImageDrawable(decoration);
        }

    }

    // Toggles the vTuner favorite of a station: removes it when it is already in the favorite list, adds it otherwise.
    class VTunerTokenCallback implements RequestCallback {
        /**
         * Read through a weak reference when the favorites list arrives; if it has been cleared,
         * no favorite change is requested.
         */
        private WeakReference<LPRPlayControlFragment> ref_playControlFragment;
        /**
         * Station id compared with each returned station's StationId.
         */
        private long song_id = -1;
        private String playMedium = "";

        VTunerTokenCallback(LPRPlayControlFragment playControlFragment, long song_id, String playMedium) {
            ref_playControlFragment = new WeakReference<LPRPlayControlFragment>(playControlFragment);
            this.song_id = song_id;
            this.playMedium = playMedium;
        }

        @Override
        public void onFailure(Throwable t) {
            // A failed login closes the wait dialog and shows the not-favorited icon.
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            postFavoriteIcon(false);
        }

        @Override
        public void onSuccess() {
            TrackListCallback getVTunerTrackListCallback = new TrackListCallback() {
                @Override
                public void onFailure(Throwable t) {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                    postFavoriteIcon(false);
                }

                @Override
                public void onSuccess(List<VTunerBaseItem> items) {
                    // Scans the favorites list for a Station item with this id; the first match
                    // ends the scan.
                    LPRPlayControlFragment playControlFragment = ref_playControlFragment.get();
                    int size = items.size();
                    boolean vTunerStation = false;

                    for (int i = 0; i < size; i++) {
                        VTunerBaseItem item = items.get(i);
                        // Only items of type Station are cast and compared.
                        if (item.ItemType.equals("Station")) {
                            VTunerStationItem vTunerStationItem = (VTunerStationItem) item;
                            if (vTunerStationItem.StationId == song_id) {
                                vTunerStation = true;
                                break;
                            }
                        }
                    }

                    // A match removes the station through handleFavoriteByType with no album info;
                    // otherwise the station is added.
                    if (playControlFragment != null) {
                        if (vTunerStation) {
                            playControlFragment.handleFavoriteByType(playMedium, null, song_id);
                        } else {
                            playControlFragment.addSongFavorite(song_id);
                        }
                    }
                }
            };

            // The favorites list is requested after login, with the mac parameter from
            // VTunerTokerItem.
            RequestHelper.requestList(VTunerUrlConfig.getFavoritesUrl() + "&mac=" + VTunerTokerItem.getInstance().vTuner_initialize(), getVTunerTrackListCallback);
        }

    }

    /**
     * Maps the track source to a source icon; the first matching test wins, a null source gives
     * the DLNA icon, and an unmatched non-empty source keeps the DLNA icon.
     */
    private int resolveSourceIcon(DeviceInfoExt deviceInfoExt) {
        String playMedium = deviceInfoExt.getDlnaTrackSource();
        String dlnaPlayMedium = deviceInfoExt.getDlnaPlayMedium();
        int resId = R.drawable.icon_source_type_dlna;
        if (playMedium == null) {
            return R.drawable.icon_source_type_dlna;
        }

        // Source names are mostly matched as substrings; RadioNet is matched whole, ignoring case.
        if (playMedium.contains("_RemoteLocal") == true) {
            resId = R.drawable.icon_source_type_phone;
        } else if (playMedium.contains("USBDiskQueue") == true) {
            resId = R.drawable.icon_source_type_usb;
        } else if (playMedium.contains("MyFavouriteQueue") == true) {
            resId = R.drawable.icon_source_type_dlna;
        } else if (playMedium.equalsIgnoreCase("RadioNet")) {
            resId = R.drawable.sourcemanage_sourcehome_025_selected;
        } else if (playMedium.contains(org.teleal.cling.c.a.a.z.a.c) || playMedium.contains(org.teleal.cling.c.a.a.z.a.d)) {
            resId = R.drawable.sourcemanage_sourcehome_004_selected;
        } else if (playMedium.contains("TuneIn")) {
            resId = R.drawable.sourcemanage_sourcehome_006_selected;
        } else if (playMedium.contains("vTuner")) {
            resId = R.drawable.sourcemanage_sourcehome_018_selected;
        } else if (playMedium.contains("Douban")) {
            resId = R.drawable.sourcemanage_sourcehome_007_selected;
        } else if (playMedium.contains("Pandora")) {
            // A Pandora source played through the ALEXA_PANDORA medium gets its own icon.
            resId = R.drawable.sourcemanage_sourcehome_005_selected;
            if (dlnaPlayMedium != null) {
                if (dlnaPlayMedium.toUpperCase().equals("ALEXA_PANDORA")) {
                    resId = R.drawable.sourcemanage_sourcehome_pandora_026;
                }
            }
        } else if (playMedium.contains("Ximalaya")) {
            resId = R.drawable.sourcemanage_sourcehome_009_selected;
        } else if (playMedium.toUpperCase().contains("SPOTIFY")) {
            resId = R.drawable.spotify_logo;
        } else if (playMedium.contains("iHeartRadio")) {
            resId = R.drawable.sourcemanage_sourcehome_008_selected;
        } else if (b_2.f(playMedium)) {
            resId = R.drawable.sourcemanage_sourcehome_012_selected;
        } else if (playMedium.contains("Qingtingfm")) {
            resId = R.drawable.sourcemanage_sourcehome_011_selected;
        } else if (playMedium.contains("QPLAY")) {
            resId = R.drawable.sourcemanage_sourcehome_012_selected;
        } else if (playMedium.contains("QQFM")) {
            resId = R.drawable.sourcemanage_sourcehome_015_selected;
        } else if (playMedium.contains("Tidal")) {
            resId = R.drawable.sourcemanage_sourcehome_013_selected;
        } else if (playMedium.contains("Rhapsody")) {
            resId = R.drawable.sourcemanage_sourcehome_016_selected;
        } else if (playMedium.contains("AldiLife")) {
            resId = R.drawable.sourcemanage_sourcehome_aldi_selected;
        } else if (playMedium.contains("Qobuz")) {
            resId = R.drawable.sourcemanage_sourcehome_022_selected;
        } else if (playMedium.contains("Deezer")) {
            resId = R.drawable.deezer_logo_big;
        } else if (playMedium.contains("Zentalia Radio")) {
            resId = R.drawable.sourcemanage_sourcehome_048_default;
        } else if (playMedium.contains("Prime")) {
            resId = R.drawable.prime_music_icon;
        } else if (playMedium.trim().length() == 0) {
            if (dlnaPlayMedium.equals("AIRPLAY")) {
                resId = R.drawable.icon_source_type_airplay;
            } else if (dlnaPlayMedium.equals("BLUETOOTH")) {
                resId = R.drawable.icon_source_type_bt;
            } else if (dlnaPlayMedium.equals("LINE-IN")) {
                resId = R.drawable.icon_source_type_line_in;
            } else if (dlnaPlayMedium.equals("SECORD_LINEIN")) {
                resId = R.drawable.sourcemanage_sourcehome_linein2_selected;
                if (AppConfig.muzoEnabled) {
                    resId = R.drawable.sourcemanage_sourcehome_linein2_selected_muzo2;
                }
            } else if (dlnaPlayMedium.toUpperCase().equals("FM")) {
                resId = R.drawable.sourcemanage_sourcehome_radio_selected;
            } else if (dlnaPlayMedium.equals("SONGLIST-LOCAL_TF")) {
                resId = R.drawable.icon_source_type_usb;
            } else if (dlnaPlayMedium.equals("OPTICAL")) {
                resId = R.drawable.icon_source_type_optical;
            } else if (dlnaPlayMedium.toUpperCase().equals("UDISK")) {
                resId = R.drawable.icon_source_type_usb;
            } else if (dlnaPlayMedium.toUpperCase().equals("EXTERNAL_TFCARD")) {
                resId = R.drawable.icon_menu_tf_pressed;
            } else if (dlnaPlayMedium.toUpperCase().equals("EXTERNAL_USB")) {
                resId = R.drawable.icon_source_type_usb;
            } else if (dlnaPlayMedium.toUpperCase().equals("SPOTIFY")) {
                resId = R.drawable.spotify_logo;
            } else if (b_2.a(dlnaPlayMedium)) {
                resId = R.drawable.icon_source_type_alirpc;
            } else if (dlnaPlayMedium.toUpperCase().equals("ALEXA_PANDORA")) {
                resId = R.drawable.sourcemanage_sourcehome_pandora_026;
            } else if (dlnaPlayMedium.toUpperCase().equals("RCA".toUpperCase())) {
                resId = R.drawable.icon_menu_rcaf;
                if (AppConfig.muzoEnabled) {
                    resId = R.drawable.icon_menu_rcaf_muzo2;
                }
            } else if (dlnaPlayMedium.toUpperCase().equals("CO_AXIAL")) {
                resId = R.drawable.sourcemanage_sourcehome_037_selected;
            } else if (dlnaPlayMedium.toUpperCase().equals("XLR".toUpperCase())) {
                resId = R.drawable.sourcemanage_sourcehome_035_selected;
            } else if (dlnaPlayMedium.toUpperCase().equals("HDMI".toUpperCase())) {
                resId = R.drawable.sourcemanage_sourcehome_043_selected;
            } else if (dlnaPlayMedium.toUpperCase().equals("CD".toUpperCase())) {
                resId = R.drawable.sourcemanage_sourcehome_047_selected;
            }
        }
        return resId;
    }

    /**
     * Removes the album from station favorites and shows the not-favorited icon; it is the TuneIn
     * branch of handleFavoriteByType.
     */
    private void addStationFavorite(final AlbumInfo myAlbumInfo) {
        favoriteAction.removeStationFavorite(myAlbumInfo);
        updateFavoriteIcon(0);
    }

    /**
     * Carries out a confirmed removal by source, in the same order of tests as handleFavoriteClick
     * apart from b_2.d: b_2.h and any other source remove the album favorite, Douban sends an
     * unlike, TuneIn removes the station favorite, and vTuner removes by song_id. The Douban path
     * casts the album info and needs DoubanAlbumInfo.
     */
    private void handleFavoriteByType(final String playMedium, final AlbumInfo myAlbumInfo, final long song_id) {
        if (b_2.h(playMedium)) {
            likeStation(myAlbumInfo);
        }
        //Doubanstation
        else if (b_2.b(playMedium)) {
            unlikeDoubanSong((DoubanAlbumInfo) myAlbumInfo);
        }
        //TuneIn
        else if (b_2.k(playMedium)) {
            addStationFavorite(myAlbumInfo);
        }
        //vTuner
        else if (b_2.o(playMedium)) {
            removeSongFavorite(song_id);
        } else {
            likeStation(myAlbumInfo);

        }
    }

    /**
     * Asks before removing a favorite: a b_2.k source names the station title in the message, any
     * other shows a generic removal message. Only Confirm removes.
     */
    final void confirmRemoveFavorite(final String playMedium, final AlbumInfo myAlbumInfo, final long song_id) {
        final ConfirmDialog2 confirmDialog = new ConfirmDialog2(getContext());

        if (b_2.k(playMedium)) {
            confirmDialog.setMessage(SkinResources.getString("playview_Confirm_to_cancel_collection_of_stations") + ": " + myAlbumInfo.title);
        } else {
            confirmDialog.setMessage(SkinResources.getString("playview_Remove_from_the_list_"));
        }

        confirmDialog.setMessageColor(WAApplication.appInstance.getResources().getColor(R.color.black));
        confirmDialog.setButtonTexts(SkinResources.getString("playview_Cancel"), SkinResources.getString("devicelist_Confirm"));
        confirmDialog.setCallback(new ConfirmDialog2.ConfirmDialogCallback() {
            @Override
            public void onCancel(Dialog dialog) {
                // Cancel closes the dialog and hides any wait dialog.
                confirmDialog.dismiss();
                WAApplication.appInstance.showLoading(getActivity(), false, SkinResources.getString("playview_Please_wait"));
            }

            @Override
            public void onConfirm(Dialog dialog) {
                confirmDialog.dismiss();
                handleFavoriteByType(playMedium, myAlbumInfo, song_id);
            }
        });
        confirmDialog.show();
    }

    /**
     * Removes the album from the local favorites and shows the not-favorited icon.
     */
    private void likeStation(final AlbumInfo myAlbumInfo) {
        favoriteAction.removeFavorite(myAlbumInfo);
        updateFavoriteIcon(0);
    }

    /**
     * Sends an unlike for the Douban song and shows a wait dialog until the callback arrives or
     * the 30 s fallback closes it.
     */
    private void unlikeDoubanSong(DoubanAlbumInfo myAlbumInfo) {
        DoubanLikeApi doubanLikeApi = new DoubanLikeApi();
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("playview_Please_wait"));

        // A fallback closes the progress dialog after 30 s if no callback arrives. Either callback
        // removes only this fallback from uiHandler.
        final Runnable hideLoading = new Runnable() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        };
        uiHandler.postDelayed(hideLoading, 30 * 1000);
        doubanLikeApi.sendAction(myAlbumInfo.SongID, "unlike_song", new DoubanLikeApi.DoubanLikeCallback() {

            @Override
            public void onFailure(Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                if (uiHandler != null) {
                    uiHandler.removeCallbacks(hideLoading);
                }
                // Failure restores the liked icon, since the song is still liked.
                updateFavoriteIcon(1);
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("playview_This_song_cannot_be_added_to_Favorites_"));
            }

            @Override
            public void onSuccess() {

                if (getActivity() == null) {
                    return;
                }

                WAApplication.appInstance.showLoading(getActivity(), false, null);
                if (uiHandler != null) {
                    uiHandler.removeCallbacks(hideLoading);
                }
                if (uiHandler != null) {
                    // Success shows the not-liked icon through uiHandler.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateFavoriteIcon(0);
                        }
                    });
                }
            }
        });

    }

    /**
     * Logs in, then removes the vTuner favorite by song id. Either failure shows a toast, and
     * every path closes the wait dialog and shows the not-favorited icon.
     */
    private void removeSongFavorite(final long song_id) {
        RequestCallback iRequestCallback = new RequestCallback() {
            @Override
            public void onFailure(Throwable t) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                postFavoriteIcon(false);
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("playview_This_song_cannot_be_added_to_Favorites_"));
            }

            @Override
            public void onSuccess() {
                RequestCallback requestCallback = new RequestCallback() {
                    @Override
                    public void onFailure(Throwable t) {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                        postFavoriteIcon(false);
                        WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("playview_This_song_cannot_be_added_to_Favorites_"));
                    }

                    @Override
                    public void onSuccess() {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                        postFavoriteIcon(false);
                    }
                };
                RequestHelper.removeFavorite(song_id, requestCallback);
            }
        };
        RequestHelper.login(iRequestCallback);
    }

    /**
     * Logs in, then adds the vTuner favorite by song id. Success shows a collected toast and the
     * favorited icon; either failure shows a cannot-add toast and the not-favorited icon.
     */
    void addSongFavorite(final long song_id) {
        RequestCallback iRequestCallback = new RequestCallback() {
            @Override
            public void onFailure(Throwable t) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("playview_This_song_cannot_be_added_to_Favorites_"));
                postFavoriteIcon(false);
            }

            @Override
            public void onSuccess() {
                RequestCallback requestCallback = new RequestCallback() {
                    @Override
                    public void onFailure(Throwable t) {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                        postFavoriteIcon(false);
                        WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("playview_This_song_cannot_be_added_to_Favorites_"));
                    }

                    @Override
                    public void onSuccess() {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                        WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("playview_collect_success"));
                        postFavoriteIcon(true);
                    }
                };
                RequestHelper.addFavorite(song_id, requestCallback);
            }
        };
        RequestHelper.login(iRequestCallback);
    }

    /**
     * Logs in and fetches the vTuner favorites list to decide the icon for the current station;
     * any failure shows the not-favorited icon.
     */
    private void checkVTunerStationFavorite(String playMedium, final long song_id) {
        RequestCallback iRequestCallback = new RequestCallback() {
            @Override
            public void onFailure(Throwable t) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                postFavoriteIcon(false);
            }

            @Override
            public void onSuccess() {
                TrackListCallback trackListCallback = new TrackListCallback() {
                    @Override
                    public void onFailure(Throwable t) {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                        postFavoriteIcon(false);
                    }

                    @Override
                    public void onSuccess(List<VTunerBaseItem> items) {
                        int size = items.size();
                        boolean vTunerStation = false;

                        for (int i = 0; i < size; i++) {
                            VTunerBaseItem item = items.get(i);
                            // The type check runs first, so only Station items are cast.
                            if (item.ItemType.equals("Station") && ((VTunerStationItem) item).StationId == song_id) {
                                vTunerStation = true;
                                break;
                            }
                        }

                        postFavoriteIcon(vTunerStation);
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    }
                };
                RequestHelper.requestList(VTunerUrlConfig.getFavoritesUrl() + "&mac=" + VTunerTokerItem.getInstance().vTuner_initialize(), trackListCallback);
            }
        };
        RequestHelper.login(iRequestCallback);
    }

    /**
     * Posts a favorite icon change to uiHandler: true shows the favorited p icon, false the
     * not-favorited f icon, using MUZO versions in MUZO mode.
     */
    void postFavoriteIcon(final boolean isVTunerStation) {
        if (uiHandler == null) {
            return;
        }
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                int idRPopnormal = R.drawable.icon_favorite_p;
                int idRSelect = R.drawable.icon_favorite_f;
                if (AppConfig.muzoEnabled) {
                    idRPopnormal = R.drawable.icon_favorite_p_muzo2;
                    idRSelect = R.drawable.icon_favorite_f_muzo2;
                }
                if (isVTunerStation) {
                    applyFavoriteIcon(idRPopnormal, 1);
                } else {
                    applyFavoriteIcon(idRSelect, 0);
                }
            }
        });
    }

    /**
     * Starts the vTuner toggle: VTunerTokenCallback runs after login, checks the favorites list,
     * and then adds or removes the station.
     */
    private void requestVTunerStation(String playMedium, final long song_id) {
        RequestCallback iRequestCallback = new VTunerTokenCallback(this, song_id, playMedium);
        RequestHelper.login(iRequestCallback);

    }


    /**
     * Ids of zero or below are ignored; the icon and its state tint go to favoriteButton.
     */
    private void applyFavoriteIcon(int resId, int favorState) {
        if (resId <= 0) {
            return;
        }
        applyVolumeIcon(resId, favorState);
    }

    /**
     * Colors the background from the cover bitmap. Palette generates asynchronously and the result
     * arrives later on the main thread.
     */
    public void applyBitmapPalette(Bitmap bmp) {
        androidx.palette.graphics.Palette.from(bmp).generate(palette -> {
            androidx.palette.graphics.Palette.Swatch muted = palette.getVibrantSwatch();
            androidx.palette.graphics.Palette.Swatch darkVibrant = palette.getDarkVibrantSwatch();
            androidx.palette.graphics.Palette.Swatch lightVibrant = palette.getLightVibrantSwatch();
            androidx.palette.graphics.Palette.Swatch vibrant = palette.getMutedSwatch();
            // Swatches are tried in the order vibrant, dark vibrant, light vibrant, muted; with
            // none, the secondary text color is used.
            int topColor = -1;

            if (muted != null) {
                topColor = muted.getRgb();
            } else if (darkVibrant != null) {
                topColor = darkVibrant.getRgb();
            } else if (lightVibrant != null) {
                topColor = lightVibrant.getRgb();
            } else if (vibrant != null) {
                topColor = vibrant.getRgb();
            }

            if (topColor != -1) {
                if (shadowView != null) {
                    shadowView.setBackgroundColor(topColor);
                }
            } else {
                if (shadowView != null) {
                    shadowView.setBackgroundColor(ThemeColors.secondaryTextColor);
                }
            }

            // The percent overlay image is set whether or not a swatch was found.
            if (shadowPercentView != null) {
                shadowPercentView.setImageResource(R.drawable.play_vew_shadow_percent);
            }
        });
    }

    /**
     * Adds the album as a favorite when it is not one yet, with a collected toast and the
     * favorited icon on success and a cannot-add toast on failure; an existing favorite asks for
     * confirmation before removal.
     */
    private void toggleFavoriteAlbum(String playMedium, AlbumInfo myAlbumInfo) {
        if (!favoriteAction.isFavorite(myAlbumInfo)) {
            if (favoriteAction.addFavorite(myAlbumInfo)) {
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("playview_collect_success"));
                updateFavoriteIcon(1);
            } else {
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("playview_This_song_cannot_be_added_to_Favorites_"));
            }
        } else {
            confirmRemoveFavorite(playMedium, myAlbumInfo, 0);
        }
    }

    /**
     * Sends a like for the Douban song and shows a wait dialog until the callback arrives or the
     * 30 s fallback closes it.
     */
    private void likeDoubanSong(DoubanAlbumInfo myAlbumInfo) {
        DoubanLikeApi doubanLikeApi = new DoubanLikeApi();
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("playview_Please_wait"));

        // A fallback closes the progress dialog after 30 s if no callback arrives. Either callback
        // removes only this fallback from uiHandler.
        final Runnable hideLoading = new Runnable() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        };
        uiHandler.postDelayed(hideLoading, 30 * 1000);
        doubanLikeApi.sendAction(myAlbumInfo.SongID, "like_song", new DoubanLikeApi.DoubanLikeCallback() {

            @Override
            public void onFailure(Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                if (uiHandler != null) {
                    uiHandler.removeCallbacks(hideLoading);
                }
                // Failure keeps the not-liked icon and shows a cannot-add toast.
                updateFavoriteIcon(0);
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("playview_This_song_cannot_be_added_to_Favorites_"));
            }

            @Override
            public void onSuccess() {

                if (getActivity() == null) {
                    return;
                }

                WAApplication.appInstance.showLoading(getActivity(), false, null);
                if (uiHandler != null) {
                    uiHandler.removeCallbacks(hideLoading);
                }
                if (uiHandler != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateFavoriteIcon(1);
                            WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("playview_collect_success"));
                        }
                    });

                }
            }
        });

    }

    /**
     * Sets the background from a blurred bitmap or, for null, from the launch image, then reports
     * the bitmap as album art. It may be called from BlurCoverThread, so the view change is posted
     * to uiHandler.
     */
    private void showCoverBitmap(final Bitmap bitmap) {
        if (getActivity() == null) {
            return;
        }

        if (uiHandler == null || shadowView == null) {
            return;
        }

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                int launchImgResId = getLaunchImageResId();
                if (bitmap == null) {
                    CoverLoader.load(shadowView, getActivity(), launchImgResId);
                } else {
                    shadowView.setImageBitmap(bitmap);
                }
            }
        });
        // updateAlbumArt runs on the calling thread, while the posted image change runs later.
        updateAlbumArt(bitmap);
    }

    /**
     * Saves the bitmap as the album bitmap and posts it into the target view, or the source's
     * default cover for null. A null target or a detached fragment changes nothing.
     */
    private void setCoverImage(final Bitmap bmp, final ImageView target) {
        if (target == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        // The album bitmap is saved before the view changes, null included.
        saveAlbumBitmap(bmp);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                int defCoverResId = getDefaultCoverResId();

                if (bmp == null) {
                    CoverLoader.load(target, getActivity(), defCoverResId);
                } else {
                    target.setImageBitmap(bmp);
                }
            }
        });
    }

}
