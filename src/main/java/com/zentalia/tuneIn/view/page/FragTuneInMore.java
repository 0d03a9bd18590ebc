/*
 * Shows the full list behind a "more" link or section header, paging in further results as the
 * user scrolls. initView builds the presenter and a PullLoadMoreRecyclerView with pull-refresh
 * off. initData loads the first page for contentId. showMoreDetail sets the title, flattens the
 * response into MoreDetailCallBack items, and either replaces or appends them. It stores the
 * next-page URL that onLoadMore later requests. Item clicks convert a MoreDetailCallBack item into
 * the BrowseRootCallBack child type, so the shared ItemNavigator.openItem can open it. Buy clicks
 * open a login page set to "buy".
 */
package com.zentalia.tuneIn.view.page;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.galsaza.R;
import com.google.gson.reflect.TypeToken;
import com.zentalia.tuneIn.BaseFragment;
import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;
import com.zentalia.tuneIn.bean.callback.MoreDetailCallBack;
import com.zentalia.tuneIn.presenter.MorePresenter;
import com.zentalia.amazonmusic_library.custom.pullLoadMoreRecyclerView.PullLoadMoreRecyclerView;
import com.zentalia.tuneIn.utils.AccountManager;
import com.zentalia.tuneIn.utils.ItemNavigator;
import com.galsaza.view.iotaccountcontrol.util.JsonUtil;
import com.zentalia.tuneIn.utils.PageNavigator;
import com.zentalia.tuneIn.utils.TuneInState;
import com.zentalia.tuneIn.ui.adapter.MoreAdapter;
import com.zentalia.tuneIn.view.account.FragmentTuneInLogin;
import com.zentalia.tuneIn.view.page.contract.MoreView;

import java.util.List;

public class FragTuneInMore extends BaseFragment implements MoreView {

    private String contentId = "";
    private LinearLayout backLayout;
    private ImageView midIconView;
    private MoreAdapter adapter;
    private MorePresenter presenter;
    private PullLoadMoreRecyclerView pullRecyclerView;
    /**
     * Holds the paging "next" URL from the latest response. When it is empty, scrolling to the end
     * stops loading.
     */
    private String nextPageUrl = "";
    /**
     * Set true by onLoadMore and read by showMoreDetail and onError. It decides whether a response
     * is appended or replaces the list, and whether a failure shows a toast.
     */
    private boolean isLoadingMore;
    private TextView titleView;
    private boolean firstRefresh = true;
    private String lastSongId = "";

    @Override
    protected int getLayoutId() {
        return R.layout.frag_more;
    }

    @Override
    protected void initData() {
        // The first page passes true. Later pages from onLoadMore pass false with the next-page
        // URL.
        presenter.loadData(contentId, true);
    }

    @Override
    protected void initListener() {

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.goBack(getActivity());
            }
        });
        adapter.setOnItemClickListener(new MoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MoreDetailCallBack.ItemsBean childrenBean) {
                // openItem only accepts the browse child type, so each clicked item is copied
                // field by field first.
                BrowseRootCallBack.ItemsBean.ChildrenBean item = toChildrenBean(childrenBean);
                ItemNavigator.openItem(getActivity(), pageId, item);
            }

            @Override
            public void onBuyClick() {
                FragmentTuneInLogin fragTuneInBuy = new FragmentTuneInLogin();
                fragTuneInBuy.setPageType("buy");
                fragTuneInBuy.setPageId(pageId);
                // When accountType is -1, the buy page opens in this page's own container. For any
                // other value, the login handler is told first with request code 1001. The page is
                // then shown with accountType passed where other calls pass the page id.
                if (TuneInState.accountType == -1) {

                    PageNavigator.showFragment(getActivity(), pageId, fragTuneInBuy, true);
                } else {
                    if (AccountManager.loginHandler != null)
                        AccountManager.loginHandler.onBuyClick(getActivity(), 1001);
                    PageNavigator.showFragment(getActivity(), TuneInState.accountType, fragTuneInBuy, true);
                }
            }
        });
        pullRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Set before the check, so even the empty-URL branch leaves the page in load-more
                // mode.
                isLoadingMore = true;
                if (!TextUtils.isEmpty(nextPageUrl)) {
                    presenter.loadData(nextPageUrl, false);
                } else {
                    // With no next page, the spinner is closed and push-loading is turned off, so
                    // the end of the list stops asking for more.
                    pullRecyclerView.setPullLoadMoreCompleted();
                    pullRecyclerView.setPushRefreshEnable(false);
                }
            }
        });
    }

    @Override
    protected void initView() {
        // Creates the presenter and adapter that initListener and initData use, so it must run
        // first.
        presenter = new MorePresenter(getActivity(), this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        pullRecyclerView = (PullLoadMoreRecyclerView) rootView.findViewById(R.id.more_rv);
        titleView = (TextView) rootView.findViewById(R.id.top_title);
        titleView.setVisibility(View.VISIBLE);
        midIconView = (ImageView) rootView.findViewById(R.id.mid_icon);
        backLayout = (LinearLayout) rootView.findViewById(R.id.top_back_ll);
        midIconView.setVisibility(View.GONE);

        adapter = new MoreAdapter(getActivity());
        adapter.setRootView(rootView);

        pullRecyclerView.setLinearLayout();
        // Both pull directions start off. showMoreDetail turns push-loading on only once a
        // response carries a next-page URL.
        pullRecyclerView.setPullRefreshEnable(false);
        pullRecyclerView.setPushRefreshEnable(false);
        pullRecyclerView.setAdapter(adapter);
    }

    /**
     * Callers pass either a list URL or a display header string. It must be set before initData.
     */
    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    @Override
    protected void onSongChanged(String songID) {
        if (adapter != null) {
            // The first call always redraws. Later calls redraw only when the id differs from the
            // last one, so repeated reports of the same song cost nothing.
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

    @Override
    public void showEmptyState() {
        showTimedProgressDialog(null);
    }

    @Override
    public void showMoreDetail(MoreDetailCallBack moreDetailCallBack) {
        Log.d("TUNEMOREEE", "moreDetailCallBack=" + moreDetailCallBack);
        List<MoreDetailCallBack.ItemsBean> itemsBeanList = null;
        if (moreDetailCallBack != null) {
            // Uses the header title when it is non-empty. Otherwise it falls back to showing the
            // middle icon, while the title view stays visible.
            if (moreDetailCallBack.getHeader() != null) {
                Log.d("TUNEMOREEE", "moreDetailCallBack.getHeader().getTitle()=" + moreDetailCallBack.getHeader().getTitle());
                if (!TextUtils.isEmpty(moreDetailCallBack.getHeader().getTitle())) {
                    titleView.setText(moreDetailCallBack.getHeader().getTitle());
                } else {
                    midIconView.setVisibility(View.VISIBLE);
                }

            } else
                midIconView.setVisibility(View.VISIBLE);


            // When the first item has children, only those children are listed. They are turned
            // into MoreDetailCallBack items by a JSON round trip, which matches fields by name,
            // and any further top-level items are dropped. Otherwise the top-level items are
            // listed as they are.
            if (moreDetailCallBack.getItems() != null && moreDetailCallBack.getItems().size() > 0 && moreDetailCallBack.getItems().get(0).getChildren() != null) {
                // 将第一项的子项转换为列表项
                String childrenStr = JsonUtil.toJson(moreDetailCallBack.getItems().get(0).getChildren());
                itemsBeanList = JsonUtil.fromJson(childrenStr, new TypeToken<List<MoreDetailCallBack.ItemsBean>>() {
                });

            } else {
                itemsBeanList = moreDetailCallBack.getItems();
            }
            // Push-loading is enabled only for a non-empty "next". An empty or null "next" is
            // still stored, so onLoadMore will then stop.
            if (moreDetailCallBack.getPaging() != null) {
                nextPageUrl = moreDetailCallBack.getPaging().getNext();
                if (!TextUtils.isEmpty(moreDetailCallBack.getPaging().getNext())) {
                    pullRecyclerView.setPushRefreshEnable(true);
                }
            } else
                pullRecyclerView.setPushRefreshEnable(false);

            // In load-more mode the page is appended. Otherwise it replaces the list, which is the
            // case for the first page.
            if (isLoadingMore)
                adapter.addData(itemsBeanList);
            else
                adapter.setData(itemsBeanList);
            // Closes any running load spinner whether the response added items or not.
            pullRecyclerView.setPullLoadMoreCompleted();
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onError(Exception e, int id) {
        // Always closes the spinner so scrolling is not stuck. Only a failed first load shows the
        // "no results" toast, and failed page loads stay silent.
        Log.e("TUNEMOREEE", "load failed, id=" + id, e);
        pullRecyclerView.setPullLoadMoreCompleted();
        if (!isLoadingMore && getActivity() != null)
            showToast(getActivity().getString(com.app.res.Strings.newtuneIn_No_results));
    }

    @Override
    public void reload() {
        showProgressDialog();
    }

    /**
     * Builds a new browse child from a more-list item, copying each field the browse type holds.
     * Nested sections of the result are created empty when missing in the source, so they are
     * never null.
     */
    private BrowseRootCallBack.ItemsBean.ChildrenBean toChildrenBean(MoreDetailCallBack.ItemsBean itemsBean) {
        BrowseRootCallBack.ItemsBean.ChildrenBean childrenBean = new BrowseRootCallBack.ItemsBean.ChildrenBean();

        BrowseRootCallBack.ItemsBean.ChildrenBean.ActionsBean actionsBean = new BrowseRootCallBack.ItemsBean.ChildrenBean.ActionsBean();

        // The browse, play, profile and share parts are filled only when the source has actions.
        // Otherwise actionsBean is set with none of them.
        if (itemsBean.getActions() != null) {
            BrowseRootCallBack.ItemsBean.ChildrenBean.ActionsBean.BrowseBean browseBean
                    = new BrowseRootCallBack.ItemsBean.ChildrenBean.ActionsBean.BrowseBean();
            if (itemsBean.getActions().getBrowse() != null) {
                browseBean.setCanBrowse(itemsBean.getActions().getBrowse().isCanBrowse());
                browseBean.setUrl(itemsBean.getActions().getBrowse().getUrl());
            }

            actionsBean.setBrowse(browseBean);

            BrowseRootCallBack.ItemsBean.ChildrenBean.ActionsBean.PlayBean playBean
                    = new BrowseRootCallBack.ItemsBean.ChildrenBean.ActionsBean.PlayBean();
            if (itemsBean.getActions().getPlay() != null) {
                playBean.setCanCast(itemsBean.getActions().getPlay().isCanCast());
                playBean.setCanPlay(itemsBean.getActions().getPlay().isCanPlay());
                playBean.setGuideId(itemsBean.getActions().getPlay().getGuideId());
                playBean.setStream(itemsBean.getActions().getPlay().getStream());
                // Both live flags exist on both types, and each is copied separately.
                playBean.setIsLive(itemsBean.getActions().getPlay().isIsLive());
                playBean.setLive(itemsBean.getActions().getPlay().isLive());
                playBean.setPublishTime(itemsBean.getActions().getPlay().getPublishTime());
                playBean.setStartTime(itemsBean.getActions().getPlay().getStartTime());
                playBean.setSubscriptionRequired(itemsBean.getActions().getPlay().isSubscriptionRequired());
            }

            actionsBean.setPlay(playBean);

            BrowseRootCallBack.ItemsBean.ChildrenBean.ActionsBean.ProfileBean profileBean
                    = new BrowseRootCallBack.ItemsBean.ChildrenBean.ActionsBean.ProfileBean();
            if (itemsBean.getActions().getProfile() != null) {
                profileBean.setCanViewProfile(itemsBean.getActions().getProfile().isCanViewProfile());
                profileBean.setUrl(itemsBean.getActions().getProfile().getUrl());
            }
            actionsBean.setProfile(profileBean);

            BrowseRootCallBack.ItemsBean.ChildrenBean.ActionsBean.ShareBean shareBean
                    = new BrowseRootCallBack.ItemsBean.ChildrenBean.ActionsBean.ShareBean();
            if (itemsBean.getActions().getShare() != null) {
                shareBean.setCanShare(itemsBean.getActions().getShare().isCanShare());
                shareBean.setCanShareOnFacebook(itemsBean.getActions().getShare().isCanShareOnFacebook());
                shareBean.setCanShareOnTwitter(itemsBean.getActions().getShare().isCanShareOnTwitter());
                shareBean.setShareText(itemsBean.getActions().getShare().getShareText());
                shareBean.setShareUrl(itemsBean.getActions().getShare().getShareUrl());
            }

            actionsBean.setShare(shareBean);
        }


        childrenBean.setActions(actionsBean);

        BrowseRootCallBack.ItemsBean.ChildrenBean.BehaviorsBean behaviorsBean
                = new BrowseRootCallBack.ItemsBean.ChildrenBean.BehaviorsBean();
        // The default behaviour is attached only when the source has behaviours. Its action name
        // is copied only when the source default exists.
        if (itemsBean.getBehaviors() != null) {
            BrowseRootCallBack.ItemsBean.ChildrenBean.BehaviorsBean.DefaultBean defaultBean
                    = new BrowseRootCallBack.ItemsBean.ChildrenBean.BehaviorsBean.DefaultBean();
            if (itemsBean.getBehaviors().getDefault() != null)
                defaultBean.setActionName(itemsBean.getBehaviors().getDefault().getActionName());
            behaviorsBean.setDefault(defaultBean);
        }

        childrenBean.setBehaviors(behaviorsBean);

        childrenBean.setContainerType(itemsBean.getContainerType());

        BrowseRootCallBack.ItemsBean.ChildrenBean.ContextBean contextBean
                = new BrowseRootCallBack.ItemsBean.ChildrenBean.ContextBean();
        if (itemsBean.getContext() != null) {
            contextBean.setToken(itemsBean.getContext().getToken());
        }

        childrenBean.setContext(contextBean);

        childrenBean.setDescription(itemsBean.getDescription());

        childrenBean.setGuideId(itemsBean.getGuideId());

        childrenBean.setImage(itemsBean.getImage());

        // Only the layout is carried over from the presentation. The browse screen uses it, for
        // example, to spot "Prompt" entries.
        BrowseRootCallBack.ItemsBean.ChildrenBean.PresentationBeanX presentationBeanX
                = new BrowseRootCallBack.ItemsBean.ChildrenBean.PresentationBeanX();
        if (itemsBean.getPresentation() != null)
            presentationBeanX.setLayout(itemsBean.getPresentation().getLayout());

        childrenBean.setPresentation(presentationBeanX);


        childrenBean.setShowMore(itemsBean.isShowMore());
        childrenBean.setSubtitle(itemsBean.getSubtitle());
        childrenBean.setTitle(itemsBean.getTitle());

        childrenBean.setType(itemsBean.getType());

        // Returns a fresh object each time, so changes to it do not touch the adapter's items.
        return childrenBean;
    }
}
