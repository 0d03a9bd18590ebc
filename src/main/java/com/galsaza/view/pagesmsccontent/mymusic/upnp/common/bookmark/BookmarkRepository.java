/*
 * Keeps the user's media server folder bookmarks in an ObjectBox store that is built on first use
 * and shared by all the static methods. Reads return the store's contents newest first. Add and
 * remove look a bookmark up by an identity built from the device uuid and container id, so the
 * same folder is stored at most once. Each stored change posts a BookmarkChangedEvent carrying the
 * bookmark that changed. open turns a bookmark back into a browsable folder on a media server that
 * is currently found.
 */
package com.galsaza.view.pagesmsccontent.mymusic.upnp.common.bookmark;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.ActivityUtils;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.bookmark.model.BookmarkBean;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.bookmark.model.MyObjectBox;
import com.galsaza.view.pagesmsccontent.mymusic.upnp.common.device.DeviceContext;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import io.objectbox.Box;

/**
 * The folders of media servers the user bookmarked, kept in ObjectBox, newest first. Each change
 * is posted on EventBus as a BookmarkChangedEvent.
 */
public class BookmarkRepository {

    /** A bookmark was added or removed. */
    public static class BookmarkChangedEvent {
        /**
         * The bookmark that was added or removed; after a removal it is the deleted one.
         */
        public final BookmarkBean bookmark;

        public BookmarkChangedEvent(BookmarkBean bookmark) {
            this.bookmark = bookmark;
        }
    }

    /**
     * Built once by box() and kept for the life of the process.
     */
    private static Box<BookmarkBean> box;

    /**
     * Synchronized, so calls made at the same moment on first use cannot build two stores.
     */
    private static synchronized Box<BookmarkBean> box() {
        if (box == null) {
            box = MyObjectBox.builder().androidContext(WAApplication.appInstance).build().boxFor(BookmarkBean.class);
        }
        return box;
    }

    public static List<BookmarkBean> getBookmarks() {
        // The store's result is copied into a new list before the sort reorders it.
        List<BookmarkBean> list = new ArrayList<>(box().getAll());
        // Sorts by creation time, largest first, so the newest bookmark is first.
        list.sort(Comparator.comparingLong(BookmarkBean::getCreateTimeMillis).reversed());
        return list;
    }

    /**
     * Scans every stored bookmark and returns the first whose identity matches, or null when none
     * does.
     */
    private static BookmarkBean find(String deviceUuid, String containerId) {
        String identity = BookmarkBean.createIdentity(deviceUuid, containerId);
        for (BookmarkBean b : box().getAll()) {
            if (identity.equals(b.getIdentity())) return b;
        }
        return null;
    }

    public static boolean contains(String deviceUuid, String containerId) {
        return find(deviceUuid, containerId) != null;
    }

    /** Keeps the bookmark, unless its folder is bookmarked already. */
    public static void addBookmark(BookmarkBean bookmark) {
        // A folder that is already bookmarked is left as it is, and no event is posted.
        if (contains(bookmark.getDeviceUUID(), bookmark.getContainerId())) return;
        box().put(bookmark);
        EventBus.getDefault().post(new BookmarkChangedEvent(bookmark));
    }

    public static void removeBookmark(String deviceUuid, String containerId) {
        BookmarkBean bookmark = find(deviceUuid, containerId);
        // Removing a folder that is not bookmarked does nothing.
        if (bookmark != null) deleteBookmark(bookmark);
    }

    public static void deleteBookmark(BookmarkBean bookmark) {
        // Deletes by the bean's id, then tells listeners which bookmark went.
        box().remove(bookmark.getId());
        EventBus.getDefault().post(new BookmarkChangedEvent(bookmark));
    }

    /** Opens the bookmarked folder over the page on top, when its media server is found. */
    public static void open(Object item) {
        // The item must be a BookmarkBean; any other type fails this cast.
        BookmarkBean bookmark = (BookmarkBean) item;
        DeviceContext deviceContext = DeviceContext.fromDevice(FragmentNavigator.findDevice(bookmark.getDeviceUUID()));
        Activity top = ActivityUtils.getTopActivity();
        // Returns quietly when the server is not among the found devices, when it has no
        // ContentDirectory, or when the top activity cannot host fragments.
        if (deviceContext == null || !(top instanceof FragmentActivity)) return;
        List<Fragment> pages = ((FragmentActivity) top).getSupportFragmentManager().getFragments();
        if (pages.isEmpty()) return;
        // The folder opens over the last fragment in the manager's list.
        FragmentNavigator.openContainer(pages.get(pages.size() - 1), deviceContext, bookmark.toContainerItem());
    }
}
