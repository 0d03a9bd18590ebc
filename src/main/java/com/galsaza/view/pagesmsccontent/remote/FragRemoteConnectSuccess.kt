/*
 * Shown when the voice remote has paired with the speaker: which remote, and Done, which closes
 * the page.
 */
package com.galsaza.view.pagesmsccontent.remote

import com.zalsabex.SkinResources

class FragRemoteConnectSuccess : FragRemoteResultBase() {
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
        titleView?.text = SkinResources.getString("Remote paired")
        textView?.text = String.format(
            SkinResources.getString("%1\$s is paired with %2\$s"),
            getDataFragInfo()?.deviceItem?.Name, bleHidStatus?.name
        )
        okButton?.text = SkinResources.getString("Done")
    }

    override fun onOk() {
        onBackKeyDown()
    }
}
