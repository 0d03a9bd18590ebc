package com.galsaza.action.tuneIn;

import static config.AppConfig.bTuneInNew;
import static config.AppConfig.isMuzo2New;
import static config.AppConfig.useAltProgressColor;
import static config.AppConfig.globalActivityEnabled;
import static config.AppConfig.usePaletteCover;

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
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zentalia.tuneIn.control.FavoriteManager;
import com.zentalia.tuneIn.util.AccountManager;
import com.zentalia.tuneIn.util.ItemNavigator;
import com.zentalia.tuneIn.data.TuneInObservable;
import com.zentalia.tuneIn.view.page.favorite.FavoriteListener;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.action.ActionInitializer;
import com.galsaza.action.GroupVolumeSync;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DlnaPlayerStatus;
import com.galsaza.model.albuminfo.AlbumInfoManager;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.service.DeviceService;
import com.galsaza.service.delayvolume.DelayVolumeListener;
import com.galsaza.service.delayvolume.DelayVolumeSeekListener;
import com.galsaza.service.delayvolume.DelayedTimer;
import com.galsaza.utils.AnimationUtils2;
import com.galsaza.utils.GroupVolumeUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dialog.DlgOperateGroupDevice;
import com.galsaza.view.dialog.MoreOperateDialog;
import com.galsaza.view.pagesmsccenter.BasePlayView;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.cover.CoverLoader;
import com.galsaza.view.pagesmsccontent.globalactivity.FragGlobalActivity;
import com.zalsabex.SkinResources;
import com.views.view.blur.BitmapBlurHelper;
import androidx.palette.graphics.Palette;
import config.ThemeColors;

import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class TuneInPlayControlFragment extends BasePlayView implements Observer, FavoriteListener {
    private static String tag = "TuneInPlayControlFragment";
    private Button stopButton;
    private ImageView backButton;
    private TextView songNameView;
    private ImageView shadowImage;
    private ImageView shadowPercentImage;
    private TextView singerNameView;
    private TextView titleView;
    private ImageView deviceListButton;
    private ImageView menuButton;
    private TextView remainingTimeView;
    private TextView tickTimeView;
    private TextView totalTimeView;
    private SeekBar volumeSeekBar;
    private SeekBar progressSeekBar;
    private LinearLayout contentLayout;
    private Button backwardButton;
    private Button forwardButton;
    private ImageView playButton;
    private ImageView volumeBarImage;
    private ImageView favoriteButton;
    private ImageView moreButton;

    private View rootView;
    MoreOperateDialog morePopup;
    private boolean coverBlurEnabled = true;

    private ImageView coverImage = null;
    /*用于设置颜色*/
    Resources resources = null;
    private static String shadowTag = "shadow_tag";

    Handler handler;
    boolean receiverRegistered;
    BroadcastReceiver receiver;
    private boolean isLive;
    private boolean refreshProgressEnabled = true;

    private FavoriteManager favoriteManager;

    private DelayedTimer backwardTimer;
    private DelayedTimer forwardTimer;
    private DelayedTimer favoriteTimer;
    private void toggleFavorite() {
        DeviceItem deviceItem = getCurrentDevice();
        if (deviceItem == null) {
            AppLogger.debug("FAVORITES_TAG", "\u6ca1\u6709\u83b7\u53d6\u5230\u5f53\u524d\u8bbe\u5907");
            return;
        }
        DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;
        if (deviceInfoExt == null) {
            AppLogger.debug("FAVORITES_TAG", "\u6ca1\u6709\u83b7\u53d6\u5230\u5f53\u524d\u64ad\u653e\u4fe1\u606f");
            return;
        }
        AlbumInfo albumInfo = deviceInfoExt.albumInfo;
        if (albumInfo.tuneIn_songid == null) {
            return;
        }
        String isfollowing = albumInfo.isFollowing;
        boolean isCollected = isfollowing != null && isfollowing.equals("1");
        AppLogger.debug("FAVORITES_TAGss", "isfollowing=" + isCollected);

        if (isCollected) {
            favoriteManager.removeFavorite(deviceInfoExt.albumInfo.tuneIn_songid);
        } else {
            favoriteManager.addFavorite(deviceInfoExt.albumInfo.tuneIn_songid);
        }
    }

    /**
     * Jumps 30 units ahead in the seek bar's own units, the same as getDlnaTickTime, clamped to
     * the maximum. For example, progress 100 with max 120 becomes 120, which triggers skipNext
     * instead of a seek.
     */
    private void seekForward() {
        DeviceItem pDeviceItem = getCurrentDevice();
        if (pDeviceItem == null) {
            return;
        }
        DeviceInfoExt pDevInfo = pDeviceItem.devInfoExt;

        DeviceInfoExt deviceInfoExt = pDevInfo;
        if (deviceInfoExt == null) {
            return;
        }

        // While the player is TRANSITIONING, a press only goes through once forwardTimer (4000)
        // reports isValidate(). This throttles repeated presses.
        if (deviceInfoExt.getDlnaPlayStatus().equals("TRANSITIONING")) {
            if (!forwardTimer.isValidate()) {
                return;
            }
        }

        // Restarts the timers whose isValidate() gates tick handling in the receiver and in
        // update(). Device progress then does not immediately overwrite the local jump.
        deviceInfoExt.mProgressDelayedTimer.updateStartTime();
        deviceInfoExt.mProgressAutoDelayedTimer.updateStartTime();
        deviceInfoExt.mProgressAutoDelayedTimer.setRefreshTime(false);
        deviceInfoExt.mProgressDelayedTimer.updateStartTime();
        deviceInfoExt.mProgressDelayedTimer.setRefreshTime(false);
        forwardTimer.updateStartTime();
        int progress = progressSeekBar.getProgress();
        progress += 30;
        if (progress > progressSeekBar.getMax()) {
            progress = progressSeekBar.getMax();
        }

        try {
            DeviceService ds = WAApplication.appInstance.getPlayController();
            if (ds != null) {
                // Reaching the end of a nonzero track skips to the next item instead of seeking;
                // at max 0 the seek goes to 0.
                if (progress >= progressSeekBar.getMax() && progress != 0) {
                    ds.next();
                } else {
                    ds.seek(progress);
                }

                ds.holdStatus();
                ds.releaseStatus();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            setRefreshProgress(true);
            updateTickTime(progress);
            deviceInfoExt.setDlnaTickTimeByLocal(progress);
        }
    }

    /**
     * Sets the expected status locally right away. STOPPED becomes PLAYING via openSearchUrl,
     * PLAYING becomes PAUSED_PLAYBACK, and PAUSED_PLAYBACK resumes. Any other status is written
     * back unchanged.
     */
    private void togglePlayPause() {
        DeviceItem pDeviceItem = getCurrentDevice();
        if (pDeviceItem == null) {
            return;
        }
        DeviceInfoExt pDevInfo = pDeviceItem.devInfoExt;

        DeviceInfoExt deviceInfoExt = pDevInfo;
        if (deviceInfoExt == null) {
            return;
        }

        deviceInfoExt.mPausePlayDelayedTimer.updateStartTime();
        String playStatus = deviceInfoExt.getDlnaPlayStatus();
        String sTrackSource = deviceInfoExt.getDlnaTrackSource();

        if (playStatus.equals("STOPPED")) {
            openSearchUrl(deviceInfoExt);
            playStatus = "PLAYING";

        } else if (playStatus.equals("PLAYING")) {
            WAApplication.appInstance.getPlayController().pause();
            playStatus = "PAUSED_PLAYBACK";


        } else if (playStatus.equals("PAUSED_PLAYBACK")) {
            WAApplication.appInstance.getPlayController().play();
            // For a "Prime" track source the local status stays PAUSED_PLAYBACK after resume,
            // until the device reports otherwise.
            if (!sTrackSource.equals("Prime")) {
                playStatus = "PLAYING";
            }
        }

        deviceInfoExt.setDlnaPlayStatusByLocal(playStatus);
        updatePlayStatus(deviceInfoExt);
    }

    /**
     * Jumps 30 units back, floored at 0. For example, 100 becomes 70 and 20 becomes 0.
     */
    private void seekBackward() {
        DeviceItem pDeviceItem = getCurrentDevice();
        if (pDeviceItem == null) {
            return;
        }
        DeviceInfoExt pDevInfo = pDeviceItem.devInfoExt;
        DeviceInfoExt deviceInfoExt = pDevInfo;
        if (deviceInfoExt == null) {
            return;
        }

        // The timers are restarted here before the transition check, so they restart even when the
        // check below returns.
        deviceInfoExt.mProgressDelayedTimer.updateStartTime();
        deviceInfoExt.mProgressAutoDelayedTimer.updateStartTime();
        deviceInfoExt.mProgressAutoDelayedTimer.setRefreshTime(false);
        deviceInfoExt.mProgressDelayedTimer.updateStartTime();
        deviceInfoExt.mProgressDelayedTimer.setRefreshTime(false);
        // While TRANSITIONING, a press only proceeds once backwardTimer (4000) is valid.
        if (!backwardTimer.isValidate()) {
            if (deviceInfoExt.getDlnaPlayStatus().equals("TRANSITIONING")) {
                return;
            }
        }
        backwardTimer.updateStartTime();
        int progress = progressSeekBar.getProgress();
        if (progress > 30) {
            progress -= 30;
        } else {
            progress = 0;
        }


        try {
            DeviceService ds = WAApplication.appInstance.getPlayController();
            if (ds != null) {
                if (progress == progressSeekBar.getMax() && progress != 0) {
                    ds.next();
                } else {
                    ds.seek(progress);
                }

                ds.holdStatus();
                ds.releaseStatus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            setRefreshProgress(true);
            updateTickTime(progress);
            deviceInfoExt.setDlnaTickTimeByLocal(progress);
        }
    }

    /**
     * Only the muzo2 layout has a swipe-to-close gesture. An array holds the touch-down point
     * because the lambda can only capture effectively final locals.
     */
    private void setupSwipeGesture() {
        if (!config.AppConfig.muzo2) {
            return;
        }
        if (contentLayout == null) return;
        float[] downPos = new float[2];
        contentLayout.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downPos[0] = event.getX();
                    downPos[1] = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getX() - downPos[0];
                    float dy = event.getY() - downPos[1];
                    // A mostly vertical downward drag closes the activity: horizontal drift under
                    // 50 px and downward travel over 80 px. For example, a drag from (100,200) to
                    // (120,300) gives dx 20 and dy 100, which closes the screen.
                    if (Math.abs(dx) < 50 && Math.abs(dy) > 80 && dy >= 0) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    downPos[0] = -1f;
                    downPos[1] = -1f;
                    break;
            }
            // Returning true consumes every touch delivered to contentLayout.
            return true;
        });
    }

    private void stopPlayback() {
        defaultImageName = "";
        DeviceItem pDeviceItem = getCurrentDevice();
        if (pDeviceItem == null) {
            return;
        }
        DeviceInfoExt pDevInfo = pDeviceItem.devInfoExt;
        DeviceInfoExt deviceInfoExt = pDevInfo;
        if (deviceInfoExt == null) {
            return;
        }

        String playStatus = deviceInfoExt.getDlnaPlayStatus();
        if (!playStatus.equals("STOPPED")) {
            WAApplication.appInstance.getPlayController().stop();
            playStatus = "STOPPED";
        }
        deviceInfoExt.setDlnaPlayStatusByLocal(playStatus);
        updatePlayStatus(deviceInfoExt);
    }

    private int getProgressColor() {
        return useAltProgressColor ? ThemeColors.accentColor : ThemeColors.accentColor;
    }

    private void openMoreMenu() {
        DeviceItem deviceItem = getCurrentDevice();
        if (deviceItem == null) {
            return;
        }
        DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;
        boolean muzo2 = config.AppConfig.muzo2;
    }

    /**
     * Makes the cover a square. On muzo2 the side is min(box height, screen width). Otherwise,
     * with width 1080, a box of 900 (> 864) gives 864, and a box of 800 gives 720 (90%).
     */
    private void adjustCoverSize() {
        if (getActivity() == null) {
            return;
        }
        // Reads a laid-out height, so this is only meaningful from the global layout callback in
        // setListeners.
        int coverBoxHeight = ((RelativeLayout) rootView.findViewById(R.id.rl_images)).getHeight();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int newSide;
        if (config.AppConfig.muzo2) {
            newSide = coverBoxHeight > screenWidth ? screenWidth : coverBoxHeight;
        } else {
            newSide = coverBoxHeight > screenWidth * 0.8f ? (int) (screenWidth * 0.8f) : (int) (coverBoxHeight * 0.9f);
        }
        RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
        coverParams.height = newSide;
        coverParams.width = newSide;
        coverImage.setLayoutParams(coverParams);
    }

    /**
     * needsRefresh makes repeated calls a no-op until loadCover clears it.
     */
    private void showDefaultCover() {
        if (needsRefresh) {
            return;
        }

        needsRefresh = true;
        defaultImageName = "";
        shadowImage.setVisibility(View.GONE);
        AppLogger.debug("BasePlayView", "showDefCover");
        handler.post(new Runnable() {
            public void run() {
                if (coverImage != null)
                    coverImage.setImageResource(getDefaultCoverResId());
            }
        });
        updateAlbumArt((Bitmap) null);
    }

    /**
     * A blank device Name falls back to ssidName, then to "".
     */
    private void updateDeviceName() {
        if (titleView == null) {
            return;
        }
        DeviceItem pDeviceItem = getCurrentDevice();
        if (pDeviceItem == null) {
            titleView.setText("");
            return;
        }
        DeviceItem deviceItem = pDeviceItem;
        String title = deviceItem.Name;
        if (title.trim().length() == 0) {
            title = deviceItem.ssidName;
            if (StringUtils.isEmpty(title)) {
                title = "";
            }
        }

        if (isMuzo2New) {

            Drawable drawable = SkinResources.getDrawable("icon_plyctrl_device_muzo2_new_single");
            List<DeviceItem> slaves = DeviceGroupManager.getInstance().getGroupMembers(deviceItem.uuid);

            String leftSymbol = "";
            if (slaves != null && slaves.size() > 0) {
                drawable = SkinResources.getDrawable("icon_plyctrl_device_muzo2_new");
                // On the new muzo2 skin the slave count is appended, for example "Room  +2" for
                // two slaves, and the icon switches to the grouped one.
                leftSymbol = "  +" + slaves.size();
            }

            // setCompoundDrawablesRelative uses the drawable's existing bounds, so bounds must be
            // set first or the icon is not drawn.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleView.setText(title + leftSymbol);
            titleView.setCompoundDrawablesRelative(drawable, null, null, null);

        } else {
            titleView.setText(title);
        }
    }

    /**
     * The icon colour depends on moreButton.isEnabled(), so this must run after the enabled state
     * changes. updateUiAll calls it after updateTitles enables the button.
     */
    private void updateMoreIcon() {
        if (!isMuzo2New || moreButton == null) return;
        Drawable d = WAApplication.appInstance.getResources().getDrawable(R.drawable.plyctrl_more_btn_muzo2_new);
        int pressedColor = ThemeColors.iconColor;
        int normalColor = ThemeColors.iconColor;
        int iconColor = moreButton.isEnabled() ? pressedColor : ThemeColors.disabledColor;
        ColorStateList color = SkinResources.createColorStateList(iconColor, normalColor);
        if (color != null) {
            d = SkinResources.tintDrawable(d, color);
        }
        moreButton.setImageDrawable(d);
    }


    /**
     * ProgressBar finds its layers by these three ids. The ScaleDrawable (left gravity, width
     * scale 1, height -1) is clipped horizontally by the progress level only.
     */
    private void styleProgressBar() {
        if (progressSeekBar == null) return;
        Drawable backgroundDrawable = new ColorDrawable(resources.getColor(R.color.gray));
        Drawable secondaryDrawable = new ColorDrawable(resources.getColor(R.color.gray));
        Drawable progressDrawable = new ScaleDrawable(new ColorDrawable(getProgressColor()), Gravity.LEFT, 1f, -1f);
        if (config.AppConfig.muzo2) {
            progressDrawable = new ScaleDrawable(new ColorDrawable(Color.WHITE), Gravity.LEFT, 1f, -1f);
            backgroundDrawable = new ColorDrawable(resources.getColor(R.color.color_transwhite));
            secondaryDrawable = new ColorDrawable(resources.getColor(R.color.color_transwhite));
        }
        Drawable[] arrayOfDrawable = {backgroundDrawable, secondaryDrawable, progressDrawable};
        LayerDrawable articlesDrawable = new LayerDrawable(arrayOfDrawable);
        articlesDrawable.setId(0, android.R.id.background);
        articlesDrawable.setId(1, android.R.id.secondaryProgress);
        articlesDrawable.setId(2, android.R.id.progress);
        // The new drawable has empty bounds until the next layout, so the old bounds are copied to
        // keep the track visible immediately.
        Rect bounds = progressSeekBar.getProgressDrawable().getBounds();
        progressSeekBar.setProgressDrawable(articlesDrawable);
        progressSeekBar.getProgressDrawable().setBounds(bounds);
    }

    private void resetVolumeIcon() {
        setVolumeBarIcon(R.drawable.icon_channel_vol2);
    }

    /**
     * Refreshes every part of the screen from the current device state. It returns early when
     * there is no activity or no device info.
     */
    private void updateUiAll() {
        if (getActivity() == null) {
            return;
        }

        DeviceInfoExt deviceInfoExt = getCurrentDeviceInfo();
        if (deviceInfoExt == null) {
            AppLogger.debug("MUZO-UI", tag + " updateUIAll --- deviceInfoExt == null");
            return;
        }

        AppLogger.debug("FAVORITES_TAG", " tuneIn_songid=" + deviceInfoExt.albumInfo.tuneIn_songid);

        AppLogger.debug("BasePlayView", BasePlayView.currentClassName + " deviceInfoExt.getDlnaTrackSource() --- " + deviceInfoExt.getDlnaTrackSource());
        if (!StringUtils.isEmpty(deviceInfoExt.getDlnaTrackSource())) {
            AppLogger.debug("BasePlayView", BasePlayView.currentClassName + " updateUIAll --- deviceInfoExt.isTuneInPlay()=" + deviceInfoExt.isTuneInPlay());
            AppLogger.debug("BasePlayView", BasePlayView.currentClassName + " updateUIAll --- GlobalConstant.bTuneInNew=" + bTuneInNew);
            // A non-TuneIn track source, or the new TuneIn flag turned off, hands control to
            // another play screen and stops here. An empty track source also calls
            // showPlayControlFor but still refreshes this screen.
            if (!deviceInfoExt.isTuneInPlay() || !bTuneInNew) {
                AppLogger.debug("BasePlayView", BasePlayView.currentClassName + " updateUIAll --- is't tuneInPlay");
                FragMenuContentCT.showPlayControlFor(getActivity(), deviceInfoExt);
                return;
            }
        } else {
            FragMenuContentCT.showPlayControlFor(getActivity(), deviceInfoExt);
        }

        if (getActivity() != null) {
            getActivity().sendBroadcast(new Intent("ct header alias"));
            getActivity().sendBroadcast(new Intent("bottom alias"));
        }
        updateDeviceName();
        updateTitles(deviceInfoExt, "onResume");
        // Progress is only redrawn here when mProgressDelayedTimer is valid, so a recent local seek
        // is not reverted.
        if (deviceInfoExt.mProgressDelayedTimer.isValidate()) {
            updateProgress(deviceInfoExt);
        }
        if (config.AppConfig.muzo2) {
            updateVolume(deviceInfoExt);
        }
        // isLive is refreshed here, before updatePlayStatus below reads it.
        updateLiveState(deviceInfoExt);

        updatePlayStatus(deviceInfoExt);
        refreshCoverState(deviceInfoExt);
        updateCoverArt(deviceInfoExt);
        refreshFavoriteState(deviceInfoExt);
        updateMoreIcon();
    }

    private void styleVolumeBar() {
        if (volumeSeekBar == null) return;
        Drawable backgroundDrawable = new ColorDrawable(resources.getColor(R.color.gray));
        Drawable secondaryDrawable = new ColorDrawable(resources.getColor(R.color.gray));
        Drawable progressDrawable = new ScaleDrawable(new ColorDrawable(getProgressColor()), Gravity.LEFT, 1f, -1f);
        if (config.AppConfig.muzo2) {
            progressDrawable = new ScaleDrawable(new ColorDrawable(Color.WHITE), Gravity.LEFT, 1f, -1f);
            backgroundDrawable = new ColorDrawable(resources.getColor(R.color.color_transwhite));
            secondaryDrawable = new ColorDrawable(resources.getColor(R.color.color_transwhite));
        }
        Drawable[] arrayOfDrawable = {backgroundDrawable, secondaryDrawable, progressDrawable};
        LayerDrawable articlesDrawable = new LayerDrawable(arrayOfDrawable);
        articlesDrawable.setId(0, android.R.id.background);
        articlesDrawable.setId(1, android.R.id.secondaryProgress);
        articlesDrawable.setId(2, android.R.id.progress);
        Rect bounds = volumeSeekBar.getProgressDrawable().getBounds();
        volumeSeekBar.setProgressDrawable(articlesDrawable);
        volumeSeekBar.getProgressDrawable().setBounds(bounds);
    }

    /**
     * The handler is bound to the main looper, so work posted from observer or worker threads
     * always runs on the UI thread.
     */
    public TuneInPlayControlFragment() {
        super();
        new HashMap<>();
        handler = new Handler(Looper.getMainLooper());
        // backwardTimer and forwardTimer throttle seeks during transitions; favoriteTimer holds
        // off favorite refreshes after a toggle.
        backwardTimer = new DelayedTimer(4000L);
        forwardTimer = new DelayedTimer(4000L);
        favoriteTimer = new DelayedTimer(5000L);
        receiverRegistered = false;
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();

                // A global switch in FragMenuContentCT drops every broadcast for this screen.
                if (FragMenuContentCT.panelTransitioning) {
                    return;
                }

                if (action.equals("alexa pandora skip limit")) {
                    DeviceItem deviceItem = WAApplication.appInstance.currentDevice;
                    String skip_limit_hint = intent.getStringExtra("skip_limit_hint");
                    // The skip-limit hint is shown only when the broadcast's uuid matches the
                    // current device. It is also skipped when the hint JSON's "type" is WEBVTT,
                    // compared case-insensitively.
                    String uuid = intent.getStringExtra("uuid");
                    if (uuid != null && deviceItem != null && uuid.equals(deviceItem.uuid)) {
                        if (!TextUtils.isEmpty(skip_limit_hint)) {
                            String type = "";
                            try {
                                JSONObject jsonObject = new JSONObject(skip_limit_hint);
                                if (jsonObject.has("type")) {
                                    type = jsonObject.getString("type");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (!TextUtils.equals("WEBVTT", type.toUpperCase())) {
                                WAApplication.appInstance.showToast(getActivity(), true, skip_limit_hint);
                            }
                        }
                    }
                } else if (action.equals("volume button open and update infos")) {

                    return;

                }

                // Every action except the volume-button one falls through to here, including the
                // skip-limit broadcast, which then refreshes the whole screen.
                DeviceInfoExt deviceInfoExt = getCurrentDeviceInfo();

                if (deviceInfoExt == null) {
                    return;
                }
                // A local tick update refreshes progress without the timer gate. It also matches
                // none of the branches below, so it triggers updateUiAll as well.
                if (action.equals("local tick time update ")) {
                    updateProgress(deviceInfoExt);
                }

                // Action strings include trailing spaces and must match the filter in onResume and
                // the senders character for character.
                if (action.equals("tick time update ")) {

                    // While mProgressDelayedTimer is not valid, device ticks are ignored so a local
                    // seek is not overwritten.
                    if (deviceInfoExt.mProgressDelayedTimer.isValidate()) {
                        updateProgress(deviceInfoExt);
                    }

                } else if (action.equals("volume update ")) {

                    updateVolume(deviceInfoExt);

                } else {

                    updateUiAll();

                }

            }
        };
        new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        };
    }

    /**
     * Wires all controls. It runs on every onCreateView, including when rootView is reused.
     */
    public void setListeners() {

        backButton.setOnClickListener(clickListener);
        forwardButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        backwardButton.setOnClickListener(clickListener);
        favoriteButton.setOnClickListener(clickListener);
        titleView.setOnClickListener(clickListener);
        progressSeekBar.setOnSeekBarChangeListener(this.progressChangeListener);

        if (moreButton != null) {
            moreButton.setOnClickListener(clickListener);
        }

        if (config.AppConfig.muzo2) {
            if (volumeSeekBar != null) {
                if (getCurrentDevice() != null) {
                    // On muzo2 the volume listener is tied to the uuid of the device current at
                    // setup time, if any.
                    volumeSeekBar.setOnSeekBarChangeListener(new DelayVolumeSeekListener(true, getCurrentDevice().devStatus.uuid, volumeListener));
                } else {
                    volumeSeekBar.setOnSeekBarChangeListener(new DelayVolumeSeekListener(volumeListener));
                }
            }
        } else {
            if (volumeSeekBar != null) {
                volumeSeekBar.setOnSeekBarChangeListener(new DelayVolumeSeekListener(volumeListener));
            }
        }

        stopButton.setOnClickListener(clickListener);

        //添加手势监听
        setupSwipeGesture();

        // Consumes all touches on the root, so they never reach views underneath this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isMuzo2New) {
                    adjustCoverSize();
                }
                // The listener removes itself, so sizing happens once per registration.
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        menuButton.setOnClickListener(v -> {
            if (getActivity() instanceof MusicContentPagersActivity) {
                ((MusicContentPagersActivity) getActivity()).setMenuVisible(true);
            }
        });

        deviceListButton.setOnClickListener(v -> {
            if (getActivity() instanceof MusicContentPagersActivity) {
                ((MusicContentPagersActivity) getActivity()).showDeviceList(true);
            }
        });

        if (isMuzo2New && morePopup != null) {
            morePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    morePopup.onDismissed();
                }
            });
        }

    }

    public int getDefaultCoverResId() {
        DeviceInfoExt deviceInfoExt = getCurrentDeviceInfo();

        return isMuzo2New ? R.drawable.audioplay_playhome_001_muzo2 : R.drawable.tunein_music_playnew;
    }

    public int getDefaultBackgroundResId() {
        DeviceInfoExt deviceInfoExt = getCurrentDeviceInfo();
        return R.drawable.launchflow_launchimage_001_an;
    }

    public void refreshIcons() {
        resetVolumeIcon();
        updateMoreIcon();
    }

    /**
     * java.util.Observable ignores duplicate observers, so repeated calls with a reused rootView
     * register this fragment only once. A new FavoriteManager is created each time.
     */
    public void findViews() {
        TuneInObservable.getInstance().addObserver(this);

        favoriteManager = new FavoriteManager(getActivity(), this);

        backButton = rootView.findViewById(R.id.tunein_palycontrol_back);
        ImageView titleIcon = rootView.findViewById(R.id.vsource);
        coverImage = rootView.findViewById(R.id.vihr_img);
        RelativeLayout progressBox = rootView.findViewById(R.id.vsong_timebox);
        shadowImage = rootView.findViewById(R.id.vshadow);
        shadowPercentImage = rootView.findViewById(R.id.vshadow_percent);

        titleView = rootView.findViewById(R.id.vtitle);

        menuButton = rootView.findViewById(R.id.tunein_playcontrol_menu);
        deviceListButton = rootView.findViewById(R.id.tunein_devicelist_btn);

        stopButton = rootView.findViewById(R.id.vsong_stop);
        tickTimeView = rootView.findViewById(R.id.vsong_timetick);
        totalTimeView = rootView.findViewById(R.id.vsong_timetotal);
        progressSeekBar = rootView.findViewById(R.id.vseek_time);
        backwardButton = rootView.findViewById(R.id.vsong_backward);
        playButton = rootView.findViewById(R.id.vsong_play);
        forwardButton = rootView.findViewById(R.id.vsong_forward);
        // The volume views exist only in the muzo2 layouts. Elsewhere they stay null, and every
        // use checks for that.
        if (config.AppConfig.muzo2) { // Initialize volume-related views for muzo2 UI
            rootView.findViewById(R.id.vvolbox);
            volumeBarImage = rootView.findViewById(R.id.vvolume_bar);
            volumeSeekBar = rootView.findViewById(R.id.vseek_vol);
            contentLayout = rootView.findViewById(R.id.vcontent);
        }

        singerNameView = rootView.findViewById(R.id.vsinger_name);
        songNameView = rootView.findViewById(R.id.vsong_name);
        favoriteButton = rootView.findViewById(R.id.vfavorite);
        moreButton = rootView.findViewById(R.id.vsong_operate_more);
        remainingTimeView = rootView.findViewById(R.id.vsong_remaining_timetotal);

        styleProgressBar();

        styleVolumeBar();

        if (config.AppConfig.muzo2) {
            if (menuButton != null) {
                menuButton.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AlbumInfoManager.getInstance().addObserver(this);
        new ActionInitializer();
        resources = WAApplication.appInstance.getResources();
        morePopup = new MoreOperateDialog(getActivity());
    }

    /**
     * rootView is reused across view recreation. A view can have only one parent, so it is
     * detached from its old parent before being returned again.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        if (rootView == null) {
            int layoutId = R.layout.frag_tunein_play_view;
            if (config.AppConfig.muzo2) {
                layoutId = R.layout.frag_tunein_play_view_muzo2;
                if (isMuzo2New) {
                    layoutId = R.layout.frag_tunein_play_view_muzo2_new;
                }
            }
            rootView = layoutInflater.inflate(layoutId, null);
        } else {
            ViewParent parent = rootView.getParent();

            if (parent != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        findViews();

        setListeners();

        refreshIcons();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlbumInfoManager.getInstance().deleteObserver(this);
        TuneInObservable.getInstance().deleteObserver(this);
        morePopup = null;
    }

    /**
     * The flag pairs every unregister with exactly one register in onResume, avoiding the
     * IllegalArgumentException for an unregistered receiver.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (receiverRegistered) {
            getActivity().unregisterReceiver(receiver);
            receiverRegistered = false;
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("play medium update ");
            filter.addAction("volume update ");
            filter.addAction("album info update ");
            filter.addAction("album cover update ");
            filter.addAction("tracksource update ");
            filter.addAction("total time update ");
            filter.addAction("tick time update ");
            filter.addAction("local tick time update ");
            filter.addAction("play status update");
            filter.addAction("play mode update ");
            filter.addAction("alias   update");
            filter.addAction("all status   update");
            filter.addAction("mute update ");
            filter.addAction("play controller volume bar hide");
            filter.addAction("volume button open and update infos");
            filter.addAction("alexa pandora skip limit");

            getActivity().registerReceiver(receiver, filter);
            receiverRegistered = true;
        }

        updateUiAll();

    }

    /**
     * The refresh runs 200 after the fragment becomes visible, on the main handler.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppLogger.logWarn("MUZO-UI", tag + " setUserVisibleHint updateUIAll");
                    updateUiAll();
                }
            }, 200);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (getActivity() == null) {
            return;
        }

        if (handler == null) {
            return;
        }
        final DeviceInfoExt current = getCurrentDeviceInfo();
        if (current == null) {
            return;
        }

        // Observer callbacks may arrive off the main thread, so every UI change below is posted to
        // the main-looper handler. current is captured before posting.
        if (data instanceof AlbumInfoMessage) {
            final MessageAlbumType type = ((AlbumInfoMessage) data).getType();

            if (type.equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO)) {
                handler.post(new Runnable() {
                    public void run() {
                        updateTitles(current, "from onUpdate");
                    }
                });
                return;
            }

            if (type.equals(MessageAlbumType.TYPE_UPDATE_SEEKTIME)) {
                handler.post(new Runnable() {
                    public void run() {

                        if (current.mProgressDelayedTimer.isValidate()) {
                            updateProgress(current);
                        }
                    }
                });
                return;
            }

            if (type.equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
                handler.post(new Runnable() {
                    public void run() {
                        updatePlayStatus(current);
                    }
                });
                return;
            }

            if (type.equals(MessageAlbumType.TYPE_UPDATE_ALIAS)) {
                handler.post(new Runnable() {
                    public void run() {
                        updateDeviceName();
                        if (getActivity() != null) {
                            getActivity().sendBroadcast(new Intent("ct header alias"));
                            getActivity().sendBroadcast(new Intent("bottom alias"));
                        }
                    }
                });
                return;
            }

            // Cover messages are ignored here; covers are refreshed through updateUiAll instead.
            if (type.equals(MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG)) {
                return;
            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_COVER)) {
                return;
            }
            if (type.equals(MessageAlbumType.TYPE_UPDATE_VOLUME)) {
                handler.post(new Runnable() {
                    public void run() {
                        updateVolume(current);
                    }
                });
                return;
            } else {
                handler.post(new Runnable() {
                    public void run() {
                        AppLogger.debug("MUZO-UI", tag + " update updateUIAll");
                        updateUiAll();
                    }
                });
                return;
            }
        } else {
            String rstString;
            rstString = data.toString();
            // Favorite state arrives as text, for example "TUNEIN_UPDATE_FAVORITE_STATE:1".
            // Everything after the first ':' is taken as the value.
            if (!TextUtils.isEmpty(rstString) && rstString.contains("TUNEIN_UPDATE_FAVORITE_STATE:")) {
                final String favoriteStatus = rstString.substring(rstString.indexOf(":") + 1);

                // An empty value after the ':' leaves the favorite state unchanged.
                if (TextUtils.isEmpty(favoriteStatus)) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only "1", in any case, marks the item as followed; any other non-empty
                        // value stores "0".
                        current.albumInfo.isFollowing = "1".equalsIgnoreCase(favoriteStatus) ? "1" : "0";
                        updateFavoriteState(current);
                    }
                });
                return;
            }
            return;
        }
    }

    private void setPlayIcon(int resId) {
        if (this.playButton != null)
            playButton.setBackground(null);
        setIconDrawable(resId, this.playButton);
    }

    /**
     * On muzo2 with slaves, the group volume from GroupVolumeUtils is shown instead of this
     * device's own volume.
     */
    private void updateVolume(DeviceInfoExt ext) {
        if (volumeSeekBar != null) {
            if (config.AppConfig.muzo2) {
                if (getCurrentDevice() == null) {
                    return;
                }
                List<DeviceItem> groupSlaves = DeviceGroupManager.getInstance().getGroupMembers(getCurrentDevice().devStatus.uuid);
                if (groupSlaves != null && groupSlaves.size() > 0) {
                    volumeSeekBar.setProgress(GroupVolumeUtils.getGroupVolume(getCurrentDevice()));
                } else {
                    volumeSeekBar.setProgress(ext.getDlnaCurrentVolume());
                }
            } else {
                volumeSeekBar.setProgress(ext.getDlnaCurrentVolume());
            }
        }
    }

    private void updateProgress(DeviceInfoExt deviceInfoExt) {

        // On the new muzo2 skin a live stream shows "Live" with no thumb and no total or remaining
        // time. The null checks below are never reached on this path.
        if (isMuzo2New && isLive) {
            tickTimeView.setText("Live");
            progressSeekBar.setThumb(null);
            if (totalTimeView != null) {
                totalTimeView.setVisibility(View.GONE);
            }
            if (remainingTimeView != null) {
                remainingTimeView.setVisibility(View.GONE);
            }
            return;
        } else if (isMuzo2New) {
            if (totalTimeView != null) {
                totalTimeView.setVisibility(View.GONE);
            }
            if (remainingTimeView != null) {
                remainingTimeView.setVisibility(View.VISIBLE);
            }
        }

        DeviceInfoExt deviceInfo = deviceInfoExt;
        if (deviceInfo == null) {
            return;
        }
        if (this.totalTimeView == null) {
            return;
        }
        if (tickTimeView == null) {
            return;
        }
        if (progressSeekBar == null) {
            return;
        }

        if (deviceInfo.getDlnaPlayStatus().equals("STOPPED")) {
            progressSeekBar.setEnabled(false);
        } else {
            if (isLive) {
                progressSeekBar.setEnabled(false);
            } else {
                progressSeekBar.setEnabled(true);
            }
        }

        long tickTime = deviceInfo.getDlnaTickTime();
        // A tick of 360000 or more always leaves the seek bar disabled, whatever the play status.
        if (tickTime >= 360000) {
            progressSeekBar.setEnabled(false);
        }

        long totalTime = deviceInfo.getDlnaTotalTime();


        String tick = tickTimeView.getText().toString();
        String total = totalTimeView.getText().toString();

        // When the device reports a tick equal to the total, the displayed tick text is used
        // instead. For example, with a total of 200 and "02:00" shown, the tick becomes 120 and is
        // stored back. If the displayed value is within one unit of the end, or matches the shown
        // total, tick and total both reset to 0.
        if (tickTime == totalTime) {

            if (!tick.trim().equals(total.trim())) {
                long ctt = DlnaPlayerStatus.fromTimeString(tick);
                tickTime = ctt;
                if (ctt + 1 < totalTime) {
                    deviceInfo.setDlnaTickTime(ctt);
                } else {
                    tickTime = 0;
                    totalTime = 0;
                }
            } else {
                tickTime = 0;
                totalTime = 0;
            }
        }

        // A disabled bar always shows 00:00 / 00:00 and position 0, so stopped or live streams
        // never show a stale position.
        if (!progressSeekBar.isEnabled()) {
            updateTickTime(0);
            updateTotalTime(0);
            progressSeekBar.setProgress(0);
            return;
        }

        updateTotalTime(totalTime);
        progressSeekBar.setMax((int) totalTime);
        // refreshProgressEnabled is false while the user drags the bar, so device ticks do not
        // move the thumb under the finger.
        if (refreshProgressEnabled) {
            int delta = (int) (progressSeekBar.getProgress() - tickTime);

            // The bar only moves when it is behind the device (delta <= 0) or ahead by more than
            // 2. For example, bar 101 and device 100 gives delta 1, so the bar is left as is. Bar
            // 98 and device 100 gives delta -2, so it jumps to 100. This avoids small backward
            // jumps between polls.
            if (delta <= 0 || delta > 2) {
                progressSeekBar.setProgress((int) tickTime);
                updateTickTime(tickTime);
            }
        }
    }


    private void refreshCoverState(DeviceInfoExt deviceInfoExt) {
        updateCoverVisibility(deviceInfoExt);
    }

    private void updateCoverArt(final DeviceInfoExt deviceInfoExt) {
        if (TextUtils.isEmpty(deviceInfoExt.albumInfo.title) && TextUtils.isEmpty(deviceInfoExt.albumInfo.artist) && TextUtils.isEmpty(deviceInfoExt.albumInfo.album)) {
            showDefaultCover();
            saveAlbumBitmap((Bitmap) null);
            return;
        } else {
            String albumArtUri = deviceInfoExt.albumInfo.albumArtURI;
            if (!TextUtils.isEmpty(albumArtUri)) {
                loadCover(albumArtUri);
            }
        }
    }

    /**
     * While favoriteTimer (5000) is not valid after an add or delete result, stale device state
     * does not overwrite the favorite icon.
     */
    private void refreshFavoriteState(DeviceInfoExt deviceInfoExt) {
        if (!favoriteTimer.isValidate()) {
            return;
        }
        if (deviceInfoExt == null) {
            return;
        }
        updateFavoriteState(deviceInfoExt);
    }

    /**
     * Chooses the play icon and enables controls from the play status. A null device info or an
     * empty status shows the paused icon.
     */
    private void updatePlayStatus(final DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt == null) {
            if (isMuzo2New) {
                setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_main_muzo2);
            } else {
                setPlayIcon(R.drawable.tunein_music_play_n);
            }

            return;
        }
        if (playButton == null) {
            return;
        }
        final String playStatus = deviceInfoExt.getDlnaPlayStatus();
        if (playStatus == null || playStatus.length() <= 0) {
            if (isMuzo2New) {
                setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_main_muzo2);
            } else {
                setPlayIcon(R.drawable.tunein_music_play_n);
            }

            return;
        }

        if (isMuzo2New) {
            // Clears the padding that the TRANSITIONING branch adds on the new skin.
            playButton.setPadding(0, 0, 0, 0);
        }
        if (playStatus.equals("STOPPED")) {
            progressSeekBar.setEnabled(false);
            playButton.setEnabled(true);
            if (isMuzo2New) {
                setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_main_muzo2);
            } else {
                setPlayIcon(R.drawable.tunein_music_play_n);
            }
            // Stopped playback disables the stop button and both seek buttons.
            setPlayEnabled(false);
        } else if (playStatus.equals("PLAYING")) {

            if (isMuzo2New) {
                setPlayIcon(R.drawable.select_icon_playtrl_cvtplay_main_muzo2);
            } else {
                setPlayIcon(R.drawable.tunein_music_play_d);
            }
            setPlayEnabled(true);
            playButton.setEnabled(true);
            if (isLive) {
                progressSeekBar.setEnabled(false);
            } else {
                progressSeekBar.setEnabled(true);
            }
        } else if (playStatus.equals("PAUSED_PLAYBACK")) {

            if (isMuzo2New) {
                setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_main_muzo2);
            } else {
                setPlayIcon(R.drawable.tunein_music_play_n);
            }
            setPlayEnabled(true);
            playButton.setEnabled(true);
            if (isLive) {
                progressSeekBar.setEnabled(false);
            } else {
                progressSeekBar.setEnabled(true);
            }
        } else if (playStatus.equals("TRANSITIONING")) {
            if (isMuzo2New) {
                int padding = WAApplication.appInstance.getResources()
                        .getDimensionPixelSize(R.dimen.width_12);
                playButton.setPadding(padding, padding, padding, padding);
                playButton.setBackgroundResource(R.drawable.icon_play_transitioning);
                AnimationUtils2.playFrameAnimation(R.drawable.play_transitioning_muzo2, playButton);
            } else {
                AnimationUtils2.playFrameAnimation(R.drawable.play_transitioning,playButton);
                playButton.setBackgroundResource(R.drawable.shape_play_transitioning_bg);
            }

            setPlayEnabled(true);
            playButton.setEnabled(true);
            if (isLive) {
                progressSeekBar.setEnabled(false);
            } else {
                progressSeekBar.setEnabled(true);
            }
        } else {
            if (isMuzo2New) {
                setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_main_muzo2);
            } else {
                setPlayIcon(R.drawable.tunein_music_play_n);
            }
            setPlayEnabled(true);
            playButton.setEnabled(true);
            if (isLive) {
                progressSeekBar.setEnabled(false);
            } else {
                progressSeekBar.setEnabled(true);
            }
        }

        if (isMuzo2New) {
            setBackwardButtonIcon(R.drawable.selector_podcast_left_btn_bg_muzo2_new);
            setForwardButtonIcon(R.drawable.selector_podcast_right_btn_bg_muzo2_new);
        } else {
            this.setBackwardButtonIcon(R.drawable.select_icon_playtrl_backward);
            setForwardButtonIcon(R.drawable.select_icon_playtrl_forward);
        }
    }


    @Override
    public void onAddFavoriteSuccess() {
        favoriteTimer.updateStartTime();
        AppLogger.debug("FAVORITES_TAG", " addFavoriteSuc");
        Toast.makeText(getActivity(), SkinResources.getString("newtuneIn_Favorites_Success"), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAddFavoriteError() {
        favoriteTimer.updateStartTime();
        AppLogger.debug("FAVORITES_TAG", " addFavoriteEro");
        Toast.makeText(getActivity(), SkinResources.getString("newtuneIn_Favorites_Fail"), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDeleteFavoriteSuccess() {
        favoriteTimer.updateStartTime();
        AppLogger.debug("FAVORITES_TAG", " deleteFavoriteSuc");
        Toast.makeText(getActivity(), SkinResources.getString("newtuneIn_Removed_Favorite_Successfully"), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDeleteFavoriteError() {
        AppLogger.debug("FAVORITES_TAG", " deleteFavoriteEro");
        Toast.makeText(getActivity(), SkinResources.getString("newtuneIn_Removed_Favorite_Fail"), Toast.LENGTH_SHORT).show();
    }

    private void updateTickTime(long tickTime) {
        if (tickTimeView == null) {
            return;
        }
        if ((tickTime != 0 && !isLive)) {
            tickTimeView.setText(DlnaPlayerStatus.getTimeTick(tickTime));
        } else {
            tickTimeView.setText("00:00");
        }
        if (isMuzo2New) {
            updateRemainingTime(tickTime);
        }
    }

    private void updateTotalTime(long totalTime) {
        if (totalTimeView == null) {
            return;
        }
        if (totalTime == 0) {
            if (isLive) {
                totalTimeView.setText("Live");
            } else {
                totalTimeView.setText("00:00");
            }
            return;
        }

        totalTimeView.setText(DlnaPlayerStatus.getTimeTotal(totalTime));
    }

    /**
     * A STOPPED status returns before isLive is read, so isLive keeps its previous value.
     */
    private void updateLiveState(DeviceInfoExt deviceInfoExt) {
        DeviceInfoExt deviceInfoExt2 = deviceInfoExt;
        if (deviceInfoExt2 == null) {
            return;
        }
        if (deviceInfoExt2.getDlnaPlayStatus().equals("STOPPED")) {
            setSeekButtonsEnabled(new boolean[]{false, false});
            return;
        }
        isLive = deviceInfoExt2.albumInfo.isLive != null && deviceInfoExt2.albumInfo.isLive.equals("1");
        AppLogger.info("BasePlayView", "deviceInfoExt.albumInfo.isLive=" + deviceInfoExt2.albumInfo.isLive);
        // Live streams cannot seek, so both seek buttons are disabled.
        if (isLive) {
            setSeekButtonsEnabled(new boolean[]{false, false});
            return;
        } else {
            setSeekButtonsEnabled(new boolean[]{true, true});
            return;
        }
    }

    /**
     * A null device info disables the button. A missing tuneIn_songid leaves the button and icon
     * as they are.
     */
    private void updateFavoriteState(DeviceInfoExt deviceInfo) {
        DeviceInfoExt deviceInfoExt = deviceInfo;
        if (deviceInfoExt == null) {
            favoriteButton.setEnabled(false);
            return;
        }
        if (deviceInfoExt.albumInfo != null) {
            AppLogger.debug("BasePlayView", "tuneIn_songid=" + deviceInfoExt.albumInfo.tuneIn_songid);
        }

        if (deviceInfoExt.albumInfo == null || deviceInfoExt.albumInfo.tuneIn_songid == null) {
            return;
        }

        // The button is disabled only when there is no playUri and playback is stopped.
        if (TextUtils.isEmpty(deviceInfoExt.albumInfo.playUri) && deviceInfoExt.getDlnaPlayStatus().equals("STOPPED")) {
            favoriteButton.setEnabled(false);
        } else {
            favoriteButton.setEnabled(true);
        }
        AppLogger.debug("BasePlayView", "deviceInfoExt.albumInfo.isFollowing=" + deviceInfoExt.albumInfo.isFollowing);
        String strisFollowing = deviceInfoExt.albumInfo.isFollowing;
        boolean isFollowing = strisFollowing != null && strisFollowing.equals("1");
        AppLogger.debug("FAVORITES_TAG", "isCollected=" + isFollowing);
        AppLogger.debug("FAVORITES_TAG", "vfavorite.isEnabled()=" + favoriteButton.isEnabled());
        // Icon state -1 means disabled, 0 not followed and 1 followed, matching
        // updateFavoriteIcon.
        if (favoriteButton.isEnabled()) {
            if (isFollowing) {
                updateFavoriteIcon(1);
            } else {
                updateFavoriteIcon(0);
            }
        } else {
            updateFavoriteIcon(-1);
        }
    }

    private void setDeviceVolume(final int newPos) {
        DeviceItem pDeviceItem = getCurrentDevice();
        if (pDeviceItem == null) {
            return;
        }
        final DeviceItem pDeviceItem1 = pDeviceItem;
        DeviceService deviceService = WAApplication.appInstance.getPlayController();

        int oldPos = pDeviceItem.devInfoExt.getDlnaCurrentVolume();
        // A group master writes the new volume locally on every member and posts a sync per
        // member, then sets its own.
        if (pDeviceItem1.pendSlave.equals("master")) {
            final List<DeviceItem> members = DeviceGroupManager.getInstance().getGroupMembers(pDeviceItem1.uuid);
            for (int i = 0; i < members.size(); i++) {
                final DeviceItem member = members.get(i);
                oldPos = member.devInfoExt.getDlnaCurrentVolume();
                member.devInfoExt.setDlnaCurrentVolumeByLocal(newPos);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        GroupVolumeSync.syncVolume(pDeviceItem1, member, newPos);
                    }
                });
            }
            pDeviceItem1.devInfoExt.setDlnaCurrentVolumeByLocal(newPos);
            if (deviceService != null) {
                deviceService.setVolume(newPos);
            }
        } else if (!WAApplication.appInstance.volumeLocked) {
            pDeviceItem1.devInfoExt.setDlnaCurrentVolumeByLocal(newPos);
            if (deviceService != null) {
                deviceService.setVolume(newPos);
            }
        }
    }

    /**
     * The subtitle is prefixed with the album. On the new skin this gives "Album, Sub", otherwise
     * "Album / Sub". With no subtitle the album is shown alone. This method also enables
     * moreButton.
     */
    private void updateTitles(DeviceInfoExt deviceInfoExt, String source) {
        String songName;
        if (songNameView != null) {

            songName = deviceInfoExt.albumInfo.title;

            if (TextUtils.isEmpty(songName)) {
                songName = "";
            }
            songNameView.setVisibility(View.VISIBLE);


            songNameView.setText(songName);
        }

        if (moreButton != null) {
            moreButton.setEnabled(true);
        }

        if (singerNameView != null) {
            String subtitle = deviceInfoExt.albumInfo.subtitle;

            if (TextUtils.isEmpty(subtitle)) {
                subtitle = "";
            }

            subtitle = ItemNavigator.normalize(subtitle);

            singerNameView.setVisibility(View.VISIBLE);

            songName = deviceInfoExt.albumInfo.album;
            if (!TextUtils.isEmpty(songName)) {
                if (!TextUtils.isEmpty(subtitle)) {
                    subtitle = isMuzo2New ? songName + ", " + subtitle : songName + " / " + subtitle;
                } else {
                    subtitle = songName;
                }
            }
            if (TextUtils.isEmpty(subtitle)) subtitle = "";

            singerNameView.setText(subtitle);
        }
    }

    /**
     * Disabling also disables both seek buttons; enabling leaves them for updateLiveState to
     * decide.
     */
    private void setPlayEnabled(boolean enable) {
        Log.d("TuneInPlayControl", "isEnable=" + enable);
        stopButton.setEnabled(enable);
        if (enable) {
            stopButton.setAlpha(1.0f);
        } else {
            setSeekButtonsEnabled(new boolean[]{false, false});
            stopButton.setAlpha(0.4f);
        }
    }

    private void loadCover(final String url) {

        // A URL equal to the one already loaded is skipped. stopPlayback and showDefaultCover
        // clear defaultImageName so the same URL can load again.
        if (url != null && url.equals(defaultImageName)) {
            return;
        }
        needsRefresh = false;
        // defaultImageName is set before the asynchronous load. The callbacks compare against it,
        // so when URL A is followed by URL B, a late result for A is dropped.
        defaultImageName = url;
        final ImageView target = coverImage;
        int theDimen = WAApplication.appInstance.getResources().getDimensionPixelSize(R.dimen.width_300);
        ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(theDimen, theDimen);
        ImageLoadConfig backgroundConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false)
                .setAsBitmap(true).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setPlaceHolderResId(getDefaultCoverResId()).setErrorResId(getDefaultCoverResId())
                .setSize(overrideSize).build();
        // getActivity() must be non-null here; only its application context is handed to the
        // loader.
        GlideMgtUtil.loadBitmap(getActivity().getApplicationContext(), url, backgroundConfig, new BitmapLoadingListener() {

            @Override
            public void onSuccess(Bitmap bitmap) {
                if (url.equals(defaultImageName)) {
                    setCoverBitmap(bitmap, target);
                    if (coverBlurEnabled) {
                        if (isMuzo2New && usePaletteCover) {
                            applyPaletteShadow(bitmap);
                        } else {
                            Thread thread = new BlurThread(bitmap);
                            thread.start();
                        }
                    }
                }
            }

            @Override
            public void onError() {
                // The blurred background is cleared on every error, even for a superseded URL. The
                // cover itself is only reset when the URL is still current.
                setBlurredCover(null);
                if (url.equals(defaultImageName)) {
                    setCoverBitmap(null, target);
                    if (!usePaletteCover) {
                        setBlurredCover((Bitmap) null);
                    }
                }
            }
        });
    }

    /**
     * With a search URL, playback restarts through AccountManager.openSearch using the current
     * title, art and song id. Without one it just resumes.
     */
    private void openSearchUrl(DeviceInfoExt deviceInfoExt) {
        if (getActivity() == null) {
            return;
        }

        String searchUrl = deviceInfoExt.getAlbumInfo().searchUrl;

        if (!TextUtils.isEmpty(searchUrl)) {
            searchUrl = ItemNavigator.normalize(searchUrl);
            AccountManager.instance.openSearch(getActivity(), searchUrl, deviceInfoExt.getAlbumInfo().title, deviceInfoExt.getAlbumInfo().albumArtURI, deviceInfoExt.getAlbumInfo().tuneIn_songid);
        } else {
            WAApplication.appInstance.getPlayController().play();
        }
    }


    /**
     * Blurring runs off the main thread; setBlurredCover posts the view change back to the
     * handler.
     */
    class BlurThread extends Thread {

        private Bitmap bitmap;

        BlurThread(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            super.run();
            if (bitmap == null) {
                return;
            }
            if (getActivity() == null) {
                return;
            }
            Bitmap blurBitmap = BitmapBlurHelper.blur(bitmap, getActivity());
            setBlurredCover(blurBitmap);
        }
    }

    /**
     * A null bitmap loads the default background placeholder instead.
     */
    private void setBlurredCover(final Bitmap bitmap) {
        if (this.getActivity() == null) {
            return;
        }

        if (handler == null || shadowImage == null) {
            return;
        }

        handler.post(new Runnable() {
            public void run() {
                int theDefaultCoverId = getDefaultBackgroundResId();
                String blurLogName = String.valueOf(bitmap);
                AppLogger.info(shadowTag, "bmblur=" + blurLogName);

                if (bitmap == null) {
                    CoverLoader.load(shadowImage, getActivity(), theDefaultCoverId);
                } else {
                    shadowImage.setImageBitmap(bitmap);
                }
            }
        });
        updateAlbumArt(bitmap);
    }

    private void setFavoriteIcon(int iconResId, int defaultRes) {
        if (iconResId <= 0) {
            return;
        }
        setFavoriteDrawable(iconResId, defaultRes);
    }

    /**
     * The second argument -1 dims the icon to 0.4 alpha; the disabled state uses it only on the
     * older skin.
     */
    public void updateFavoriteIcon(int state) {
        switch (state) {
            case -1:
                if (isMuzo2New) {
                    setFavoriteIcon(R.drawable.icon_favorite_none, 0);
                } else {
                    setFavoriteIcon(R.drawable.tunein_music_more_n, -1);
                }
                break;
            case 0:
                if (isMuzo2New) {
                    setFavoriteIcon(R.drawable.icon_favorite_f_muzo2, 0);
                } else {
                    setFavoriteIcon(R.drawable.tunein_music_more_n, 0);
                }
                break;
            case 1:
                if (isMuzo2New) {
                    setFavoriteIcon(R.drawable.icon_favorite_p_muzo2, 0);
                } else {
                    setFavoriteIcon(R.drawable.tunein_music_more_d, 1);
                }
                break;
        }
    }

    private void setRefreshProgress(boolean refresh) {
        this.refreshProgressEnabled = refresh;
    }

    private void setFavoriteDrawable(int iconResId, int defaultRes) {
        if (iconResId <= 0) return;

        Drawable d = resources.getDrawable(iconResId);
        if (d == null) return;
        Drawable iconDrawable = SkinResources.wrapDrawable(d);
        if (iconDrawable == null) return;

        if (iconDrawable != null) {
            this.favoriteButton.setImageDrawable(iconDrawable);
            if (defaultRes == -1) {
                this.favoriteButton.setAlpha(0.4f);
            } else {
                this.favoriteButton.setAlpha(1.0f);
            }
        }
    }

    /**
     * The shadow layers are shown only when there is album art; the cover view is always made
     * visible.
     */
    private void updateCoverVisibility(DeviceInfoExt deviceInfo) {
        DeviceInfoExt deviceInfoExt = deviceInfo;
        AppLogger.debug("BasePlayView", "deviceInfoExt=" + deviceInfoExt);
        if (deviceInfoExt != null) {
            AppLogger.debug("BasePlayView", "deviceInfoExt.albumInfo.albumArtURI=" + deviceInfoExt.albumInfo.albumArtURI);
        }
        if (deviceInfoExt == null || StringUtils.isEmpty(deviceInfoExt.albumInfo.albumArtURI)) {
            shadowImage.setVisibility(View.GONE);
            shadowPercentImage.setVisibility(View.GONE);
        } else {
            shadowImage.setVisibility(View.VISIBLE);
            shadowPercentImage.setVisibility(View.VISIBLE);
        }
        coverImage.setVisibility(View.VISIBLE);
    }

    /**
     * Shows time left with a leading '-'. For example, total 300 and tick 75 format
     * getTimeTick(225). A total of 0 shows "00:00".
     */
    private void updateRemainingTime(long tickTime) {
        if (getCurrentDeviceInfo() == null) {
            return;
        }
        long totalTime = getCurrentDeviceInfo().getDlnaTotalTime();
        if (remainingTimeView == null) return;
        if (totalTime == 0) {
            remainingTimeView.setText("00:00");
        } else {
            remainingTimeView.setText("-" + DlnaPlayerStatus.getTimeTick(totalTime - tickTime));
        }
    }

    /**
     * Index 0 is backward and 1 is forward; further entries are ignored. Alpha dimming applies
     * only outside the new muzo2 skin.
     */
    private void setSeekButtonsEnabled(boolean[] enabledStates) {
        if (enabledStates == null || enabledStates.length == 0) return;

        for (int index = 0; index < enabledStates.length; index++) {
            if (index == 0) {
                backwardButton.setEnabled(enabledStates[0]);
                if (!isMuzo2New) {
                    backwardButton.setAlpha(enabledStates[0] ? 1.0f : 0.4f);
                }
            } else if (index == 1) {
                forwardButton.setEnabled(enabledStates[1]);
                if (!isMuzo2New) {
                    forwardButton.setAlpha(enabledStates[1] ? 1.0f : 0.4f);
                }
            }
        }
    }

    /**
     * On muzo2, once the group dialog has been opened, groupVolumeMode makes the slider ignore
     * changes and drags. Only onGroupVolumeRequested resets it.
     */
    DelayVolumeListener volumeListener = new DelayVolumeListener() {

        @Override
        public void onVolumeChanged(int volume) {
            if (config.AppConfig.muzo2 && groupVolumeMode) {
                return;
            }
            setDeviceVolume(volume);
        }

        @Override
        public void onTrackingStopped() {
            if (config.AppConfig.muzo2 && groupVolumeMode) {
                return;
            }
            DeviceItem deviceItem = getCurrentDevice();
            if (deviceItem != null) {
                deviceItem.devInfoExt.mVolumeDelayedTimer.setRefreshTime(false);
                deviceItem.devInfoExt.mVolumeDelayedTimer.updateStartTime();
            }
            WAApplication.appInstance.sendBroadcast(new Intent("Action_Update_DragUI_All"));
        }

        @Override
        public void onTrackingStarted() {
            if (config.AppConfig.muzo2 && groupVolumeMode) {
                return;
            }
            DeviceItem deviceItem = getCurrentDevice();
            if (deviceItem != null) {
                // Refresh is held while dragging and released on drag end, so device volume
                // reports do not fight the finger.
                deviceItem.devInfoExt.mVolumeDelayedTimer.setRefreshTime(true);
                deviceItem.devInfoExt.mVolumeDelayedTimer.updateStartTime();
            }
        }

        @Override
        public void onTracking() {
            if (getCurrentDevice() == null) {
                return;
            }

            if (config.AppConfig.muzo2) {
                groupVolumeMode = false;
                List<DeviceItem> groupSlaves = DeviceGroupManager.getInstance().getGroupMembers(getCurrentDevice().devStatus.uuid);
                // The group dialog opens only when the current device has slaves.
                if (groupSlaves != null && groupSlaves.size() > 0) {
                    groupVolumeMode = true;
                    DlgOperateGroupDevice.GroupState state = new DlgOperateGroupDevice.GroupState();
                    state.type = DlgOperateGroupDevice.GROUP_TYPE.PLAY_CONTROL_VOLUME_GROUP;
                    GroupVolumeUtils.showGroupVolumeDialog(getActivity(), WAApplication.appInstance.currentDevice, state);
                }
            }
        }
    };

    boolean groupVolumeMode = false;

    SeekBar.OnSeekBarChangeListener progressChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

            // Device progress is frozen until the drag ends.
            setRefreshProgress(false);
            DeviceService ds = WAApplication.appInstance.getPlayController();
            if (ds != null) {
                ds.holdStatus();
                ds.releaseStatus();
                DeviceInfoExt deviceInfoExt = getCurrentDeviceInfo();
                if (deviceInfoExt != null) {
                    deviceInfoExt.mProgressDelayedTimer.setRefreshTime(true);
                    deviceInfoExt.mProgressAutoDelayedTimer.setRefreshTime(true);
                }
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (isLive) {
                return;
            }

            // Releasing at the maximum of a nonzero track skips to the next item instead of
            // seeking.
            long progress = progressSeekBar.getProgress();
            //同步刷新time stamp
            try {
                DeviceService ds = WAApplication.appInstance.getPlayController();

                if (ds != null) {
                    if (progress == progressSeekBar.getMax() && progress != 0) {
                        ds.next();
                    } else {
                        ds.seek((int) progress);
                    }
                    ds.holdStatus();
                    ds.releaseStatus();
                }
            } catch (Exception e) {
            } finally {
                // Runs even if the seek fails or the service is absent, so the bar keeps the
                // released position and refresh is re-enabled.
                updateTickTime(progress);
                DeviceInfoExt deviceInfoExt = getCurrentDeviceInfo();
                setRefreshProgress(true);
                if (deviceInfoExt != null) {
                    deviceInfoExt.mProgressDelayedTimer.updateStartTime();
                    deviceInfoExt.setDlnaTickTimeByLocal(progress);
                    deviceInfoExt.mProgressAutoDelayedTimer.updateStartTime();
                    deviceInfoExt.mProgressAutoDelayedTimer.setRefreshTime(false);
                    deviceInfoExt.mProgressDelayedTimer.setRefreshTime(false);
                }
            }


        }

    };

    /**
     * Dispatches all button clicks; nothing happens when there is no current device.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            DeviceItem pDeviceItem = getCurrentDevice();
            DeviceItem deviceItem = pDeviceItem;
            if (deviceItem == null || v == null) {
                return;
            }

            DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;
            if (v == backwardButton) {
                seekBackward();
            } else if (v == forwardButton) {
                AppLogger.info("BasePlayView", "devInfoExt.getDlnaPlayStatus()=" + deviceInfoExt.getDlnaPlayStatus());
                seekForward();
            } else if (v == playButton) {
                togglePlayPause();
            } else if (v == favoriteButton) {

                toggleFavorite();
            } else if (v == volumeBarImage) {
                openMoreMenu();
            } else if (v == backButton) {
                if (config.AppConfig.muzo2) {
                    getActivity().finish();
                } else {
                    FragMenuContentCT.setPanelExpanded(getActivity(), false);
                }
            } else if (v == titleView) {
                if (globalActivityEnabled && hasPlayCapability()) {
                    Intent intent = new Intent(getActivity(), FragGlobalActivity.class);
                    intent.putExtra(FragGlobalActivity.EXTRA_PAGE, 1);
                    startActivityForResult(intent, 0);
                    getActivity().overridePendingTransition(R.anim.push_left_in, 0);
                } else {
                    if (getActivity() instanceof MusicContentPagersActivity) {
                        ((MusicContentPagersActivity) getActivity()).showDeviceList(true);
                    }
                }
            } else if (v == stopButton) {
                stopPlayback();
            } else if (v == moreButton) {
                morePopup.show(getActivity(),rootView);
            }

        }
    };


    /**
     * Takes the first non-null of four candidate colours, else white. White, whether a fallback or
     * a real swatch, is replaced by ThemeColors.shadowFallbackColor.
     */
    public void applyPaletteShadow(Bitmap bitmap) {
        Palette.from(bitmap).generate(palette -> {
            Palette.Swatch vibrant = palette.getVibrantSwatch();
            Palette.Swatch lightVibrant = palette.getLightVibrantSwatch();
            Palette.Swatch darkVibrant = palette.getDarkVibrantSwatch();
            Palette.Swatch muted = palette.getMutedSwatch();

            int color = vibrant != null ? vibrant.getRgb() :
                    lightVibrant != null ? lightVibrant.getRgb() :
                            darkVibrant != null ? darkVibrant.getRgb() :
                                    muted != null ? muted.getRgb() : Color.WHITE;

            if (color != Color.WHITE) {
                if (shadowImage != null) shadowImage.setBackgroundColor(color);
            } else {
                if (shadowImage != null) shadowImage.setBackgroundColor(ThemeColors.shadowFallbackColor);
            }
            if (shadowPercentImage != null)
                shadowPercentImage.setImageResource(R.drawable.play_vew_shadow_percent);
        });
    }

    private void setVolumeBarIcon(int iconResId) {
        setIconDrawable(iconResId, volumeBarImage);
    }

    /**
     * The bitmap is saved at once, but the view change is posted to the main thread. Null shows
     * the default cover placeholder.
     */
    private void setCoverBitmap(final Bitmap cover, final ImageView target) {
        if (target == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        saveAlbumBitmap(cover);

        handler.post(new Runnable() {
            public void run() {
                int defaultRes = getDefaultCoverResId();
                if (cover == null) {
                    CoverLoader.load(target, getActivity(), defaultRes);
                } else {
                    target.setImageBitmap(cover);
                }
            }
        });
    }

    /**
     * Alpha follows the view's enabled state at call time; a later setEnabled does not change it.
     */
    private void setIconDrawable(int iconResId, ImageView imageView) {
        if (iconResId <= 0) {
            return;
        }
        if (imageView == null) {
            return;
        }

        Drawable d = resources.getDrawable(iconResId);

        if (d == null) {
            return;
        }

        Drawable iconDrawable = SkinResources.wrapDrawable(d);
        if (iconDrawable == null) {
            return;
        }

        if (iconDrawable != null) {
            imageView.setImageDrawable(iconDrawable);
            if (imageView.isEnabled()) {
                imageView.setAlpha(1.0f);
            } else {
                imageView.setAlpha(0.4f);
            }
        }
    }

    private void setForwardButtonIcon(int iconResId) {
    }

    private void setBackwardButtonIcon(int iconResId) {
    }

}
