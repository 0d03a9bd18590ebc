package com.galsaza.view.pagesmsccontent.mymusic.usb;

import android.content.Context;

/** The entries of a USB disk sub-folder, listed as the top level's are. */
public class USBDiskDetailsAdapter extends USBDiskRootAdapter {

    public interface DetailsItemClickListener extends RootItemClickListener {
    }

    public USBDiskDetailsAdapter(Context context) {
        super(context);
    }
}
