/*
 * Replacement for the native iperf client (not available as source or from a registry): a TCP
 * throughput test in Java. It sends buffers to the speaker's iperf port for the given seconds and
 * posts each second's result, then the total, as EventBusInfo lines (status 1 while running, 0 at
 * the end). The speaker address may carry its own port ("host:port"): the host part is used.
 */
package com.galsaza.ndk;

import org.greenrobot.eventbus.EventBus;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Locale;

public class IperfNetwork {

    public void connect(String ip, int port, int bufferSize, int seconds) {
        Thread t = new Thread(() -> run(ip, port, bufferSize, seconds), "iperf");
        t.setDaemon(true);
        t.start();
    }

    private void run(String ip, int port, int bufferSize, int seconds) {
        String host = ip.contains(":") ? ip.substring(0, ip.indexOf(':')) : ip;
        post(ip, 1, String.format(Locale.US, "Connecting to host %s, TCP port %d", host, port));
        long total = 0;
        long start = System.currentTimeMillis();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), 5000);
            OutputStream out = socket.getOutputStream();
            byte[] buf = new byte[bufferSize];
            long end = start + seconds * 1000L;
            long intervalStart = start, intervalBytes = 0;
            int second = 0;
            while (System.currentTimeMillis() < end) {
                out.write(buf);
                total += buf.length;
                intervalBytes += buf.length;
                long now = System.currentTimeMillis();
                if (now - intervalStart >= 1000) {
                    post(ip, 1, line(second, second + 1, intervalBytes, now - intervalStart));
                    second++;
                    intervalStart = now;
                    intervalBytes = 0;
                }
            }
            out.flush();
            post(ip, 0, line(0, seconds, total, System.currentTimeMillis() - start));
        } catch (Exception e) {
            post(ip, 0, "iperf error: " + e.getMessage());
        }
    }

    private static String line(int from, int to, long bytes, long millis) {
        double mbits = millis <= 0 ? 0 : bytes * 8.0 / 1000 / millis;
        return String.format(Locale.US, "[%4.1f-%4.1f sec] %.2f MBytes %.2f Mbits/sec", (double) from, (double) to,
                bytes / 1048576.0, mbits);
    }

    private static void post(String ip, int status, String body) {
        EventBus.getDefault().post(new EventBusInfo(ip, status, body));
    }
}
