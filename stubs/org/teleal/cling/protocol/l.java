/*
 * Replacement for the vendor UPnP library (a fork of Cling that no registry serves): only the
 * members the app calls. Devices are the speaker stand-ins (stubs/standin/speaker), reached over
 * plain HTTP on loopback instead of SSDP and SOAP.
 */
package org.teleal.cling.protocol;

import org.teleal.cling.UpnpService;
import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.types.UDN;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/** discovery helpers over the running UPnP service: what was found, and probes of single hosts */
public class l {
    private static final l INSTANCE = new l();
    private static volatile UpnpService service;

    public static l b() {
        return INSTANCE;
    }

    /** the UPnP service whose registry these helpers read */
    public static void a(UpnpService upnpService) {
        service = upnpService;
    }

    /** whether any device has been found */
    public boolean a() {
        UpnpService s = service;
        return s != null && !s.getRegistry().getDevices().isEmpty();
    }

    /**
     * whether something answers at the address: host:port, or a bare host, which is a speaker's
     * web port there (the ports the search hosts name for that host, else 80)
     */
    public boolean c(String address) {
        if (address == null || address.isEmpty()) return false;
        if (address.indexOf(':') >= 0) return answers(address);
        for (String known : AndroidUpnpServiceImpl.searchHosts()) {
            if (known.startsWith(address + ":") && answers(known)) return true;
        }
        return answers(address + ":80");
    }

    private static boolean answers(String hostPort) {
        int colon = hostPort.lastIndexOf(':');
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(hostPort.substring(0, colon), Integer.parseInt(hostPort.substring(colon + 1))), 3000);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** whether the device with this uuid has been found */
    public boolean d(String uuid) {
        UpnpService s = service;
        return s != null && uuid != null && s.getRegistry().getDevice(new UDN(uuid)) != null;
    }

    /** the security mode a found device announced, by its name; empty when none is known */
    public String g(String name) {
        UpnpService s = service;
        if (s == null) return "";
        for (Device d : s.getRegistry().getDevices()) {
            if (d.getFriendlyName().equals(name)) return d.getSecurity();
        }
        return "";
    }

    /** asks the device at this address for its description and registers it when it answers */
    public void m(String address) {
        UpnpService s = service;
        if (s == null) return;
        ControlPoint cp = s.c();
        Device d = ControlPoint.probe(address);
        if (d != null) cp.getRegistry().addDevice(d);
    }
}
