/*
 * Replacement for the vendor UPnP library (a fork of Cling that no registry serves): only the
 * members the app calls. Devices are the speaker stand-ins (stubs/standin/speaker), reached over
 * plain HTTP on loopback instead of SSDP and SOAP.
 */
package org.teleal.cling.support.model;

import java.util.ArrayList;
import java.util.List;

/** an entry of a media server's content directory (DIDL-Lite): its id, parent, title, class and other properties */
public class DIDLObject {

    /** one property of an entry, by name (e.g. "childCount") */
    public static class Property {
        private final String name;
        private final Object value;

        public Property(String name, Object value) {
            this.name = name;
            this.value = value;
        }

        /** the name */
        public String b() {
            return name;
        }

        /** the value */
        public Object c() {
            return value;
        }
    }

    protected String id = "";
    protected String parentId = "";
    protected String title = "";
    protected String upnpClass = "";
    protected final List<Property> properties = new ArrayList<>();

    /** the id */
    public String j() {
        return id;
    }

    /** sets the id */
    public void u(String id) {
        this.id = id;
    }

    /** sets the title */
    public void x(String title) {
        this.title = title;
    }

    /** the title */
    public String o() {
        return title;
    }

    /** the upnp:class, e.g. "object.container.album.musicAlbum" */
    public String getUpnpClass() {
        return upnpClass;
    }

    /** the other properties */
    public List<Property> k() {
        return properties;
    }
}
