/*
 * Fragment for the setup step where the user picks the network the device should join and types
 * its password. On resume it asks the current device for its network and its scanned access
 * points, sorts them into the list and preselects the phone's own network; Continue validates the
 * password and moves the host LinkDeviceAddActivity to its network-config step. It also holds
 * follow-on steps used by its helper classes: switching the phone's Wi-Fi through WifiSwitchTask,
 * polling DeviceManager after Next, and opening the Alexa or Dueros ready screens. Results from
 * other threads reach the UI through uiHandler.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalsabex.SkinResources;
import com.storage.password.PasswordStore;
import com.galsaza.R;
import com.galsaza.action.DeviceActions;
import com.galsaza.action.alexa.AlexaAccountService;
import com.galsaza.action.log.AppLogger;
import com.galsaza.adapter.WifiListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.ContextHelper;
import com.galsaza.utils.NetworkUtils2;
import com.galsaza.utils.SsidUtils;
import com.galsaza.utils.StartupUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.WifiConfigBuilder;
import com.galsaza.view.custom_view.RefreshLayout;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.view.FragDuerosReadyInfo;
import com.galsaza.view.pagesmsccontent.dueros.login.DuerosLoginManager;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class FragEasyLinkNewConnectNetwork extends FragEasyLinkBackBase {

  /**
   * Keyed by decoded SSID; created in initData and used by restoreSavedPassword and
   * connectNetwork.
   */
  private PasswordStore passwordStore;

  /**
   * Created in initData; performs the phone's Wi-Fi switch in startWifiSwitch and supplies scan
   * results to WifiSwitchTask and WifiConfigApplier.
   */
  ContextHelper wifiSwitcher;
  /**
   * Hides the wait dialog; onResume and startWifiSwitch remove it from uiHandler along with
   * everything else pending.
   */
  Runnable cancelRunnable;
  private View rootView = null;
  /**
   * A second store, created in onCreate; the Continue click and selectCurrentNetwork use it with
   * the raw ap.ssid rather than the decoded one.
   */
  private PasswordStore passwordSaver;
  /**
   * ssid is the device's current network, decoded and set by loadWifiList before
   * selectCurrentNetwork runs; password holds the entry accepted in connectNetwork.
   */
  private String ssid, password;
  private ListView listView;
  private TextView networkHintView, cancelAllView, deviceNameView;
  private WifiListAdapter networkAdapter;
  private EditText passwordInput;
  private Button settingButton;
  private ToggleButton pwdShowerToggle;
  public RefreshLayout refreshLayout;
  /**
   * Captured in onCreateView; startWifiSwitch runs its work on this activity's UI thread so it can
   * be called from any thread.
   */
  private Activity hostActivity;
  /**
   * At most one poll timer is kept: onNextClicked cancels the previous one and onDestroy the last.
   */
  private DevicePollTimer pollTimer;

  private ImageView loadingView;
  TextView passwordHintView = null;

  Resources resources = WAApplication.appInstance.getResources();

  /**
   * Any message, whatever its what value, ends a swipe refresh; loadWifiList sends one when its
   * requests finish or fail. Runnables posted here also run on the main thread.
   */
  Handler uiHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      refreshing = false;
      if (refreshLayout != null) {
        refreshLayout.setRefreshing(false);
      }
    }
  };

  /**
   * Snapshot of currentDevice taken in initData; DevicePollTimer matches device list entries
   * against its ssidName.
   */
  DeviceItem selectedDevice = null;

  /**
   * True from a swipe until uiHandler's next message; while set, loadWifiList shows no wait
   * dialog.
   */
  private boolean refreshing = false;

  /**
   * Given to wifiSwitcher in startWifiSwitch; each of its three outcomes moves the host activity
   * to the direct-link-failed step.
   */
  private ContextHelper.DeviceCallback wifiSwitchListener = new ContextHelper.DeviceCallback() {
    @Override
    public void onConnectFailed(DeviceItem connectedDevice) {
      ((LinkDeviceAddActivity) getActivity())
          .showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_FAILED);
    }

    @Override
    public void onConnected(DeviceItem connectedDevice) {
      AppLogger.log("EZLINK",
          "FragEasyLinkNewConnectNetwork connectSelfHandler  connected: "+connectedDevice.ssidName);
      ((LinkDeviceAddActivity) getActivity())
          .showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_FAILED);
    }

    @Override
    public void onConnectRejected(DeviceItem connectedDevice) {
      AppLogger.log("EZLINK",
          "FragEasyLinkNewConnectNetwork connectSelfHandler  connectRejected");
      ((LinkDeviceAddActivity) getActivity())
          .showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_FAILED);
    }
  };

  public FragEasyLinkNewConnectNetwork() {
    // Built and dropped right away; nothing registers this callback.
    new ContextHelper.DeviceCallback() {
      @Override
      public void onConnectFailed(DeviceItem connectedDevice) {
        startWifiSwitch();
      }

      @Override
      public void onConnected(DeviceItem connectedDevice) {
        scheduleWifiSwitch(WAApplication.appInstance.currentDevice.uuid, LinkDeviceAddActivity.selectedAp,
            passwordStore.getPassword(SsidUtils.decode(LinkDeviceAddActivity.selectedAp.ssid)));
      }

      @Override
      public void onConnectRejected(DeviceItem connectedDevice) {
        startWifiSwitch();
      }
    };
    // Built in the constructor so it exists before onResume or startWifiSwitch remove it from
    // uiHandler.
    cancelRunnable = new Runnable() {
      @Override
      public void run() {
        WAApplication.appInstance.showLoading(getActivity(), false, null);
      }
    };
  }

  /**
   * Safe to call from any thread in the sense that the work is posted to hostActivity's UI thread,
   * and skipped if the fragment has no activity by then. It shows a wait hint naming the current
   * device, then asks wifiSwitcher to switch to that device with wifiSwitchListener reporting
   * back.
   */
  final void startWifiSwitch() {
    hostActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (getActivity() == null) {
          return;
        }

        DeviceItem device = WAApplication.appInstance.currentDevice;

        String hint = SkinResources.getString("wifi_switch_to_start");

        hint = hint + "\n" + device.Name + ", " +SkinResources.getString("adddevice_Please_wait")
            + "...";
        WAApplication.appInstance.showLoading(getActivity(), true, hint);
        wifiSwitcher.enableSwitch(true);
        wifiSwitcher.setCallback(wifiSwitchListener);
        wifiSwitcher.switchTo(device);

        // Drops everything still queued on uiHandler, such as a delayed WifiSwitchRetry or
        // DirectDeviceConnected, so work queued by an earlier attempt does not run during this
        // one.
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacks(cancelRunnable);
      }
    });
  }

  /**
   * Runs through uiHandler after a list tap. Secured networks (encry other than "NONE") get the
   * password stored under the decoded SSID, or an empty field when none is stored, with the cursor
   * at the end; open networks get an empty field.
   */
  private void restoreSavedPassword() {

    if (!LinkDeviceAddActivity.selectedAp.encry.equals("NONE")) {
      String p = passwordStore.getPassword(SsidUtils.decode(LinkDeviceAddActivity.selectedAp.ssid));
      if (p == null) {
        p = "";
      }
      if (passwordInput != null) {
        passwordInput.setText(p);
        passwordInput.setSelection(p.length());
      }
    } else {
      if (passwordInput != null) {
        passwordInput.setText("");
      }
    }
  }

  /**
   * Compares every listed AP with the phone's connected SSID, both normalized; on a match it makes
   * that AP selectedAp, checks and scrolls to it, marks it in the adapter and fills any stored
   * password. If several match, the last one stays selected. When the ssid field is null,
   * selectedAp is cleared instead.
   */
  private void selectCurrentNetwork() {
    WifiListAdapter adapter = (WifiListAdapter) listView.getAdapter();
    List<ApInfo> list = adapter.getItems();
    View view = null;

    String currentConnectedSSID =
        !StringUtils.isEmpty(WAApplication.appInstance.currentSsid) ? (WAApplication.appInstance.currentSsid)
            : "";

    for (ApInfo ap : list) {
      String onelistSSID = SsidUtils.decode(ap.ssid);

      if (ssid != null) {
        if (WAApplication.normalizeSsid(currentConnectedSSID).equals(
            WAApplication.normalizeSsid(onelistSSID))) {
          LinkDeviceAddActivity.selectedAp = ap;
          int pos = list.indexOf(ap);
          view = listView.getChildAt(0);
          // Keeps the first visible row's current top offset while scrolling to the match; 0 when
          // the list has no children yet.
          int top = (view == null ? 0 : view.getTop());
          listView.setItemChecked(pos, true);
          listView.setSelectionFromTop(pos, top);

          networkAdapter.setSelectedPosition(pos);
          ApInfo t = LinkDeviceAddActivity.selectedAp;
          if (t != null) {
            String password = passwordSaver.getPassword(t.ssid);
            if (password != null && passwordInput != null) {
              passwordInput.setText(password);
            }
          }
        }
      } else {
        LinkDeviceAddActivity.selectedAp = null;
      }
    }
  }

  /**
   * Starts a fresh DevicePollTimer with 5 polls, replacing any running one so two timers never
   * poll at once.
   */
  @Override
  public void onNextClicked() {
    super.onNextClicked();

    if (pollTimer != null) {
      pollTimer.cancel();
    }
    DevicePollTimer timer = new DevicePollTimer(5);
    pollTimer = timer;
    timer.setPollingEnabled(true);
    timer.startPolling();
  }

  @Override
  public void onPrevClicked() {
    super.onPrevClicked();

    if (getActivity() != null) {
      getActivity().getSupportFragmentManager().popBackStack();
    }
  }

  /**
   * Polls every 3000 ms from time 0 on the Timer's own thread, looking in DeviceManager for the
   * device whose normalized ssidName matches selectedDevice. The counter is checked before
   * searching, so with pollCount 5 the ticks at 0, 3, 6 and 9 s search and the tick at 12 s gives
   * up with a rollback-failure toast.
   */
  private final class DevicePollTimer extends Timer {

    private int pollCount = 5;
    AtomicInteger pollCounter = new AtomicInteger(0);

    public void startPolling() {
      this.scheduleAtFixedRate(new TimerTask() {
        @Override
        public void run() {

          if (pollCounter.addAndGet(1) >= pollCount) {
            // The first cancel stops this task, the second the whole Timer and its thread.
            cancel();
            DevicePollTimer.this.cancel();
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            String msg = SkinResources.getString("ezlink_config_wifi_rollback_failure");
            WAApplication.appInstance.showToast(getActivity(), true, msg);
            return;
          }

          String checkAliasMsg =
              SkinResources.getString("ezlink_config_check_alias");
          WAApplication.appInstance.showLoading(getActivity(), true, checkAliasMsg);

          boolean findLocal = false;
          DeviceItem tDevice = WAApplication.appInstance.currentDevice;
          List<DeviceItem> lstDevices = DeviceManager.getInstance().getDevices();
          for (DeviceItem device : lstDevices) {
            if (device == null) {
              continue;
            }

            if (WAApplication.normalizeSsid(device.ssidName).equals(
                WAApplication.normalizeSsid(selectedDevice.ssidName))) {
              // Replaces the global currentDevice with the fresh list entry, which the code below
              // then reads.
              WAApplication.appInstance.currentDevice = device;
              findLocal = true;
              break;
            }
          }

          if (findLocal) {
            cancel();
            DevicePollTimer.this.cancel();
            // Task and Timer are already cancelled, so returning here still ends polling.
            if (getActivity() == null) {
              return;
            }
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            DeviceItem device = WAApplication.appInstance.currentDevice;
            if (device != null) {
              // A name equal to the SSID name, or blank, counts as unset: the alias screen opens
              // before this activity closes; otherwise the activity just closes.
              if (device.ssidName.equals(device.Name) || device.Name.trim().length() == 0) {
                Intent intent = new Intent(getActivity(), AliasSettingActivity.class);
                startActivity(intent);
                getActivity().finish();
                return;
              }
            }

            getActivity().finish();
          }
        }
      }, 0, 3000);
    }

    public DevicePollTimer(int pollCount) {
      this.pollCount = pollCount;
    }

    public void setPollingEnabled(boolean enabled) {
    }
  }

  /**
   * Needs the views found by initViews; listView is used without a null check, so the layout must
   * provide it.
   */
  public void bindListeners() {
    if (refreshLayout != null) {
      refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
          // refreshing stays true until loadWifiList's message reaches uiHandler; the reload
          // itself starts 500 ms later on the main thread.
          refreshing = true;
          uiHandler.postDelayed(new Runnable() {
            public void run() {
              loadWifiList(false);
            }
          }, 500);
        }
      });
    }
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        WifiListAdapter adapter = (WifiListAdapter) listView.getAdapter();
        // selectedAp is static state shared with the Continue click and restoreSavedPassword.
        LinkDeviceAddActivity.selectedAp = adapter.getItems().get(position);
        // Posted, so the field is refilled after this click handler returns, reading the
        // selectedAp just set.
        uiHandler.post(new Runnable() {
          @Override
          public void run() {
            restoreSavedPassword();
          }
        });
        if (adapter != null) {
          adapter.setSelectedPosition(position);
          adapter.notifyDataSetChanged();
        }
      }
    });
    if (cancelAllView != null) {
      cancelAllView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
          onBackNavigation();
        }
      });
    }

    if (settingButton != null) {
      settingButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Nothing happens until a network is chosen. The typed text is saved under the raw
          // ap.ssid in passwordSaver; connectNetwork then checks it and saves it again in
          // passwordStore under the decoded SSID.
          if (LinkDeviceAddActivity.selectedAp != null) {
            Editable et = passwordInput.getText();
            String s = et != null ? et.toString() : "";
            if (LinkDeviceAddActivity.selectedAp != null) {
              passwordSaver.savePassword(LinkDeviceAddActivity.selectedAp.ssid, s);
            }
            connectNetwork(LinkDeviceAddActivity.selectedAp, hostActivity);

          }
        }
      });
    }

    if (pwdShowerToggle != null) {
      pwdShowerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          hideKeyboard();
          if (isChecked) {
            // Keeping TYPE_CLASS_TEXT and swapping only the variation flips between plain and
            // masked text; the cursor is then put back at the end.
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
          } else {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
          }

          passwordInput.requestFocus();
          passwordInput.setSelection(passwordInput.getText().toString().length());
        }
      });
      // The listener is attached first, so if the toggle starts unchecked this call runs it and
      // the field starts in visible-password mode.
      pwdShowerToggle.setChecked(true);
    }

  }

  /**
   * HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED; the window token
   * comes from passwordInput.
   */
  protected void hideKeyboard() {
    InputMethodManager imm =
        (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    boolean active = false;
    if (imm != null & imm.isActive()) {
      active = true;
    }
    if (active) {
      imm.hideSoftInputFromWindow(passwordInput.getWindowToken(),
          InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }

  /**
   * Runs last in onCreateView, after the views exist, so applyTheme can style them; passwordStore
   * and wifiSwitcher are created only here, before any click or callback that uses them.
   */
  public void initData() {
    DeviceItem selectedDevice = WAApplication.appInstance.currentDevice;
    if (selectedDevice != null && deviceNameView != null) {
      deviceNameView.setText(selectedDevice.Name);
    }

    this.selectedDevice = selectedDevice;

    applyTheme();
    passwordStore = new PasswordStore(getActivity());
    wifiSwitcher = new ContextHelper(getActivity());
    StartupUtils.init(getActivity());
  }

  /**
   * Finds the views in rootView and sets their skin strings; most are null-checked so the page
   * still loads if the layout lacks them. The loading image animates only if its drawable is an
   * AnimationDrawable, and loops because one-shot is off.
   */
  public void initViews() {
    RelativeLayout bg = (RelativeLayout) rootView.findViewById(R.id.relayout_bg);
    refreshLayout = (RefreshLayout) rootView.findViewById(R.id.swipe_layout);
    listView = (ListView) rootView.findViewById(R.id.vlist);
    ImageView midBox = (ImageView) rootView.findViewById(R.id.wifi_midbox);
    deviceNameView = (TextView) rootView.findViewById(R.id.tv_dev_name);
    loadingView = (ImageView) rootView.findViewById(R.id.iv_loading);
    passwordHintView = (TextView) rootView.findViewById(R.id.password_hint);
    networkHintView = (TextView) rootView.findViewById(R.id.wifi_network_hint);
    cancelAllView = (TextView) rootView.findViewById(R.id.cancel_all);
    passwordInput = (EditText) rootView.findViewById(R.id.input_password);
    settingButton = (Button) rootView.findViewById(R.id.setting_pwd);
    pwdShowerToggle = (ToggleButton) rootView.findViewById(R.id.pwd_shower);

    if (passwordInput != null) {
      passwordInput.setHint(SkinResources.getString("adddevice_Please_enter_router_password"));
    }
    if (cancelAllView != null) {
      cancelAllView.setText(SkinResources.capitalize(SkinResources.getString("adddevice_Cancel_setup")));
    }
    if (networkHintView != null) {
      networkHintView.setText(SkinResources.getString("adddevice_Select_your_Wi_Fi_Network_"));
    }
    if (settingButton != null) {
      settingButton.setText(SkinResources.getString("adddevice_Continue"));
    }
    if (passwordHintView != null) {
      passwordHintView.setText(SkinResources.getString("adddevice_Password"));
    }
    if (loadingView != null) {
      if (loadingView.getDrawable() != null
          && loadingView.getDrawable() instanceof AnimationDrawable) {
        loadingAnimation = (AnimationDrawable) loadingView.getDrawable();
        if (loadingAnimation != null) {
          loadingAnimation.setOneShot(false);
          loadingAnimation.start();
        }
      }
    }
    setPrevVisibleFlag(rootView, false);
    setNextVisibleFlag(rootView, false);
    setTitle(rootView, SkinResources.getString("adddevice_SELECT_NETWORK"));
  }

  private AnimationDrawable loadingAnimation = null;

  /**
   * Returns early until rootView exists. Tints the toggle and button backgrounds through wrapped
   * drawables, and keeps the cancel link invisible even though bindListeners wires its click.
   */
  public void applyTheme() {

    if (rootView == null) {
      return;
    }
    applyCommonStyle(rootView);

    TextView txtHint = (TextView) rootView.findViewById(R.id.wifi_network_hint);
    if (txtHint != null) {
      txtHint.setTextColor(ThemeColors.textColorPrimary);
    }

    if (passwordHintView != null) {
      passwordHintView.setTextColor(ThemeColors.textColorPrimary);
    }

    Drawable icon = WAApplication.appInstance.getResources().getDrawable(R.drawable.select_icon_pwd_shower_2);
    icon = SkinResources.wrapDrawable(icon);
    icon = SkinResources.tintDrawable(icon,SkinResources.createColorStateList(ThemeColors.iconColor,ThemeColors.iconColor));
    if (pwdShowerToggle != null && icon != null) {
      pwdShowerToggle.setBackground(icon);
    }

    Drawable bg = resources.getDrawable(R.drawable.btn_background);
    bg = SkinResources.wrapDrawable(bg);
    // The button tint is applied only when a color state list is created; otherwise the untinted
    // background is used.
    ColorStateList colorStateList = SkinResources.createColorStateList(ThemeColors.buttonGradientStart,ThemeColors.buttonGradientEnd);
    if (colorStateList != null){
      bg = SkinResources.tintDrawable(bg, colorStateList);
    }
    if (bg != null && settingButton != null) {
      settingButton.setBackground(bg);
      settingButton.setTextColor(ThemeColors.buttonTextColor);
    }

    if (passwordInput != null) {
      passwordInput.setTextColor(ThemeColors.textColorPrimary);
    }

    if (cancelAllView != null){
      cancelAllView.setVisibility(View.INVISIBLE);
      cancelAllView.setTextColor(ThemeColors.secondaryTextColor);
    }


  }

  /**
   * Handles the alias screen opened by DirectDeviceConnected with request code 1. Result code 2
   * continues with the activity's device: an "Alexa" extra starts the Alexa status check, a
   * "DUEROS" extra opens the Dueros ready screen with its boolean as login state, and no extra
   * closes setup. Any other request or result code also finishes the activity.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 1 && resultCode == 2) {
      if (getActivity() == null) {
        return;
      }
      DeviceItem item = ((LinkDeviceAddActivity) getActivity()).getDeviceItem();

      if (item == null) {
        return;
      }

      if (data.hasExtra("Alexa")) {
        startAmazonLogin(item);
      } else if (data.hasExtra("DUEROS")) {
        boolean loginFlag = data.getBooleanExtra("DUEROS", false);
        startDuerosLogin(item, loginFlag);
      } else {

        getActivity().finish();
      }

    } else {
      getActivity().finish();
    }
  }

  /**
   * ADJUST_PAN pans the window to keep the focused password field visible above the keyboard
   * instead of resizing the layout; passwordSaver is created here, before onCreateView runs.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
     getActivity().getWindow().setSoftInputMode(
      WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    passwordSaver = new PasswordStore(getActivity());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // rootView is inflated once and reused when the view is rebuilt; only hostActivity is
    // refreshed each time.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.frag_link_connect_network_new, null);
    }
    hostActivity = getActivity();
    // Order matters: bindListeners needs the views from initViews, and initData styles them
    // through applyTheme.
    initViews();
    bindListeners();
    initData();
    setupStepListeners(rootView);
    return rootView;
  }

  /**
   * Stops any poll timer so it no longer calls into this fragment, and hides a wait dialog that
   * may still be up.
   */
  @Override
  public void onDestroy() {
    if (pollTimer != null) {
      pollTimer.cancel();
    }
    WAApplication.appInstance.showLoading(getActivity(), false, null);

    super.onDestroy();
  }

  @Override
  public void onResume() {
    super.onResume();

    // Clears pending uiHandler work from earlier visits before reloading the list with the wait
    // dialog.
    if (uiHandler != null && getActivity() != null) {
      uiHandler.removeCallbacksAndMessages(null);
      uiHandler.removeCallbacks(cancelRunnable);
    }
    loadWifiList(true);
  }

  /**
   * Two chained device requests: the device's current network first, then its access-point list.
   * showProgress is true from onResume and false from a swipe, and the dialog appears only for a
   * non-refresh load. Every end path hides the dialog, and with an activity attached each finished
   * or failed request chain sends uiHandler the message that ends a swipe refresh.
   */
  private void loadWifiList(boolean showProgress) {

    if (!refreshing && showProgress) {
      WAApplication.appInstance.showLoading(getActivity(), 20000L, SkinResources.getString("adddevice_Please_wait"));
    }
    DeviceItem d = WAApplication.appInstance.currentDevice;
    // Without a current device there is nothing to ask, so the dialog is hidden and no message is
    // sent.
    if (d == null) {
      WAApplication.appInstance.showLoading(getActivity(), false, null);
      return;
    }

    DeviceActions.getDeviceProperty(d, new DeviceActions.DevicePropertyCallback() {
      @Override
      public void onSuccess(String tag, DeviceProperty t) {
        final String currentSsidNew = SsidUtils.decode(t.essid);
        ssid = currentSsidNew;
        DeviceActions.getApList(WAApplication.appInstance.currentDevice, new DeviceActions.ApListCallback() {
          // Counts retries for this request chain; reset on success.
          int resendCount = 0;

          @Override
          public void onSuccess(String t, List<ApInfo> apList) {
            resendCount = 0;
            if (uiHandler != null && getActivity() != null) {
              uiHandler.sendEmptyMessage(0);
            }
            networkAdapter = new WifiListAdapter(getActivity());

            int flag = 0;
            for (int i = 0; i < apList.size(); ++i) {
              String onelistSSID = SsidUtils.decode(apList.get(i).ssid);

              // Exact comparison of decoded SSIDs here, unlike the normalized match used for
              // selection.
              if (currentSsidNew.equals(onelistSSID)) {
                flag = 1;
                break;
              }
            }
            // Keep the network the device is on in the list even when the scan missed it.
            if (flag == 0) {
              if (currentSsidNew != null && currentSsidNew.length() > 0) {
                // The placeholder's rssi 100 lets the sort below place it ahead of any lower-rssi
                // entry, and its encry "" is not "NONE", so connectNetwork treats it as secured
                // and asks for a password of at least 5 characters.
                ApInfo currentAp = new ApInfo();
                currentAp.ssid = currentSsidNew;
                currentAp.bssid = "00:00:00:00:00:01";
                currentAp.rssi = 100;
                currentAp.channel = 1;
                currentAp.auth = "OPEN";
                currentAp.encry = "";
                apList.add(0, currentAp);
              }
            }

            int totalpage = 0;
            List<ApInfo> lst = new ArrayList<ApInfo>();
            for (int i = 0; i < apList.size(); i++) {
              ApInfo e = apList.get(i);
              SsidUtils.decode(apList.get(i).ssid);
              // Entries whose bssid NetworkUtils2.isFilteredBssid accepts are dropped before
              // sorting.
              if (!NetworkUtils2.isFilteredBssid(apList.get(i).bssid)) {
                lst.add(e);
              }
            }
            totalpage = lst.size();

            ApInfo[] ss = new ApInfo[totalpage];
            lst.toArray(ss);
            ApInfo temp;
            // Strongest signal first; equal signals ordered by SSID.
            for (int i = 0; i < ss.length; i++) {
              // Each pass swaps the best remaining entry into slot i. Example with rssi 40, 70,
              // 55: i=0 swaps 70 forward giving 70, 40, 55; i=1 swaps 55 ahead of 40, giving 70,
              // 55, 40. On equal rssi, the SSID that sorts later by compareTo takes the earlier
              // slot.
              for (int j = i; j <= ss.length - 1; j++) {
                if (ss[i].rssi < ss[j].rssi) {
                  temp = ss[i];
                  ss[i] = ss[j];
                  ss[j] = temp;
                } else if (ss[i].rssi == ss[j].rssi) {
                  if (ss[i].ssid.compareTo(ss[j].ssid) < 0) {
                    temp = ss[j];
                    ss[j] = ss[i];
                    ss[i] = temp;
                  }
                }
              }
            }

            networkAdapter.setItems(Arrays.asList(ss));

            List<ApInfo> lt = Arrays.asList(ss);
            if (lt != null) {
              for (ApInfo at : lt) {
                String ssidtmp = SsidUtils.decode(at.ssid);
                AppLogger.log("EZLINK","FragEasyLinkNewConnectNetwork WIFI SSID after translating: " + ssidtmp);
              }
            }

            // The adapter gets the device's network name, separately from the selected position
            // set later by selectCurrentNetwork.
            networkAdapter.setCurrentSsid(currentSsidNew);
            for (int i = 0; i < networkAdapter.getItems().size(); i++) {
              ApInfo at = networkAdapter.getItems().get(i);
              String ssidtmpCurrent = SsidUtils.decode(currentSsidNew);
              String ssidtmpList = SsidUtils.decode(at.ssid);
              if (WAApplication.normalizeSsid(ssidtmpCurrent).equals(
                  WAApplication.normalizeSsid(ssidtmpList))) {
                break;
              }
            }

            ((Activity) listView.getContext()).runOnUiThread(new Runnable() {
              @Override
              public void run() {
                // Run on the UI thread because the list is touched from this request callback;
                // selectCurrentNetwork needs the new adapter attached first.
                listView.setAdapter(networkAdapter);
                selectCurrentNetwork();

              }
            });
            WAApplication.appInstance.showLoading(getActivity(), false, null);
          }

          @Override
          public void onFailure(Throwable error) {
            // resendCount is tested before it is incremented: failures one to four each wait 2 s
            // and resend with this same callback, and the fifth gives up. The sleep blocks
            // whichever thread delivers the callback.
            if (resendCount <= 3) {
              resendCount++;
              try {
                Thread.sleep(2000);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
              DeviceActions.getApList(WAApplication.appInstance.currentDevice, this);
            } else {
              if (uiHandler != null && getActivity() != null) {
                uiHandler.sendEmptyMessage(0);
              }
              WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
          }
        });

      }

      @Override
      public void onFailure(Throwable error) {
        // If the device's network cannot be read, the list is never requested.
        if (uiHandler != null && getActivity() != null) {
          uiHandler.sendEmptyMessage(0);
        }
        WAApplication.appInstance.showLoading(getActivity(), false, null);
      }
    });
  }

  /**
   * Shows the Dueros ready screen in the vlink_add_frame container through the host activity, with
   * bLoginInfo as its login state; skipped when the fragment is detached.
   */
  void startDuerosLogin(DeviceItem device, boolean bLoginInfo) {
    if (getActivity() == null) {
      return;
    }
    FragDuerosReadyInfo curr = new FragDuerosReadyInfo();

    DuerosDataInfo d = new DuerosDataInfo(1);
    d.deviceItem = device;
    d.frameId = R.id.vlink_add_frame;
    curr.setDataInfo(d);
    curr.setLoggedIn(bLoginInfo);

    ((LinkDeviceAddActivity) getActivity()).showFragment(curr, false);
  }

  /**
   * Requires the phone to be on Wi-Fi; otherwise a toast asks to reconnect to the device's SSID
   * and nothing changes. Networks with encry other than "NONE" need a typed password of at least 5
   * characters: "abcd" is rejected with a toast, "abcde" is saved under the decoded SSID and
   * handed to the activity along with the network-config step. Open networks go to that step with
   * no password check.
   */
  private void connectNetwork(ApInfo ap, Activity activity) {

    if (!NetworkUtils2.isWifiConnected()) {
      String reconnectText = SkinResources.getString("adddevice_Please_reconnect");
      String continueText = SkinResources.getString("adddevice_to_continue_configure_process");
      String inf = reconnectText + " " + WAApplication.appInstance.currentDevice.ssidName + " " + continueText;
      WAApplication.appInstance.showToast(getActivity(), true, inf);
      return;
    }

    boolean needPwd = !ap.encry.equals("NONE");
    DeviceItem d = WAApplication.appInstance.currentDevice;
    String udn = d.uuid;

    if (needPwd) {
      String ssidtmp = SsidUtils.decode(ap.ssid);
      passwordStore.getPassword(ssidtmp);
      Editable ep = passwordInput.getText();


      if (ep != null) {
        password = ep.toString();
        if (password == null || password.length() == 0 || password.length() < 5){
          WAApplication.appInstance.showToast(activity, true, SkinResources.getString("adddevice_Password_length_needs_to_be_at_least_5_characters"));
        } else {
          passwordStore.savePassword(ssidtmp, password);
          if(WAApplication.appInstance.currentDevice != null){
            ((LinkDeviceAddActivity) getActivity()).deviceName = WAApplication.appInstance.currentDevice.Name;
          }else{
            ((LinkDeviceAddActivity) getActivity()).deviceName = WAApplication.appInstance.currentDevice.Name;
          }
          ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_NETWORK_CONFIG);
          ((LinkDeviceAddActivity) getActivity()).wifiPassword = password;
        }
      }
    } else {
      if(WAApplication.appInstance.currentDevice != null){
        ((LinkDeviceAddActivity) getActivity()).deviceName = WAApplication.appInstance.currentDevice.Name;
      }else{
        ((LinkDeviceAddActivity) getActivity()).deviceName = WAApplication.appInstance.currentDevice.Name;
      }

      ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_NETWORK_CONFIG);
    }
  }

  /**
   * Shows a wait dialog and posts a 20 s fallback that hides it if no callback arrives, then
   * starts the login through DuerosLoginManager under the "ALEXA" tag; DuerosLoginCallback hides
   * the dialog on either outcome.
   */
  void requestAlexaLogin(DeviceItem device) {
    String waitMsg = SkinResources.getString("adddevice_Please_wait");
    WAApplication.appInstance.showLoading(getActivity(), true, waitMsg);
    if (uiHandler == null) {
      return;
    }
    uiHandler.postDelayed(new Runnable() {
      public void run() {
        WAApplication.appInstance.showLoading(getActivity(), false, null);
      }
    }, 20000L);
    DuerosLoginManager.login(device, "ALEXA", new DuerosLoginCallback(this, device));
  }

  /**
   * Starts a new Timer running WifiSwitchTask after 3 s and every 3 s after that; startTime
   * anchors the task's 45 s limit, and the task is given this same Timer so it or
   * DirectDeviceConnected can cancel it.
   */
  private void scheduleWifiSwitch(final String uuid, ApInfo ap, final String password) {
    final String ssid = SsidUtils.decode(ap.ssid);
    final WifiConfigBuilder builder = new WifiConfigBuilder(WAApplication.appInstance);
    final long startTime = System.currentTimeMillis();
    Timer switchTimer = new Timer();
    switchTimer.schedule(new WifiSwitchTask(this, startTime, switchTimer, ssid, builder, password, uuid), 3000,
        3000);
  }

  /**
   * AmazonLoginCallback posts the outcome to uiHandler, where it ends in showAlexaReadyInfo.
   */
  void startAmazonLogin(DeviceItem device) {
    AlexaAccountService.checkLoginStatus(device, "ALEXA", new AmazonLoginCallback(this, device));
  }

  /**
   * The ready screen is always marked as part of the setup flow; bLogin sets its login state.
   */
  void showAlexaReadyInfo(DeviceItem device, boolean bLogin) {
    FragAmazonAlexaReadyInfo curr = new FragAmazonAlexaReadyInfo();
    DataInfo d = new DataInfo();
    d.deviceItem = device;
    d.frameId = R.id.vlink_add_frame;
    curr.setDataInfo(d);
    curr.setLoggedIn(bLogin);
    curr.setFromSetupFlow(true);
    ((LinkDeviceAddActivity) getActivity()).showFragment(curr, false);
  }

}
