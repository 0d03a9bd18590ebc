/*
 * Replacement for the vendor UPnP library (a fork of Cling that no registry serves): only the
 * members the app calls. Devices are the speaker stand-ins (stubs/standin/speaker), reached over
 * plain HTTP on loopback instead of SSDP and SOAP.
 */
package org.teleal.cling.support.playqueue.callback.spotify;

import org.teleal.cling.c.a.a.z.e;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** reads a speaker's presets (KeyN entries of its key mapping) that play Spotify */
public class a {
    private static final Pattern KEY = Pattern.compile("<Key(\\d+)>(.*?)</Key\\1>", Pattern.DOTALL);

    public static b_2 a(String keyMapping) {
        b_2 presets = new b_2();
        Matcher m = KEY.matcher(keyMapping == null ? "" : keyMapping);
        while (m.find()) {
            String source = e.a(tag(m.group(2), "Source"));
            if (!source.toUpperCase().contains("SPOTIFY")) continue;
            PresetItemSpotify p = new PresetItemSpotify();
            p.Name = p.PresetName = e.a(tag(m.group(2), "Name"));
            p.Source = source;
            p.SearchUrl = e.a(tag(m.group(2), "Url"));
            p.PicUrl = e.a(tag(m.group(2), "PicUrl"));
            presets.a.add(p);
        }
        return presets;
    }

    private static String tag(String s, String tag) {
        int i = s.indexOf("<" + tag + ">");
        int j = s.indexOf("</" + tag + ">");
        return i < 0 || j < i ? "" : s.substring(i + tag.length() + 2, j);
    }
}
