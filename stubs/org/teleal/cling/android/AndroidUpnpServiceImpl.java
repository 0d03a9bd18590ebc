/*
 * Replacement for the vendor UPnP library (a fork of Cling that no registry serves): only the
 * members the app calls. Devices are the speaker stand-ins (stubs/standin/speaker), reached over
 * plain HTTP on loopback instead of SSDP and SOAP.
 */
package org.teleal.cling.android;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

import java.util.ArrayList;
import java.util.List;

/**
 * The UPnP service: a registry of the devices found and a control point that searches for and
 * drives them. Search goes to the hosts of the system property {@value #HOSTS_PROPERTY}: a comma
 * separated list of host:port or host:firstPort-lastPort (default {@value #DEFAULT_HOSTS}, where
 * the speaker stand-ins listen).
 */
public class AndroidUpnpServiceImpl implements AndroidUpnpService {
    public static final String HOSTS_PROPERTY = "upnp.search.hosts";
    public static final String DEFAULT_HOSTS = "127.0.0.1:59152-59161";

    private final Registry registry = new Registry();
    private final ControlPoint controlPoint = new ControlPoint(registry);

    public AndroidUpnpServiceImpl() {
        org.teleal.cling.protocol.l.a(this);
    }

    @Override
    public ControlPoint c() {
        return controlPoint;
    }

    @Override
    public Registry getRegistry() {
        return registry;
    }

    @Override
    public void shutdown() {
        controlPoint.shutdown();
        registry.removeAllDevices();
    }

    /** the host:port addresses a search probes */
    public static List<String> searchHosts() {
        List<String> hosts = new ArrayList<>();
        for (String part : System.getProperty(HOSTS_PROPERTY, DEFAULT_HOSTS).split(",")) {
            part = part.trim();
            int colon = part.lastIndexOf(':');
            if (colon < 0) continue;
            String host = part.substring(0, colon);
            String ports = part.substring(colon + 1);
            int dash = ports.indexOf('-');
            int first = Integer.parseInt(dash < 0 ? ports : ports.substring(0, dash));
            int last = dash < 0 ? first : Integer.parseInt(ports.substring(dash + 1));
            for (int p = first; p <= last; p++) hosts.add(host + ":" + p);
        }
        return hosts;
    }
}
