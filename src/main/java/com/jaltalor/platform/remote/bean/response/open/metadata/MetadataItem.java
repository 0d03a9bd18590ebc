package com.jaltalor.platform.remote.bean.response.open.metadata;

/** A metadata dimension of a category and its values. */
public class MetadataItem {
    public String kind;
    public String displayName;
    public java.util.List<Attribute> attributes;

    public static class Attribute {
        public String attrKey;
        public String attrValue;
        public String displayName;
    }
}
