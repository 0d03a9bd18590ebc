/*
 * Runs the connecting step of the direct setup flow. On first view creation it asks the current
 * device to join the access point selected in LinkDeviceAddActivity, using the password the
 * activity holds. When that request succeeds it starts a polling loop on an RxJava io thread,
 * bound to this fragment through RxLife. Every 2 seconds the loop looks the device up in
 * DeviceManager and checks for netstat 2 on the chosen ESSID, which leads to the success page.
 * After 20 seconds with no device and the phone off that network it goes to a change-WiFi page,
 * and after 90 seconds to the fail page. The volatile waiting flag, cleared through the
 * synchronized stopWaiting, lets only the first of these exits navigate, including an exit from
 * the async checkStatus callback.
 */
package com.galsaza.view.pagesmsccontent.easylink.directez4;

import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.module.report.connect.ConnectReporter;
import com.rxjava.rxlife.RxLife;
import com.zalsabex.SkinResources;
import com.zalsabex.SkinTextHelper;
import com.zalsabex.font.FontApplier;
import com.zalsabex.font.FontManager;
import com.galsaza.R;
import com.galsaza.action.ApcliConfigAction;
import com.galsaza.action.DeviceActions;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.ResourceStrings;
import com.galsaza.utils.SsidUtils;
import com.galsaza.utils.WiFiUtils;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.STEPLINK;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import config.AppConfig;
import config.ThemeColors;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import org.teleal.cling.protocol.l;

/**
 * 等待连接请求
 * <p/>
 */
public class FragDirectEZ4Connecting extends FragDirectLinkBase {
  private static final String LOG_TAG = "DirectConnect";
  private TextView connectingText;
  private TextView routerHintText;
  private TextView waitText;
  private TextView speakerStatusText;
  /**
   * Cached so the layout is inflated and initViews runs once per fragment instance; later
   * onCreateView calls return the same view without sending a second connect request.
   */
  private View rootView = null;
  LinkDeviceAddActivity activity = null;
  DeviceItem deviceItem = null;
  /**
   * Filled by getPinCode with 16 random decimal digits when it does not already hold exactly 16
   * characters.
   */
  String pinCode = "";
  /**
   * Read by the io-thread loop and cleared from the loop or from a checkStatus callback, hence
   * volatile; the test-and-clear itself goes through stopWaiting.
   */
  volatile boolean waiting = false;
  /**
   * elapsedRealtime base for the 20 s and 90 s thresholds; it is set after the loop's initial 6 s
   * pause, not when the connect request succeeds.
   */
  long waitStartTime = 0;
  boolean pollingStarted = true;
  private String targetSsid;
  private CompositeDisposable compositeDisposable = new CompositeDisposable();

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container, Bundle savedInstanceState) {
    // Kept for the navigation helpers, which do nothing while it is null.
    this.activity = ((LinkDeviceAddActivity) getActivity());
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.frag_directez3_connecting, null);
      initViews();
      setupListeners();
      applyStyles();
    }
    return rootView;
  }

  public void initViews() {
    connectingText = (TextView) rootView.findViewById(R.id.txt_connecting);
    waitText = (TextView) rootView.findViewById(R.id.txt_label1);
    routerHintText = (TextView) rootView.findViewById(R.id.tv_label0);
    speakerStatusText = (TextView) rootView.findViewById(R.id.txt_label2);
    if (routerHintText != null) {
      routerHintText.setText(SkinResources.getString("adddevice_Keep_your_router__phone__and_device_close_to_each_other_"));
    }
    // Both buttons are hidden because this step only moves on through the polling outcome or a
    // connect failure.
    setPrevVisible(rootView, false);
    setNextVisible(rootView, false);
    setTitle(rootView, ResourceStrings.getString("adddevice_CONNECTING"));
    SkinTextHelper.setText(connectingText, SkinResources.getString("adddevice_Connecting___"), 0);
    waitText.setText(SkinResources.getString("adddevice_Please_wait__it_might_take_a_minute_"));
    targetSsid = "";
    // selectedAp is static on the activity; without it the status text is formatted with an empty
    // SSID.
    if (LinkDeviceAddActivity.selectedAp != null) {
      targetSsid = SsidUtils.decode(LinkDeviceAddActivity.selectedAp.ssid);
    }
    final String text = String.format(SkinResources.getString(SkinResources.getString("adddevice_The_speaker_is_connecting_to_network_________")), targetSsid);
    // Locates the SSID inside the formatted sentence so only that substring gets the link colour.
    int idx = text.indexOf(targetSsid);
    SpannableString ss = new SpannableString(text);
    // A span is added only when the SSID starts after index 0. An empty SSID gives indexOf 0, and
    // a missing one gives -1, so neither case is highlighted.
    if (idx > 0) {
      // The span's onClick is empty; it is used only to draw the SSID in linkColor without an
      // underline.
      ss.setSpan(new ClickableSpan() {
        @Override
        public void onClick(View widget) {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
          super.updateDrawState(ds);
          ds.setColor(ThemeColors.linkColor);
          ds.setUnderlineText(false);
        }
      }, idx, idx + targetSsid.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    speakerStatusText.setText(ss);
    // A transparent highlight together with LinkMovementMethod lets the span take touches without
    // a pressed-state flash.
    speakerStatusText.setHighlightColor(Color.TRANSPARENT);
    speakerStatusText.setMovementMethod(LinkMovementMethod.getInstance());
    deviceItem = WAApplication.appInstance.currentDevice;
    // Without a current device, no connect request is sent and no polling starts.
    if (deviceItem == null) {
      return;
    }

    connectWifi();
  }

  public void applyStyles() {
    applyFonts();
    applyTextColors();
  }

  private void applyFonts() {
    // Custom fonts apply only when AppConfig enables them, and only to these three views.
    if (AppConfig.customFontEnabled) {
      FontApplier.getInstance().applyFont(routerHintText, FontManager.getInstance().getTextTypeface());
      FontApplier.getInstance().applyFont(connectingText, FontManager.getInstance().getTextTypeface());
      FontApplier.getInstance().applyFont(waitText, FontManager.getInstance().getTextTypeface());
    }
  }

  private void  applyTextColors(){
    if(connectingText != null){
      connectingText.setTextColor(ThemeColors.textColorPrimary);
    }
    if(waitText != null){
      waitText.setTextColor(ThemeColors.hintColor);
    }
    applyCommonStyle(rootView);
  }

  public void setupListeners() {
  }

  /**
   * Skips the request if the fragment is detached; the password was stored on the activity by the
   * password-entry step.
   */
  private void connectWifi() {
    if (getActivity() == null) {
      return;
    }
    ApInfo ap = LinkDeviceAddActivity.selectedAp;
    String psw = ((LinkDeviceAddActivity) getActivity()).wifiPassword;
    connectAp(ap, psw);
  }

  /**
   * Example: a null or empty pinCode fails the length-16 test, so 16 digits in 0–9 are appended,
   * one per truncated Math.random()*10. A 16-character value is returned unchanged on later calls.
   */
  final String getPinCode() {
    if (pinCode == null) {
      pinCode = new String();
    }
    if (pinCode == null || pinCode.length() != 16) {
      pinCode = "";
      for (int i = 0; i < 16; i++) {
        pinCode += String.valueOf((int) (Math.random() * 10));
      }
    }
    return pinCode;
  }

  private boolean isPhoneConnected() {
    final String currentSSID = WiFiUtils.getCurrentSsid();
    // Here selectedAp.ssid is read as a hex string and turned into bytes before comparing it with
    // the phone's current SSID.
    final String selectedSSID = new String(ConvertUtils.hexString2Bytes(LinkDeviceAddActivity.selectedAp.ssid));
    final boolean phoneConnectSuccess = TextUtils.equals(currentSSID, selectedSSID);
    AppLogger.info(LOG_TAG, "FragDirectEZ4Connect:isPhoneConnectSuccess:phoneConnectSuccess=" + phoneConnectSuccess);
    return phoneConnectSuccess;
  }

  /**
   * The static flag is cleared before the restart so a later resume does not start another loop.
   */
  private void restartWaitIfNeeded() {
    if (LinkDeviceAddActivity.restartWait) {
      LinkDeviceAddActivity.restartWait = false;
      waitForDeviceOnline();
    }
  }

  /**
   * Clears waiting and returns true only for the first caller that finds it set.
   */
  private synchronized boolean stopWaiting() {
    if (!waiting) {
      return false;
    }
    waiting = false;
    return true;
  }

  private void toChangeWifiPage() {
    AppLogger.info(LOG_TAG, "FragDirectEZ4Connect:toChangeWiFiPage: toChangeWiFiPage");
    if (activity == null) {
      return;
    }
    // Replaces this step with the change-WiFi fragment, passing true to showFragment.
    activity.showFragment(new FragDirectEZ4ChangePhoneWiFi(), true);
  }

  /**
   * 轮询等待设备连上目标网络：超时进入失败页，手机未回到目标网络则进入切换WiFi页
   */
  void waitForDeviceOnline() {
    // The loop body runs on an io thread via subscribeOn, and RxLife ties the subscription to this
    // fragment; errors, such as a null device, only reach the logging consumer.
    Single.create((SingleOnSubscribe<String>) emitter -> {
      // The flag is set before the 6 s pause, so the fail page comes about 96 s after the connect
      // request succeeds.
      waiting = true;
      Thread.sleep(6000);
      pollingStarted = true;
      waitStartTime = SystemClock.elapsedRealtime();
      if (deviceItem == null) {
        throw new IllegalArgumentException("FragDirectEZ4Connecting deviceItem is Null!!!");
      }
      String uuid = deviceItem.uuid;
      AppLogger.debug(LOG_TAG, "FragDirectEZ4Connect:waitDeviceOnline start [thread:" + Thread
              .currentThread().getId() + "]");
      while (waiting) {
        // If stopWaiting returns false, another exit has already claimed the flag, so the loop
        // just ends.
        if (SystemClock.elapsedRealtime() - waitStartTime >= 90000) {
          if (!stopWaiting()) {
            break;
          }
          // The failure report code is 4 or 2 depending on this check of the device uuid.
          if (l.b().d(uuid)) {
            ConnectReporter.instance.report(0, 4, deviceItem);
          } else {
            ConnectReporter.instance.report(0, 2, deviceItem);
          }
          toFailPage();
          waiting = false;
          break;
        }
        DeviceItem find = DeviceManager.getInstance().getDeviceByUuid(uuid);

        // stopWaiting is evaluated last, so the flag is cleared only when the other three
        // conditions hold. Example: at 24 s, with no device found and the phone on a different
        // SSID, it goes to the change-WiFi page.
        if (SystemClock.elapsedRealtime() - waitStartTime >= 20000 && find == null &&
                !isPhoneConnected() && stopWaiting()) {
          toChangeWifiPage();
          waiting = false;
          break;
        }

        // The found device replaces the global current device and becomes the activity's linked
        // device on every iteration that sees it.
        if (find != null) {
          WAApplication.appInstance.currentDevice = find;
          ((LinkDeviceAddActivity) getActivity()).setLinkedDevice(find);

          AppLogger
                  .debug(LOG_TAG, "FragDirectEZ4Connect:waitDeviceOnline find != null");
          if (WiFiUtils.INSTANCE.isZentaliaAp()) {
            // 如果连接的是音箱发的AP,直接通过音箱的API获取Device状态
            AppLogger.debug(LOG_TAG, "FragDirectEZ4Connect:waitDeviceOnline is AcmeAp");

            // checkStatus is asynchronous and is issued again on each 2 s iteration while the loop
            // continues. stopWaiting keeps the callback and the loop from both opening the success
            // page.
            DeviceActions.checkStatus(find, new ResultCallback() {
              @Override
              public void onSuccess(Object data) {
                AppLogger
                        .debug(LOG_TAG, "FragDirectEZ4Connect:checkStatus onSuccess");
                if (find.devStatus != null && find.devStatus.netstat == 2 && isEssidMatch(find)
                        && stopWaiting()) {
                  toSuccessPage();
                  waiting = false;
                }
              }

              @Override
              public void onFailure(Exception error) {
              }
            });
          } else {
            // 如果只是直接连路由器,那就看netstat是不是2,这不是准确的,只能说是等同
            AppLogger.debug(LOG_TAG, "FragDirectEZ4Connect:waitDeviceOnline is not AcmeAp");

            // Without the status query, the devStatus cached on the found item decides success.
            if (find.devStatus != null) {
              if (find.devStatus.netstat == 2 && isEssidMatch(find) && stopWaiting()) {
                toSuccessPage();
                waiting = false;
              }
            }
          }
        } else {
          AppLogger
                  .debug(LOG_TAG, "FragDirectEZ4Connect:waitDeviceOnline find == null");
        }
        Thread.sleep(2000);
      }
    }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
            .as(RxLife.as(this))
            .subscribe(result -> {
              AppLogger.debug(LOG_TAG, "[thread:" + Thread.currentThread().getId() + "] FragDirectEZ4Connect:waitDeviceOnline success:");
            }, e -> AppLogger.error(LOG_TAG, "[thread:" + Thread.currentThread().getId() + "] FragDirectEZ4Connect:waitDeviceOnline Error:" + e));
  }

  /**
   * The success report (1, 0) is sent only after the step has been shown, so nothing is reported
   * while detached.
   */
  final void toSuccessPage() {
    AppLogger.info(LOG_TAG, "FragDirectEZ4Connect:toSuccessPage: toSuccessPage");
    if (activity == null) {
      return;
    }
    activity.showStep(STEPLINK.LINK_DIRECTEZ4_SUCCESS);
    ConnectReporter.instance.report(1, 0, deviceItem);
  }

  /**
   * No report is sent here; the timeout path reports before calling this, and the connect-failure
   * path sends none.
   */
  private void toFailPage() {
    AppLogger.info(LOG_TAG, "FragDirectEZ4Connect:toFailPage: toFailPage");
    if (activity == null) {
      return;
    }
    activity.showStep(STEPLINK.LINK_DIRECTEZ4_CONNECT_FAILED);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Keeps the screen awake during the wait; the flag is removed again in onPause.
    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    restartWaitIfNeeded();
  }

  @Override
  public void onPause() {
    super.onPause();
    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  /**
   * Returns false without status. The device's ESSID is decoded with SsidUtils, while the selected
   * SSID is hex-decoded as in isPhoneConnected.
   */
  private boolean isEssidMatch(DeviceItem item) {
    if (item == null || item.devStatus == null)
      return false;
    String essid = SsidUtils.decode(item.devStatus.essid);
    String destSSID = new String(ConvertUtils.hexString2Bytes(LinkDeviceAddActivity.selectedAp.ssid));
    boolean matched = TextUtils.equals(essid, destSSID);
    if (matched) {
      AppLogger.debug(LOG_TAG, "FragDirectEZ4Connect:essid=" + essid + ",destSSID=" + destSSID + ":phone direct connect, equal, wait");
    } else {
      AppLogger.error(LOG_TAG, "FragDirectEZ4Connect:essid=" + essid + ",destSSID=" + destSSID + ":phone direct connect, not equal, failed");
    }
    return matched;
  }

  /**
   * Polling starts only after the device accepts the request. When resetOnConnectFail is off, a
   * failure only logs, and the page stays with no polling running.
   */
  private void connectAp(final ApInfo apInfo, String password) {
    ApcliConfigAction.connectAp(deviceItem, apInfo, password, new ResultCallback() {
      @Override
      public void onSuccess(Object data) {
        super.onSuccess(data);
        ResponseData result = (ResponseData) data;
        if (result != null)
          AppLogger.info(LOG_TAG, "FragDirectEZ4Connect:onSuccess: connectAp onSuccess " + result.body);
        waitForDeviceOnline();
      }

      @Override
      public void onFailure(Exception error) {
        super.onFailure(error);
        AppLogger.error(LOG_TAG, "FragDirectEZ4Connect:onFailure: connectAp onFailure: " + error);
        if (AppConfig.resetOnConnectFail) {
          LinkDeviceAddActivity.waitingForPhone = false;
          toFailPage();
        }
      }
    });
  }
}
