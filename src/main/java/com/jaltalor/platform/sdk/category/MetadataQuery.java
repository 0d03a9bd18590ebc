/*
 * Fetches a category's filter dimensions from the content API and turns each MetadataItem into a
 * Metadata, copying its attributes. The API observable is made when query is called. The
 * conversion runs inside the Observable handed to XmlyRequest.start, and its outcome goes to the
 * callback.
 */
package com.jaltalor.platform.sdk.category;

import com.jaltalor.platform.net.ApiProvider;
import com.jaltalor.platform.remote.bean.response.open.metadata.MetadataItem;
import com.jaltalor.platform.sdk.XmlyRequest;
import com.jaltalor.rxcore.Observable;

import java.util.ArrayList;
import java.util.List;

/** The filter dimensions of a category. */
public class MetadataQuery {
    public XmlyRequest query(Category category, XmlyCategory.MetadataListCallback callback) {
        final Observable<List<MetadataItem>> items = ApiProvider.Services.getContentApi().metadataList(String.valueOf(category.id));
        return XmlyRequest.start(new Observable<>(() -> {
            List<Metadata> list = new ArrayList<>();
            for (MetadataItem item : items.blockingGet()) {
                Metadata m = new Metadata(item.kind, item.displayName);
                // A null attribute list is skipped, so that item still enters the result.
                if (item.attributes != null) for (MetadataItem.Attribute a : item.attributes) {
                    m.attributes.add(new Metadata.Attributes(a.attrKey, a.attrValue, a.displayName));
                }
                list.add(m);
            }
            return list;
        }), callback);
    }
}
