/*
 * Header row of item type 0 whose data is the title string itself; convert puts that string
 * straight into R.id.title.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.home;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.galsaza.R;

public class HomeMusicShareHeaderItem extends HomeMusicShareItem<String> {
    public HomeMusicShareHeaderItem(String data) {
        super(data);
    }

    @Override
    public void convert(BaseViewHolder helper, String title) {
        helper.setText(R.id.title, title);
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
