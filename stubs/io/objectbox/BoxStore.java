/*
 * Stand-in for ObjectBox (io.objectbox:objectbox-java is on Maven Central, but its native store is
 * not served for Arm): the part of its API that the generated bookmark classes use, keeping the
 * entities in memory for the life of the process.
 */
package io.objectbox;

import java.util.HashMap;
import java.util.Map;

public class BoxStore {
    private final Map<Class<?>, EntityInfo<?>> entities;
    private final Map<Class<?>, Box<?>> boxes = new HashMap<>();
    private final Map<Class<?>, Long> lastIds = new HashMap<>();

    BoxStore(Map<Class<?>, EntityInfo<?>> entities) {
        this.entities = entities;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> Box<T> boxFor(Class<T> entityClass) {
        Box<T> box = (Box<T>) boxes.get(entityClass);
        if (box == null) {
            EntityInfo<T> info = (EntityInfo<T>) entities.get(entityClass);
            if (info == null) throw new IllegalArgumentException(entityClass + " is not an entity of this store");
            box = new Box<>(this, info);
            boxes.put(entityClass, box);
        }
        return box;
    }

    synchronized long nextId(Class<?> entityClass) {
        long id = lastIds.getOrDefault(entityClass, 0L) + 1;
        lastIds.put(entityClass, id);
        return id;
    }

    public void close() {
    }
}
