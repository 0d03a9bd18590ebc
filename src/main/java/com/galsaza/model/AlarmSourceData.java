package com.galsaza.model;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import java.io.Serializable;
import java.util.List;

/** Music a source page picked for an alarm: the source (its queue) and the tracks in it. */
public class AlarmSourceData implements Serializable {
    public SourceItemBase sourceItem;
    public List itemList;

    public AlarmSourceData(SourceItemBase sourceItem, List itemList) {
        this.sourceItem = sourceItem;
        this.itemList = itemList;
    }
}
