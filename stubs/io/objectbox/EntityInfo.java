/*
 * Stand-in for ObjectBox (io.objectbox:objectbox-java is on Maven Central, but its native store is
 * not served for Arm): the part of its API that the generated bookmark classes use, keeping the
 * entities in memory for the life of the process.
 */
package io.objectbox;

import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public interface EntityInfo<T> {
    String getEntityName();

    String getDbName();

    Class<T> getEntityClass();

    int getEntityId();

    Property<T>[] getAllProperties();

    Property<T> getIdProperty();

    IdGetter<T> getIdGetter();

    CursorFactory<T> getCursorFactory();
}
