/*
 * Stand-in for the speaker's iperf server (not a real device): accepts TCP connections on a
 * loopback port and reads and drops what is sent, counting the bytes received.
 */
package standin.speaker;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicLong;

public class IperfSink {
    private final ServerSocket server;
    private final AtomicLong received = new AtomicLong();

    public IperfSink(int port) throws IOException {
        server = new ServerSocket(port, 4, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "iperf-sink");
        t.setDaemon(true);
        t.start();
    }

    public long received() {
        return received.get();
    }

    public void stop() throws IOException {
        server.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> drain(s), "iperf-sink-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void drain(Socket s) {
        // Nothing is ever written back to the client, unlike an iperf3 server, which sends control
        // replies and results to the client.
        try (Socket socket = s; InputStream in = socket.getInputStream()) {
            byte[] buf = new byte[65536];
            int n;
            while ((n = in.read(buf)) > 0) received.addAndGet(n);
        } catch (IOException ignored) {
        }
    }
}
