package com.galsaza.view.pagesmsccontent.qqfm.model;

import java.util.List;

/** QQ FM's answer to a show list request: the album's shows and their play addresses. */
public class AlbumShowListResult {
    public List<ShowListBean> show_list;

    public static class ShowListBean extends QQFMBaseItem {
        private String show_id;
        private String show_name;
        private PlayUrl play_url;

        public String getShow_name() {
            return show_name;
        }

        public PlayUrl getPlay_url() {
            return play_url;
        }
    }

    /** A show's address in each quality. */
    public static class PlayUrl {
        private String low;
        private String medium;
        private String high;

        public String getMedium() {
            return medium;
        }
    }
}
