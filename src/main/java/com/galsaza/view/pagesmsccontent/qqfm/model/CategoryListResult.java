/*
 * Holds a QQ FM category list answer: category_list holds CategoryListBean entries, each giving
 * its id and name through getters.
 */
package com.galsaza.view.pagesmsccontent.qqfm.model;

import java.util.List;

/** QQ FM's answer to a category list request. */
public class CategoryListResult {
    public List<CategoryListBean> category_list;

    public static class CategoryListBean extends QQFMBaseItem {
        private String category_id;
        private String category_name;

        public String getCategory_id() {
            return category_id;
        }

        public String getCategory_name() {
            return category_name;
        }
    }
}
