package com.galsaza.model;

/**
 * The network a group's master is on, as a speaker joining it needs it: the password and the
 * security mode.
 */
public class GetNetWorkItems {
    public String pwd = "";
    public String secureMode = "";
}
