/*
 * Runs a whole firmware upgrade on a daemon worker thread and reports to the listener from that
 * thread. stop only sets a volatile flag, which the download, burn and reboot loops check and
 * which mutes report and onFailure. run keeps the last download and burn percents and a failure
 * state: 2 before the image is sent, 5 from the upload through the burn, and 9 while waiting for
 * the reboot. These go into the OTAStatus given to onFailure. One deadline, set once the upgrade
 * command is accepted, bounds both the burn and the reboot wait.
 */
package com.zentalia.ota.presenter;

import com.blankj.utilcode.util.GsonUtils;
import com.device.ota.model.OTAInfo;
import com.device.ota.model.OTAStatus;
import com.galsaza.action.device.status.DeviceStatusFetcher;
import com.galsaza.action.log.AppLogger;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.cloudRequest.model.CheckFWResp;
import com.galsaza.utils.cloudRequest.rxhttp.ApiRequest;
import com.galsaza.utils.http.DataService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Upgrades one speaker: asks the firmware cloud for the speaker's new image, downloads it (state
 * 1), hands it to the speaker and has it burn the image (state 3), then waits for the speaker to
 * answer again (state 6), its status then its item's. Runs on its own thread; stop() ends it without a further report.
 */
public class OTAUpgrader {
    private final DeviceItem device;
    private final OTAInfo info;
    private final OTAUpgradeListener listener;
    /**
     * Written by the caller's thread in stop and read by the worker; volatile makes the change
     * visible without locking.
     */
    private volatile boolean stopped;

    public OTAUpgrader(DeviceItem device, OTAInfo info, OTAUpgradeListener listener) {
        this.device = device;
        this.info = info;
        this.listener = listener;
    }

    public void start() {
        // Each call starts a new thread over the same fields; as a daemon thread it does not keep
        // the JVM alive.
        Thread t = new Thread(this::run, "ota-upgrade");
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        stopped = true;
    }

    private void run() {
        int state = 2;
        // Last percents reached, declared outside the try so a failure report can carry them.
        int download = 0, flash = 0;
        try {
            // Blocks on the cloud request and uses only the first result and its first image. An
            // empty list or a missing field throws and ends in onFailure with state 2.
            CheckFWResp resp = GsonUtils.fromJson(ApiRequest.INSTANCE.checkFwVersion(device).blockingFirst(), CheckFWResp.class);
            CheckFWResp.Result result = resp.getResult().get(0);
            if (!"yes".equals(result.getNewOta())) throw new IllegalStateException("no new firmware");
            CheckFWResp.Result.Img img = result.getImgList().get(0);
            // The size arrives as a decimal string; a non-number throws and is handled like any
            // other failure.
            long size = Long.parseLong(img.getFileSize());

            // The domain is joined right after "http:" with nothing between, so the slashes must
            // come from the domain value.
            HttpURLConnection c = (HttpURLConnection) new URL("http:" + result.getDomain() + img.getUri()).openConnection();
            // The whole image is held in memory because it is uploaded afterwards as one body.
            ByteArrayOutputStream image = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0 && !stopped) {
                    image.write(buf, 0, n);
                    // Percent of the cloud's stated size: 250,000 of 1,000,000 bytes gives 25.
                    // Math.max keeps a size of 0 from dividing by zero.
                    download = (int) (image.size() * 100L / Math.max(1, size));
                    report(1, download, 0, 0);
                }
            }
            // A stopped run quits silently here instead of reporting the short image as a failure.
            if (stopped) return;
            // The size must match exactly; a short or long download fails with state still 2.
            if (image.size() != size) throw new IllegalStateException("incomplete firmware image");

            // From here on, a failure is reported with state 5.
            state = 5;
            report(3, 100, 0, 0);
            // Sent to the speaker before the upload; its reply is not checked.
            DataService.get("http://" + device.IP + "/goform/getMvKillProcess");
            HttpURLConnection up = (HttpURLConnection) new URL("http://" + device.IP + "/cgi-bin/upload.cgi").openConnection();
            up.setDoOutput(true);
            up.setRequestMethod("POST");
            up.setRequestProperty("Content-Type", "application/octet-stream");
            try (OutputStream out = up.getOutputStream()) {
                out.write(image.toByteArray());
            }
            // Any response other than HTTP 200 fails the upgrade.
            if (up.getResponseCode() != 200) throw new IllegalStateException("upload refused");
            if (!"OK".equalsIgnoreCase(command("NotifyUpgradeType:firmware"))) throw new IllegalStateException("upgrade refused");

            // The deadline is built from OTAInfo's wait times, which this comparison with
            // currentTimeMillis treats as milliseconds. Both loops share it, so a slow burn leaves
            // less time for the reboot.
            long end = System.currentTimeMillis() + info.waitTime + info.extraWaitTime;
            while (flash < 100 && !stopped) {
                if (System.currentTimeMillis() > end) throw new IllegalStateException("install timed out");
                // The speaker's burn percent. A non-numeric reply throws and fails the run; it is
                // not retried.
                flash = Integer.parseInt(command("getMvRomBurnPrecent").trim());
                report(3, 100, flash, 0);
                Thread.sleep(500);
            }

            // From here on, a failure is reported with state 9.
            state = 9;
            int reboot = 0;
            while (!stopped) {
                if (System.currentTimeMillis() > end) throw new IllegalStateException("device did not come back");
                try {
                    // A reply that parses means the speaker is back, and its fresh status replaces
                    // the item's before onSuccess.
                    device.devStatus = DeviceStatusFetcher.parse(command("getStatusEx"));
                    break;
                } catch (Exception notYet) {
                    // Each failed poll adds 10, capped at 99 so that 100 comes only with success:
                    // 3 misses give 30, and 10 or more give 99.
                    reboot = Math.min(99, reboot + 10);
                    report(6, 100, 100, reboot);
                    Thread.sleep(1000);
                }
            }
            if (stopped) return;
            report(6, 100, 100, 100);
            listener.onSuccess(device);
        } catch (Exception e) {
            AppLogger.info("FIRMWARE-UPDATE", "upgrade failed: " + e);
            // The failure report always carries 0 as the reboot percent, whatever was reached.
            if (!stopped) listener.onFailure(new OTAStatus(state, download, flash, 0, 0));
        }
    }

    /**
     * Sends one command through the speaker's command URL prefix and returns the raw body.
     */
    private String command(String cmd) throws Exception {
        return DataService.get(DataService.getPrefix(device) + cmd).body;
    }

    private void report(int state, int download, int flash, int reboot) {
        // Each report is a new OTAStatus, and nothing is sent once stop has been called.
        if (!stopped) listener.onStatus(new OTAStatus(state, download, flash, reboot, 0));
    }
}
