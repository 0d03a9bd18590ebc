/*
 * Shows which remote is paired with the current device, along with its version, battery state, an
 * instruction text and a logo, and offers two actions. "Switch Remote" sends a remove-all-pairings
 * request to the device's IP. Whether that request succeeds or fails, this page is then replaced
 * by FragRemoteCantFind with its back button hidden. The settings button pushes FragRemoteSettings
 * into the same frame. That page shares this page's data info object. onCreateView inflates the
 * layout once, then runs initView, bindSlots and initUtils in that order, so listeners attach to
 * views that have already been found.
 */
package com.galsaza.view.pagesmsccontent.remote

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalsabex.SkinResources
import com.galsaza.R
import com.galsaza.action.DeviceActions
import com.galsaza.action.log.LogHelper
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceProperty
import com.galsaza.utils.HtmlTextDialogBuilder
import com.galsaza.utils.StringUtils
import com.galsaza.utils.ViewUtils
import com.galsaza.utils.callback.ResultCallback
import com.galsaza.utils.http.ResponseData
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import config.ThemeColors

class FragRemoteSwitch : FragRemoteBase() {

    private var backButton: Button? = null
    private var pairedLabel: TextView? = null
    private var instructionView: TextView? = null
    private var nameView: TextView? = null
    private var logoView: ImageView? = null
    private var switchButton: Button? = null
    private var settingButton: Button? = null

    private var groupLayout: LinearLayout? = null
    private var versionLabel: TextView? = null
    private var versionView: TextView? = null
    private var batteryLabel: TextView? = null
    private var batteryView: TextView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_remote_switch, null)
        }
        initView()
        bindSlots()
        initUtils()
        return rootView
    }

    override fun bindSlots() {
        super.bindSlots()
        backButton?.setOnClickListener { onBackKeyDown() }
        // The switch button uses ViewUtils.setOnSingleClickListener rather than a plain listener;
        // a tap starts removeAllPairings.
        ViewUtils.setOnSingleClickListener(switchButton) {
            removeAllPairings()
        }
        settingButton?.setOnClickListener { openSettings() }
    }

    /**
     * Logs the start, then calls DeviceAction.bleHIDRemoveAll for the device IP. Every outcome
     * ends in onCantFindClick, and the response body is only logged, never checked.
     */
    private fun removeAllPairings() {
        LogHelper.ActionLogger.log("UI", BleHidCodes.tag + " bleHIDRemoveAll start.")
        // ip is null when the data info or device item is missing, and it is passed on unchanged.
        val ip = getDataFragInfo()?.deviceItem?.IP
        DeviceActions.bleHIDRemoveAll(ip, object : ResultCallback() {
            override fun onFailure(e: Exception?) {
                super.onFailure(e)
                LogHelper.ActionLogger.log(
                    "UI",
                    BleHidCodes.tag + " bleHIDRemoveAll onFailure:" +
                            e?.localizedMessage
                )
                // A failure still moves on to the cant-find page, so the user always leaves this
                // screen after tapping switch.
                getHostActivity()?.runOnUiThread { onCantFindClick() }
            }

            override fun onSuccess(result: Any?) {
                super.onSuccess(result)
                // A null result is routed through onFailure, so it is logged as "response is null"
                // and navigates there. The return stops a second navigation.
                if (result == null) {
                    onFailure(Exception("response is null"))
                    return
                }
                // The cast assumes the callback delivers an ResponseData; any other type throws
                // ClassCastException here.
                result as ResponseData
                LogHelper.ActionLogger.log(
                    "UI",
                    BleHidCodes.tag + " bleHIDRemoveAll success:" + result.body
                )
                getHostActivity()?.runOnUiThread { onCantFindClick() }
            }
        })
    }

    /**
     * If frameId is null, nothing is shown. Otherwise the settings page is added on top, in the
     * same frame as this page.
     */
    private fun openSettings() {
        val remoteSettings = FragRemoteSettings()
        remoteSettings.setDataFragInfo(getDataFragInfo())
        getDataFragInfo()?.frameId?.also {
            FragmentNavigator.addFragment(getHostActivity(), it, remoteSettings, true)
        }
    }


    override fun initView() {
        super.initView()
        backButton = rootView?.findViewById<Button>(R.id.vback)
        pairedLabel = rootView?.findViewById<TextView>(R.id.tv_label1)
        instructionView = rootView?.findViewById<TextView>(R.id.tv_label2)
        nameView = rootView?.findViewById<TextView>(R.id.tv_label3)
        logoView = rootView?.findViewById<ImageView>(R.id.iv_logo)
        switchButton = rootView?.findViewById<Button>(R.id.btn_switch)
        settingButton = rootView?.findViewById<Button>(R.id.btn_setting)

        groupLayout = rootView?.findViewById<LinearLayout>(R.id.group_ll)
        versionLabel = rootView?.findViewById<TextView>(R.id.tv_version_label)
        versionView = rootView?.findViewById<TextView>(R.id.tv_version)
        batteryLabel = rootView?.findViewById<TextView>(R.id.tv_battery_level_label)
        batteryView = rootView?.findViewById<TextView>(R.id.tv_battery_level)
        // Same faint 4% text-colour tint on the version and battery panel as on the settings page.
        groupLayout?.background!!.setTint(SkinResources.withAlpha(0.04f, ThemeColors.textColorPrimary))
        versionLabel?.apply {
            text = SkinResources.getString("NewDeviceList_Version")
            setTextColor(ThemeColors.textColorPrimary)
        }
        batteryLabel?.apply {
            text = SkinResources.getString("NewDeviceList_Battery_Level")
            setTextColor(ThemeColors.textColorPrimary)
        }
        versionView?.apply {
            text = StringUtils.formatVersion(getDataFragInfo()?.deviceItem?.devStatus?.BleRemoteVersion).toString()
            alpha = 0.55f
        }
        batteryView?.apply {
            setTextColor(ThemeColors.textColorPrimary)
            alpha = 0.55f
            // Only an exact true shows "Low"; null anywhere in the chain shows "Normal".
            val isLow = getDataFragInfo()?.deviceItem?.devStatus?.isRemoteBatteryLow == true
            text = if (isLow) {
                SkinResources.getString("NewDeviceList_Low")
            } else {
                SkinResources.getString("NewDeviceList_Normal")
            }
        }

        // The format string takes the device name first and the remote name second. When either is
        // missing, String.format prints the word "null" in its place.
        pairedLabel?.apply {
            text = String.format(
                SkinResources.getString("NewDeviceList____is_paired_with___"),
                getDataFragInfo()?.deviceItem?.Name,
                getDataFragInfo()?.deviceItem?.remoteBleHIDStatus?.name
            )
            setTextColor(ThemeColors.textColorPrimary)
        }

        instructionView?.apply {
            // text1 carries two placeholders, filled with the localized Source and Mute labels.
            // The same two strings are then passed as highlight words, so they must match the
            // formatted text exactly to be coloured.
            val text1 = SkinResources.getString("NewDeviceList_To_pair_the_remote_with_another_WiiM_streamer__please_put_the_remote_into_pairing_mode_first_by_pressing_and_holding_the________and________buttons_at_the_same_time_for_2_seconds_")
            val source = SkinResources.getString("NewDeviceList_Source")
            val mute = SkinResources.getString("NewDeviceList_Mute")
            val text2 = String.format(text1, source, mute)
            val builder = HtmlTextDialogBuilder()
            builder.setText(text2)
            // 设置 topic 高亮
            builder.setHighlights(arrayOf(source, mute), ThemeColors.accentColor)
            // 设置 topic 字体大小
            builder.setTextSize(
                WAApplication.appInstance
                    .resources
                    .getDimension(R.dimen.font_14)
            )
            // 设置 topic 可点击
            builder.setClickable(false)
            //设置 topic 点击事件
            builder.setOnSpanClickListener(NoOpSelectListener)
            // 获取 SpannableString
            val spannableString = builder.build()
            // highlightColor 0 hides the tap tint, and LinkMovementMethod lets the spans receive
            // touches. Clicking is switched off and the listener is NoOpSelectListener, so a tap
            // does nothing.
            this.setText(spannableString)
            this.highlightColor = 0
            this.movementMethod = LinkMovementMethod.getInstance()
            setTextColor(ThemeColors.hintColor)
        }

        nameView?.apply {
            text = getDataFragInfo()?.deviceItem?.remoteBleHIDStatus?.name
            setTextColor(ThemeColors.textColorPrimary)
            alpha = 0.55f
        }

        logoView?.apply {
            val project = getDataFragInfo()?.deviceItem?.project
            // Image choice: projects that pass the outer check get the amp image if either amp
            // check matches and the pro image otherwise. All other projects get the mini image.
            if (DeviceProperty.isMuzoProProject(project)) {
                if (DeviceProperty.isWiiMAMP(getDataFragInfo()?.deviceItem?.project)) {
                    setImageDrawable(SkinResources.getDrawable("icon_amp_remote_connect_success"))
                } else if (DeviceProperty.isWiiMCIAMP(getDataFragInfo()?.deviceItem?.project)) {
                    setImageDrawable(SkinResources.getDrawable("icon_amp_remote_connect_success"))
                } else {
                    setImageDrawable(SkinResources.getDrawable("icon_pro_remote_connect_success"))
                }
            } else {
                setImageDrawable(SkinResources.getDrawable("icon_mini_remote_connect_success"))
            }
        }

        switchButton?.apply {
            text = SkinResources.getString("NewDeviceList_Switch_Remote")
            setTextColor(ThemeColors.buttonTextColor)
        }

        backButton?.setCompoundDrawables(
            SkinResources.tintDrawable("global_back_default_an", ThemeColors.iconColor, ThemeColors.iconPressedColor), null, null, null
        )
        // The settings icon goes in the third slot of setCompoundDrawables, which places it at the
        // end (right) of the button.
        settingButton?.setCompoundDrawables(
            null,
            null,
            SkinResources.tintDrawable("select_icon_dev_setting", ThemeColors.iconColor, ThemeColors.iconPressedColor),
            null
        )
    }

    /**
     * Replaces this page rather than adding to the stack, and hides the new page's back button, so
     * the user cannot return here from it. With no frameId, nothing happens.
     */
    private fun onCantFindClick() {

        val up = FragRemoteCantFind()
        up.setDataFragInfo(getDataFragInfo())
        up.setShowBackButton(false)
        getDataFragInfo()?.frameId?.also {
            FragmentNavigator.replaceFragment(getHostActivity(), it, up, false)
        }
    }

    override fun initUtils() {
        super.initUtils()
    }

    /**
     * Unlike the settings page, back here goes to the base class handler.
     */
    override fun onBackKeyDown() {
        super.onBackKeyDown()
    }
}
