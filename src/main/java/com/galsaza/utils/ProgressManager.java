package com.galsaza.utils;

import com.galsaza.model.CusDialogProgItem;

/** Keeps the progress overlay a page shows now (null once a page hides its overlay). */
public class ProgressManager {
    private static final ProgressManager INSTANCE = new ProgressManager();
    private CusDialogProgItem current;

    public static ProgressManager getInstance() {
        return INSTANCE;
    }

    public void show(CusDialogProgItem item) {
        current = item != null && item.visible ? item : null;
    }
}
