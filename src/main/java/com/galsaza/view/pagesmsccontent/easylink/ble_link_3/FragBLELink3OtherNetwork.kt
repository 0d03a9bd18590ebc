/*
 * Collects the SSID, security type and password for joining a network by hand, then passes them to
 * the BLE connecting step. onCreate picks a default WPA2 security type and a generated SSID, and
 * initViews pre-fills the form with them. Text watchers keep hexSsid and password current and
 * re-run isFormValid to enable or disable Next. The security type lives in an activity-scoped view
 * model, so every fragment of the same activity reads the same value. On Next, an ApItem is built
 * from hexSsid, the chosen security name and the typed SSID, and handed to FragBLELink3Connecting
 * together with bleDevice.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.ToggleButton
import androidx.fragment.app.activityViewModels
import com.ble.core.model.BleDevice
import com.lp.ble.manager.ApItem
import com.zalsabex.SkinResources
import com.galsaza.app.WAApplication
import com.galsaza.utils.ResourceStrings
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity
import com.galsaza.view.pagesmsccontent.easylink.ble_link.utils.HexUtils
import com.galsaza.view.pagesmsccontent.easylink.hiddenssid.FragSelectSecurity
import com.galsaza.view.pagesmsccontent.easylink.hiddenssid.utils.SsidGenerator
import com.galsaza.view.pagesmsccontent.easylink.hiddenssid.viewModel.APViewModel
import com.galsaza.view.pagesmsccontent.easylink.hiddenssid.viewModel.AuthKey
import config.ThemeColors

class FragBLELink3OtherNetwork : FragBLELink3Base() {
    private lateinit var linkActivity: LinkDeviceAddActivity
    var ssidEdit: EditText? = null
        private set
    var passwordEdit: EditText? = null
        private set
    private var securityText: TextView? = null
    var nextButton: Button? = null
        private set
    var bleDevice: BleDevice? = null
        private set
    private var ssidLabel: TextView? = null
    private var securityLabel: TextView? = null
    private var passwordLabel: TextView? = null
    
    /**
     * Loads the password-toggle drawable and tints it with ThemeColors.iconSize for both states of
     * the color list. The background is set only when the toggle exists in the layout and tinting
     * returned a drawable, so a missing drawable leaves the default background.
     */
    private fun updatePwdToggleIcon() {
        val drawable = SkinResources.getDrawable(WAApplication.appInstance, 0, "select_icon_pwd_shower_ggmm")
        val tintColor = SkinResources.createColorStateList(ThemeColors.iconSize, ThemeColors.iconSize)
        val tintedDrawable: Drawable? = SkinResources.tintDrawable(drawable, tintColor)
        if (rootView.findViewById<View?>(com.galsaza.R.id.pwd_toggle) != null && tintedDrawable != null) {
            rootView.findViewById<ToggleButton>(com.galsaza.R.id.pwd_toggle)!!.setBackground(tintedDrawable)
        }
    }

    /**
     * Scoped to the host activity, so this instance is shared with other fragments of the same
     * activity rather than owned by this fragment.
     */
    private val viewModel: APViewModel by activityViewModels()

    /**
     * Holds the hex form of the SSID text, not the text itself; the raw text goes out separately
     * as displaySSID.
     */
    var hexSsid: String = ""
    var password: String = ""

    override fun onPrevClicked() {
        super.onPrevClicked()
        FragmentNavigator.goBack(activity)
    }

    /**
     * Returns true only when hexSsid is non-empty and the password fits the security type: none
     * needs no password, WEP needs at least one character, and WPA or WPA2 need at least 8.
     * Example: WPA2 with "1234567" (7 chars) fails and "12345678" passes. Any other auth value,
     * including null, fails.
     */
    fun isFormValid(): Boolean {
        val auth = viewModel.authLiveData.value
        val passwordLength = password.length
        return hexSsid.isNotEmpty() && 
               (auth == AuthKey.none ||
               auth == AuthKey.wep && passwordLength > 0 ||
               listOf(AuthKey.wpa, AuthKey.wpa2).contains(auth) && passwordLength >= 8)
    }

    override fun bindListeners() {
        rootView.findViewById<TextView>(com.galsaza.R.id.tv_security)
            ?.setOnClickListener {
                linkActivity.showFragment(FragSelectSecurity(), true)
            }

        // Reads the security type at click time, so a change made after the form was drawn still
        // reaches the ApItem.
        nextButton?.setOnClickListener {
            val activity = activity as LinkDeviceAddActivity
            val auth = viewModel.authLiveData.value
            activity.wifiPassword = password
            val key = ApItem()
            key.ssid = hexSsid
            key.encry = ""
            // authNames is looked up with the current auth key; that result is what the connecting
            // step receives as the security type.
            key.auth = AuthKey.authNames[auth]
            key.channel = -1
            key.displaySSID = ssidEdit?.text.toString()
            val fragment = FragBLELink3Connecting()
            // bleDevice stays null unless setBleDevice ran first, and in that case null is what
            // gets passed on.
            fragment.setConnection(bleDevice)
            fragment.setSsidAndPassword(key.displaySSID, password)
            fragment.setApItem(key)
            linkActivity.showFragment(fragment, false)
        }

    }

    /**
     * Must run before bindListeners and applyTheme, because both use the view references assigned
     * here.
     */
    override fun initViews() {
        ssidEdit = rootView.findViewById(com.galsaza.R.id.et_ssid)
        passwordEdit = rootView.findViewById(com.galsaza.R.id.et_password)
        securityText = rootView.findViewById(com.galsaza.R.id.tv_security)
        nextButton = rootView.findViewById(com.galsaza.R.id.btn_next)
        
        // 初始化标签引用
        ssidLabel = rootView.findViewById(com.galsaza.R.id.ssid_label)
        securityLabel = rootView.findViewById(com.galsaza.R.id.security_label)
        passwordLabel = rootView.findViewById(com.galsaza.R.id.password_label)
        
        // 设置文字内容
        ssidLabel?.text = SkinResources.getString("newadddevice_Network_name_")
        ssidEdit?.hint = SkinResources.getString("newadddevice_Enter_network_name")
        securityLabel?.text = SkinResources.getString("newadddevice_Security_")
        passwordLabel?.text = SkinResources.getString("adddevice_Password_")
        passwordEdit?.hint = SkinResources.getString("newadddevice_Enter_password_")
        nextButton?.text = SkinResources.getString("adddevice_Next")
        
        // 密码可见性切换
        rootView.findViewById<ToggleButton>(com.galsaza.R.id.pwd_toggle)!!.setOnCheckedChangeListener { _, isChecked ->
            hideKeyboard(passwordEdit)
            if (isChecked) {
                passwordEdit?.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                passwordEdit?.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            // Changing inputType can move the cursor, so it is put back at the end of the password
            // text.
            passwordEdit?.setSelection(passwordEdit?.text?.length!!)
        }

        // 输入监听
        ssidEdit?.setText(hexSsid)
        // Converts the pre-filled SSID text to hex with the platform's default charset.
        hexSsid = HexUtils.bytesToHex(ssidEdit?.text.toString().toByteArray())
        // Attached after the initial setText, so the pre-filled text does not pass through this
        // watcher. hexSsid holds the hex form of the pre-filled text until the user edits the field.
        ssidEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val hexSSID = HexUtils.bytesToHex(s?.toString()?.toByteArray())
                hexSsid = hexSSID
                nextButton?.isEnabled = isFormValid()
            }
        })

        passwordEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                password = s?.toString() ?: ""
                nextButton?.isEnabled = isFormValid()
            }
        })

        // 安全性状态处理
        val auth = viewModel.authLiveData.value
        // With no security the password row is hidden. The security field shows the raw auth
        // value.
        rootView.findViewById<View>(com.galsaza.R.id.password_layout)!!.visibility =
            if (auth == AuthKey.none) View.GONE else View.VISIBLE
        securityText?.text = auth
    }

    /**
     * Also sets Next's enabled state. With the defaults from onCreate (WPA2 and an empty
     * password), isFormValid fails, so Next starts disabled.
     */
    fun applyTheme() {
        applyCommonStyle(rootView)
        updatePwdToggleIcon()
        
        // 底部按钮区
        rootView.findViewById<View>(com.galsaza.R.id.easy_link_step_btm)
            ?.setBackgroundColor(ThemeColors.minibarBgColor)
            
        // 标题应用主题色
        rootView.findViewById<TextView>(com.galsaza.R.id.vtxt_title)?.setTextColor(ThemeColors.headerBgColor)
        
        // Next按钮应用按钮样式
        val d = SkinResources.getGradientDrawable(
            "btn_background", ThemeColors.buttonGradientStart,
            "btn_background", ThemeColors.buttonGradientEnd
        )
        if (d != null) {
            nextButton?.background = d
        }
        nextButton?.setTextColor(ThemeColors.buttonTextColor)
        
        // 根据当前状态更新Next按钮是否启用
        nextButton?.run {
            isEnabled = isFormValid()
        }
        
        // 输入框文字应用主题文字色
        ssidEdit?.setTextColor(ThemeColors.textColorPrimary)
        passwordEdit?.setTextColor(ThemeColors.textColorPrimary)
        securityText?.setTextColor(ThemeColors.textColorPrimary)
        
        // 标签应用主题文字色
        ssidLabel?.setTextColor(ThemeColors.textColorPrimary)
        securityLabel?.setTextColor(ThemeColors.textColorPrimary)
        passwordLabel?.setTextColor(ThemeColors.textColorPrimary)
    }


    /**
     * Runs on each creation, so the shared security type is reset to WPA2 and a fresh SSID is
     * generated. This overwrites any value another fragment stored earlier.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.authLiveData.value = AuthKey.wpa2
        hexSsid = SsidGenerator.generateSsid()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent, so layout params from the container are not applied to the
        // root.
        rootView = inflater.inflate(com.galsaza.R.layout.frag_setup_other_network, null)
        linkActivity = activity as LinkDeviceAddActivity
        setupStepListeners(rootView)
        setTitleVisible(rootView, true)
        setPrevVisibleFlag(rootView, true)
        setNextVisibleFlag(rootView, false)
        setTitle(rootView, ResourceStrings.getString("newadddevice_Other_Network"))
        // The order initViews, bindListeners, applyTheme matters: listeners and theming both need
        // the views found first.
        initViews()
        bindListeners()
        applyTheme()
        return rootView
    }

    /**
     * Must be called before Next is tapped for the connecting step to receive a device.
     */
    fun setBleDevice(bleDevice: BleDevice) {
        this.bleDevice = bleDevice
    }
}
