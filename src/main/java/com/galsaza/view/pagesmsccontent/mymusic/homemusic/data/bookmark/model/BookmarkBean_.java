/*
 * Describes the BookmarkBean entity to ObjectBox: its name, entity id, property metadata, id
 * getter and cursor factory. MyObjectBox registers __INSTANCE with the store builder, and
 * BookmarkBeanCursor reads its property ids and id getter from here. These values must stay in
 * step with the model bytes built in MyObjectBox.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.bookmark.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "BookmarkBean".
 */
public final class BookmarkBean_ implements EntityInfo<BookmarkBean> {

    public static final Class<BookmarkBean> __ENTITY_CLASS  = BookmarkBean.class;

    public static final String __DB_NAME = "BookmarkBean";

    /**
     * Must equal the entity id given to the model in MyObjectBox and the value getEntityId
     * returns.
     */
    public static final int __ENTITY_ID = 2;

    public static final String __ENTITY_NAME = "BookmarkBean";

    public static final CursorFactory<BookmarkBean> __CURSOR_FACTORY = new BookmarkBeanCursor.Factory();

    static final BookmarkBean_.BookmarkBeanIdGetter __ID_GETTER = new BookmarkBean_.BookmarkBeanIdGetter();

    /**
     * Declared before the properties because each Property takes it as its owner during static
     * initialization; placed below them, they would receive null.
     */
    public final static BookmarkBean_ __INSTANCE = new BookmarkBean_();

    /**
     * Arguments: the position in __ALL_PROPERTIES, the property id matching the model, the Java
     * type, the name, the id-property flag and the database name.
     */
    public final static Property<BookmarkBean> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<BookmarkBean> identity = new Property<>(__INSTANCE, 1, 2, String.class, "identity");

    public final static Property<BookmarkBean> deviceTitle = new Property<>(__INSTANCE, 2, 3, String.class, "deviceTitle");

    public final static Property<BookmarkBean> containerTitle = new Property<>(__INSTANCE, 3, 4, String.class, "containerTitle");

    public final static Property<BookmarkBean> containerAvatarUrl = new Property<>(__INSTANCE, 4, 5, String.class, "containerAvatarUrl");

    public final static Property<BookmarkBean> createTimeMillis = new Property<>(__INSTANCE, 5, 6, long.class, "createTimeMillis");

    /**
     * Order follows the ordinal given to each property.
     */
    @SuppressWarnings("unchecked")
    public final static Property<BookmarkBean>[] __ALL_PROPERTIES = new Property[]{
        id,
        identity,
        deviceTitle,
        containerTitle,
        containerAvatarUrl,
        createTimeMillis
    };

    public final static Property<BookmarkBean> __ID_PROPERTY = id;

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<BookmarkBean>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<BookmarkBean> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<BookmarkBean> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<BookmarkBean> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        // Returns the same value as __ENTITY_ID, written out as a literal.
        return 2;
    }

    @Override
    public String getEntityName() {
        return "BookmarkBean";
    }

    @Override
    public Class<BookmarkBean> getEntityClass() {
        return __ENTITY_CLASS;
    }

    static final class BookmarkBeanIdGetter implements IdGetter<BookmarkBean> {
        @Override
        public long getId(BookmarkBean object) {
            return object.getId();
        }
    }

}
