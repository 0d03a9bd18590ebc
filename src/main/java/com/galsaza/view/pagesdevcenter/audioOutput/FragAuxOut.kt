/*
 * Lets the user pick one of four analog output levels for the current device and keeps the
 * screen's checkmarks in step with the device. When the view is created it reads the level
 * asynchronously and shows it. Tapping a row moves the checkmark at once and writes the new level
 * back. A successful write is also passed to the owning FragAudioSetting, if one was given through
 * setAudioSetting.
 */
package com.galsaza.view.pagesdevcenter.audioOutput

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.zalsabex.SkinResources
import com.galsaza.R
import com.galsaza.action.DeviceActions
import com.galsaza.action.log.LogHelper
import com.galsaza.app.WAApplication
import com.galsaza.model.DeviceItem
import com.galsaza.model.DeviceProperty
import com.galsaza.utils.callback.ResultCallback
import com.galsaza.utils.http.ResponseData
import com.galsaza.view.custom_view.TitleTextView
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import config.ThemeColors

class FragAuxOut : FragBaseAudioOutput() {

    private var headerView: View? = null

    private var backButton: Button? = null

    private var titleView: TitleTextView? = null

    private var loudText: TextView? = null

    private var normalText: TextView? = null

    private var text800mV: TextView? = null

    private var text500mV: TextView? = null

    private var tipsText: TextView? = null

    private var check1Icon: ImageView? = null

    private var check2Icon: ImageView? = null

    private var check3Icon: ImageView? = null

    private var check4Icon: ImageView? = null

    /**
     * Taken from the application's current device on each onCreateView; while it is null, no read
     * or write reaches the device.
     */
    private var deviceItem: DeviceItem? = null

    private var layout1: RelativeLayout? = null

    private var layout2: RelativeLayout? = null

    private var layout3: RelativeLayout? = null

    private var layout4: RelativeLayout? = null

    /**
     * Owner page told about each successful write; stays null unless setAudioSetting is called,
     * and then the notification is skipped.
     */
    private var audioSetting: FragAudioSetting? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        deviceItem = WAApplication.appInstance.currentDevice
        // The inflated layout is kept in rootView and reused if the view is created again, so the
        // view lookups below run against the same tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_auxout, null)
        }
        // initViews must run first, because the fetch callback, bindListeners and applyTheme all act
        // on the views it finds; views still null would be passed over by the ?. calls.
        initViews()
        fetchOutputLevel()
        bindListeners()
        applyTheme()
        return rootView
    }

    override fun onResume() {
        super.onResume()
        LogHelper.ActionLogger.log("UI", "page=" + FragAuxOut::class.java.simpleName)
    }

    override fun initUtils() {
    }

    private fun fetchOutputLevel() {
        if (deviceItem != null) {
            DeviceActions.getAuxOutLevel(deviceItem, object : ResultCallback(){
                override fun onFailure(e: Exception?) {
                    // A failed read only reaches the base callback, so the checkmarks keep
                    // whatever state the layout gave them.
                    super.onFailure(e)
                }

                override fun onSuccess(result: Any?) {
                    var response = result
                    // A null or unexpected result counts as a failed read.
                    if (response == null || response !is ResponseData){
                        onFailure(Exception("err"))
                        return
                    }
                    var isChecked = response.body
                    // The view changes are posted to the UI thread; if there is no host activity,
                    // the result is dropped.
                    getHostActivity()?.runOnUiThread {
                        applySelection(isChecked)
                    }
                }
            })
        }
    }

    private fun sendOutputLevel(level: Int) {
        if (deviceItem == null)return;
        // Success and failure each show a toast, but the checkmark was already moved by the click
        // handler and stays where it is either way.
        DeviceActions.setAuxOutLevel(deviceItem, level, object :ResultCallback(){
            override fun onFailure(e: Exception) {
                super.onFailure(e)
                var tips = SkinResources.getString("alarm_Fail")
                WAApplication.appInstance.showToast(getHostActivity(), true, tips)
            }

            override fun onSuccess(response: Any) {
                super.onSuccess(response)
                if (response !is ResponseData){
                    onFailure(Exception("err"))
                    return
                }

                var tips = SkinResources.getString("adddevice_Success")
                WAApplication.appInstance.showToast(getHostActivity(), true, tips)

                getHostActivity()?.runOnUiThread {
                    audioSetting?.updateAuxOutLevel(level.toString())
                }
            }
        })
    }

    /**
     * Shows exactly one checkmark for a device level string and hides the other three. The mapping
     * is not in icon order: "1" shows check2Icon and "2" shows check1Icon, while "3" and "4" show
     * check3Icon and check4Icon. Any other value, such as an empty body, matches no branch and
     * leaves the icons as they were.
     */
    private fun applySelection(result:String){
        when(result){
            "1" -> {
                check1Icon?.setVisibility(View.GONE)
                check3Icon?.setVisibility(View.GONE)
                check4Icon?.setVisibility(View.GONE)
                check2Icon?.setVisibility(View.VISIBLE)
            }
            "2" -> {
                check1Icon?.setVisibility(View.VISIBLE)
                check2Icon?.setVisibility(View.GONE)
                check3Icon?.setVisibility(View.GONE)
                check4Icon?.setVisibility(View.GONE)
            }
            "3" -> {
                check3Icon?.setVisibility(View.VISIBLE)
                check2Icon?.setVisibility(View.GONE)
                check1Icon?.setVisibility(View.GONE)
                check4Icon?.setVisibility(View.GONE)
            }
            "4" -> {
                check4Icon?.setVisibility(View.VISIBLE)
                check2Icon?.setVisibility(View.GONE)
                check1Icon?.setVisibility(View.GONE)
                check3Icon?.setVisibility(View.GONE)
            }
        }
    }

    override fun applyTheme() {
        headerView?.setBackgroundColor(ThemeColors.contentBgColor)
        titleView?.setTextColor(ThemeColors.textColorPrimary)
        loudText?.setTextColor(ThemeColors.textColorPrimary)
        normalText?.setTextColor(ThemeColors.textColorPrimary)
        text800mV?.setTextColor(ThemeColors.textColorPrimary)
        text500mV?.setTextColor(ThemeColors.textColorPrimary)
        // The tips text uses the theme text colour with an alpha factor of 0.4, which sets it
        // apart from the option labels.
        tipsText?.setTextColor(SkinResources.withAlpha(0.4f, ThemeColors.textColorPrimary))
        check1Icon?.background?.setTint(ThemeColors.iconColor)
        check2Icon?.background?.setTint(ThemeColors.iconColor)
        check3Icon?.background?.setTint(ThemeColors.iconColor)
        check4Icon?.background?.setTint(ThemeColors.iconColor)
    }

    /**
     * The owning page must call this before a write succeeds, or it will not hear about the new
     * level.
     */
    fun setAudioSetting(setting:FragAudioSetting){
        audioSetting = setting
    }

    override fun initViews() {
        headerView = rootView?.findViewById(R.id.vheader)
        backButton = headerView?.findViewById(R.id.vback)
        titleView = headerView?.findViewById(R.id.vtitle)
        loudText = rootView?.findViewById(R.id.vtxt1)
        normalText = rootView?.findViewById(R.id.vtxt2)
        text800mV = rootView?.findViewById(R.id.vtxt3)
        text500mV = rootView?.findViewById(R.id.vtxt4)
        tipsText = rootView?.findViewById(R.id.tv_tips)
        check1Icon = rootView?.findViewById(R.id.vcheck1)
        check2Icon = rootView?.findViewById(R.id.vcheck2)
        check3Icon = rootView?.findViewById(R.id.vcheck3)
        check4Icon = rootView?.findViewById(R.id.vcheck4)
        layout1 = rootView?.findViewById(R.id.vlayout1)
        layout2 = rootView?.findViewById(R.id.vlayout2)
        layout3 = rootView?.findViewById(R.id.vlayout3)
        layout4 = rootView?.findViewById(R.id.vlayout4)

        // The title wording depends on the device's project: one string when
        // DeviceProperty.isMuzoProProject accepts it, and another otherwise.
        titleView?.setText(
            if(DeviceProperty.isMuzoProProject(deviceItem?.project))
                SkinResources.getString("NewDeviceList_Line_out_level")
                else SkinResources.getString("devicelist_Aux_out_level")
        )
        loudText?.setText(SkinResources.getString("devicelist_Loud__2_Vrms_"))
        normalText?.setText(SkinResources.getString("devicelist_Normal__1_Vrms_"))
        text800mV?.setText(SkinResources.getString("NewDeviceList_800_mVrms"))
        text500mV?.setText(SkinResources.getString("NewDeviceList_500_mVrms"))
        tipsText?.setText(SkinResources.getString("devicelist_Generally__1_Vrms_is_used_for_headphone_out_and_2_Vrms_is_used_for_speaker_out__n_nIf_you_hear_some_"))
    }

    /**
     * Each row sends the level that lights its own checkmark in applySelection, so layout1 sends 2
     * and layout2 sends 1. The checkmark moves before the device answers.
     */
    override fun bindListeners() {
        backButton?.setOnClickListener {
            onBackKeyDown()
        }
        layout1?.setOnClickListener {
            applySelection("2")
            sendOutputLevel(2)
        }
        layout2?.setOnClickListener {
            applySelection("1")
            sendOutputLevel(1)
        }
        layout3?.setOnClickListener {
            applySelection("3")
            sendOutputLevel(3)
        }
        layout4?.setOnClickListener {
            applySelection("4")
            sendOutputLevel(4)
        }
    }

    /**
     * The base handling runs first, then the page is popped from the host activity.
     */
    override fun onBackKeyDown() {
        super.onBackKeyDown()
        FragmentNavigator.goBack(getHostActivity())
    }
}
