package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.home;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * A row of the shared-music home list: it carries its data, names its row type and binds itself
 * into the row's views.
 */
public abstract class HomeMusicShareItem<T> implements MultiItemEntity {
    private final T data;

    public HomeMusicShareItem(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public abstract void convert(BaseViewHolder helper, T data);
}
