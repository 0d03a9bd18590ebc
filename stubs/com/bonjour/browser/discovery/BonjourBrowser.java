/*
 * Replacement for a Bonjour browsing library that no registry serves: only the members the app
 * calls, done with Android's own NsdManager.
 */
package com.bonjour.browser.discovery;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.bonjour.browser.model.BonjourServiceInfo;

/** browses one service type at a time and tells the listener of each service found */
public class BonjourBrowser {

    public interface Listener {
        void onServiceAdd(BonjourServiceInfo service);
    }

    private final NsdManager nsd;
    private final Listener listener;
    private NsdManager.DiscoveryListener discovery;

    public BonjourBrowser(Context context, Listener listener) {
        this.nsd = (NsdManager) context.getApplicationContext().getSystemService(Context.NSD_SERVICE);
        this.listener = listener;
    }

    public synchronized void startBrowse(final String type) {
        stopBrowse();
        discovery = new NsdManager.DiscoveryListener() {
            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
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
                listener.onServiceAdd(new BonjourServiceInfo(info.getServiceName(), type));
            }

            @Override
            public void onServiceLost(NsdServiceInfo info) {
            }
        };
        nsd.discoverServices(type, NsdManager.PROTOCOL_DNS_SD, discovery);
    }

    public synchronized void stopBrowse() {
        if (discovery != null) {
            nsd.stopServiceDiscovery(discovery);
            discovery = null;
        }
    }
}
