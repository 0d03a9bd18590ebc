/*
 * A daemon thread opens a TCP socket to ip:port with a 5 s connect timeout. It reads UTF-8 lines
 * until the stream ends, passing each line to onSuccess. The end of the stream, or any I/O error
 * including a failed connect, goes once to onFailure. Lines that arrive while no callback is set
 * are dropped.
 */
package com.galsaza.utils.mcu;

import com.galsaza.utils.callback.ResultCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A connection to a speaker's MCU communication port: each line the speaker sends goes to the
 * callback's onSuccess; a failed or closed connection goes to onFailure.
 */
public class Socket8819CommThread extends Thread {

    private final String uuid;
    private final String ip;
    private final int port;
    /**
     * Volatile so a callback set from another thread is seen by the reading loop.
     */
    private volatile ResultCallback callback;

    public Socket8819CommThread(String uuid, String ip, int port) {
        super("mcu-" + uuid);
        this.uuid = uuid;
        this.ip = ip;
        this.port = port;
        // A daemon thread does not keep the process alive.
        setDaemon(true);
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Try-with-resources closes the socket on every path, including errors.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, port), 5000);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                if (callback != null) callback.onSuccess(line);
            }
            if (callback != null) callback.onFailure(new IOException(uuid + ": connection closed"));
        } catch (IOException e) {
            if (callback != null) callback.onFailure(e);
        }
    }
}
