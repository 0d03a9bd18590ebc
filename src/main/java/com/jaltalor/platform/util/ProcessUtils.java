/*
 * Tells whether the calling process is the app's main one by finding its pid among the running
 * processes and comparing that process's name with the package name.
 */
package com.jaltalor.platform.util;

import android.app.ActivityManager;
import android.content.Context;

/** Which process of the app this is. */
public class ProcessUtils {
    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without process information the process is treated as the main one.
        if (am == null || am.getRunningAppProcesses() == null) return true;
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) {
            if (p.pid == pid) return context.getPackageName().equals(p.processName);
        }
        // The same default applies when this pid is not in the list.
        return true;
    }
}
