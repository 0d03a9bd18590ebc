/*
 * Base of the voice-remote pages: the page's speaker and frame (getDataFragInfo), the setup hooks
 * the pages run after inflating (initView, bindSlots, initUtils), and Back, which closes the page.
 */
package com.galsaza.view.pagesmsccontent.remote

import com.galsaza.view.pagesmsccontent.FragTabBackBase
import com.galsaza.view.pagesmsccontent.FragmentNavigator
import com.galsaza.view.pagesmsccontent.amazon.DataInfo

open class FragRemoteBase : FragTabBackBase() {

    private var dataFragInfo: DataInfo? = null

    fun getDataFragInfo(): DataInfo? = dataFragInfo

    fun setDataFragInfo(info: DataInfo?) {
        dataFragInfo = info
    }

    open fun initView() {
    }

    open fun bindSlots() {
    }

    override fun onBackKeyDown() {
        FragmentNavigator.goBack(getHostActivity())
    }
}
