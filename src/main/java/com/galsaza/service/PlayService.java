/*
 * Sends play, queue and preset commands to a speaker. Most calls reach it through WAApplication's
 * play controller; browseQueue and loadPresets(device, …) look the speaker up in
 * DeviceServiceManager by the device's uuid. Adding or removing tracks takes two steps: browse
 * "CurrentQueue" to learn the playing queue's name, then execute a PlayQueue action that names it.
 * play creates a queue and plays it only once the speaker reports it created. Presets travel as
 * KeyList XML, written one Key element per slot by savePresets and read back by parsePresets. With
 * no speaker, calls that take a callback report an IllegalStateException, and play and playQueue
 * do nothing.
 */
package com.galsaza.service;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.callback.ServiceCallback;

import org.teleal.cling.c.a.a.n;
import org.teleal.cling.c.a.a.x.b_2;
import org.teleal.cling.c.a.a.z.e;
import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Hands music to the speaker the app drives (WAApplication.currentDevice): a source's tracks
 * as a play queue, a queue already on the speaker, tracks added to what plays; and reads and
 * writes the speaker's presets (its key mapping).
 */
public class PlayService {

    public interface QueueBrowseCallback {
        /** The queue's context (XML). */
        void onSuccess(String context);

        void onFailure(Throwable e);
    }

    public interface PresetServiceCallback {
        /** The speaker's preset slots, in order. */
        void onSuccess(List<b_2> presets);

        void onFailure(Throwable e);
    }

    /**
     * Group 1 is the key number and group 2 the body; the backreference makes the closing tag
     * carry the same number, and the lazy body with DOTALL stops at the first such close tag, even
     * across lines. For example, "<Key2><Name>x</Name></Key2>" gives "2" and "<Name>x</Name>".
     */
    private static final Pattern KEY = Pattern.compile("<Key(\\d+)>(.*?)</Key\\1>", Pattern.DOTALL);

    /** Plays the source's tracks on the speaker, from the track at index (0-based). */
    public static void play(SourceItemBase source, List<?> tracks, int index, Object... extras) {
        final DeviceService service = current();
        if (service == null) return;
        final String queueName = source.Name;
        final int start = n.index(tracks, index);
        // A null track list goes out as an empty list. playQueue runs only inside onSuccess, so
        // nothing plays if the queue could not be made.
        service.createQueue(n.a(source, tracks == null ? new ArrayList<AlbumInfo>() : tracks, index), new ServiceCallback() {
            @Override
            public void onSuccess(Map map) {
                service.playQueue(queueName, start);
            }

            @Override
            public void onFailure(Throwable throwable) {
            }
        });
    }

    /** Plays a queue the speaker already has, from the track at index (0-based). */
    public static void playQueue(String queueName, int index) {
        DeviceService service = current();
        if (service != null) service.playQueue(queueName, index);
    }

    /**
     * Fails at once with IllegalStateException when the app has no speaker to ask.
     */
    public static void getCurrentQueue(DeviceService.QueueCallback callback) {
        DeviceService service = current();
        if (service == null) {
            callback.onFailure(new IllegalStateException("no speaker"));
            return;
        }
        service.getCurrentQueue(callback);
    }

    /** As getCurrentQueue; the speaker is always asked (nothing is kept here to reuse). */
    public static void getCurrentQueue(boolean cached, DeviceService.QueueCallback callback) {
        getCurrentQueue(callback);
    }

    /** The named queue's context; "CurrentQueue" is the one playing. */
    public static void browseQueue(DeviceItem device, String queueName, final QueueBrowseCallback callback) {
        // Uses the given device rather than the current one; device must not be null, since its
        // uuid is read.
        DeviceService service = DeviceServiceManager.getInstance().getService(device.uuid);
        if (service == null) {
            callback.onFailure(new IllegalStateException("no speaker"));
            return;
        }
        service.browseQueue(queueName, new ServiceCallback() {
            @Override
            public void onSuccess(Map map) {
                // String.valueOf turns a missing QueueContext into the text "null", not null.
                callback.onSuccess(String.valueOf(map.get("QueueContext")));
            }

            @Override
            public void onFailure(Throwable throwable) {
                callback.onFailure(throwable);
            }
        });
    }

    /** Adds the track to the queue that plays. */
    public static void addTrack(final SourceItemBase source, final AlbumInfo track, int count, final ServiceCallback callback) {
        final DeviceService service = current();
        if (service == null) {
            callback.onFailure(new IllegalStateException("no speaker"));
            return;
        }
        // The playing queue's name comes from this browse, because the appended context has to
        // name that queue.
        service.browseQueue("CurrentQueue", new ServiceCallback() {
            @Override
            public void onSuccess(Map map) {
                String queueName = String.valueOf(map.get("QueueName"));
                // The track's own userID wins over the source's when it has one.
                String context = n.build(queueName, source.Source, source.SearchUrl, source.isRadio, 1,
                        track.userID != null ? track.userID : source.userID, Collections.singletonList(track));
                // The caller's callback gets the append's result, or the browse's error if
                // browsing failed.
                service.execute("PlayQueue", "AppendTracksInQueue", callback, "QueueContext", context);
            }

            @Override
            public void onFailure(Throwable throwable) {
                callback.onFailure(throwable);
            }
        });
    }

    /** The song as a cloud source's track queued under the user's account (sent as the queue's user): a copy. */
    public static AlbumInfo prepareAlbumInfo(String source, String userId, AlbumInfo song) {
        AlbumInfo track = new AlbumInfo();
        // sourceType and userID are set after parse, so they override whatever parse took from
        // song.
        track.parse(song);
        track.sourceType = source;
        track.userID = userId;
        return track;
    }

    /** Takes tracks from (1-based) to to out of the queue that plays. */
    public static void removeQueueTracks(final int from, final int to, final ServiceCallback callback) {
        final DeviceService service = current();
        if (service == null) {
            callback.onFailure(new IllegalStateException("no speaker"));
            return;
        }
        service.browseQueue("CurrentQueue", new ServiceCallback() {
            @Override
            public void onSuccess(Map map) {
                // The range goes out as decimal text; for example, from 2 to 4 sends RangStart "2"
                // and RangEnd "4".
                service.execute("PlayQueue", "RemoveTracksInQueue", callback, "QueueName", String.valueOf(map.get("QueueName")),
                        "RangStart", String.valueOf(from), "RangEnd", String.valueOf(to));
            }

            @Override
            public void onFailure(Throwable throwable) {
                callback.onFailure(throwable);
            }
        });
    }

    // ---- presets ----

    public static void loadPresets(PresetServiceCallback callback) {
        loadPresets(WAApplication.appInstance.currentDevice, callback);
    }

    public static void loadPresets(DeviceItem device, final PresetServiceCallback callback) {
        // A null device and an unknown uuid both end in the same failure.
        DeviceService service = device == null ? null : DeviceServiceManager.getInstance().getService(device.uuid);
        if (service == null) {
            callback.onFailure(new IllegalStateException("no speaker"));
            return;
        }
        // The slot count is the device's preset_key when positive, else 10; for example,
        // preset_key 6 gives 6 slots and 0 gives 10. devStatus must not be null.
        final int slots = device.devStatus.preset_key > 0 ? device.devStatus.preset_key : 10;
        service.getKeyMapping(new ServiceCallback() {
            @Override
            public void onSuccess(Map map) {
                callback.onSuccess(parsePresets(String.valueOf(map.get("QueueContext")), slots));
            }

            @Override
            public void onFailure(Throwable throwable) {
                callback.onFailure(throwable);
            }
        });
    }

    /** Saves the preset slots to the speaker; index is the (1-based) slot that changed. */
    public static void savePresets(List<b_2> presets, int index, ServiceCallback callback) {
        DeviceService service = current();
        if (service == null) {
            callback.onFailure(new IllegalStateException("no speaker"));
            return;
        }
        // KeyNum is the list size, and slots are numbered from 1, so list entry 0 is written as
        // <Key1>.
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><KeyList><ListName>KeyMapping</ListName><KeyNum>")
                .append(presets.size()).append("</KeyNum>");
        for (int i = 0; i < presets.size(); i++) {
            b_2 p = presets.get(i);
            // Radio is written as 1 or 0, which parsePresets reads back as true only for "1".
            sb.append("<Key").append(i + 1).append("><Name>").append(e.b(p.a)).append("</Name><Url>").append(e.b(p.b))
                    .append("</Url><Metadata>").append(e.b(p.d)).append("</Metadata><Source>").append(e.b(p.e_3))
                    .append("</Source><PicUrl>").append(e.b(p.c)).append("</PicUrl><Radio>").append(p.f ? 1 : 0)
                    .append("</Radio></Key").append(i + 1).append('>');
        }
        service.setKeyMapping(sb.append("</KeyList>").toString(), callback);
    }

    /**
     * Always returns exactly slots entries, with blank ones for keys the context lacks. With 10
     * slots, Key0 and Key11 are skipped, and a repeated key number overwrites the earlier one.
     */
    static List<b_2> parsePresets(String context, int slots) {
        List<b_2> presets = new ArrayList<>();
        for (int i = 0; i < slots; i++) presets.add(new b_2());
        Matcher m = KEY.matcher(context);
        while (m.find()) {
            int i = Integer.parseInt(m.group(1)) - 1;
            if (i < 0 || i >= slots) continue;
            b_2 p = presets.get(i);
            p.a = e.a(tag(m.group(2), "Name"));
            p.b = e.a(tag(m.group(2), "Url"));
            p.d = e.a(tag(m.group(2), "Metadata"));
            p.e_3 = e.a(tag(m.group(2), "Source"));
            p.c = e.a(tag(m.group(2), "PicUrl"));
            p.f = "1".equals(tag(m.group(2), "Radio"));
        }
        return presets;
    }

    /**
     * Takes the text between the first opening tag and the first closing tag. If the opening tag
     * is missing or the closing one comes first (including missing, -1), the result is "". For
     * example, tag("<Name>Jazz</Name>", "Name") has i 0 and j 10, so it returns the substring from
     * 6 to 10, "Jazz".
     */
    private static String tag(String s, String tag) {
        int i = s.indexOf("<" + tag + ">");
        int j = s.indexOf("</" + tag + ">");
        return i < 0 || j < i ? "" : s.substring(i + tag.length() + 2, j);
    }

    private static DeviceService current() {
        // Null before the application object exists; otherwise whatever the play controller is.
        return WAApplication.appInstance == null ? null : WAApplication.appInstance.getPlayController();
    }
}
