package com.galsaza.utils.http;

import com.galsaza.action.log.AppLogger;
import com.galsaza.action.log.firmware.DeviceInfoParam;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.callback.ResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP requests to one speaker: its web commands (getPrefix(device) + command) and any other
 * URL it serves. Requests run in the background and answer on that thread.
 */
public class DataService {

    /** What a request gives back: a ResponseData on success. */
    public interface DataCallback<T> {
        void onSuccess(T data);

        default void onFailure(Exception e) {
        }
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "speaker-http");
        t.setDaemon(true);
        return t;
    });

    private final DeviceItem device;

    private DataService(DeviceItem device) {
        this.device = device;
    }

    public static DataService getInstance(DeviceItem device) {
        return new DataService(device);
    }

    /** The start of a web command URL for the speaker: the command follows it. */
    public static String getPrefix(DeviceItem device) {
        return "http://" + device.IP + "/httpapi.asp?command=";
    }

    public static String buildBaseUrl(DeviceInfoParam param) {
        return "http://" + param.IP + "/httpapi.asp?command=";
    }

    public DeviceItem getDevice() {
        return device;
    }

    /** GETs the URL; a reply with status 200 goes to onSuccess as a ResponseData. */
    public void request(final String url, final ResultCallback callback) {
        EXECUTOR.execute(() -> {
            try {
                ResponseData data = get(url);
                if (callback != null) callback.onSuccess(data);
            } catch (Exception e) {
                AppLogger.log("HTTP", "request " + url + " failed: " + e);
                if (callback != null) callback.onFailure(e);
            }
        });
    }

    /** GETs the URL; a reply with status 200 goes to onSuccess as a ResponseData. */
    public void fetch(final String url, final DataCallback callback) {
        EXECUTOR.execute(() -> {
            try {
                ResponseData data = get(url);
                if (callback != null) callback.onSuccess(data);
            } catch (Exception e) {
                AppLogger.log("HTTP", "fetch " + url + " failed: " + e);
                if (callback != null) callback.onFailure(e);
            }
        });
    }

    /** Sends a web command to this speaker; the reply text goes to onSuccess as a ResponseData. */
    public void command(String command, ResultCallback callback) {
        request(getPrefix(device) + encode(command), callback);
    }

    /** A blocking GET. */
    public static ResponseData get(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(10000);
        try {
            int code = c.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            byte[] bytes = read(c.getInputStream());
            return new ResponseData(code, bytes, new String(bytes, StandardCharsets.UTF_8));
        } finally {
            c.disconnect();
        }
    }

    /** Escapes what a URL can't carry as is; ':', '=', '+' and '&' stay, as speakers read them. */
    public static String encode(String command) {
        StringBuilder sb = new StringBuilder();
        for (byte b : command.getBytes(StandardCharsets.UTF_8)) {
            int ch = b & 0xff;
            if (ch > 0x20 && ch < 0x7f && "%#\"<>|{}\\^`".indexOf(ch) < 0) {
                sb.append((char) ch);
            } else {
                sb.append(String.format("%%%02X", ch));
            }
        }
        return sb.toString();
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) > 0) bo.write(buf, 0, n);
            return bo.toByteArray();
        }
    }
}
