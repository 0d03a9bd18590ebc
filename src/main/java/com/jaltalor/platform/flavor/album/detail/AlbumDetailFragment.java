/*
 * Shows one album's header and a tab area that switches between a paged track list and the album's
 * rich-text intro, all inside one HeaderRecyclerView. The album is fetched by id through
 * BatchPaidAlbumsPresenter, then showAlbum builds an AlbumDetailPresenter, which owns the adapter
 * and two LoadablePresenters: TrackListPresenter for tracks and EmptyTrackPresenter for a single
 * placeholder row. The tabs call switchMode, and getListView hands the real TrackListViewBinder
 * only to the presenter that matches the current mode; the other presenter gets a no-op view.
 * Which taps may play a track depends on each row's view type, and the album's paid track ids
 * decide that type.
 */
package com.jaltalor.platform.flavor.album.detail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jaltalor.imagecore.ImageLoader;
import com.galsaza.R;
import com.jaltalor.platform.common.utils.StatusBarUtils;
import com.jaltalor.platform.common.widget.HeaderRecyclerView;
import com.jaltalor.platform.net.bean.item.album.AlbumItem;
import com.jaltalor.platform.net.bean.item.track.TrackSummary;
import com.jaltalor.platform.data.stat.PageStat;
import com.jaltalor.platform.databinding.AlbumDetailBinding;
import com.jaltalor.platform.flavor.wifi.album.adapter.AppSettings;
import com.jaltalor.platform.flavor.wifi.album.adapter.TrackListAdapter;
import com.jaltalor.platform.flavor.wifi.album.adapter.item.TrackItemView;
import com.jaltalor.platform.flavor.wifi.pay.TrackPlayHelper;
import com.jaltalor.platform.player.audio.core.local.PlayerController;
import com.jaltalor.platform.player.audio.entity.Playable;
import com.jaltalor.platform.player.audio.entity.PlayerExtra;
import com.jaltalor.platform.album.paid.AlbumTracksPresenter;
import com.jaltalor.platform.presenter.album.paid.AlbumTracksView;
import com.jaltalor.platform.album.paid.BatchPaidAlbumsPresenter;
import com.jaltalor.platform.album.paid.PaidAlbumsListener;
import com.jaltalor.platform.ui.base.adapter.BaseRecyclerAdapter;
import com.jaltalor.platform.ui.base.adapter.ChildClickAdapter;
import com.jaltalor.platform.ui.fragment.BaseDetailFragment;
import com.jaltalor.platform.ui.fragment.album.AlbumIntroFragment;
import com.jaltalor.platform.ui.fragment.album.TitleBarHelper;
import com.jaltalor.platform.ui.image.ImageHelper;
import com.jaltalor.platform.ui.view.CommonTitleView;
import com.jaltalor.platform.utils.DensityUtils;
import com.jaltalor.platform.utils.FormatUtils;
import com.jaltalor.platform.utils.Logger;
import com.jaltalor.platform.utils.PlayerLauncher;
import com.jaltalor.platform.utils.PlaylistBuilder;
import com.galsaza.utils.StringUtils;
import com.jaltalor.platform.utils.ToastUtils;
import com.jaltalor.platform.utils.converter.TrackConverter;
import com.jaltalor.platform.utils.paging.Pageable;
import com.jaltalor.platform.utils.list.PlayingItemObserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 专辑详情和试听页面
 */
public class AlbumDetailFragment extends BaseDetailFragment<AlbumDetailBinding> {

    /**
     * Stays null until an album is loaded; the tab listeners that call it are only set in
     * bindHeader, after showAlbum has assigned it.
     */
    private AlbumDetailContract presenter;
    /**
     * First album from the load result; getCoverUrl, the intro click handler and
     * TrackListPresenter's track-count header all read this field.
     */
    protected AlbumItem album;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String albumId = getArguments().getString("albumId");
        // The listener runs after the request; a failure and an empty result both end in onError.
        new BatchPaidAlbumsPresenter(this, new PaidAlbumsListener() {
            @Override
            public void onError(String errorMsg) {
                // With no album to show, the title comes from the "albumTitle" argument and is
                // made fully opaque, while bindHeader starts it at alpha 0.
                showLoadError((String) null);
                String title = getArguments().getString("albumTitle");
                CommonTitleView.Config titleConfig = CommonTitleView.buildConfig(title);
                titleConfig.rightStyle = 0;
                titleHolder.titleView.applyConfig(titleConfig);
                titleHolder.titleView.setActivity(getActivity());
                titleHolder.titleView.setTitleAlpha(0xff);
            }

            @Override
            public void onAlbumsLoaded(List<AlbumItem> albums) {
                // Only the first album of the result is shown; a null or empty list is treated as
                // an invalid album.
                if (albums != null && !albums.isEmpty()) {
                    album = albums.get(0);
                    showAlbum(albums.get(0));
                } else
                    onError(StringUtils.getString(R.string.jaltalor_tip_invalid_album));
            }
        }).loadPaidAlbums(albumId);
        // Runs right after the request is issued, so while album is still null the cover comes
        // from the "albumImg" argument passed to newInstance.
        loadCover();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Uses the same key as onStop, so each start is paired with a stop for every visible
        // period.
        PageStat.of("7").start();
    }

    @Override
    public void onStop() {
        super.onStop();
        PageStat.of("7").stop();
    }

    public void showAlbum(AlbumItem album) {
        // The presenter must exist before bindHeader wires the tabs to switchMode; init also
        // builds the adapter and starts the first track load.
        presenter = createPresenter(album);
        presenter.init();
        refreshLayout();

        TitleBarHelper.setup(String.valueOf(album.getId()), titleHolder.titleView, getActivity(), this);
        bindHeader(album);
        presenter.bindAlbum(album);
    }

    @Override
    protected View attachSwipe(View childView) {
        return createSwipeLayout(childView);
    }

    protected AlbumDetailContract createPresenter(AlbumItem album) {
        return new AlbumDetailPresenter(this, recyclerView, album);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when no album was ever loaded, for example after onError.
        if (presenter != null)
            presenter.destroy();
    }

    @Override
    public void onDestroy() {
        // Releases the shared player controller before the base class tears the fragment down.
        PlayerController.release();
        super.onDestroy();
    }

    private void loadCover() {
        String url = getCoverUrl();
        if (!TextUtils.isEmpty(url)) {
            loadHeadBg(url);
        }
    }

    private void bindHeader(AlbumItem album) {
        initHeader(getCoverUrl(), getHeaderBackgroundView());
        binding.tvTitle.setText(album.getTitle());
        // A missing announcer leaves the author text empty instead of throwing.
        binding.tvAuthor.setText(album.getAnnouncer() == null ? null : album.getAnnouncer().getNickname());
        binding.tvPlayCount.setText(String.format("播放量 %s", FormatUtils.format(album.getPlayCount())));
        if (TextUtils.isEmpty(album.getIntro())) {
            // INVISIBLE keeps the intro's space in the header, so the layout does not shift when
            // there is no intro text.
            binding.tvIntro.setVisibility(View.INVISIBLE);
        } else {
            binding.tvIntro.setVisibility(View.VISIBLE);
            binding.tvIntro.setText(album.getIntro());
        }

        titleHolder.titleView.setTitle(album.getTitle());
        titleHolder.titleView.setTitleAlpha(0x00);

        binding.tvTabTracks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // switchMode runs before the selection states change; tapping the active tab
                // deactivates the presenter and then activates it again.
                presenter.switchMode(true);
                binding.tvTabTracks.setSelected(true);
                binding.tvTabIntro.setSelected(false);
            }
        });
        // Starts on the tracks tab, which matches the presenter's default trackMode of true.
        binding.tvTabTracks.setSelected(true);

        binding.tvTabIntro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.switchMode(false);
                binding.tvTabTracks.setSelected(false);
                binding.tvTabIntro.setSelected(true);
            }
        });

        ((ViewGroup.MarginLayoutParams) binding.ivCover.getLayoutParams()).setMargins(0, StatusBarUtils.getStatusBarHeight(getContext()), 0, 0);
        // Called with the large cover after the status-bar margin is set. If loadCover already set
        // headUrl from "albumImg", a different URL here only reloads the rounded cover, and the
        // blurred background stays as it was.
        loadHeadBg(album.getLargeCoverUrl());

        binding.tvIntro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the fragment's album field rather than the bindHeader parameter, and does
                // nothing while that field is null.
                if (AlbumDetailFragment.this.album == null) return;
                String author = AlbumDetailFragment.this.album.getAnnouncer() == null ? null : AlbumDetailFragment.this.album.getAnnouncer().getNickname();
                AlbumIntroFragment.Params shareParams = new AlbumIntroFragment.Params(AlbumDetailFragment.this.album.getTitle(), author, AlbumDetailFragment.this.album.getLargeCoverUrl(), AlbumDetailFragment.this.album.getCoverUrl(), AlbumDetailFragment.this.album.getIntro());
                PlayerLauncher.with(getActivity()).start(AlbumIntroFragment.newInstance(shareParams));
            }
        });
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.jaltalor_fragment_pay_album_detail_header;
    }

    @Override
    protected String getCoverUrl() {
        // Prefers the loaded album's cover URL and falls back to the launch argument, which may be
        // null.
        if (album != null) {
            return album.getCoverUrl();
        } else {
            String albumImg = getArguments().getString("albumImg");
            return albumImg != null ? albumImg : null;
        }
    }

    @Override
    protected ViewGroup getHeaderBackgroundView() {
        return binding.layoutHeader;
    }

    /**
     * Last URL passed to loadHeadBg, null until the first call; it controls both the repeat check
     * and the one-time background load.
     */
    private String headUrl = null;

    private void loadHeadBg(String url) {
        // Repeating the same URL is skipped entirely, so both bindHeader and loadCover can call
        // this without loading twice.
        if (null != headUrl && headUrl.equals(url)) {
            Logger.debug("AlbumDetailFragment", "setHeadBg() is equal.", url);
            return;
        }
        ImageHelper.loadRoundedImage(binding.ivCover, url, R.mipmap.jaltalor_loading_img_1_to_1, 8, 130, 130);
        // The blurred background is only built when no URL was set before. For example,
        // loadCover("a") sets the background, and a later loadHeadBg("b") only swaps the rounded
        // cover.
        if (TextUtils.isEmpty(headUrl)) {
            ImageLoader.with(getActivity()).load(url).bitmapTransform(ImageHelper.createBackgroundTransformation())
                    .into(new ImageLoader.Target() {
                        @Override
                        public void onResourceReady(Drawable drawable) {
                            binding.layoutHeader.setBackground(drawable);
                        }
                    });
        }
        headUrl = url;
    }

    /**
     * These three argument keys are read back in onActivityCreated, onError and getCoverUrl.
     */
    public static AlbumDetailFragment newInstance(String albumId, String albumImg, String albumTitle) {
        AlbumDetailFragment fragment = new AlbumDetailFragment();
        Bundle args = new Bundle();
        args.putString("albumId", albumId);
        args.putString("albumImg", albumImg);
        args.putString("albumTitle", albumTitle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Created by TrackViewFactory for view type 2, meaning the track id is in the paid id set; it
     * only swaps in its own layout.
     */
    protected static class TryListenItemHolder extends TrackItemView {
        public TryListenItemHolder(Context context, AppSettings settings) {
            super(context, settings);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.jaltalor_flavor_wifi_item_track_try_listen;
        }
    }

    /**
     * Created by TrackViewFactory for view type 1, meaning a track that is neither free nor in the
     * paid id set.
     */
    protected static class TrackViewHolder extends TrackItemView<TrackSummary> {

        public TrackViewHolder(Context context, AppSettings settings) {
            super(context, settings);
        }

        @Override
        protected void initView() {
            super.initView();
            // Adds a full-size, half-transparent white view as the last child, so it draws over
            // the row's content.
            View v = new View(getContext());
            v.setBackgroundColor(0xBBFFFFFF);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            v.setLayoutParams(lp);
            addView(v);
        }

        @Override
        public void bindData(int position, TrackSummary data) {
            // In reverse order, numbers count down from the total. For example, with a total of
            // 20, position 0 shows 20 and position 19 shows 1; otherwise position 0 shows 1.
            if (sortState != null && sortState.isReverseOrder())
                tvIndex.setText(String.valueOf(sortState.getTotalCount() - position));
            else
                tvIndex.setText(String.valueOf(position + 1));
            tvTitle.setText(data.getTitle());
            tvPlayCount.setText(FormatUtils.format(data.getPlayCount()));
            tvDuration.setText(FormatUtils.format(data.getDuration()));
        }
    }

    public static class AlbumDetailPresenter implements AppSettings, TrackListProvider, AlbumDetailContract {

        private AlbumItem album;
        private AlbumDetailFragment fragment;
        HeaderRecyclerView recyclerView;
        private TrackListAdapter adapter;
        private PlayingItemObserver loader;
        private String albumId;
        private LoadablePresenter trackPresenter;
        private LoadablePresenter emptyPresenter;
        private TrackListView listView;

        public AlbumDetailPresenter(AlbumDetailFragment fragment, HeaderRecyclerView recyclerView, AlbumItem album) {
            this.fragment = fragment;
            this.recyclerView = recyclerView;
            this.album = album;
            this.albumId = String.valueOf(album.getId());
            // paidTrackIds is declared further down, but field initializers run before this
            // constructor body, so the set already exists here.
            parsePaidTrackIds(album);
        }

        @Override
        public void init() {
            // Must be created before setupAdapter, which attaches the adapter to this observer.
            loader = new PlayingItemObserver(albumId, (byte) 6);
            setupAdapter(albumId);
            trackPresenter = new TrackListPresenter(fragment, AlbumDetailPresenter.this, albumId);
            trackPresenter.start();
            emptyPresenter = new EmptyTrackPresenter(this);
            emptyPresenter.start();
            // The binder needs the adapter created above; switchMode then activates the presenter
            // for the default mode.
            listView = new TrackListViewBinder(adapter, recyclerView, this);
            switchMode(trackMode);
        }

        @Override
        public TrackListView getListView(boolean flag) {
            // The real view goes only to a caller whose flag matches the current mode. Results
            // that arrive for the hidden mode, such as a track page loaded while the intro shows,
            // go to noopListView.
            return trackMode == flag ? listView : noopListView;
        }

        @Override
        public void destroy() { //View Destroy
            // Only detaches the playing-item observer; the track and empty presenters are not
            // stopped here.
            if (loader != null) loader.detach();
        }


        /**
         * Ids of tracks counted as purchased; it decides view type 2 in TrackAdapter, the
         * converter's playable branch and TrackPlayHelper's input.
         */
        Set<Long> paidTrackIds = new HashSet<>();
        /**
         * Sink for calls from the presenter that is not on screen; it reports no header, so
         * nothing is added or removed through it.
         */
        private TrackListView noopListView = new TrackListView() {
            @Override
            public void setItems(List<TrackSummary> items, int appendFlag) {

            }

            @Override
            public void onLoadComplete() {

            }

            @Override
            public void setupList(Pageable pageableLoader, boolean pullRefreshEnabled, boolean loadingMoreEnabled, HeaderRecyclerView.LoadingListener loadingListener) {

            }

            @Override
            public void onTrackClick(int index) {

            }

            @Override
            public boolean hasHeader(View headerView) {
                return false;
            }

            @Override
            public void addHeader(View headerView) {

            }

            @Override
            public void removeHeader(View headerView) {

            }
        };

        //true shows the track list, false shows the album's rich text
        protected boolean trackMode = true;

        @Override
        public void switchMode(boolean toShowTracks) {
            // The current presenter is deactivated while trackMode still holds the old value. This
            // lets TrackListPresenter remove its header through the real view; if trackMode
            // changed first, the removal would hit noopListView.
            if (trackMode) {
                trackPresenter.setActive(false);
            } else {
                emptyPresenter.setActive(false);
            }
            trackMode = toShowTracks;
            if (trackMode) {
                trackPresenter.setActive(true);
            } else {
                emptyPresenter.setActive(true);
            }
        }

        public void parsePaidTrackIds(AlbumItem album) {
            String paidTracks = album.getPaidTrackIds();
            if (paidTracks != null) {
                // Spaces are stripped and the string is split on commas. For example, "12, 34,x"
                // yields {12, 34}, and "x" is logged and skipped; duplicates collapse, and null
                // leaves the set empty.
                paidTracks = paidTracks.replace(" ", "");
                String strings[] = paidTracks.split(",");
                for (String str : strings) {
                    try {
                        long trackId = Long.valueOf(str);
                        paidTrackIds.add(trackId);
                    } catch (NumberFormatException e) {
                        Logger.error("PayAlTAG", "HasPayPage()", e);
                    }
                }
            }
        }

        public Context getContext() {
            return fragment.getContext();
        }

        private void setupAdapter(String albumId) {
            adapter = new TrackAdapter(this, getContext(), albumId, this);
            // Attached before the adapter is installed, so the observer tracks this adapter from
            // the first layout.
            loader.attach(adapter);
            recyclerView.setAdapter(adapter);

            adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<TrackSummary>() {
                @Override
                public void onItemClick(int position, View view, TrackSummary data) {
                    int viewType = adapter.getItemViewType(position);
                    // View types come from TrackAdapter: 0 is free and 2 is paid, so both play; 3
                    // is the intro placeholder and is ignored; anything else is a locked track and
                    // shows a purchase toast.
                    if (viewType == 0 || viewType == 2) {
                        playTrack(position);
                        return;
                    } else if (viewType == 3) {
                        return;
                    }
                    ToastUtils.show("购买该专辑后方可畅听哦~");
                }
            });
            adapter.setOnChildClickListener(new ChildClickAdapter.OnChildClickListener() {
                @Override
                public void onChildClick(View view, int position) {
                    int viewType = adapter.getItemViewType(position);
                    // Uses the same type gating as the row click; only free or paid rows fall
                    // through to the view id check.
                    if (viewType == 0 || viewType == 2) {
                    } else if (viewType == 3) {
                        return;
                    } else {
                        ToastUtils.show("购买该专辑后方可畅听哦~");
                        return;
                    }
                    final int viewId = view.getId();
                    if (viewId == R.id.iv_push) {
                        playTrack(position);
                    }
                }
            });
        }

        public AlbumItem getAlbum() {
            return album;
        }

        private SparseIntArray positionMap = new SparseIntArray();
        private int skippedCount = 0;
        private int positionCount = 0;

        private List<Playable> buildPlayables() {
            // The converter fills these as side effects, so they are reset before each build;
            // otherwise positions would pile up across clicks.
            skippedCount = 0;
            positionCount = 0;
            positionMap.clear();
            return PlaylistBuilder.build(new PlayableConverter(), adapter.getData());
        }

        @Override
        public boolean onTrackClicked(int listPosition) {
            // Returns false before touching the player when no album is set.
            if (album == null) return false; //预防抛NullPointerException
            loader.activate();
            List<Playable> playables = buildPlayables();
            // SparseIntArray gives 0 for a position the converter never recorded.
            int playIndex = positionMap.get(listPosition);
            PlayerController pc = PlayerController.getInstance(getContext());
            PlayerExtra extra = new PlayerExtra(album, String.valueOf(album.getId()), (byte) 6);
            // Same album tag as the current playlist, and the same index: playback is left alone,
            // and the result tells whether it was paused.
            if (extra.getTag().equals(PlayerController.getCurrentTag())) {
                if (pc.getCurrentIndex() == playIndex)
                    return !pc.isPlaying();
                pc.setPlaylist(playables, extra);
                pc.play(playIndex);
            } else {
                pc.setPlaylist(playables, extra);
                pc.play(playIndex);
            }
            return true;
        }

        @Override
        public void bindAlbum(AlbumItem album) {

        }

        class PlayableConverter extends TrackConverter {
            public PlayableConverter() {
                super(album.getLargeCoverUrl());
            }

            @Override
            public Playable convert(TrackSummary track) {
                Playable playable = super.convert(track);
                // Free tracks get type 4096, with the id as their URL.
                if (track.isFree()) {
                    playable.setType(4096);
                    playable.setUrl(playable.getId());
                } else if (!paidTrackIds.contains(track.getId())) {
                    skippedCount++;//不在免费Track和购买Track
                    positionMap.put(positionCount, positionCount - skippedCount);
                    positionCount++;
                    return null;
                } else {
                    // Paid tracks with a real play URL use it with type 0; otherwise they get type
                    // 4096 and a prefixed id.
                    if (track.hasPlayUrl() && !TextUtils.isEmpty(track.getPlayUrl())) {
                        playable.setType(0);
                        playable.setUrl(track.getPlayUrl());
                    } else {
                        playable.setType(4096);
                        playable.setUrl("payTryListen_" + playable.getId()); //attach prefix for dummy url
                    }
                }
                // Example with rows free, locked, paid: 0→0, then 1→0 (skipped=1), then 2→1. A
                // locked first row maps 0→-1.
                positionMap.put(positionCount, positionCount - skippedCount);
                positionCount++;
                return playable;
            }

        }

        public void playTrack(int position) {
            // Created lazily with a reference to the same paid id set parsed in the constructor.
            if(payHelper == null){
                payHelper = new TrackPlayHelper(paidTrackIds);
            }
            payHelper.play(album,adapter.getData(),position);
        }

        private TrackPlayHelper payHelper;
    }

    /**
     * The fragment's view of its presenter: init once after construction, bindAlbum after the
     * header, destroy when the view goes away, and switchMode from the tabs.
     */
    interface AlbumDetailContract {
        void init();

        void bindAlbum(AlbumItem albumItem);

        void destroy();

        void switchMode(boolean isTrackMode);
    }

    /**
     * Real TrackListView over the shared adapter and recycler; AlbumDetailPresenter hands it only
     * to the presenter of the current mode.
     */
    public static class TrackListViewBinder implements TrackListView {
        private TrackListAdapter adapter;
        private HeaderRecyclerView recyclerView;
        private final AlbumDetailPresenter presenter;

        public TrackListViewBinder(TrackListAdapter adapter, HeaderRecyclerView hrv, AlbumDetailPresenter presenter) {
            this.adapter = adapter;
            this.recyclerView = hrv;
            this.presenter = presenter;
        }

        @Override
        public boolean hasHeader(View headerView) {
            return recyclerView.containsHeaderView(headerView);
        }

        @Override
        public void addHeader(View headerView) {
            recyclerView.addHeaderView(headerView);
        }

        @Override
        public void removeHeader(View headerView) {
            recyclerView.removeHeaderView(headerView);
        }

        @Override
        public void setItems(List<TrackSummary> tracks, int appendFlag) {
            // Always replaces the whole adapter content with the given list, even when only a page
            // was appended.
            adapter.clear();
            adapter.addAll(tracks);
            adapter.notifyDataSetChanged();
            recyclerView.refreshComplete();
            // 0, from a first load or error, scrolls to the top; -1, from an appended page, keeps
            // the scroll position.
            if (appendFlag != -1)
                recyclerView.scrollToPosition(appendFlag);
        }

        @Override
        public void onLoadComplete() {
            // Tells the recycler there are no more pages, so load-more stops.
            recyclerView.noMoreData = true;
        }

        @Override
        public void setupList(Pageable pageableLoader, boolean pullRefreshEnabled, boolean loadingMoreEnabled, HeaderRecyclerView.LoadingListener loadingListener) {
            // EmptyTrackPresenter passes null for both the loader and the listener while turning
            // refresh and load-more off.
            adapter.setPageable(pageableLoader);
            recyclerView.setPullRefreshEnabled(pullRefreshEnabled);
            recyclerView.setLoadingMoreEnabled(loadingMoreEnabled);
            recyclerView.setLoadingListener(loadingListener);
        }

        @Override
        public void onTrackClick(int listPosition) {
            presenter.playTrack(listPosition);
        }
    }

    /**
     * Loads the album's tracks through AlbumTracksPresenter and keeps its own copy, so the list
     * can be refilled each time the tracks tab becomes active.
     */
    private static class TrackListPresenter implements LoadablePresenter, AlbumTracksView {
        private AlbumTracksPresenter listView;
        private View headerView;
        /**
         * Cache of every page loaded so far; first loads and sort changes replace it, and next
         * pages append to it.
         */
        private List<TrackSummary> tracks = new ArrayList<>();
        private AlbumDetailFragment fragment;
        private String albumId;
        private TrackListProvider listPresenter;

        public TrackListPresenter(AlbumDetailFragment fragment, TrackListProvider listPresenter, String albumId) {
            this.fragment = fragment;
            this.albumId = albumId;
            this.listPresenter = listPresenter;
        }

        @Override
        public void start() {
            // Must run before setActive, because the loading listener and getListLoader use this
            // field.
            listView = new AlbumTracksPresenter(fragment, this);
            listView.setAlbumId(albumId);
            listView.reloadTracks();
        }

        @Override
        public void setActive(boolean active) {
            // Asks for the tracks-mode view; it is the real binder while tracks mode is on, and
            // the no-op view otherwise.
            TrackListView listHolder = listPresenter.getListView(true);
            if (active) {
                updateHeader();
                listHolder.setItems(tracks, 0);
                // Pull-to-refresh is off and load-more is on; load-more fetches the next page
                // through AlbumTracksPresenter.
                listHolder.setupList(getListLoader(), false, true, new HeaderRecyclerView.LoadingListener() {
                    @Override
                    public void onRefresh() {
                        listView.reloadTracks();
                    }

                    @Override
                    public void onLoadMore() {
                        listView.loadNextTracks();
                    }
                });
            } else if (headerView != null) {
                // Removes the header when leaving tracks mode, if it was ever inflated, so the
                // intro row does not appear under it.
                listHolder.removeHeader(headerView);
            }
        }

        @Override
        public void showLoadStarted() {
            fragment.refreshLayout();
        }

        @Override
        public void showTracks(List<TrackSummary> trackList) {
            tracks.clear();
            tracks.addAll(trackList);
            // A first page or a reload replaces the cache and scrolls to the top.
            listPresenter.getListView(true).setItems(tracks, 0);
        }

        @Override
        public void showMoreTracks(List<TrackSummary> trackList) {
            tracks.addAll(trackList);
            // Appends to the cache and re-sends the whole list without scrolling.
            listPresenter.getListView(true).setItems(tracks, -1);
        }

        @Override
        public void showLoadFinished() {
            listPresenter.getListView(true).onLoadComplete();
        }

        @Override
        public void showError(String errorMessage) {
            // Re-sends the cached tracks so setItems ends the refresh indicator.
            listPresenter.getListView(true).setItems(tracks, 0);
        }

        private void updateHeader() {
            // The header is inflated once and reused across mode switches; only the track count is
            // refreshed each time.
            if (headerView == null) {
                headerView = LayoutInflater.from(getHostContext()).inflate(R.layout.jaltalor_flavor_wifi_patch_track_list_header_pay, null);
                final TextView sortView = (TextView) headerView.findViewById(R.id.tv_list_sort);
                final Drawable descIcon = DensityUtils.getDrawable(R.mipmap.jaltalor_album_detail_btn_daoxu);
                final Drawable ascIcon = DensityUtils.getDrawable(R.mipmap.jaltalor_album_detail_btn_shunxu);
                sortView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the sort order, reloads from the first page and swaps the icon to
                        // match the new order.
                        boolean descending = !listView.isDescending();
                        listView.setDescending(descending);
                        listView.reloadTracks();
                        sortView.setCompoundDrawables(descending ? descIcon : ascIcon, null, null, null);
                    }
                });
                headerView.findViewById(R.id.tv_push_all).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes -1 as the position, which reaches TrackPlayHelper.play unchanged
                        // through playTrack.
                        listPresenter.getListView(true).onTrackClick(-1);
                    }
                });
            }
            TextView tvTrackCount = (TextView) headerView.findViewById(R.id.tv_track_count);
            // Skipped while the fragment has no album, leaving the layout's default text.
            if (fragment.album != null)
                tvTrackCount.setText(String.format("（共%d首）", fragment.album.getTrackCount()));
            TrackListView listHolder = listPresenter.getListView(true);
            // Checks first so that repeated activation does not add the same header twice.
            if (!listHolder.hasHeader(headerView)) listHolder.addHeader(headerView);
        }

        private Context getHostContext() {
            return fragment.getContext();
        }

        public Pageable getListLoader() {
            // AlbumTracksPresenter itself serves as the adapter's Pageable.
            return listView;
        }
    }

    /**
     * Shows the intro mode as a one-row list whose row TrackAdapter renders as the album's rich
     * text.
     */
    private static class EmptyTrackPresenter implements LoadablePresenter {
        private TrackListProvider listPresenter;

        public EmptyTrackPresenter(TrackListProvider listPresenter) {
            this.listPresenter = listPresenter;
        }

        @Override
        public void start() {

        }

        @Override
        public void setActive(boolean active) {
            // Nothing to undo on deactivation, because the track presenter replaces all items when
            // it becomes active.
            if (!active) return;
            List<TrackSummary> tracks = new ArrayList<>();
            TrackSummary emptyTs = new TrackSummary();
            //placeholder item, shown as the album's rich text
            emptyTs.setId(-15728655L);
            // The id must match the value TrackAdapter checks to return view type 3.
            tracks.add(emptyTs);

            TrackListView listHolder = listPresenter.getListView(false);
            // Paging is turned off so a pull or scroll in intro mode does not load tracks.
            listHolder.setupList(null, false, false, null);
            listHolder.setItems(tracks, 0);
        }
    }

    /**
     * start runs once after construction; setActive is called on every mode switch.
     */
    interface LoadablePresenter {
        void start();

        void setActive(boolean active);
    }

    /**
     * The flag names the mode the caller belongs to; the returned view is real only when that mode
     * is the current one.
     */
    interface TrackListProvider {
        TrackListView getListView(boolean active);
    }

    interface TrackListView {
        void setItems(List<TrackSummary> tracks, int appendFlag);

        void onLoadComplete();

        void setupList(Pageable pageableLoader, boolean pullRefreshEnabled, boolean loadingMoreEnabled, HeaderRecyclerView.LoadingListener loadingListener);

        void onTrackClick(int listPosition);

        boolean hasHeader(View headerView);

        void addHeader(View headerView);

        void removeHeader(View headerView);
    }

}
