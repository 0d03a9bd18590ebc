/*
 * Searches the phone's local music library by song title, artist and album as the user types,
 * showing up to three matches per category with a "more" link to the full list. Each keystroke
 * with a non-blank, length-valid keyword either schedules a search round or, while a round is
 * running, marks one as pending. A round is a chain driven by taskHandler: message 0 loads songs
 * on a new thread, and its end queues message 1 for artists, which queues 2 for albums, which
 * queues 3 for artwork and then starts any pending search. Each loader fetches a page from
 * MediaServerClient, caches pinyin sort keys, sorts, filters by case-insensitive substring and
 * reports its match count to resultCountHandler. Once all three categories have reported,
 * resultCountHandler decides whether the empty view shows.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.pinyin.cache.PinyinCache;
import com.galsaza.R;
import com.galsaza.adapter.localmusic.AlbumSearchAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlayService;
import com.galsaza.utils.ColorUtils;
import com.galsaza.utils.NameLengthChecker;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.pinyin.PinyinComparator;
import com.galsaza.utils.pinyin.PinyinConverter;
import com.galsaza.view.custom_view.ClearEditText;
import com.galsaza.view.dialog.LoadingDialog4;
import com.galsaza.view.dialog.ToastDialog;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.mymusic.AlbumArtHelper;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabLocBase;
import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.CharacterParser;
import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.wireme.mediaserver.MediaServerClient;
import org.wireme.mediaserver.MusicSplitPageItem;

/**
 * 普通手机本地音乐库搜索
 */
public class FragNewNormalLocalPhoneMusicMainSearch extends FragTabLocBase {
    /**
     * Full filtered match lists per category. Each loader replaces its list with that round's
     * substring matches, and the "more" links, refreshArtwork and updateEmptyState all read them.
     */
    private List<AlbumInfo> songResults = null;
    private List<AlbumInfo> artistResults = null;
    private List<AlbumInfo> albumResults = null;

    private RelativeLayout searchContainer;
    private RelativeLayout headerLayout;

    private ClearEditText searchInput;
    private Button backButton, searchButton, moreButton = null;
    private TextView titleText = null;

    private RelativeLayout contentLayout;

    private ViewGroup lineContent = null;

    private Button backArrowButton = null;
    private TextView cancelText = null;

    private TextView songHeader;
    private TextView artistHeader;
    private TextView albumHeader;

    private TextView songMoreText;
    private TextView artistMoreText;
    private TextView albumMoreText;

    private RelativeLayout searchToastLayout;
    private TextView searchPromptText;
    private TextView searchHintText;
    private ImageView searchIcon;
    private RelativeLayout searchBoxLayout;
    private ListView songListView;
    private ListView artistListView;
    private ListView albumListView;
    private AlbumSearchAdapter songAdapter;
    private AlbumSearchAdapter artistAdapter;
    private AlbumSearchAdapter albumAdapter;
    private View headerView;
    private MusicSplitPageItem songPageItem;
    private MusicSplitPageItem artistPageItem;
    private MusicSplitPageItem albumPageItem;
    /**
     * Set by resetSearch and cleared by enterSearch. While it is true the text watcher ignores
     * every change, so clearing the input neither starts a search nor shows the empty-key toast,
     * and a pending search is dropped.
     */
    private boolean searchDismissed;
    /**
     * Chooses which path leaveSearch takes to go back: the pager activity's goBack or
     * FragmentNavigator.
     */
    private boolean hostedInPager;
    /**
     * When true, cancel leaves the page instead of resetting it, and initData opens the search bar
     * straight away.
     */
    private boolean topLevelSearch;
    private CharacterParser pinyinHelper;
    // 是否正在加载歌曲
    private boolean songsLoading;
    // 是否正在加载专辑艺术家名称
    private boolean artistsLoading;
    // 是否正在加载专辑
    private boolean albumsLoading;
    /**
     * Per-category report counters, raised by resultCountHandler each time a loader reports.
     * Example: the song report gives 1,0,0, the artist report 1,1,0 and the album report 1,1,1,
     * which triggers updateEmptyState and resets all three to 0.
     */
    private int pendingSongLoads;
    private int pendingArtistLoads;
    private int pendingAlbumLoads = 0;
    /**
     * Set by the text watcher when the user types while a round is loading. It is read and cleared
     * at the end of loadAlbums, which then starts one fresh search with the current text.
     */
    private boolean searchPending;
    private TextWatcher searchWatcher;

    /**
     * Static, so it is shared by every instance and kept across searches. It maps a title, artist
     * or album string to its pinyin. cachePinyin fills it on loader threads and the comparators
     * read it, which is why the map is synchronized.
     */
    public static final Map<String, String> PINYIN_CACHE =
            Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Looks up the page's views, creates one adapter per category and fills every label with
     * localized strings. The search-bar views are bound last, in initSearchBox.
     */
    @Override
    public void initViews() {
        WAApplication.appInstance.getResources();

        songAdapter = new AlbumSearchAdapter(getActivity());
        artistAdapter = new AlbumSearchAdapter(getActivity());
        albumAdapter = new AlbumSearchAdapter(getActivity());

        headerView = rootView.findViewById(R.id.vheader);
        backButton = (Button) rootView.findViewById(R.id.vback);
        contentLayout = rootView.findViewById(R.id.relayout1);
        searchButton = rootView.findViewById(R.id.vearch_btn);
        titleText = rootView.findViewById(R.id.vtitle);
        moreButton = rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.INVISIBLE);

        searchToastLayout = rootView.findViewById(R.id.vsearch_Toast); // 搜索提示整体
        searchPromptText = rootView.findViewById(R.id.vsearch_msg);
        searchHintText = rootView.findViewById(R.id.vsearch_msg_2);
        searchIcon = (ImageView) rootView.findViewById(R.id.vsearch_img);

        TextView emptyInfo = rootView.findViewById(R.id.emtpy_textview);

        songHeader = rootView.findViewById(R.id.search_song_header);
        artistHeader = rootView.findViewById(R.id.search_artist_header);
        albumHeader = rootView.findViewById(R.id.search_album_header);

        songMoreText = rootView.findViewById(R.id.tv_song_more);
        artistMoreText = rootView.findViewById(R.id.tv_artist_more);
        albumMoreText = rootView.findViewById(R.id.tv_album_more);

        String key = SkinResources.getString("search_Find_your_favorite_music");
        lineContent = rootView.findViewById(R.id.line_content);
        songListView = rootView.findViewById(R.id.list_view_song);
        artistListView = rootView.findViewById(R.id.list_view_artist);
        albumListView = rootView.findViewById(R.id.list_view_album);

        // Builds a two-line prompt: the main line, an HTML break, then the subline in grey.
        searchPromptText
                .setText(Html.fromHtml(String.format("%s <br> %s", key, "<font color=#999999>" + SkinResources.getString("search_Search_for_songs__artists_and_albums") + "</font>")));
        searchToastLayout.setVisibility(View.VISIBLE);
        searchBoxLayout = (RelativeLayout) rootView.findViewById(R.id.vsearch_box);
        titleText.setText(SkinResources.getString("search_Search"));
        // With the custom search theme, the box background is tinted with the title color and then
        // given that color at 10% alpha as its tint.
        if (AppConfig.customSearchTheme) {
            Drawable b1 = SkinResources.tintDrawable("browse_search_bg", ThemeColors.titleColor);
            searchBoxLayout.setBackground(b1);
            searchBoxLayout.getBackground().setTint(SkinResources.withAlpha(0.1f, ThemeColors.titleColor));
        }
        initPageView(rootView);
        setEmptyText(rootView, SkinResources.getString("search_No_search_result"));
        // The empty view stays hidden until a search round has reported for all three categories.
        setEmptyVisible(false);
        searchButton.setText(SkinResources.getString("search_Search"));
        songHeader.setText(SkinResources.getString("search_Song"));
        artistHeader.setText(SkinResources.getString("search_Artist"));
        albumHeader.setText(SkinResources.getString("search_Album"));
        songMoreText.setText(SkinResources.getString("search_More") + " >");
        artistMoreText.setText(SkinResources.getString("search_More") + " >");
        albumMoreText.setText(SkinResources.getString("search_More") + " >");
        initSearchBox();
    }

    /**
     * Binds the expanded search bar: its container, header, back arrow, cancel text and input
     * field. The input gets the localized hint, and the cancel label takes the title color.
     */
    private void initSearchBox() {
        searchContainer = rootView.findViewById(R.id.rl_search_container);
        headerLayout = rootView.findViewById(R.id.rl_header);
        backArrowButton = rootView.findViewById(R.id.btn_back);
        cancelText = rootView.findViewById(R.id.tv_cancel);
        searchInput = rootView.findViewById(R.id.et_input);
        searchInput.setVisibility(View.VISIBLE);
        searchInput.setHint(SkinResources.getString("search_Search"));
        cancelText.setText(SkinResources.getString("setting_Cancel"));
        cancelText.setTextColor(ThemeColors.titleColor);
    }

    /**
     * Wires every click and input listener. onCreateView calls this each time, so the old text
     * watcher is removed before the new one is added.
     */
    @Override
    public void bindListeners() {
        backButton.setOnClickListener(v -> leaveSearch());

        // A top-level search leaves the page on cancel. A search opened from the idle prompt goes
        // back to that prompt instead.
        cancelText.setOnClickListener(v -> {
            if (topLevelSearch) {
                // 顶级搜索
                leaveSearch();
            } else {
                resetSearch();
            }
        });
        searchBoxLayout.setOnClickListener(v -> enterSearch());
        // The search types 0, 1 and 2 for songs, artists and albums match the adapters' search
        // types and the item-click modes in bindAdapterListeners. The full filtered list goes to
        // the list fragment, and this fragment is hidden rather than removed.
        songMoreText.setOnClickListener(v -> {
            hideKeyboard();
            FragNormalLocalMusicSearchListByType f = new FragNormalLocalMusicSearchListByType();
            f.setSearchType(0);
            f.setAlbumList(songResults);
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f, true);
            FragmentNavigator.hideFragment(getActivity(), this);
        });
        artistMoreText.setOnClickListener(v -> {
            hideKeyboard();
            FragNormalLocalMusicSearchListByType f = new FragNormalLocalMusicSearchListByType();
            f.setSearchType(1);
            f.setAlbumList(artistResults);
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f, true);
            FragmentNavigator.hideFragment(getActivity(), this);
        });
        albumMoreText.setOnClickListener(v -> {
            hideKeyboard();
            FragNormalLocalMusicSearchListByType f = new FragNormalLocalMusicSearchListByType();
            f.setSearchType(2);
            f.setAlbumList(albumResults);
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f, true);
            FragmentNavigator.hideFragment(getActivity(), this);
        });
        // 搜索左边的返回按钮
        backArrowButton.setOnClickListener(v -> searchContainer.setVisibility(View.GONE));
        // 虚拟键盘上的 发送、下一项、完成键处理
        searchInput.setOnEditorActionListener((v, actionId, event) -> {

            // Returning false lets the editor still apply its default handling of the action after
            // the keyboard is hidden.
            if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_NEXT
                    || actionId == EditorInfo.IME_ACTION_DONE) {
                // 收起键盘
                hideKeyboard();
            }
            return false;
        });
        // 输入内容变化时触发搜索
        if (searchWatcher != null) searchInput.removeTextChangedListener(searchWatcher);
        searchWatcher = new TextWatcher() {
            // Blank or whitespace-only text, such as "  ", trims to length 0 and shows the
            // enter-a-key toast. Text that fails NameLengthChecker shows the too-long toast. Only
            // valid text reaches the search.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (searchDismissed) return;
                String keyword = null;
                keyword = s.toString();
                if (keyword != null && keyword.trim().length() != 0) {
                    if (NameLengthChecker.isLengthValid(keyword)) {
                        // While any category is still loading, a keystroke only marks a search as
                        // pending. The pending search starts when the running round ends.
                        if (!songsLoading && !artistsLoading && !albumsLoading) {
                            // Only reached when no category is loading. Otherwise a single pending
                            // flag stands in for any number of keystrokes.
                            scheduleSearch();
                        } else {
                            searchPending = true;
                        }
                        return;
                    }
                    ToastDialog.show(SkinResources.getString("mymusic_The_length_of_name_is_too_long"));
                    return;
                }
                ToastDialog.show(SkinResources.getString("search_Please_enter_a_key"));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        searchInput.addTextChangedListener(searchWatcher);
    }

    /**
     * Applies the theme colors. For a top-level search it also opens the search bar and keyboard
     * at once, skipping the idle prompt.
     */
    @Override
    public void initData() {
        applyTheme();
        if (topLevelSearch) enterSearch();
    }

    /*--------------------------------------Fragment--------------------------------------------*/

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Page requests for the three categories. Songs use MediaServerClient.getPageSize(), while
        // artists and albums pass 50. albumPageItem is rebuilt by scheduleSearch for every new
        // search.
        songPageItem = new MusicSplitPageItem(true, MediaServerClient.getPageSize(), 1, 2);
        artistPageItem = new MusicSplitPageItem(true, 50, 1, 0);
        albumPageItem = new MusicSplitPageItem(true, 50, 1, 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Supplies the pinyin used for index letters in buildSortedList.
        pinyinHelper = CharacterParser.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only once. Later calls reuse the same rootView but still run the
        // full view binding, listener and data setup again.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_new_normal_local_music_search, null);
        initViews();
        bindListeners();
        initData();
        return rootView;
    }

    @Override
    public void update(Observable observable, Object data) {

        if (data instanceof MessageMenuObject) {
            MessageMenuObject messageMenuObject = (MessageMenuObject) data;
            if (messageMenuObject.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {

            }
        }
    }

    /*----------------------------------Custom--------------------------------------*/
    public void setHostedInPager(boolean hostedInPager) {
        this.hostedInPager = hostedInPager;
    }

    public void setTopLevelSearch(boolean topLevelSearch) {
        this.topLevelSearch = topLevelSearch;
    }

    /**
     * Uses the decor view's window token, so the keyboard closes whichever view holds focus. The
     * fragment must be attached, since getActivity() is used directly.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Switches to search mode by showing the search bar and result area and hiding the idle
     * prompt, content and header. It clears searchDismissed first so typing searches again. The
     * keyboard opens 300 ms later through showKeyboardDelayed.
     */
    private void enterSearch() {
        searchDismissed = false;
        searchContainer.setVisibility(View.VISIBLE);
        lineContent.setVisibility(View.VISIBLE);
        searchToastLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        headerView.setVisibility(View.INVISIBLE);
        showEmptyView(this.rootView, false);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();
        showKeyboardDelayed();
    }

    /**
     * searchDismissed is set before the input is cleared, so the watcher returns at once on the
     * empty text. Without that order, the reset would show the enter-a-key toast. The method then
     * empties the results and restores the idle layout.
     */
    private void resetSearch() {
        searchDismissed = true;
        searchInput.setText("");
        clearResults();
        hideKeyboard();
        searchInput.clearFocus();
        searchContainer.setVisibility(View.GONE);
        lineContent.setVisibility(View.GONE);
        searchToastLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        headerView.setVisibility(View.VISIBLE);
        showEmptyView(this.rootView, false);
    }

    /**
     * In pager mode it goes back only when the host is a MusicContentPagersActivity, and does
     * nothing otherwise. Outside the pager, FragmentNavigator handles the back step.
     */
    private void leaveSearch() {
        hideKeyboard();
        if (hostedInPager) {
            if (getActivity() instanceof MusicContentPagersActivity) {
                MusicContentPagersActivity activity = (MusicContentPagersActivity) getActivity();
                activity.goBack(true);
            }
        } else {
            FragmentNavigator.goBack(getActivity());
        }
    }

    /**
     * Colors the headers and "more" links, then rebuilds the prompt and hint as HTML font tags
     * using hex strings from ColorUtils. With the custom search theme, the hint takes the title
     * color and the font_14 size, and the input box gets the tinted background. The search icon is
     * tinted only when its drawable resolves.
     */
    public void applyTheme() {
        songHeader.setTextColor(ThemeColors.textColorPrimary);
        artistHeader.setTextColor(ThemeColors.textColorPrimary);
        albumHeader.setTextColor(ThemeColors.textColorPrimary);
        songMoreText.setTextColor(ThemeColors.textColorPrimary);
        artistMoreText.setTextColor(ThemeColors.textColorPrimary);
        albumMoreText.setTextColor(ThemeColors.textColorPrimary);
        String promptTextColor = ColorUtils.toHexColor(ThemeColors.titleColor);
        String searchTextColor = ColorUtils.toHexColor(ThemeColors.secondaryTextColor);
        if (AppConfig.customSearchTheme) {
            searchTextColor = ColorUtils.toHexColor(ThemeColors.titleColor);
            searchHintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, WAApplication.resourcesHolder.getDimension(R.dimen.font_14));
            if (headerLayout != null)
                headerLayout.setBackgroundColor(ThemeColors.headerBgColor);
            if (searchInput != null) {
                Drawable b1 = SkinResources.tintDrawable("browse_search_bg", ThemeColors.titleColor);
                searchInput.setBackground(b1);
                searchInput.getBackground().setTint(SkinResources.withAlpha(0.1f, ThemeColors.titleColor));
            }
        }
        // Replaces the prompt text set in initViews, because initData runs after it.
        searchPromptText.setText(Html.fromHtml("<font color=" + promptTextColor + ">" + SkinResources.getString("search_Find_your_favorite_music") + "</font>"));
        searchHintText.setText(Html.fromHtml("<font color=" + searchTextColor + ">" + SkinResources.getString("search_Search_for_") + SkinResources.getString("search_songs__artists_and_albums") + "</font>"));


        int searchColor = ThemeColors.secondaryTextColor;
        Drawable drawable = null;
        drawable = SkinResources.getDrawable(WAApplication.appInstance, 0, "icon_available_search_an");
        if (drawable != null) {
            Drawable colorDrawable = SkinResources.tintDrawable(WAApplication.appInstance, drawable, searchColor);
            if (colorDrawable != null) {
                searchIcon.setImageDrawable(colorDrawable);
            }
        }
    }

    /**
     * Empties the three result lists in place, hides each category row and detaches each list's
     * adapter. Any exception is printed and swallowed, so a reset always goes on to restore the
     * layout.
     */
    private void clearResults() {
        try {
            if (songResults != null) {
                songResults.clear();
            }
            if (artistResults != null) {
                artistResults.clear();
            }
            if (albumResults != null) {
                albumResults.clear();
            }
            if (songListView != null) {
                rootView.findViewById(R.id.rl_song_more).setVisibility(View.GONE);
                songListView.setAdapter(null);
            }
            if (artistListView != null) {
                rootView.findViewById(R.id.rl_artist_more).setVisibility(View.GONE);
                artistListView.setAdapter(null);
            }
            if (albumListView != null) {
                rootView.findViewById(R.id.rl_album_more).setVisibility(View.GONE);
                albumListView.setAdapter(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*----------------------------------Thread----------------------------------*/
    private Runnable loadSongsTask = new Runnable() {
        @Override
        public synchronized void run() {
            loadSongs();
        }
    };
    private Runnable loadArtistsTask = new Runnable() {
        @Override
        public synchronized void run() {
            loadArtists();
        }
    };
    private Runnable loadAlbumsTask = new Runnable() {
        @Override
        public synchronized void run() {
            loadAlbums();
        }
    };
    private Runnable refreshArtworkTask = new Runnable() {
        @Override
        public synchronized void run() {
            refreshArtwork();
        }
    };
    /**
     * Runs on the main looper. Message what values 0 to 3 each start one background thread: songs,
     * artists, albums, then artwork. The loaders also post their UI updates here, so
     * scheduleSearch's removeCallbacksAndMessages cancels both queued loads and queued UI work.
     */
    private Handler taskHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    new Thread(loadSongsTask).start();
                    break;
                case 1:
                    new Thread(loadArtistsTask).start();
                    break;
                case 2:
                    new Thread(loadAlbumsTask).start();
                    break;
                case 3:
                    new Thread(refreshArtworkTask).start();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Lets background loaders set contentLayout's visibility from the UI thread. The message's
     * what field carries the View visibility constant itself.
     */
    private Handler visibilityHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            contentLayout.setVisibility(msg.what);
        }
    };

    /**
     * arg1 carries the category row's visibility and arg2 the total match count. Rows show three
     * items, so the "more" link appears only above three: a count of 5 shows it, while a count of
     * 3 hides it.
     */
    @SuppressLint("HandlerLeak")
    private Handler resultCountHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    pendingSongLoads++;
                    rootView.findViewById(R.id.rl_song_more).setVisibility(msg.arg1);
                    songMoreText.setVisibility(msg.arg2 > 3 ? View.VISIBLE : View.GONE);
                    break;
                case 1:
                    pendingArtistLoads++;
                    rootView.findViewById(R.id.rl_artist_more).setVisibility(msg.arg1);
                    artistMoreText.setVisibility(msg.arg2 > 3 ? View.VISIBLE : View.GONE);
                    break;
                case 2:
                    pendingAlbumLoads++;
                    rootView.findViewById(R.id.rl_album_more).setVisibility(msg.arg1);
                    albumMoreText.setVisibility(msg.arg2 > 3 ? View.VISIBLE : View.GONE);
                    break;

                default:
                    break;
            }
            // Checked after every report, so the empty view is decided only once all three
            // categories of a round have reported.
            if (pendingSongLoads > 0 && pendingArtistLoads > 0 && pendingAlbumLoads > 0) {
                updateEmptyState();
                // 重置所有状态
                pendingSongLoads = 0;
                pendingArtistLoads = 0;
                pendingAlbumLoads = 0;
            }
        }
    };

    /**
     * Runs on a worker thread. A non-null fetch replaces songResults, and its titles are cached
     * for pinyin sorting. If the fetch returns null, the previous songResults, which hold the last
     * round's matches, are sorted and filtered again, or an empty list is used if there were none.
     */
    private synchronized void loadSongs() {
        songsLoading = true;
        visibilityHandler.sendEmptyMessage(View.GONE);

        Collection<AlbumInfo> tracks = MediaServerClient.fetchPage(songPageItem);
        if (tracks != null) {
            List<AlbumInfo> tmp = new ArrayList<>();
            tmp.addAll(tracks);
            songResults = tmp;
            cachePinyin(songPageItem, tracks);
        } else if (songResults == null) {
            songResults = new ArrayList<>();
        }

        Comparator<AlbumInfo> comparator = songComparator();
        if (comparator != null) Collections.sort(songResults, comparator);

        List<AlbumInfo> searchResults = new ArrayList<>();
        // Reads the current text when the loader runs, not the text at scheduling time. Empty text
        // gives no matches.
        String input = searchInput.getText().toString();
        if (TextUtils.isEmpty(input)) {
        } else {
            if (songResults.size() > 0) {
                for (AlbumInfo info : songResults) {
                    if (!TextUtils.isEmpty(info.getTitle())) {
                        // A case-insensitive substring match: the input "love" matches the title
                        // "Endless Love". Items without a title are skipped.
                        int firstIndex = info.getTitle().toLowerCase().indexOf(input.toLowerCase());
                        if (firstIndex != -1) {
                            searchResults.add(info);
                        }
                    }
                }
            }
        }
        songAdapter.setSearchType(0);
        // buildSortedList keeps the comparator's order. It only fills each match's name and index
        // letter, and the result becomes songResults.
        List<AlbumInfo> filtered = buildSortedList(searchResults);
        searchResults = filtered;
        songResults = searchResults;
        taskHandler.post(new Runnable() {

            @Override
            public void run() {
                // Shows the first three matches. Example: 7 matches show items 0 to 2, and the
                // count of 7 makes the "more" link visible. The copy keeps the adapter off a view
                // of the full list.
                List<AlbumInfo> searchResults = filtered.size() > 3 ? new ArrayList(filtered.subList(0, 3)) : filtered;
                songAdapter.setData(searchResults);
                songAdapter.setExpanded(false);
            }
        });
        Message msg = Message.obtain();
        msg.what = 0;
        msg.arg1 = searchResults.size() > 0 ? View.VISIBLE : View.GONE;
        msg.arg2 = searchResults.size();
        resultCountHandler.sendMessage(msg);

        bindAdapterListeners(songAdapter);
        taskHandler.post(new Runnable() {

            @Override
            public void run() {
                songListView.setAdapter(songAdapter);
                songAdapter.notifyDataSetChanged();
                // songsLoading is cleared only here, after the adapter is attached on the UI
                // thread. Keystrokes until then only mark a pending search.
                songsLoading = false;
            }
        });
        // Posting before sending queues the artist load behind the song UI updates already posted
        // above.
        taskHandler.post(() -> taskHandler.sendEmptyMessage(1));
    }

    /**
     * Same flow as loadSongs but filtered on the artist field. Unlike songs, a null fetch yields
     * an empty list rather than reusing earlier results.
     */
    private synchronized void loadArtists() {
        artistsLoading = true;
        visibilityHandler.sendEmptyMessage(View.GONE);
        Collection<AlbumInfo> artists = MediaServerClient.fetchPage(artistPageItem);

        List<AlbumInfo> tmp = new ArrayList<>();
        if (artists != null) {

            tmp.addAll(artists);
            cachePinyin(artistPageItem, artists);
        }
        Comparator<AlbumInfo> comparator = artistComparator();
        if (comparator != null) Collections.sort(tmp, comparator);
        artistResults = tmp;

        List<AlbumInfo> searchResults = new ArrayList<>();
        String input = searchInput.getText().toString();
        if (TextUtils.isEmpty(input)) {
        } else {
            if (artistResults.size() > 0) {
                for (AlbumInfo info : artistResults) {
                    if (!TextUtils.isEmpty(info.getArtist())) {
                        // Matches the artist name by case-insensitive substring. Items without an
                        // artist are skipped.
                        int firstIndex = info.getArtist().toLowerCase().indexOf(input.toLowerCase());
                        if (firstIndex != -1) {
                            searchResults.add(info);
                        }
                    }
                }
            }
        }
        artistResults = searchResults;
        artistAdapter.setSearchType(1);
        taskHandler.post(new Runnable() {

            @Override
            public void run() {
                List<AlbumInfo> shown = searchResults.size() > 3 ? new ArrayList(searchResults.subList(0, 3)) : searchResults;
                artistAdapter.setData(shown);
                artistAdapter.setExpanded(false);
            }
        });
        Message msg = Message.obtain();
        msg.what = 1;
        msg.arg1 = searchResults.size() > 0 ? View.VISIBLE : View.GONE;
        msg.arg2 = searchResults.size();
        resultCountHandler.sendMessage(msg);
        bindAdapterListeners(artistAdapter);
        taskHandler.post(() -> {
            artistListView.setAdapter(artistAdapter);
            artistAdapter.notifyDataSetChanged();
            // artistsLoading stays true until the artist adapter is attached on the UI thread.
            artistsLoading = false;
        });
        taskHandler.post(() -> taskHandler.sendEmptyMessage(2));
    }

    /**
     * Same flow on the album field. One difference is that albumsLoading is cleared on the worker
     * thread right after the count is reported, not in a UI post.
     */
    private synchronized void loadAlbums() {
        albumsLoading = true;
        visibilityHandler.sendEmptyMessage(View.GONE);
        Collection<AlbumInfo> albums = MediaServerClient.fetchPage(albumPageItem);
        List<AlbumInfo> tmp = new ArrayList<>();
        if (albums != null) {
            tmp.addAll(albums);
            cachePinyin(albumPageItem, albums);
        }
        Comparator<AlbumInfo> comparator = albumComparator();
        if (comparator != null) Collections.sort(tmp, comparator);
        albumResults = tmp;
        if (albums != null && albums.size() > 0) {
            // Only a non-empty album answer moves the page forward; each new search starts again
            // from the first page.
            albumPageItem.page++;// 有结果，自增翻页
        }

        List<AlbumInfo> searchResults = new ArrayList<>();
        String input = searchInput.getText().toString();
        if (TextUtils.isEmpty(input)) {
        } else {
            if (albumResults.size() > 0) {
                for (AlbumInfo info : albumResults) {
                    if (!TextUtils.isEmpty(info.getAlbum())) {
                        // Matches the album name by case-insensitive substring. Items without an
                        // album name are skipped.
                        int firstIndex = info.getAlbum().toLowerCase().indexOf(input.toLowerCase());
                        if (firstIndex != -1) {
                            searchResults.add(info);
                        }
                    }
                }
            }
        }
        albumResults = searchResults;
        albumAdapter.setSearchType(2);
        taskHandler.post(new Runnable() {

            @Override
            public void run() {
                List<AlbumInfo> shown = searchResults.size() > 3 ? new ArrayList(searchResults.subList(0, 3)) : searchResults;
                albumAdapter.setData(shown);
                albumAdapter.setExpanded(false);
            }
        });
        Message msg = Message.obtain();
        msg.what = 2;
        msg.arg1 = searchResults.size() > 0 ? View.VISIBLE : View.GONE;
        msg.arg2 = searchResults.size();
        resultCountHandler.sendMessage(msg);
        bindAdapterListeners(albumAdapter);
        albumsLoading = false;
        taskHandler.post(new Runnable() {
            @Override
            public void run() {
                albumListView.setAdapter(albumAdapter);
                albumAdapter.notifyDataSetChanged();
            }
        });
        // The artwork refresh is queued 100 ms out, while the pending check below runs sooner. If
        // a search is pending, scheduleSearch clears the queued artwork message, so the outdated
        // round's art is never fetched.
        taskHandler.postDelayed(() -> taskHandler.sendEmptyMessage(3), 100);
        taskHandler.post(() -> {
            if (searchPending) {
                searchPending = false;
                // A pending search is dropped if the user reset the search while the round was
                // running.
                if (!searchDismissed) scheduleSearch();
            }
        });
    }

    /**
     * Runs on the UI thread through taskHandler. The empty view shows only when all three lists
     * are null or empty and the search bar is visible. Any match in any category hides it.
     */
    private void updateEmptyState() {
        if (taskHandler == null)
            return;
        taskHandler.post(() -> {
            boolean isEmpty = false;
            if ((songResults == null || songResults.isEmpty()) &&
                    (artistResults == null || artistResults.isEmpty()) &&
                    (albumResults == null || albumResults.isEmpty())) {
                isEmpty = true;
            }
            if (isEmpty && searchContainer != null && searchContainer.getVisibility() == View.VISIBLE) {
                setEmptyVisible(true);
            } else {
                setEmptyVisible(false);
            }
        });
    }

    /**
     * Shows the keyboard 300 ms after focus is requested, from the Timer's own background thread.
     * Each call creates a new Timer.
     */
    private void showKeyboardDelayed() {
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) searchInput.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
            }
        };
        timer.schedule(task, 300);
    }

    /**
     * Called for a new search. It hides the body and content and cancels everything queued on
     * taskHandler. It resets album paging to a fresh request, then starts the song load 100 ms
     * later. Keystrokes arriving within 100 ms of each other cancel the earlier start, so only the
     * last one runs.
     */
    private void scheduleSearch() {
        rootView.findViewById(R.id.vbody).setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        if (taskHandler != null) {
            taskHandler.removeCallbacksAndMessages(null);
            albumPageItem = new MusicSplitPageItem(true, 50, 1, 1);
            taskHandler.postDelayed(() -> taskHandler.sendEmptyMessage(0), 100);
        }
    }

    /**
     * Runs on a worker thread after a round. It sets albumArtURI on the first three entries of
     * each category, the same entries the rows were built from, then notifies each adapter on the
     * UI thread.
     */
    private void refreshArtwork() {
        if (songResults != null && songResults.size() > 0) {
            List<AlbumInfo> mTrackResults = songResults;
            List<AlbumInfo> data = mTrackResults.size() > 3 ? new ArrayList(mTrackResults.subList(0, 3)) : mTrackResults;
            for (int i = 0; i < data.size(); i++) {
                if (i < mTrackResults.size()) {
                    AlbumInfo trackInfo = getItemSafely(songResults, i);
                    if (trackInfo != null) {
                        trackInfo.albumArtURI = AlbumArtHelper.getAlbumArtUri(trackInfo);
                    }
                }
            }
            taskHandler.post(() -> songAdapter.notifyDataSetChanged());
        }

        if (artistResults != null && artistResults.size() > 0) {
            List<AlbumInfo> data = artistResults.size() > 3 ? new ArrayList(artistResults.subList(0, 3)) : artistResults;
            for (int i = 0; i < data.size(); i++) {
                if (i < artistResults.size()) {
                    AlbumInfo artistInfo = getItemSafely(artistResults, i);
                    if (artistInfo != null) {
                        artistInfo.albumArtURI = AlbumArtHelper.getAlbumArtUri(artistInfo);
                    }
                }
            }
            taskHandler.post(() -> artistAdapter.notifyDataSetChanged());
        }

        if (albumResults != null && albumResults.size() > 0) {
            List<AlbumInfo> data = albumResults.size() > 3 ? new ArrayList(albumResults.subList(0, 3)) : albumResults;
            for (int i = 0; i < data.size(); i++) {
                if (i < albumResults.size()) {
                    AlbumInfo albumInfo = getItemSafely(albumResults, i);
                    if (albumInfo != null) {
                        albumInfo.albumArtURI = AlbumArtHelper.getAlbumArtUri(albumInfo);
                    }
                }
            }
            taskHandler.post(() -> albumAdapter.notifyDataSetChanged());
        }
    }

    /**
     * Null items compare as equal. A pair uses cached pinyin, ignoring case, only when both keys
     * are cached. Otherwise both fall back to PinyinComparator on the raw album names, so one pair
     * is never compared half by pinyin and half by raw text.
     */
    protected Comparator<AlbumInfo> albumComparator() {
        return (first, second) -> {
            if (first == null || second == null) return 0;
            String v1 = PINYIN_CACHE.get(first.album);
            String v2 = PINYIN_CACHE.get(second.album);
            return v1 != null && v2 != null ? v1.compareToIgnoreCase(v2)
                    : PinyinComparator.compare(first.album, second.album);
        };
    }

    /**
     * Same rule as albumComparator, keyed on the artist field.
     */
    protected Comparator<AlbumInfo> artistComparator() {
        return (first, second) -> {
            if (first == null || second == null) return 0;
            String v1 = PINYIN_CACHE.get(first.artist);
            String v2 = PINYIN_CACHE.get(second.artist);
            return v1 != null && v2 != null ? v1.compareToIgnoreCase(v2)
                    : PinyinComparator.compare(first.artist, second.artist);
        };

    }

    /**
     * Same rule as albumComparator, keyed on the song title.
     */
    protected Comparator<AlbumInfo> songComparator() {
        return (first, second) -> {
            if (first == null || second == null) return 0;
            String v1 = PINYIN_CACHE.get(first.title);
            String v2 = PINYIN_CACHE.get(second.title);
            return v1 != null && v2 != null ? v1.compareToIgnoreCase(v2)
                    : PinyinComparator.compare(first.title, second.title);
        };
    }

    /**
     * Returns null instead of throwing when the index is out of range.
     */
    private AlbumInfo getItemSafely(List<AlbumInfo> list, int index) {
        try {
            return list.get(index);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // --------------------------------------Album Search Results---------------------------------------
    public void playSong(int position, List<AlbumInfo> trackResults) {
        hideKeyboard();
        setOptionTracks(trackResults, position);
        setDeleteOptionVisible(false);
        prepareOptionMenu();
        AlbumInfo trackInfo = trackResults.get(position);
        // 艺术家、专辑为空或未知时，不显示相关按钮
        String artStr = trackInfo.artist;
        if (artStr == null || artStr.toUpperCase().equals("<UNKNOWN>") || trackInfo.artist.trim().length() == 0) {
            setArtistEnabled(false);
        } else {
            setArtistEnabled(true);
        }
        String artAlbumStr = trackInfo.album;
        if (artAlbumStr == null || artAlbumStr.toUpperCase().equals("<UNKNOWN>") || trackInfo.album.trim().length() == 0) {
            setAlbumEnabled(false);
        } else {
            setAlbumEnabled(true);
        }
        showOptionMenu(songListView);
    }

    /**
     * Re-attached on each round. Mode 0 shows a loading dialog and plays from the tapped position.
     * Mode 1 opens artist details keyed by that item's artist, and mode 2 opens album details
     * keyed by its album name. Both detail pages hide this fragment instead of removing it.
     */
    private void bindAdapterListeners(AlbumSearchAdapter adapter) {
        if (adapter == null) return;
        adapter.setOnItemClickListener((position, mode, data) -> {
            hideKeyboard();
            if (mode == 0) {
                LoadingDialog4 loadingDialog4 = new LoadingDialog4(getActivity());
                loadingDialog4.show();
                playTrack(position, data);
            } else if (mode == 1) {
                FragNormalLocalMusicArtistDetails f = new FragNormalLocalMusicArtistDetails();
                f.setSearchKeyword(data.get(position).artist);
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f, true);
                FragmentNavigator.hideFragment(getActivity(), this);
            } else if (mode == 2) {
                FragNormalLocalMusicAlbumDetails f = new FragNormalLocalMusicAlbumDetails();
                f.setSearchKey(data.get(position).album);
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f, true);
                FragmentNavigator.hideFragment(getActivity(), this);
            }
        });
        adapter.setOnMoreClickListener((position, list) -> playSong(position, list));
    }

    /**
     * Builds a source item with an empty search URL that is not marked as radio, and plays the
     * given list from position. The host activity must be a MusicContentPagersActivity, or the
     * cast throws a ClassCastException.
     */
    protected void playTrack(int position, List<AlbumInfo> data) {
        hideKeyboard();
        SourceItemBase sourceItem = new SourceItemBase();
        sourceItem.Source = sourceItem.Name = org.teleal.cling.c.a.a.z.a.b;
        sourceItem.SearchUrl = "";
        sourceItem.isRadio = false;
        PlayService.play(sourceItem, data, position, new Object[0]);
        MusicContentPagersActivity musicContentPagersActivity = (MusicContentPagersActivity) getActivity();
        musicContentPagersActivity.showPlayView(true);
    }

    /**
     * Picks the key by the request's classify value: 2 uses the title, 0 the artist and 1 the
     * album. Keys already in PINYIN_CACHE are skipped. Otherwise the lookup tries PinyinCache,
     * then converts and stores the result in both caches. A null conversion is cached nowhere, so
     * it is retried on the next fetch.
     */
    private void cachePinyin(MusicSplitPageItem requestItem, Collection<AlbumInfo> itemList) {
        for (AlbumInfo item : itemList) {
            if (requestItem == null || item == null) continue;
            String key = null;
            if (requestItem.classify == 2) {
                key = item.title;
            } else if (requestItem.classify == 0) {
                key = item.artist;
            } else if (requestItem.classify == 1) {
                key = item.album;
            }
            if (key == null) {
                continue;
            }
            if (PINYIN_CACHE.containsKey(key)) {
                continue;
            }
            String pinyin = PinyinCache.get(key);
            if (pinyin == null) {
                pinyin = PinyinConverter.toPinyin(key, "");
                if (pinyin != null) {
                    PinyinCache.put(key, pinyin);
                }
            }
            if (pinyin != null) {
                PINYIN_CACHE.put(key, pinyin);
            }
        }
    }

    /**
     * Does not reorder anything. It mutates each AlbumInfo in place, setting the name to the title
     * and the index letter to the upper-cased first letter of its pinyin. Example: pinyin starting
     * with "a" gives "A", while empty pinyin or a non-letter start gives "#". Null input returns
     * null.
     */
    private List<AlbumInfo> buildSortedList(List<AlbumInfo> results) {
        if (results == null) return null;
        List<AlbumInfo> sortValues = new ArrayList<>();
        for (int i = 0; i < results.size(); i++) {
            AlbumInfo sortModel = results.get(i);
            // 汉字转换成拼音
            sortModel.setName(results.get(i).getTitle());
            String pinyin = pinyinHelper.toPinyin(results.get(i).getTitle());
            String sortString = StringUtils.isEmpty(pinyin) ? "" : pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLatters(sortString.toUpperCase());
            } else {
                sortModel.setSortLatters("#");
            }
            sortValues.add(sortModel);
        }
        return sortValues;
    }
}
