/*
 * Shows a wiring check step with fixed English instructions, a wiring image and an optional
 * confirmation checkbox. When the checkbox is visible it gates Next; Next swaps in
 * FraghomewerksReconnecting and Skip closes the activity. The view is built once, and each later
 * onCreateView call returns the same rootView without repeating the setup.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import com.zalsabex.SkinResources
import com.galsaza.R
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import config.ThemeColors

class FraghomewerksCheckWiring : FragBLELink3Base() {
    private var titleText: TextView? = null
    private var headerText: TextView? = null
    private var descriptionText: TextView? = null
    private var enlargeText: TextView? = null
    private var wiringImage: ImageView? = null
    private var confirmCheck: CheckBox? = null
    private var nextButton: TextView? = null
    private var skipButton: TextView? = null

    /**
     * Visibility is read once, at bind time. A visible checkbox leaves Next disabled until it is
     * checked, and unchecking disables it again. If the checkbox is hidden, Next is enabled at
     * once. If the checkbox is missing, Next's state is left as it is.
     */
    override fun bindListeners() {
        super.bindListeners()
        skipButton?.setOnClickListener { activity?.finish() }
        confirmCheck?.let { checkBox ->
            if (checkBox.visibility == View.VISIBLE) {
                nextButton?.isEnabled = false
                checkBox.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { v, s ->
                    nextButton?.isEnabled = s
                })
            } else {
                nextButton?.isEnabled = true
            }
        }
        nextButton?.setOnClickListener { _ ->
            val fragment = FraghomewerksReconnecting()
            // The last argument is passed as false to FragmentNavigator.replaceFragment.
            FragmentNavigator.replaceFragment(activity, R.id.vlink_add_frame, fragment, false)
        }
    }

    /**
     * Binds every view and fills in the texts. Apart from the Skip and Next labels, which come
     * from skin resources, the texts are fixed literals.
     */
    override fun initViews() {
        super.initViews()
        titleText = rootView.findViewById(R.id.vtv1)
        headerText = rootView.findViewById(R.id.vtv2)
        descriptionText = rootView.findViewById(R.id.vtv3)
        enlargeText = rootView.findViewById(R.id.vtv4)
        wiringImage = rootView.findViewById(R.id.iv1)
        confirmCheck = rootView.findViewById(R.id.checkBox)
        nextButton = rootView.findViewById(R.id.btn_next)
        skipButton = rootView.findViewById(R.id.btn_skip)
        titleText?.text = "Please check wiring:"
        headerText?.text = "WIRING"
        descriptionText?.text = "All wiring must be connected for full functionality. Do not use metal wall plate with switch."
        enlargeText?.text = "Click to enlarge"
        wiringImage?.setImageDrawable(SkinResources.getDrawable("deviceadd_homewerks_wiring"))
        confirmCheck?.text = "Confirm above operations"
        
        skipButton?.text = SkinResources.getString("alexa_Skip")
        nextButton?.text = SkinResources.getString("Next")
    }

    override fun refreshView() {
        super.refreshView()
        requestBluetoothEnable()
    }

    /**
     * Only applies theme colors to the texts and styles the Next button; no Bluetooth call happens
     * here. Next gets its text color only when the gradient drawable could be built.
     */
    fun requestBluetoothEnable() {
        titleText?.setTextColor(ThemeColors.titleColor)
        headerText?.setTextColor(ThemeColors.titleColor)
        descriptionText?.setTextColor(ThemeColors.titleColor)
        enlargeText?.setTextColor(ThemeColors.titleColor)
        confirmCheck?.setTextColor(ThemeColors.titleColor)
        skipButton?.setTextColor(ThemeColors.textColorPrimary)
        val d = SkinResources.getGradientDrawable(
            "btn_background", ThemeColors.buttonGradientStart,
            "btn_background", ThemeColors.buttonGradientEnd
        )
        if (d != null) {
            nextButton?.background = d
            nextButton?.setTextColor(ThemeColors.buttonTextColor)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The null check keeps views, listeners and theming from being set up again when the
        // fragment's view is recreated with rootView still set.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_blelink3_homewerks_check_wiring, null)
            initViews()
            bindListeners()
            refreshView()
        }
        return rootView
    }
}
