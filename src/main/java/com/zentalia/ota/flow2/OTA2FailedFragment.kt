/*
 * Shows the page after a failed second-stage upgrade, waits for the device to come back after its
 * reboot, and then offers a retry. onCreateView inflates the layout, fills the texts from skin
 * strings, hooks up the two click targets and applies theme colours. onResume does this only when
 * the host is a DeviceUpgradeActivity with a deviceItem: it shows the rebooting row, spins the
 * icon and starts a RebootCheckTimer. The timer asks DeviceManager for the device's MAC on each
 * tick, and it either swaps in the retry row or moves to the timeout page. onPause hides all three
 * areas, cancels the timer and drops the handler, so each resume starts a new countdown.
 */
package com.zentalia.ota.flow2

import android.app.Activity
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.zentalia.ota.view.BaseOTAFragment
import com.zentalia.ota.view.DeviceUpgradeActivity
import com.zentalia.ota.view.OTATimeoutFragment
import com.zalsabex.SkinResources
import com.zalsabex.font.LPFontUtils
import com.zalsabex.font.LPFontUtils.LP_Enum_Text_Type
import com.galsaza.R
import com.galsaza.action.log.AppLogger
import com.galsaza.service.DeviceManager
import config.ThemeColors
import java.util.HashMap

class OTA2FailedFragment : BaseOTAFragment() {

    private var rootView: View? = null

    private var imgFailed: ImageView? = null
    private var imgRebooting: ImageView? = null

    private var tvFailed: TextView? = null
    private var tvRebooting: TextView? = null
    var tvTryLaterHint: TextView? = null
        private set
    private var tvRestartSuccess: TextView? = null
    private var tvRetry: TextView? = null
    private var btnTryLater: Button? = null
    var llRebooting: View? = null
        private set
    var llRetry: View? = null
        private set

    var handler: Handler? = null
        private set
    /**
     * Given in milliseconds: 120000 ms with the 2000 ms tickInterval gives about 60 lookups before
     * onFinish.
     */
    private var rebootTimeout: Int = 120000
    private var rebootTimer: RebootCheckTimer? = null
    private val tickInterval: Int = 2000

    private var cache: HashMap<Any, Any>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_ota_2_failed, null)
        bindViews()
        bindClickListeners()
        setupViews()
        return rootView
    }

    override fun bindViews() {
        imgFailed = rootView?.findViewById(R.id.img_failed)
        imgRebooting = rootView?.findViewById(R.id.img_rebooting)

        tvFailed = rootView?.findViewById(R.id.tv_failed)
        tvRebooting = rootView?.findViewById(R.id.tv_rebooting)
        tvTryLaterHint = rootView?.findViewById(R.id.tv_try_later_hint)
        llRebooting = rootView?.findViewById(R.id.ll_rebooting)
        llRetry = rootView?.findViewById(R.id.ll_retry)
        btnTryLater = rootView?.findViewById(R.id.btn_try_later)
        tvRestartSuccess = rootView?.findViewById(R.id.tv_restart_success)
        tvRetry = rootView?.findViewById(R.id.tv_retry)

        setHeaderTitle(rootView, SkinResources.getString("devicelist_Device_update"))
        tvFailed?.text = SkinResources.getString("devicelist_Upgrade_failed")
        tvRebooting?.text = SkinResources.getString("devicelist_Rebooting____")
        // The title_dev_add string is put into the placeholder of the hint text.
        tvTryLaterHint?.text = String.format(SkinResources.getString("newadddevice_You_can_retry_updating_after_restarting_the____"), SkinResources.getString("title_dev_add"))

        var strRestartSuccess = SkinResources.getString("newadddevice____successfully_restarted__Retry")
        strRestartSuccess = String.format(strRestartSuccess, SkinResources.getString("title_dev_add"))
        val strRetry = SkinResources.getString("newAdddevice_Retry")
        // The retry part is shown by its own clickable view, so cut it off here
        val retryIndex = strRestartSuccess.indexOf(strRetry)
        // If the formatted text is "Device restarted. Retry" and strRetry is "Retry", the text is
        // cut at the start of "Retry", leaving "Device restarted. ". If no match is found, the
        // whole text is kept. The cut uses the newAdddevice_Retry key, while the link below shows
        // adddevice_Retry.
        val restartText = if (retryIndex < 0) strRestartSuccess else strRestartSuccess.substring(0, retryIndex)
        tvRestartSuccess?.text = restartText
        tvRetry?.text = SkinResources.getString("adddevice_Retry")
        btnTryLater?.text = SkinResources.getString("newadddevice_Try_later")
    }

    override fun bindClickListeners() {
        btnTryLater?.setOnClickListener { onTryLater() }
        tvRetry?.setOnClickListener { retryUpgrade() }
    }

    override fun setupViews() {
        applySkin()
        setHeaderBackground(rootView)
        applyBackground(rootView)
    }

    fun applySkin() {
        // Underlines the retry text so it reads as a link. The non-null assertion needs bindViews
        // to have found tv_retry first.
        tvRetry!!.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        // 标题类设置typetitle
        LPFontUtils.getInstance().apply {
            applyTextType(tvFailed, LP_Enum_Text_Type.Text_Body_Title)
            applyTextType(tvRebooting, LP_Enum_Text_Type.Text_Body_Normal)
            applyTextType(tvTryLaterHint, LP_Enum_Text_Type.Text_Body_Normal)
            applyTextType(tvRestartSuccess, LP_Enum_Text_Type.Text_Body_Normal)
            applyTextType(tvRetry, LP_Enum_Text_Type.Text_Body_Normal)
            applyTextType(btnTryLater, LP_Enum_Text_Type.Text_Button)

        }

        val ImgResFailedDrawable = SkinResources.tintDrawable("deviceaddflow_addfail_001_an_2", ThemeColors.accentColor)
        ImgResFailedDrawable?.let { imgFailed?.setImageDrawable(it) }

        val ImgResRebootingDrawable = SkinResources.tintDrawable("deviceaddflow_login_003", ThemeColors.accentColor)
        ImgResRebootingDrawable?.let { imgRebooting?.setImageDrawable(it) }


        tvFailed?.setTextColor(ThemeColors.titleColor)
        tvRestartSuccess?.setTextColor(ThemeColors.disabledColor)
        tvRetry?.setTextColor(ThemeColors.accentColor)
        tvRebooting?.setTextColor(ThemeColors.accentColor)
        tvTryLaterHint?.setTextColor(ThemeColors.disabledColor)

        // 创建并设置 ColorStateList
        val colorStateList = SkinResources.createColorStateList(
            ThemeColors.buttonGradientStart,
            ThemeColors.buttonGradientEnd
        )
        // 应用背景
        var bg: Drawable? = SkinResources.wrapDrawable(resources.getDrawable(R.drawable.btn_background))
        // When no colour list can be built, the plain wrapped button background is used without a
        // tint.
        if (colorStateList != null) {
            bg = SkinResources.tintDrawable(bg, colorStateList)
        }
        // 确保 bounds 被设置
        bg?.let {
            // Gives the drawable bounds at its intrinsic minimum size before it becomes the button
            // background.
            it.setBounds(0, 0, it.minimumWidth, it.minimumHeight)
            btnTryLater?.background = it
            btnTryLater?.setTextColor(ThemeColors.buttonTextColor)
        }
    }

    override fun onPause() {
        super.onPause()
        // All three areas are hidden here, so a resume that stops early in its activity checks
        // leaves the page blank apart from the header and the failure text.
        llRebooting?.visibility = View.GONE
        tvTryLaterHint?.visibility = View.GONE
        llRetry?.visibility = View.GONE
        rebootTimer?.cancel()
        rebootTimer = null
        // Removing every pending message also drops any replaceFragment or retry-row update that
        // the timer posted, so nothing changes the page after the pause. With handler set to null,
        // later posts are skipped.
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }

    override fun onResume() {
        super.onResume()
        AppLogger.log("FIRMWARE-UPDATE", "ota2 failed onResume")
        val activity: Activity? = activity
        // With any other host, no timer starts and no view is shown.
        if (activity !is DeviceUpgradeActivity) {
            return
        }
        activity.deviceItem ?: return
        llRebooting?.visibility = View.VISIBLE
        tvTryLaterHint?.visibility = View.VISIBLE
        llRetry?.visibility = View.GONE
        startRotateAnimation()
        // Because onPause sets both handler and rebootTimer to null, each resume creates a new
        // handler and a new full-length timer instead of going on with the old countdown.
        if (handler == null) handler = Handler(Looper.getMainLooper())
        if (rebootTimer == null) {
            // The timeout is read at this point, so a value given through setRebootTimeout only
            // counts for timers made on later resumes.
            rebootTimer = RebootCheckTimer(this, rebootTimeout.toLong(), tickInterval.toLong())
            rebootTimer?.start()
        }
    }

    fun retryUpgrade() {
        // Picks the backup flow or the normal second-stage flow from the activity's backupOta
        // flag, then replaces this page.
        val act = activity as DeviceUpgradeActivity
        if (act.backupOta) {
            replaceFragment(BackupOTAFragment(), false)
        } else {
            replaceFragment(OTA2Fragment(), false)
        }
    }

    private fun clearCache() {
        cache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    // Polls until the device is found again after its reboot; on timeout moves to the timeout page
    class RebootCheckTimer(
        private val fragment: OTA2FailedFragment,
        millisInFuture: Long,
        countDownInterval: Long
    ) : CountDownTimer(millisInFuture, countDownInterval) {

        /**
         * Runs only when no tick found the device during the whole countdown, because a found
         * device calls cancel first.
         */
        override fun onFinish() {
            AppLogger.log("FIRMWARE-UPDATE", "wait reboot timeout")
            fragment.handler?.post {
                fragment.replaceFragment(OTATimeoutFragment(), false)
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            val activity = fragment.activity as DeviceUpgradeActivity?
            val device = activity!!.deviceItem
            // Without a device or its status there is no MAC to search for, so the tick does
            // nothing and the countdown goes on toward onFinish.
            if (device == null || device.devStatus == null) {
                return
            }
            // A non-null result means the rebooted device has been registered again under the same
            // MAC.
            val find = DeviceManager.getInstance().findByMac(device.devStatus?.mac)
            if (find == null) {
                AppLogger.log("FIRMWARE-UPDATE", "wait reboot: $millisUntilFinished")
            } else {
                AppLogger.log("FIRMWARE-UPDATE", "reboot success: ${find.uuid}")
                // Stops later ticks and keeps onFinish from opening the timeout page.
                cancel()
                fragment.handler?.post {
                    // The rebooting row and hint are hidden and the retry row is shown, which is
                    // the only way the retry link becomes visible.
                    fragment.llRebooting?.visibility = View.GONE
                    fragment.tvTryLaterHint?.visibility = View.GONE
                    fragment.llRetry?.visibility = View.VISIBLE
                }
            }
        }
    }

    fun onTryLater() {
        // Leaves the retry to later by handing control to the base fragment's next step.
        proceedToNext()
    }


    fun startRotateAnimation() {
        // Turns a full circle around the centre of the image itself, at 0.5 of its width and its
        // height.
        val animation = RotateAnimation(
            0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        animation.repeatMode = Animation.RESTART
        // A repeat count of Int.MAX_VALUE, at 2000 ms per turn, keeps the icon spinning for as
        // long as the page is up.
        animation.repeatCount = Int.MAX_VALUE
        animation.duration = 2000
        animation.interpolator = LinearInterpolator()
        imgRebooting?.startAnimation(animation)
    }

    /**
     * For example, setRebootTimeout(60000) stores 90000 ms, which gives 45 ticks at the 2000 ms
     * interval.
     */
    fun setRebootTimeout(timeout: Int) {
        // Allow an extra 30 s on top of the given timeout
        this.rebootTimeout = timeout + 30000
    }

}
