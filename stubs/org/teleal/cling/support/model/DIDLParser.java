/*
 * Replacement for the vendor UPnP library (a fork of Cling that no registry serves): only the
 * members the app calls. Devices are the speaker stand-ins (stubs/standin/speaker), reached over
 * plain HTTP on loopback instead of SSDP and SOAP.
 */
package org.teleal.cling.support.model;

import org.teleal.cling.c.a.a.z.e;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.MusicTrack;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** reads the entries of a DIDL-Lite document (a Browse result) */
public class DIDLParser {
    private static final Pattern ENTRY = Pattern.compile("<(container|item)\\b([^>]*)>(.*?)</\\1>", Pattern.DOTALL);
    private static final Pattern ATTR = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    private static final Pattern ELEMENT = Pattern.compile("<([\\w:]+)[^>]*>([^<]*)</\\1>");

    /**
     * This stub scans the text with regular expressions, so malformed or unclosed markup only
     * yields fewer or no entries, unlike Cling's DIDLParser, which reads it with an XML SAX parser
     * and throws on malformed input.
     */
    public static List<DIDLObject> parse(String didl) {
        List<DIDLObject> list = new ArrayList<>();
        Matcher m = ENTRY.matcher(didl == null ? "" : didl);
        while (m.find()) {
            boolean container = m.group(1).equals("container");
            String upnpClass = e.a(element(m.group(3), "upnp:class"));
            DIDLObject o = container ? new Container() : upnpClass.startsWith("object.item.audioItem.musicTrack") ? new MusicTrack() : new Item();
            Matcher a = ATTR.matcher(m.group(2));
            while (a.find()) {
                String name = a.group(1), value = e.a(a.group(2));
                if (name.equals("id")) o.id = value;
                else if (name.equals("parentID")) o.parentId = value;
                else o.properties.add(new DIDLObject.Property(name, value));
            }
            o.title = e.a(element(m.group(3), "dc:title"));
            o.upnpClass = upnpClass;
            if (o instanceof Item) {
                Item i = (Item) o;
                i.resource = e.a(element(m.group(3), "res"));
                i.artist = e.a(element(m.group(3), "upnp:artist"));
                i.album = e.a(element(m.group(3), "upnp:album"));
                i.albumArtUri = e.a(element(m.group(3), "upnp:albumArtURI"));
                String n = element(m.group(3), "upnp:originalTrackNumber");
                if (o instanceof MusicTrack && n.matches("\\d+")) ((MusicTrack) o).originalTrackNumber = Integer.valueOf(n);
            }
            list.add(o);
        }
        return list;
    }

    private static String element(String s, String name) {
        Matcher m = ELEMENT.matcher(s);
        while (m.find()) {
            if (m.group(1).equals(name)) return m.group(2).trim();
        }
        return "";
    }
}
