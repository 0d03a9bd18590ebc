/*
 * Form for joining a network typed in by hand, with an SSID, a security type and a password. The
 * security type lives in an activity-scoped APViewModel. onCreate resets it to wpa2 and seeds ssid
 * from SsidGenerator before onCreateView inflates the layout and calls bindViews, setListeners and
 * applyTheme in that order. The text watchers copy each edit into ssid or password and re-evaluate
 * isNextEnabled to enable or disable the Next button. When Next is tapped while the phone is on
 * the device AP, the form stores selectedAp and wifiPassword on LinkDeviceAddActivity and moves
 * the flow to LINK_DIRECTEZ4_CONNECTING.
 */
package com.galsaza.view.pagesmsccontent.easylink.hiddenssid

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton
import androidx.fragment.app.activityViewModels
import com.zalsabex.SkinResources
import com.galsaza.R
import com.galsaza.app.WAApplication
import com.galsaza.model.ApInfo
import com.galsaza.utils.ResourceStrings
import com.galsaza.utils.WiFiUtils
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity
import com.galsaza.view.pagesmsccontent.easylink.ble_link.utils.HexUtils
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase
import com.galsaza.view.pagesmsccontent.easylink.hiddenssid.utils.SsidGenerator
import com.galsaza.view.pagesmsccontent.easylink.hiddenssid.viewModel.APViewModel
import com.galsaza.view.pagesmsccontent.easylink.hiddenssid.viewModel.AuthKey
import config.ThemeColors

class FragOtherNetwork : FragDirectLinkBase() {
    /**
     * This is set only in onCreateView, so bindViews, setListeners and applyTheme throw
     * UninitializedPropertyAccessException if they run before it.
     */
    private lateinit var cview: View
    lateinit var ssidEdit: EditText
    lateinit var passwordEdit: EditText
    lateinit var securityText: TextView

    /**
     * The model is scoped to the activity, so every fragment of LinkDeviceAddActivity that asks
     * for APViewModel this way sees the same authLiveData.
     */
    private val viewModel: APViewModel by activityViewModels()
    private lateinit var linkActivity: LinkDeviceAddActivity
    private var nextButton: Button? = null
    /**
     * Plain text that onCreate seeds and the SSID watcher overwrites; it starts empty until
     * onCreate runs.
     */
    private var ssid:String = ""
    private var password:String = ""

    /**
     * Runs the base handling first, then pops back through FragmentNavigator.
     */
    override fun onPrevClicked() {
        super.onPrevClicked()
        FragmentNavigator.goBack(activity)
    }


    /**
     * Must run after bindViews, which assigns nextButton and the edit fields these listeners
     * depend on.
     */
    fun setListeners() {
        // Tapping the security row opens FragSelectSecurity through the host activity.
        cview.findViewById<TextView>(R.id.tv_security)!!.setOnClickListener {
            linkActivity.showFragment(FragSelectSecurity(), true)
        }
        nextButton?.setOnClickListener {
            val ctx = activity as LinkDeviceAddActivity

            // Next goes on only while the phone is still on LinkDeviceAddActivity.deviceApSsid.
            // Otherwise the user gets a message and stays on this screen.
            if (LinkDeviceAddActivity.deviceApSsid != WiFiUtils.currentSsid){
                // The toast text is made of two skin strings with the expected AP SSID between
                // them.
                WAApplication.appInstance.showToast(ctx, true, "${SkinResources.getString("adddevice_Please_reconnect")} ${LinkDeviceAddActivity.deviceApSsid} ${SkinResources.getString("adddevice_to_continue_configure_process")}")
            }else {
                val auth = viewModel.authLiveData.value

                LinkDeviceAddActivity.selectedAp = ApInfo().apply {
                    // For example, "ab" becomes its UTF-8 bytes 0x61 and 0x62, and bytesToHex
                    // encodes those bytes.
                    this.ssid = HexUtils.bytesToHex(getSsid().toByteArray())
                    // The password is left out of selectedAp and handed over through ctx.wifiPassword
                    // instead.
                    this.password = ""
                    // Turns the current auth key from the view model into the name stored on
                    // ApInfo.
                    this.auth = AuthKey.authNames[auth]
                    this.rssi = -1
                }

                ctx.wifiPassword = getPassword()
                ctx.showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ4_CONNECTING)
            }
        }
    }

    fun getNextButton(): Button? {
        return nextButton;
    }

    public fun getPassword(): String {
        return password;
    }
    /**
     * Requires a non-empty ssid plus a password that suits the auth type: any length for none, at
     * least 1 character for wep, and at least 8 for wpa or wpa2. For example, under wpa2 "abc1234"
     * (7 characters) fails and "abc12345" passes; any other auth value, null included, fails.
     */
    fun isNextEnabled(): Boolean {
        val auth = viewModel.authLiveData.value
        val passLen = password.length
        return ssid.length > 0 && (auth == AuthKey.none || (auth == AuthKey.wep && passLen > 0) || (auth in arrayOf(AuthKey.wpa, AuthKey.wpa2) && passLen >= 8))
    }

    fun getSsid(): String {
        return ssid;
    }

    fun bindViews() {
        ssidEdit = cview.findViewById<EditText>(R.id.et_ssid)!!
        passwordEdit = cview.findViewById<EditText>(R.id.et_password)!!
        securityText = cview.findViewById<TextView>(R.id.tv_security)!!
        nextButton = cview.findViewById(R.id.btn_next)


        // Switches the field between visible and masked password input, then puts the cursor back
        // at the end because changing the input type moves it.
        cview.findViewById<ToggleButton>(R.id.pwd_toggle)!!.setOnCheckedChangeListener{ _, checked ->
            hideKeyboard(passwordEdit);
            if(checked){
                passwordEdit.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            }else{
                passwordEdit.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            passwordEdit.setSelection(passwordEdit.text.length);
        }

        // Set before the watcher is attached. ssid always holds plain text; the hex form is
        // produced when Next is tapped.
        ssidEdit.setText(ssid);
        ssidEdit.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // ssid holds the typed text; it is converted to hex of the UTF-8 bytes on Next.
                this@FragOtherNetwork.setSsid(s?.toString() ?: "");
                // Next is re-evaluated on every SSID change, so it follows the rule in
                // isNextEnabled as the user types.
                getNextButton()?.setEnabled(isNextEnabled());
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        passwordEdit.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                this@FragOtherNetwork.setPassword(s?.toString() ?: "")
                getNextButton()?.setEnabled(isNextEnabled());
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Read once for each view creation, because no observer is attached, so the password row
        // and the security label reflect the auth value current at that moment.
        val auth = viewModel.authLiveData.value
        cview.findViewById<View>(R.id.password_layout)!!.visibility = if (auth == AuthKey.none) View.GONE else View.VISIBLE
        securityText.text = auth
    }

    fun applyTheme() {
        applyCommonStyle(cview);
        SkinResources.getGradientDrawable(
            "btn_background",
            ThemeColors.buttonGradientStart,
            "btn_background",
            ThemeColors.buttonGradientEnd
        )?.let {
            nextButton?.background = it
        }
        nextButton?.setTextColor(ThemeColors.buttonTextColor)
        // Sets the starting state: right after onCreate, auth is wpa2 and the password is empty,
        // so length 0 is below 8 and Next starts disabled.
        nextButton?.setEnabled(isNextEnabled())

        cview.findViewById<TextView>(R.id.ssid_label)!!.setTextColor(ThemeColors.textColorPrimary)
        cview.findViewById<TextView>(R.id.security_label)!!.setTextColor(ThemeColors.textColorPrimary)
        cview.findViewById<TextView>(R.id.password_label)!!.setTextColor(ThemeColors.textColorPrimary)

        ssidEdit.setTextColor(ThemeColors.textColorPrimary)
        ssidEdit.setHintTextColor(ThemeColors.hintColor)
        securityText.setTextColor(ThemeColors.textColorPrimary)
        passwordEdit.setTextColor(ThemeColors.textColorPrimary)
        passwordEdit.setHintTextColor(ThemeColors.hintColor)

        cview.findViewById<ImageView>(R.id.iv_more)!!.imageTintList = ColorStateList.valueOf(ThemeColors.textColorPrimary)

        cview.findViewById<ToggleButton>(R.id.pwd_toggle)!!.backgroundTintList = ColorStateList.valueOf(ThemeColors.textColorPrimary)
    }

    public fun setPassword(password:String){
        this.password = password;
    }


    public fun setSsid(ssid:String){
        this.ssid = ssid;
    }

    /**
     * Runs before onCreateView, so the generated SSID is already in place when bindViews writes it
     * into ssidEdit.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.authLiveData.value = AuthKey.wpa2
        ssid = SsidGenerator.generateSsid();
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        cview = inflater.inflate(R.layout.frag_setup_other_network, null)
        // Fails with a ClassCastException unless the host activity is LinkDeviceAddActivity.
        linkActivity = activity as LinkDeviceAddActivity

        setupStepListeners(cview)
        setTitleVisible(cview, true)
        setPrevVisibleFlag(cview, true)
        // The step bar's own Next is hidden, because this screen uses its own btn_next, which has
        // its own enable rule.
        setNextVisibleFlag(cview, false)
        setTitle(cview, ResourceStrings.getString("newadddevice_Other_Network"))

        bindViews();
        setListeners();
        applyTheme();

        return cview
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
