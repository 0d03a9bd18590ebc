/*
 * One shared instance keeps a list of service types and the listeners of the discoveries it
 * started. startBrowse stops anything already running and then starts one DNS-SD discovery per
 * type, each with a fresh listener, so calling it again restarts browsing rather than doubling it.
 * setServiceTypes only replaces the list, which takes effect at the next startBrowse. Found
 * services, lost services and failed starts are logged; nothing else is kept.
 */
package com.galsaza.service.nsd.browse;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.blankj.utilcode.util.Utils;
import com.galsaza.action.log.AppLogger;

import java.util.ArrayList;
import java.util.List;

/** Browses a set of DNS-SD service types with Android's NsdManager until stopped, logging what it finds. */
public class NsdBrowseManager {

    private static final NsdBrowseManager INSTANCE = new NsdBrowseManager();

    private final List<String> types = new ArrayList<>();
    private final List<NsdManager.DiscoveryListener> running = new ArrayList<>();

    public static NsdBrowseManager getInstance() {
        return INSTANCE;
    }

    /**
     * Copies the given types and returns this so a call to startBrowse can follow directly.
     */
    public synchronized NsdBrowseManager setServiceTypes(List<String> serviceTypes) {
        types.clear();
        types.addAll(serviceTypes);
        return this;
    }

    public synchronized void startBrowse() {
        stopBrowse();
        NsdManager nsd = (NsdManager) Utils.getApp().getSystemService(Context.NSD_SERVICE);
        for (String type : types) {
            // Each type gets its own listener, since NsdManager refuses a listener that is already
            // in use.
            NsdManager.DiscoveryListener listener = new NsdManager.DiscoveryListener() {
                @Override
                public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                    AppLogger.log("NSD", "browse " + serviceType + " failed: " + errorCode);
                }

                @Override
                public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                }

                @Override
                public void onDiscoveryStarted(String serviceType) {
                }

                @Override
                public void onDiscoveryStopped(String serviceType) {
                }

                @Override
                public void onServiceFound(NsdServiceInfo info) {
                    AppLogger.log("NSD", "found " + info.getServiceName() + " " + info.getServiceType());
                }

                @Override
                public void onServiceLost(NsdServiceInfo info) {
                    AppLogger.log("NSD", "lost " + info.getServiceName() + " " + info.getServiceType());
                }
            };
            nsd.discoverServices(type, NsdManager.PROTOCOL_DNS_SD, listener);
            // The listener is recorded even if its start later fails, which is why stopBrowse
            // catches IllegalArgumentException.
            running.add(listener);
        }
    }

    public synchronized void stopBrowse() {
        if (running.isEmpty()) return;
        NsdManager nsd = (NsdManager) Utils.getApp().getSystemService(Context.NSD_SERVICE);
        for (NsdManager.DiscoveryListener l : running) {
            try {
                nsd.stopServiceDiscovery(l);
            } catch (IllegalArgumentException e) {
                // discovery for this listener never started, so it is not registered
            }
        }
        // Cleared only after every stop has been tried, so the next startBrowse begins from an
        // empty list.
        running.clear();
    }
}
