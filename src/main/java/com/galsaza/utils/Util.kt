/*
 * Groups app-wide helpers that need no instance state: a version string built once on first use, a
 * fixed list of UUID prefixes, a one-line log of package, version and phone, and a GPS check. The
 * lazy values read the application instance only when first touched.
 */
package com.galsaza.utils

import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import com.blankj.utilcode.util.AppUtils
import com.galsaza.action.log.AppLogger
import com.galsaza.app.WAApplication

object Util {
    private val pm: PackageManager by lazy {
        WAApplication.appInstance.applicationContext.packageManager
    }

    val version: String by lazy {
        val pn: String = AppUtils.getAppVersionName()
        // The suffix is only appended when it is non-empty
        pn.takeIf { "629fd7".isEmpty() } ?: "$pn.629fd7"
    }

    @JvmStatic
    fun isKnownUuidPrefix(uuid: String): Boolean {
        // The match is case-sensitive, and the two five-character prefixes accept every longer
        // value that starts with them.
        return uuid.startsWith("FF31F004")
                || uuid.startsWith("FF310018")
                || uuid.startsWith("FF310003")
                || uuid.startsWith("FF310011")
                || uuid.startsWith("FF310012")
                || uuid.startsWith("FF31F005")
                || uuid.startsWith("FF31A")
                || uuid.startsWith("FF28A")
    }

    fun logDeviceInfo() {
        val pn: String = WAApplication.appInstance.getPackageName()
        // This local pm shadows the lazy PackageManager field and holds only brand and model text.
        val pm = "${Build.BRAND} ${Build.MODEL}"
        AppLogger.log(
            "Log-Tag",
            "PackageId:" + pn + " Version:" + version + " PhoneModel:" + pm + " System Version:" + Build.VERSION.RELEASE
        )
    }

    @JvmStatic
    fun isGpsEnabled(context: Context): Boolean {
        var enableGps = true
        val locationManager = context.applicationContext
            .getSystemService(android.content.Context.LOCATION_SERVICE) as LocationManager

        val gpsProviders: List<String>? = locationManager.allProviders
        // A null provider list, or one without GPS, leaves the result true; only a GPS provider
        // that exists and is switched off gives false.
        if (gpsProviders != null) {
            if (gpsProviders.contains(LocationManager.GPS_PROVIDER)) {
                enableGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            } else {
                enableGps = true
            }
        }
        return enableGps
    }
}
