/*
 * Runs two jobs on one background thread: fetching each speaker's log from its getsyslog address
 * into one file, and posting a feedback with its fields in the query string and its log files as
 * the body. The executor has a single thread, so jobs never overlap and run in the order they were
 * submitted. Collecting the speakers' logs before sending a feedback therefore leaves the device
 * log written by the time the feedback reads it.
 */
package com.galsaza.action.log;

import com.galsaza.action.log.firmware.DeviceInfoParam;
import com.galsaza.utils.http.DataService;
import com.galsaza.utils.http.ResponseData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Collects the speakers' logs and sends a feedback with its log file to the feedback service,
 * whose address is the setting "log.upload.url". Work runs in the background and the callback
 * answers on that thread.
 */
public class LogUploader {

    public interface UploadCallback {
        void onSuccess(ResponseData result);

        void onFailed(Exception e);
    }

    private static final LogUploader INSTANCE = new LogUploader();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static LogUploader getInstance() {
        return INSTANCE;
    }

    /** Fetches each speaker's log into LogPaths.deviceLogPath; a speaker that fails is skipped. */
    public void upload(List<? extends DeviceInfoParam> devices, UploadCallback callback) {
        executor.execute(() -> {
            File out = new File(LogPaths.deviceLogPath);
            out.getParentFile().mkdirs();
            // The file is opened with append false, so each collection replaces the last one's
            // file. Each speaker's part starts with a line "== " followed by its address.
            try (OutputStream os = new FileOutputStream(out, false)) {
                for (DeviceInfoParam device : devices) {
                    try {
                        ResponseData log = DataService.get(DataService.buildBaseUrl(device) + "getsyslog");
                        os.write(("== " + device.IP + "\n" + log.body + "\n").getBytes(StandardCharsets.UTF_8));
                    } catch (IOException e) {
                        // The failure goes to the app log under tag Feedback, and the loop carries
                        // on with the next speaker.
                        AppLogger.log("Feedback", "no log from " + device.IP + ": " + e);
                    }
                }
            } catch (IOException e) {
                // Reached when the output file itself can't be opened or closed; the callback is
                // optional here.
                if (callback != null) callback.onFailed(e);
                return;
            }
            // Success carries no data, only status 200 and an empty body.
            if (callback != null) callback.onSuccess(new ResponseData(200, new byte[0], ""));
        });
    }

    /** Sends the feedback with the app's log and the speakers' logs; the reply is the confirmation ID. */
    public void upload(LogInfoItem item, UploadCallback callback) {
        executor.execute(() -> {
            HttpURLConnection c = null;
            try {
                byte[] body = feedbackFile(item);
                // The base address comes from the system property log.upload.url, with a local
                // default. Every field is URL-encoded as UTF-8, a null field is sent as an empty
                // value, and spaces become "+".
                String url = System.getProperty("log.upload.url", "http://127.0.0.1:8092/feedback")
                        + "?feedback_type=" + enc(item.feedback_type) + "&appName=" + enc(item.appName)
                        + "&subject=" + enc(item.subject) + "&email=" + enc(item.email)
                        + "&desc=" + enc(item.desc) + "&issueType=" + enc(item.issueType);
                c = (HttpURLConnection) new URL(url).openConnection();
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                // Waits up to 10 seconds to connect and 60 seconds to read the reply.
                c.setConnectTimeout(10000);
                c.setReadTimeout(60000);
                try (OutputStream os = c.getOutputStream()) {
                    os.write(body);
                }
                int code = c.getResponseCode();
                // Any status other than 200 becomes an IOException, so it ends in onFailed just
                // like a network error.
                if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code);
                byte[] reply;
                try (InputStream in = c.getInputStream()) {
                    reply = readAll(in);
                }
                callback.onSuccess(new ResponseData(code, reply, new String(reply, StandardCharsets.UTF_8)));
            } catch (IOException e) {
                if (c != null) c.disconnect();
                callback.onFailed(e);
            }
        });
    }

    /** The item's log file, the app's log and the speakers' logs, each once and when it exists. */
    private static byte[] feedbackFile(LogInfoItem item) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The LinkedHashSet keeps the order item file, app log, device log and drops repeats. If
        // item.filePath is the app log's path, that file is read only once. A null path or a
        // missing file is skipped, and the files are joined with no separator.
        for (String path : new LinkedHashSet<>(Arrays.asList(item.filePath, LogPaths.logFilePath, LogPaths.deviceLogPath))) {
            File f = path == null ? null : new File(path);
            if (f != null && f.isFile()) out.write(Files.readAllBytes(f.toPath()));
        }
        return out.toByteArray();
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
