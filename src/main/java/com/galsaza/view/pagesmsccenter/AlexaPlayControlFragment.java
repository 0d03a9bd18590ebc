/*
 * Runs a now-playing screen for the selected device when its album info is an AlexaAlbumInfo:
 * track text, cover art with a blurred or palette-tinted backdrop, progress and time, transport
 * buttons, a volume bar and a source logo. State arrives two ways. Broadcasts are registered in
 * onResume and dropped in onPause, and AlbumInfoManager notifications arrive through update; both
 * end in updateUIAll or one of the narrower update methods that read getCurrentDeviceInfo. User
 * input goes out through clickListener, seekListener and volumeCallback to WAApplication's play
 * controller, and each also writes the expected state into DeviceInfoExt through the ByLocal
 * setters and delayed timers. onCreateView must run initViews before bindListeners and
 * initViewStyle, which dereference the found views, and cover sizing waits for the first global
 * layout. AppConfig flags choose among three layouts and switch icons, volume handling and closing
 * gestures.
 */
package com.galsaza.view.pagesmsccenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import com.views.view.CircleImageView;
import com.views.view.blur.BitmapBlurHelper;
import com.galsaza.R;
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
import com.galsaza.model.alexa.AlexaAlbumInfo;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.service.DeviceService;
import com.galsaza.service.delayvolume.DelayVolumeListener;
import com.galsaza.service.delayvolume.DelayVolumeSeekListener;
import com.galsaza.utils.AnimationUtils2;
import com.galsaza.utils.GroupVolumeUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.ViewUtils;
import com.galsaza.utils.screen.ScreenInsetHelper;
import com.galsaza.view.dialog.DlgOperateGroupDevice;
import com.galsaza.view.dialog.MoreOperateDialog;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.cover.CoverLoader;
import com.galsaza.view.pagesmsccontent.globalactivity.FragGlobalActivity;

import config.AppConfig;
import config.ThemeColors;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Observer registration happens in onCreate and removal in onDestroy, so update can be called
 * while no view exists; update checks getActivity and the current device info before posting any
 * work.
 */
public class AlexaPlayControlFragment
  extends BasePlayView
  implements Observer
{
  /**
   * findViewById returns null when the inflated layout lacks an id, which is why
   * moreOperateButton, remainingTimeView, volumeSeekBar and a few others are checked before use
   * while most views are dereferenced directly.
   */
  private TextView tickTimeView;
  private TextView totalTimeView;
  private SeekBar progressBar;
  private ImageView modeView;
  private ImageView moreButton;
  private ImageView prevButton;
  private ImageView nextButton;
  private ImageView playButton;
  private SeekBar volumeSeekBar;
  private View volumeBox;
  private ImageView volumeIcon;
  private ImageView moreOperateButton;
  private TextView remainingTimeView;
  /**
   * Created in onCreate with the activity and set to null in onDestroy. A click on
   * moreOperateButton shows it anchored to rootView, and under altPlayerStyleNew its dismissal is
   * forwarded to its own onDismissed.
   */
  MoreOperateDialog moreDialog;
  private LinearLayout contentLayout;
  /**
   * Kept across onCreateView calls so the same inflated tree is returned again; every findViewById
   * and getViewTreeObserver call in this class goes through it.
   */
  private View rootView;
  /**
   * Both flags are recomputed by updateUIAll from the device status version strings and AppConfig.
   * When either is true, updateControlsEnabled enables all three transport buttons and
   * updateAlexaLogo picks a dedicated logo.
   */
  private boolean duerosEnabled;
  private boolean tvsEnabled;
  private ImageView shadowView;
  private ImageView shadowPercentView;
  private Button backButton;
  private Button collapseButton;
  private TextView titleView;
  private ImageView sourceView;
  private ImageView favoriteButton;
  private ImageView songListButton;
  private TextView songNameView;
  private TextView singerNameView;
  private RelativeLayout timeBox;
  /**
   * rotateCover and circleCover are shown together in cover mode 0, and ihrCover alone in mode 1;
   * updateLayoutSize sizes all three once the first layout finishes.
   */
  private CircleImageView rotateCover = null;
  private CircleImageView circleCover = null;
  private ImageView ihrCover = null;
  private TextView radioNameView = null;
  /**
   * Application resources, set in onCreate; icon, color and dimension lookups made through it fail
   * if they run before onCreate.
   */
  Resources resources = null;
  /**
   * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
   * constructs the fragment. It carries the delayed volume-box hide and every UI post made from
   * update, showCover, setBlurCover and updateRotateState.
   */
  Handler handler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      super.handleMessage(msg);
    }
  };
  /**
   * Counts the messages mHandler processes while playing; once the count reaches 5 the one-second
   * loop stops rescheduling itself and seek tracking is turned back on.
   */
  int tickUpdateCount = 0;
  /**
   * Runs on the main looper. A message with what 1 carries a Bundle whose key holds the last shown
   * tick. Each message adds 1 to it, pushes it to progressBar, both tick fields and the tick text,
   * then reschedules itself 1000 ms later.
   */
  Handler mHandler = new Handler(Looper.getMainLooper())
  {
    @Override
    public void handleMessage(Message msg)
    {
      super.handleMessage(msg);
      if (msg.what == 1)
      {
        Bundle bundle = (Bundle)msg.obj;
        int lastTick = bundle.getInt("key", 0);
        AppLogger.log("AlexaPlayControlFragment update local time: " + lastTick);
        // Example: key 41 gives tick 42, which is applied only while the status is PLAYING; any
        // other status ends the loop at once without advancing the counter.
        int tick = lastTick + 1;
        if (!AlexaPlayControlFragment.this.getCurrentDeviceInfo().getDlnaPlayStatus().equals("PLAYING")) {
          return;
        }
        AlexaPlayControlFragment.this.progressBar.setProgress(tick);
        DeviceInfoExt deviceInfo = AlexaPlayControlFragment.this.getCurrentDeviceInfo();
        long tickTime = tick;
        deviceInfo.setDlnaTickTimeByLocal(tickTime);
        // Both the local and the regular tick are written, so a later updateTickTime, which reads
        // getDlnaTickTime, sees the advanced value rather than the older one.
        AlexaPlayControlFragment.this.getCurrentDeviceInfo().setDlnaTickTime(tickTime);
        AlexaPlayControlFragment.this.updateTickText(tickTime);
        // Example: counter 0 becomes 1 and the next message is queued. The message that makes the
        // counter 5 queues nothing and calls setSeekTracking(true) instead.
        if (++AlexaPlayControlFragment.this.tickUpdateCount < 5)
        {
          Message nextMsg = new Message();
          // The same Bundle object is reused, with its key overwritten by the tick just shown, so
          // the next message continues from it.
          bundle.putInt("key", tick);
          nextMsg.obj = bundle;
          nextMsg.what = 1;
          sendMessageDelayed(nextMsg, 1000L);
        }
        else
        {
          AppLogger.info("PLAYER-UI", "AlexaPlayControlFragment update onStopTrackingTouch refresh UI.");
          AlexaPlayControlFragment.this.setSeekTracking(true);
        }
      }
    }
  };
  /**
   * Guards registerReceiver in onResume and unregisterReceiver in onPause, so a second resume does
   * not register twice and a pause without a registration does not unregister, which would throw.
   */
  boolean receiverRegistered = false;
  /**
   * Routes the actions registered in onResume. While FragMenuContentCT.panelTransitioning is set,
   * every action is dropped, not deferred.
   */
  BroadcastReceiver receiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String hintType = "";
      String action = intent.getAction();
      if (FragMenuContentCT.panelTransitioning) {
        return;
      }
      // The skip-limit hint is toasted only when its uuid matches WAApplication's currentDevice
      // and the hint is non-empty. After this branch the action still falls through to the
      // device-info block below and, being neither a tick nor a volume action, triggers a full
      // updateUIAll.
      if (action.equals("alexa pandora skip limit"))
      {
        DeviceItem device = WAApplication.appInstance.currentDevice;
        String hint = intent.getStringExtra("skip_limit_hint");
        String uuid = intent.getStringExtra("uuid");
        // The comparison is against WAApplication.appInstance.currentDevice, not getCurrentDevice,
        // and uuid is tested first, so equals is never called on a null uuid.
        if ((uuid != null) && (device != null) && (uuid.equals(device.uuid)) && (!TextUtils.isEmpty(hint)))
        {
          try
          {
            // A hint that is not JSON or has no "type" leaves hintType empty, so the raw hint text is
            // toasted. Only a type of WEBVTT, in any case, suppresses the toast.
            JSONObject hintJson = new JSONObject(hint);
            if (hintJson.has("type")) {
              hintType = hintJson.getString("type");
            }
          }
          catch (JSONException e)
          {
            e.printStackTrace();
          }
          // hintType starts as the empty string and getString never returns null, so toUpperCase
          // here cannot fail.
          if (!TextUtils.equals("WEBVTT", hintType.toUpperCase())) {
            WAApplication.appInstance.showToast(AlexaPlayControlFragment.this.getActivity(), true, hint);
          }
        }
      }
      else
      {
        // These three actions return without reading device info, so they work even when
        // getCurrentDeviceInfo is null. The volume-button action is registered but does nothing
        // beyond returning.
        if (action.equals("play controller volume bar hide"))
        {
          AlexaPlayControlFragment.this.hideVolumeBox();
          return;
        }
        if (action.equals("volume button open and update infos")) {
          return;
        }
        if (action.equals("mute update "))
        {
          AlexaPlayControlFragment.this.onMuteUpdate(AlexaPlayControlFragment.this.getCurrentDeviceInfo());
          return;
        }
      }
      // Every remaining action, including the skip-limit one, needs device info and is dropped
      // when it is null.
      DeviceInfoExt deviceInfo = AlexaPlayControlFragment.this.getCurrentDeviceInfo();
      if (deviceInfo == null) {
        return;
      }
      // Only tick and volume actions get a narrow update. Play status, medium, album, cover,
      // alias, mode, total time and all-status actions, plus the skip-limit one, rebuild the whole
      // screen through updateUIAll.
      if (action.equals("tick time update "))
      {
        AlexaPlayControlFragment.this.updateTickTime(deviceInfo);
      }
      else if (action.equals("volume update "))
      {
        AlexaPlayControlFragment.this.updateVolume(deviceInfo);
      }
      else
      {
        AppLogger.info("PLAYER-UI", "AlexaPlayControl BroadcastReceiver updateUIAll");
        AlexaPlayControlFragment.this.updateUIAll("BroadcastReceiver");
      }
    }
  };
  /**
   * Attached to volumeBox so that, from the first touch event, ancestor views stop intercepting
   * and the volume drag is not taken from it; returning false leaves the event for normal
   * dispatch.
   */
  View.OnTouchListener volumeTouchListener = new View.OnTouchListener()
  {
    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
      view.getParent().requestDisallowInterceptTouchEvent(true);
      return false;
    }
  };
  /**
   * Hides volumeBox and restores the more icon. It is posted 5000 ms after toggleVolumeBox opens
   * the box, or in the classic style after a volume drag ends. toggleVolumeBox, hideVolumeBox and
   * onTrackingStarted remove it, so a stale hide cannot fire.
   */
  Runnable hideVolumeRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      AlexaPlayControlFragment.this.volumeBox.setVisibility(View.GONE);
      AlexaPlayControlFragment.this.setMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol);
    }
  };
  /**
   * Set by onTrackingStarted under altPlayerStyle when the device has group members. While it is
   * true, the other three callbacks return at once because the group volume dialog takes over the
   * adjustment.
   */
  boolean groupVolumeMode = false;
  /**
   * onTrackingStarted must come first in a drag, since it is the only callback that decides
   * groupVolumeMode; the other callbacks read the value it left.
   */
  DelayVolumeListener volumeCallback = new DelayVolumeListener()
  {
    @Override
    public void onVolumeChanged(int volume)
    {
      if ((AppConfig.altPlayerStyle) && (AlexaPlayControlFragment.this.groupVolumeMode)) {
        return;
      }
      // Each value goes straight to the device or its group through applyVolume.
      AlexaPlayControlFragment.this.applyVolume(volume);
    }
    
    @Override
    public void onTrackingStopped()
    {
      if ((AppConfig.altPlayerStyle) && (AlexaPlayControlFragment.this.groupVolumeMode)) {
        return;
      }
      DeviceItem device = AlexaPlayControlFragment.this.getCurrentDevice();
      if (device != null)
      {
        // Ends the drag by clearing the refresh flag that onTracking set and then restarting the
        // volume timer's start time.
        device.devInfoExt.mVolumeDelayedTimer.setRefreshTime(false);
        device.devInfoExt.mVolumeDelayedTimer.updateStartTime();
      }
      // Tells other screens listening for this action to refresh their drag-driven views.
      WAApplication.appInstance.sendBroadcast(new Intent("Action_Update_DragUI_All"));
      if (!AppConfig.altPlayerStyle) {
        // In the classic style the box auto-hides 5 s after the drag ends; under altPlayerStyle
        // the bar stays in the layout and nothing is scheduled.
        AlexaPlayControlFragment.this.handler.postDelayed(AlexaPlayControlFragment.this.hideVolumeRunnable, 5000L);
      }
    }
    
    @Override
    public void onTrackingStarted()
    {
      if (AlexaPlayControlFragment.this.getCurrentDevice() == null) {
        return;
      }
      if (AppConfig.altPlayerStyle)
      {
        AlexaPlayControlFragment.this.groupVolumeMode = false;
        // groupVolumeMode is reset to false first, so a single device after a grouped one goes
        // back to direct volume; a member list with one or more entries switches to the group
        // dialog.
        List<DeviceItem> slaves = DeviceGroupManager.getInstance().getGroupMembers(AlexaPlayControlFragment.this.getCurrentDevice().devStatus.uuid);
        if ((slaves != null) && (slaves.size() > 0))
        {
          AlexaPlayControlFragment.this.groupVolumeMode = true;
          DlgOperateGroupDevice.GroupState groupState = new DlgOperateGroupDevice.GroupState();
          groupState.type = DlgOperateGroupDevice.GROUP_TYPE.PLAY_CONTROL_VOLUME_GROUP;
          // Opens the group volume dialog in the play-control volume mode described by groupState.
          GroupVolumeUtils.showGroupVolumeDialog(AlexaPlayControlFragment.this.getActivity(), WAApplication.appInstance.currentDevice, groupState);
        }
      }
      else
      {
        // Classic style: cancels any pending hide so the box stays up for the whole drag;
        // onTrackingStopped reposts it.
        AlexaPlayControlFragment.this.handler.removeCallbacks(AlexaPlayControlFragment.this.hideVolumeRunnable);
      }
    }
    
    @Override
    public void onTracking()
    {
      if ((AppConfig.altPlayerStyle) && (AlexaPlayControlFragment.this.groupVolumeMode)) {
        return;
      }
      DeviceItem device = AlexaPlayControlFragment.this.getCurrentDevice();
      if (device != null)
      {
        // During a drag the refresh flag is held true and the start time is refreshed on every
        // step.
        device.devInfoExt.mVolumeDelayedTimer.setRefreshTime(true);
        device.devInfoExt.mVolumeDelayedTimer.updateStartTime();
      }
    }
  };
  /**
   * When false, updateTickTime stops moving the progress thumb. It is false from touch start to
   * release and is set back to true by onStopTrackingTouch or by the end of the mHandler loop.
   */
  private boolean seekTracking = true;
  SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener()
  {
    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
      // Automatic thumb updates are frozen first, before the controller's tick timer is restarted.
      AlexaPlayControlFragment.this.setSeekTracking(false);
      DeviceService playController = WAApplication.appInstance.getPlayController();
      if (playController != null)
      {
        playController.stopTickTimer();
        playController.startTickTimer();
        DeviceInfoExt deviceInfo = AlexaPlayControlFragment.this.getCurrentDeviceInfo();
        if (deviceInfo != null)
        {
          // Both progress timers get their refresh flag set for the length of the drag;
          // onStopTrackingTouch clears them after restarting the auto timer.
          deviceInfo.mProgressDelayedTimer.setRefreshTime(true);
          deviceInfo.mProgressAutoDelayedTimer.setRefreshTime(true);
        }
      }
    }
    
    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
      // Reads progressBar, the only bar this listener is attached to, as a long so the same value
      // can feed seek, the tick text and setDlnaTickTimeByLocal.
      long progress = AlexaPlayControlFragment.this.progressBar.getProgress();
      AppLogger.info("PLAYER-UI", "AlexaPlayControlFragment update onStopTrackingTouch: " + progress);
      try
      {
        DeviceService playController = WAApplication.appInstance.getPlayController();
        if (playController != null)
        {
          // Dropping the thumb at the very end skips to the next track instead of seeking. When
          // the total is unknown, max and progress are both 0, and the progress != 0 test turns that into
          // seek(0) rather than next().
          if ((progress == AlexaPlayControlFragment.this.progressBar.getMax()) && (progress != 0L)) {
            // Example: with max 240, a drop at 240 calls next() while a drop at 239 calls
            // seek(239).
            playController.next();
          } else {
            playController.seek((int)progress);
          }
          // The tick timer is restarted after either command, mirroring the restart at touch
          // start.
          playController.stopTickTimer();
          playController.startTickTimer();
        }
      }
      catch (Exception e)
      {
        // a failed seek still refreshes the tick display below
      }
      finally
      {
        // The finally block runs whether the controller is null, the command succeeds or it
        // throws, so in every case the text shows the dropped position and tracking resumes.
        AlexaPlayControlFragment.this.tickTimeView.setText(DlnaPlayerStatus.getTimeTick(progress));
        DeviceInfoExt deviceInfo = AlexaPlayControlFragment.this.getCurrentDeviceInfo();
        AlexaPlayControlFragment.this.setSeekTracking(true);
        if (deviceInfo != null)
        {
          // The dropped position becomes the local tick. The auto timer gets a new start time
          // before both refresh flags set at touch start are cleared.
          deviceInfo.setDlnaTickTimeByLocal(progress);
          deviceInfo.mProgressAutoDelayedTimer.updateStartTime();
          deviceInfo.mProgressAutoDelayedTimer.setRefreshTime(false);
          deviceInfo.mProgressDelayedTimer.setRefreshTime(false);
        }
      }
    }
    
    // Left empty, so the tick text changes only on release, not while dragging.
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
  };
  /**
   * Time of the last accepted song-list tap; it starts at 0, so the first tap always passes the
   * 1000 ms check.
   */
  long lastClickTime = 0L;
  /**
   * Dispatches by view identity, and every action needs a current device. The previous button is
   * rate-limited by its timer while next is not, and the play button writes the expected status
   * locally as soon as it sends the command.
   */
  View.OnClickListener clickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View view)
    {
      DeviceItem device = AlexaPlayControlFragment.this.getCurrentDevice();
      if ((device == null) || (view == null)) {
        return;
      }
      DeviceInfoExt deviceInfo = device.devInfoExt;
      if (view == AlexaPlayControlFragment.this.prevButton)
      {
        // A tap while mPreviousDelayedTimer is not valid is ignored; an accepted tap restarts the
        // timer before calling previous.
        if (!device.devInfoExt.mPreviousDelayedTimer.isValidate()) {
          return;
        }
        device.devInfoExt.mPreviousDelayedTimer.updateStartTime();
        WAApplication.appInstance.getPlayController().previous();
        return;
      }
      if (view == AlexaPlayControlFragment.this.nextButton)
      {
        WAApplication.appInstance.getPlayController().next();
        return;
      }
      if (view == AlexaPlayControlFragment.this.moreButton)
      {
        AlexaPlayControlFragment.this.toggleVolumeBox();
      }
      else if (view == AlexaPlayControlFragment.this.volumeIcon)
      {
        AlexaPlayControlFragment.this.onVolumeIconClick();
      }
      else if (view == AlexaPlayControlFragment.this.contentLayout)
      {
        AlexaPlayControlFragment.this.hideVolumeBox();
      }
      else if (view == AlexaPlayControlFragment.this.playButton)
      {
        if (device == null) {
          return;
        }
        // The pause/play timer is restarted before the command, whatever the status.
        device.devInfoExt.mPausePlayDelayedTimer.updateStartTime();
        // Example: status PLAYING sends pause() and stores PAUSED_PLAYBACK locally, so
        // updatePlayButton flips the icon at once; a status such as TRANSITIONING sends nothing
        // and is stored back unchanged.
        String status = deviceInfo.getDlnaPlayStatus();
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
        deviceInfo.setDlnaPlayStatusByLocal(status);
        AlexaPlayControlFragment.this.updatePlayButton(deviceInfo);
      }
      else if (view == AlexaPlayControlFragment.this.backButton)
      {
        // The back button does something only inside MusicContentPagersActivity, where it shows
        // that activity's menu.
        if ((AlexaPlayControlFragment.this.getActivity() instanceof MusicContentPagersActivity)) {
          ((MusicContentPagersActivity)AlexaPlayControlFragment.this.getActivity()).setMenuVisible(true);
        }
      }
      else if (view == AlexaPlayControlFragment.this.songListButton)
      {
        // Example: a tap at t=5000 ms opens CurrPlayListActivity, a tap at 5800 is ignored, and
        // one at 6100 opens it again.
        long now = System.currentTimeMillis();
        if (now - AlexaPlayControlFragment.this.lastClickTime > 1000L)
        {
          AlexaPlayControlFragment.this.lastClickTime = now;
          AlexaPlayControlFragment.this.startActivity(new Intent(AlexaPlayControlFragment.this.getActivity(), CurrPlayListActivity.class));
        }
      }
      else if (view != AlexaPlayControlFragment.this.favoriteButton)
      {
        if (view == AlexaPlayControlFragment.this.collapseButton)
        {
          // Under altPlayerStyle the hosting activity is finished; otherwise the panel is
          // collapsed through FragMenuContentCT.
          if (AppConfig.altPlayerStyle)
          {
            if (AlexaPlayControlFragment.this.getActivity() != null) {
              AlexaPlayControlFragment.this.getActivity().finish();
            }
          }
          else {
            FragMenuContentCT.setPanelExpanded(AlexaPlayControlFragment.this.getActivity(), false);
          }
        }
        else if (view == AlexaPlayControlFragment.this.titleView)
        {
          // With global entry enabled and play capability, the title opens FragGlobalActivity on
          // page 1 with request code 0 and a push-left transition. Otherwise the host shows its
          // device list, if it is a MusicContentPagersActivity.
          if ((AppConfig.globalEntryEnabled) && (AlexaPlayControlFragment.this.hasPlayCapability()))
          {
            if (AlexaPlayControlFragment.this.getActivity() == null) {
              return;
            }
            Intent intent = new Intent(AlexaPlayControlFragment.this.getActivity(), FragGlobalActivity.class);
            intent.putExtra(FragGlobalActivity.EXTRA_PAGE, 1);
            AlexaPlayControlFragment.this.startActivityForResult(intent, 0);
            AlexaPlayControlFragment.this.getActivity().overridePendingTransition(R.anim.push_left_in, 0);
          }
          else if ((AlexaPlayControlFragment.this.getActivity() instanceof MusicContentPagersActivity))
          {
            ((MusicContentPagersActivity)AlexaPlayControlFragment.this.getActivity()).showDeviceList(true);
          }
        }
        else if (view == AlexaPlayControlFragment.this.moreOperateButton)
        {
          AlexaPlayControlFragment.this.moreDialog.show(AlexaPlayControlFragment.this.getActivity(), AlexaPlayControlFragment.this.rootView);
        }
      }
    }
  };
  /**
   * Stays -1 until updateCoverMode runs, then is 0 for the round covers and 1 for the square one.
   * loadCover maps 0 to circleCover and 1 or 2 to ihrCover; any other value gives a null target
   * that showCover ignores.
   */
  private int coverMode = -1;
  
  /**
   * Only under altPlayerStyle. The listener returns true for every event, so it consumes all
   * touches on contentLayout, and that view's click listener does not fire in this style.
   */
  private void setupSwipeToClose()
  {
    if (!AppConfig.altPlayerStyle) {
      return;
    }
    LinearLayout content = this.contentLayout;
    if (content == null) {
      return;
    }
    // A final array lets the anonymous listener keep the down point between events.
    final float[] downPoint = new float[2];
    content.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View view, MotionEvent event)
      {
        int action = event.getAction();
        // Action 0 is ACTION_DOWN, 1 is ACTION_UP and 2 is ACTION_MOVE.
        if (action == 0)
        {
          downPoint[0] = event.getX();
          downPoint[1] = event.getY();
        }
        else if (action == 1)
        {
          // The stored point is reset to -1 after each release.
          downPoint[0] = -1.0F;
          downPoint[1] = -1.0F;
        }
        else if (action == 2)
        {
          // a mostly vertical downward drag closes the page
          float x = event.getX();
          float y = event.getY();
          // Example: down at (100, 200), then move to (130, 300). dx 30 is under 50, dy 100 is
          // over 80 and y grew, so the activity finishes. A move to (160, 300) has dx 60 and does
          // nothing.
          if ((Math.abs(x - downPoint[0]) < 50.0F) && (Math.abs(y - downPoint[1]) > 80.0F) && (y >= downPoint[1]) && (AlexaPlayControlFragment.this.getActivity() != null)) {
            AlexaPlayControlFragment.this.getActivity().finish();
          }
        }
        return true;
      }
    });
  }
  
  /**
   * Visibility 0 is VISIBLE and 8 is GONE; INVISIBLE matches neither branch, so nothing changes.
   * Any pending hide is cancelled first, so opening the box arms a fresh 5 s timer.
   */
  private void toggleVolumeBox()
  {
    this.handler.removeCallbacks(this.hideVolumeRunnable);
    if (this.volumeBox.getVisibility() == 0)
    {
      this.volumeBox.setVisibility(View.GONE);
      setMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol);
    }
    else if (this.volumeBox.getVisibility() == 8)
    {
      this.volumeBox.setVisibility(View.VISIBLE);
      setMoreIcon(R.drawable.audioplay_playhome_016_highlighted_an);
      this.handler.postDelayed(this.hideVolumeRunnable, 5000L);
    }
  }
  
  /**
   * A no-op under altPlayerStyle, where the volume bar stays in the layout. The pending hide is
   * cancelled before the null check, so it is dropped even when volumeBox is absent.
   */
  private void hideVolumeBox()
  {
    if (AppConfig.altPlayerStyle) {
      return;
    }
    this.handler.removeCallbacks(this.hideVolumeRunnable);
    if (this.volumeBox == null) {
      return;
    }
    this.volumeBox.setVisibility(View.GONE);
    setMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol);
  }
  
  /**
   * Screen height minus header, source, option, time, control and volume rows, the width_80 margin
   * and any inset. Height 1920 and width 1080 with 900 taken gives available = 1920 - 900 - width_80.
   */
  private int computeAvailableHeight()
  {
    // Row heights come from getHeight and mean something only after layout, which is why this runs
    // from the first global layout callback through updateLayoutSize.
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    int height = metrics.heightPixels;
    int screenWidth = metrics.widthPixels;
    View row = this.rootView.findViewById(R.id.play_view_header);
    if (row != null) {
      height -= row.getHeight();
    }
    row = this.rootView.findViewById(R.id.rl_source);
    if (row != null) {
      height -= row.getHeight();
    }
    row = this.rootView.findViewById(R.id.rl_option);
    if (row != null) {
      height -= row.getHeight();
    }
    RelativeLayout timeRow = this.timeBox;
    if (timeRow != null) {
      height -= timeRow.getHeight();
    }
    row = this.rootView.findViewById(R.id.rl_play_control);
    if (row != null) {
      height -= row.getHeight();
    }
    ImageView icon = this.volumeIcon;
    if (icon != null)
    {
      // Measured with unspecified specs instead of read with getHeight, which gives the icon's
      // natural height even when it sits in a GONE volumeBox and has not been laid out.
      icon.measure(0, 0);
      height -= this.volumeIcon.getMeasuredHeight();
    }
    int available = height - this.resources.getDimensionPixelSize(R.dimen.width_80);
    // A null inset info leaves available unchanged.
    ScreenInsetHelper.ScreenInsetInfo insetInfo = new ScreenInsetHelper((Activity)this.rootView.getContext()).getInsetInfo();
    if (insetInfo != null)
    {
      int insetHeight = insetInfo.getInsetHeight();
      insetInfo.getInsetRect();
      available -= insetHeight;
    }
    // The cover never exceeds the screen width: when available is larger, width minus width_40 is used
    // instead.
    return available > screenWidth ? screenWidth - this.resources.getDimensionPixelSize(R.dimen.width_40) : available;
  }
  
  /**
   * Only used under altPlayerStyleNew. Returns the rl_images container height capped at the screen
   * width: 1200 on a 1080-wide screen gives 1080. Without altPlayerStyle the result is 0.
   */
  private int computeImageSize()
  {
    int size = ((RelativeLayout)this.rootView.findViewById(R.id.rl_images)).getHeight();
    int screenWidth = getResources().getDisplayMetrics().widthPixels;
    if (AppConfig.altPlayerStyle)
    {
      if (size > screenWidth) {
        size = screenWidth;
      }
    }
    else {
      size = 0;
    }
    return size;
  }
  
  private void onVolumeIconClick()
  {
    DeviceItem device = getCurrentDevice();
    if (device == null) {
      return;
    }
    DeviceInfoExt deviceInfo = device.devInfoExt;
    boolean altStyle = AppConfig.altPlayerStyle;
  }
  
  /**
   * Sets coverMode 0, which both loadCover and updateRotateState read.
   */
  private void showRotateCover()
  {
    this.coverMode = 0;
    this.shadowView.setVisibility(View.VISIBLE);
    this.shadowPercentView.setVisibility(View.VISIBLE);
    this.rotateCover.setVisibility(View.VISIBLE);
    this.circleCover.setVisibility(View.VISIBLE);
    this.ihrCover.setVisibility(View.GONE);
  }
  
  /**
   * Sets coverMode 1, so the rotation requests in updateRotateState return without effect.
   */
  private void showSquareCover()
  {
    this.coverMode = 1;
    this.shadowView.setVisibility(View.VISIBLE);
    this.shadowPercentView.setVisibility(View.VISIBLE);
    this.rotateCover.setVisibility(View.GONE);
    this.circleCover.setVisibility(View.GONE);
    this.ihrCover.setVisibility(View.VISIBLE);
  }
  
  /**
   * With global entry and play capability, the title becomes an icon-only button at wrap_content.
   * Otherwise, outside altPlayerStyleNew, the title gets a fixed width_150 and the header
   * width_40, and the title then shows the device name.
   */
  private void updateTitle()
  {
    if ((this.titleView != null) && (getActivity() != null))
    {
      View header = this.rootView.findViewById(R.id.play_view_header);
      boolean globalEntry = AppConfig.globalEntryEnabled;
      String groupSuffix = "";
      if ((globalEntry) && (hasPlayCapability()))
      {
        this.titleView.setText("");
        Drawable icon = SkinResources.getDrawable(WAApplication.appInstance, 0, "select_audioplay_playhome_005");
        if (icon != null) {
          this.titleView.setBackground(icon);
        }
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams)this.titleView.getLayoutParams();
        // -2 is LayoutParams.WRAP_CONTENT.
        titleParams.width = -2;
        this.titleView.setLayoutParams(titleParams);
        LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams)header.getLayoutParams();
        headerParams.height = -2;
        header.setLayoutParams(headerParams);
        return;
      }
      if (!AppConfig.altPlayerStyleNew)
      {
        this.titleView.setBackground(null);
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams)this.titleView.getLayoutParams();
        titleParams.width = this.resources.getDimensionPixelSize(R.dimen.width_150);
        this.titleView.setLayoutParams(titleParams);
        LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams)header.getLayoutParams();
        headerParams.height = this.resources.getDimensionPixelSize(R.dimen.width_40);
        header.setLayoutParams(headerParams);
      }
      DeviceItem device = getCurrentDevice();
      // Without a device the title is cleared; the sizing above has already been applied.
      if (device == null)
      {
        this.titleView.setText("");
        return;
      }
      String name = device.Name;
      // A blank Name falls back to ssidName, and a blank ssidName is replaced by the empty string
      // so whitespace is not displayed.
      if (name.trim().length() == 0)
      {
        name = device.ssidName;
        if (name.trim().length() == 0) {
          name = "";
        }
      }
      // Under altPlayerStyleNew, adds a single- or group-device icon and, for a group, a member
      // count: three members give the name followed by two spaces and +3.
      if (AppConfig.altPlayerStyleNew)
      {
        Drawable icon = SkinResources.getDrawable("icon_plyctrl_device_muzo2_new_single");
        List<DeviceItem> slaves = DeviceGroupManager.getInstance().getGroupMembers(device.uuid);
        if ((slaves != null) && (slaves.size() > 0))
        {
          icon = SkinResources.getDrawable("icon_plyctrl_device_muzo2_new");
          groupSuffix = "  +" + slaves.size();
        }
        // setCompoundDrawablesRelative draws with the drawable's own bounds, so they are set to
        // its minimum size first; otherwise the drawable would have empty bounds.
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        this.titleView.setText(name + groupSuffix);
        this.titleView.setCompoundDrawablesRelative(icon, null, null, null);
      }
      else
      {
        this.titleView.setText(name);
      }
    }
  }
  
  /**
   * Tints the back icon with a state list of titleColor and accentColor, and falls back to the
   * untinted drawable when no list is built; setBackButtonBackground ignores a null drawable.
   */
  private void updateBackButton()
  {
    Button button = this.backButton;
    if (button != null)
    {
      button.setText("");
      Drawable drawable = SkinResources.wrapDrawable(this.resources.getDrawable(R.drawable.play_home_back_select));
      int normalColor = ThemeColors.titleColor;
      int activeColor = ThemeColors.accentColor;
      if (AppConfig.altThemeColors)
      {
        normalColor = ThemeColors.titleColor;
        activeColor = ThemeColors.accentColor;
      }
      ColorStateList colors = SkinResources.createColorStateList(normalColor, activeColor);
      setBackButtonBackground(colors != null ? SkinResources.tintDrawable(drawable, colors) : drawable);
    }
  }
  
  /**
   * Uses the same tinting as the back button, with the icon chosen by altPlayerStyle.
   */
  private void updateCollapseButton()
  {
    if (this.collapseButton != null)
    {
      int iconRes = AppConfig.altPlayerStyle ? R.drawable.select_playcontroll_view_collapse_muzo2 : R.drawable.select_playcontroll_view_collapse;
      Drawable drawable = SkinResources.wrapDrawable(this.resources.getDrawable(iconRes));
      int normalColor = ThemeColors.titleColor;
      int activeColor = ThemeColors.accentColor;
      if (AppConfig.altThemeColors)
      {
        normalColor = ThemeColors.titleColor;
        activeColor = ThemeColors.accentColor;
      }
      ColorStateList colors = SkinResources.createColorStateList(normalColor, activeColor);
      setCollapseBackground(colors != null ? SkinResources.tintDrawable(drawable, colors) : drawable);
    }
  }
  
  /**
   * Only under altPlayerStyleNew. A disabled button gets disabledColor in place of titleColor, so
   * this must run after updateTrackInfo sets the enabled state; updateUIAll calls it last for that
   * reason.
   */
  private void updateMoreOperateButton()
  {
    if ((AppConfig.altPlayerStyleNew) && (this.moreOperateButton != null))
    {
      Drawable icon = WAApplication.appInstance.getResources().getDrawable(R.drawable.plyctrl_more_btn_muzo2_new);
      int normalColor = ThemeColors.titleColor;
      int activeColor = ThemeColors.accentColor;
      ColorStateList colors = SkinResources.createColorStateList(!this.moreOperateButton.isEnabled() ? ThemeColors.disabledColor : normalColor, activeColor);
      this.moreOperateButton.setImageDrawable(colors != null ? SkinResources.tintDrawable(icon, colors) : icon);
    }
  }
  
  private void updateSongListIcon()
  {
    setSongListIcon(AppConfig.altPlayerStyle ? R.drawable.select_icon_playctrl_songs_more_muzo2 : R.drawable.select_icon_playctrl_songs_more);
  }
  
  /**
   * Replaces both bars' progress drawables with a three-layer stack whose ids let SeekBar find the
   * background, secondary and progress layers. The progress layer is a ScaleDrawable with gravity
   * 3 (LEFT), full horizontal scaling and no vertical scaling, so its drawn width follows the
   * level SeekBar sets from progress.
   */
  private void initSeekBars()
  {
    if (this.progressBar != null)
    {
      ColorDrawable backgroundLayer = new ColorDrawable(this.resources.getColor(R.color.gray));
      ColorDrawable secondaryLayer = new ColorDrawable(this.resources.getColor(R.color.gray));
      ScaleDrawable progressLayer = AppConfig.altThemeColors ? new ScaleDrawable(new ColorDrawable(this.resources.getColor(R.color.white)), 3, 1.0F, -1.0F) : new ScaleDrawable(new ColorDrawable(ThemeColors.accentColor), 3, 1.0F, -1.0F);
      if (AppConfig.altPlayerStyle)
      {
        // -1 is opaque white in ARGB.
        progressLayer = new ScaleDrawable(new ColorDrawable(-1), 3, 1.0F, -1.0F);
        backgroundLayer = new ColorDrawable(this.resources.getColor(R.color.color_transwhite));
        secondaryLayer = new ColorDrawable(this.resources.getColor(R.color.color_transwhite));
      }
      LayerDrawable layers = new LayerDrawable(new Drawable[] { backgroundLayer, secondaryLayer, progressLayer });
      layers.setId(0, android.R.id.background);
      layers.setId(1, android.R.id.secondaryProgress);
      layers.setId(2, android.R.id.progress);
      // The old bounds are copied onto the new drawable so it draws at the current size until the
      // next layout.
      Rect bounds = this.progressBar.getProgressDrawable().getBounds();
      this.progressBar.setProgressDrawable(layers);
      this.progressBar.getProgressDrawable().setBounds(bounds);
    }
    if (this.volumeSeekBar != null)
    {
      ColorDrawable backgroundLayer = new ColorDrawable(this.resources.getColor(R.color.gray));
      ColorDrawable secondaryLayer = new ColorDrawable(this.resources.getColor(R.color.gray));
      ScaleDrawable progressLayer = new ScaleDrawable(new ColorDrawable(ThemeColors.accentColor), 3, 1.0F, -1.0F);
      if (AppConfig.altPlayerStyle)
      {
        progressLayer = new ScaleDrawable(new ColorDrawable(-1), 3, 1.0F, -1.0F);
        backgroundLayer = new ColorDrawable(this.resources.getColor(R.color.color_transwhite));
        secondaryLayer = new ColorDrawable(this.resources.getColor(R.color.color_transwhite));
      }
      LayerDrawable layers = new LayerDrawable(new Drawable[] { backgroundLayer, secondaryLayer, progressLayer });
      layers.setId(0, android.R.id.background);
      layers.setId(1, android.R.id.secondaryProgress);
      layers.setId(2, android.R.id.progress);
      Rect bounds = this.volumeSeekBar.getProgressDrawable().getBounds();
      this.volumeSeekBar.setProgressDrawable(layers);
      this.volumeSeekBar.getProgressDrawable().setBounds(bounds);
    }
    ViewUtils.applyStyle(this.progressBar);
    ViewUtils.applyStyle(this.collapseButton);
  }
  
  /**
   * Ends in mode 0 in the classic style and mode 1 under altPlayerStyle; showRotateCover runs
   * first in both cases.
   */
  private void updateCoverMode()
  {
    showRotateCover();
    if (AppConfig.altPlayerStyle) {
      showSquareCover();
    }
  }
  
  /**
   * Under altPlayerStyleNew the more button gets the loop-list icon, and the total time is
   * replaced by the remaining-time view.
   */
  private void initButtonIcons()
  {
    updateSongListIcon();
    if (AppConfig.altPlayerStyleNew)
    {
      setImageIcon(R.drawable.select_icon_playtrl_cvtlooplist_main, this.moreButton);
      TextView totalView = this.totalTimeView;
      if (totalView != null) {
        totalView.setVisibility(View.GONE);
      }
      TextView remainingView = this.remainingTimeView;
      if (remainingView != null) {
        remainingView.setVisibility(View.VISIBLE);
      }
      updateMoreOperateButton();
    }
    updateBackButton();
    updateCollapseButton();
    setVolumeIcon(R.drawable.icon_channel_vol2);
  }
  
  /**
   * Must run after initViews. The listener targets are dereferenced without null checks, except
   * for moreOperateButton and volumeSeekBar.
   */
  public void bindListeners()
  {
    this.collapseButton.setOnClickListener(this.clickListener);
    this.moreButton.setOnClickListener(this.clickListener);
    this.nextButton.setOnClickListener(this.clickListener);
    this.playButton.setOnClickListener(this.clickListener);
    this.prevButton.setOnClickListener(this.clickListener);
    this.backButton.setOnClickListener(this.clickListener);
    this.contentLayout.setOnClickListener(this.clickListener);
    this.songListButton.setOnClickListener(this.clickListener);
    this.favoriteButton.setOnClickListener(this.clickListener);
    this.titleView.setOnClickListener(this.clickListener);
    this.volumeIcon.setOnClickListener(this.clickListener);
    ImageView moreOperate = this.moreOperateButton;
    if (moreOperate != null) {
      moreOperate.setOnClickListener(this.clickListener);
    }
    this.progressBar.setOnSeekBarChangeListener(this.seekListener);
    // Under altPlayerStyle the volume listener is built with the current device's uuid when there
    // is a device. Otherwise it is built with the callback alone, the same form the classic style
    // uses.
    if (AppConfig.altPlayerStyle)
    {
      if (this.volumeSeekBar != null)
      {
        if (getCurrentDevice() != null) {
          this.volumeSeekBar.setOnSeekBarChangeListener(new DelayVolumeSeekListener(true, getCurrentDevice().devStatus.uuid, this.volumeCallback));
        } else {
          this.volumeSeekBar.setOnSeekBarChangeListener(new DelayVolumeSeekListener(this.volumeCallback));
        }
      }
    }
    else
    {
      SeekBar volumeBar = this.volumeSeekBar;
      if (volumeBar != null) {
        volumeBar.setOnSeekBarChangeListener(new DelayVolumeSeekListener(this.volumeCallback));
      }
    }
    setupSwipeToClose();
    // Returning true makes rootView consume touches that no child handled, so they do not reach
    // views behind the fragment.
    this.rootView.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View view, MotionEvent event)
      {
        return true;
      }
    });
    this.volumeBox.setOnTouchListener(this.volumeTouchListener);
    // Runs once. The first layout pass, which has real heights, sizes the covers through
    // updateLayoutSize, and the listener then removes itself; a timeBoxHeight of -1 marks that it
    // has not yet run.
    this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
    {
      int timeBoxHeight = -1;
      
      @Override
      public void onGlobalLayout()
      {
        if (this.timeBoxHeight == -1)
        {
          int height = this.timeBoxHeight = AlexaPlayControlFragment.this.timeBox.getHeight();
          AlexaPlayControlFragment.this.updateLayoutSize(height);
          AlexaPlayControlFragment.this.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
      }
    });
    if (AppConfig.altPlayerStyleNew)
    {
      PopupWindow dialog = this.moreDialog;
      if (dialog != null) {
        dialog.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
          @Override
          public void onDismiss()
          {
            AlexaPlayControlFragment.this.moreDialog.onDismissed();
          }
        });
      }
    }
  }
  
  /**
   * Returns the generic cover when device info is missing and for most sources. Only
   * altPlayerStyle, with the medium and one particular track source tested here, gets the global
   * album default.
   */
  public int getDefaultCoverRes()
  {
    DeviceInfoExt deviceInfo = getCurrentDeviceInfo();
    int coverRes = R.drawable.audioplay_playhome_001;
    if (deviceInfo == null) {
      return R.drawable.audioplay_playhome_001;
    }
    if ((AppConfig.altPlayerStyle) && (TextUtils.equals(deviceInfo.getDlnaPlayMedium(), "ALEXA")) && (deviceInfo.getDlnaTrackSource().contains("iHeartRadio"))) {
      return R.drawable.global_album_default;
    }
    return coverRes;
  }
  
  /**
   * Needs the covers found by initViews; a smoothness of 20 is passed to both round covers before
   * the icons are set.
   */
  public void initViewStyle()
  {
    this.rotateCover.setSmoothness(20);
    this.circleCover.setSmoothness(20);
    initButtonIcons();
  }
  
  /**
   * Looks up every view from rootView and ends with initSeekBars, which needs progressBar and
   * volumeSeekBar already assigned. modeView is hidden in every style, and moreButton is hidden
   * under altPlayerStyle.
   */
  public void initViews()
  {
    this.collapseButton = ((Button)this.rootView.findViewById(R.id.vcollapse));
    this.circleCover = ((CircleImageView)this.rootView.findViewById(R.id.vcircle_img));
    this.rotateCover = ((CircleImageView)this.rootView.findViewById(R.id.vrotate_cover));
    this.ihrCover = ((ImageView)this.rootView.findViewById(R.id.vihr_img));
    this.sourceView = ((ImageView)this.rootView.findViewById(R.id.vsubsource));
    this.radioNameView = ((TextView)this.rootView.findViewById(R.id.vradio_name));
    this.timeBox = ((RelativeLayout)this.rootView.findViewById(R.id.vsong_timebox));
    this.shadowView = ((ImageView)this.rootView.findViewById(R.id.vshadow));
    this.shadowPercentView = ((ImageView)this.rootView.findViewById(R.id.vshadow_percent));
    this.backButton = ((Button)this.rootView.findViewById(R.id.vbtn_back));
    this.titleView = ((TextView)this.rootView.findViewById(R.id.vtitle));
    RelativeLayout images = (RelativeLayout)this.rootView.findViewById(R.id.rl_images);
    Button back = this.backButton;
    if (back != null)
    {
      // The back button text comes from the skin's app_title string, and the button is hidden
      // under altPlayerStyle.
      back.setText(SkinResources.getString("app_title"));
      if (AppConfig.altPlayerStyle) {
        this.backButton.setVisibility(View.GONE);
      }
    }
    this.tickTimeView = ((TextView)this.rootView.findViewById(R.id.vsong_timetick));
    this.totalTimeView = ((TextView)this.rootView.findViewById(R.id.vsong_timetotal));
    this.progressBar = ((SeekBar)this.rootView.findViewById(R.id.vseek_time));
    this.modeView = ((ImageView)this.rootView.findViewById(R.id.vsong_mode));
    this.modeView.setVisibility(View.INVISIBLE);
    this.prevButton = ((ImageView)this.rootView.findViewById(R.id.vsong_prev));
    this.playButton = ((ImageView)this.rootView.findViewById(R.id.vsong_play));
    this.nextButton = ((ImageView)this.rootView.findViewById(R.id.vsong_next));
    this.moreButton = ((ImageView)this.rootView.findViewById(R.id.vsong_more));
    this.contentLayout = ((LinearLayout)this.rootView.findViewById(R.id.vcontent));
    RelativeLayout fixedVolume = (RelativeLayout)this.rootView.findViewById(R.id.vfixed_volume);
    if (AppConfig.altPlayerStyle) {
      this.moreButton.setVisibility(View.INVISIBLE);
    }
    this.singerNameView = ((TextView)this.rootView.findViewById(R.id.vsinger_name));
    this.songNameView = ((TextView)this.rootView.findViewById(R.id.vsong_name));
    this.volumeBox = this.rootView.findViewById(R.id.vvolbox);
    this.volumeIcon = ((ImageView)this.rootView.findViewById(R.id.vvolume_bar));
    this.volumeSeekBar = ((SeekBar)this.rootView.findViewById(R.id.vseek_vol));
    this.favoriteButton = ((ImageView)this.rootView.findViewById(R.id.vfavorite));
    this.songListButton = ((ImageView)this.rootView.findViewById(R.id.vsong_list));
    this.moreOperateButton = ((ImageView)this.rootView.findViewById(R.id.vsong_operate_more));
    this.remainingTimeView = ((TextView)this.rootView.findViewById(R.id.vsong_remaining_timetotal));
    initSeekBars();
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Registers with AlbumInfoManager before any view exists; onDestroy removes the registration.
    AlbumInfoManager.getInstance().addObserver(this);
    this.resources = WAApplication.appInstance.getResources();
    this.moreDialog = new MoreOperateDialog(getActivity());
  }
  
  /**
   * Inflates once and reuses rootView afterwards, choosing the layout by altPlayerStyle and then
   * altPlayerStyleNew. initViews, bindListeners and initViewStyle run again on every call, binding
   * the listeners to the same views again.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View root = this.rootView;
    if (root == null)
    {
      int layoutRes = R.layout.frag_alexa_play_view;
      if (AppConfig.altPlayerStyle)
      {
        layoutRes = R.layout.frag_alexa_play_view_muzo2;
        if (AppConfig.altPlayerStyleNew) {
          layoutRes = R.layout.frag_alexa_play_view_muzo2_new;
        }
      }
      // Inflated with a null parent, so the root's layout attributes are not resolved against a
      // container.
      this.rootView = inflater.inflate(layoutRes, null);
    }
    else if (root.getParent() != null)
    {
      ((ViewGroup)this.rootView.getParent()).removeView(this.rootView);
    }
    // A reused rootView was detached from its previous parent just above, since a view that
    // already has a parent cannot be added to another.
    initViews();
    bindListeners();
    initViewStyle();
    return this.rootView;
  }
  
  /**
   * Drops the observer registration and the dialog; the receiver is handled in onPause.
   */
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    AlbumInfoManager.getInstance().deleteObserver(this);
    this.moreDialog = null;
  }
  
  /**
   * Unregisters only when registered, and keeps the flag in step.
   */
  @Override
  public void onPause()
  {
    super.onPause();
    if (this.receiverRegistered)
    {
      getActivity().unregisterReceiver(this.receiver);
      this.receiverRegistered = false;
    }
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    if (!this.receiverRegistered)
    {
      // Action strings must match the senders exactly, including their trailing and inner spaces.
      IntentFilter filter = new IntentFilter();
      filter.addAction("play medium update ");
      filter.addAction("volume update ");
      filter.addAction("album info update ");
      filter.addAction("album cover update ");
      filter.addAction("tracksource update ");
      filter.addAction("total time update ");
      filter.addAction("tick time update ");
      filter.addAction("play status update");
      filter.addAction("play mode update ");
      filter.addAction("alias   update");
      filter.addAction("all status   update");
      filter.addAction("mute update ");
      filter.addAction("play controller volume bar hide");
      filter.addAction("volume button open and update infos");
      filter.addAction("alexa pandora skip limit");
      getActivity().registerReceiver(this.receiver, filter);
      this.receiverRegistered = true;
    }
    // Every resume rebuilds the whole screen, whether or not the receiver was newly registered.
    updateUIAll("OnReume");
  }
  
  /**
   * Becoming visible schedules a full refresh 200 ms later on handler; the volume box is hidden
   * both when the fragment becomes visible and when it stops being visible.
   */
  @Override
  public void setUserVisibleHint(boolean isVisibleToUser)
  {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser) {
      this.handler.postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          AppLogger.debug("PLAYER-UI", "AlexaPlayControlFragment setUserVisibleHint updateUIAll");
          AlexaPlayControlFragment.this.updateUIAll("setUserVisibleHint");
        }
      }, 200L);
    }
    hideVolumeBox();
  }
  
  /**
   * Observable delivers on the notifying thread, so each case posts to handler. deviceInfo is
   * captured at notification time, so the posted work uses that object even if the current device
   * changes before it runs. Cover and blur-background messages are ignored, and any other type not
   * listed triggers updateUIAll.
   */
  @Override
  public void update(Observable observable, Object data)
  {
    if (getActivity() == null) {
      return;
    }
    if (this.handler == null) {
      return;
    }
    final DeviceInfoExt deviceInfo = getCurrentDeviceInfo();
    if (deviceInfo == null) {
      return;
    }
    if ((data instanceof AlbumInfoMessage))
    {
      MessageAlbumType type = ((AlbumInfoMessage)data).getType();
      if (type.equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO))
      {
        this.handler.post(new Runnable()
        {
          @Override
          public void run()
          {
            AlexaPlayControlFragment.this.updateTrackInfo(deviceInfo, "from onUpdate");
          }
        });
      }
      else if (type.equals(MessageAlbumType.TYPE_UPDATE_SEEKTIME))
      {
        this.handler.post(new Runnable()
        {
          @Override
          public void run()
          {
            AlexaPlayControlFragment.this.updateTickTime(deviceInfo);
          }
        });
      }
      else if (type.equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS))
      {
        this.handler.post(new Runnable()
        {
          @Override
          public void run()
          {
            AlexaPlayControlFragment.this.updatePlayButton(deviceInfo);
          }
        });
      }
      else if (type.equals(MessageAlbumType.TYPE_UPDATE_VOLUME))
      {
        this.handler.post(new Runnable()
        {
          @Override
          public void run()
          {
            AlexaPlayControlFragment.this.updateVolume(deviceInfo);
          }
        });
      }
      else if (type.equals(MessageAlbumType.TYPE_UPDATE_ALIAS))
      {
        this.handler.post(new Runnable()
        {
          @Override
          public void run()
          {
            // After an alias change the title is redrawn and two broadcasts ask the header and
            // bottom views to refresh their alias too.
            AlexaPlayControlFragment.this.updateTitle();
            if (AlexaPlayControlFragment.this.getActivity() != null)
            {
              AlexaPlayControlFragment.this.getActivity().sendBroadcast(new Intent("ct header alias"));
              AlexaPlayControlFragment.this.getActivity().sendBroadcast(new Intent("bottom alias"));
            }
          }
        });
      }
      else if ((!type.equals(MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG)) && (!type.equals(MessageAlbumType.TYPE_UPDATE_COVER)))
      {
        this.handler.post(new Runnable()
        {
          @Override
          public void run()
          {
            AppLogger.info("PLAYER-UI", "AlexaPlayControlFragment update updateUIAll");
            AlexaPlayControlFragment.this.updateUIAll("update");
          }
        });
      }
    }
  }
  
  /**
   * Under altPlayerStyle a grouped device shows the group volume from GroupVolumeUtils; a single
   * device, and every device in the classic style, shows its own current volume. Under
   * altPlayerStyle with no current device, nothing is set.
   */
  private void updateVolume(DeviceInfoExt deviceInfo)
  {
    if (getActivity() == null) {
      return;
    }
    if (this.volumeSeekBar != null)
    {
      if (AppConfig.altPlayerStyle)
      {
        if (getCurrentDevice() == null) {
          return;
        }
        List<DeviceItem> slaves = DeviceGroupManager.getInstance().getGroupMembers(getCurrentDevice().devStatus.uuid);
        if ((slaves != null) && (slaves.size() > 0))
        {
          this.volumeSeekBar.setProgress(GroupVolumeUtils.getGroupVolume(getCurrentDevice()));
          return;
        }
      }
      this.volumeSeekBar.setProgress(deviceInfo.getDlnaCurrentVolume());
    }
  }
  
  /**
   * Has three gates: the activity must exist, device info must exist, and the album info must be
   * an AlexaAlbumInfo. With alexaOnlyPlayView set, a device that is not isAlexaOrPandora is handed
   * to FragMenuContentCT.showPlayControlFor instead. The call order matters: the two feature flags
   * are set before updateControlsEnabled reads them, updateCoverMode runs before updateSongCover
   * so loadCover picks the right target, and updateMoreOperateButton runs after updateTrackInfo
   * sets its enabled state.
   */
  private void updateUIAll(String caller)
  {
    if (getActivity() == null) {
      return;
    }
    AppLogger.info("BasePlayView", BasePlayView.LOG_PREFIX + " updateUIAll " + caller);
    DeviceInfoExt deviceInfo = getCurrentDeviceInfo();
    if (deviceInfo == null)
    {
      AppLogger.info("BasePlayView", BasePlayView.LOG_PREFIX + " updateUIAll --- deviceInfoExt == null");
      return;
    }
    if ((!deviceInfo.isAlexaOrPandora()) && (AppConfig.alexaOnlyPlayView))
    {
      AppLogger.info("BasePlayView", BasePlayView.LOG_PREFIX + " updateUIAll --- is not AlexaOrPandora");
      FragMenuContentCT.showPlayControlFor(getActivity(), deviceInfo);
      return;
    }
    if (!(deviceInfo.albumInfo instanceof AlexaAlbumInfo))
    {
      AppLogger.info("BasePlayView", BasePlayView.LOG_PREFIX + " updateUIAll --- deviceInfoExt.albumInfo is not AlexaAlbumInfo");
      return;
    }
    if (getActivity() != null)
    {
      getActivity().sendBroadcast(new Intent("ct header alias"));
      getActivity().sendBroadcast(new Intent("bottom alias"));
    }
    DeviceItem device = getCurrentDevice();
    if (device != null)
    {
      // A feature counts as on only when the device reports a non-empty version and AppConfig
      // enables it; with no device, both keep their last values.
      this.duerosEnabled = ((!TextUtils.isEmpty(device.devStatus.dueros_ver)) && (AppConfig.duerosEnabled));
      this.tvsEnabled = ((!TextUtils.isEmpty(device.devStatus.tvs_ver)) && (AppConfig.tvsEnabled));
    }
    updateTitle();
    updateTrackInfo(deviceInfo, "onResume");
    updateTickTime(deviceInfo);
    updateVolume(deviceInfo);
    updateControlsEnabled(deviceInfo);
    updateSourceIcon(deviceInfo);
    updatePlayButton(deviceInfo);
    updateCoverMode();
    updateSongCover(deviceInfo);
    DeviceItem localSelectedDevice = WAApplication.appInstance.currentDevice;
    setCurrentDeviceUuid(deviceInfo.getDeviceUUID());
    updateMoreOperateButton();
  }
  
  /**
   * Hides the time row for one track source and shows it otherwise, then normalises tick and total
   * before setting both texts and the bar's max.
   */
  private void updateTickTime(DeviceInfoExt deviceInfo)
  {
    if ((deviceInfo != null) && (this.totalTimeView != null) && (this.tickTimeView != null) && (this.progressBar != null) && (getActivity() != null))
    {
      if (deviceInfo.getDlnaTrackSource().toUpperCase().contains("Kindle Books".toUpperCase())) {
        this.timeBox.setVisibility(View.INVISIBLE);
      } else {
        this.timeBox.setVisibility(View.VISIBLE);
      }
      long tick = deviceInfo.getDlnaTickTime();
      long total = deviceInfo.getDlnaTotalTime();
      this.tickTimeView.getText().toString();
      this.totalTimeView.getText().toString();
      long shownTotal = 0L;
      // A tick equal to the total, including 0/0, is shown as 0 of 0. A tick past the total resets
      // only the tick, and the total stays 0 because shownTotal is not assigned: tick 30 with total 20
      // shows 00:00 with max 0, while tick 30 with total 200 gives max 200.
      if (tick == total)
      {
        tick = 0L;
        total = 0L;
      }
      if (tick > total) {
        tick = 0L;
      } else {
        shownTotal = total;
      }
      this.totalTimeView.setText(DlnaPlayerStatus.getTimeTotal(shownTotal));
      this.progressBar.setMax((int)shownTotal);
      this.tickTimeView.setText(DlnaPlayerStatus.getTimeTick(tick));
      // While the user drags, nothing moves the thumb. Otherwise the thumb is left alone only when
      // it is 1 or 2 ahead of the device tick: thumb 100 with tick 99 stays, while tick 97 (3
      // ahead), 100 or 103 moves it to the tick.
      if (this.seekTracking)
      {
        int ahead = (int)(this.progressBar.getProgress() - tick);
        if ((ahead <= 0) || (ahead > 2))
        {
          this.progressBar.setProgress((int)tick);
          updateTickText(tick);
        }
      }
    }
  }
  
  /**
   * Only isAlexaOrPandora devices load a cover. For other devices the saved album bitmap is
   * cleared when title, artist and album are all empty; otherwise nothing changes.
   */
  private void updateSongCover(DeviceInfoExt deviceInfo)
  {
    AppLogger.info("BasePlayView", "updateSongCover");
    if (deviceInfo.isAlexaOrPandora())
    {
      AppLogger.info("BasePlayView", "updateSongCover --- isAlexaOrPandora : [" + deviceInfo.albumInfo.albumArtURI + "]");
      loadCover(deviceInfo);
      return;
    }
    if ((TextUtils.isEmpty(deviceInfo.albumInfo.title)) && (TextUtils.isEmpty(deviceInfo.albumInfo.artist)) && (TextUtils.isEmpty(deviceInfo.albumInfo.album))) {
      saveAlbumBitmap((Bitmap)null);
    }
  }
  
  /**
   * Both the sub-source icon and the logo are derived from medium and track source; a non-positive
   * icon id leaves the previous icon in place.
   */
  private void updateSourceIcon(DeviceInfoExt deviceInfo)
  {
    if ((this.sourceView != null) && (deviceInfo != null))
    {
      setSourceIcon(getSourceIconRes(deviceInfo), deviceInfo);
      updateAlexaLogo(deviceInfo);
    }
  }
  
  /**
   * Padding is reset first because the TRANSITIONING branch adds some, and setPlayIcon clears the
   * background that branch sets. PLAYING gets the cvtplay icon and starts rotation. STOPPED,
   * PAUSED_PLAYBACK and unknown statuses get the cvtpaused icon and cancel, pause or reset
   * rotation, in that order. TRANSITIONING runs a frame animation and leaves rotation as it is.
   */
  private void updatePlayButton(DeviceInfoExt deviceInfo)
  {
    if (AppConfig.altPlayerStyle) {
      this.playButton.setPadding(0, 0, 0, 0);
    }
    if ((deviceInfo != null) && (this.playButton != null))
    {
      String status = deviceInfo.getDlnaPlayStatus();
      if ((status != null) && (status.length() > 0))
      {
        if (status.equals("STOPPED"))
        {
          if (AppConfig.altPlayerStyle) {
            setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_muzo2);
          } else {
            setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
          }
          if (AppConfig.rotateCoverAnimation) {
            updateRotateState(3);
          }
        }
        else if (status.equals("PLAYING"))
        {
          if (AppConfig.altPlayerStyle) {
            setPlayIcon(R.drawable.select_icon_playtrl_cvtplay_muzo2);
          } else {
            setPlayIcon(R.drawable.select_icon_playtrl_cvtplay);
          }
          if (AppConfig.rotateCoverAnimation) {
            updateRotateState(1);
          }
        }
        else if (status.equals("PAUSED_PLAYBACK"))
        {
          if (AppConfig.altPlayerStyle) {
            setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_muzo2);
          } else {
            setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
          }
          if (AppConfig.rotateCoverAnimation) {
            updateRotateState(2);
          }
        }
        else if (status.equals("TRANSITIONING"))
        {
          if (AppConfig.altPlayerStyle)
          {
            int padding = WAApplication.appInstance.getResources().getDimensionPixelSize(R.dimen.width_12);
            this.playButton.setPadding(padding, padding, padding, padding);
            this.playButton.setBackgroundResource(R.drawable.icon_play_transitioning_muzo2);
            AnimationUtils2.playFrameAnimation(R.drawable.play_transitioning_muzo2, this.playButton);
          }
          else
          {
            AnimationUtils2.playFrameAnimation(R.drawable.play_transitioning, this.playButton);
            this.playButton.setBackgroundResource(R.drawable.shape_play_transitioning_bg);
          }
        }
        else
        {
          if (AppConfig.altPlayerStyle) {
            setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_muzo2);
          } else {
            setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
          }
          if (AppConfig.rotateCoverAnimation) {
            updateRotateState(4);
          }
        }
        if (AppConfig.altPlayerStyle)
        {
          setPrevIcon(R.drawable.select_icon_playtrl_cvtprev_muzo2);
          // Only altPlayerStyle sets a next icon here; the classic style keeps whatever icon the
          // button already has.
          setNextIcon(R.drawable.select_icon_playtrl_cvtnext_main_muzo2);
        }
        else
        {
          setPrevIcon(R.drawable.select_icon_playtrl_cvtprev);
        }
        return;
      }
      // A null or empty status gets the cvtpaused icon, with no prev or next update and no
      // rotation change.
      if (AppConfig.altPlayerStyle) {
        setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_muzo2);
      } else {
        setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
      }
      return;
    }
    if (AppConfig.altPlayerStyle) {
      setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_muzo2);
    } else {
      setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
    }
  }
  
  /**
   * progressBar, favoriteButton and songListButton start disabled, and only progressBar can be
   * re-enabled below. Transport buttons change only for the three medium values checked next with
   * an AlexaAlbumInfo, so for other media they keep their last state unless playType is 4.
   */
  private void updateControlsEnabled(DeviceInfoExt deviceInfo)
  {
    if (deviceInfo == null) {
      return;
    }
    this.progressBar.setEnabled(false);
    this.favoriteButton.setEnabled(false);
    this.songListButton.setEnabled(false);
    String medium = deviceInfo.getDlnaPlayMedium();
    if ((medium.equals("ALEXA")) || (medium.equals("ALEXA_AUDIBLE")) || (medium.equals("ALEXA_PANDORA")))
    {
      AlbumInfo albumInfo = deviceInfo.albumInfo;
      if ((albumInfo instanceof AlexaAlbumInfo))
      {
        // When either feature flag is on, all three transport buttons are enabled and the method
        // returns, which also skips the playType check at the end.
        if ((this.duerosEnabled) || (this.tvsEnabled))
        {
          this.playButton.setEnabled(true);
          this.prevButton.setEnabled(true);
          this.nextButton.setEnabled(true);
          return;
        }
        // Bit 0 enables play, bit 2 previous and bit 4 next. Example: controls 21 (binary 10101)
        // enables all three, 5 (101) enables play and previous only, and a negative value disables
        // all three.
        int controls = ((AlexaAlbumInfo)albumInfo).controls;
        AppLogger.info("BasePlayView", "controls: " + controls);
        if (controls >= 0)
        {
          this.playButton.setEnabled(isControlBitSet(controls, 0));
          this.prevButton.setEnabled(isControlBitSet(controls, 2));
          this.nextButton.setEnabled(isControlBitSet(controls, 4));
        }
        else
        {
          this.playButton.setEnabled(false);
          this.prevButton.setEnabled(false);
          this.nextButton.setEnabled(false);
        }
        // After the mask is applied, the media matched here get play enabled whatever the mask
        // said, and seeking is allowed only for the listed sources or the one medium named in the
        // inner test.
        if ((medium.equals("ALEXA_AUDIBLE")) || (deviceInfo.getDlnaTrackSource().toUpperCase().contains("Kindle Books".toUpperCase())) || (medium.equals("ALEXA")))
        {
          String source = deviceInfo.getDlnaTrackSource();
          if ((source.toUpperCase().contains("Kindle Books".toUpperCase())) || (source.toUpperCase().contains("Amazon Music".toUpperCase())) || (medium.equals("ALEXA_AUDIBLE"))) {
            this.progressBar.setEnabled(true);
          }
          this.playButton.setEnabled(true);
        }
      }
    }
    // playType 4 disables transport and mode, overriding the mask results.
    if (TextUtils.equals(deviceInfo.playType, "4"))
    {
      this.playButton.setEnabled(false);
      this.nextButton.setEnabled(false);
      this.prevButton.setEnabled(false);
      this.modeView.setEnabled(false);
    }
  }
  
  /**
   * A tick of 0 prints 00:00 directly. Under altPlayerStyleNew the remaining time is refreshed
   * from the same tick.
   */
  private void updateTickText(long tick)
  {
    TextView tickView = this.tickTimeView;
    if (tickView == null) {
      return;
    }
    if (tick == 0L) {
      tickView.setText("00:00");
    } else {
      tickView.setText(DlnaPlayerStatus.getTimeTick(tick));
    }
    if (AppConfig.altPlayerStyleNew) {
      updateRemainingTime(tick);
    }
  }
  
  private void updateLayoutSize(int timeBoxHeight)
  {
    if (getActivity() == null) {
      return;
    }
    // Example: an available height of 1000 gives covers of 966 (1000 times 0.9666667, truncated)
    // and a circle of 627 (966 times 0.65 is 627.9, truncated). Under altPlayerStyleNew the size
    // comes from computeImageSize instead.
    int coverSize = (int)(computeAvailableHeight() * 0.9666667F);
    if (AppConfig.altPlayerStyleNew) {
      coverSize = computeImageSize();
    }
    RelativeLayout.LayoutParams rotateParams = (RelativeLayout.LayoutParams)this.rotateCover.getLayoutParams();
    rotateParams.height = coverSize;
    rotateParams.width = coverSize;
    this.rotateCover.setLayoutParams(rotateParams);
    RelativeLayout.LayoutParams squareParams = (RelativeLayout.LayoutParams)this.ihrCover.getLayoutParams();
    squareParams.height = coverSize;
    squareParams.width = coverSize;
    this.ihrCover.setLayoutParams(squareParams);
    int circleSize = (int)(coverSize * 0.65F);
    RelativeLayout.LayoutParams circleParams = (RelativeLayout.LayoutParams)this.circleCover.getLayoutParams();
    circleParams.height = circleSize;
    circleParams.width = circleSize;
    this.circleCover.setLayoutParams(circleParams);
  }
  
  private void setVolumeIcon(int iconRes)
  {
    setImageIcon(AppConfig.altPlayerStyleNew ? R.drawable.new_playview_vol_muzo2 : iconRes, this.volumeIcon);
  }
  
  /**
   * A master device writes the value locally into every group member, posts a GroupVolumeSync for
   * each member, and then sets its own volume. Any other device sets its volume only while
   * WAApplication's volumeLocked is false. Example: a master with two members at volume 30 stores
   * 30 three times and posts two syncs.
   */
  private void applyVolume(final int volume)
  {
    final DeviceItem device = getCurrentDevice();
    if (device == null) {
      return;
    }
    DeviceService playController = WAApplication.appInstance.getPlayController();
    device.devInfoExt.getDlnaCurrentVolume();
    if (device.pendSlave.equals("master"))
    {
      for (final DeviceItem localSlaveItem : DeviceGroupManager.getInstance().getGroupMembers(device.uuid))
      {
        localSlaveItem.devInfoExt.getDlnaCurrentVolume();
        localSlaveItem.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
        // volume and localSlaveItem are final and captured on each iteration, so each posted sync
        // uses its own member.
        this.handler.post(new Runnable()
        {
          @Override
          public void run()
          {
            GroupVolumeSync.syncVolume(device, localSlaveItem, volume);
          }
        });
      }
      device.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
      if (playController != null) {
        playController.setVolume(volume);
      }
    }
    else if (!WAApplication.appInstance.volumeLocked)
    {
      device.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
      if (playController != null) {
        playController.setVolume(volume);
      }
    }
  }
  
  /**
   * Example: total 200 and tick 50 shows a minus sign before getTimeTick(150); a total of 0 shows
   * 00:00. The total is read from device info, while the tick comes from the caller.
   */
  private void updateRemainingTime(long tick)
  {
    if (getCurrentDeviceInfo() == null) {
      return;
    }
    long total = getCurrentDeviceInfo().getDlnaTotalTime();
    TextView remainingView = this.remainingTimeView;
    if (remainingView == null) {
      return;
    }
    if (total == 0L) {
      remainingView.setText("00:00");
    } else {
      remainingView.setText("-" + DlnaPlayerStatus.getTimeTick(total - tick));
    }
  }
  
  private void setSongListIcon(int iconRes)
  {
    setImageIcon(iconRes, this.songListButton);
  }
  
  private void setNextIcon(int iconRes)
  {
    setImageIcon(iconRes, this.nextButton);
  }
  
  /**
   * First sets the source, favorite, song-list and more-button state from whether track source and
   * medium are known. It then fills the song and artist text, unless the title is empty for the
   * current device and the medium is not the one excluded by the test, in which case the previous
   * text stays.
   */
  private void updateTrackInfo(DeviceInfoExt deviceInfo, String caller)
  {
    if (getActivity() == null) {
      return;
    }
    if (!(deviceInfo.albumInfo instanceof AlexaAlbumInfo)) {
      return;
    }
    // Unknown means an empty track source together with an empty, UNKNOWN or NONE medium.
    // favoriteButton is made invisible in both branches.
    if ((StringUtils.isEmpty(deviceInfo.getDlnaTrackSource())) && ((StringUtils.isEmpty(deviceInfo.getDlnaPlayMedium())) || (deviceInfo.getDlnaPlayMedium().equals("UNKNOWN")) || (deviceInfo.getDlnaPlayMedium().equals("NONE"))))
    {
      this.sourceView.setVisibility(View.INVISIBLE);
      this.favoriteButton.setVisibility(View.INVISIBLE);
      this.songListButton.setVisibility(View.INVISIBLE);
      ImageView moreOperate = this.moreOperateButton;
      if (moreOperate != null) {
        moreOperate.setEnabled(false);
      }
    }
    else
    {
      this.sourceView.setVisibility(View.VISIBLE);
      this.favoriteButton.setVisibility(View.INVISIBLE);
      this.songListButton.setVisibility(View.VISIBLE);
      ImageView moreOperate = this.moreOperateButton;
      if (moreOperate != null) {
        moreOperate.setEnabled(true);
      }
    }
    if ((deviceInfo.albumInfo.title.isEmpty()) && (isCurrentDeviceInfo(deviceInfo)) && (!deviceInfo.getDlnaPlayMedium().trim().toUpperCase().equals("ALEXA_AUDIBLE"))) {
      return;
    }
    TextView songView = this.songNameView;
    String blank = "";
    if (songView != null)
    {
      String title = deviceInfo.albumInfo.title;
      // unknown and un_known, in any letter case, are shown as blank.
      this.songNameView.setText((title.equalsIgnoreCase("unknown")) || (title.equalsIgnoreCase("un_known")) ? "" : title);
    }
    if (this.singerNameView != null)
    {
      String source = deviceInfo.getDlnaTrackSource();
      String artist = deviceInfo.albumInfo.artist;
      // For one track source the artist is dropped, leaving only the radio name or album.
      if (source.toUpperCase().contains("SIRIUSXM")) {
        artist = "";
      }
      String radioOrAlbum = ((AlexaAlbumInfo)deviceInfo.albumInfo).radioname;
      if ((radioOrAlbum.equalsIgnoreCase("unknown")) || (radioOrAlbum.equalsIgnoreCase("un_known"))) {
        radioOrAlbum = "";
      }
      // radioname takes priority over album, and each passes through the same unknown filter.
      if (radioOrAlbum.isEmpty())
      {
        radioOrAlbum = deviceInfo.albumInfo.album;
        if ((radioOrAlbum.equalsIgnoreCase("unknown")) || (radioOrAlbum.equalsIgnoreCase("un_known"))) {
          radioOrAlbum = "";
        }
      }
      // Example: radio name Morning Show with artist Host gives Morning Show, Host under
      // altPlayerStyleNew and Morning Show / Host otherwise. An empty artist leaves only Morning
      // Show, and with both empty the view is cleared.
      if (!TextUtils.isEmpty(radioOrAlbum.trim())) {
        if (!TextUtils.isEmpty(artist.trim()))
        {
          if (AppConfig.altPlayerStyleNew) {
            artist = radioOrAlbum + ", " + artist;
          } else {
            artist = radioOrAlbum + " / " + artist;
          }
        }
        else {
          artist = radioOrAlbum;
        }
      }
      this.singerNameView.setText(!TextUtils.isEmpty(artist) ? artist : blank);
    }
    // The separate radio-name view is hidden in every case, while the radio name goes into the
    // artist line above.
    TextView radioView = this.radioNameView;
    if (radioView != null) {
      radioView.setVisibility(View.GONE);
    }
  }
  
  private void setPrevIcon(int iconRes)
  {
    setImageIcon(iconRes, this.prevButton);
  }
  
  private void setSeekTracking(boolean tracking)
  {
    this.seekTracking = tracking;
  }
  
  /**
   * Skips the request when the art URI is the un_known marker for the current device and the
   * medium is not the one excluded by the test. The target view is chosen by coverMode. The
   * request asks for a width_300 square bitmap, cached in memory and as source on disk, with
   * getDefaultCoverRes as the error image.
   */
  private void loadCover(DeviceInfoExt deviceInfo)
  {
    final String url = deviceInfo.albumInfo.albumArtURI;
    if ((url.equals("un_known")) && (isCurrentDeviceInfo(deviceInfo)) && (!deviceInfo.getDlnaPlayMedium().trim().toUpperCase().equals("ALEXA_AUDIBLE"))) {
      return;
    }
    AppLogger.info("PLAYER-UI", "AlexaPlayControlFragment request Cover url: " + url);
    ImageView coverView = null;
    int mode = this.coverMode;
    if (mode == 0) {
      coverView = this.circleCover;
    } else if ((mode == 1) || (mode == 2)) {
      coverView = this.ihrCover;
    }
    int size = WAApplication.appInstance.getResources().getDimensionPixelSize(R.dimen.width_300);
    ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setSize(new ImageLoadConfig.OverrideSize(size, size)).setErrorResId(getDefaultCoverRes()).build();
    final ImageView targetView = coverView;
    GlideMgtUtil.loadBitmap(getActivity().getApplicationContext(), url, config, new BitmapLoadingListener()
    {
      @Override
      public void onSuccess(Bitmap bitmap)
      {
        AppLogger.info("BasePlayView", "\u4e0b\u8f7d\u5c01\u9762 \u6210\u529f " + url + ", curr " + AlexaPlayControlFragment.this.defaultImageName);
        // defaultImageName holds the URL whose blurred backdrop is already applied, so a repeated
        // success for that URL changes nothing.
        if ((url != null) && (url.equals(AlexaPlayControlFragment.this.defaultImageName))) {
          return;
        }
        AppLogger.info("BasePlayView", "\u5237\u65b0\u5c01\u9762 ");
        AlexaPlayControlFragment.this.showCover(bitmap, targetView);
        // Under altPlayerStyleNew with paletteBackground, the backdrop is tinted from the cover's
        // palette; otherwise CoverSaveThread blurs the cover on a worker thread.
        if ((AppConfig.altPlayerStyleNew) && (AppConfig.paletteBackground)) {
          AlexaPlayControlFragment.this.applyPaletteColor(bitmap);
        } else {
          new CoverSaveThread(bitmap, url).start();
        }
      }
      
      @Override
      public void onError()
      {
        AppLogger.info("BasePlayView", "\u4e0b\u8f7d\u5c01\u9762 \u5931\u8d25");
        // On failure the marker name is stored, the default cover is shown, and the backdrop is
        // reset to its default unless paletteBackground is set.
        AlexaPlayControlFragment.this.defaultImageName = "unkown_image";
        AlexaPlayControlFragment.this.showCover(null, targetView);
        if (!AppConfig.paletteBackground) {
          AlexaPlayControlFragment.this.setBlurCover((Bitmap)null, "unkown_image");
        }
      }
    });
  }
  
  /**
   * Returns transparent by default. The two named media are compared case-insensitively and the
   * plain medium exactly. For the plain medium, the first source substring that matches, in the
   * order written, picks the icon; only the first substring test is case-sensitive.
   */
  private int getSourceIconRes(DeviceInfoExt deviceInfo)
  {
    String medium = deviceInfo.getDlnaPlayMedium();
    boolean pandora = medium.toUpperCase().equals("ALEXA_PANDORA");
    int iconRes = R.drawable.transparent;
    if (pandora)
    {
      iconRes = R.drawable.sourcemanage_sourcehome_pandora_026;
    }
    else if (medium.toUpperCase().equals("ALEXA_AUDIBLE"))
    {
      iconRes = R.drawable.sourcemanage_sourcehome_audible;
    }
    else if (medium.toString().equals("ALEXA"))
    {
      String source = deviceInfo.getDlnaTrackSource();
      if (source.contains("iHeartRadio")) {
        iconRes = R.drawable.sourcemanage_sourcehome_iheartradio;
      } else if (source.toUpperCase().contains("SIRIUSXM")) {
        iconRes = R.drawable.sourcemanage_sourcehome_siriusxm;
      } else if (source.toUpperCase().contains("TuneIn".toUpperCase())) {
        iconRes = R.drawable.sourcemanage_sourcehome_006_selected;
      } else if (source.toUpperCase().contains("Amazon Music".toUpperCase())) {
        iconRes = R.drawable.sourcemanage_sourcehome_031_selected;
      } else if (source.toUpperCase().contains("Kindle Books".toUpperCase())) {
        iconRes = R.drawable.sourcemanage_sourcehome_032;
      } else if (source.toUpperCase().contains("SAAVN".toUpperCase())) {
        iconRes = R.drawable.sourcemanage_sourcehome_033;
      } else if (source.toUpperCase().contains("Deezer".toUpperCase())) {
        iconRes = R.drawable.deezer_logo_pl;
      }
    }
    return iconRes;
  }
  
  /**
   * Priority is duerosEnabled, then tvsEnabled, then one source substring, then the default logo;
   * a missing skin drawable leaves the old image.
   */
  private void updateAlexaLogo(DeviceInfoExt deviceInfo)
  {
    ImageView logoView = (ImageView)this.rootView.findViewById(R.id.vsource);
    String source = deviceInfo.getDlnaTrackSource();
    if (logoView != null)
    {
      String logoName;
      if (this.duerosEnabled) {
        logoName = "sourcemanage_sourcehome_034";
      } else if (this.tvsEnabled) {
        logoName = "sourcemanage_sourcehome_030_selected";
      } else if ((source != null) && (source.toUpperCase().contains("Deezer".toUpperCase()))) {
        logoName = "sourcemanage_sourcehome_023_selected_blue";
      } else {
        logoName = "sourcemanage_sourcehome_023_selected";
      }
      Drawable logo = SkinResources.getDrawable(WAApplication.appInstance, 0, logoName);
      if (logo != null) {
        logoView.setImageDrawable(logo);
      }
    }
  }
  
  private void setCollapseBackground(Drawable background)
  {
    if (background == null) {
      return;
    }
    Button button = this.collapseButton;
    if (button == null) {
      return;
    }
    button.setBackground(background);
  }
  
  /**
   * Clears the background left by the TRANSITIONING frame animation before setting the icon.
   */
  private void setPlayIcon(int iconRes)
  {
    ImageView button = this.playButton;
    if (button != null) {
      button.setBackground(null);
    }
    setImageIcon(iconRes, this.playButton);
  }
  
  /**
   * Palette generates asynchronously, and the listener runs on the main thread. The shadow
   * background takes the first swatch found among vibrant, dark vibrant, light vibrant and muted,
   * or accentColor when none exists. The percent overlay image is set in either case.
   */
  public void applyPaletteColor(Bitmap bitmap)
  {
    androidx.palette.graphics.Palette.from(bitmap).generate(palette -> {
      androidx.palette.graphics.Palette.Swatch firstSwatch = palette.getVibrantSwatch();
      androidx.palette.graphics.Palette.Swatch secondSwatch = palette.getDarkVibrantSwatch();
      androidx.palette.graphics.Palette.Swatch thirdSwatch = palette.getLightVibrantSwatch();
      androidx.palette.graphics.Palette.Swatch fourthSwatch = palette.getMutedSwatch();
      int color;
      if (firstSwatch != null) {
        color = firstSwatch.getRgb();
      } else if (secondSwatch != null) {
        color = secondSwatch.getRgb();
      } else if (thirdSwatch != null) {
        color = thirdSwatch.getRgb();
      } else if (fourthSwatch != null) {
        color = fourthSwatch.getRgb();
      } else {
        color = -1;
      }
      if (color != -1)
      {
        ImageView localShadowView = this.shadowView;
        if (localShadowView != null) {
          localShadowView.setBackgroundColor(color);
        }
      }
      else
      {
        ImageView localShadowView = this.shadowView;
        if (localShadowView != null) {
          localShadowView.setBackgroundColor(ThemeColors.accentColor);
        }
      }
      ImageView localShadowPercentView = this.shadowPercentView;
      if (localShadowPercentView != null) {
        localShadowPercentView.setImageResource(R.drawable.play_vew_shadow_percent);
      }
    });
  }
  
  // 1 = start, 2 = pause, 3 = cancel, 4 = reset the cover rotation
  private void updateRotateState(final int rotateState)
  {
    // Only mode 0 rotates, so in the square mode every request is ignored. The work is posted to
    // handler, and each cover is null-checked before use.
    if (this.coverMode != 0) {
      return;
    }
    Handler uiHandler = this.handler;
    if (uiHandler != null) {
      uiHandler.post(new Runnable()
      {
        @Override
        public void run()
        {
          int state = rotateState;
          if (state == 1)
          {
            if (AlexaPlayControlFragment.this.circleCover != null) {
              AlexaPlayControlFragment.this.circleCover.roatateStart();
            }
            if (AlexaPlayControlFragment.this.rotateCover != null) {
              AlexaPlayControlFragment.this.rotateCover.roatateStart();
            }
          }
          else if (state == 2)
          {
            if (AlexaPlayControlFragment.this.circleCover != null) {
              AlexaPlayControlFragment.this.circleCover.roatatePause();
            }
            if (AlexaPlayControlFragment.this.rotateCover != null) {
              AlexaPlayControlFragment.this.rotateCover.roatatePause();
            }
          }
          else if (state == 3)
          {
            if (AlexaPlayControlFragment.this.circleCover != null) {
              AlexaPlayControlFragment.this.circleCover.roatateCancel();
            }
            if (AlexaPlayControlFragment.this.rotateCover != null) {
              AlexaPlayControlFragment.this.rotateCover.roatateCancel();
            }
          }
          else if (state == 4)
          {
            if (AlexaPlayControlFragment.this.circleCover != null) {
              AlexaPlayControlFragment.this.circleCover.resetRoatate();
            }
            if (AlexaPlayControlFragment.this.rotateCover != null) {
              AlexaPlayControlFragment.this.rotateCover.resetRoatate();
            }
          }
        }
      });
    }
  }
  
  private void setMoreIcon(int iconRes)
  {
    setImageIcon(iconRes, this.moreButton);
  }
  
  private void setBackButtonBackground(Drawable background)
  {
    if (background == null) {
      return;
    }
    Button button = this.backButton;
    if (button == null) {
      return;
    }
    button.setBackground(background);
  }
  
  /**
   * The bitmap, even a null one, is saved through saveAlbumBitmap before the post. The posted work
   * shows the bitmap or, when it is null, loads the default cover through CoverLoader. Nothing
   * happens without a target or an activity.
   */
  private void showCover(final Bitmap bitmap, final ImageView target)
  {
    if ((target != null) && (getActivity() != null))
    {
      saveAlbumBitmap(bitmap);
      this.handler.post(new Runnable()
      {
        @Override
        public void run()
        {
          int defaultRes = AlexaPlayControlFragment.this.getDefaultCoverRes();
          Bitmap cover = bitmap;
          if (cover == null) {
            CoverLoader.load(target, AlexaPlayControlFragment.this.getActivity(), defaultRes);
          } else {
            target.setImageBitmap(cover);
          }
        }
      });
    }
  }
  
  /**
   * A null blurred bitmap loads the default background and stores the marker name. A real one is
   * shown and its URL stored, which loadCover compares against to skip repeats. updateAlbumArt
   * receives the bitmap at once, before the posted work runs.
   */
  private void setBlurCover(final Bitmap blurred, final String coverUrl)
  {
    if (getActivity() == null) {
      return;
    }
    Handler uiHandler = this.handler;
    if ((uiHandler != null) && (this.shadowView != null))
    {
      uiHandler.post(new Runnable()
      {
        @Override
        public void run()
        {
          int defaultRes = AlexaPlayControlFragment.this.getDefaultBackgroundRes();
          if (blurred == null)
          {
            CoverLoader.load(AlexaPlayControlFragment.this.shadowView, AlexaPlayControlFragment.this.getActivity(), defaultRes);
            AlexaPlayControlFragment.this.defaultImageName = "unkown_image";
          }
          else
          {
            AlexaPlayControlFragment.this.shadowView.setImageBitmap(blurred);
            AlexaPlayControlFragment.this.defaultImageName = coverUrl;
          }
        }
      });
      updateAlbumArt(blurred);
    }
  }
  
  /**
   * Ignores non-positive ids, null views and null drawables, and wraps the drawable through
   * SkinResources before setting it.
   */
  private void setImageIcon(int iconRes, ImageView view)
  {
    if (iconRes <= 0) {
      return;
    }
    if (view == null) {
      return;
    }
    Drawable drawable = this.resources.getDrawable(iconRes);
    if (drawable == null) {
      return;
    }
    Drawable wrapped = SkinResources.wrapDrawable(drawable);
    if (wrapped == null) {
      return;
    }
    if (wrapped != null) {
      view.setImageDrawable(wrapped);
    }
  }
  
  /**
   * Applies the same guards as setImageIcon, but targets sourceView.
   */
  private void setSourceIcon(int iconRes, DeviceInfoExt deviceInfo)
  {
    if (iconRes <= 0) {
      return;
    }
    if (this.sourceView == null) {
      return;
    }
    Drawable drawable = this.resources.getDrawable(iconRes);
    if (drawable == null) {
      return;
    }
    Drawable wrapped = SkinResources.wrapDrawable(drawable);
    if (wrapped == null) {
      return;
    }
    if (wrapped != null) {
      this.sourceView.setImageDrawable(wrapped);
    }
  }
  
  // controls is a bit mask; bits at or above 6 are never set
  private boolean isControlBitSet(int controls, int bit)
  {
    if (bit >= 6) {
      return false;
    }
    // Example: bit 4 gives mask 16; controls 21 has that bit (21 & 16 is 16), while controls 5
    // does not.
    int mask = 1 << bit;
    return (controls & mask) == mask;
  }
  
  private void onMuteUpdate(DeviceInfoExt deviceInfo) {}
  
  /**
   * Used by setBlurCover when no blurred bitmap exists.
   */
  public int getDefaultBackgroundRes()
  {
    return R.drawable.launchflow_launchimage_001_an;
  }
  
  /**
   * Blurs a downloaded cover off the main thread with BitmapBlurHelper and hands the result to
   * setBlurCover, which posts the display work to handler. A null bitmap or a detached fragment
   * ends the run before any blur.
   */
  class CoverSaveThread
    extends Thread
  {
    private Bitmap bitmap;
    private String coverUrl;
    
    CoverSaveThread(Bitmap bitmap, String coverUrl)
    {
      this.bitmap = bitmap;
      this.coverUrl = coverUrl;
    }
    
    @Override
    public void run()
    {
      super.run();
      if (this.bitmap == null) {
        return;
      }
      if (AlexaPlayControlFragment.this.getActivity() == null) {
        return;
      }
      AlexaPlayControlFragment.this.setBlurCover(BitmapBlurHelper.blur(this.bitmap, AlexaPlayControlFragment.this.getActivity()), this.coverUrl);
    }
  }
}
