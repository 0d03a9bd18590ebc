/*
 * Lets the user type a four-character PIN and sends it, encrypted, to the current device. onCreate
 * inflates the layout, applyTheme colours the views, and bindListeners keeps the button disabled
 * until exactly four characters are typed. submitPin derives a key from the device uuid, and
 * encryptPin encodes and encrypts the field's text with that key. The result goes to
 * DeviceActions.setAccessPin, whose callback stores any returned token under that uuid and closes
 * the screen.
 */
package com.galsaza.view.pagesmsccontent

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.EncodeUtils
import com.statusbar.util.StatusBarUtils
import com.zentalia.wiimu.common.ViewIds
import com.zalsabex.SkinResources
import com.galsaza.R
import com.galsaza.action.DeviceActions
import com.galsaza.action.log.AppLogger
import com.galsaza.utils.AnalyticsHelper
import com.galsaza.utils.http.ResponseData
import com.galsaza.utils.callback.ResultCallback
import com.galsaza.view.pagesmsccontent.easylink.ble_link.utils.PinEncryptor
import config.ThemeColors
import org.json.JSONObject

class EnterPINActivity : AppCompatActivity() {

    // Encodes the typed PIN, encrypts it with the given key and encodes the result
    private fun encryptPin(pin: String): String {
        // The PIN comes from the field here; the parameter is used only as the key.
        val edit_pin = findViewById<EditText>(ViewIds.edit_pin)!!
        val plaintextPin = edit_pin.text.toString()
        val plain = plaintextPin.toByteArray(Charsets.UTF_8)
        val encrypt = PinEncryptor.encrypt(EncodeUtils.base64Encode2String(plain), "", pin, "")
        val encrypted  = encrypt.toByteArray(Charsets.UTF_8)
        // The returned value is the Base64 encoding of the UTF-8 bytes of the encryptor's output
        // string.
        return EncodeUtils.base64Encode2String(encrypted)
    }

    private fun applyTheme() {
        findViewById<TextView>(ViewIds.content)!!.setTextColor(ThemeColors.titleColor)
        // The gradient is applied only when one is returned; otherwise the button keeps its layout
        // background.
        SkinResources.getGradientDrawable(
            "btn_background",
            ThemeColors.buttonGradientStart,
            "btn_background",
            ThemeColors.buttonGradientEnd
        )?.let {
            findViewById<TextView>(ViewIds.button)!!.apply {
                background = it
            }
        }
        findViewById<TextView>(ViewIds.button)!!.setTextColor(ThemeColors.buttonTextColor)
        findViewById<EditText>(ViewIds.edit_pin)!!.setTextColor(ThemeColors.textColorPrimary)
        findViewById<EditText>(ViewIds.edit_pin)!!.setHintTextColor(ThemeColors.hintColor)
    }

    private fun bindListeners() {
        // Starts disabled so an empty field can't be submitted.
        findViewById<TextView>(ViewIds.button)!!.isEnabled = false
        findViewById<EditText>(ViewIds.edit_pin)!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Enabled only at exactly four characters: typing a fifth character or deleting
                // down to three disables it again.
                findViewById<TextView>(ViewIds.button)!!.isEnabled = (s?.length ?: 0) == 4
            }
        })
        findViewById<TextView>(ViewIds.button)!!.setOnClickListener { submitPin() }
    }

    fun submitPin() {
        val device = com.galsaza.app.WAApplication.appInstance.currentDevice
        // With no current device nothing is sent and the button state is left as it was.
        if (device == null) return
        // Disabled before the request so repeated taps can't send it twice; it is re-enabled only
        // when the uuid is too short.
        findViewById<TextView>(ViewIds.button)!!.isEnabled = false
        val uuid = device.devStatus?.uuid ?: ""
        // A missing uuid becomes empty and fails this check. A 36-character uuid passes, and its
        // first 16 characters become the key.
        if (uuid.length < 16) {
            AppLogger.log("Device", "setAccessPIN:invalid uuid")
            findViewById<TextView>(ViewIds.button)!!.isEnabled = true
            return
        }
        // The encryption key is the first 16 characters of the device uuid
        val pin = uuid.substring(0, 16)
        DeviceActions.setAccessPin(
            device,
            encryptPin(pin),
            object : ResultCallback(){
                override fun onSuccess(model: Any?) {
                    // A null response returns here without closing the screen.
                    if (model == null) return
                    val result = (model as ResponseData).body
                    AppLogger.log("Device", "setAccessPIN:onSuccess")
                    try {
                        val json = JSONObject(result)
                        // Only a response containing token saves that token under this uuid and
                        // marks the device's access PIN as checked. A body without it still closes
                        // the screen.
                        if (json.has("token")){
                            val token = json.getString("token")
                            AnalyticsHelper.saveToken(uuid, token)
                            device.checkAccessPin = true
                        }
                    } catch (e: Exception) {
                        AppLogger.log("Device", "setAccessPIN:onSuccess:parse error=$e")
                    } finally {
                        // Runs whether parsing succeeded or threw, so the screen closes either
                        // way.
                        finish()
                    }
                }

                override fun onFailure(error: java.lang.Exception) {
                    AppLogger.log("Device", "setAccessPIN:onFailure:e=$error")
                    finish()
                }
            }
        )
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enter_pin)
        StatusBarUtils.setTranslucentStatus(this, 40)
        // Both run after setContentView because they look up views from that layout with non-null
        // assertions.
        applyTheme()
        bindListeners()

    }
}
