/*
 * Upgrades firmware on every device returned by OTAUtil and keeps the user on this screen until
 * each device has reported success or failure. Pressing the update button starts one upgrade per
 * device at once. Each device runs on one of two upgrade paths, and both paths report back through
 * updateOtaStatus, markOtaSuccess or markOtaFailed, which write the item's updateInfo and redraw
 * its row. completedCount is the shared state: when it reaches the list size, the button reads
 * done and back is allowed, and pressing the button again closes the screen. A failed row can be
 * retried, which lowers the count again.
 */
package com.galsaza.view.pagesdevconfig.devicesForceOTA.view

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.statusbar.util.StatusBarUtils
import com.device.ota.model.OTAInfo
import com.device.ota.model.OTAStatus
import com.zentalia.ota.presenter.ZentaliaOTAA31
import com.zentalia.ota.presenter.ZentaliaOTAA31.ZentaliaOTAA31Listener
import com.zentalia.ota.presenter.OTAUpgradeListener
import com.zentalia.ota.presenter.OTAUpgrader
import com.zalsabex.SkinResources
import com.galsaza.R
import com.galsaza.action.log.AppLogger
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceItem
import com.galsaza.utils.LocaleUtil
import com.galsaza.view.pagesdevconfig.devicesForceOTA.adapter.UpdateDeviceAdapter
import com.galsaza.view.pagesdevconfig.devicesForceOTA.model.OTAUtil
import com.galsaza.view.pagesmsccontent.FeedbackActivity
import config.ThemeColors
import kotlinx.android.synthetic.main.activity_force_ota.*

class ForceUpdateActivity : AppCompatActivity() {

    // Loaded once, on first use in initViews. The adapter holds this same list, so changes to an
    // item's updateInfo appear once its row is notified.
    private val deviceList: MutableList<DeviceItem> by lazy {
        OTAUtil.getUpdateDevices()
    }

    private val newVersion: String by lazy { OTAUtil.getNewVersion() }

    private lateinit var adapter: UpdateDeviceAdapter

    // Number of devices that have ended in success or failure. It is compared with deviceList.size
    // in startUpdateAll, onDeviceFinished and onBackPressed. With an empty list, 0 >= 0 holds from
    // the start.
    private var completedCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_force_ota)
        StatusBarUtils.setTranslucentStatus(this, 40)
        applySkin()
        initViews()
        logDeviceVersions()
    }

    private fun initViews() {
        adapter = UpdateDeviceAdapter(deviceList)
        recyclerView.adapter = adapter
        // With no item animator, the frequent notifyItemChanged calls made for progress redraw
        // rows without change animations.
        recyclerView.itemAnimator = null
        update_tips.text = OTAUtil.getUpdateTips(newVersion)
        btn_update.text = SkinResources.getString("devicelist_update_all")
        btn_update.setOnClickListener {
            startUpdateAll()
        }
        feedback.setOnClickListener {
            startActivity(Intent(this, FeedbackActivity::class.java))
        }
        // Only clicks on the update_retry view reach the child click listener below.
        adapter.addChildClickViewIds(R.id.update_retry)
        adapter.setOnItemChildClickListener { adapter, _, position ->
            val item = adapter.getItem(position) as DeviceItem
            NetworkUtils.isAvailableByPingAsync(item.IP) { connected ->
                if (connected) {
                    synchronized(this@ForceUpdateActivity) {
                        // A failed device that is retried no longer counts as finished.
                        if (item.updateInfo.state == 3) {
                            item.updateInfo.state = 2
                            completedCount--
                            btn_update.isEnabled = false
                            btn_update.text = SkinResources.getString("devicelist_Updating")
                        }
                    }
                    // Runs for any state, not only a failed one. For a device in any state other
                    // than 3, the count is left unchanged. Example: 3 devices, one failed, so the
                    // count is 3 and the button shows done. A retry drops the count to 2 and
                    // disables the button until onDeviceFinished brings it back to 3.
                    startOta(position, item)
                } else {
                    ToastUtils.showShort("Device Offline")
                }
            }
        }
    }

    private fun startUpdateAll() {
        // Once every device has finished, this button only closes the screen. With an empty list,
        // the first press closes it.
        if (completedCount >= deviceList.size) {
            finish()
            return
        }
        btn_update.isEnabled = false
        btn_update.text = SkinResources.getString("devicelist_Updating")
        // Stays set until onDestroy clears it.
        WAApplication.isUpgrading = true
        OTAUtil.prepareUpdate()
        AppLogger.debug("OTA", "ForceUpdateActivity:clickUpdate: start Updating...")
        // Every device is started without waiting for the others. Each one finishes on its own
        // through the callbacks.
        deviceList.forEachIndexed { index, item ->
            startOta(index, item)
        }
    }

    // index is the adapter position captured by the callbacks, so each report redraws the row for
    // this item.
    private fun startOta(index: Int, item: DeviceItem) {
        val devStatus = item.devStatus
        // Devices with a GC4A version or A98 hardware go through the generic upgrader
        if (devStatus.bHasgc4aVer || devStatus.hardware == "A98") {
            OTAUpgrader(item, OTAInfo(), object : OTAUpgradeListener {
                override fun onSuccess(device: DeviceItem?) {
                    markOtaSuccess(item, index)
                }
                override fun onFailure(status: OTAStatus?) {
                    markOtaFailed(item, index, status?.toString())
                }
                override fun onStatus(status: OTAStatus?) {
                    updateOtaStatus(status, item, index)
                }
            }).start()
        } else {
            // Every other device uses ZentaliaOTAA31. onComplete counts as success and onError as
            // failure.
            ZentaliaOTAA31().upgrade(item, object : ZentaliaOTAA31Listener {
                override fun onStatus(status: OTAStatus?) {
                    updateOtaStatus(status, item, index)
                }
                // Only onError marks this device as finished. Failure reports given through
                // onFailure are ignored.
                override fun onFailure(status: OTAStatus?, e: Exception?) {}
                override fun onComplete(device: DeviceItem?) {
                    markOtaSuccess(item, index)
                }
                override fun onError(e: Exception?) {
                    markOtaFailed(item, index, e?.message)
                }
            })
        }
    }

    private fun updateOtaStatus(status: OTAStatus?, item: DeviceItem, index: Int) {
        status ?: return
        AppLogger.debug("OTA", "ForceUpdateActivity:otaStatusUpdated: ${item.Name} : $status ")
        // Equal-weight average of the three phases. For example, download 100, flash 50 and reboot
        // 0 give 150 / 3 = 50.
        val progress = (status.downloadProgress + status.flashProgress + status.rebootProgress) / 3
        item.updateInfo.progress = progress
        // Every status report puts the row in state 2, the in-progress state. This holds even if
        // the row was shown as finished before.
        item.updateInfo.state = 2
        adapter.notifyItemChanged(index)
    }

    private fun markOtaSuccess(item: DeviceItem, index: Int) {
        AppLogger.info("OTA", "ForceUpdateActivity:otaSuccess:" + "deviceName=${item.Name}: otaSuccess")
        // State 4 is success.
        item.updateInfo.state = 4
        adapter.notifyItemChanged(index)
        onDeviceFinished()
    }

    private fun markOtaFailed(item: DeviceItem, index: Int, error: String?) {
        AppLogger.info("OTA", "ForceUpdateActivity:otaFailed:" + "deviceName=${item.Name}: otaFailed: $error")
        // State 3 is failure, the only state whose retry lowers completedCount.
        item.updateInfo.state = 3
        adapter.notifyItemChanged(index)
        onDeviceFinished()
    }


    // Locks on the activity, the same lock as the retry block. This keeps concurrent reports from
    // different devices from losing an increment.
    @Synchronized
    fun onDeviceFinished() {
        completedCount++
        if (completedCount >= deviceList.size) {
            // The button is re-enabled here. The next press goes to startUpdateAll, which then
            // finishes the activity.
            btn_update.isEnabled = true
            btn_update.text = SkinResources.getString("devicelist_Done")
        }
    }

    override fun onPause() {
        super.onPause()
        // The screen is kept on only while this activity is in the foreground (added in onResume).
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onResume() {
        super.onResume()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared when the activity is destroyed, whether or not every upgrade has finished.
        WAApplication.isUpgrading = false
    }

    override fun onBackPressed() {
        // Back is ignored while any device is still unfinished.
        if (completedCount >= deviceList.size) {
            super.onBackPressed()
        }
    }

    private fun applySkin() {
        update_title.setTextColor(ThemeColors.textColorPrimary)
        update_tips.setTextColor(ThemeColors.textColorPrimary)
        val drawable = SkinResources.getGradientDrawable(
            "btn_background",
            ThemeColors.buttonGradientStart,
            "btn_background",
            ThemeColors.buttonGradientEnd
        )
        // If no drawable is returned, the button keeps its layout background.
        drawable?.also {
            btn_update.background = it
        }
        btn_update.setTextColor(ThemeColors.buttonTextColor)
        feedback.setTextColor(ThemeColors.textColorPrimary)
        // Builds one text from two parts: the first in the primary text color, the second in the
        // accent color.
        val builder = SpanUtils.with(feedback)
        builder.append(SkinResources.getString("adddevice_Any_Problems_"))
        builder.setForegroundColor(ThemeColors.textColorPrimary)
        // LocaleUtil.needsSpace decides whether a space separates the two phrases.
        builder.append(if (LocaleUtil.needsSpace()) " " else "")
        builder.append(SkinResources.getString("adddevice_Give_Us_Feedback"))
        builder.setForegroundColor(ThemeColors.accentColor)
        builder.create()
    }

    private fun logDeviceVersions() {
        for (item in deviceList) {
            // Joins firmware and MCU version with a dot. A missing devStatus shows as null in the
            // log.
            val deviceVersion = "${item.devStatus?.firmware}.${item.devStatus?.mcu_ver}"
            AppLogger.info(
                "OTA",
                "ForceUpdateActivity:deviceName=${item.ssidName},deviceVersion=$deviceVersion,destVersion=$newVersion: hasNewVersion"
            )
        }
    }

}
