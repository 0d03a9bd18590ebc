package com.galsaza.model.vtuner;

/** One row of a vTuner list: ItemType is "Dir" (a directory) or "Station". */
public class VTunerBaseItem {
    public String ItemType = "";
}
