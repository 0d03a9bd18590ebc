/*
 * Stand-in for ObjectBox (io.objectbox:objectbox-java is on Maven Central, but its native store is
 * not served for Arm): the part of its API that the generated bookmark classes use, keeping the
 * entities in memory for the life of the process.
 */
package io.objectbox.internal;

public interface IdGetter<T> {
    long getId(T object);
}
