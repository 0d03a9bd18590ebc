/*
 * Stand-in for the phone-side media server (org.wireme.mediaserver is not served by any registry):
 * a small HTTP server that hands the speaker the phone's music files, bound to the loopback
 * address by default (setting "media.server.host"). Only files the media store lists are served,
 * by their path: GET http://host:port/<file path>.
 */
package org.wireme.mediaserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MediaServerInit {
    /** The port the server listens on; 0 until it has started. */
    public static int port;

    private static ServerSocket server;
    /** Paths the media store listed; nothing else is served. */
    static final Set<String> servedPaths = ConcurrentHashMap.newKeySet();

    public static synchronized void start() {
        if (server != null) return;
        try {
            String host = System.getProperty("media.server.host", "127.0.0.1");
            server = new ServerSocket(0, 16, InetAddress.getByName(host));
            port = server.getLocalPort();
            Thread t = new Thread(MediaServerInit::acceptLoop, "media-server");
            t.setDaemon(true);
            t.start();
        } catch (Exception e) {
            server = null;
        }
    }

    private static void acceptLoop() {
        while (true) {
            try {
                Socket s = server.accept();
                new Thread(() -> serve(s), "media-server-conn").start();
            } catch (Exception e) {
                return;
            }
        }
    }

    private static void serve(Socket s) {
        try (Socket socket = s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String line = in.readLine();
            while (true) {
                String h = in.readLine();
                if (h == null || h.isEmpty()) break;
            }
            OutputStream out = socket.getOutputStream();
            String[] parts = line == null ? new String[0] : line.split(" ");
            String path = parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "";
            File file = new File(path);
            if (!servedPaths.contains(path) || !file.isFile()) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
                return;
            }
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + mime(path) + "\r\nContent-Length: " + file.length()
                    + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
            if ("GET".equals(parts[0])) {
                try (InputStream f = new FileInputStream(file)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = f.read(buf)) > 0) out.write(buf, 0, n);
                }
            }
            out.flush();
        } catch (Exception ignored) {
        }
    }

    private static String mime(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".mp3")) return "audio/mpeg";
        if (p.endsWith(".flac")) return "audio/flac";
        if (p.endsWith(".m4a") || p.endsWith(".aac")) return "audio/mp4";
        if (p.endsWith(".wav")) return "audio/wav";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".png")) return "image/png";
        return "application/octet-stream";
    }
}
