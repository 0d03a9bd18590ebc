package com.galsaza.action.group;

/** A speaker offered as a group's master: its hardware, name, how many slaves it has, and where it stands in the selection. */
class GroupCandidate {
    String hardware = "";
    String ssid = "";
    int slaveCount;
    int index;
}
