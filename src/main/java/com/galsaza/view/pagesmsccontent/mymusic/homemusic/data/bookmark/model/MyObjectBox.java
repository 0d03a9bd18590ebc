/*
 * Creates the ObjectBox store builder for this package. It encodes the model of the single
 * BookmarkBean entity into bytes and registers BookmarkBean_ so the store can map objects. The
 * model has to exist before the entity info is added, so getModel runs inside the builder's
 * constructor call.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.bookmark.model;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

/**
 * Helper class to create the BoxStore.
 */
public class MyObjectBox {

    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(BookmarkBean_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();

        // Each of these long values reappears in the entity and property calls below, and the
        // copies must match exactly.
        modelBuilder.lastEntityId(2, 1439892701481441420L);
        modelBuilder.lastIndexId(2, 7211691567700369049L);
        modelBuilder.lastRelationId(0, 0L);

        buildEntityBookmarkBean(modelBuilder);

        return modelBuilder.build();
    }

    private static void buildEntityBookmarkBean(ModelBuilder modelBuilder) {
        // Property names and ids 1 to 6 must match the Property definitions in BookmarkBean_.
        // entityDone closes this entity before the model is built.
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("BookmarkBean");
        entityBuilder.id(2, 1439892701481441420L).lastPropertyId(6, 7482915237243758867L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 5362865598549416209L).flags(1);
        entityBuilder.property("identity", 9).id(2, 6620667855506684353L).flags(2048).indexId(2, 7211691567700369049L);
        entityBuilder.property("deviceTitle", 9).id(3, 3135588350755301880L);
        entityBuilder.property("containerTitle", 9).id(4, 7565201759355304740L);
        entityBuilder.property("containerAvatarUrl", 9).id(5, 7692830595190875228L);
        entityBuilder.property("createTimeMillis", 6).id(6, 7482915237243758867L);
        entityBuilder.entityDone();
    }

}
