package com.device.net.channel;

import android.os.Handler;
import android.os.Looper;

import com.galsaza.action.log.AppLogger;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.utils.http.DataService;
import com.galsaza.view.pagesdevcenter.equalizersettings.model.MCUCmdCallbackStatus;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pass-through to a speaker's MCU: each string ("MCU+PAS+...&") goes to the speaker as a web
 * command, and each MCU reply ("...&") comes back as an MCUCmdCallbackStatus event. One speaker's
 * commands go, and their replies come back, one at a time in the order sent.
 */
public class DeviceChannel {

    private static final Pattern NUMBER_AT_END = Pattern.compile("^(.*?)(\\d+)$");

    private final DeviceItem device;
    private final ExecutorService queue = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "speaker-channel");
        t.setDaemon(true);
        return t;
    });

    public DeviceChannel(DeviceItem device) {
        this.device = device;
    }

    public void send(final String command) {
        final ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                for (String reply : String.valueOf(result).split("&")) {
                    keepStorageState(reply.trim());
                    MCUCmdCallbackStatus status = parse(device.uuid, reply);
                    if (status != null) EventBus.getDefault().post(status);
                }
            }

            @Override
            public void onFailure(Exception e) {
                AppLogger.log("MCU", "send " + command + " failed: " + e);
            }
        };
        queue.execute(() -> {
            try {
                callback.onSuccess(DataService.get(DataService.getPrefix(device) + DataService.encode(command)));
            } catch (Exception e) {
                callback.onFailure(e);
            }
        });
    }

    /** The answer to MCU+USB+GET / MCU+MMC+GET: whether a USB disk or a memory card is in ("AXX+USB+001"); My Music's rows follow it. */
    private void keepStorageState(String reply) {
        if (reply.startsWith("AXX+USB+")) {
            device.usbResult = reply;
            device.usbMode = reply.endsWith("001");
        } else if (reply.startsWith("AXX+MMC+")) {
            device.tfResult = reply;
            device.tfMode = reply.endsWith("001");
        } else {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> MenuSlideManager.getInstance().musicBarsChanged());
    }

    /** An MCU reply as an event; null for a reply that is not one ("OK"). */
    static MCUCmdCallbackStatus parse(String uuid, String reply) {
        String r = reply.trim();
        if (!r.startsWith("MCU+") && !r.startsWith("AXX+")) return null;
        if (r.endsWith("&")) r = r.substring(0, r.length() - 1);
        Matcher m = NUMBER_AT_END.matcher(r);
        if (m.matches()) return new MCUCmdCallbackStatus(uuid, m.group(1), Integer.parseInt(m.group(2)));
        if (r.length() < 10) return new MCUCmdCallbackStatus(uuid, r, 0);
        String value = r.substring(10);
        return new MCUCmdCallbackStatus(uuid, r.substring(0, 10), value.equals("CON") || value.equals("O") ? 1 : 0);
    }
}
