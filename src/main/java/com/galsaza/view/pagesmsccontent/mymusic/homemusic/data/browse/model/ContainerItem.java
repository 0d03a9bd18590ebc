/*
 * Represents one node in a UPnP media server browse tree: a container or track with its title,
 * artwork, artist, album, child count and a link to its parent. Nodes are built from server browse
 * results through ContainerItemBuilder, from play items, from a server device as its root, or from
 * stored bookmarks. The parent chain drives the breadcrumb path, root detection and search
 * support. A node converts onward to a bookmark record for storage, to a DIDL container, or to a
 * single-item play list that carries the device's UUID and name as the account.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model;

import com.blankj.utilcode.util.CollectionUtils;
import com.zentalia.lpmdpkit.bean.LPAccount;
import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.wiimu.common.CommonUtils;
import com.zentalia.wiimu.common.utils.NumberUtils;
import com.zentalia.wiimu.common.utils.action.UserAction;
import com.galsaza.model.BrowseItem;
import com.galsaza.view.pagesmsccontent.mymusic.content.util.ItemTypeResolver;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.bookmark.model.BookmarkBean;
import com.galsaza.view.pagesmsccontent.mymusic.upnp.common.device.DeviceContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.container.Container;
import org.wireme.mediaserver.utils.DIDLContentScanner;

/**
 * Java serialization skips the transient fields, so a deserialized item has item type 0, no
 * parent, and a path rebuilt from itself alone.
 */
public class ContainerItem implements Serializable {
    public static final String ROOT_ID = "0";

    private transient int mItemType;
    private UserAction mUserAction;
    private String mId;
    private String mTitle;
    private String mSubTitle;
    private String mAvatarUrl;
    private int mChildCount;
    private String mArtist;
    private String mAlbum;
    private transient ContainerItem mParent;
    private transient List<ParentPathEntry> mPathParents;

    /**
     * A null parent gives an empty list even when items are present; otherwise each browse item is
     * built and attached to the same parent.
     */
    public static List<ContainerItem> from(ContainerItem parent, List<BrowseItem> items) {
        if (parent == null || CollectionUtils.isEmpty(items)) {
            return Collections.emptyList();
        }

        return items.stream().map(it -> from(parent, it)).collect(Collectors.toList());
    }

    public static ContainerItem from(BrowseItem browseItem) {
        return new ContainerItemBuilder(browseItem).build();
    }

    public static ContainerItem from(ContainerItem parent, BrowseItem browseItem) {
        return from(browseItem).setParent(parent);
    }

    /**
     * Copies only the id, title and type from the play item; artwork, artist and album stay null.
     */
    public static ContainerItem from(ContainerItem parent, LPPlayItem playItem) {
        ContainerItem containerItem = new ContainerItem();
        containerItem.setParent(parent);
        containerItem.setId(playItem.getTrackId());
        containerItem.setTitle(playItem.getTrackName());
        containerItem.setItemType(playItem.getItemType());
        return containerItem;
    }

    /**
     * Root node for a server: no parent and id ROOT_ID, so isRoot is true and supportSearch is
     * false. The item type is resolved with no source item.
     */
    public static ContainerItem from(Device server) {
        ContainerItem containerItem = new ContainerItem();
        containerItem.setParent(null);
        containerItem.setId(ROOT_ID);
        containerItem.setTitle(DeviceContext.getDeviceTitle(server));
        containerItem.setItemType(ItemTypeResolver.resolveItemType(null));
        return containerItem;
    }

    public String getAlbum() {
        return mAlbum;
    }

    public void setAlbum(String album) {
        mAlbum = album;
    }

    public String getArtist() {
        return mArtist;
    }

    public void setArtist(String artist) {
        mArtist = artist;
    }

    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        mAvatarUrl = avatarUrl;
    }

    public int getChildCount() {
        return mChildCount;
    }

    public void setChildCount(int childCount) {
        mChildCount = childCount;
    }

    public String getId() {
        return mId;
    }

    public ContainerItem setId(String id) {
        mId = id;
        return this;
    }

    public UserAction getUserAction() {
        return mUserAction;
    }

    public void setUserAction(UserAction userAction) {
    }

    public ContainerItem getParent() {
        return mParent;
    }

    public ContainerItem setParent(ContainerItem parent) {
        mParent = parent;
        return this;
    }

    /**
     * Walks up from this item and inserts each node at the front, which gives a root-first list.
     * Example: for root "0" → A → B, a call on B builds [B], then [A, B], then [0, A, B]. The list
     * is cached on the first call, so a parent set afterwards is not reflected.
     */
    public List<ParentPathEntry> getPathParents() {
        if (mPathParents == null) {
            mPathParents = new LinkedList<>();
            ContainerItem parent = this;
            while (parent != null) {
                mPathParents.add(0, new ParentPathEntry(parent));
                parent = parent.getParent();
            }
        }

        return mPathParents;
    }

    public String getSubTitle() {
        // Filled in only for item type 2 when no subtitle was set: the artist if there is one,
        // else the child count as text (12 becomes "12"), else "". The computed value is kept, so
        // later changes to the artist or the count do not show.
        if (mSubTitle == null && mItemType == 2) {
            if (CommonUtils.isNotEmpty(getArtist())) {
                mSubTitle = getArtist();
            } else if (getChildCount() > 0) {
                mSubTitle = String.valueOf(getChildCount());
            } else {
                mSubTitle = "";
            }
        }
        return mSubTitle;
    }

    public void setSubTitle(String subTitle) {
        mSubTitle = subTitle;
    }

    public String getTitle() {
        return mTitle;
    }

    public ContainerItem setTitle(String title) {
        mTitle = title;
        return this;
    }

    public int getItemType() {
        return mItemType;
    }

    public void setItemType(int itemType) {
        mItemType = itemType;
    }

    /**
     * Needs both no parent and id "0"; a bookmark item with id "0" still has the bookmark parent
     * and is therefore not root.
     */
    public boolean isRoot() {
        return mParent == null && ROOT_ID.equals(getId());
    }

    /**
     * True when the item has at least one ancestor, because the path always includes the item
     * itself.
     */
    public boolean supportDepthOfParentTitles() {
        return getPathParents().size() > 1;
    }

    public boolean supportSearch() {
        return !isRoot();
    }

    /**
     * Uses the two-part setIdentity, so the bookmark's device and container caches are set without
     * parsing. The creation time is the current wall-clock time.
     */
    public BookmarkBean toBookModelForAdd(DeviceContext deviceContext) {
        BookmarkBean bookmarkBean = new BookmarkBean();
        bookmarkBean.setIdentity(deviceContext.getUuid(), getId());
        bookmarkBean.setDeviceTitle(deviceContext.getName());
        bookmarkBean.setContainerTitle(getTitle());
        bookmarkBean.setContainerAvatarUrl(getAvatarUrl());
        bookmarkBean.setCreateTimeMillis(System.currentTimeMillis());
        return bookmarkBean;
    }

    public Container toContainer() {
        Container container = new Container();
        container.u(getId());
        container.x(getTitle());
        return container;
    }

    /**
     * Step type is always 2 here, whereas NasPlayItem picks it from the item type.
     */
    public LPPlayItem toPlayItem() {
        LPPlayItem playItem = new LPPlayItem();
        playItem.setTrackId(getId());
        playItem.setItemType(getItemType());
        playItem.setStepType(2);
        playItem.setTrackImage(getAvatarUrl());
        playItem.setTrackArtist(getArtist());
        playItem.setAlbumName(getAlbum());
        playItem.setTrackName(getTitle());
        return playItem;
    }

    /**
     * Builds a play list holding only this item. The header repeats the item's type, id and name,
     * so the header and its only entry describe the same node, and both the account and the header
     * name the UPnPServer source.
     */
    public LPPlayMusicList toPlayMusicList(DeviceContext deviceContext) {
        LPPlayMusicList playMusicList = new LPPlayMusicList();
        LPAccount account = new LPAccount();
        account.setSource("UPnPServer");
        account.setUserId(deviceContext.getUuid());
        account.setUserName(deviceContext.getName());

        LPPlayHeader header = new LPPlayHeader();
        LPPlayItem playItem = toPlayItem();
        header.setMediaSource("UPnPServer");
        header.setMediaType("SONGLIST-NETWORK");
        header.setHeadType(playItem.getItemType());
        header.setHeadId(playItem.getTrackId());
        header.setHeadTitle(playItem.getTrackName());

        List<LPPlayItem> musicList = new ArrayList<>();
        musicList.add(playItem);

        playMusicList.setAccount(account);
        playMusicList.setHeader(header);
        playMusicList.setList(musicList);

        return playMusicList;
    }

    /**
     * Snapshot of a node's id and title taken when the path is built; later title changes on that
     * node do not update it.
     */
    public static class ParentPathEntry {
        public String id;
        public String title;

        public ParentPathEntry(ContainerItem containerItem) {
            id = containerItem.getId();
            title = containerItem.getTitle();
        }
    }

    /**
     * Reads a browse result's DIDL data into a new item. The parent is not set here; from(parent,
     * browseItem) attaches it.
     */
    static class ContainerItemBuilder {
        private BrowseItem source;

        public ContainerItemBuilder(BrowseItem browseItem) {
            source = browseItem;
        }

        private String parseAlbum() {
            return DIDLContentScanner.getMediaInfo(source.getDidlObject(), DIDLContentScanner.ENUMNASMEDIAINFOTYPE.ALBULM);
        }

        private String parseArtist() {
            return DIDLContentScanner.getMediaInfo(source.getDidlObject(), DIDLContentScanner.ENUMNASMEDIAINFOTYPE.ARTIST);
        }

        private String parseAvatarUrl() {
            return DIDLContentScanner.getCoverUrl(source.getDidlObject());
        }

        /**
         * The child count comes from the DIDL property named childCount, read as text and then
         * parsed.
         */
        private int parseChildCount() {
            return NumberUtils.parseInt(findPropertyValue(source.getDidlObject(), "childCount"));
        }

        /**
         * Picks the container title or the item title according to the browse item; a missing
         * container or item gives an empty title.
         */
        private String parseTitle() {
            return source.isContainer() ? parseContainerTitle() : parseItemTitle();
        }

        private String parseContainerTitle() {
            return source.getContainer() == null ? "" : source.getContainer().o();
        }

        private String parseItemTitle() {
            return source.getDidlItem() == null ? "" : source.getDidlItem().o();
        }

        // Value of the named DIDL property, or an empty string when absent
        private String findPropertyValue(DIDLObject containerDidl, String id) {
            String count = "";

            // When several properties share the name, the first match is used.
            if (containerDidl != null
                    && !CommonUtils.isEmpty(containerDidl.k())
                    && !CommonUtils.isEmpty(id)) {
                DIDLObject.Property np =
                        containerDidl.k().stream()
                                .filter(it -> it.b().equals(id))
                                .findFirst()
                                .orElse(null);

                if (np != null) {
                    count = np.c().toString();
                }
            }

            return count;
        }

        public ContainerItem build() {
            ContainerItem item = new ContainerItem();
            item.setId(source.getId());
            item.setTitle(parseTitle());
            item.setAvatarUrl(parseAvatarUrl());
            item.setChildCount(parseChildCount());
            item.setArtist(parseArtist());
            item.setAlbum(parseAlbum());
            // The item type is resolved from the whole browse item, not from the fields parsed
            // above.
            item.setItemType(ItemTypeResolver.resolveItemType(source));
            return item;
        }
    }
}
