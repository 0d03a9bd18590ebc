/*
 * Binds the child containers of one device, given as a DeviceContext, into rows; tapping a row
 * opens that container through FragmentNavigator. Whether the list is the root is fixed at
 * construction from rootItem. At the root the action icon is a plain arrow with no listener.
 * Deeper lists show a bookmark icon that toggles the container's entry in BookmarkRepository,
 * keyed by the source UUID and the container id.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.zentalia.wiimu.common.CommonUtils;
import com.zentalia.wiimu.common.widget.adapter.recyclerview.PreBaseAdapter;
import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.fragment.ContainerListFragment;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.mymusic.upnp.common.bookmark.BookmarkRepository;
import com.galsaza.view.pagesmsccontent.mymusic.upnp.common.device.DeviceContext;

public class ContainerListAdapter extends PreBaseAdapter<ContainerItem, BaseViewHolder> {
    private ContainerListFragment listFragment;
    private DeviceContext source;
    /**
     * Set once from rootItem, which must be non-null, and applied to every row of this adapter.
     */
    private boolean isRoot = false;

    public ContainerListAdapter(ContainerListFragment listFragment, ViewGroup parent, DeviceContext source, ContainerItem rootItem) {
        super(parent, R.layout.item_container_list);

        this.listFragment = listFragment;
        this.source = source;
        this.isRoot = rootItem.isRoot();
    }

    private int getActionIcon(ContainerItem containerItem) {
        // Example: in a non-root list, a container already in BookmarkRepository gets
        // ic_item_bookmark_s and any other container gets ic_item_bookmark_u.
        return isRoot ? R.drawable.lpms_icon_next_arrow : getBookmarkIcon(isBookmarked(containerItem));
    }

    private int getBookmarkIcon(boolean isBookmark) {
        return isBookmark ? R.drawable.ic_item_bookmark_s : R.drawable.ic_item_bookmark_u;
    }

    /**
     * isBookmarked is the state before the tap: true removes the entry by source UUID and
     * container id, false adds one built by toBookModelForAdd.
     */
    private void updateBookmark(ContainerItem containerItem, boolean isBookmarked) {
        if (isBookmarked) {
            BookmarkRepository.removeBookmark(source.getUuid(), containerItem.getId());
        } else {
            BookmarkRepository.addBookmark(containerItem.toBookModelForAdd(source));
        }
    }

    private boolean isBookmarked(ContainerItem containerItem) {
        return BookmarkRepository.contains(source.getUuid(), containerItem.getId());
    }

    private void bindListeners(BaseViewHolder helper, ContainerItem containerItem) {
        helper.getView(R.id.rootContainer).setOnClickListener(view -> onItemClick(containerItem, view));

        // Root rows get no action listener; every row in one adapter shares the same isRoot, so a
        // recycled view never carries a bookmark listener into a root list.
        if (!isRoot) {
            helper.getView(R.id.userAction).setOnClickListener(view -> onActionClick(containerItem, helper, view));
        }
    }

    private void bindViews(BaseViewHolder helper, ContainerItem containerItem) {
        helper.setText(R.id.title, containerItem.getTitle());
        // The subtitle view is hidden when the subtitle is empty, but its text is still set.
        helper.setGone(R.id.subTitle, CommonUtils.isEmpty(containerItem.getSubTitle()));
        helper.setText(R.id.subTitle, containerItem.getSubTitle());
        helper.setImageResource(R.id.userAction, getActionIcon(containerItem));

        GlideMgtUtil.loadStringRes(getContext(), (ImageView) helper.getView(R.id.avatar), containerItem.getAvatarUrl(), ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setPlaceHolderResId(FragmentNavigator.getPlaceholder(containerItem)).build(), null);
    }

    private void onItemClick(ContainerItem containerItem, View v) {
        FragmentNavigator.openContainer(listFragment, source, containerItem);
    }

    // toggles the bookmark state of the item
    private void onActionClick(ContainerItem containerItem, BaseViewHolder helper, View view) {
        // Only this row's icon is updated, from the flipped state rather than by reading the
        // repository again; for example, a bookmarked item is removed and then shows
        // ic_item_bookmark_u.
        boolean isBookmarked = isBookmarked(containerItem);
        updateBookmark(containerItem, isBookmarked);
        helper.setImageResource(R.id.userAction, getBookmarkIcon(!isBookmarked));
    }

    @Override
    protected void convert(BaseViewHolder helper, ContainerItem containerItem) {
        bindViews(helper, containerItem);
        bindListeners(helper, containerItem);
    }
}
