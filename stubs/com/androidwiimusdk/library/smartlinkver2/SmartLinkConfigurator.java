/*
 * Stand-in for the vendor SmartLink SDK (not served by any registry). A real configurator
 * multicasts the phone's Wi-Fi name and password for a speaker in setup mode to pick up, and
 * reports the speaker once it has joined. This one hands them to the speakers on the host setting
 * (upnp.search.hosts, loopback by default) with their wlanConnectApEx command, then polls each for
 * getStatusEx until one reports itself on the network, and passes its UUID, IP and SECURITY_MODE
 * to the listener.
 */
package com.androidwiimusdk.library.smartlinkver2;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.androidwiimusdk.library.smartlinkver2.matcheasylink.bc18983.ProductType;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmartLinkConfigurator {

    /** How long the credentials are offered, in milliseconds. */
    private static final long MAX_DURATION = 60_000;

    private final Context context;
    private ProductType productType = ProductType.MAINMUZO;
    private SmartLinkListener listener;
    private volatile boolean running;
    private Thread sender;

    public SmartLinkConfigurator(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setProductType(ProductType type) {
        productType = type;
    }

    public void setListener(SmartLinkListener listener) {
        this.listener = listener;
    }

    /** Sends the phone's current network with this password until a speaker has joined it. */
    public synchronized void start(final String password) {
        stop();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String ssid = wifi.getConnectionInfo().getSSID();
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        final String command = "wlanConnectApEx:ssid=" + hex(ssid) + ":ch=0:auth=WPA2PSK:encry=AES:pwd="
                + hex(password == null ? "" : password) + ":chext=0";
        running = true;
        sender = new Thread(() -> {
            long end = System.currentTimeMillis() + MAX_DURATION;
            List<String> sent = new ArrayList<>();
            while (running && System.currentTimeMillis() < end) {
                for (String host : hosts()) {
                    if (!running) return;
                    try {
                        if (!sent.contains(host)) {
                            get(host, command);
                            sent.add(host);
                        }
                        if ("OK".equals(get(host, "wlanGetConnectState").trim())) {
                            JSONObject status = new JSONObject(get(host, "getStatusEx"));
                            if ("2".equals(status.optString("netstat"))) {
                                Map<String, String> result = new HashMap<>();
                                result.put("UUID", status.optString("uuid"));
                                result.put("IP", host);
                                result.put("SECURITY_MODE", status.optString("securemode"));
                                running = false;
                                if (listener != null) listener.onResult(result);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        // nothing answers at this address
                    }
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "smartlink");
        sender.setDaemon(true);
        sender.start();
    }

    public synchronized void stop() {
        running = false;
        if (sender != null) {
            sender.interrupt();
            sender = null;
        }
    }

    public void stopSender() {
        stop();
    }

    public void stopReceiver() {
        stop();
    }

    public void stopSearch() {
        stop();
    }

    public void unregister() {
        listener = null;
    }

    public void release() {
        stop();
        listener = null;
    }

    private static List<String> hosts() {
        List<String> hosts = new ArrayList<>();
        for (String part : System.getProperty("upnp.search.hosts", "127.0.0.1:59152-59161").split(",")) {
            part = part.trim();
            int colon = part.lastIndexOf(':');
            String[] ports = part.substring(colon + 1).split("-");
            int from = Integer.parseInt(ports[0]);
            int to = ports.length > 1 ? Integer.parseInt(ports[1]) : from;
            for (int p = from; p <= to; p++) hosts.add(part.substring(0, colon) + ":" + p);
        }
        return hosts;
    }

    private static String get(String host, String command) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + "/httpapi.asp?command=" + command).openConnection();
        c.setConnectTimeout(300);
        c.setReadTimeout(2000);
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        } finally {
            c.disconnect();
        }
    }

    private static String hex(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
