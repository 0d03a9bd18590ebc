/*
 * Drives the now-playing screen for a Spotify source on the current playback device. It inflates
 * one of three layouts, finds and styles its views, and binds one click listener, one time-seek
 * listener, one volume listener and touch handlers, all of which send commands through the
 * application's play controller. Device state arrives two ways: as broadcasts caught by
 * playerReceiver between onResume and onPause, and as AlbumInfoManager observer messages. Both
 * paths feed the update methods that redraw title, artist, times, play state, loop icons, volume
 * and cover. User actions write an optimistic local value into DeviceInfoExt and restart its
 * delayed timers before the device confirms. The shared flags refreshTimeEnabled and tickUpdating
 * stop incoming tick updates from fighting a drag on the time bar.
 */
package com.galsaza.view.pagesmsccenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.action.GroupVolumeSync;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DlnaPlayerStatus;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.albuminfo.AlbumInfoManager;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.spotify.SpotifyAlbumInfo;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.service.DeviceService;
import com.galsaza.service.delayvolume.DelayVolumeListener;
import com.galsaza.service.delayvolume.DelayVolumeSeekListener;
import com.galsaza.utils.AnimationUtils2;
import com.galsaza.utils.GroupVolumeUtils;
import com.galsaza.utils.LocaleUtil;
import com.galsaza.utils.PlayerInfoUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.ViewUtils;
import com.galsaza.view.dialog.DlgOperateGroupDevice;
import com.galsaza.view.dialog.MoreOperateDialog;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.cover.CoverLoader;
import com.galsaza.view.pagesmsccontent.globalactivity.FragGlobalActivity;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import config.AppConfig;
import config.ThemeColors;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Extends BasePlayView, whose inherited members (getCurrentDevice, getCurrentDeviceInfo, the
 * Spotify podcast and medium checks, needsRefresh, defaultImageName and updateAlbumArt) are used
 * throughout. It implements Observer so AlbumInfoManager can push messages into update.
 */
public class SpotifyPlayControlFragment extends BasePlayView implements Observer {
    private LinearLayout contentLayout;
    private LinearLayout contentBody;
    private View rootView;
    private Button backButton;
    private Button collapseButton;
    private TextView titleView;
    private ImageView coverImage = null;
    private ImageView sourceView;
    private TextView timeTickView;
    private TextView timeTotalView;
    private TextView remainingTimeView;
    private SeekBar timeSeekBar;
    private ImageView modeButton;
    private ImageView moreButton;
    private ImageView prevButton;
    private ImageView playButton;
    private ImageView nextButton;
    private ImageView operateMoreButton;
    /**
     * Application resources, assigned in onCreate. Every styling and icon method dereferences this
     * field, so none of them may run before onCreate.
     */
    Resources resources = null;
    private TextView singerName;
    private TextView songName;
    private ImageView songListView;
    private ImageView songListButton;
    private View volumeBox;
    private View seekbarEnableView;
    private ImageView favoriteView;
    private ImageView volumeBarView;
    private SeekBar volumeSeekBar;
    /**
     * Handler bound to the looper of the thread that constructs the fragment. It runs work posted
     * from observer callbacks, cover loads and group volume sync, and the delayed
     * hideVolumeRunnable.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    int tickCount = 0;
    /**
     * True only while playerReceiver is registered. onResume therefore never registers it twice,
     * and onPause never unregisters a receiver that is not registered, which Android rejects with
     * an exception.
     */
    boolean receiverRegistered;
    BroadcastReceiver playerReceiver;
    /**
     * Reentry guard for updateTickTime: set on entry and cleared before it returns, so a nested
     * call in between does nothing.
     */
    private boolean tickUpdating;
    /**
     * Set in onTrackingStarted when the current device has group members and the group volume
     * dialog has been opened. While it is true in the alternate layout, the other volume callbacks
     * do nothing, so the local bar does not set volume alongside the dialog.
     */
    boolean groupVolumeActive;
    DelayVolumeListener volumeListener;
    /**
     * touchDownPos holds the x and y of the last ACTION_DOWN and is reset to -1 on ACTION_UP.
     * touchMoved, swipeDismissed and tapPending carry the gesture state that handleTouch reads
     * when the finger lifts.
     */
    float[] touchDownPos;
    final boolean[] touchMoved;
    boolean swipeDismissed;
    boolean tapPending;
    /**
     * Hides the volume box and restores the normal favorite icon. It is posted with a 5000 ms
     * delay, and toggleVolumeBar, hideVolumeBarOnce and the start of a volume drag cancel it.
     */
    Runnable hideVolumeRunnable;
    /**
     * While false, updateTickTime still updates the bar maximum and the total text but leaves the
     * thumb and tick text alone. seekListener clears it when a drag starts and sets it again in
     * the finally block of onStopTrackingTouch.
     */
    private boolean refreshTimeEnabled;
    SeekBar.OnSeekBarChangeListener seekListener;
    View.OnClickListener clickListener;
    /**
     * Created in onCreate and nulled in onDestroy. The click listener and bindClickListeners use
     * it, so both rely on running between those two calls.
     */
    MoreOperateDialog operatePopup;

    /**
     * All listeners are built here, before any view exists. They read the view fields only when
     * invoked, so they act correctly only after initViews has filled those fields.
     */
    public SpotifyPlayControlFragment() {
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    Bundle data = (Bundle) msg.obj;
                    int time = data.getInt("key", 0);
                    AppLogger.debug("SpotifyPlayControlFragment update local time: " + time);
                    ++time;

                    if (getCurrentDeviceInfo().getDlnaPlayStatus().equals("PLAYING")) {
                        timeSeekBar.setProgress(time);
                        getCurrentDeviceInfo().setDlnaTickTimeByLocal(time);
                        getCurrentDeviceInfo().setDlnaTickTime(time);
                        updateTickText(time);

                        ++tickCount;
                        if (tickCount < 5) {
                            Message nextMessage = new Message();
                            data.putInt("key", time);
                            nextMessage.obj = data;
                            nextMessage.what = 1;
                            sendMessageDelayed(nextMessage, 1000);
                        } else {
                            AppLogger.info("MUZO-UI", "SpotifyPlayControlFragment update onStopTrackingTouch refresh UI.");
                            setRefreshTimeEnabled(true);
                        }
                    }
                }
            }
        };

        receiverRegistered = false;
        // Routes player broadcasts. Tick and volume actions get narrow updates, the volume-bar
        // action hides the bar, and every other registered action redraws the whole screen.
        playerReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Nothing is handled while the panel is mid-transition, and the volume-open action
                // is always ignored.
                if (FragMenuContentCT.panelTransitioning) {
                    return;
                }
                if (action.equals("volume button open and update infos")) {
                    return;
                }

                // Missing device info means there is nothing to draw. Returning here keeps null
                // away from the update methods that dereference it.
                DeviceInfoExt deviceInfoExt = getCurrentDeviceInfo();
                if (deviceInfoExt == null) {
                    return;
                }

                if (action.equals("tick time update ")) {
                    updateTickTime(deviceInfoExt);
                } else if (action.equals("volume update ")) {
                    // Volume broadcasts reach the bar only in the alternate layout, which is the
                    // only layout in which initViews looks up volumeSeekBar.
                    if (AppConfig.altPlayLayout) {
                        updateVolume(deviceInfoExt);
                    }
                } else if (action.equals("play controller volume bar hide")) {
                    hideVolumeBarOnce();
                } else {
                    updateAllUI();
                }
            }
        };

        tickUpdating = false;
        groupVolumeActive = false;
        // Callbacks from the DelayVolumeSeekListener that bindClickListeners attaches to
        // volumeSeekBar.
        volumeListener = new DelayVolumeListener() {
            @Override
            public void onVolumeChanged(int progress) {
                // When a group dialog took over at drag start, changes here are dropped, so only
                // the dialog sets the group's volume.
                if (AppConfig.altPlayLayout && groupVolumeActive) {
                    return;
                }

                applyVolume(progress);
            }

            @Override
            public void onTrackingStopped() {
                if (AppConfig.altPlayLayout && groupVolumeActive) {
                    return;
                }

                // Ending a drag marks the volume timer as not refreshing and restarts it, then
                // broadcasts Action_Update_DragUI_All. Outside the alternate layout the bar is
                // also scheduled to hide 5000 ms later.
                DeviceItem curDevi = getCurrentDevice();
                if (curDevi != null) {
                    curDevi.devInfoExt.mVolumeDelayedTimer.setRefreshTime(false);
                    curDevi.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                }

                WAApplication.appInstance.sendBroadcast(new Intent("Action_Update_DragUI_All"));
                if (!AppConfig.altPlayLayout) {
                    handler.postDelayed(hideVolumeRunnable, 5000);
                }
            }

            @Override
            public void onTrackingStarted() {
                if (getCurrentDevice() == null) {
                    return;
                }

                // In the alternate layout the flag is cleared on every drag start and set again
                // only when the device has group members. In that case the group volume dialog is
                // opened for the application's current device.
                if (AppConfig.altPlayLayout) {
                    groupVolumeActive = false;
                    List<DeviceItem> listGroup = DeviceGroupManager.getInstance().getGroupMembers(getCurrentDevice().devStatus.uuid);
                    if (listGroup != null && listGroup.size() > 0) {
                        groupVolumeActive = true;

                        DlgOperateGroupDevice.GroupState state = new DlgOperateGroupDevice.GroupState();
                        state.type = DlgOperateGroupDevice.GROUP_TYPE.PLAY_CONTROL_VOLUME_GROUP;
                        GroupVolumeUtils.showGroupVolumeDialog(getActivity(), WAApplication.appInstance.currentDevice, state);
                    }
                } else {
                    // Outside the alternate layout a pending auto-hide is cancelled, so the bar
                    // stays visible for the whole drag.
                    handler.removeCallbacks(hideVolumeRunnable);
                }
            }

            @Override
            public void onTracking() {
                if (AppConfig.altPlayLayout && groupVolumeActive) {
                    return;
                }

                // On each tracking move the volume timer is flagged as refreshing and its start
                // time is reset.
                DeviceItem curDevi = getCurrentDevice();
                if (curDevi != null) {
                    curDevi.devInfoExt.mVolumeDelayedTimer.setRefreshTime(true);
                    curDevi.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                }
            }
        };
        touchDownPos = new float[2];
        touchMoved = new boolean[1];
        swipeDismissed = false;
        tapPending = false;
        // Shared by toggleVolumeBar and the volume listener, so any of them can cancel the same
        // scheduled hide by identity.
        hideVolumeRunnable = new Runnable() {
            @Override
            public void run() {
                if (volumeBox != null) {
                    volumeBox.setVisibility(View.GONE);
                }
                setFavoriteIcon(R.drawable.select_icon_playtrl_cvtmore_vol_main);
            }
        };
        refreshTimeEnabled = true;
        seekListener = new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            // Refresh is turned off first so tick broadcasts do not jump the thumb while the
            // finger holds it. The tick timer is then restarted, and both progress timers are
            // flagged as refreshing.
            public void onStartTrackingTouch(SeekBar seekBar) {
                setRefreshTimeEnabled(false);
                DeviceService deviceService = WAApplication.appInstance.getPlayController();
                if (deviceService != null) {
                    deviceService.stopTickTimer();
                    deviceService.startTickTimer();
                    DeviceInfoExt deviceInfoExt = getCurrentDeviceInfo();
                    if (deviceInfoExt != null) {
                        deviceInfoExt.mProgressDelayedTimer.setRefreshTime(true);
                        deviceInfoExt.mProgressAutoDelayedTimer.setRefreshTime(true);
                    }
                }
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing exactly at a non-zero maximum skips to the next track instead of
                // seeking. With max 240, a release at 240 calls next() and a release at 239 seeks
                // to 239. With max 0, a release at 0 seeks to 0.
                long progress = timeSeekBar.getProgress();
                AppLogger.info("MUZO-UI", "SpotifyPlayControlFragment update onStopTrackingTouch: " + progress);
                try {
                    DeviceService deviceService = WAApplication.appInstance.getPlayController();
                    if (deviceService != null) {
                        if ((progress == timeSeekBar.getMax()) && progress != 0) {
                            deviceService.next();
                        } else {
                            deviceService.seek((int) progress);
                        }
                        deviceService.stopTickTimer();
                        deviceService.startTickTimer();
                    }
                } catch (Exception e) {
                } finally {
                    // The finally block runs even when a controller call throws. The tick text
                    // therefore always shows the released position and refresh is always
                    // re-enabled. The device info stores the same position as its local tick, and
                    // its progress timers are marked not refreshing.
                    timeTickView.setText(DlnaPlayerStatus.getTimeTick(progress));
                    DeviceInfoExt deviceInfoExt = getCurrentDeviceInfo();
                    setRefreshTimeEnabled(true);
                    if (deviceInfoExt != null) {
                        deviceInfoExt.setDlnaTickTimeByLocal(progress);
                        deviceInfoExt.mProgressAutoDelayedTimer.updateStartTime();
                        deviceInfoExt.mProgressAutoDelayedTimer.setRefreshTime(false);
                        deviceInfoExt.mProgressDelayedTimer.setRefreshTime(false);
                    }
                }
            }
        };
        // One listener serves every clickable view and dispatches by view identity. It returns
        // early when there is no current device, so no control acts before a device exists.
        clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                DeviceItem currentDevice = getCurrentDevice();
                if (currentDevice == null) {
                    return;
                }
                if (v == null) {
                    return;
                }
                DeviceInfoExt deviceInfoExt = currentDevice.devInfoExt;

                // modeButton and moreButton have two roles. For a podcast they jump 15 back or
                // forward; for another Spotify medium they cycle the loop mode. When neither check
                // is true, the click does nothing.
                if (v == modeButton) {
                    if (isSpotifyPodcast()) {
                        seekBackward();
                    } else if (isSpotifyMedium()) {
                        cycleLoopModePrev();
                    }
                } else if (v == moreButton) {
                    if (isSpotifyPodcast()) {
                        seekForward();
                    } else if (isSpotifyMedium()) {
                        cycleLoopModeNext();
                    }
                } else if (v == volumeBarView) {
                } else if (v == favoriteView) {
                    // In the alternate layout the favorite view acts as the volume toggle, and a
                    // tap on the content area hides the bar.
                    if (AppConfig.altPlayLayout) {
                        toggleVolumeBar();
                    }
                } else if (v == contentLayout) {
                    if (AppConfig.altPlayLayout) {
                        hideVolumeBarOnce();
                    }
                } else if (v == prevButton) {
                    // A previous-track press is ignored until mPreviousDelayedTimer reports valid.
                    // An accepted press restarts the timer before calling previous().
                    if (!currentDevice.devInfoExt.mPreviousDelayedTimer.isValidate()) {
                        return;
                    }
                    currentDevice.devInfoExt.mPreviousDelayedTimer.updateStartTime();
                    WAApplication.appInstance.getPlayController().previous();
                } else if (v == nextButton) {
                    WAApplication.appInstance.getPlayController().next();
                } else if (v == playButton) {
                    if (currentDevice == null) {
                        return;
                    }

                    // The play button flips state optimistically. STOPPED and PAUSED_PLAYBACK send
                    // play and record PLAYING; PLAYING sends pause and records PAUSED_PLAYBACK.
                    // Any other status, such as TRANSITIONING, sends nothing and writes the same
                    // status back before the icon is redrawn.
                    currentDevice.devInfoExt.mPausePlayDelayedTimer.updateStartTime();
                    String playState = deviceInfoExt.getDlnaPlayStatus();
                    if (playState.equals("STOPPED")) {
                        WAApplication.appInstance.getPlayController().play();
                        playState = "PLAYING";
                    } else if (playState.equals("PLAYING")) {
                        WAApplication.appInstance.getPlayController().pause();
                        playState = "PAUSED_PLAYBACK";
                    } else if (playState.equals("PAUSED_PLAYBACK")) {
                        WAApplication.appInstance.getPlayController().play();
                        playState = "PLAYING";
                    }

                    deviceInfoExt.setDlnaPlayStatusByLocal(playState);
                    updatePlayStatus(deviceInfoExt);
                } else if (v == backButton) {
                    if (getActivity() instanceof MusicContentPagersActivity) {
                        ((MusicContentPagersActivity) getActivity()).setMenuVisible(true);
                    }
                } else if (v == songListButton) {
                    saveAsPreset();
                } else if (v == collapseButton) {
                    // In the alternate layout the hosting activity is finished. Otherwise the
                    // content panel is collapsed through FragMenuContentCT.
                    if (AppConfig.altPlayLayout) {
                        if (getActivity() != null) getActivity().finish();
                    } else {
                        FragMenuContentCT.setPanelExpanded(getActivity(), false);
                    }
                } else if (v == titleView) {
                    // With the global entry enabled and play capability present, the title opens
                    // FragGlobalActivity on page 1 with a left push-in animation. Otherwise a
                    // MusicContentPagersActivity host shows its device list.
                    if (AppConfig.globalEntryEnabled && hasPlayCapability()) {
                        Intent intent = new Intent(getActivity(), FragGlobalActivity.class);
                        intent.putExtra(FragGlobalActivity.EXTRA_PAGE, 1);
                        startActivityForResult(intent, 0);
                        getActivity().overridePendingTransition(R.anim.push_left_in,
                                0);
                    } else {
                        if (getActivity() instanceof MusicContentPagersActivity) {
                            ((MusicContentPagersActivity) getActivity()).showDeviceList(true);
                        }
                    }
                } else if (v == coverImage) {
                    openSpotifyApp();
                } else if (v == operateMoreButton) {
                    // The popup is anchored to rootView and is shown from the current activity.
                    operatePopup.show(getActivity(), rootView);
                }
            }
        };

    }

    /**
     * Only the alternate layout with a content body gets touch handling. Both listeners return
     * true, which consumes every event, so Android never fires coverImage's click listener here;
     * taps and swipes on the cover go through handleTouch instead.
     */
    private void bindTouchListeners() {
        if (!AppConfig.altPlayLayout) {
            return;
        }
        if (contentBody == null) {
            return;
        }
        coverImage.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                handleTouch(v, event);
                return true;
            }
        });
        contentBody.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                handleTouch(v, event);
                return true;
            }
        });
    }

    /**
     * Any pending hide is cancelled first, so an old timer cannot close a freshly shown bar. A
     * visible bar is hidden. A gone bar is shown with the highlighted icon and a new 5000 ms
     * auto-hide. An INVISIBLE bar is left as it is.
     */
    private void toggleVolumeBar() {
        if (handler != null) {
            handler.removeCallbacks(hideVolumeRunnable);
        }
        if (volumeBox != null) {
            if (volumeBox.getVisibility() == View.VISIBLE) {
                volumeBox.setVisibility(View.GONE);
                setFavoriteIcon(R.drawable.select_icon_playtrl_cvtmore_vol_main);
            } else if (volumeBox.getVisibility() == View.GONE) {
                volumeBox.setVisibility(View.VISIBLE);
                setFavoriteIcon(R.drawable.select_icon_playtrl_cvtmore_vol_highlighted);
                if (handler != null) {
                    handler.postDelayed(hideVolumeRunnable, 5000);
                }
            }
        }
    }

    /**
     * Alternate layout only. It cancels the pending hide and hides the bar at once, leaving
     * nothing scheduled.
     */
    private void hideVolumeBarOnce() {
        if (!AppConfig.altPlayLayout) {
            return;
        }
        if (handler != null) {
            handler.removeCallbacks(hideVolumeRunnable);
        }
        if (volumeBox != null) volumeBox.setVisibility(View.GONE);
        setFavoriteIcon(R.drawable.select_icon_playtrl_cvtmore_vol_main);
    }

    /**
     * Builds a Spotify preset from the current album info with no search context. subid serves as
     * both title and queue name, and albumArtURI as the image; PubPresetFuc then stores it.
     * Nothing happens without an activity or a current device.
     */
    private void saveAsPreset() {
        if (getActivity() == null) {
            return;
        }
        DeviceItem deviceItem = getCurrentDevice();
        if (deviceItem == null) {
            return;
        }
        PresetModeItem presetModeItem = new PresetModeItem();
        presetModeItem.activity = getActivity();
        presetModeItem.parent = rootView;
        presetModeItem.search_id = 0L;
        presetModeItem.searchUrl = "";
        presetModeItem.albumlist = null;
        presetModeItem.search_page = 0;
        presetModeItem.page_count = 0;
        String title = deviceItem.devInfoExt.albumInfo.subid;
        presetModeItem.title = title;
        String imgUrl = deviceItem.devInfoExt.albumInfo.albumArtURI;
        presetModeItem.queueName = title;
        presetModeItem.strImgUrl = imgUrl;
        presetModeItem.isRadio = false;
        presetModeItem.sourceType = "SPOTIFY";
        new PubPresetFuc().doPresetAlbumsNoBackup(presetModeItem);
    }

    /**
     * Launches the Spotify app by package name. When the package manager returns no launch intent,
     * a VIEW intent opens the app's Google Play listing instead.
     */
    private void openSpotifyApp() {
        Context context = WAApplication.appInstance.getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage("com.spotify.music");
        if (intent != null) {
            this.startActivity(intent);
        } else {
            Intent downPage = new Intent();
            downPage.setAction(Intent.ACTION_VIEW);
            downPage.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.spotify.music"));
            this.startActivity(downPage);
        }
    }

    /**
     * Sends rewind to the device, then predicts the result locally by taking 15 from the current
     * progress, applied only when the result is not negative. With progress 40, the text shows 25
     * and 25 becomes the local tick. With progress 10, the target is -5 and only the command is
     * sent. The thumb itself is not moved here.
     */
    private void seekBackward() {
        WAApplication.appInstance.getPlayController().rewind();

        long targetTime;
        targetTime = timeSeekBar.getProgress();
        targetTime = targetTime - 15;
        if (targetTime >= 0) {
            timeTickView.setText(DlnaPlayerStatus.getTimeTick(targetTime));
            DeviceInfoExt deviceInfoExt = getCurrentDeviceInfo();
            if (deviceInfoExt != null) {
                deviceInfoExt.setDlnaTickTimeByLocal(targetTime);
            }
        }
    }

    /**
     * Mirror of seekBackward: 15 is added, and the result is shown only when it is below the bar's
     * max. With max 200 and progress 150, 165 is shown. With progress 190 the target is 205, so
     * only fastForward is sent.
     */
    private void seekForward() {
        WAApplication.appInstance.getPlayController().fastForward();

        long targetTime;
        targetTime = timeSeekBar.getProgress();
        targetTime = targetTime + 15;
        if (targetTime < timeSeekBar.getMax() || targetTime == 0) {
            timeTickView.setText(DlnaPlayerStatus.getTimeTick(targetTime));
            DeviceInfoExt deviceInfoExt = getCurrentDeviceInfo();
            if (deviceInfoExt != null) {
                deviceInfoExt.setDlnaTickTimeByLocal(targetTime);
            }
        }
    }

    /**
     * Sizes the cover as a square from the measured height of rl_images and the screen width, so
     * it must run after layout; bindClickListeners calls it once from a global layout listener. In
     * the newer layout the side is the smaller of the two. Otherwise the side is 80 percent of the
     * width when the container is taller than that, else 90 percent of the container height. On a
     * 1080-pixel-wide screen, a 1000-pixel container gives 864 and an 800-pixel container gives
     * 720.
     */
    private void adjustCoverSize() {
        if (getActivity() == null) {
            return;
        }
        RelativeLayout rlImages = (RelativeLayout) rootView.findViewById(R.id.rl_images);
        int rlHeight = rlImages.getHeight();
        Log.i("BasePlayView", "rlHeight:" + rlHeight);
        int width = 0;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        width = dm.widthPixels;
        Log.i("BasePlayView", "width:" + width);
        if (AppConfig.altPlayLayoutNew) {
            if (rlHeight > width) {
                width = width;
            } else {
                width = rlHeight;
            }
        } else {
            if (rlHeight > width * 0.8f) {
                width = (int) (width * 0.8f);
            } else {
                width = (int) (rlHeight * 0.9f);
            }
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width;
        coverImage.setLayoutParams(layoutParams);
    }

    /**
     * needsRefresh works as a once-only latch: after the default cover is shown, further calls do
     * nothing until loadCoverImage clears it. defaultImageName is reset so the duplicate check in
     * loadCoverImage stops matching the previous cover. The image change is posted to the handler,
     * while updateAlbumArt runs directly with null.
     */
    private void showDefaultCover() {
        if (needsRefresh) {
            return;
        }
        needsRefresh = true;
        defaultImageName = "";
        AppLogger.info("BasePlayView", "showDefCover");
        handler.post(new Runnable() {
            public void run() {
                if (coverImage != null) {
                    coverImage.setImageResource(defaultCoverResId());
                }
            }
        });

        updateAlbumArt((Bitmap) null);
    }

    /**
     * Chooses between two header styles. With the global entry, the title becomes a text-free skin
     * background of natural width and the header wraps its content. Otherwise, outside the newer
     * layout, the title gets the fixed width_150 width and the header the width_40 height, and the
     * text is the speaker name.
     */
    private void updateHeaderTitle() {
        if (titleView == null) {
            return;
        }
        View header = rootView.findViewById(R.id.play_view_header);

        if (AppConfig.globalEntryEnabled && hasPlayCapability()) {
            titleView.setText("");
            Drawable bgDrawable = SkinResources.getDrawable(WAApplication.appInstance, 0, "select_audioplay_playhome_005");
            if (bgDrawable != null) {
                titleView.setBackground(bgDrawable);
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            titleView.setLayoutParams(layoutParams);

            LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) header.getLayoutParams();
            headerParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            header.setLayoutParams(headerParams);
        } else {
            if (!AppConfig.altPlayLayoutNew) {
                titleView.setBackground(null);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
                layoutParams.width = resources.getDimensionPixelSize(R.dimen.width_150);
                titleView.setLayoutParams(layoutParams);

                LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) header.getLayoutParams();
                headerParams.height = resources.getDimensionPixelSize(R.dimen.width_40);
                header.setLayoutParams(headerParams);
            }

            // In the newer layout the name also carries a single or group icon as a start
            // drawable. A group with three members gets the suffix "  +3". With no current device
            // the title is empty.
            DeviceItem deviceItem = getCurrentDevice();
            if (deviceItem == null) {
                titleView.setText("");
            } else {
                String groupName = deviceItem.getSpeakerName();
                String count = "";
                titleView.setText(groupName);
                if (AppConfig.altPlayLayoutNew) {
                    Drawable drawableMuzo = SkinResources.getDrawable("icon_plyctrl_device_muzo2_new_single");
                    List<DeviceItem> listGroup = DeviceGroupManager.getInstance().getGroupMembers(deviceItem.uuid);
                    if (listGroup != null && listGroup.size() > 0) {
                        drawableMuzo = SkinResources.getDrawable("icon_plyctrl_device_muzo2_new");
                        count = "  +" + listGroup.size();
                    }
                    drawableMuzo.setBounds(0, 0, drawableMuzo.getMinimumWidth(), drawableMuzo.getMinimumHeight());
                    titleView.setText(groupName + count);
                    titleView.setCompoundDrawablesRelative(drawableMuzo, null, null, null);
                } else {
                    titleView.setText(groupName);
                }
            }
        }
    }

    /**
     * Tints the back drawable with a two-colour state list: disabled and accent colours under the
     * alternate scheme, primary and selected text colours otherwise. The text is cleared so only
     * the drawable shows.
     */
    private void updateBackButtonStyle() {
        if (backButton != null) {
            backButton.setText("");
            Drawable drawableBack = resources.getDrawable(R.drawable.play_home_back_select);
            drawableBack = SkinResources.wrapDrawable(drawableBack);
            int normalColor = ThemeColors.textColorPrimary;
            int highlightColor = ThemeColors.textColorSelected;
            if (AppConfig.altColorScheme) {
                normalColor = ThemeColors.disabledColor;
                highlightColor = ThemeColors.accentColor;
            }
            ColorStateList colortextColor = SkinResources.createColorStateList(normalColor, highlightColor);
            if (colortextColor != null) {
                drawableBack = SkinResources.tintDrawable(drawableBack, colortextColor);
            }
            setBackButtonBackground(drawableBack);
        }
    }

    /**
     * Applies the same tinting to the collapse drawable, and setMoreBackground puts the result on
     * collapseButton. The alternate layout uses its own collapse resource.
     */
    private void updateCollapseButtonStyle() {
        if (collapseButton != null) {
            int resId = R.drawable.select_playcontroll_view_collapse;
            if (AppConfig.altPlayLayout) {
                resId = R.drawable.select_playcontroll_view_collapse_muzo2;
            }

            Drawable collapseDrawable = resources.getDrawable(resId);
            collapseDrawable = SkinResources.wrapDrawable(collapseDrawable);
            int normalColor = ThemeColors.textColorPrimary;
            int highlightColor = ThemeColors.textColorSelected;
            if (AppConfig.altColorScheme) {
                normalColor = ThemeColors.disabledColor;
                highlightColor = ThemeColors.accentColor;
            }
            ColorStateList colortextColor = SkinResources.createColorStateList(normalColor, highlightColor);
            if (colortextColor != null) {
                collapseDrawable = SkinResources.tintDrawable(collapseDrawable, colortextColor);
            }
            setMoreBackground(collapseDrawable);
        }
    }

    /**
     * Newer layout only. The operate-more icon is tinted with the disabled colour as its default
     * and the accent colour as its second state. updateAllUI calls this again after
     * updatePlayControlTrack may have changed the button's enabled state.
     */
    private void updateMoreButtonStyle() {
        if (AppConfig.altPlayLayoutNew) {
            if (operateMoreButton != null) {
                Drawable drawableMore = WAApplication.appInstance.getResources().getDrawable(R.drawable.plyctrl_more_btn_muzo2_new);
                int normalColor = !operateMoreButton.isEnabled() ? ThemeColors.disabledColor : ThemeColors.disabledColor;
                ColorStateList colortextColor = SkinResources.createColorStateList(normalColor, ThemeColors.accentColor);
                if (colortextColor != null) {
                    drawableMore = SkinResources.tintDrawable(drawableMore, colortextColor);
                }
                operateMoreButton.setImageDrawable(drawableMore);
            }
        }
    }

    /**
     * Rebuilds the time bar's progress drawable as three layers, tagged with the ids SeekBar looks
     * up: background, secondary progress and progress. The progress layer is a ScaleDrawable
     * anchored left and scaled only horizontally, so the level SeekBar sets decides how much of it
     * shows. Under the alternate scheme the progress colour is white; otherwise it is the accent
     * colour.
     */
    private void styleSeekBar() {
        if (timeSeekBar != null) {
            ColorDrawable mBackgroundDrawable = new ColorDrawable(resources.getColor(R.color.gray));
            ColorDrawable mSecondaryProgressDrawable = new ColorDrawable(resources.getColor(R.color.gray));
            ColorDrawable mProgressDrawable;
            ScaleDrawable scaleProgressDrawable;

            if (AppConfig.altColorScheme) {
                mProgressDrawable = new ColorDrawable(resources.getColor(R.color.white));
                scaleProgressDrawable = new ScaleDrawable(mProgressDrawable, Gravity.LEFT, 1, -1);
            } else {
                ColorDrawable colorD = new ColorDrawable(ThemeColors.accentColor);
                scaleProgressDrawable = new ScaleDrawable(colorD, Gravity.LEFT, 1, -1);
            }
            // The alternate layout overrides every layer: white progress over translucent white.
            if (AppConfig.altPlayLayout) {
                mProgressDrawable = new ColorDrawable(Color.WHITE);
                scaleProgressDrawable = new ScaleDrawable(mProgressDrawable, Gravity.LEFT, 1, -1);
                mBackgroundDrawable = new ColorDrawable(resources.getColor(R.color.color_transwhite));
                mSecondaryProgressDrawable = new ColorDrawable(resources.getColor(R.color.color_transwhite));
            }
            Drawable[] arrayDrawable = new Drawable[3];
            arrayDrawable[0] = mBackgroundDrawable;
            arrayDrawable[1] = mSecondaryProgressDrawable;
            arrayDrawable[2] = scaleProgressDrawable;
            LayerDrawable layerdrawable = new LayerDrawable(arrayDrawable);
            layerdrawable.setId(0, android.R.id.background);
            layerdrawable.setId(1, android.R.id.secondaryProgress);
            layerdrawable.setId(2, android.R.id.progress);
            // The old drawable's bounds are copied onto the new one, so it draws at the right size
            // before the next layout pass.
            Rect bounds = timeSeekBar.getProgressDrawable().getBounds();
            timeSeekBar.setProgressDrawable(layerdrawable);
            timeSeekBar.getProgressDrawable().setBounds(bounds);
        }
    }

    /**
     * The newer layout hides the total-time label, shows the remaining-time label and puts the
     * loop-list icon on moreButton. After that, every layout styles the back, collapse and volume
     * icons.
     */
    private void updateControlStyles() {
        if (AppConfig.altPlayLayoutNew) {
            setIconDrawable(R.drawable.select_icon_playtrl_cvtlooplist_main, moreButton);
            if (timeTotalView != null) timeTotalView.setVisibility(View.GONE);
            if (remainingTimeView != null) remainingTimeView.setVisibility(View.VISIBLE);
            updateMoreButtonStyle();
        }
        updateBackButtonStyle();
        updateCollapseButtonStyle();

        setVolumeIcon(R.drawable.icon_channel_vol2);
        if (AppConfig.altPlayLayout) {
            setFavoriteIcon(R.drawable.select_icon_playtrl_cvtmore_vol_main);
        }
    }

    /**
     * Full redraw, reached from onResume, the visibility hint, unmatched broadcasts and unmatched
     * observer messages.
     */
    private void updateAllUI() {
        if (getActivity() == null) {
            return;
        }
        DeviceInfoExt deviceInfoExt;
        deviceInfoExt = getCurrentDeviceInfo();
        if (deviceInfoExt == null) {
            AppLogger.info("BasePlayView", currentClassName + " updateUIAll --- deviceInfoExt == null");
            return;
        }
        // When the device is not playing Spotify and switching by source is on, FragMenuContentCT
        // is asked to show the play view that matches the device, and nothing here is drawn.
        if (!deviceInfoExt.isSpotifyPlay() && AppConfig.switchPlayViewBySource) {
            AppLogger.info("BasePlayView", currentClassName + " updateUIAll --- is not SpotifyPlay");
            FragMenuContentCT.showPlayControlFor(getActivity(), deviceInfoExt);
            return;
        }
        // The redraw needs SpotifyAlbumInfo because updatePlayMediumControls casts albumInfo to
        // it. Any other album info stops the redraw here.
        if (!(deviceInfoExt.albumInfo instanceof SpotifyAlbumInfo)) {
            AppLogger.info("BasePlayView", currentClassName + " updateUIAll --- deviceInfoExt.albumInfo is not SpotifyAlbumInfo");
            return;
        }
        // The header and bottom alias broadcasts are sent, just as update does for an alias
        // change.
        if (getActivity() != null) {
            getActivity().sendBroadcast(new Intent("ct header alias"));
            getActivity().sendBroadcast(new Intent("bottom alias"));
        }
        // Title, track text and times are redrawn first. Volume follows in the alternate layout,
        // then control visibility, play icon, cover and mode icons. updatePlayMediumControls runs
        // before updateModeButtons, so icons are set on buttons whose visibility is already final.
        updateHeaderTitle();
        updatePlayControlTrack(deviceInfoExt, "onResume");
        updateTickTime(deviceInfoExt);
        if (AppConfig.altPlayLayout) {
            updateVolume(deviceInfoExt);
        }
        updatePlayMediumControls(deviceInfoExt);
        updatePlayStatus(deviceInfoExt);
        updateSongCover(deviceInfoExt);
        updateModeButtons(deviceInfoExt);
        DeviceItem deviceItem = WAApplication.appInstance.currentDevice;
        updateMoreButtonStyle();
    }

    /**
     * Uses the same three-layer construction as styleSeekBar for the volume bar: accent progress
     * by default, white over translucent white in the alternate layout.
     */
    private void styleVolumeSeekBar() {
        if (volumeSeekBar == null) {
            return;
        }
        {
            ColorDrawable mBackgroundDrawable = new ColorDrawable(resources.getColor(R.color.gray));
            ColorDrawable mSecondaryProgressDrawable = new ColorDrawable(resources.getColor(R.color.gray));

            ColorDrawable colorD = new ColorDrawable(ThemeColors.accentColor);
            ScaleDrawable scaleProgressDrawable = new ScaleDrawable(colorD, Gravity.LEFT, 1, -1);
            if (AppConfig.altPlayLayout) {
                ColorDrawable mProgressDrawable = new ColorDrawable(Color.WHITE);
                scaleProgressDrawable = new ScaleDrawable(mProgressDrawable, Gravity.LEFT, 1, -1);
                mBackgroundDrawable = new ColorDrawable(resources.getColor(R.color.color_transwhite));
                mSecondaryProgressDrawable = new ColorDrawable(resources.getColor(R.color.color_transwhite));
            }
            Drawable[] arrayDrawable = new Drawable[3];
            arrayDrawable[0] = mBackgroundDrawable;
            arrayDrawable[1] = mSecondaryProgressDrawable;
            arrayDrawable[2] = scaleProgressDrawable;
            LayerDrawable layerdrawable = new LayerDrawable(arrayDrawable);
            layerdrawable.setId(0, android.R.id.background);
            layerdrawable.setId(1, android.R.id.secondaryProgress);
            layerdrawable.setId(2, android.R.id.progress);
            Rect bounds = volumeSeekBar.getProgressDrawable().getBounds();
            volumeSeekBar.setProgressDrawable(layerdrawable);
            volumeSeekBar.getProgressDrawable().setBounds(bounds);
        }
    }

    /**
     * Requires initViews to have run. Every view before the null-checked operateMoreButton is
     * dereferenced directly, so each of them must exist in the chosen layout.
     */
    public void bindClickListeners() {
        collapseButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        modeButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        prevButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        contentLayout.setOnClickListener(clickListener);
        songListButton.setOnClickListener(clickListener);
        titleView.setOnClickListener(clickListener);
        coverImage.setOnClickListener(clickListener);
        if (operateMoreButton != null) operateMoreButton.setOnClickListener(clickListener);

        // In the alternate layout, the volume listener is built with the current device's uuid
        // when a device exists, and without it otherwise.
        if (AppConfig.altPlayLayout) {
            if (volumeSeekBar != null) {
                if (getCurrentDevice() != null) {
                    volumeSeekBar.setOnSeekBarChangeListener(
                            new DelayVolumeSeekListener(true, getCurrentDevice().devStatus.uuid, volumeListener));
                } else {
                    volumeSeekBar.setOnSeekBarChangeListener(new DelayVolumeSeekListener(volumeListener));
                }
            }
        } else {
            if (volumeSeekBar != null) {
                volumeSeekBar.setOnSeekBarChangeListener(new DelayVolumeSeekListener(volumeListener));
            }
        }
        timeSeekBar.setOnSeekBarChangeListener(seekListener);
        bindTouchListeners();
        // rootView consumes every touch, so touches that no child takes stop here instead of
        // reaching its parent.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The listener removes itself after the first layout, so the cover size is computed once,
        // after rl_images has a measured height.
        ViewTreeObserver vto = rootView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustCoverSize();
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Newer layout only: dismissing the popup calls its onDismissed.
        if (AppConfig.altPlayLayoutNew) {
            if (operatePopup != null) {
                operatePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        operatePopup.onDismissed();
                    }
                });
            }
        }
    }

    // Toggles shuffle, keeping the repeat setting.
    synchronized void cycleLoopModePrev() {
        DeviceInfoExt deviceInfoExt = getCurrentDeviceInfo();
        if (deviceInfoExt == null) {
            return;
        }
        deviceInfoExt.mLoopModeDelayedTimer.updateStartTime();
        // The mode values swap in pairs. From version 1005 on, 0 and 2 swap, 1 and 5 swap, and 3
        // and 4 swap. Older versions apply the same swaps except 1 and 5, which are left as they
        // are. Any other value is sent back unchanged.
        int loopMode = deviceInfoExt.getDlnaPlayMode();
        if (deviceInfoExt.upnp_version >= 1005) {
            if (loopMode == 0) {
                loopMode = 2;
            } else if (loopMode == 1) {
                loopMode = 5;
            } else if (loopMode == 2) {
                loopMode = 0;
            } else if (loopMode == 3) {
                loopMode = 4;
            } else if (loopMode == 4) {
                loopMode = 3;
            } else if (loopMode == 5) {
                loopMode = 1;
            }
        } else {
            if (loopMode == 0) {
                loopMode = 2;
            } else if (loopMode == 2) {
                loopMode = 0;
            } else if (loopMode == 3) {
                loopMode = 4;
            } else if (loopMode == 4) {
                loopMode = 3;
            }
        }
        // The new mode is sent to the device, stored as the local mode and drawn at once, without
        // waiting for the device to report it.
        deviceInfoExt.mLoopModeDelayedTimer.updateStartTime();
        WAApplication.appInstance.getPlayController().setPlayMode(loopMode);
        deviceInfoExt.setDlnaPlayModeByLocal(loopMode);
        updateLoopModeIcons(deviceInfoExt);
    }

    // Cycles the repeat setting, keeping shuffle.
    synchronized void cycleLoopModeNext() {
        DeviceInfoExt deviceInfoExt = getCurrentDeviceInfo();
        if (deviceInfoExt == null) {
            return;
        }
        deviceInfoExt.mLoopModeDelayedTimer.updateStartTime();
        // From version 1005 on, this walks the cycles 0 to 1 to 4 back to 0, and 2 to 5 to 3 back
        // to 2. Older versions swap 0 with 4 and 2 with 3. Other values are sent back unchanged.
        int loopMode = deviceInfoExt.getDlnaPlayMode();
        if (deviceInfoExt.upnp_version >= 1005) {
            if (loopMode == 0) {
                loopMode = 1;
            } else if (loopMode == 1) {
                loopMode = 4;
            } else if (loopMode == 2) {
                loopMode = 5;
            } else if (loopMode == 3) {
                loopMode = 2;
            } else if (loopMode == 4) {
                loopMode = 0;
            } else if (loopMode == 5) {
                loopMode = 3;
            }
        } else {
            if (loopMode == 0) {
                loopMode = 4;
            } else if (loopMode == 2) {
                loopMode = 3;
            } else if (loopMode == 3) {
                loopMode = 2;
            } else if (loopMode == 4) {
                loopMode = 0;
            }
        }
        deviceInfoExt.mLoopModeDelayedTimer.updateStartTime();
        WAApplication.appInstance.getPlayController().setPlayMode(loopMode);
        deviceInfoExt.setDlnaPlayModeByLocal(loopMode);
        updateLoopModeIcons(deviceInfoExt);
    }

    public void applyStyles() {
        updateControlStyles();
    }

    /**
     * Looks up every view in rootView. Views absent from the chosen layout stay null, and the null
     * checks elsewhere allow for that.
     */
    public void initViews() {
        collapseButton = (Button) rootView.findViewById(R.id.vcollapse);
        coverImage = (ImageView) rootView.findViewById(R.id.vihr_img);
        sourceView = (ImageView) rootView.findViewById(R.id.vsource);
        RelativeLayout timeBoxView = (RelativeLayout) rootView.findViewById(R.id.vsong_timebox);
        backButton = (Button) rootView.findViewById(R.id.vbtn_back);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);

        TextView radioName = (TextView) rootView.findViewById(R.id.vradio_name);
        if (backButton != null) {
            backButton.setText(SkinResources.getString("app_title"));
            if (AppConfig.altPlayLayout) {
                backButton.setVisibility(View.GONE);
            }
        }

        timeTickView = (TextView) rootView.findViewById(R.id.vsong_timetick);
        timeTotalView = (TextView) rootView.findViewById(R.id.vsong_timetotal);
        timeSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_time);
        modeButton = (ImageView) rootView.findViewById(R.id.vsong_mode);
        prevButton = (ImageView) rootView.findViewById(R.id.vsong_prev);
        playButton = (ImageView) rootView.findViewById(R.id.vsong_play);
        nextButton = (ImageView) rootView.findViewById(R.id.vsong_next);
        moreButton = (ImageView) rootView.findViewById(R.id.vsong_more);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.vcontent);
        operateMoreButton = (ImageView) rootView.findViewById(R.id.vsong_operate_more);
        remainingTimeView = (TextView) rootView.findViewById(R.id.vsong_remaining_timetotal);
        // Volume box, favorite, volume bar and content body are looked up only in the alternate
        // layout. The favorite view starts invisible.
        if (AppConfig.altPlayLayout) {
            volumeBox = rootView.findViewById(R.id.vvolbox);
            favoriteView = (ImageView) rootView.findViewById(R.id.vfavorite);
            volumeBarView = (ImageView) rootView.findViewById(R.id.vvolume_bar);
            volumeSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_vol);
            RelativeLayout fixedVolumeBox = (RelativeLayout) rootView.findViewById(R.id.vfixed_volume);
            contentBody = (LinearLayout) rootView.findViewById(R.id.vcontent_body);
            if (favoriteView != null)
                favoriteView.setVisibility(View.INVISIBLE);
        }
        if (AppConfig.altPlayLayoutNew) {
            seekbarEnableView = rootView.findViewById(R.id.seekbar_enable);
        }
        singerName = (TextView) rootView.findViewById(R.id.vsinger_name);
        songName = (TextView) rootView.findViewById(R.id.vsong_name);
        // In the alternate layout the preset button is vsong_list_preset and vsong_list is hidden.
        // The other layouts use vsong_list itself as the preset button.
        if (AppConfig.altPlayLayout) {
            songListButton = (ImageView) rootView.findViewById(R.id.vsong_list_preset);
            songListView = (ImageView) rootView.findViewById(R.id.vsong_list);
            if (songListView != null) {
                songListView.setVisibility(View.INVISIBLE);
            }
        } else {
            songListButton = (ImageView) rootView.findViewById(R.id.vsong_list);
        }
        // The seek bars are styled last, once they have been found.
        styleSeekBar();
        if (AppConfig.altPlayLayout) {
            styleVolumeSeekBar();
        }
    }

    /**
     * Registers with AlbumInfoManager until onDestroy. operatePopup is created here from the
     * activity, so it exists before onCreateView binds its dismiss listener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlbumInfoManager.getInstance().addObserver(this);
        resources = WAApplication.appInstance.getResources();
        operatePopup = new MoreOperateDialog(getActivity());
    }

    /**
     * Picks the Spotify layout: the base one, the alternate one, or the newer variant of the
     * alternate one. The inflated rootView is kept across view recreation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            int layout = R.layout.frag_spotify_play_view;
            if (AppConfig.altPlayLayout) {
                layout = R.layout.frag_spotify_play_view_muzo2;

                if (AppConfig.altPlayLayoutNew) {
                    layout = R.layout.frag_spotify_play_view_muzo2_new;
                }
            }

            rootView = inflater.inflate(layout, null);
        } else if (rootView.getParent() != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            parent.removeView(rootView);
        }

        initViews();
        bindClickListeners();
        applyStyles();
        return rootView;
    }

    /**
     * Stops observer callbacks and drops the popup.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AlbumInfoManager.getInstance().deleteObserver(this);
        operatePopup = null;
    }

    /**
     * Broadcasts sent while the screen is paused are missed; onResume redraws everything to make
     * up for them.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (receiverRegistered) {
            getActivity().unregisterReceiver(this.playerReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Registers for every action the receiver handles, then redraws from current state to cover
     * anything missed while paused.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!receiverRegistered) {
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("play medium update ");
            iFilter.addAction("volume update ");
            iFilter.addAction("album info update ");
            iFilter.addAction("album cover update ");
            iFilter.addAction("tracksource update ");
            iFilter.addAction("total time update ");
            iFilter.addAction("tick time update ");
            iFilter.addAction("play status update");
            iFilter.addAction("play mode update ");
            iFilter.addAction("alias   update");
            iFilter.addAction("all status   update");
            iFilter.addAction("mute update ");
            iFilter.addAction("play controller volume bar hide");
            iFilter.addAction("volume button open and update infos");
            getActivity().registerReceiver(this.playerReceiver, iFilter);
            receiverRegistered = true;
        }

        updateAllUI();
    }

    /**
     * Becoming visible schedules a full redraw 200 ms later on the handler.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateAllUI();
                }
            }, 200);
        }
    }

    /**
     * Observer callback. Every redraw is posted to the handler rather than run in place, so the
     * view work happens on the handler's thread. It returns early without an activity or device
     * info.
     */
    @Override
    public void update(Observable observable, Object observer) {
        if (getActivity() == null) {
            return;
        }
        if (handler == null) {
            return;
        }
        final DeviceInfoExt deviceInfoExt = getCurrentDeviceInfo();
        if (deviceInfoExt == null) {
            return;
        }
        // Each message type triggers only its matching update. Both cover types are ignored here,
        // and any other type triggers a full redraw.
        if (observer instanceof AlbumInfoMessage) {
            MessageAlbumType msgType = ((AlbumInfoMessage) observer).getType();
            if (msgType.equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO)) {
                handler.post(new Runnable() {
                    public void run() {
                        updatePlayControlTrack(deviceInfoExt, "from onUpdate");
                    }
                });
            } else if (msgType.equals(MessageAlbumType.TYPE_UPDATE_SEEKTIME)) {
                handler.post(new Runnable() {
                    public void run() {
                        updateTickTime(deviceInfoExt);
                    }
                });
            } else if (msgType.equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
                handler.post(new Runnable() {
                    public void run() {
                        updatePlayStatus(deviceInfoExt);
                    }
                });
            } else if (msgType.equals(MessageAlbumType.TYPE_UPDATE_VOLUME)) {
                // Volume messages reach the bar only in the alternate layout, like volume
                // broadcasts.
                if (AppConfig.altPlayLayout) {
                    handler.post(new Runnable() {
                        public void run() {
                            updateVolume(deviceInfoExt);
                        }
                    });
                }
            } else if (msgType.equals(MessageAlbumType.TYPE_UPDATE_ALIAS)) {
                handler.post(new Runnable() {
                    public void run() {
                        updateHeaderTitle();

                        if (getActivity() != null) {
                            getActivity().sendBroadcast(new Intent("ct header alias"));
                            getActivity().sendBroadcast(new Intent("bottom alias"));
                        }
                    }
                });
            } else if (
                    msgType.equals(MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG)
                            || msgType.equals(MessageAlbumType.TYPE_UPDATE_COVER)
            ) {
            } else {
                handler.post(new Runnable() {
                    public void run() {
                        AppLogger.info("MUZO-UI", "SpotifyPlayControlFragment update updateUIAll");
                        updateAllUI();
                    }
                });
            }
        }
    }

    /**
     * Placeholder, error and fallback cover image for this view.
     */
    public int defaultCoverResId() {
        return R.drawable.audioplay_playhome_001_spotify;
    }

    /**
     * Clears any background left by the transitioning animation before setting the icon.
     */
    private void setPlayButtonIcon(int resId) {
        if (playButton != null) {
            playButton.setBackground(null);
        }
        setIconDrawable(resId, playButton);
    }

    /**
     * Returns early when any of the three time views or the device info is missing.
     */
    private void updateTickTime(DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt == null || timeTotalView == null || timeTickView == null || timeSeekBar == null) {
            return;
        }
        if (tickUpdating) {
            return;
        }
        // The guard is set here and cleared after the bar and labels are updated.
        tickUpdating = true;

        long tickTime = deviceInfoExt.getDlnaTickTime();
        long totalTime = deviceInfoExt.getDlnaTotalTime();
        String tickTimeStr = timeTickView.getText().toString();
        String totalTimeStr = timeTotalView.getText().toString();
        long displayTotal = 0;

        // An equal tick and total is treated as suspect. If the on-screen tick text differs from
        // the on-screen total text, the tick text is parsed and kept when it is at least two units
        // short of the total. With total 180 and tick text 01:10, 70 is used and written back to
        // the device info. If the parsed value is within one unit of the total, or the two labels
        // already match, both times become 0.
        if (tickTime == totalTime) {
            if (!tickTimeStr.trim().equals(totalTimeStr.trim())) {
                tickTime = DlnaPlayerStatus.fromTimeString(tickTimeStr);
                if (tickTime + 1 < totalTime) {
                    deviceInfoExt.setDlnaTickTime(tickTime);
                } else {
                    tickTime = 0;
                    totalTime = 0;
                }
            } else {
                tickTime = 0;
                totalTime = 0;
            }
        }
        // A tick past the total is zeroed and displayTotal stays 0, so the total reads as zero and
        // the bar's max becomes 0.
        if (tickTime > totalTime) {
            tickTime = 0;
        } else {
            displayTotal = totalTime;
        }
        timeTotalView.setText(DlnaPlayerStatus.getTimeTotal(displayTotal));
        timeSeekBar.setMax((int) displayTotal);
        // With refresh on, the bar moves only when it is not 1 or 2 ahead of the reported tick, so
        // small local advances stand. Progress 62 against tick 60 is left alone, while 64 or 59 is
        // reset to 60.
        if (refreshTimeEnabled) {
            int progressOffset = (int) (timeSeekBar.getProgress() - tickTime);
            if (progressOffset <= 0 || progressOffset > 2) {
                timeSeekBar.setProgress((int) tickTime);
                timeTickView.setText(DlnaPlayerStatus.getTimeTick(tickTime));
                if (AppConfig.altPlayLayoutNew) {
                    updateRemainingTime(tickTime);
                }
            }
        }
        tickUpdating = false;
        ViewUtils.applyStyle(timeSeekBar);
        ViewUtils.applyStyle(collapseButton);
    }

    /**
     * With no title, artist or album, the default cover is shown. Otherwise the album art URI is
     * loaded, and loadCoverImage skips it if it matches the last request.
     */
    private void updateSongCover(DeviceInfoExt deviceInfoExt) {
        AppLogger.info("BasePlayView", "updateSongCover");

        if (TextUtils.isEmpty(deviceInfoExt.albumInfo.title) &&
                TextUtils.isEmpty(deviceInfoExt.albumInfo.artist) &&
                TextUtils.isEmpty(deviceInfoExt.albumInfo.album)) {
            showDefaultCover();
            updateAlbumArt((Bitmap) null);
        } else {
            loadCoverImage(deviceInfoExt.albumInfo.albumArtURI);
        }
    }

    /**
     * For podcasts, modeButton and moreButton get fast-back and fast-forward icons to match their
     * click roles. For other Spotify media they show the loop state. If neither check is true, the
     * icons are left as they are.
     */
    private void updateModeButtons(DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt == null) {
            return;
        }

        if (isSpotifyPodcast()) {
            if (AppConfig.altPlayLayoutNew) {
                setIconDrawable(R.drawable.select_icon_playtrl_fastback_spotify_muzo2, modeButton);
                setIconDrawable(R.drawable.select_icon_playtrl_fastforward_spotify_muzo2, moreButton);
            } else {
                setIconDrawable(R.drawable.select_icon_playtrl_fastback, modeButton);
                setIconDrawable(R.drawable.select_icon_playtrl_fastforward, moreButton);
            }
        } else if (isSpotifyMedium()) {
            updateLoopModeIcons(deviceInfoExt);
        }
    }

    /**
     * In the alternate layout, padding is cleared first because the TRANSITIONING branch pads the
     * button for its animation. PLAYING shows the play icon. STOPPED, PAUSED_PLAYBACK, any
     * unlisted status, an empty status and null device info all show the paused icon. Prev and
     * next icons are set only when the status is non-empty.
     */
    private void updatePlayStatus(DeviceInfoExt deviceInfoExt) {
        if (AppConfig.altPlayLayout) {
            playButton.setPadding(0, 0, 0, 0);
        }

        if (deviceInfoExt != null && playButton != null) {
            String playStatus = deviceInfoExt.getDlnaPlayStatus();
            if (playStatus != null && playStatus.length() > 0) {
                if (AppConfig.altPlayLayout) {
                    playButton.setPadding(0, 0, 0, 0);
                }

                if (playStatus.equals("STOPPED")) {
                    if (AppConfig.altPlayLayout) {
                        setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtpaused_muzo2);
                    } else {
                        setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtpaused);
                    }
                } else if (playStatus.equals("PLAYING")) {
                    if (AppConfig.altPlayLayout) {
                        setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtplay_muzo2);
                    } else {
                        setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtplay);
                    }
                } else if (playStatus.equals("PAUSED_PLAYBACK")) {
                    if (AppConfig.altPlayLayout) {
                        setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtpaused_muzo2);
                    } else {
                        setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtpaused);
                    }
                } else if (playStatus.equals("TRANSITIONING")) {
                    // TRANSITIONING starts a frame animation on the button and sets a background,
                    // which the next setPlayButtonIcon clears.
                    if (AppConfig.altPlayLayout) {
                        int padSize = WAApplication.appInstance.getResources().getDimensionPixelSize(R.dimen.width_12);
                        playButton.setPadding(padSize, padSize, padSize, padSize);
                        playButton.setBackgroundResource(R.drawable.icon_play_transitioning_muzo2);
                        AnimationUtils2.playFrameAnimation(R.drawable.play_transitioning_muzo2, playButton);
                    } else {
                        AnimationUtils2.playFrameAnimation(R.drawable.play_transitioning, playButton);
                        playButton.setBackgroundResource(R.drawable.shape_play_transitioning_bg);
                    }
                } else {
                    if (AppConfig.altPlayLayout) {
                        setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtpaused_muzo2);
                    } else {
                        setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtpaused);
                    }
                }
                if (AppConfig.altPlayLayout) {
                    setPrevIcon(R.drawable.select_icon_playtrl_cvtprev_muzo2);
                } else {
                    setPrevIcon(R.drawable.select_icon_playtrl_cvtprev);
                }

                if (AppConfig.altPlayLayout) {
                    setNextIcon(R.drawable.select_icon_playtrl_cvtnext_main_muzo2);
                } else {
                    setNextIcon(R.drawable.select_icon_playtrl_cvtnext_main);
                }
                return;
            }

            if (AppConfig.altPlayLayout) {
                setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtpaused_muzo2);
            } else {
                setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtpaused);
            }
            return;
        }

        if (AppConfig.altPlayLayout) {
            setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtpaused_muzo2);
        } else {
            setPlayButtonIcon(R.drawable.select_icon_playtrl_cvtpaused);
        }
    }

    /**
     * A device with group members shows the group volume from GroupVolumeUtils. A device without
     * members, or any device outside the alternate layout, shows its own current volume.
     */
    private void updateVolume(DeviceInfoExt deviceInfoExt) {
        if (volumeSeekBar != null) {
            if (AppConfig.altPlayLayout) {
                if (getCurrentDevice() == null) {
                    return;
                }
                List<DeviceItem> listGroup = DeviceGroupManager.getInstance().getGroupMembers(getCurrentDevice().devStatus.uuid);
                if (listGroup != null && listGroup.size() > 0) {
                    volumeSeekBar.setProgress(GroupVolumeUtils.getGroupVolume(getCurrentDevice()));
                    return;
                }
            }
            volumeSeekBar.setProgress(deviceInfoExt.getDlnaCurrentVolume());
        }
    }

    /**
     * A zero tick shows a literal 00:00; any other value is formatted.
     */
    private void updateTickText(long tickSec) {
        if (timeTickView == null) {
            return;
        }

        if (tickSec == 0) {
            timeTickView.setText("00:00");
        } else {
            timeTickView.setText(DlnaPlayerStatus.getTimeTick(tickSec));
        }
    }

    /**
     * Maps the play mode to a pair of icons for modeButton and moreButton. The boolean beside each
     * icon sends it through the fixed-tint path of setLoopIcons when true.
     */
    private void updateLoopModeIcons(DeviceInfoExt deviceInfoExt) {
        if (modeButton == null) {
            return;
        }
        if (moreButton == null) {
            return;
        }

        int modeNormalDrawable = R.drawable.icon_playtrl_cvtshuffle_spotify;
        int moreNormalDrawable = R.drawable.icon_playtrl_cvtlooplist_spotify;
        int moreRepeatOneDrawable = R.drawable.icon_playtrl_cvtloopsingle_spotify;
        int moreRepeatAllDrawable = R.drawable.icon_playtrl_cvtlooplist;
        int moreShuffleDrawable = R.drawable.icon_playtrl_cvtshuffle;
        if (AppConfig.altPlayLayout) {
            modeNormalDrawable = R.drawable.icon_playtrl_cvtshuffle_spotify_muzo2;
            moreNormalDrawable = R.drawable.icon_playtrl_cvtlooplist_spotify_muzo2;
            moreRepeatOneDrawable = R.drawable.icon_playtrl_cvtloopsingle_spotify_muzo2;
            moreRepeatAllDrawable = R.drawable.icon_playtrl_cvtlooplist_muzo2;
            moreShuffleDrawable = R.drawable.icon_playtrl_cvtshuffle_muzo2;
        }

        // From version 1005 on, modes 0 to 5 are recognised; older versions recognise 0, 2, 3 and
        // 4. Any other mode is rewritten locally as 0 and drawn as 0, so a 1 reported by an older
        // version resets the local mode to 0.
        int playMode = deviceInfoExt.getDlnaPlayMode();
        if (deviceInfoExt.upnp_version >= 1005) {
            switch (playMode) {
                case 0:
                    setLoopIcons(moreShuffleDrawable, false, moreNormalDrawable, true);
                    break;
                case 1:
                    setLoopIcons(moreShuffleDrawable, false, moreRepeatOneDrawable, true);
                    break;
                case 2:
                    setLoopIcons(modeNormalDrawable, true, moreNormalDrawable, true);
                    break;
                case 3:
                    setLoopIcons(modeNormalDrawable, true, moreRepeatAllDrawable, false);
                    break;
                case 4:
                    setLoopIcons(moreShuffleDrawable, false, moreRepeatAllDrawable, false);
                    break;
                case 5:
                    setLoopIcons(modeNormalDrawable, true, moreRepeatOneDrawable, true);
                    break;
                default:
                    playMode = 0;
                    deviceInfoExt.setDlnaPlayModeByLocal(playMode);
                    setLoopIcons(moreShuffleDrawable, false, moreNormalDrawable, true);
                    break;
            }
        } else {
            switch (playMode) {
                case 0:
                    setLoopIcons(moreShuffleDrawable, false, moreNormalDrawable, true);
                    break;
                case 2:
                    setLoopIcons(modeNormalDrawable, true, moreNormalDrawable, true);
                    break;
                case 3:
                    setLoopIcons(modeNormalDrawable, true, moreRepeatAllDrawable, false);
                    break;
                case 4:
                    setLoopIcons(moreShuffleDrawable, false, moreRepeatAllDrawable, false);
                    break;
                default:
                    playMode = 0;
                    deviceInfoExt.setDlnaPlayModeByLocal(playMode);
                    setLoopIcons(moreShuffleDrawable, false, moreNormalDrawable, true);
                    break;
            }
        }
    }

    /**
     * Resets the seek bar to enabled with its normal thumb and all five transport buttons to
     * visible, then narrows from there.
     */
    private void updatePlayMediumControls(DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt == null) {
            return;
        }

        String playMedium = deviceInfoExt.getDlnaPlayMedium();
        boolean seekEnabled = true;
        if (AppConfig.altPlayLayoutNew) {
            setSeekEnabled(true);
        } else {
            timeSeekBar.setEnabled(true);
        }
        if (!AppConfig.altPlayLayoutNew) {
            timeSeekBar.setThumb(WAApplication.resourcesHolder.getDrawable(R.drawable.selector_plyctrl_seektime_seekbar_thum));
        } else {
            timeSeekBar.setThumb(WAApplication.resourcesHolder.getDrawable(R.drawable.selector_plyctrl_seektime_thum_muzo2_new));
        }

        modeButton.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.VISIBLE);
        prevButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);

        // For the SPOTIFY medium (compared trimmed and in upper case), a non-zero skiplimit
        // disables seeking and hides the thumb, prev and next. It also hides modeButton and
        // moreButton unless a podcast is playing, where they keep their 15-unit jumps. Any other
        // medium hides all five buttons.
        if (playMedium.trim().toUpperCase().equals("SPOTIFY")) {
            if (((SpotifyAlbumInfo) deviceInfoExt.albumInfo).skiplimit != 0) {
                seekEnabled = false;
                if (AppConfig.altPlayLayoutNew) {
                    setSeekEnabled(seekEnabled);
                } else {
                    timeSeekBar.setEnabled(seekEnabled);
                }
                timeSeekBar.setThumb(WAApplication.resourcesHolder.getDrawable(R.drawable.transparent));
                if (!isSpotifyPodcast()) {
                    modeButton.setVisibility(View.INVISIBLE);
                    moreButton.setVisibility(View.INVISIBLE);
                }
                prevButton.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.INVISIBLE);
            }
        } else {
            modeButton.setVisibility(View.INVISIBLE);
            moreButton.setVisibility(View.INVISIBLE);
            prevButton.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * With no track source and no known medium (empty, UNKNOWN or NONE), the source icon and
     * preset button are hidden and the operate-more button is disabled. Otherwise all three are
     * shown and enabled.
     */
    private void updatePlayControlTrack(DeviceInfoExt deviceInf, String place) {
        if (StringUtils.isEmpty(deviceInf.getDlnaTrackSource()) &&
                (StringUtils.isEmpty(deviceInf.getDlnaPlayMedium()) ||
                        (deviceInf.getDlnaPlayMedium().equals("UNKNOWN")) ||
                        (deviceInf.getDlnaPlayMedium().equals("NONE")))) {
            sourceView.setVisibility(View.INVISIBLE);
            songListButton.setVisibility(View.INVISIBLE);
            if (operateMoreButton != null) operateMoreButton.setEnabled(false);
        } else {
            sourceView.setVisibility(View.VISIBLE);
            songListButton.setVisibility(View.VISIBLE);
            if (operateMoreButton != null) operateMoreButton.setEnabled(true);
        }
        // The hidePresetButton setting hides the preset button in either case.
        if (AppConfig.hidePresetButton) {
            songListButton.setVisibility(View.INVISIBLE);
        }
        {
            if (songName != null) {
                String title = deviceInf.albumInfo.title;
                String titleText;
                if (TextUtils.isEmpty(title)) {
                    titleText = "";
                } else {
                    titleText = title;
                }
                // The title is set only when it differs from the text already shown; a missing
                // title shows as empty.
                String oldTitle = songName.getText().toString();
                if (oldTitle == null || !oldTitle.equals(titleText)) {
                    songName.setText(titleText);
                }
            }
            if (singerName != null) {
                String currentSource = deviceInf.getDlnaTrackSource();
                String artist = deviceInf.albumInfo.artist;
                // Under a Chinese locale, when this check on the track source passes, the artist
                // line shows the playview_tunein skin string instead of the artist.
                if (org.teleal.cling.c.a.a.z.b_2.k(currentSource) && LocaleUtil.isChineseLocale()) {
                    artist = SkinResources.getString("playview_tunein");
                }
                // A non-empty sub name is put in front of the artist. It is joined with a comma in
                // the newer layout and a slash otherwise: sub name A and artist B give "A, B" or
                // "A / B". With no artist, the sub name alone is shown.
                String subName = PlayerInfoUtils.getSubName(deviceInf);
                if (!TextUtils.isEmpty(subName)) {
                    if (!TextUtils.isEmpty(artist)) {
                        if (AppConfig.altPlayLayoutNew) artist = subName + ", " + artist;
                        else artist = subName + " / " + artist;
                    } else {
                        artist = subName;
                    }
                }
                if (TextUtils.isEmpty(artist)) {
                    artist = "";
                }
                singerName.setText(artist);
            }
        }
    }

    /**
     * The newer layout always uses its own volume drawable, whatever resId is passed.
     */
    private void setVolumeIcon(int resId) {
        if (AppConfig.altPlayLayoutNew) {
            resId = R.drawable.new_playview_vol_muzo2;
        }
        setIconDrawable(resId, volumeBarView);
    }

    private void setFavoriteIcon(int resId) {
        setIconDrawable(resId, favoriteView);
    }

    private void setRefreshTimeEnabled(boolean enabled) {
        refreshTimeEnabled = enabled;
    }

    /**
     * A request for the same URL as the last one returns at once, so repeated redraws do not
     * reload the cover. A new URL clears the needsRefresh latch and becomes defaultImageName
     * before loading starts. The bitmap is loaded at the width_300 size on both sides, with memory
     * and source disk caching and the default cover as placeholder and error image.
     */
    private void loadCoverImage(String coverUrl) {
        if (coverUrl != null && coverUrl.equals(defaultImageName)) {
            return;
        }
        needsRefresh = false;
        defaultImageName = coverUrl;
        int coverSize = WAApplication.appInstance.getResources().getDimensionPixelSize(R.dimen.width_300);
        ImageLoadConfig imageLoadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setPlaceHolderResId(defaultCoverResId())
                .setErrorResId(defaultCoverResId())
                .setSize(new ImageLoadConfig.OverrideSize(coverSize, coverSize))
                .build();
        GlideMgtUtil.loadBitmap(getActivity().getApplicationContext(), coverUrl, imageLoadConfig, new BitmapLoadingListener() {
            @Override
            public void onError() {
                // A result is applied only if its URL is still the latest request. If U2 was
                // requested after U1, a late success for U1 is dropped. An error shows the default
                // cover through showCover.
                if (TextUtils.equals(coverUrl, defaultImageName)) {
                    showCover(null, coverImage);
                }
            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                if (TextUtils.equals(coverUrl, defaultImageName)) {
                    showCover(bitmap, coverImage);
                }
            }
        });
    }

    private void setNextIcon(int resId) {
        this.setIconDrawable(resId, this.nextButton);
    }

    /**
     * When the layout has a seekbar_enable overlay, enabling hides the overlay and disabling shows
     * it, and the bar's own enabled state is left alone. Without the overlay, the bar itself is
     * enabled or disabled.
     */
    private void setSeekEnabled(boolean enabled) {
        if (seekbarEnableView == null) {
            timeSeekBar.setEnabled(enabled);
        } else {
            if (enabled) {
                seekbarEnableView.setVisibility(View.GONE);
            } else {
                seekbarEnableView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setPrevIcon(int resId) {
        setIconDrawable(resId, prevButton);
    }

    /**
     * Sets a new volume locally and on the device. updateVolume and the device's next report then
     * redraw from these local values.
     */
    private void applyVolume(final int volume) {
        final DeviceItem deviceItem = getCurrentDevice();
        if (deviceItem == null) {
            return;
        }
        DeviceService deviceService = WAApplication.appInstance.getPlayController();
        deviceItem.devInfoExt.getDlnaCurrentVolume();
        // For a group master, each member's local volume is set and one sync per member is posted
        // to the handler. Then the master's own local volume is set and sent through the play
        // controller.
        if (deviceItem.pendSlave.equals("master")) {
            for (final DeviceItem slave : DeviceGroupManager.getInstance().getGroupMembers(deviceItem.uuid)) {
                slave.devInfoExt.getDlnaCurrentVolume();
                slave.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        GroupVolumeSync.syncVolume(deviceItem, slave, volume);
                    }
                });
            }
            deviceItem.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
            if (deviceService != null) {
                deviceService.setVolume(volume);
            }
        } else if (!WAApplication.appInstance.volumeLocked) {
            deviceItem.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
            if (deviceService != null) {
                deviceService.setVolume(volume);
            }
        }
    }

    /**
     * Shows total minus tick with a leading minus sign. Total 200 and tick 50 show a minus sign
     * before the formatted 150. A zero total shows 00:00.
     */
    private void updateRemainingTime(long tickTime) {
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
            remainingTimeView.setText("-" + DlnaPlayerStatus.getTimeTick(totalTime - tickTime));
        }
    }

    // A downward swipe closes the player; a tap on the cover opens the Spotify app.
    private void handleTouch(View v, MotionEvent se) {
        switch (se.getAction()) {
            // A down event resets the gesture flags, marks a tap as pending and records the start
            // point.
            case MotionEvent.ACTION_DOWN: {
                touchMoved[0] = false;
                tapPending = true;
                swipeDismissed = false;
                touchDownPos[0] = se.getX();
                touchDownPos[1] = se.getY();
            }
            break;
            // On release over the cover, the Spotify app opens unless a qualifying swipe happened
            // and no near-still move was recorded. After a plain tap, tapPending is still true
            // from the down event, so the app opens. Release then clears the flags and the start
            // point.
            case MotionEvent.ACTION_UP: {
                if (v == coverImage && (touchMoved[0] || tapPending || !swipeDismissed)) {
                    openSpotifyApp();
                }
                tapPending = false;
                swipeDismissed = false;
                touchDownPos[0] = -1;
                touchDownPos[1] = -1;
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                float curX = se.getX();
                float curY = se.getY();

                // A move counts as a downward swipe when it stays within 50 pixels sideways and
                // goes more than 80 below the start. From (100, 100), a move to (120, 190)
                // finishes the hosting activity, while a move to (120, 20) does not, since it goes
                // up. A move within 1 pixel of the start on both axes marks the touch as still.
                if (Math.abs((curX - touchDownPos[0])) < 50.0f && Math.abs((curY - touchDownPos[1])) > 80.0f && curY >= touchDownPos[1]) {
                    swipeDismissed = true;
                    tapPending = false;

                    if (getActivity() != null) getActivity().finish();
                } else if (Math.abs((curX - touchDownPos[0])) < 1.0f && Math.abs((curY - touchDownPos[1])) < 1.0f) {
                    touchMoved[0] = true;
                    tapPending = true;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Puts the drawable on collapseButton's background. A null drawable or a missing button leaves
     * it unchanged.
     */
    private void setMoreBackground(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        if (collapseButton == null) {
            return;
        }
        collapseButton.setBackground(drawable);
    }

    private void setBackButtonBackground(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        if (backButton == null) {
            return;
        }
        backButton.setBackground(drawable);
    }

    /**
     * updateAlbumArt receives the bitmap, or null, directly, while the image change is posted to
     * the handler. A null bitmap loads the default cover through CoverLoader. Nothing happens
     * without a target view or an activity.
     */
    private void showCover(final Bitmap cover, final ImageView target) {
        if (target == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        updateAlbumArt(cover);
        handler.post(new Runnable() {
            public void run() {
                final int defResId = defaultCoverResId();
                if (cover == null) {
                    CoverLoader.load(target, getActivity(), defResId);
                } else {
                    target.setImageBitmap(cover);
                }
            }
        });
    }

    /**
     * Loads, skins and, in the alternate layout, tints an icon before setting it. A non-positive
     * resource id, a null view, or a null drawable at either stage leaves the view unchanged.
     */
    private void setIconDrawable(int resId, ImageView view) {
        if (resId <= 0) {
            return;
        }
        if (view == null) {
            return;
        }
        Drawable drawable = resources.getDrawable(resId);
        if (drawable == null) {
            return;
        }
        drawable = SkinResources.wrapDrawable(drawable);
        if (drawable == null) {
            return;
        }
        // In the alternate layout, moreButton gets a state list running from the disabled colour
        // to the accent colour. modeButton is tinted entirely with the disabled colour, and only
        // while it is disabled. Other views are not tinted.
        if (AppConfig.altPlayLayout) {
            if (view == moreButton) {
                int color = ThemeColors.disabledColor;
                int stateChecked = ThemeColors.disabledColor;
                int stateEnabled = ThemeColors.accentColor;
                int stateDefault;

                if (!view.isEnabled()) {
                    stateDefault = stateChecked;
                } else {
                    stateDefault = color;
                }

                ColorStateList colorStateList = SkinResources.createColorStateList(stateDefault, stateEnabled);
                if (colorStateList != null) {
                    drawable = SkinResources.tintDrawable(drawable, colorStateList);
                }
            } else if (view == modeButton) {
                if (!view.isEnabled()) {
                    int stateChecked = ThemeColors.disabledColor;
                    ColorStateList colorStateList = SkinResources.createColorStateList(stateChecked, stateChecked);
                    if (colorStateList != null) {
                        drawable = SkinResources.tintDrawable(drawable, colorStateList);
                    }
                }
            }
        }
        if (drawable != null) {
            view.setImageDrawable(drawable);
        }
    }

    /**
     * Each icon takes one of two paths. When its flag is true, the raw resource is used: tinted
     * with a fixed colour in the alternate layout, untinted otherwise, and without the skin
     * wrapper. When its flag is false, the icon goes through setIconDrawable with its skin and
     * state tinting.
     */
    private void setLoopIcons(int firstResId, boolean firstSpotify, int secondResId, boolean secondSpotify) {
        if (firstSpotify) {
            if (AppConfig.altPlayLayout) {
                Drawable drawable = resources.getDrawable(firstResId);
                drawable = SkinResources.tintDrawable(drawable, Color.parseColor("#1ED75F"));
                modeButton.setImageDrawable(drawable);
            } else {
                modeButton.setImageDrawable(resources.getDrawable(firstResId));
            }
        } else {
            setIconDrawable(firstResId, modeButton);
        }
        if (secondSpotify) {
            if (AppConfig.altPlayLayout) {
                Drawable drawable = resources.getDrawable(secondResId);
                drawable = SkinResources.tintDrawable(drawable, Color.parseColor("#1ED75F"));
                moreButton.setImageDrawable(drawable);
            } else {
                moreButton.setImageDrawable(resources.getDrawable(secondResId));
            }
        } else {
            setIconDrawable(secondResId, moreButton);
        }
    }
}
