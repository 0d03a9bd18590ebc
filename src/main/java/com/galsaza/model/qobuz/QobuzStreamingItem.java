package com.galsaza.model.qobuz;

/** A streaming quality choice: its name, icon, whether it is chosen and whether the account allows it. */
public class QobuzStreamingItem {
    public String name = "";
    public int icon_id;
    public boolean bChecked;
    public boolean enable;
}
