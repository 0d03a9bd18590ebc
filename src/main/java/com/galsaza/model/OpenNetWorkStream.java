package com.galsaza.model;

import java.io.Serializable;

/** A stream URL the user opened, with the title it was played under. */
public class OpenNetWorkStream implements Serializable {
    public String title = "";
    public String url = "";
}
