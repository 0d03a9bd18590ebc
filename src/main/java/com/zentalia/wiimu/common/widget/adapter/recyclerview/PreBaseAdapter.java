/*
 * Base adapter that routes item-view creation through one ItemViewHelper shared by every instance:
 * the constructor prepares it with the parent and layout id, and holder creation inflates through
 * it instead of the library's default path.
 */
package com.zentalia.wiimu.common.widget.adapter.recyclerview;

import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public abstract class PreBaseAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {

    private int layoutId;

    public PreBaseAdapter(ViewGroup parent, int layoutId) {
        this(parent, layoutId, null);
    }

    public PreBaseAdapter(ViewGroup parent, int layoutId, List<T> list) {
        super(layoutId, list);
        this.layoutId = layoutId;
        InstanceHolder.helper.prepare(parent, layoutId);
    }


    static class InstanceHolder {
        /**
         * Created when InstanceHolder is first used, and shared across all adapters.
         */
        static ItemViewHelper helper = new ItemViewHelper();
    }

    private View inflateItemView(ViewGroup parent, int viewType) {
        return InstanceHolder.helper.inflate(parent, viewType);
    }

    @Override
    protected VH createBaseViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(inflateItemView(parent, viewType));
    }

    @Override
    protected VH onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Ignores viewType and always passes the constructor's layout id, which reaches
        // helper.inflate as its second argument.
        return createBaseViewHolder(parent, layoutId);
    }

}
