package com.galsaza.model;

import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

/** A row of a media server's browse list: a folder (container) or a track (item), and the service it came from. */
public class BrowseItem {

    private final DIDLObject object;
    private final Service service;
    private final boolean container;
    private DIDLObject openedObject;
    private AlbumInfo track;

    public BrowseItem(DIDLObject object, Service service, boolean container) {
        this.object = object;
        this.service = service;
        this.container = container;
    }

    public boolean isContainer() {
        return container;
    }

    public Container getContainer() {
        return object instanceof Container ? (Container) object : null;
    }

    public Item getDidlItem() {
        return object instanceof Item ? (Item) object : null;
    }

    public DIDLObject getDidlObject() {
        return object;
    }

    public String getId() {
        return object.j();
    }

    public Service getService() {
        return service;
    }

    /** The container this row opened last, whose listing is kept; null when it was not opened. */
    public DIDLObject getOpenedObject() {
        return openedObject;
    }

    public void setOpenedObject(DIDLObject openedObject) {
        this.openedObject = openedObject;
    }

    /** Makes the row's track (its DIDL item as the app's track) before it is played. */
    public void prepareForPlay() {
        track = AlbumInfo.convertFromItem(getDidlItem());
    }

    /** The row's track as prepareForPlay made it, else made now; a queue takes its tracks from here. */
    public AlbumInfo getTrack() {
        return track != null ? track : AlbumInfo.convertFromItem(getDidlItem());
    }
}
