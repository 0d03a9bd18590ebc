/*
 * Builds an attribute filter string and asks the content API for page 1, 20 albums, of the
 * category, sorted by the dimension's code. The result is mapped to XmlyAlbum.
 */
package com.jaltalor.platform.sdk.category;

import com.jaltalor.platform.net.ApiProvider;
import com.jaltalor.platform.remote.bean.response.open.catalog.AlbumsResponse;
import com.jaltalor.platform.sdk.XmlyAlbum;
import com.jaltalor.platform.sdk.XmlyRequest;
import com.jaltalor.rxcore.Observable;

import java.util.List;

/** The first page of a category's albums filtered by metadata values (key:value joined by ;). */
public class MetadataAlbumsQuery {
    public XmlyRequest query(Category category, List<Metadata.Attributes> attributes, XmlyCategory.SortDimension dimension, XmlyCategory.MetadataAlbumCallback callback) {
        StringBuilder attrs = new StringBuilder();
        if (attributes != null) for (Metadata.Attributes a : attributes) {
            // Example: the pairs a=1 and b=2 give "a:1;b:2". A null or empty list sends an empty
            // string.
            if (attrs.length() > 0) attrs.append(';');
            attrs.append(a.key).append(':').append(a.value);
        }
        final Observable<AlbumsResponse> page = ApiProvider.Services.getContentApi().metadataAlbums(String.valueOf(category.id), attrs.toString(), dimension.code, 1, 20);
        // A null albums field gives an empty list through XmlyAlbum.of.
        return XmlyRequest.start(new Observable<>(() -> XmlyAlbum.of(page.blockingGet().albums)), callback);
    }
}
