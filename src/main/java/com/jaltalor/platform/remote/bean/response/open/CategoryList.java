package com.jaltalor.platform.remote.bean.response.open;

/** The open API's category list. */
public class CategoryList {
    /** One category. */
    public static class CategoryItem {
        public long id;
        public String categoryName;
    }
}
