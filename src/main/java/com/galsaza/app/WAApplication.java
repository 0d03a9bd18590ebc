package com.galsaza.app;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.util.LruCache;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$arouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$fragment;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DeviceServiceManager;
import com.galsaza.utils.device.IPCacheUtil;

import config.ConfigInitializer;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.AndroidUpnpServiceImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * The application: holds the app-wide state the pages share (the speaker being driven, screen
 * size) and the loading dialog and toasts that pages show through it.
 */
public class WAApplication extends Application {

    public static WAApplication appInstance;
    public static Resources resourcesHolder;

    /** Set while a speaker's firmware upgrade runs. */
    public static boolean isUpgrading;
    /** 0 while the side menu is closed. */
    public static int slideMenuState;
    /** The play queue an alarm is being set up with, and each queue's context as the speaker gave it. */
    public static String currentQueueName;
    public static final Map<String, String> queueContexts = new HashMap<>();

    /** The speaker the pages drive. */
    public DeviceItem currentDevice;
    /** The speaker the preset screens work on, set before they open. */
    public DeviceItem presetDevice;
    /** The speaker whose alarms are being set. */
    public DeviceItem alarmDevice;
    /** The speaker the Bluetooth transmitter screens configure. */
    public DeviceItem configDevice;
    /** The speaker being set up by the add-device flow. */
    public DeviceItem linkedDevice;
    /** The second speaker in the audio-input screens. */
    public DeviceItem secondaryDevice;
    /** The speaker whose group change is awaited. */
    public DeviceItem pendingGroupDevice;
    /** The speaker being upgraded. */
    public DeviceItem upgradeDevice;

    /** Set when a group join, leave or mask change has finished. */
    public boolean groupActionDone;
    /** When set, a slave's volume is changed only through its master. */
    public boolean volumeLocked;
    /** When set, a slave is renamed only through its master. */
    public boolean slaveRenameViaMaster;
    /** In the setup flow: finish instead of showing the network-switch page. */
    public boolean directModeEnabled;
    /** Whether the phone has moved back to the home network after setup. */
    public boolean networkSwitched;
    /** Whether the phone is on a network other than the speaker's own. */
    public boolean otherWifiConnected;
    /** The Wi-Fi the phone was on when setup started. */
    public String currentSsid;
    /** The feedback categories the feedback page offers, as JSON. */
    public String feedbackTypes = "[]";

    public int screenWidth;
    public int screenHeight;
    /** Side of a square cover in the grid pages: a third of the screen width. */
    public int imageSize;
    public ConnectivityManager connectivityManager;
    /** Finds the speakers and media servers on the network and runs actions on them. */
    public AndroidUpnpService upnpService;

    private final LruCache<String, Bitmap> bitmaps = new LruCache<>(8);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Dialog loadingDialog;
    private Activity loadingActivity;
    private Runnable loadingTimeout;

    @Override
    public void onCreate() {
        super.onCreate();
        appInstance = this;
        registerActivityLifecycleCallbacks(ActivityStack.getInstance());
        resourcesHolder = getResources();
        // the music-source pages' resources (the vendor radio's pages read them; Tidal and Spotify set them again)
        com.musicsource.config.GlobalConfig.resources = resourcesHolder;
        ConfigInitializer.applyDefaults();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        imageSize = screenWidth / 3;
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        ARouter.init(this);
        // ARouter finds generated tables by scanning the APK's dex, which a run without dex (Robolectric)
        // has none of: its own service table and the app's pages are registered here the way ARouter
        // takes added tables
        ARouter.getInstance().addRouteGroup(new ARouter$$Group$$arouter());
        ARouter.getInstance().addRouteGroup(new ARouter$$Group$$fragment());
        com.blankj.utilcode.util.Utils.init(this);
        upnpService = new AndroidUpnpServiceImpl();
        DeviceManager.getInstance().start(upnpService);
        upnpService.c().search();
        IPCacheUtil.INSTANCE.cacheOnlineDevices();
    }

    /** The DeviceService of the speaker the pages drive; null while there is none. */
    public DeviceService getPlayController() {
        return currentDevice == null ? null : DeviceServiceManager.getInstance().getService(currentDevice.uuid);
    }

    /** The app's version name. */
    public String getAppVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public void setCurrentSsid(String ssid) {
        currentSsid = ssid;
    }

    /** A decoded picture kept for reuse under its name. */
    public Bitmap getBitmap(String key) {
        return bitmaps.get(key);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) bitmaps.put(key, bitmap);
    }

    /** The app's label as the launcher shows it. */
    public String getAppName() {
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    /** An SSID as Android reports it ("\"name\"") without its quotes. */
    public static String normalizeSsid(String ssid) {
        if (ssid == null) return "";
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    // ---- loading dialog ----

    /** Shows (show=true) the app's loading dialog over the activity with the message, or hides it. */
    public void showLoading(Activity activity, boolean show, String message) {
        showLoading(activity, show, false, message);
    }

    /** As showLoading, and the user may cancel the dialog when cancelable. */
    public void showLoading(final Activity activity, final boolean show, final boolean cancelable, final String message) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (loadingTimeout != null) {
                    mainHandler.removeCallbacks(loadingTimeout);
                    loadingTimeout = null;
                }
                if (!show) {
                    dismissLoadingDialog();
                    return;
                }
                if (activity == null || activity.isFinishing()) return;
                if (loadingDialog == null || loadingActivity != activity) {
                    dismissLoadingDialog();
                    loadingDialog = createLoadingDialog(activity);
                    loadingActivity = activity;
                }
                TextView text = loadingDialog.findViewById(android.R.id.message);
                text.setText(message == null ? "" : message);
                text.setVisibility(TextUtils.isEmpty(message) ? android.view.View.GONE : android.view.View.VISIBLE);
                loadingDialog.setCancelable(cancelable);
                if (!loadingDialog.isShowing()) loadingDialog.show();
            }
        });
    }

    /** Shows the loading dialog and hides it again after timeoutMs. */
    public void showLoading(Activity activity, long timeoutMs, String message) {
        showLoading(activity, true, message, timeoutMs);
    }

    /** Shows (show=true) the loading dialog for at most timeoutMs, or hides it. */
    public void showLoading(final Activity activity, boolean show, String message, long timeoutMs) {
        showLoading(activity, show, false, message);
        if (!show) return;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                loadingTimeout = new Runnable() {
                    @Override
                    public void run() {
                        loadingTimeout = null;
                        dismissLoadingDialog();
                    }
                };
                mainHandler.postDelayed(loadingTimeout, timeoutMs);
            }
        });
    }

    /** Whether the loading dialog is on screen. */
    public boolean isLoadingShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    private Dialog createLoadingDialog(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad, pad, pad);
        box.setBackgroundColor(Color.argb(0xcc, 0x20, 0x20, 0x20));
        box.addView(new ProgressBar(activity));
        TextView text = new TextView(activity);
        text.setId(android.R.id.message);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        box.addView(text);
        dialog.setContentView(box, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing() && loadingActivity != null && !loadingActivity.isDestroyed()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
            loadingActivity = null;
        }
    }

    // ---- toasts ----

    /** Shows (show=true) the message as a toast. */
    public void showToast(Activity activity, boolean show, String message) {
        showToast(activity, show, message, -1);
    }

    /** Shows (show=true) the message as a toast at the given gravity (-1: the default place). */
    public void showToast(final Activity activity, boolean show, final String message, final int gravity) {
        if (!show || TextUtils.isEmpty(message)) return;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(activity != null ? activity : WAApplication.this, message, Toast.LENGTH_SHORT);
                if (gravity != -1) toast.setGravity(gravity, 0, 0);
                toast.show();
            }
        });
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else mainHandler.post(r);
    }
}
