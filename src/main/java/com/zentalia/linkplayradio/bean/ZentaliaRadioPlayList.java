/*
 * Response body of a radio list request: a code, a message and a request id, plus result groups
 * that each pair a header type with its items. getLPPlayMusicList turns the groups into the
 * player's list model, one LPPlayMusicList per group, and copies each item's title, id, url and
 * cover into an LPPlayItem. The nested classes are plain Serializable holders read and written
 * through getters and setters.
 */
package com.zentalia.linkplayradio.bean;

import com.musicsource.radio.RadioManager;
import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ZentaliaRadioPlayList implements Serializable {

    public int getCode() {
        return code;
    }

    public List<LPPlayMusicList> getLPPlayMusicList() {
        // A null or empty result yields an empty list, never null.
        List<LPPlayMusicList> lpPlayMusicLists = new ArrayList<>();
        if (result != null && !result.isEmpty()) {
            for (ResultBean resultBean : result) {
                LPPlayMusicList lpPlayMusicList = new LPPlayMusicList();
                LPPlayHeader lpPlayHeader = new LPPlayHeader();
                // Every group gets the same fixed source and media type, and headerType serves as
                // both the header id and the header title.
                lpPlayHeader.setMediaSource("Zentalia Radio");
                lpPlayHeader.setMediaType("RADIO-NETWORK");
                lpPlayHeader.setHeadId(resultBean.headerType);
                // Counts every entry of items, null ones included, and stores the count as text.
                // For example, items [a, null, b] gives "3", while the loop below builds two play
                // items.
                lpPlayHeader.setTotalTracks((resultBean.items == null ? 0 : resultBean.items.size()) + "");
                lpPlayHeader.setHeadTitle(resultBean.headerType);
                lpPlayMusicList.setHeader(lpPlayHeader);
                // Each list takes whatever account RadioManager holds at the time of this call.
                lpPlayMusicList.setAccount(RadioManager.getInstance().getAccount());
                List<LPPlayItem> lpPlayItems = new ArrayList<>();
                if (resultBean.items != null && !resultBean.items.isEmpty()) {
                    for (ZentaliaRadioPlayList.ResultBean.ItemsBean itemsBean : resultBean.items) {
                        if (itemsBean == null) continue;
                        LPPlayItem lpPlayItem = new LPPlayItem();
                        lpPlayItem.setTrackName(itemsBean.getTitle());
                        // The int id is turned into text, so id 42 becomes "42". mediaType is not
                        // copied into the play item.
                        lpPlayItem.setTrackId(itemsBean.getId() + "");
                        lpPlayItem.setTrackUrl(itemsBean.getUrl());
                        lpPlayItem.setTrackImage(itemsBean.getCover());
                        lpPlayItems.add(lpPlayItem);
                    }
                }
                // A group whose items are null or empty still appears in the output, with an empty
                // list.
                lpPlayMusicList.setList(lpPlayItems);
                lpPlayMusicLists.add(lpPlayMusicList);
            }
        }
        return lpPlayMusicLists;
    }

    public String getMessage() {
        return message;
    }

    public String getRequestId() {
        return requestId;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    /**
     * result may be null, and getLPPlayMusicList allows for that.
     */
    private int code;
    private String message;
    private String requestId;
    private List<ResultBean> result;

    public static class ResultBean implements Serializable {

        private String headerType;
        private List<ItemsBean> items;

        public String getHeaderType() {
            return headerType;
        }

        public List<ItemsBean> getItems() {
            return items;
        }

        public void setHeaderType(String headerType) {
            this.headerType = headerType;
        }

        public void setItems(List<ItemsBean> items) {
            this.items = items;
        }

        /**
         * One playable entry of a group. getLPPlayMusicList reads every field here except
         * mediaType.
         */
        public static class ItemsBean implements Serializable {

            private int id;
            private String title;
            private String url;
            private String cover;
            private String mediaType;

            public String getCover() {
                return cover;
            }

            public int getId() {
                return id;
            }

            public String getMediaType() {
                return mediaType;
            }

            public String getTitle() {
                return title;
            }

            public String getUrl() {
                return url;
            }

            public void setCover(String cover) {
                this.cover = cover;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setMediaType(String mediaType) {
                this.mediaType = mediaType;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }
}
