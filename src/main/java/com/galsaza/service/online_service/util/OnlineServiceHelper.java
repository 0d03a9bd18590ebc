/*
 * Builds an entry for a resolved speaker service and registers it. register lets
 * OnlineServiceManager merge the entry into any it keeps under the same uuid, then adds the
 * result. resolve turns a null security or bootId into "", since the merge calls isEmpty on them;
 * host, uuid and source are stored as given.
 */
package com.galsaza.service.online_service.util;

import com.galsaza.service.online_service.modle.OnlineResolvedServiceInfoItem;

/** Makes resolved-service entries and hands them to OnlineServiceManager. */
public class OnlineServiceHelper {

    private static final OnlineServiceHelper INSTANCE = new OnlineServiceHelper();

    public static OnlineServiceHelper getInstance() {
        return INSTANCE;
    }

    public OnlineResolvedServiceInfoItem resolve(String host, String uuid, String security, String bootId, String source) {
        OnlineResolvedServiceInfoItem item = new OnlineResolvedServiceInfoItem();
        item.host = host;
        item.uuid = uuid;
        item.security = security == null ? "" : security;
        item.bootid = bootId == null ? "" : bootId;
        item.source = source;
        return item;
    }

    public void register(OnlineResolvedServiceInfoItem item) {
        OnlineServiceManager manager = OnlineServiceManager.getInstance();
        manager.addResolvedService(manager.mergeServiceInfo(item));
    }
}
