/*
 * Shows the programs of one QingTing category as a paged list that grows with pull-up loading. The
 * caller sets the category with setClassifyItem before the view is built. onActivityCreated then
 * starts the first loadPage, which asks QingTingAction.getCategoryPrograms for 50 rows of the page
 * in pageIndex. loadCallback adds each result to items and the adapter. The loading flag, the page
 * counters and a 15 second loading timeout are state shared by the listeners, loadPage and the
 * callback. Tapping a row opens a details fragment, and the more button opens search; both hide
 * this fragment.
 */
package com.galsaza.view.pagesmsccontent.qingtingfm;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.action.ConfigManager;
import com.galsaza.action.action.QingTingAction;
import com.galsaza.adapter.qingtingfm.ClassifyAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.model.ClassifyCategory;
import com.galsaza.model.model.StationItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.qingtingfm.search.FragQingTingSearchMain;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * rootView, listView and refreshLayout are not declared here, so they are inherited from
 * FragTabQingTingBase.
 */
public class FragQingTingdianBoClassifyInfo extends FragTabQingTingBase implements Observer {
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;

    /**
     * Stays null until setClassifyItem runs, and initViews and loadPage both dereference it, so it
     * must be set before the view is created.
     */
    private ClassifyCategory classifyItem = null;

    private ClassifyAdapter adapter = null;

    private void resetList() {
    }

    private void cancelLoading() {
    }

    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that builds the
     * fragment.
     */
    private Handler handler = new Handler();

    /**
     * Hides the loading indicator if no callback has done so within 15 seconds of loadPage posting
     * it. Both callbacks remove it when they run.
     */
    private final Runnable loadingTimeout = new Runnable() {
        @Override
        public void run() {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
        }
    };

    /**
     * The page number sent to getCategoryPrograms, starting at 1. It only moves forward in
     * onLoadMore, and only after a page that returned rows.
     */
    private int pageIndex = 1;

    /**
     * True from the start of a request until a callback clears it, so overlapping requests are
     * dropped.
     */
    private boolean loading = false;
    private boolean hasItems = false;

    /**
     * totalCount is the total the server reports and loadedCount is the running count of returned
     * rows. For a total of 120 in pages of 50, loadedCount goes 50, 100, 120, and after that
     * loadPage makes no more network calls.
     */
    private int totalCount = 0;
    private int loadedCount = 0;

    /**
     * The first non-empty page's list object is kept here, and later pages are appended to that
     * same list with addAll.
     */
    private List<StationItem> items = null;

    /**
     * Tells the buttons apart by reference. The search fragment is added into R.id.vfrag and this
     * one is hidden rather than removed.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                {
                    FragQingTingSearchMain main = new FragQingTingSearchMain();
                    FragmentNavigator.addFragment(getActivity(),
                            R.id.vfrag, main, true);
                    FragmentNavigator.hideFragment(getActivity(), FragQingTingdianBoClassifyInfo.this);
                }
            }
        }
    };

    @Override
    public void initViews() {
        WAApplication.appInstance.getResources();

        backButton = (Button) rootView
                .findViewById(R.id.vback);
        titleView = (TextView) rootView
                .findViewById(R.id.vtitle);

        moreButton = (Button) rootView
                .findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(rootView);

        // Throws a NullPointerException if setClassifyItem was not called first.
        titleView.setText(classifyItem.name);
        initListView(rootView);
        initEmptyView(rootView, SkinResources.getString("qingtingfm_NO_Result"));
        // The empty view stays hidden until a load result decides whether there is anything to
        // show.
        showEmptyView(false);
        adapter = new ClassifyAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.refreshCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreCompleted();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes the adapter's data directly, and that StationItem is
                // handed to the details fragment.
                StationItem item = adapter.getData().get(position);
                FragQingTingdianBoCategoriesShowDetails fragment = new FragQingTingdianBoCategoriesShowDetails();
                fragment.setCurrentItem(item);
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragment, true);
                FragmentNavigator.hideFragment(getActivity(), FragQingTingdianBoClassifyInfo.this);
            }
        });
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                resetList();
                pullToRefreshLayout.refreshCompleted();

            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // A request is already running, so only the load-more spinner is closed.
                if (loading) {
                    pullToRefreshLayout.loadmoreCompleted();
                    return;
                }
                // After an empty page hasItems is false, so the same page is asked for again
                // instead of skipping ahead. For example, if page 3 came back empty, pageIndex
                // stays at 3.
                if (hasItems) {
                    pageIndex++;
                }
                loadPage();
            }
        });
    }

    @Override
    public void onViewReady() {
        cancelLoading();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Clearing loading here lets the first page load even if an earlier request never called
        // back.
        super.onActivityCreated(savedInstanceState);
        loading = false;
        loadPage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        // Drops the pending timeout so it cannot call showLoading after the fragment has left its
        // activity.
        handler.removeCallbacks(loadingTimeout);
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across view recreations. It must be taken off its old parent
        // first, because a View with a parent cannot be added to a new container.
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.frag_qingting_stations_details, null);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        // These run on every onCreateView, including when rootView is reused.
        initViews();
        bindListeners();
        onViewReady();
        return rootView;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof MessageMenuObject) {
            MessageMenuObject messageMenuObject = (MessageMenuObject) data;
            MessageMenuType messageMenuType = messageMenuObject.getType();
            if (messageMenuType == MessageMenuType.TYPE_FRAGMENT_HIDE) {

            }
        }
    }

    private void loadPage() {
        if (loading) {
            return;
        }
        resetList();
        loading = true;
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("qingtingfm_Loading____"));
        handler.removeCallbacks(loadingTimeout);
        // 15 * 1000 ms is the 15 second timeout.
        handler.postDelayed(loadingTimeout, 15 * 1000);
        showEmptyView(false);
        // Everything has already been loaded: just finish the refresh state
        if (totalCount == loadedCount && totalCount != 0) {
            if (handler == null) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                finishRefresh();
                return;
            }
            // Clears every pending callback, including the timeout just posted, and then closes
            // the loading state on a later pass of the handler.
            handler.removeCallbacksAndMessages(null);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                    loading = false;
                    finishRefresh();
                }
            });
        } else {
            // Requests 50 rows per page using the stored access token.
            QingTingAction.getCategoryPrograms(ConfigManager.getInstance().getAccessInfo().accessToken,
                    classifyItem.id,
                    pageIndex,
                    50,
                    loadCallback);
        }
    }

    /**
     * The loading flag and counters change at once on whatever thread calls back. List and adapter
     * changes are posted to the handler's thread.
     */
    QingTingAction.LoadCallback loadCallback = new QingTingAction.LoadCallback() {

        @Override
        public void onSuccess(final int total, final List<StationItem> newItems) {
            loading = false;
            finishRefresh();
            totalCount = total;
            // A null page counts as zero rows.
            loadedCount += (newItems == null ? 0 : newItems.size());
            if (handler == null) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                return;
            }
            handler.removeCallbacks(loadingTimeout);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only a page with rows sets hasItems, which lets the next onLoadMore advance
                    // pageIndex.
                    if (newItems != null && newItems.size() > 0) {
                        showEmptyView(false);
                        hasItems = true;
                        if (items == null) {
                            items = newItems;
                        } else {
                            items.addAll(newItems);
                        }
                        adapter.setData(items);
                        adapter.notifyDataSetChanged();
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    } else {
                        // An empty page clears hasItems, so the next load request repeats the same
                        // pageIndex. The empty view is shown only when no rows are loaded yet.
                        if (items == null || items.isEmpty()) {
                            showEmptyView(true);
                        }
                        hasItems = false;
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    }

                }
            });
        }

        @Override
        public void onFailure(Throwable throwable) {
            // Unlike onSuccess, the view calls here run directly on the callback's thread.
            // totalCount and loadedCount are left as they were.
            loading = false;
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            finishRefresh();
            if (handler == null) {
                return;
            }
            handler.removeCallbacks(loadingTimeout);
            if (adapter == null) {
                return;
            }
            List<StationItem> list = adapter.getData();
            // The empty view appears only when the adapter has no rows. A toast is shown on every
            // failure.
            if (list == null || list.size() <= 0) {
                showEmptyView(true);
            }
            WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("qingtingfm_Fail"));
        }


    };

    /**
     * Must be called before the fragment's view is created and before onActivityCreated.
     */
    public void setClassifyItem(ClassifyCategory item) {
        classifyItem = item;
    }
}
