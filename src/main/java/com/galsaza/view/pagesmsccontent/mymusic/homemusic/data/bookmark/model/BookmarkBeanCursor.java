/*
 * Writes BookmarkBean objects into ObjectBox through native collect calls, and is created for each
 * transaction by the nested Factory that BookmarkBean_ hands out. A put sends the four string
 * properties first, then sends the long timestamp together with the id, which completes the write
 * and returns the stored id.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.bookmark.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class BookmarkBeanCursor extends Cursor<BookmarkBean> {
    /**
     * The getter and the property ids come from BookmarkBean_, so the cursor and the entity info
     * always agree on the numbering.
     */
    private static final BookmarkBean_.BookmarkBeanIdGetter idGetter = BookmarkBean_.__ID_GETTER;

    private final static int identityId = BookmarkBean_.identity.id;
    private final static int deviceTitleId = BookmarkBean_.deviceTitle.id;
    private final static int containerTitleId = BookmarkBean_.containerTitle.id;
    private final static int containerAvatarUrlId = BookmarkBean_.containerAvatarUrl.id;
    private final static int createTimeMillisId = BookmarkBean_.createTimeMillis.id;

    public BookmarkBeanCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, BookmarkBean_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(BookmarkBean entity) {
        return idGetter.getId(entity);
    }

    @Override
    public final long put(BookmarkBean entity) {
        String identity = entity.getIdentity();
        // A property id of 0 makes the collect call skip that slot, so a null string is left out
        // of the write rather than stored.
        int __id2 = identity != null ? identityId : 0;
        String deviceTitle = entity.getDeviceTitle();
        int __id1 = deviceTitle != null ? deviceTitleId : 0;
        String containerTitle = entity.getContainerTitle();
        int __id3 = containerTitle != null ? containerTitleId : 0;
        String containerAvatarUrl = entity.getContainerAvatarUrl();
        int __id4 = containerAvatarUrl != null ? containerAvatarUrlId : 0;

        // String properties go first, the long property completes the put
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id2, identity, __id1, deviceTitle, __id3, containerTitle, __id4, containerAvatarUrl);

        // An entity id of 0 makes ObjectBox assign a new id. The returned id is written back so
        // that a later put of the same object updates the record instead of inserting another.
        long id = collect004000(cursor, entity.getId(), PUT_FLAG_COMPLETE,
                createTimeMillisId, entity.getCreateTimeMillis(), 0, 0, 0, 0, 0, 0);
        entity.setId(id);
        return id;
    }

    /**
     * Lets ObjectBox build a cursor bound to a transaction and a native cursor pointer.
     */
    static final class Factory implements CursorFactory<BookmarkBean> {
        @Override
        public Cursor<BookmarkBean> createCursor(Transaction tx, long cursorPtr, BoxStore boxStore) {
            return new BookmarkBeanCursor(tx, cursorPtr, boxStore);
        }
    }
}
