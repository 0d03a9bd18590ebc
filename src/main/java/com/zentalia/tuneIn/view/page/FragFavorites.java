/*
 * Shows the user's favorites as a list. initView builds the presenter, adapter, category dialog
 * and top bar; initData and refreshData both ask FavoritesPresenter to load. The presenter answers
 * through showFavorites, which either fills BrowseAdapter or replaces the list with an empty-tip
 * message. Clicks, long presses, "more" and "see all" taps go from the adapter to ItemNavigator,
 * the category dialog or a new FragTuneInMore page, all under this fragment's pageId, and a
 * category picked in the dialog goes back to the presenter. onSongChanged passes the current song
 * id to the adapter, redrawing only when the id changes.
 */
package com.zentalia.tuneIn.view.page;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.res.Ids;
import com.app.res.Layouts;
import com.zentalia.tuneIn.BaseFragment;
import com.zentalia.tuneIn.bean.PageType;
import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;
import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack.ItemsBean;
import com.zentalia.tuneIn.presenter.FavoritesPresenter;
import com.zentalia.tuneIn.custom.CategoryDialog;
import com.zentalia.tuneIn.utils.AccountManager;
import com.zentalia.tuneIn.utils.ItemNavigator;
import com.zentalia.tuneIn.utils.PageNavigator;
import com.zentalia.tuneIn.ui.adapter.BrowseAdapter;
import com.zentalia.tuneIn.view.page.contract.FavoritesView;

public class FragFavorites extends BaseFragment implements FavoritesView {
    private RecyclerView topRecyclerView;
    private BrowseAdapter favoritesAdapter;
    private FavoritesPresenter favoritesPresenter;
    private CategoryDialog categoryDialog;

    private LinearLayout backLayout;                    //返回按钮
    private ImageView searchIcon, listIcon;             //搜索图标
    private ImageView leftIcon, midIcon;                //Logo

    private TextView emptyTipText;                      //空白提示
    private RelativeLayout emptyTipLayout;

    /**
     * firstLoad and lastKeyword let onSongChanged redraw the list on its first call and afterwards
     * only when the song id differs from the last one applied.
     */
    private boolean firstLoad = true;
    private String lastKeyword = "";
    @Override
    protected int getLayoutId() {
        return Layouts.frag_favorites;
    }

    @Override
    protected void initView() {
        // The presenter gets this fragment as its FavoritesView, so its results come back through
        // showFavorites, onLoadFailed and onRetry.
        favoritesPresenter = new FavoritesPresenter(getActivity(), this);

        favoritesAdapter = new BrowseAdapter(getActivity());
        favoritesAdapter.setRootView(rootView);

        // One dialog is created here and reused for every long press; onChildLongClick only swaps
        // the item it shows.
        categoryDialog = new CategoryDialog(getActivity());

        topRecyclerView = (RecyclerView) rootView.findViewById(Ids.favorites_rv);
        emptyTipText = (TextView) rootView.findViewById(Ids.favorites_empty_tips);
        emptyTipLayout = (RelativeLayout) rootView.findViewById(Ids.favorites_tip_msg_rl);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        topRecyclerView.setLayoutManager(layoutManager);
        topRecyclerView.setAdapter(favoritesAdapter);

        // initListener attaches click handlers to the back, list and search views found by
        // initTopBar, so those lookups must have run before listeners are set.
        initTopBar();
    }

    @Override
    protected void initData() {
        // The response arrives in showFavorites; refreshData repeats this same call.
        favoritesPresenter.loadFavorites();
    }

    @Override
    protected void initListener() {
        // Each setListener call below passes a different listener interface, and every page they
        // open keeps this fragment's pageId.
        favoritesAdapter.setListener(new BrowseAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(ItemsBean.ChildrenBean childrenBean) {
                ItemNavigator.openItem(getActivity(),pageId,childrenBean);
            }
        });

        // A long press opens the category dialog for the pressed item; the chosen path is handled
        // by the dialog listener further down.
        favoritesAdapter.setListener(new BrowseAdapter.OnChildLongClickListener() {
            @Override
            public void onChildLongClick(ItemsBean.ChildrenBean childrenBean) {
                categoryDialog.setChildren(childrenBean);
                categoryDialog.show();
            }
        });

        // "More" and "see all" build the same FragTuneInMore page for the given content id and
        // open it through PageNavigator.
        favoritesAdapter.setListener(new BrowseAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick(String contentId) {
                FragTuneInMore fragTuneInMore = new FragTuneInMore();
                fragTuneInMore.setPageId(pageId);
                fragTuneInMore.setContentId(contentId);
                PageNavigator.open(getActivity(), pageId, fragTuneInMore, true);
            }
        });

        favoritesAdapter.setListener(new BrowseAdapter.OnSeeAllClickListener() {
            @Override
            public void onSeeAllClick(String contentId) {
                FragTuneInMore fragTuneInMore = new FragTuneInMore();
                fragTuneInMore.setPageId(pageId);
                fragTuneInMore.setContentId(contentId);
                PageNavigator.open(getActivity(), pageId, fragTuneInMore, true);
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.goBack(getActivity());
            }
        });

        // The presenter is told the selected path first, then the dialog closes.
        categoryDialog.setOnCategorySelectListener(new CategoryDialog.OnCategorySelectListener() {
            @Override
            public void onCategorySelect(String path) {
                favoritesPresenter.changeCategory(path);
                categoryDialog.dismiss();
            }
        });

        listIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemNavigator.showPageMenu(getActivity(),listIcon,pageId,PageType.FAVORITE);
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseFragment fragTuneInSearch = new FragTuneInSearch();
                fragTuneInSearch.setPageId(pageId);
                PageNavigator.open(getActivity(),pageId,fragTuneInSearch,true);
            }
        });
    }

    private void initTopBar() {
        backLayout = (LinearLayout) rootView.findViewById(Ids.top_back_ll);
        searchIcon = (ImageView) rootView.findViewById(Ids.top_search);
        listIcon = (ImageView) rootView.findViewById(Ids.top_list);
        leftIcon = rootView.findViewById(Ids.left_icon);
        midIcon = rootView.findViewById(Ids.mid_icon);

        // The favorites page shows the list, search and left icons and hides the middle logo.
        listIcon.setVisibility(View.VISIBLE);
        searchIcon.setVisibility(View.VISIBLE);
        leftIcon.setVisibility(View.VISIBLE);
        midIcon.setVisibility(View.GONE);
    }

    @Override
    public void onVisible() {

    }

    @Override
    public void onInvisible() {

    }

    @Override
    public void refreshData() {
        favoritesPresenter.loadFavorites();
    }

    /**
     * The text is set in both branches, so hiding the tip with an empty string also clears any
     * earlier message.
     */
    private void showEmptyTip(boolean isShow,String str){
        if(isShow){
            emptyTipLayout.setVisibility(View.VISIBLE);
            emptyTipText.setText(str);
            topRecyclerView.setVisibility(View.GONE);
        }else{
            emptyTipLayout.setVisibility(View.GONE);
            emptyTipText.setText(str);
            topRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSongChanged(String songId) {
        if (favoritesAdapter != null) {
            // The first call always applies the id, even when it equals the initial empty
            // lastKeyword; after that, ids s1, s1, s2 give one skipped and one applied redraw.
            if (firstLoad) {
                lastKeyword = songId;
                firstLoad = false;
                favoritesAdapter.setCategory(songId);
                favoritesAdapter.notifyDataSetChanged();
            } else if (!lastKeyword.equals(songId)) {
                lastKeyword = songId;
                favoritesAdapter.setCategory(songId);
                favoritesAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void showFavorites(BrowseRootCallBack favoritesCallBack) {
        Log.d("FAVORITES_TAG",favoritesCallBack + " favoritesCallBack");
        // Each fallback checks one level deeper into the response: no response, no items, a null
        // first item, then a first item without children. Only the first item is inspected.
        if(favoritesCallBack == null){
            showEmptyTip(true, getActivity().getResources().getString(com.app.res.Strings.newtuneIn_No_results));
        }else{
            if(favoritesCallBack.getItems() == null || favoritesCallBack.getItems().isEmpty()){
                showEmptyTip(true, getActivity().getResources().getString(com.app.res.Strings.newtuneIn_No_results));
            }else{
                if(favoritesCallBack.getItems().get(0) == null){
                    showEmptyTip(true, getActivity().getResources().getString(com.app.res.Strings.newtuneIn_No_results));
                }else{
                    // A childless first item shows its own title as the tip, e.g. a title "Nothing
                    // saved yet" is shown as is, while an empty title falls back to the no-results
                    // string.
                    if(favoritesCallBack.getItems().get(0).getChildren() == null || favoritesCallBack.getItems().get(0).getChildren().isEmpty()){
                        String title = favoritesCallBack.getItems().get(0).getTitle();
                        showEmptyTip(true, TextUtils.isEmpty(title)?getActivity().getResources().getString(com.app.res.Strings.newtuneIn_No_results):title);
                    }else{
                        // Only this branch makes the list visible and gives the adapter new data;
                        // in every empty case the adapter keeps what it had before.
                        showEmptyTip(false,"");
                        favoritesAdapter.setData(favoritesCallBack);
                        favoritesAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Failures and retries only show BaseFragment progress dialogs; the list and the empty tip
     * stay as they are.
     */
    @Override
    public void onLoadFailed() {
        showTimedProgressDialog((String) null);
    }

    @Override
    public void onRetry() {
        showProgressDialog();
    }
}
