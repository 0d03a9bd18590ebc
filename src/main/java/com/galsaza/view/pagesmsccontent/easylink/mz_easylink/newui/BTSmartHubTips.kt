/*
 * Shows a can't-connect tips screen with a button that goes back to the previous screen and an
 * underlined "Learn more>" link that opens BTSmartHubTipsMore in LinkDeviceAddActivity.
 * onCreateView inflates the layout once, then runs findViews, initListeners and bindContent in
 * that order, because the later two act on the views found first. From onCreate it listens on the
 * content bus for DEVICE_ADD messages that carry a payload. Each one shows a toast and, three
 * seconds later, finishes the host activity unless SetupFlowState is active.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.blankj.utilcode.util.SpanUtils
import com.rxjava.rxlife.life
import com.zalsabex.SkinResources
import com.galsaza.R
import com.galsaza.utils.SetupFlowState
import com.galsaza.utils.rxjava.ContentQueueHelper
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase
import config.ThemeColors
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

class BTSmartHubTips: FragDirectLinkBase() {
    private var rootView: View? = null

    private var nextButton: Button? = null
    private var titleView: TextView? = null
    private var tipsView: TextView? = null
    private var learnMoreView: TextView? = null

    override fun onBackPressed() {
        super.onBackPressed()
        FragmentNavigator.goBack(activity)
    }
    override fun initListeners() {
        nextButton?.setOnClickListener { FragmentNavigator.goBack(activity) }
        learnMoreView?.setOnClickListener {
            // The cast throws if the host is any other activity type; with no activity at all, the
            // call is skipped.
            val fragNext = BTSmartHubTipsMore()
            (activity as LinkDeviceAddActivity?)?.showFragment(fragNext, true)
        }
    }

    override fun bindContent() {
        applyTheme()
        // Because the builder is bound to learnMoreView, create() sets the underlined text on that
        // view directly.
        val spanUtils: SpanUtils = SpanUtils.with(learnMoreView)
        spanUtils.append(SkinResources.getString("Learn more>"))
        spanUtils.setUnderline()
        spanUtils.create()
        // Only the prefix goes through SkinResources; "speaker" is appended as a literal.
        titleView?.text = SkinResources.getString("App can't connect to ") + "speaker"
    }
    override fun findViews() {
        nextButton = rootView!!.findViewById<Button>(R.id.btn_next) as Button
        titleView = rootView!!.findViewById<TextView>(R.id.tv_title) as TextView
        tipsView = rootView!!.findViewById<TextView>(R.id.tv_tips) as TextView
        learnMoreView = rootView!!.findViewById<TextView>(R.id.tv_learnMore) as TextView
    }

    fun applyTheme() {
        val bn = SkinResources.getGradientDrawable(
            "btn_background", ThemeColors.buttonGradientStart,
            "btn_background", ThemeColors.buttonGradientEnd
        )
        // A null drawable leaves the layout's own button background in place.
        if (bn != null) {
            nextButton?.background = bn
        }
        nextButton?.setTextColor(ThemeColors.buttonTextColor)
        titleView?.setTextColor(ThemeColors.titleColor)
        tipsView?.setTextColor(ThemeColors.textColorPrimary)
        learnMoreView?.setTextColor(ThemeColors.textColorPrimary)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (
            ContentQueueHelper.bus.asFlowable()
                .filter(DeviceAddFilter)
                .filter(PayloadPresentFilter)
                .map(FoundDeviceToast)
                .delay(3, TimeUnit.SECONDS)
        ).life(this).subscribe(Consumer<Unit> {
            // Runs three seconds after the toast, on RxJava's computation scheduler, since delay
            // is given no scheduler. life(this) ends the subscription with the fragment's
            // lifecycle. Example: a DEVICE_ADD message with a null payload stops at
            // PayloadPresentFilter, so it causes neither a toast nor a finish.
            if (SetupFlowState.isActive()) return@Consumer
            activity?.finish()
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Kept after the first inflation, so a re-created view reuses it; the lookups below still
        // rerun on each call.
        if (rootView == null) rootView =
            inflater.inflate(R.layout.frag_bt_smart_hub_tips, null)
        findViews()
        initListeners()
        bindContent()
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
