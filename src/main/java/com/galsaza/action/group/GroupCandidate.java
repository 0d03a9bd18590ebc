package com.galsaza.action.group;

/** One checked speaker weighed as a group's master: its hardware, name, slaves and list place. */
class GroupCandidate {
    String hardware;
    String ssid;
    int slaveCount;
    int index;
}
