package com.zentalia.ota.flow2

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.device.ota.model.OTAInfo
import com.device.ota.model.OTAStatus
import com.galsaza.R
import com.galsaza.model.DeviceItem
import com.views.view.progress.ProgressWheel
import com.zalsabex.SkinResources
import com.zentalia.ota.presenter.OTAUpgradeListener
import com.zentalia.ota.presenter.OTAUpgrader
import com.zentalia.ota.view.BaseOTAFragment
import com.zentalia.ota.view.DeviceUpgradeActivity

/**
 * The upgrade page of the second OTA flow: runs the upgrade of the activity's device and shows its
 * stage and percent; a failure opens OTA2FailedFragment (whose retry comes back here), success
 * ends the flow.
 */
open class OTA2Fragment : BaseOTAFragment() {
    private var progressWheel: ProgressWheel? = null
    private var percentText: TextView? = null
    private var stateText: TextView? = null
    protected val handler = Handler(Looper.getMainLooper())
    private var upgrader: OTAUpgrader? = null
    /**
     * Set by the first view; a view made again (page detached and attached, or kept through the activity made
     * again) goes on with that upgrade.
     */
    private var started = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_ota, null)
        setHeaderTitle(view, SkinResources.getString("devicelist_Device_update"))
        view.findViewById<TextView>(R.id.tv_hint)?.text =
            SkinResources.getString("newadddevice_Don_t_unplug_the_power_supply_during_the_update_")
        progressWheel = view.findViewById(R.id.id_progresswheel)
        progressWheel?.setMaxProgressStandard(100)
        percentText = view.findViewById(R.id.tv_percent)
        stateText = view.findViewById(R.id.tv_state)
        showProgress(0)
        applyBackground(view)
        val device = (activity as? DeviceUpgradeActivity)?.deviceItem
        if (device != null && !started) {
            started = true
            retainInstance = true
            startUpgrade(device)
        }
        return view
    }

    /** Runs the upgrade; each report comes back through showState/showProgress/showFailed/showDone. */
    protected open fun startUpgrade(device: DeviceItem) {
        val info = OTAInfo.create(activity)
        upgrader = OTAUpgrader(device, info, object : OTAUpgradeListener {
            override fun onStatus(status: OTAStatus) {
                showState(status.state)
                showProgress(status.percent)
            }

            override fun onFailure(status: OTAStatus) {
                showFailed((info.waitTime + info.extraWaitTime).toInt())
            }

            override fun onSuccess(device: DeviceItem) {
                showDone()
            }
        }).apply { start() }
    }

    /** The stage's name: 1 download, 3 install, 6 reboot. */
    protected fun showState(state: Int) {
        val key = when (state) {
            1 -> "devicelist_Download"
            3 -> "devicelist_Update"
            6 -> "devicelist_Device_Reboot"
            else -> return
        }
        handler.post { stateText?.text = SkinResources.getString(key) }
    }

    protected fun showProgress(percent: Int) {
        handler.post {
            progressWheel?.setProgressStardard(percent)
            percentText?.text = "$percent%"
        }
    }

    protected fun showFailed(rebootTimeout: Int) {
        handler.post {
            val failed = OTA2FailedFragment()
            failed.setRebootTimeout(rebootTimeout)
            replaceFragment(failed, false)
        }
    }

    protected fun showDone() {
        showProgress(100)
        handler.postDelayed({ proceedToNext() }, 500)
    }

    override fun onDestroy() {
        super.onDestroy()
        upgrader?.stop()
        handler.removeCallbacksAndMessages(null)
    }
}
