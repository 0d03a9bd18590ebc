/*
 * Shows a read-only settings page for the remote paired with the current device, with its firmware
 * version and battery state. onCreateView inflates the layout once, then runs initView, bindSlots
 * and initUtils in that order. initView finds the views, sets themed labels and fills the values
 * from getDataFragInfo() at that moment. The back button pops the page through PageNavigator.
 */
package com.galsaza.view.pagesmsccontent.remote

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.zalsabex.SkinResources
import com.galsaza.R
import com.galsaza.utils.StringUtils
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import config.ThemeColors

class FragRemoteSettings : FragRemoteBase() {

    private var backButton: Button? = null
    private var titleView: TextView? = null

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
        // The layout is inflated only on the first call; later calls reuse the same view tree, but
        // initView still runs again and refreshes every text from the current data.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_remote_settings, null)
        }
        initView()
        // bindSlots must follow initView, because it attaches the click listener to the backButton
        // that initView looks up; called earlier, backButton would still be null and no listener
        // would be set.
        bindSlots()
        initUtils()
        return rootView
    }

    override fun bindSlots() {
        super.bindSlots()
        backButton?.setOnClickListener { onBackKeyDown() }

    }

    override fun initView() {
        super.initView()
        backButton = rootView?.findViewById<Button>(R.id.vback)
        titleView = rootView?.findViewById<TextView>(R.id.vtitle)

        groupLayout = rootView?.findViewById<LinearLayout>(R.id.group_ll)
        versionLabel = rootView?.findViewById<TextView>(R.id.tv_version_label)
        versionView = rootView?.findViewById<TextView>(R.id.tv_version)
        batteryLabel = rootView?.findViewById<TextView>(R.id.tv_battery_level_label)
        batteryView = rootView?.findViewById<TextView>(R.id.tv_battery_level)

        titleView?.apply {
            setTextColor(ThemeColors.titleColor)
            setTypeface(typeface, Typeface.BOLD)
            text = SkinResources.getString("NewDeviceList_Remote_Settings")
        }
        versionLabel?.apply {
            text = SkinResources.getString("NewDeviceList_Version")
            setTextColor(ThemeColors.textColorPrimary)
        }
        batteryLabel?.apply {
            text = SkinResources.getString("NewDeviceList_Battery_Level")
            setTextColor(ThemeColors.textColorPrimary)
        }
        versionView?.apply {
            // The version is read once from devStatus.BleRemoteVersion and formatted by
            // StringUtils.formatVersion; it does not update while the page stays open.
            text = StringUtils.formatVersion(getDataFragInfo()?.deviceItem?.devStatus?.BleRemoteVersion).toString()
            alpha = 0.55f
        }

        batteryView?.apply {
            setTextColor(ThemeColors.textColorPrimary)
            alpha = 0.55f
            // The battery shows as low only when the flag is exactly true; a missing data info,
            // device or status gives null, which shows "Normal".
            val isLow = getDataFragInfo()?.deviceItem?.devStatus?.isRemoteBatteryLow == true
            text = if (isLow) {
                SkinResources.getString("NewDeviceList_Low")
            } else {
                SkinResources.getString("NewDeviceList_Normal")
            }
        }


        backButton?.setCompoundDrawables(
            SkinResources.tintDrawable("global_back_default_an", ThemeColors.iconColor, ThemeColors.iconPressedColor), null, null, null
        )
        // The group background is tinted with the theme text colour at 4% alpha, giving a faint
        // panel behind the version and battery rows.
        groupLayout?.background!!.setTint(SkinResources.withAlpha(0.04f, ThemeColors.textColorPrimary))
    }


    override fun initUtils() {
        super.initUtils()
    }

    override fun onBackKeyDown() {
        // Back pops this page off the stack and does not defer to the base class handler.
        FragmentNavigator.goBack(getHostActivity())
    }
}
