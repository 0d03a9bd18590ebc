/*
 * Shows one program's detail page in two requests. initData asks DetailPresenter for the detail at
 * url; showDetail records the program's guide id and follow state, then requests the contents url
 * found under the item's pivots. showContents collects every guide id in the contents and hands
 * both responses to DetailAdapter. The fragment also observes EventNotifier: update turns
 * purchase, play-status and favorite-state messages into a reload or into Handler messages that
 * change the adapter on the main thread. guideIds is the shared state that decides whether
 * playback events belong to this page, and favorite toggles in the adapter go to the presenter,
 * whose success callbacks set the adapter's favorite flag.
 */
package com.zentalia.tuneIn.view.page;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack;
import com.zentalia.tuneIn.bean.callback.BrowseRootCallBack.ItemsBean;
import com.zentalia.tuneIn.bean.callback.ProgramDetailCallBack;
import com.zentalia.tuneIn.presenter.DetailPresenter;
import com.zentalia.tuneIn.utils.AccountManager;
import com.zentalia.tuneIn.utils.ItemNavigator;
import com.zentalia.tuneIn.utils.PageNavigator;
import com.zentalia.tuneIn.util.EventNotifier;
import com.zentalia.tuneIn.utils.TuneInState;
import com.zentalia.tuneIn.ui.adapter.DetailAdapter;
import com.zentalia.tuneIn.view.account.FragmentTuneInLogin;
import com.zentalia.tuneIn.view.page.contract.DetailView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class FragProgramDetail extends BaseFragment implements DetailView, Observer {
    private RecyclerView contentRecyclerView;
    private DetailPresenter detailPresenter;
    private DetailAdapter detailAdapter;
    private String url;
    private LinearLayout backLayout;
    private TextView titleText;
    private ImageView midIcon;
    private String title = "";
    private RelativeLayout noMsgLayout;
    private TextView noMsgText;
    /**
     * Follow state from the last detail response; false when any link of the actions.follow chain
     * is missing.
     */
    private boolean isFollowing;
    /**
     * Kept from showDetail so that showContents can pass both responses to the adapter together.
     */
    private ProgramDetailCallBack detailCallBack;
    /**
     * Guide ids of the program and of every content item and child seen so far. It is only tested
     * with contains, so ids repeated by a reload change nothing.
     */
    private List<String> guideIds = new ArrayList<>();
    private boolean firstLoad = true;
    private String lastKeyword = "";

    @Override
    protected int getLayoutId() {
        return Layouts.frag_program_details;
    }

    @Override
    protected void initView() {
        // Registers this fragment with EventNotifier so that purchase, play-status and favorite
        // events reach update.
        EventNotifier.getInstance().addObserver(this);
        backLayout = (LinearLayout) rootView.findViewById(Ids.top_back_ll);
        detailPresenter = new DetailPresenter(getActivity(), this);
        ImageView playButton = (ImageView) rootView.findViewById(Ids.program_details_play_btn);
        noMsgLayout = (RelativeLayout) rootView.findViewById(Ids.program_details_no_msg_rl);
        contentRecyclerView = (RecyclerView) rootView.findViewById(Ids.program_details_content_rv);
        noMsgText = (TextView) rootView.findViewById(Ids.program_details_nomsg_tv);
        titleText = rootView.findViewById(Ids.top_title);
        midIcon = rootView.findViewById(Ids.mid_icon);
        // title must be set through setTitle before initView runs. If it is empty, the layout's
        // default middle icon and title text stay as they are.
        if (!TextUtils.isEmpty(title)) {
            midIcon.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }

        detailAdapter = new DetailAdapter(getActivity());
        detailAdapter.setRootView(rootView);
        contentRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        contentRecyclerView.setAdapter(detailAdapter);
    }

    @Override
    protected void initData() {
        Log.d("FragProgramDetail", "initData: url= " + url);
        // url must have been set through setUrl; the response comes back through showDetail.
        detailPresenter.loadDetail(url);
    }

    @Override
    protected void initListener() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageNavigator.close(getActivity());
            }
        });

        detailAdapter.setListener(new DetailAdapter.OnDetailItemListener() {
            @Override
            public void onChildClick(ItemsBean.ChildrenBean childrenBean) {
                ItemNavigator.openItem(getActivity(), pageId, childrenBean);
            }

            @Override
            public void onBuyClick() {
                FragmentTuneInLogin fragmentTuneInLogin = new FragmentTuneInLogin();
                fragmentTuneInLogin.setPageType("buy");
                fragmentTuneInLogin.setPageId(pageId);
                // With no source page recorded (sourceId -1), the login page opens under this
                // pageId. Otherwise the optional loginHandler is invoked first and the login page
                // opens under TuneInState.sourceId.
                if (TuneInState.sourceId == -1) {
                    PageNavigator.open(getActivity(), pageId, fragmentTuneInLogin, true);
                } else {
                    if (AccountManager.loginHandler != null) {
                        AccountManager.loginHandler.loginForResult(getActivity(), 1001);
                    }
                    PageNavigator.open(getActivity(), TuneInState.sourceId, fragmentTuneInLogin, true);
                }
            }
        });

        detailAdapter.setListener(new DetailAdapter.OnSeeAllListener() {
            @Override
            public void onSeeAllClick(String contentId) {
                FragTuneInMore fragTuneInMore = new FragTuneInMore();
                fragTuneInMore.setPageId(pageId);
                fragTuneInMore.setContentId(contentId);
                PageNavigator.open(getActivity(), pageId, fragTuneInMore, true);
            }
        });

        detailAdapter.setListener(new DetailAdapter.OnMoreListener() {
            @Override
            public void onMoreClick(String contentId) {
                FragTuneInMore fragTuneInMore = new FragTuneInMore();
                fragTuneInMore.setPageId(pageId);
                fragTuneInMore.setContentId(contentId);
                PageNavigator.open(getActivity(), pageId, fragTuneInMore, true);
            }
        });

        detailAdapter.setListener(new DetailAdapter.OnFavoriteToggleListener() {
            @Override
            public void onFavoriteToggle(String contentId, boolean isLike) {
                // The adapter reports the new state; add or remove is chosen from it, and the
                // outcome arrives through the four favorite callbacks at the end of the class.
                if (isLike) {
                    detailPresenter.addFavorite(contentId);
                } else {
                    detailPresenter.removeFavorite(contentId);
                }
            }
        });
    }

    @Override
    public void showDetail(ProgramDetailCallBack callBack) {
        // Only the program's own non-empty guide id is recorded here; content ids are added in
        // showContents.
        if (callBack != null) {
            if (callBack.getItem() != null) {
                if (!TextUtils.isEmpty(callBack.getItem().getGuideId())) {
                    guideIds.add(callBack.getItem().getGuideId());
                }
            }
        }
        // Every link in item.actions.follow is checked, so a partial response counts as not
        // following.
        if (callBack != null && callBack.getItem() != null && callBack.getItem().getActions() != null && callBack.getItem().getActions().getFollow() != null) {
            isFollowing = callBack.getItem().getActions().getFollow().isIsFollowing();
        } else {
            isFollowing = false;
        }
        // Stored even when null, so the next showContents pairs its contents with this response.
        detailCallBack = callBack;
        // Without a contents url there is no second request. The no-message layout replaces the
        // list and a progress dialog is shown, and showContents is not reached from this call.
        if (callBack == null || callBack.getItem() == null ||
                callBack.getItem().getPivots() == null || callBack.getItem().getPivots().getContents() == null ||
                callBack.getItem().getPivots().getContents().getUrl() == null) {
            noMsgLayout.setVisibility(View.VISIBLE);
            contentRecyclerView.setVisibility(View.GONE);
            onRetry();
        } else {
            // Second request; its result arrives in showContents, which reads the detailCallBack
            // and isFollowing set above.
            detailPresenter.loadContents(callBack.getItem().getPivots().getContents().getUrl());
        }
    }

    @Override
    public void showContents(BrowseRootCallBack contentsCallBack) {
        // Null, missing or empty items show the no-message layout, yet the adapter below still
        // receives this response.
        if (contentsCallBack == null || contentsCallBack.getItems() == null || contentsCallBack.getItems().isEmpty()) {
            noMsgLayout.setVisibility(View.VISIBLE);
            contentRecyclerView.setVisibility(View.GONE);
        } else {
            // Only the first item decides visibility: if it has no children, its title becomes the
            // message, but guide ids are still gathered from every item.
            if (contentsCallBack.getItems().get(0).getChildren() == null) {
                noMsgLayout.setVisibility(View.VISIBLE);
                contentRecyclerView.setVisibility(View.GONE);
                noMsgText.setText(contentsCallBack.getItems().get(0).getTitle());
            } else {
                noMsgLayout.setVisibility(View.GONE);
                contentRecyclerView.setVisibility(View.VISIBLE);
            }
            // Both items and their children contribute guide ids, so current playback and later
            // play-status events can be matched to this page.
            for (ItemsBean itemsBean : contentsCallBack.getItems()) {
                if (!TextUtils.isEmpty(itemsBean.getGuideId())) {
                    guideIds.add(itemsBean.getGuideId());
                }
                if (itemsBean.getChildren() != null && itemsBean.getChildren().size() > 0) {
                    for (ItemsBean.ChildrenBean childrenBean : itemsBean.getChildren()) {
                        if (!TextUtils.isEmpty(childrenBean.getGuideId())) {
                            guideIds.add(childrenBean.getGuideId());
                        }
                    }
                }
            }
        }
        // If TuneInState.playingGuideId is, say, s42 and s42 was collected, the adapter gets
        // TuneInState.playStatus. If nothing is playing, or s42 belongs to another page, it gets
        // "STOPPED".
        String playStatus = !TextUtils.isEmpty(TuneInState.playingGuideId) && guideIds.contains(TuneInState.playingGuideId) ? TuneInState.playStatus : "STOPPED";
        detailAdapter.setData(contentsCallBack, detailCallBack, isFollowing, playStatus);
        detailAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onSongChanged(String songId) {
        if (detailAdapter != null) {
            if (firstLoad) {
                lastKeyword = songId;
                firstLoad = false;
                detailAdapter.setSongId(songId);
                detailAdapter.notifyDataSetChanged();
            } else if (!lastKeyword.equals(songId)) {
                lastKeyword = songId;
                detailAdapter.setSongId(songId);
                detailAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onLoadFailed() {
        showTimedProgressDialog((String) null);
    }

    @Override
    public void onRetry() {
        showProgressDialog();
    }

    @Override
    public void onError(Exception e, int requestCode) {

    }

    /**
     * Must be called before initView, the only place title is read.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Read by initData, so it must be set before the page loads; reloads after a purchase reuse
     * it.
     */
    public void setUrl(String url) {
        this.url = url;
    }


    @Override
    public void update(Observable o, Object arg) {
        // Tags are matched by substring in this order, so a message containing BUY_SUCCESS reloads
        // even if it also carries another tag.
        String result = arg.toString();
        if (!TextUtils.isEmpty(result)) {
            if (result.contains("BUY_SUCCESS")) {
                // A completed purchase reloads detail and contents from the same url, repeating
                // both requests.
                initData();
            } else if (result.contains("TUNEIN_PLAY_STATUS")) {
                // Everything after the first colon is parsed as JSON, e.g.
                // TUNEIN_PLAY_STATUS:{"songID":"s42","playstatus":"X"} yields an object with those
                // two keys. A missing key throws and is caught below.
                String playJson = result.substring(result.indexOf(":") + 1);
                try {
                    JSONObject playObj = new JSONObject(playJson);
                    String guideId = playObj.getString("songID");
                    String playStatus = playObj.getString("playstatus");
                    if (!TextUtils.isEmpty(playStatus) && !TextUtils.isEmpty(guideId)) {
                        // Events for ids not collected on this page are dropped, so playback of
                        // other items leaves this adapter untouched.
                        if (guideIds.contains(guideId)) {
                            // arg1 tells playStatusHandler the kind of message: 1000 carries a
                            // play status, 1001 a favorite state.
                            Message msg = new Message();
                            msg.arg1 = 1000;
                            msg.obj = playStatus;
                            playStatusHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (result.contains("TUNEIN_UPDATE_FAVORITE_STATE:")) {
                // The value after the colon is passed on, e.g. "1" from
                // TUNEIN_UPDATE_FAVORITE_STATE:1. The handler treats "1" in any case as favorite
                // and anything else as not.
                String favStatus = result.substring(result.indexOf(":") + 1);
                if (!TextUtils.isEmpty(favStatus)) {
                    Message msg = new Message();
                    msg.arg1 = 1001;
                    msg.obj = favStatus;
                    playStatusHandler.sendMessage(msg);
                }
            }
        }
        // The superclass still receives every event after this class has handled it.
        super.update(o, arg);
    }

    /**
     * Bound to the main looper, so adapter changes and notifyDataSetChanged run on the UI thread
     * whichever thread sends the message. The null check skips messages that arrive before
     * initView has built the adapter.
     */
    private Handler playStatusHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (detailAdapter != null) {
                if (msg.arg1 == 1000) {
                    detailAdapter.setPlayStatus(msg.obj.toString());
                    detailAdapter.notifyDataSetChanged();
                } else if (msg.arg1 == 1001) {
                    detailAdapter.setFavorite("1".equalsIgnoreCase(msg.obj.toString()));
                    detailAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public void onAddFavoriteSuccess() {
        if (getActivity() != null) {
            showToast(getActivity().getResources().getString(com.app.res.Strings.newtuneIn_Favorites_Success));
        }
        // The toast needs an attached activity, but the adapter's favorite flag is updated either
        // way.
        detailAdapter.setFavorite(true);
        detailAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAddFavoriteFail() {
        // Failures only show a toast and do not touch the adapter.
        if (getActivity() != null) {
            showToast(getActivity().getResources().getString(com.app.res.Strings.newtuneIn_Favorites_Fail));
        }
    }

    @Override
    public void onRemoveFavoriteSuccess() {
        if (getActivity() != null) {
            showToast(getActivity().getResources().getString(com.app.res.Strings.newtuneIn_Removed_Favorite_Successfully));
        }
        detailAdapter.setFavorite(false);
        detailAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRemoveFavoriteFail() {
        if (getActivity() != null) {
            showToast(getActivity().getResources().getString(com.app.res.Strings.newtuneIn_Removed_Favorite_Fail));
        }
    }

}
