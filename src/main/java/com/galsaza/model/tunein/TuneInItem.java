package com.galsaza.model.tunein;

import java.util.ArrayList;
import java.util.List;

/**
 * One outline of the TuneIn directory: a link to another level ("link"), a station ("audio"), or
 * a section holding its children. icon names a drawable of the app; image is a cover URL.
 */
public class TuneInItem {
    public String title;
    public String url;
    public String type;
    public String key;
    public String icon;
    public String image;
    public String subtext;
    public List<TuneInItem> children = new ArrayList<TuneInItem>();
}
