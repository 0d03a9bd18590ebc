package com.galsaza.model.rightfrag_obervable;

/** The device list hears which speaker (uuid) changed. */
public class MessageDataItem {
    public String strDevUUID = "";
}
