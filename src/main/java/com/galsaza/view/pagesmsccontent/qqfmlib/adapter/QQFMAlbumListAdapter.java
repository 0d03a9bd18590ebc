/*
 * Shows QQ FM albums in a QQFMListAdapter. setItems copies the given list, and a null list gives
 * an empty one; nameOf gives each row its album name.
 */
package com.galsaza.view.pagesmsccontent.qqfmlib.adapter;

import android.content.Context;

import com.galsaza.view.pagesmsccontent.qqfm.model.AlbumListResult;
import com.galsaza.view.pagesmsccontent.qqfm.model.QQFMBaseItem;

import java.util.ArrayList;
import java.util.List;

/** The albums of a QQ FM category. */
public class QQFMAlbumListAdapter extends QQFMListAdapter<QQFMBaseItem> {
    public QQFMAlbumListAdapter(Context context) {
        super(context);
    }

    public void setItems(List<? extends QQFMBaseItem> list) {
        items = list == null ? new ArrayList<QQFMBaseItem>() : new ArrayList<QQFMBaseItem>(list);
    }

    @Override
    protected String nameOf(QQFMBaseItem item) {
        // Every item is assumed to be an AlbumListBean.
        return ((AlbumListResult.AlbumListBean) item).getAlbum_name();
    }
}
