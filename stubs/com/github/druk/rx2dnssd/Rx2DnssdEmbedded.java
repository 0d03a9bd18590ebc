/*
 * Replacement for the rx2dnssd library (DNS-SD browsing as RxJava streams), which no registry
 * serves: only the members the app calls, done with Android's own NsdManager.
 */
package com.github.druk.rx2dnssd;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;

public class Rx2DnssdEmbedded implements Rx2Dnssd {
    private final NsdManager nsd;

    public Rx2DnssdEmbedded(Context context) {
        nsd = (NsdManager) context.getApplicationContext().getSystemService(Context.NSD_SERVICE);
    }

    @Override
    public Flowable<BonjourService> browse(final String regType, final String domain) {
        return Flowable.create(emitter -> {
            NsdManager.DiscoveryListener listener = new NsdManager.DiscoveryListener() {
                @Override
                public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                    emitter.onError(new IllegalStateException("browse " + serviceType + " failed: " + errorCode));
                }

                @Override
                public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                }

                @Override
                public void onDiscoveryStarted(String serviceType) {
                }

                @Override
                public void onDiscoveryStopped(String serviceType) {
                    emitter.onComplete();
                }

                @Override
                public void onServiceFound(NsdServiceInfo info) {
                    emitter.onNext(new BonjourService(info.getServiceName(), regType, domain, false, null, 0, null));
                }

                @Override
                public void onServiceLost(NsdServiceInfo info) {
                    emitter.onNext(new BonjourService(info.getServiceName(), regType, domain, true, null, 0, null));
                }
            };
            // Only regType reaches NsdManager here: domain is just copied into each result and
            // does not narrow the search, whereas the library browses in the domain it is given.
            nsd.discoverServices(regType, NsdManager.PROTOCOL_DNS_SD, listener);
            emitter.setCancellable(() -> nsd.stopServiceDiscovery(listener));
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public FlowableTransformer<BonjourService, BonjourService> resolve() {
        return upstream -> upstream.flatMap(service -> {
            if (service.isLost()) return Flowable.just(service);
            return Flowable.<BonjourService>create(emitter -> {
                NsdServiceInfo info = new NsdServiceInfo();
                info.setServiceName(service.getServiceName());
                info.setServiceType(service.getRegType());
                nsd.resolveService(info, new NsdManager.ResolveListener() {
                    @Override
                    public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                        emitter.onComplete();
                    }

                    @Override
                    public void onServiceResolved(NsdServiceInfo serviceInfo) {
                        InetAddress host = serviceInfo.getHost();
                        emitter.onNext(new BonjourService(service.getServiceName(), service.getRegType(), service.getDomain(),
                                false, host == null ? null : host.getHostName(), serviceInfo.getPort(),
                                host instanceof Inet4Address ? (Inet4Address) host : null));
                        emitter.onComplete();
                    }
                });
            }, BackpressureStrategy.BUFFER);
        });
    }

    @Override
    public FlowableTransformer<BonjourService, BonjourService> queryIPV4Records() {
        return upstream -> upstream.map(service -> {
            if (service.isLost() || service.getInet4Address() != null || service.getHostname() == null) return service;
            try {
                // The address comes from the system resolver by host name, not from an A-record
                // query over multicast DNS as in the library; a service whose resolve already gave
                // an IPv4 address skips this step.
                for (InetAddress a : InetAddress.getAllByName(service.getHostname())) {
                    if (a instanceof Inet4Address) {
                        return new BonjourService(service.getServiceName(), service.getRegType(), service.getDomain(), false,
                                service.getHostname(), service.getPort(), (Inet4Address) a);
                    }
                }
            } catch (UnknownHostException e) {
                return service;
            }
            return service;
        });
    }
}
