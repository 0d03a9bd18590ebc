package com.stats.device.report;

import com.galsaza.model.DeviceItem;
import com.zentalia.statisticslibrary.StatisticManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reports how a device's firmware upgrade ended to the statistics service: the device, the target
 * version, the result (1 or 0) and how long it took since start().
 */
public class DeviceStatusReporter {
    private static final DeviceStatusReporter INSTANCE = new DeviceStatusReporter();
    private long startedAt = System.currentTimeMillis();

    public static DeviceStatusReporter getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        startedAt = System.currentTimeMillis();
    }

    /** Reports which account (name, status 1 when signed in) a speaker plays a source with. */
    public synchronized void report(int status, String uuid, String name, String type, String source) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("status", status);
        fields.put("uuid", uuid);
        fields.put("name", name);
        fields.put("type", type);
        fields.put("source", source);
        StatisticManager.getInstance().ReportRecord_now("info", "source_user", fields);
    }

    public synchronized void report(String uuid, String version, int result) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("uuid", uuid);
        fields.put("version", version);
        fields.put("result", result);
        fields.put("duration", System.currentTimeMillis() - startedAt);
        StatisticManager.getInstance().ReportRecord_now("info", "device_upgrade", fields);
    }

    /** How setting up a speaker ended: 1 on the network, 0 not. */
    public synchronized void reportStatus(String uuid, int result) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("uuid", uuid);
        fields.put("result", result);
        StatisticManager.getInstance().ReportRecord_now("info", "device_setup", fields);
    }

    /** How a grouping run ended: the master, the uuids joined and left, result 1 or 0, its kind and duration (ms). */
    public synchronized void report(DeviceItem master, List<DeviceItem> joined, List<DeviceItem> left, int result, int type, int duration) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("uuid", master.uuid);
        fields.put("join", uuids(joined));
        fields.put("exit", uuids(left));
        fields.put("result", result);
        fields.put("type", type);
        fields.put("duration", duration);
        StatisticManager.getInstance().ReportRecord_now("info", "device_group", fields);
    }

    private static List<String> uuids(List<DeviceItem> devices) {
        List<String> list = new ArrayList<>();
        for (DeviceItem device : devices) {
            list.add(device.uuid);
        }
        return list;
    }
}
