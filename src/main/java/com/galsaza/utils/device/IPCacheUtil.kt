/*
 * Keeps a list of IP cache items both in memory and as one JSON string under "save_ips" in the
 * "ip_cache" preferences. Whichever synchronized method first finds the memory list empty loads it
 * from preferences. Each write updates the memory list and then rewrites the whole JSON.
 * cacheOnlineDevices sends the items on the phone's subnet through a background pipeline. Items
 * that fail the ping or the device-info fetch are removed from the cache, and the rest are
 * resolved and registered as online services.
 */
package com.galsaza.utils.device

import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.SPUtils
import com.google.gson.reflect.TypeToken
import com.galsaza.action.log.AppLogger
import com.galsaza.model.DeviceProperty
import com.galsaza.model.IPCacheItem
import com.galsaza.model.devinfo.CtrlDevInfo
import com.galsaza.service.online_service.modle.OnlineResolvedServiceInfoItem
import com.galsaza.service.online_service.util.OnlineServiceHelper
import com.galsaza.utils.request.DeviceInfoFetcher
import com.galsaza.view.iotaccountcontrol.util.fromJson
import com.galsaza.view.iotaccountcontrol.util.toJson
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import java.lang.reflect.Type

object IPCacheUtil {

    /**
     * Gson needs the full generic type ArrayList<IPCacheItem> to build typed items, which a plain
     * class literal cannot express because of type erasure.
     */
    private val listType: Type by lazy {
        object : TypeToken<ArrayList<IPCacheItem>>() {}.type
    }

    /**
     * This is the shared in-memory copy of the stored list. When it is empty, the next call
     * reparses preferences, including after every entry has been removed.
     */
    @get:JvmName("cacheListLazy")
    private val cacheList by lazy {
        arrayListOf<IPCacheItem>()
    }

    /**
     * Collects only the outer subscriptions created by cacheOnlineDevices.
     */
    private val disposables = CompositeDisposable()

    @Synchronized
    fun saveDevice(newItem: IPCacheItem) {
        val pref = SPUtils.getInstance("ip_cache")
        // Loading before the change keeps the stored entries from being overwritten by a list that
        // holds only newItem.
        if (cacheList.isEmpty()) {
            val ips = pref.getString("save_ips")
            if (ips.isNotEmpty()) {
                val cacheList = ips.fromJson<ArrayList<IPCacheItem>>(listType)
                IPCacheUtil.cacheList.addAll(cacheList)
            }
        }
        // An existing entry with the same uuid is removed before the add, so the uuid stays
        // unique. The entry moves to the end, which makes the list order the order of the latest
        // saves.
        cacheList.find { it.uuid == newItem.uuid }?.let { cacheList.remove(it) }
        cacheList.add(newItem)
        pref.put("save_ips", cacheList.toJson())
    }

    @Synchronized
    fun getReachableCaches(): List<IPCacheItem> {
        val caches = getCacheList()
        val reachableCaches = arrayListOf<IPCacheItem>()
        caches.forEach {
            // This is only a subnet match on the address and sends no network traffic. The actual
            // ping happens later, in OnlineDeviceChecker.
            if (IPUtils.isOnPhoneSubnet(it.ip)) {
                reachableCaches.add(it)
            }
        }
        return reachableCaches
    }

    /**
     * Loads under the same lock as the writers, which share the same list.
     */
    @Synchronized
    fun getCacheList(): ArrayList<IPCacheItem> {
        if (cacheList.isEmpty()) {
            val ips = SPUtils.getInstance("ip_cache").getString("save_ips")
            if (ips.isNotEmpty()) {
                val array = ips.fromJson<ArrayList<IPCacheItem>>(listType)
                cacheList.addAll(array)
            }
        }
        // Returns the live list, not a copy, so any change a caller makes alters the cache without
        // being persisted.
        return cacheList
    }

    @Synchronized
    fun removeSaveDevice(uuid: String) {
        val pref = SPUtils.getInstance("ip_cache")
        if (cacheList.isEmpty()) {
            val ips = pref.getString("save_ips")
            // Both the memory list and preferences are empty, so there is nothing to remove and
            // the method skips writing.
            if (ips.isEmpty()) {
                return
            }
            val array = ips.fromJson<ArrayList<IPCacheItem>>(listType)
            cacheList.addAll(array)
        }
        cacheList.removeAll { it.uuid == uuid }
        pref.put("save_ips", cacheList.toJson())
    }

    /**
     * Pings every cached device on the current network: unreachable ones are dropped from the cache,
     * reachable ones whose upnp uuid still matches are resolved and registered as online services.
     */
    fun cacheOnlineDevices() {
        // Flowable.just evaluates getReachableCaches on the calling thread, so any first load from
        // preferences happens there, before subscribeOn moves the work to io.
        val disposable = Flowable.just(getReachableCaches())
            .flatMap(OnlineCacheFlattener())
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(OnlineDeviceChecker())
        disposables.add(disposable)
    }

    private class OnlineCacheFlattener : Function<List<IPCacheItem>, Flowable<IPCacheItem>> {
        override fun apply(currentNetIpCaches: List<IPCacheItem>): Flowable<IPCacheItem> {
            AppLogger.log("IP_Cache", "IPCacheUtil:cacheDeviceOnline:currentNetIpCaches=${currentNetIpCaches}")
            return Flowable.fromIterable(currentNetIpCaches)
        }
    }

    private class OnlineDeviceChecker : Consumer<IPCacheItem> {
        override fun accept(item: IPCacheItem) {
            val uuid = item.uuid
            val deviceIP = item.ip
            // This blocking ping runs on an io thread for each item in turn.
            val result = NetworkUtils.isAvailableByPing(deviceIP)
            if (result) {
                AppLogger.log("IP_Cache", "IPCacheUtil:cacheDeviceOnline:getCtrlDevInfo:deviceIP=$deviceIP, upnp_uuid=${item.upnp_uuid}:start")
                DeviceInfoFetcher.getCtrlDevInfo(deviceIP)
                        .doOnError {
                            AppLogger.log("IP_Cache", "IPCacheUtil:cacheDeviceOnline:getCtrlDevInfo:deviceIP=$deviceIP, error=$it")
                            // A failed fetch drops the cache entry. The empty error consumer at
                            // the subscribe call then swallows the error.
                            removeSaveDevice(uuid)
                        }
                        .filter(NonEmptyStatusFilter())
                        .map {
                            AppLogger.log("IP_Cache", "IPCacheUtil:cacheDeviceOnline:getCtrlDevInfo:deviceIP=$deviceIP, Status=${it.status}")
                            DeviceProperty.withJsonConvert(it.status)
                        }
                        .filter { it.upnp_uuid == item.upnp_uuid }
                        .map {
                            OnlineServiceHelper.getInstance()
                                    .resolve(
                                            deviceIP,
                                            item.upnp_uuid,
                                            item.security,
                                            item.bootId,
                                            "IP-Cache"
                                    )
                        }
                        .subscribe(OnlineServiceInfoRegistrar(), Consumer<Throwable> { })
            } else {
                AppLogger.log("IP_Cache", "IPCacheUtil:cacheDeviceOnline:deviceIP=$deviceIP, pingResult=$result")
                // A device that does not answer the ping is dropped from both the memory list and
                // the stored list.
                removeSaveDevice(uuid)
            }
        }

        private class NonEmptyStatusFilter : Predicate<CtrlDevInfo> {
            override fun test(t: CtrlDevInfo): Boolean {
                val status = t.status
                return status != null && status.isNotEmpty()
            }
        }

        private class OnlineServiceInfoRegistrar : Consumer<OnlineResolvedServiceInfoItem> {
            override fun accept(t: OnlineResolvedServiceInfoItem) {
                OnlineServiceHelper.getInstance().register(t)
            }
        }
    }
}
