/*
 * Maps device identifiers to image resources and project config entries. findConfigItem searches a
 * fixed, lazily built list by project or pid string, while getDeviceImageRes picks a drawable from
 * a numeric pid, with two AppConfig flags taking precedence over every built-in pid check.
 */
package com.galsaza.utils.device

import android.text.TextUtils
import com.zalsabex.SkinResources
import com.galsaza.R
import com.galsaza.model.DeviceConfigInfoItem
import com.galsaza.model.DeviceProperty
import config.AppConfig

object DeviceImageUtil {

    /**
     * Built once on first access and never changed; entry order decides which item findConfigItem
     * returns when a key matches more than one entry.
     */
    private val wiimProjectInfoMap: List<DeviceConfigInfoItem> by lazy {
        listOf(
            DeviceConfigInfoItem(
                "WiiM_Pro_with_gc4a", "143",
                "wiimpro", "WiiM Pro"
            ),
            DeviceConfigInfoItem(
                "WiiM_Pro_Plus", "208",
                "wiimpro", "WiiM Pro Plus"
            ),
            DeviceConfigInfoItem(
                "Muzo_Mini", "45",
                "mini_led", "WiiM Mini"
            ),
            DeviceConfigInfoItem(
                "WiiM_AMP", "216",
                "wiim_amp", "WiiM Amp"
            ),
            DeviceConfigInfoItem(
                "WiiM_CI_AMP", "89",
                "wiim_ci_amp", "WiiM Ci Amp"
            ),
            DeviceConfigInfoItem(
                "WiiM_Light", "106",
                "", "WiiM Light"
            ),
            DeviceConfigInfoItem(
                "_Monolith", "203",
                "nocs_monolith", "Monolith"
            ), DeviceConfigInfoItem(
                "_Mini", "219",
                "nocs_mini", "Mini"
            ),
        )
    }

    /**
     * Only pid 200 resolves, by looking up a skin image by name; any other pid gives -1.
     */
    private fun getSkinImageId(pid: Int): Int {
        return when (pid) {
            200 -> {
                SkinResources.getDrawableId("allstream_h50")
            }
            else -> {
                -1
            }
        }
    }

    /**
     * Returns -1 for every pid, so the noDefaultDeviceImage branch always yields -1.
     */
    private fun getSpecialImageRes(pid: Int): Int {
        return when (pid) {
            else -> -1
        }
    }

    private fun getProjectInfoList(): List<DeviceConfigInfoItem> {
        return wiimProjectInfoMap
    }

    /**
     * Returns the first entry whose project or pid string equals key, or null when none does.
     */
    fun findConfigItem(key: String): DeviceConfigInfoItem? {
        return getProjectInfoList().firstOrNull {
            TextUtils.equals(it.project, key) || TextUtils.equals(it.pid, key)
        }

    }


    fun getDeviceImageRes(pid: Int): Int {

        // Branch order matters: both config flags win over every pid check, so pid 45 with
        // useSkinDeviceImage on gives getSkinImageId(45), which is -1, not mini_led.
        return when {
            AppConfig.noDefaultDeviceImage -> {
                getSpecialImageRes(pid)
            }
            AppConfig.useSkinDeviceImage -> {
                getSkinImageId(pid)
            }
            pid == 45 -> {
                R.mipmap.mini_led
            }
            DeviceProperty.isMuzoProWithShortPid(pid.toString()) -> {
                R.mipmap.wiimpro
            }
            DeviceProperty.isWiiMAMPWithShortPid(pid.toString()) -> {
                R.mipmap.wiim_amp
            }
            DeviceProperty.isWiiMCIAMPWithShortPid(pid.toString()) -> {
                R.mipmap.wiim_ci_amp
            }
            else -> {
                // Unknown pids fall back to mini_led, so with both flags off the result is never
                // -1.
                R.mipmap.mini_led
            }
        }
    }
}
