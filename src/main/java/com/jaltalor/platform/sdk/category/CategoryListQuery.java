/*
 * Fetches the catalogue categories, maps each item's id and categoryName into a Category in server
 * order, and delivers the list through XmlyRequest.
 */
package com.jaltalor.platform.sdk.category;

import com.jaltalor.platform.net.ApiProvider;
import com.jaltalor.platform.remote.bean.response.open.CategoryList;
import com.jaltalor.platform.sdk.XmlyRequest;
import com.jaltalor.rxcore.Observable;

import java.util.ArrayList;
import java.util.List;

/** The categories of the catalogue. */
public class CategoryListQuery {
    public XmlyRequest query(XmlyCategory.CategoryListCallback callback) {
        final Observable<List<CategoryList.CategoryItem>> items = ApiProvider.Services.getContentApi().categoriesList();
        return XmlyRequest.start(new Observable<>(() -> {
            List<Category> list = new ArrayList<>();
            // blockingGet runs only when start subscribes, inside the wrapping Observable, not
            // when query is called.
            for (CategoryList.CategoryItem item : items.blockingGet()) list.add(new Category(item.id, item.categoryName));
            return list;
        }), callback);
    }
}
