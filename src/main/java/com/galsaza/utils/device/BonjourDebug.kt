/*
 * Browses the local network for services of one DNS-SD type, resolving each one and querying its
 * IPv4 records, then delivers results on the Android main thread.
 */
package com.galsaza.utils.device

import com.blankj.utilcode.util.Utils
import com.github.druk.rx2dnssd.BonjourService
import com.github.druk.rx2dnssd.Rx2DnssdEmbedded
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object BonjourDebug {

    /**
     * Created on the first browse call and shared by every later call.
     */
    private val rxDnssd by lazy {
        Rx2DnssdEmbedded(Utils.getApp())
    }

    fun browse(type: String): Flowable<BonjourService> {
        return rxDnssd.browse(type, "local.")
            .compose(rxDnssd.resolve())
            .compose(rxDnssd.queryIPV4Records())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

}
