/*
 * Shows a reconnect prompt in the device-add flow, with a hint text, an animation and Yes, No and
 * Skip controls. onCreateView inflates the layout only while rootView is null, then runs
 * initViews, bindListeners and refreshView in that order. Yes replaces the content of
 * vlink_add_frame with Fraghomewerkstep3, No asks the hosting LinkDeviceAddActivity to show
 * FraghomewerksFeedback, and Skip finishes the activity. Colours are applied last, from
 * ThemeColors.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.zalsabex.SkinResources
import com.galsaza.R
import com.galsaza.view.custom_view.GifView
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity
import config.ThemeColors

class FraghomewerksReconnecting: FragBLELink3Base() {

    private var skipButton:TextView? = null
    private var gifView:GifView? = null
    private var yesButton: Button? = null
    private var noButton: TextView? = null
    private var tipText: TextView? = null


    override fun bindListeners() {
        super.bindListeners()
        skipButton?.setOnClickListener {
            activity?.finish()
        }

        yesButton?.setOnClickListener {
            val frag = Fraghomewerkstep3()
            FragmentNavigator.replaceFragment(activity, R.id.vlink_add_frame, frag, false)
        }

        noButton?.setOnClickListener {
            // The host activity must be a LinkDeviceAddActivity, because the cast result is forced
            // non-null before showFragment is called.
            val frag = FraghomewerksFeedback()
            (activity as LinkDeviceAddActivity?)!!.showFragment(frag, true)
        }
    }

    override fun refreshView() {
        super.refreshView()
        // Despite its name, requestBluetoothEnable only applies theme colours here, and it relies
        // on initViews having already filled the view fields.
        requestBluetoothEnable()
    }

    override fun initViews() {
        super.initViews()

        skipButton = rootView.findViewById(R.id.btn_skip)
        tipText = rootView.findViewById(R.id.vtv1)
        gifView = rootView.findViewById(R.id.gif)
        yesButton = rootView.findViewById(R.id.vbtn1)
        noButton = rootView.findViewById(R.id.vtv2)

        tipText?.text = "After re-connecting the wires,Please long press POWER button for 3 seconds until hearing a \"click\" sound. "
        skipButton?.text = SkinResources.getString("alexa_Skip")
        // The animation background is replaced only when the skin provides this drawable;
        // otherwise the layout's own background stays.
        SkinResources.getDrawable("deviceaddflow_wpstips_001")?.let {
            gifView?.background = it
        }
        yesButton?.text = SkinResources.getString("Yes")
        noButton?.text = SkinResources.getString("No")
    }

    fun requestBluetoothEnable(){
        noButton?.setTextColor(ThemeColors.textColorPrimary)
        skipButton?.setTextColor(ThemeColors.textColorPrimary)
        tipText?.setTextColor(ThemeColors.titleColor)
        SkinResources.getGradientDrawable(
                "btn_background",
                ThemeColors.buttonGradientStart,
                "btn_background",
                ThemeColors.buttonGradientEnd
        )?.let {
            // The gradient and the button text colour are set only when the skin returns a
            // drawable, so both stay as the layout defines them otherwise.
            yesButton?.background = it
            yesButton?.setTextColor(ThemeColors.buttonTextColor)
        }

    }
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Because rootView survives between view creations, inflation and setup happen once, and
        // every later call returns the same view.
        if(null == rootView) {
            rootView = inflater.inflate(R.layout.frag_can_not_control_step1, null)

            // initViews must run first, because the listener and colour steps reach the views only
            // through the fields it assigns.
            initViews()
            bindListeners()
            refreshView()
        }
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
