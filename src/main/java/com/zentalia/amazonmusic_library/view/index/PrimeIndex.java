/*
 * Shows the top-level list of nodes in a RecyclerView and sends taps and header buttons to other
 * screens. initViews builds the NodePresenter, the views and the NodeAdapter, so it has to run
 * before initListeners and initData, which both use them. initData asks the presenter to load the
 * index and reports the explicit mode to AMGlobals.loginHelper. The presenter then calls back
 * through the NodeListView methods: showNodes fills the list, showError and showErrorView swap the
 * list for an inflated error view, and showContent puts the list back and reloads. The index field
 * is the container id handed to each child fragment pushed through AMNavigator.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.galsaza.R;
import com.primemusic.lib.presenter.NodePresenter;
import com.primemusic.lib.view.NodeListView;
import com.primemusic.lib.view.adapter.BaseNodeAdapter;
import com.primemusic.lib.view.adapter.NodeAdapter;
import com.zentalia.amazonmusic_library.base.BaseFragment;
import com.zentalia.amazonmusic_library.bean.ErrorReportData;
import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.utils.AMConstants;
import com.zentalia.amazonmusic_library.utils.AMGlobals;
import com.zentalia.amazonmusic_library.utils.AMNavigator;
import com.zentalia.amazonmusic_library.utils.AMUtils;
import com.zentalia.amazonmusic_library.utils.JsonParser;
import com.zentalia.amazonmusic_library.utils.NodeType;

import java.util.List;
import java.util.Observable;

/**
 * 主界面
 */
public class PrimeIndex extends BaseFragment implements NodeListView {

    private RecyclerView recyclerView;
    /**
     * Created in initViews but only attached to recyclerView when showNodes first delivers data.
     */
    private BaseNodeAdapter adapter;
    private NodePresenter presenter;
    private ImageView searchButton;
    private ImageView logoutButton;
    private ImageView backButton;
    private LinearLayout container;
    private View errorView;
    /**
     * Stays -1 until setIndex is called, and is passed unchanged to every fragment this screen
     * opens.
     */
    private int index = -1;
    /**
     * Bound to the main looper so that update can refresh the adapter on the UI thread whatever
     * thread notifies it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_prime_index;
    }

    @Override
    protected void initData() {
        Log.d("PrimeMusic", "加载了");
        presenter.loadIndex(true);
        // Starts at 0 and keeps that value if the lookup throws, so a failed lookup is reported to
        // the login helper as mode 0.
        int explicitMode = 0;
        try {
            explicitMode = AMUtils.getExplicitMode(this.getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any nonzero mode is reported as 1, so the helper only ever receives 0 or 1.
        if (explicitMode == 0) {

            if (AMGlobals.loginHelper != null) {
                AMGlobals.loginHelper.openIndex(this.getActivity(), 0);
            }

        } else {

            if (AMGlobals.loginHelper != null) {
                AMGlobals.loginHelper.openIndex(this.getActivity(), 1);
            }
        }

    }

    @Override
    protected void initListeners() {
        adapter.setOnNodeClickListener(new BaseNodeAdapter.OnNodeClickListener() {
            @Override
            public void onNodeClick(NodeInfo nodeInfo, NodeInfo parentInfo, int position) {
                // A node with no children, that is not playable and has no explanation text cannot
                // be opened, so the user gets a centred toast instead. A node meeting any one of
                // those three conditions opens a NodeFragment.
                if (nodeInfo.isHavChild() == false && nodeInfo.isPlayNode() == false && TextUtils.isEmpty(nodeInfo.getExplanation())) {

                    Toast toast =
                            Toast.makeText(getActivity(), getString(R.string.primemusic_primemusic_We_re_sorry__this_content_is_no_longer_available), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {

                    // The child fragment gets this screen's index both as its node id and as the
                    // container that AMNavigator adds it to.
                    NodeFragment nodeFragment = new NodeFragment();
                    nodeFragment.applyNodeInfo(nodeInfo);
                    nodeFragment.setNodeId(index);
                    AMNavigator.addFragment(getActivity(), index, nodeFragment, true);
                }
            }
        });

        this.searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //进入搜索
                SearchMusic searchFragment = new SearchMusic();
                searchFragment.setIndex(index);
                AMNavigator.addFragment(getActivity(), index, searchFragment, true);

            }
        });

        // The logout button opens SetFragment, and the actual logout call is made from that
        // screen.
        this.logoutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SetFragment setFragment = new SetFragment();
                setFragment.setIndex(index);
                AMNavigator.addFragment(getActivity(), index, setFragment, true);

            }
        });

        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The back button does not pop a fragment. It asks the login helper to sign out,
                // and does nothing when no helper is set.
                if (AMGlobals.loginHelper != null) {
                    AMGlobals.loginHelper.signOut(getActivity());
                }

            }
        });
    }

    @Override
    protected void initViews() {
        // The presenter is given this fragment as its NodeListView, so its results come back
        // through showNodes, showError, showErrorView and showContent below.
        presenter = new NodePresenter(getActivity(), this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.prime_index_rv);
        searchButton = (ImageView) rootView.findViewById(R.id.index_search_btn);
        logoutButton = (ImageView) rootView.findViewById(R.id.prime_index_logout_btn);
        backButton = (ImageView) rootView.findViewById(R.id.prime_index_back);
        container = (LinearLayout) rootView.findViewById(R.id.prime_index_ll);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new NodeAdapter(getActivity());
        Gson gson = new Gson();

    }


    @Override
    public void showNodes(final List<NodeInfo> nodeInfoList, final NodeType type, boolean isSafeMode, String container) {
        // The adapter is reattached on every delivery. type, isSafeMode and container are not used
        // here.
        adapter.setNodes(nodeInfoList);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void showToast(String toast) {
        if (AMGlobals.loginHelper != null) {
            AMGlobals.loginHelper.showMessage(getActivity(), toast);
        }
    }


    @Override
    public void showError(final String error) {

        if (AMGlobals.loginHelper != null) {
            AMGlobals.loginHelper.showErrorDialog(getActivity(), error);
        }

        // The error layout is swapped in through a main-looper post, so view changes happen on the
        // UI thread even when the presenter calls from elsewhere.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                try {

                    // Any earlier error view is removed first, so repeated errors leave only one
                    // error view in the container.
                    if (errorView != null && container != null) {
                        container.removeView(errorView);
                    }
                    errorView = LayoutInflater.from(getActivity()).inflate(R.layout.error_view, null);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    errorView.setLayoutParams(layoutParams);
                    // Without a container, the new error view is inflated but never shown.
                    if (container == null) {
                        return;
                    }
                    container.removeView(recyclerView);

                    if (container.indexOfChild(errorView) < 0) {
                        container.addView(errorView);
                        TextView tv = (TextView) errorView.findViewById(R.id.error_tv);
                        if (tv != null) {

                            // The error string is read as JSON into ErrorReportData. If parsing or
                            // the explanation fails with an exception, it is caught below, and the
                            // error view keeps the text from its layout.
                            ErrorReportData errorReportData = JsonParser.fromJson(error, ErrorReportData.class);
                            // Turns the HTML entity for a slash back into a slash, e.g. "Rock
                            // &#x2F; Pop" becomes "Rock / Pop".
                            tv.setText(errorReportData.getExplanation().replaceAll("&#x2F;", "/"));

                        }


                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }

            }
        });


    }

    @Override
    public void reload() {
        // reload and refresh only show or hide the BaseFragment loading indicator. They fetch
        // nothing themselves.
        showLoading(null);
    }

    @Override
    public void refresh() {
        hideLoading();
    }

    @Override
    public void showErrorView() {

        // Does the same swap as showError, but with no dialog and no message text, and it runs
        // directly on the calling thread rather than through a post.
        try {

            if (errorView != null && container != null) {
                container.removeView(errorView);
            }
            errorView = LayoutInflater.from(getActivity()).inflate(R.layout.error_view, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            errorView.setLayoutParams(layoutParams);
            // With a null container the fresh error view is inflated and then dropped.
            if (container != null) {

                container.removeView(recyclerView);
                if (container.indexOfChild(errorView) < 0) {
                    container.addView(errorView);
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
    public void onStart() {
        super.onStart();
        if (AMGlobals.loginHelper != null) {
            // Called every time this screen starts, so the helper's listening flag is set to false
            // whenever the index becomes visible again.
            AMGlobals.loginHelper.setListening(false);
        }
    }

    @Override
    public void showContent() {

        // The list is added back only if it is not already a child, which keeps repeated calls
        // from adding it twice, and then the error view is removed.
        if (container != null) {
            if (recyclerView != null) {
                if (container.indexOfChild(recyclerView) < 0) {
                    container.addView(recyclerView);
                }
            }

            if (errorView != null) {
                container.removeView(errorView);
            }

        }

        // After restoring the list, asks the presenter to load nodes again, passing empty strings
        // for both arguments.
        presenter.loadNodes("", "");

    }

    @Override
    public void update(Observable observable, Object o) {

        // The Observable may notify from any thread, so the redraw is posted to the main-looper
        // handler instead of being run inline.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            }
        });


    }

    public void setIndex(int index) {
        this.index = index;
        // Also written to the shared AMConstants.currentIndex, so whichever screen last calls
        // setIndex decides that global value.
        AMConstants.currentIndex = index;
    }

    public void setPageKey(String pageKey) {
        // The page key is only stored globally and is not kept on this instance.
        AMConstants.pageKey = pageKey;
    }


}
