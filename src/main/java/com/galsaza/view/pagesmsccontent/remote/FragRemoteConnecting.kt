/*
 * Shows a waiting page while a voice remote pairs with the device, then moves to a success or
 * failure page. initView fills the labels, starts the logo animation and opens a polling window.
 * In that window, startChecking arms a Timer that calls requestBleHidStatus to query the device
 * once maxWaitSeconds have passed. Status events delivered through EventBus to onBLEHIDStatusEvent
 * while the fragment is resumed can end the wait early. Both paths share checkTimer, elapsedChecks
 * and the device item. Both leave by handing the same frag info, devItem and status to
 * FragRemoteConnectSuccess or FragRemoteConnectFailed.
 */
package com.galsaza.view.pagesmsccontent.remote

import android.graphics.Color
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zalsabex.SkinResources
import com.galsaza.R
import com.galsaza.action.DeviceActions
import com.galsaza.action.log.LogHelper
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceProperty
import com.galsaza.utils.FrameAnimator
import com.galsaza.utils.json.JsonHelper
import com.galsaza.utils.HtmlTextDialogBuilder
import com.galsaza.utils.callback.ResultCallback
import com.galsaza.utils.http.ResponseData
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import config.ThemeColors
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Timer
import java.util.TimerTask

class FragRemoteConnecting : FragRemoteBase() {
    private var label1: TextView? = null
    private var label2: TextView? = null
    private var label3: TextView? = null
    private var logoView: ImageView? = null
    private var checkTimer: Timer? = null
    /**
     * Holds the last status parsed from a polled response; only requestBleHidStatus writes it,
     * while pushed events go straight to the navigation helpers.
     */
    var bleHidStatus: RemoteBleHIDStatus? = null
    private var devItem: LPRemoteDevItem? = null
    @Volatile
    private var navigated = false

    /**
     * Drawable ids of the connecting animation frames, filled by loadConnectingIcons before
     * IconAnimator is bound to them.
     */
    private val iconIds = ArrayList<Int>()
    /**
     * Counts the polling windows started for the current view: initView resets it to 0 and each
     * startChecking adds one, and it is compared with maxRetries to cap retries.
     */
    var elapsedChecks = 0
        private set
    /**
     * With checkIntervalMs at 1000 and maxWaitSeconds at 30, one polling window lasts about 30
     * seconds before the device is queried.
     */
    val checkIntervalMs = 1000
    val maxWaitSeconds = 30
    val maxRetries = 3

    override fun initView() {
        super.initView()
        label1 = rootView.findViewById(R.id.tv_label1)
        label2 = rootView.findViewById(R.id.tv_label2)
        label3 = rootView.findViewById(R.id.tv_label3)
        logoView = rootView.findViewById(R.id.iv_logo)

        // Fills the format string's placeholder with the Name of the device item being paired.
        label1?.apply {
            text = String.format(
                SkinResources.getString("NewDeviceList_Pairing_WiiM_voice_remote_with___"),
                getDataFragInfo()?.deviceItem?.Name
            )
            setTextColor(ThemeColors.textColorPrimary)
        }

        // strTime is both inserted into the sentence and passed to setHighlights, so the
        // highlighted span matches the inserted text exactly. The transparent highlightColor and
        // LinkMovementMethod make that span clickable without a tinted press highlight.
        label2?.apply {
            val strTarget = SkinResources.getString("newadddevice_It_may_take_____")
            val strTime = SkinResources.getString("30 s")
            val strText = String.format(strTarget, strTime)
            val strA = HtmlTextDialogBuilder().apply {
                setText(strText)
                setHighlights(arrayOf(strTime), ThemeColors.accentColor)
                setTextSize(WAApplication.appInstance.resources.getDimension(R.dimen.font_14))
                setUnderline(false)
                setOnSpanClickListener {

                }
            }.build()
            text = strA
            highlightColor = Color.TRANSPARENT
            movementMethod = LinkMovementMethod.getInstance()
            setTextColor(ThemeColors.textColorPrimary)
            alpha = 0.8f
        }

        // Stays hidden; nothing in this class changes its text or visibility afterwards.
        label3?.apply {
            text = "30 s"
            visibility = View.GONE
            setTextColor(ThemeColors.secondaryTextColor)
        }

        // The detach listener stops the animator when the logo leaves the window, tying the
        // animation's lifetime to the view.
        logoView?.apply {
            loadConnectingIcons()
            val animator = FrameAnimator().also { it.setFrames(this, iconIds) }
            animator.start(true, 800)
            addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {}
                override fun onViewDetachedFromWindow(v: View) {
                    animator.stop()
                }
            })
        }
        // Resetting before startChecking gives each new view a full set of maxRetries windows;
        // startChecking then raises the count to 1.
        elapsedChecks = 0
        navigated = false
        startChecking()
    }

    override fun bindSlots() {
        super.bindSlots()
    }

    override fun initUtils() {
        super.initUtils()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated layout is kept in rootView and reused when the view is recreated, but
        // initView still runs every time, restarting the labels, the animation and polling.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_remote_connecting, null)
        }
        initView()
        bindSlots()
        initUtils()
        return rootView
    }

    /**
     * Registration follows the resumed state, so status events posted while paused are not
     * delivered here, while the timer keeps running regardless.
     */
    override fun onPause() {
        super.onPause()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onResume() {
        super.onResume()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroyView() {
        stopChecking()
        super.onDestroyView()
    }

    fun setDevItem(item: LPRemoteDevItem?) {
        devItem = item
    }

    /**
     * Builds frame names for indexes 0 to 3. It uses the amp prefix for WiiMAMP or WiiMCIAMP
     * projects where isMuzoProProject holds, the pro prefix for other such projects, and the mini
     * prefix otherwise.
     */
    private fun loadConnectingIcons() {
        iconIds.clear()
        for (i in 0 until 4) {
            val name =
                if (DeviceProperty.isMuzoProProject(getDataFragInfo()?.deviceItem?.project)) {
                    if (DeviceProperty.isWiiMAMP(getDataFragInfo()?.deviceItem?.project) || DeviceProperty.isWiiMCIAMP(
                            getDataFragInfo()?.deviceItem?.project
                        )
                    ) {
                        "icon_amp_remote_connecting_$i"
                    } else {
                        "icon_pro_remote_connecting_$i"
                    }
                } else {
                    "icon_mini_remote_connecting_$i"
                }
            val resId = SkinResources.getDrawableId(name)
            // Returns from the whole function at the first missing resource, so iconIds keeps only
            // the frames before the gap: if frame 2 is missing, the animation runs on frames 0 and
            // 1.
            if (resId <= 0) return@loadConnectingIcons
            iconIds.add(resId)
        }
    }

    private fun startChecking() {
        LogHelper.ActionLogger.e(
            "UI",
            BleHidCodes.tag + " startChecking"
        )
        // Cancelling any earlier timer first keeps a single timer active, so a retry does not
        // leave an old window also firing requestBleHidStatus.
        if (checkTimer != null) {
            checkTimer?.cancel()
            checkTimer = null
        }
        checkTimer = Timer()
        // Counting here means the very first call already counts as one window.
        elapsedChecks++
        val startTime: Long = System.currentTimeMillis()
        // Once maxWaitSeconds have passed, stop polling and ask the device for its status.
        checkTimer?.schedule(object : TimerTask() {
            override fun run() {
                val currentTime = System.currentTimeMillis()
                // Whole-number division ends the window on the first tick at or after 30000 ms:
                // 29999 / 1000 gives 29 and keeps waiting, while 30000 / 1000 gives 30 and stops.
                // stopChecking runs before the query so this timer cannot send a second request.
                if ((currentTime - startTime) / checkIntervalMs >= maxWaitSeconds) {
                    stopChecking()
                    requestBleHidStatus()
                }
            }
        }, checkIntervalMs.toLong(), checkIntervalMs.toLong())
    }

    /**
     * Queries the device at the item's IP once per ended window; every callback outcome either
     * opens a new window or navigates away.
     */
    private fun requestBleHidStatus() {
        DeviceActions.getBleHidStatus(
            getDataFragInfo()?.deviceItem?.IP,
            object : ResultCallback() {

                override fun onFailure(e: Exception?) {
                    super.onFailure(e)
                    LogHelper.ActionLogger.e(
                        "UI", BleHidCodes.tag + " getBleHIDStatus onFailure:"
                                + e?.localizedMessage
                    )

                    // Passes null because a failed request has no parsed status to hand on.
                    getHostActivity()?.runOnUiThread { showConnectFailed(null) }
                }

                override fun onSuccess(response: Any?) {
                    super.onSuccess(response)
                    // A null response is routed through onFailure, so it reaches the failure page
                    // just like a request error.
                    if (response == null) {
                        onFailure(Exception("response is null"))
                        return
                    }
                    val resp = response as ResponseData
                    LogHelper.ActionLogger.e(
                        "UI",
                        BleHidCodes.tag + " getBleHIDStatus success:" + resp.body
                    )
                    bleHidStatus = JsonHelper.getInstance()
                        .fromJson(resp.body, RemoteBleHIDStatus::class.java)

                    // These errors are retried by polling again, up to maxRetries attempts.
                    if ((bleHidStatus?.error == BleHidCodes.firstRetryError ||
                                bleHidStatus?.error == BleHidCodes.secondRetryError ||
                                bleHidStatus?.error == BleHidCodes.thirdRetryError ||
                                bleHidStatus?.error == BleHidCodes.fourthRetryError) && elapsedChecks < maxRetries && !navigated
                    ) {
                        // With maxRetries at 3 this allows three windows in total. The first
                        // window sets elapsedChecks to 1 and retries raise it to 2 and 3. At 3 the
                        // check is false, so a retry error falls through to the status tests
                        // below.
                        startChecking()
                        return
                    } else if (BleHidCodes.statusConnected
                            .equals(bleHidStatus?.status, ignoreCase = true)
                    ) {
                        // Records the connected status on the shared device item before
                        // navigating, so later readers of deviceItem see the remote as connected.
                        getDataFragInfo()?.deviceItem?.remoteBleHIDStatus = bleHidStatus
                        getDataFragInfo()?.deviceItem?.devStatus?.BleRemoteConnected = "1"
                        getHostActivity()?.runOnUiThread { showConnectSuccess(bleHidStatus) }
                    } else if (BleHidCodes.statusFailed
                            .equals(bleHidStatus?.status, ignoreCase = true) || (bleHidStatus?.error == BleHidCodes.errorFailed)
                    ) {
                        getHostActivity()?.runOnUiThread { showConnectFailed(bleHidStatus) }
                    } else {
                        // Any other status, including a retry error after the last window, is
                        // treated as a failure and reaches the failure page with a null status.
                        onFailure(Exception("timeout failed."))
                    }
                }
            }
        )
    }

    /**
     * Does nothing when no timer is active, so both the timer task and the event handler may call
     * it.
     */
    private fun stopChecking() {
        if (checkTimer != null) {
            checkTimer?.cancel()
            checkTimer = null
        }
    }

    /**
     * Hands the current frag info, devItem and status to a new FragRemoteConnectFailed and
     * navigates into the same frame; if getFragInfo returns null, nothing is shown and this page
     * stays.
     */
    private fun showConnectFailed(e: RemoteBleHIDStatus?) {
        LogHelper.ActionLogger.e(
            "UI",
            BleHidCodes.tag + " BleHIDConnect failed."
        )
        if (navigated) return
        navigated = true
        (FragRemoteConnectFailed()).apply {
            setDataFragInfo(this@FragRemoteConnecting.getDataFragInfo())
            setDevItem(this@FragRemoteConnecting.devItem)
            setBleHidStatus(e)
        }.also {
            getDataFragInfo()?.let { it1 ->
                FragmentNavigator.replaceFragment(
                    getHostActivity(), it1.frameId,
                    it, false
                )
            }
        }
    }

    /**
     * Same hand-off as showConnectFailed, but to FragRemoteConnectSuccess.
     */
    private fun showConnectSuccess(e: RemoteBleHIDStatus?) {
        LogHelper.ActionLogger.e(
            "UI",
            BleHidCodes.tag + " BleHIDConnect success."
        )
        if (navigated) return
        navigated = true
        (FragRemoteConnectSuccess()).apply {
            setDataFragInfo(this@FragRemoteConnecting.getDataFragInfo())
            setDevItem(this@FragRemoteConnecting.devItem)
            setBleHidStatus(e)
        }.also {
            getDataFragInfo()?.let { it1 ->
                FragmentNavigator.replaceFragment(
                    getHostActivity(), it1.frameId,
                    it, false
                )
            }
        }
    }

    /**
     * Receives status events on the main thread while registered. Retry errors are ignored here so
     * the running window keeps waiting. Connected and failed statuses stop the timer before
     * navigating, and any other status is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBLEHIDStatusEvent(e: RemoteBleHIDStatus) {
        LogHelper.ActionLogger.e(
            "UI",
            BleHidCodes.tag + " onBLEHIDStatusEvent: " + e
        )

        if ((e.error == BleHidCodes.firstRetryError ||
                    e.error == BleHidCodes.secondRetryError ||
                    e.error == BleHidCodes.thirdRetryError ||
                    e.error == BleHidCodes.fourthRetryError)
        ) {
            return
        }

        if (BleHidCodes.statusConnected
                .equals(e.status, ignoreCase = true)
        ) {
            getDataFragInfo()?.deviceItem?.remoteBleHIDStatus = e
            getDataFragInfo()?.deviceItem?.devStatus?.BleRemoteConnected = "1"
            // Stopping first keeps the timer from later querying the device and navigating a
            // second time.
            stopChecking()
            showConnectSuccess(e)
        } else if (BleHidCodes.statusFailed
                .equals(e.status, ignoreCase = true) || (e.error == BleHidCodes.errorFailed)
        ) {
            stopChecking()
            showConnectFailed(e)
        }
    }
}
