/*
 * Shown when the voice remote did not pair with the speaker; Try Again waits for the pairing once
 * more.
 */
package com.galsaza.view.pagesmsccontent.remote

import com.zalsabex.SkinResources

class FragRemoteConnectFailed : FragRemoteResultBase() {
    private var devItem: LPRemoteDevItem? = null
    private var bleHidStatus: RemoteBleHIDStatus? = null

    fun setDevItem(item: LPRemoteDevItem?) {
        devItem = item
    }

    fun setBleHidStatus(status: RemoteBleHIDStatus?) {
        bleHidStatus = status
    }

    override fun initView() {
        super.initView()
        titleView?.text = SkinResources.getString("Pairing failed")
        textView?.text = SkinResources.getString("The remote could not be paired with %s").format(getDataFragInfo()?.deviceItem?.Name)
        okButton?.text = SkinResources.getString("Try Again")
    }

    override fun onOk() {
        pairAgain()
    }
}
