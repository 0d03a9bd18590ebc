/*
 * Shows a fixed troubleshooting text. It explains that the speaker is on the 2.4 GHz band while
 * the phone is on 5 GHz, and walks the user through turning off the router's 5 GHz band. It has no
 * buttons, so initListeners is empty and the only way out is back, which calls
 * FragmentNavigator.goBack. onCreateView inflates the layout once and then fills the views.
 * onCreate subscribes to the same DEVICE_ADD bus pipeline as the other tips screens, built from
 * its own filter and toast objects.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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

class BTSmartHubTipsMore: FragDirectLinkBase() {
    /**
     * Reused on later onCreateView calls, so the layout is inflated only once per fragment
     * instance.
     */
    private var rootView: View? = null

    private var titleView: TextView? = null
    private var tipsView: TextView? = null

    override fun onBackPressed() {
        super.onBackPressed()
        FragmentNavigator.goBack(activity)
    }
    override fun bindContent() {
        applyTheme()
        titleView?.text = SkinResources.getString("App can't connect to ") + "speaker"
        // Unlike the title, this text is a literal and does not go through SkinResources; the
        // blank lines are separate "\n" pieces joined with +.
        tipsView?.text =
            "The issue is caused by the latest BT smart hub2 firmware that they aren't able to bridge the 2.4 GHz and 5 GHz communication. The Brightwave speaker is connected to the 2.4 GHz network while your phone is connected to 5 GHz network. In the properly configured router/AP, it should be able to communicate with each other. To work around this, could you please disable the 5G band in your router?\n" +
                    "\n" +
                    "To disable 5GHz on BT Smart Hub 2 (it looks like that’s what you’ve got) please do the following:\n" +
                    "\n" +
                    "1.Open http://192.168.1.254 \n" +
                    "this is the configuration page for your router. You can open this on any browser, but I recommend using a screen bigger than a phone’s.\n" +
                    "\n" +
                    "2.When you see the purple boxes, click on Wireless.\n" +
                    "\n" +
                    "3.At some point (perhaps not right now) you’ll be asked for a password to log in. This can be found on a sticker on the router, and is called the Admin or Settings password.\n" +
                    "\n" +
                    "4.You’ll see a page with details for 2.4 GHz and for 5 GHz. Turn off 5GHz only - there will be an on/off switch for it.\n" +
                    "\n" +
                    "5.Save your changes.\n" +
                    "\n" +
                    "Test for a day or two until you’re happy it’s better or have determined that it hasn’t helped. If it hasn’t helped, turn 5GHz back on again. \n" +
                    "\n" +
                    "If possible, you could also get the third party dual band router instead of this one without waiting for BT figure this out."
    }
    override fun findViews() {
        titleView = rootView!!.findViewById<TextView>(R.id.tv_title) as TextView
        tipsView = rootView!!.findViewById<TextView>(R.id.tv_tips) as TextView
    }

    fun applyTheme() {
        titleView?.setTextColor(ThemeColors.titleColor)
        tipsView?.setTextColor(ThemeColors.textColorPrimary)
    }

    /**
     * Left empty because this screen has no clickable views.
     */
    override fun initListeners() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (
            ContentQueueHelper.bus.asFlowable()
                .filter(MoreDeviceAddFilter)
                .filter(MorePayloadPresentFilter)
                .map(MoreFoundDeviceToast)
                .delay(3, TimeUnit.SECONDS)
        ).life(this).subscribe(Consumer<Unit> {
            // A DEVICE_ADD message with a non-null payload shows a toast at once and reaches here
            // after the three-second delay. The activity then finishes unless SetupFlowState is
            // active. A DEVICE_ADD message with a null payload is dropped before the toast.
            if (SetupFlowState.isActive()) return@Consumer
            activity?.finish()
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent, so container is not used.
        if (rootView == null) rootView =
            inflater.inflate(R.layout.frag_bt_smart_hub_tips_more, null)


        // findViews must run first: bindContent and applyTheme use the found views, and if these
        // were still null, the ?. calls would quietly do nothing.
        findViews()
        initListeners()
        bindContent()


        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
