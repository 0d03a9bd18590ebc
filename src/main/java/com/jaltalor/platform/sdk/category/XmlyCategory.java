package com.jaltalor.platform.sdk.category;

import com.jaltalor.platform.sdk.XmlyAlbum;
import com.jaltalor.platform.sdk.XmlyRequest;

import java.util.List;

/** The catalogue: categories, their filters and their albums. */
public interface XmlyCategory {
    interface CategoryListCallback extends XmlyRequest.Result<List<Category>> {
    }

    interface MetadataListCallback extends XmlyRequest.Result<List<Metadata>> {
    }

    interface MetadataAlbumCallback extends XmlyRequest.Result<List<XmlyAlbum>> {
    }

    /** How albums are ranked: calc_dimension of the open API. */
    enum SortDimension {
        HOT(1), NEWEST(2), MOST_PLAYED(3);

        public final int code;

        SortDimension(int code) {
            this.code = code;
        }
    }
}
