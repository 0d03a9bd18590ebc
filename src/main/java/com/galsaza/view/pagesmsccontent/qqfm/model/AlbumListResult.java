/*
 * Holds a QQ FM album list answer: album_list holds AlbumListBean entries, each giving its id,
 * name and cover through getters.
 */
package com.galsaza.view.pagesmsccontent.qqfm.model;

import java.util.List;

/** QQ FM's answer to an album list request. */
public class AlbumListResult {
    public List<AlbumListBean> album_list;

    public static class AlbumListBean extends QQFMBaseItem {
        private String album_id;
        private String album_name;
        private String album_cover;

        public String getAlbum_id() {
            return album_id;
        }

        public String getAlbum_name() {
            return album_name;
        }

        public String getAlbum_cover() {
            return album_cover;
        }
    }
}
