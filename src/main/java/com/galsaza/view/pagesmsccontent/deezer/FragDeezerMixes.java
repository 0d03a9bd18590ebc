/*
 * Shows the Deezer mixes page: a pull-down list of mix categories and, below it, the tracks of the
 * selected mix. The categories come from the content items of the entry passed to
 * setSelectedEntry, which must be set before the view is first created, because initViews reads it
 * once through loadMixesIfReady. Picking a category calls selectEntry, which fetches that mix
 * through DeezerApi and hands the result to onMixLoaded, retrying failed fetches through
 * RetryingMixLoadCallback. The selectedIndex, currentSearchUrl and isAnimating fields are shared
 * by these steps, so late replies, repeated picks and clicks during the slide animation are
 * ignored. Tapping a track plays it or picks it as alarm music, and long-pressing opens the
 * options popup, whose preset action is handled in onPageReset.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.deezer.DeezerAccountManager;
import com.galsaza.action.deezer.DeezerApi;
import com.galsaza.action.log.AppLogger;
import com.galsaza.adapter.deezer.AdapterCallbacks;
import com.galsaza.adapter.deezer.DeezerListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlayService;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.alarm.helper.AlarmMusicHelper;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;
import com.galsaza.view.pagesmsccontent.rhapsody.adapter.TypeListAdapter;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragDeezerMixes extends FragDeezerBase {
    private RelativeLayout pullDownLayout = null;
    private TextView typeView = null;
    private ImageView arrowView = null;
    private RelativeLayout containerLayout = null;
    private TypeListAdapter listAdapter = null;
    private ListView typeListView = null;
    private LinearLayout pullDownContainer = null;
    private TextView titleView;
    private Button backButton;
    private Button moreButton;
    /**
     * Parent entry whose content items are listed as categories; read only by loadMixesIfReady,
     * and also overwritten by the long-press handler.
     */
    private DeezerEntry selectedEntry = null;
    private DeezerListAdapter mixAdapter = null;
    /**
     * entries and titles are parallel lists built together in loadEntries, so the same position in
     * each refers to the same mix.
     */
    private List<DeezerEntry> entries = null;
    private List<String> titles = null;

    /**
     * One listener serves the back, more and pull-down views, telling them apart by identity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                // 跳到搜索页面
                FragDeezerSearch search = new FragDeezerSearch();
                replaceFragment(getActivity(), R.id.vfrag, search, true);
            } else if (v == pullDownLayout) {
                // With no categories loaded there is nothing to show, and clicks while a slide is
                // running are dropped so show and hide never overlap.
                if (titles == null || titles.size() == 0) {
                    return;
                }

                if (isAnimating) return;

                if (typeListView.getVisibility() == View.VISIBLE) {
                    hideTypeList();
                } else {
                    showTypeList();
                }
            }
        }
    };

    /**
     * Loads the categories only when selectedEntry has at least one content item; otherwise the
     * pull-down stays empty and its clicks do nothing.
     */
    private void loadMixesIfReady() {
        if (selectedEntry == null) {
            return;
        }

        if (selectedEntry.content == null) {
            return;
        }

        if (selectedEntry.content.items == null) {
            return;
        }

        if (selectedEntry.content.items.size() == 0) {
            return;
        }

        loadEntries(selectedEntry);
    }

    /**
     * Clears the dim backgrounds and slides the category list up out of sight, then turns the
     * arrow back.
     */
    private void hideTypeList() {
        pullDownLayout.setBackgroundResource(R.drawable.transparent);
        ((RelativeLayout) pullDownLayout.getParent())
                .setBackgroundColor(resources.getColor(R.color.transparent));
        pullDownContainer.setBackgroundColor(resources.getColor(R.color.transparent));

        pullDownContainer.setClickable(false);
        // Moves the list from its own position to one full list height above it (Y from 0 to -1
        // relative to self) over 300 ms.
        TranslateAnimation typeListAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        typeListAnim.setDuration(300);
        typeListAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                // The list is set to GONE only after the slide ends, so the animation stays
                // visible while it runs.
                typeListView.setVisibility(View.GONE);
                isAnimating = false;

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
            }
        });
        typeListView.startAnimation(typeListAnim);
        rotateArrow(false);
    }

    /**
     * Dims the area behind the list, makes that area clickable so a tap outside closes the list,
     * and slides the list down into place.
     */
    private void showTypeList() {
        pullDownLayout
                .setBackgroundResource(R.drawable.sourcemanage_iheartliveradio_002);
        ((RelativeLayout) pullDownLayout.getParent())
                .setBackgroundColor(resources.getColor(R.color.translucent));
        pullDownContainer
                .setBackgroundColor(resources.getColor(R.color.translucent));

        pullDownContainer.setClickable(true);
        TranslateAnimation typeListAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        typeListAnim.setDuration(300);
        typeListAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
            }
        });
        typeListView.startAnimation(typeListAnim);
        // Visibility is set right after the animation starts, so the list slides in from -1 to 0
        // of its height instead of appearing at once.
        typeListView.setVisibility(View.VISIBLE);
        rotateArrow(true);
    }

    /**
     * Finds the views and creates both adapters before calling loadMixesIfReady, because loading
     * needs listAdapter and typeView to exist; bindListeners also relies on every view set up
     * here.
     */
    @Override
    public void initViews() {
        this.rootView.findViewById(R.id.vheader);

        pullDownLayout = (RelativeLayout) rootView.findViewById(R.id.pull_down);
        typeView = (TextView) rootView.findViewById(R.id.type);
        arrowView = (ImageView) rootView.findViewById(R.id.iv_arrow);
        containerLayout = (RelativeLayout) rootView.findViewById(R.id.container);
        pullDownContainer = (LinearLayout) rootView.findViewById(R.id.layou_pull_dowm);
        typeListView = (ListView) rootView.findViewById(R.id.type_list);
        listAdapter = new TypeListAdapter(getActivity());
        typeListView.setAdapter(listAdapter);

        titleView = (TextView) this.rootView.findViewById(R.id.vtitle);
        titleView.setText(com.zalsabex.SkinResources.getString(WAApplication.appInstance, 0, "deezer_Mixes"));

        backButton = (Button) this.rootView.findViewById(R.id.vback);
        moreButton = (Button) this.rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(rootView);
        // listView is inherited from the base fragment; dividers are removed from the inner list
        // view.
        listView = (PTRListView) this.rootView.findViewById(R.id.vlist);
        listView.getRefreshableView().setDivider(null);
        mixAdapter = new DeezerListAdapter(this);
        listView.setAdapter(mixAdapter);

        loadMixesIfReady();
    }

    /**
     * Handles the preset action from the options popup by building a preset item from the album at
     * the dialog's selected index.
     */
    @Override
    public void onPageReset() {
        super.onPageReset();

        if (!isOperationAllowed()) {
            return;
        }

        // add preset
        AlbumInfo albumInfo = optionsDialog.albumList.get(optionsDialog.selectedIndex);
        // The preset is only made for Deezer albums, since it reads the wrapped deezerEntry.
        if (albumInfo == null) {
            return;
        }

        if (!(albumInfo instanceof DeezerAlbumInfo)) {
            return;
        }
        DeezerAlbumInfo deezerAlbum = (DeezerAlbumInfo) albumInfo;

        PresetModeItem modeitem = new PresetModeItem();
        modeitem.activity = getActivity();
        modeitem.parent = rootView;
        modeitem.search_id = 0;
        modeitem.searchUrl = deezerAlbum.deezerEntry.url;
        modeitem.title = deezerAlbum.deezerEntry.title;
        modeitem.search_page = 0;
        modeitem.page_count = 0;
        modeitem.strImgUrl = DeezerEntry.toImageUrl(deezerAlbum.deezerEntry.picture);
        // Appending the local formatted time to the title gives each saved queue name a time
        // suffix.
        modeitem.queueName = deezerAlbum.deezerEntry.title + PresetModeItem.getLocalFormatTime();
        modeitem.sourceType = "Deezer";
        modeitem.Url = null;
        modeitem.Metadata = null;
        modeitem.isRadio = true;
        DeezerUserInfoItem userInfo = DeezerAccountManager.getInstance().getUserInfo();
        if (userInfo != null) {
            modeitem.loginUserName = userInfo.user_name;
        }
        // The login user name is only filled in when account info exists.
        new PubPresetFuc().doPresetAlbums(modeitem);
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        pullDownLayout.setOnClickListener(clickListener);
        // A tap on a track builds a play source from the entry's url and title.
        mixAdapter.setOnItemClickListener(new AdapterCallbacks.ItemClickListener<DeezerEntry>() {
            @Override
            public void onItemClick(int position, List<DeezerEntry> list) {
                DeezerEntry entry = list.get(position);
                if (entry == null) {
                    return;
                }

                SourceItemBase sourceItem = new SourceItemBase();
                sourceItem.Name = entry.title;
                sourceItem.Source = "Deezer";
                sourceItem.SearchUrl = entry.url;
                if (DeezerAccountManager.getInstance().getUserInfo() != null) {
                    sourceItem.userID = DeezerAccountManager.getInstance().getUserInfo().user_name;
                    // isLogin is 1 only when user info exists and its msg equals "Auto_Define";
                    // every other case gives 0.
                    if (DeezerAccountManager.getInstance().getUserInfo().msg != null
                            && DeezerAccountManager.getInstance().getUserInfo().msg.equals("Auto_Define")) {
                        sourceItem.isLogin = 1;
                    } else {
                        sourceItem.isLogin = 0;
                    }
                } else {
                    sourceItem.isLogin = 0;
                }
                sourceItem.sourceVersion = "1.0";

                if (alarmMode) {
                    // LastPlayIndex is one-based, so the first row (position 0) is stored as "1".
                    sourceItem.LastPlayIndex = "" + (position + 1);
                    AlarmMusicHelper.selectMusic((AlarmMusicSelectActivity) getActivity(), sourceItem, Arrays.asList(new AlbumInfo()));
                } else {
                    // Normal playback passes a single empty AlbumInfo at index 0, so the source
                    // item carries what is played.
                    PlayService.play(sourceItem, Arrays.asList(new AlbumInfo()), 0);
                    showPlayView(true);
                }
            }
        });
        mixAdapter.setOnItemLongClickListener(new AdapterCallbacks.ItemLongClickListener<DeezerEntry>() {
            @Override
            public void onItemLongClick(int position, List<DeezerEntry> list) {
                DeezerEntry entry = list.get(position);
                if (entry == null) {
                    return;
                }
                List<AlbumInfo> albumList = Arrays.asList(DeezerAlbumInfo.convert(entry));
                setAlbumList(albumList, 0);
                setSelectedEntry(entry);
                setMenuVisible(true, 8);
                setMenuVisible(false, 2, 3, 4, 5, 6, 7);
                needsRefresh = true;
                watchFavoriteStatus(list, position);
                showOptionsPopup(rootView);
            }
        });

        // Sizes the category list after each layout pass from the container height and the
        // pull-down's left offset.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // 设置TypeList的布局参数

                        LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) typeListView
                                .getLayoutParams();

                        // Set only when the size changes: setting the params asks for another
                        // layout pass, which calls this again (it re-laid out forever).
                        if (listParams.height == (int) ((containerLayout.getHeight() * 5) / 6.0)
                                && listParams.leftMargin == pullDownLayout.getLeft()) {
                            return;
                        }
                        // For a container 600 px tall, the list gets a height of 500 and a bottom
                        // margin of 100, filling the top five sixths; both side margins equal the
                        // pull-down's left offset.
                        listParams.height = (int) ((containerLayout.getHeight() * 5) / 6.0);
                        listParams.leftMargin = pullDownLayout.getLeft();
                        listParams.rightMargin = pullDownLayout.getLeft();
                        listParams.bottomMargin = (int) ((containerLayout.getHeight() * 1) / 6.0);


                        typeListView.setLayoutParams(listParams);

                    }
                });

        // Picking a category loads its mix and closes the list.
        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                selectEntry(position);
                hideTypeList();
            }

        });

        // Tapping the dimmed area around an open list closes it.
        pullDownContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (typeListView.getVisibility() == View.VISIBLE) {
                    hideTypeList();
                }
            }
        });
    }

    @Override
    public void applyTheme() {
        // typeView may be null if this runs before initViews; arrowView is used without that
        // check.
        if (typeView != null) {
            typeView.setTextColor(ThemeColors.titleColor);
        }

        // The arrow icon is tinted with the theme title color and kept unchanged if the tinted
        // drawable cannot be built.
        Drawable arrow001 = SkinResources.tintDrawable("sourcemanage_iheartliveradio_001_default", ThemeColors.titleColor);
        if (arrow001 != null) {
            arrowView.setImageDrawable(arrow001);
        }

    }


    /**
     * The view is inflated once and reused, so initViews, bindListeners and applyTheme run only on
     * the first call, in that order.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_deezer_mixes, null);

            initViews();
            bindListeners();
            applyTheme();
        }
        return rootView;
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            final MessageMenuObject msgObj = (MessageMenuObject) data;

            // When a fragment-hide message arrives, the track list is redrawn through the handler
            // rather than directly inside the observer callback.
            if (msgObj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (mixAdapter != null) {
                            mixAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    /**
     * Url of the mix last requested; selectEntry skips the fetch when the same url is picked
     * again. It starts as an empty string, so the first pick always fetches unless its url is
     * empty.
     */
    private String currentSearchUrl = "";

    /**
     * Fills the category list from the entry's items and selects the first one.
     */
    private void loadEntries(DeezerEntry entry) {
        if (entry.content == null) {
            return;
        }
        if (entry.content.items == null) {
            return;
        }
        if (entry.content.items.size() == 0) {
            return;
        }

        // Null entries are dropped from entries, as extractTitles drops them from titles, so
        // selectEntry reads the same position from both lists.
        entries = new ArrayList<>(entry.content.items);
        entries.removeAll(Collections.singleton(null));
        titles = extractTitles(entries);
        listAdapter.setData(titles);

        // A null first title leaves the header text unchanged here; selectEntry sets it again
        // right after.
        if (titles.get(0) != null) {
            typeView.setText(titles.get(0));
        }

        selectEntry(0);
    }

    /**
     * Marks the category as selected, updates the header and fetches that mix unless its url is
     * the one already requested.
     */
    private void selectEntry(int position) {
        listAdapter.setSelectedIndex(position);
        selectedIndex = position;
        typeView.setText(titles.get(position));
        DeezerEntry entry = entries.get(position);
        if (currentSearchUrl != null && currentSearchUrl.equals(entry.url)) {
            return;
        }
        currentSearchUrl = entry.url;
        showLoading(com.zalsabex.SkinResources.getString(WAApplication.appInstance, 0, "deezer_Loading____"), true, 15000);
        String url = entry.url;
        // The fetch result is passed to onMixLoaded at once with loading set to true: a non-empty
        // result fills the list right away, while a null or empty one leaves the loading indicator
        // until the callback answers.
        onMixLoaded(DeezerApi.fetchEntry(url, new RetryingMixLoadCallback(position, url)), true, position);
    }

    /**
     * Index of the category the user last picked; onMixLoaded compares a reply's index with it to
     * drop replies for earlier picks.
     */
    private int selectedIndex;

    /**
     * Turns the arrow by 180 degrees around its centre, 0 to 180 when opening and 180 to 360 when
     * closing, so after a full open and close it is back at its starting angle; fill-after keeps
     * each end angle.
     */
    private void rotateArrow(boolean rotate) {
        RotateAnimation anim;
        /**
         * 参数说明: fromDegrees 为动画起始时的旋转角度 toDegrees 为动画旋转到的角度 pivotXType 为动画在X轴相对于物件位置类型
         * pivotXValue 为动画相对于物件的X坐标的开始位置 pivotYType 为动画在Y轴相对于物件位置类型 pivotYValue
         * 为动画相对于物件的Y坐标的开始位置
         */
        if (rotate) {
            anim = new RotateAnimation(0.0f, 180.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
        } else {
            anim = new RotateAnimation(180.0f, 360.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
        }
        anim.setDuration(300);// 设置动画持续时间
        anim.setFillAfter(true); // 动画执行完后是否停留在执行完的状态
        arrowView.startAnimation(anim);
    }

    /**
     * True while either slide animation runs; set and cleared by the animation listeners and
     * checked by the pull-down click.
     */
    private boolean isAnimating = false;

    public void setSelectedEntry(DeezerEntry entry) {
        selectedEntry = entry;
    }


    /**
     * Fills the track list only when the reply holds items and still belongs to the current
     * category. With no items, loading is hidden only for callback replies (loading false),
     * because the immediate reply in selectEntry may still be followed by the callback.
     */
    private void onMixLoaded(DeezerEntry entry, boolean loading, int mixIndex) {
        boolean hasNext = true;
        if (entry == null) {
            hasNext = false;
        } else if (entry.content == null) {
            hasNext = false;
        } else if (entry.content.items == null) {
            hasNext = false;
        } else if (entry.content.items.size() <= 0) {
            hasNext = false;
        }

        if (!hasNext) {
            if (!loading) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        } else {
            // Example: the user picks category 0 and then category 2 before 0 answers; the reply
            // for 0 carries mixIndex 0, which does not match selectedIndex 2, so it is ignored and
            // the loading indicator stays for category 2.
            if (selectedIndex == mixIndex) {
                mixAdapter.setItems(entry.content.items);
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        }
    }

    /**
     * Returns null for a null or empty list and otherwise the titles in order, skipping null
     * entries.
     */
    private List<String> extractTitles(List<DeezerEntry> entries) {
        if (entries == null) {
            return null;
        }

        if (entries.size() == 0) {
            return null;
        }

        List<String> list = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            DeezerEntry entry = entries.get(i);
            if (entry == null) {
                continue;
            } else {
                list.add(entry.title);
            }
        }
        return list;
    }

    /**
     * Fetch callback bound to one category index and url, retrying with this same instance so
     * retryCount is kept across attempts.
     */
    class RetryingMixLoadCallback implements DeezerApi.ResultCallback<DeezerEntry> {
        private int mixIndex = -1;
        private String searchUrl;
        private int retryCount = 0;

        public RetryingMixLoadCallback(int mixIndex, String searchUrl) {
            this.mixIndex = mixIndex;
            this.searchUrl = searchUrl;
        }

        @Override
        public void onSuccess(DeezerEntry entry) {
            if (entry == null) {
                onMixLoaded(null, false, mixIndex);
                return;
            }

            retryCount = 0;
            onMixLoaded(entry, false, mixIndex);
        }

        @Override
        public void onFailure(Throwable throwable) {
            // The pre-increment lets failures 1 to 3 each trigger a new fetch; the fourth failure
            // gives up, so at most four requests are made.
            if (++retryCount <= 3) {
                DeezerApi.fetchEntry(searchUrl, this);
            } else {
                AppLogger.error("MUZO-UI", "FragDeezerMixes中获取mixEntry失败超过3次");
                // Clearing currentSearchUrl, only when it still matches this request, lets a later
                // pick of the same category fetch again instead of being skipped.
                if (currentSearchUrl != null && currentSearchUrl.equals(searchUrl)) {
                    currentSearchUrl = "";
                }
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                loginAndRun(null);
            }
        }
    }
}
