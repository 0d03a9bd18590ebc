package com.galsaza.model.multidev;

/** Posted on the EventBus when a grouped speaker's volume ("volume type") or channel ("channel type") changed. */
public class MultiDeviceEventItem {
    private final String type;

    public MultiDeviceEventItem(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
