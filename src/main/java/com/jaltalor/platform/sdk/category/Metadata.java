package com.jaltalor.platform.sdk.category;

import java.util.ArrayList;
import java.util.List;

/** A filter dimension of a category and the values it offers. */
public class Metadata {
    public final String kind;
    public final String name;
    public final List<Attributes> attributes = new ArrayList<>();

    public Metadata(String kind, String name) {
        this.kind = kind;
        this.name = name;
    }

    /** One value of a dimension, sent as key:value. */
    public static class Attributes {
        public final String key;
        public final String value;
        public final String name;

        public Attributes(String key, String value, String name) {
            this.key = key;
            this.value = value;
            this.name = name;
        }
    }
}
