/*
 * Shows the can't-connect tips screen with one button that goes back through FragmentNavigator.
 * onCreateView inflates the layout once, then runs findViews, initListeners and bindContent;
 * bindContent themes the views and sets the title. From onCreate it listens on the content bus. A
 * DEVICE_ADD message with a payload shows a toast, and three seconds later the host activity
 * finishes unless SetupFlowState is active.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.rxjava.rxlife.life
import com.zalsabex.SkinResources
import com.galsaza.R
import com.galsaza.utils.SetupFlowState
import com.galsaza.utils.rxjava.ContentQueueHelper
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase
import config.ThemeColors
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

class GetControlFailTips: FragDirectLinkBase() {
    private var rootView: View? = null

    private var nextButton: Button? = null
    private var titleView: TextView? = null
    private var tipsView: TextView? = null

    override fun onBackPressed() {
        super.onBackPressed()
        FragmentNavigator.goBack(activity)
    }
    override fun initListeners() {
        nextButton?.setOnClickListener { FragmentNavigator.goBack(activity) }
    }

    override fun bindContent() {
        applyTheme()
        // The title is the skinned prefix plus the literal "speaker"; tipsView keeps whatever text
        // the layout gives it.
        titleView?.text = SkinResources.getString("App can't connect to ") + "speaker"
    }
    override fun findViews() {
        nextButton = rootView!!.findViewById<Button>(R.id.btn_next) as Button
        titleView = rootView!!.findViewById<TextView>(R.id.tv_title) as TextView
        tipsView = rootView!!.findViewById<TextView>(R.id.tv_tips) as TextView
    }

    /**
     * applyCommonStyle uses rootView, so this must run after inflation.
     */
    fun applyTheme() {
        applyCommonStyle(rootView!!)
        val bn = SkinResources.getGradientDrawable(
            "btn_background", ThemeColors.buttonGradientStart,
            "btn_background", ThemeColors.buttonGradientEnd
        )
        // A null drawable means nothing skinned was found, so the button keeps its layout
        // background.
        if (bn != null) {
            nextButton?.background = bn
        }
        nextButton?.setTextColor(ThemeColors.buttonTextColor)
        titleView?.setTextColor(ThemeColors.titleColor)
        tipsView?.setTextColor(ThemeColors.textColorPrimary)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (
            ContentQueueHelper.bus.asFlowable()
                .filter(ControlFailDeviceAddFilter)
                .filter(ControlFailPayloadPresentFilter)
                .map(ControlFailFoundDeviceToast)
                .delay(3, TimeUnit.SECONDS)
        ).life(this).subscribe(Consumer<Unit> {
            // Reached three seconds after the toast, on the scheduler delay uses by default.
            // life(this) ends the subscription with the fragment's lifecycle, so events after the
            // fragment is destroyed do not reach here.
            if (SetupFlowState.isActive()) return@Consumer
            activity?.finish()
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The null check keeps one inflated view per fragment instance; findViews and the steps
        // after it still rerun on each call.
        if (rootView == null) rootView =
            inflater.inflate(R.layout.frag_get_control_fail_tips, null)
        findViews()
        initListeners()
        bindContent()
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
