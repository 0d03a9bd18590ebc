package com.galsaza.model.vtuner;

/** A vTuner directory: its title and the URL that lists it (without the session's mac). */
public class VTunerDirItem extends VTunerBaseItem {
    public String Title = "";
    public String UrlDir = "";

    public VTunerDirItem() {
        ItemType = "Dir";
    }
}
