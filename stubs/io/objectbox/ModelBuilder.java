/*
 * Stand-in for ObjectBox (io.objectbox:objectbox-java is on Maven Central, but its native store is
 * not served for Arm): the part of its API that the generated bookmark classes use, keeping the
 * entities in memory for the life of the process.
 */
package io.objectbox;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Writes the entity model (names, ids, uids, flags) as bytes for the store builder. */
public class ModelBuilder {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    private void write(String tag, int id, long uid) {
        try {
            out.writeUTF(tag);
            out.writeInt(id);
            out.writeLong(uid);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public ModelBuilder lastEntityId(int id, long uid) {
        write("lastEntity", id, uid);
        return this;
    }

    public ModelBuilder lastIndexId(int id, long uid) {
        write("lastIndex", id, uid);
        return this;
    }

    public ModelBuilder lastRelationId(int id, long uid) {
        write("lastRelation", id, uid);
        return this;
    }

    public EntityBuilder entity(String name) {
        try {
            out.writeUTF("entity:" + name);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new EntityBuilder();
    }

    public byte[] build() {
        return bytes.toByteArray();
    }

    public class EntityBuilder {
        public EntityBuilder id(int id, long uid) {
            write("id", id, uid);
            return this;
        }

        public EntityBuilder lastPropertyId(int id, long uid) {
            write("lastProperty", id, uid);
            return this;
        }

        public EntityBuilder flags(int flags) {
            write("flags", flags, 0);
            return this;
        }

        public PropertyBuilder property(String name, int type) {
            write("property:" + name, type, 0);
            return new PropertyBuilder();
        }

        public ModelBuilder entityDone() {
            return ModelBuilder.this;
        }
    }

    public class PropertyBuilder {
        public PropertyBuilder id(int id, long uid) {
            write("id", id, uid);
            return this;
        }

        public PropertyBuilder indexId(int id, long uid) {
            write("index", id, uid);
            return this;
        }

        public PropertyBuilder flags(int flags) {
            write("flags", flags, 0);
            return this;
        }
    }
}
