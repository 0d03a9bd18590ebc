/*
 * Shows a paged list of music nodes under one node given to resolveNode, loading pages through a
 * NodePresenter that reports back through the NodeListView methods here. initData does nothing
 * while nodeInfo is null, so resolveNode must be called before it for the first load to start.
 * Each showNodes call keeps the latest page, the next page token and the first item's URL, and the
 * next load-more request sends that token to that URL. Clicks open nodes through the presenter,
 * pass explanation text to the global login helper, or add search and settings fragments into
 * containerId.
 */
package com.zentalia.amazonmusic_library.view.index;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.galsaza.R;
import com.primemusic.lib.presenter.NodePresenter;
import com.primemusic.lib.view.NodeListView;
import com.primemusic.lib.view.adapter.NodeAdapter;
import com.primemusic.library.ui.adapter.SongListAdapter;
import com.zentalia.amazonmusic_library.base.BaseFragment;
import com.zentalia.amazonmusic_library.bean.ErrorReportData;
import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.custom.pullLoadMoreRecyclerView.PullLoadMoreRecyclerView;
import com.zentalia.amazonmusic_library.utils.AMGlobals;
import com.zentalia.amazonmusic_library.utils.AMLoginHelper;
import com.zentalia.amazonmusic_library.utils.AMNavigator;
import com.zentalia.amazonmusic_library.utils.AMUtils;
import com.zentalia.amazonmusic_library.utils.JsonParser;
import com.zentalia.amazonmusic_library.utils.LoadType;
import com.zentalia.amazonmusic_library.utils.NodeType;

import java.util.List;
import java.util.Observable;

public class SongListFragment extends BaseFragment implements NodeListView {
    private NodePresenter presenter;
    private RelativeLayout playAllLayout;
    private LinearLayout playLayout;
    private TextView titleView;
    private ImageView backButton, searchButton, logoutButton;
    private PullLoadMoreRecyclerView recyclerView;
    private NodeAdapter adapter;

    private String pathUrl;
    /**
     * Null until a pull gesture sets it, and showNodes treats every value except LoadMore as a
     * first page that replaces the list.
     */
    private LoadType loadType;
    /**
     * Empty means the first page; showNodes replaces it with each response's token, and onLoadMore
     * sends it back.
     */
    private String pageToken = "";
    /**
     * Counts load-more requests since the last refresh and is passed to openNode as the current
     * page.
     */
    private int page;
    private NodeInfo nodeInfo;
    private int containerId;
    /**
     * Holds only the page from the latest showNodes call, not everything the adapter has gathered.
     */
    private List<NodeInfo> nodeList;
    private View errorView;
    private LinearLayout contentContainer, contentLayout;
    /**
     * Bound to the main looper so update can reach the adapter from whatever thread notifies it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected int getLayoutResId() {
        return R.layout.frag_songlist;
    }

    @Override
    protected void initData() {
        if (nodeInfo == null) {
            return;
        }
        // The adapter is attached before the first request, which goes out with an empty token,
        // meaning the first page.
        recyclerView.setAdapter(adapter);
        presenter.loadNodes(pathUrl, "");
        titleView.setText(nodeInfo.getTitle());
    }

    @Override
    protected void initListeners() {
        recyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                loadType = LoadType.Refresh;
                // A refresh starts over: page goes back to zero and the empty token asks for the
                // first page again.
                page = 0;
                presenter.loadNodes(pathUrl, "");
            }

            @Override
            public void onLoadMore() {
                loadType = LoadType.LoadMore;
                // page is raised before the request, so after two load-more calls it is 2 while
                // the second page is in flight.
                page++;
                presenter.loadNodes(pathUrl, pageToken);
            }
        });

        // The enabled state is read once, when the listeners are set up.
        playAllLayout.setEnabled(!AMGlobals.playAllDisabled);
        playAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (nodeList != null && nodeList.size() > 0) {
                    // Explanation text on the first node marks it as an error, so it goes to the
                    // login helper instead of playback.
                    if (nodeList.get(0).getExplanation() != null && !nodeList.get(0).getExplanation().equals("")) {
                        Log.d("ERRORPORT", "mNodeInfo.getExplanation()=" + nodeList.get(0).getExplanation());
                        AMLoginHelper helper = AMGlobals.loginHelper;
                        if (helper != null) helper.handleError(getActivity(), nodeList.get(0).getExplanation());
                    } else {
                        NodeInfo firstNode = null;
                        // The second item goes along as the neighbour of the first; a one-item
                        // list passes null.
                        if (nodeList.size() > 1) {
                            firstNode = nodeList.get(1);
                        }
                        presenter.openNode(getActivity(), nodeList.get(0), firstNode, 0, page, nodeList.get(0).getTotlePage(), 0, nodeInfo.getTitle());
                    }
                } else {
                    // With no list loaded, the fragment's own node is used; its explanation is
                    // only logged here, and "1" is passed as its total-page string.
                    if (nodeInfo.getExplanation() != null && !nodeInfo.getExplanation().equals("")) {
                        Log.d("ERRORPORT", "mNodeInfo.getExplanation()=" + nodeInfo.getExplanation());
                    } else {
                        presenter.openNode(getActivity(), nodeInfo, null, 0, page, "1", 0, nodeInfo.getTitle());
                    }
                }
            }
        });


        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchMusic searchMusic = new SearchMusic();
                // The search screen gets containerId as its index and is added into that same
                // container.
                searchMusic.setIndex(containerId);
                AMNavigator.addFragment(getActivity(), containerId, searchMusic, true);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MYexplicit", "nodeItemAdapter=" + adapter);
                SetFragment fragment = new SetFragment();
                fragment.setIndex(containerId);
                // The settings screen gets this fragment's adapter as well as the container index.
                fragment.setAdapter(adapter);
                AMNavigator.addFragment(getActivity(), containerId, fragment, true);
            }
        });
    }


    @Override
    protected void initViews() {
        // The presenter gets this fragment as its view, so its results come back to showNodes,
        // showError and the loading callbacks.
        presenter = new NodePresenter(getActivity(), this);
        recyclerView = rootView.findViewById(R.id.songlist_rv);
        playLayout = rootView.findViewById(R.id.songlist_play_ll);
        playAllLayout = rootView.findViewById(R.id.songlist_play_all);
        RelativeLayout shufflePlayAllLayout = rootView.findViewById(R.id.songlist_shuffle_all);
        backButton = rootView.findViewById(R.id.songlist_back_btn);
        searchButton = rootView.findViewById(R.id.songlist_search_btn);
        titleView = rootView.findViewById(R.id.songlist_title);
        contentContainer = rootView.findViewById(R.id.songlist_ll);
        contentLayout = rootView.findViewById(R.id.songlist_content_ll);
        logoutButton = rootView.findViewById(R.id.prime_songlist_logout_btn);
        recyclerView.setLinearLayout();
        adapter = new SongListAdapter(getActivity());
        // Pull-to-refresh is turned off here, while load-more stays on until showNodes reports no
        // more pages.
        recyclerView.setPullRefreshEnable(false);
    }

    @Override
    public void showErrorView() {
        if (getActivity() == null) {
            return;
        }
        // Any earlier error view is removed first, so only one can be attached at a time.
        if (errorView != null && contentContainer != null) {
            contentContainer.removeView(errorView);
        }
        // It is inflated with no parent, so its layout parameters must be set by hand to fill the
        // container.
        errorView = LayoutInflater.from(getActivity()).inflate(R.layout.error_view, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        errorView.setLayoutParams(params);
        if (null == contentContainer) {
            return;
        }
        // The content layout is taken out and the error view takes its place; showContent reverses
        // this.
        contentContainer.removeView(contentLayout);
        if (contentContainer.indexOfChild(errorView) < 0) {
            contentContainer.addView(errorView);
            // The empty listener makes the error view clickable, so it consumes taps instead of
            // passing them to views behind it.
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    @Override
    public void showContent() {
        if (null != contentContainer) {
            // contentLayout is added back only when it is missing, so repeated calls do not add it
            // twice.
            if (null != contentLayout && contentContainer.indexOfChild(contentLayout) < 0) {
                contentContainer.addView(contentLayout);
            }
            if (errorView != null) {
                contentContainer.removeView(errorView);
            }
        }
        // Local nodes are read through loadLocalNode; remote ones reload with the stored
        // pageToken, which after a page has arrived is that page's next token, not the first page.
        if (nodeInfo.isLocalNode()) {
            presenter.loadLocalNode(nodeInfo);
        } else {
            presenter.loadNodes(pathUrl, pageToken);
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        // The adapter is only notified on the main thread, whichever thread calls update.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void setContainerId(int id) {
        this.containerId = id;
    }

    @Override
    public void showToast(String msg) {
        AMLoginHelper helper = AMGlobals.loginHelper;
        if (helper != null) helper.showMessage(getActivity(), msg);
    }

    @Override
    public void refresh() {
        // refresh and reload only hide and show the loading indicator; the data requests come from
        // elsewhere.
        hideLoading();
    }

    @Override
    public void reload() {
        showLoading(null);
    }

    @Override
    public void showError(String errorResult) {
        AMLoginHelper helper = AMGlobals.loginHelper;
        // The login helper gets the raw text first, whether or not it parses as JSON.
        if (helper != null) helper.handleError(getActivity(), errorResult);
        try {
            if (errorResult != null && getActivity() != null) {
                // If the text is not valid JSON, the exception is thrown here, before the back
                // stack is touched, so this fragment stays on screen.
                ErrorReportData errorReportData = new Gson().fromJson(errorResult, ErrorReportData.class);
                // This fragment is popped and replaced by a LastNode screen whose node title is
                // the server's explanation and whose message is this list's title.
                getActivity().getSupportFragmentManager().popBackStack();
                LastNode lastNode = new LastNode();
                lastNode.setNodeId(containerId);
                lastNode.setMessage(nodeInfo.getTitle());
                NodeInfo explanationNode = new NodeInfo();
                explanationNode.setTitle(errorReportData.getExplanation());
                lastNode.setNodeInfo(explanationNode);
                AMNavigator.addFragment(getActivity(), containerId, lastNode, true);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    public void resolveNode(NodeInfo nodeInfo) {
        // Copy the node through a JSON round trip
        String loc = JsonParser.toJson(nodeInfo);
        this.nodeInfo = JsonParser.fromJson(loc, NodeInfo.class);
        if (this.nodeInfo == null) {
            return;
        }
        String url = this.nodeInfo.getCurrentUrl();
        // With an empty description the node's URL is used as it is; otherwise its query part is
        // dropped and AMUtils.buildQuery(description) is added, so "host/path?a=1" becomes
        // "host/path" followed by the built query.
        if (this.nodeInfo.getDescription().equals("")) {
            pathUrl = url;
        } else {
            String temp;
            if (url.contains("?")) {
                temp = url.substring(0, url.indexOf("?"));
            } else {
                temp = url;
            }
            pathUrl = temp
                    + AMUtils.buildQuery(this.nodeInfo.getDescription());
        }
        Log.d("PRIMEPATH", pathUrl + "   SongList path_url");
    }

    @Override
    public void showNodes(List<NodeInfo> nodeInfos, NodeType nodeType, boolean hasMorePages, String pageToken) {
        // The play bar is only updated for a first page or a refresh: fewer than two items hide
        // it, so a one-song list shows no play bar.
        if (loadType != LoadType.LoadMore) {
            if (nodeInfos.size() < 2) {
                playLayout.setVisibility(LinearLayout.GONE);
            } else {
                playLayout.setVisibility(LinearLayout.VISIBLE);
            }
        }
        this.nodeList = nodeInfos;
        if (nodeInfos != null && nodeInfos.size() > 0) {
            // The first item's URL replaces pathUrl, and later load-more requests go there.
            pathUrl = nodeInfos.get(0).getCurrentUrl();
        }
        this.pageToken = pageToken;
        // When the server says there are no more pages, load-more is turned off for good until the
        // fragment is rebuilt.
        if (!hasMorePages) {
            recyclerView.setIsLoadMore(false);
            recyclerView.setPushRefreshEnable(false);
        }
        // A load-more page is appended to the adapter's list; any other load replaces the list and
        // attaches the adapter again.
        if (loadType == LoadType.LoadMore) {
            adapter.appendNodes(nodeInfos);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setNodes(nodeInfos);
            recyclerView.setAdapter(adapter);
        }
        recyclerView.setPullLoadMoreCompleted();
        // The click listener is set again on every page; the parameter hides the field, so
        // SongListFragment.this.nodeInfo is the list's own node.
        adapter.setOnNodeClickListener(new NodeAdapter.OnNodeClickListener() {
            @Override
            public void onNodeClick(NodeInfo nodeInfo, NodeInfo prevNode, int pos) {
                // A node with no children, not playable and with no explanation is taken as
                // removed, and a centred toast says so.
                if (!nodeInfo.isHavChild() && !nodeInfo.isPlayNode() && TextUtils.isEmpty(nodeInfo.getExplanation())) {
                    Toast toast = Toast.makeText(getActivity(), getString(R.string.primemusic_primemusic_We_re_sorry__this_content_is_no_longer_available), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    Log.d("MYTOTOLEPAGE", "totlepage=" + nodeInfo.getTotlePage());
                    if (nodeInfo.getExplanation() != null && !nodeInfo.getExplanation().equals("")) {
                        AMLoginHelper helper = AMGlobals.loginHelper;
                        if (helper != null) helper.handleError(getActivity(), nodeInfo.getExplanation());
                    } else {
                        // The node only opens while a login helper exists, and it is passed with
                        // -1, the current page count and its position.
                        if (AMGlobals.loginHelper != null)
                            presenter.openNode(getActivity(), nodeInfo, prevNode, -1, page, nodeInfo.getTotlePage(),
                                    pos, SongListFragment.this.nodeInfo.getTitle());
                    }
                }
            }
        });
    }

}
