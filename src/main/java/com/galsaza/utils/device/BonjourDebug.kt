package com.galsaza.utils.device

import com.blankj.utilcode.util.b0
import com.github.druk.rx2dnssd.BonjourService
import com.github.druk.rx2dnssd.j
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object BonjourDebug {

    private val rxDnssd by lazy {
        j(b0.a())
    }

    /**
     * Browses the given type in the "local." domain. The work runs on the io scheduler and results
     * arrive on the Android main thread.
     */
    fun browse(type: String): Flowable<BonjourService> {
        return rxDnssd.a(type, "local.")
            .compose(rxDnssd.b())
            .compose(rxDnssd.a())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

}
