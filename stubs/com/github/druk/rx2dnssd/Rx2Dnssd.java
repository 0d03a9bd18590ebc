/*
 * Replacement for the rx2dnssd library (DNS-SD browsing as RxJava streams), which no registry
 * serves: only the members the app calls, done with Android's own NsdManager.
 */
package com.github.druk.rx2dnssd;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;

public interface Rx2Dnssd {
    /** the services of the type in the domain, as they are found and lost */
    Flowable<BonjourService> browse(String regType, String domain);

    /** each found service with its host and port */
    FlowableTransformer<BonjourService, BonjourService> resolve();

    /** each resolved service with its IPv4 address */
    FlowableTransformer<BonjourService, BonjourService> queryIPV4Records();
}
