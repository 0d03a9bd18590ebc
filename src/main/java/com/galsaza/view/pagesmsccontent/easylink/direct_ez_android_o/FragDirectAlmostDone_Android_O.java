/*
 * Drives the final connecting screen of a direct Wi-Fi setup. It sends the selected network and
 * password to the current device, then polls until the device reports netstat 2, the phone stays
 * off the target network too long, or a timeout passes. Creating the view labels the views, then
 * startLoadingAnimation starts the rotating icon and calls connectAp. A successful configuration
 * call starts one WifiStatusThread. The thread and the async callbacks report the outcome through
 * onConnectSuccess or onConnectFailed, which post to a main-thread handler that switches the host
 * activity's step and reports a device status. Shared state lives in the device and wifiThread
 * fields and in static fields of LinkDeviceAddActivity.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import com.galsaza.utils.WiFiUtils;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.stats.device.report.DeviceStatusReporter;
import com.zalsabex.SkinResources;
import com.zalsabex.SkinTextHelper;
import com.zalsabex.font.FontApplier;
import com.zalsabex.font.FontManager;
import com.galsaza.R;
import com.galsaza.action.ApcliConfigAction;
import com.galsaza.action.DeviceActions;
import com.galsaza.action.DeviceActions.DevicePropertyCallback;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.setup.SetupListener;
import com.galsaza.action.setup.SetupManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.DeviceManager;
import com.galsaza.utils.SsidUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.NetworkUtils2;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.ThemeColors;

public class FragDirectAlmostDone_Android_O extends FragDirectLinkBase {
   private View rootView = null;
   private TextView connectingText;
   private TextView label1Text;
   ImageView loadingImage;
   TextView label0Text;
   private Activity activity;
   /**
    * Main-looper handler used to post the result runnables onto the UI thread; its handleMessage
    * adds nothing to the default.
    */
   Handler handler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
         super.handleMessage(msg);
      }
   };
   /**
    * Device being configured, taken from the application's current device when loading starts. The
    * thread and callbacks read its uuid and ssidName.
    */
   DeviceItem device = null;
   /**
    * Created at most once, on the first successful configuration call. onDestroyView stops it
    * through its running flag.
    */
   FragDirectAlmostDone_Android_O.WifiStatusThread wifiThread = null;

   /**
    * When the application has no current device this does nothing, neither connecting nor
    * animating. Otherwise it builds a rotation around the image's own center, one full turn every
    * 3000 ms at linear speed. It then starts the connection with the statically selected network
    * and the activity's password, and only after that starts the animation. The cast requires the
    * host to be a LinkDeviceAddActivity.
    */
   private void startLoadingAnimation() {
      this.device = WAApplication.appInstance.currentDevice;
      if (null != this.device) {
         RotateAnimation animation = new RotateAnimation(0.0F, 360.0F, 1, 0.5F, 1, 0.5F);
         animation.setRepeatMode(-1);
         animation.setRepeatCount(Integer.MAX_VALUE);
         animation.setDuration(3000L);
         animation.setInterpolator(new LinearInterpolator());
         this.connectAp(LinkDeviceAddActivity.selectedAp, ((LinkDeviceAddActivity)this.getActivity()).wifiPassword);
         this.loadingImage.startAnimation(animation);
      }

   }

   /**
    * Runs on the UI thread through the handler; the step switch is skipped when the activity is no
    * longer a LinkDeviceAddActivity. Needs device to be set. It reports status 0 for the device uuid.
    */
   private void onConnectFailed() {
      this.handler.post(new Runnable() {
         @Override
         public void run() {
            if (FragDirectAlmostDone_Android_O.this.getActivity() instanceof LinkDeviceAddActivity) {
               ((LinkDeviceAddActivity)FragDirectAlmostDone_Android_O.this.getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
            }
            DeviceStatusReporter.getInstance().reportStatus(FragDirectAlmostDone_Android_O.this.device.uuid, 0);
         }
      });
   }

   /**
    * Posts with a 1 ms delay on the main thread. linkSuccess, the success step and the status
    * report of 1 happen only while the fragment is attached to a LinkDeviceAddActivity.
    */
   private void onConnectSuccess() {
      this.handler.postDelayed(new Runnable() {
         @Override
         public void run() {
            if (FragDirectAlmostDone_Android_O.this.getActivity() != null && FragDirectAlmostDone_Android_O.this.getActivity() instanceof LinkDeviceAddActivity) {
               LinkDeviceAddActivity.linkSuccess = true;
               ((LinkDeviceAddActivity)FragDirectAlmostDone_Android_O.this.getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_SUCCESS);
               DeviceStatusReporter.getInstance().reportStatus(FragDirectAlmostDone_Android_O.this.device.uuid, 1);
            }

         }
      }, 1L);
   }

   /**
    * Loads the setup_loading skin drawable tinted with the accent color, and sets it only when
    * both the tinted drawable and the image view exist.
    */
   private void applyLoadingIcon() {
      Drawable loadingImage = SkinResources.getDrawable(WAApplication.appInstance, 0, "setup_loading");

      Drawable loadingImageTinted = SkinResources.tintDrawable(WAApplication.appInstance, loadingImage, ThemeColors.accentColor);
      if (loadingImageTinted != null && this.loadingImage != null) {
         this.loadingImage.setImageDrawable(loadingImageTinted);
      }

   }

   /**
    * Each label is colored only if the layout contains it. The base class's common style is
    * applied to the whole root view in between.
    */
   private void applyColors() {
      if (this.connectingText != null) {
         this.connectingText.setTextColor(ThemeColors.secondaryTextColor);
      }

      if (this.label1Text != null) {
         this.label1Text.setTextColor(ThemeColors.hintColor);
      }

      this.applyLoadingIcon();
      this.applyCommonStyle(this.rootView);
      if (this.label0Text != null) {
         this.label0Text.setTextColor(ThemeColors.secondaryTextColor);
      }

   }

   /**
    * All three labels get the text typeface only when custom fonts are enabled.
    */
   private void applyFonts() {
      if (AppConfig.customFontEnabled) {
         FontApplier.getInstance().applyFont(this.label0Text, FontManager.getInstance().getTextTypeface());
         FontApplier.getInstance().applyFont(this.connectingText, FontManager.getInstance().getTextTypeface());
         FontApplier.getInstance().applyFont(this.label1Text, FontManager.getInstance().getTextTypeface());
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   public void bindEvents() {
   }

   public void applyStyles() {
      this.applyFonts();
      this.applyColors();
   }

   /**
    * Besides finding views, this hides the previous and next controls and sets the title and
    * texts. It finishes by starting the connection through startLoadingAnimation, so calling it
    * has effects beyond layout.
    */
   public void findViews() {
      this.connectingText = (TextView)this.rootView.findViewById(R.id.txt_connecting);
      this.label1Text = (TextView)this.rootView.findViewById(R.id.txt_label1);
      this.loadingImage = (ImageView)this.rootView.findViewById(R.id.anim_load);
      ImageView im = (ImageView)this.rootView.findViewById(R.id.iv_icon);
      this.label0Text = (TextView)this.rootView.findViewById(R.id.tv_label0);
      if (this.label0Text != null) {
         this.label0Text.setText(SkinResources.getString("adddevice_Keep_your_router__phone__and_device_close_to_each_other_"));
      }

      this.setPrevVisible(this.rootView, false);
      this.setNextVisible(this.rootView, false);
      this.setTitle(this.rootView, SkinResources.getString("adddevice_CONNECTING"));
      SkinTextHelper.setText(this.connectingText, SkinResources.getString("adddevice_Connecting___"), 0);
      ApInfo apInfoItem = LinkDeviceAddActivity.selectedAp;
      // With no selected network the name is empty. For an SSID that decodes to Home, the YYYY in
      // the template is replaced by Home; an empty template is left as it is.
      String name = apInfoItem != null ? SsidUtils.decode(apInfoItem.ssid) : "";
      String txt = SkinResources.getString("adddevice_The_speaker_is_connecting_to_network_YYYY_");
      if (!StringUtils.isEmpty(txt)) {
         txt = txt.replace("YYYY", name);
      }

      SkinTextHelper.setText(this.label1Text, txt, 0);
      this.startLoadingAnimation();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Setup, including the connection attempt, runs only when the root view is first inflated.
      // The activity reference is saved here for the failure callback's runOnUiThread.
      if (this.rootView == null) {
         this.rootView = inflater.inflate(R.layout.frag_direct_almost_done_android_o, (ViewGroup)null);
         this.activity = this.getActivity();
         this.findViews();
         this.bindEvents();
         this.applyStyles();
      }

      return this.rootView;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      AppLogger.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O onDestroyView");
      // This only asks the thread to stop. The thread notices at the top of its next loop pass,
      // after its current sleep and checks.
      if (this.wifiThread != null) {
         this.wifiThread.setRunning(false);
      }

   }

   @Override
   public void onResume() {
      super.onResume();
   }

   /**
    * Expects apInfoItem to be non-null and the device field to be set, and masks the password in
    * the log. When assisted setup is enabled, the device is bound to the network before the
    * configuration request is sent.
    */
   private void connectAp(ApInfo apInfoItem, String password) {
      String tartgetSSID = SsidUtils.decode(apInfoItem.ssid);
      AppLogger.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O  connectAp--- deviceName " + this.device.Name + ", tartgetSSID = " + tartgetSSID + ", pwd = ******");
      if (AppConfig.assistSetupEnabled) {
         SetupManager.getInstance().bindDevice(this.device, apInfoItem);
      }

      ApcliConfigAction.connectAp(this.device, apInfoItem, password, new ResultCallback() {
         @Override
         public void onSuccess(Object result) {
            super.onSuccess(result);
            AppLogger.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O  ApcliConfigAction.connectAp onSuccess");
            // Only the first success starts a status thread; a repeated success keeps the existing
            // one.
            if (FragDirectAlmostDone_Android_O.this.wifiThread == null) {
               FragDirectAlmostDone_Android_O.this.wifiThread = FragDirectAlmostDone_Android_O.this.new WifiStatusThread();
               FragDirectAlmostDone_Android_O.this.wifiThread.start();
            }

         }

         @Override
         public void onFailure(Exception e) {
            super.onFailure(e);
            if (e != null) {
               AppLogger.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O  ApcliConfigAction.connectAp onFailure: " + e.getLocalizedMessage());
            }

            // On failure the static selected network is cleared, and linkSuccess is set to false
            // on the UI thread. onConnectFailed then posts the failure step through the handler.
            LinkDeviceAddActivity.selectedAp = null;
            FragDirectAlmostDone_Android_O.this.activity.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  LinkDeviceAddActivity.linkSuccess = false;
                  FragDirectAlmostDone_Android_O.this.onConnectFailed();
               }
            });
         }
      });
   }

   /**
    * Polls every 2.5 s on a background thread. It ends by calling onConnectSuccess or
    * onConnectFailed, or it simply returns when the fragment is detached or the thread is stopped.
    * running is volatile because onDestroyView and the assisted-setup callbacks clear it from
    * other threads.
    */
   class WifiStatusThread extends Thread {
      /**
       * Limit in ms, counted from the first status check, after which the thread reports failure.
       */
      public int timeoutMs = 60000;
      private volatile boolean running = true;
      /**
       * Set once assisted setup has started, so this thread never starts it a second time.
       */
      boolean assistStarted = false;

      public WifiStatusThread() {
         this.assistStarted = false;
      }

      @Override
      public void run() {
         ApInfo apInfoItem = LinkDeviceAddActivity.selectedAp;
         // Without a selected network there is no target SSID to compare, so the thread reports
         // failure and ends.
         if (apInfoItem == null) {
            AppLogger.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O  WifiStatusThread---    LinkDeviceAddActivity.selectedAp == null,  return.");
            FragDirectAlmostDone_Android_O.this.onConnectFailed();
            return;
         }

         String targetSSID = SsidUtils.decode(apInfoItem.ssid);
         // Time of the first status check; stays negative until the loop has run once
         long firstCheckTime = -1L;
         // Last time the phone was seen on the target network
         long lastWifiCheck = System.currentTimeMillis();
         // Refreshes the device list and waits 2.5 s before polling. When assisted setup is
         // enabled, its active flag is reset to false.
         DeviceManager.getInstance().refreshDevices();
         try {
            Thread.sleep(2500L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }

         if (AppConfig.assistSetupEnabled) {
            AppConfig.assistSetupActive = false;
         }

         while (this.running) {
            try {
               Thread.sleep(2500L);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }

            // The timeout applies only once firstCheckTime is set, so the first pass cannot time
            // out. Example: with the first check at time t and 2.5 s sleeps, the first pass where
            // now minus t exceeds 60000 ms reports failure. If the fragment is already detached,
            // the thread just returns.
            if (firstCheckTime > 0L && System.currentTimeMillis() - firstCheckTime > this.timeoutMs) {
               AppLogger.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O  WifiStatusThread---    timeout 60s");
               AppLogger.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O  WifiStatusThread--- finished");
               if (FragDirectAlmostDone_Android_O.this.getActivity() == null) {
                  return;
               }

               FragDirectAlmostDone_Android_O.this.onConnectFailed();
               return;
            }

            if (AppConfig.assistSetupEnabled) {
               // On the first pass firstCheckTime is still -1, so elapsed is the current time plus
               // one and lies far outside the window. Later, assisted setup starts on a pass whose
               // elapsed time is 30000 to 30999 ms. Its success callback stops the loop and
               // reports success only for a non-null device, and its failure callback stops the
               // loop and reports failure.
               long elapsed = System.currentTimeMillis() - firstCheckTime;
               if (elapsed >= 30000L && elapsed < 31000L && !this.assistStarted) {
                  this.assistStarted = true;
                  AppLogger.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O  开启辅助配网++");
                  SetupManager.getInstance().startAssistedSetup(new SetupListener() {
                     @Override
                     public void onSuccess(DeviceItem device) {
                        AppLogger.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O  辅助配网返回成功");
                        if (null != device) {
                           WifiStatusThread.this.running = false;
                           FragDirectAlmostDone_Android_O.this.onConnectSuccess();
                        }

                     }

                     @Override
                     public void onFailure(Exception e) {
                        AppLogger.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O  辅助配网返回失败");
                        WifiStatusThread.this.running = false;
                        FragDirectAlmostDone_Android_O.this.onConnectFailed();
                     }
                  });
               }
            }

            WAApplication application = WAApplication.appInstance;
            String ssid = WAApplication.normalizeSsid(WiFiUtils.getCurrentSsid());
            // Stamped once, on the first pass, before the detached check. The timeout and the
            // assisted-setup window are measured from here.
            if (firstCheckTime < 0L) {
               firstCheckTime = System.currentTimeMillis();
            }

            AppLogger.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O  WifiStatusThread--- connected to wifi: " + ssid + "  pass " + (System.currentTimeMillis() - firstCheckTime) + "ms. Find: " + FragDirectAlmostDone_Android_O.this.device.ssidName);
            // A detached fragment ends polling without reporting any result.
            if (FragDirectAlmostDone_Android_O.this.getActivity() == null) {
               this.running = false;
               break;
            }

            final DeviceItem tmp = DeviceManager.getInstance().getDeviceByUuid(FragDirectAlmostDone_Android_O.this.device.uuid);
            if (tmp != null) {
               int netStatus = tmp.devStatus.netstat;
               AppLogger.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O  WifiStatusThread--- netstat: " + netStatus + " ip: " + tmp.IP);
               // Netstat 2 is the success case. The found device becomes the application's current
               // device and the activity's linked device, then polling stops and success is
               // reported.
               if (netStatus == 2) {
                  AppLogger.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O  WifiStatusThread--- device online success: " + tmp.ssidName + " netstat: " + netStatus + "   ip:" + tmp.IP);
                  WAApplication.appInstance.currentDevice = tmp;
                  if (FragDirectAlmostDone_Android_O.this.getActivity() != null) {
                     ((LinkDeviceAddActivity)FragDirectAlmostDone_Android_O.this.getActivity()).setLinkedDevice(tmp);
                  }

                  this.running = false;
                  FragDirectAlmostDone_Android_O.this.onConnectSuccess();
                  break;
               }

               AppLogger.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O  WifiStatusThread--- device online success: " + tmp.ssidName + " has not connected to internet");
               // For any other netstat, the device property is fetched asynchronously and stored
               // as that item's devStatus, even when the fetched status is null; the loop does not
               // wait for it.
               DeviceActions.getDeviceProperty(tmp, new DevicePropertyCallback() {
                  @Override
                  public void onSuccess(String uuid, DeviceProperty status) {
                     if (status != null) {
                        AppLogger.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O  WifiStatusThread--- requestDeviceProperty onSuccess netstat:" + status.netstat);
                     }

                     tmp.devStatus = status;
                  }

                  @Override
                  public void onFailure(Throwable e) {
                     if (e != null) {
                        AppLogger.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O  WifiStatusThread--- requestDeviceProperty onFailed: " + e.getLocalizedMessage());
                     }

                  }
               });
            } else {
               AppLogger.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O  WifiStatusThread--- device not online, go on...");
            }

            AppLogger.log("DIRECT-LINK", "直连网络时 targetSSID:" + targetSSID + ",当前网络:" + ssid);
            // Each pass where the phone's current SSID equals the target refreshes lastWifiCheck.
            // Before the first match, time counts from when the thread began.
            if (targetSSID.equals(ssid)) {
               AppLogger.log("DIRECT-LINK", "直连配网网络在同一个网络下");
               lastWifiCheck = System.currentTimeMillis();
            }

            // If the phone has not been seen on the target network for 20000 ms, failure is
            // reported even before the 60 s limit. Example: with the last match 10 s into the
            // thread, the first pass at or after 30 s fails.
            if (System.currentTimeMillis() - lastWifiCheck >= 20000L) {
               AppLogger.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O  WifiStatusThread--- phone not connected to " + targetSSID + " after 20s, go to failure page.");
               FragDirectAlmostDone_Android_O.this.onConnectFailed();
               return;
            }

            AppLogger.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O 检查时间一直小于20s..");
         }

         AppLogger.log("DIRECT-LINK", " FragDirectAlmostDone_Android_O  WifiStatusThread--- finished");
      }

      /**
       * Called from other threads such as the UI thread; the loop sees the change through the
       * volatile field.
       */
      public void setRunning(boolean running) {
         this.running = running;
      }
   }
}
