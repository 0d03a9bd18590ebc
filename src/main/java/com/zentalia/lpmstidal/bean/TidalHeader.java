/*
 * Holds the heading data for one browsable section of streaming-service results: its title, its
 * layout style, its image, a path under the service's v1 API, and flags for which kind of list it
 * heads. The inherited head title falls back to the local name when it is empty. The image is
 * stored either as a hyphenated image id, which is expanded into a sized image address on read, or
 * as any other object, which is passed through unchanged. The path and layout setters ignore empty
 * input, so an earlier value or the default survives. Copies are made by serializing to JSON and
 * reading back.
 */
package com.zentalia.lpmstidal.bean;

import android.text.TextUtils;

import com.musicsdk.common.util.JsonConverter;
import com.zentalia.lpmdpkit.bean.LPPlayHeader;

public class TidalHeader extends LPPlayHeader implements Cloneable {
    private String path;
    private boolean isHomeData;
    private String name;
    /**
     * Starts as the reveal layout and stays so unless setLayoutType gets a non-empty value.
     */
    private String layoutType = TidalLayoutType.REVEAL;
    /**
     * Either a string image id, which getImage turns into an address, or another object, which
     * getImage returns unchanged.
     */
    private Object image;
    private boolean isMyPlaylists;
    private boolean isSearchData;
    private boolean isAddToPlaylists;
    private String headLessTitle;
    private String artistBio;
    private String itemsIds;
    private TidalPlayItem fatherPlayItem;
    private int itemType;
    private boolean hasPlaylists;
    private boolean hasArtists;
    private boolean hasTracks;
    private boolean hasAlbums;

    public String getArtistBio() {
        return artistBio;
    }

    /**
     * Appends the stored path to the API base; the path is whatever setPath last kept, since empty
     * values are dropped.
     */
    public String getCurrentUrl(){
        return "https://api.tidal.com/v1/" + path;
    }

    public TidalPlayItem getFatherPlayItem() {
        return fatherPlayItem;
    }

    public String getHeadLessTitle() {
        return headLessTitle;
    }

    @Override
    public String getHeadTitle() {
        // An empty inherited title falls back to name, and a missing name gives "" rather than
        // null, so callers always get a string.
        if (TextUtils.isEmpty(super.getHeadTitle())){
            return TextUtils.isEmpty(name) ? "" : name;
        }
        return super.getHeadTitle();
    }

    public Object getImage() {
        // Uses the default 320x320 size.
        return getImage(320,320);
    }

    public int getItemType() {
        return itemType;
    }

    public String getItemsIds() {
        return itemsIds;
    }

    public String getLayoutType() {
        return layoutType;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isAddToPlaylists() {
        return isAddToPlaylists;
    }

    public boolean isHasAlbums() {
        return hasAlbums;
    }

    public boolean isHasArtists() {
        return hasArtists;
    }

    public boolean isHasPlaylists() {
        return hasPlaylists;
    }

    public boolean isHasTracks() {
        return hasTracks;
    }
    public boolean isHomeData() {
        return isHomeData;
    }

    public boolean isMyPlaylists() {
        return isMyPlaylists;
    }

    public boolean isSearchData() {
        return isSearchData;
    }

    public void setAddToPlaylists(boolean addToPlaylists) {
        isAddToPlaylists = addToPlaylists;
    }

    public void setArtistBio(String artistBio) {
        this.artistBio = artistBio;
    }

    public void setFatherPlayItem(TidalPlayItem fatherPlayItem) {
        this.fatherPlayItem = fatherPlayItem;
    }

    public void setHasAlbums(boolean hasAlbums) {
        this.hasAlbums = hasAlbums;
    }

    public void setHasArtists(boolean hasArtists) {
        this.hasArtists = hasArtists;
    }

    public void setHasPlaylists(boolean hasPlaylists) {
        this.hasPlaylists = hasPlaylists;
    }

    public void setHasTracks(boolean hasTracks) {
        this.hasTracks = hasTracks;
    }

    public void setHeadLessTitle(String headLessTitle) {
        this.headLessTitle = headLessTitle;
    }

    public void setHomeData(boolean homeData) {
        isHomeData = homeData;
    }

    public void setImage(Object image) {
        this.image = image;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setItemsIds(String itemsIds) {
        this.itemsIds = itemsIds;
    }

    public void setLayoutType(String layoutType) {
        // Null or empty keeps the current layout, so callers can pass an optional value without
        // erasing the default.
        if (TextUtils.isEmpty(layoutType)) return;
        this.layoutType = layoutType;
    }

    public void setMyPlaylists(boolean myPlaylists) {
        isMyPlaylists = myPlaylists;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        // Null or empty is ignored and the previous path is kept.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        this.path = path;
    }

    public void setSearchData(boolean searchData) {
        isSearchData = searchData;
    }

    // Deep copy through a JSON round trip; falls back to this instance on failure
    @Override
    public TidalHeader clone() {
        TidalHeader clone = JsonConverter.fromJson(JsonConverter.toJson(this),TidalHeader.class);
        if (clone == null) return this;
        return clone;
    }

    public Object getImage(int width, int height) {
        if (image instanceof String){
            // Each hyphen in the id becomes a path separator, then the size is added; for example,
            // id "ab-cd" at 160x160 ends in "/ab/cd/160x160.jpg".
            return "https://resources.tidal.com/images/"+((String) image).replace("-","/")+"/"+width+"x"+height+".jpg";
        }
        return image;
    }

    /**
     * Layout names that can be stored in layoutType; REVEAL is the default.
     */
    public static class TidalLayoutType{
        public static final String ARTISTS_GALLERY = "Artists_Gallery";
        public static final String GALLERY = "Gallery";
        public static final String HOME = "Home";
        public static final String HOME_GALLERY = "Home_Gallery";
        public static final String INTACT = "intact";
        public static final String REVEAL = "Reveal";
    }
}
