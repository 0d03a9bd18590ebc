/*
 * Replacement for the vendor UPnP library (a fork of Cling that no registry serves): only the
 * members the app calls. Devices are the speaker stand-ins (stubs/standin/speaker), reached over
 * plain HTTP on loopback instead of SSDP and SOAP.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.total;

import java.util.ArrayList;
import java.util.List;

/** the sources a speaker lists */
public class b_2 {
    public List<SourceItemBase> a = new ArrayList<>();

    /** the sources of one service (by Source, e.g. "Pandora") */
    public List<SourceItemBase> a(String source) {
        List<SourceItemBase> list = new ArrayList<>();
        for (SourceItemBase s : a) {
            if (source.equalsIgnoreCase(s.Source)) list.add(s);
        }
        return list;
    }
}
