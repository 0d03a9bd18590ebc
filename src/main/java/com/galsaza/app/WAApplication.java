package com.galsaza.app;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.res.Resources;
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

import com.galsaza.model.DeviceItem;

/**
 * The application: holds the app-wide state the pages share (the speaker being driven, screen
 * size) and the loading dialog and toasts that pages show through it.
 */
public class WAApplication extends Application {

    public static WAApplication appInstance;
    public static Resources resourcesHolder;

    /** The speaker the pages drive. */
    public DeviceItem currentDevice;

    public int screenWidth;
    public int screenHeight;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Dialog loadingDialog;
    private Activity loadingActivity;
    private Runnable loadingTimeout;

    @Override
    public void onCreate() {
        super.onCreate();
        appInstance = this;
        resourcesHolder = getResources();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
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
