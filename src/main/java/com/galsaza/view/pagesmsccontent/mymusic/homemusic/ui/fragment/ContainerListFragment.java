/*
 * Shows the children of one container from a device's browse tree, with optional searching. open
 * fills the fields directly and pushes the page on the main thread, and initView reads those
 * fields. When the device is connected and known, search is a title-bar button that opens the
 * device search page. Otherwise, if the container supports search, a header bar filters the local
 * items by title or artist as the user types. Bookmark-changed events for the same device redraw
 * only the matching row.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.fragment;

import android.view.Gravity;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentalia.wiimu.common.CommonUtils;
import com.zentalia.wiimu.common.app.XFragment;
import com.zentalia.wiimu.common.utils.KeyboardUtils;
import com.zentalia.wiimu.common.utils.RecyclerViewUtils;
import com.galsaza.utils.StringUtils;
import com.zentalia.wiimu.common.utils.ViewUtils;
import com.zentalia.wiimu.common.widget.dialog.CustomDialog2;
import com.zentalia.wiimu.common.widget.titlebar.TitleBar;
import com.galsaza.R;
import com.galsaza.databinding.FragmentContainerListBinding;
import com.galsaza.service.DeviceManager;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.bookmark.model.BookmarkBean;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.adapter.ContainerListAdapter;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.view.CustomViewFactory;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.mymusic.upnp.common.bookmark.BookmarkRepository;
import com.galsaza.view.pagesmsccontent.mymusic.upnp.common.device.DeviceContext;

import java.util.List;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 容器列表页
 */
@Route(path = "/fragment/home/music/device/directory")
public class ContainerListFragment extends XFragment<FragmentContainerListBinding> {
    /**
     * Set only by open before the push; initView, setupSearch and the event handler dereference it
     * without a null check.
     */
    DeviceContext deviceContext;
    ContainerItem container;
    /**
     * Full, unfiltered list, kept so that clearing the keyword can restore it.
     */
    List<ContainerItem> items;
    private ContainerListAdapter adapter;
    private CustomViewFactory.SearchBar searchBar;

    private static String normalize(String text) {
        // Empty text maps to an empty string, so the contains checks in matches never see null.
        return CommonUtils.isEmpty(text) ? "" : StringUtils.normalize(text).toLowerCase();
    }

    private void filter2(String keyword) {
        // Returns early when there is nothing to filter, which also skips the refocus step.
        if (CommonUtils.isEmpty(items)) {
            return;
        }
        // An empty keyword restores the full list; any other keyword keeps the items whose title
        // or artist contains it.
        List<ContainerItem> filtered = CommonUtils.isEmpty(keyword)
                ? items
                : items.stream().filter(x -> matches(keyword, x)).collect(Collectors.toList());
        adapter.setList(filtered);
        // Only onSearchChanged calls this, and that listener exists only on the inline search bar,
        // so searchBar is non-null when focusSearch runs after the 50 ms delay.
        CommonUtils.runOnMainThreadDelayed(this::focusSearch, 50);
    }

    /**
     * 打开
     */
    public static void open(Fragment from, DeviceContext deviceContext, ContainerItem container, List<ContainerItem> items) {
        // Null arguments make the call a silent no-op; items may still be null.
        if (from == null || deviceContext == null || container == null) {
            return;
        }

        ContainerListFragment f = new ContainerListFragment();
        f.deviceContext = deviceContext;
        f.container = container;
        f.items = items;
        // Posting the push to the main thread lets open be called from a background callback.
        CommonUtils.runOnUiThread(() -> {
            FragmentNavigator.push(from, f);
        });
    }

    private static boolean matches(String keyword, ContainerItem x) {
        String title = normalize(x.getTitle());
        String artist = normalize(x.getArtist());
        // Keyword and fields go through the same normalization, so matching is a case-insensitive
        // substring test.
        String key = normalize(keyword);
        return title.contains(key) || artist.contains(key);
    }

    private int indexOfBookmark(BookmarkBean bookmark) {
        // Searches the list the adapter currently shows, which may be filtered, so a bookmarked
        // container hidden by the filter gives -1.
        List<ContainerItem> list = adapter.getData();
        if (CommonUtils.isEmpty(list)) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            // Compares the bookmark's container id with each item id and returns the first match.
            if (bookmark.getContainerId().equals(list.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    private void setupAdapter(FragmentContainerListBinding binding) {
        adapter = new ContainerListAdapter(this, binding.rv, deviceContext, container);
        adapter.setList(items);
        binding.rv.setAdapter(adapter);
        RecyclerViewUtils.setup(binding.rv);
    }

    private void setupSearch() {
        // The device-search button takes priority; the inline bar is used only when the device is
        // not ready. If neither branch applies, the page has no search at all.
        if (isDeviceReady()) {
            addTitleBarImage(R.drawable.select_lpms_header_search, TitleBar.APosition.RIGHT)
                    .setOnClickListener(this::onRightClicked)
                    .show();
        } else if (container.supportSearch()) {
            searchBar = CustomViewFactory.createSearchBar(getContext())
                    .setInputHint("Find in Albums")
                    .setListener(this::onSearchChanged);
            // Adds the bar to the adapter, so this method must run after setupAdapter.
            adapter.addHeaderView(searchBar);
        }
    }

    private void setupTitleBar() {
        getTitleBar().setBackListener(this::onBackClicked);
        // Containers that support parent titles get a tappable path view on the left instead of a
        // plain title.
        if (container.supportDepthOfParentTitles()) {
            getTitleBar()
                    .addAction(CustomViewFactory.createParentTitlesView(getContext(), container.getTitle()),
                            TitleBar.APosition.LEFT,
                            this::onParentTitleClicked);
        } else {
            initTitleBar(container.getTitle());
        }
    }

    private void focusSearch() {
        searchBar.requestFocusOfInput();
    }

    private void onRightClicked(View view) {
        FragmentNavigator.openSearch(this, deviceContext);
    }

    private void onSearchChanged(String keyword) {
        filter2(keyword);
    }

    private void onBackClicked(View view) {
        FragmentNavigator.back(this);
        // Hides any keyboard the inline search bar may have opened.
        KeyboardUtils.hideSoftInput(getHostActivity());
    }

    private void onParentTitleClicked(View view) {
        CustomViewFactory.ParentTitlesContentView titlesView = CustomViewFactory.createParentTitlesContentView(this, container.getPathParents(), container.getTitle());
        // A view can have only one parent, so it is detached before it becomes the dialog's
        // content.
        ViewUtils.removeFromParent(titlesView);
        CustomDialog2.builder(getContext())
                .setGravity(Gravity.TOP | Gravity.LEFT)
                .setCancelable(true)
                .setContentView(titlesView)
                .setOnDialogCreatedListener((d, e) -> titlesView.setDialog(d))
                .build()
                .show();
    }

    private boolean isDeviceReady() {
        // Requires both the connection flag and a device that DeviceManager can find by this uuid.
        return deviceContext.isConnected() && DeviceManager.getInstance().getDeviceByUuid(deviceContext.getUuid()) != null;
    }

    @Override
    public void initView(FragmentContainerListBinding binding) {
        FragmentNavigator.log("page=" + this.getClass().getSimpleName() + "; title = " + container.getTitle());

        showTitleBar();

        // Order matters: the title bar is set up first, then the adapter, then search, which may
        // add a header to that adapter.
        setupTitleBar();

        setupAdapter(binding);

        setupSearch();
    }

    @Override
    public boolean isFullScreen() {
        // Only the root container is shown outside full-screen mode.
        return !container.isRoot();
    }

    @Override
    public void bindListeners(FragmentContainerListBinding binding) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(BookmarkRepository.BookmarkChangedEvent event) {
        // Ignores bookmarks that belong to other devices.
        if (!deviceContext.getUuid().equals(event.bookmark.getDeviceUUID())) {
            return;
        }

        int index = indexOfBookmark(event.bookmark);
        if (index >= 0) {
            // Redraws only the row that matched rather than reloading the list.
            adapter.notifyItemChanged(index + (searchBar != null ? 1 : 0));
        }
    }

}
