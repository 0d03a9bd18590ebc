/*
 * The layout and setup the pairing pages that follow a step share (paired, not paired, remote
 * not found): a title, the remote's picture for the speaker's model, a text and one button.
 */
package com.galsaza.view.pagesmsccontent.remote

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.galsaza.R
import com.galsaza.model.DeviceProperty
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import com.zalsabex.SkinResources
import config.ThemeColors

/**
 * Subclasses supply the button's action in onOk and set their texts after calling super.initView,
 * which finds the views and colours them.
 */
abstract class FragRemoteResultBase : FragRemoteBase() {
    protected var backButton: Button? = null
    protected var titleView: TextView? = null
    protected var textView: TextView? = null
    protected var okButton: Button? = null

    /**
     * The layout is inflated only while rootView is null, but initView and bindSlots run on every
     * call. So the views are looked up again and the listeners rebound each time the view is
     * created.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_remote_result, null)
        }
        initView()
        bindSlots()
        return rootView
    }

    override fun initView() {
        backButton = rootView.findViewById(R.id.vback)
        titleView = rootView.findViewById(R.id.vtitle)
        textView = rootView.findViewById(R.id.tv_label1)
        okButton = rootView.findViewById(R.id.btn_ok)
        titleView?.setTextColor(ThemeColors.titleColor)
        textView?.setTextColor(ThemeColors.textColorPrimary)
        okButton?.setTextColor(ThemeColors.buttonTextColor)
        backButton?.setCompoundDrawables(
            SkinResources.tintDrawable("global_back_default_an", ThemeColors.iconColor, ThemeColors.iconPressedColor), null, null, null
        )
        // The picture follows the speaker's project. A project that isn't a Pro one gets the mini
        // remote picture; the AMP and CI AMP models get the amp remote; any other Pro project gets
        // the Pro picture.
        val project = getDataFragInfo()?.deviceItem?.project
        val logo = when {
            !DeviceProperty.isMuzoProProject(project) -> "icon_mini_remote_connect_success"
            DeviceProperty.isWiiMAMP(project) || DeviceProperty.isWiiMCIAMP(project) -> "icon_amp_remote_connect_success"
            else -> "icon_pro_remote_connect_success"
        }
        rootView.findViewById<ImageView>(R.id.iv_logo)?.setImageDrawable(SkinResources.getDrawable(logo))
    }

    override fun bindSlots() {
        // Back goes through onBackKeyDown, which FragRemoteBase sends to FragmentNavigator.goBack.
        backButton?.setOnClickListener { onBackKeyDown() }
        okButton?.setOnClickListener { onOk() }
    }

    abstract fun onOk()

    /** Puts the pairing wait in this page's place, for the same speaker and frame. */
    protected fun pairAgain() {
        // Without frame info there is no frame to replace, so the tap does nothing.
        val info = getDataFragInfo() ?: return
        val connecting = FragRemoteConnecting()
        connecting.setDataFragInfo(info)
        // The wait page gets the same DataInfo, so it pairs with the same speaker and takes this
        // page's place in info.frameId.
        FragmentNavigator.replaceFragment(getHostActivity(), info.frameId, connecting, false)
    }
}
