/*
 * Drives one speaker over UPnP and mirrors its play state into the DeviceItem's devInfoExt.
 * Commands go through execute, which finds the service by type, sets name/value inputs in pairs
 * and hands each output argument to a ServiceCallback by name. Transport commands add InstanceID 0
 * and read the state again once they succeed. The tick timer calls refreshTransportInfo every
 * second, and applyInfo copies the answer into devInfoExt unless statusHeld is set. applyInfo then
 * tells DeviceManager's listeners when the play state changed and, for the app's current speaker
 * only, sends a broadcast and an AlbumInfoManager post per changed field. Queue contexts come back
 * as XML strings that parseTracks cuts into AlbumInfo items with a regex.
 */
package com.galsaza.service;

import android.content.Intent;

import com.device.net.channel.DeviceChannel;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.albuminfo.AlbumInfoManager;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.service.callback.ServiceCallback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionArgumentValue;
import org.teleal.cling.model.action.c_2;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;

import com.galsaza.view.pagesmsccontent.mymusic.usb.USBDiskContentItem;
import com.galsaza.view.pagesmsccontent.mymusic.usb.USBQueueManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Drives one speaker over UPnP: transport (play, pause, seek, next...), volume and channel, its
 * play queues and alarms. While its tick timer runs it reads the speaker's state every second
 * into the DeviceItem's devInfoExt and tells DeviceManager's listeners when it changed.
 */
public class DeviceService {

    /**
     * Receives the queue that getCurrentQueue builds from the speaker's "CurrentQueue".
     */
    public interface QueueCallback {
        void onSuccess(SourceCurrentQueueItem queue);

        void onFailure(Throwable e);
    }

    /** The Douban account signed in on a speaker. */
    /** The entries of a USB disk folder. */
    public interface LoadCallback {
        /**
         * Gets the entries USBQueueManager lists for the folder asked for, after the disk's tracks
         * were read again.
         */
        void onSuccess(List<USBDiskContentItem> items);

        void onFailure(Throwable error);
    }

    public interface DoubanUserInfoCallback {
        void onSuccess(org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban item);

        void onFailure(Throwable e);
    }

    private static final String TAG = "DeviceService";
    /**
     * The \1 backreference makes a closing tag match only its own number, and the lazy group stops
     * at the first such tag; DOTALL lets a track span lines. For "<Track1><URL>a</URL></Track1>",
     * group 1 is "1" and group 2 is "<URL>a</URL>".
     */
    private static final Pattern TRACK = Pattern.compile("<Track(\\d+)>(.*?)</Track\\1>", Pattern.DOTALL);

    private final DeviceItem device;
    private final Device upnpDevice;
    private final ControlPoint controlPoint;
    private final DeviceChannel channel;
    /**
     * Null while no timer runs; only the synchronized startTickTimer and stopTickTimer change it.
     */
    private Timer tickTimer;
    /**
     * Volatile because the UI thread sets it while the action callbacks read it on another thread.
     */
    private volatile boolean statusHeld;

    public DeviceService(DeviceItem device, Device upnpDevice, ControlPoint controlPoint) {
        this.device = device;
        this.upnpDevice = upnpDevice;
        this.controlPoint = controlPoint;
        this.channel = new DeviceChannel(device);
    }

    public DeviceItem getDevice() {
        return device;
    }

    /** The pass-through to the speaker's MCU. */
    public DeviceChannel getChannel() {
        return channel;
    }

    // ---- transport ----

    public void play() {
        // Play requires a Speed argument as well; transport adds InstanceID in front of it.
        transport("Play", "Speed", "1");
    }

    public void pause() {
        transport("Pause");
    }

    public void stop() {
        transport("Stop");
    }

    public void next() {
        transport("Next");
    }

    public void previous() {
        transport("Previous");
    }

    /** Jumps to the position, in seconds into the track. */
    public void seek(int seconds) {
        // The local value is set first, so the position shows at once, before the speaker answers.
        device.devInfoExt.setDlnaTickTimeByLocal(seconds);
        // The target is h:mm:ss, with hours not padded. For 3725 seconds: 3725/3600 = 1,
        // (3725/60)%60 = 62%60 = 2, 3725%60 = 5, which gives "1:02:05".
        transport("Seek", "Unit", "REL_TIME", "Target", String.format("%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60));
    }

    /** 15 seconds back (not before the start). */
    public void rewind() {
        // Clamped at zero: from 10 seconds in, 10 - 15 = -5 becomes 0.
        seek((int) Math.max(0, device.devInfoExt.getDlnaTickTime() - 15));
    }

    /** 15 seconds on. */
    public void fastForward() {
        // Nothing here limits the target to the track's length.
        seek((int) (device.devInfoExt.getDlnaTickTime() + 15));
    }

    public void setPlayMode(int mode) {
        // The mode is set locally before the command, as with seek and volume.
        device.devInfoExt.setDlnaPlayModeByLocal(mode);
        transport("SetPlayMode", "NewPlayMode", String.valueOf(mode));
    }

    public void setVolume(int volume) {
        device.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
        // The callback is null, so a failure is only logged by execute.
        execute("RenderingControl", "SetVolume", null, "Channel", "Master", "DesiredVolume", String.valueOf(volume));
    }

    /** The speaker's audio channel (0 stereo, 1 left, 2 right). */
    public void setChannel(int channel) {
        device.devInfoExt.setDlnaChannel(channel);
        execute("RenderingControl", "SetChannel", null, "Channel", String.valueOf(channel));
    }

    /** A command to the speaker's automatic audio sync ("Start" or "Stop"), as a web command. */
    public void sendCommand(String command) {
        // The result callback overrides nothing, so the outcome never reaches the caller.
        com.galsaza.utils.http.DataService.getInstance(device).command("audioSyncAuto:" + command, new com.galsaza.utils.callback.ResultCallback() {
        });
    }

    // ---- play queues ----

    /** Plays the named queue from the track at index (0-based). */
    public void playQueue(String queueName, int index) {
        // The speaker counts tracks from 1, so index 0 is sent as "1".
        execute("PlayQueue", "PlayQueueWithIndex", null, "QueueName", queueName, "Index", String.valueOf(index + 1));
    }

    /** The queue's context (QueueContext) and name (QueueName); "CurrentQueue" is the one playing. */
    public void browseQueue(String queueName, ServiceCallback callback) {
        execute("PlayQueue", "BrowseQueue", callback, "QueueName", queueName);
    }

    /** Creates (or replaces) the queue the context names. */
    public void createQueue(String context, ServiceCallback callback) {
        execute("PlayQueue", "CreateQueue", callback, "QueueContext", context);
    }

    /** Keeps a copy of the queue the context names, for an alarm to play later. */
    public void makeBackupQueue(String context, ServiceCallback callback) {
        execute("PlayQueue", "BackUpQueue", callback, "QueueContext", context);
    }

    /** Sets the speaker's presets (key mapping) from their context. */
    public void setKeyMapping(String context, ServiceCallback callback) {
        execute("PlayQueue", "SetKeyMapping", callback, "QueueContext", context);
    }

    /** The speaker's presets' context (QueueContext). */
    public void getKeyMapping(ServiceCallback callback) {
        execute("PlayQueue", "GetKeyMapping", callback);
    }

    /** The speaker's sign-in to a voice service (ALEXA ...) under "Result": {"msg":"login"} or {"msg":"not login"}. */
    public void getUserInfo(String service, final ServiceCallback callback) {
        // The answer is wrapped under "Result" with toString, so callers get the same Map shape as
        // the UPnP actions give.
        com.galsaza.utils.http.DataService.getInstance(device).command("getVoiceLoginStatus:" + service, new com.galsaza.utils.callback.ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                Map<String, Object> map = new HashMap<>();
                map.put("Result", result.toString());
                callback.onSuccess(map);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    /** The speaker's presets (its key mapping context) under "Result", for the Spotify presets among them. */
    public void browseSpotifyList(final ServiceCallback callback) {
        getKeyMapping(new ServiceCallback() {
            @Override
            public void onSuccess(Map map) {
                // The key mapping's QueueContext is handed on under "Result"; the presets are not
                // filtered here.
                Map<String, Object> result = new HashMap<>();
                result.put("Result", map.get("QueueContext"));
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(Throwable throwable) {
                callback.onFailure(throwable);
            }
        });
    }

    /**
     * Sets what the speaker's voice-assistant alarms ring with: the preset (pressType "6") kept as
     * the speaker's "ActionQueue", naming the preset's source, address and name.
     */
    public static void setAlarmPreset(DeviceItem device, String pressType, org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase item,
                                      final com.galsaza.utils.callback.ResultCallback callback) {
        // A null device, or one with no DeviceService under its uuid, is reported through the
        // callback rather than thrown.
        DeviceService service = device == null ? null : DeviceServiceManager.getInstance().getService(device.uuid);
        if (service == null) {
            callback.onFailure(new IllegalStateException("no speaker"));
            return;
        }
        // Source, SearchUrl and Name each pass through org.teleal.cling.c.a.a.z.e.b before they
        // are placed between their tags; the list is named ActionQueue.
        String context = "<?xml version=\"1.0\"?><PlayList><ListName>ActionQueue</ListName><ListInfo><PressType>" + pressType
                + "</PressType><SourceName>" + org.teleal.cling.c.a.a.z.e.b(item.Source) + "</SourceName><SearchUrl>"
                + org.teleal.cling.c.a.a.z.e.b(item.SearchUrl) + "</SearchUrl><PresetName>" + org.teleal.cling.c.a.a.z.e.b(item.Name)
                + "</PresetName></ListInfo><Tracks></Tracks></PlayList>";
        service.createQueue(context, new ServiceCallback() {
            @Override
            public void onSuccess(Map map) {
                callback.onSuccess(map);
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Wrapped because ResultCallback takes an Exception while ServiceCallback gives a
                // Throwable.
                callback.onFailure(new Exception(throwable));
            }
        });
    }

    public void getCurrentQueue(final QueueCallback callback) {
        browseQueue("CurrentQueue", new ServiceCallback() {
            @Override
            public void onSuccess(Map map) {
                SourceCurrentQueueItem queue = new SourceCurrentQueueItem();
                // String.valueOf turns a missing output into the text "null"; a "null" context
                // holds no Track tags, so the track list comes back empty.
                queue.Name = String.valueOf(map.get("QueueName"));
                queue.LastPlayIndex = String.valueOf(map.get("Index"));
                queue.tracksList = parseTracks(String.valueOf(map.get("QueueContext")));
                callback.onSuccess(queue);
            }

            @Override
            public void onFailure(Throwable throwable) {
                callback.onFailure(throwable);
            }
        });
    }

    // ---- the USB disk: the speaker lists its tracks as the queue USBDiskQueue ----

    /** The top level of the speaker's USB disk. */
    public void browseUsbDiskRoot(LoadCallback callback) {
        browseUsbDisk(null, callback);
    }

    /** The entries of a USB disk folder (null: the top level), from the disk's tracks. */
    public void browseUsbDisk(final USBDiskContentItem folder, final LoadCallback callback) {
        browseQueue("USBDiskQueue", new ServiceCallback() {
            @Override
            public void onSuccess(Map map) {
                // Every browse reads the whole USBDiskQueue again and replaces USBQueueManager's
                // tracks before listing. The top level is asked for with the path "".
                USBQueueManager.getInstance().setTracks(parseTracks(String.valueOf(map.get("QueueContext"))));
                callback.onSuccess(USBQueueManager.getInstance().entriesOf(folder == null ? "" : folder.path));
            }

            @Override
            public void onFailure(Throwable throwable) {
                callback.onFailure(throwable);
            }
        });
    }

    // ---- alarms ----

    public void setAlarm(AlarmInfo alarm, ServiceCallback callback) {
        List<String> args = new ArrayList<>();
        // Flattens the alarm's arguments into alternating names and values, the form execute
        // expects. Inputs are set by name, so the map's order does not matter.
        for (Map.Entry<String, String> e : alarm.toArguments().entrySet()) {
            args.add(e.getKey());
            args.add(e.getValue());
        }
        execute("RenderingControl", "SetAlarm", callback, args.toArray(new String[0]));
    }

    public void removeAlarm(String name, ServiceCallback callback) {
        execute("RenderingControl", "RemoveAlarm", callback, "AlarmName", name);
    }

    /** The speaker's alarms, as a List of AlarmInfo under "AlarmContext". */
    public void fetchAlarms(final ServiceCallback callback) {
        execute("RenderingControl", "GetAlarmList", new ServiceCallback() {
            @Override
            public void onSuccess(Map map) {
                List<AlarmInfo> alarms = new ArrayList<>();
                // AlarmCount has to be a whole number; the alarms are then read from Alarm1 up to
                // AlarmN.
                int n = Integer.parseInt(String.valueOf(map.get("AlarmCount")));
                for (int i = 1; i <= n; i++) {
                    // Each AlarmN value is a form-encoded string of key=value pairs, which
                    // formDecode splits before AlarmInfo reads it.
                    alarms.add(AlarmInfo.fromArguments(formDecode(String.valueOf(map.get("Alarm" + i)))));
                }
                Map<String, Object> result = new HashMap<>();
                result.put("AlarmContext", alarms);
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(Throwable throwable) {
                callback.onFailure(throwable);
            }
        });
    }

    /**
     * The speaker's description for a voice-assistant account (GetDeviceInfo, JSON with its
     * endpoints), its UUID and MacAddress, as the action's output arguments.
     */
    public void getPDADeviceInfo(final ServiceCallback callback) {
        // Runs its own invocation instead of execute, so the output map keeps its
        // ActionArgumentValue entries rather than their unwrapped values.
        Service service = upnpDevice.findService("RenderingControl");
        if (service == null) {
            callback.onFailure(new IllegalStateException(device.Name + " has no RenderingControl"));
            return;
        }
        controlPoint.j(new ActionCallback(new c_2(service, "GetPDADeviceInfo")) {
            @Override
            public void success(c_2 invocation) {
                callback.onSuccess(new HashMap<>(invocation.getOutputMap()));
            }

            @Override
            public void failure(c_2 invocation, UpnpResponse operation, String defaultMsg) {
                callback.onFailure(new Exception(defaultMsg));
            }
        });
    }

    // ---- the speaker's state ----

    /** Reads the speaker's state every second until stopTickTimer. */
    public synchronized void startTickTimer() {
        // A second call while the timer runs does nothing, so each service has at most one timer.
        if (tickTimer != null) return;
        // A daemon timer, so it does not keep the process alive; its thread name carries the
        // speaker's uuid.
        tickTimer = new Timer("tick-" + device.uuid, true);
        // The first read runs at once, then one every 1000 ms.
        tickTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                refreshTransportInfo();
            }
        }, 0, 1000);
    }

    public synchronized void stopTickTimer() {
        if (tickTimer != null) {
            tickTimer.cancel();
            // Cleared so that a later startTickTimer can create a new timer.
            tickTimer = null;
        }
    }

    /** While held (the user drags the seek bar), the speaker's reports don't change devInfoExt. */
    public void holdStatus() {
        statusHeld = true;
    }

    public void releaseStatus() {
        statusHeld = false;
    }

    /** Reads the speaker's position in the track now. */
    public void refreshPositionInfo() {
        // GetInfoEx already carries the position (RelTime), so this is the full state read.
        refreshTransportInfo();
    }

    /** Reads the speaker's state now: what it plays, where, how loud. */
    public void refreshTransportInfo() {
        // A failed read is only logged by execute; the next tick simply tries again.
        execute("AVTransport", "GetInfoEx", new ServiceCallback() {
            @Override
            public void onSuccess(Map map) {
                // The hold is checked when the answer arrives, not when the read was asked for, so
                // answers still in flight are dropped too.
                if (!statusHeld) applyInfo(map);
            }

            @Override
            public void onFailure(Throwable throwable) {
            }
        }, "InstanceID", "0");
    }

    private void applyInfo(Map map) {
        DeviceInfoExt ext = device.devInfoExt;
        // A snapshot of seven fields, taken in the same order as STATUS_ACTIONS and STATUS_TYPES,
        // so index i links a field to its broadcast and its post.
        String[] was = {ext.getDlnaPlayStatus(), "" + ext.getDlnaCurrentVolume(), "" + ext.getDlnaPlayMode(),
                ext.albumInfo.title + ext.getDlnaTrackURI(), "" + ext.getDlnaTotalTime(), ext.getDlnaTrackSource(),
                ext.getDlnaPlayMedium()};
        // The position is kept apart, because only a seek-time post follows its change.
        long tick = ext.getDlnaTickTime();
        // Only these five fields decide notifyChanged; a change in position, total time, source or
        // medium alone does not notify the listeners.
        String before = ext.getDlnaPlayStatus() + ext.getDlnaCurrentVolume() + ext.getDlnaPlayMode()
                + ext.albumInfo.title + ext.getDlnaTrackURI();
        // The speaker's state, volume and loop mode are taken only when isValidate on the matching
        // timer returns true; otherwise the value already held stays.
        if (ext.mPausePlayDelayedTimer.isValidate()) ext.setDlnaPlayStatus(str(map, "CurrentTransportState"));
        if (ext.mVolumeDelayedTimer.isValidate()) ext.setDlnaCurrentVolume(num(map, "CurrentVolume"));
        if (ext.mLoopModeDelayedTimer.isValidate()) ext.setDlnaPlayMode(num(map, "LoopMode"));
        ext.setDlnaPlayMedium(str(map, "PlayMedium"));
        ext.setDlnaTrackSource(str(map, "TrackSource"));
        ext.setDlnaTrackURI(str(map, "TrackURI"));
        ext.setDlnaTrackMetaData(str(map, "TrackMetaData"));
        // RelTime and TrackDuration come as h:mm:ss text and are turned into seconds by seconds().
        ext.setDlnaTickTime(seconds(str(map, "RelTime")));
        ext.setDlnaTotalTime(seconds(str(map, "TrackDuration")));
        // A field missing from the answer becomes "" through str.
        ext.albumInfo.title = str(map, "Title");
        ext.albumInfo.artist = str(map, "Artist");
        ext.albumInfo.album = str(map, "Album");
        ext.albumInfo.playUri = ext.getDlnaTrackURI();
        ext.albumInfo.sourceType = ext.getDlnaTrackSource();
        String after = ext.getDlnaPlayStatus() + ext.getDlnaCurrentVolume() + ext.getDlnaPlayMode()
                + ext.albumInfo.title + ext.getDlnaTrackURI();
        // The listeners run on the action callback's thread.
        if (!before.equals(after)) DeviceManager.getInstance().notifyChanged();
        // Compared by identity: another DeviceItem with the same uuid does not count as the
        // current speaker.
        if (WAApplication.appInstance == null || WAApplication.appInstance.currentDevice != device) return;
        // The play views and the mini-bar listen for these: what changed on the current speaker.
        String[] now = {ext.getDlnaPlayStatus(), "" + ext.getDlnaCurrentVolume(), "" + ext.getDlnaPlayMode(),
                ext.albumInfo.title + ext.getDlnaTrackURI(), "" + ext.getDlnaTotalTime(), ext.getDlnaTrackSource(),
                ext.getDlnaPlayMedium()};
        for (int i = 0; i < now.length; i++) {
            // String.valueOf makes null entries comparable: a null before and "" now count as a
            // change.
            if (!String.valueOf(now[i]).equals(String.valueOf(was[i]))) {
                // The action strings, trailing spaces included, must match exactly what the
                // receivers register.
                WAApplication.appInstance.sendBroadcast(new Intent(STATUS_ACTIONS[i]));
                // The notification, the lock screen and the play views observe the same changes.
                if (STATUS_TYPES[i] != null) AlbumInfoManager.getInstance().post(STATUS_TYPES[i], device);
            }
        }
        // Sent on every answer for the current speaker, whether anything changed or not.
        WAApplication.appInstance.sendBroadcast(new Intent("tick time update "));
        // A total-time change (index 4) also posts TYPE_UPDATE_SEEKTIME through the loop above, so
        // one answer can post it twice.
        if (ext.getDlnaTickTime() != tick) AlbumInfoManager.getInstance().post(MessageAlbumType.TYPE_UPDATE_SEEKTIME, device);
    }

    /**
     * Runs parallel to was and now; a change at index i sends STATUS_ACTIONS[i].
     */
    private static final String[] STATUS_ACTIONS = {"play status update", "volume update ", "play mode update ",
            "album info update ", "total time update ", "tracksource update ", "play medium update "};
    /**
     * A null entry means that field's change is broadcast only, with no AlbumInfoManager post.
     */
    private static final MessageAlbumType[] STATUS_TYPES = {MessageAlbumType.TYPE_UPDATE_PLAYSTATUS,
            MessageAlbumType.TYPE_UPDATE_VOLUME, null, MessageAlbumType.TYPE_UPDATE_ALBUMINFO, MessageAlbumType.TYPE_UPDATE_SEEKTIME, null, null};

    // ---- helpers ----

    private void transport(String action, String... args) {
        // InstanceID 0 goes in front of the caller's pairs: pause sends ["InstanceID","0"], seek
        // sends six strings.
        String[] all = new String[args.length + 2];
        all[0] = "InstanceID";
        all[1] = "0";
        System.arraycopy(args, 0, all, 2, args.length);
        execute("AVTransport", action, new ServiceCallback() {
            @Override
            public void onSuccess(Map map) {
                // A successful command is followed by an immediate read, so the views need not
                // wait for the next tick.
                refreshTransportInfo();
            }

            @Override
            public void onFailure(Throwable throwable) {
            }
        }, all);
    }

    /** Runs the action; its output arguments go to the callback by name. */
    void execute(String serviceType, final String action, final ServiceCallback callback, String... args) {
        Service service = upnpDevice.findService(serviceType);
        if (service == null) {
            // A null callback means a missing service goes unreported.
            if (callback != null) callback.onFailure(new IllegalStateException(device.Name + " has no " + serviceType));
            return;
        }
        c_2 invocation = new c_2(service, action);
        // Only whole pairs are set: with three strings, the third has no value and is skipped.
        for (int i = 0; i + 1 < args.length; i += 2) invocation.setInput(args[i], args[i + 1]);
        controlPoint.j(new ActionCallback(invocation) {
            @Override
            public void success(c_2 invocation) {
                // Without a callback the outputs are dropped.
                if (callback == null) return;
                Map<String, Object> out = new HashMap<>();
                for (Map.Entry<String, ActionArgumentValue> e : invocation.getOutputMap().entrySet()) {
                    // Each ActionArgumentValue is unwrapped to its plain value.
                    out.put(e.getKey(), e.getValue().getValue());
                }
                callback.onSuccess(out);
            }

            @Override
            public void failure(c_2 invocation, UpnpResponse operation, String defaultMsg) {
                // Every failure is logged, even when no callback waits for it.
                AppLogger.log(TAG, device.Name + " " + action + " failed: " + defaultMsg);
                if (callback != null) callback.onFailure(new Exception(defaultMsg));
            }
        });
    }

    /** The tracks of a queue context. */
    static List<AlbumInfo> parseTracks(String context) {
        List<AlbumInfo> tracks = new ArrayList<>();
        Matcher m = TRACK.matcher(context);
        // SourceName is read once from the whole context and given to every track.
        String source = unescape(tag(context, "SourceName"));
        while (m.find()) {
            // A track's metadata is unescaped before its dc: and upnp: tags are read from it.
            String meta = unescape(tag(m.group(2), "Metadata"));
            AlbumInfo t = new AlbumInfo();
            t.playUri = unescape(tag(m.group(2), "URL"));
            String id = unescape(tag(m.group(2), "Id"));
            // A numeric Id such as "12" gives 12; an empty or non-numeric Id gives 0.
            t.song_id = id.matches("\\d+") ? Long.parseLong(id) : 0;
            t.title = unescape(tag(meta, "dc:title"));
            t.artist = unescape(tag(meta, "upnp:artist"));
            t.album = unescape(tag(meta, "upnp:album"));
            t.albumArtURI = unescape(tag(meta, "upnp:albumArtURI"));
            t.source = source;
            tracks.add(t);
        }
        return tracks;
    }

    private static String tag(String s, String tag) {
        int i = s.indexOf("<" + tag + ">");
        int j = s.indexOf("</" + tag + ">");
        // Uses the first opening and the first closing tag; if either is missing or the closing
        // one comes first, the result is "". For "URL" in "<URL>x</URL>": i = 0, the text starts
        // at 0 + 3 + 2 = 5, j = 6, which gives "x".
        return i < 0 || j < i ? "" : s.substring(i + tag.length() + 2, j);
    }

    private static String unescape(String s) {
        return org.teleal.cling.c.a.a.z.e.a(s);
    }

    private static Map<String, String> formDecode(String s) {
        Map<String, String> m = new HashMap<>();
        // Pieces with no '=' or an empty name are skipped. A piece is split at its first '=', so
        // "a=b=c" maps a to "b=c", and a later duplicate key overwrites an earlier one.
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i <= 0) continue;
            try {
                m.put(java.net.URLDecoder.decode(kv.substring(0, i), "UTF-8"), java.net.URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                // Every Java platform has to support UTF-8, so this line is not expected to run.
                throw new IllegalStateException(e);
            }
        }
        return m;
    }

    private static String str(Map map, String key) {
        Object v = map.get(key);
        // A missing key gives "", never null.
        return v == null ? "" : String.valueOf(v);
    }

    private static int num(Map map, String key) {
        try {
            // Surrounding spaces are trimmed; empty or non-numeric text gives 0.
            return Integer.parseInt(str(map, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long seconds(String time) {
        long s = 0;
        try {
            // Each part multiplies the running total by 60 before it is added: "0:03:25" gives 0,
            // then 3, then 3*60 + 25 = 205. A fraction such as "25.500" is cut to 25, and "" or
            // text that is not a number gives 0.
            for (String p : time.split(":")) s = s * 60 + (long) Double.parseDouble(p);
        } catch (NumberFormatException e) {
            return 0;
        }
        return s;
    }
}
