/*
 * Shows one album's detail screen. It requests the album by the "albumId" argument through
 * BatchPaidAlbumsPresenter; on success it fills the header and builds an AlbumTrackController that
 * drives the shared HeaderRecyclerView in one of two modes: a paged track list from
 * TrackPageLoader, or a single intro row from PayTipLoader. Each list row is classed as free,
 * paid-and-unlocked (its id is in the album's paid id string), locked, or the intro placeholder.
 * Tapping a playable row builds a playlist that leaves out locked tracks and maps the row position
 * to the playlist index. The cover and blurred header background load first from the "albumImg"
 * argument, then from the album.
 */
package com.jaltalor.platform.ui.album.detail;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jaltalor.imagecore.ImageLoader;
import com.galsaza.R;
import com.jaltalor.platform.JaltalorPlatform;
import com.jaltalor.platform.common.utils.StatusBarUtils;
import com.jaltalor.platform.common.widget.HeaderRecyclerView;
import com.jaltalor.platform.net.bean.item.album.AlbumItem;
import com.jaltalor.platform.net.bean.item.track.TrackSummary;
import com.jaltalor.platform.data.stat.PageStat;
import com.jaltalor.platform.databinding.AlbumDetailBinding;
import com.jaltalor.platform.player.audio.core.local.PlayerController;
import com.jaltalor.platform.player.audio.entity.Playable;
import com.jaltalor.platform.player.audio.entity.PlayerExtra;
import com.jaltalor.platform.player.audio.entity.PlaylistPage;
import com.jaltalor.platform.album.paid.AlbumTracksPresenter;
import com.jaltalor.platform.presenter.album.paid.AlbumTracksView;
import com.jaltalor.platform.album.paid.BatchPaidAlbumsPresenter;
import com.jaltalor.platform.album.paid.PaidAlbumsListener;
import com.jaltalor.platform.flavor.wifi.album.adapter.TrackListAdapter;
import com.jaltalor.platform.flavor.wifi.album.adapter.item.TrackItemView;
import com.jaltalor.platform.ui.fragment.BaseDetailFragment;
import com.jaltalor.platform.ui.fragment.album.AlbumIntroFragment;
import com.jaltalor.platform.ui.fragment.album.TitleBarHelper;
import com.jaltalor.platform.ui.base.adapter.BaseRecyclerAdapter;
import com.jaltalor.platform.ui.image.ImageHelper;
import com.jaltalor.platform.ui.view.CommonTitleView;
import com.jaltalor.platform.ui.view.RichTextView;
import com.jaltalor.platform.utils.DensityUtils;
import com.jaltalor.platform.utils.FormatUtils;
import com.jaltalor.platform.utils.Logger;
import com.jaltalor.platform.utils.PlayerLauncher;
import com.jaltalor.platform.utils.PlaylistBuilder;
import com.jaltalor.platform.utils.ScreenUtils;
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
 * 专辑详情
 */

public class AlbumDetailFragment extends BaseDetailFragment<AlbumDetailBinding> {
    /**
     * Null until the batch request returns an album; getCoverUrl, the intro click handler and
     * TrackPageLoader's header all read it and must cope with null.
     */
    protected AlbumItem album;
    private AlbumDetailPresenter presenter;
    /**
     * Last URL passed to loadHeadBg; it lets repeated URLs be skipped and limits the blurred
     * background to the first URL seen.
     */
    private String headImageUrl = null;

    @Override
    public void onActivityCreated(Bundle saveInstanceState) {
        super.onActivityCreated(saveInstanceState);
        // getArguments() must be non-null here, so the fragment has to be built through
        // newInstance or given equivalent arguments.
        String albumId = getArguments().getString("albumId");

        new BatchPaidAlbumsPresenter(this, new PaidAlbumsListener() {
            @Override
            public void onError(final String message) {
                // On failure no presenter is created, so only the error view and a plain title bar
                // remain.
                showLoadError(message);

                // Uses the title passed in the arguments, since no album data is available on this
                // path.
                CommonTitleView.Config titleInfo = CommonTitleView.buildConfig(getArguments().getString("albumTitle"));
                titleInfo.rightStyle = 0;
                titleHolder.titleView.applyConfig(titleInfo);
                titleHolder.titleView.setActivity(getActivity());
                // The title is drawn fully opaque here, unlike the success path, which starts it
                // at alpha 0.
                titleHolder.titleView.setTitleAlpha(0xff);
            }

            @Override
            public void onAlbumsLoaded(List<AlbumItem> albums) {
                // A null or empty result is treated the same as a request failure, with the
                // invalid-album message.
                if (null == albums || albums.isEmpty()) {
                    onError(StringUtils.getString(R.string.jaltalor_tip_invalid_album));
                    return;
                }
                // Only the first album of the batch is used; it is stored before showAlbum so
                // later readers of the field see it.
                album = albums.get(0);
                showAlbum(albums.get(0));
            }
        }).loadPaidAlbums(albumId);

        // Issued right after the request; while the album field is still null, getCoverUrl falls
        // back to the "albumImg" argument, so the cover can show before the album arrives.
        loadHeadImage();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Page statistics are started here and stopped in onStop, so they run only while the
        // fragment is started.
        PageStat.of("7").start();
    }

    @Override
    public void onStop() {
        super.onStop();
        PageStat.of("7").stop();
    }

    public void showAlbum(AlbumItem albumData) {
        // start must run before any tab click, because setFullListMode uses the loaders that start
        // creates.
        presenter = createPresenter(albumData);
        presenter.start();
        refreshLayout();

        TitleBarHelper.setup(String.valueOf(albumData.getId()), titleHolder.titleView, getActivity(), this);

        // Registers tab click listeners that call the presenter, so the presenter must already be
        // assigned.
        bindAlbumInfo(albumData);

        // AlbumTrackController leaves bindAlbum empty; a subclass's presenter may use it.
        presenter.bindAlbum(albumData);
    }

    /**
     * Hook that lets subclasses supply a different AlbumDetailPresenter for the same album.
     */
    protected AlbumDetailPresenter createPresenter(AlbumItem albumData) {
        return new AlbumTrackController(this, recyclerView, albumData);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is null when loading failed or when the view is destroyed before the album
        // arrives.
        if (null != presenter) {
            presenter.release();
        }
    }

    private void bindAlbumInfo(AlbumItem album) {
        // By now the album field is set, so the header uses the album's large cover rather than
        // the argument image.
        initHeader(getCoverUrl(), getHeaderBackgroundView());

        binding.tvTitle.setText(album.getTitle());
        // A missing announcer leaves the author text empty instead of failing.
        binding.tvAuthor.setText(album.getAnnouncer() == null ? null : album.getAnnouncer().getNickname());//主播信息
        binding.tvPlayCount.setText(String.format("播放量 %s", FormatUtils.format(album.getPlayCount())));//播放量
        // INVISIBLE rather than GONE keeps the intro's space in the header layout.
        if (TextUtils.isEmpty(album.getIntro())) {//隐藏简介
            binding.tvIntro.setVisibility(View.INVISIBLE);
        } else {//显示简介
            binding.tvIntro.setVisibility(View.VISIBLE);
            binding.tvIntro.setText(album.getIntro());
        }

        titleHolder.titleView.setTitle(album.getTitle());
        // The title starts transparent on this path.
        titleHolder.titleView.setTitleAlpha(0x00);

        //切换全部列表与试听列表
        binding.tvTabTracks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tracks tab switches the presenter to the paged list; the intro tab switches
                // it to the single intro row.
                presenter.setFullListMode(true);
                binding.tvTabTracks.setSelected(true);
                binding.tvTabIntro.setSelected(false);
            }
        });
        // Starting with the tracks tab selected matches the controller's default fullListMode of
        // true.
        binding.tvTabTracks.setSelected(true);
        binding.tvTabIntro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.setFullListMode(false);
                binding.tvTabTracks.setSelected(false);
                binding.tvTabIntro.setSelected(true);
            }
        });

        ((ViewGroup.MarginLayoutParams) binding.ivCover.getLayoutParams())
                .setMargins(0, StatusBarUtils.getStatusBarHeight(getContext()), 0, 0);

        // Uses the regular cover URL; if it differs from the URL loaded earlier, only the rounded
        // cover reloads, because the background is set only while no earlier URL is recorded.
        loadHeadBg(album.getCoverUrl());

        binding.tvIntro.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click handler reads the field rather than the parameter and returns if the
                // field is null.
                if (AlbumDetailFragment.this.album == null) {
                    return;
                }
                String artistName = null;
                if (AlbumDetailFragment.this.album.getAnnouncer() != null) {
                    artistName = AlbumDetailFragment.this.album.getAnnouncer().getNickname();
                }
                AlbumIntroFragment.Params artistInfo = new AlbumIntroFragment.Params(
                        AlbumDetailFragment.this.album.getTitle(), artistName,
                        AlbumDetailFragment.this.album.getCoverUrl(),
                        AlbumDetailFragment.this.album.getLargeCoverUrl(),
                        AlbumDetailFragment.this.album.getIntro());

                // The intro fragment gets the title, announcer nickname (possibly null), both
                // cover URLs and the plain intro text.
                PlayerLauncher.with(getActivity())
                        .start(AlbumIntroFragment.newInstance(artistInfo));
            }
        });
    }

    @Override
    protected View attachSwipe(View headerView) {
        return createSwipeLayout(headerView);
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.jaltalor_fragment_pay_album_detail_header;
    }

    /**
     * Returns the album's large cover once the album is known; before that, the "albumImg"
     * argument; null if neither exists.
     */
    @Override
    protected String getCoverUrl() {
        if (null != album) {
            return album.getLargeCoverUrl();
        } else {
            String albumImg = getArguments().getString("albumImg");
            if (null != albumImg) {
                return albumImg;
            }
        }

        return null;
    }

    private void loadHeadImage() {
        String strUrl = getCoverUrl();
        // An empty or null URL is skipped, so no placeholder-only load starts.
        if (!TextUtils.isEmpty(strUrl)) {
            loadHeadBg(strUrl);
        }
    }

    @Override
    protected ViewGroup getHeaderBackgroundView() {
        return binding.layoutHeader;
    }

    private void loadHeadBg(final String headImageUrl) {
        // A repeated URL returns early, so the same image is not loaded twice.
        if (null != this.headImageUrl && this.headImageUrl.equals(headImageUrl)) {
            Logger.debug("AlbumDetailFragment", "setHeadBg() is equal.", headImageUrl);
            return;
        }

        // The rounded cover is reloaded for every new URL, with a loading placeholder while it
        // fetches.
        ImageHelper.loadRoundedImage(binding.ivCover, headImageUrl, R.mipmap.jaltalor_loading_img_1_to_1, 8, 130, 130);
        // The blurred header background is loaded only when no earlier URL was recorded, so later
        // URLs change the cover but not the background.
        if (TextUtils.isEmpty(this.headImageUrl)) {
            ImageLoader.with(getActivity()).load(headImageUrl)
                    .bitmapTransform(ImageHelper.createBackgroundTransformation())
                    .into(new ImageLoader.Target() {
                        @Override
                        public void onResourceReady(Drawable resource) {
                            binding.layoutHeader.setBackground(resource);
                        }
                    });
        }

        // Recorded after both loads, so the checks above compare against the previous call's URL.
        this.headImageUrl = headImageUrl;
    }

    /**
     * Stores the three keys that onActivityCreated and getCoverUrl read back from the arguments.
     */
    public static AlbumDetailFragment newInstance(String albumId, String albumImg, String albumTitle) {
        AlbumDetailFragment fragment = new AlbumDetailFragment();
        Bundle arg = new Bundle();
        arg.putString("albumId", albumId);
        arg.putString("albumImg", albumImg);
        arg.putString("albumTitle", albumTitle);
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * Row view for view type 2: a non-free track whose id is in the album's paid id set, drawn
     * with its own layout.
     */
    protected static class TryListenItemHolder extends TrackItemView {

        public TryListenItemHolder(Context context) {
            super(context, null);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.jaltalor_item_track_try_listen;
        }

    }

    /**
     * Row view for view type 1: a non-free track not in the paid id set; clicks on it only show a
     * purchase toast.
     */
    protected static class TrackItemHolder extends TrackItemView<TrackSummary> {

        public TrackItemHolder(Context context) {
            super(context, null);
        }

        @Override
        protected void initView() {
            super.initView();
            // 半透明遮罩，表示未购买不可播放
            View mView = new View(getContext());
            mView.setBackgroundColor(0xBBFFFFFF);
            mView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            addView(mView);
        }

        @Override
        public void bindData(int index, TrackSummary item) {
            // Reverse order counts down from the total: with 50 tracks, index 0 shows 50 and index
            // 49 shows 1; forward order shows index 0 as 1.
            if (sortState != null && sortState.isReverseOrder()) {
                tvIndex.setText(String.valueOf(sortState.getTotalCount() - index));
            } else {
                tvIndex.setText(String.valueOf(index + 1));
            }
            tvTitle.setText(item.getTitle());
            tvPlayCount.setText(FormatUtils.format(item.getPlayCount()));
            tvDuration.setText(FormatUtils.format(item.getDuration()));
        }
    }

    /**
     * Loaders ask for the view of their own mode; while the other mode is showing, they get a
     * no-op view, so their callbacks cannot overwrite the visible list.
     */
    interface TrackViewProvider {
        TrackListView getView(boolean fullList);
    }

    interface TrackListView {
        void reset();

        void bindPager(Pageable pager, boolean refresh, boolean loadMore, HeaderRecyclerView.LoadingListener listener);

        void showTracks(List<TrackSummary> tracks, int scrollTo);

        boolean hasHeaderView(View header);

        void addHeaderView(View header);

        void removeHeaderView(View header);

    }

    /**
     * One loader per list mode; setFullListVisible(true) fills the shared view, and false clears
     * whatever that mode added.
     */
    interface TrackLoader {
        void start();

        void setFullListVisible(boolean visible);
    }

    /**
     * Lifecycle of the object that owns the track list: start once, switch modes any number of
     * times, release when the view is destroyed.
     */
    interface AlbumDetailPresenter {
        void start();

        void bindAlbum(AlbumItem albumData);

        void release();

        void setFullListMode(boolean fullListMode);
    }

    /**
     * Owns the adapter, both loaders and the position-to-playlist index map, and decides which
     * loader may draw into the shared recycler view.
     */
    public static class AlbumTrackController implements TrackViewProvider, AlbumDetailFragment.AlbumDetailPresenter {
        HeaderRecyclerView trackRecyclerView;
        /**
         * Ids of non-free tracks that may still be played, parsed from the album's comma-separated
         * string.
         */
        Set<Long> paidTrackIds = new HashSet<>();
        /**
         * Starts in full list mode; start applies this value once everything exists.
         */
        protected boolean fullListMode = true;
        private AlbumDetailFragment fragment;
        /**
         * No-op view handed to a loader whose mode is not showing.
         */
        private TrackListView emptyTrackView = new TrackListView() {

            public void reset() {

            }

            public void bindPager(Pageable pager, boolean refresh, boolean loadMore, HeaderRecyclerView.LoadingListener listener) {

            }

            public void showTracks(List<TrackSummary> tracks, int scrollTo) {

            }

            public boolean hasHeaderView(View header) {
                return false;
            }

            public void addHeaderView(View header) {

            }

            public void removeHeaderView(View header) {

            }
        };
        private String albumId;
        private TrackLoader pageLoader, tryListenLoader;
        private TrackListAdapter adapter;
        private TrackListView trackListView;
        /**
         * Scratch counters used by TrackPlayableMapper; buildPlayList resets them before each
         * build.
         */
        private int paidTrackCount = 0, trackIndex = 0;
        /**
         * Maps an adapter data index to that track's index in the built playlist.
         */
        private SparseIntArray indexMap = new SparseIntArray();
        private AlbumItem album;
        private PlayingItemObserver dataLoader;

        public AlbumTrackController(AlbumDetailFragment fragment, HeaderRecyclerView trackRecyclerView, AlbumItem album) {
            this.fragment = fragment;
            this.trackRecyclerView = trackRecyclerView;
            this.album = album;
            this.albumId = String.valueOf(album.getId());
            // Parsed in the constructor, so getItemViewType can classify rows as soon as the
            // adapter exists.
            collectPaidTrackIds(album);
        }

        public void start() {
            // Created before setupAdapter, which attaches the adapter to it.
            dataLoader = new PlayingItemObserver(albumId, (byte) 6);
            setupAdapter(albumId);

            // Both loaders and trackListView must exist before setFullListMode, which calls into
            // whichever loader is active.
            pageLoader = new TrackPageLoader(fragment, this, albumId);
            pageLoader.start();

            tryListenLoader = new PayTipLoader(this);
            tryListenLoader.start();

            trackListView = new RecyclerTrackListView(adapter, trackRecyclerView);
            // With the default true, this hides the page loader (no header exists yet) and shows
            // it again, which adds the header and binds paging.
            setFullListMode(fullListMode);
        }

        public TrackListView getView(boolean fullList) {
            // The real view is returned only for the mode now showing.
            if (this.fullListMode == fullList) {
                return trackListView;
            } else {
                return emptyTrackView;
            }
        }

        public void release() {
            if (null != dataLoader) {
                dataLoader.detach();
            }
        }

        @Override
        public void bindAlbum(AlbumItem album) {

        }

        /**
         * Hides the current mode before switching, so the full list's header is removed before the
         * intro row is drawn; hiding intro mode does nothing.
         */
        public void setFullListMode(boolean fullMode) {
            //隐藏当前模式的列表
            if (this.fullListMode) {
                pageLoader.setFullListVisible(false);
            } else {
                tryListenLoader.setFullListVisible(false);
            }

            this.fullListMode = fullMode;
            //显示新模式的列表
            if (fullMode) {
                pageLoader.setFullListVisible(true);
            } else {
                tryListenLoader.setFullListVisible(true);
            }
        }

        /**
         * Example: "12, 34,x" loses its spaces and splits into "12", "34" and "x"; 12 and 34 are
         * added, and "x" is logged and skipped. Duplicates collapse in the set.
         */
        public void collectPaidTrackIds(AlbumItem album) {
            String payPageList = album.getPaidTrackIds();

            if (null == payPageList || payPageList.isEmpty()) {
                return;
            }
            // Only space characters are removed; other whitespace makes that entry fail to parse.
            String[] pageList = payPageList.replace(" ", "").split(",");
            Long pageId;
            for (String pageStr : pageList) {
                try {
                    pageId = Long.valueOf(pageStr);
                    paidTrackIds.add(pageId);
                } catch (NumberFormatException e) {
                    Logger.warn("PayAlTAG", "HasPayPage()", e);
                }
            }
        }

        public Context getHostContext() {
            return fragment.getContext();
        }

        public Activity getHostActivity() {
            return fragment.getActivity();
        }

        private void setupAdapter(String albumId) {
            adapter = new TrackListAdapter(getHostContext(), albumId, null) {

                @Override
                protected BaseRecyclerAdapter.ItemViewCreator getItemViewCreator() {
                    return new BaseRecyclerAdapter.BaseItemViewCreator() {

                        @Override
                        public View createView(int viewType) {
                            // View types: 1 locked, 2 paid-and-unlocked, 3 intro row, anything
                            // else (type 0, free) the plain track row.
                            if (viewType == 1) {
                                return new TrackItemHolder(context);
                            }
                            if (viewType == 2) {
                                return new TryListenItemHolder(context);
                            }
                            if (viewType == 3) {
                                return createIntroView(getAlbum());
                            }

                            return new TrackItemView<TrackSummary>(context, null);
                        }
                    };
                }

                @Override
                public int getItemViewType(int position) {
                    TrackSummary item = getItem(position);
                    // The intro placeholder built by PayTipLoader is recognised by this fixed id,
                    // which is checked before any other field of the row.
                    if (item.getId() == -15728655L) {
                        return 3;
                    } else if (item.isFree()) {
                        return 0;
                    } else {
                        // Non-free tracks whose ids are in the paid id set become playable type 2;
                        // all other non-free tracks are locked type 1.
                        if (paidTrackIds.contains(item.getId())) {
                            return 2;
                        } else {
                            return 1;
                        }
                    }
                }

                public RichTextView createIntroView(AlbumItem albumItem) {
                    RichTextView richTextView = new RichTextView(trackRecyclerView.getContext());

                    int padding = DensityUtils.dpToPx(12.0F);
                    richTextView.setPadding(padding, padding, padding, DensityUtils.dpToPx(50.0F));
                    richTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    richTextView.setTextColor(0xFF666666);
                    // The text width is the screen width minus the left and right padding, e.g.
                    // 1080 px less twice the 12 dp padding in pixels.
                    richTextView.setViewWidth(ScreenUtils.getScreenWidth(context) - padding - padding);
                    richTextView.setRichText(albumItem.getRichIntro());
                    return richTextView;
                }
            };

            dataLoader.attach(adapter);
            trackRecyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<TrackSummary>() {
                @Override
                public void onItemClick(int position, View view, TrackSummary track) {
                    // The type is recomputed at click time with the same rules as binding.
                    int viewType = adapter.getItemViewType(position);
                    switch (viewType) {
                        case 0:
                        case 2:
                            // Only free (0) and paid-and-unlocked (2) rows start playback.
                            dataLoader.activate();

                            PlayerController controller = PlayerController.getInstance(getHostContext());
                            TrackPageLoader loader = ((TrackPageLoader) pageLoader);
                            // The page window is built from the page loader's presenter: its total
                            // count, total pages, and current page index as the last page.
                            PlaylistPage pagePlaylist = new PlaylistPage(loader.getPageNumber(), loader.getPageSize())
                                    .setStartPageIndex(1)
                                    .setEndPageIndex(loader.getPageCount())
                                    .setExtraText(album.getPaidTrackIds())
                                    .setPageId(2, String.valueOf(album.getId()));
                            // buildPlayList refills indexMap, so it has to run before the indexMap
                            // lookup on the next line.
                            controller.setPlaylist(buildPlayList(), new PlayerExtra(album, pagePlaylist, String.valueOf(album.getId()), (byte) 6));
                            // Turns the tapped position into a playlist index; a key with no entry
                            // makes SparseIntArray return 0.
                            controller.play(indexMap.get(position));
                            JaltalorPlatform.startMusicPlayerActivity(getHostActivity());
                            break;
                        case 3:
                            break;
                        default:
                            // Locked tracks (type 1) only show a purchase prompt.
                            ToastUtils.show("购买该专辑后方可畅听哦~");
                            break;
                    }
                }
            });
        }

        public AlbumItem getAlbum() {
            return album;
        }

        /**
         * Counters and map are reset because the mapper increments them once per track across the
         * whole adapter data.
         */
        private List<Playable> buildPlayList() {
            paidTrackCount = 0;
            trackIndex = 0;
            indexMap.clear();
            return PlaylistBuilder.build(new TrackPlayableMapper(), adapter.getData());
        }

        /**
         * 生成播放列表，跳过不可播放的曲目并记录列表位置到播放位置的映射
         */
        class TrackPlayableMapper extends TrackConverter {

            /**
             * Every converted playable uses the album's cover URL.
             */
            public TrackPlayableMapper() {
                super(album.getCoverUrl());
            }

            @Override
            public Playable convert(TrackSummary track) {
                // Example with free, locked, unlocked: index 0 maps to 0; index 1 is locked, so
                // the count becomes 1, 1 maps to 0 and null is returned; index 2 maps to 1.
                Playable playable = super.convert(track);
                if (track.isFree()) {
                    // Free tracks get type 4096 and use their own id as the URL.
                    playable.setType(4096);
                    playable.setUrl(playable.getId());
                } else {
                    if (!paidTrackIds.contains(track.getId())) {
                        paidTrackCount++;
                        // Locked tracks still get a map entry and advance trackIndex, so later
                        // rows keep their data indices.
                        indexMap.put(trackIndex, trackIndex - paidTrackCount);
                        trackIndex++;
                        return null;
                    } else {
                        // An unlocked track with a non-empty play URL plays it directly with type
                        // 0; otherwise it gets type 4096 and an id-based URL with a fixed prefix.
                        if (track.hasPlayUrl() && !TextUtils.isEmpty(track.getPlayUrl())) {
                            playable.setType(0);
                            playable.setUrl(track.getPlayUrl());
                        } else {
                            playable.setType(4096);
                            playable.setUrl("payTryListen_" + playable.getId());
                        }
                    }
                }

                indexMap.put(trackIndex, trackIndex - paidTrackCount);
                trackIndex++;
                return playable;
            }
        }
    }

    /**
     * Adapts the shared adapter and HeaderRecyclerView to TrackListView; both loaders draw through
     * this one instance.
     */
    public static class RecyclerTrackListView implements TrackListView {
        private TrackListAdapter adapter;
        private HeaderRecyclerView recyclerView;

        public RecyclerTrackListView(TrackListAdapter adapter, HeaderRecyclerView recyclerView) {
            this.adapter = adapter;
            this.recyclerView = recyclerView;
        }

        public boolean hasHeaderView(View header) {
            return recyclerView.containsHeaderView(header);
        }

        public void addHeaderView(View header) {
            recyclerView.addHeaderView(header);
        }

        public void removeHeaderView(View header) {
            recyclerView.removeHeaderView(header);
        }

        public void showTracks(List<TrackSummary> tracks, int scrollTo) {
            // Replaces the whole adapter content on every call; load-more passes the full
            // accumulated list, not just the new page.
            adapter.clear();
            adapter.addAll(tracks);
            adapter.notifyDataSetChanged();
            recyclerView.refreshComplete();

            // -1 means keep the current scroll position, which load-more uses.
            if (scrollTo != -1) {
                recyclerView.scrollToPosition(scrollTo);
            }
        }

        public void reset() {
            // Marks the list as having no more data to load.
            recyclerView.noMoreData = true;
        }

        public void bindPager(Pageable pager, boolean refresh, boolean loadMore, HeaderRecyclerView.LoadingListener listener) {
            adapter.setPageable(pager);
            recyclerView.setPullRefreshEnabled(refresh);
            recyclerView.setLoadingMoreEnabled(loadMore);
            recyclerView.setLoadingListener(listener);
        }
    }

    /**
     * Intro mode: shows one placeholder row, which the adapter renders as the album's rich intro.
     */
    private static class PayTipLoader implements TrackLoader {
        private TrackViewProvider viewProvider;

        public PayTipLoader(TrackViewProvider viewProvider) {
            this.viewProvider = viewProvider;
        }

        @Override
        public void start() {

        }

        @Override
        public void setFullListVisible(boolean visible) {
            // Hiding does nothing, because the full list's showTracks replaces the adapter data
            // when it is shown again.
            if (visible) {
                List<TrackSummary> trackSummaryList = new ArrayList<>();
                TrackSummary trackSummary = new TrackSummary();
                trackSummary.setId(-15728655L);
                trackSummaryList.add(trackSummary);
                TrackListView view = viewProvider.getView(false);
                // Clears the pageable and turns off pull-to-refresh and load-more while the intro
                // row shows.
                view.bindPager(null, false, false, null);
                view.showTracks(trackSummaryList, 0);
            }
        }
    }

    /**
     * Full-list mode: pages album tracks through AlbumTracksPresenter and keeps them so the list
     * can be redrawn after a mode switch.
     */
    private static class TrackPageLoader implements AlbumTracksView, TrackLoader {
        private AlbumTracksPresenter pager;
        /**
         * Accumulated tracks of all loaded pages; kept while intro mode shows, so switching back
         * needs no reload.
         */
        private List<TrackSummary> tracks = new ArrayList<>();
        private AlbumDetailFragment fragment;
        private String albumId;
        private TrackViewProvider trackViewProvider;
        private View headerView;

        public TrackPageLoader(AlbumDetailFragment fragment, TrackViewProvider trackViewProvider, String albumId) {
            this.fragment = fragment;
            this.albumId = albumId;
            this.trackViewProvider = trackViewProvider;
        }

        @Override
        public void start() {
            pager = new AlbumTracksPresenter(fragment, this);
            pager.setAlbumId(albumId);
            // Loads the first page; the results arrive through the AlbumTracksView callbacks
            // below.
            pager.reloadTracks();
        }

        public void setFullListVisible(boolean visible) {
            // Returns the no-op view while intro mode shows, so only the header removal and redraw
            // in full mode reach the screen.
            TrackListView view = trackViewProvider.getView(true);
            if (visible) {
                addHeaderView();
                view.showTracks(tracks, 0);
                view.bindPager(getPager(), false, true, new HeaderRecyclerView.LoadingListener() {
                    @Override
                    public void onRefresh() {
                        // Pull-to-refresh is turned off above, but a refresh callback still
                        // reloads the first page.
                        pager.reloadTracks();
                    }

                    @Override
                    public void onLoadMore() {
                        pager.loadNextTracks();
                    }
                });
            } else {
                // Hiding only removes the header; the rows are replaced by the other mode's
                // showTracks.
                if (null != headerView) {
                    view.removeHeaderView(headerView);
                }
            }
        }


        @Override
        public void showLoadStarted() {
            fragment.refreshLayout();
        }

        @Override
        public void showTracks(List<TrackSummary> data) {
            // A fresh first page replaces the kept list and scrolls to the top.
            tracks.clear();
            tracks.addAll(data);

            trackViewProvider.getView(true).showTracks(tracks, 0);
        }

        @Override
        public void showMoreTracks(List<TrackSummary> data) {
            // Later pages are appended and the whole list is redrawn without scrolling.
            tracks.addAll(data);

            trackViewProvider.getView(true).showTracks(tracks, -1);
        }

        @Override
        public void showLoadFinished() {
            // The end of a load marks the view as having no more data.
            trackViewProvider.getView(true).reset();
        }

        @Override
        public void showError(String msg) {
            // On error the kept tracks are shown again, which also ends the refresh indicator.
            trackViewProvider.getView(true).showTracks(tracks, 0);
        }

        private void addHeaderView() {
            // The header and its sort listener are created once and reused on each return to
            // full-list mode.
            if (headerView == null) {
                headerView = LayoutInflater.from(getFragmentContext()).inflate(R.layout.jaltalor_patch_track_list_header, null);
                final TextView sortView = (TextView) headerView.findViewById(R.id.tv_list_sort);
                final Drawable descDrawable = DensityUtils.getDrawable(R.mipmap.jaltalor_album_detail_btn_daoxu);
                final Drawable ascDrawable = DensityUtils.getDrawable(R.mipmap.jaltalor_album_detail_btn_shunxu);
                sortView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The variable holds the order before the toggle; the list is reloaded in
                        // the flipped order and the icon then shows the ascending image after
                        // leaving descending, and the reverse.
                        boolean newOrder = pager.isDescending();
                        pager.setDescending(!newOrder);
                        pager.reloadTracks();
                        sortView.setCompoundDrawables(newOrder ? ascDrawable : descDrawable, null, null, null);
                    }
                });
            }

            TextView trackCountView = (TextView) headerView.findViewById(R.id.tv_track_count);
            if (fragment.album != null) {
                // The track count text is refreshed each time the header is attached, but only
                // once the album is known.
                trackCountView.setText(String.format("（共%d首）", fragment.album.getTrackCount()));
            }

            TrackListView view = trackViewProvider.getView(true);
            // Checked first, so switching modes more than once never adds the header twice.
            if (!view.hasHeaderView(headerView)) {
                view.addHeaderView(headerView);
            }
        }

        private Context getFragmentContext() {
            return fragment.getContext();
        }

        public Pageable getPager() {
            return pager;
        }

        /**
         * Returns the presenter's total count, or 0 before start has created the presenter.
         */
        public int getPageNumber() {
            if (null != pager) {
                return pager.getTotalCount();
            } else {
                return 0;
            }
        }

        /**
         * Returns the presenter's total page count, or 0 before start.
         */
        public int getPageSize() {
            if (null != pager) {
                return pager.getTotalPages();
            } else {
                return 0;
            }
        }

        /**
         * Returns the presenter's current page index, or 0 before start.
         */
        public int getPageCount() {
            if (null != pager) {
                return pager.getPageIndex();
            } else {
                return 0;
            }
        }
    }
}
