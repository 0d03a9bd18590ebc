/*
 * Shows one level of a music node tree as a header plus a pull-to-load list, and opens child nodes
 * in the same container. The caller calls applyNodeInfo and setNodeId before adding the fragment.
 * onActivityCreated then registers it with ContentObservable, creates the NodePresenter, wires the
 * listeners and starts the first request. The presenter answers through the NodeView callbacks:
 * onNodesLoaded picks an adapter by the returned NodeType and fills or extends the list, while
 * onError or a LastNode result replaces this fragment with a LastNode. Clicks on rows either open
 * a nested fragment or hand the node to the presenter to open.
 */
package com.zentalia.amazonmusic_library.view.index;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zentalia.amazonmusic_library.bean.ErrorReportData;
import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.custom.pullLoadMoreRecyclerView.PullLoadMoreRecyclerView;
import com.zentalia.amazonmusic_library.utils.AMGlobals;
import com.zentalia.amazonmusic_library.utils.AMNavigator;
import com.zentalia.amazonmusic_library.utils.AMUtils;
import com.zentalia.amazonmusic_library.utils.ContentObservable;
import com.zentalia.amazonmusic_library.utils.LoadType;
import com.zentalia.amazonmusic_library.utils.NodeType;
import com.galsaza.R;
import com.primemusic.lib.presenter.NodePresenter;
import com.primemusic.library.ui.NodeView;
import com.primemusic.library.ui.adapter.ListNodeAdapter;
import com.primemusic.lib.view.adapter.BaseNodeAdapter;
import com.primemusic.library.ui.adapter.SongListAdapter;
import com.primemusic.library.ui.adapter.SongSetAdapter;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class NodeFragment extends Fragment implements NodeView, Observer {
    private LinearLayout rootLayout;


    private static String TAG = "NodeFragment";

    // 搜索的时候用到
    private int nodeId;
    /**
     * Set only by applyNodeInfo; while it is null, loadData and reload send no request.
     */
    private NodeInfo nodeInfo;
    /**
     * First built in applyNodeInfo, then replaced by the current URL of the first item in each
     * non-empty page.
     */
    private String url;
    private NodeType nodeType;
    /**
     * Stays null unless the node is a see-more type, in which case it holds the description text
     * after '#'.
     */
    private String anchor = null;

    private PullLoadMoreRecyclerView recyclerView;
    //分页相关
    private LoadType loadType;
    /**
     * Reset to 0 on refresh and increased on each load-more; it is passed to presenter.openNode
     * when a row is clicked.
     */
    private int pageIndex;
    /**
     * Starts as "" and is replaced by the token of each response. onNodesLoaded compares the two
     * to detect that no new page came back.
     */
    private String pageToken = "";

    /**
     * Created in onNodesLoaded according to the node type, and handed to SetFragment when the
     * settings button is clicked.
     */
    private BaseNodeAdapter adapter;
    private NodePresenter presenter;
    private View errorView;

    private ImageView backButton;
    private ImageView searchButton;
    private TextView titleView;
    private ImageView logoutButton;
    /**
     * update can be called off the main thread, so adapter refreshes are posted through this
     * handler.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The layout is built in code: a vertical LinearLayout holding the inflated header, then the
     * recycler. The MATCH_PARENT params object is shared by the root and the recycler.
     */
    private View buildContentView() {
        rootLayout = new LinearLayout(getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(params);
        rootLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.prime_content_back));
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        //加载标题
        View head = LayoutInflater.from(getActivity()).inflate(R.layout.frag_head, null);
        // The header is inflated without a parent, so the layout_ attributes on the root of
        // frag_head are not applied when it is added.
        backButton = (ImageView) head.findViewById(R.id.head_back_btn);
        titleView = (TextView) head.findViewById(R.id.head_title);
        searchButton = (ImageView) head.findViewById(R.id.head_search_btn);
        logoutButton = (ImageView) head.findViewById(R.id.prime_logout_btn);
        rootLayout.addView(head);

        //加载内容
        recyclerView = new PullLoadMoreRecyclerView(getActivity());
        recyclerView.setLayoutParams(params);
        rootLayout.addView(recyclerView);

        // 设置布局管理器,默认是LinearLayout
        recyclerView.setLinearLayout();
        // 不可以下拉刷新
        recyclerView.setPullRefreshEnable(false);

        return rootLayout;
    }


    /**
     * Picks one of three requests. A local node is loaded from nodeInfo itself, the three see-more
     * types use the url plus anchor, and all others use the url alone. Each request passes the
     * current pageToken, which is "" on first entry.
     */
    protected void loadData() {
        if (nodeInfo == null) {
            return;
        }
        if (nodeInfo.isLocalNode()) {
            presenter.loadLocalNode(nodeInfo);
        } else if (nodeInfo.getNodeType() == NodeType.tracks_see_more || nodeInfo.getNodeType() == NodeType.see_more || nodeInfo.getNodeType() == NodeType.stations_seemore) {
            presenter.loadSeeMore(url, anchor, pageToken);
        } else {
            presenter.loadNodes(url, pageToken);
        }
        // The title is set after the request is issued; it comes from the node given to
        // applyNodeInfo, not from the response.
        titleView.setText(nodeInfo.getTitle());
    }

    protected void setListeners() {
        //上拉加载更多
        recyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                // A refresh starts over from the first page by passing an empty token, without
                // clearing the stored pageToken.
                loadType = LoadType.Refresh;
                pageIndex = 0;
                presenter.loadNodes(url, "");
            }

            @Override
            public void onLoadMore() {
                // LoadMore makes onNodesLoaded append the next page to the current adapter. The
                // request uses the token saved from the previous response.
                loadType = LoadType.LoadMore;
                pageIndex++;
                presenter.loadNodes(url, pageToken);
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchMusic searchMusic = new SearchMusic();
                searchMusic.setIndex(nodeId);
                AMNavigator.addFragment(getActivity(), nodeId, searchMusic, true);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null)
                    getActivity().getSupportFragmentManager().popBackStack();
            }
        });


        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current adapter, which may still be null before any page has loaded, is
                // given to the settings fragment.
                Log.d("MYexplicit", "11nodeItemAdapter=" + adapter);
                SetFragment setFragment = new SetFragment();
                setFragment.setIndex(nodeId);
                setFragment.setAdapter(adapter);
                AMNavigator.addFragment(getActivity(), nodeId, setFragment, true);
            }
        });
    }

    protected void initPresenter() {
        presenter = new NodePresenter(getActivity(), this);
    }

    @Override
    public void showErrorView() {
        // Replaces the list with an error view that is inflated once and then reused. The
        // indexOfChild check keeps it from being added twice, since adding a view that already has
        // a parent throws. Any exception is caught and only printed.
        try {
            if (errorView == null) {
                errorView = LayoutInflater.from(getActivity()).inflate(R.layout.error_view, null);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            errorView.setLayoutParams(params);
            if (rootLayout != null) {
                rootLayout.removeView(recyclerView);
                if (rootLayout.indexOfChild(errorView) < 0) {
                    rootLayout.addView(errorView);
                    // Setting a listener makes the error view clickable, so taps on it are
                    // consumed even though the handler is empty.
                    errorView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The order matters: the presenter must exist before loadData uses it. The header and
        // recycler used by setListeners and loadData already exist, because onCreateView runs
        // before this callback.
        super.onActivityCreated(savedInstanceState);
        // Paired with deleteObserver in onDestroy; until then, every change on ContentObservable
        // refreshes this list.
        ContentObservable.getInstance().addObserver(this);
        initPresenter();
        setListeners();
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return buildContentView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ContentObservable.getInstance().deleteObserver(this);
    }

    @Override
    public void reload() {
        if (rootLayout != null) {
            if (recyclerView != null && rootLayout.indexOfChild(recyclerView) < 0) {
                rootLayout.addView(recyclerView);
            }
            if (errorView != null) {
                rootLayout.removeView(errorView);
            }
        }
        if (nodeInfo != null) {
            if (nodeInfo.isLocalNode()) {
                presenter.loadLocalNode(nodeInfo);
            } else {
                presenter.loadNodes(url, pageToken);
            }
        }
    }

    @Override
    public void update(Observable o, final Object arg) {
        // Both arguments are ignored; any notification simply redraws the current rows on the main
        // thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }


    @Override
    public void onNeedBuy(String jsonData) {
        // Need-to-buy handling is delegated to the global login helper; nothing happens when that
        // helper is not set.
        if (AMGlobals.loginHelper != null) {
            AMGlobals.loginHelper.handleNeedBuy(getActivity(), jsonData);
        }
    }

    @Override
    public void hideLoading() {
        AMUtils.setLoading(getActivity(), false, null);
    }

    @Override
    public void showLoading() {
        // The timeout argument is 10 * 1000L, which is 10000.
        AMUtils.showLoading(getActivity(), 10 * 1000L, null);
    }

    @Override
    public void onError(String json) {
        // The login helper sees every error first. After that, a non-null payload on an attached
        // fragment is parsed and this screen is replaced by a LastNode.
        if (AMGlobals.loginHelper != null) {
            AMGlobals.loginHelper.handleError(getActivity(), json);
        }
        try {
            if (json != null && getActivity() != null) {
                ErrorReportData errorReportData = new Gson().fromJson(json, ErrorReportData.class);
                // This fragment is popped before the LastNode is pushed into the same container,
                // so back returns to the screen below this one.
                getActivity().getSupportFragmentManager().popBackStack();
                LastNode lastNode = new LastNode();
                lastNode.setNodeId(nodeId);
                //设置Fragment中TextView 要显示的内容
                lastNode.setMessage(nodeInfo.getTitle());
                NodeInfo nodeInfo = new NodeInfo();
                nodeInfo.setTitle(errorReportData.getExplanation());
                lastNode.setNodeInfo(nodeInfo);
                AMNavigator.addFragment(getActivity(), nodeId, lastNode, true);
            }
        } catch (JsonSyntaxException e) {
            // Only a malformed payload is caught here; the login helper has already been called by
            // then.
            e.printStackTrace();
        }
    }


    public void applyNodeInfo(NodeInfo nodeInfo) {
        // Builds the request URL. An empty description keeps the node's current URL as it is;
        // otherwise any query string is cut off and replaced by one built from the description.
        // For example, a current URL "a/b?x=1" becomes "a/b" followed by buildQuery(description).
        // The description must not be null, because equals is called on it.
        this.nodeInfo = nodeInfo;
        String path_url = nodeInfo.getCurrentUrl();
        //如果path的路径描述是空的
        if (this.nodeInfo.getDescription().equals("")) {
            //没有参数
            url = path_url;
        } else {
            if (path_url.contains("?")) {
                //处理路径
                path_url = path_url.substring(0, path_url.indexOf("?"));
            }
            url = path_url + AMUtils.buildQuery(this.nodeInfo.getDescription());
        }
        if (this.nodeInfo.getNodeType() == NodeType.tracks_see_more || this.nodeInfo.getNodeType() == NodeType.see_more || this.nodeInfo.getNodeType() == NodeType.stations_seemore) {
            // When the description has no '#', indexOf returns -1, so the substring starts at 0
            // and the anchor is the whole description. For example, "k=v#top" gives "top".
            anchor = this.nodeInfo.getDescription().substring(this.nodeInfo.getDescription().indexOf("#") + 1);

            Log.d("PRIMEPATH", "" + anchor + "   navigationlabmNodeInfo.getDescription()=" + this.nodeInfo.getDescription());
        }
        Log.d("PRIMEPATH", "" + anchor + "   navigationlabmNodeInfo.getNodeType()=" + this.nodeInfo.getNodeType());
        Log.d("PRIMEPATH", "" + url + "   path_url");
    }




    /**
     * @param nodeInfos      list
     * @param nodeType       列表类型
     * @param isHavNext      是否有下一页
     */
    @Override
    public void onNodesLoaded(List<NodeInfo> nodeInfos, NodeType nodeType, boolean isHavNext, String pageToken) {
        if (nodeInfos != null && nodeInfos.size() > 0) {
            // Later page and refresh requests go to the URL of the first returned item, not to the
            // one built in applyNodeInfo.
            url = nodeInfos.get(0).getCurrentUrl();
        }

            // Getting back the same token that was sent means no further page exists, so loading
            // more is switched off. On the first response the stored token is "", so an empty
            // token in that response also switches it off.
            if (this.pageToken.equals(pageToken)) {
                recyclerView.setIsLoadMore(false);
                recyclerView.setPushRefreshEnable(false);
            }

        this.pageToken = pageToken;

        Log.d(TAG, "isHavNext=" + isHavNext);
        // The presenter's own has-next flag can also end paging, apart from the token check above.
        if (!isHavNext) {
            recyclerView.setIsLoadMore(false);
            recyclerView.setPushRefreshEnable(false);
        }
        // Tells the list that this load has finished before the type-specific handling below runs.
        recyclerView.setPullLoadMoreCompleted();
        if (nodeType != null) {
            if (nodeType == NodeType.LastNode) {
                // A LastNode result replaces this fragment. Its title comes from the first
                // returned node when the list is not empty, and its message is this node's title.
                getActivity().getSupportFragmentManager().popBackStack();
                LastNode lastNode = new LastNode();
                lastNode.setNodeId(nodeId);
                //设置Fragment中TextView 要显示的内容
                lastNode.setMessage(nodeInfo.getTitle());
                if (nodeInfos.size() > 0) {
                    lastNode.setNodeInfo(nodeInfos.get(0));
                }
                AMNavigator.addFragment(getActivity(), nodeId, lastNode, true);
                return;
            }
            // Types that match no branch below keep the current adapter, and so does a further page.
            this.nodeType = nodeType;
            // On load-more an existing adapter is kept so the new page can be appended. A first
            // load or a refresh creates a fresh adapter for the returned type.
            if (loadType == LoadType.LoadMore && adapter != null) {
                // the page is appended below to the rows shown
            } else if (nodeType == NodeType.ListNode) {
                adapter = new ListNodeAdapter(getActivity());
            } else if (nodeType == NodeType.SongList || nodeType == NodeType.catalog_tracks_search ||
                    nodeType == NodeType.library_tracks_search || nodeType == NodeType.Songs) {
                adapter = new SongListAdapter(getActivity());
            } else if (nodeType == NodeType.SongSet || nodeType == NodeType.SongStation || nodeType == NodeType.stations_search) {
                adapter = new SongSetAdapter(getActivity());
                // Set-like types are shown as a grid of two columns; the other adapters keep the
                // linear layout set in buildContentView.
                recyclerView.setGridLayout(2);
            }
        }


        // Returns without showing anything if no type has matched on any load so far.
        if (adapter == null) {
            return;
        }
        Log.d(TAG, "nodeInfos=" + nodeInfos + "   listNodeType=" + nodeType + "  nodeItemAdapter=" + adapter);
        // Load-more appends rows and redraws. Any other load replaces the rows and attaches the
        // adapter, which on a refresh swaps in the newly created one.
        if (loadType == LoadType.LoadMore) { //加载
            adapter.appendNodes(nodeInfos);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setNodes(nodeInfos);
            recyclerView.setAdapter(adapter);
        }
        // The click listener is set again after every load, so it always uses the fragment's
        // current fields.
        adapter.setOnNodeClickListener(new BaseNodeAdapter.OnNodeClickListener() {
            @Override
            public void onNodeClick(NodeInfo nodeInfo, NodeInfo parent, int position) {
                // A row is actionable if it has children, can be played, or carries a non-empty
                // explanation; any other row only shows a centred toast. Types with no case in the
                // switch do nothing beyond logging.
                if (nodeInfo.isHavChild() || nodeInfo.isPlayNode() || !TextUtils.isEmpty(nodeInfo.getExplanation())) {
                    Log.d(TAG, "nodeType=" + NodeFragment.this.nodeType + "   nodeInfo=" + nodeInfo.isLocalNode());
                    Log.d(TAG, "nodeInfo=" + nodeInfo.getCurrentUrl());

                    switch (nodeInfo.getNodeType()) {
                        case SongStation: //车站
                        case stations_search:
                            Log.d(TAG, "点击了 SongStation");
                            Log.d("ERRORPORT", "nodeInfo.getExplanation()=" + nodeInfo.getExplanation());
                            // For stations a non-empty explanation is treated as an error payload
                            // for the login helper. Otherwise the node, and its parent when there
                            // is one, are marked as stations before opening, with the node's own
                            // title.
                            if ((nodeInfo.getExplanation() != null) && (!nodeInfo.getExplanation().equals(""))) {
                                Log.d("ERRORPORT", "nodeInfo.getExplanation()=" + nodeInfo.getExplanation());
                                if (AMGlobals.loginHelper != null) {
                                    AMGlobals.loginHelper.handleError(getActivity(), nodeInfo.getExplanation());
                                }
                            } else {
                                nodeInfo.setStation(true);
                                if (parent != null) {
                                    parent.setStation(true);
                                }
                                presenter.openNode(getActivity(), nodeInfo, parent, 0, pageIndex, nodeInfo.getTotlePage(), position, nodeInfo.getTitle());
                            }
                            break;
                        case ListNode:
                        case Songs:
                        case tracks_see_more:
                        case see_more:
                        case stations_seemore:
                            // Drill-down types open another NodeFragment for the clicked node in
                            // the same container, so each level adds a back-stack entry.
                            NodeFragment nodeFragment = new NodeFragment();
                            nodeFragment.applyNodeInfo(nodeInfo);
                            nodeFragment.setNodeId(nodeId);
                            AMNavigator.addFragment(getActivity(), nodeId, nodeFragment, true);
                            break;
                        case SongList:
                        case catalog_tracks_search:
                        case library_tracks_search:
                            Log.d(TAG, "点击了songlist    nodeInfo.getNodeType()=" + nodeInfo.getNodeType());
                            // For a node that must be bought, its explanation is passed as the
                            // need-to-buy payload, and the return skips opening it.
                            if (nodeInfo.isNeedBuy()){
                                onNeedBuy(nodeInfo.getExplanation());
                                return;
                            }
                            if ((nodeInfo.getExplanation() != null) && (!nodeInfo.getExplanation().equals(""))) {
                                Log.d("ERRORPORT", "nodeInfo.getExplanation()=" + nodeInfo.getExplanation());
                                if (AMGlobals.loginHelper != null) {
                                    AMGlobals.loginHelper.handleError(getActivity(), nodeInfo.getExplanation());
                                }
                            } else {
                                // Unlike the station case, song lists are opened with this
                                // fragment's title rather than the clicked node's title.
                                presenter.openNode(getActivity(),nodeInfo, parent, 0, pageIndex, nodeInfo.getTotlePage(), position, NodeFragment.this.nodeInfo.getTitle());
                            }
                            break;
                        case SongSet:
                            Log.d(TAG, "点击了songset");
                            // A song set opens a SongListFragment, which takes the clicked node
                            // and the same container id.
                            SongListFragment songListFragment = new SongListFragment();
                            songListFragment.setContainerId(nodeId);
                            songListFragment.resolveNode(nodeInfo);
                            AMNavigator.addFragment(getActivity(), nodeId, songListFragment, true);
                            break;
                    }
                } else {
                    Toast toast = Toast.makeText(getActivity(), getString(R.string.primemusic_primemusic_We_re_sorry__this_content_is_no_longer_available), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

}
