/*
 * Shows a browse category list. initView wires TuneInBrowsePresenter, an IndexAdapter and the top
 * bar; initData loads the browse data for title; showBrowseResult hands the response to the
 * adapter. Tapping an entry opens a page chosen by the entry's default action, either a further
 * browse list or a program detail page, both under this fragment's pageId. The top bar offers
 * back, the page menu and search, and onSongChanged passes the current song id to the adapter,
 * redrawing only when it changes.
 */
package com.zentalia.tuneIn.view.page;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.res.Ids;
import com.app.res.Layouts;
import com.zentalia.tuneIn.BaseFragment;
import com.zentalia.tuneIn.bean.PageType;
import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;
import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack.ItemsBean;
import com.zentalia.tuneIn.presenter.TuneInBrowsePresenter;
import com.zentalia.tuneIn.utils.AccountManager;
import com.zentalia.tuneIn.utils.ItemNavigator;
import com.zentalia.tuneIn.utils.PageNavigator;
import com.zentalia.tuneIn.ui.adapter.IndexAdapter;
import com.zentalia.tuneIn.ui.adapter.ItemListeners;
import com.zentalia.tuneIn.view.page.contract.IndexView;

public class FragTuneInBrowse extends BaseFragment implements IndexView {
    private TuneInBrowsePresenter browsePresenter;
    private RecyclerView recyclerView;
    private IndexAdapter browseAdapter;

    private LinearLayout backLayout;                //返回按钮
    private ImageView searchIcon, listIcon;         //搜索图标
    private ImageView leftIcon, midIcon;            //Logo

    /**
     * Passed to loadBrowse in initData; it stays empty unless setTitle is called before the page
     * loads.
     */
    private String title = "";

    /**
     * The first onSongChanged call always applies its id; later calls do so only when the id
     * differs from lastSongId.
     */
    private boolean firstLoad = true;
    private String lastSongId = "";

    @Override
    protected int getLayoutId() {
        return Layouts.frag_browse;
    }

    @Override
    protected void initView() {
        browsePresenter = new TuneInBrowsePresenter(getActivity(), this);
        recyclerView = (RecyclerView) rootView.findViewById(Ids.browse_rv);

        browseAdapter = new IndexAdapter(getActivity());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(browseAdapter);

        initTopBar();
    }

    private void initTopBar() {
        backLayout = (LinearLayout) rootView.findViewById(Ids.top_back_ll);
        searchIcon = (ImageView) rootView.findViewById(Ids.top_search);
        listIcon = (ImageView) rootView.findViewById(Ids.top_list);
        leftIcon = (ImageView) rootView.findViewById(Ids.left_icon);
        midIcon = (ImageView) rootView.findViewById(Ids.mid_icon);

        // Same top-bar state as the favorites page: list, search and left icons shown, middle logo
        // hidden.
        listIcon.setVisibility(View.VISIBLE);
        searchIcon.setVisibility(View.VISIBLE);
        leftIcon.setVisibility(View.VISIBLE);
        midIcon.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        // Results arrive in showBrowseResult; failures arrive in onLoadFailed, onRetry or onError.
        browsePresenter.loadBrowse(title);
    }

    @Override
    protected void initListener() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PageNavigator.goBack(getActivity());
            }
        });

        // Registered on the adapter's listeners holder rather than through a setListener method.
        browseAdapter.listeners.setOnItemClickListener(new ItemListeners.OnBrowseItemClickListener() {
            @Override
            public void onItemClick(ItemsBean.ChildrenBean childrenBean) {
                // The default behavior's action name picks the target page. "Browse" opens
                // FragTuneInBrowseFllowing with the entry's browse url, "Profile" opens
                // FragProgramDetail with its profile url, and any other name does nothing.
                if (childrenBean.getBehaviors().getDefault().getActionName().equals("Browse")) {
                    FragTuneInBrowseFllowing fragTuneInBrowseFllowing = new FragTuneInBrowseFllowing();
                    fragTuneInBrowseFllowing.setPageId(pageId);
                    fragTuneInBrowseFllowing.setTitle(childrenBean.getTitle());
                    fragTuneInBrowseFllowing.setUrl(childrenBean.getActions().getBrowse().getUrl());
                    PageNavigator.open(getActivity(), pageId, fragTuneInBrowseFllowing, true);
                    Log.d("FragTuneInBrowse", "url=" + childrenBean.getActions().getBrowse().getUrl());
                } else if (childrenBean.getBehaviors().getDefault().getActionName().equals("Profile")) {
                    // FragProgramDetail reads title in initView and url in initData, so both are
                    // set before the page is opened.
                    FragProgramDetail fragProgramDetail = new FragProgramDetail();
                    fragProgramDetail.setUrl(childrenBean.getActions().getProfile().getUrl());
                    fragProgramDetail.setPageId(pageId);
                    fragProgramDetail.setTitle(childrenBean.getTitle());
                    PageNavigator.open(getActivity(), pageId, fragProgramDetail, true);
                    Log.d("FragProgramDetail", "url=" + childrenBean.getActions().getProfile().getUrl());
                }

            }
        });

        listIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemNavigator.showPageMenu(getActivity(), listIcon, pageId, PageType.BROWSE);
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseFragment fragTuneInSearch = new FragTuneInSearch();
                fragTuneInSearch.setPageId(pageId);
                PageNavigator.open(getActivity(), pageId, fragTuneInSearch, true);
            }
        });
    }

    @Override
    public void showBrowseResult(BrowseRootCallBack browseRootCallBack) {
        // The response is passed on as received, null included; the adapter decides how to draw
        // it.
        browseAdapter.setData(browseRootCallBack);
        browseAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onSongChanged(String songId) {
        if (browseAdapter != null) {
            // The first id is applied even when it equals the initial empty lastSongId, e.g. ids
            // s1, s1, s2 give a redraw, a skip, then a redraw.
            if (firstLoad) {
                lastSongId = songId;
                firstLoad = false;
                browseAdapter.setCategory(songId);
                browseAdapter.notifyDataSetChanged();
            } else if (!lastSongId.equals(songId)) {
                lastSongId = songId;
                browseAdapter.setCategory(songId);
                browseAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onLoadFailed() {
        // A failed load only shows BaseFragment's timed progress dialog; the list keeps its
        // current data.
        showTimedProgressDialog((String) null);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onRetry() {
        showProgressDialog();
    }

    @Override
    public void onError(Exception e, int requestCode) {
        // An error only shows the no-results toast, and only while the fragment is attached to an
        // activity.
        if (getActivity() != null)
            showToast(getActivity().getString(com.app.res.Strings.newtuneIn_No_results));
    }
}
