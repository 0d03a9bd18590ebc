/*
 * Shows the user's purchased albums in a pull-to-refresh list that can be narrowed to checked
 * genres. onResume either re-renders the purchases it already holds or calls requestPurchases.
 * requestPurchases shows a progress indicator and asks QobuzApi.getUserPurchases to load, passing
 * albumsCallback. The callback hides the indicator, stores the album list in purchasedItems and
 * calls showLogoutDialog. showLogoutDialog runs applyRefreshMode to derive filteredItems, then
 * posts to handler15 to toggle the empty hint and give the adapter its items. A
 * Type_Purchases_Filter_Genres message in update re-runs the same path, and a tapped row opens an
 * album detail fragment built from filteredItems.
 */
package com.galsaza.view.pagesmsccontent.qobuz.options.purchases;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.adapter.qobuz.PurchasesAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.CusDialogProgItem;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.observable.MessageType;
import com.galsaza.model.qobuz.observable.QobuzMessage;
import com.galsaza.model.qobuz.playlist.GenresItem;
import com.galsaza.model.qobuz.purchases.QobuzPurchasesAlbumItem;
import com.galsaza.model.qobuz.purchases.QobuzPurchasesItem;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail;
import com.galsaza.view.pagesmsccontent.qobuz.options.favorites.FragQobuzFavorites;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class FragPurchasesAlbums extends FragQobuzBase
{
    private ImageView coverImage;

    /**
     * Bound to the looper of the thread that constructs the fragment; the API callback posts its
     * view updates through it.
     */
    private Handler handler15 = new Handler();

    private RelativeLayout emptyLayout = null;
    private TextView emptyHint = null;

    /**
     * Full album list from the last load that returned a non-null album list; filtering never
     * modifies it.
     */
    private List<QobuzBaseItem> purchasedItems = new ArrayList<>();
    /**
     * What the adapter displays; adapter positions index into this list. With no genre filter it
     * is the same list object as purchasedItems.
     */
    private List<QobuzBaseItem> filteredItems = new ArrayList<>();
    private PurchasesAdapter adapter = null;

    /**
     * First element of the last non-empty purchases response.
     */
    private QobuzPurchasesItem purchasesItem = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useListMode = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView survives view recreation, so set-up runs once per fragment instance.
        // bindListeners needs the listView and adapter created by initViews, so the order matters.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_purcharses_albums, null);

            initViews();
            bindListeners();
            applyTheme();
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cached data is re-filtered without a network call; an empty or failed first load leaves
        // the list empty, so every resume requests again.
        if (purchasedItems != null && purchasedItems.size() > 0) {
            showLogoutDialog();
        } else {
            requestPurchases();
        }
    }

    private void showEmptyHint(boolean show) {
        if (show) {
            emptyLayout.setVisibility(View.VISIBLE);

            String albumAvailable = SkinResources.getString("qobuz_No_available_albums_in_your_purchases");
            emptyHint.setText(albumAvailable);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void initViews() {
        WAApplication.appInstance.getResources();

        coverImage = rootView.findViewById(R.id.vicon);

        RelativeLayout loadLayout = rootView.findViewById(R.id.container);
        emptyLayout = rootView.findViewById(R.id.vinfolayout);
        emptyHint = rootView.findViewById(R.id.vemptyHint);

        listView = (PTRListView) rootView.findViewById(R.id.vlist);
        // Pulling up at the end of the list reloads the whole purchase list (see bindListeners),
        // not just a further page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);// 设置刷新模式
        listView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(ThemeColors.textColorSelected));
        listView.getRefreshableView().setScrollingCacheEnabled(false);

        initPageView(rootView);

        adapter = new PurchasesAdapter(getActivity(), this);
        listView.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                requestPurchases();
            }
        });

        adapter.setOnItemClickListener(new PurchasesAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // Rows that are not purchase albums still open a detail fragment, just without an
                // album set.
                QobuzBaseItem item = filteredItems.get(index) instanceof QobuzPurchasesAlbumItem ? (QobuzPurchasesAlbumItem)filteredItems.get(index) : null;
                FragNewReleaseDetail frag = new FragNewReleaseDetail();
                if (item != null) {
                    // setAlbum receives the value coverReleaseItem produces from this same album.
                    frag.setAlbum(((QobuzPurchasesAlbumItem) item).coverReleaseItem((QobuzPurchasesAlbumItem)item));
                }

                FragQobuzBase.replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        });
    }

    @Override
    public void applyTheme() {
        super.applyTheme();

        Drawable coverDrawable = SkinResources.tintDrawable("sourcemanage_qobue_018", ThemeColors.textColorPrimary);
        if (coverDrawable != null) {
            coverImage.setBackground(coverDrawable);
        }

        if (emptyHint != null) {
            emptyHint.setTextColor(ThemeColors.textColorSelected);
        }
    }

    /**
     * Rebuilds filteredItems from purchasedItems using the genres checked in
     * FragQobuzFavorites.favoriteItems. Only albums survive a filter. If no genres are listed,
     * every item passes unchanged.
     */
    private void applyRefreshMode() {
        // Example: an album with genre_path [112, 80] passes if any GenresItem with id "80" is
        // checked. When a filter list exists, albums with a null or empty genre_path never pass,
        // and if no entry is checked nothing passes. A non-numeric genre id makes Integer.parseInt
        // throw. With no purchases, filteredItems is left as it was and the empty hint is shown at
        // once.
        if (purchasedItems != null && purchasedItems.size() > 0) {
            if (filteredItems == null)
                filteredItems = new ArrayList<>();

            List<QobuzBaseItem> genreItems = FragQobuzFavorites.favoriteItems;
            if (genreItems != null && genreItems.size() > 0) {
                List<QobuzBaseItem> tmpItems = new ArrayList<>();
                int purchasesCount = purchasedItems.size();
                for (int i = 0; i < purchasesCount; ++i) {
                    QobuzBaseItem item = purchasedItems.get(i);
                    if (item instanceof QobuzPurchasesAlbumItem) {
                        QobuzPurchasesAlbumItem album = (QobuzPurchasesAlbumItem)item;
                        if (album.genre_path != null && album.genre_path.size() != 0) {
                            for (int j = 0; j < album.genre_path.size(); ++j) {
                                int pathGenre = album.genre_path.get(j);

                                int genresCount = genreItems.size();
                                for (int k = 0; k < genresCount; ++k) {
                                    QobuzBaseItem baseItem = genreItems.get(k);
                                    if (baseItem instanceof GenresItem) {
                                        GenresItem genre = (GenresItem)baseItem;
                                        if (genre.bChecked && pathGenre == Integer.parseInt(genre.id)) {
                                            tmpItems.add(item);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Replaces the reference rather than mutating, so the adapter only sees the new
                // list when showLogoutDialog hands it over.
                filteredItems = tmpItems;
            } else {
                filteredItems = purchasedItems;
            }
        } else {
            showEmptyHint(true);
        }
    }

    /**
     * Filtering runs on the calling thread, which may be the API callback's thread; only the view
     * work is posted to handler15.
     */
    private void showLogoutDialog() {
        if (handler15 == null)
            return;

        if (adapter == null)
            return;

        applyRefreshMode();

        handler15.post(new Runnable() {
            @Override
            public void run() {
                // Decides visibility from the filtered list, so a filter that removes every album
                // also shows the empty hint.
                if (filteredItems != null && filteredItems.size() != 0) {
                    showEmptyHint(false);
                } else {
                    showEmptyHint(true);
                }

                adapter.setItems(filteredItems);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void update(Observable o, Object arg) {
        super.update(o, arg);
        if (arg instanceof QobuzMessage) {
            // Only genre-filter changes trigger a re-render; other messages are left to the base
            // class.
            if (((QobuzMessage)arg).getType() == MessageType.Type_Purchases_Filter_Genres) {
                showLogoutDialog();
            }
        }
    }

    QobuzApi.LoadCallback albumsCallback = new QobuzApi.LoadCallback() {
        @Override
        public void onError(Throwable error, int requestCode) {
            // Same teardown as onSuccess: hide whichever indicator requestPurchases chose and end
            // the pull-to-refresh animation.
            handler15.post(new Runnable() {
                @Override
                public void run() {
                    if (AppConfig.useCustomDialog) {
                        hideLoading();
                    } else {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    }

                    listView.onRefreshComplete();
                }
            });

            // On failure the previously loaded purchases, if any, are shown again.
            showLogoutDialog();
        }

        @Override
        public void onSuccess(List<QobuzBaseItem> items) {
            handler15.post(new Runnable() {
                @Override
                public void run() {
                    if (AppConfig.useCustomDialog) {
                        hideLoading();
                    } else {
                        WAApplication.appInstance.showLoading(getActivity(), false, null);
                    }

                    listView.onRefreshComplete();
                }
            });

            if (items != null && items.size() > 0) {
                // Assumes the first element is a QobuzPurchasesItem; any other type throws
                // ClassCastException.
                purchasesItem = (QobuzPurchasesItem)items.get(0);
                if (purchasedItems == null)
                    purchasedItems = new ArrayList<>();

                // A null album list keeps the previous purchasedItems, so an earlier result stays
                // on screen.
                if (purchasesItem.mPurchasesAlbumList != null) {
                    purchasedItems = purchasesItem.mPurchasesAlbumList;
                }
            }

            showLogoutDialog();
        }
    };

    private void requestPurchases() {
        // Hides the empty hint while loading; showLogoutDialog decides again once the callback
        // arrives.
        showEmptyHint(false);

        // AppConfig.useCustomDialog picks between the fragment's own progress dialog and the
        // application-wide loading indicator; both callbacks dismiss the matching one.
        if (AppConfig.useCustomDialog) {
            dialogItem.cxt = getActivity();
            dialogItem.message = SkinResources.getString("");
            dialogItem.visible = true;
            dialogItem.bNavigationBackClick = true;
            dialogItem.bAutoDefineDialog = true;

            showProgressDialog(dialogItem);
        } else {
            WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("qobuz_Loading____"));
        }

        QobuzApi.getUserPurchases(albumsCallback);
    }
}
