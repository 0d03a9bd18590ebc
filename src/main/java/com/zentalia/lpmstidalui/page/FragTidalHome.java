/*
 * Shows one level of a browse menu in a pull-to-refresh list, with the menu chosen by the header
 * passed to setHeader. With no header this is the root: it loads user info and shows the fixed
 * home menu. A "users" header shows the fixed user menu, and any other header fetches child
 * headers from the API and rewrites their paths. Every load ends in showItems, which fills
 * TidalHomeAdapter on the main thread. initViews takes the layout and title from the header, so
 * setHeader must come first.
 */
package com.zentalia.lpmstidalui.page;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.reflect.TypeToken;
import com.zentalia.baseui.BaseFragment;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.zentalia.lpmsrecyclerview.LPRecyclerView;
import com.zentalia.lpmsrecyclerview.adapter.WrapperAdapter;
import com.zentalia.lpmsrecyclerview.listener.OnRefreshListener;
import com.zentalia.lpmstidal.bean.TidalHeader;
import com.musicsdk.common.util.JsonConverter;
import com.musicsdk.common.util.MessageUtil;
import com.zentalia.baseui.ContentQueueHelper;
import com.musicsdk.tidal.TidalApi;
import com.musicsdk.tidal.url.UrlBuilder;
import com.musicsdk.tidal.callback.ResultCallback;
import com.galsaza.R;
import com.musicsdk.tidalui.adapter.TidalHomeAdapter;
import com.musicsdk.tidalui.data.TidalHomeMenus;

import java.util.List;

public class FragTidalHome extends BaseFragment {

    private View backButton;
    private TextView titleView;
    private View endIconView;
    private LPRecyclerView recyclerView;

    private TidalHomeAdapter itemAdapter;
    private WrapperAdapter wrapperAdapter;

    private TidalHeader header;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private void loadList() {
        if (header == null) {
            TidalApi.getInstance().loadUserInfo(new ResultCallback() {
                @Override public void onSuccess(String json, String extra) {
                    // Pull-to-refresh is turned off only on success; after a failure the fixed
                    // menu is still shown but the list can be pulled again.
                    recyclerView.setPullRefreshEnabled(false);
                    showItems(TidalHomeMenus.getHomeHeaders());
                }

                @Override public void onError(Exception e) {
                    e.printStackTrace();
                    showItems(TidalHomeMenus.getHomeHeaders());
                }
            });
        } else if ("users".equalsIgnoreCase(header.getPath())) {
            recyclerView.setPullRefreshEnabled(false);
            showItems(TidalHomeMenus.getUserHeaders());
        } else {
            // Requests the URL built from the header's current URL with arguments 0 and 50, then
            // parses the reply as a list of headers.
            TidalApi.getInstance().request(UrlBuilder.getPagedUrl(header.getCurrentUrl(),
                    0, 50), new ResultCallback() {
                @Override public void onSuccess(String json, String extra) {
                    List<TidalHeader> tidalHeaders = JsonConverter.fromJson(json,
                            new TypeToken<List<TidalHeader>>() {
                            });
                    // A failed parse skips the rewrite and passes null on to showItems, the same
                    // as onError.
                    if (null != tidalHeaders && null != header) {
                        for (TidalHeader tidalHeader : tidalHeaders) {
                            // Child paths are prefixed with the parent path. Under "moods" a child
                            // "relax" becomes "moods/relax/playlists" with item type 1 and layout
                            // intact. Under "genres" it becomes "genres/relax" with layout Reveal,
                            // and other parents only get the prefix.
                            tidalHeader.setPath(header.getPath() + "/" + tidalHeader.getPath());
                            if ("moods".equalsIgnoreCase(header.getPath())) {
                                tidalHeader.setItemType(1);
                                tidalHeader.setLayoutType("intact");
                                tidalHeader.setPath(tidalHeader.getPath() + "/playlists");
                            } else if ("genres".equalsIgnoreCase(header.getPath())) {
                                tidalHeader.setLayoutType("Reveal");
                            }
                        }
                    }
                    showItems(tidalHeaders);
                }

                @Override public void onError(Exception e) {
                    e.printStackTrace();
                    showItems(null);
                }
            });
        }
    }

    @Override protected int getLayoutId() {
        return R.layout.frag_new_tidal_home;
    }

    @Override protected void refreshData() {
        recyclerView.refresh();
    }

    @Override protected void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // At the root, with ContentQueueHelper.AesCipher set, back leaves through its exit
                // call; otherwise it pops one page.
                if (header == null && ContentQueueHelper.AesCipher != null) {
                    ContentQueueHelper.AesCipher.exit(hostFragment);
                } else {
                    FragmentNavigator.goBack(hostFragment);
                }
            }
        });

        endIconView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                FragTidalSearch search = new FragTidalSearch();
                FragmentNavigator.addFragment(hostFragment, search, true);
            }
        });

        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override public void onRefresh() {
                loadList();
            }
        });
    }

    @Override protected void initViews() {
        backButton = rootView.findViewById(R.id.tidal_header_back);
        titleView = rootView.findViewById(R.id.tidal_header_title);
        endIconView = rootView.findViewById(R.id.tidal_header_end_icon);

        recyclerView = rootView.findViewById(R.id.tidal_home_list);
        setEmptyView((TextView) rootView.findViewById(R.id.empty_dec));
        itemAdapter = new TidalHomeAdapter(hostFragment);
        wrapperAdapter = new WrapperAdapter(itemAdapter);

        setEmptyView((TextView) rootView.findViewById(R.id.empty_dec));

        // Root, featured and users menus use a one-column list; every other menu uses a two-column
        // grid.
        if (header == null || "featured".equalsIgnoreCase(header.getPath()) ||
                "users".equalsIgnoreCase(header.getPath())) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        }
        recyclerView.setAdapter(wrapperAdapter);

        if (header == null) {
            titleView.setText("TIDAL");
        } else {
            titleView.setText(header.getHeadTitle());
        }
        // Load-more is off, so each menu shows only what a single load returns.
        recyclerView.setLoadMoreEnabled(false);
        setNavigationEnabled(true);
    }

    /**
     * Must be called before initViews. A null argument throws here, and leaving the header unset
     * makes this the root page.
     */
    public void setHeader(TidalHeader header) {
        this.header = header.clone();
    }

    private void showItems(final List<TidalHeader> items) {
        mainHandler.post(new Runnable() {
            @Override public void run() {
                MessageUtil.log("FragTidalHome", "onCompete data = " +
                        JsonConverter.toJson(items));
                // The adapter is given "Home" at the root and the header's layout type otherwise.
                // refreshComplete gets the new count before the wrapper is notified, and an empty
                // result shows the no-result message.
                itemAdapter.setData(items, (header == null ? "Home" : header.getLayoutType()));
                recyclerView.refreshComplete(itemAdapter.getItemCount());
                wrapperAdapter.notifyDataSetChanged();
                if (itemAdapter.getItemCount() == 0) {
                    showEmptyView(true, ContentQueueHelper.getString(R.string.new_tidal_NO_Result));
                }
            }
        });
    }
}
