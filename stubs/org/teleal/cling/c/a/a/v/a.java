/*
 * Replacement for the vendor UPnP library (a fork of Cling that no registry serves): only the
 * members the app calls. Devices are the speaker stand-ins (stubs/standin/speaker), reached over
 * plain HTTP on loopback instead of SSDP and SOAP.
 */
package org.teleal.cling.c.a.a.v;

import org.teleal.cling.c.a.a.n;

import java.util.List;

/** queue contexts built from a cloud queue context (support.playqueue.callback.model.a) */
public class a {
    /** a queue of the source's search URL alone */
    public static String a(org.teleal.cling.support.playqueue.callback.model.a q) {
        return build(q, null);
    }

    /** a queue of the context and, when given, its tracks */
    public static String b(org.teleal.cling.support.playqueue.callback.model.a q, List<?> tracks) {
        return build(q, tracks);
    }

    /** a queue of favourite tracks */
    public static String c(org.teleal.cling.support.playqueue.callback.model.a q, List<?> tracks) {
        return build(q, tracks);
    }

    /** a queue of radio stations */
    public static String e(org.teleal.cling.support.playqueue.callback.model.a q, List<?> stations) {
        q.m = true;
        return build(q, stations);
    }

    /** a queue of the context and, when given, its tracks, at the quality asked for */
    public static String f(org.teleal.cling.support.playqueue.callback.model.a q, List<?> tracks) {
        return build(q, tracks);
    }

    private static String build(org.teleal.cling.support.playqueue.callback.model.a q, List<?> tracks) {
        String url = q.c + (q.d.isEmpty() ? "" : "&quality=" + q.d);
        return n.build(q.a, q.b, url, q.m, q.f, q.n.isEmpty() ? q.p : q.n, n.tracks(tracks));
    }
}
