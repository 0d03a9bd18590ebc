/*
 * Replacement for the vendor UPnP library (a fork of Cling that no registry serves): only the
 * members the app calls. Devices are the speaker stand-ins (stubs/standin/speaker), reached over
 * plain HTTP on loopback instead of SSDP and SOAP.
 */
package org.teleal.cling.support.playqueue.callback.model;

import java.io.Serializable;

/** A cloud queue context: a queue described by its source's search URL rather than by tracks. */
public class a implements Serializable {
    /** queue name */
    public String a = "";
    /** source name */
    public String b = "";
    /** search URL */
    public String c = "";
    /** quality asked for */
    public String d = "";
    /** the track to start at, 1-based */
    public int f = 1;
    /** whether the source is a radio */
    public boolean m;
    /** account user name */
    public String n = "";
    /** login user name */
    public String p = "";
    /** the title the queue replaces */
    public String replacedTitle = "";
    public int searchPage;
    public int pageCount;

    public a() {
    }

    public a(String queueName, String source, String searchUrl) {
        this.a = queueName;
        this.b = source;
        this.c = searchUrl;
    }

    /** the title of what the queue replaces (a preset's old title) */
    public void b(String title) {
        this.replacedTitle = title;
    }

    /** the page of the source's results the queue starts from, and how many pages there are */
    public void c(int page, int count) {
        this.searchPage = page;
        this.pageCount = count;
    }
}
