/*
 * Represents one UPnP media server device as a row of item type 1 in the shared-music list;
 * convert writes its title into R.id.title.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.home;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.galsaza.R;

import org.teleal.cling.model.meta.Device;

public class HomeMusicShareDeviceItem extends HomeMusicShareItem<Device> {
    public HomeMusicShareDeviceItem(Device data) {
        super(data);
    }

    @Override
    public void convert(BaseViewHolder helper, Device device) {
        helper.setText(R.id.title, getTitle(device));
    }

    @Override
    public int getItemType() {
        return 1;
    }

    /**
     * Reads the name through device.j().d() and returns an empty string when the device or j() is
     * null, so a missing device gives an empty title rather than an exception.
     */
    private String getTitle(Device device) {
        if (device == null) return "";

        if (device.j() == null) return "";

        return device.j().d();
    }
}
