package com.galsaza.action.log;

import com.galsaza.action.log.firmware.DeviceInfoParam;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Where the app keeps its log files, and the speakers whose logs go with a feedback. */
public class LogPaths {
    private static final File DIR = new File(WAApplication.appInstance.getFilesDir(), "log");

    /** The app's own log. */
    public static final String logFilePath = new File(DIR, "app.log").getPath();
    /** The speakers' logs, as collected before a feedback. */
    public static final String deviceLogPath = new File(DIR, "device.log").getPath();
    /** The file sent with a debug feedback: the app's log followed by the speakers'. */
    public static final String feedbackFilePath = new File(DIR, "feedback.log").getPath();

    /** The speakers the app knows, as the log collection addresses them. */
    public static List<DeviceInfoParam> getDeviceInfos() {
        List<DeviceInfoParam> list = new ArrayList<>();
        for (DeviceItem device : DeviceManager.getInstance().getDevices()) {
            DeviceInfoParam param = new DeviceInfoParam();
            param.IP = device.IP;
            param.security = device.devStatus.security;
            list.add(param);
        }
        return list;
    }
}
