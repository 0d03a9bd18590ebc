/*
 * Replacement for the vendor UPnP library (a fork of Cling that no registry serves): only the
 * members the app calls. Devices are the speaker stand-ins (stubs/standin/speaker), reached over
 * plain HTTP on loopback instead of SSDP and SOAP.
 */
package org.teleal.cling.controlpoint;

import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.teleal.cling.model.message.header.UpnpHeader;
import org.teleal.cling.model.message.header.f;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.registry.Registry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Searches for devices and runs actions on them. A search asks each host of the search setting
 * (see AndroidUpnpServiceImpl) for its device description: a host that answers is registered, a
 * registered device that no longer answers is removed. A device that comes on the network announces
 * itself (as SSDP's alive message): the latest control point made hears it and registers it the same way;
 * one that leaves says goodbye (as SSDP's byebye message), and that control point removes it.
 */
public class ControlPoint {
    /** the control point that hears devices announce themselves: the app's (the latest made) */
    private static volatile ControlPoint listening;
    private final Registry registry;
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "upnp-control");
        t.setDaemon(true);
        return t;
    });

    public ControlPoint(Registry registry) {
        this.registry = registry;
        listening = this;
    }

    public Registry getRegistry() {
        return registry;
    }

    /** searches with target ssdp:all */
    public Future<?> search() {
        return a(new f());
    }

    /** searches for the devices that match the target */
    public Future<?> a(UpnpHeader target) {
        return executor.submit(() -> {
            List<String> hosts = AndroidUpnpServiceImpl.searchHosts();
            List<String> answered = new ArrayList<>();
            for (String host : hosts) {
                Device d = probe(host);
                if (d != null && target.matches(d.getDeviceType(), d.getUdn().getIdentifierString())) {
                    answered.add(host);
                    registry.addDevice(d);
                }
            }
            for (Device d : registry.getDevices()) {
                if (hosts.contains(d.getAddress()) && !answered.contains(d.getAddress())) {
                    registry.removeDevice(d.getUdn());
                }
            }
        });
    }

    /** a device at host:port announces itself: the listening control point probes it and registers it */
    public static void announce(String address) {
        ControlPoint cp = listening;
        if (cp != null) cp.executor.submit(() -> {
            Device d = probe(address);
            if (d != null) cp.registry.addDevice(d);
        });
    }

    /** a device at host:port leaves the network (as SSDP's byebye message): the listening control point removes it */
    public static void leave(String address) {
        ControlPoint cp = listening;
        if (cp != null) cp.executor.submit(() -> {
            for (Device d : cp.registry.getDevices()) {
                if (d.getAddress().equals(address)) cp.registry.removeDevice(d.getUdn());
            }
        });
    }

    /** runs an action in the background */
    public Future<?> j(ActionCallback callback) {
        return executor.submit(callback);
    }

    public void shutdown() {
        if (listening == this) listening = null;
        executor.shutdownNow();
    }

    /** reads the description of the device at host:port; null when nothing answers there */
    public static Device probe(String address) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + address + "/description.xml").openConnection();
            c.setConnectTimeout(1000);
            c.setReadTimeout(3000);
            if (c.getResponseCode() != 200) return null;
            String xml;
            try (InputStream is = c.getInputStream()) {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = is.read(buf)) > 0) bo.write(buf, 0, n);
                xml = new String(bo.toByteArray(), StandardCharsets.UTF_8);
            }
            String udn = tag(xml, "UDN");
            if (udn.isEmpty()) return null;
            Device d = new Device(address, new UDN(udn), unxml(tag(xml, "friendlyName")), tag(xml, "deviceType"),
                    unxml(tag(xml, "modelName")), unxml(tag(xml, "security")));
            Matcher m = Pattern.compile("<service>(.*?)</service>", Pattern.DOTALL).matcher(xml);
            while (m.find()) {
                new Service<>(d, tag(m.group(1), "serviceType"), tag(m.group(1), "controlURL"));
            }
            return d;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static String tag(String s, String t) {
        Matcher m = Pattern.compile("<" + t + ">(.*?)</" + t + ">", Pattern.DOTALL).matcher(s);
        return m.find() ? m.group(1).trim() : "";
    }

    private static String unxml(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }
}
