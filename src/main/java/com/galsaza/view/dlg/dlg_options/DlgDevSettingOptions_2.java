/*
 * Builds and runs a device settings menu shown as a full-window popup. The outer class turns
 * string-array entries and device capability checks into a list of option items, and the nested
 * DlgOptions popup renders them in a ListView with a device-name header and a back footer. Each
 * item has a type, which picks the screen or action opened on tap, and a status: 1 is active, 2 is
 * shown but ignored on tap, 3 is hidden. show() pushes the items, opens the popup, registers with
 * EventBus and queries EQ and operation state, and the dismiss listener unregisters again. Device
 * replies arriving as bus events or callbacks change item statuses and re-push the list on the
 * main thread, while the popup keeps a sleep-timer countdown in step with the device.
 */
package com.galsaza.view.dlg.dlg_options;

import com.galsaza.service.DeviceManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.zentalia.setup.RenameActivity;
import com.voice.alexa.login.AlexaCallback;
import com.voice.alexa.login.AlexaLoginManager;
import com.module.device.mcu.MCUInfoParamEvent;
import com.views.view.seekbar.rbalarm.AlarmRangeBar;
import com.galsaza.R;
import com.galsaza.action.DeviceActions;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.skin.SkinChangeMessage;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.model.capability.DeviceCapability;
import com.galsaza.model.capability.DeviceCapabilityChecker;
import com.galsaza.utils.ProjectUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.view.alarm.AlarmSettingMainActivity;
import com.galsaza.view.alarm.AlarmSettingTimeActivity;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesdevcenter.BassTrebleActivity;
import com.galsaza.view.pagesdevcenter.ChangeColorActivity;
import com.galsaza.view.pagesdevcenter.DeviceContentActivity;
import com.galsaza.view.pagesdevcenter.DeviceMuzo2PresetContentActivity;
import com.galsaza.view.pagesdevcenter.LineOutLevelActivity;
import com.galsaza.view.pagesdevcenter.ShutdownDeviceActivity;
import com.galsaza.view.pagesdevcenter.VolumeLimitActivity;
import com.galsaza.view.pagesdevcenter.WiFiStrengthActivity;
import com.galsaza.view.pagesdevcenter.equalizersettings.command.EqualizerCommand;
import com.galsaza.view.pagesdevcenter.equalizersettings.model.MCUCmdCallbackStatus;
import com.galsaza.view.pagesdevcenter.iotlightsetting.homenetwerks.HomeNetworksResponse;
import com.galsaza.view.pagesdevcenter.sync_audio_settings.SyncAudioActivity;
import com.galsaza.view.pagesdevconfig.AboutDeviceActivity;
import com.galsaza.view.pagesdevconfig.bt_transmitter.BTSpeakersSettingActivity;
import com.galsaza.view.pagesdevconfig.bt_transmitter.api.BTApi;
import com.galsaza.view.pagesdevconfig.bt_transmitter.api.BTApiImpl;
import com.galsaza.view.pagesdevconfig.bt_transmitter.api.BTCallback;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.util.BTDeviceUtils;
import com.galsaza.view.pagesdevconfig.bt_transmitter.util.BTTransmitterLog;
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.galsaza.view.pagesmsccontent.RUDY_ViewPagerCompat;
import com.galsaza.view.pagesmsccontent.amazon.AlexaSettingsActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.ThemeColors;

import com.zalsabex.SkinResources;
import com.device.net.channel.DeviceChannel;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DeviceServiceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements AlexaCallback so that openAlexaAuth can hand this object to the login manager and
 * turn each login outcome into a launch of the link-device screen.
 */
public class DlgDevSettingOptions_2 implements AlexaCallback {
	///////////////////////Inner classes////////////////////////
	public interface SettingListener{
		/**
		 * The key is an item type, and the meaning of status depends on it: for "sleep_timer" it
		 * is a number of minutes, and for the toggle types 1 means on and any other value means
		 * off.
		 */
		public void onSettingChanged(String key, int status);
	}

	/**
	 * Popup that owns the list view, the adapter, the sleep countdown and the handler used to move
	 * device callbacks onto the UI thread; it watches an Observable for skin-change messages.
	 */
	public static class DlgOptions extends PopupWindow
			implements Observer {
		Context context = null;
		private View contentView = null;
		private ListView listView = null;
		private View headerView = null;
		private View cancelItemView = null;
		/**
		 * Bound to the looper of the thread that builds the popup, so every runnable posted here
		 * touches views on that thread.
		 */
		protected Handler handler  = new Handler();
		LinearLayout popLayout;

		// Countdown shown in the shutdown timer item.
		SleepCountdown countDownTimer = null;
		DlgSettingOptionsAdapter adapter;

		/**
		 * Turns a range-bar position into a sleep time by reading the matching timer option text
		 * and keeping only its digits.
		 */
		AlarmRangeBar.OnRangeSelectListener rangeListener = new AlarmRangeBar.OnRangeSelectListener() {
			@Override
			public void onRangeSelected(AlarmRangeBar rangeBar, int position) {
				int sleepTime = 0;
				int selected = position;

				// Non-digit characters are dropped, so an option text such as "15 Min" yields "15"
				// and a sleep time of 15 minutes.
				String item = getAdapter().getTimerOptions().get(selected);
				String minuteStr = "";
				for (int index = 0; index < item.length(); ++index) {
					char c = item.charAt(index);
					if (c >= '0' && c <= '9') {
						minuteStr += String.valueOf(c);
					}
				}
				// The digits are read as minutes; startSleepTimer multiplies by 60 before sending.
				sleepTime = Integer.parseInt(minuteStr);

				startSleepTimer(sleepTime);
			}

			@Override
			public void onRangeChanged(AlarmRangeBar t, int i) {}
		};

		/**
		 * Receives toggle and timer changes from the adapter and sends each one to the current
		 * device, either as an HTTP action or as a raw command on the device channel.
		 */
		SettingListener settingListener = new SettingListener() {
			@Override
			public void onSettingChanged(String type, int status) {
				if (type.equals("sleep_timer")) {
					startSleepTimer(status);
				} else if (type.equals("beep_setting")) {
					// Only status 1 enables prompts; every other value disables them.
					boolean enable = (status == 1) ? true : false;
					DeviceActions.setPromptStatus(enable, WAApplication.appInstance.currentDevice, new ResultCallback() {
						@Override
						public void onSuccess(Object result) {
							super.onSuccess(result);

							// The cached prompt_status is only changed after the device confirms,
							// so a failed request leaves the stored state as it was.
							if (status == 1) {
								WAApplication.appInstance.currentDevice.devStatus.prompt_status = 1;
							} else {
								WAApplication.appInstance.currentDevice.devStatus.prompt_status = 0;
							}

							String str = "SetPromptStatus success: ";
							if (result instanceof ResponseData) {
								str += ((ResponseData) result).body;
							}
							AppLogger.info("MUZO-UI", str);
						}

						@Override
						public void onFailure(Exception e) {
							super.onFailure(e);

							String str = "SetPromptStatus faile: " + e.getLocalizedMessage();
							AppLogger.info("Device-Setting", str);
						}
					});
				} else if (type.equals("indicatorlight")) {
					// The indicator-light and EQ-sync branches need a live device service and
					// channel; when either is missing the change is dropped without any message.
					DeviceService ds = DeviceServiceManager.getInstance().getService(WAApplication.appInstance.currentDevice.uuid);
					if (ds == null) {
						return;
					}

					DeviceChannel ch = ds.getChannel();
					if (ch == null) {
						return;
					}

					String cmd;
					// Status 1 chooses one command suffix and any other status the other, both
					// sent under the same prefix that onEQStatusChanged matches for this item.
					if (status == 1) {
						cmd = "MCU+PAS+SL" + "CON" + "&";
					} else {
						cmd = "MCU+PAS+SL" + "COF" + "&";
					}

					// The cached value is written before sending and is not rolled back, because
					// the channel send gives no result here.
					WAApplication.appInstance.currentDevice.devStatus.indicator_light = status;
					ch.send(cmd);
				} else if (type.equals("eqsync")) {
					DeviceService ds = DeviceServiceManager.getInstance().getService(WAApplication.appInstance.currentDevice.uuid);
					if (ds == null) {
						return;
					}

					DeviceChannel ch = ds.getChannel();
					if (ch == null) {
						return;
					}

					String cmd;
					// Same pattern as the indicator light: status 1 chooses one suffix, every
					// other value the second, under the prefix onEQStatusChanged matches for EQ
					// sync.
					if (status == 1) {
						cmd = "MCU+PAS+AT" + "O" + "&";
					} else {
						cmd = "MCU+PAS+AT" + "N" + "&";
					}

					WAApplication.appInstance.currentDevice.devStatus.eq_sync = status;
					ch.send(cmd);
				}
			}
		};

		/**
		 * Counts down the remaining sleep time with a one-second interval and forwards each step
		 * to updateCountdown, which redraws the timer text.
		 */
		class SleepCountdown extends CountDownTimer {
			public SleepCountdown(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);
			}

			@Override
			public void onFinish() {
				updateCountdown(0);
			}

			@Override
			public void onTick(long millisUntilFinished) {
				// Milliseconds are cut to whole seconds, so 4999 ms shows as 4 seconds.
				updateCountdown((int)(millisUntilFinished / 1000));
			}
		}

		public static interface ItemClickListener
		{
			public void onItemSelected(int pos, List<DlgPopupOptionsItemBase> items);
		}

		public class LineOutLevelReciver extends BroadcastReceiver {
			DlgOptions options;

			@Override
			public void onReceive(Context context, Intent intent) {
				options.notifyDataChanged();
			}
		}


		private ItemClickListener itemClickListener = null;

		/**
		 * Order matters: the content view must be inflated and set before initViews looks up its
		 * children, and bindItemClick needs the list view that initViews assigns.
		 */
		public DlgOptions(Context c) {
			super(c);
			context = c;
			contentView = LayoutInflater.from(c).inflate(
					(R.layout.dlg_setting_options_2), null);

			setContentView(contentView);

			initViews();

			bindItemClick();

			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

			setOutsideTouchable(false);
			setFocusable(true);
			// -1 is opaque white as an ARGB int; it is the default background that the
			// custom-theme branch below may replace.
			ColorDrawable dw = new ColorDrawable(-1);
			setBackgroundDrawable(dw);
			// With a custom theme the background is either a plain theme color or a launch image,
			// and a null drawable keeps the white default.
			if (AppConfig.customTheme) {
				Drawable drawable;
				if (AppConfig.plainLaunchBackground) {
					drawable = new ColorDrawable(ThemeColors.contentBgColor);
				} else {
					drawable = WAApplication.resourcesHolder.getDrawable(R.drawable.launchflow_launchimage_001_an);
				}
				if (drawable!=null) {
					setBackgroundDrawable(drawable);
				}
			}
			setAnimationStyle(R.style.dlg_favorite_anim_style);
		}

		/**
		 * Returns an empty string when no device is selected; in the custom-theme branch the
		 * string concatenation always produces text, turning a null Name into the literal "null".
		 */
		private String getDeviceName() {
			DeviceItem device = WAApplication.appInstance.currentDevice;
			String name = "";
			if (device != null) {
				if (AppConfig.customTheme) {
					name = ""+device.Name;
				}else {
					name = device.Name;
				}
			}

			return name;
		}

		/**
		 * Asks the device for its remaining shutdown time and, when it is running, shows it and
		 * starts a local countdown; devices lacking the timer capability and slave devices are
		 * skipped before any request.
		 */
		private void fetchTimerStatus() {
			DeviceItem device = WAApplication.appInstance.currentDevice;
			if (device == null) return;

			// Determines whether a sleep timer is supported.
			DeviceProperty dev = device.devStatus;
			int streams = dev.streams;
			int plm = dev.plm_support;
			int capability = dev.capability;
			// The three status fields are packed into one capability object and checked against
			// the feature number the timer needs; when it is absent, no loading indicator is
			// shown.
			if (!DeviceCapabilityChecker.isSupported(new DeviceCapability(capability, plm, streams), 22)) return;

			// Slave devices are skipped.
			if (device.pendSlave.equals("slave")) return;

			// Fetch sleep timer status.
			WAApplication.appInstance.showLoading((Activity)context, true, SkinResources.getString("devicelist_Please_wait"));

			// The loading indicator is hidden on both success and failure before any parsing, so a
			// malformed reply cannot leave it visible.
			DeviceActions.getShutdownTimer(device, new DeviceActions.TimerCallback() {
				@Override
				public void onFailure(Throwable e) {
					WAApplication.appInstance.showLoading((Activity)context, false, null);
				}

				@Override
				public void onSuccess(final String result) {
					WAApplication.appInstance.showLoading((Activity) context, false, null);

					// Results are moved onto the handler's thread because the adapter views may
					// only be changed there.
					if (handler == null) {
						return;
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							DlgSettingOptionsAdapter adapter = getAdapter();
							int seconds = 0;
							if (adapter == null) {
								return ;
							}
							try {
								// The reply is expected to be a plain number of seconds; anything
								// else ends the update without touching the views.
								seconds = Integer.parseInt(result.toString());
							} catch (NumberFormatException e) {
								return ;
							}

							final TextView timerText = adapter.getTimerText();
							final Switch timerSwitch = adapter.getTimerSwitch();
							final AlarmRangeBar rangeBar = adapter.getRangeBar();
							final int remainingSeconds = seconds;

							// This nested post runs after the current runnable returns, so the
							// countdown below is created and started before the text and switch
							// are updated.
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (timerText != null)
									{
										// A positive value resets the range bar thumb to index 0,
										// shows the time and checks the switch; zero or less
										// clears the text and stops any running countdown.
										if (remainingSeconds > 0) {
											if (rangeBar != null) {
												rangeBar.setThumbIndices(0);
											}
											timerText.setText(formatTime(remainingSeconds));
											if (timerSwitch != null)
												timerSwitch.setChecked(true);
										} else {
											timerText.setText("");

											if (countDownTimer != null) {
												countDownTimer.cancel();
												countDownTimer = null;
											}
											return;
										}
									}
								}
							});

							// Any earlier countdown is cancelled first so only one timer ever
							// calls updateCountdown.
							if (countDownTimer != null) {
								countDownTimer.cancel();
								countDownTimer = null;
							}
							// Seconds become milliseconds for CountDownTimer; for example 900
							// remaining seconds give 900000 ms with a 1000 ms tick.
							countDownTimer = new SleepCountdown(remainingSeconds * 1000, 1000);
							countDownTimer.start();
						}
					});

				}
			});
		}

		/**
		 * Finds the list and layout, builds the back footer and device-name header, applies theme
		 * and layout flags, then attaches the adapter last.
		 */
		private void initViews()
		{
			listView = (ListView) contentView.findViewById(R.id.vlist);
			popLayout = (LinearLayout) contentView.findViewById(R.id.pop_layout);

			cancelItemView = LayoutInflater.from(context).inflate(R.layout.item_cancel_layout, null);

			TextView cancelText = cancelItemView.findViewById(R.id.vtitle);
			cancelText.setText(SkinResources.capitalize(SkinResources.getString("devicelist_BACK")));
			cancelText.setEnabled(false);
			cancelText.setTextColor(context.getResources().getColor(R.color.black));

			if (AppConfig.customTheme) {
				listView.setSelector(R.drawable.transparent);
				listView.setDivider(new ColorDrawable(WAApplication.appInstance.getResources().getColor(R.color.color_9B9B9B)));
				listView.setDividerHeight(1);
			}
			// In full-screen mode the popup layout is stretched to the parent height.
			if (AppConfig.fullScreenOptions) {
				if (popLayout!=null) {
					RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) popLayout.getLayoutParams();
					rp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
					popLayout.setLayoutParams(rp);
				}
			}
			headerView = LayoutInflater.from(context).inflate(
					(R.layout.item_devicename_layout), null);

			TextView nameText = (TextView) headerView
					.findViewById(R.id.vname);

			String name = getDeviceName();
			nameText.setText(name);
			if (AppConfig.fullScreenOptions) {
				RelativeLayout rl_back = (RelativeLayout) headerView
						.findViewById(R.id.rl_back);
				if (rl_back!=null) {
					rl_back.setVisibility(View.VISIBLE);
				}
				RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) nameText.getLayoutParams();
				rp.addRule(RelativeLayout.CENTER_IN_PARENT);
				int w = (int)WAApplication.resourcesHolder.getDimension(R.dimen.width_10);
				nameText.setPadding(w, 0, 0, 0);
				nameText.setLayoutParams(rp);
				nameText.setText(name);
				nameText.setTextColor(ThemeColors.titleColor);

				// Full-screen mode uses the header's back control to close the popup, so the
				// footer back row is hidden.
				cancelItemView.setVisibility(View.GONE);
				View backView = headerView
						.findViewById(R.id.vback);
				if (backView!=null) {
					backView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							DlgOptions.this.dismiss();
						}
					});
				}
				if (headerView!=null){
					headerView.setBackgroundColor(ThemeColors.headerBgColor);
					if (AppConfig.customTheme) {
						headerView.setBackgroundColor(ThemeColors.headerBgColor);
					}
				}
				// icon selector
				int colorNormal = ThemeColors.iconColor;
				int colorFocused = ThemeColors.iconPressedColor;
				Drawable drawSelec = WAApplication.appInstance.getResources().getDrawable(R.drawable.select_icon_menu_back);
				ColorStateList csl = SkinResources.createColorStateList(colorNormal, colorFocused);
				Drawable drawable = SkinResources.wrapDrawable(drawSelec);
				if (drawable != null) {
					backView.setBackground(SkinResources.tintDrawable(drawable, csl));
				}
			}

            // A compact header gives the back area a fixed width and places the name to its right,
            // left aligned.
            if (AppConfig.compactBackHeader) {
				RelativeLayout rl_back = (RelativeLayout) headerView
						.findViewById(R.id.rl_back);
				if (rl_back!=null) {
					rl_back.getLayoutParams().width = (int)WAApplication.resourcesHolder.getDimension(R.dimen.width_40);
					rl_back.setMinimumWidth((int)WAApplication.resourcesHolder.getDimension(R.dimen.width_40));
					rl_back.setVisibility(View.VISIBLE);
				}
				RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) nameText.getLayoutParams();
				rp.addRule(RelativeLayout.RIGHT_OF, R.id.rl_back);
				int w = (int)WAApplication.resourcesHolder.getDimension(R.dimen.width_1);
				nameText.setPadding(w, 0, 0, 0);
				nameText.setLayoutParams(rp);
				nameText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            }

			// The header is added as non-selectable, so taps on it raise no item click, and the
			// footer is compared by view identity in bindItemClick.
			listView.addHeaderView(headerView, null, false);
			listView.addFooterView(cancelItemView);

			// Because a header and footer exist, the ListView wraps this adapter in a
			// HeaderViewListAdapter, which getAdapter unwraps.
			listView.setAdapter(createAdapter());
		}

		private void releaseAdapter() {
			if (adapter != null)
			{
				adapter.release();
				throw null;
			}
		}

		@Override
		public void dismiss() {
			if (countDownTimer != null) {
				countDownTimer.cancel();
				countDownTimer = null;
			}
			releaseAdapter();

			super.dismiss();
		}

		@Override
		public void showAtLocation(View parent, int gravity, int x, int y) {
			super.showAtLocation(parent, gravity, x, y);
			fetchTimerStatus();
		}

		@Override
		public void update(Observable observable, Object data) {
			if (data instanceof SkinChangeMessage)
			{
				onSkinChanged();
			}
		}

		public void onSkinChanged() {
		}

		/**
		 * Routes a tap on the footer to dismiss and every other tap to the item listener, with the
		 * list position turned into an index into the adapter's items.
		 */
		private void bindItemClick()
		{
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> attached, View view,
										int positon, long itemId) {
					DlgSettingOptionsAdapter adapter = getAdapter();
					if (adapter == null) return;

					// The footer back row is recognised by view identity, because its position
					// lies past the adapter's items.
					if (view == cancelItemView) {
						DlgOptions.this.dismiss();
					} else {
						if ( itemClickListener!= null)
						{
							// List positions count header rows; with one header, tapping the first
							// item gives position 1 and index 0, while a header tap would give a
							// negative index and is ignored.
							int adjustedPos = positon - listView.getHeaderViewsCount();
							if ( adjustedPos >= 0 )
							{
								itemClickListener.onItemSelected(adjustedPos, adapter.getItems());
							}
						}
					}
				}

			});
		}

		/**
		 * Builds a fresh adapter wired to this popup's range, setting and seek-bar listeners,
		 * together with the map of sleep-timer option labels.
		 */
		private DlgSettingOptionsAdapter createAdapter() {
			DlgSettingOptionsAdapter adapter = new DlgSettingOptionsAdapter(context,listView);
			adapter.setRangeListener(rangeListener);
			adapter.setSettingListener(settingListener);
			SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					seekBar.getProgress();
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				}
			};
			adapter.setSeekBarListener(seekListener);
			// The first entry of the shutdown string array is skipped; each following entry is a
			// resource key whose text plus the localized minute label is stored under its
			// position, starting at 0.
			HashMap<Integer,String> timerMap = new HashMap<Integer,String>();
			String[] shutdownTimers = SkinResources.getStringArray("devicemanage_devicehome_shutdown");
			int length = shutdownTimers.length - 1;
			String[] shutdownTimerIndexes = new String[length];
			System.arraycopy(shutdownTimers, 1, shutdownTimerIndexes, 0, 5);
			for(int i = 0; i<length; i++){
				timerMap.put(i, SkinResources.getString(shutdownTimerIndexes[i])+ SkinResources.getString("devicelist_Min"));
			}
			adapter.setTimerMap(timerMap);

			return adapter;
		}
		/**
		 * Returns the adapter set by createAdapter, unwrapping the header/footer wrapper the list
		 * view puts around it, or null before the list view exists.
		 */
		final DlgSettingOptionsAdapter getAdapter()
		{
			DlgSettingOptionsAdapter adapter;

			if ( listView ==null)
			{
				return null;
			}
			else
			{
				if ( listView.getAdapter() instanceof HeaderViewListAdapter)
				{
					adapter = (DlgSettingOptionsAdapter) ((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter();
				}
				else
				{
					adapter = (DlgSettingOptionsAdapter) listView.getAdapter();
				}
			}

			return adapter;
		}

		// Updates the device name shown in the header
		public void refreshDeviceName(){
			TextView nameText = (TextView)headerView.findViewById(R.id.vname);
			nameText.setText(getDeviceName());
		}
		/**
		 * Replaces the adapter's items and asks the list to redraw; does nothing when no adapter
		 * is attached yet.
		 */
		@SuppressWarnings("unchecked")
		private void updateItems(List<DlgPopupOptionsItemBase> items)
		{
			DlgSettingOptionsAdapter adapter =  getAdapter();
			if (adapter ==null)
			{
				return;
			}

			adapter.setItems(items);
			adapter.notifyDataSetChanged();
		}

		// Shows every item whose status is not hidden (3)
		public void setItems(List<DlgPopupOptionsItemBase> its)
		{
			// A new list is built, so the caller's list keeps all its items, including hidden
			// ones, and can be re-filtered after its statuses change.
			List<DlgPopupOptionsItemBase> items = new ArrayList<>();
			for (DlgPopupOptionsItemBase item : its) {
				if (item.status != 3) {
					items.add(item);
				}
			}
			updateItems(items);
		}

		/**
		 * Redraws the rows from the adapter's current items without replacing them.
		 */
		public void notifyDataChanged()
		{
			DlgSettingOptionsAdapter adapter =  getAdapter();
			if (adapter ==null)
			{
				return;
			}
			adapter.notifyDataSetChanged();
		}

		public void setItemClickListener(ItemClickListener itemClickListener )
		{
			this.itemClickListener = itemClickListener;
		}

		/**
		 * Splits a count of seconds into hours, minutes and seconds and pads each part to two
		 * digits; hours appear only when above zero, for example 3725 gives "01:02:05" and 65
		 * gives "01:05".
		 */
		private String formatTime(long seconds)
		{
			String timeStr = "";
			long hours = 0;
			long minutes = 0;
			long sec = 0;
			long time = seconds;

			//Use format hh:mm:ss
			hours = time / 3600;
			time -= (hours * 3600);
			minutes = time / 60;
			time -= (minutes * 60);
			sec = time;

			if (hours > 0)
			{
				timeStr = (hours < 10 ? "0" : "") + hours + ":" ;
				timeStr += (minutes < 10 ? "0" : "") + minutes + ":" ;
				timeStr += (sec < 10 ? "0" : "") + sec ;
			}
			else
			{
				timeStr = (minutes < 10 ? "0" : "") + minutes + ":" ;
				timeStr += (sec < 10 ? "0" : "") + sec ;
			}

			return timeStr;
		}

		/**
		 * Sends a shutdown delay to the current device and, on confirmation, shows the time and
		 * restarts the local countdown; a sleep time of 0 clears the timer display.
		 */
		private void startSleepTimer(int sleepTime) {
			WAApplication app = WAApplication.appInstance;
			DeviceItem dev = WAApplication.appInstance.currentDevice;
			if (dev == null) {
				return;
			}

			app.showLoading((Activity) context, true, SkinResources.getString("devicelist_Please_wait"));
			if (handler == null)
				return;
			// Hides the loading indicator after 15 seconds whatever happens, so it disappears even
			// if the device callback never arrives.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					WAApplication.appInstance.showLoading((Activity) context, false, null);
				}
			}, 15 * 1000);

			// Minutes become seconds for the device, for example 15 minutes gives 900.
			final int seconds = sleepTime * 60;

			DeviceActions.makeDeviceShutdownAt(dev, seconds, new DeviceActions.TimerCallback() {
				@Override
				public void onFailure(Throwable e) {
					AppLogger.info("MUZO-UI", "set timer makeDeviceShutdownAt failure = " + seconds);
					if (handler == null)
						return;

					handler.post(new Runnable() {
						@Override
						public void run() {
							WAApplication.appInstance.showLoading((Activity) context, false, null);
							String msg = SkinResources.getString("devicelist_Set_fail");
							WAApplication.appInstance.showToast((Activity) context, true, msg);
						}
					});
				}

				@Override
				public void onSuccess(String result) {
					// The reply counts as success only when it contains "ok" in any letter case;
					// any other reply is passed on to onFailure as the message of a new exception,
					// which shows the failure toast.
					if (!result.toLowerCase().contains("ok"))
					{
						onFailure(new Exception(result));
						return;
					}

					if (handler == null) {
						WAApplication.appInstance.showLoading((Activity) context, false, null);
						return;
					}

					handler.post(new Runnable() {
						@Override
						public void run() {
							WAApplication.appInstance.showLoading((Activity) context, false, null);

							DlgSettingOptionsAdapter adapter = getAdapter();
							if (adapter == null) {
								return ;
							}

							final TextView timerText = adapter.getTimerText();
							final Switch timerSwitch = adapter.getTimerSwitch();
							final AlarmRangeBar rangeBar = adapter.getRangeBar();
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (timerText != null) {
										// Zero or fewer seconds means the timer was switched off:
										// the text is cleared, the countdown stopped and the range
										// bar reset to index 0.
										if (seconds <= 0) {
											timerText.setText("");

											if (countDownTimer != null) {
												countDownTimer.cancel();
												countDownTimer = null;
											}
											if (rangeBar != null) {
												rangeBar.setThumbIndices(0);
											}
											return;
										}
										if (timerSwitch != null)
											timerSwitch.setChecked(true);
										timerText.setText(formatTime(seconds));
									}

									if (countDownTimer != null) {
										countDownTimer.cancel();
										countDownTimer = null;
									}
									// The countdown restarts from the confirmed delay, replacing
									// any earlier one.
									countDownTimer = new SleepCountdown(seconds * 1000, 1000);
									countDownTimer.start();
								}
							});
						}
					});
				}
			});
		}

		/**
		 * Formats the remaining time on the calling thread and applies it to the timer text on the
		 * handler's thread; zero or less clears the text instead.
		 */
		private void updateCountdown(int remainingSeconds) {
			if (handler == null)
				return;
			final String timeStr = formatTime(remainingSeconds);
			final int seconds = remainingSeconds;

			handler.post(new Runnable() {
				@Override
				public void run() {
					DlgSettingOptionsAdapter adapter = getAdapter();
					if (adapter == null) {
						return ;
					}

					TextView timerText = adapter.getTimerText();
					adapter.getTimerSwitch();

					if (timerText != null) {
						if (seconds <= 0) {
							timerText.setText("");
						} else {
							timerText.setText(timeStr);
						}
					}
				}
			});
		}
	}
	///////////////////////Inner classes////////////////////////
	
	public DlgOptions optionsDialog = null;
	
	/**
	 * Used both to start activities and, cast to Activity, to show loading indicators and toasts,
	 * so it is expected to be an Activity.
	 */
	private Context context = null;
	private DeviceItem device;
	/**
	 * Master list of all menu items including hidden ones; status changes are made here and only
	 * reach the screen through optionsDialog.setItems.
	 */
	private List<DlgPopupOptionsItemBase> items = new ArrayList<DlgPopupOptionsItemBase>();

	/**
	 * Moves bus events and network callbacks onto the thread that built this object before the
	 * items or popup are touched.
	 */
	private Handler handler = new Handler();

	private String[] settingNames;

	/**
	 * Items are built before the popup so that showOptions has a full list; the dismiss listener
	 * makes every way of closing the popup also unregister from EventBus.
	 */
	public DlgDevSettingOptions_2(Context c, DeviceItem dev) {
		context = c;
		device = dev;
		initSettingItems();

		optionsDialog = new DlgOptions(context);
		optionsDialog.setOnDismissListener(() -> {
			unregisterAndDismiss();
		});

		setupListeners();
	}
	
	/**
	 * Depending on configuration, opens a rename or alias screen; the first two branches set
	 * fromOption and pass it to the screen as an extra, while the third opens the alias screen
	 * without it.
	 */
	private void openRename() {
		if (AppConfig.lightFanDevice){
			fromOption = true;
			Intent intent = new Intent(context, RenameActivity.class);
			intent.putExtra("fromOption", fromOption);
			context.startActivity(intent);
		} else if (AppConfig.aliasFromOption) {
			fromOption = true;
			Intent intent = new Intent(context, AliasSettingActivity.class);
			intent.putExtra("fromOption", fromOption);
			context.startActivity(intent);

		} else {
			context.startActivity(new Intent(context, AliasSettingActivity.class));
		}
	}

	/**
	 * Set to true by openRename in its first two branches and never reset here.
	 */
	public boolean fromOption = false;
	
	/**
	 * Opens ContainerActivity with a group name under FRAGMENT_TAG; several menu entries reuse
	 * this activity with different tag values.
	 */
	private void openFeedback() {
		final String GROUP_NAME = "send_us_deedback";
		Intent intent = new Intent(context, ContainerActivity.class);
		intent.putExtra("FRAGMENT_TAG", GROUP_NAME);
		context.startActivity(intent);
	}
	
	private void openAlarmMain() {
		context.startActivity(new Intent(context, AlarmSettingMainActivity.class));
	}
	
	private void openAlarmTime() {
		context.startActivity(new Intent(context, AlarmSettingTimeActivity.class));
	}

	private void openShutdown()
	{
		// shutdown the device
		context.startActivity(new Intent(context, ShutdownDeviceActivity.class));
	}

	/**
	 * Needs a selected device but does not pass it on; only the fragment tag is sent.
	 */
	private void openSoundControl()
	{
		if (device == null) {
			return ;
		}

		final String GROUP_NAME = "yamaha_sound_control";
		Intent intent = new Intent(context, ContainerActivity.class);
		intent.putExtra("FRAGMENT_TAG", GROUP_NAME);
		context.startActivity(intent);
	}

	/**
	 * The custom theme opens a different preset screen from the default one.
	 */
	private void openPresets() {
		if (AppConfig.customTheme) {
			context.startActivity(new Intent(context, DeviceMuzo2PresetContentActivity.class));
		}else {
			context.startActivity(new Intent(context, DeviceContentActivity.class));
		}
	}
	
	private void openAbout() {
		Intent intent = new Intent(context, AboutDeviceActivity.class);
		context.startActivity(intent);
	}

	private void openWifiStrength() {
		context.startActivity(new Intent(context, WiFiStrengthActivity.class));
	}

	///////////////// Bluetooth speakers ///////////////////
	private void startBtServer() {
		// Asks the device to start its Bluetooth server and, once it succeeds, goes on to fetch
		// the pairing history; on failure it hides the loading indicator that openBtSettings
		// showed.
		BTApi btController = new BTApiImpl();

		DeviceItem devItem = device;
		if (devItem == null) {
			WAApplication.appInstance.showLoading((Activity) context, false, null);
			AppLogger.info(BTTransmitterLog.TAG, "startBTServer deviceitem = null");
			WAApplication.appInstance.showToast((Activity) context, true, SkinResources.getString("devicelist_Getting_Bluetooth_status_failed"));
			return;
		}

		BTStatus st = new BTStatus();
		st.mServer = 8;
		btController.startBTServer(devItem, st, new BTCallback(){

			@Override
			public void onSuccess(Object obj) {
				AppLogger.info(BTTransmitterLog.TAG, "startBTServer start_bt_server onSuccess");
				getBtHistory();
			}

			@Override
			public void onFailure(Object obj, Exception error) {

				AppLogger.info(BTTransmitterLog.TAG, "startBTServer start_bt_server onFailure");
				WAApplication.appInstance.showLoading((Activity) context, false, null);
				WAApplication.appInstance.showToast((Activity) context, true, SkinResources.getString("devicelist_Getting_Bluetooth_status_failed"));
			}
		});
	}

	/**
	 * The app-wide flag must be on and the device's capability fields must report the Bluetooth
	 * transmitter feature; each positive check is logged with the raw values.
	 */
	private boolean supportsBtTransmitter()
	{
		if(!AppConfig.btTransmitter ){
			return false;
		}

		int capability = device.devStatus.capability;
		int cap1 = device.devStatus.cap1;
		if (DeviceCapabilityChecker.hasCapability(new DeviceCapability(capability, cap1), 17))
		{
			AppLogger.info("BLUETOOTH", device.Name + "->" + "supportBTTransmitter: " + capability + ", " + cap1);
			return true;
		}

		return false;
	}
	
	/**
	 * Handles MCU replies for this device on the main thread: the reply key decides whether the
	 * EQ, EQ-sync or indicator-light item becomes visible and active, and the list is then
	 * re-pushed to the popup.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onEQStatusChanged(MCUCmdCallbackStatus event)
    {
		if (AppConfig.mcuSettings) {
			AppLogger.debug("MCU",
					"DlgDevSettingOptions_2:onEQStatusChanged:" + event.getKey() + ", value:" + event.getValue());
			if (device == null) {
				return;
			}
			// Replies from other devices are ignored.
			if (!device.uuid.equals(event.getUuid())) {
				return;
			}
			// Three different key prefixes all count as an EQ setting reply and show the EQ item.
			if (event.getKey().equals("MCU+PAS+") || event.getKey().equals("MCU+EQS+") || event.getKey().equals("AXX+EQS+")) { //EQ setting callback
				setEqSetting(true, true);
			} else if (event.getKey().equals("MCU+PAS+AT")) { //EQ sync callback
				setEqSync(true, true);
			} else if (event.getKey().equals("MCU+PAS+SL")) { //Indicator light callback
				setIndicatorLight(true, true);
			}

			// The list is re-pushed for every matching-device reply, even when the key matched
			// none of the branches.
			handler.post(new Runnable() {
				@Override
				public void run() {
					optionsDialog.setItems(items);
				}
			});
		}
    }
	
	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onMCUInfoParamEvent(MCUInfoParamEvent event)
    {
		if (event == null) {
			return;
		}
		if (device!=null) {
			if(!device.uuid.equals(event.getUuid())){
				return;
			}
		}
    }
	
	/**
	 * Refreshes only the header name, leaving the items as they are.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecvEventMessage(SettingOptionEventMessageItem event)
    {
		if (optionsDialog!=null) {
			optionsDialog.refreshDeviceName();
		}
    }
	
	/**
	 * For light-fan builds, redraws the rows after a change on this device so that the light and
	 * fan rows can reflect the new power state.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecvIOTEnventMessage(HomeNetworksResponse event)
    {
		if (AppConfig.lightFanDevice){
			if (TextUtils.equals(device.uuid, event.getUuid())){
				AppLogger.debug("MUZO-UI","onRecvIOTEnventMessage current type: " + event.type
				+ ", light power: " + event.light_power + ", fan power: " + event.fan_power);

				// The redraw waits 300 ms and rebuilds the rows from the adapter's current items
				// without replacing them.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (optionsDialog.getAdapter() != null){
							optionsDialog.getAdapter().notifyDataSetChanged();
						}
					}
				}, 300);
			}
		}
    }
	
	private void openDeviceOnOffTest()
	{
		if (device == null) {
			return ;
		}
		
		final String GROUP_NAME = "device_onoff_unit_test";
		Intent intent = new Intent(context, ContainerActivity.class);
		intent.putExtra("FRAGMENT_TAG", GROUP_NAME);
		context.startActivity(intent);
	}
	
	private void openRebootTest()
	{
		if (device == null) {
			return ;
		}
		
		final String GROUP_NAME = "device_reboot_unit_test";
		Intent intent = new Intent(context, ContainerActivity.class);
		intent.putExtra("FRAGMENT_TAG", GROUP_NAME);
		context.startActivity(intent);
	}
	
	/**
	 * The test-settings menu opens a different equalizer fragment tag from the normal one.
	 */
	private void openEqualizer()
	{
		if (device == null) {
			return ;
		}
		if (AppConfig.testSettingsMenu) {
			context.startActivity(new Intent(context, ContainerActivity.class)
					.putExtra("FRAGMENT_TAG", "equalizer_setting_muzo"));
		}else {
			context.startActivity(new Intent(context, ContainerActivity.class)
					.putExtra("FRAGMENT_TAG", "equalizer_setting"));
		}

	}

	private void openIotLightSettings()
	{
		context.startActivity(new Intent(context, ContainerActivity.class)
				.putExtra("FRAGMENT_TAG", "iot_light_settings"));
	}
	
	/**
	 * Reboots the device and, after success, removes it from the device list and closes the menu.
	 */
	private void rebootDevice() {
		// The uuid is read before the request so the delayed removal uses the device this reboot
		// was sent to.
		final String uuid = device.uuid;
		WAApplication.appInstance.showLoading((Activity)context, true, SkinResources.getString("devicelist_Please_wait"));
		DeviceActions.rebootDevice(device, new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				super.onSuccess(result);
				// Waits 5 seconds after the device accepts the reboot before removing it, hiding
				// the loading indicator, showing the success toast and dismissing the popup.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						WAApplication wa = WAApplication.appInstance;
						DeviceManager.getInstance().removeDevice(uuid);
						WAApplication.appInstance.showLoading((Activity)context, false, null);
						(WAApplication.appInstance).showToast((Activity)context, true, SkinResources.getString("adddevice_Success"));
						optionsDialog.dismiss();

					}
				}, 5000);
			}
			
			@Override
			public void onFailure(Exception e) {
				super.onFailure(e);
				WAApplication.appInstance.showLoading((Activity)context, false, null);
				(WAApplication.appInstance).showToast((Activity)context, true, SkinResources.getString("adddevice_Fail"));
			}
		});
	}
	
	/**
	 * Parses one string-array entry of the form icon:name:status:type, for example "a:b:1:rename"
	 * gives icon "a", name from the resource "b", status 1 and type "rename"; returns null for
	 * empty input.
	 */
	private DlgPopupOptionsItemBase parseItem(String item) {
		if (StringUtils.isEmpty(item)) {
			return null;
		}
		
		// The position of each colon-separated field decides which property it sets; fields past
		// the fourth are ignored.
		String[] params = item.split(":");
		if (params == null || params.length == 0) {
			return null;
		}
		
		DlgPopupOptionsItemBase itemBase = new DlgPopupOptionsItemBase();
		int count = params.length;
        for (int idx = 0; idx < count; ++idx) {
        	String v = params[idx];
        	
        	if(idx == 0) {
        		itemBase.icon = v;
        	} else if(1 == idx) {
        		itemBase.name = SkinResources.getString(v);
        	} else if(2 == idx) {
        		itemBase.status = Integer.parseInt(v);
        	} else if(3 == idx) {
        		itemBase.type = v;
        	}
		}
        // The fixed per-type rules run after parsing and override the status read from the entry.
        applyStatusRules(itemBase);
        return itemBase;
	}
	
	public void setRenameItem(boolean moduleEnabled, boolean enabled) {
		setItemStatus("rename", moduleEnabled, enabled);
	}
	
	/**
	 * hideSleepTimer hides the item, but forceSleepTimer is applied afterwards and wins: with both
	 * flags set, the item ends up visible and active.
	 */
	public void setSleepTimer(boolean moduleEnabled, boolean enabled) {

		if (AppConfig.hideSleepTimer) {
			moduleEnabled = false;
		}

		if (AppConfig.forceSleepTimer) {
			moduleEnabled = true;
			enabled = true;
		}

		setItemStatus("sleep_timer", moduleEnabled, enabled);
	}
	
	/**
	 * Adds the indicator-light item when the module is enabled and the item is missing, so
	 * repeated replies never add duplicates.
	 */
	private void setIndicatorLight(boolean moduleEnabled, boolean enabled){
		if (moduleEnabled && !hasItem("indicatorlight")) {
			DlgPopupOptionsItemBase item = createItem(SkinResources.getString("devicelist_Indicator_light"), 1, "devicemanage_devicehome_indicatorlight", "indicatorlight");
			items.add(item);
		}
		setItemStatus("indicatorlight", moduleEnabled, enabled);
	}
	
	/**
	 * Same add-once rule as the indicator light, for the EQ-sync item.
	 */
	private void setEqSync(boolean moduleEnabled, boolean enabled){
		if (moduleEnabled) {
			if (!hasItem("eqsync")) {
				DlgPopupOptionsItemBase item = createItem(SkinResources.getString("devicelist_EQ_Sync"), 1, "devicemanage_devicehome_eqsync", "eqsync");
				items.add(item);
			}
		}
		setItemStatus("eqsync", moduleEnabled, enabled);
	}
	
	/**
	 * Maps the two flags onto a status: module off gives 3 (hidden), module on but disabled gives
	 * 2 (shown, taps ignored), both on gives 1; a type not in the list is left unchanged.
	 */
	private void setItemStatus(String type, boolean moduleEnabled, boolean enabled) {
		if (items!=null && items.size()>0) {
			for (int i = 0, size = items.size(); i < size; i++) {
				DlgPopupOptionsItemBase item = items.get(i);
				if (item.type.equals(type)) {
					if (!moduleEnabled){
						item.status = 3;
					} else if (!enabled) {
						item.status = 2;
					} else {
						item.status = 1;
					}
					// Only the first item of the given type is changed.
					break;
				}
			}
		} 
	}

	/**
	 * Closes the menu when the about screen posts its close event.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRecvEventMessage(AboutDeviceActivity.CloseSettingsEvent event)
	{
		optionsDialog.dismiss();
	}
	
	private DlgPopupOptionsItemBase createItem(String name, int status, String icon, String type) {
		DlgPopupOptionsItemBase itemBase = new DlgPopupOptionsItemBase();
		itemBase.name = name;
		itemBase.status = status;
		itemBase.icon = icon;
		itemBase.type = type;
		
		return itemBase;
	}
	
	/**
	 * Called from the dismiss listener; it always unregisters this object so bus events stop
	 * reaching a closed menu.
	 */
	private void unregisterAndDismiss()
	{
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
        }
		
		// The isShowing check keeps a call made after the popup has already closed from dismissing
		// it again.
		if (optionsDialog!=null && optionsDialog.isShowing()) {
			optionsDialog.dismiss();
		}
	}
	
	/**
	 * Gives fixed types a fixed status regardless of what the string array says, some depending on
	 * configuration flags; types not listed keep their parsed status.
	 */
	private DlgPopupOptionsItemBase applyStatusRules(DlgPopupOptionsItemBase item) {
		if (item.type.equals("rename")) {
		}
		if (item.type.equals("setting_color")) {
			item.status = 3;
		}
		if (item.type.equals("speaker_info")) {
			item.status = 1;
		}
		if (item.type.equals("preset_content")) {
			if (AppConfig.hidePresetContent) {
				item.status = 3;
			} else {
				item.status = 1;
			}
		}
		if (item.type.equals("alarm_clock")) {
			item.status = 3;
		}
		if (item.type.equals("setting_time")) {
			item.status = 3;
		}
		if (item.type.equals("light_control")) {
			item.status = 3;
		}
		if (item.type.equals("sleep_timer")) {
			item.status = 1;
		}
		if (item.type.equals("send_us_feedback")) {
			item.status = 3;
		}
		if (item.type.equals("bass_treble")) {
			item.status = 2;
		}
		if (item.type.equals("wifi_strength")) {
			item.status = 1;
		}
		if (item.type.equals("amazon_alexa_settings")) {
			item.status = 3;
		}
		// The EQ item starts hidden and is shown later by setEqSetting when the device answers the
		// EQ query or sends an EQ reply.
		if (item.type.equals("eq_setting")) {
			item.status = 3;
			if (AppConfig.mcuSettings) {
				item.name = SkinResources.getString("devicelist_EQ");
			}
		}
		if (item.type.equals("device_reboot_test")) {
			if (AppConfig.rebootTest) {
				item.status = 1;
			} else {
				item.status = 3;
			}
		}
		if (item.type.equals("device_onoffline_test")) {
			if (AppConfig.onOffTest) {
				item.status = 1;
			} else {
				item.status = 3;
			}
		}
		return item;
	}
	
	/**
	 * Adds IoT items only when IoT support is on and a device is set.
	 */
	private void addIotItems(){
		if (AppConfig.iotSupported) {
			if (device!=null) {
				String bindingStr = SkinResources.getString("iot_Binding_device");
				String lighting_settingStr = SkinResources.getString("iot_Light_Settings");
				String light_modeStr = SkinResources.getString("setting_Light_mode");
                
				//add iot items
				DlgPopupOptionsItemBase addItem = createItem(
						bindingStr, 1,
						"devicemanage_devicehome_bindingdevice",
						"register_device");
				// Both light items share the type "device_light_mode" and open the same screen;
				// only one of them is added, chosen by the iotLightSettings flag.
				DlgPopupOptionsItemBase lightModeItem = createItem(
						lighting_settingStr, 1,
						"devicemanage_devicehome_lightingsetting",
						"device_light_mode");
				DlgPopupOptionsItemBase lightItem = createItem(
						light_modeStr, 1,
						"devicemanage_devicehome_012",
						"device_light_mode");

				// The binding item needs the device to report mqtt_support "1" and is left out for
				// light-fan builds.
				if (TextUtils.equals(device.devStatus.mqtt_support, "1") && !AppConfig.lightFanDevice) {
					items.add(addItem);
				}

				if (device.devStatus.lbc_support > 0){
					if (AppConfig.iotLightSettings){
						items.add(lightModeItem);
					}else {
						items.add(lightItem);
					}

				}
			}
		}
	}
	
	/**
	 * The light item is always added; the fan item is added only when the project is not
	 * light-only.
	 */
	private void addLightFanItems(){
		DlgPopupOptionsItemBase lightItem = createItem(
				SkinResources.getString("Light"), 1,
				"light_adjustment_brightness_002",
				"homenetwerks_light_control");
		items.add(lightItem);

		if (!DeviceProperty.ProjectType.isLightOnly(device.project)) {
			DlgPopupOptionsItemBase fanItem = createItem(
					SkinResources.getString("Fan"), 1,
					"light_adjustment_brightness_002",
					"homenetwerks_fan_control");
			items.add(fanItem);
		}
	}

	private void openBassTreble() {
		context.startActivity(new Intent(context, BassTrebleActivity.class));
	}

	private void openChangeColor() {
		context.startActivity(new Intent(context, ChangeColorActivity.class));
	}
	// Adds icon and title and type for every item of the device settings.
	private void initSettingItems()
	{
		// The test-settings menu reads a different string array; with a missing or empty array no
		// items are added at all, not even the extra ones below.
		if (AppConfig.testSettingsMenu) {
			settingNames = SkinResources.getStringArray("devicemanage_devicehome_setting_muzotest");
		} else {
			settingNames = SkinResources.getStringArray("devicemanage_devicehome_setting");
		}
		if (settingNames==null || settingNames.length==0) {
			return ;
		}

		int count = settingNames.length;
		for (int i = 0; i < count; i++) {
			DlgPopupOptionsItemBase baseItem = parseItem(settingNames[i]);
			if (baseItem != null) {
				items.add(baseItem);
			}
		}
		
		// Items appear in this order: array entries, IoT items, light and fan items, Alexa,
		// Bluetooth, then the MCU items.
		addIotItems();

		if (AppConfig.lightFanDevice){
			addLightFanItems();
		}

		// amazon alexa settings
		if (!RUDY_ViewPagerCompat.bScrollLeftRight && AppConfig.alexaEnabled && !AppConfig.customTheme
				&& device.devStatus.isSupportAmazonAlexa()) {
			DlgPopupOptionsItemBase baseItem = createItem(SkinResources.getString("Amazon Alexa"), 1,
					"icon_alexa_setting",
					"amazon_alexa_test");
			items.add(baseItem);
		}

		if (supportsBtTransmitter()) {
			DlgPopupOptionsItemBase baseItem = createItem(SkinResources.getString("devicelist_Bluetooth_Setting"), 1,
					"devicemanage_devicehome_010",
					"bluetooth_speakers_setting");
			items.add(baseItem);
		}

		// add beep setting
		if (AppConfig.mcuSettings) {
			DlgPopupOptionsItemBase beepItem = createItem(SkinResources.getString("devicelist_Setting_Beep"), 1,
					"devicemanage_devicehome_013",
					"beep_setting");
			items.add(beepItem);
			// Indicator light and EQ sync start hidden (status 3) and only become visible when the
			// device reports them through onEQStatusChanged.
			DlgPopupOptionsItemBase indicatorLightItem = createItem(SkinResources.getString("devicelist_Indicator_light"), 3,
					"devicemanage_devicehome_indicatorlight",
					"indicatorlight");
			items.add(indicatorLightItem);
			DlgPopupOptionsItemBase eqSyncItem = createItem(SkinResources.getString("devicelist_EQ_Sync"), 3,
					"devicemanage_devicehome_eqsync",
					"eqsync");
			items.add(eqSyncItem);
		}
				
	}
	
	public void setAlexaSettings(boolean moduleEnabled, boolean enabled) {
		setItemStatus("amazon_alexa_settings", moduleEnabled, enabled);
	}

	public void setAlarmClock(boolean moduleEnabled, boolean enabled) {
		setItemStatus("alarm_clock", moduleEnabled, enabled);
	}

	/**
	 * Adds the EQ item when it is missing and the module is enabled, naming it by configuration,
	 * then sets its status through setItemStatus.
	 */
	public void setEqSetting(boolean moduleEnabled, boolean enabled) {
		if (moduleEnabled) {
			if (!hasItem("eq_setting")) {
				DlgPopupOptionsItemBase eqItem = new DlgPopupOptionsItemBase();
				if (AppConfig.mcuSettings) {
					eqItem.name = SkinResources.getString("devicelist_EQ");
				} else {
					eqItem.name = SkinResources.getString("EQ");
				}
				eqItem.status = 1;
				eqItem.icon = "devicemanage_devicehome_011";
				eqItem.type = "eq_setting";
				items.add(eqItem);
			}
		}
		setItemStatus("eq_setting", moduleEnabled, enabled);
	}

	/**
	 * Reads the device's Bluetooth status and either starts its Bluetooth server or goes straight
	 * to fetching the pairing history; both paths end in getBtHistory or in a failure toast.
	 */
	public void openBtSettings()
	{
		DeviceItem curDeviceItem = device;
		if (curDeviceItem == null) {
			AppLogger.info(BTTransmitterLog.TAG, "device item = null");
			WAApplication.appInstance.showToast((Activity) context, true, SkinResources.getString("devicelist_Getting_Bluetooth_status_failed"));
			return;
		}

		BTApi btController = new BTApiImpl();
		// The loading indicator stays visible across the chained calls and is hidden by whichever
		// step ends the chain.
		WAApplication.appInstance.showLoading((Activity) context, true, SkinResources.getString("devicelist_Getting_Bluetooth_status"));
		btController.getBTStatus(curDeviceItem, null, new BTCallback() {
			@Override
			public void onSuccess(Object result) {

				if (result == null) {
					AppLogger.info(BTTransmitterLog.TAG, "get bt status obj = null");

					WAApplication.appInstance.showLoading((Activity) context, false, null);
					WAApplication.appInstance.showToast((Activity) context, true, SkinResources.getString("devicelist_Getting_Bluetooth_status_failed"));

					return;
				}

				if (!(result instanceof BTStatus)) {
					AppLogger.info(BTTransmitterLog.TAG, "!(obj instanceof BTStatus)");

					WAApplication.appInstance.showLoading((Activity) context, false, null);
					WAApplication.appInstance.showToast((Activity) context, true, SkinResources.getString("devicelist_Getting_Bluetooth_status_failed"));

					return;
				}

				BTStatus st = (BTStatus) result;
				// Start-failed, stopped and server-failed states need the server started first;
				// any other status counts as running.
				if (BTDeviceUtils.BT_Status.BT_START_FAILED.toInt() == st.mStatus
						|| BTDeviceUtils.BT_Status.BT_STOP.toInt() == st.mStatus
						|| BTDeviceUtils.BT_Status.BT_SERVER_FAIL.toInt() == st.mStatus) {
					startBtServer();
				} else {
					WAApplication.appInstance.showToast((Activity) context, true, SkinResources.getString("devicelist_Bluetooth_Service_Start"));

					getBtHistory();
				}
			}

			@Override
			public void onFailure(Object obj, Exception error) {
				Log.i("MUSSFFF", "e=" + error);

				handler.post(new Runnable() {
					@Override
					public void run() {
						AppLogger.info(BTTransmitterLog.TAG, "get_bt_status onFailure");
						WAApplication.appInstance.showLoading((Activity) context, false, null);
						WAApplication.appInstance.showToast((Activity) context, true, SkinResources.getString("devicelist_Getting_Bluetooth_status_failed"));
					}
				});

			}
		});

	}

	/**
	 * Fetches the Bluetooth pairing history, closes the menu and opens the Bluetooth speakers
	 * screen with the history list and whether it has any entries.
	 */
	private void getBtHistory() {
		BTApi btController = new BTApiImpl();
		DeviceItem devItem = device;
		if (devItem == null) {
			WAApplication.appInstance.showLoading((Activity) context, false, null);
			AppLogger.info(BTTransmitterLog.TAG, "getBTHistory deviceitem = null");
			WAApplication.appInstance.showToast((Activity) context, true, SkinResources.getString("devicelist_Getting_Bluetooth_status_failed"));
			return;
		}
		btController.getBTHistory(devItem, (BTDeviceItem) null, new BTCallback() {
			@Override
			public void onSuccess(Object result) {
				WAApplication.appInstance.showLoading((Activity) context, false, null);
				if (result == null) {
					AppLogger.info(BTTransmitterLog.TAG, "getBTHistory get_bt_history onSuccess obj == null");
					WAApplication.appInstance.showToast((Activity) context, true, SkinResources.getString("devicelist_Getting_Bluetooth_status_failed"));
					return;
				}

				// The menu is closed only after a non-null reply, so a failed fetch leaves it
				// open.
				optionsDialog.dismiss();

				boolean hasHistory = false;
				List<BTDeviceItem> list = (List<BTDeviceItem>) result;
				if (list!=null && list.size() > 0){
					hasHistory = true;
				}
				// hasHistory is true only for a non-empty list, and the list itself is passed as a
				// Serializable extra.
				Intent intent = new Intent(context, BTSpeakersSettingActivity.class);
				intent.putExtra("bt history", hasHistory);
				intent.putExtra("bt history array", (Serializable) list);
				context.startActivity(intent);
			}

			@Override
			public void onFailure(Object obj, Exception error) {
				WAApplication.appInstance.showLoading((Activity) context, false, null);
				AppLogger.info(BTTransmitterLog.TAG, "getBTHistory get_bt_history onFailure");
				WAApplication.appInstance.showToast((Activity) context, true, SkinResources.getString("devicelist_Getting_Bluetooth_status_failed"));
			}
		});

	}


	/**
	 * Disables the rename item when the device answers "operation not allowed".
	 */
	private void checkOperationStatus(){
		// Only a ResponseData body matters; "ok" and "unknown command" leave the rename item
		// unchanged, and any exception raised while reading the reply is swallowed.
		DeviceActions.queryOperationStatus(device, new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				super.onSuccess(result);
				if (result == null) {
					return;
				}
				try {
					if(result instanceof ResponseData){
						String body = ((ResponseData) result).body;
						if(TextUtils.isEmpty(body)){
							return;
						}
						// Bodies are lower-cased before comparing, so "OK" and "Operation Not
						// Allowed" also match.
						if (TextUtils.equals("ok", body.toLowerCase())) {
							return;
						}else if (TextUtils.equals("unknown command", body.toLowerCase())) {
							return;
						}else if (TextUtils.equals(body.toLowerCase(), "operation not allowed")) {
							// Status 2 keeps rename visible but inert; with homeAppNaming on,
							// tapping it shows the toast in showOptions instead of opening the
							// screen.
							setRenameItem(true, false);
							handler.post(new Runnable() {
								@Override
								public void run() {
									optionsDialog.setItems(items);
								}
							});

						}
					}else{
						return;
					}
				}catch (Exception e){
				}
			}

			@Override
			public void onFailure(Exception e) {
				super.onFailure(e);
			}
		});
	}

	private void openFanControl(){
		final String GROUP_NAME = "homenetwerks_fan_control";
		Intent intent = new Intent(context, ContainerActivity.class);
		intent.putExtra("FRAGMENT_TAG", GROUP_NAME);
		context.startActivity(intent);
	}

	private void openLightControl(){
		if (device == null) {
			return ;
		}

		final String GROUP_NAME = "homenetwerks_light_control";
		Intent intent = new Intent(context, ContainerActivity.class);
		intent.putExtra("FRAGMENT_TAG", GROUP_NAME);
		context.startActivity(intent);
	}
	
	/**
	 * Checks the full item list, hidden items included, so hidden items still count as present.
	 */
	private boolean hasItem(String type) {
		if (items!=null && items.size()>0) {
			for (DlgPopupOptionsItemBase item : items) {
				if (item.type.equals(type)) {
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Pushes the current items, shows the popup at the bottom centre and installs the tap
	 * dispatcher, which opens a screen or runs an action by item type.
	 */
	protected void showOptions(final View parent) {
		optionsDialog.setItems(items);
		optionsDialog.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		optionsDialog.setItemClickListener(new DlgOptions.ItemClickListener() {
			@Override
			public void onItemSelected(int pos, List<DlgPopupOptionsItemBase> items) {
				DlgPopupOptionsItemBase item = items.get(pos);
				// Items with status 2 are shown but do nothing on tap, except the rename item
				// under homeAppNaming, which shows a hint toast.
				if (item.status == 2) {
					if (AppConfig.homeAppNaming && TextUtils.equals(item.type, "rename")) {
						WAApplication.appInstance.showToast((Activity) context, true, SkinResources.getString("devicelist_Edit_this_name_in_your_iPhone_Home_app"));
					}
					return;
				}

		    	// The items list received here is the adapter's filtered list, so pos indexes only
		    	// the visible items.
		    	switch (item.type) {
					case "rename":
						openRename();
						break;
					case "speaker_info":
						openAbout();
						break;
					case "preset_content":
						openPresets();
						break;
					case "alarm_clock":
						openAlarmMain();
						break;
					case "setting_time":
						openAlarmTime();
						break;
					case "send_us_feedback":
						openFeedback();
						break;
					case "wifi_strength":
						openWifiStrength();
						break;
					case "sleep_timer":
						openShutdown();
						break;
					case "bass_treble":
						// This re-check is redundant with the status-2 guard above but keeps bass
						// and treble limited to status 1.
						if (item.status == 1) {
							openBassTreble();
						}
						break;
					case "setting_color":
						openChangeColor();
						break;
					case "bluetooth_speakers_setting":
						openBtSettings();
						break;
					case "amazon_alexa_settings":
						openAlexaSettings();
						break;
					case "amazon_alexa_test":
						openAlexaAuth();
						break;
					case "device_reboot_test":
						openRebootTest();
						break;
					case "device_onoffline_test":
			    		openDeviceOnOffTest();
			    		break;
					case "device_light_mode":
						openIotLightSettings();
						break;
					case "eq_setting":
						openEqualizer();
						break;
					case "sound_control":
						openSoundControl();
						break;
					case "homenetwerks_light_control":
						openLightControl();
						break;
					case "homenetwerks_fan_control":
						openFanControl();
						break;
					case "indicatorlight":
						break;
					case "beep_setting":
						openBeepSetting();
						break;
					case "register_device":
						openAccountLogin(optionsDialog);
						break;
					case "reboot":
						rebootDevice();
						break;
					case "standby_mode":
						break;
					case "Sync_audio":
						openSyncAudio();
						break;
					case "Volume_Limit":
						openVolumeLimit();
						break;
					case "Line_Out_Level":
						openLineOutLevel();
						break;
					case "defunc_Placement":
						openPlacementDefunc();
						break;
					case "pantheone_Placement":
						openPlacementPantheone();
						break;
					default:
							break;
				}
			}
		});
	}

	/**
	 * Each login callback hides the loading indicator shown by openAlexaAuth; this one opens the
	 * link screen with both account status and splash set to false.
	 */
	@Override
	public void onNotLoggedIn() {
		WAApplication.appInstance.showLoading((Activity) context, false, null);
		if (context == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				openLinkDeviceAdd(false, false, null);
			}
		});
	}

	/**
	 * A received profile opens the link screen in splash mode with the profile attached; a null
	 * profile opens nothing.
	 */
	@Override
	public void onProfileReceived(AlexaProfileInfo info) {
		if (context == null) {
			return;
		}
		WAApplication.appInstance.showLoading((Activity) context, false, null);
		if (info == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				openLinkDeviceAdd(false, true, info);
			}
		});
	}

	/**
	 * An existing login opens the link screen with account status true.
	 */
	@Override
	public void onLoggedIn() {
		if (context == null) {
			return;
		}
		WAApplication.appInstance.showLoading((Activity) context, false, null);
		handler.post(new Runnable() {
			@Override
			public void run() {
				openLinkDeviceAdd(true, false, null);
			}
		});
	}

	@Override
	public void onError(Exception e) {
		if (context == null) {
			return;
		}
		WAApplication.appInstance.showLoading((Activity) context, false, null);
		WAApplication.appInstance.showToast((Activity) context, true, SkinResources.getString("adddevice_Fail"));
	}

	/**
	 * The two flags and the optional profile go to the link screen as extras; the profile extra is
	 * null except after onProfileReceived.
	 */
	private void openLinkDeviceAdd(boolean accountStatus, boolean splash, AlexaProfileInfo info) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent(context, LinkDeviceAddActivity.class);
		intent.putExtra("ALEXA_ACCOUNT_STATUS", accountStatus);
		intent.putExtra("ALEXA_SPLASH", splash);
		intent.putExtra("data", info);
		context.startActivity(intent);
	}

	private void openAccountLogin(DlgOptions dialog)
	{
		Intent intent = new Intent(context, AccountLoginActivity.class);
		intent.putExtra("IOT_FROM_LOCAL_SETTING", true);
		intent.putExtra("IOT_CURRENT_DEVICE",device);
		intent.putExtra("FRAGMENT_TAG","CONNECT TO ALEXA");
		context.startActivity(intent);
	}

	private void openLineOutLevel() {
		Intent intent = new Intent(context, LineOutLevelActivity.class);
		context.startActivity(intent);
	}

	private void openPlacementDefunc(){
		final String GROUP_NAME = "placement_defunc";
		Intent intent = new Intent(context, ContainerActivity.class);
		intent.putExtra("FRAGMENT_TAG", GROUP_NAME);
		context.startActivity(intent);
	}     
	
	private void openPlacementPantheone(){
		final String GROUP_NAME = "placement_pantheone";
		Intent intent = new Intent(context, ContainerActivity.class);
		intent.putExtra("FRAGMENT_TAG", GROUP_NAME);
		context.startActivity(intent);
	}     
	
	private void openBeepSetting() {
	}

	private void setupListeners() {

	}

	/**
	 * Registering on EventBus before the EQ and operation queries go out lets their replies reach
	 * the subscriber methods of this object.
	 */
	public void show( View parent) {
		showOptions(parent);
		
		if (!EventBus.getDefault().isRegistered(this)) {
        	EventBus.getDefault().register(this);
        }
		
		// EQ state is requested every time the menu is shown, so the EQ, EQ-sync and
		// indicator-light items follow the device's current replies.
		loadEqState();

		if (AppConfig.homeAppNaming) {
			checkOperationStatus();
		}
	}

	/**
	 * Projects that answer EQ over HTTP use a single query; others get a series of raw commands on
	 * the device channel.
	 */
	private void loadEqState() {
		if (AppConfig.mcuSettings) {
			if (ProjectUtils.isHttpEqProject(device.project)){
				requestEqSync();
			}else {
				sendEqCommands();
			}
		}

	}

	private void openSyncAudio(){
		Intent intent = new Intent(context, SyncAudioActivity.class);
		context.startActivity(intent);
	}

	private void openVolumeLimit(){
		Intent intent = new Intent(context, VolumeLimitActivity.class);
		context.startActivity(intent);
	}

	private void openAlexaSettings() {
		if (device == null) {
			return ;
		}

		AlexaSettingsActivity.setDeviceItem(device);

		Intent intent = new Intent(context, AlexaSettingsActivity.class);
		context.startActivity(intent);
	}

	private void openAlexaAuth()
	{
		DeviceItem device = this.device;
		if (device == null) {
			return ;
		}

		if (context != null)
			WAApplication.appInstance.showLoading((Activity)context, true, null);
	
		AlexaLoginManager.requestProfile(device, this);
	}

	////////////////////////////////
	private void sendEqCommands() {
		// Sends nothing when the device has no service or channel yet.
		DeviceService serv = DeviceServiceManager.getInstance().getService(device.uuid);
		if(serv == null) {
			return ;
		}

		final DeviceChannel ch = serv.getChannel();
		if ( ch == null) {
			return ;
		}

		// The first command goes out at once on the calling thread; the rest follow on a worker
		// thread.
		ch.send(EqualizerCommand.getEqStatusCommand());
		// The remaining three commands are spaced 500 ms apart on a separate thread so the sleeps
		// never block the UI; an interrupt stops the remaining sends.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);
					ch.send(EqualizerCommand.getEqModeCommand());
					Thread.sleep(500);
					ch.send("MCU+PAS+SLG&");
					Thread.sleep(500);
					ch.send("MCU+PAS+ATG&");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/////////////////////////
	private void requestEqSync(){
		// Any successful reply, whatever its content, shows the EQ item as active; failures change
		// nothing.
		DeviceActions.queryEqSetting(device, new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				super.onSuccess(result);
				// The item change and the re-push happen on the handler's thread because the
				// callback may arrive elsewhere.
				handler.post(new Runnable() {
					@Override
					public void run() {
						setEqSetting(true, true);
						optionsDialog.setItems(items);
					}
				});

			}

			@Override
			public void onFailure(Exception e) {
				super.onFailure(e);
			}
		});
	}

}
