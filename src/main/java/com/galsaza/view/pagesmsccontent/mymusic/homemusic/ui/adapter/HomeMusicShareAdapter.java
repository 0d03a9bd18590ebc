/*
 * Multi-type adapter for the shared-music home list: it picks a layout from each item's type and
 * lets the item bind itself.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.home.HomeMusicShareItem;

public class HomeMusicShareAdapter extends BaseMultiItemQuickAdapter<HomeMusicShareItem, BaseViewHolder> {

    public HomeMusicShareAdapter() {
        registerItemTypes();
    }

    private void registerItemTypes() {
        // Types 0, 1 and 2 match getItemType of the header, device and virtual-folder items.
        addItemType(0, R.layout.item_home_music_share_header);
        addItemType(1, R.layout.item_home_music_share_device);
        addItemType(2, R.layout.item_home_music_share_virtual_folder);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeMusicShareItem item) {
        // Each item binds its own data, so a new row type needs both a layout registered here and
        // its own item class.
        item.convert(helper, item.getData());
    }
}
