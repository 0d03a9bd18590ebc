/*
 * Shows the power-on step of a setup flow: an instruction line with an illustration, a Yes button,
 * a No link and a Skip link. onCreateView inflates the layout once and then calls initViews,
 * bindListeners and refreshView, each of which first runs the base class version. Yes adds
 * Fraghomewerkstep3 into the vlink_add_frame container, No adds FraghomewerksCheckWiring there,
 * and Skip finishes the hosting activity.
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
import config.ThemeColors

class FraghomewerksPoweron : FragBLELink3Base() {
    private var instructionText: TextView? = null
    private var gifView: GifView? = null
    private var yesButton: Button? = null
    private var noText: TextView? = null
    private var skipText: TextView? = null
    private var cache: HashMap<Any?, Any?>? = null

    override fun bindListeners() {
        super.bindListeners()
        skipText?.setOnClickListener {
            // requireActivity throws when detached, so the null check guards it.
            if (activity != null) {
                requireActivity().finish()
            }
        }
        // Both answers add the next step into the same container with the same false flag and
        // differ only in the fragment they pass.
        yesButton?.setOnClickListener {
            val frag = Fraghomewerkstep3()
            FragmentNavigator.addFragment(activity, R.id.vlink_add_frame, frag, false)
        }
        noText?.setOnClickListener {
            FragmentNavigator.addFragment(
                activity,
                R.id.vlink_add_frame,
                FraghomewerksCheckWiring(), false
            )
        }
    }

    override fun refreshView() {
        super.refreshView()
        updateTheme()
    }

    override fun initViews() {
        super.initViews()
        skipText = rootView.findViewById(R.id.btn_skip)
        instructionText = rootView.findViewById(R.id.vtv1)
        gifView = rootView.findViewById(R.id.gif)
        yesButton = rootView.findViewById(R.id.vbtn1)
        noText = rootView.findViewById(R.id.vtv2)
        instructionText?.text =
            "Please long press POWER button for 3 seconds until hearing a \"click\" sound. "
        skipText?.text = SkinResources.getString("alexa_Skip")
        val drawable = SkinResources.getDrawable("deviceaddflow_wpstips_001")
        // The illustration is replaced only when the skin supplies the drawable, otherwise the
        // layout's own background stays.
        if (drawable != null) {
            gifView?.background = drawable
        }
        yesButton?.text = SkinResources.getString("Yes")
        noText?.text = SkinResources.getString("No")
    }

    fun updateTheme() {
        noText?.setTextColor(ThemeColors.textColorPrimary)
        skipText?.setTextColor(ThemeColors.textColorPrimary)
        instructionText?.setTextColor(ThemeColors.titleColor)
        val background = SkinResources.getGradientDrawable(
            "btn_background", ThemeColors.buttonGradientStart,
            "btn_background", ThemeColors.buttonGradientEnd
        )
        // The button text color changes only together with the gradient background, so a missing
        // gradient leaves both at their layout defaults.
        if (background != null) {
            yesButton?.background = background
            yesButton?.setTextColor(ThemeColors.buttonTextColor)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Reusing rootView keeps the views, their text and their listeners from being set up a
        // second time when the view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_can_not_control_step1, null)
            initViews()
            bindListeners()
            refreshView()
        }
        return rootView
    }

    fun clearFindViewByIdCache() {
        cache?.clear()
    }

    /**
     * The cache is cleared after the base teardown whenever the view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearFindViewByIdCache()
    }
}
