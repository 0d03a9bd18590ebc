/*
 * Shows the user's saved bookmarks as a full-screen list page, opened through launch. initView
 * builds the title bar with a back action and a right-side text toggle, then the adapter, and then
 * loads data through refreshList. refreshList reads the current bookmarks from BookmarkRepository
 * and hides the toggle when there are none. Each bookmark-changed event re-runs refreshList, and
 * tapping a row opens that bookmark through the repository.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.fragment;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentalia.wiimu.common.CommonUtils;
import com.zentalia.wiimu.common.app.XFragment;
import com.zentalia.wiimu.common.utils.RecyclerViewUtils;
import com.zentalia.wiimu.common.widget.titlebar.TitleBar;
import com.galsaza.R;
import com.galsaza.databinding.FragmentBookmarkListBinding;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.bookmark.model.BookmarkBean;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.adapter.BookmarkListAdapter;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.view.EmptyViewFactory;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.mymusic.upnp.common.bookmark.BookmarkRepository;

import config.strings.LabelStrings;

import java.util.Collection;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 书签列表页
 */
@SuppressLint("ResourceType")
@Route(path = "/fragment/home/music/bookmark")
public class BookmarkListFragment extends XFragment<FragmentBookmarkListBinding> {
    private BookmarkListAdapter adapter;
    /**
     * Starts false and flips on every toggle click; it drives both the adapter's selectable mode
     * and the toggle label.
     */
    private boolean selected = false;
    private TitleBar.Item<TextView> rightAction;
    /**
     * Holds the last snapshot read by refreshList; nothing else assigns it.
     */
    private Collection<BookmarkBean> bookmarks;

    private String getToggleText() {
        return selected ? LabelStrings.selectedLabel : LabelStrings.unselectedLabel;
    }

    /**
     * 打开
     */
    public static void launch(Fragment from) {
        FragmentNavigator.push(from, new BookmarkListFragment());
    }


    /**
     * Reloads the whole list rather than patching rows. The guard skips only the visibility step
     * when the toggle action or its view does not exist yet; the list itself is still updated.
     */
    private void refreshList() {
        bookmarks = BookmarkRepository.getBookmarks();
        adapter.setList(bookmarks);
        if (rightAction != null && rightAction.getView() != null) {
            rightAction.getView().setVisibility(CommonUtils.isEmpty(bookmarks) ? View.GONE : View.VISIBLE);
        }
    }

    private void onBackClicked(View view) {
        FragmentNavigator.back(this);
    }

    private void onToggleClicked(View view) {
        // The flag is flipped before the label is set, so the label shows the new state.
        selected = !selected;
        // The listener is registered on the toggle action, so the view passed in is that action's
        // view and is cast to TextView to update its label.
        adapter.setEditMode(selected);
        ((TextView) view).setText(getToggleText());
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public void initView(FragmentBookmarkListBinding binding) {
        FragmentNavigator.log("page=" + this.getClass().getSimpleName());

        showTitleBar();

        // 初始化标题栏
        initTitleBar(FragmentNavigator.MusicStrings.bookmarkTitle)
                .setBackListener(this::onBackClicked);
        // The label is built from the current flag, so a recreated view keeps the toggle text in
        // step with the adapter.
        rightAction = addTitleBarText(getToggleText(), TitleBar.APosition.RIGHT)
                .setTextColor(R.color.text_color_highlight)
                .setTextSize(16)
                .setOnClickListener(this::onToggleClicked);
        rightAction.show();

        // 设置 RecyclerView
        adapter = new BookmarkListAdapter(this, selected);
        RecyclerViewUtils.setup(binding.rv)
                .setAdapter(adapter);
        adapter.setList(bookmarks);
        adapter.setEmptyView(EmptyViewFactory.createEmptyView(getContext()));

        // Runs last because it needs both the adapter and rightAction to be set.
        refreshList();
    }

    @Override
    public void bindListeners(FragmentBookmarkListBinding binding) {
        adapter.setOnItemClickListener((adapter, view, position) -> {
            // Here adapter is the lambda's parameter, which shadows the field and refers to the
            // adapter that was clicked.
            BookmarkRepository.open(adapter.getItem(position));
        });
    }

    /**
     * Delivered on the main thread, so refreshList can update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(BookmarkRepository.BookmarkChangedEvent event) {
        refreshList();
    }

}
