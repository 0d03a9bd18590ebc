package com.galsaza.model.qobuz;

/** An entry of the Qobuz page's slide menu: its title and its icons. */
public class QobuzMenuItem {
    public String title = "";
    public int defaultIconRes;
    public int selectedIconRes;
}
