/*
 * Drives the iHeartRadio now-playing screen for the current device. It shows track text, cover
 * art, progress, volume, favorite state and play/pause/next controls, and turns taps into calls on
 * the app's play controller. Device state arrives two ways: a broadcast receiver registered in
 * onResume and unregistered in onPause, and an Observer registration on AlbumInfoManager held from
 * onCreate to onDestroy. Both routes end in the update* methods, and updateUIAll redraws
 * everything. onCreateView must run findViews before bindListeners and refreshUI, because those
 * two read the view fields. Favorite taps first make sure account info is saved, then add or
 * delete the station through IHeartRadioApi, and the callbacks resync the icon.
 */
package com.galsaza.view.pagesmsccenter;

import android.annotation.TargetApi;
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
import android.os.Message;
import android.text.TextUtils;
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

import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.action.GroupVolumeSync;
import com.galsaza.action.iheartradio.IHeartRadioAccountManager;
import com.galsaza.action.iheartradio.IHeartRadioActionManager;
import com.galsaza.action.iheartradio.api.IHeartRadioApi;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DlnaPlayerStatus;
import com.galsaza.model.albuminfo.AlbumInfoManager;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.NIHeartRadioStreamUrlItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.newiheartradio.model.IHeartRadioFavorite;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.service.DeviceService;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.service.delayvolume.DelayVolumeListener;
import com.galsaza.service.delayvolume.DelayVolumeSeekListener;
import com.galsaza.utils.AnimationUtils2;
import com.galsaza.utils.GroupVolumeUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.ViewUtils;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.view.dialog.AlertDialog2;
import com.galsaza.view.dialog.DlgOperateGroupDevice;
import com.galsaza.view.dialog.MoreOperateDialog;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.cover.CoverLoader;
import com.galsaza.view.pagesmsccontent.globalactivity.FragGlobalActivity;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragExplicitContent;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.ExplicitContentDialogUtil;
import com.zalsabex.SkinResources;
import com.views.view.blur.BitmapBlurHelper;

import config.AppConfig;
import config.ThemeColors;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.c.a.a.z.b_2;

/**
 * A BasePlayView for iHeartRadio playback that also observes AlbumInfoManager, so album, seek,
 * status, volume and alias messages reach it through update() as well as through broadcasts.
 */
public class IHeartRadioPlayViewFragment extends BasePlayView implements Observer {
    /**
     * Created in onCreate from the current activity, shown by the more button, and set to null in
     * onDestroy; bindListeners null-checks it before attaching the dismiss listener.
     */
    MoreOperateDialog operateMorePopup;
    /**
     * Created lazily by deleteStation on first use and then reused for every later delete request.
     */
    DeleteFavoriteCallback favoriteDeleteCallback;

    /**
     * Tracks whether playerReceiver is registered, so onResume registers it only once and onPause
     * unregisters it only when it is registered.
     */
    boolean receiverRegistered;
    /**
     * Built in the constructor; it dispatches on the broadcast action string to a partial or a
     * full redraw.
     */
    BroadcastReceiver playerReceiver;
    /**
     * Created lazily by addStation on first use and then shared by all add requests.
     */
    AddFavoriteCallback favoriteAddCallback;
    /**
     * Asks the parent not to intercept the touch stream, so a drag inside the volume box is not
     * taken over by a scrolling container; it returns false so the box still handles the event
     * itself.
     */
    View.OnTouchListener parentTouchListener;
    /**
     * Set fresh at the start of each volume drag under altLayout; while true, the other volume
     * callbacks return early because the group volume dialog handles the change instead.
     */
    boolean volumeGroupMode;
    /**
     * Receives callbacks from DelayVolumeSeekListener for the volume seek bar; it is built in the
     * constructor and attached in bindListeners.
     */
    DelayVolumeListener volumeListener;

    /**
     * Set to false while the user drags the time seek bar, so updateProgress does not move the
     * thumb under the finger; onStopTrackingTouch sets it back to true.
     */
    private boolean progressUpdateEnabled = true;
    /**
     * Assigned in the instance initializer below, which runs before the constructor body;
     * bindListeners attaches it to timeSeekBar.
     */
    SeekBar.OnSeekBarChangeListener progressChangeListener;

    /**
     * One listener for every button; onClick tells them apart by comparing the clicked view with
     * the view fields set in findViews.
     */
    View.OnClickListener clickListener;
    private Button backButton;
    private Button collapseButton;
    private TextView titleView;
    private LinearLayout contentLayout;
    private TextView artistNameView;
    private TextView songNameView;
    private TextView remainingTimeView;
    private ImageView sourceView;
    private RelativeLayout timeBox;
    private TextView timeTickView;
    private TextView timeTotalView;
    private SeekBar timeSeekBar;
    private ImageView modeButton;
    private ImageView previousButton;
    private ImageView playButton;
    private ImageView nextButton;
    private ImageView moreOptionsButton;
    private View volumeBox;
    private ImageView volumeBarView;
    private SeekBar volumeSeekBar;
    private ImageView favoriteButton;
    private ImageView playlistButton;
    private ImageView moreButton;


    /**
     * Background layer behind the cover; it receives a blurred bitmap, a palette colour or the
     * default background drawable, depending on the layout flags.
     */
    private ImageView shadowView;
    private ImageView shadowPercentView;
    /**
     * Inflated once and kept, so later onCreateView calls reuse the same view tree instead of
     * inflating again.
     */
    private View rootView;
    private ImageView albumImageView = null;
    /**
     * Assigned in onCreate; the icon helpers read it, so they must not run before onCreate.
     */
    Resources resources = null;
    /**
     * Created with no explicit looper, so it is bound to the looper of the thread that constructs
     * the fragment; callbacks post UI work through it, and the delayed auto-hide of the volume box
     * runs on it.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    };

    /**
     * Only under altLayout: a mostly vertical downward drag on the content area closes the
     * activity. Example: down at (100, 200), then a move to (120, 300) gives dx 20 < 50 and dy 100
     * > 80, so the activity finishes.
     */
    private void setupSwipeToFinish() {
    	if (!AppConfig.altLayout) return;
    	if (contentLayout == null) return;
    	// An array is used so the anonymous listener can update the press position, since it can
    	// only capture effectively final locals.
    	final float downPos[] = new float[2];
    	contentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downPos[0] = event.getX();
                        downPos[1] = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float delta1 = event.getX();
                        float delta2 = event.getY();
                        // All three tests must pass: horizontal drift under 50 px, vertical travel
                        // over 80 px, and the finger below its starting point, so an upward swipe
                        // never closes the screen.
                        if (Math.abs(delta1 - downPos[0]) < 50 && Math.abs(delta2 - downPos[1]) > 80 && (delta2 >= downPos[1])) {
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
                // Returning true consumes every event, so contentLayout's own touch handling,
                // including the click listener set in bindListeners, does not see these touches.
                return true;
            }
        });
	}
    /**
     * Posted five seconds after the volume box opens, or after a volume drag ends, to close the
     * box and restore the normal more-options icon.
     */
    Runnable hideVolumeRunnable = new Runnable() {
        @Override
        public void run() {
            volumeBox.setVisibility(View.GONE);
            setMoreOptionsIcon(R.drawable.select_icon_playtrl_cvtmore_vol);
        }
    };
    /**
     * Any pending hide is removed first, so an older timer cannot close a box that was just
     * reopened. The visible and gone states swap; an INVISIBLE box is left unchanged. Opening the
     * box also sets the highlighted icon and a fresh five-second auto-hide.
     */
    private void toggleVolumeBox() {
        handler.removeCallbacks(hideVolumeRunnable);
        if (volumeBox.getVisibility() == View.VISIBLE) {
            volumeBox.setVisibility(View.GONE);
            setMoreOptionsIcon(R.drawable.select_icon_playtrl_cvtmore_vol);
        } else if (volumeBox.getVisibility() == View.GONE) {
            volumeBox.setVisibility(View.VISIBLE);
            setMoreOptionsIcon(R.drawable.audioplay_playhome_016_highlighted_an);
            handler.postDelayed(hideVolumeRunnable, 5000);
        }
    }
    /**
     * Does nothing under altLayout, where the volume bar is not a popup box; otherwise it cancels
     * the pending auto-hide and closes the box at once.
     */
    private void hideVolumeBox() {
    	if (AppConfig.altLayout) {
    		return;
    	}
        handler.removeCallbacks(hideVolumeRunnable);
        volumeBox.setVisibility(View.GONE);
        setMoreOptionsIcon(R.drawable.select_icon_playtrl_cvtmore_vol);
    }
    /**
     * Reads the locally cached favorites for this device and looks up the featured station id. If
     * the station is already a favorite, it asks before deleting; otherwise it adds the station.
     * It returns quietly when there is no device state or the album info is not iHeartRadio album
     * info.
     */
    private void toggleFavorite() {
        DeviceInfoExt deviceState = getCurrentDeviceInfo();
        if (deviceState == null) {
            return;
        }

        AlbumInfo albumInfo = deviceState.albumInfo;
        if (!(albumInfo instanceof IHeartRadioAlbumInfo)) {
            return;
        }
        final IHeartRadioAlbumInfo iHeartRadioAlbumInfo = (IHeartRadioAlbumInfo) albumInfo;
        List<IHeartRadioFavorite> list = IHeartRadioApi.getFavorites(deviceState.getDeviceUUID());
        if (isStationFavorite(iHeartRadioAlbumInfo.featuredStationId, list)) {
            showDeleteDialog(iHeartRadioAlbumInfo);
        } else {
            addStation(iHeartRadioAlbumInfo);
        }
    }
    private int getThemeColor() {
        return AppConfig.useAltTitleColor ? ThemeColors.titleColor : ThemeColors.titleColor;
    }
    private void refreshDeviceState() {
        DeviceItem deviceItem = getCurrentDevice();
        if (deviceItem == null) {
            return;
        }
        DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;

        boolean isNewMC = false;
        if (AppConfig.altLayout) {
        	isNewMC = true;
        }
    }
    /**
     * Runs once after the first layout to size the cover as a square. Example without altLayoutNew
     * on a 1080 px wide screen: an area 1000 px high is over 864 (0.8 × 1080), so it becomes 864;
     * an area 700 px high becomes 630 (0.9 × 700). With altLayoutNew the height is only capped at
     * the screen width.
     */
    private void adjustAlbumHeight() {
        if (getActivity() == null) return;

        int height = ((RelativeLayout) rootView.findViewById(R.id.rl_images)).getHeight();
        Log.i("BasePlayView", "rlHeight:" + height);
        int width = this.getResources().getDisplayMetrics().widthPixels;
        Log.i("BasePlayView", "width:" + width);
        if (AppConfig.altLayoutNew) {
            if (height > width)
                height = width;
        } else {
            if (height > width * 0.8f) {
                height = (int) (width * 0.8f);
            } else {
                height = (int) (height * 0.9f);
            }
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) albumImageView.getLayoutParams();
        if (AppConfig.altLayoutNew) {
            params.width = height;
        } else {
            params.width = height;
        }
        params.height = height;
        albumImageView.setLayoutParams(params);
    }
    /**
     * The needsRefresh flag stops repeated resets while the default cover is already shown.
     * defaultImageName is cleared so that a later loadAlbumArt call for the previously loaded path
     * is not skipped as the same image.
     */
    private void showDefaultCover() {
        if (needsRefresh) {
            return;
        }
        needsRefresh = true;
        defaultImageName = "";

        final ImageView albumView = albumImageView;
        // The image changes are posted to the handler because this can be reached from observer
        // and broadcast paths, not only from the UI thread.
        handler.post(new Runnable() {

            @Override
            public void run() {
                // album default
                if (albumView != null) {
                	albumView.setImageResource(R.drawable.global_album_default);
                }
                CoverLoader.load(shadowView, getActivity(), R.drawable.icon_playtrl_i_bg);
            }
        });
        updateAlbumArt((Bitmap) null);
    }
    /**
     * Counts the self-rescheduled one-second steps of the local tick handler built in the
     * constructor; after five steps it stops rescheduling and turns progress updates back on.
     */
    int tickCount = 0;

	{
		progressChangeListener = new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekbar) {
				// Dropping the thumb at the very end skips to the next track, and any other
				// position seeks there. Example: with max 240, a drop at 240 calls next(); a drop
				// at 120 calls seek(120). At max 0, position 0 seeks instead of skipping.
				long seekTime = timeSeekBar.getProgress();
				AppLogger.info("PLAYER-UI", "IHeartRadioPlayViewFragment update onStopTrackingTouch: " + seekTime);
				try {
					DeviceService deviceService = WAApplication.appInstance.getPlayController();
					if (deviceService != null) {
						if (seekTime == timeSeekBar.getMax() && seekTime != 0) {
							deviceService.next();
						} else {
							deviceService.seek((int) seekTime);
						}
						deviceService.refreshPositionInfo();
						deviceService.refreshTransportInfo();
					}
				} catch (Exception e) {
				} finally {
					// Runs whether or not the seek succeeded: it shows the chosen time, re-enables
					// automatic progress updates, stores the seek time as the local tick, and
					// resets the delayed timers so they count from this seek.
					timeTickView.setText(DlnaPlayerStatus.getTimeTick(seekTime));
					DeviceInfoExt deviceState = getCurrentDeviceInfo();
					setProgressUpdate(true);
					if (deviceState == null) {
						return;
					}
					deviceState.setDlnaTickTimeByLocal(seekTime);
					deviceState.mProgressAutoDelayedTimer.updateStartTime();
					deviceState.mProgressAutoDelayedTimer.setRefreshTime(false);
					deviceState.mProgressDelayedTimer.setRefreshTime(false);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekbar) {
				// Stops updateProgress from moving the thumb during the drag, asks the device for
				// fresh position and transport info, and flags both progress timers for refresh.
				setProgressUpdate(false);
				DeviceService deviceService = WAApplication.appInstance.getPlayController();
				if (deviceService != null) {
					deviceService.refreshPositionInfo();
					deviceService.refreshTransportInfo();
					DeviceInfoExt deviceState = getCurrentDeviceInfo();
					if (deviceState != null) {
						deviceState.mProgressDelayedTimer.setRefreshTime(true);
						deviceState.mProgressAutoDelayedTimer.setRefreshTime(true);
					}
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {

			}
		};
	}
    private void onMuteChanged(DeviceInfoExt dlnae) {
    }

    long lastClickTime = 0;
	/**
	 * The constructor wires up every listener the fragment needs before any view exists: the tick
	 * handler, the broadcast receiver, the touch listener, the volume listener and the shared
	 * click listener.
	 */
	public IHeartRadioPlayViewFragment() {

		new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// Message 1 carries a Bundle whose "key" is the last tick. Each run adds one,
				// writes the new value to the seek bar, the device state and the tick text, and
				// then re-sends itself after a second. This happens only while the status is
				// PLAYING, until tickCount reaches five.
				if (msg.what == 1) {
					Bundle b = (Bundle) msg.obj;
					int key = b.getInt("key", 0);
					AppLogger.log("IHeartRadioPlayViewFragment update local time: " + key);

					key = key + 1;
					if (!getCurrentDeviceInfo().getDlnaPlayStatus().equals("PLAYING")) {
						return;
					}

					timeSeekBar.setProgress(key);
					getCurrentDeviceInfo().setDlnaTickTimeByLocal(key);
					getCurrentDeviceInfo().setDlnaTickTime(key);
					setTickTimeText(key);

					int maxTimes = 5;
					if (++tickCount < maxTimes) {
						Message newMessage = new Message();
						b.putInt("key", key);
						newMessage.obj = b;
						newMessage.what = 1;
						this.sendMessageDelayed(newMessage, 1000);
					} else {
						AppLogger.info("PLAYER-UI", "IHeartRadioPlayViewFragment update onStopTrackingTouch refresh UI.");
						setProgressUpdate(true);
					}
				}
			}
		};
		receiverRegistered = false;
		// The receiver ignores every broadcast while the content panel is mid-transition. The
		// hide, volume-open and mute actions need no device state; the rest need it. Tick and
		// volume actions update only their own widgets, and any other action causes a full redraw.
		playerReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
                if (FragMenuContentCT.panelTransitioning) {
                    return;
                }
				// The action strings must match the ones added to the filter in onResume exactly,
				// including their trailing spaces, such as "tick time update ".
				if (action.equals("play controller volume bar hide")) {
					hideVolumeBox();
				} else if (action.equals("volume button open and update infos")) {

				} else if (action.equals("mute update ")) {
                    onMuteChanged(getCurrentDeviceInfo());
                } else {
					DeviceInfoExt deviceState = getCurrentDeviceInfo();
					if (deviceState == null) {
						return;
					}
					if (action.equals("tick time update ")) {
						updateProgress(deviceState);
					} else if (action.equals("volume update ")) {
						updateVolume(deviceState);
					} else {
						AppLogger.info("PLAYER-UI", "IHeartRadioPlayViewFragment BroadcastReceiver updateUIAll");
						updateUIAll("BroadcastReceiver");
					}
				}
			}
		};
        favoriteAddCallback = null;
        parentTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        };
        volumeGroupMode = false;
        volumeListener = new DelayVolumeListener() {

            // Each volume step from the delayed seek listener goes to setVolume, unless a grouped
            // drag under altLayout has handed control to the group dialog.
            @Override
            public void onVolumeChanged(int progress) {

                if (AppConfig.altLayout && volumeGroupMode) {
                    return;
                }
                setVolume(progress);
            }

            @Override
            public void onTrackingStopped() {
                if (AppConfig.altLayout && volumeGroupMode) {
                    return;
                }
                DeviceItem deviceItem = getCurrentDevice();
                if (deviceItem != null) {
                    deviceItem.devInfoExt.mVolumeDelayedTimer.setRefreshTime(false);
                    deviceItem.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                }

                WAApplication.appInstance.sendBroadcast(new Intent("Action_Update_DragUI_All"));
                if (!AppConfig.altLayout) {
                    handler.postDelayed(hideVolumeRunnable, 5000);
                }
            }

            @Override
            public void onTrackingStarted() {
                if (getCurrentDevice() == null) {
                    return;
                }
                if (AppConfig.altLayout) {
                    volumeGroupMode = false;
                    List<DeviceItem> list = DeviceGroupManager.getInstance().getGroupMembers(getCurrentDevice().devStatus.uuid);
                    if (list != null && list.size() > 0) {
                        volumeGroupMode = true;
                        DlgOperateGroupDevice.GroupState groupState = new DlgOperateGroupDevice.GroupState();
                        groupState.type = DlgOperateGroupDevice.GROUP_TYPE.PLAY_CONTROL_VOLUME_GROUP;
                        GroupVolumeUtils.showGroupVolumeDialog(getActivity(), WAApplication.appInstance.currentDevice, groupState);
                    }
                } else {
                    handler.removeCallbacks(hideVolumeRunnable);
                }
            }

            @Override
            public void onTracking() {
                if (AppConfig.altLayout && volumeGroupMode) {
                    return;
                }
                DeviceItem deviceItem = getCurrentDevice();
                if (deviceItem != null) {
                    deviceItem.devInfoExt.mVolumeDelayedTimer.setRefreshTime(true);
                    deviceItem.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                }
            }
        };
        // Every branch needs an attached activity and a current device; clicks without them are
        // dropped before the dispatch by view identity.
        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }
                DeviceItem deviceItem = getCurrentDevice();
                if (deviceItem == null || v == null) {
                    return;
                }
                DeviceInfoExt dlna = deviceItem.devInfoExt;
                if (v == previousButton) {
                    // Taps are debounced by the previous-button timer, and a press inside its
                    // window is ignored. Only sources other than iHeartRadio send previous(); for
                    // an iHeartRadio source nothing further happens.
                    if (deviceItem.devInfoExt.mPreviousDelayedTimer.isValidate()) {
                        deviceItem.devInfoExt.mPreviousDelayedTimer.updateStartTime();
                    } else {
                        return;
                    }

                    if (!dlna.getDlnaTrackSource().equals("iHeartRadio")) {
                    	WAApplication.appInstance.getPlayController().previous();
                        return;
                    }

                } else if (v == nextButton) {
                    String source = dlna.getDlnaTrackSource();

                    // Older iHeartRadio playback skips directly. For custom radio, the skip
                    // allowance is checked first through getStreamUrl: no daily skips left or no
                    // hourly skips left shows a toast, otherwise it skips. A failed lookup skips
                    // anyway.
                    if (!dlna.isNewIHeartRadio()) {
                    	WAApplication.appInstance.getPlayController().next();
                        return;
                    }

                    // The cast relies on albumInfo being IHeartRadioAlbumInfo whenever
                    // isNewIHeartRadio is true.
                    IHeartRadioAlbumInfo albumInfo = (IHeartRadioAlbumInfo) dlna.albumInfo;
                    if (dlna.isIHeartRadioCustom()) {
                        IHeartRadioApi.getStreamUrl(albumInfo.featuredStationId, "" + dlna.albumInfo.song_id, "182", new IHeartRadioApi.StreamUrlCallback() {
                            @Override
                            public void onSuccess(Object object) {
                                if (object instanceof NIHeartRadioStreamUrlItem) {
                                    NIHeartRadioStreamUrlItem item = (NIHeartRadioStreamUrlItem) object;
                                    if (item.daySkipsRemaining <= 0) {
                                        String msg = SkinResources.getString("iheartradio_Sorry__you_ve_reached_your_daily_skip_limit__Want_to_know_more__Visit_help_iheartradio_com_");
                                        WAApplication.appInstance.showToast(getActivity(), true, msg, Gravity.CENTER);
                                    } else if (item.hourSkipsRemaining <= 0) {
                                        String msg = SkinResources.getString("iheartradio_Sorry__you_ve_reached_your_skip_limit_for_this_station__Want_to_know_more__Visit_help_iheartradio_co");
                                        WAApplication.appInstance.showToast(getActivity(), true, msg, Gravity.CENTER);
                                    } else {
                                    	WAApplication.appInstance.getPlayController().next();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Throwable err) {
                            	WAApplication.appInstance.getPlayController().next();
                            }
                        });
                    } else {
                        if (dlna.isIHeartRadioLive()) {
                            // For live stations the current queue is browsed first, and next() is
                            // sent once that call completes, whether it succeeds or fails.
                            WAApplication.appInstance.getPlayController().browseQueue("CurrentQueue", new ServiceCallback() {

                                @Override
                                public void onFailure(Throwable error) {
                                    WAApplication.appInstance.getPlayController().next();
                                }

                                @Override
                                public void onSuccess(Map hashMap) {
                                	WAApplication.appInstance.getPlayController().next();
                                }
                            });
                        } else {
                        	WAApplication.appInstance.getPlayController().next();
                        }
                    }

                } else if (v == moreOptionsButton) {
                    // Only the classic layout has the pop-up volume box; under altLayout this
                    // button does nothing.
                    if (AppConfig.altLayout) {
                        return;
                    }
                    toggleVolumeBox();
                } else if (v == volumeBarView) {
                    refreshDeviceState();
                } else if (v == contentLayout) {
                    hideVolumeBox();
                } else if (v == playButton) {
                    if (deviceItem == null) {
                        return;
                    }

                    // Records the press in the pause/play timer. The code then works out the new
                    // status: live stations toggle between stop and playing the current queue from
                    // index 0. Other stations move STOPPED to play, PLAYING to pause and
                    // PAUSED_PLAYBACK to play.
                    deviceItem.devInfoExt.mPausePlayDelayedTimer.updateStartTime();
                    String status = dlna.getDlnaPlayStatus();

                    if (dlna.isIHeartRadioLive()) {

                        if (status.equals("PLAYING")) {
                            status = "STOPPED";
                            WAApplication.appInstance.getPlayController().stop();
                        } else {
                            // start play
                            status = "TRANSITIONING";
                            WAApplication.appInstance.getPlayController().playQueue("CurrentQueue", 0);

                        }

                    } else {
                        if (status.equals("STOPPED")) {
                            // For new non-live iHeartRadio, the saved account decides: customRadio
                            // "0" shows the explicit-content dialog and sends nothing; "1" plays
                            // the current queue from the start. With no saved info or another
                            // value, the status stays STOPPED and no command is sent.
                            if (dlna.isNewIHeartRadio() && !dlna.isIHeartRadioLive()) {
                                NIHeartRadioGetUserInfoItem itemUserInfo = IHeartRadioAccountManager.getInstance().getUserInfo(deviceItem.uuid);
                                if (itemUserInfo != null && itemUserInfo.customRadio.equals("0")) {
                                    AppLogger.info("PLAYER-UI", "IHEART_NEW 播放时判断Explicit Content的设置");
                                    showExplicitContentDialog(
                                            SkinResources.getString("iheartradio_Explicit_Content_Restricted"),
                                            SkinResources.getString("iheartradio_Custom_radio_may_contain_explicit_lyrics__You_can_turn_on_explicit_content_in_Options_"),
                                            SkinResources.getString("playview_Cancel"),
                                            SkinResources.getString("iheartradio_Options"));
                                    return;
                                } else if (itemUserInfo != null && itemUserInfo.customRadio.equals("1")) {
                                    status = "PLAYING";
                                    WAApplication.appInstance.getPlayController().playQueue("CurrentQueue", 0);
                                }
                            } else {
                                status = "PLAYING";
                                WAApplication.appInstance.getPlayController().play();
                            }
                        } else if (status.equals("PLAYING")) {
                            status = "PAUSED_PLAYBACK";
                            WAApplication.appInstance.getPlayController().pause();
                        } else if (status.equals("PAUSED_PLAYBACK")) {

                            // Resuming from pause applies the same explicit-content check; only
                            // customRadio "0" stops the resume, and any other case falls through
                            // to play().
                            if (dlna.isNewIHeartRadio() && !dlna.isIHeartRadioLive()) {
                                NIHeartRadioGetUserInfoItem itemUserInfo = IHeartRadioAccountManager.getInstance().getUserInfo(deviceItem.uuid);
                                if (itemUserInfo != null && itemUserInfo.customRadio.equals("0")) {
                                    AppLogger.info("PLAYER-UI", "IHEART_NEW 播放时判断Explicit Content的设置");
                                    showExplicitContentDialog(
                                            SkinResources.getString("iheartradio_Explicit_Content_Restricted"),
                                            SkinResources.getString("iheartradio_Custom_radio_may_contain_explicit_lyrics__You_can_turn_on_explicit_content_in_Options_"),
                                            SkinResources.getString("playview_Cancel"),
                                            SkinResources.getString("iheartradio_Options"));
                                    return;
                                }
                            }

                            status = "PLAYING";
                            WAApplication.appInstance.getPlayController().play();

                        }
                    }

                    // The expected status is written locally and the button redrawn at once,
                    // before the device confirms, so the icon responds to the tap right away.
                    final String finalStatus = status;
                    dlna.setDlnaPlayStatusByLocal(finalStatus);
                    updatePlayButton(dlna);
                } else if (v == backButton) {
                    if (getActivity() instanceof MusicContentPagersActivity) {
                        ((MusicContentPagersActivity) getActivity()).setMenuVisible(true);
                    }
                } else if (v == playlistButton) {
                    // Taps within one second of the last accepted tap are ignored. Example: an
                    // accepted tap at 0 ms and another at 600 ms opens the playlist only once.
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastClickTime > 1000) {
                        lastClickTime = currentTime;
                        Intent intent = new Intent(getActivity(), CurrPlayListActivity.class);
                        startActivity(intent);
                    }
                } else if (v == favoriteButton) {
                    String uri = dlna.getDlnaTrackURI();
                    // Nothing happens when the track has neither a title nor a URI.
                    if (TextUtils.isEmpty(dlna.albumInfo.title) && TextUtils.isEmpty(uri)) {
                        return;
                    }
                    String source = dlna.getDlnaTrackSource();
                    // The favorite flow starts only when this check on the track source passes.
                    // The button is disabled until the flow ends; updateFavoriteIcon or the delete
                    // dialog's cancel enables it again.
                    if (b_2.c(source)) {
                        AppLogger.info("PLAYER-UI", "IHEART_NEW iheartradio收藏....");
                        favoriteButton.setEnabled(false);
                        refreshUserInfo(true);
                    }

                } else if (v == moreButton) {
                    operateMorePopup.show(getActivity(), rootView);
                } else if (v == collapseButton) {
                	// Under altLayout the play view is its own activity, so collapse finishes it;
                	// otherwise it collapses the sliding panel.
                	if (AppConfig.altLayout) {
                		if (getActivity() != null) {
                			getActivity().finish();
                		}
                	} else {
                		FragMenuContentCT.setPanelExpanded(getActivity(), false);
                	}
                } else if (v == titleView) {
                	// With the global menu enabled and a device that can play, the title opens
                	// page 1 of the global activity with a slide-in; otherwise it asks the content
                	// activity to show the device list.
                	if (AppConfig.globalMenuEnabled && hasPlayCapability()) {
                		if (getActivity() == null) {
                            return;
                        }
                        Intent intent = new Intent(getActivity(), FragGlobalActivity.class);
                        intent.putExtra(FragGlobalActivity.EXTRA_PAGE, 1);
                        startActivityForResult(intent, 0);
                        getActivity().overridePendingTransition(R.anim.push_left_in, 0);
                	} else {
                        if (getActivity() instanceof MusicContentPagersActivity) {
                            ((MusicContentPagersActivity) getActivity()).showDeviceList(true);
                        }
                    }
                }
            }
        };
	}
    /**
     * Play modes 0, 1 and 2 each get their own icon. Mode 3 is rewritten locally to 2 and shares
     * its icon, and any other value is rewritten to 0. Under altLayout each icon is swapped for
     * its alternate drawable.
     */
    private void updatePlayMode(DeviceInfoExt dlna) {
        if (modeButton != null) {
            int playMode = dlna.getDlnaPlayMode();
            switch (playMode) {
                case 0:
                    if (AppConfig.altLayout) {
                        setModeIcon(R.drawable.select_icon_playtrl_cvtlooplist_muzo2);
                    } else {
                        setModeIcon(R.drawable.select_icon_playtrl_cvtlooplist);
                    }
                    break;
                case 1:
                    if (AppConfig.altLayout) {
                        setModeIcon(R.drawable.select_icon_playtrl_cvtloopsingle_muzo2);
                    } else {
                        setModeIcon(R.drawable.select_icon_playtrl_cvtloopsingle);
                    }
                    break;
                case 2:
                    if (AppConfig.altLayout) {
                        setModeIcon(R.drawable.select_icon_playtrl_cvtshuffle_muzo2);
                    } else {
                        setModeIcon(R.drawable.select_icon_playtrl_cvtshuffle);
                    }
                    break;
                case 3:
                    dlna.setDlnaPlayModeByLocal(2);
                    if (AppConfig.altLayout) {
                        setModeIcon(R.drawable.select_icon_playtrl_cvtshuffle_muzo2);
                    } else {
                        setModeIcon(R.drawable.select_icon_playtrl_cvtshuffle);
                    }
                    break;
                default:
                    dlna.setDlnaPlayModeByLocal(0);
                    if (AppConfig.altLayout) {
                        setModeIcon(R.drawable.select_icon_playtrl_cvtlooplist_muzo2);
                    } else {
                        setModeIcon(R.drawable.select_icon_playtrl_cvtlooplist);
                    }
                    break;
            }
        }
    }
    /**
     * Live stations get a dedicated next icon; all other playback uses the standard one, with
     * altLayout choosing the alternate drawables.
     */
    private void updateNextButton(DeviceInfoExt dlna) {
        if (dlna.isIHeartRadioLive()) {
            if (AppConfig.altLayout) {
                setNextIcon(R.drawable.select_icon_playctrl_niheartradio_next_muzo2);
            } else {
                setNextIcon(R.drawable.select_icon_playctrl_niheartradio_next);
            }
        } else {
            if (AppConfig.altLayout) {
                setNextIcon(R.drawable.select_icon_playtrl_cvtnext_muzo2);
            } else {
                setNextIcon(R.drawable.select_icon_playtrl_cvtnext);
            }
        }
    }
    /**
     * Only new iHeartRadio playback checks favorites; refreshUserInfo(false) makes sure account
     * info exists and then resyncs the favorite icon.
     */
    private void refreshFavoriteState(DeviceInfoExt dlna) {
        if (dlna == null) {
            return;
        }

        if (!dlna.isNewIHeartRadio()) {
            return;
        }

        refreshUserInfo(false);
    }
    /**
     * Enables controls by play medium. For iHeartRadio on RADIO-NETWORK, mode, previous and
     * favorite are off; next is on only for LIVE stations whose skiplimit is not 3. For
     * iHeartRadio on STATION-NETWORK, next is on. Every other medium disables all buttons. A null
     * source returns early and keeps the previous states.
     */
    private void updateButtonStates(DeviceInfoExt dlna) {
        if (dlna == null) {
            return;
        }

        String medimu = dlna.getDlnaPlayMedium();
        // Always enabled here; updateSeekBarState runs later in updateUIAll and can disable it
        // again for custom radio.
        timeSeekBar.setEnabled(true);
        if (medimu.equals("RADIO-NETWORK")) {

            String source = dlna.getDlnaTrackSource();
            if (source == null) {
                return;
            }
            if (source.contains("iHeartRadio")) {

                modeButton.setEnabled(false);
                previousButton.setEnabled(false);
                playButton.setEnabled(true);
                // Favorite starts disabled; refreshFavoriteState, which runs later in updateUIAll,
                // enables it again once the favorite list has been checked.
                favoriteButton.setEnabled(false);

                if (dlna != null && dlna.albumInfo != null && dlna.albumInfo instanceof IHeartRadioAlbumInfo) {
                    IHeartRadioAlbumInfo iHeartRadioAlbumInfo = (IHeartRadioAlbumInfo) dlna.albumInfo;
                    if (iHeartRadioAlbumInfo != null) {
                        if (iHeartRadioAlbumInfo.stationType.toUpperCase().equals("LIVE")) {
                            if (iHeartRadioAlbumInfo.skiplimit == 3) { //不可以跳过
                                nextButton.setEnabled(false);
                            } else {
                                nextButton.setEnabled(true);
                            }
                        } else {
                            nextButton.setEnabled(false);
                        }
                    }
                }

                playlistButton.setEnabled(true);
                playlistButton.setEnabled(false);
            }

        } else if (medimu.equals("STATION-NETWORK")) {

            String source = dlna.getDlnaTrackSource();

            if (source == null) {
                return;
            }

            if (source.contains("iHeartRadio")) {
                modeButton.setEnabled(false);
                previousButton.setEnabled(false);
                playlistButton.setEnabled(true);
                nextButton.setEnabled(true);
                playButton.setEnabled(true);
                favoriteButton.setEnabled(false);

                playlistButton.setEnabled(false);
            }
        } else {
            modeButton.setEnabled(false);
            previousButton.setEnabled(false);
            nextButton.setEnabled(false);
            playButton.setEnabled(false);
            favoriteButton.setEnabled(false);
            playlistButton.setEnabled(false);
        }

    }
    /**
     * Under altLayout a grouped device shows the group volume from GroupVolumeUtils; a single
     * device, or any device in the classic layout, shows its own current volume.
     */
    private void updateVolume(DeviceInfoExt dlna) {
        if (volumeSeekBar != null) {
            if (AppConfig.altLayout) {
                if (getCurrentDevice() == null) {
                    return;
                }
                List<DeviceItem> list = DeviceGroupManager.getInstance().getGroupMembers(getCurrentDevice().devStatus.uuid);
                if (list != null && list.size() > 0) {
                    volumeSeekBar.setProgress(GroupVolumeUtils.getGroupVolume(getCurrentDevice()));
                } else {
                    volumeSeekBar.setProgress(dlna.getDlnaCurrentVolume());
                }
            } else {
                volumeSeekBar.setProgress(dlna.getDlnaCurrentVolume());
            }
        }
    }
    /**
     * A position of 0 is shown directly as "00:00"; any other value is formatted by
     * DlnaPlayerStatus.getTimeTick.
     */
    private void setTickTimeText(long posTime) {
        if (timeTickView == null) {
            return;
        }
        if (posTime == 0) {
            timeTickView.setText("00:00");
        } else {
            timeTickView.setText(DlnaPlayerStatus.getTimeTick(posTime));
        }
    }
    /**
     * Under altLayoutNew the requested icon is replaced by a fixed volume icon.
     */
    private void setVolumeIcon(final int resIcon) {
        int icon = resIcon;
        if (AppConfig.altLayoutNew) {
        	icon = R.drawable.new_playview_vol_muzo2;
        }
        setImageFromResource(icon, volumeBarView);
    }
    /**
     * Posted to the handler because it is called from network callbacks; it sets the enabled state
     * and picks the favorite or unfavorite drawable.
     */
    private void updateFavoriteIcon(final boolean favorite, final boolean enable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                favoriteButton.setEnabled(enable);
                if (favorite) {
                    setFavoriteIconChecked(R.drawable.select_niheartradio_favorite, 1);
                } else {
                    setFavoriteIconChecked(R.drawable.select_niheartradio_unfavorite, 0);
                }
            }
        });

    }
    private void setMoreOptionsIcon(final int resIcon) {
        setImageFromResource(resIcon, moreOptionsButton);
    }
    /**
     * The dialog is shown before it is configured. Cancel re-enables the favorite button that the
     * click disabled. Confirm checks the cached favorites again and deletes only if the station is
     * still a favorite at that moment.
     */
    private void showDeleteDialog(final IHeartRadioAlbumInfo iHeartRadioAlbumInfo) {
        final AlertDialog2 dialog = new AlertDialog2(getActivity(), R.style.CustomDialog);
        dialog.show();
        dialog.setTitleText("");
        dialog.setMessage(SkinResources.getString("playview_Are_you_sure_you_want_to_delete_this_preset_"));
        dialog.setCancelText(SkinResources.getString("playview_No"), ThemeColors.textColorPrimary);
        dialog.setConfirmText(SkinResources.getString("playview_Yes"), ThemeColors.textColorPrimary);
        dialog.setButtonsVisible(true);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnButtonClickListener(new AlertDialog2.ConfirmDialogListener() {

            @Override
            public void onCancel() {
                dialog.dismiss();
                favoriteButton.setEnabled(true);
            }

            @Override
            public void onConfirm() {
                boolean isFavorite = isStationFavorite(iHeartRadioAlbumInfo.featuredStationId, IHeartRadioApi.getFavorites(getCurrentDeviceInfo().getDeviceUUID()));
                if (isFavorite) {
                    deleteStation(iHeartRadioAlbumInfo);
                }
                dialog.dismiss();
            }
        });

    }

    /**
     * With no saved profileId or sessionId for the device, it requests account info, and
     * IHeartRadioUserInfoCallback continues once the reply arrives. Otherwise it continues at
     * once: a tap (isCollected true) toggles the favorite, and a refresh syncs the icon and list.
     */
    void refreshUserInfo(final boolean isCollected) {
        DeviceItem item = getCurrentDevice();
        if (item == null) {
            return;
        }

        DeviceInfoExt dlna = item.devInfoExt;
        if (dlna == null) {
            return;
        }
        if (!(dlna.albumInfo instanceof IHeartRadioAlbumInfo)) {
            return;
        }
        NIHeartRadioGetUserInfoItem itemUserInfo = IHeartRadioAccountManager.getInstance().getUserInfo(item.uuid);
        if (itemUserInfo == null || StringUtils.isEmpty(itemUserInfo.profileId) || StringUtils.isEmpty(itemUserInfo.sessionId)) {
            AppLogger.info("PLAYER-UI", "IHEART_NEW 1. 没有保存盒子用户信息");
            IHeartRadioActionManager.getInstance().requestUserInfo(item, "iHeartRadio",
                    new IHeartRadioUserInfoCallback(IHeartRadioPlayViewFragment.this, item, isCollected));
        } else {
            AppLogger.info("PLAYER-UI", "IHEART_NEW 1. 保存了盒子用户信息");
            if (isCollected) {
                toggleFavorite();
            } else {
                syncFavorites(true, true);
            }
        }
    }
    /**
     * Skips a request for the path already in defaultImageName and records a new path as the
     * latest request. The load callbacks act only if that path is still the latest, so a slow
     * earlier load cannot overwrite a newer cover. The image is decoded at width_300 by width_300
     * with the default drawable as placeholder and on error.
     */
    private void loadAlbumArt(String path) {

        // the same image
        if (path != null && path.equals(defaultImageName)) {
            return;
        }

        needsRefresh = false;
        defaultImageName = path;
        int size = WAApplication.appInstance.getResources().getDimensionPixelSize(R.dimen.width_300);
        ImageLoadConfig.OverrideSize o = new ImageLoadConfig.OverrideSize(size, size);
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false).setAsBitmap(true)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setPlaceHolderResId(R.drawable.global_album_default)
                .setErrorResId(R.drawable.global_album_default).setSize(o).build();
        final ImageView imageView = albumImageView;
        final String imageUrl = path;
        GlideMgtUtil.loadBitmap(getActivity().getApplicationContext(), imageUrl, config,
                new BitmapLoadingListener() {

                    @Override
                    public void onSuccess(Bitmap resource) {
                        if (TextUtils.equals(imageUrl, defaultImageName)) {
                            setAlbumImage(resource, imageView);
                            // With altLayoutNew and palette backgrounds on, the background takes a
                            // colour drawn from the cover; otherwise a blurred copy of the cover
                            // is made on a worker thread.
                            if (AppConfig.altLayoutNew && AppConfig.paletteBackground) {
                                applyBlurBackground(resource);
                            } else {
                                new BlurTask(resource).start();
                            }
                        }
                    }

                    @Override
                    public void onError() {
                        if (TextUtils.equals(imageUrl, defaultImageName)) {
                            setAlbumImage(null, imageView);
                            // On error the background is reset to the default only when palette
                            // mode is off; in palette mode the previous colour stays.
                            if (!AppConfig.paletteBackground) applyBlurredBackground(null);
                        }
                    }

                });
    }
    /**
     * Shows the time left with a leading minus. Example: total 240 and tick 90 display "-"
     * followed by getTimeTick(150). A total of 0 shows "00:00".
     */
    private void updateRemainingTime(long dlnaTickTime) {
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
            remainingTimeView.setText("-" + DlnaPlayerStatus.getTimeTick(totalTime - dlnaTickTime));
        }
    }
    /**
     * For a group master, every group member's local volume is set to the new value and a sync to
     * that member is posted, then the master's own volume is set. A device that is not a master
     * changes volume only when the app-wide volume lock is off.
     */
    private void setVolume(int volume) {
        DeviceItem deviceItem = getCurrentDevice();
        if (deviceItem == null) {
            return;
        }
        DeviceService deviceService = WAApplication.appInstance.getPlayController();
        int oldVolume = deviceItem.devInfoExt.getDlnaCurrentVolume();
        if (deviceItem.pendSlave.equals("master")) {
            List<DeviceItem> listSlave = DeviceGroupManager.getInstance().getGroupMembers(deviceItem.uuid);
            for (final DeviceItem slave : listSlave) {
                int slaveOldVolume = slave.devInfoExt.getDlnaCurrentVolume();
                slave.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
                final DeviceItem master = deviceItem;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        GroupVolumeSync.syncVolume(master, slave, volume);
                    }
                });
            }

            deviceItem.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
            if (deviceService != null) {
            	deviceService.setVolume(volume);
            }
        } else {
            if (!WAApplication.appInstance.volumeLocked) {
                deviceItem.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
                if (deviceService != null) {
                	deviceService.setVolume(volume);
                }
            }
        }
    }
    /**
     * A tick equal to or past the total resets both to 0, so a finished or inconsistent position
     * shows 00:00 with an empty bar. Example: tick 250 with total 240 gives max 0 and progress 0.
     */
    private void updateProgress(DeviceInfoExt dlna) {

        if (dlna == null) {
            return;
        }

        if (timeTotalView == null || timeTickView == null || timeSeekBar == null) {
            return;
        }
        long tick = dlna.getDlnaTickTime();
        long total = dlna.getDlnaTotalTime();

        String oldTickText = timeTickView.getText().toString();
        String oldTotalText = timeTotalView.getText().toString();

        if (tick == total) {
            tick = 0;
            total = 0;
        }

        if (tick > total) {
            tick = 0;
            total = 0;
        }
        timeTotalView.setText(DlnaPlayerStatus.getTimeTotal(total));
        timeSeekBar.setMax((int) total);
        timeTickView.setText(DlnaPlayerStatus.getTimeTick(tick));
        if (AppConfig.altLayoutNew) {
        	updateRemainingTime(tick);
        }
        if (progressUpdateEnabled) {
            int progress = timeSeekBar.getProgress();
            // The thumb moves only when it is behind or level with the reported tick, or more than
            // two ahead. Example: progress 101 with tick 100 gives delta 1 and the thumb stays;
            // progress 95 with tick 100 gives delta -5 and it moves to 100.
            int delta = (int) (progress - tick);
            if (delta <= 0 || delta > 2) {
            	timeSeekBar.setProgress((int) tick);
            }
        }
    }
    /**
     * Hides the source, favorite and playlist views when there is no track source and the medium
     * is empty, UNKNOWN or NONE. The song title and an artist line are then filled in, with empty
     * values shown as blank text.
     */
    private void updateTrackInfo(DeviceInfoExt dlna, String from) {
        if (getActivity() == null) {
            return;
        }

        if (StringUtils.isEmpty(dlna.getDlnaTrackSource()) &&
                (StringUtils.isEmpty(dlna.getDlnaPlayMedium()) ||
                        dlna.getDlnaPlayMedium().equals("UNKNOWN") || dlna
                        .getDlnaPlayMedium().equals("NONE"))) {
            sourceView.setVisibility(View.INVISIBLE);
            favoriteButton.setVisibility(View.INVISIBLE);
            playlistButton.setVisibility(View.INVISIBLE);
            if (AppConfig.altLayout) playlistButton.setEnabled(false);
        } else {
            sourceView.setVisibility(View.VISIBLE);
            favoriteButton.setVisibility(View.VISIBLE);
            playlistButton.setVisibility(View.VISIBLE);
            if (moreButton != null) moreButton.setEnabled(true);
        }
        if (AppConfig.altLayout) {
        	if (playlistButton != null) playlistButton.setVisibility(View.INVISIBLE);
        }
        if (songNameView != null) {
            String title = dlna.albumInfo.title;
            if (TextUtils.isEmpty(title)) {
                title = "";
            }
            songNameView.setText(title);
        }
        if (artistNameView != null) {
            String source = dlna.getDlnaTrackSource();
            String singer = dlna.albumInfo.artist;
            String album = dlna.albumInfo.album;

            // Album and artist are joined when both exist. Example: album "A" and artist "B" give
            // "A / B", or "A, B" under altLayoutNew. Either one alone is shown by itself.
            if (!TextUtils.isEmpty(album)) {
                if (!TextUtils.isEmpty(singer)) {
                    if (AppConfig.altLayoutNew) {
                    	singer = album + ", " + singer;
                    } else {
                    	singer = album + " / " + singer;
                    }
                } else {
                    singer = album;
                }
            }
            String text = TextUtils.isEmpty(singer) ? "" : singer;
            artistNameView.setText(text);
        }

    }
    /**
     * A worker thread that blurs one cover bitmap. A null bitmap or a detached fragment ends the
     * thread without changing the background.
     */
    class BlurTask extends Thread {
        private Bitmap source;

        BlurTask(Bitmap source) {
            this.source = source;
        }

        @TargetApi(17)
        @Override
        public void run() {
            super.run();

            if (source == null) {
                return;
            }

            if (!(getActivity() == null)) {
                Bitmap dest = BitmapBlurHelper.blur(source, getActivity());
                // The result is handed to applyBlurredBackground, which posts the view change to
                // the handler, because this runs off the UI thread.
                applyBlurredBackground(dest);
            } else {
                return;
            }

        }
    }
    /**
     * Posts the background change: a null bitmap restores the default background drawable, and any
     * other bitmap is shown directly. It returns early without a handler, background view or
     * activity.
     */
    private void applyBlurredBackground(final Bitmap dest) {
        if (getActivity() == null) {
            return;
        }
        if (handler == null || shadowView == null) {
            return;
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (dest == null) {
                        CoverLoader.load(shadowView, getActivity(), R.drawable.icon_playtrl_i_bg);
                    } else {
                        shadowView.setImageBitmap(dest);
                    }
                }
            });
            updateAlbumArt(dest);
        }
    }
    private void setBackButtonBackground(Drawable drawable) {
    	if (drawable == null) return;
    	if (backButton == null) return;
    	backButton.setBackground(drawable);
    }
    /**
     * Clears the button's text and uses a tinted back drawable as its background; the colour state
     * list is built from the theme title colour and the accent colour.
     */
    private void updateBackButton() {
    	if (backButton != null) {
            backButton.setText("");
            Drawable drawable1 = resources.getDrawable(R.drawable.play_home_back_select);
            drawable1 = SkinResources.wrapDrawable(drawable1);
            ColorStateList colorList = SkinResources.createColorStateList(getThemeColor(), ThemeColors.accentColor);
            if (colorList != null) {
                drawable1 = SkinResources.tintDrawable(drawable1, colorList);
            }
            setBackButtonBackground(drawable1);
        }
    }
    private void setModeIcon(int resIcon) {
    	setImageFromResource(resIcon, modeButton);
    }
    private void setPlayIcon(int resIcon) {
    	if (playButton != null) playButton.setBackground(null);
    	setImageFromResource(resIcon, playButton);
    }
    private void setPrevIcon(int resIcon) {
    	setImageFromResource(resIcon, previousButton);
    }
    private void setNextIcon(int resIcon) {
    	setImageFromResource(resIcon, nextButton);
    }
    /**
     * Rejects non-positive resource ids before setting the favorite drawable.
     */
    private void setFavoriteIconChecked(int resIcon, int flag) {
        if (resIcon <= 0) {
            return;
        }
        setFavoriteIcon(resIcon, flag);
    }
    private void setFavoriteIcon(int resIcon, int flag) {
        setImageFromResource(resIcon, favoriteButton);
    }
    /**
     * Loads the drawable, wraps it through SkinResources and sets it on the source view; a
     * non-positive id, missing view or missing drawable leaves the view unchanged.
     */
    private void setSourceIcon(final int resIcon) {
        if (resIcon <= 0) {
            return;
        }
        if (sourceView == null) {
            return;
        }
        Drawable drawable = resources.getDrawable(resIcon);
        if (drawable == null) {
            return;
        }
        drawable = SkinResources.wrapDrawable(drawable);
        if (drawable == null) {
            return;
        }
        if (drawable != null) {
            sourceView.setImageDrawable(drawable);
        }
    }
    /**
     * The shared icon setter: a non-positive id or a null view is ignored, and the drawable is
     * passed through SkinResources.wrapDrawable before it is set.
     */
    private void setImageFromResource(int resIcon, ImageView imageView) {
        if (resIcon <= 0) {
            return;
        }
        if (imageView == null) {
            return;
        }
        Drawable drawable = resources.getDrawable(resIcon);
        if (drawable == null) {
            return;
        }
        drawable = SkinResources.wrapDrawable(drawable);
        if (drawable == null) {
            return;
        }
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        }
    }
    /**
     * Saves the bitmap through the base class, then posts the image change; a null bitmap shows
     * the default album drawable. Nothing happens without a view or an attached activity.
     */
    private void setAlbumImage(final Bitmap bitmap, final ImageView imageView) {
        if (imageView != null && getActivity() != null) {
            saveAlbumBitmap(bitmap);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (bitmap == null) {
                        CoverLoader.load(imageView, getActivity(), R.drawable.global_album_default);
                    } else {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }
    private void setCollapseBackground(Drawable drawable) {
    	if (drawable == null) return;
        if (collapseButton == null) return;
        collapseButton.setBackground(drawable);
    }
    /**
     * Tints the collapse drawable, chosen by layout, with the same theme and accent colour pair as
     * the back button, and sets it as the background.
     */
    private void updateCollapseButton() {
        if (collapseButton != null)
        {
            int id = R.drawable.select_playcontroll_view_collapse;
            if (AppConfig.altLayout) {
            	id = R.drawable.select_playcontroll_view_collapse_muzo2;
            }
            Drawable drawable1 = resources.getDrawable(id);
            drawable1 = SkinResources.wrapDrawable(drawable1);
            ColorStateList colorList = SkinResources.createColorStateList(getThemeColor(), ThemeColors.accentColor);
            if (colorList != null) {
                drawable1 = SkinResources.tintDrawable(drawable1, colorList);
            }
            setCollapseBackground(drawable1);
        }
    }
    /**
     * Styles the time seek bar. It builds a three-layer drawable (track, secondary track and a
     * progress layer that scales horizontally from the left by level) and tags each layer with the
     * standard ids SeekBar looks up. The progress layer is white under whiteProgress or
     * altLayoutNew and red otherwise; altLayout uses a translucent white track.
     */
    private void applyVolumeBarStyle() {
    	if (timeSeekBar == null) return;
    	
        ColorDrawable bgDrawable = new ColorDrawable(resources.getColor(R.color.gray));
        ColorDrawable secBgDrawable = new ColorDrawable(resources.getColor(R.color.gray));
        ScaleDrawable pgsDrawable = null;
        if (AppConfig.whiteProgress) {
        	pgsDrawable = new ScaleDrawable(new ColorDrawable(resources.getColor(R.color.white)), Gravity.LEFT, 1f, -1);
        } else {
        	pgsDrawable = new ScaleDrawable(new ColorDrawable(Color.RED), Gravity.LEFT, 1f, -1);
        }
        
        if (AppConfig.altLayout) {
        	if (AppConfig.altLayoutNew) {
        		pgsDrawable = new ScaleDrawable(new ColorDrawable(Color.WHITE), Gravity.LEFT, 1f, -1);
        	}
        	bgDrawable = new ColorDrawable(resources.getColor(R.color.color_transwhite));
            secBgDrawable = new ColorDrawable(resources.getColor(R.color.color_transwhite));
        }
        LayerDrawable d = new LayerDrawable(new Drawable[]{bgDrawable, secBgDrawable, pgsDrawable});
        d.setId(0, android.R.id.background);
        d.setId(1, android.R.id.secondaryProgress);
        d.setId(2, android.R.id.progress);
        
        // The old bounds are copied onto the new drawable, which otherwise has empty bounds and
        // would not show until the next layout.
        Rect bounds = timeSeekBar.getProgressDrawable().getBounds();
        timeSeekBar.setProgressDrawable(d);
        timeSeekBar.getProgressDrawable().setBounds(bounds);
        ViewUtils.applyStyle(timeSeekBar);
        ViewUtils.applyStyle(collapseButton);

    }
    /**
     * Only under altLayoutNew: the more button is tinted with the icon colour, or with the
     * disabled colour while the button is disabled, and with the pressed colour when pressed.
     */
    private void updateMoreButton() {
    	if (!AppConfig.altLayoutNew) return;
    	if (moreButton == null) return;
    	Drawable drawable = WAApplication.appInstance.getResources().getDrawable(R.drawable.plyctrl_more_btn_muzo2_new);
        int color = ThemeColors.iconColor;
        int pressedColor = ThemeColors.pressedColor;
        if (!moreButton.isEnabled()) color = ThemeColors.disabledColor;
        ColorStateList colorList = SkinResources.createColorStateList(color, pressedColor);
        if (colorList != null) {
            drawable = SkinResources.tintDrawable(drawable, colorList);
        }
        moreButton.setImageDrawable(drawable);
    }
    /**
     * Picks the source icon for the track source; it returns early when there is no source view or
     * no device state.
     */
    private void updateSourceIcon(DeviceInfoExt dlna) {
        if (sourceView == null) {
            return;
        }

        if (dlna == null) {
            return;
        }
        if (dlna.isNewIHeartRadio()) {
            String album = dlna.albumInfo.album;
            if (dlna.isIHeartRadioCustom()) {
                String radioName = album + " Radio";
            }
        }
        setSourceIcon(getSourceIconRes(dlna));
    }
    /**
     * Under altLayoutNew it swaps the more-options icon, shows the remaining time instead of the
     * total, and tints the more button. It then redraws the back, collapse and volume icons for
     * every layout.
     */
    private void refreshControls() {
    	if (AppConfig.altLayoutNew) {
        	setImageFromResource(R.drawable.select_icon_playtrl_cvtlooplist_main, moreOptionsButton);
        	if (timeTotalView != null) timeTotalView.setVisibility(View.GONE);
        	if (remainingTimeView != null) remainingTimeView.setVisibility(View.VISIBLE);
        	updateMoreButton();
        }
    	updateBackButton();
        updateCollapseButton();
        setVolumeIcon(R.drawable.icon_channel_vol2);
    }
    /**
     * Builds the same three-layer drawable for the volume seek bar: a red progress layer, or white
     * under altLayoutNew, on a gray track, or a translucent white track under altLayout.
     */
    private void applyProgressBarStyle() {
    	if (volumeSeekBar == null) return;
    	
        ColorDrawable bgDrawable = new ColorDrawable(resources.getColor(R.color.gray));
        ColorDrawable secBgDrawable = new ColorDrawable(resources.getColor(R.color.gray));
        ScaleDrawable pgsDrawable = new ScaleDrawable(new ColorDrawable(Color.RED), Gravity.LEFT, 1f, -1);
        
        if (AppConfig.altLayout) {
        	if (AppConfig.altLayoutNew) {
        		pgsDrawable = new ScaleDrawable(new ColorDrawable(Color.WHITE), Gravity.LEFT, 1f, -1);
        	}
        	bgDrawable = new ColorDrawable(resources.getColor(R.color.color_transwhite));
            secBgDrawable = new ColorDrawable(resources.getColor(R.color.color_transwhite));
        }
        LayerDrawable d = new LayerDrawable(new Drawable[]{bgDrawable, secBgDrawable, pgsDrawable});
        d.setId(0, android.R.id.background);
        d.setId(1, android.R.id.secondaryProgress);
        d.setId(2, android.R.id.progress);
        
        Rect bounds = volumeSeekBar.getProgressDrawable().getBounds();
        volumeSeekBar.setProgressDrawable(d);
        volumeSeekBar.getProgressDrawable().setBounds(bounds);

    }
    /**
     * A source containing "iHeartRadio" gets the iHeartRadio icon; a null or any other source gets
     * the DLNA icon.
     */
    private int getSourceIconRes(DeviceInfoExt dlna) {

        String sourcetype = dlna.getDlnaTrackSource();
        int resId = R.drawable.icon_source_type_dlna;

        if (sourcetype == null) {
            return resId;

        } else if (sourcetype.contains("iHeartRadio")) {
            resId = R.drawable.sourcemanage_sourcehome_008_selected;

        }
        return resId;
    }
    /**
     * Maps the station type, compared case-insensitively, to a delete code. Types are checked in
     * the order LIVE, CUSTOM, PODCAST, and the first match wins. Example: "custom" becomes
     * "CUSTOM" and sends "CR". A type that matches none of them sends no request.
     */
    private void deleteStation(IHeartRadioAlbumInfo iHeartRadioAlbumInfo) {
        String stationCode = "";
        if (iHeartRadioAlbumInfo.stationType.toUpperCase().contains("LIVE")) {
            stationCode = "LR";
        } else if (iHeartRadioAlbumInfo.stationType.toUpperCase().contains("CUSTOM")) {
            stationCode = "CR";
        } else if (iHeartRadioAlbumInfo.stationType.toUpperCase().contains("PODCAST")) {
            stationCode = "CT";
        }
        if (StringUtils.isEmpty(stationCode)) {
            return;
        }
        if (favoriteDeleteCallback == null) {
            favoriteDeleteCallback = new DeleteFavoriteCallback();
        }
        IHeartRadioApi.deleteFavorite(stationCode, iHeartRadioAlbumInfo.featuredStationId, favoriteDeleteCallback);
    }
    private void setProgressUpdate(boolean update) {
        progressUpdateEnabled = update;
    }
    /**
     * Palette generation is asynchronous, and the listener paints the background with the first
     * swatch found among vibrant, dark vibrant, light vibrant and muted. It uses the accent colour
     * when none is found, then sets the shadow overlay image.
     */
    public void applyBlurBackground(Bitmap backgroundBitmap) {
        androidx.palette.graphics.Palette.from(backgroundBitmap).generate(palette -> {
            int color = -1;
            androidx.palette.graphics.Palette.Swatch swatchVibrant = palette.getVibrantSwatch();
            androidx.palette.graphics.Palette.Swatch swatchVibrantDark = palette.getDarkVibrantSwatch();
            androidx.palette.graphics.Palette.Swatch swatchVibrantLight = palette.getLightVibrantSwatch();
            androidx.palette.graphics.Palette.Swatch swatchMuted = palette.getMutedSwatch();

            // first available swatch colour, otherwise the theme colour
            if (swatchVibrant != null) {
                color = swatchVibrant.getRgb();
            } else if (swatchVibrantDark != null) {
                color = swatchVibrantDark.getRgb();
            } else if (swatchVibrantLight != null) {
                color = swatchVibrantLight.getRgb();
            } else if (swatchMuted != null) {
                color = swatchMuted.getRgb();
            }
            if (color != -1) {
                if (shadowView != null) shadowView.setBackgroundColor(color);
            } else {
                if (shadowView != null) shadowView.setBackgroundColor(ThemeColors.accentColor);
            }
            if (shadowPercentView != null) shadowPercentView.setImageResource(R.drawable.play_vew_shadow_percent);
        });
    }
    /**
     * Stores the account info keyed by the device uuid; the failure path stores null for that
     * device.
     */
    void saveUserInfo(DeviceItem item, NIHeartRadioGetUserInfoItem userInfo) {
        String uuid = item.uuid;
        IHeartRadioAccountManager.getInstance().saveUserInfo(userInfo, uuid);
    }
    /**
     * With updateIcon set, the icon is redrawn at once from the cached favorites. With updateData
     * set, up to 999 favorites are reloaded from offset 0. On success or failure the icon is
     * recomputed from the device's cached list rather than from the page passed to the callback.
     */
    void syncFavorites(final boolean updateIcon, final boolean updateData) {
        final DeviceInfoExt deviceState = getCurrentDeviceInfo();

        if (deviceState == null) {
            return;
        }

        AlbumInfo albumInfo = deviceState.albumInfo;
        if (!(albumInfo instanceof IHeartRadioAlbumInfo)) {
            return;
        }

        final IHeartRadioAlbumInfo iHeartRadioAlbumInfo = (IHeartRadioAlbumInfo) albumInfo;
        if (updateIcon) {
            List<IHeartRadioFavorite> list = IHeartRadioApi.getFavorites(deviceState.getDeviceUUID());
            boolean isFavorite = isStationFavorite(iHeartRadioAlbumInfo.featuredStationId, list);
            updateFavoriteIcon(isFavorite, true);
        }

        if (!updateData) {
            return;
        }
        IHeartRadioApi.loadFavorites(deviceState.getDeviceUUID(), 999, 0, false, new IHeartRadioApi.ItemListCallback<IHeartRadioFavorite>() {
            @Override
            public void onSuccess(List<IHeartRadioFavorite> data, boolean pageEnd) {
                List<IHeartRadioFavorite> favorites = IHeartRadioApi.getFavorites(deviceState.getDeviceUUID());
                boolean isFavorite = isStationFavorite(iHeartRadioAlbumInfo.featuredStationId, favorites);
                updateFavoriteIcon(isFavorite, true);
            }

            @Override
            public void onFailure(Throwable err) {
                List<IHeartRadioFavorite> favorites = IHeartRadioApi.getFavorites(deviceState.getDeviceUUID());
                updateFavoriteIcon(isStationFavorite(iHeartRadioAlbumInfo.featuredStationId, favorites), true);
            }
        });
    }
    /**
     * A linear search for the station id; null entries are skipped, and a null or empty list means
     * not a favorite. The id itself must not be null, because equals is called on it.
     */
    private boolean isStationFavorite(String id, List<IHeartRadioFavorite> list) {
        boolean favorited = false;
        if (list == null || list.size() == 0) {
            return favorited;
        }
        for (int i = 0; i < list.size(); i++) {
            IHeartRadioFavorite track = list.get(i);
            if (track != null && id.equals(track.stationId)) {
                return true;
            }
        }
        return favorited;
    }
    /**
     * Live stations use the add overload without a type code; custom and podcast stations pass
     * "CR" or "CT". A type matching none of them sends nothing.
     */
    private void addStation(IHeartRadioAlbumInfo iHeartRadioAlbumInfo) {
        if (favoriteAddCallback == null) {
            favoriteAddCallback = new AddFavoriteCallback();
        }
        if (iHeartRadioAlbumInfo.stationType.toUpperCase().contains("LIVE")) {
            IHeartRadioApi.addFavorite(iHeartRadioAlbumInfo.featuredStationId, favoriteAddCallback);
        } else if (iHeartRadioAlbumInfo.stationType.toUpperCase().contains("CUSTOM")) {
            IHeartRadioApi.addFavorite("CR", iHeartRadioAlbumInfo.featuredStationId, favoriteAddCallback);
        } else if (iHeartRadioAlbumInfo.stationType.toUpperCase().contains("PODCAST")) {
            IHeartRadioApi.addFavorite("CT", iHeartRadioAlbumInfo.featuredStationId, favoriteAddCallback);
        }
    }
    /**
     * Cancel only closes the dialog. Options opens the explicit-content settings fragment in the
     * vfrag container and hides the play view, which requires the host activity to be a
     * MusicContentPagersActivity.
     */
    private void showExplicitContentDialog(String title, String content, String button1, String button2) {
        ExplicitContentDialogUtil.show(getActivity(), title, content, button1, button2,
                new AlertDialog2.ConfirmDialogListener() {

                    @Override
                    public void onCancel() {
                        ExplicitContentDialogUtil.dismiss();
                    }

                    @Override
                    public void onConfirm() {
                        //Options
                        NFragExplicitContent fragnewIM = new NFragExplicitContent();
                        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragnewIM, true);
                        ((MusicContentPagersActivity) getActivity()).showPlayView(false);
                        ExplicitContentDialogUtil.dismiss();
                    }
                });

    }

    /**
     * After a delete, the toast reports the result and the favorite list is reloaded in both
     * cases, so the icon always reflects the server; only a success broadcasts that favorites
     * changed.
     */
    class DeleteFavoriteCallback extends ResultCallback {
        @Override
        public void onSuccess(Object result) {
            WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("playview_Station_deleted_from_your_Favorite_Stations"));
            syncFavorites(false, true);
            WAApplication.appInstance.sendBroadcast(new Intent("iHeartRadio Favorite changed"));
        }

        @Override
        public void onFailure(Exception e) {
            WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("playview_Delete_fail"));
            syncFavorites(false, true);
        }
    }

    /**
     * Mirrors DeleteFavoriteCallback for adds: both outcomes show a toast and reload the favorite
     * list, and only a success broadcasts the change.
     */
    class AddFavoriteCallback extends ResultCallback {
        @Override
        public void onSuccess(Object result) {
            WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("playview_Station_added_to_your_Favorite_Stations"));
            syncFavorites(false, true);
            WAApplication.appInstance.sendBroadcast(new Intent("iHeartRadio Favorite changed"));
        }

        @Override
        public void onFailure(Exception e) {
            WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("playview_Add_fail"));
            syncFavorites(false, true);
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The observer registration here is removed in onDestroy, so AlbumInfoManager updates
		// reach this fragment for its whole lifetime, not just while its view exists.
		AlbumInfoManager.getInstance().addObserver(this);
		resources = WAApplication.appInstance.getResources();
		operateMorePopup = new MoreOperateDialog(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The first call inflates the layout chosen by the layout flags (altLayoutNew only counts
		// under altLayout). Later calls reuse the kept view and detach it from its old parent
		// first, since a view can have only one parent.
		if (rootView == null) {
			int layoutId = R.layout.frag_iheartradio_play_view;
			if (AppConfig.altLayout) {
				layoutId = R.layout.frag_iheartradio_play_view_muzo2;
				if (AppConfig.altLayoutNew) {
					layoutId = R.layout.frag_iheartradio_play_view_muzo2_new;
				}
			}
			rootView = inflater.inflate(layoutId, null);
		} else {
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		}
		// These run on every onCreateView call, in this order, because bindListeners and refreshUI
		// read the view fields that findViews fills.
		findViews();
		bindListeners();
		refreshUI();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops AlbumInfoManager updates and drops the popup, which holds the activity it was
		// created with.
		AlbumInfoManager.getInstance().deleteObserver(this);
		operateMorePopup = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Broadcasts are received only while the fragment is resumed; the flag prevents
		// unregistering a receiver that was never registered.
		if (receiverRegistered) {
			getActivity().unregisterReceiver(playerReceiver);
			receiverRegistered = false;
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers for every action the receiver handles, then redraws everything, since
		// broadcasts sent while paused were missed.
		if (!receiverRegistered) {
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
			getActivity().registerReceiver(playerReceiver, filter);
			receiverRegistered = true;
		}
		updateUIAll("OnReume");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// The full redraw is delayed by 200 ms after the fragment becomes visible.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					AppLogger.debug("PLAYER-UI", "IHeartRadioPlayViewFragment setUserVisibleHint updateUIAll");
					updateUIAll("setUserVisibleHint");
				}
			}, 200);
		}

		// Any change of the visibility hint closes the volume box once the views exist.
		if (volumeBox != null) hideVolumeBox();
	}

	/**
	 * Looks up every view by id in the current layout. Views that only some layouts contain, such
	 * as the more button and the remaining-time text, are null-checked where they are used, while
	 * bindListeners uses the core controls directly.
	 */
	public void findViews() {
		this.collapseButton = (Button) rootView.findViewById(R.id.vcollapse);
		this.albumImageView = (ImageView) rootView.findViewById(R.id.vihr_img);
		this.sourceView = (ImageView) rootView.findViewById(R.id.vsource);
		this.timeBox = (RelativeLayout) rootView.findViewById(R.id.vsong_timebox);
		this.shadowView = (ImageView) rootView.findViewById(R.id.vshadow);
		this.shadowPercentView = (ImageView) rootView.findViewById(R.id.vshadow_percent);
		this.backButton = (Button) rootView.findViewById(R.id.vbtn_back);
		this.titleView = (TextView) rootView.findViewById(R.id.vtitle);
		RelativeLayout ll = (RelativeLayout) rootView.findViewById(R.id.rl_images);

		// The back button shows the app title and is hidden under altLayout.
		if (backButton != null) {
			backButton.setText(SkinResources.getString("app_title"));
			if (AppConfig.altLayout) backButton.setVisibility(View.GONE);
		}

		this.timeTickView = (TextView) rootView.findViewById(R.id.vsong_timetick);
		this.timeTotalView = (TextView) rootView.findViewById(R.id.vsong_timetotal);
		this.timeSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_time);
		this.modeButton = (ImageView) rootView.findViewById(R.id.vsong_mode);
		this.previousButton = (ImageView) rootView.findViewById(R.id.vsong_prev);
		this.playButton = (ImageView) rootView.findViewById(R.id.vsong_play);
		this.nextButton = (ImageView) rootView.findViewById(R.id.vsong_next);
		this.moreOptionsButton = (ImageView) rootView.findViewById(R.id.vsong_more);
		this.contentLayout = (LinearLayout) rootView.findViewById(R.id.vcontent);
		this.artistNameView = (TextView) rootView.findViewById(R.id.vsinger_name);
		this.songNameView = (TextView) rootView.findViewById(R.id.vsong_name);
		this.volumeBox = rootView.findViewById(R.id.vvolbox);
		this.volumeBarView = (ImageView) rootView.findViewById(R.id.vvolume_bar);
		this.volumeSeekBar = (SeekBar) rootView.findViewById(R.id.vseek_vol);
		RelativeLayout vFixedVolume = (RelativeLayout) rootView.findViewById(R.id.vfixed_volume);
		this.favoriteButton = (ImageView) rootView.findViewById(R.id.vfavorite);
		this.playlistButton = (ImageView) rootView.findViewById(R.id.vsong_list);
		this.moreButton = (ImageView) rootView.findViewById(R.id.vsong_operate_more);
		this.remainingTimeView = (TextView) rootView.findViewById(R.id.vsong_remaining_timetotal);

		if (AppConfig.altLayout) {
			if (playlistButton != null) playlistButton.setVisibility(View.INVISIBLE);
			applyVolumeBarStyle();
			applyProgressBarStyle();
		}
	}

	public void refreshUI() {
		refreshControls();
	}

	/**
	 * Attaches the shared click listener and the seek listeners. Under altLayout the volume
	 * listener is tied to the current device's uuid when a device exists.
	 */
	public void bindListeners() {
		collapseButton.setOnClickListener(clickListener);
		moreOptionsButton.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);
		playButton.setOnClickListener(clickListener);
		previousButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		contentLayout.setOnClickListener(clickListener);
		playlistButton.setOnClickListener(clickListener);
		favoriteButton.setOnClickListener(clickListener);
		titleView.setOnClickListener(clickListener);
		volumeBarView.setOnClickListener(clickListener);
		timeSeekBar.setOnSeekBarChangeListener(progressChangeListener);
		if (moreButton != null) moreButton.setOnClickListener(clickListener);

        if (AppConfig.altLayout) {
        	if (volumeSeekBar != null) {
        		if (getCurrentDevice() != null) {
        			volumeSeekBar.setOnSeekBarChangeListener(new DelayVolumeSeekListener(true, 
        					getCurrentDevice().devStatus.uuid, volumeListener));
        		} else {
        			volumeSeekBar.setOnSeekBarChangeListener(new DelayVolumeSeekListener(volumeListener));
        		}
        	}
        } else {
        	if (volumeSeekBar != null) volumeSeekBar.setOnSeekBarChangeListener(new DelayVolumeSeekListener(volumeListener));
        }
		
		setupSwipeToFinish();
		
        // The root view consumes every touch that reaches it, so taps on empty areas do not fall
        // through to views beneath the fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        volumeBox.setOnTouchListener(parentTouchListener);

        // The listener removes itself after its first call, so the cover is sized once, after the
        // image area has a real height.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustAlbumHeight();
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        
        if (AppConfig.altLayoutNew) {
            if (operateMorePopup != null) {
            	operateMorePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        if (operateMorePopup != null)
                            operateMorePopup.onDismissed();
                    }
                });
            }
        }
	}



	/**
	 * Observer callbacks can come from outside the UI thread, so each update is posted to the
	 * handler. The device state is captured when the notification arrives, and data that is not an
	 * AlbumInfoMessage is ignored.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (getActivity() == null) return;
		if (handler == null) return;
		final DeviceInfoExt deviceState = getCurrentDeviceInfo();
		if (deviceState == null) {
			return;
		}
		if (data instanceof AlbumInfoMessage) {
			AlbumInfoMessage message = (AlbumInfoMessage) data;
			MessageAlbumType type = message.getType();
			if (type.equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO)) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						updateTrackInfo(deviceState, "from onUpdate");
					}
				});
			} else if (type.equals(MessageAlbumType.TYPE_UPDATE_SEEKTIME)) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						updateProgress(deviceState);
					}
				});
			} else if (type.equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						updatePlayButton(deviceState);
					}
				});
			} else if (type.equals(MessageAlbumType.TYPE_UPDATE_VOLUME)) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						updateVolume(deviceState);
					}
				});
			} else if (type.equals(MessageAlbumType.TYPE_UPDATE_ALIAS)) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						updateTitle();
						if (getActivity() != null) {
							getActivity().sendBroadcast(new Intent("ct header alias"));
							getActivity().sendBroadcast(new Intent("bottom alias"));
						}
					}
				});
			} else if (type.equals(MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG)
					|| type.equals(MessageAlbumType.TYPE_UPDATE_COVER)) {
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						AppLogger.info("PLAYER-UI", "IHeartRadioPlayViewFragment update updateUIAll");
						updateUIAll("update");
					}
				});
			}
		}
	}

	/**
	 * With the global menu and a device that can play, the title becomes a wrap-width button with
	 * no text. Otherwise it gets a fixed width (and, outside altLayoutNew, a fixed header height)
	 * and shows the device name, or the SSID name when the device name is blank.
	 */
	private void updateTitle() {
		if (titleView == null) return;
		View headerBox = rootView.findViewById(R.id.play_view_header);
		if (AppConfig.globalMenuEnabled && hasPlayCapability()) {
			titleView.setText("");
			Drawable bgDrawable = SkinResources.getDrawable(WAApplication.appInstance, 0, "select_audioplay_playhome_005");
			if (bgDrawable != null) titleView.setBackground(bgDrawable);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
			lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			titleView.setLayoutParams(lp);
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) headerBox.getLayoutParams();
			linearParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			headerBox.setLayoutParams(linearParams);
			return;
		} else {
			titleView.setBackground(null);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
			lp.width = resources.getDimensionPixelSize(R.dimen.width_150);
			titleView.setLayoutParams(lp);
			if (!AppConfig.altLayoutNew) {
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) headerBox.getLayoutParams();
				linearParams.height = resources.getDimensionPixelSize(R.dimen.width_40);
				headerBox.setLayoutParams(linearParams);
			}
		}
		DeviceItem deviceItem = getCurrentDevice();
		if (deviceItem == null) {
			titleView.setText("");
			return;
		}
		String bottomText = deviceItem.Name;
		if (bottomText.trim().length() == 0) {
			bottomText = deviceItem.ssidName;
		}
		if (bottomText.trim().length() == 0) {
			bottomText = "";
		}
		// Under altLayoutNew the title gets a device icon and, for a group, the member count.
		// Example: two members show the name followed by "  +2" with the group icon.
		if (AppConfig.altLayoutNew) {
			Drawable iconDrawable = SkinResources.getDrawable("icon_plyctrl_device_muzo2_new_single");
			String suffixText = "";
			List<DeviceItem> groupList = DeviceGroupManager.getInstance().getGroupMembers(deviceItem.uuid);
			if (groupList != null && groupList.size() > 0) {
				suffixText = "  +" + groupList.size();
				iconDrawable = SkinResources.getDrawable("icon_plyctrl_device_muzo2_new");
			}
			// Compound drawables need explicit bounds; its minimum size is used.
			iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
			titleView.setText(bottomText + suffixText);
			titleView.setCompoundDrawablesRelative(iconDrawable, null, null, null);
		} else {
			titleView.setText(bottomText);
		}
	}

	/**
	 * Continues refreshUserInfo once the account request returns. The result is saved for the
	 * device, then either toggles the favorite (a tap) or resyncs the icon. On failure null is
	 * saved, and a toast appears only for a tap.
	 */
	class IHeartRadioUserInfoCallback extends ResultCallback {

		DeviceItem item;
		private boolean isCollected;

		public IHeartRadioUserInfoCallback(IHeartRadioPlayViewFragment parent, DeviceItem item, boolean isCollected) {
			super();
			this.item = item;
			this.isCollected = isCollected;
		}

		@Override
		public void onSuccess(Object result) {
			saveUserInfo(item, (NIHeartRadioGetUserInfoItem) result);
			if (isCollected) {
				toggleFavorite();
			} else {
				syncFavorites(true, true);
			}
		}

		@Override
		public void onFailure(Exception e) {
			saveUserInfo(item, null);
			if (isCollected) {
				WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("playview_Login_Failed"));
			}
		}

	}

	/**
	 * When playback is not new iHeartRadio and legacy redirect is on, control moves to another
	 * play view and nothing is drawn here. Order matters: updateButtonStates disables the favorite
	 * button before refreshFavoriteState enables it again, and updateMoreButton runs last so its
	 * tint follows the enabled state set by updateTrackInfo.
	 */
	private void updateUIAll(String from) {
		if (getActivity() == null) {
			return;
		}
		DeviceInfoExt deviceState = getCurrentDeviceInfo();
		if (deviceState == null) {
			return;
		}
		if (!deviceState.isNewIHeartRadio() && AppConfig.redirectLegacyIHeartRadio) {
			AppLogger.info("BasePlayView", currentClassName + " updateUIAll is not NewIHeartRadio  " + from);
			FragMenuContentCT.showPlayControlFor(getActivity(), deviceState);
			return;
		}
		updateTitle();
		updateTrackInfo(deviceState, "onResume");
		updateProgress(deviceState);
		updateVolume(deviceState);
		updateButtonStates(deviceState);
		updateSourceIcon(deviceState);
		updatePlayButton(deviceState);
		updateCover(deviceState);
		updatePlayMode(deviceState);
		refreshFavoriteState(deviceState);
		updateSeekBarState(deviceState);
		DeviceItem master = WAApplication.appInstance.currentDevice;
		updateMoreButton();
	}
    /**
     * Live stations hide the time row. Custom radio shows it but disables the bar and hides its
     * thumb (alpha 0), and all other playback gets a draggable bar. It runs after
     * updateButtonStates and overrides the enabled state set there.
     */
    private void updateSeekBarState(DeviceInfoExt dlna) {
        if (dlna.isIHeartRadioLive()) {
            timeBox.setVisibility(View.INVISIBLE);
        } else if (dlna.isIHeartRadioCustom()) {
            timeBox.setVisibility(View.VISIBLE);
            timeSeekBar.setEnabled(false);
            timeSeekBar.getThumb().setAlpha(0);
        } else {
            timeBox.setVisibility(View.VISIBLE);
            timeSeekBar.setEnabled(true);
            timeSeekBar.getThumb().setAlpha(255);
        }
        ViewUtils.applyStyle(timeSeekBar);
        ViewUtils.applyStyle(collapseButton);
    }
    /**
     * When title, artist and album are all empty, the default cover is shown and the saved bitmap
     * is cleared; otherwise the album art URI is loaded.
     */
    private void updateCover(DeviceInfoExt dlna) {
        if (TextUtils.isEmpty(dlna.albumInfo.title) &&
                TextUtils.isEmpty(dlna.albumInfo.artist) &&
                TextUtils.isEmpty(dlna.albumInfo.album)
                ) {

            showDefaultCover();

            saveAlbumBitmap((Bitmap) null);
            return;
        }

        String path = dlna.albumInfo.albumArtURI;
        loadAlbumArt(path);
    }
	/**
	 * Maps the play status to an icon. STOPPED, PAUSED_PLAYBACK, empty and unknown statuses show
	 * the paused icon; PLAYING shows a live or standard icon. Under altLayout the padding is reset
	 * first, because the TRANSITIONING state adds padding. An empty status returns before the
	 * previous and next icons are redrawn.
	 */
	private void updatePlayButton(DeviceInfoExt dlna) {
		if (AppConfig.altLayout) {
        	playButton.setPadding(0, 0, 0, 0);
        }
		if (dlna != null && playButton != null) {
			String status = dlna.getDlnaPlayStatus();

			if (status == null || status.length() <= 0) {
				if (AppConfig.altLayout) {
					setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_muzo2);
				} else {
					setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
				}
				return;
			}

			if (AppConfig.altLayout) {
	        	playButton.setPadding(0, 0, 0, 0);
	        }
			if (status.equals("STOPPED")) {
				if (AppConfig.altLayout) {
					setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_muzo2);
				} else {
					setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
				}
			} else if (status.equals("PLAYING")) {
				if (dlna.isIHeartRadioLive()) {
					if (AppConfig.altLayout) {
						setPlayIcon(R.drawable.select_icon_playctrl_niheartradio_cvtplay_muzo2);
					} else {
						setPlayIcon(R.drawable.select_icon_playctrl_niheartradio_cvtplay);
					}
				} else {
					if (AppConfig.altLayout) {
						setPlayIcon(R.drawable.select_icon_playtrl_cvtplay_muzo2);
					} else {
						setPlayIcon(R.drawable.select_icon_playtrl_cvtplay);
					}	
				}
			} else if (status.equals("PAUSED_PLAYBACK")) {
				if (AppConfig.altLayout) {
					setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_muzo2);
				} else {
					setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
				}
			} else if (status.equals("TRANSITIONING")) {
				// TRANSITIONING plays a frame animation on the button instead of a static icon; a
				// later setPlayIcon clears the background set here.
				if (AppConfig.altLayout) {
					int padding = WAApplication.appInstance.getResources().getDimensionPixelSize(R.dimen.width_12);
		        	playButton.setPadding(padding, padding, padding, padding);
		        	playButton.setBackgroundResource(R.drawable.icon_play_transitioning_muzo2);
		        	AnimationUtils2.playFrameAnimation(R.drawable.play_transitioning_muzo2, playButton);
				} else {
					AnimationUtils2.playFrameAnimation(R.drawable.play_transitioning, playButton);
					playButton.setBackgroundResource(R.drawable.shape_play_transitioning_bg);
				}
			} else {
				if (AppConfig.altLayout) {
					setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_muzo2);
				} else {
					setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
				}
			}
			if (AppConfig.altLayout) {
				setPrevIcon(R.drawable.select_icon_playtrl_cvtprev_muzo2);
			} else {
				setPrevIcon(R.drawable.select_icon_playtrl_cvtprev);
			}
			updateNextButton(dlna);
		} else {
			if (AppConfig.altLayout) {
				setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_muzo2);
			} else {
				setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
			}
		}
	}
}
