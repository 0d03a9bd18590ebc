/*
 * Foreground service that shows a custom media notification for the current device and turns taps
 * on its buttons into play controller calls. onCreate builds the small and large RemoteViews and
 * the notification, starts in the foreground under id 1001, then subscribes to AlbumInfoManager
 * and registers a receiver for the five action strings that the notification's PendingIntents
 * broadcast. Album info changes are posted to the main-thread handler, which redraws cover, track
 * text and play icon before posting the notification again under the same id. The hide button sets
 * stopRequested and stops the service, after which onDestroy removes the notification, receiver,
 * observer, pending posts and cover load.
 */
package com.galsaza.service;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.Splash2Activity;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.albuminfo.AlbumInfoManager;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.deezer.DeezerAlbumInfo;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class MusicControlService extends Service implements Observer {

    private static final String TAG = "MusicControlService";
    private static final String DEEZER_TAG = "PLAYBACK-LOG";
    private static final String SHAPE_APP_TITLE = "app_title";
    private static final String ACTION_PREVIOUS = "action previous";
    private static final String ACTION_PLAY_PAUSE = "action play_pause";
    private static final String ACTION_NEXT = "action next";
    private static final String ACTION_HIDE_NOTIFICATION = "action hide notification";
    private static final String ACTION_OPEN_APPLICATION = "action open application";

    /**
     * Set to true only by the hide action; nothing in this class resets it, and because it is
     * static it outlives this instance for other code to read.
     */
    public static boolean stopRequested;
    /**
     * Computed when the class loads, so WAApplication.appInstance must already be set by then.
     */
    private static final String channelId = WAApplication.appInstance.getPackageName() + ":music";
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private RemoteViews smallViews; // 小视图
    private RemoteViews largeViews; //大视图
    private BroadcastReceiver controlReceiver;
    /**
     * Glide target of the latest cover load, kept so the load can be cleared before the next one
     * or on destroy.
     */
    private SimpleTarget<Bitmap> coverTarget;

    /**
     * Observer callbacks run on whatever thread notifies them; work is posted here so RemoteViews
     * and notification updates run on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createNotification();
        // Uses the same id as updateNotification, so every later notify replaces this foreground
        // notification instead of adding one.
        startForeground(1001, notificationBuilder.build());
        registerControlReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
        // Undoes in turn what onCreate and later loads set up: the receiver, the observer added in
        // registerControlReceiver, queued update posts and any cover load still in flight.
        unregisterReceiver(controlReceiver);
        AlbumInfoManager.getInstance().deleteObserver(this);
        handler.removeCallbacksAndMessages(null);
        if (coverTarget != null) {
            Glide.clear(coverTarget);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start request redraws from the current device; the check skips this while the views
        // are not built yet.
        if (smallViews != null) {
            refreshNotification();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void bindButtons(RemoteViews remoteViews) {
        // Each button gets a broadcast PendingIntent carrying one action string that
        // controlReceiver switches on.
        remoteViews.setOnClickPendingIntent(R.id.iv_previous, buildActionIntent(ACTION_PREVIOUS));
        remoteViews.setOnClickPendingIntent(R.id.iv_play_pause, buildActionIntent(ACTION_PLAY_PAUSE));
        remoteViews.setOnClickPendingIntent(R.id.iv_next, buildActionIntent(ACTION_NEXT));
        remoteViews.setOnClickPendingIntent(R.id.tv_hide, buildActionIntent(ACTION_HIDE_NOTIFICATION));
    }

    @Override
    public void update(Observable o, Object arg) {
        // Assumes every notification from AlbumInfoManager carries an AlbumInfoMessage.
        AlbumInfoMessage message = (AlbumInfoMessage) arg;
        handler.post(()->{
            // A cover update only starts a cover load, whose callback posts the notification. A
            // play status update also swaps the play icon and posts at once. Any other type runs a
            // full refresh that includes title and artist.
            switch (message.getType()) {
                case TYPE_UPDATE_COVER:
                    loadAlbumCover();
                    break;
                case TYPE_UPDATE_PLAYSTATUS:
                    loadAlbumCover();
                    updatePlayStatus();
                    updateNotification();
                    break;
                default:
                    refreshNotification();
                    break;
            }
        });
    }

    /**
     * 点击播放/暂停按钮后的动作
     */
    private void togglePlayPause() {
        DeviceItem deviceItem = WAApplication.appInstance.currentDevice;
        if (deviceItem == null) {
            return;
        }
        DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;
        if (deviceInfoExt == null) {
            return;
        }
        // The pause/play timer's start time is updated on every tap, before the status is checked.
        deviceInfoExt.mPausePlayDelayedTimer.updateStartTime();
        String status = deviceInfoExt.getDlnaPlayStatus();
        String trackSource = deviceInfoExt.getDlnaTrackSource();
        // Maps the current status to a controller call and a status to store: STOPPED plays and
        // becomes PLAYING, PLAYING pauses and becomes PAUSED_PLAYBACK, PAUSED_PLAYBACK plays. Any
        // other status sends nothing and is stored unchanged.
        if (status.equals("STOPPED")) {
            status = "PLAYING";
            WAApplication.appInstance.getPlayController().play();
        } else if (status.equals("PLAYING")) {
            status = "PAUSED_PLAYBACK";
            WAApplication.appInstance.getPlayController().pause();
        } else if (status.equals("PAUSED_PLAYBACK")) {
            WAApplication.appInstance.getPlayController().play();
            // For the Prime source the local status is not switched to PLAYING on resume
            if (!trackSource.equals("Prime")) {
                status = "PLAYING";
            }
        }
        deviceInfoExt.setDlnaPlayStatusByLocal(status);
    }

    private void playNext() {
        DeviceItem deviceItem = WAApplication.appInstance.currentDevice;
        if (deviceItem == null) {
            return;
        }
        DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;
        if (deviceInfoExt == null) {
            return;
        }
        String trackSource = deviceInfoExt.getDlnaTrackSource();
        String playMedium = deviceInfoExt.getDlnaPlayMedium();
        // For a Deezer station, next is sent only when skiplimit is 0 or less, so with skiplimit 3
        // the tap is just logged. If albumInfo is not a DeezerAlbumInfo, nothing is sent. Every
        // other source goes straight to next.
        if (trackSource.equals("Deezer") && playMedium.equals("STATION-NETWORK")) {
            if (deviceInfoExt.albumInfo instanceof DeezerAlbumInfo) {
                DeezerAlbumInfo deezerAlbumInfo = (DeezerAlbumInfo) deviceInfoExt.albumInfo;
                AppLogger.log(DEEZER_TAG, "Deezer skiplimit:" + deezerAlbumInfo.skiplimit);
                if (deezerAlbumInfo.skiplimit <= 0) {
                    WAApplication.appInstance.getPlayController().next();
                }
            }
        } else {
            WAApplication.appInstance.getPlayController().next();
        }
    }

    private void playPrevious() {
        DeviceItem deviceItem = WAApplication.appInstance.currentDevice;
        if (deviceItem == null) {
            return;
        }
        DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;
        if (deviceInfoExt == null) {
            return;
        }
        // A tap is dropped while the previous timer reports not valid; an accepted tap updates the
        // timer's start time before previous is sent.
        if (!deviceInfoExt.mPreviousDelayedTimer.isValidate()) {
            return;
        }
        deviceItem.devInfoExt.mPreviousDelayedTimer.updateStartTime();
        WAApplication.appInstance.getPlayController().previous();
    }

    private void registerControlReceiver() {
        AlbumInfoManager.getInstance().addObserver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_PREVIOUS);
        intentFilter.addAction(ACTION_PLAY_PAUSE);
        intentFilter.addAction(ACTION_NEXT);
        intentFilter.addAction(ACTION_HIDE_NOTIFICATION);
        intentFilter.addAction(ACTION_OPEN_APPLICATION);
        controlReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e(TAG, "onReceive: " + intent.getAction());
                // A switch on a null String throws NullPointerException, so a broadcast without an
                // action is ignored first.
                if (intent.getAction() == null) {
                    return;
                }
                switch (intent.getAction()) {
                    case ACTION_PREVIOUS:
                        playPrevious();
                        break;
                    case ACTION_PLAY_PAUSE:
                        togglePlayPause();
                        break;
                    case ACTION_NEXT:
                        playNext();
                        break;
                    case ACTION_HIDE_NOTIFICATION:
                        // Stopping the service leads to onDestroy, which calls
                        // stopForeground(true) and so removes the notification.
                        stopRequested = true;
                        stopSelf();
                        break;
                    case ACTION_OPEN_APPLICATION:
                        openApplication(context);
                        break;
                    default:
                        break;
                }
            }
        };
        registerReceiver(controlReceiver, intentFilter);
    }

    private void refreshNotification() {
        // The cover load is asynchronous and posts the notification again when its bitmap or
        // fallback arrives. Text is set before updatePlayStatus runs, so a NO_MEDIA_PRESENT
        // placeholder overwrites the track title.
        loadAlbumCover();
        updateTrackText(smallViews);
        updateTrackText(largeViews);
        updatePlayStatus();
        updateNotification();
    }

    /**
     * 更新专辑封面
     */
    private void loadAlbumCover() {
        // Clearing the previous target cancels its pending load, so a cover for an older track
        // cannot land in the views after a newer request.
        if (coverTarget != null) {
            Glide.clear(coverTarget);
        }
        if (isPlaybackUnavailable()) {
            return;
        }
        AlbumInfo info = WAApplication.appInstance.currentDevice.devInfoExt.albumInfo;
        coverTarget = Glide.with(this).load(info.albumArtURI).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // On failure both views fall back to bundled placeholder covers, a smaller one for
                // the collapsed view.
                smallViews.setImageViewResource(R.id.iv_img_album, R.drawable.ic_notification_album_cover_s);
                largeViews.setImageViewResource(R.id.iv_img_album, R.drawable.ic_notification_album_cover);
                updateNotification();
            }

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                Log.e(TAG, "onResourceReady: success");
                smallViews.setImageViewBitmap(R.id.iv_img_album, resource);
                largeViews.setImageViewBitmap(R.id.iv_img_album, resource);
                updateNotification();
            }
        });
    }

    /**
     * Not a pure check: with no current device it calls stopSelf, and with no extended info or
     * album info it writes the placeholder text into both views. One refreshNotification calls it
     * four times, so these steps repeat.
     */
    private boolean isPlaybackUnavailable() {
        DeviceItem device = WAApplication.appInstance.currentDevice;
        if (device == null) {
            stopSelf();// request remove notification
            return true;
        }
        DeviceInfoExt deviceInfoExt = device.devInfoExt;
        if (deviceInfoExt == null) {
            showNoPlayingInfo();
            return true;
        }
        if (deviceInfoExt.albumInfo == null) {
            showNoPlayingInfo();
            return true;
        }
        return false;
    }

    private void showNoPlayingInfo() {
        smallViews.setTextViewText(R.id.tv_song_title, "No playing information");
        smallViews.setTextViewText(R.id.tv_song_singer, "");

        largeViews.setTextViewText(R.id.tv_song_title, "No playing information");
        largeViews.setTextViewText(R.id.tv_song_singer, "");

    }

    private void updateNotification() {
        DeviceItem device = WAApplication.appInstance.currentDevice;
        notificationBuilder.setContentText(device == null ? "" : device.Name);
        notificationManager.notify(1001, notificationBuilder.build());
    }

    private void updatePlayStatus() {
        if (isPlaybackUnavailable()) {
            return;
        }
        DeviceInfoExt deviceInfoExt = WAApplication.appInstance.currentDevice.devInfoExt;
        //刷新播放状态
        Log.e(TAG, "updatePlayStatus: " + deviceInfoExt.getDlnaPlayStatus());

        String playStatus = deviceInfoExt.getDlnaPlayStatus();
        // Writes the placeholder text but leaves the play icon as it was, since the switch below
        // has no case for this status.
        if (playStatus.equals("NO_MEDIA_PRESENT")) {
            showNoPlayingInfo();
        }
        // Only these three statuses change the icon; any other keeps the one already shown.
        switch (playStatus) {
            case "STOPPED":
            case "PAUSED_PLAYBACK":
                largeViews.setImageViewResource(R.id.iv_play_pause, R.drawable.ic_notification_play);
                smallViews.setImageViewResource(R.id.iv_play_pause, R.drawable.ic_notification_play);
                break;
            case "PLAYING":
                largeViews.setImageViewResource(R.id.iv_play_pause, R.drawable.ic_notification_pause);
                smallViews.setImageViewResource(R.id.iv_play_pause, R.drawable.ic_notification_pause);
                break;
        }
    }


    private void createNotification() {
        //setup primary notification elements
        //smallViews 普通通知
        //largeViews 扩大通知
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist from Android 8.0 (API 26) on; older versions post without
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
        // Views are built and their buttons bound only once; later updates change these same
        // objects.
        if (smallViews == null) {
            smallViews = new RemoteViews(getPackageName(), R.layout.notification_music_control);
            bindButtons(smallViews);
        }
        if (largeViews == null) {
            largeViews = new RemoteViews(getPackageName(), R.layout.notification_music_control_large);
            bindButtons(largeViews);
        }
        notificationBuilder = new NotificationCompat.Builder(this, channelId);
        notificationBuilder.setContentTitle(SkinResources.getString(SHAPE_APP_TITLE));
        DeviceItem device = WAApplication.appInstance.currentDevice;
        notificationBuilder.setContentText(device == null ? "" : device.Name);
        notificationBuilder.setSmallIcon(R.drawable.icon);
        notificationBuilder.setCustomContentView(smallViews);
        notificationBuilder.setCustomBigContentView(largeViews);
        // Tapping the notification body broadcasts ACTION_OPEN_APPLICATION, which the receiver
        // passes to openApplication.
        notificationBuilder.setContentIntent(buildActionIntent(ACTION_OPEN_APPLICATION));
        //setup optional features
        notificationBuilder.setPriority(0);
        notificationBuilder.setCategory("service");
        notificationBuilder.setOngoing(true);
        notificationBuilder.setAutoCancel(false);
        // Wraps the custom views in the system's standard notification header and frame.
        notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());

    }

    private void createNotificationChannel() {
        // Creates the channel only if it is absent; low importance means notices from it make no
        // sound.
        NotificationChannel mChannel = notificationManager.getNotificationChannel(channelId);
        if (mChannel == null) {
            mChannel = new NotificationChannel(channelId, "music control", NotificationManager.IMPORTANCE_LOW);
            mChannel.setDescription("music control");
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    private void openApplication(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        // Looks for the first listed task whose top activity belongs to this app and restarts that
        // activity class with SINGLE_TOP and NEW_TASK to bring it forward. If no such task is
        // found, Splash2Activity is started instead.
        List<ActivityManager.RunningTaskInfo> stack = am.getRunningTasks(100);
        if (stack == null) return;
        for (ActivityManager.RunningTaskInfo taskInfo : stack) {
            if (taskInfo.topActivity.getPackageName().equals(context.getPackageName())) {
                try {
                    Intent intent = new Intent(context, Class.forName(taskInfo.topActivity.getClassName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                return;
            }
        }
        Intent intent = new Intent(context, Splash2Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private PendingIntent buildActionIntent(String action) {
        // Request code 0 is shared, but PendingIntents with different actions stay distinct;
        // FLAG_CANCEL_CURRENT cancels any existing one for the same action before making a new
        // one.
        return PendingIntent.getBroadcast(this, 0, new Intent(action), PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private void updateTrackText(RemoteViews remoteViews) {
        // Title and artist come from the current device's albumInfo; this check has already
        // handled a missing device, extended info or album.
        if (isPlaybackUnavailable()) {
            return;
        }
        AlbumInfo info = WAApplication.appInstance.currentDevice.devInfoExt.albumInfo;
        remoteViews.setTextViewText(R.id.tv_song_title, info.title);
        remoteViews.setTextViewText(R.id.tv_song_singer, info.artist);
    }
}
