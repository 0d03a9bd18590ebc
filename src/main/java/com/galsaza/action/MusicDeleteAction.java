package com.galsaza.action;

import com.galsaza.model.AlbumInfo;
import com.galsaza.utils.AlbumQueueUtil;

import java.util.List;

/** The recently played list (AlbumQueueUtil's): how many tracks it holds, and taking one out by its play URI. */
public class MusicDeleteAction {

    public int getRecentCount() {
        return AlbumQueueUtil.getAlbumList().size();
    }

    public void deleteItem(AlbumInfo item) {
        if (item == null) return;
        List<AlbumInfo> list = AlbumQueueUtil.getAlbumList();
        for (int i = 0; i < list.size(); i++) {
            AlbumInfo track = list.get(i);
            if (track == item || (track.playUri != null && track.playUri.equals(item.playUri))) {
                list.remove(i);
                break;
            }
        }
        AlbumQueueUtil.prepareQueue(list);
    }
}
