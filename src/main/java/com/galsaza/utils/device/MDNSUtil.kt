/*
 * Discovers network services over DNS-SD in two independent ways. startSpotifyBrowse keeps a
 * streaming browse of one service type open and passes events through FfNameFilter to
 * ServiceEventHandler, which calls onServiceAdded or onServiceRemoved; these keep foundServices
 * free of duplicate names, register new entries with SpotifyConnectManager and hand resolved host
 * data to OnlineServiceManager. startDiscovery runs a timed browse of several types that stops
 * itself after 10 s, and stopDiscovery ends only the streaming browse.
 */
package com.galsaza.utils.device

import android.annotation.SuppressLint
import android.text.TextUtils
import com.blankj.utilcode.util.Utils
import com.bonjour.browser.discovery.BonjourBrowser
import com.bonjour.browser.model.BonjourServiceInfo
import com.github.druk.rx2dnssd.BonjourService
import com.galsaza.action.log.LogHelper
import com.galsaza.adapter.BonjourServiceListener
import com.galsaza.presenter.autotrack.SpotifyInfoTrackItem
import com.galsaza.service.nsd.browse.NsdBrowseManager
import com.galsaza.service.online_service.modle.OnlineResolvedServiceInfoItem
import com.galsaza.service.online_service.util.OnlineServiceManager
import com.galsaza.utils.DiscoveryModeUtil
import com.galsaza.utils.uuid.ServiceUuidManager
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

@SuppressLint("CheckResult")
object MDNSUtil {
    /**
     * Holds the streaming browse subscription; only stopDiscovery disposes and clears it.
     */
    private var scanDisposable: Disposable? = null

    /**
     * Shared by every BonjourBrowser made in the fallback path of startDiscovery; it only logs
     * each added service.
     */
    private val serviceAddCallback = object :
        BonjourServiceListener() {
        override fun onServiceAdd(service: BonjourServiceInfo?) {
            LogHelper.ActionLogger.log(
                "ExtraBonjour",
                "MDNSUtil:onServiceAdd:type=${service?.getServiceType()}, service=$service"
            )
        }
    }

    /**
     * Services already handled, keyed by serviceName, so repeat announcements are ignored until a
     * lost event removes the name.
     */
    private val foundServices = ArrayList<BonjourService>()
    fun startSpotifyBrowse() {
        // observeOn delivers each event in order on the io scheduler.
        scanDisposable = BonjourDebug.browse("_spotify-connect._tcp")
            .doOnError { }
            .filter(FfNameFilter)//spotify 过滤条件：name开头为ff的
            .observeOn(Schedulers.io())
            .subscribe(ServiceEventHandler)
    }

    fun onServiceAdded(service: BonjourService) {
        // Matching is by serviceName only, so a re-announce with a new address is ignored until
        // the name is removed.
        val existing = foundServices.firstOrNull {
            TextUtils.equals(it.serviceName, service.serviceName)
        }
        if (existing != null) {
            return
        }
        foundServices.add(service)
        //处理 spotify
        if (service.regType.startsWith("_spotify-connect._tcp")) {
            // Any exception here is swallowed so the resolved-service step below still runs.
            try {
                SpotifyConnectManager.run {
                    // Only an explicit false adds the item; true or null skips it.
                    if (this.isExist(service.serviceName) == false) {//未添加过才加入
                        SpotifyInfoTrackItem().let {
                            it.ip = "${service.inet4Address?.hostAddress}"
                            it.port = service.port
                            it.uuid = service.serviceName
                            addSpotifyItem(it)
                        }
                    }
                }
            } catch (e: java.lang.Exception) {
            }
        }
        LogHelper.ActionLogger.log(
            "ExtraBonjour",
            "MDNSUtil:SpotifyServiceAdd:type=${service.regType},IP=${service.inet4Address?.hostAddress},service=$service"
        )
        // The merge into OnlineServiceManager happens only when an IPv4 host address was resolved.
        service.inet4Address?.hostAddress?.let { ip ->
            org.teleal.cling.protocol.l.b().m(ip)
            val key = org.teleal.cling.protocol.l.b().g(service.serviceName)
            val did = ServiceUuidManager.getInstance().getUuidByServiceName(service.serviceName)
            val item = OnlineResolvedServiceInfoItem().apply {
                host = ip
                uuid = did
                // security is set only for a non-empty key; otherwise the item keeps its default.
                if (!TextUtils.isEmpty(key)) {
                    security = key
                }
                bootid = ""
                source = service.regType
                ServiceName = service.serviceName
            }
            // The item returned by mergeServiceInfo, not the new one, is what gets registered.
            OnlineServiceManager.getInstance().mergeServiceInfo(item).let {
                OnlineServiceManager.getInstance().addResolvedService(it)
            }
        }
    }

    fun onServiceRemoved(service: BonjourService) {//处理 spotify
        // Removing every entry with the name lets a later announcement be handled as new.
        foundServices.removeAll { TextUtils.equals(it.serviceName, service.serviceName) }
        SpotifyConnectManager.removeSpotifyItem(service.serviceName)
    }

    fun startDiscovery() {
        // The enabled path browses four types through NsdBrowseManager; the other path starts one
        // BonjourBrowser per type for three types, with i = 2 taking the else branch.
        if (DiscoveryModeUtil.isServiceBrowseEnabled()) {
            val types = ArrayList<String>()
            types.add("_printer._tcp")
            types.add("_alexa._tcp")
            types.add("_airplay._tcp")
            types.add("_tidalconnect._tcp")
            // The timer subscription is not kept, so stopDiscovery cannot cancel this browse; it
            // ends only when the 10 s timer fires.
            NsdBrowseManager.getInstance().setServiceTypes(types).startBrowse()
            // 延时10秒停止搜索
            Flowable.timer(10, TimeUnit.SECONDS).subscribe { NsdBrowseManager.getInstance().stopBrowse() }
        } else {
            val browsers: ArrayList<BonjourBrowser> = ArrayList()
            for (i in 0..2) {
                val browser = BonjourBrowser(Utils.getApp(), serviceAddCallback)
                when (i) {
                    0 -> browser.startBrowse("_printer._tcp")
                    1 -> browser.startBrowse("_alexa._tcp")
                    else -> browser.startBrowse("_airplay._tcp")
                }
                // The list goes to TimeoutStopConsumer, which stops each browser when the timer
                // fires.
                browsers.add(browser)
            }
            // 延时10秒停止搜索
            Flowable.timer(10, TimeUnit.SECONDS)
                .subscribe(TimeoutStopConsumer(browsers))

        }
    }

    fun stopDiscovery() {
        // Leaves the timed browses started by startDiscovery untouched.
        scanDisposable?.dispose()
        scanDisposable = null
    }
}
