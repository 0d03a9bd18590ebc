/*
 * Shown when the speaker has no remote paired (after Switch Remote): how to put the remote into
 * pairing mode, and Pair, which waits for the pairing. The page that opens it may hide Back.
 */
package com.galsaza.view.pagesmsccontent.remote

import android.view.View
import com.zalsabex.SkinResources

class FragRemoteCantFind : FragRemoteResultBase() {
    private var showBackButton = true

    fun setShowBackButton(show: Boolean) {
        showBackButton = show
    }

    override fun initView() {
        super.initView()
        backButton?.visibility = if (showBackButton) View.VISIBLE else View.INVISIBLE
        titleView?.text = SkinResources.getString("No remote paired")
        textView?.text = SkinResources.getString("Hold the remote's Source and Mute buttons for 2 seconds, then tap Pair")
        okButton?.text = SkinResources.getString("Pair")
    }

    override fun onOk() {
        pairAgain()
    }
}
