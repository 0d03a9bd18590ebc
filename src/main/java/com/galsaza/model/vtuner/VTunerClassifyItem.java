package com.galsaza.model.vtuner;

import java.util.ArrayList;
import java.util.List;

/** A directory whose rows are already known (mCurrList), shown under strClassifyName. */
public class VTunerClassifyItem extends VTunerBaseItem {
    public String strClassifyName = "";
    public List<VTunerBaseItem> mCurrList = new ArrayList<>();

    public VTunerClassifyItem() {
        ItemType = "Dir";
    }
}
