/*
 * Shows a lock-screen player for the current device held by WAApplication: a clock and date, the
 * track title and artist, the device name, previous/play-pause/next buttons and the hardware
 * volume keys. The activity registers as an observer of AlbumInfoManager in onCreate and
 * unregisters in onDestroy. Each incoming message is posted to the handler, which either finishes
 * the activity or refreshes the text, button states and icons on the thread that owns the views.
 * Button clicks also pass through the handler, as codes 1 to 3, before a command goes to the play
 * controller. Which buttons are enabled is chosen from the device's play medium and track source
 * as six-flag arrays, and setControlsEnabled applies only the last three flags.
 */
package com.galsaza.lock;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.GroupVolumeSync;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.albuminfo.AlbumInfoManager;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DeviceServiceManager;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.StringUtils;

import config.AppConfig;
import config.ThemeColors;

import org.teleal.cling.c.a.a.z.b_2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements the sliding-finish listener so the root layout can close the screen, and
 * java.util.Observer so AlbumInfoManager can push album and status changes.
 */
public class LPLockActivity extends AppCompatActivity implements SlidingFinishLayout.OnSlidingFinishListener, Observer {

    /**
     * Filled once in initViews and not updated afterwards, so they show the time at which the
     * activity was created.
     */
    TextView timeView;
    TextView dateView;

    TextView titleView;
    TextView artistView;

    TextView deviceNameView;

    ImageView previousButton;
    ImageView playPauseButton;
    ImageView nextButton;

    SlidingFinishLayout slidingFinishLayout;

    /**
     * The no-argument constructor binds this handler to the looper of the thread that constructs
     * the activity, which is the main thread. Clicks and observer messages are funnelled through
     * it so that playback commands and view changes run there, one at a time and in order.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) { // PREVIOUS
                skipToPrevious();
            } else if (msg.what == 2) { // PLAY_PAUSE
                togglePlayPause();
            } else if (msg.what == 3) { // NEXT
                skipToNext();
            }
        }
    };

    /**
     * Set by the first onResume so that later resumes skip the refresh; only onSlidingFinish
     * clears it, just before finishing. After the first resume, updates arrive only through
     * update().
     */
    boolean resumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | // Dismiss the keyguard
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED); // Show on the lockscreen

        // Registered before the views exist. This works because update() only posts work to the
        // handler, and posted runnables run after onCreate has returned and the views are set.
        AlbumInfoManager.getInstance().addObserver(this);

        setTranslucentStatusBar(this);

        setContentView(R.layout.lp_lock_activity);

        initViews();
        bindButtonClicks();
        // Tints previous and next once with their starting enabled state; play/pause keeps its
        // layout drawable until a status refresh replaces it.
        updateNavIcons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with addObserver in onCreate. Without it, the manager's observer list would keep
        // this finished activity and go on posting refreshes to it.
        AlbumInfoManager.getInstance().deleteObserver(this);
    }

    /**
     * Sends next through the play controller. The exception is station-network playback from the
     * one track source compared below: there, next goes out only when the album info is that
     * source's subtype and its skiplimit is zero or less, and otherwise the press does nothing. A
     * missing device or missing extended info also does nothing.
     */
    private void skipToNext(){
        DeviceItem dev = WAApplication.appInstance.currentDevice;
        if (dev == null) return;
        DeviceInfoExt ext = dev.devInfoExt;
        if (ext == null) return;

        // Both comparisons are exact and case-sensitive, so any other spelling of the source or
        // medium takes the plain next path.
        if (ext.getDlnaTrackSource().equals("Deezer") && ext.getDlnaPlayMedium().equals("STATION-NETWORK")) {
            if (!(ext.albumInfo instanceof DeezerAlbumInfo)) {
                return;
            }
            DeezerAlbumInfo dzInfo = (DeezerAlbumInfo) ext.albumInfo;
            AppLogger.info("MUZO-UI", "Deezer skiplimit:" + dzInfo.skiplimit);
            if (dzInfo.skiplimit <= 0) {
                WAApplication.appInstance.getPlayController().next();
            }
        } else {
            WAApplication.appInstance.getPlayController().next();
        }
    }

    /**
     * Sends play or pause according to the locally known status, then stores the expected new
     * status with setDlnaPlayStatusByLocal and redraws the icon at once, without waiting for the
     * device. Example: PLAYING sends pause and stores PAUSED_PLAYBACK; STOPPED or PAUSED_PLAYBACK
     * sends play and stores PLAYING. Any other status sends nothing and stores the same status
     * again.
     */
    private void togglePlayPause() {
        DeviceItem dev = WAApplication.appInstance.currentDevice;
        if (dev == null) return;
        DeviceInfoExt ext = dev.devInfoExt;
        if (ext == null) return;
        // Restarted on every press, before any branch is taken, even when the status matches none
        // of them.
        ext.mPausePlayDelayedTimer.updateStartTime();

        String play_status = ext.getDlnaPlayStatus();
        String track_source = ext.getDlnaTrackSource();

        if (play_status.equals("STOPPED")) {
            WAApplication.appInstance.getPlayController().play();
            play_status = "PLAYING";
        } else if (play_status.equals("PLAYING")) {
            WAApplication.appInstance.getPlayController().pause();
            play_status = "PAUSED_PLAYBACK";
        } else if (play_status.equals("PAUSED_PLAYBACK")) {
            WAApplication.appInstance.getPlayController().play();
            play_status = "PLAYING";

            // For this one track source the stored status stays PAUSED_PLAYBACK after play is
            // sent, so the icon keeps showing play until the device reports a new status.
            if (track_source.equals("Prime")) {
                play_status = "PAUSED_PLAYBACK";
            }
        }

        ext.setDlnaPlayStatusByLocal(play_status);
        updatePlayPauseIcon();
    }

    /**
     * Sends previous only when the previous delay timer's isValidate returns true, and restarts
     * that timer just before the command. A press that finds the timer not valid is dropped
     * without any feedback.
     */
    private void skipToPrevious() {
        DeviceItem dev = WAApplication.appInstance.currentDevice;
        if (dev == null) return;
        DeviceInfoExt ext = dev.devInfoExt;
        if (ext == null) return;

        if (!ext.mPreviousDelayedTimer.isValidate()) {
            return;
        }

        dev.devInfoExt.mPreviousDelayedTimer.updateStartTime();
        WAApplication.appInstance.getPlayController().previous();
    }

    /**
     * Each button only posts its code to the handler. The null checks skip any button the layout
     * does not contain.
     */
    private void bindButtonClicks() {
        if (previousButton != null) {
            previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.sendEmptyMessage(1);
                }
            });
        }

        if (playPauseButton != null) {
            playPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.sendEmptyMessage(2);
                }
            });
        }
        if (nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.sendEmptyMessage(3);
                }
            });
        }
    }

    /**
     * Returns true when there is no current device, no extended info or no album info. In the last
     * two cases it also clears the title and artist as a side effect, but not when there is no
     * device, so a caller that returns on true can leave old text on screen.
     */
    private boolean isAlbumInfoMissing() {
        DeviceItem dev=  WAApplication.appInstance.currentDevice;
        if (null == dev) {
            return true;
        }

        if (null == dev.devInfoExt) {
            clearAlbumText();
            return true;
        }

        if (null == dev.devInfoExt.albumInfo) {
            clearAlbumText();
            return true;
        }

        return false;
    }

    /**
     * Looks up the views and connects the sliding layout to this activity. The layout must contain
     * lock_root, because its listener is set without a null check.
     */
    private void initViews() {
        timeView = (TextView)findViewById(R.id.lock_time);
        dateView = (TextView)findViewById(R.id.lock_date);

        titleView = (TextView)findViewById(R.id.tv_audio_name);
        ImageView coverView = (ImageView)findViewById(R.id.iv_audio);
        artistView = (TextView)findViewById(R.id.tv_audio);

        TextView autoHintView = (TextView)findViewById(R.id.tv_auto_hint);

        previousButton = (ImageView)findViewById(R.id.iv_previous);
        playPauseButton = (ImageView)findViewById(R.id.iv_play_pause);
        nextButton = (ImageView)findViewById(R.id.iv_next);

        deviceNameView = (TextView)findViewById(R.id.tv_dev_name);

        slidingFinishLayout = (SlidingFinishLayout)findViewById(R.id.lock_root);
        slidingFinishLayout.setOnSlidingFinishListener(this);

        // One pattern produces both strings, which are then split at the # character. HH:mm gives
        // the 24-hour time, M the unpadded month, dd the two-digit day and E the short day name in
        // the default locale. Example: 14:05#3 09 Tue splits into 14:05 for the time view and 3 09
        // Tue for the date view.
        String dateFormat = "HH:mm#M dd E";
        SimpleDateFormat dateformat = new SimpleDateFormat(dateFormat, Locale.getDefault());

        String dateString = dateformat.format(new Date());
        String[] tempArray = dateString.split("#");

        if(timeView != null){
            timeView.setText(tempArray[0]);
        }
        if(dateView != null){
            dateView.setText(tempArray[1]);
        }
    }

    /**
     * Chooses a six-flag array from the play medium, and for some media from the track source.
     * Media are tested in the order written and the first match wins, so a medium accepted by an
     * earlier check never reaches a later one. A medium that matches nothing disables all three
     * buttons.
     */
    private void updateControlsForPlayMedium() {
        DeviceItem deviceItem = WAApplication.appInstance.currentDevice;
        if (deviceItem == null) return;
        DeviceInfoExt devInfoExt = deviceItem.devInfoExt;
        if (devInfoExt == null) return;

        String playMedium = devInfoExt.getDlnaPlayMedium();
        if (playMedium.equals("AIRPLAY")) {
            setControlsEnabled(new boolean[]{false, true, false, true, true, true});
        } else if (playMedium.equals("SONGLIST-LOCAL")) {
            // b_2.l on the track source selects one of two arrays. Both end in true, true, true,
            // so previous, play/pause and next are enabled either way.
            if (b_2.l(devInfoExt.getDlnaTrackSource())) {
                setControlsEnabled(new boolean[]{false, true, true, true, true, true});
            } else {
                setControlsEnabled(new boolean[]{true, true, true, true, true, true});
            }
        } else if (playMedium.equals("SONGLIST-LOCAL_TF")) {
            if (b_2.l(devInfoExt.getDlnaTrackSource())) {
                setControlsEnabled(new boolean[]{false, true, true, true, true, true});
            } else {
                setControlsEnabled(new boolean[]{true, true, true, true, true, true});
            }
        } else if (playMedium.equals("THIRD-DLNA")) {
            // Example for THIRD-DLNA: flags 3 to 5 are false, true, false, so only play/pause
            // stays enabled.
            setControlsEnabled(new boolean[]{false, true, false, false, true, false});
        } else if (playMedium.equals("LINE-IN") || playMedium.equals("BLUETOOTH") || playMedium.equals("OPTICAL") || playMedium.equals("CO_AXIAL")) {
            // With NO_MEDIA_PRESENT every flag is false; otherwise only flag 4 is true. The line
            // after this block then disables play/pause anyway, so for these media all three
            // buttons end disabled. The play/pause icon was already tinted inside
            // setControlsEnabled, so it is re-tinted only when updatePlayPauseIcon, which
            // refreshAll and onResume call after this method, finds a known status.
            if (devInfoExt.getDlnaPlayStatus().equals("NO_MEDIA_PRESENT")) {
                setControlsEnabled(new boolean[]{false, false, false, false, false, false});
            } else {
                setControlsEnabled(new boolean[]{false, false, false, false, true, false});
            }
            this.playPauseButton.setEnabled(false);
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
        } else if (playMedium.equals("SONGLIST-NETWORK")) {
            // These three media defer to per-source methods. When the source is empty, or for
            // radio and station media matches nothing, those methods return without touching the
            // buttons, so the previous enabled state stays.
            updateButtonsForSongSource(devInfoExt);
        } else if (playMedium.equals("RADIO-NETWORK")) {
            updateButtonsForRadioSource(devInfoExt);
        } else if (playMedium.equals("STATION-NETWORK")) {
            updateButtonsForStationSource(devInfoExt);
        } else {
            setControlsEnabled(new boolean[]{false, false, false, false, false, false});
        }
    }

    /**
     * Used for every observer message type other than the cover and play-status types. Controls
     * are set before the play/pause icon is updated, so the icon is tinted with the new enabled
     * state.
     */
    private void refreshAll() {
        refreshCover();
        updateAlbumText();
        updateControlsForPlayMedium();
        updatePlayPauseIcon();
        updateDeviceName();
    }

    /**
     * Tints each button by its enabled state. Play/pause re-colours whatever drawable it shows
     * now, so a play or pause glyph is kept, while previous and next are reloaded by resource
     * name. When tintDrawable returns null, the old drawable stays. Called at the end of every
     * setControlsEnabled.
     */
    private void updateButtonIcons() {
        if (playPauseButton != null) {
           Drawable playPauseDrawable = playPauseButton.getDrawable();
           int color = ThemeColors.buttonGradientStart;
           if (!playPauseButton.isEnabled()) {
               color = ThemeColors.disabledColor;
           }
           playPauseDrawable = SkinResources.tintDrawable(playPauseDrawable, color);
           if (playPauseDrawable != null) {
               playPauseButton.setImageDrawable(playPauseDrawable);
           }
       }

        if (previousButton != null) {
            int color = ThemeColors.buttonGradientStart;
            if (!previousButton.isEnabled()) {
                color = ThemeColors.disabledColor;
            }
            Drawable previousDrawable = SkinResources.tintDrawable("ic_notification_previous", color);
            if (previousDrawable != null) {
                previousButton.setImageDrawable(previousDrawable);
            }
        }

        if (nextButton != null) {
            int color = ThemeColors.buttonGradientStart;
            if (!nextButton.isEnabled()) {
                color = ThemeColors.disabledColor;
            }
            Drawable nextDrawable = SkinResources.tintDrawable("ic_notification_next", color);
            if (nextDrawable != null) {
                nextButton.setImageDrawable(nextDrawable);
            }
        }
    }

    /**
     * Writes the title and artist of the current album info into the two text views. A missing
     * device, extended info or album info leaves them blank instead, except for the no-device case
     * inside isAlbumInfoMissing, which returns without clearing.
     */
    private void updateAlbumText() {
        if (isAlbumInfoMissing()) {
            return;
        }

        if (WAApplication.appInstance == null) {
            clearAlbumText();
            return;
        }

        DeviceItem device = WAApplication.appInstance.currentDevice;
        if (device == null) {
            clearAlbumText();
            return;
        }

        DeviceInfoExt deviceInfoExt = device.devInfoExt;
        if (deviceInfoExt == null) {
            clearAlbumText();
            return;
        }

        AlbumInfo albumInfo = deviceInfoExt.albumInfo;
        if (albumInfo == null) {
            clearAlbumText();
            return;
        }

        if (titleView != null) {
            titleView.setText(albumInfo.title);
        }
        if (artistView != null) {
            artistView.setText(albumInfo.artist);
        }
    }

    /**
     * Shows the device's Name, or its ssidName when StringUtils.isEmpty reports Name as empty.
     * Does nothing once the activity is finishing or destroyed, or when there is no application
     * instance or no current device.
     */
    private void updateDeviceName() {
        if (isFinishing() || isDestroyed()) return;

        if (WAApplication.appInstance == null) return;
        if (WAApplication.appInstance.currentDevice == null) return;

        String deviceName = WAApplication.appInstance.currentDevice.Name;

        if (StringUtils.isEmpty(deviceName)) {
            deviceName = WAApplication.appInstance.currentDevice.ssidName;
        }

        if (deviceNameView != null) {
            deviceNameView.setText(deviceName);
        }
    }

    /**
     * Blanks both text views. Used by the album and status paths whenever album data is absent or
     * no media is present.
     */
    private void clearAlbumText() {
        if (titleView != null) {
            titleView.setText("");
        }
        if (artistView != null) {
            artistView.setText("");
        }
    }

    /**
     * Picks the play glyph for STOPPED and PAUSED_PLAYBACK and the pause glyph for PLAYING, each
     * tinted by the button's enabled state. NO_MEDIA_PRESENT clears the text, and any other status
     * leaves the icon as it is. Returns early while album info is missing, so the icon does not
     * change then.
     */
    private void updatePlayPauseIcon() {
        if (isAlbumInfoMissing()) {
            return;
        }
        DeviceItem device = WAApplication.appInstance.currentDevice;
        if (device == null) return;
        DeviceInfoExt devInfoExt = device.devInfoExt;
        if (devInfoExt == null) return;

        String play_status = devInfoExt.getDlnaPlayStatus();

        if (play_status.equals("NO_MEDIA_PRESENT")) {
            clearAlbumText();
        }
        switch (play_status) {
            case "STOPPED":
            case "PAUSED_PLAYBACK":
                if (playPauseButton != null) {
                    int color = ThemeColors.buttonGradientStart;
                    if (!playPauseButton.isEnabled()) {
                        color = ThemeColors.disabledColor;
                    }
                    Drawable playDrawable = SkinResources.tintDrawable("ic_notification_play", color);
                    if (playDrawable != null) {
                        playPauseButton.setImageDrawable(playDrawable);
                    }
                }
                break;
            case "PLAYING":
                if (playPauseButton != null) {
                    int color = ThemeColors.buttonGradientStart;
                    if (!playPauseButton.isEnabled()) {
                        color = ThemeColors.disabledColor;
                    }
                    Drawable pauseDrawable = SkinResources.tintDrawable("ic_notification_pause", color);
                    if (pauseDrawable != null) {
                        playPauseButton.setImageDrawable(pauseDrawable);
                    }
                }
                break;
        }
    }

    /**
     * Does the same previous/next re-tinting as updateButtonIcons without touching play/pause.
     * onCreate calls it before any enabled state has been set from the device.
     */
    private void updateNavIcons() {
        if (previousButton != null) {
            int color = ThemeColors.buttonGradientStart;
            if (!previousButton.isEnabled()) {
                color = ThemeColors.disabledColor;
            }
            Drawable previousDrawable = SkinResources.tintDrawable("ic_notification_previous", color);
            if (previousDrawable != null) {
                previousButton.setImageDrawable(previousDrawable);
            }
        }

        if (nextButton != null) {
            int color = ThemeColors.buttonGradientStart;
            if (!nextButton.isEnabled()) {
                color = ThemeColors.disabledColor;
            }
            Drawable nextDrawable = SkinResources.tintDrawable("ic_notification_next", color);
            if (nextDrawable != null) {
                nextButton.setImageDrawable(nextDrawable);
            }
        }
    }

    /**
     * Swallowed so the lock screen closes only by sliding, through onSlidingFinish, or by the
     * close message in update().
     */
    @Override
    public void onBackPressed() {
        // Disabled backpress action
    }

    /**
     * Returns true for every key, so the default handling never runs for a key that reaches here,
     * even when there is no device. Volume up and down step the current device volume by
     * AppConfig.volumeStep and clamp it to 0 to 100 before calling adjustVolume. Example: with a
     * step of 5, 98 goes up to 103 and is clamped to 100, and 3 goes down to -2 and is clamped to
     * 0.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DeviceItem selectedItem = WAApplication.appInstance.currentDevice;
        if (selectedItem == null || selectedItem.devInfoExt == null) return true;

        int currentVolume = selectedItem.devInfoExt.getDlnaCurrentVolume();

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            currentVolume += AppConfig.volumeStep;
            if (currentVolume > 100) currentVolume = 100;
            adjustVolume(currentVolume, false);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            currentVolume -= AppConfig.volumeStep;
            if (currentVolume < 0) currentVolume = 0;
            adjustVolume(currentVolume, true);
        }

        return true;
    }

    /**
     *
     * @param volume in range 0-100
     * @param down true when the volume is being lowered
     */
    private void adjustVolume(int volume, boolean down) {
        // Applies the new volume according to the device's pendSlave role; any role other than
        // master or slave changes nothing.
        DeviceItem selectedItem = WAApplication.appInstance.currentDevice;
        if(selectedItem!=null){
            float deviceCurrentVolume = 0;
            String uuid = selectedItem.uuid;
            AppLogger.debug("MUZO-UI", "seekvol entry:"+selectedItem);
            // A master takes the requested volume itself. Each group member is then stepped from
            // its own current volume, not from the master's new value, in the same direction and
            // clamped to 0 to 100. Example: with a step of 5 going down, a member at 3 goes to 0
            // and one at 40 goes to 35, whatever the master now has. If the master's service is
            // missing, the members are not touched either.
            if(selectedItem.pendSlave.equals("master")){
                DeviceService deviceService = DeviceServiceManager.getInstance().getService(uuid);
                if(deviceService!=null){
                    deviceService.setVolume(volume);
                    // The delay timer is restarted and the local value set right after the
                    // command, so the stored volume matches what was sent.
                    selectedItem.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                    selectedItem.devInfoExt.setDlnaCurrentVolumeByLocal(volume);

                    List<DeviceItem> itemList = DeviceGroupManager.getInstance().getGroupMembers(uuid);
                    for(int i=0; i<itemList.size(); i++){
                        DeviceItem slavedevitem = itemList.get(i);
                        if(slavedevitem!=null){
                            int slavedevcurrentvolume =  slavedevitem.devInfoExt.getDlnaCurrentVolume();
                            if(true == down) {
                                if(slavedevcurrentvolume - AppConfig.volumeStep < 0){
                                    deviceCurrentVolume = 0;
                                }else{
                                    deviceCurrentVolume = slavedevcurrentvolume - AppConfig.volumeStep;
                                }
                            } else {
                                if(slavedevcurrentvolume + AppConfig.volumeStep > 100){
                                    deviceCurrentVolume = 100;
                                }else{
                                    deviceCurrentVolume = slavedevcurrentvolume + AppConfig.volumeStep;
                                }
                            }

                            // With volumeLocked, the member's change is sent through
                            // GroupVolumeSync.syncVolume together with the master; otherwise it
                            // goes straight to the member's own service, and a member with no
                            // service is skipped. Every member that is changed also has its local
                            // volume updated to the same value.
                            if(WAApplication.appInstance.volumeLocked == true){
                                slavedevitem.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                                GroupVolumeSync.syncVolume(selectedItem, slavedevitem, (int)deviceCurrentVolume);

                                slavedevitem.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                                slavedevitem.devInfoExt.setDlnaCurrentVolumeByLocal((int)deviceCurrentVolume);
                            }else{
                                DeviceService slavedeviceService = DeviceServiceManager.getInstance().getService(slavedevitem.uuid);
                                if(slavedeviceService!=null){
                                    slavedevitem.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                                    slavedeviceService.setVolume((int)deviceCurrentVolume);
                                    slavedevitem.devInfoExt.setDlnaCurrentVolumeByLocal((int)deviceCurrentVolume);

                                    slavedevitem.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                                }
                            }
                        }
                    }
                }
            }else if(selectedItem.pendSlave.equals("slave")){
                // An unlocked slave sets its own volume through its service. A locked slave asks
                // the master found through its Router uuid to sync it to the requested volume, and
                // if no master is found nothing is sent.
                if(WAApplication.appInstance.volumeLocked == false){
                    DeviceService slavedeviceService = DeviceServiceManager.getInstance().getService(uuid);
                    if(slavedeviceService!=null){
                        slavedeviceService.setVolume(volume);
                        selectedItem.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                        selectedItem.devInfoExt.setDlnaCurrentVolumeByLocal(volume);

                        selectedItem.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                    }
                }else {
                    DeviceItem itemMaster = DeviceManager.getInstance().getDeviceByUuid(selectedItem.Router);
                    AppLogger.debug("MUZO-UI", "masterDev="+itemMaster);
                    if(itemMaster != null) {
                        GroupVolumeSync.syncVolume(itemMaster, selectedItem, volume);
                    }
                }

                // This master comes from DeviceGroupManager, not from the Router lookup above.
                // After either path it only gets its local volume set to the slave's requested
                // value and its delay timer restarted; no command goes to the master device here.
                DeviceItem itemMaster = DeviceGroupManager.getInstance().getMasterDevice(selectedItem.uuid);
                if(itemMaster != null){
                    itemMaster.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                    itemMaster.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
                }
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only the first resume of this instance refreshes. The calls below run the same steps as
        // refreshAll, but with the device name first.
        if (resumed) { return; }
        resumed = true;

        AppLogger.info("MUZO-UI", "onResume");
        updateDeviceName();
        refreshCover();
        updateAlbumText();
        updateControlsForPlayMedium();
        updatePlayPauseIcon();
    }

    /**
     * Every notification (other than close) is handled; the count is reset on each one.
     */
    private int notification_count = 0;
    /**
     * Observer callback. The close message finishes at once; every other message refreshes the
     * screen, and each refresh uses the type of the message that triggered it.
     */
    @Override
    public void update(Observable o, Object arg) {
        // Only the close check and the counter run on the calling thread; all view work is posted
        // to the handler.
        AlbumInfoMessage message = (AlbumInfoMessage) arg;

        if(message.getType() == MessageAlbumType.TYPE_CLOSE_LPLOCKACTIVITY){
            AppLogger.info("MUZO-UI", "TYPE_CLOSE_LPLOCKACTIVITY ");
            // finish is posted rather than called directly, so it runs on the handler's thread
            // after any work already queued there.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
            return;
        } else {
            // The counter is shared by all non-close types; no message is dropped.
            if (++notification_count < 1) {
                return;
            }
            notification_count = 0;
        }

        // TYPE_UPDATE_COVER refreshes only the cover, TYPE_UPDATE_PLAYSTATUS also refreshes the
        // play/pause icon, and every other type runs refreshAll.
        handler.post(() -> {
            switch (message.getType()) {
                case TYPE_UPDATE_COVER:
                    refreshCover();
                    break;
                case TYPE_UPDATE_PLAYSTATUS:
                    refreshCover();
                    updatePlayPauseIcon();
                    break;
                default:
                    refreshAll();
                    break;
            }
        });
    }

    private void refreshCover(){
    }

    /**
     * Lets content draw behind the status bar. Below API 19 nothing changes. From API 21 the decor
     * view uses a stable full-screen layout and the window draws a transparent status bar
     * background itself. On API 19 and 20 the translucent-status window flag is added instead.
     */
    public static void setTranslucentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            Window window = activity.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            attributes.flags |= flagTranslucentStatus;
            window.setAttributes(attributes);
        }
    }

    /**
     * For SONGLIST-NETWORK, tests the track source in the order written and applies the first
     * match; a source that matches none falls to the final else. Every array here ends in true,
     * true, true except the one for b_2.k, which leaves previous and next disabled. An empty
     * source returns with the buttons unchanged.
     */
    private void updateButtonsForSongSource(DeviceInfoExt devInfoExt) {
        if (devInfoExt == null) return;

        String track_source = devInfoExt.getDlnaTrackSource();
        if (StringUtils.isEmpty(track_source)) return;
        if (b_2.k(track_source)) {
            setControlsEnabled(new boolean[]{true, true, false, false, true, false});
        } else if (b_2.h(track_source)) {
            setControlsEnabled(new boolean[]{true, true, true, true, true, true});
        } else if (b_2.j(track_source)) {
            setControlsEnabled(new boolean[]{true, true, true, true, true, true});
        } else if (track_source.contains("Ximalaya")) {
            setControlsEnabled(new boolean[]{true, true, true, true, true, true});
        } else if (track_source.contains("Qingtingfm")) {
            setControlsEnabled(new boolean[]{false, true, true, true, true, true});
        } else if (track_source.contains("Tidal")) {
            setControlsEnabled(new boolean[]{false, true, true, true, true, true});
        } else if (track_source.contains("_RemoteLocal")) {
            setControlsEnabled(new boolean[]{true, true, true, true, true, true});
        } else if (track_source.contains("Rhapsody") || track_source.contains("AldiLife")) {
            setControlsEnabled(new boolean[]{false, true, true, true, true, true});
        } else if (track_source.contains("Qobuz")) {
            setControlsEnabled(new boolean[]{false, true, true, true, true, true});
        } else if (track_source.contains("Deezer")) {
            setControlsEnabled(new boolean[]{false, true, true, true, true, true});
        } else if (track_source.contains("Prime")) {
            setControlsEnabled(new boolean[]{false, true, true, true, true, true});
            // The rating URI is cut from the metadata between the first opening tag, skipped by
            // its 16 characters, and the last closing tag. Example:
            // <upnp:ratingURI>X</upnp:ratingURI> yields X. Missing tags or null metadata make the
            // code throw, and the catch keeps the array already applied. A URL match applies a
            // second array, which also ends in true, true, true.
            String metaData = devInfoExt.getDlnaTrackMetaData();
            try {
                int startPos = metaData.indexOf("<upnp:ratingURI>") + 16;
                int endPos = metaData.lastIndexOf("</upnp:ratingURI>");

                String ratingUri = metaData.substring(startPos, endPos);
                if (Patterns.WEB_URL.matcher(ratingUri).matches() || URLUtil.isValidUrl(ratingUri)) {
                    setControlsEnabled(new boolean[]{false, true, false, true, true, true});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (track_source.contains("UPnPServer")) {
        setControlsEnabled(new boolean[]{true, true, true, true, true, true});
    }else {
            setControlsEnabled(new boolean[]{false, true, true, true, true, true});
        }
    }
    /**
     * For STATION-NETWORK, applies the first track-source match; an empty or unmatched source
     * leaves the buttons as they were. Every array here enables play/pause, only one enables
     * previous, and two disable next.
     */
    private void updateButtonsForStationSource(DeviceInfoExt devInfoExt) {
        if (devInfoExt == null) return;

        String track_source = devInfoExt.getDlnaTrackSource();
        if (StringUtils.isEmpty(track_source)) return;
        if (track_source.contains("Douban")) {
            setControlsEnabled(new boolean[]{true, true, false, false, true, true});
        } else if (track_source.contains("Pandora")) {
            setControlsEnabled(new boolean[]{false, true, false, false, true, true});
        } else if (track_source.contains("iHeartRadio")) {
            setControlsEnabled(new boolean[]{false, false, false, false, true, true});
        } else if (track_source.contains("TuneIn")) {
            setControlsEnabled(new boolean[]{true, true, false, false, true, false});
        } else if (track_source.contains("Qingtingfm")) {
            setControlsEnabled(new boolean[]{false, true, false, false, true, false});
        } else if (track_source.contains("Rhapsody") || track_source.contains("AldiLife")) {
            setControlsEnabled(new boolean[]{false, true, false, false, true, true});
        } else if (track_source.contains("Qobuz")) {
            setControlsEnabled(new boolean[]{false, true, true, true, true, true});
        } else if (track_source.contains("Deezer")) {
            setControlsEnabled(new boolean[]{false, false, false, false, true, true});
        }
    }
    /**
     * For RADIO-NETWORK, applies the first track-source match; an empty or unmatched source leaves
     * the buttons unchanged. Every array here enables play/pause, only the b_2.m array enables
     * previous, and four disable next.
     */
    private void updateButtonsForRadioSource(DeviceInfoExt devInfoExt) {
        if (devInfoExt == null) return;

        String track_source = devInfoExt.getDlnaTrackSource();
        if (StringUtils.isEmpty(track_source)) return;
        if (track_source.contains("Douban")) {
            setControlsEnabled(new boolean[]{true, true, false, false, true, true});
        } else if (track_source.contains("Pandora")) {
            setControlsEnabled(new boolean[]{false, true, false, false, true, true});
        } else if (track_source.contains("TuneIn")) {
            setControlsEnabled(new boolean[]{true, true, false, false, true, false});
        } else if (track_source.contains("vTuner")) {
            setControlsEnabled(new boolean[]{true, true, false, false, true, false});
        } else if (track_source.contains("iHeartRadio")) {
            setControlsEnabled(new boolean[]{false, false, false, false, true, true});
        } else if (track_source.equalsIgnoreCase("RadioNet")) {
            setControlsEnabled(new boolean[]{false, true, false, false, true, false});
        } else if (track_source.contains("Qingtingfm")) {
            setControlsEnabled(new boolean[]{false, true, false, false, true, false});
        } else if (b_2.m(track_source)) {
            setControlsEnabled(new boolean[]{false, true, true, true, true, true});
        } else if (track_source.contains("Ximalaya")) {
            setControlsEnabled(new boolean[]{false, true, false, false, true, false});
        }
    }

    /**
     * Sets button state for prev, play/pause and next
     * @param states enabled flags; indices 3, 4 and 5 are previous, play/pause and next
     */
    private void setControlsEnabled(boolean[] states) {
        // The loop uses the array only to count positions, so flags 3 to 5 are applied only when
        // the array has that many entries; a shorter array changes fewer buttons, though the icons
        // are still re-tinted. A null or empty array returns before any re-tint. Every array
        // passed in this class has six entries.
        if (states == null || states.length == 0) return;
        int index = 0;
        for (boolean state : states) {
            if (index == 0) {
                // not used here
            } else if (index == 1) {
                // not used here
            } else if (index == 2) {
                // not used here
            } else if (index == 3) {
                previousButton.setEnabled(states[3]);
            } else if (index == 4) {
                playPauseButton.setEnabled(states[4]);
            } else if (index == 5) {
                nextButton.setEnabled(states[5]);
            }
            index++;
        }

        // Re-tinting after the flags are set keeps the icon colours in step with the new enabled
        // state.
        this.updateButtonIcons();
    }

    @Override
    public void onSlidingFinish() {
        resumed = false;
        this.finish();
    }
}
