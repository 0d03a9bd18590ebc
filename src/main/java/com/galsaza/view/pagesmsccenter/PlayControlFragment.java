/*
 * Drives the playback-control screen for the currently selected speaker: it mirrors the device's
 * playback state (track text, progress, play status, play mode, source icon, favorite and rating
 * buttons, cover art) and turns button taps into commands on the application's play controller.
 * State changes reach it two ways: a broadcast receiver that is registered in onResume and removed
 * in onPause, and the AlbumInfoManager observer that is added in onCreate and removed in
 * onDestroy. Both paths end in updateUIAll or in one of the narrower update methods. The handler
 * is the shared point where work from callbacks, delayed checks and volume messages is run.
 * onCreateView must run bindViews before setListeners and setupViewDefaults, because both use the
 * views that bindViews looks up.
 */
package com.galsaza.view.pagesmsccenter;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.views.view.blur.BitmapBlurHelper;
import com.galsaza.R;
import com.galsaza.action.ActionInitializer;
import com.galsaza.action.GroupVolumeSync;
import com.galsaza.action.douban.DoubanLikeApi;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.prime.bean.StationsTrackDefintion;
import com.galsaza.action.primerating.PrimeRatingApi;
import com.galsaza.action.vtuner.RequestCallback;
import com.galsaza.action.vtuner.RequestHelper;
import com.galsaza.action.vtuner.TrackListCallback;
import com.galsaza.action.vtuner.VTunerUrlConfig;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DlnaPlayerStatus;
import com.galsaza.model.DoubanAlbumInfo;
import com.galsaza.model.albuminfo.AlbumInfoManager;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.rightfrag_obervable.MessageDataItem;
import com.galsaza.model.rightfrag_obervable.MessageObservable;
import com.galsaza.model.vtuner.VTunerBaseItem;
import com.galsaza.model.vtuner.VTunerStationItem;
import com.galsaza.model.vtuner.VTunerTokerItem;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.service.DeviceManager;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DeviceServiceManager;
import com.galsaza.utils.LocaleUtil;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dialog.AlertDialog2;
import com.galsaza.view.dialog.ConfirmDialog2;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.cover.CoverLoader;

import config.AppConfig;
import config.ThemeColors;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;
import org.teleal.cling.c.a.a.z.b_2;

/**
 * Implementing Observer lets AlbumInfoManager push AlbumInfoMessage objects into update(), which
 * re-posts the matching refresh onto the handler. The device being shown is always the one that
 * WAApplication.appInstance.currentDevice refers to when a method runs, so a device switch takes
 * effect on the next refresh.
 */
public class PlayControlFragment extends BasePlayView implements Observer {
    TextView albumText;
    TextView songNameText;
    TextView singerNameText;
    ImageView favoriteImage;
    ImageView playlistImage;

    /**
     * These keys are boolean flags in a Message's Bundle that choose a branch in handleMessage.
     * Because that method tests them in the order change, send, close, a bundle that sets more
     * than one flag takes only the first branch that matches.
     */
    private static String KEY_CHANGE_VOLUME = "change volume";
    private static String KEY_SEND_VOLUME = "send volume";
    private static String KEY_DEVICE = "device";
    private static String KEY_VOLUME = "volume";
    private static String KEY_CLOSE_VOLUME_WINDOW = "close volume window";

    /**
     * The square album-art view. resizeAlbumArt sizes it after the first layout, and it is reset
     * to the default cover by bindViews and updateAlbumCover.
     */
    private ImageView ihrImage = null;
    Button collapseButton;

    Button backButton;
    ImageView backImage;
    View rootView;
    ImageView sourceImage;
    private TextView titleText;

    ImageView nextImage;
    ImageView playImage;
    ImageView prevImage;
    SeekBar seekBar;
    ImageView modeImage;
    ProgressBar timeProgressBar;
    TextView totalTimeText;
    TextView tickTimeText;
    ImageView moreImage;

    TextView qualityText = null;
    Resources resources = null;
    ActionInitializer favoriteManager;

    /**
     * The handler is built with the no-argument constructor, so it is bound to the looper of the
     * thread that constructs the fragment. Every Runnable this class posts, and every Message it
     * sends, runs on that thread, and that is how callbacks from other threads get their view
     * changes onto the view thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The Bundle always comes from msg.getData(), so a Message sent without data gives an
            // empty bundle where every flag reads false, and that Message is ignored.
            Bundle bundle = msg.getData();
            if (bundle.getBoolean(KEY_CHANGE_VOLUME)) {

                // A KEY_CHANGE_VOLUME message keeps the bubble timeout loop going.
                // hideVolumeBubbleDelayed either sends another such message or hides the bubble.
                hideVolumeBubbleDelayed();
            } else if (bundle.getBoolean(KEY_SEND_VOLUME)) {
                // The target device travels as a Serializable in the bundle, and the level travels
                // as an int under KEY_VOLUME. Both are passed straight to setVolumeOnDevice.
                DeviceItem devItem = (DeviceItem) bundle.getSerializable(KEY_DEVICE);
                int val = bundle.getInt(KEY_VOLUME);
                setVolumeOnDevice(devItem, val);
            } else if (bundle.getBoolean(KEY_CLOSE_VOLUME_WINDOW)) {

                // Closing the window clears the centre bubble and, only if the volume bubble is
                // showing, enables the more button again and hides the bubble. The same steps are
                // repeated in hideVolumeBubble and at the end of the delayed loop.
                if (bubbleCenterContainer != null)
                    bubbleCenterContainer.removeAllViews();
                if (bubbleVolumeContainer.isShown()) {
                    moreImage.setEnabled(true);
                    bubbleVolumeContainer.setVisibility(View.GONE);
                }
            }
        }
    };
    ImageView shadowImage;
    private RelativeLayout bubbleCenterContainer = null;
    private RelativeLayout bubbleVolumeContainer = null;

    /**
     * Records whether receiver is currently registered, so that onResume never registers it twice
     * and onPause never unregisters a receiver that is not registered, which would throw.
     */
    boolean receiverRegistered = false;
    /**
     * Set to false while the user drags the seek bar. updateProgress then updates the time text
     * but leaves the thumb alone, so polling the device does not pull the thumb out from under the
     * finger.
     */
    private boolean progressUpdateEnabled = true;
    /**
     * Timestamp that hideVolumeBubbleDelayed measures its six-second window from. Nothing in this
     * class sets it after it is created.
     */
    private long lastVolumeChangeTime = 0;
    private long lastCheckTime = 0;
    /**
     * Time of the last accepted tap on the playlist button, used to ignore taps that follow within
     * one second.
     */
    long lastPlaylistClickTime = 0;
    /**
     * The title, album and creator of the track whose cover was last requested. cacheAlbumInfo
     * compares against it to skip reloading the same cover. Setting it to null forces the next
     * track with metadata to load its cover.
     */
    private AlbumInfo cachedAlbumInfo = new AlbumInfo();
    /**
     * The URL of the most recent cover request. loadCoverImage skips a request for the same URL,
     * and its Glide callbacks compare against this value so that a late result for an older URL is
     * dropped.
     */
    private String coverUrl = "";
    /**
     * ratingUri is the full rating endpoint for the current rated track. It is also the
     * SharedPreferences key under which the user's last rating is kept.
     */
    private String ratingUri = "";
    /**
     * Holds one of "thumbs_up", "thumbs_down" or "neutral" once a rating has loaded, and it
     * decides whether a thumb tap sets that rating or clears it back to neutral.
     */
    private String ratingStatus = "";

    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // Progress updates are switched off before the device is asked for fresh position and
            // transport info, so the replies cannot move the thumb while the drag is in progress.
            // Both progress timers of the current device are flagged through setRefreshTime(true),
            // and onStopTrackingTouch resets them.
            setProgressUpdateEnabled(false);
            DeviceService ds = WAApplication.appInstance.getPlayController();
            if (ds != null) {
                ds.refreshPositionInfo();
                ds.refreshTransportInfo();
                DeviceInfoExt info = getCurrentDeviceInfo();
                if (info != null) {
                    info.mProgressDelayedTimer.setRefreshTime(true);
                    info.mProgressAutoDelayedTimer.setRefreshTime(true);
                }
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // The value is read from the seekBar field. This is the same widget that is passed in
            // as bar, because setListeners attaches this listener only to seekBar.
            long progress = seekBar.getProgress();
            try {
                DeviceService ds = WAApplication.appInstance.getPlayController();
                if (ds != null) {
                    // dragging to the very end skips to the next track
                    if (progress == seekBar.getMax() && progress != 0) {
                        ds.next();
                    } else {
                        // With max 240, releasing at 240 calls next(), and releasing at 120 calls
                        // seek(120). When no duration is known, both max and progress are 0, so
                        // the `progress != 0` test sends seek(0) rather than skipping the track.
                        ds.seek((int) progress);
                    }
                    ds.refreshPositionInfo();
                    ds.refreshTransportInfo();
                }
            } catch (Exception e) {
                // the time display is still refreshed below
            } finally {
                // The finally block runs even when the controller call throws. It shows the
                // released position right away, writes it into the device info as a local value,
                // and turns progress updates back on, so the next poll starts from the spot the
                // user chose and not from the old position.
                tickTimeText.setText(DlnaPlayerStatus.getTimeTick(progress));
                DeviceInfoExt info = getCurrentDeviceInfo();
                setProgressUpdateEnabled(true);
                if (info != null) {
                    info.setDlnaTickTimeByLocal(progress);
                    // updateStartTime restarts the auto-progress timer from the seek point. The
                    // two setRefreshTime(false) calls undo the flags that were set in
                    // onStartTrackingTouch.
                    info.mProgressAutoDelayedTimer.updateStartTime();
                    info.mProgressAutoDelayedTimer.setRefreshTime(false);
                    info.mProgressDelayedTimer.setRefreshTime(false);
                }
            }
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A single listener serves every control and finds the tapped view by comparing
            // identity. With no current device, every tap is ignored. info is the live
            // DeviceInfoExt of that device, so any local status written below is seen by later
            // refreshes.
            DeviceItem devItem = WAApplication.appInstance.currentDevice;
            if (devItem == null || v == null)
                return;
            DeviceInfoExt info = devItem.devInfoExt;

            // With a Spotify medium the mode button steps through the shuffle/repeat codes 0, 3, 4
            // (and 2), handled by cycleShuffleMode. In every other case it steps through 0, 2, 1,
            // handled by cycleLoopMode.
            if (v == modeImage) {
                if (isSpotifyMedium())
                    cycleShuffleMode();
                else
                    cycleLoopMode();
            } else if (v == prevImage) {
                // The previous button is rate-limited by the device's mPreviousDelayedTimer. While
                // isValidate() returns false the tap is dropped, and an accepted tap restarts the
                // timer before previous() is sent.
                if (!info.mPreviousDelayedTimer.isValidate())
                    return;
                devItem.devInfoExt.mPreviousDelayedTimer.updateStartTime();
                WAApplication.appInstance.getPlayController().previous();
            } else if (v == nextImage) {
                // The skip-limit check applies only when the source is exactly "Deezer" and the
                // medium is exactly "STATION-NETWORK". Any other combination calls next() at once.
                // For that pair, a skiplimit of 1 or more opens the subscribe dialog instead of
                // skipping, 0 skips, and album info that is not a DeezerAlbumInfo does nothing at
                // all.
                if (!info.getDlnaTrackSource().equals("Deezer") || !info.getDlnaPlayMedium().equals("STATION-NETWORK")) {
                    WAApplication.appInstance.getPlayController().next();
                    return;
                }
                if (info.albumInfo instanceof DeezerAlbumInfo) {
                    DeezerAlbumInfo deezerInfo = (DeezerAlbumInfo) info.albumInfo;
                    AppLogger.log("MUZO-UI", "Deezer skiplimit:" + deezerInfo.skiplimit);
                    if (deezerInfo.skiplimit > 0)
                        showDeezerSubscribeDialog();
                    else
                        WAApplication.appInstance.getPlayController().next();
                }
            } else if (v != moreImage) {
                // A tap on moreImage matches none of these branches and gets no action from this
                // listener.
                if (v == playImage) {
                    if (devItem == null)
                        return;
                    // The play button updates the state locally before the device answers. STOPPED
                    // and PAUSED_PLAYBACK send play() and record PLAYING, and PLAYING sends
                    // pause() and records PAUSED_PLAYBACK. Any other status, such as
                    // TRANSITIONING, sends no command and writes the same status back. In every
                    // case the icon is redrawn from the recorded status.
                    info.mPausePlayDelayedTimer.updateStartTime();
                    String status = info.getDlnaPlayStatus();
                    if (status.equals("STOPPED")) {
                        WAApplication.appInstance.getPlayController().play();
                        status = "PLAYING";
                    } else if (status.equals("PLAYING")) {
                        WAApplication.appInstance.getPlayController().pause();
                        status = "PAUSED_PLAYBACK";
                    } else if (status.equals("PAUSED_PLAYBACK")) {
                        WAApplication.appInstance.getPlayController().play();
                        status = "PLAYING";
                    }
                    info.setDlnaPlayStatusByLocal(status);
                    updatePlayButtonIcon(status);
                } else if (v == backButton) {
                    if (getActivity() instanceof MusicContentPagersActivity)
                        ((MusicContentPagersActivity) getActivity()).setMenuVisible(true);
                } else if (v == backImage) {
                    if (getActivity() instanceof MusicContentPagersActivity)
                        ((MusicContentPagersActivity) getActivity()).setMenuVisible(true);
                } else if (v == playlistImage) {
                    long now = System.currentTimeMillis();
                    // ignore repeated taps within one second
                    if (now - lastPlaylistClickTime > 1000) {
                        lastPlaylistClickTime = now;
                        Intent intent = new Intent(getActivity(), CurrPlayListActivity.class);
                        startActivity(intent);
                    }
                } else if (v == favoriteImage) {
                    // Favoriting needs either a title or a track URI. Before the branch that fits
                    // is chosen, the URI is written into the device's shared albumInfo as playUri,
                    // which the favorites calls below use to identify the item.
                    String uri = info.getDlnaTrackURI();
                    if (TextUtils.isEmpty(info.albumInfo.title) && TextUtils.isEmpty(uri))
                        return;
                    String source = info.getDlnaTrackSource();
                    AlbumInfo albumInfo = info.albumInfo;
                    albumInfo.playUri = uri;

                    // The predicates are tested in this order and the first one that matches wins.
                    // dispatchFavoriteAction tests the same predicates in the same order, so
                    // removing an item takes the same branch that adding it did.
                    if (b_2.h(source)) {
                        if (b_2.d(source)) {
                            collectTrack(source, albumInfo);
                        } else {
                            WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("playview_This_song_cannot_be_added_to_Favorites_"));
                        }
                    } else if (b_2.b(source)) {
                        // For Douban, the stored Songlike flag decides the action: "1" asks for
                        // confirmation to unlike, and "0" likes the song. Any other value, or a
                        // disabled favorite button, does nothing.
                        if (!(info.albumInfo instanceof DoubanAlbumInfo))
                            return;
                        DoubanAlbumInfo doubanInfo = (DoubanAlbumInfo) info.albumInfo;
                        String like = doubanInfo.Songlike;
                        if (favoriteImage.isEnabled()) {
                            if (like.trim().equals("1")) {
                                showRemoveConfirmDialog(source, doubanInfo, 0);
                            } else if (like.trim().equals("0")) {
                                likeDoubanSong(doubanInfo);
                            }
                        }
                    } else if (b_2.k(source)) {
                        // The album info is tagged with sourceType "TuneIn" before the station
                        // favorites list is checked or changed.
                        albumInfo.sourceType = "TuneIn";
                        toggleFavorite(source, albumInfo);
                    } else if (b_2.o(source)) {
                        // The loading overlay shown here is hidden by queryFavoriteStatus when it
                        // fails or finds the station, and by addToFavorites when it adds the
                        // station.
                        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("playview_Please_wait"));
                        queryFavoriteStatus(source, albumInfo.song_id);
                    } else {
                        collectTrack(source, albumInfo);
                    }
                } else if (v == collapseButton) {
                    FragMenuContentCT.setPanelExpanded(getActivity(), false);
                }
            }
        }
    };

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String hintType = "";
            String action = intent.getAction();
            // All broadcasts are ignored while the panel is in transition, including skip-limit
            // hints. A broadcast dropped this way is not replayed.
            if (FragMenuContentCT.panelTransitioning)
                return;

            // The hint is shown only when it targets the current device, compared by uuid, and is
            // not empty. The hint is parsed as JSON just to read its type. A type of WEBVTT, in
            // any letter case, suppresses the toast. A hint that is not JSON keeps the type at ""
            // and is shown as it is. This branch does not return, so it then reaches the full
            // refresh below.
            if (action.equals("alexa pandora skip limit")) {
                DeviceItem devItem = WAApplication.appInstance.currentDevice;
                String hint = intent.getStringExtra("skip_limit_hint");
                String uuid = intent.getStringExtra("uuid");
                if (uuid != null && devItem != null && uuid.equals(devItem.uuid) && !TextUtils.isEmpty(hint)) {
                    try {
                        JSONObject json = new JSONObject(hint);
                        if (json.has("type"))
                            hintType = json.getString("type");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.equals("WEBVTT", hintType.toUpperCase()))
                        WAApplication.appInstance.showToast(getActivity(), true, hint);
                }
            } else if (action.equals("play controller volume bar hide")) {
                // Both volume-window actions are registered but end here with no update.
                return;
            } else if (action.equals("volume button open and update infos")) {
                return;
            }

            // The remaining actions need the current device's info. With no device, nothing is
            // refreshed.
            DeviceInfoExt info = getCurrentDeviceInfo();
            if (info == null)
                return;

            // Action names are matched exactly, trailing space included, so they must match the
            // strings registered in onResume and used by the senders. Tick updates refresh only
            // the time display, volume updates refresh only the volume state, and every other
            // action rebuilds the whole screen.
            if (action.equals("tick time update ")) {
                updateProgress(info);
            } else if (action.equals("volume update ")) {
                updateVolumeState(info);
            } else {
                updateUIAll();
            }
        }
    };

    // re-checks every 10 ms until 6 s have passed since the last volume change
    private void hideVolumeBubbleDelayed() {
        // Example: with lastVolumeChangeTime at 0, a check at 5990 ms posts another check 10 ms
        // later, and a check at 6000 ms falls through to hiding the bubble. Each call stores the
        // current time in lastCheckTime.
        lastCheckTime = System.currentTimeMillis();
        if (lastCheckTime - lastVolumeChangeTime < 6 * 1000) {
            // The new Message sets KEY_CHANGE_VOLUME, so handleMessage calls this method again,
            // and the loop lasts until the window has passed.
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean(KEY_CHANGE_VOLUME, true);
            message.setData(bundle);
            handler.sendMessageDelayed(message, 10);
        } else {
            // Hiding clears the centre container, and only if the volume bubble is showing does it
            // turn the more button back on and set the bubble to GONE. Every view is null-checked
            // because this can run after views were never bound.
            if (bubbleCenterContainer != null)
                bubbleCenterContainer.removeAllViews();
            if (null != bubbleVolumeContainer && bubbleVolumeContainer.isShown()) {
                if (moreImage != null)
                    moreImage.setEnabled(true);
                bubbleVolumeContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Prime rating buttons. The layout may leave them out, so every use is null-checked.
     * updateRatingButtons shows them only for tracks that have a valid rating URI.
     */
    private ImageView thumbUpImage, thumbDownImage;

    /**
     * Asks the user to subscribe when the skip limit is reached. Confirm dismisses the dialog and
     * opens a fixed web address with ACTION_VIEW, and cancel only dismisses it. Touches outside
     * the dialog do not close it. The dialog is shown before its message, title and button texts
     * are set.
     */
    private void showDeezerSubscribeDialog() {
        if (null == getActivity()) {
            return;
        }
        final AlertDialog2 dialog = new AlertDialog2(getActivity(), R.style.CustomDialog);
        dialog.show();
        dialog.messageView.setSingleLine(false);
        dialog.setMessage(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Subscribe_to_Premium__to_get_unlimited_skip"));
        dialog.setTitleText("");
        dialog.setCancelText(SkinResources.getString("playview_Cancel"));
        dialog.setConfirmText(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Subscribe"));
        dialog.setButtonsVisible(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnButtonClickListener(new AlertDialog2.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://dzr.fm/airable");
                intent.setData(content_url);
                startActivity(intent);
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
    }

    private void applySeekBarStyle() {
        // The current drawable's bounds are saved first, because the replacement drawable starts
        // with empty bounds and would draw nothing until the next layout.
        Drawable drawable = seekBar.getProgressDrawable();
        Rect rect = drawable.getBounds();
        ColorDrawable shapeDrawable = new ColorDrawable(resources.getColor(R.color.gray));
        ColorDrawable progressDrawable = new ColorDrawable(resources.getColor(R.color.gray));
        // ScaleDrawable with scaleWidth 1 and scaleHeight -1 scales only horizontally with the
        // drawable level, anchored left. SeekBar drives the level of the layer tagged
        // android.R.id.progress from 0 to 10000, so the theme-coloured bar grows from the left
        // edge as progress rises.
        ScaleDrawable thumbDrawable = new ScaleDrawable(new ColorDrawable(ThemeColors.textColorPrimary), Gravity.LEFT, 1, -1);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{shapeDrawable, progressDrawable, thumbDrawable});
        // The layer ids tell the ProgressBar which layer is the background and which layers follow
        // secondary progress and progress. Without them the progress level would not be applied to
        // the right layer.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);

        seekBar.setVisibility(View.VISIBLE);
        seekBar.setProgressDrawable(layerDrawable);
        seekBar.getProgressDrawable().setBounds(rect);
    }

    /**
     * Sizes the cover to a square that fits the image box. Example: a 1080 px wide screen gives a
     * cap of 864. A 700 px box height is under the cap, so the side becomes 630. A 1000 px box
     * exceeds it, so the side is 864.
     */
    private void resizeAlbumArt() {
        if (getActivity() == null) {
            return;
        }
        RelativeLayout artCtrlBox = rootView.findViewById(R.id.rl_images);
        if (artCtrlBox == null) {
            return;
        }
        // The height is read from the laid-out box. That is why setListeners calls this method
        // from a one-time global layout listener: before layout the height would be 0 and the
        // cover would shrink to nothing.
        int frameHeight = artCtrlBox.getHeight();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int maxSize = (int) (screenWidth * 0.80f);
        int size = frameHeight <= maxSize ? (int) (frameHeight * 0.9f) : maxSize;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ihrImage.getLayoutParams();
        params.height = size;
        params.width = size;
        ihrImage.setLayoutParams(params);
    }

    /**
     * Only sources that contain "Qobuz" show the quality label. An empty source returns before the
     * label is touched, so its previous visibility stays.
     */
    private void updateQualityText() {
        if (qualityText == null)
            return;
        DeviceInfoExt info = getCurrentDeviceInfo();
        if (info == null)
            return;
        String src = info.getDlnaTrackSource();
        if (TextUtils.isEmpty(src))
            return;

        if (!src.contains("Qobuz")) {
            qualityText.setVisibility(View.GONE);
            return;
        }
        qualityText.setVisibility(View.VISIBLE);
        // A quality of 0 is shown as 1, the MP3 label. Values 1 to 4 pick a label, and any other
        // value leaves the previous text while the label stays visible.
        int qual = info.albumInfo.quality;
        if (qual == 0)
            qual = 1;

        switch (qual) {
            case 1:
                qualityText.setText(SkinResources.getString("MP3 - 320kbps"));
                break;
            case 2:
                qualityText.setText(SkinResources.getString("CD - 16 bits / 44,1 kHz"));
                break;
            case 3:
                qualityText.setText(SkinResources.getString("HiRes - 24 bits / up to 96 kHz"));
                break;
            case 4:
                qualityText.setText(SkinResources.getString("HiRes - 24 bits / up to 192 kHz"));
                break;
        }
    }

    /**
     * Used on the Spotify path of updateUIAll, where the cover and its blurred shadow are hidden.
     */
    private void hideAlbumArtViews() {
        shadowImage.setVisibility(View.GONE);
        ihrImage.setVisibility(View.GONE);
    }

    /**
     * The title is the device Name, or the ssidName when the Name is blank after trimming. If both
     * are blank, or there is no device, the title is cleared.
     */
    private void updateTitle() {
        if (titleText == null)
            return;

        if (WAApplication.appInstance.currentDevice != null) {
            String title = WAApplication.appInstance.currentDevice.Name;
            if (title.trim().length() == 0) {
                title = WAApplication.appInstance.currentDevice.ssidName;
                if (title.trim().length() == 0) {
                    titleText.setText("");
                } else {
                    titleText.setText(title);
                }
            } else {
                titleText.setText(title);
            }
        } else {
            titleText.setText("");
        }
    }

    private void updateAlbumCover() {
        // The work is posted to the handler so it runs on the handler's thread even when called
        // from elsewhere. The default cover is set before the device check, so the art is reset
        // even when no device is selected.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ihrImage.setImageResource(getDefaultCoverResId());
                int bgId = getDefaultBackgroundResId();

                DeviceInfoExt info = getCurrentDeviceInfo();
                if (info == null)
                    return;

                if (shadowImage != null) {
                    // The shadow is reset to the default background resource through CoverLoader,
                    // after which the art is redrawn with no bitmap.
                    CoverLoader.load(shadowImage, getActivity(), bgId);
                }

                updateAlbumArt((Bitmap) null);
            }
        });
    }

    /**
     * Does nothing if the views were never bound. Otherwise it refreshes the device name and the
     * quality label together.
     */
    private void refreshHeaderInfo() {
        if (titleText == null)
            return;
        updateTitle();
        updateQualityText();
    }

    /**
     * Rebuilds the whole screen from the current device's info. Some sources hand off to a
     * dedicated play view through FragMenuContentCT when their AppConfig flag is set. For
     * iHeartRadio, Spotify and TuneIn the method then returns without touching this screen. The
     * Alexa/Pandora hand-off does not return, so this screen is refreshed as well.
     */
    private void updateUIAll() {
        DeviceInfoExt info = getCurrentDeviceInfo();
        if (info == null)
            return;

        if (info.isAlexaOrPandora() && AppConfig.alexaPlayViewEnabled) {
            AppLogger.log("BasePlayView", currentClassName + " updateUIAll --- isAlexaOrPandora");
            FragMenuContentCT.showPlayControlFor(getActivity(), info);
        }
        if (info.isNewIHeartRadio() && AppConfig.iHeartRadioPlayViewEnabled) {
            AppLogger.log("BasePlayView", currentClassName + " updateUIAll --- isNewIHeartRadio");
            FragMenuContentCT.showPlayControlFor(getActivity(), info);
            return;
        }

        if (info.isSpotifyPlay() && AppConfig.spotifyPlayViewEnabled) {
            AppLogger.log("BasePlayView", currentClassName + " updateUIAll --- isSpotifyPlay");
            FragMenuContentCT.showPlayControlFor(getActivity(), info);
            return;
        }

        if (info.isTuneInPlay() && AppConfig.tuneInPlayViewEnabled) {
            AppLogger.log("BasePlayView", currentClassName + " updateUIAll --- isnewTunein");
            FragMenuContentCT.showPlayControlFor(getActivity(), info);
            return;
        }

        // After the header is refreshed, two broadcasts tell the header and bottom bar to reload
        // the device alias.
        refreshHeaderInfo();
        if (getActivity() != null) {
            getActivity().sendBroadcast(new Intent("ct header alias"));
            getActivity().sendBroadcast(new Intent("bottom alias"));
        }

        // Refresh order matters. updateControlsEnabled re-enables the seek bar at its start, so
        // the Alexa/Pandora disable below has to come after it. updateFavoriteButton reads
        // favoriteImage.isEnabled(), so it has to follow updateControlsEnabled.
        updateTrackInfo(info, "onResume");

        updateProgress(info);
        updateVolumeState(info);
        updateControlsEnabled(info);
        updateSourceIcon(info);
        String ps = info.getDlnaPlayStatus();
        updatePlayButtonIcon(ps);

        if (info.isAlexaOrPandora()) {
            seekBar.setEnabled(false);
        }

        updateAlbumArt(info);
        updateFavoriteButton(info);
        // The Spotify medium uses the alternate mode icon set, which also maps mode 4, and hides
        // the cover views. Every other medium uses the main mode mapping.
        if (isSpotifyMedium()) {
            updatePlayModeAlt(info);
            hideAlbumArtViews();
        } else {
            updatePlayModeMain(info);
            initWindowInsets();

        }
        // AppConfig.hideFavorite is applied last so it overrides any visibility set by the
        // favorite refresh above.
        if (AppConfig.hideFavorite)
            favoriteImage.setVisibility(View.INVISIBLE);

        if (AppConfig.primeRatingEnabled) {
            // Rating buttons are refreshed only when Prime rating is enabled. The shared
            // NewPlayControlFragment.isPrimePlaying flag is set only in that case, and it is true
            // only when the source is exactly "Prime".
            updateRatingButtons(info);
            NewPlayControlFragment.isPrimePlaying = info.getDlnaTrackSource().equals("Prime");
        }
    }

    /**
     * Must run after bindViews, because it attaches to the views that method looks up.
     * collapseButton and the thumb buttons may be absent from the layout and are checked. The
     * other views are expected to exist.
     */
    public void setListeners() {
        if (collapseButton != null) {
            collapseButton.setOnClickListener(clickListener);
        }
        moreImage.setOnClickListener(clickListener);
        modeImage.setOnClickListener(clickListener);
        nextImage.setOnClickListener(clickListener);
        playImage.setOnClickListener(clickListener);
        prevImage.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        backImage.setOnClickListener(clickListener);
        playlistImage.setOnClickListener(clickListener);
        favoriteImage.setOnClickListener(clickListener);
        seekBar.setOnSeekBarChangeListener(seekBarListener);

        // Returning true consumes every touch that reaches the root, so touches on empty areas of
        // this panel do not pass through to whatever lies beneath it.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The listener removes itself after its first call, so resizeAlbumArt runs once per
        // listener. Since onCreateView calls setListeners on every view creation, a reused root
        // gets a new one-shot listener each time.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeAlbumArt();
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        if (thumbDownImage != null)
            thumbDownImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping thumbs-down while it is already the rating sends "neutral".
                    // Otherwise it sends "thumbs_down". The position is sent in milliseconds as a
                    // string, so a tick of 75 becomes "75000". Errors are ignored, and the icons
                    // and the stored rating stay as they were.
                    DeviceInfoExt devInfo = getCurrentDeviceInfo();
                    String status = ratingStatus.equals("thumbs_down") ? "neutral" : "thumbs_down";
                    final String targetStatus = status;
                    PrimeRatingApi.submitRating(getActivity(), status, ratingUri, devInfo.getDlnaTickTime() * 1000L + "", new PrimeRatingApi.PrimeRatingCallback() {
                        @Override
                        public void onSuccess() {
                            ratingStatus = targetStatus;
                            // A thumbs-down that succeeds also skips to the next track. On any
                            // success the new rating is saved under ratingUri, and
                            // updateRatingButtons later prefers that saved value over the
                            // server's.
                            if (targetStatus.equals("thumbs_down")) {
                                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("primemusic_primemusic_We_won__t_play_that_song_again_on_this_station"));
                                if (thumbUpImage != null)
                                    thumbUpImage.setImageResource(R.drawable.prime_thumb_up_normal);
                                if (thumbDownImage != null)
                                    thumbDownImage.setImageResource(R.drawable.prime_thumb_down_pressed);
                                WAApplication.appInstance.getPlayController().next();
                            } else {
                                if (thumbUpImage != null)
                                    thumbUpImage.setImageResource(R.drawable.prime_thumb_up_normal);
                                if (thumbDownImage != null)
                                    thumbDownImage.setImageResource(R.drawable.prime_thumb_down_normal);
                            }
                            savePrimeSetting(ratingUri, targetStatus);
                        }

                        @Override
                        public void onError(Exception e) {
                        }
                    });
                }
            });

        if (thumbUpImage != null)
            thumbUpImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirrors thumbs-down: tapping thumbs-up while it is already the rating sends
                    // "neutral", and otherwise it sends "thumbs_up". A thumbs-up does not skip the
                    // track. On success the rating is saved under ratingUri.
                    DeviceInfoExt devInfo = getCurrentDeviceInfo();
                    String status = ratingStatus.equals("thumbs_up") ? "neutral" : "thumbs_up";
                    final String targetStatus = status;
                    PrimeRatingApi.submitRating(getActivity(), status, ratingUri, devInfo.getDlnaTickTime() * 1000L + "", new PrimeRatingApi.PrimeRatingCallback() {
                        @Override
                        public void onSuccess() {
                            ratingStatus = targetStatus;
                            if (targetStatus.equals("thumbs_up")) {
                                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("primemusic_primemusic_We__ll_play_more_songs_like_this"));
                                if (thumbUpImage != null)
                                    thumbUpImage.setImageResource(R.drawable.prime_thumb_up_pressed);
                                if (thumbDownImage != null)
                                    thumbDownImage.setImageResource(R.drawable.prime_thumb_down_normal);
                            } else {
                                if (thumbUpImage != null)
                                    thumbUpImage.setImageResource(R.drawable.prime_thumb_up_normal);
                                if (thumbDownImage != null)
                                    thumbDownImage.setImageResource(R.drawable.prime_thumb_down_normal);
                            }
                            savePrimeSetting(ratingUri, targetStatus);
                        }

                        @Override
                        public void onError(Exception e) {
                        }
                    });
                }
            });
    }

    /**
     * Steps the repeat mode 0 → 2 → 1 → 0 and sets the matching icon at once. Any other code
     * leaves newMod unchanged and the icon as it was, but still sends it. The method is
     * synchronized on the fragment, so two taps cannot interleave their reads and writes of the
     * mode.
     */
    synchronized void cycleLoopMode() {
        DeviceItem devItem = WAApplication.appInstance.currentDevice;
        if (devItem == null)
            return;
        DeviceInfoExt info = devItem.devInfoExt;

        devItem.devInfoExt.mLoopModeDelayedTimer.updateStartTime();
        int origMod = info.getDlnaPlayMode();
        int newMod = origMod;

        switch (origMod) {
            case 0:
                newMod = 2;
                if (AppConfig.useAltIconSet)
                    setPlayModeIcon(R.drawable.select_icon_playtrl_cvtshuffle_muzo2, newMod);
                else
                    setPlayModeIcon(R.drawable.select_icon_playtrl_cvtshuffle, newMod);
                break;
            case 1:
                newMod = 0;
                setPlayModeIcon(R.drawable.select_icon_playtrl_cvtlooplist, newMod);
                break;
            case 2:
                newMod = 1;
                setPlayModeIcon(R.drawable.select_icon_playtrl_cvtloopsingle, newMod);
                break;
        }

        // currentDevice is read again before the command is sent, so the command is skipped if the
        // device was cleared in the meantime. The local mode is written to the info captured at
        // the start.
        devItem = WAApplication.appInstance.currentDevice;
        if (devItem != null) {
            devItem.devInfoExt.mLoopModeDelayedTimer.updateStartTime();
            WAApplication.appInstance.getPlayController().setPlayMode(newMod);
            info.setDlnaPlayModeByLocal(newMod);
        }
    }

    /**
     * Steps the Spotify-style mode codes: 0 → 3, 2 → 3, 3 → 4, 4 → 0. Code 1 and unknown codes
     * keep the same value and still send it. Icons go through setPlayModeIconFiltered, which
     * ignores code 1.
     */
    synchronized void cycleShuffleMode() {
        DeviceItem devItem = WAApplication.appInstance.currentDevice;
        if (devItem == null)
            return;
        devItem.devInfoExt.mLoopModeDelayedTimer.updateStartTime();

        DeviceInfoExt info = devItem.devInfoExt;
        int origMod = info.getDlnaPlayMode();

        int newMod = origMod;
        switch (origMod) {
            case 0:
                devItem.devInfoExt.getDlnaPlayMedium();
                if (AppConfig.useAltIconSet)
                    setPlayModeIconFiltered(R.drawable.select_icon_playtrl_cvtshuffle_muzo2, 3);
                else
                    setPlayModeIconFiltered(R.drawable.select_icon_playtrl_cvtshuffle, 3);
                newMod = 3;
                break;
            case 4:
                newMod = 0;
                setPlayModeIconFiltered(R.drawable.select_icon_playtrl_cvtlooplist, newMod);
                break;
            case 2:
            case 3:
                // Codes 2 and 3 share this case. Example: 2 becomes 3 and shows the shuffle icon,
                // and 3 becomes 4 and shows the single-repeat icon.
                if (origMod == 2)
                    newMod = 3;
                else
                    newMod = 4;

                if (newMod == 3) {
                    if (AppConfig.useAltIconSet)
                        setPlayModeIconFiltered(R.drawable.select_icon_playtrl_cvtshuffle_muzo2, newMod);
                    else
                        setPlayModeIconFiltered(R.drawable.select_icon_playtrl_cvtshuffle, newMod);
                } else {
                    setPlayModeIconFiltered(R.drawable.select_icon_playtrl_cvtloopsingle_x, newMod);
                }
                break;
        }

        devItem = WAApplication.appInstance.currentDevice;
        if (devItem != null) {
            devItem.devInfoExt.mLoopModeDelayedTimer.updateStartTime();
            WAApplication.appInstance.getPlayController().setPlayMode(newMod);
            info.setDlnaPlayModeByLocal(newMod);
        }
    }

    /**
     * Both branches return audioplay_playhome_001, so the device lookup does not change the
     * result.
     */
    public int getDefaultCoverResId() {
        DeviceInfoExt info = getCurrentDeviceInfo();
        if (info == null)
            return R.drawable.audioplay_playhome_001;

        return R.drawable.audioplay_playhome_001;
    }

    /**
     * Both branches return launchflow_launchimage_001_an, so the device lookup does not change the
     * result.
     */
    public int getDefaultBackgroundResId() {
        DeviceInfoExt info = getCurrentDeviceInfo();
        if (info == null)
            return R.drawable.launchflow_launchimage_001_an;

        return R.drawable.launchflow_launchimage_001_an;
    }

    /**
     * Hides the volume bubble at once, without the six-second wait used by
     * hideVolumeBubbleDelayed.
     */
    public void hideVolumeBubble() {
        if (bubbleCenterContainer != null)
            bubbleCenterContainer.removeAllViews();

        if (null != bubbleVolumeContainer && bubbleVolumeContainer.isShown()) {
            if (moreImage != null)
                moreImage.setEnabled(true);
            bubbleVolumeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Needs resources and seekBar from bindViews, since applySeekBarStyle reads both. The back
     * button is shown while the back image is kept invisible but still takes its layout space.
     */
    public void setupViewDefaults() {
        applySeekBarStyle();
        initWindowInsets();

        backButton.setVisibility(View.VISIBLE);
        backImage.setVisibility(View.INVISIBLE);
    }

    /**
     * resources has to be assigned here before anything calls setPlayModeIcon,
     * setPlayModeIconFiltered or applySeekBarStyle, which all read it. The volume bubble starts
     * hidden, and the cover starts with the default image.
     */
    public void bindViews() {
        resources = WAApplication.appInstance.getResources();
        collapseButton = rootView.findViewById(R.id.vcollapse);
        RelativeLayout volLayout = rootView.findViewById(R.id.vvolumlayout);
        ihrImage = rootView.findViewById(R.id.vihr_img);
        sourceImage = rootView.findViewById(R.id.vsource);
        ImageView alexaLogo = rootView.findViewById(R.id.varo_source);
        TextView sourceTitle = (TextView) rootView.findViewById(R.id.vsource_title);
        qualityText = (TextView) rootView.findViewById(R.id.vquality);
        RelativeLayout timeBox = rootView.findViewById(R.id.vsong_timebox);
        shadowImage = (ImageView) rootView.findViewById(R.id.vshadow);

        backButton = rootView.findViewById(R.id.vbtn_back);
        bubbleCenterContainer = rootView.findViewById(R.id.bubble_center_container);
        bubbleVolumeContainer = (RelativeLayout) rootView.findViewById(R.id.vBubbleVolcontainer);
        bubbleVolumeContainer.setVisibility(View.GONE);

        backImage = rootView.findViewById(R.id.vimg_back);
        titleText = rootView.findViewById(R.id.vtitle);
        thumbUpImage = (ImageView) rootView.findViewById(R.id.prime_thumb_up);
        thumbDownImage = (ImageView) rootView.findViewById(R.id.prime_thumb_down);

        if (backButton != null)
            backButton.setText(SkinResources.getString("app_title"));

        tickTimeText = rootView.findViewById(R.id.vsong_timetick);
        totalTimeText = rootView.findViewById(R.id.vsong_timetotal);
        seekBar = rootView.findViewById(R.id.vseek_time);
        timeProgressBar = (ProgressBar) rootView.findViewById(R.id.vseek_time_nodrag);

        modeImage = rootView.findViewById(R.id.vsong_mode);
        prevImage = rootView.findViewById(R.id.vsong_prev);
        playImage = rootView.findViewById(R.id.vsong_play);
        nextImage = rootView.findViewById(R.id.vsong_next);
        moreImage = rootView.findViewById(R.id.vsong_more);

        singerNameText = rootView.findViewById(R.id.vsinger_name);
        songNameText = rootView.findViewById(R.id.vsong_name);
        albumText = rootView.findViewById(R.id.vsong_album);
        favoriteImage = rootView.findViewById(R.id.vfavorite);
        playlistImage = rootView.findViewById(R.id.vsong_list);
        RelativeLayout albumBox = rootView.findViewById(R.id.vsong_cover_box);

        ihrImage.setImageResource(getDefaultCoverResId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept across view re-creation. A kept root is first detached from
        // its old parent, because a View that still has a parent cannot be added to a new
        // container. Views are looked up again and listeners reattached on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_play_control, null);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        bindViews();
        setListeners();
        setupViewDefaults();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer is registered for the fragment's whole life, not only while it is visible.
        // onDestroy removes it, so update() can run while the fragment is paused.
        AlbumInfoManager.getInstance().addObserver(this);
        favoriteManager = new ActionInitializer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlbumInfoManager.getInstance().deleteObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The receiver is tied to the resumed state. It is unregistered here and registered again
        // in onResume, and the flag keeps these two calls paired.
        if (receiverRegistered) {
            getActivity().unregisterReceiver(receiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!receiverRegistered) {
            // Action strings must match the senders exactly, including trailing and repeated
            // spaces. An action that is not listed here never reaches onReceive.
            IntentFilter inf = new IntentFilter();
            inf.addAction("play medium update ");
            inf.addAction("volume update ");
            inf.addAction("album info update ");
            inf.addAction("album cover update ");
            inf.addAction("tracksource update ");
            inf.addAction("total time update ");
            inf.addAction("tick time update ");
            inf.addAction("play status update");
            inf.addAction("play mode update ");
            inf.addAction("alias   update");
            inf.addAction("all status   update");
            inf.addAction("mute update ");
            inf.addAction("play controller volume bar hide");
            inf.addAction("volume button open and update infos");
            inf.addAction("alexa pandora skip limit");
            getActivity().registerReceiver(receiver, inf);
            receiverRegistered = true;
        }

        // Each resume rebuilds the whole screen, so anything missed while paused is shown again.
        updateUIAll();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes visible, the screen is refreshed 200 ms later through the handler.
        // Only the call for becoming visible schedules a refresh.
        if (isVisibleToUser) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateUIAll();
                }
            }, 200);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // The device info is read once, at notification time, and the posted Runnables use that
        // captured object. All view work is posted to the handler, so notifications from other
        // threads do not touch views directly.
        if (handler == null)
            return;

        final DeviceInfoExt info = getCurrentDeviceInfo();
        if (info == null)
            return;

        // Only AlbumInfoMessage data is handled, and any other payload is ignored. Cover-type
        // messages match a branch that does nothing. Any type not named here triggers a full
        // refresh.
        if (data instanceof AlbumInfoMessage) {
            MessageAlbumType type = ((AlbumInfoMessage) data).getType();

            if (type.equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateTrackInfo(info, "from onUpdate");
                    }
                });
            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_SEEKTIME)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateProgress(info);
                    }
                });
            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String ps = info.getDlnaPlayStatus();
                        updatePlayButtonIcon(ps);
                    }
                });
            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_VOLUME)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateVolumeState(info);
                    }
                });
            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG) ||
                    type.equals(MessageAlbumType.TYPE_UPDATE_COVER)) {

            } else if (type.equals(MessageAlbumType.TYPE_UPDATE_ALIAS)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshHeaderInfo();
                        if (getActivity() != null) {
                            getActivity().sendBroadcast(new Intent("ct header alias"));
                            getActivity().sendBroadcast(new Intent("bottom alias"));
                        }
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateUIAll();
                    }
                });
            }
        }
    }

    /**
     * Maps the device's repeat code to an icon. Code 3 shows the shuffle icon and rewrites the
     * local mode to 2. Any code outside 0 to 3, such as 4, is rewritten to 0 and shown as list
     * repeat.
     */
    private void updatePlayModeMain(DeviceInfoExt info) {
        if (modeImage == null)
            return;

        int playMode = info.getDlnaPlayMode();
        switch (playMode) {
            case 0:
                setPlayModeIcon(R.drawable.select_icon_playtrl_cvtlooplist, 0);
                break;
            case 1:
                setPlayModeIcon(R.drawable.select_icon_playtrl_cvtloopsingle, 1);
                break;
            case 2:
                if (AppConfig.useAltIconSet)
                    setPlayModeIcon(R.drawable.select_icon_playtrl_cvtshuffle_muzo2, 2);
                else
                    setPlayModeIcon(R.drawable.select_icon_playtrl_cvtshuffle, 2);
                break;
            case 3:
                info.setDlnaPlayModeByLocal(2);
                if (AppConfig.useAltIconSet)
                    setPlayModeIcon(R.drawable.select_icon_playtrl_cvtshuffle_muzo2, 3);
                else
                    setPlayModeIcon(R.drawable.select_icon_playtrl_cvtshuffle, 3);
                break;

            default:
                info.setDlnaPlayModeByLocal(0);
                setPlayModeIcon(R.drawable.select_icon_playtrl_cvtlooplist, 0);
                break;
        }
    }

    private void loadCoverImage(String url) {
        // A request for the URL already loading or shown is skipped. A null URL never passes this
        // test, so it is requested every time.
        if (url != null && url.equals(coverUrl)) {
            return;
        }

        // coverUrl is set before loading starts, so any later call replaces this request. The
        // callbacks below then see a different coverUrl and drop this result.
        coverUrl = url;
        // The bitmap is requested at width_300 on both sides, with the default cover as
        // placeholder and error image, and the source is cached on disk.
        int width = WAApplication.appInstance.getResources().getDimensionPixelSize(R.dimen.width_300);
        final ImageLoadConfig.OverrideSize override = new ImageLoadConfig.OverrideSize(width, width);

        final ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true).
                        setPlaceHolderResId(R.drawable.audioplay_playhome_001).
                        setErrorResId(R.drawable.audioplay_playhome_001)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setSize(override)
                .build();

        if (getActivity() == null) {
            return;
        }
        Context ct = getActivity().getApplicationContext();
        if (ct == null) {
            return;
        }

        // url is captured by the callbacks. A result applies only if no newer cover was requested
        // after it. A good bitmap is blurred on a separate CoverBlurThread, which then updates the
        // background.
        GlideMgtUtil.loadBitmap(ct, url, config, new BitmapLoadingListener() {
            @Override
            public void onError() {
                if (TextUtils.equals(url, coverUrl)) {
                    setCoverImage(null, (ImageView) null);
                    updateCoverBitmap(null);
                }
            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                if (TextUtils.equals(url, coverUrl)) {
                    setCoverImage(bitmap, (ImageView) null);
                    CoverBlurThread thread = new CoverBlurThread(bitmap);
                    thread.start();
                }
            }
        });
    }

    private void updateProgress(DeviceInfoExt info) {
        if (totalTimeText == null)
            return;

        if (tickTimeText == null || seekBar == null)
            return;

        // Both times come from the device info in the same unit. Equal values, or a tick past the
        // total, are treated as unknown and shown as 0/0. For example, tick 30 with total 30 shows
        // 00 on both.
        long cur = info.getDlnaTickTime();
        long dur = info.getDlnaTotalTime();

        String tickTime = tickTimeText.getText().toString();
        String totalTime = totalTimeText.getText().toString();

        if (cur == dur) {
            cur = 0;
            dur = 0;
        }
        if (cur > dur) {
            dur = 0;
            cur = 0;
        }

        // With the seek bar disabled, non-Alexa/Pandora sources clear both time labels and stop.
        // Alexa/Pandora keeps going, so its times still show even though the bar is disabled.
        if (!seekBar.isEnabled()) {
            if (info.isAlexaOrPandora()) {
                DlnaPlayerStatus.fromTimeString(tickTime);
                DlnaPlayerStatus.fromTimeString(totalTime);
            } else {
                totalTimeText.setText("");
                tickTimeText.setText("");
                return;
            }
        }
        totalTimeText.setText(DlnaPlayerStatus.getTimeTotal(dur));
        seekBar.setMax((int) dur);
        if (timeProgressBar != null)
            timeProgressBar.setMax((int) dur);

        tickTimeText.setText(DlnaPlayerStatus.getTimeTick(cur));
        // The thumb moves only when it is at or behind the device position, or more than 2 ahead.
        // Example: progress 62 and tick 61 gives 1, so the thumb stays. Progress 60 and tick 61
        // gives -1, so it jumps to 61. A thumb a little ahead is not pulled back on every poll.
        if (progressUpdateEnabled) {
            int ret = (int) (seekBar.getProgress() - cur);
            if (ret <= 0 || ret > 2) {
                seekBar.setProgress((int) cur);
                if (timeProgressBar != null)
                    timeProgressBar.setProgress((int) cur);
            }
        }
    }

    private void updateAlbumArt(DeviceInfoExt info) {
        // Alexa/Pandora always passes its art URL, and loadCoverImage's own URL check prevents
        // repeated loads.
        if (info.isAlexaOrPandora()) {
            loadCoverImage(info.albumInfo.albumArtURI);
            return;
        }

        // With no title, artist or album, the cached info is dropped, the default cover is shown,
        // and the saved album bitmap is cleared. The next track with metadata then counts as new.
        if (TextUtils.isEmpty(info.albumInfo.title) && TextUtils.isEmpty(info.albumInfo.artist)
                && TextUtils.isEmpty(info.albumInfo.album)) {
            if (cachedAlbumInfo != null)
                cachedAlbumInfo = null;
            updateAlbumCover();
            saveAlbumBitmap(null);
            return;
        }

        // cacheAlbumInfo returns true when the title, album and creator are unchanged, and in that
        // case the cover is not loaded again.
        if (cacheAlbumInfo(info.albumInfo))
            return;

        loadCoverImage(info.albumInfo.albumArtURI);
    }

    private void updateSourceIcon(DeviceInfoExt info) {
        if (sourceImage == null)
            return;

        int resId = getSourceIconResId(info);
        if (resId != R.drawable.icon_source_type_dlna) {
            sourceImage.setImageResource(resId);
        } else {
            sourceImage.setImageResource(resId);
        }
    }

    /**
     * Works only for sources exactly equal to "Prime". For other sources the rating buttons keep
     * whatever visibility they had. The buttons are shown only after the server returns a rating
     * for a valid rating URI. A missing URI, a URI that is not a URL, or a fetch error hides them.
     */
    private void updateRatingButtons(final DeviceInfoExt devInfo) {
        if (devInfo == null)
            return;

        if (devInfo.getDlnaTrackSource().equals("Prime")) {
            String meta = devInfo.getDlnaTrackMetaData();
            if (meta.contains("ratingURI")) {
                String uri = null;
                try {
                    // The URI is the text between the first opening ratingURI tag and the last
                    // closing one. The opening tag is 16 characters long, so begin points just
                    // past it. If the markers are malformed, substring can throw. The exception is
                    // caught, uri stays null, and the buttons are hidden.
                    int begin = meta.indexOf("<upnp:ratingURI>") + "<upnp:ratingURI>".length();
                    int end = meta.lastIndexOf("</upnp:ratingURI>");
                    uri = meta.substring(begin, end);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (uri != null) {
                    if (Patterns.WEB_URL.matcher(uri).matches() || URLUtil.isValidUrl(uri)) {
                        final String baseUrl = uri;
                        PrimeRatingApi.fetchRating(getActivity(), uri, new PrimeRatingApi.PrimeRatingSuccessCallback() {
                            @Override
                            public void onSuccess(StationsTrackDefintion track) {
                                try {
                                    if (thumbUpImage != null)
                                        thumbUpImage.setVisibility(View.VISIBLE);
                                    if (thumbDownImage != null)
                                        thumbDownImage.setVisibility(View.VISIBLE);

                                    // The full rating URI is the base URI from the metadata joined
                                    // with the relative URI from the response. A rating stored
                                    // locally under that key overrides the server's thumb rating.
                                    // A rating other than the three known values leaves the icons
                                    // and ratingStatus unchanged.
                                    ratingUri = baseUrl + track.getTrackDefinitions().getTrack_def_0().getTrackRating().getRatingURI();
                                    String loaded = loadPrimeSetting(ratingUri);
                                    String rating = loaded.equals("") ? track.getTrackDefinitions().getTrack_def_0().getTrackRating().getThumbRating() : loaded;
                                    switch (rating) {
                                        case "thumbs_up":
                                            if (thumbUpImage != null)
                                                thumbUpImage.setImageResource(R.drawable.prime_thumb_up_pressed);
                                            if (thumbDownImage != null)
                                                thumbDownImage.setImageResource(R.drawable.prime_thumb_down_normal);
                                            ratingStatus = "thumbs_up";
                                            break;
                                        case "thumbs_down":
                                            if (thumbUpImage != null)
                                                thumbUpImage.setImageResource(R.drawable.prime_thumb_up_normal);
                                            if (thumbDownImage != null)
                                                thumbDownImage.setImageResource(R.drawable.prime_thumb_down_pressed);
                                            ratingStatus = "thumbs_down";
                                            break;
                                        case "neutral":
                                            if (thumbUpImage != null)
                                                thumbUpImage.setImageResource(R.drawable.prime_thumb_up_normal);
                                            if (thumbDownImage != null)
                                                thumbDownImage.setImageResource(R.drawable.prime_thumb_down_normal);
                                            ratingStatus = "neutral";
                                            break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                if (thumbUpImage != null)
                                    thumbUpImage.setVisibility(View.GONE);
                                if (thumbDownImage != null)
                                    thumbDownImage.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        if (thumbUpImage != null)
                            thumbUpImage.setVisibility(View.GONE);
                        if (thumbDownImage != null)
                            thumbDownImage.setVisibility(View.GONE);
                    }
                } else {
                    if (thumbUpImage != null)
                        thumbUpImage.setVisibility(View.GONE);
                    if (thumbDownImage != null)
                        thumbDownImage.setVisibility(View.GONE);
                }
            } else {
                if (thumbUpImage != null)
                    thumbUpImage.setVisibility(View.GONE);
                if (thumbDownImage != null)
                    thumbDownImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called by the seek bar listener, which sets it to false when a drag starts and to true when
     * it ends. updateProgress checks it.
     */
    void setProgressUpdateEnabled(boolean arg) {
        progressUpdateEnabled = arg;
    }

    /**
     * The icon change is posted to the handler, so the network callbacks that call this method do
     * not change the view from their own thread. true shows icon_favorite_p, and false shows
     * icon_favorite_f.
     */
    private void updateFavoriteState(final boolean var) {
        if (handler == null)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (var) {
                    setFavoriteIcon(R.drawable.icon_favorite_p, 1);
                } else {
                    setFavoriteIcon(R.drawable.icon_favorite_f, 0);
                }
            }
        });
    }

    private void setPlayModeIcon(int resId, int playMode) {
        // Resource ids of 0 or less are ignored. The playMode argument does not affect which icon
        // is shown.
        if (resId <= 0)
            return;

        Drawable compoundDrawable = resources.getDrawable(resId);
        if (compoundDrawable != null) {
            modeImage.setImageDrawable(compoundDrawable);
        }
    }

    /**
     * The icon is applied only for codes 0, 2, 3 and 4. Code 1 or any other code discards the
     * drawable, and the previous icon stays.
     */
    private void setPlayModeIconFiltered(int resId, int playMode) {
        if (resId <= 0)
            return;

        Drawable drawable = resources.getDrawable(resId);
        if (playMode == 0 || playMode == 2 || playMode == 3 || playMode == 4) {

        } else {
            drawable = null;
        }

        if (drawable != null)
            modeImage.setImageDrawable(drawable);
    }

    /**
     * Enables or disables each control according to the play medium and, for network media, the
     * track source. The seek bar is enabled first and turned off again only for the input media
     * below. A network source that no branch matches keeps the states left by the previous call. A
     * RADIO-NETWORK or STATION-NETWORK medium with a null source returns after that first step, so
     * the other controls keep their earlier states.
     */
    private void updateControlsEnabled(DeviceInfoExt info) {
        if (info == null)
            return;

        if (sourceImage == null)
            return;

        final String medium = info.getDlnaPlayMedium();
        seekBar.setEnabled(true);

        if (medium.equals("AIRPLAY")) {
            modeImage.setEnabled(false);
            prevImage.setEnabled(true);
            nextImage.setEnabled(true);
            playImage.setEnabled(true);
            favoriteImage.setEnabled(false);
            playlistImage.setEnabled(true);

        } else if (medium.equals("SONGLIST-LOCAL")) {
            modeImage.setEnabled(true);
            prevImage.setEnabled(true);
            nextImage.setEnabled(true);
            playImage.setEnabled(true);
            playlistImage.setEnabled(true);

            final String source = info.getDlnaTrackSource();
            // Local song lists enable every control. The favorite button is switched off only when
            // b_2.l(source) matches.
            if (b_2.l(source)) {
                favoriteImage.setEnabled(false);
            } else {
                favoriteImage.setEnabled(true);
            }

        } else if (medium.equals("SONGLIST-LOCAL_TF")) {
            modeImage.setEnabled(true);
            prevImage.setEnabled(true);
            nextImage.setEnabled(true);
            playImage.setEnabled(true);
            playlistImage.setEnabled(true);

            final String source = info.getDlnaTrackSource();
            if (b_2.l(source)) {
                favoriteImage.setEnabled(false);
            } else {
                favoriteImage.setEnabled(true);
            }

        } else if (medium.equals("SONGLIST-NETWORK")) {
            final String src = info.getDlnaTrackSource();
            if (b_2.k(src)) {
                modeImage.setEnabled(false);
                prevImage.setEnabled(false);
                nextImage.setEnabled(false);
                playImage.setEnabled(true);
                favoriteImage.setEnabled(true);
                playlistImage.setEnabled(true);

            } else if (b_2.h(src)) {
                modeImage.setEnabled(true);
                prevImage.setEnabled(true);
                nextImage.setEnabled(true);
                playImage.setEnabled(true);
                favoriteImage.setEnabled(true);
                playlistImage.setEnabled(true);
            } else if (b_2.j(src)) {
                modeImage.setEnabled(true);
                prevImage.setEnabled(true);
                nextImage.setEnabled(true);
                playImage.setEnabled(true);
                favoriteImage.setEnabled(true);
                playlistImage.setEnabled(true);
            } else if (src.contains("Ximalaya")) {
                modeImage.setEnabled(true);
                prevImage.setEnabled(true);
                nextImage.setEnabled(true);
                playImage.setEnabled(true);
                favoriteImage.setEnabled(true);
                playlistImage.setEnabled(true);
            } else if (src.contains("Qingtingfm")) {
                prevImage.setEnabled(true);
                nextImage.setEnabled(true);
                playImage.setEnabled(true);
                modeImage.setEnabled(true);
                favoriteImage.setEnabled(false);
                playlistImage.setEnabled(true);
            } else if (src.contains("Tidal")) {

                modeImage.setEnabled(true);
                prevImage.setEnabled(true);
                nextImage.setEnabled(true);
                playImage.setEnabled(true);
                favoriteImage.setEnabled(false);
                playlistImage.setEnabled(true);
            } else if (src.contains("_RemoteLocal")) {
                modeImage.setEnabled(true);
                prevImage.setEnabled(true);
                nextImage.setEnabled(true);
                playImage.setEnabled(true);
                favoriteImage.setEnabled(true);
                playlistImage.setEnabled(true);
            } else if (src.contains("Rhapsody") || src.contains("AldiLife")) {
                modeImage.setEnabled(true);
                prevImage.setEnabled(true);
                playImage.setEnabled(true);
                nextImage.setEnabled(true);
                favoriteImage.setEnabled(false);
                playlistImage.setEnabled(true);
            } else if (src.contains("Qobuz")) {
                modeImage.setEnabled(true);
                prevImage.setEnabled(true);
                playImage.setEnabled(true);
                nextImage.setEnabled(true);
                favoriteImage.setEnabled(false);
                playlistImage.setEnabled(true);
            } else if (src.contains("Deezer")) {
                modeImage.setEnabled(true);
                prevImage.setEnabled(true);
                playImage.setEnabled(true);
                nextImage.setEnabled(true);
                playlistImage.setEnabled(true);
                favoriteImage.setEnabled(false);
            } else if (src.contains("Prime")) {
                // Prime uses the setButtonsEnabled order: favorite, playlist, mode, prev, play,
                // next. So the favorite button is off and the rest are on. When the metadata holds
                // a valid rating URI, mode is also turned off. Parse errors are caught and keep
                // the first setting.
                boolean[] btns = new boolean[]{false, true, true, true, true, true};
                setButtonsEnabled(btns);

                String meta = info.getDlnaTrackMetaData();
                try {
                    int begin = meta.indexOf("<upnp:ratingURI>") + "<upnp:ratingURI>".length();
                    int end = meta.lastIndexOf("</upnp:ratingURI>");
                    String uri = meta.substring(begin, end);

                    if (Patterns.WEB_URL.matcher(uri).matches() || URLUtil.isValidUrl(uri)) {
                        btns = new boolean[]{false, true, false, true, true, true};
                        setButtonsEnabled(btns);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                modeImage.setEnabled(true);
                prevImage.setEnabled(true);
                nextImage.setEnabled(true);
                playImage.setEnabled(true);
                favoriteImage.setEnabled(true);
                playlistImage.setEnabled(true);
            }

        } else if (medium.equals("THIRD-DLNA")) {
            modeImage.setEnabled(false);
            prevImage.setEnabled(false);
            nextImage.setEnabled(false);
            playImage.setEnabled(true);
            favoriteImage.setEnabled(false);
            playlistImage.setEnabled(true);

        } else if (medium.equals("LINE-IN") || medium.equals("BLUETOOTH") || medium.equals("OPTICAL") || medium.equals("CO_AXIAL")) {
            // The input media (LINE-IN, BLUETOOTH, OPTICAL and CO_AXIAL) disable every control,
            // including the seek bar, and reset progress to 0. updateProgress then clears the time
            // labels, because the seek bar is disabled.
            playlistImage.setEnabled(false);
            modeImage.setEnabled(false);
            prevImage.setEnabled(false);
            nextImage.setEnabled(false);
            playImage.setEnabled(false);
            favoriteImage.setEnabled(false);
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
        } else if (medium.trim().toUpperCase().equals("SPOTIFY")) {
            modeImage.setEnabled(false);
            favoriteImage.setEnabled(false);
            prevImage.setEnabled(true);
            nextImage.setEnabled(true);
            playImage.setEnabled(true);
            playlistImage.setEnabled(true);
        } else if (b_2.f(medium)) {
            modeImage.setEnabled(false);
            prevImage.setEnabled(true);
            nextImage.setEnabled(true);
            playImage.setEnabled(true);
            favoriteImage.setEnabled(false);
            playlistImage.setEnabled(true);
        } else if (b_2.a(medium)) {
            modeImage.setEnabled(false);
            prevImage.setEnabled(true);
            nextImage.setEnabled(true);
            playImage.setEnabled(true);
            favoriteImage.setEnabled(false);
            playlistImage.setEnabled(true);

        } else if (medium.equals("ALEXA")) {
            modeImage.setEnabled(false);
            prevImage.setEnabled(false);
            nextImage.setEnabled(true);
            playImage.setEnabled(true);
            favoriteImage.setEnabled(false);
            playlistImage.setEnabled(false);

        } else if (medium.equals("ALEXA_PANDORA")) {
            modeImage.setEnabled(false);
            prevImage.setEnabled(false);
            nextImage.setEnabled(true);
            playImage.setEnabled(true);
            favoriteImage.setEnabled(false);
            playlistImage.setEnabled(false);

        } else if (medium.equals("RADIO-NETWORK")) {
            String src = info.getDlnaTrackSource();
            if (src == null)
                return;

            if (src.contains("Douban")) {
                prevImage.setEnabled(false);
                modeImage.setEnabled(false);
                nextImage.setEnabled(true);
                playImage.setEnabled(true);
                favoriteImage.setEnabled(true);
                playlistImage.setEnabled(true);

            } else if (src.contains("Pandora")) {
                prevImage.setEnabled(false);
                nextImage.setEnabled(true);
                modeImage.setEnabled(false);
                playImage.setEnabled(true);
                favoriteImage.setEnabled(false);
                playlistImage.setEnabled(true);

            } else if (src.contains("TuneIn")) {
                modeImage.setEnabled(false);
                prevImage.setEnabled(false);
                nextImage.setEnabled(false);
                playImage.setEnabled(true);
                favoriteImage.setEnabled(true);
                playlistImage.setEnabled(true);

            } else if (src.contains("vTuner")) {
                modeImage.setEnabled(false);
                prevImage.setEnabled(false);
                nextImage.setEnabled(false);
                playImage.setEnabled(true);
                favoriteImage.setEnabled(true);
                playlistImage.setEnabled(true);

            } else if (src.equalsIgnoreCase("RadioNet")) {
                // RadioNet is compared without regard to letter case, unlike the contains() checks
                // around it. Only play and playlist stay enabled.
                modeImage.setEnabled(false);
                prevImage.setEnabled(false);
                playImage.setEnabled(true);
                favoriteImage.setEnabled(false);
                nextImage.setEnabled(false);
                playlistImage.setEnabled(true);
                favoriteImage.setEnabled(false);
            } else if (src.contains("Qingtingfm")) {
                modeImage.setEnabled(false);
                playImage.setEnabled(true);
                favoriteImage.setEnabled(false);
                prevImage.setEnabled(false);
                nextImage.setEnabled(false);
                playlistImage.setEnabled(true);
            } else if (b_2.m(src)) {
                modeImage.setEnabled(true);
                prevImage.setEnabled(true);
                nextImage.setEnabled(true);
                playImage.setEnabled(true);
                favoriteImage.setEnabled(false);
                playlistImage.setEnabled(true);
            }

        } else if (medium.equals("STATION-NETWORK")) {
            String src = info.getDlnaTrackSource();
            if (src == null)
                return;

            if (src.contains("Douban")) {
                prevImage.setEnabled(false);
                playImage.setEnabled(true);
                modeImage.setEnabled(false);
                nextImage.setEnabled(true);
                favoriteImage.setEnabled(true);
                playlistImage.setEnabled(true);

            } else if (src.contains("Pandora")) {
                prevImage.setEnabled(false);
                playImage.setEnabled(true);
                nextImage.setEnabled(true);
                modeImage.setEnabled(false);
                favoriteImage.setEnabled(false);
                playlistImage.setEnabled(true);

            } else if (src.contains("TuneIn")) {
                modeImage.setEnabled(false);
                prevImage.setEnabled(false);
                nextImage.setEnabled(false);
                playImage.setEnabled(true);
                favoriteImage.setEnabled(true);
                playlistImage.setEnabled(true);

            } else if (src.contains("Qingtingfm")) {
                modeImage.setEnabled(false);
                playImage.setEnabled(true);
                favoriteImage.setEnabled(false);
                prevImage.setEnabled(false);
                nextImage.setEnabled(false);
                playlistImage.setEnabled(true);
            } else if (src.contains("Rhapsody") || src.contains("AldiLife")) {
                modeImage.setEnabled(false);
                prevImage.setEnabled(false);
                playImage.setEnabled(true);
                nextImage.setEnabled(true);
                playlistImage.setEnabled(true);
                favoriteImage.setEnabled(false);
            } else if (src.contains("Qobuz")) {
                modeImage.setEnabled(true);
                prevImage.setEnabled(true);
                playImage.setEnabled(true);
                nextImage.setEnabled(true);
                favoriteImage.setEnabled(false);
                playlistImage.setEnabled(true);
            } else if (src.contains("Deezer")) {

                // For the Deezer station, mode is first turned off and then turned on again, so
                // the value that takes effect is enabled. Prev is off and the favorite button is
                // off, while the playlist button keeps its previous state.
                modeImage.setEnabled(false);
                prevImage.setEnabled(false);
                playImage.setEnabled(true);
                nextImage.setEnabled(true);

                modeImage.setEnabled(true);
                favoriteImage.setEnabled(false);
            }
        } else {
            // A medium that matches none of the branches disables every button. The seek bar stays
            // enabled from the first step.
            modeImage.setEnabled(false);
            prevImage.setEnabled(false);
            nextImage.setEnabled(false);
            playImage.setEnabled(false);
            favoriteImage.setEnabled(false);
            playlistImage.setEnabled(false);
        }
    }

    private void setFavoriteIcon(final int val, int type) {
        // Resource ids of 0 or less are ignored. Type -1, 0 or 1 sets the given resource, and any
        // other type leaves the icon unchanged.
        if (val <= 0) {
            return;
        }
        if (type == -1) {
            favoriteImage.setImageResource(val);
        } else if (type == 0) {
            favoriteImage.setImageResource(val);
        } else if (type == 1) {
            favoriteImage.setImageResource(val);
        }
    }

    private void updateFavoriteButton(DeviceInfoExt info) {
        String source = info.getDlnaTrackSource();
        // Prime tracks hide the favorite button but keep its layout space. Douban shows the song's
        // like flag when the button is enabled. For vTuner-style sources, b_2.o, the state is
        // fetched remotely. Everything else is checked locally, against station favorites when
        // b_2.k matches and track favorites otherwise.
        if (source.contains("Prime")) {
            setFavoriteVisibility(0);
        } else if (b_2.b(source)) {
            if (!(info.albumInfo instanceof DoubanAlbumInfo))
                return;
            DoubanAlbumInfo album = (DoubanAlbumInfo) info.albumInfo;
            if (favoriteImage.isEnabled()) {
                String like = album.Songlike;
                if (like.trim().equals("1")) {
                    setFavoriteIconState(1);
                } else if (like.trim().equals("0")) {
                    setFavoriteIconState(0);
                }
            } else {
                setFavoriteIconState(-1);
            }
        } else if (b_2.o(source)) {
            checkVTunerFavoriteState(source, info.albumInfo.song_id);
        } else {
            // playUri is written into the shared album info before the favorites lookup, because
            // the add path in the click listener also sets it, and both need the same identifying
            // value.
            String uri = info.getDlnaTrackURI();
            info.albumInfo.playUri = uri;

            boolean favored = false;
            if (b_2.k(source))
                favored = favoriteManager.isStationFavorite(info.albumInfo);
            else
                favored = favoriteManager.isFavorite(info.albumInfo);

            // A disabled favorite button shows the "none" icon whatever the stored state. That is
            // why updateUIAll runs updateControlsEnabled before this method.
            if (favoriteImage.isEnabled()) {
                if (favored) {
                    setFavoriteIconState(1);
                } else {
                    setFavoriteIconState(0);
                }
            } else {
                setFavoriteIconState(-1);
            }
        }
    }

    private void removeFromFavorites(final long rmvItemID) {
        // The item is removed in two steps: login, then removeFavorite for the id. Either failure
        // hides the loading overlay, shows the not-favorited icon and shows a toast. Success hides
        // the overlay and shows the not-favorited icon.
        RequestHelper.login(new RequestCallback() {
            @Override
            public void onFailure(Throwable err) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                updateFavoriteState(false);
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("playview_This_song_cannot_be_added_to_Favorites_"));
            }

            @Override
            public void onSuccess() {
                RequestHelper.removeFavorite(rmvItemID, new RequestCallback() {
                    @Override
                    public void onFailure(Throwable err) {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                        updateFavoriteState(false);
                        WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("playview_This_song_cannot_be_added_to_Favorites_"));
                    }

                    @Override
                    public void onSuccess() {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                        updateFavoriteState(false);
                    }
                });
            }
        });
    }

    /**
     * -1, 0 and 1 map to icon_favorite_none, icon_favorite_f and icon_favorite_p. Any other value
     * changes nothing.
     */
    public void setFavoriteIconState(int val) {
        switch (val) {
            case -1:
                setFavoriteIcon(R.drawable.icon_favorite_none, -1);
                break;

            case 0:
                setFavoriteIcon(R.drawable.icon_favorite_f, 0);
                break;

            case 1:
                setFavoriteIcon(R.drawable.icon_favorite_p, 1);
                break;
        }
    }

    private void unlikeDoubanSong(DoubanAlbumInfo info) {
        DoubanLikeApi douban = new DoubanLikeApi();

        // The overlay is shown with a 30 s fallback that hides it even if the request never calls
        // back.
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("playview_Please_wait"));
        final Runnable hideLoading = new Runnable() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        };
        handler.postDelayed(hideLoading, 30 * 1000);

        // A failed unlike restores the liked icon, 1. On success the not-liked icon, 0, is set
        // through the handler.
        douban.sendAction(info.SongID, "unlike_song", new DoubanLikeApi.DoubanLikeCallback() {
            @Override
            public void onFailure(Throwable err) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);

                // Only the timeout is removed. Other pending messages on handler, such as
                // volume-bubble checks and posted UI updates, stay.
                if (handler != null)
                    handler.removeCallbacks(hideLoading);
                setFavoriteIconState(1);
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("playview_This_song_cannot_be_added_to_Favorites_"));
            }

            @Override
            public void onSuccess() {
                WAApplication.appInstance.showLoading(getActivity(), false, null);

                if (handler != null)
                    handler.removeCallbacks(hideLoading);

                if (handler != null)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setFavoriteIconState(0);
                        }
                    });
            }
        });
    }

    private String loadPrimeSetting(String uri) {
        // Returns "" when nothing was stored for the URI. updateRatingButtons treats "" as no
        // saved rating and uses the server's value.
        SharedPreferences sp = getActivity().getSharedPreferences("PrimeMusicConfig", Context.MODE_PRIVATE);
        return sp.getString(uri, "");
    }

    private void setVolumeOnDevice(final DeviceItem devItem, int progress) {
        String uuid = devItem.uuid;
        if (devItem == null) {
            return;
        }

        // A master's volume goes straight to its own service. A slave does the same unless the
        // app-wide volumeLocked flag is set. In that case the level goes through GroupVolumeSync
        // with the master found by the slave's Router, and the group manager's copy of the device
        // is updated too.
        if (devItem.pendSlave.equals("master")) {
            DeviceService ds = DeviceServiceManager.getInstance().getService(uuid);
            if (ds != null) {
                devItem.devInfoExt.setDlnaCurrentVolumeByLocal(progress);
                ds.setVolume(progress);
            }
        } else if (devItem.pendSlave.equals("slave")) {
            if (!WAApplication.appInstance.volumeLocked) {
                DeviceService ds = DeviceServiceManager.getInstance().getService(uuid);
                if (ds != null) {
                    devItem.devInfoExt.setDlnaCurrentVolumeByLocal(progress);
                    ds.setVolume(progress);
                }
            } else {
                DeviceItem masterItem = DeviceManager.getInstance().getDeviceByRouter(devItem.Router);
                if (masterItem != null) {
                    devItem.devInfoExt.setDlnaCurrentVolumeByLocal(progress);
                    GroupVolumeSync.syncVolume(masterItem, devItem, progress);
                }
            }

            DeviceItem groupDevItem = DeviceGroupManager.getInstance().getDeviceByUuid(devItem.uuid);
            if (groupDevItem != null) {
                groupDevItem.devInfoExt.setDlnaCurrentVolumeByLocal(progress);
            }
        }
        // Whatever pendSlave holds, the level is written locally and announced both as a "volume
        // update " broadcast, which this fragment's receiver also gets, and as a MessageObservable
        // message that carries the device uuid.
        devItem.devInfoExt.setDlnaCurrentVolumeByLocal(progress);
        Intent intentVolume = new Intent("volume update ");
        WAApplication.appInstance.sendBroadcast(intentVolume);
        MessageDataItem dataMsg = new MessageDataItem();
        dataMsg.strDevUUID = devItem.uuid;
        MessageObservable.getInstance().notifyMessage(dataMsg);
    }

    /**
     * Alternate mapping for the Spotify medium: 0 is list repeat, 2 is shuffle list, 3 is shuffle
     * and 4 is single repeat. Code 1 and unknown codes are rewritten to 0 locally and shown as
     * list repeat.
     */
    private void updatePlayModeAlt(DeviceInfoExt info) {
        if (modeImage == null)
            return;

        int playMode = info.getDlnaPlayMode();
        switch (playMode) {
            case 0:
                setPlayModeIconFiltered(R.drawable.select_icon_playtrl_cvtlooplist, 0);
                break;

            case 2:
                setPlayModeIconFiltered(R.drawable.select_icon_playtrl_cvtloopshufflelist, 2);
                break;

            case 4:
                setPlayModeIconFiltered(R.drawable.select_icon_playtrl_cvtloopsingle_x, 4);
                break;

            case 3:
                if (AppConfig.useAltIconSet) {
                    setPlayModeIconFiltered(R.drawable.select_icon_playtrl_cvtshuffle_muzo2, 3);
                } else {
                    setPlayModeIconFiltered(R.drawable.select_icon_playtrl_cvtshuffle, 3);
                }

                break;

            default:
                info.setDlnaPlayModeByLocal(0);
                setPlayModeIconFiltered(R.drawable.select_icon_playtrl_cvtlooplist, 0);
                break;
        }
    }

    private void toggleFavorite(final String source, final AlbumInfo trackInfo) {
        // A station that is not yet a favorite is added, and a toast confirms the result. A
        // station that is already a favorite opens the removal dialog with item id 0, because
        // local station favorites are removed by album info and not by id.
        if (!favoriteManager.isStationFavorite(trackInfo)) {
            if (favoriteManager.addStationFavorite(trackInfo)) {
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("playview_The_selected_radio_station_is_added_to_My_Stations_in_TuneIn_"));
                setFavoriteIconState(1);
            } else {
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("playview_This_song_cannot_be_added_to_Favorites_"));
            }
        } else {
            showRemoveConfirmDialog(source, trackInfo, 0);
        }
    }

    private void updatePlayButtonIcon(String playStatus) {
        if (playImage == null)
            return;

        // A null or empty status, or no current device, shows the paused icon. PLAYING is the only
        // status that shows the play icon. TRANSITIONING keeps the current icon, and any other
        // status shows the paused icon.
        if (playStatus == null || playStatus.length() <= 0) {
            if (AppConfig.useAltIconSet)
                playImage.setImageResource(R.drawable.select_icon_playtrl_cvtpaused_muzo2);
            else
                playImage.setImageResource(R.drawable.select_icon_playtrl_cvtpaused);
            return;
        }

        DeviceInfoExt info = getCurrentDeviceInfo();
        if (info == null) {
            if (AppConfig.useAltIconSet)
                playImage.setImageResource(R.drawable.select_icon_playtrl_cvtpaused_muzo2);
            else
                playImage.setImageResource(R.drawable.select_icon_playtrl_cvtpaused);
            return;
        }

        if (playStatus.equals("STOPPED")) {
            if (AppConfig.useAltIconSet)
                playImage.setImageResource(R.drawable.select_icon_playtrl_cvtpaused_muzo2);
            else
                playImage.setImageResource(R.drawable.select_icon_playtrl_cvtpaused);

        } else if (playStatus.equals("PLAYING")) {
            if (AppConfig.useAltIconSet)
                playImage.setImageResource(R.drawable.select_icon_playtrl_cvtplay_muzo2);
            else
                playImage.setImageResource(R.drawable.select_icon_playtrl_cvtplay);

        } else if (playStatus.equals("PAUSED_PLAYBACK")) {
            if (AppConfig.useAltIconSet)
                playImage.setImageResource(R.drawable.select_icon_playtrl_cvtpaused_muzo2);
            else
                playImage.setImageResource(R.drawable.select_icon_playtrl_cvtpaused);

        } else if (playStatus.equals("TRANSITIONING")) {

        } else {
            if (AppConfig.useAltIconSet)
                playImage.setImageResource(R.drawable.select_icon_playtrl_cvtpaused_muzo2);
            else
                playImage.setImageResource(R.drawable.select_icon_playtrl_cvtpaused);
        }
    }

    private void removeFavoriteAlbum(AlbumInfo trackInfo) {
        favoriteManager.removeStationFavorite(trackInfo);
        setFavoriteIconState(0);
    }

    final void showRemoveConfirmDialog(final String src, final AlbumInfo info, final long itemId) {
        // On confirm, the removal goes through dispatchFavoriteAction, so the same source
        // predicates pick the removal path. info can be null when the call comes from
        // queryFavoriteStatus, which passes the station id instead.
        final ConfirmDialog2 dialog = new ConfirmDialog2(getContext());
        if (b_2.k(src))
            dialog.setMessage(SkinResources.getString("playview_Confirm_to_cancel_collection_of_stations") + ": " + info.title);
        else
            dialog.setMessage(SkinResources.getString("playview_Remove_from_the_list_"));
        dialog.setMessageColor(WAApplication.appInstance.getResources().getColor(R.color.black));
        dialog.setButtonTexts(SkinResources.getString("playview_Cancel"), SkinResources.getString("playview_Confirm"));
        dialog.setCallback(new ConfirmDialog2.ConfirmDialogCallback() {
            @Override
            public void onCancel(Dialog arg0) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(Dialog arg0) {
                dialog.dismiss();
                dispatchFavoriteAction(src, info, itemId);
            }
        });

        dialog.show();
    }

    /**
     * The source string is checked first, and the first match in this order wins. The medium is
     * used only when the source is empty or blank. Example: source "" with medium "BLUETOOTH"
     * gives icon_source_type_bt, while source "USBDiskQueue" gives the USB icon whatever the
     * medium.
     */
    private int getSourceIconResId(DeviceInfoExt info) {
        String src = info.getDlnaTrackSource();
        String medium = info.getDlnaPlayMedium();
        if (sourceImage == null) {
            return R.drawable.icon_source_type_dlna;
        }

        int resId = R.drawable.icon_source_type_dlna;
        if (src == null) {
            return R.drawable.icon_source_type_dlna;
        }
        if (src.contains("_RemoteLocal")) {
            resId = R.drawable.icon_source_type_phone;
        } else if (src.contains("USBDiskQueue")) {
            resId = R.drawable.icon_source_type_usb;
        } else if (src.contains("MyFavouriteQueue")) {
            resId = R.drawable.icon_source_type_dlna;
        } else if (src.equalsIgnoreCase("RadioNet")) {
            return R.drawable.sourcemanage_sourcehome_025_selected;
        } else if (src.contains(org.teleal.cling.c.a.a.z.a.c) || src.contains(org.teleal.cling.c.a.a.z.a.d)) {
            return R.drawable.sourcemanage_sourcehome_004_selected;
        } else if (src.contains("TuneIn")) {
            return R.drawable.sourcemanage_sourcehome_006_selected;
        } else if (src.contains("vTuner")) {
            return R.drawable.sourcemanage_sourcehome_018_selected;
        } else if (src.contains("Douban")) {
            return R.drawable.sourcemanage_sourcehome_007_selected;
        } else if (src.contains("Pandora")) {
            // Pandora gets its own icon, except when the medium, in any letter case, is
            // ALEXA_PANDORA. In that case the pandora_026 icon is returned.
            resId = R.drawable.sourcemanage_sourcehome_005_selected;
            if (medium != null && medium.toUpperCase().equals("ALEXA_PANDORA")) {
                return R.drawable.sourcemanage_sourcehome_pandora_026;
            }
        } else if (src.contains("Ximalaya")) {
            return R.drawable.sourcemanage_sourcehome_009_selected;
        } else if (src.toUpperCase().contains("SPOTIFY")) {
            return R.drawable.spotify_logo;

        } else if (b_2.f(src)) {
            return R.drawable.sourcemanage_sourcehome_012_selected;

        } else if (src.contains("Qingtingfm")) {
            return R.drawable.sourcemanage_sourcehome_011_selected;
        } else if (src.contains("QPLAY")) {
            return R.drawable.sourcemanage_sourcehome_012_selected;
        } else if (src.contains("Tidal")) {
            return R.drawable.sourcemanage_sourcehome_013_selected;
        } else if (src.contains("Rhapsody")) {
            return R.drawable.sourcemanage_sourcehome_016_selected;
        } else if (src.contains("AldiLife")) {
            return R.drawable.sourcemanage_sourcehome_aldi_selected;
        } else if (src.contains("Qobuz")) {
            return R.drawable.sourcemanage_sourcehome_022_selected;
        } else if (src.contains("Deezer")) {
            return R.drawable.deezer_logo;
        } else if (src.contains("Prime")) {
            return R.drawable.prime_music_icon;
        } else if (src.trim().length() != 0) {
            resId = R.drawable.icon_source_type_dlna;

        } else if (medium.equals("AIRPLAY")) {
            resId = R.drawable.icon_source_type_airplay;
        } else if (medium.equals("BLUETOOTH")) {
            resId = R.drawable.icon_source_type_bt;
        } else if (medium.equals("LINE-IN")) {
            resId = R.drawable.icon_source_type_line_in;
        } else if (medium.equals("SECORD_LINEIN")) {
            resId = R.drawable.sourcemanage_sourcehome_linein2_selected;
            if (AppConfig.useAltIconSet)
                resId = R.drawable.sourcemanage_sourcehome_linein2_selected_muzo2;
        } else if (medium.toUpperCase().equals("FM")) {
            resId = R.drawable.sourcemanage_sourcehome_radio_selected;

        } else if (medium.equals("SONGLIST-LOCAL_TF")) {
            resId = R.drawable.icon_source_type_usb;
        } else if (medium.equals("OPTICAL")) {
            resId = R.drawable.icon_source_type_optical;
        } else if (medium.toUpperCase().equals("UDISK") || medium.toUpperCase().equals("EXTERNAL_USB")) {
            resId = R.drawable.icon_source_type_usb;
        } else if (medium.toUpperCase().equals("EXTERNAL_TFCARD")) {
            resId = R.drawable.icon_menu_tf_pressed;
        } else if (medium.toUpperCase().equals("SPOTIFY")) {
            resId = R.drawable.spotify_logo;
        } else if (b_2.a(medium)) {
            resId = R.drawable.icon_source_type_alirpc;
        } else if (medium.toUpperCase().equals("ALEXA_PANDORA")) {
            resId = R.drawable.sourcemanage_sourcehome_pandora_026;
        }
        return resId;
    }

    void addToFavorites(final long addItemId) {
        // The item is added in two steps: login, then addFavorite for the item id. Either failure
        // hides the loading overlay, shows the not-favorited icon and shows a toast. Success hides
        // the overlay, confirms with a toast and shows the favorited icon.
        RequestHelper.login(new RequestCallback() {
            @Override
            public void onFailure(Throwable err) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("playview_This_song_cannot_be_added_to_Favorites_"));
                updateFavoriteState(false);
            }

            @Override
            public void onSuccess() {
                RequestHelper.addFavorite(addItemId, new RequestCallback() {
                    @Override
                    public void onFailure(Throwable err) {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                        updateFavoriteState(false);
                        WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("playview_This_song_cannot_be_added_to_Favorites_"));
                    }

                    @Override
                    public void onSuccess() {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                        WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("playview_collect_success"));
                        updateFavoriteState(true);
                    }
                });
            }
        });
    }

    private void likeDoubanSong(DoubanAlbumInfo info) {
        DoubanLikeApi douban = new DoubanLikeApi();

        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("playview_Please_wait"));
        // Same 30 s fallback, and the same removal of only that fallback, as
        // unlikeDoubanSong.
        final Runnable hideLoading = new Runnable() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        };
        handler.postDelayed(hideLoading, 30 * 1000);

        // A failed like restores the not-liked icon, 0. On success the liked icon and the
        // confirmation toast are posted through the handler.
        douban.sendAction(info.SongID, "like_song", new DoubanLikeApi.DoubanLikeCallback() {
            @Override
            public void onFailure(Throwable err) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);

                if (handler != null)
                    handler.removeCallbacks(hideLoading);
                setFavoriteIconState(0);
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("playview_This_song_cannot_be_added_to_Favorites_"));
            }

            @Override
            public void onSuccess() {
                WAApplication.appInstance.showLoading(getActivity(), false, null);

                if (handler != null)
                    handler.removeCallbacks(hideLoading);

                if (handler != null)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setFavoriteIconState(1);
                            WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("playview_collect_success"));
                        }
                    });
            }
        });
    }

    private void collectTrack(final String src, final AlbumInfo trackInfo) {
        // A track not yet in favorites is added, and the icon is set only if the add succeeds. A
        // track already in favorites opens the removal dialog with item id 0.
        if (!favoriteManager.isFavorite(trackInfo)) {
            if (favoriteManager.addFavorite(trackInfo)) {
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("playview_collect_success"));
                setFavoriteIconState(1);
            } else {
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("playview_This_song_cannot_be_added_to_Favorites_"));
            }
        } else {
            showRemoveConfirmDialog(src, trackInfo, 0);
        }
    }

    private void removeFavoriteTrack(AlbumInfo trackInfo) {
        favoriteManager.removeFavorite(trackInfo);
        setFavoriteIconState(0);
    }

    /**
     * Uses the same predicates, in the same order, as the favorite branch of the click listener.
     * The Douban branch casts to DoubanAlbumInfo, which holds on that path because the listener
     * checks the type before it opens the dialog.
     */
    void dispatchFavoriteAction(String src, AlbumInfo info, long itemId) {
        if (b_2.h(src)) {
            removeFavoriteTrack(info);
        } else if (b_2.b(src)) {
            unlikeDoubanSong((DoubanAlbumInfo) info);
        } else if (b_2.k(src)) {
            removeFavoriteAlbum(info);
        } else if (b_2.o(src)) {
            removeFromFavorites(itemId);
        } else {
            removeFavoriteTrack(info);
        }
    }

    private void setButtonsEnabled(boolean[] btns) {

        // Index order is favorite, playlist, mode, prev, play, next. A shorter array sets only the
        // first controls. Entries past the sixth are ignored.
        if (null == btns || btns.length == 0)
            return;

        for (int i = 0, length = btns.length; i < length; i++) {

            if (i == 0)
                favoriteImage.setEnabled(btns[0]);
            else if (i == 1)
                playlistImage.setEnabled(btns[1]);
            else if (i == 2)
                modeImage.setEnabled(btns[2]);
            else if (i == 3)
                prevImage.setEnabled(btns[3]);
            else if (i == 4)
                playImage.setEnabled(btns[4]);
            else if (i == 5)
                nextImage.setEnabled(btns[5]);
        }
    }

    /**
     * Nothing happens when iconImage is null or the fragment is detached. Otherwise the bitmap, or
     * null, is saved as the album bitmap, and the image change is posted to the handler. A null
     * bitmap shows the default cover through CoverLoader.
     */
    private void setCoverImage(Bitmap bitmap, final ImageView iconImage) {
        if (iconImage == null)
            return;
        final Bitmap fbit = bitmap;

        if (getActivity() == null)
            return;

        saveAlbumBitmap(bitmap);

        handler.post(new Runnable() {
            @Override
            public void run() {
                int coverId = getDefaultCoverResId();

                if (fbit == null) {
                    CoverLoader.load(iconImage, getActivity(), coverId);
                } else {
                    iconImage.setImageBitmap(fbit);
                }
            }
        });
    }

    private void updateTrackInfo(DeviceInfoExt info, String annotation) {
        if (songNameText != null) {
            // A missing title is shown as an empty string. The source, favorite and playlist icons
            // are made invisible only when both the source and the medium are empty or the medium
            // is "UNKNOWN" or "NONE". Any other case shows them.
            String title = info.albumInfo.title;
            if (TextUtils.isEmpty(title))
                title = "";
            songNameText.setText(title);

            String source = info.getDlnaTrackSource();
            if (StringUtils.isEmpty(source)) {
                String medium = info.getDlnaPlayMedium();
                if (StringUtils.isEmpty(medium) || info.getDlnaPlayMedium().equals("UNKNOWN") || info.getDlnaPlayMedium().equals("NONE")) {
                    sourceImage.setVisibility(View.INVISIBLE);
                    favoriteImage.setVisibility(View.INVISIBLE);
                    playlistImage.setVisibility(View.INVISIBLE);
                } else {
                    sourceImage.setVisibility(View.VISIBLE);
                    favoriteImage.setVisibility(View.VISIBLE);
                    playlistImage.setVisibility(View.VISIBLE);
                }
            } else {
                sourceImage.setVisibility(View.VISIBLE);
                favoriteImage.setVisibility(View.VISIBLE);
                playlistImage.setVisibility(View.VISIBLE);
            }
        }

        String source = info.getDlnaTrackSource();
        String artist = info.albumInfo.artist;
        // For b_2.k sources under a Chinese locale, the artist line shows a fixed localized label
        // instead of the artist.
        if (b_2.k(source) && LocaleUtil.isChineseLocale()) {
            artist = SkinResources.getString("playview_tunein");
        }

        if (singerNameText != null) {
            singerNameText.setText(artist);
        }
        if (albumText != null) {
            albumText.setText(info.albumInfo.album);
        }
    }

    private void checkVTunerFavoriteState(final String src, final long StationId) {
        // After login, the vTuner favorites list is fetched with the mac parameter taken from
        // VTunerTokerItem, and the list is searched for a "Station" item with the same StationId.
        // Each failure marks the track as not favorite. The cast depends on items of type
        // "Station" being VTunerStationItem.
        RequestHelper.login(new RequestCallback() {
            @Override
            public void onFailure(Throwable err) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                updateFavoriteState(false);
            }

            @Override
            public void onSuccess() {
                String url = VTunerUrlConfig.getFavoritesUrl() + "&mac=" + VTunerTokerItem.getInstance().vTuner_initialize();
                RequestHelper.requestList(url, new TrackListCallback() {
                    @Override
                    public void onFailure(Throwable err) {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                        updateFavoriteState(false);
                    }

                    @Override
                    public void onSuccess(List<VTunerBaseItem> listItems) {
                        boolean isFavoriteOn = false;
                        int size = listItems.size();
                        for (int i = 0; i < size; i++) {
                            VTunerBaseItem item = listItems.get(i);
                            if (item.ItemType.equals("Station")) {
                                if (((VTunerStationItem) item).StationId == StationId) {
                                    isFavoriteOn = true;
                                    break;
                                }
                            }
                        }
                        updateFavoriteState(isFavoriteOn);
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    }
                });
            }
        });
    }

    // a station already in the favorites list is offered for removal, otherwise it is added
    private void queryFavoriteStatus(final String src, final long id) {
        // Uses the same login and list lookup as checkVTunerFavoriteState. A match opens the
        // removal dialog with null info and the station id. No match calls addToFavorites, which
        // hides the loading overlay when it finishes. Either failure hides the overlay and shows
        // the not-favorited icon.
        RequestHelper.login(new RequestCallback() {
            @Override
            public void onFailure(Throwable err) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                updateFavoriteState(false);
            }

            @Override
            public void onSuccess() {
                String url = VTunerUrlConfig.getFavoritesUrl() + "&mac=" + VTunerTokerItem.getInstance().vTuner_initialize();
                RequestHelper.requestList(url, new TrackListCallback() {
                    @Override
                    public void onFailure(Throwable err) {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                        updateFavoriteState(false);
                    }

                    @Override
                    public void onSuccess(List<VTunerBaseItem> listItems) {
                        boolean isFavoriteOn = false;
                        int size = listItems.size();
                        for (int i = 0; i < size; i++) {
                            VTunerBaseItem item = listItems.get(i);
                            if (item.ItemType.equals("Station") && ((VTunerStationItem) item).StationId == id) {
                                isFavoriteOn = true;
                                break;
                            }
                        }
                        if (isFavoriteOn) {
                            WAApplication.appInstance.showLoading(getActivity(), false, null);
                            showRemoveConfirmDialog(src, null, id);
                        } else {
                            addToFavorites(id);
                        }
                    }
                });
            }
        });
    }

    private void savePrimeSetting(String uri, String setting) {
        // apply() writes the preferences in the background. The new value can be read from the
        // same SharedPreferences at once, so loadPrimeSetting sees it before the write finishes.
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("PrimeMusicConfig", Context.MODE_PRIVATE).edit();
        editor.putString(uri, setting);
        editor.apply();
    }

    /**
     * Returns true when loading can be skipped: when info is null or when the title, album and
     * creator all match the cache. Otherwise it copies info into the cache through parse and
     * returns false. Example: the same title and album with a new creator returns false and
     * updates the cache.
     */
    private boolean cacheAlbumInfo(AlbumInfo info) {
        if (info == null)
            return true;

        if (cachedAlbumInfo == null) {
            cachedAlbumInfo = new AlbumInfo();
            cachedAlbumInfo.parse(info);
            return false;
        }

        if (!(cachedAlbumInfo.title.equals(info.title) && cachedAlbumInfo.album.equals(info.album)
                && cachedAlbumInfo.creator.equals(info.creator))) {

            cachedAlbumInfo.parse(info);
            return false;
        }
        return true;
    }

    // 1 = visible, 0 = invisible, -1 = gone
    private void setFavoriteVisibility(int val) {
        if (val == 1) {
            favoriteImage.setVisibility(View.VISIBLE);
        } else if (val == 0) {
            favoriteImage.setVisibility(View.INVISIBLE);
        } else if (val == -1) {
            favoriteImage.setVisibility(View.GONE);
        }
    }

    /**
     * The background change is posted to the handler, and a null bitmap shows the default
     * background resource. updateAlbumArt then runs on the caller's thread. The blur thread calls
     * this method with the blurred cover.
     */
    private void updateCoverBitmap(Bitmap bitmap) {
        final Bitmap bg = bitmap;
        if (handler == null)
            return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                int bgId = getDefaultBackgroundResId();
                if (shadowImage != null) {
                    if (bg == null) {
                        CoverLoader.load(shadowImage, getActivity(), bgId);
                    } else {
                        shadowImage.setImageBitmap(bg);
                    }
                }
            }
        });

        updateAlbumArt(bitmap);
    }

    private void updateVolumeState(DeviceInfoExt info) {
    }

    /**
     * Blurs the cover off the handler's thread and passes the result to updateCoverBitmap, which
     * posts the view change back. It does nothing when the bitmap is null or the fragment is
     * detached.
     */
    class CoverBlurThread extends Thread {
        private Bitmap coverBitmap;

        CoverBlurThread(Bitmap bitmap) {
            this.coverBitmap = bitmap;
        }

        @Override
        public void run() {
            // The thread was created without a Runnable, so super.run() does nothing here.
            super.run();
            if (coverBitmap == null)
                return;

            if (getActivity() == null)
                return;

            Bitmap bitmap = BitmapBlurHelper.blur(
                    coverBitmap, getActivity());
            updateCoverBitmap(bitmap);
        }
    }

    @TargetApi(17)
    private void initWindowInsets() {
    }
}
