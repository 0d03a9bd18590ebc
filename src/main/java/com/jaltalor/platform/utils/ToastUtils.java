package com.jaltalor.platform.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.jaltalor.platform.config.AppSettings;

/** Short toasts from any thread, once the SDK has its application. */
public class ToastUtils {
    public static void show(final String text) {
        if (AppSettings.getContext() == null) return;
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(AppSettings.getContext(), text, Toast.LENGTH_SHORT).show());
    }
}
