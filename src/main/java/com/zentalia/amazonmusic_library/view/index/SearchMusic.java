/*
 * Runs the search screen. It shows saved history for the current AMConstants.searchType until a
 * query runs, then shows results in a second list. initViews finds the views and creates the
 * SearchHistory store and the presenter. initData builds both adapters, and initListeners uses
 * historyAdapter, so initData must come before initListeners. A search starts from the keyboard
 * search action, a history tap or showContent, and each goes through presenter.search. The
 * presenter answers through showNodes, which fills the result adapter and routes result taps by
 * node type into fragments placed in the container given by setIndex.
 */
package com.zentalia.amazonmusic_library.view.index;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.R;
import com.primemusic.lib.presenter.NodePresenter;
import com.primemusic.lib.view.NodeListView;
import com.primemusic.lib.view.adapter.BaseNodeAdapter;
import com.primemusic.lib.view.adapter.NodeAdapter;
import com.primemusic.lib.view.adapter.SearchHistoryAdapter;
import com.zentalia.amazonmusic_library.base.BaseFragment;
import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.bean.PrimeMusicSearchHistoryItem;
import com.zentalia.amazonmusic_library.utils.AMConstants;
import com.zentalia.amazonmusic_library.utils.AMGlobals;
import com.zentalia.amazonmusic_library.utils.AMNavigator;
import com.zentalia.amazonmusic_library.utils.NodeType;
import com.zentalia.amazonmusic_library.utils.SearchHistory;

import java.util.List;
import java.util.Observable;

public class SearchMusic extends BaseFragment implements NodeListView {
    private static String TAG = "SearchMusic";
    private NodePresenter presenter;
    /**
     * Created in initData with the history list, so it is null until then.
     */
    private SearchHistoryAdapter historyAdapter;
    private BaseNodeAdapter resultAdapter;

    private ImageView backButton;
    private EditText searchInput;
    private LinearLayout container;
    private LinearLayout historyLayout;

    private RecyclerView contentList;
    private RecyclerView historyList;
    private SearchHistory historyStore;
    private View errorView;
    /**
     * Defaults to 0 until setIndex is called, and is used as the container id for fragments opened
     * from results.
     */
    private int index;
    /**
     * Bound to the main looper so that update redraws results on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected int getLayoutResId() {
        return R.layout.frag_search;
    }

    @Override
    protected void initData() {
        // The list returned for the current search type is extended in place with a clear row
        // below.
        List<PrimeMusicSearchHistoryItem> historyItems = historyStore.getHistory(AMConstants.searchType);
        Log.d("SEARCHVIEW11", "historyItems.size=" + historyItems.size());
        // The clear-recent-searches row carries only the localized label as its key, and it is
        // appended only when at least one entry exists. An empty history therefore shows an empty
        // list.
        if (historyItems.size() > 0) {
            PrimeMusicSearchHistoryItem clearItem = new PrimeMusicSearchHistoryItem();
            clearItem.searchKey =
                    getActivity().getResources().getString(R.string.primemusic_primemusic_clear_recent_searches);
            historyItems.add(clearItem);
        }

        // The history panel is made visible even when the list is empty.
        historyLayout.setVisibility(View.VISIBLE);

        historyAdapter = new SearchHistoryAdapter(getActivity(), historyItems);
        historyList.setAdapter(historyAdapter);

        resultAdapter = new NodeAdapter(getActivity());
        contentList.setAdapter(resultAdapter);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void initListeners() {
        this.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
                // 修改回车键功能
                if (arg1 == EditorInfo.IME_ACTION_SEARCH) {
                    // 进行搜索操作的方法

                    presenter.search(searchInput.getText().toString());
                    // The query is searched as typed but saved trimmed. For example, " rock " is
                    // searched with its spaces and stored as "rock".
                    PrimeMusicSearchHistoryItem searchHistoryItem = new PrimeMusicSearchHistoryItem();
                    searchHistoryItem.searchDate = System.currentTimeMillis();
                    searchHistoryItem.searchKey = searchInput.getText().toString().trim();
                    searchHistoryItem.searchType = AMConstants.searchType;
                    // A matching saved entry is removed before the new one is added, so a repeated
                    // query is stored again with the fresh searchDate rather than added beside the
                    // old copy, as far as contains and remove treat the two as equal.
                    if (historyStore.contains(searchHistoryItem)) {
                        historyStore.remove(searchHistoryItem);
                    }
                    historyStore.add(searchHistoryItem);
                    hideSearchHistory();
                    // Returning true consumes the search action. Any other editor action returns
                    // false, so its default handling still applies.
                    return true;
                }
                return false;
            }
        });


        historyAdapter.setOnHistoryClickListener(new SearchHistoryAdapter.OnHistoryClickListener() {
            @Override
            public void onHistoryClick(String key) {
                // 点击了,这 搜索历史中的一个
                presenter.search(key);
                // The tapped key is searched and placed in the input, but it is not saved to
                // history again.
                searchInput.setText(key);
                hideSearchHistory();
            }

            @Override
            public void onClearHistory() {
                // 清除搜索历史
                historyStore.clear(AMConstants.searchType);
                // Once the saved history is cleared, the whole history panel is hidden until this
                // screen is built again.
                historyLayout.setVisibility(View.GONE);
            }
        });


        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 返回主页面
                if (getActivity() != null) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                // popBackStack only schedules the pop, so the views still exist here and the
                // keyboard and history panel can still be hidden.
                hideSearchHistory();
            }
        });

        // Any touch on the history list drops focus and closes the keyboard. Returning false lets
        // the same touch still reach the list for taps and scrolling.
        this.historyList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchInput.clearFocus();
                InputMethodManager imm =
                        (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

                return false;
            }
        });

    }

    @Override
    protected void initViews() {
        // The store must exist before initData reads history from it.
        this.historyStore = new SearchHistory();
        this.presenter = new NodePresenter(getActivity(), this);
        this.contentList = (RecyclerView) rootView.findViewById(R.id.search_prime_content_rv);
        contentList.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.historyLayout = (LinearLayout) rootView.findViewById(R.id.search_history_ll);
        this.historyList = (RecyclerView) rootView.findViewById(R.id.search_history_rv);
        this.container = (LinearLayout) rootView.findViewById(R.id.search_ll);
        historyList.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.searchInput = (EditText) rootView.findViewById(R.id.frag_search_ed);
        this.backButton = (ImageView) rootView.findViewById(R.id.search_back_btn);

        historyLayout.setVisibility(View.VISIBLE);
        Log.d("SEARCHVIEW11", "打开了searchView");
    }

    /**
     * Used after every search path and before opening a result. It drops input focus, closes the
     * soft keyboard and hides the history panel.
     */
    public void hideSearchHistory() {
        searchInput.clearFocus();
        InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        historyLayout.setVisibility(View.GONE);
    }

    /**
     * Replaces the result list with a fresh error view, removing any earlier error view first so
     * only one is shown.
     */
    @Override
    public void showErrorView() {
        if (errorView != null) {
            container.removeView(errorView);
        }
        errorView = LayoutInflater.from(getActivity()).inflate(R.layout.error_view, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        errorView.setLayoutParams(layoutParams);
        if (contentList != null) {
            container.removeView(contentList);
        }
        // The error view is added without an indexOfChild check, since any previous instance was
        // removed just above.
        container.addView(errorView);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Acts as a retry. It puts the result list back if it is missing, removes the error view, and
     * re-runs the search with whatever text is now in the input.
     */
    @Override
    public void showContent() {
        if (container != null) {
            if (contentList != null && (container.indexOfChild(contentList) < 0)) {
                container.addView(contentList);
            }
            if (errorView != null) {
                container.removeView(errorView);
            }
        }
        presenter.search(searchInput.getText().toString());

    }

    @Override
    public void update(Observable observable, Object o) {
        // The Observable may notify from any thread, so the redraw is posted to the main-looper
        // handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (resultAdapter != null) {
                    resultAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void showNodes(final List<NodeInfo> nodeInfoList, final NodeType type, boolean isSafeMode, String container) {

        // resultAdapter is already attached in initData, so only new data and a redraw are needed
        // here.
        resultAdapter.setNodes(nodeInfoList);
        resultAdapter.notifyDataSetChanged();
        // The click listener is replaced on every delivery of results, so only the newest listener
        // is active.
        resultAdapter.setOnNodeClickListener(new BaseNodeAdapter.OnNodeClickListener() {
            @Override
            public void onNodeClick(NodeInfo nodeInfo, NodeInfo parentInfo, int position) {
                // History and keyboard are hidden before any navigation or toast.
                hideSearchHistory();
                // Uses the same rule as the index screen: a node with no children, that is not
                // playable and has no explanation only shows a centred toast.
                if (nodeInfo.isHavChild() == false && nodeInfo.isPlayNode() == false && TextUtils.isEmpty(nodeInfo.getExplanation())) {

                    Toast toast =
                            Toast.makeText(getActivity(), getString(R.string.primemusic_primemusic_We_re_sorry__this_content_is_no_longer_available), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // Only ListNode and SongSet open a new screen. SongList and SongStation only
                    // log, and other types do nothing.
                    switch (nodeInfo.getNodeType()) {
                        case ListNode:
                            // Opens a NodeFragment with this screen's index as both its node id
                            // and its container, the same way PrimeIndex does.
                            NodeFragment nodeFragment = new NodeFragment();
                            nodeFragment.applyNodeInfo(nodeInfo);
                            nodeFragment.setNodeId(index);
                            AMNavigator.addFragment(getActivity(), index, nodeFragment, true);
                            break;
                        case SongList:
                            Log.d(TAG, "点击了songlist");

                            break;
                        case SongSet:
                            Log.d(TAG, "点击了songset");
                            // Opens a SongListFragment with this screen's index as its container
                            // and the tapped node as its source.
                            SongListFragment songListFragment = new SongListFragment();
                            songListFragment.setContainerId(index);
                            songListFragment.resolveNode(nodeInfo);
                            AMNavigator.addFragment(getActivity(), index, songListFragment, true);

                            break;
                        case SongStation:
                            Log.d(TAG, "点击了 SongStation");

                            break;
                        default:

                            break;
                    }
                }
            }
        });
    }

    @Override
    public void showError(String error) {
    }

    public void setIndex(int index) {
        // Unlike PrimeIndex.setIndex, this setter does not write AMConstants.currentIndex.
        this.index = index;
    }

    @Override
    public void showToast(String toast) {
        if (AMGlobals.loginHelper != null) {
            AMGlobals.loginHelper.showMessage(getActivity(), toast);
        }
    }

    @Override
    public void refresh() {
        hideLoading();
    }

    @Override
    public void reload() {
        // Both lifecycle hooks only toggle the BaseFragment loading indicator.
        showLoading(null);
    }
}
