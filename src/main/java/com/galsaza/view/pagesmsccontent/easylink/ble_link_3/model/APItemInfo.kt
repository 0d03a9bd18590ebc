/*
 * Pairs an ApItem with a password, is Serializable, and toString renders the whole object as JSON
 * through GsonUtils.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3.model

import com.blankj.utilcode.util.GsonUtils
import com.lp.ble.manager.ApItem
import java.io.Serializable

data class APItemInfo(val apItem: ApItem, val password:String): Serializable{
    override fun toString(): String = GsonUtils.toJson(this)

    var isGoogle = false
        private set
}
