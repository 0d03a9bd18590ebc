/*
 * Replacement for the vendor UPnP library (a fork of Cling that no registry serves): only the
 * members the app calls. Devices are the speaker stand-ins (stubs/standin/speaker), reached over
 * plain HTTP on loopback instead of SSDP and SOAP.
 */
package org.teleal.cling.support.contentdirectory.d;

import com.galsaza.model.BrowseItem;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.c_2;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.contentdirectory.ContentBrowseAccess;
import org.teleal.cling.support.model.container.Container;

import java.util.ArrayList;

/** browses all children of a container; k gets them */
public abstract class d_2 extends ActionCallback {
    private final Service service;

    public d_2(Service service, Container container) {
        super(ContentBrowseAccess.invocation(service, container, 0, 0));
        this.service = service;
    }

    @Override
    public void success(c_2 invocation) {
        k(ContentBrowseAccess.items(invocation, service));
    }

    public abstract void k(ArrayList<BrowseItem> items);
}
