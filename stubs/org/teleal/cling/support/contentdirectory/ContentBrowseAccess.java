/*
 * Replacement for the vendor UPnP library (a fork of Cling that no registry serves): only the
 * members the app calls. Devices are the speaker stand-ins (stubs/standin/speaker), reached over
 * plain HTTP on loopback instead of SSDP and SOAP.
 */
package org.teleal.cling.support.contentdirectory;

import com.galsaza.model.BrowseItem;

import org.teleal.cling.model.action.ActionArgumentValue;
import org.teleal.cling.model.action.c_2;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.DIDLParser;
import org.teleal.cling.support.model.container.Container;

import java.util.ArrayList;

/** the Browse action of a ContentDirectory: the children of a container, one page of them */
public final class ContentBrowseAccess {
    private ContentBrowseAccess() {
    }

    public static c_2 invocation(Service service, Container container, int start, int count) {
        return new c_2(service, "Browse").setInput("ObjectID", container.j()).setInput("BrowseFlag", "BrowseDirectChildren")
                .setInput("Filter", "*").setInput("StartingIndex", start).setInput("RequestedCount", count)
                .setInput("SortCriteria", "");
    }

    public static ArrayList<BrowseItem> items(c_2 invocation, Service service) {
        ArrayList<BrowseItem> items = new ArrayList<>();
        ActionArgumentValue result = invocation.getOutput("Result");
        for (DIDLObject o : DIDLParser.parse(result == null ? "" : String.valueOf(result.getValue()))) {
            items.add(new BrowseItem(o, service, o instanceof Container));
        }
        return items;
    }
}
