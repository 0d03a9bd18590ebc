/*
 * Replacement for the vendor UPnP library (a fork of Cling that no registry serves): only the
 * members the app calls. Devices are the speaker stand-ins (stubs/standin/speaker), reached over
 * plain HTTP on loopback instead of SSDP and SOAP.
 */
package org.teleal.cling.support.contentdirectory.b;

import com.galsaza.model.BrowseItem;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.c_2;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.contentdirectory.ContentBrowseAccess;
import org.teleal.cling.support.model.container.Container;

import java.util.ArrayList;

/** browses one page (count entries from start) of a container's children; a(items) gets them, a(invocation, ...) a failure */
public abstract class b_2 extends ActionCallback {
    private final Service service;

    public b_2(Service service, int start, int count, Container container) {
        super(ContentBrowseAccess.invocation(service, container, start, count));
        this.service = service;
    }

    @Override
    public void success(c_2 invocation) {
        a(ContentBrowseAccess.items(invocation, service));
    }

    @Override
    public void failure(c_2 invocation, UpnpResponse operation, String defaultMsg) {
        a(invocation, operation, defaultMsg);
    }

    public abstract void a(ArrayList<BrowseItem> items);

    public void a(c_2 invocation, UpnpResponse operation, String defaultMsg) {
    }
}
