package com.galsaza.view.pagesmsccontent.qobuz.albums;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.adapter.qobuz.AlbumAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class FragSimilarAlbumsDetail extends FragQobuzBase {

    private TextView titleView = null;
    private Button backButton = null;
    private RelativeLayout emptyLayout = null;
    private TextView emptyTextView = null;
    /**
     * A Handler built without a Looper is bound to the thread that creates this fragment, and
     * every posted UI change runs there.
     */
    private Handler handler10 = new Handler();
    private String title = "";
    private AlbumAdapter adapter = null;
    private List<QobuzBaseItem> albums = new ArrayList<QobuzBaseItem>();
    private QobuzNewReleasesItem genreItem = null;
    private int offset = 0;

    private void showEmptyView(boolean bEmpty) {
        if (bEmpty) {
            emptyLayout.setVisibility(View.VISIBLE);
            String str = SkinResources.getString("qobuz_No_Results");
            emptyTextView.setText(str);
        } else {

            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void initViews() {
        WAApplication.appInstance.getResources();
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        Button moreButton = rootView.findViewById(R.id.vmore);
        emptyLayout = rootView.findViewById(R.id.emtpy_layout);
        emptyTextView = rootView.findViewById(R.id.emtpy_textview);
        gridView = rootView.findViewById(R.id.vgrid);

        // A null title is shown as empty text.
        titleView.setText(title == null ? "" : title);
        initPageView(rootView);

        // The empty view stays hidden until the data state is known.
        showEmptyView(false);

        adapter = new AlbumAdapter(getActivity(), this);
        gridView.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (AppConfig.useCustomDialog) hideLoadingDialog();

                FragmentNavigator.goBack(FragSimilarAlbumsDetail.this.getActivity());
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Navigation is posted rather than run inside the click callback. The cast
                // requires every album item to be a QobuzNewReleasesItem.
                handler10.post(new Runnable() {
                    @Override
                    public void run() {
                        FragNewReleaseDetail fragment = new FragNewReleaseDetail();
                        fragment.setAlbum((QobuzNewReleasesItem) albums.get(position));
                        replaceFragment(FragSimilarAlbumsDetail.this.getActivity(), R.id.vfrag, fragment, true);
                    }
                });

            }
        });
    }

    @Override
    protected void onEnterAnimationEnd() {
        // Waits 100 ms after the enter animation. A list given through setAlbumList is shown as
        // is; only an empty or null list starts a server load.
        handler10.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    // Any exception in this block is caught and dropped, so a failed load start
                    // leaves the page without data or an error.
                    if (albums == null || albums.size() <= 0) {
                        showLogoutDialog();
                    } else {
                        applyRefreshMode();
                    }
                } catch (Exception e) {
                }
            }
        }, 100);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused, so views and listeners are set up only once even
        // when the view is requested again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_similar_albums_detail, null);
            initViews();
            bindListeners();
            initData();
        }
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        gridView.setJustScrolling(true);
        // Only pull-from-end is allowed, and this is set again on every resume.
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        gridView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(ThemeColors.titleColor));
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject object = (MessageMenuObject) data;
            if ((object.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE)) {
                if (handler10 == null) {
                    return;
                }
                handler10.post(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        }
    }


    private void applyRefreshMode() {
        if (handler10 == null) {
            return;
        }
        handler10.post(new Runnable() {
            @Override
            public void run() {
                if (albums == null || albums.size() == 0) {
                    FragSimilarAlbumsDetail.this.showEmptyView(true);
                } else {
                    FragSimilarAlbumsDetail.this.showEmptyView(false);
                }
                // The adapter receives this same list object, not a copy.
                adapter.setAlbumList(albums);
                adapter.notifyDataSetChanged();
            }
        });
    }

    //显示对话框
    private void showLogoutDialog() {
        if (AppConfig.useCustomDialog) {
            dialogItem.cxt = getActivity();
            dialogItem.message = SkinResources.getString("");
            dialogItem.visible = true;
            dialogItem.bNavigationBackClick = true;
            dialogItem.bAutoDefineDialog = true;
            showLoadingDialog(dialogItem);
        } else {
            WAApplication.appInstance.showLoading(this.getActivity(), true, SkinResources.getString("qobuz_Loading____"));
        }

        // Needs setGenreItem to have been called first, because genreItem is read here. Asks for
        // up to 500 albums starting at offset.
        QobuzApi.getAlbumsByGenre(genreItem.genre_id, offset, 500, callback);
    }

    QobuzApi.LoadCallback callback = new QobuzApi.LoadCallback() {
        @Override
        public void onError(Throwable error, int responseCode) {
            // Still refreshes the list so the empty view shows when nothing was loaded before.
            handler10.post(new Runnable() {
                @Override
                public void run() {
                    gridView.onRefreshComplete();
                    applyRefreshMode();
                    if (AppConfig.useCustomDialog) hideLoadingDialog();
                    else WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            });
        }

        @Override
        public void onSuccess(final List<QobuzBaseItem> list) {
            handler10.post(new Runnable() {
                @Override
                public void run() {
                    gridView.onRefreshComplete();
                    if (AppConfig.useCustomDialog) hideLoadingDialog();
                    else WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            });
            // A non-empty result is added to the albums already held, or becomes the list when
            // none are held. Empty results leave the list unchanged.
            if ((offset != 0 || list != null) && list.size() > 0 && (list != null || list.size() > 0)) {
                if (albums != null && albums.size() > 0)
                    albums.addAll(list);
                else albums = list;
            }
            // applyRefreshMode posts its work to handler10, so the adapter and empty view change
            // on that handler's thread.
            applyRefreshMode();
        }
    };

    /**
     * Call before the view is created, because the title is read only in initViews.
     */
    public void setGenreItem(QobuzNewReleasesItem _genreItem, String _title) {
        genreItem = _genreItem;
        title = _title;
    }

    /**
     * The list is held by reference, so later loads append into the caller's list when it is
     * non-empty.
     */
    public void setAlbumList(List<QobuzBaseItem> _albumList) {
        albums = _albumList;
    }
}
