/*
 * Models one page of a paged JSON list reply and converts it into the player's LPPlayMusicList.
 * The full getLPPlayMusicList builds a TidalHeader from the caller's titles, ids, layout and path
 * plus this page's limit and total. It then maps each non-null entry into a TidalPlayItem. An
 * entry can wrap its real content in an item or playlist field; the mapping reads the outer type
 * first and takes the other fields from the wrapped object. The shorter overloads each fill in
 * defaults and delegate down a chain to the full version. ItemsBean and its nested beans mirror
 * the reply's entry shape.
 */
package com.zentalia.lpmstidal.bean;

import android.text.TextUtils;

import com.zentalia.baseui.ContentQueueHelper;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

import java.util.ArrayList;
import java.util.List;

/**
 * Field names match the reply's JSON keys, which a JSON reader fills through the setters or by
 * reflection.
 */
public class TidalPlayList {

    /**
     * Page size; it becomes the header's per-page count.
     */
    private int limit;
    /**
     * Start index of this page in the full result; the conversion below does not read it.
     */
    private int offset;
    /**
     * Size of the whole result, not of this page; it becomes the header's total track count.
     */
    private int totalNumberOfItems;
    /**
     * May be null or hold null entries; the conversion checks for both.
     */
    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    /**
     * Builds the header first, then one TidalPlayItem per non-null entry, in list order. Each
     * item's position is its index in items plus one, even when earlier entries were null and
     * skipped: entries [a, null, b] give positions 1 and 3. An empty or null items list still
     * yields a list with its header and an empty item list.
     */
    public LPPlayMusicList getLPPlayMusicList(String headTitle, String headLessTitle, String currentSearchUrl, String headId, String layoutType,String path,boolean isMyPlaylists,int headType,int itemType) {
        LPPlayMusicList list = new LPPlayMusicList();
        TidalHeader header = new TidalHeader();
        // Fixed source and media-type tags that tell the player which source and kind of list this
        // is.
        header.setMediaSource("Tidal");
        header.setMediaType("SONGLIST-NETWORK");
        header.setPerPage(limit);
        header.setHeadLessTitle(headLessTitle);
        // Without an explicit id, the title doubles as the id; the 4-argument overload always
        // relies on this by passing "".
        header.setHeadId(!TextUtils.isEmpty(headId) ? headId : headTitle);
        // The total is stored as text, so a reply without the field gives "0".
        header.setTotalTracks(String.valueOf(totalNumberOfItems));
        header.setHeadTitle(headTitle);
        header.setSearchUrl(currentSearchUrl);
        // Empty layoutType or path is dropped by the header's setters, so the header keeps the
        // reveal layout or a null path.
        header.setLayoutType(layoutType);
        header.setPath(path);
        header.setMyPlaylists(isMyPlaylists);
        header.setHeadType(headType);
        header.setItemType(itemType);

        list.setHeader(header);
        // Tags the list with the account that ContentQueueHelper reports as current when the list
        // is built.
        list.setAccount(ContentQueueHelper.getInstance().getCurrentAccount());
        List<LPPlayItem> playItems = new ArrayList<>();
        if (items!=null&&!items.isEmpty()){
            for (int i = 0; i < items.size(); i++) {
                ItemsBean tmp = items.get(i);
                // Null entries are skipped with no item added.
                if (tmp!=null){
                    TidalPlayItem item = new TidalPlayItem();
                    // Type and the video flag are read from the outer entry before unwrapping,
                    // because the wrapper carries the kind while the wrapped object carries the
                    // data.
                    item.type = tmp.getType();
                    item.itemType = itemType;
                    item.isVideo = "video".equalsIgnoreCase(tmp.getType());
                    // Use the wrapped item or playlist when present
                    if (tmp.getItem()!=null){
                        // When an entry has both, item wins over playlist. Only one level is
                        // unwrapped, so a wrapped object's own item or playlist is not followed.
                        tmp = tmp.getItem();
                    }else if (tmp.getPlaylist()!=null){
                        tmp = tmp.getPlaylist();
                    }
                    // Tracks and videos are counted together: 10 tracks and 2 videos give 12.
                    item.numberOfTracks = tmp.getNumberOfTracks()+tmp.getNumberOfVideos();
                    item.publicPlaylist = tmp.isPublicPlaylist();
                    item.uuid = tmp.getUuid();
                    // Tracks and albums carry a title and artists carry a name, so a missing or
                    // empty title falls back to name.
                    item.setTrackName(TextUtils.isEmpty(tmp.getTitle()) ? tmp.getName() : tmp.getTitle());
                    // id is a primitive int, so an entry without one gets the id "0".
                    item.setTrackId(String.valueOf(tmp.getId()));
                    item.setTrackUrl(tmp.getUrl());
                    item.currentSearchUrl = currentSearchUrl;
                    // One-based, taken from the loop index before null entries are skipped.
                    item.position = i+1;
                    item.explicit = tmp.explicit;
                    // Only an audio quality of HI_RES, in any letter case, sets the master flag;
                    // null or any other value leaves it false.
                    item.isMaster = "HI_RES".equalsIgnoreCase(tmp.getAudioQuality());

                    // The image source is chosen by the first non-empty value in this order: own
                    // cover, album cover, wide image, picture, image id. If all are empty, no
                    // image is set. Each id has its hyphens turned into path separators before the
                    // size suffix is added.
                    if (!TextUtils.isEmpty(tmp.getCover())){
                        item.setTrackImage("https://resources.tidal.com/images/"+tmp.getCover().replace("-","/")+"/320x320.jpg");
                    }else if (tmp.getAlbum()!=null&&!TextUtils.isEmpty(tmp.getAlbum().getCover())){
                        item.setTrackImage("https://resources.tidal.com/images/"+tmp.getAlbum().getCover().replace("-","/")+"/320x320.jpg");
                    }else if (!TextUtils.isEmpty(tmp.getImage())){
                        // This source is given a 480x320 size, not the square 320x320 used by the
                        // others.
                        item.setTrackImage("https://resources.tidal.com/images/"+tmp.getImage().replace("-","/")+"/480x320.jpg");
                    }else if (!TextUtils.isEmpty(tmp.getPicture())){
                        item.setTrackImage("https://resources.tidal.com/images/"+tmp.getPicture().replace("-","/")+"/320x320.jpg");
                    }else if (!TextUtils.isEmpty(tmp.getImageId())){
                        item.setTrackImage("https://resources.tidal.com/images/"+tmp.getImageId().replace("-","/")+"/320x320.jpg");
                    }

                    // A single artist field wins; otherwise the first entry of the artists list is
                    // used, and later artists are ignored. With neither, artist name and id stay
                    // unset.
                    if (tmp.getArtist()!=null){
                        item.setTrackArtist(tmp.getArtist().getName());
                        item.setArtistId(String.valueOf(tmp.getArtist().getId()));
                    }else if (tmp.getArtists()!=null&&!tmp.getArtists().isEmpty()){
                        item.setTrackArtist(tmp.getArtists().get(0).getName());
                        item.setArtistId(String.valueOf(tmp.getArtists().get(0).getId()));
                    }
                    // Copied as the reply gives it; entries without a duration give 0.
                    item.setTrackDuration(tmp.getDuration());
                    // Album name and id are set only when an album object exists, so playlists and
                    // artists leave them unset.
                    if (tmp.getAlbum()!=null){
                        item.setAlbumName(tmp.getAlbum().getTitle());
                        item.setAlbumId(String.valueOf(tmp.getAlbum().getId()));
                    }
                    // The creation time is passed on as the raw reply string, with no parsing.
                    item.setCreateTime(tmp.getCreated());
                    playItems.add(item);
                }
            }
        }
        list.setList(playItems);
        return list;
    }

    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }

    public int getTotalNumberOfItems() {
        return totalNumberOfItems;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setTotalNumberOfItems(int totalNumberOfItems) {
        this.totalNumberOfItems = totalNumberOfItems;
    }

    /**
     * Passes an empty headLessTitle and head type 0.
     */
    public LPPlayMusicList getLPPlayMusicList(String headTitle, String currentSearchUrl, String headId, String layoutType, String path, boolean isMyPlaylists, int itemType) {
        return getLPPlayMusicList(headTitle, "", currentSearchUrl, headId, layoutType, path, isMyPlaylists, 0, itemType);
    }

    /**
     * Passes an empty search url and marks the list as not the user's own playlists.
     */
    public LPPlayMusicList getLPPlayMusicList(String headTitle, String headId, String layoutType, String path, int itemType) {
        return getLPPlayMusicList(headTitle, "", headId, layoutType, path, false, itemType);
    }

    /**
     * Passes an empty headId, so the head id falls back to headTitle.
     */
    public LPPlayMusicList getLPPlayMusicList(String headTitle, String layoutType, String path, int itemType) {
        return getLPPlayMusicList(headTitle, "", layoutType, path, itemType);
    }

    /**
     * One entry of the reply, shaped to hold a track, video, album, playlist or artist; which
     * fields are filled depends on the entry kind. It can also act as a wrapper whose item or
     * playlist field holds another ItemsBean with the real data.
     */
    public static class ItemsBean {

        private AlbumBean album;
        private boolean allowStreaming;
        private ArtistBean artist;
        private List<ArtistsBean> artists;
        private List<String> audioModes;
        private String audioQuality;
        private String copyright;
        private String cover;
        private String created;
        private CreatorBean creator;
        /**
         * Fields typed Object keep whatever JSON value comes in, since their shape is not fixed
         * here.
         */
        private Object cut;
        private Object description;
        private int duration;
        private boolean editable;
        private boolean explicit;
        private int id;
        private String image;
        private String imageId;
        private String isrc;
        /**
         * Wrapped content; getLPPlayMusicList reads its fields in place of the outer entry's and
         * prefers it over playlist.
         */
        private ItemsBean item;
        private Object lastItemAddedAt;
        private String lastUpdated;
        private String name;
        private int numberOfTracks;
        private int numberOfVideos;
        private int numberOfVolumes;
        private double peak;
        private String picture;
        /**
         * Wrapped playlist, used only when item is null.
         */
        private ItemsBean playlist;
        private int popularity;
        private boolean premiumStreamingOnly;
        private List<PromotedArtistsBean> promotedArtists;
        private boolean publicPlaylist;
        private String releaseDate;
        private double replayGain;
        private Object squareImage;
        private boolean streamReady;
        private String streamStartDate;
        private String title;
        private int trackNumber;
        private String type;
        private String upc;
        private String url;
        /**
         * A playlist's string key; it is copied onto the play item beside the numeric id.
         */
        private String uuid;
        private Object version;
        private Object videoCover;
        private int volumeNumber;

        public AlbumBean getAlbum() {
            return album;
        }

        public ArtistBean getArtist() {
            return artist;
        }

        public List<ArtistsBean> getArtists() {
            return artists;
        }

        public List<String> getAudioModes() {
            return audioModes;
        }

        public String getAudioQuality() {
            return audioQuality;
        }

        public String getCopyright() {
            return copyright;
        }

        public String getCover() {
            return cover;
        }

        public String getCreated() {
            return created;
        }

        public CreatorBean getCreator() {
            return creator;
        }

        public Object getCut() {
            return cut;
        }

        public Object getDescription() {
            return description;
        }

        public int getDuration() {
            return duration;
        }

        public int getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public String getImageId() {
            return imageId;
        }

        public String getIsrc() {
            return isrc;
        }

        public ItemsBean getItem() {
            return item;
        }

        public Object getLastItemAddedAt() {
            return lastItemAddedAt;
        }

        public String getLastUpdated() {
            return lastUpdated;
        }

        public String getName() {
            return name;
        }

        public int getNumberOfTracks() {
            return numberOfTracks;
        }

        public int getNumberOfVideos() {
            return numberOfVideos;
        }

        public int getNumberOfVolumes() {
            return numberOfVolumes;
        }

        public double getPeak() {
            return peak;
        }

        public String getPicture() {
            return picture;
        }

        public ItemsBean getPlaylist() {
            return playlist;
        }

        public int getPopularity() {
            return popularity;
        }

        public List<PromotedArtistsBean> getPromotedArtists() {
            return promotedArtists;
        }

        public String getReleaseDate() {
            return releaseDate;
        }

        public double getReplayGain() {
            return replayGain;
        }

        public Object getSquareImage() {
            return squareImage;
        }

        public String getStreamStartDate() {
            return streamStartDate;
        }

        public String getTitle() {
            return title;
        }

        public int getTrackNumber() {
            return trackNumber;
        }

        public String getType() {
            return type;
        }

        public String getUpc() {
            return upc;
        }

        public String getUrl() {
            return url;
        }

        public String getUuid() {
            return uuid;
        }

        public Object getVersion() {
            return version;
        }

        public Object getVideoCover() {
            return videoCover;
        }

        public int getVolumeNumber() {
            return volumeNumber;
        }

        public boolean isAllowStreaming() {
            return allowStreaming;
        }

        public boolean isEditable() {
            return editable;
        }

        public boolean isExplicit() {
            return explicit;
        }

        public boolean isPremiumStreamingOnly() {
            return premiumStreamingOnly;
        }

        public boolean isPublicPlaylist() {
            return publicPlaylist;
        }

        public boolean isStreamReady() {
            return streamReady;
        }

        public void setAlbum(AlbumBean album) {
            this.album = album;
        }

        public void setAllowStreaming(boolean allowStreaming) {
            this.allowStreaming = allowStreaming;
        }

        public void setArtist(ArtistBean artist) {
            this.artist = artist;
        }

        public void setArtists(List<ArtistsBean> artists) {
            this.artists = artists;
        }

        public void setAudioModes(List<String> audioModes) {
            this.audioModes = audioModes;
        }

        public void setAudioQuality(String audioQuality) {
            this.audioQuality = audioQuality;
        }

        public void setCopyright(String copyright) {
            this.copyright = copyright;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setCreated(String created) {
            this.created = created;
        }

        public void setCreator(CreatorBean creator) {
            this.creator = creator;
        }

        public void setCut(Object cut) {
            this.cut = cut;
        }

        public void setDescription(Object description) {
            this.description = description;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setEditable(boolean editable) {
            this.editable = editable;
        }

        public void setExplicit(boolean explicit) {
            this.explicit = explicit;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setImageId(String imageId) {
            this.imageId = imageId;
        }

        public void setIsrc(String isrc) {
            this.isrc = isrc;
        }

        public void setItem(ItemsBean item) {
            this.item = item;
        }

        public void setLastItemAddedAt(Object lastItemAddedAt) {
            this.lastItemAddedAt = lastItemAddedAt;
        }

        public void setLastUpdated(String lastUpdated) {
            this.lastUpdated = lastUpdated;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNumberOfTracks(int numberOfTracks) {
            this.numberOfTracks = numberOfTracks;
        }

        public void setNumberOfVideos(int numberOfVideos) {
            this.numberOfVideos = numberOfVideos;
        }

        public void setNumberOfVolumes(int numberOfVolumes) {
            this.numberOfVolumes = numberOfVolumes;
        }

        public void setPeak(double peak) {
            this.peak = peak;
        }

        public void setPicture(String picture) {
            this.picture = picture;
        }

        public void setPlaylist(ItemsBean playlist) {
            this.playlist = playlist;
        }

        public void setPopularity(int popularity) {
            this.popularity = popularity;
        }

        public void setPremiumStreamingOnly(boolean premiumStreamingOnly) {
            this.premiumStreamingOnly = premiumStreamingOnly;
        }

        public void setPromotedArtists(List<PromotedArtistsBean> promotedArtists) {
            this.promotedArtists = promotedArtists;
        }

        public void setPublicPlaylist(boolean publicPlaylist) {
            this.publicPlaylist = publicPlaylist;
        }

        public void setReleaseDate(String releaseDate) {
            this.releaseDate = releaseDate;
        }

        public void setReplayGain(double replayGain) {
            this.replayGain = replayGain;
        }

        public void setSquareImage(Object squareImage) {
            this.squareImage = squareImage;
        }

        public void setStreamReady(boolean streamReady) {
            this.streamReady = streamReady;
        }

        public void setStreamStartDate(String streamStartDate) {
            this.streamStartDate = streamStartDate;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTrackNumber(int trackNumber) {
            this.trackNumber = trackNumber;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUpc(String upc) {
            this.upc = upc;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public void setVersion(Object version) {
            this.version = version;
        }

        public void setVideoCover(Object videoCover) {
            this.videoCover = videoCover;
        }

        public void setVolumeNumber(int volumeNumber) {
            this.volumeNumber = volumeNumber;
        }

        /**
         * Album reference inside an entry, giving its name, numeric id and the cover used as the
         * second image fallback.
         */
        public static class AlbumBean {
            private int id;
            private String title;
            private String cover;
            private Object videoCover;

            public String getCover() {
                return cover;
            }

            public int getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public Object getVideoCover() {
                return videoCover;
            }

            public void setCover(String cover) {
                this.cover = cover;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setVideoCover(Object videoCover) {
                this.videoCover = videoCover;
            }
        }

        /**
         * Main artist of an entry; preferred over the artists list when both exist.
         */
        public static class ArtistBean {
            private int id;
            private String name;
            private String type;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getType() {
                return type;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setType(String type) {
                this.type = type;
            }
        }

        /**
         * Element of the artists list; only the first element is used for the play item's artist.
         */
        public static class ArtistsBean {
            private int id;
            private String name;
            private String type;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getType() {
                return type;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setType(String type) {
                this.type = type;
            }
        }

        /**
         * Holds only the creator's id; the conversion above does not read it.
         */
        public static class CreatorBean {
            private int id;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }
        }

        /**
         * Artists attached to an entry in addition to its own artist fields; the conversion above
         * does not read them.
         */
        public static class PromotedArtistsBean {
            private int id;
            private String name;
            private String type;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getType() {
                return type;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setType(String type) {
                this.type = type;
            }
        }
    }
}
