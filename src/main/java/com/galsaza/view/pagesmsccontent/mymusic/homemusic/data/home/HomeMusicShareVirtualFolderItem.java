/*
 * Row of item type 2 for a folder entry that is not a device; both its title and its icon come
 * from the wrapped VirtualFolderItem.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.home;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.galsaza.R;

public class HomeMusicShareVirtualFolderItem extends HomeMusicShareItem<VirtualFolderItem> {
    public HomeMusicShareVirtualFolderItem(VirtualFolderItem data) {
        super(data);
    }

    @Override
    public void convert(BaseViewHolder helper, VirtualFolderItem data) {
        helper.setText(R.id.title, data.getTitle());
        helper.setImageResource(R.id.icon, data.getIconResId());
    }

    @Override
    public int getItemType() {
        return 2;
    }

    /**
     * Wraps the icon resource and title in a new VirtualFolderItem; convert reads from that data,
     * and an item built here always has it set.
     */
    public static HomeMusicShareVirtualFolderItem create(int iconResId, String title){
        return new HomeMusicShareVirtualFolderItem(new VirtualFolderItem(iconResId, title));
    }
}
