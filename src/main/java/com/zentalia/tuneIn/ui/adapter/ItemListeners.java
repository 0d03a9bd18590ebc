/*
 * Holds one browse tap listener. The field is package-private, so adapters in this package read it
 * directly while other code can only set it.
 */
package com.zentalia.tuneIn.ui.adapter;

import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack.ItemsBean;

/** The tap listeners an adapter hands its rows. */
public class ItemListeners {
    public interface OnBrowseItemClickListener {
        void onItemClick(ItemsBean.ChildrenBean childrenBean);
    }

    OnBrowseItemClickListener itemClick;

    public void setOnItemClickListener(OnBrowseItemClickListener l) {
        itemClick = l;
    }
}
