/*
 * Stores a bookmark of a browsable container or track on a given device as an ObjectBox entity.
 * The device UUID and the item id are joined into one identity string, and only that string is
 * written to the store. The two parts live in in-memory fields and are recovered by splitting
 * identity the first time they are asked for. Bookmarks are created by from(...) for a play item
 * or by ContainerItem.toBookModelForAdd, and toContainerItem turns a stored bookmark back into a
 * browsable item.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.bookmark.model;

import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.wiimu.common.CommonUtils;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.mymusic.upnp.common.device.DeviceContext;

import io.objectbox.annotation.Entity;

@Entity
public class BookmarkBean {
    /**
     * Shared synthetic parent for every item built by toContainerItem, so those items never count
     * as root and their parent path has two entries.
     */
    private static final ContainerItem BOOKMARK_AS_PARENT = new ContainerItem().setId("-1").setTitle(FragmentNavigator.MusicStrings.bookmarkTitle);
    private static final String IDENTITY_SEPARATOR = "@identity@";
    private long id;
    private String identity;
    private String containerTitle;
    private String deviceTitle;
    private String containerAvatarUrl;
    private long createTimeMillis;

    /**
     * Derived caches of the two identity parts; the cursor never writes them, so after loading
     * they start null and are filled lazily from identity.
     */
    private String mDeviceUUID;
    private String mContainerId;

    /**
     * Uses the track id as the item part of the identity; createTimeMillis and id are left at 0.
     */
    public static BookmarkBean from(DeviceContext deviceContext, LPPlayItem playItem) {
        BookmarkBean bean = new BookmarkBean();
        bean.setIdentity(createIdentity(deviceContext.getUuid(), playItem.getTrackId()));
        bean.setDeviceTitle(deviceContext.getName());
        bean.setContainerTitle(playItem.getTrackName());
        bean.setContainerAvatarUrl(playItem.getTrackImage());

        return bean;
    }

    /**
     * Example: device "abc" and item "42" give "abc@identity@42". A null argument is concatenated
     * as the text null.
     */
    public static String createIdentity(String deviceUuid, String itemId) {
        return deviceUuid + IDENTITY_SEPARATOR + itemId;
    }

    public String getContainerAvatarUrl() {
        return containerAvatarUrl;
    }

    public void setContainerAvatarUrl(String containerAvatarUrl) {
        this.containerAvatarUrl = containerAvatarUrl;
    }

    public String getContainerId() {
        if (mContainerId == null) {
            initIdFromIdentity(identity);
        }
        return mContainerId;
    }

    public String getContainerTitle() {
        return containerTitle;
    }

    public void setContainerTitle(String containerTitle) {
        this.containerTitle = containerTitle;
    }

    public long getCreateTimeMillis() {
        return createTimeMillis;
    }

    public void setCreateTimeMillis(long createTimeMillis) {
        this.createTimeMillis = createTimeMillis;
    }

    public String getDeviceTitle() {
        return deviceTitle;
    }

    public void setDeviceTitle(String deviceTitle) {
        this.deviceTitle = deviceTitle;
    }

    public String getDeviceUUID() {
        if (mDeviceUUID == null) {
            initIdFromIdentity(identity);
        }

        return mDeviceUUID;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIdentity() {
        return identity;
    }

    /**
     * Fills both caches directly, so the getters never need to split this identity.
     */
    public void setIdentity(String deviceUUID, String containerId) {
        mDeviceUUID = deviceUUID;
        mContainerId = containerId;
        this.identity = createIdentity(deviceUUID, containerId);
    }

    public void setIdentity(String identity) {
        this.identity = identity;
        initIdFromIdentity(identity);
    }

    /**
     * An empty identity leaves the caches untouched, so the getters keep returning null. Otherwise
     * the first two split pieces become device UUID and container id, e.g. "abc@identity@42" gives
     * "abc" and "42"; the separator has no regex metacharacters, so split matches it literally.
     */
    private void initIdFromIdentity(String identity) {
        if (CommonUtils.isEmpty(identity)) {
            return;
        }

        String[] split = identity.split(IDENTITY_SEPARATOR, -1);
        mDeviceUUID = split[0];
        mContainerId = split.length > 1 ? split[1] : null;
    }

    public ContainerItem toContainerItem() {
        return new ContainerItem()
            .setId(getContainerId())
            .setTitle(getContainerTitle())
            .setParent(BOOKMARK_AS_PARENT);
    }
}
