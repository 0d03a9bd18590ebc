/*
 * Stand-in for a speaker device on the home network (not a real device): a small HTTP server on
 * loopback that answers the speaker's web commands (/httpapi.asp?command=...), the firmware upload
 * paths, and the UPnP-style control that the org.teleal.cling replacement in stubs/ sends
 * (POST /upnp/<Service>/<Action>, form-encoded arguments in and out). All state is kept in memory:
 * a value set is the value read back.
 */
package standin.speaker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInSpeaker {
    public static final String UNKNOWN = "unknown command";

    private final String name;
    private final String uuid;
    /** 0 until start when given as 0: then the free port the system chose */
    private volatile int port;
    /** the loopback address it answers at (all of 127.0.0.0/8 is this machine) */
    private volatile String host = "127.0.0.1";
    /** the address its network settings gave it, taken once the answer is sent; null when none is new */
    private String moveTo;
    /** a burn is done or a reboot asked: it restarts once the answer is sent, off the network for this many ms; while off, restarting is set */
    private int restartDue;
    private boolean restarting;
    private HttpServer server;

    /** getStatusEx fields */
    final Map<String, String> info = new LinkedHashMap<>();
    /** the streaming services it has, with their versions, as getStatusEx reports them (stream_services); null: none */
    String streamServices = "{\"version\":\"1.2\",\"encrypt\":\"0\",\"streamServices\":[{\"id\":\"Tidal\",\"version\":\"1.0\"},"
            + "{\"id\":\"Qobuz\",\"version\":\"1.0\"},{\"id\":\"Deezer\",\"version\":\"1.0\"},{\"id\":\"Napster\",\"version\":\"1.0\"}]}";
    /** what plays: status is one of play, pause, stop, none */
    final Map<String, String> player = new LinkedHashMap<>();
    /** queues by name: the context the app created, and its track urls and titles */
    final Map<String, String> queues = new LinkedHashMap<>();
    /** the music-service accounts the speaker signed in to */
    final ServiceAccounts serviceAccounts = new ServiceAccounts();
    /** the folders it shares as a media server, none unless shareFolders was called */
    private volatile standin.mediaserver.StandInMediaServer sharedFolders;
    String currentQueue = "";
    List<String[]> tracks = new ArrayList<>();
    /** the preset (key mapping) context the app saved */
    String keyMapping = "";
    final Map<String, Map<String, String>> alarms = new TreeMap<>();
    /** slaves of this speaker when it leads a group: uuid to (ip, name, volume, mute, channel) */
    final Map<String, Map<String, String>> slaves = new LinkedHashMap<>();
    /** MCU pass-through values, by their three-letter key */
    final Map<String, String> mcu = new TreeMap<>();
    /** parametric EQ: the plugin in use, its bands (a JSON array) and saved presets (name to bands);
     *  it starts flat with four bands: low shelf, two peaks, high shelf (mode 0 LS, 1 PK, 2 HS) */
    String eqPlugin = "";
    String eqBands = "[" + band("a_", 0, 0.707, 100) + "," + band("b_", 1, 1, 500) + "," + band("c_", 1, 1, 2000)
            + "," + band("d_", 2, 0.707, 8000) + "]";
    String eqName = "";
    final Map<String, String> eqPresets = new LinkedHashMap<>();
    /** networks this speaker can see: ssid to channel */
    final Map<String, String> aps = new LinkedHashMap<>();
    /** networks in reach that hide their name (so not in its list): ssid to the security they need */
    final Map<String, String> hiddenAps = new LinkedHashMap<>();
    String connectState = "OK";
    long shutdownAt = 0;
    long playStartedAt = 0;
    long uploadedBytes = -1;
    /** the version the uploaded image's header names, which the speaker runs once it has burnt it */
    String uploadedVersion;
    long burnStartedAt = 0;
    final List<String> received = new ArrayList<>();
    /** its Bluetooth transmitter: the service state (0 stopped, 1 running), the Bluetooth speakers in
     *  reach (address to name), those paired (address to name) and the one it plays to */
    int btStatus = 0;
    final Map<String, String> btInReach = new LinkedHashMap<>();
    final Map<String, String> btPaired = new LinkedHashMap<>();
    String btConnected = "";
    final VoiceAssistant voice = new VoiceAssistant(this);

    public StandInSpeaker(String name, String uuid, int port) {
        this.name = name;
        this.uuid = uuid;
        this.port = port;
        reset();
    }

    private synchronized void reset() {
        info.clear();
        info.put("uuid", uuid);
        info.put("upnp_uuid", "uuid:" + uuid);
        info.put("DeviceName", name);
        info.put("ssid", name);
        info.put("GroupName", name);
        info.put("firmware", "4.6.1");
        info.put("hardware", "A31");
        info.put("project", "StandIn");
        info.put("mcu_ver", "1");
        info.put("release", "20240101");
        info.put("upnp_version", "1005");
        info.put("wmrm_version", "4.2");
        info.put("mac", String.format("02:00:00:00:%02X:%02X", (port >> 8) & 0xff, port & 0xff));
        info.put("STA_MAC", info.get("mac"));
        info.put("language", "en_us");
        info.put("netstat", "2");
        info.put("essid", "");
        info.put("apcli0", getAddress());
        info.put("eth2", "0.0.0.0");
        info.put("internet", "1");
        info.put("group", "0");
        info.put("master_uuid", "");
        info.put("master_ip", "");
        info.put("capability", "0");
        info.put("streams", "0");
        info.put("streams_all", "0");
        info.put("plm_support", "0");
        info.put("preset_key", "10");
        info.put("max_volume", "100");
        info.put("volum_control", "0");
        info.put("prompt_status", "1");
        info.put("security", "https/2.0");
        info.put("securemode", "1");
        info.put("WifiChannel", "1");
        info.put("RSSI", "-50");
        info.put("VersionUpdate", "0");
        info.put("NewVer", "0");
        info.put("eq", "0");
        info.put("sync_delay", "0");
        info.put("audio_output_mode", "2");
        info.put("channel", "0");
        info.put("BleRemoteVersion", "");
        player.clear();
        player.put("type", "0");
        player.put("ch", "0");
        player.put("mode", "0");
        player.put("loop", "0");
        player.put("eq", "0");
        player.put("status", "none");
        player.put("curpos", "0");
        player.put("totlen", "0");
        player.put("Title", "");
        player.put("Artist", "");
        player.put("Album", "");
        player.put("uri", "");
        player.put("metadata", "");
        player.put("source", "");
        player.put("plicount", "0");
        player.put("plicurr", "0");
        player.put("vol", "30");
        player.put("mute", "0");
        queues.clear();
        currentQueue = "";
        tracks = new ArrayList<>();
        keyMapping = "";
        alarms.clear();
        slaves.clear();
        mcu.clear();
        aps.clear();
        aps.put(name + "-Net", "6");
        hiddenAps.clear();
        connectState = "OK";
        shutdownAt = 0;
    }

    // ------------------------------------------------------------------ lifecycle and test API

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        if (port == 0) {
            port = server.getAddress().getPort();
            reset();
        }
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "speaker-" + port);
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        restarting = false;
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String getName() { return name; }
    public String getUuid() { return uuid; }
    public int getPort() { return port; }
    /** the address the app knows the speaker by: host and port */
    public String getAddress() { return host + ":" + port; }

    /** a getStatusEx field, e.g. "DeviceName", "group", "master_uuid" */
    public synchronized String info(String key) { return info.get(key); }
    /** a getPlayerStatus field, e.g. "status", "vol", "mute", "loop", "curpos" */
    public synchronized String player(String key) {
        tick();
        return player.get(key);
    }
    public synchronized Map<String, Map<String, String>> slaves() { return new LinkedHashMap<>(slaves); }
    public synchronized String queue(String queueName) { return queues.get(queueName); }
    public synchronized String currentQueue() { return currentQueue; }
    public synchronized String keyMapping() { return keyMapping; }
    public synchronized Map<String, Map<String, String>> alarms() { return new TreeMap<>(alarms); }
    public synchronized String mcu(String key) { return mcu.get(key); }
    /**
     * puts a USB disk in the speaker: its music files (paths from the disk's root, e.g.
     * "Jazz/So What.mp3") become the speaker's own queue USBDiskQueue, each track a file URL named
     * after its file; the MCU then reports the disk (AXX+USB+001)
     */
    public synchronized void insertUsbDisk(String... paths) {
        StringBuilder ctx = new StringBuilder("<PlayList><ListName>USBDiskQueue</ListName><ListInfo><SourceName>USBDiskQueue</SourceName>"
                + "<TrackNumber>" + paths.length + "</TrackNumber></ListInfo><Tracks>");
        for (int i = 0; i < paths.length; i++) {
            String file = paths[i].substring(paths[i].lastIndexOf('/') + 1);
            String title = file.contains(".") ? file.substring(0, file.lastIndexOf('.')) : file;
            String meta = "<DIDL-Lite><item><dc:title>" + xml(title) + "</dc:title><upnp:artist></upnp:artist>"
                    + "<upnp:album></upnp:album></item></DIDL-Lite>";
            ctx.append("<Track").append(i + 1).append("><URL>").append(xml("file:///" + paths[i])).append("</URL><Metadata>")
                    .append(xml(meta)).append("</Metadata></Track").append(i + 1).append(">");
        }
        queues.put("USBDiskQueue", ctx.append("</Tracks></PlayList>").toString());
        mcu.put("AXX+USB", "001"); // MCU+USB+GET answers that a disk is in
    }
    /** the speaker shares the media server's folders as its own media server (browsed at its own address) */
    public synchronized void shareFolders(standin.mediaserver.StandInMediaServer folders) { sharedFolders = folders; }
    /** sets a getStatusEx field, e.g. alexa_ver to give the speaker Alexa */
    public synchronized void setInfo(String key, String value) { info.put(key, value); }
    /** the services list getStatusEx reports (JSON, as the default one); null: it reports none */
    public synchronized void setStreamServices(String json) { streamServices = json; }

    /** Signs the speaker in to a service it carries itself (as one with TuneIn built in is); getUserInfo then answers the account. */
    public synchronized void signedIn(String service, String user) { serviceAccounts.signedIn(service, user); }
    /** seconds until the sleep timer switches it off, 0 when none is set */
    public synchronized long shutdownIn() {
        return shutdownAt == 0 ? 0 : Math.max(0, (shutdownAt - System.currentTimeMillis() + 999) / 1000);
    }
    /** A network in the speaker's reach that doesn't show its name; joining it needs its security (auth) named. */
    public synchronized void addHiddenNetwork(String ssid, String auth) { hiddenAps.put(ssid, auth); }
    /** what the app handed over for a voice service (ALEXA, DUEROS): code, tokens; empty when signed out */
    public synchronized Map<String, String> voiceSignIn(String voiceName) {
        return new LinkedHashMap<>(voice.signIn.getOrDefault(voiceName, new LinkedHashMap<>()));
    }
    public synchronized String alexaLanguage() { return voice.alexaLanguage; }
    /** every command and action received, in order ("httpapi:<command>" or "upnp:<Service>/<Action>") */
    public synchronized List<String> received() { return new ArrayList<>(received); }
    /** a Bluetooth speaker comes in reach of this speaker's transmitter */
    public synchronized void addBluetoothSpeaker(String address, String name) { btInReach.put(address, name); }
    public synchronized Map<String, String> bluetoothPaired() { return new LinkedHashMap<>(btPaired); }
    public synchronized String bluetoothConnected() { return btConnected; }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String reply;
        int code = 200;
        String type = "text/plain; charset=utf-8";
        try {
            byte[] body = readAll(ex.getRequestBody());
            if (path.equals("/httpapi.asp")) {
                // everything after "command=" is the command, '+' and '&' included (as a speaker reads it)
                String q = ex.getRequestURI().getRawQuery();
                int at = q == null ? -1 : q.indexOf("command=");
                String cmd = at < 0 ? "" : percentDecode(q.substring(at + 8));
                synchronized (this) { received.add("httpapi:" + cmd); }
                reply = command(cmd);
            } else if (path.equals("/upnp/ContentDirectory/Browse") && sharedFolders != null) {
                reply = sharedFolders.browse(parseForm(new String(body, StandardCharsets.UTF_8)));
                type = "application/x-www-form-urlencoded";
            } else if (path.startsWith("/upnp/")) {
                String[] p = path.substring(6).split("/");
                Map<String, String> in = parseForm(new String(body, StandardCharsets.UTF_8));
                synchronized (this) { received.add("upnp:" + p[0] + "/" + p[1]); }
                Map<String, String> out = new LinkedHashMap<>();
                String err = action(p[0], p[1], in, out);
                if (err != null) {
                    code = 500;
                    out.clear();
                    // Every failed action answers error code 401 with the failure as its
                    // description. In UPnP, 401 means Invalid Action, but here it also marks
                    // failures of valid actions, such as Play with no media or Next past the end
                    // of the queue.
                    out.put("errorCode", "401");
                    out.put("errorDescription", err);
                }
                reply = formEncode(out);
                type = "application/x-www-form-urlencoded";
            } else if (path.equals("/description.xml")) {
                reply = description();
                type = "text/xml; charset=utf-8";
            } else if (path.equals("/cgi-bin/upload.cgi")) {
                synchronized (this) {
                    received.add("upload:" + body.length);
                    uploadedBytes = body.length;
                    Matcher m = Pattern.compile("version=([0-9][0-9.]*)\n").matcher(new String(body, StandardCharsets.ISO_8859_1));
                    uploadedVersion = m.find() ? m.group(1) : null;
                }
                reply = "OK";
            } else if (path.equals("/goform/getMvKillProcess")) {
                synchronized (this) { received.add("goform:getMvKillProcess"); }
                reply = "OK";
            } else {
                code = 404;
                reply = "not found";
            }
        } catch (RuntimeException e) {
            code = 500;
            reply = String.valueOf(e);
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        // no keep-alive: a client's pooled connection left idle here is not reused
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
        String to;
        int restart;
        synchronized (this) {
            to = moveTo;
            moveTo = null;
            restart = restartDue;
            restartDue = 0;
        }
        if (to != null && !to.equals(host)) move(to);
        if (restart > 0) restart(restart);
    }

    /** leaves the network, saying goodbye, for offMillis and comes back at its address, announcing itself, as a speaker that restarts (unless stopped meanwhile) */
    private synchronized void restart(int offMillis) {
        stop();
        org.teleal.cling.controlpoint.ControlPoint.leave(getAddress());
        restarting = true;
        Thread t = new Thread(() -> {
            try {
                Thread.sleep(offMillis);
                synchronized (this) {
                    if (restarting) {
                        start();
                        org.teleal.cling.controlpoint.ControlPoint.announce(getAddress());
                    }
                }
            } catch (InterruptedException | IOException e) {
                // it stays off the network
            }
        }, "speaker-restart-" + port);
        t.setDaemon(true);
        t.start();
    }

    /** leaves its address for another on the same port, as a speaker does when its network settings change */
    private synchronized void move(String newHost) throws IOException {
        stop();
        host = newHost;
        info.put("apcli0", getAddress());
        start();
    }

    private String description() {
        // The device description leaves out specVersion and each service's SCPDURL and
        // eventSubURL, all of which the UPnP Device Architecture requires. A standard control
        // point reading it would therefore find no service descriptions to fetch and no event URL
        // to subscribe at.
        return "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
                + "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>"
                + "<friendlyName>" + xml(info.get("DeviceName")) + "</friendlyName>"
                + "<manufacturer>StandIn</manufacturer><modelName>" + xml(info.get("project")) + "</modelName>"
                + "<UDN>uuid:" + xml(uuid) + "</UDN><security>" + xml(info.get("security")) + "</security><serviceList>"
                + service("AVTransport") + service("RenderingControl") + service("PlayQueue")
                + service("ConnectionManager") + (sharedFolders != null ? service("ContentDirectory") : "")
                + "</serviceList></device></root>";
    }

    private static String service(String type) {
        return "<service><serviceType>urn:schemas-upnp-org:service:" + type + ":1</serviceType>"
                + "<serviceId>urn:upnp-org:serviceId:" + type + "</serviceId>"
                + "<controlURL>/upnp/" + type + "</controlURL></service>";
    }

    // ------------------------------------------------------------------ web commands

    synchronized String command(String cmd) {
        tick();
        String[] a = cmd.split(":", 2);
        String c = a[0];
        String arg = a.length > 1 ? a[1] : "";
        switch (c) {
            case "getStatus":
            case "getStatusEx":
                return streamServices == null ? json(info) : json(info).replaceFirst("}$", ",\"stream_services\":" + streamServices + "}");
            case "getPlayerStatus":
                return json(player);
            case "getUserInfo":
                return serviceAccounts.userInfo(arg);
            case "setPlayerCmd":
                return playerCmd(arg);
            case "multiroom":
                return multiroom(arg);
            case "getMvRomBurnPrecent": {
                if (burnStartedAt == 0) return "0";
                long pct = (System.currentTimeMillis() - burnStartedAt) / 100;
                if (pct >= 100 && uploadedVersion != null) {
                    info.put("firmware", uploadedVersion);
                    uploadedVersion = null;
                    restartDue = 2000;
                }
                return String.valueOf(Math.min(100, pct));
            }
            case "NotifyUpgradeType":
                if (uploadedBytes < 0) return "FAIL";
                burnStartedAt = System.currentTimeMillis();
                return "OK";
            case "getMvRomDownloadStatus":
            case "getMvRomDownloadV2Status":
                return "{\"status\":\"" + (burnStartedAt == 0 ? "0" : "1") + "\",\"progress\":\""
                        + (burnStartedAt == 0 ? "0" : command("getMvRomBurnPrecent")) + "\"}";
            case "getMvRemoteUpdateStartCheck":
            case "getMvRemoteUpdateStatus":
                return info.get("VersionUpdate");
            case "setDeviceName":
                info.put("DeviceName", arg);
                info.put("GroupName", arg);
                return "OK";
            case "setSourceName": {
                // setSourceName:<source type>:<name>
                int i = arg.indexOf(':');
                if (i <= 0) return "Failed";
                info.put("source_name_" + arg.substring(0, i), arg.substring(i + 1));
                return "OK";
            }
            case "getSourceRecommend":
                return info.getOrDefault("source_recommend_" + arg, "0");
            case "setSourceRecommend": {
                int i = arg.lastIndexOf(':');
                if (i <= 0) return "Failed";
                info.put("source_recommend_" + arg.substring(0, i), arg.substring(i + 1));
                return "OK";
            }
            case "getbtstatus":
                return "{\"status\":" + btStatus + ",\"server\":0}";
            case "startbtserver":
                btStatus = 1;
                return "OK";
            case "getbthistory":
                return "{\"list\":" + btList(btPaired) + "}";
            case "startbtdiscovery":
            case "stopbtdiscovery":
                return "OK";
            case "getbtdiscoveryresult":
                // the scan finds at once whatever is in reach
                return "{\"status\":\"done\",\"list\":" + btList(btInReach) + "}";
            case "connectbta2dp": {
                String name = btPaired.containsKey(arg) ? btPaired.get(arg) : btInReach.get(arg);
                if (name == null) return "Failed";
                btPaired.put(arg, name);
                btConnected = arg;
                return "OK";
            }
            case "disconnectbta2dp":
                if (arg.equals(btConnected)) btConnected = "";
                return "OK";
            case "clearbtpair":
                btPaired.remove(arg);
                if (arg.equals(btConnected)) btConnected = "";
                return "OK";
            case "setSSID":
                info.put("ssid", unhex(arg));
                return "OK";
            case "reboot":
                restartDue = 8000; // longer than the app waits before it drops a rebooted speaker (5 s)
                return "OK";
            case "restoreToDefault":
                reset();
                return "OK";
            case "setShutdown": {
                int s = Integer.parseInt(arg.trim());
                shutdownAt = s <= 0 ? 0 : System.currentTimeMillis() + s * 1000L;
                return "OK";
            }
            case "getShutdown":
                return String.valueOf(shutdownIn());
            case "PromptEnable":
                info.put("prompt_status", "1");
                return "OK";
            case "PromptDisable":
                info.put("prompt_status", "0");
                return "OK";
            case "EQGetStat":
                return "{\"EQStat\":\"" + ("0".equals(info.get("eq")) ? "Off" : "On") + "\"}";
            case "EQOn":
                info.put("eq", "1");
                return "OK";
            case "EQOff":
                info.put("eq", "0");
                return "OK";
            case "EQLoad": {
                // {"pluginURI":...,"Name":...}: the preset restored, its bands answered as EQv2GetBand does
                String name = jsonString(arg, "Name", arg);
                if (!eqPresets.containsKey(name)) return "Failed";
                info.put("eq_name", name);
                info.put("eq", "1");
                eqPlugin = jsonString(arg, "pluginURI", eqPlugin);
                eqName = name;
                eqBands = eqPresets.get(name);
                return command("EQv2GetBand:" + eqPlugin);
            }
            case "EQGet":
                return info.containsKey("eq_name") ? info.get("eq_name") : "Flat";
            case "setMaxVolume":
                info.put("max_volume", arg);
                return "OK";
            case "getMaxVolume":
                return info.get("max_volume");
            case "setLineOutLevel":
                info.put("volum_control", arg);
                return "OK";
            case "getLineOutLevel":
                return info.get("volum_control");
            case "setSyncDelay":
                info.put("sync_delay", arg);
                return "OK";
            case "setSilenceUpgradeTime":
                info.put("silenceUpgradeTime", arg);
                return "OK";
            case "audioSyncAuto":
                info.put("audio_sync_auto", arg);
                return "OK";
            case "getSyncDelay":
                return "{\"SyncPlayExtraDelay\":" + info.get("sync_delay") + "}";
            case "setAudioOutputHardwareMode":
                info.put("audio_output_mode", arg);
                return "OK";
            case "getNewAudioOutputHardwareMode":
                return "{\"hardware\":\"" + info.get("audio_output_mode") + "\",\"source\":\"0\",\"audiocast\":\"0\"}";
            case "setAccessPin":
                return accessPin(arg);
            case "MCUKeyShortClick":
                return playPreset(Integer.parseInt(arg.trim()));
            case "wlanGetApListEx":
                return apList();
            case "wlanConnectAp":
            case "wlanConnectApEx":
                return connect(arg);
            case "wlanGetConnectState":
            case "getNetworkConnectState":
                return connectState;
            case "getOperationStatus":
                return burnStartedAt != 0 && !"100".equals(command("getMvRomBurnPrecent")) ? "operation not allowed" : "OK";
            case "getAlarmList": {
                StringBuilder sb = new StringBuilder("{\"alarms\":[");
                boolean first = true;
                for (Map<String, String> al : alarms.values()) {
                    if (!first) sb.append(',');
                    first = false;
                    sb.append(json(al));
                }
                return sb.append("]}").toString();
            }
            case "setAuxOutLevel":
                info.put("aux_out_level", arg);
                return "OK";
            case "getAuxOutLevel":
                return info.getOrDefault("aux_out_level", "0");
            case "setWlanStaticIp":
                // ip=..:mask=..:gw=..
                for (String p : arg.split(":")) {
                    int i = p.indexOf('=');
                    if (i > 0) info.put("static_" + p.substring(0, i), p.substring(i + 1));
                }
                // a static address, or 0.0.0.0 for back to DHCP, whose lease here is 127.0.0.1
                moveTo = "0.0.0.0".equals(info.get("static_ip")) ? "127.0.0.1" : info.get("static_ip");
                return "OK";
            case "getBleHidStatus":
                return "{\"num\":\"" + info.getOrDefault("ble_hid_num", "0") + "\",\"error\":\"0\""
                        + ("0".equals(info.getOrDefault("ble_hid_num", "0")) ? ",\"status\":\"failed\""
                        : ",\"status\":\"connected\",\"name\":\"" + esc(info.getOrDefault("ble_hid_name", "")) + "\"") + "}";
            case "bleHIDRemoveAll":
                info.put("ble_hid_num", "0");
                info.remove("ble_hid_name");
                return "OK";
            case "EQChangeFX":
                eqPlugin = arg;
                info.put("eq", "1");
                return "OK";
            case "EQv2GetBand":
                return "{\"pluginURI\":\"" + esc(eqPlugin) + "\",\"EQStat\":\"" + ("0".equals(info.get("eq")) ? "Off" : "On")
                        + "\",\"Name\":\"" + esc(eqName) + "\",\"EQBand\":" + eqBands + "}";
            case "EQv2SetBand": {
                String bands = jsonArray(arg, "EQBand");
                if (bands == null) return "Failed";
                eqPlugin = jsonString(arg, "pluginURI", eqPlugin);
                // each value sent goes into the band set under its param_name
                Map<String, String> set = new LinkedHashMap<>();
                for (String list : new String[] {eqBands, bands}) {
                    Matcher m = Pattern.compile("\\{[^{}]*\\}").matcher(list);
                    while (m.find()) set.put(jsonString(m.group(), "param_name", m.group()), m.group());
                }
                eqBands = "[" + String.join(",", set.values()) + "]";
                return "OK";
            }
            case "EQv2GetList": {
                StringBuilder sb = new StringBuilder("{\"pluginURI\":\"" + esc(arg) + "\",\"presetList\":[");
                boolean first = true;
                for (String n : eqPresets.keySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    sb.append('"').append(esc(n)).append('"');
                }
                return sb.append("]}").toString();
            }
            case "EQv2Save":
                eqPresets.put(arg, eqBands);
                eqName = arg;
                return "OK";
            case "EQv2Rename": {
                String old = jsonString(arg, "Name", "");
                String bands = eqPresets.remove(old);
                if (bands == null) return "Failed";
                String name = jsonString(arg, "newName", old);
                eqPresets.put(name, bands);
                if (eqName.equals(old)) eqName = name;
                return "OK";
            }
            case "EQv2Delete":
                return eqPresets.remove(jsonString(arg, "Name", "")) == null ? "Failed" : "OK";
            case "setChannel":
                info.put("channel", arg);
                return "OK";
            case "getsyslog":
                return String.join("\n", received);
            default:
                if (c.startsWith("MCU+")) return mcuPassThrough(cmd);
                String v = voice.command(c, arg);
                if (v != null) return v;
                return UNKNOWN;
        }
    }

    /**
     * The PIN the app sends (base64 of the hex of AES/ECB over the base64 of the PIN, keyed by the
     * first 16 characters of the uuid) checked against access_pin; a match gets a new token.
     */
    private String accessPin(String arg) {
        try {
            String hex = new String(java.util.Base64.getDecoder().decode(arg.replace(' ', '+')), StandardCharsets.UTF_8);
            byte[] sealed = new byte[hex.length() / 2];
            for (int i = 0; i < sealed.length; i++) sealed[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(uuid.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"));
            String pin = new String(java.util.Base64.getDecoder().decode(cipher.doFinal(sealed)), StandardCharsets.UTF_8);
            if (!pin.equals(info.get("access_pin"))) return "{\"error\":\"wrong pin\"}";
            String token = java.util.UUID.randomUUID().toString();
            info.put("access_token", token);
            return "{\"token\":\"" + token + "\"}";
        } catch (Exception e) {
            return "{\"error\":\"" + esc(String.valueOf(e.getMessage())) + "\"}";
        }
    }

    private String playerCmd(String arg) {
        String[] a = arg.split(":", 2);
        String v = a.length > 1 ? a[1] : "";
        switch (a[0]) {
            case "play":
                if (!v.isEmpty()) {
                    tracks = new ArrayList<>();
                    tracks.add(new String[]{v, v, "", ""});
                    currentQueue = "";
                    selectTrack(0);
                }
                setStatus("play");
                return "OK";
            case "resume":
                setStatus("play");
                return "OK";
            case "pause":
                setStatus("pause");
                return "OK";
            case "onepause":
                setStatus("play".equals(player.get("status")) ? "pause" : "play");
                return "OK";
            case "stop":
                setStatus("stop");
                return "OK";
            case "next":
                return step(1) ? "OK" : "Failed";
            case "prev":
                return step(-1) ? "OK" : "Failed";
            case "seek":
                player.put("curpos", String.valueOf(Long.parseLong(v.trim()) * 1000));
                if ("play".equals(player.get("status"))) playStartedAt = System.currentTimeMillis();
                return "OK";
            case "vol":
                player.put("vol", clampVolume(v));
                return "OK";
            case "mute":
                player.put("mute", "1".equals(v.trim()) ? "1" : "0");
                return "OK";
            case "loopmode":
                player.put("loop", v.trim());
                return "OK";
            case "switchmode":
                player.put("mode", v.trim());
                return "OK";
            case "playlist": {
                // playlist:<url>:<index>
                int i = v.lastIndexOf(':');
                String url = i > 0 ? v.substring(0, i) : v;
                tracks = new ArrayList<>();
                tracks.add(new String[]{url, url, "", ""});
                selectTrack(0);
                setStatus("play");
                return "OK";
            }
            default:
                return UNKNOWN;
        }
    }

    private String clampVolume(String v) {
        int vol = Integer.parseInt(v.trim());
        int max = Integer.parseInt(info.get("max_volume"));
        return String.valueOf(Math.max(0, Math.min(max, vol)));
    }

    private String multiroom(String arg) {
        String[] a = arg.split(":", 2);
        String v = a.length > 1 ? a[1] : "";
        switch (a[0]) {
            case "JoinGroup": {
                // JoinGroup:IP=<master address>:uuid=<master uuid>; this speaker becomes a slave
                Matcher m = Pattern.compile("IP=(.*):uuid=(.*)").matcher(v);
                if (!m.matches()) return "Failed";
                String masterIp = m.group(1);
                String masterUuid = m.group(2).startsWith("uuid:") ? m.group(2).substring(5) : m.group(2);
                String reply = get(masterIp, "multiroom:AddSlave:uuid=" + uuid + ":name="
                        + info.get("DeviceName") + ":vol=" + player.get("vol") + ":IP=" + getAddress());
                if (!"OK".equals(reply)) return "Failed";
                info.put("group", "1");
                info.put("master_uuid", masterUuid);
                info.put("master_ip", masterIp);
                return "OK";
            }
            case "AddSlave": {
                // sent by a stand-in joining this one: uuid=..:name=..:vol=..:IP=..
                Map<String, String> s = new LinkedHashMap<>();
                Matcher m = Pattern.compile("uuid=(.*):name=(.*):vol=(\\d+):IP=(.*)").matcher(v);
                if (!m.matches()) return "Failed";
                s.put("uuid", m.group(1));
                s.put("name", m.group(2));
                s.put("volume", m.group(3));
                s.put("ip", m.group(4));
                s.put("mute", "0");
                s.put("channel", "0");
                slaves.put(m.group(1), s);
                return "OK";
            }
            case "LeaveGroup":
            case "Ungroup": {
                if ("1".equals(info.get("group"))) {
                    get(info.get("master_ip"), "multiroom:RemoveSlave:" + uuid);
                    info.put("group", "0");
                    info.put("master_uuid", "");
                    info.put("master_ip", "");
                }
                for (Map<String, String> s : new ArrayList<>(slaves.values())) {
                    get(s.get("ip"), "multiroom:MasterGone");
                }
                slaves.clear();
                return "OK";
            }
            case "MasterGone":
                info.put("group", "0");
                info.put("master_uuid", "");
                info.put("master_ip", "");
                return "OK";
            case "RemoveSlave":
                slaves.remove(v);
                return "OK";
            case "SlaveKickout": {
                Map<String, String> s = slaveByIp(v);
                if (s == null) return "Failed";
                get(v, "multiroom:MasterGone");
                slaves.remove(s.get("uuid"));
                return "OK";
            }
            case "getSlaveList": {
                StringBuilder sb = new StringBuilder("{\"slaves\":" + slaves.size() + ",\"slave_list\":[");
                boolean first = true;
                for (Map<String, String> s : slaves.values()) {
                    if (!first) sb.append(',');
                    first = false;
                    sb.append(json(s));
                }
                return sb.append("]}").toString();
            }
            case "SlaveVolume":
            case "SlaveMute":
            case "SlaveChannel": {
                // Slave<What>:<slave ip>:<value>
                int i = v.lastIndexOf(':');
                Map<String, String> s = i > 0 ? slaveByIp(v.substring(0, i)) : null;
                if (s == null) return "Failed";
                String value = v.substring(i + 1);
                String key = a[0].equals("SlaveVolume") ? "volume" : a[0].equals("SlaveMute") ? "mute" : "channel";
                s.put(key, value);
                String slaveCmd = key.equals("volume") ? "setPlayerCmd:vol:" + value
                        : key.equals("mute") ? "setPlayerCmd:mute:" + value : "setChannel:" + value;
                get(s.get("ip"), slaveCmd);
                return "OK";
            }
            default:
                return UNKNOWN;
        }
    }

    private String btList(Map<String, String> speakers) {
        StringBuilder sb = new StringBuilder("[");
        for (Map.Entry<String, String> e : speakers.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            sb.append("{\"ad\":\"").append(e.getKey()).append("\",\"name\":\"").append(e.getValue())
                    .append("\",\"ct\":").append(e.getKey().equals(btConnected) ? 1 : 0).append('}');
        }
        return sb.append(']').toString();
    }

    private Map<String, String> slaveByIp(String ip) {
        for (Map<String, String> s : slaves.values()) {
            if (ip.equals(s.get("ip"))) return s;
        }
        return null;
    }

    private String apList() {
        StringBuilder sb = new StringBuilder("{\"res\":\"" + aps.size() + "\",\"aplist\":[");
        boolean first = true;
        int i = 0;
        for (Map.Entry<String, String> e : aps.entrySet()) {
            if (!first) sb.append(',');
            first = false;
            Map<String, String> ap = new LinkedHashMap<>();
            ap.put("ssid", hex(e.getKey()));
            ap.put("bssid", String.format("02:00:00:00:01:%02x", i++));
            ap.put("rssi", "70");
            ap.put("channel", e.getValue());
            ap.put("auth", "WPA2PSK");
            ap.put("encry", "AES");
            ap.put("extch", "0");
            sb.append(json(ap));
        }
        return sb.append("]}").toString();
    }

    private String connect(String arg) {
        // wlanConnectAp:<hex ssid>:<password>  or  wlanConnectApEx:ssid=<hex>:ch=..:auth=..:encry=..:pwd=<hex>:chext=..
        String ssid;
        String pwd;
        String auth = "";
        if (arg.startsWith("ssid=")) {
            Map<String, String> kv = new LinkedHashMap<>();
            for (String p : arg.split(":")) {
                int i = p.indexOf('=');
                if (i > 0) kv.put(p.substring(0, i), p.substring(i + 1));
            }
            ssid = unhex(kv.getOrDefault("ssid", ""));
            pwd = unhex(kv.getOrDefault("pwd", ""));
            auth = kv.getOrDefault("auth", "");
        } else {
            String[] p = arg.split(":", 2);
            ssid = unhex(p[0]);
            pwd = p.length > 1 ? p[1] : "";
        }
        if ((aps.containsKey(ssid) || auth.equals(hiddenAps.get(ssid))) && !pwd.isEmpty()) {
            info.put("essid", hex(ssid));
            info.put("WifiChannel", aps.getOrDefault(ssid, "1"));
            info.put("netstat", "2");
            connectState = "OK";
        } else {
            connectState = "FAIL";
        }
        return "OK";
    }

    private String mcuPassThrough(String cmd) {
        // one or more "&"-ended strings. MCU+PAS+<KEY><VALUE>: sets a two-letter key (SLCON sets SL
        // to CON), MCU+PAS+<KEY>G reads it back; MCU+<WHAT>+<VALUE> sets WHAT, MCU+<WHAT>+GET reads it
        StringBuilder reply = new StringBuilder();
        for (String part : cmd.split("&")) {
            if (part.isEmpty()) continue;
            if (part.startsWith("MCU+PAS+") && part.length() >= 10) {
                String key = part.substring(8, 10);
                String value = part.substring(10);
                if (value.equals("G") || value.matches(".*[^A-Za-z0-9]G")) {
                    // a longer key ends in a separator before the G (HDM+G, EQ:mode:G): keep the
                    // stored value only when it carries that part of the key
                    String sub = value.substring(0, value.length() - 1);
                    String v = mcu.get(key);
                    if (!sub.isEmpty() && (v == null || !v.startsWith(sub))) v = null;
                    reply.append("MCU+PAS+").append(key).append(v == null ? sub : v).append('&');
                } else {
                    mcu.put(key, value);
                }
            } else if (part.startsWith("MCU+") || part.startsWith("AXX+")) {
                int plus = part.lastIndexOf('+');
                String key = part.substring(0, plus);
                String value = part.substring(plus + 1);
                String own = "AXX+" + key.substring(4); // a state the MCU reports of itself (a USB disk in)
                if (value.equals("GET") && mcu.containsKey(own)) {
                    reply.append(own).append('+').append(mcu.get(own)).append('&');
                } else if (value.equals("GET")) {
                    reply.append(key).append('+').append(mcu.getOrDefault(key, "0")).append('&');
                } else {
                    mcu.put(key, value);
                }
            } else {
                return UNKNOWN;
            }
        }
        return reply.length() == 0 ? "OK" : reply.toString();
    }

    // ------------------------------------------------------------------ UPnP-style actions

    synchronized String action(String service, String name, Map<String, String> in, Map<String, String> out) {
        tick();
        // No action reads InstanceID, although every standard AVTransport and RenderingControl
        // action takes one. The speaker's single state answers for any instance value, even one a
        // standard renderer would refuse.
        switch (service + "/" + name) {
            // The Speed argument that standard Play carries is ignored. Playback always starts at
            // normal speed, and transport info always reports a speed of 1.
            case "AVTransport/Play":
                if (tracks.isEmpty() && player.get("uri").isEmpty()) return "no media";
                setStatus("play");
                return null;
            case "AVTransport/Pause":
                setStatus("pause");
                return null;
            case "AVTransport/Stop":
                setStatus("stop");
                return null;
            case "AVTransport/Next":
                return step(1) ? null : "no next track";
            case "AVTransport/Previous":
                return step(-1) ? null : "no previous track";
            case "AVTransport/Seek":
                // Unit is ignored here and Target is always read as an h:mm:ss time, e.g.
                // "0:01:30" gives 90 s. Standard Seek also accepts other units, such as TRACK_NR,
                // where Target is a track number. With TRACK_NR, a Target of "3" would land at 3 s
                // into the current track.
                player.put("curpos", String.valueOf(parseTime(in.get("Target")) * 1000));
                if ("play".equals(player.get("status"))) playStartedAt = System.currentTimeMillis();
                return null;
            case "AVTransport/SetAVTransportURI":
                tracks = new ArrayList<>();
                tracks.add(new String[]{in.getOrDefault("CurrentURI", ""), title(in.get("CurrentURIMetaData")), "", ""});
                currentQueue = "";
                selectTrack(0);
                player.put("metadata", in.getOrDefault("CurrentURIMetaData", ""));
                setStatus("stop");
                return null;
            // NewPlayMode is stored in loop as given, with no check against the play modes the
            // renderer supports. A standard renderer refuses a mode it does not support. Here
            // step() wraps only when loop is "0", so a standard name such as NORMAL or REPEAT_ALL
            // makes Next and Previous fail at the queue's ends.
            case "AVTransport/SetPlayMode":
                player.put("loop", in.getOrDefault("NewPlayMode", "0"));
                return null;
            case "AVTransport/GetTransportInfo":
                out.put("CurrentTransportState", transportState());
                out.put("CurrentTransportStatus", "OK");
                out.put("CurrentSpeed", "1");
                return null;
            // RelCount and AbsCount, which standard GetPositionInfo also returns, are left out of
            // this answer.
            case "AVTransport/GetPositionInfo":
                out.put("Track", String.valueOf(Integer.parseInt(player.get("plicurr"))));
                out.put("TrackDuration", time(Long.parseLong(player.get("totlen")) / 1000));
                out.put("TrackMetaData", player.get("metadata"));
                out.put("TrackURI", player.get("uri"));
                out.put("RelTime", time(Long.parseLong(player.get("curpos")) / 1000));
                out.put("AbsTime", out.get("RelTime"));
                return null;
            // NextURI, NextURIMetaData, RecordMedium and WriteStatus, which standard GetMediaInfo
            // also returns, are left out. TrackSource is added, and it is not part of the standard
            // action.
            case "AVTransport/GetMediaInfo":
                out.put("NrTracks", player.get("plicount"));
                out.put("MediaDuration", time(Long.parseLong(player.get("totlen")) / 1000));
                out.put("CurrentURI", player.get("uri"));
                out.put("CurrentURIMetaData", player.get("metadata"));
                out.put("PlayMedium", currentQueue.isEmpty() ? "NONE" : "SONGLIST-NETWORK");
                out.put("TrackSource", player.get("source"));
                return null;
            case "AVTransport/GetInfoEx":
                action("AVTransport", "GetTransportInfo", in, out);
                action("AVTransport", "GetPositionInfo", in, out);
                action("AVTransport", "GetMediaInfo", in, out);
                out.put("LoopMode", player.get("loop"));
                out.put("CurrentVolume", player.get("vol"));
                out.put("CurrentMute", player.get("mute"));
                out.put("Title", player.get("Title"));
                out.put("Artist", player.get("Artist"));
                out.put("Album", player.get("Album"));
                out.put("QueueName", currentQueue);
                out.put("SlaveList", command("multiroom:getSlaveList"));
                return null;
            // The Channel argument that standard SetVolume carries is ignored, so every channel
            // name sets the one volume. The value is also clamped to max_volume rather than
            // refused when out of range, e.g. 150 with max 100 stores 100.
            case "RenderingControl/SetVolume":
                player.put("vol", clampVolume(in.getOrDefault("DesiredVolume", "0")));
                return null;
            case "RenderingControl/GetVolume":
                out.put("CurrentVolume", player.get("vol"));
                return null;
            case "RenderingControl/SetMute":
                // UPnP booleans also allow "yes" and "no". Here only "1" or "true" mutes, so a
                // DesiredMute of "yes" unmutes.
                player.put("mute", "1".equals(in.get("DesiredMute")) || "true".equals(in.get("DesiredMute")) ? "1" : "0");
                return null;
            case "RenderingControl/GetMute":
                out.put("CurrentMute", player.get("mute"));
                return null;
            case "RenderingControl/SetChannel":
                info.put("channel", in.getOrDefault("Channel", "0"));
                return null;
            case "RenderingControl/GetChannel":
                out.put("Channel", info.get("channel"));
                return null;
            case "RenderingControl/GetPDADeviceInfo": {
                Map<String, String> endpoint = new LinkedHashMap<>();
                endpoint.put("endpointId", uuid);
                endpoint.put("friendlyName", info.get("DeviceName"));
                endpoint.put("manufacturerName", "StandIn");
                endpoint.put("description", info.get("project"));
                out.put("GetDeviceInfo", "{\"endpoints\":[" + json(endpoint) + "]}");
                out.put("UUID", uuid);
                out.put("MacAddress", info.get("mac"));
                return null;
            }
            case "RenderingControl/SetAlarm": {
                String n = in.get("AlarmName");
                if (n == null || n.isEmpty()) return "no alarm name";
                alarms.put(n, new LinkedHashMap<>(in));
                return null;
            }
            case "RenderingControl/GetAlarm": {
                Map<String, String> al = alarms.get(in.get("AlarmName"));
                if (al == null) return "no such alarm";
                out.putAll(al);
                return null;
            }
            case "RenderingControl/GetAlarmList": {
                // AlarmN: the arguments alarm N was set with, form-encoded
                out.put("AlarmCount", String.valueOf(alarms.size()));
                int i = 1;
                for (Map<String, String> al : alarms.values()) out.put("Alarm" + i++, formEncode(al));
                return null;
            }
            case "RenderingControl/RemoveAlarm":
                return alarms.remove(in.get("AlarmName")) == null ? "no such alarm" : null;
            case "PlayQueue/CreateQueue":
            case "PlayQueue/BackUpQueue": {
                String ctx = in.getOrDefault("QueueContext", "");
                if (ctx.contains("<Login_username>")) {
                    serviceAccounts.signIn(ctx, queues);
                    return null;
                }
                String qn = tag(ctx, "ListName");
                if (qn.isEmpty()) return "no ListName";
                queues.put(qn, ctx);
                return null;
            }
            case "PlayQueue/AppendTracksInQueue": {
                String ctx = in.getOrDefault("QueueContext", "");
                String qn = tag(ctx, "ListName");
                String old = queues.get(qn);
                if (old == null) return "no such queue";
                String added = between(ctx, "<Tracks>", "</Tracks>");
                queues.put(qn, old.replace("</Tracks>", added + "</Tracks>"));
                // the tracks that play keep their addresses (those read from the list's SearchUrl too)
                if (qn.equals(currentQueue)) tracks.addAll(parseTracks(ctx));
                player.put("plicount", String.valueOf(tracks.size()));
                return null;
            }
            case "PlayQueue/RemoveTracksInQueue": {
                String qn = in.getOrDefault("QueueName", "");
                if (!qn.equals(currentQueue)) return "not the current queue";
                int from = Integer.parseInt(in.getOrDefault("RangStart", "1")) - 1;
                int to = Integer.parseInt(in.getOrDefault("RangEnd", "1"));
                for (int i = Math.min(to, tracks.size()) - 1; i >= Math.max(0, from); i--) tracks.remove(i);
                player.put("plicount", String.valueOf(tracks.size()));
                return null;
            }
            case "PlayQueue/DeleteQueue":
                return queues.remove(in.get("QueueName")) == null ? "no such queue" : null;
            case "PlayQueue/BrowseQueue": {
                String qn = in.getOrDefault("QueueName", "");
                if (qn.equals("TotalQueue")) {
                    out.put("QueueContext", serviceAccounts.totalQueue());
                    return null;
                }
                if (qn.equals("CurrentQueue")) qn = currentQueue;
                String ctx = queues.get(qn);
                if (ctx == null) return "no such queue";
                out.put("QueueContext", ctx);
                out.put("QueueName", qn);
                out.put("Index", player.get("plicurr"));
                return null;
            }
            case "PlayQueue/PlayQueueWithIndex": {
                String qn = in.getOrDefault("QueueName", "");
                String ctx = queues.get(qn);
                if (ctx == null) return "no such queue";
                currentQueue = qn;
                tracks = ServiceAccounts.pageTracks(ctx, parseTracks(ctx), serviceAccounts.token(tag(ctx, "SourceName")));
                player.put("source", tag(ctx, "SourceName"));
                int index = Integer.parseInt(in.getOrDefault("Index", "1"));
                if (tracks.isEmpty()) return "queue is empty";
                selectTrack(Math.max(0, Math.min(tracks.size() - 1, index - 1)));
                setStatus("play");
                return null;
            }
            case "PlayQueue/SetKeyMapping":
                keyMapping = in.getOrDefault("QueueContext", "");
                return null;
            case "PlayQueue/GetKeyMapping":
                out.put("QueueContext", keyMapping);
                return null;
            case "PlayQueue/PlayKeyMapping":
                String r = playPreset(Integer.parseInt(in.getOrDefault("Index", "1")));
                return "OK".equals(r) ? null : r;
            default:
                return "invalid action " + service + "/" + name;
        }
    }

    /** preset n (1-based) of the key mapping: its queue is played from its first track */
    private String playPreset(int n) {
        String block = between(keyMapping, "<Key" + n + ">", "</Key" + n + ">");
        if (block.isEmpty()) return "Failed";
        String qn = tag(block, "Name");
        String url = tag(block, "Url");
        if (queues.containsKey(qn)) {
            currentQueue = qn;
            tracks = parseTracks(queues.get(qn));
        } else {
            currentQueue = "";
            tracks = new ArrayList<>();
            tracks.add(new String[]{url, qn, "", ""});
        }
        player.put("source", tag(block, "Source"));
        if (tracks.isEmpty()) return "Failed";
        selectTrack(0);
        setStatus("play");
        return "OK";
    }

    // ------------------------------------------------------------------ play state

    private void setStatus(String status) {
        tick();
        player.put("status", status);
        playStartedAt = System.currentTimeMillis();
        if (status.equals("stop")) player.put("curpos", "0");
    }

    /** advances the position of a playing track by the time passed */
    private void tick() {
        if ("play".equals(player.get("status")) && playStartedAt > 0) {
            long now = System.currentTimeMillis();
            long pos = Long.parseLong(player.get("curpos")) + (now - playStartedAt);
            long len = Long.parseLong(player.get("totlen"));
            player.put("curpos", String.valueOf(len > 0 ? Math.min(pos, len) : pos));
            playStartedAt = now;
        }
    }

    private boolean step(int d) {
        int cur = Integer.parseInt(player.get("plicurr")) - 1;
        int n = cur + d;
        if (tracks.isEmpty()) return false;
        if (n < 0 || n >= tracks.size()) {
            if ("0".equals(player.get("loop"))) n = (n + tracks.size()) % tracks.size();
            else return false;
        }
        selectTrack(n);
        setStatus("play");
        return true;
    }

    private void selectTrack(int i) {
        String[] t = tracks.get(i);
        player.put("uri", t[0]);
        player.put("Title", t[1]);
        player.put("Artist", t[2]);
        player.put("Album", t[3]);
        player.put("curpos", "0");
        player.put("totlen", t.length > 4 && !t[4].isEmpty() ? String.valueOf(parseTime(t[4]) * 1000) : "0");
        player.put("plicount", String.valueOf(tracks.size()));
        player.put("plicurr", String.valueOf(i + 1));
        player.put("metadata", t.length > 5 ? t[5] : "");
    }

    private String transportState() {
        switch (player.get("status")) {
            case "play": return "PLAYING";
            case "pause": return "PAUSED_PLAYBACK";
            case "stop": return "STOPPED";
            default: return "NO_MEDIA_PRESENT";
        }
    }

    /** tracks of a queue context: each <TrackN> block with URL and Metadata (title, artist, album, duration inside) */
    static List<String[]> parseTracks(String ctx) {
        List<String[]> list = new ArrayList<>();
        Matcher m = Pattern.compile("<Track(\\d+)>(.*?)</Track\\1>", Pattern.DOTALL).matcher(ctx);
        while (m.find()) {
            String b = m.group(2);
            String meta = unxml(tag(b, "Metadata"));
            list.add(new String[]{unxml(tag(b, "URL")), unxml(tag(meta, "dc:title")), unxml(tag(meta, "upnp:artist")),
                    unxml(tag(meta, "upnp:album")), attr(meta, "duration"), meta});
        }
        return list;
    }

    private static String title(String meta) {
        return meta == null ? "" : unxml(tag(meta, "dc:title"));
    }

    // ------------------------------------------------------------------ helpers

    /** a web command sent to another speaker (another stand-in) at host:port */
    static String get(String address, String cmd) {
        try {
            URL u = new URL("http://" + address + "/httpapi.asp?command=" + URLEncoder.encode(cmd, "UTF-8").replace("+", "%20"));
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(3000);
            try (InputStream is = c.getInputStream()) {
                return new String(readAll(is), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            return "Failed";
        }
    }

    /** the string value of a key in a JSON object (its text, unescaped), or def when absent */
    static String jsonString(String json, String key, String def) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : def;
    }

    /** the array value of a key in a JSON object, as its JSON text, or null when absent */
    static String jsonArray(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\\[").matcher(json);
        if (!m.find()) return null;
        int depth = 0;
        boolean inString = false;
        for (int i = m.end() - 1; i < json.length(); i++) {
            char c = json.charAt(i);
            if (inString) {
                if (c == '\\') i++;
                else if (c == '"') inString = false;
            } else if (c == '"') {
                inString = true;
            } else if (c == '[') {
                depth++;
            } else if (c == ']' && --depth == 0) {
                return json.substring(m.end() - 1, i + 1);
            }
        }
        return null;
    }

    static String tag(String s, String tag) {
        return s == null ? "" : between(s, "<" + tag + ">", "</" + tag + ">");
    }

    private static String attr(String s, String name) {
        Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(s);
        return m.find() ? m.group(1) : "";
    }

    static String between(String s, String a, String b) {
        int i = s.indexOf(a);
        if (i < 0) return "";
        int j = s.indexOf(b, i + a.length());
        return j < 0 ? "" : s.substring(i + a.length(), j);
    }

    static long parseTime(String t) {
        if (t == null || t.isEmpty()) return 0;
        long s = 0;
        for (String p : t.split(":")) s = s * 60 + (long) Double.parseDouble(p);
        return s;
    }

    static String time(long sec) {
        return String.format("%d:%02d:%02d", sec / 3600, (sec / 60) % 60, sec % 60);
    }

    static String hex(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) sb.append(String.format("%02X", b));
        return sb.toString();
    }

    static String unhex(String s) {
        if (s.isEmpty() || s.length() % 2 != 0 || !s.matches("[0-9A-Fa-f]+")) return s;
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return new String(b, StandardCharsets.UTF_8);
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String unxml(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    static String json(Map<String, String> m) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> e : m.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            sb.append('"').append(esc(e.getKey())).append("\":\"").append(esc(e.getValue())).append('"');
        }
        return sb.append('}').toString();
    }

    /** one flat band's parameters as EQv2GetBand lists them */
    private static String band(String prefix, int mode, double q, int freq) {
        return "{\"param_name\":\"" + prefix + "mode\",\"value\":" + mode + "},{\"param_name\":\"" + prefix + "gain\",\"value\":0},"
                + "{\"param_name\":\"" + prefix + "q\",\"value\":" + q + "},{\"param_name\":\"" + prefix + "freq\",\"value\":" + freq + "}";
    }

    private static String esc(String s) {
        StringBuilder sb = new StringBuilder();
        for (char ch : (s == null ? "" : s).toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.toString();
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i < 0) m.put(decode(kv), "");
            else m.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
        }
        return m;
    }

    static String formEncode(Map<String, String> m) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : m.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** %XX escapes only: a '+' stays a '+' */
    static String percentDecode(String s) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '%' && i + 2 < s.length()) {
                bo.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] b = String.valueOf(ch).getBytes(StandardCharsets.UTF_8);
                bo.write(b, 0, b.length);
            }
        }
        return new String(bo.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            return s;
        }
    }

    static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = is.read(buf)) > 0) bo.write(buf, 0, n);
        return bo.toByteArray();
    }
}
