package com.galsaza.model.multidev;

/** Posted on the EventBus when a group's members changed: the group volume dialog rebuilds its rows. */
public class GroupVolumeEventItem {
}
