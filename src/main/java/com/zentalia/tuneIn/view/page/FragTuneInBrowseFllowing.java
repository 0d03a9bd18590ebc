/*
 * Shows a browse list loaded from a URL that the caller supplies, or a single tip message when the
 * response holds only one "Prompt" entry. Callers set the title and URL first. initView then
 * builds the presenter, adapter and vertical RecyclerView, initListener wires the clicks, and
 * initData asks the presenter to load. The presenter answers through showBrowseData or onError.
 * Item clicks go to ItemNavigator, while "more" and header clicks open a FragTuneInMore page in
 * the same container. onSongChanged keeps the adapter's playing-song marker current.
 */
package com.zentalia.tuneIn.view.page;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.R;
import com.zentalia.tuneIn.BaseFragment;
import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;
import com.zentalia.tuneIn.presenter.BrowsePresenter;
import com.zentalia.tuneIn.utils.ItemNavigator;
import com.zentalia.tuneIn.utils.PageNavigator;
import com.zentalia.tuneIn.ui.adapter.BrowseAdapter;
import com.zentalia.tuneIn.view.page.contract.FollowingView;

public class FragTuneInBrowseFllowing extends BaseFragment implements FollowingView {

    private String title = "";
    private LinearLayout topBackLayout;
    private BrowsePresenter presenter;
    private RecyclerView browseRecyclerView;
    private BrowseAdapter adapter;
    private TextView titleView;
    private ImageView midIconView;
    private RelativeLayout followingTipLayout;
    private TextView followingTipText;
    private String url="";
    /**
     * firstRefresh and lastSongId together make onSongChanged redraw the list only for the first
     * report and for real song changes.
     */
    private boolean firstRefresh = true;
    private String lastSongId = "";

    @Override
    protected int getLayoutId() {
        return R.layout.frag_browse_following;
    }

    @Override
    protected void initData() {
        Log.d("BrowseFllowing","url="+url);
        // Needs the presenter that initView creates and the url passed to setUrl before then. An
        // unset url goes through as the empty string.
        presenter.loadData(url);

    }

    @Override
    protected void initListener() {
        // Every listener here uses views or the adapter built in initView, so initView must run
        // before initListener.
        topBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.goBack(getActivity());
            }
        });
        adapter.setOnItemClickListener(new BrowseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BrowseRootCallBack.ItemsBean.ChildrenBean childrenBean) {
                // 点击项目跳转
                ItemNavigator.openItem(getActivity(), pageId, childrenBean);
            }
        });
        // The "more" link passes its list URL as the content id of the new page.
        adapter.setOnMoreClickListener(new BrowseAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick(String listUrl) {
               // 处理more的点击事件
                FragTuneInMore moreFragment = new FragTuneInMore();
                moreFragment.setPageId(pageId);
                moreFragment.setContentId(listUrl);
                PageNavigator.showFragment(getActivity(), pageId, moreFragment, true);

            }
        });
        // The header click passes the display header string, not a URL, as the content id.
        // FragTuneInMore hands whichever it gets straight to its presenter.
        adapter.setOnHeaderClickListener(new BrowseAdapter.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(String displayHeader) {
                // 处理more的点击事件
                FragTuneInMore moreFragment = new FragTuneInMore();
                moreFragment.setPageId(pageId);
                moreFragment.setContentId(displayHeader);
                PageNavigator.showFragment(getActivity(), pageId, moreFragment, true);
            }
        });

    }

    @Override
    protected void initView() {
        // 初始化视图
        presenter = new BrowsePresenter(getActivity(),this);
        browseRecyclerView = (RecyclerView) rootView.findViewById(R.id.browse_children_prv);
        followingTipLayout = (RelativeLayout) rootView.findViewById(R.id.browse_following_tip_msg_rl);
        followingTipText = (TextView)rootView.findViewById(R.id.browse_following_tip_msg);
        topBackLayout = (LinearLayout) rootView.findViewById(R.id.top_back_ll);
        midIconView = (ImageView) rootView.findViewById(R.id.mid_icon);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        browseRecyclerView.setLayoutManager(linearLayoutManager);
        adapter = new BrowseAdapter(getActivity());
        adapter.setRootView(rootView);
        browseRecyclerView.setAdapter(adapter);

        titleView = (TextView)rootView.findViewById(R.id.top_title);
        // With no title set, the layout's default middle icon stays and the title view keeps its
        // layout visibility. A non-empty title replaces the icon with text.
        if(!TextUtils.isEmpty(title)){
            midIconView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

    }
    @Override
    public void showEmptyState() {
        showTimedProgressDialog(null);
    }

    /**
     * Only read in initView, so it must be set before the view is built to have any effect.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Must be set before initData runs, because initData passes it to the presenter.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    protected void onSongChanged(String songID) {
        if(adapter != null) {
            // The first report always redraws and stores the id, even when it matches the initial
            // empty string. After that, "s1" then "s1" redraws once, and "s1" then "s2" redraws
            // twice.
            if (firstRefresh) {
                lastSongId = songID;
                firstRefresh = false;
                adapter.setPlayingSongId(songID);
                adapter.notifyDataSetChanged();
            } else {
                if (!lastSongId.equals(songID)){
                    lastSongId = songID;
                    adapter.setPlayingSongId(songID);
                    adapter.notifyDataSetChanged();
                }

            }
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void showBrowseData(BrowseRootCallBack browseRootCallBack) {

        // The tip shows only when there is exactly one item, with exactly one child, whose
        // presentation layout is "Prompt". For example,
        // items=[{children:[{presentation:{layout:"Prompt"}, title:T}]}] shows T and hides the
        // list. Any other shape shows the list.
        if(browseRootCallBack.getItems() != null && browseRootCallBack.getItems().size() == 1 ){
            if(browseRootCallBack.getItems().get(0).getChildren() != null && browseRootCallBack.getItems().get(0).getChildren().size() == 1){
                if(browseRootCallBack.getItems().get(0).getChildren().get(0).getPresentation() != null && browseRootCallBack.getItems().get(0).getChildren().get(0).getPresentation().getLayout() != null && browseRootCallBack.getItems().get(0).getChildren().get(0).getPresentation().getLayout().equals("Prompt")){
                    followingTipLayout.setVisibility(View.VISIBLE);
                    browseRecyclerView.setVisibility(View.GONE);
                    followingTipText.setText(""+browseRootCallBack.getItems().get(0).getChildren().get(0).getTitle());
                }else {
                    followingTipLayout.setVisibility(View.GONE);
                    browseRecyclerView.setVisibility(View.VISIBLE);
                }
            }else {
                followingTipLayout.setVisibility(View.GONE);
                browseRecyclerView.setVisibility(View.VISIBLE);
            }
        }else {
            followingTipLayout.setVisibility(View.GONE);
            browseRecyclerView.setVisibility(View.VISIBLE);
        }
        // The adapter gets the data in both cases, so a hidden list still holds the prompt entry.
        adapter.setData(browseRootCallBack);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onError(Exception e, int id) {
        // The error and id are ignored. A toast shows only while the fragment is attached to an
        // activity.
        if (getActivity() != null)
            showToast(getActivity().getString(com.app.res.Strings.newtuneIn_No_results));
    }

    @Override
    public void reload() {
        showProgressDialog();
    }
}
