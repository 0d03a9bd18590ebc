/*
 * Snapshot of the host app made by create: the package name, the version name read from the
 * package manager, and the device id from DeviceIdProvider, kept in final fields.
 */
package com.jaltalor.platform.util;

import android.app.Application;
import android.content.pm.PackageInfo;

/** The host app the SDK runs in: its package, version and the device id. */
public class AppEnvironment {
    public final String packageName;
    public final String versionName;
    public final String deviceId;

    private AppEnvironment(String packageName, String versionName, String deviceId) {
        this.packageName = packageName;
        this.versionName = versionName;
        this.deviceId = deviceId;
    }

    public static AppEnvironment create(Application application) {
        String version = null;
        // Any failure of the package lookup leaves the version null instead of failing create.
        try {
            PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception ignored) {
        }
        return new AppEnvironment(application.getPackageName(), version, DeviceIdProvider.getDeviceId(application));
    }
}
