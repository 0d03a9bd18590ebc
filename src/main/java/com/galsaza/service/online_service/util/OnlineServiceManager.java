package com.galsaza.service.online_service.util;

import com.galsaza.service.online_service.modle.OnlineResolvedServiceInfoItem;

import org.teleal.cling.protocol.l;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The speakers' services resolved so far, by uuid. A service added is looked up over UPnP at
 * its host, so the speaker is listed as soon as it answers there.
 */
public class OnlineServiceManager {

    private static final OnlineServiceManager INSTANCE = new OnlineServiceManager();

    private final Map<String, OnlineResolvedServiceInfoItem> services = new LinkedHashMap<>();

    public static OnlineServiceManager getInstance() {
        return INSTANCE;
    }

    /** The entry kept for the item's uuid, updated with what the item adds; the item when none is kept. */
    public synchronized OnlineResolvedServiceInfoItem mergeServiceInfo(OnlineResolvedServiceInfoItem item) {
        OnlineResolvedServiceInfoItem known = services.get(item.uuid);
        if (known == null) return item;
        if (!item.host.isEmpty()) known.host = item.host;
        if (!item.security.isEmpty()) known.security = item.security;
        if (!item.bootid.isEmpty()) known.bootid = item.bootid;
        if (!item.source.isEmpty()) known.source = item.source;
        if (!item.ServiceName.isEmpty()) known.ServiceName = item.ServiceName;
        return known;
    }

    public void addResolvedService(OnlineResolvedServiceInfoItem item) {
        synchronized (this) {
            services.put(item.uuid, item);
        }
        l.b().m(item.host);
    }
}
