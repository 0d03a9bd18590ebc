/*
 * Builds analytics events about playback, sign-in, OTA updates, device discovery and Wi-Fi drops,
 * and sends each one to StatisticManager as a level, an event name and a key/value map. Most
 * report methods first check AppConfig.autoTrackEnabled, then fill a HashMap, sometimes with
 * nested Gson JsonObjects, and then call ReportRecord_now, or ReportRecord_delay for HTTP command
 * records. Shared private helpers map raw source names to one reporting name, compare SSIDs and
 * BSSIDs, and pull the source name out of create-play XML. One main-thread Handler and the
 * createPlaySource field connect scheduleCreatePlayCheck to reportPlayFailed when a device has not
 * started playing after five seconds. A nested Parameter builder puts together exception events.
 */
package com.galsaza.presenter.autotrack;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.blankj.utilcode.util.NetworkUtils;
import com.google.gson.JsonObject;
import com.zentalia.statisticslibrary.StatisticManager;
import com.zentalia.statisticslibrary.utils.ReportActionType;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.DeviceStreamServices;
import com.galsaza.utils.WiFiUtils;
import com.galsaza.utils.cloudRequest.model.CloudDeviceStates;
import com.galsaza.utils.device.RouterInfo;
import com.galsaza.utils.StringUtils;
import com.zentalia.wiimu.common.router.interceptor.ReportDataMapper;
import config.AppConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoTrackKit {

    /**
     * Starts a fluent exception report, for example createParameter(src, type,
     * code).exceptionInfo(model).errorDescription(text).report().
     */
    public static Parameter createParameter(String source, String exceptionType, int errorCode) {
        return new Parameter(source, exceptionType, errorCode);
    }

    /**
     * Created on first use by getInstance and kept for the whole process, so startTime and
     * createPlaySource persist between calls.
     */
    private static AutoTrackKit autoTrackKit;

    public static AutoTrackKit getInstance() {
        if (autoTrackKit == null) {
            autoTrackKit = new AutoTrackKit();
        }
        return autoTrackKit;
    }

    /**
     * Holds epoch seconds set by markStartTime, and getTime measures from it; markStartTime must
     * run before reportOta for its duration to mean elapsed time.
     */
    private long startTime;
    /**
     * Holds the XML from the most recent scheduleCreatePlayCheck, so the delayed check reports the
     * last request and not an earlier one.
     */
    private String createPlaySource = "";
    /**
     * Tied to the main Looper, so the delayed play check runs on the UI thread whichever thread
     * scheduled it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // CreatePlay 超时：设备仍未播放则上报失败
                case 206:
                    // Reads the play state only when the timer fires, so playback that started at
                    // any point in the five seconds suppresses the failure report.
                    if (!isDevicePlaying()) {
                       reportPlayFailed(createPlaySource);
                    }
                    break;
            }
        }
    };


    /**
     * Returns whole seconds since markStartTime, for example start 1000 and now 1042 gives 42;
     * when tracking is disabled it returns -1.
     */
    private long getTime() {
        if (AppConfig.autoTrackEnabled) {
            return System.currentTimeMillis() / 1000 - startTime;
        }

        return -1;
    }

    /**
     * Maps the client's internal source names to the names used in reports; null or empty input is
     * returned unchanged.
     */
    private String handlerSourceName(String source) {

        if (!TextUtils.isEmpty(source)) {
            source = source.trim();
            // This test is case-sensitive and matches anywhere in the string, so any name that
            // contains "_RemoteLocal" becomes LocalMusic; the tests below compare whole names and
            // ignore case.
            if (source.contains("_RemoteLocal")) {
                source = "LocalMusic";
            } else if ("TuneIn".equalsIgnoreCase(source)) {
                // Mapping a name to itself still normalizes case, so "TUNEIN" is reported as
                // "TuneIn".
                source = "TuneIn";
            } else if ("newTuneIn".equalsIgnoreCase(source)) {
                source = "TuneIn";
            } else if ("Rhapsody".equalsIgnoreCase(source)) {
                source = "Napster";
            } else if ("Deezer2".equalsIgnoreCase(source)) {
                source = "Deezer";
            } else if ("Prime".equalsIgnoreCase(source)) {
                source = "AmazonMusic";
            } else if ("CustomRadio".equalsIgnoreCase(source)) {
                source = "OpenStream";
            } else if ("Zentalia Radio".equalsIgnoreCase(source)) {
                source = "BBCRadio";
            } else if ("ZentaliaSpotify".equalsIgnoreCase(source)) {
                source = "Spotify";
            } else if ("SPOTIFY".equalsIgnoreCase(source)) {
                source = "Spotify";
            }
        }
        return source;

    }

    /**
     * True only when the current device exists, has extended info and reports the DLNA status
     * "PLAYING"; any missing piece counts as not playing.
     */
    private boolean isDevicePlaying() {

        DeviceItem device = WAApplication.appInstance.currentDevice;
        if (device != null && device.devInfoExt != null) {
            return "PLAYING".equals(device.devInfoExt.getDlnaPlayStatus());
        }

        return false;
    }

    /**
     * Returns a three-state code for the report: 2 when either value is missing, 1 when the two
     * match ignoring case, 0 otherwise.
     */
    private int bothSsidEqual(String localSsid, String deviceSsid) {
        if (TextUtils.isEmpty(localSsid) || TextUtils.isEmpty(deviceSsid)) {
            return 2;
        }

        // Strings of different length cannot match, so this returns early without lower-casing
        // either one.
        if (localSsid.length() != deviceSsid.length()) {
            return 0;
        }

        boolean result = TextUtils.equals(localSsid.toLowerCase(), deviceSsid.toLowerCase());

        if (result) {
            return 1;
        }

        return 0;
    }

    /**
     * Compares two colon-separated BSSIDs group by group with the same 2/1/0 codes as
     * bothSsidEqual; a different number of groups gives 0.
     */
    private int bothBssidEqual(String localBssid, String deviceBssid) {
        if (TextUtils.isEmpty(localBssid) || TextUtils.isEmpty(deviceBssid)) {
            return 2;
        }
        String[] localGroups = localBssid.split(":");
        String[] deviceGroups = deviceBssid.split(":");
        if (localGroups == null || deviceGroups == null) {
            return 2;
        }
        if (localGroups.length != deviceGroups.length) {
            return 0;
        }
        for (int i = 0; i < localGroups.length; i++) {
            String localGroup = localGroups[i];
            String deviceGroup = deviceGroups[i];
            // Pads one-character groups so that "a:1b" and "0a:1b" compare equal; the comparison
            // itself stays case-sensitive, so "AA" and "aa" differ.
            if (localGroup.length() == 1) {
                localGroup = "0" + localGroup;
            }
            if (deviceGroup.length() == 1) {
                deviceGroup = "0" + deviceGroup;
            }
            boolean same = TextUtils.equals(localGroup, deviceGroup);
            if (!same) {
                return 0;
            }
        }
        return 1;
    }

    /**
     * Returns the text between the first <SourceName> and the next </SourceName>; a missing tag
     * makes split[1] throw, and null input makes split throw, and both cases are caught and give
     * "".
     */
    private String getSourceName (String createPlayXml) {
        String sourceName = "";

        try {
            String[] split = createPlayXml.split("<SourceName>");
            sourceName = split[1].split("</SourceName>")[0];
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sourceName;
    }

    /**
     * 用户浏览
     */
    public void trackEvent(String source) {
        if (TextUtils.isEmpty(source)) {
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("source", source);
        StatisticManager.getInstance().ReportRecord_now("INFO", "UserBrowse", map);
    }

    /**
     * 用户登陆
     */
    public void reportUserLogin(String source, String result,
                                long startTime, String errorCode) {

        if (TextUtils.isEmpty(source)) {
            return;
        }

        // Normalizes the source only after the empty check, so a blank source sends nothing.
        source = handlerSourceName(source);
        //  时间差(s)
        long pollTime = startTime/10;
        double pollSecondsTime = (double) pollTime/100;

        Map<String, Object> map = new HashMap<>();
        map.put("source", source);
        map.put("result", result);
        map.put("duration", pollSecondsTime);

        // errorCode is added only when it is non-empty, so successful logins carry no errorCode
        // key.
        if (!TextUtils.isEmpty(errorCode)) {
            map.put("errorCode", errorCode);
        }

        StatisticManager.getInstance().ReportRecord_now("INFO", "UserLogin", map);
    }

    /**
     * 用户播放
     * @param createPlayXml createPlayXml
     */
    public void reportUserPlaybackFromXml(String createPlayXml) {

        // An XML with no SourceName tag gives "", which reportUserPlayback drops at once, so no
        // event is sent.
        String sourceName = getSourceName(createPlayXml);

        reportUserPlayback(sourceName, "");
    }

    /**
     * 用户播放
     * @param source source
     * @param modelName modelName
     */
    public void reportUserPlayback(String source, String modelName) {
        if (TextUtils.isEmpty(source)) {
            return;
        }

        DeviceItem device = WAApplication.appInstance.currentDevice;
        // Stays "" when there is no current device or no status, so the event is still sent with
        // an empty deviceId.
        String deviceId = "";
        if (device != null && device.devStatus != null) {
            DeviceProperty deviceProperty = WAApplication.appInstance.currentDevice.devStatus;
            deviceId = deviceProperty.uuid;
        }        
        source = handlerSourceName(source);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("deviceId", deviceId);
        jsonObject.addProperty("modelName", modelName);

        Map<String, Object> map = new HashMap<>();
        map.put("source", source);
        map.put("actionInfo", jsonObject);

        StatisticManager.getInstance().ReportRecord_now("INFO", "UserPlayback", map);
    }

    /**
     * NAS 型号
     * @param model NAS型号
     */
    public void reportNasModel(String model) {
        if (TextUtils.isEmpty(model)) {
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("modelName", model);

        StatisticManager.getInstance().ReportRecord_now("INFO", "NASModel", map);
    }

    /**
     * 播放错误
     * @param xml xml
     */
    public void reportPlayFailed(String xml) {
        
        // Every field here is fixed: the event is always logged as a Queue playback exception with
        // code 1001, and only the device details and the source name vary.
        Map<String, Object> map = new HashMap<>();
        map.put("source", "Queue");
        map.put("exceptionType", "playback");
        map.put("errorCode", 1001);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("errorDescription", "Create play failed");

        DeviceItem deviceItem = WAApplication.appInstance.currentDevice;
        // firmware and uuid need devStatus, and ssVersion needs service capability; each block is
        // skipped by itself, so a partly known device still gives a partial exceptionInfo.
        if (deviceItem != null) {
            if (deviceItem.devStatus != null) {
                jsonObject.addProperty("firmware", deviceItem.devStatus.getNumFirmware());
                jsonObject.addProperty("uuid", deviceItem.devStatus.uuid);
            }

            DeviceStreamServices deviceStreamServices = deviceItem.getServicesCapability();
            if (deviceStreamServices != null) {
                jsonObject.addProperty("ssVersion", deviceStreamServices.getVersion());
            }
        }

        // The source comes from the create-play XML; when it cannot be parsed the source is
        // reported as "".
        String sourceName = getSourceName(xml);
        sourceName = handlerSourceName(sourceName);

        jsonObject.addProperty("source", sourceName);
        map.put("exceptionInfo", jsonObject);

        StatisticManager.getInstance().ReportRecord_now("WARNING", "exception", map);
    }


    /**
     * 上报浏览
     * @param source source
     */
    public void reportBrowseIfNotEmpty (String source) {
        if (TextUtils.isEmpty(source)) {
            return;
        }

        trackEvent(source);
    }

    /**
     * CreatePlay 回包超时校验
     * @param createPlayXml createPlayXml
     */
    public void scheduleCreatePlayCheck(String createPlayXml) {
        // Saved before the timer is reset, so a newer request replaces both the XML and the
        // deadline.
        createPlaySource = createPlayXml;
        // Removing the pending check restarts the 5000 ms window, so fast repeated calls give at
        // most one check, measured from the last call.
        if (handler.hasMessages(206)) {
            handler.removeMessages(206);
        }

        handler.sendEmptyMessageDelayed(206, 5000L);
    }

    /**
     * @param deviceId deviceId
     * @param destVersion destVersion
     * @param result result
     */
    public void reportOta(String deviceId, String destVersion, int result) {
        if (AppConfig.autoTrackEnabled) {
            Map map = new HashMap();
            map.put("deviceID", deviceId);
            map.put("destVersion", destVersion);
            map.put("result", result + "");
            // Uses getTime, which relies on the startTime that markStartTime set earlier in this
            // singleton.
            map.put("duration", getTime() + "");

            // Only result 1 is logged as INFO; every other result value is sent as ERROR.
            String reportLevel = "ERROR";
            if (result == 1) {
                reportLevel = "INFO";
            }

            StatisticManager.getInstance().ReportRecord_now(reportLevel, "ota", map);
        }
    }


    /**
     * 用于统计在线状态音乐服务的使用
     */
    public void reportMusicService(int islogin, String deviceID, String userID, String version, String source) {

        // A smaller mapping than handlerSourceName: only local playback and the two TuneIn names
        // are rewritten, and any other source goes out trimmed but otherwise unchanged.
        if (TextUtils.isEmpty(source)) return;

        String handledSource = source;
        handledSource = handledSource.trim();

        // Compared, ignoring case, with a constant from the play-queue callback package; a match
        // is reported as LocalMusic.
        if (org.teleal.cling.support.playqueue.callback.xml.a.b.equalsIgnoreCase(handledSource)) {  //本地播放
            handledSource = "LocalMusic";
        } else if ("TuneIn".equalsIgnoreCase(handledSource)) {
            handledSource = "TuneIn";
        } else if ("newTuneIn".equalsIgnoreCase(handledSource)) {
            handledSource = "TuneIn";
        }//其他暂未处理

        Map map = new HashMap();
        map.put("isLogin", islogin);
        map.put("deviceID", deviceID);
        map.put("userID", userID);
        map.put("version", version);
        map.put("source", handledSource);

        StatisticManager.getInstance().ReportRecord_now("INFO", ReportActionType.MUSIC_SERVICE, map);
    }


    /**
     * @param deviceIdentity deviceIdentity
     * @param type type
     * @param method method
     * @param payload payload
     */
    public void reportRequestHttp(String deviceIdentity, int type, String method, String payload) {
        if (!AppConfig.autoTrackEnabled) {
            return;
        }

        Map map = new HashMap();
        // The timestamp is taken here in epoch milliseconds, so it records when the command
        // happened even though the record is sent later through ReportRecord_delay.
        map.put("timestamp", System.currentTimeMillis() + "");
        map.put("deviceIdentity", deviceIdentity);
        map.put("type", type + "");
        map.put("method", method);
        map.put("payload", payload);

        StatisticManager.getInstance().ReportRecord_delay("ERROR", "RequestHTTPCommand", map);
    }

    public void reportHttpTypeEvent(String deviceIdentity, int type) {
        if (!AppConfig.autoTrackEnabled) {
            return;
        }
    }

    public void reportPlaceholderEvent(boolean isSuccess, String deviceIdentity, long time, String target, String payload) {

    }

    /**
     * Reports why a cloud-known device was not found locally, by putting the phone's network data
     * next to the device's router data.
     */
    public void reportDeviceDiscoveryFailure(CloudDeviceStates device, String caseCode) {
        if (!AppConfig.autoTrackEnabled) {
            return;
        }
        Map map = new HashMap();
        JsonObject jsonObjectDevice = ReportDataMapper.INSTANCE.deviceJson(device);
        JsonObject jsonObjectApp = new JsonObject();

        // The app's network block is filled only when a device is given; otherwise "app" is an
        // empty object.
        if (device != null) {
            String appSSID = WAApplication.normalizeSsid(WiFiUtils.getCurrentSsid());
            String appBssid = WiFiUtils.getBssid();
            String appIP = NetworkUtils.getIPAddress(true);
            String appGate = NetworkUtils.getGatewayByWifi();

            jsonObjectApp.addProperty("ssid", appSSID);
            jsonObjectApp.addProperty("bssid", appBssid);
            jsonObjectApp.addProperty("ip", appIP);
            jsonObjectApp.addProperty("gateway", appGate);
        }

        map.put("device", jsonObjectDevice);
        map.put("app", jsonObjectApp);
        //samessid
        String appSSID = WAApplication.normalizeSsid(WiFiUtils.getCurrentSsid());
        String deviceSSID = "";
        if (device != null) {
            deviceSSID = device.getResult().getData().getRouterssid();
        }
        // For example phone "Home" and device "home" give 1, and "Home" against "Home5G" gives 0
        // from the length check.
        int bothSsidEqualResult = bothSsidEqual(appSSID, deviceSSID);
        map.put("samessid", bothSsidEqualResult);

        //samebssid
        String appBssid = WiFiUtils.getBssid();
        String deviceBssid = "";
        if (device != null) {
            deviceBssid = device.getResult().getData().getBssid();
        }
        // For example "a:b:c:d:e:f" against "0a:0b:0c:0d:0e:0f" gives 1 because of the zero
        // padding.
        int bothBssidEqualResult = bothBssidEqual(appBssid, deviceBssid);
        map.put("samebssid", bothBssidEqualResult);

        map.put("casecode", caseCode);

        Object routerInfoForObj = RouterInfo.INSTANCE.getRouterInfoForObj();
        map.put("router", routerInfoForObj);

        StatisticManager.getInstance().ReportRecord_now("INFO", "DeviceDiscoveryFailure", map);
    }

    public void reportDeviceListEvent(DeviceItem device, List<DeviceItem> foundDeviceItems, List<DeviceItem> cloudDevice, int multicastFind, int serverFind, int phoneFind) {
    }

    /**
     * Stores whole seconds; when tracking is disabled the old value stays and getTime returns -1
     * anyway.
     */
    public void markStartTime() {
        if (AppConfig.autoTrackEnabled) {
            startTime = System.currentTimeMillis() / 1000;
        }
    }

    /**
     * Sends the app's network state now and before the Wi-Fi toggle, together with the device and
     * router data, so the two states can be compared in one record.
     */
    public void reportRecoverDeviceDiscovery(ToggleWiFiResultAppItem appItem, ToggleWiFiResultAppItem beforeAppItem, CloudDeviceStates deviceStates, int multicastfind, int result, int type) {
        if (!AppConfig.autoTrackEnabled) {
            return;
        }

        Map map = new HashMap();

        ReportDataMapper reportDataMapper = ReportDataMapper.INSTANCE;

        JsonObject appInfo = reportDataMapper.appJson(appItem);
        JsonObject beforeAppInfo = reportDataMapper.appJson(beforeAppItem);
        JsonObject deviceInfo = reportDataMapper.recoverDeviceJson(deviceStates);
        Object routerInfo = RouterInfo.INSTANCE.getRouterInfoForObj();

        map.put("app", appInfo);
        map.put("beforeapp", beforeAppInfo);
        map.put("device", deviceInfo);
        map.put("router", routerInfo);
        map.put("multicastfind", multicastfind);
        map.put("result", result);
        map.put("type", type);

        StatisticManager.getInstance().ReportRecord_now("INFO", "RecoverDeviceDiscovery", map);
    }

    public void reportRemotePairing(RemotePairingSituationItem item) {
        if (!AppConfig.autoTrackEnabled) {
            return;
        }


        Map map = new HashMap();

        // item is not checked for null; the four fields are copied exactly as the item returns
        // them.
        map.put("firmware", item.getFirmware());
        map.put("mac", item.getMac());
        map.put("type", item.getType());
        map.put("uuid", item.getUuid());

        StatisticManager.getInstance().ReportRecord_now("INFO", "RemotePairingSituation", map);
    }

    public void reportSpotifyConnect(SpotifyInfoTrackItem item) {
        if (!AppConfig.autoTrackEnabled) {
            return;
        }


        Map map = new HashMap();

        ReportDataMapper reportDataMapper = ReportDataMapper.INSTANCE;

        // The device block is built by ReportDataMapper from the same item that supplies the
        // result.
        map.put("device", reportDataMapper.spotifyDeviceJson(item));
        map.put("result", item.getResult());

        StatisticManager.getInstance().ReportRecord_now("INFO", "SpotifyConnectResult", map);
    }


    public void reportWiFiDisconnected(DeviceItem deviceItem, String apiName, String apiConfirmID) {
        if (!AppConfig.autoTrackEnabled) {
            return;
        }

        Map map = new HashMap();

        JsonObject jsonObjectDevices = new JsonObject();

        // The "device" key is added only when a device is given, while "app" and "router" are
        // always sent.
        if (deviceItem != null) {
            jsonObjectDevices = ReportDataMapper.INSTANCE.deviceJson(deviceItem.cloudDeviceStates);
            map.put("device", jsonObjectDevices);
        }

        JsonObject jsonObjectAppInfo = new JsonObject();

        String appSSID = WAApplication.normalizeSsid(WiFiUtils.getCurrentSsid());
        String appBssid = WiFiUtils.getBssid();
        String appIP = NetworkUtils.getIPAddress(true);
        String appGate = NetworkUtils.getGatewayByWifi();
        jsonObjectAppInfo.addProperty("ssid", appSSID);
        jsonObjectAppInfo.addProperty("bssid", appBssid);
        jsonObjectAppInfo.addProperty("ip", appIP);
        jsonObjectAppInfo.addProperty("gateway", appGate);

        map.put("app", jsonObjectAppInfo);

        Object jsonObjectRouterInfo = RouterInfo.INSTANCE.getRouterInfoForObj();
        map.put("router", jsonObjectRouterInfo);

        map.put("externalId", apiName);
        map.put("confirmationID", apiConfirmID);
        // uuid is "" when there is no device or no devStatus; otherwise it is read from devStatus.
        map.put("uuid", deviceItem != null && deviceItem.devStatus != null ? deviceItem.devStatus.uuid : "");

        StatisticManager.getInstance().ReportRecord_now("INFO", "WiFiDisconnectedException", map);
    }

    /**
     * 异常信息描述参数
     */
    public static class Parameter {
        /**
         * Fills the three top-level keys of an exception event at once; exceptionInfo is added
         * later by the inner builder.
         */
        public Parameter(String source, String exceptionType, int errorCode) {
            this.put("source", source);
            this.put("exceptionType", exceptionType);
            this.put("errorCode", errorCode);
        }

        public ExceptionInfoBuilder exceptionInfo(String modelName) {
            return new ExceptionInfoBuilder(modelName);
        }

        /**
         * The event map is shared with every ExceptionInfoBuilder created from this Parameter,
         * because the inner class writes straight into it.
         */
        Map<String, Object> parameters = new HashMap<>();

        private Parameter put(String key, Object value) {
            parameters.put(key, value);
            return this;
        }

        /**
         * Not static, so each builder is bound to the Parameter that made it and build and report
         * return and send that instance.
         */
        public class ExceptionInfoBuilder {

            /**
             * Every exceptionInfo starts with modelName; the optional fields are added only when
             * their setters are called.
             */
            public ExceptionInfoBuilder(String modelName) {
                info = new JsonObject();
                info.addProperty("modelName", modelName);
            }

            JsonObject info;

            public ExceptionInfoBuilder subErrorCode(int subErrorCode) {
                info.addProperty("subErrorCode", subErrorCode);
                return this;
            }

            public ExceptionInfoBuilder errorDescription(String description) {
                info.addProperty("errorDescription", description);
                return this;
            }

            public ExceptionInfoBuilder errorPayload(String payload) {
                info.addProperty("errorPayload", payload);
                return this;
            }

            /**
             * Puts the info object under "exceptionInfo"; calling build again, or from another
             * builder of the same Parameter, replaces the previous one.
             */
            public Parameter build() {
                parameters.put("exceptionInfo", info);

                return Parameter.this;
            }

            /**
             * Sends the built map at WARNING level as an "exception" event, the same name and
             * level that reportPlayFailed uses.
             */
            public void report() {
                Parameter parameter = build();
                StatisticManager.getInstance().ReportRecord_now("WARNING", "exception", parameter.parameters);
            }
        }
    }

}
