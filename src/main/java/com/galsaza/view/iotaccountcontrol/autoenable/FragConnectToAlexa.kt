/*
 * Fragment screen that prepares a device for linking to Alexa and then hands off to the
 * skill-linking screen. The first time its view is created, it checks the cloud token and fetches
 * the project list for the app id. It picks the project whose name matches the device's project
 * and loads that project's skill, storing the skill JSON in skillInfoJson and showing the skill
 * name. Pressing connect checks the token again, registers the device and opens FragIOTLinkSkill
 * with the stored JSON. Each step shows a shared loading indicator and hides it on success or
 * failure. UI changes are posted through one Handler.
 */
package com.galsaza.view.iotaccountcontrol.autoenable

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.zentalia.setup.RenameActivity
import com.zalsabex.SkinResources
import com.galsaza.R
import com.galsaza.action.iotaccountcontrol.IOTAccountManager
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference
import com.galsaza.action.log.AppLogger
import com.galsaza.app.WAApplication
import com.galsaza.utils.http.DataService
import com.galsaza.utils.http.ResponseData
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity
import com.galsaza.view.iotaccountcontrol.FragIOTAccountLoginBase
import com.galsaza.view.iotaccountcontrol.IOTRegistDeviceParam
import com.galsaza.view.iotaccountcontrol.model.callback.GetPidByAppid
import com.galsaza.view.iotaccountcontrol.register.IOTDeviceRegister
import com.galsaza.view.iotaccountcontrol.util.JsonUtil
import com.galsaza.view.pagesmsccontent.amazon.DataInfo
import config.AppConfig
import config.ThemeColors
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Screen reached from AccountLoginActivity; casts of activity to that type assume it is always
 * hosted there.
 */
class FragConnectToAlexa : FragIOTAccountLoginBase() {
    /**
     * 连接到alexa
     */
    private var rootView: View? = null

    /**
     * View references filled by bindViews; they stay null until onCreateView has run once.
     */
    private var logoView: ImageView? = null
    private var arrowView: ImageView? = null
    private var alexaView: ImageView? = null
    private var label1View: TextView? = null
    private var label2View: TextView? = null
    private var connectButton: Button? = null

    val TAG = "FragConnectToAlexa"
    
    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that constructs
     * the fragment, and posted blocks run there.
     */
    var handler: Handler = Handler()

    /**
     * Raw string kept as typed, indentation and blank lines included; the single %s receives the
     * skill name in showSkillName.
     */
    val skillTemplate = """
    Enhance your smart home experience with
    Amazon Alexa and control your device with voice.
    
    The skill must be enabled in the Alexa webpage to
    connect using Alexa.

    
    We will link skill:

    %s
    """

    /**
     * Holds the JSON of the chosen skill object; it stays at its initial value until
     * fetchSkillByProject succeeds, and openSkillPage reads it.
     */
    var skillInfoJson: String = ""

    /**
     * Resolved on first access and cached; the first access must happen while the fragment is
     * attached, or the cast fails.
     */
    val deviceItem by lazy {
        (activity as AccountLoginActivity).getDeviceItem()
    }

    private fun showLoadingTimeout(timeout: Int) {
        // Posted so the loading dialog is shown on the handler's thread whichever thread calls
        // this; callers pass 30_000.
        handler.post {
            WAApplication.appInstance.showLoading(activity, timeout.toLong(), null)
        }
    }

    private fun showLoading(timeout: Int) {
        handler.post {
            WAApplication.appInstance.showLoading(activity, timeout.toLong(), null)
        }
    }

    private fun hideLoading() {
        // Uses the boolean overload with false to dismiss the indicator that showLoading and
        // showLoadingTimeout opened.
        handler.post {
            WAApplication.appInstance.showLoading(activity, false, null)
        }
    }

    /**
     * A JSON parse failure is only logged, and the fragment is still shown without skill info.
     */
    private fun openSkillPage() {
        val fragment = FragIOTLinkSkill()
        try {
            fragment.setSkillInfo(JsonUtil.fromJson(skillInfoJson, LPIoTSkillInfo::class.java))
        } catch (jex: JSONException) {
            AppLogger.error("IOT_SERVICE", "parse skill info exception:" + jex.message)
        }
        AppLogger.info("IOT_SERVICE", "FragConnectToAlexa:toNext")
        val info = DataInfo()
        info.frameId = R.id.activity_content
        info.deviceItem = deviceItem
        // Value passed through DataInfo to the next fragment as is.
        info.type = 2
        fragment.setDataInfo(info)
        (activity as AccountLoginActivity).showFragment(fragment, true)
    }

    private fun applyTextSkin() {
        label1View?.setTextColor(ThemeColors.textColorPrimary)
        label2View?.setTextColor(ThemeColors.textColorPrimary)

        val gradientStart: Int = ThemeColors.buttonGradientStart
        val gradientEnd: Int = ThemeColors.buttonGradientEnd
        val connectBackground = SkinResources.getDrawable("btn_background")
        val stateList = SkinResources.createColorStateList(gradientStart, gradientEnd)
        val drawable: Drawable? = SkinResources.tintDrawable(connectBackground, stateList)
        // Button text colour and background change only when both the button and the tinted
        // drawable exist; otherwise the layout defaults remain.
        if (connectButton != null && drawable != null) {
            connectButton!!.setTextColor(ThemeColors.buttonTextColor)
            connectButton!!.background = drawable
        }
    }

    private fun applySkin() {
        applyTheme(rootView)
        // apply texts color
        applyTextSkin()
        // logo
        logoView?.let {
            // Each icon is replaced only when the skin provides that drawable, so missing skin
            // assets leave the layout's image.
            val logo = SkinResources.getDrawable("icon_iot_logo")
            logo?.let { icon -> it.setImageDrawable(icon) }
        }
        // arrow
        arrowView?.let {
            val arrow = SkinResources.getDrawable("icon_iot_arrow")
            arrow?.let { icon -> it.setImageDrawable(icon) }
        }
        // alexa
        alexaView?.let {
            val alexa = SkinResources.getDrawable("icon_iot_alexa")
            alexa?.let { icon -> it.setImageDrawable(icon) }
        }
    }
    
    /**
     * The navbar "Skip" action closes the whole activity; the null check keeps requireActivity
     * from throwing when detached.
     */
    override fun onMoreClick() {
        super.onMoreClick()
        if (activity != null)
            requireActivity().finish()
    }

    override fun onBackClick() {
        super.onBackClick()

        // When renaming after login is enabled and the activity asks for it, RenameActivity starts
        // before this activity finishes.
        if (AppConfig.renameAfterIotLogin) {
            val activity = activity as AccountLoginActivity?
            if (activity!!.shouldShowRename()) {
                startActivity(Intent(activity, RenameActivity::class.java))
            }
        }
        if (activity != null)
            requireActivity().finish()
    }

    fun bindClickListeners() {
        connectButton!!.setOnClickListener {
            // The button is disabled for 2000 ms after each tap whatever the outcome, so a fast
            // double tap starts only one token check.
            connectButton!!.isEnabled = false
            fetchCloudToken()
            // re-enable the button after a short delay to avoid repeated taps
            handler.postDelayed({
                connectButton!!.isEnabled = true
            }, 2000)
        }
    }

    fun applyIconSkin() {
        applySkin()
    }

    fun bindViews() {
        // Must run after rootView is inflated; it ends by calling checkSkillInfo, so the skill
        // lookup starts as soon as the views are bound.
        val root = rootView!!
        logoView = root.findViewById<View>(R.id.iv_logo) as ImageView
        arrowView = root.findViewById<View>(R.id.iv_arrow) as ImageView
        alexaView = root.findViewById<View>(R.id.iv_alexa) as ImageView
        label1View = root.findViewById<View>(R.id.tv_label1) as TextView
        label2View = root.findViewById<View>(R.id.tv_label2) as TextView
        connectButton = root.findViewById<View>(R.id.btn_connect) as Button

        // setup navbar
        setBackVisible(root, true)
        setMoreVisible(root, true)
        setTitle(root, SkinResources.getString("Connect to Alexa"))
        setMoreText(root, SkinResources.getString("Skip"))
        setMoreTextColor(root, SkinResources.createColorStateList(ThemeColors.textColorPrimary, ThemeColors.moreTextColorPressed))
        setMoreBackground(root, null)

        label1View!!.text = SkinResources.getString("Please connect your device to Alexa")

        checkSkillInfo()
    }

    /**
     * Token check, device registration and skill page run in that order; any failure hides the
     * loading indicator and stays on this screen.
     */
    fun fetchCloudToken() {
        if (deviceItem == null) return
        showLoading(30_000)
        AutoEnableManager.INSTANCE.checkCloudToken(deviceItem) { success ->
            if (success) {
                val registDevice = IOTRegistDeviceParam()
                registDevice.deviceItem = deviceItem
                // Registration runs without its own dialog because this screen already shows the
                // loading indicator.
                registDevice.bShowDlg = false
                registDevice.cxt = activity
                // The device's current name is passed as the old name for registration.
                registDevice.oldDeviceName = deviceItem.Name
                IOTDeviceRegister.register(registDevice, object : IOTDeviceRegister.RegisterCallback {
                    override fun onFailure() {
                        AppLogger.error("IOT_SERVICE", "onIOTRegisterDevice bind failed")
                        hideLoading()
                    }

                    override fun onSuccess() {
                        AppLogger.info("IOT_SERVICE", "onIOTRegisterDevice bind success")
                        hideLoading()
                        openSkillPage()
                    }
                })
            } else {
                hideLoading()
            }
        }
    }

    private fun showSkillName(skillName: String) {
        handler.post {
            // Posted so the label is updated on the handler's thread, since it is called from a
            // network callback.
            label2View!!.text = String.format(skillTemplate, skillName)
        }
    }

    fun checkSkillInfo() {
        if (deviceItem == null) return
        // Starts the chain checkSkillInfo, fetchCloudTokenForSkill, handlePidResponse,
        // fetchSkillByProject; the last step that succeeds or fails hides this indicator.
        showLoadingTimeout(30_000)
        AutoEnableManager.INSTANCE.checkCloudToken(deviceItem) { success ->
            if (success) {
                fetchCloudTokenForSkill()
            } else {
                hideLoading()
            }
        }
    }

    fun fetchCloudTokenForSkill() {
        // Uses the locally stored app id to ask for the project ids registered under it.
        IOTAccountManager.getInstance().getPidByAppId(IOTLocalPreference.getAppId(), object : DataService.DataCallback<ResponseData> {
            override fun onSuccess(result: ResponseData?) {
                result?.let { handlePidResponse(it) }
            }

            override fun onFailure(e: Exception) {
                AppLogger.debug("IOT_SERVICE", "$TAG getCloudToken faile: $e")
                hideLoading()
            }
        })
    }

    // Looks up the project matching the device and loads its skill
    fun handlePidResponse(responsePid: ResponseData) {
        val appid: GetPidByAppid? = JsonUtil.fromJson(responsePid.body, GetPidByAppid::class.java)
        AppLogger.debug("IOT_SERVICE", "$TAG get GetPid Success: " + responsePid.body)
        if (appid == null) {
            AppLogger.debug("IOT_SERVICE", "$TAG get GetPid Success: appid == null")
            hideLoading()
            return
        }
        // Only the first entry whose projectName equals the device's devStatus.project is used
        // (TextUtils.equals also treats two nulls as equal). For example, with entries A and B and
        // device project B, only B's projectId is fetched. With no match, loading is hidden and
        // nothing more happens.
        if (appid.result != null && appid.result!!.size != 0) {
            var found = false
            for (bean in appid.result!!) {
                if (TextUtils.equals(bean.projectName, deviceItem.devStatus.project)) {
                    found = true
                    fetchSkillByProject(bean.projectId)
                    break
                }
            }
            if (!found) {
                hideLoading()
            }
            return
        }
        AppLogger.debug("IOT_SERVICE", "$TAG get GetPid Success: appid.result == null")
        hideLoading()
    }

    fun fetchSkillByProject(projectId: String) {
        IOTAccountManager.getInstance().getSkillByProject(projectId, object : DataService.DataCallback<ResponseData> {
            override fun onSuccess(result: ResponseData?) {
                // Loading is hidden before parsing, so the indicator closes even if the body holds
                // no skill.
                hideLoading()
                AppLogger.debug("IOT_SERVICE", "$TAG get Skill by project Success: " + result!!.body)
                try {
                    val responseJson = JSONObject(result.body)
                    if (responseJson.has("result")) {
                        // getJSONArray throws JSONException when "result" is not an array, and the
                        // catch block below handles that.
                        val result: JSONArray? = responseJson.getJSONArray("result")
                        if (result != null) {
                            for (i in 0 until result.length()) {
                                val resultObj = result[i] as JSONObject
                                AppLogger.debug("IOT_SERVICE", "$TAG  resultObj: $resultObj")
                                // Overwritten for every element until one has skillName. For [A
                                // without skillName, B with it], B is kept and shown; if none has
                                // it, the last element is kept and no name is shown.
                                skillInfoJson = resultObj.toString()
                                if (resultObj.has("skillName")) {
                                    showSkillName(resultObj.getString("skillName"))
                                    break
                                }
                            }
                        }
                    }
                } catch (jex: JSONException) {
                    AppLogger.debug("IOT_SERVICE", "$TAG get Skill by project success jsonException: $jex")
                    hideLoading()
                }
            }

            override fun onFailure(e: Exception) {
                AppLogger.debug("IOT_SERVICE", "$TAG get Skill by project faile: $e")
                hideLoading()
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            // Inflated only once and then reused; later onCreateView calls return the same view
            // without binding again or repeating the skill lookup. Passing a null parent means the
            // container's layout params are not applied to the root.
            rootView = inflater.inflate(R.layout.frag_iot_connect_to_alexa, null)
            bindViews()
            bindClickListeners()
            applyIconSkin()
            initPageView(rootView)
        }
        return rootView
    }
}
