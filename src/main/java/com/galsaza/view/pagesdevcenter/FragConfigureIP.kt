/*
 * Lets the user switch a device between automatic and manual IP addressing and sends the choice
 * with DeviceAction.setWlanStaticIP. initView looks up the device by deviceId, fills the form from
 * the phone's network and any StaticIPConfig given earlier, and picks the starting mode. A save
 * runs checks, shows the loading view and starts a one-second polling timer before the request
 * goes out. The timer runs off the UI thread, so every view change goes through UiHandler
 * messages. When the device reappears with the expected address, the page waits five seconds,
 * broadcasts a refresh and pops back; after two minutes it gives up.
 */
package com.galsaza.view.pagesdevcenter

import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.zalsabex.SkinResources
import com.galsaza.R
import com.galsaza.action.DeviceActions
import com.galsaza.action.log.LogHelper.ActionLogger
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceItem
import com.galsaza.model.StaticIPConfig
import com.galsaza.service.DeviceManager
import com.galsaza.utils.StringUtils
import com.galsaza.utils.ViewUtils
import com.galsaza.utils.WifiIPUtil
import com.galsaza.utils.callback.ResultCallback
import com.galsaza.utils.http.ResponseData
import com.galsaza.view.dlg.MessageDlgUtils
import com.galsaza.view.dlg.msgdlg.MessageDlgItem
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import config.ThemeColors
import java.util.Timer
import java.util.TimerTask
import java.util.regex.Pattern
import org.greenrobot.eventbus.EventBus

class FragConfigureIP : FragDevCenterBase() {
    private var routerView: TextView? = null
    private var infoLabel: TextView? = null
    /**
     * Created on the first save and set back to null once polling ends, so a later save makes a
     * fresh Timer.
     */
    private var checkTimer: Timer? = null
    /**
     * Taken when polling starts and compared with timeoutMs on each tick.
     */
    private var startTime: Long = 0
    private var deviceItem: DeviceItem? = null
    private var staticIpConfig: StaticIPConfig? = null
    private val modeAuto = 0
    private val modeManual = 1
    /**
     * Written by initView and by the two row click listeners, and read by applyIpConfig and by the
     * polling task on the timer thread.
     */
    private var mode = modeAuto
    /**
     * Codes for the what field of UiHandler messages; each selects one UI action in handleMessage.
     */
    private val msgUpdateView = 0
    private val msgDismissLoading = 1
    private val msgNotFound = 2
    private val logTag: String = "FragConfigureIP"
    private var headerView: View? = null
    private var backButton: Button? = null
    private var titleView: TextView? = null
    private var saveButton: Button? = null
    private var autoLayout: RelativeLayout? = null
    private var manualLayout: RelativeLayout? = null
    private var autoLabel: TextView? = null
    private var autoCheck: ImageView? = null
    private var manualLabel: TextView? = null
    private var manualCheck: ImageView? = null
    private var manualIpLabel: TextView? = null
    private var ipAddrLabel: TextView? = null
    private var ipAddrView: TextView? = null
    private var ipAddrEdit: EditText? = null
    private var subnetMaskLabel: TextView? = null
    private var subnetMaskView: TextView? = null
    private var routerLabel: TextView? = null
    private var manualInfoLayout: LinearLayout? = null
    /**
     * Device address before any change. In automatic mode, polling treats any address other than
     * this one as the sign that the change took effect.
     */
    private var currentIp: String? = ""
    /**
     * Full address built on a manual save; in manual mode, polling waits for the device to report
     * exactly this value.
     */
    private var newIp: String? = ""
    /**
     * 120000 ms, two minutes of polling before the loading view is dropped.
     */
    private val timeoutMs = 120000
    /**
     * Has to be set before onCreateView, because initView and every polling tick look the device
     * up by this id.
     */
    var deviceId: String? = ""

    /**
     * Handler() with no Looper binds to the thread that builds the fragment, so messages sent from
     * the timer thread run there.
     */
    private val handler: UiHandler = UiHandler()

    /**
     * Turns the three message codes into UI work; any other code is ignored.
     */
    inner class UiHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == this@FragConfigureIP.msgUpdateView) {
                updateModeView()
            } else if (msg.what == this@FragConfigureIP.msgDismissLoading) {
                hideLoadingView()
            } else if (msg.what == this@FragConfigureIP.msgNotFound) {
                showNotFoundDialog()
            }
        }
    }

    /**
     * Takes effect only if called before initView; with no config the address box shows "XX" and
     * the mode starts as automatic.
     */
    fun setStaticIpConfig(config: StaticIPConfig?) {
        staticIpConfig = config
    }

    private fun hideLoadingView() {
        dismissLoadingView()
    }

    /**
     * Shown only when the two-minute timeout passes and DeviceManager still cannot find the
     * device; its single button just dismisses the dialog.
     */
    private fun showNotFoundDialog() {
        val msgItem = MessageDlgItem()
        msgItem.activity = activity
        msgItem.title =
            SkinResources.getString("NewDeviceList_Device_not_found")
        msgItem.message =
            SkinResources.getString("NewDeviceList_Your_device_has_already_been_assigned_a_static_IP_address__but_the_app_couldn_t_find_it__n_nPlease_p")
        msgItem.btnConfimText = SkinResources.getString("devicelist_OK")
        msgItem.btnConfimColor = ThemeColors.buttonGradientStart
        msgItem.message_gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        msgItem.isDlgBGCustom = true
        msgItem.dlg_bg = R.drawable.shape_update_bg
        msgItem.isBtnsCustomBG = true
        msgItem.btnConfirmBG = R.drawable.shape_update_bg
        msgItem.isTitleCustomColor = true
        msgItem.titleColor = ThemeColors.textColorPrimary
        msgItem.isMessageCustomColor = true
        msgItem.messageColor = ThemeColors.textColorPrimary
        msgItem.titleTxtCustomSize = WAApplication.resourcesHolder.getDimensionPixelSize(R.dimen.font_16)
        msgItem.messageTxtCustomSize = WAApplication.resourcesHolder.getDimensionPixelSize(R.dimen.font_13)
        MessageDlgUtils.show(msgItem,ConfirmDismissListener)
    }

    /**
     * Runs after initView, since these listeners attach to views found there. Each row click only
     * sets mode and lets the handler redraw the check marks.
     */
    override fun bindSlots() {
        super.bindSlots()
        this.backButton?.setOnClickListener(this::onBackClicked)
        this.saveButton?.setOnClickListener(this::onSaveClicked)
        autoLayout?.setOnClickListener {
            mode = modeAuto
            handler.sendEmptyMessage(msgUpdateView)
        }
        manualLayout?.setOnClickListener {
            mode = modeManual
            handler.sendEmptyMessage(msgUpdateView)
        }
    }

    private object ConfirmDismissListener : View.OnClickListener {
        override fun onClick(view: View?) {
            MessageDlgUtils.dismiss()
        }
    }

    private fun onBackClicked(view: View?) {
        goBack()
    }

    private fun onSaveClicked(view: View?) {
        applyIpConfig()
    }

    private fun goBack() {
        FragmentNavigator.goBack(activity)
    }


    /**
     * Runs after initView, which is what assigns headerView; called earlier, the safe call would
     * skip the colouring.
     */
    override fun initUtils() {
        super.initUtils()
        headerView?.setBackgroundColor(ThemeColors.headerBgColor)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The root view is inflated once and kept, yet initView, bindSlots and initUtils run again
        // on every call, so fields and listeners are rebound each time.
        if ( getRootView() == null) {
            setRootView( inflater.inflate(R.layout.frag_configure_ip, null))
        }
        initView()
        bindSlots()
        initUtils()
        return getRootView()
    }


    override fun onDestroyView() {
        stopCheckTimer()
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun initView() {
        super.initView()
        // The device may be missing; then currentIp is null and the later safe calls leave the
        // related settings unset.
        deviceItem = DeviceManager.getInstance().getDeviceByUuid(this.deviceId)
        currentIp = deviceItem?.IP
        headerView = getRootView()?.findViewById(R.id.vheader)
        titleView = headerView?.findViewById(R.id.vtitle)
        backButton = headerView?.findViewById(R.id.vback)
        saveButton = headerView?.findViewById(R.id.vmore)
        autoLabel = getRootView()?.findViewById(R.id.vtv_auto_label)
        autoCheck = getRootView()?.findViewById(R.id.iv_auto_check)
        manualLabel = getRootView()?.findViewById(R.id.vtv_manual_label)
        manualCheck = getRootView()?.findViewById(R.id.iv_manual_check)
        manualIpLabel = getRootView()?.findViewById(R.id.vtv_manual_ip_label)
        ipAddrLabel = getRootView()?.findViewById(R.id.vtv_ip_addr_label)
        ipAddrView = getRootView()?.findViewById(R.id.vtv_ip_addr)
        ipAddrEdit = getRootView()?.findViewById(R.id.vet_ip_addr)
        subnetMaskLabel = getRootView()?.findViewById(R.id.vtv_subnet_mask_label)
        subnetMaskView = getRootView()?.findViewById(R.id.vtv_subnet_mask)
        routerLabel = getRootView()?.findViewById(R.id.vtv_router_label)
        routerView = getRootView()?.findViewById(R.id.vtv_router)
        infoLabel = getRootView()?.findViewById(R.id.vtv_info_label)
        manualInfoLayout = getRootView()?.findViewById(R.id.vlayout_manual_info)
        autoLayout = getRootView()?.findViewById(R.id.vlayout_auto)
        manualLayout = getRootView()?.findViewById(R.id.vlayout_manual)

        titleView?.setText(
            SkinResources.getString("NewDeviceList_Configure_IP")
        )
        titleView?.setTextColor(ThemeColors.titleColor)
        titleView?.typeface = Typeface.DEFAULT_BOLD

        saveButton?.setText(
            SkinResources.getString("devicelist_Save")
        )
        saveButton?.setTextColor(ThemeColors.iconColor)
        saveButton?.visibility = View.VISIBLE
        saveButton?.background = null
        autoLabel?.text = SkinResources.getString("NewDeviceList_Automatic")
        autoLabel?.setTextColor(ThemeColors.textColorPrimary)
        manualLabel?.text = SkinResources.getString("NewDeviceList_Manual")
        manualLabel?.setTextColor(ThemeColors.textColorPrimary)
        manualIpLabel?.text = SkinResources.getString("NewDeviceList_Manual_IP")
        manualIpLabel?.setTextColor(ThemeColors.textColorPrimary)
        manualIpLabel?.alpha = 0.55f
        ipAddrLabel?.text = SkinResources.getString("NewDeviceList_IP_Address")
        ipAddrLabel?.setTextColor(ThemeColors.textColorPrimary)
        subnetMaskLabel?.text =
            SkinResources.getString("NewDeviceList_Subnet_Mask")
        subnetMaskLabel?.setTextColor(ThemeColors.textColorPrimary)
        routerLabel?.text = SkinResources.getString("NewDeviceList_Router")
        routerLabel?.setTextColor(ThemeColors.textColorPrimary)
        infoLabel?.text =
            SkinResources.getString("NewDeviceList_To_ensure_that_your_device_is_connected_to_the_same_network_as_your_phone__make_sure_that_the_router")
        infoLabel?.setTextColor(ThemeColors.textColorPrimary)
        infoLabel?.alpha = 0.4f
        subnetMaskView?.text = WifiIPUtil.getSubnetMask()
        subnetMaskView?.setTextColor(ThemeColors.textColorPrimary)
        routerView?.text = WifiIPUtil.makeDHCPIP(activity)
        routerView?.setTextColor(ThemeColors.textColorPrimary)
        // The phone's address without its last octet, which the user enters
        var s0 = WifiIPUtil.getLocalIP(WAApplication.appInstance)
        s0 = s0?.substring(0, s0.lastIndexOf('.'))
        ipAddrView?.text = "$s0."
        ipAddrView?.setTextColor(ThemeColors.textColorPrimary)
        if (TextUtils.equals(deviceItem?.devStatus?.apcli0, "0.0.0.0")) {
            val s = if (staticIpConfig?.getEthStaticIpEnable() == 1) {
                val iI = staticIpConfig?.getEthStaticIp()?.lastIndexOf(".")
                val iJ = staticIpConfig?.getEthStaticIp()?.indexOf("/")
                if (iI == null || iJ == null || iI < 0 || iJ < 0 || iJ < iI + 1) "XX" else staticIpConfig?.getEthStaticIp()
                    ?.substring(iI + 1, iJ)
            } else "XX"
            ipAddrEdit?.setText(s)
        } else {
            val s = if (staticIpConfig?.getWlanStaticIpEnable() == 1) {
                val iI = staticIpConfig?.getWlanStaticIp()?.lastIndexOf(".")
                val iJ = staticIpConfig?.getWlanStaticIp()?.indexOf("/")
                if (iI == null || iJ == null || iI < 0 || iJ < 0 || iJ < iI + 1) "XX" else staticIpConfig?.getWlanStaticIp()
                    ?.substring(iI + 1, iJ)
            } else "XX"
            ipAddrEdit?.setText(s)
        }
        ipAddrEdit?.setTextColor(ThemeColors.textColorPrimary)
        // Same Ethernet/WLAN choice as above: manual mode only when that interface's static flag
        // equals 1.
        if (TextUtils.equals(deviceItem?.devStatus?.apcli0, "0.0.0.0")) {
            mode = if (staticIpConfig?.getEthStaticIpEnable() == 1) modeManual else modeAuto
        } else {
            mode = if (staticIpConfig?.getWlanStaticIpEnable() == 1) modeManual else modeAuto
        }
        // Sent as a message rather than called directly, so the check marks are redrawn on the
        // handler's thread.
        handler.sendEmptyMessage(msgUpdateView)
    }

    /**
     * Exactly one check mark is visible, and the manual fields appear only in manual mode.
     */
    private fun updateModeView() {
        if (mode == modeAuto) {
            manualCheck?.visibility = View.GONE
            autoCheck?.visibility = View.VISIBLE
            setManualInfoVisible(false)
        } else if (mode == modeManual) {
            manualCheck?.visibility = View.VISIBLE
            autoCheck?.visibility = View.GONE
            setManualInfoVisible(true)
        }
    }

    private fun setManualInfoVisible(bVisible: Boolean) {
        manualInfoLayout?.visibility = if (bVisible) View.VISIBLE else View.GONE
    }

    private fun applyIpConfig() {
        val address: String
        val subnetBits: Int
        val gateway: String
        if (mode == modeAuto) {
            address = "0.0.0.0"
            subnetBits = this.countSubnetBits()
            gateway = "0.0.0.0"
        } else {
            // isValidIp must pass first, because isSameNetwork and the toInt below throw on
            // non-numeric input.
            if (!isValidIp()) {
                WAApplication.appInstance.showToast(activity, true, "Please input valid Address.")
                return
            } else if (!isSameNetwork()) {
                WAApplication.appInstance.showToast(
                    activity,
                    true,
                    "Please input the same network with Router Address."
                )
                return
            } else {
                address = "${ipAddrView?.text}${ipAddrEdit?.text.toString().toInt()}"
                newIp = address
                subnetBits = this.countSubnetBits()
                gateway = WifiIPUtil.makeDHCPIP(activity)
            }
        }
        // Loading and polling start before the request is sent, so the two-minute window also
        // covers the time the request itself takes.
        startLoading()
        startCheckingTimer()
        DeviceActions.setWlanStaticIP(
            deviceItem,
            address,
            subnetBits,
            gateway,
            object : ResultCallback() {
                override fun onSuccess(any: Any?) {
                    super.onSuccess(any)
                    // A null response is passed on to onFailure, so it is handled like an error.
                    if (any == null) {
                        onFailure(Exception("response null"))
                    } else {
                        val result = any as ResponseData
                        ActionLogger.log(
                            "Device-Setting", logTag + ":setWlanStaticIP:Success:" + result.body
                        )
                    }
                }

                override fun onFailure(exception: Exception?) {
                    super.onFailure(exception)
                    // Only the loading view is hidden here; the polling timer started before the
                    // request keeps running until it matches or times out.
                    hideLoadingView()
                    ActionLogger.log(
                        "Device-Setting",
                        logTag + ":setWlanStaticIP:Failure:" + exception?.localizedMessage
                    )
                }

            })
    }

    private fun startLoading() {
        showLoadingView()
    }

    /**
     * Also called from inside the running TimerTask, which is allowed by java.util.Timer and stops
     * any later ticks.
     */
    private fun stopCheckTimer() {
        if (checkTimer != null) {
            checkTimer?.cancel()
            checkTimer = null
        }
    }

    // Polls every second until the device shows up with its new address or the timeout passes
    private fun startCheckingTimer() {
        // Reset on every start, so a second save restarts the two-minute window even if the same
        // Timer is reused.
        startTime = System.currentTimeMillis()
        if (checkTimer == null) {
            checkTimer = Timer()
        }
        // First tick runs at once, then one every 1000 ms.
        checkTimer?.schedule(object : TimerTask() {
            override fun run() {
                // On timeout the loading view always closes. The not-found dialog is added only
                // when the device is absent from DeviceManager; a device found with an unexpected
                // address gets no dialog.
                if (System.currentTimeMillis() - startTime >= timeoutMs) {
                    handler.sendEmptyMessage(msgDismissLoading)
                    val itemNew = DeviceManager.getInstance().getDeviceByUuid(this@FragConfigureIP.deviceId)
                    if (itemNew == null) {
                        handler.sendEmptyMessage(msgNotFound)
                    }
                    stopCheckTimer()
                    return
                }
                val itemNew = DeviceManager.getInstance().getDeviceByUuid(this@FragConfigureIP.deviceId)
                if (itemNew != null) {
                    // Manual success needs the exact new address. Automatic success needs any
                    // address different from the one seen at page start, because the new DHCP
                    // address cannot be known ahead of time.
                    if (mode == modeManual) {
                        if (TextUtils.equals(itemNew.IP, newIp)) {
                            ActionLogger.log(
                                "Device-Setting",
                                logTag + ":startCheckingTimer:" + mode + ":" + itemNew.IP + ", " + newIp
                            )
                            postRefreshDelayed()
                            stopCheckTimer()
                            return
                        }
                    } else {
                        if (!TextUtils.equals(itemNew.IP, currentIp)) {
                            ActionLogger.log(
                                "Device-Setting",
                                logTag + ":startCheckingTimer:" + mode + ":" + itemNew.IP + ", " + currentIp
                            )
                            postRefreshDelayed()
                            stopCheckTimer()
                        }
                    }
                }
            }
        }, 0, 1000)
    }

    /**
     * Runs on the handler's thread 5000 ms after a match. It posts "refresh IP" on
     * EventBus, then closes the loading view and leaves the page.
     */
    private fun postRefreshDelayed() {
        handler.postDelayed({
            EventBus.getDefault().post("refresh IP")
            handler.sendEmptyMessage(msgDismissLoading)
            goBack()
        }, 5000)
    }

    // Prefix length of the subnet mask: counts the set bits of every octet
    private fun countSubnetBits(): Int {
        // Kept outside the try, so a parse failure returns the bits counted so far. For
        // "255.255.0.x", the bad last octet returns 16.
        var rt = 0
        return try {
            val s: List<String> = subnetMaskView?.text?.split(".") ?: return rt
            if (s.isEmpty()) return rt
            for (one in s) {
                var count = (one).toInt()
                while (count != 0) {
                    count = count and (count - 1)
                    rt++
                }
            }
            rt
        } catch (ex: Throwable) {
            rt
        }
    }

    private fun isValidIp(): Boolean {
        // s1 joins the shown prefix and the raw entry, for example "192.168.1." plus "50"; tmp is
        // just the entry.
        val s1 = ipAddrView?.text.toString() + ipAddrEdit?.text.toString()
        val tmp = ipAddrEdit?.text.toString()
        if (!StringUtils.isNumeric(tmp))
            return false
        val nTmp = (tmp).toIntOrNull() ?: return false
        // Limits the last octet to 0–255 before the whole address is checked.
        if (nTmp < 0 || nTmp > 255)
            return false
        // Requires four dot-separated groups of one to three digits. For example, a prefix with an
        // extra dot, or "XX" left in the box, fails here.
        val regex = Pattern.compile("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})")
        val matcher = regex.matcher(s1)
        if (!matcher.matches()) {
            return false
        } else {
            val splits = s1.split(".")
            if (splits.size != 4) {
                return false
            } else {
                try {
                    for (i in splits.indices) {
                        // Each of the four octets must also be 0–255; the regex alone would accept
                        // "999".
                        if (splits[i].toInt() < 0 || splits[i].toInt() > 255) {
                            return false
                        }
                    }
                } catch (ex: Exception) {
                    return false
                }
            }
        }
        return true
    }

    // Compares the first octet of the entered address with the router's
    private fun isSameNetwork(): Boolean {
        val address = ipAddrView?.text.toString() + "" + (ipAddrEdit?.text).toString().toInt()
        val addressDot = address.indexOf(".")
        val addressOctet = address.substring(0, addressDot)
        val router = routerView?.text.toString()
        val routerDot = router.indexOf(".")
        // If the router text has no '.', indexOf gives -1 and substring throws.
        val routerOctet = router.substring(0, routerDot)
        return TextUtils.equals(addressOctet, routerOctet)
    }
}
