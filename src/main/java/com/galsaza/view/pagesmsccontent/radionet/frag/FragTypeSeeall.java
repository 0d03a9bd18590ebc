/*
 * Shows a two-tab list of radio items from a RadioDataLoader (an A-Z genre tab and a by-country
 * tab), with a sticky letter header and a side letter index. setData must run before the view is
 * created; onCreateView then makes both lists and runs initViews, bindListeners and initData once.
 * Changing tabs gives the adapter that tab's list and loads page 1 only if the list is empty,
 * while load-more raises the tab's page counter and requests the next page. Loader callbacks are
 * posted to handler22, which appends the results to the list for the reported tab and refreshes
 * the adapter. currentTab, the two page counters and the two lists are shared by all of these
 * listeners.
 */
package com.galsaza.view.pagesmsccontent.radionet.frag;

import com.zalsabex.SkinResources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.galsaza.R;
import com.galsaza.adapter.content.ContentListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.custom_view.SideBar;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.radionet.FragTabRadioNetBase;
import com.galsaza.view.pagesmsccontent.radionet.RadioNetConstants;
import com.galsaza.view.pagesmsccontent.radionet.RadioDataLoader;
import com.galsaza.view.pagesmsccontent.radionet.items.RadioItemAdapter;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioConstants;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class FragTypeSeeall extends FragTabRadioNetBase implements Observer {
    /**
     * Set in onCreateView and passed to the adapter's constructor.
     */
    FragmentActivity activity;
    PullableListViewWithControl listView;
    /**
     * 右侧快速检索
     */
    private SideBar sideBar;
    /**
     * 当前悬浮中的索引
     */
    private TextView catalogTitle;
    /**
     * 头部字母图标的根布局
     */
    private LinearLayout titleLayout;
    RadioItemAdapter adapter;
    RadioDataLoader radioNetManager;
    private String categoryId;
    private String title = "";
    /**
     * genreItems backs tab 1 and countryItems backs tab 2; both are created in onCreateView before
     * any listener reads their size.
     */
    private List<RadioItem> genreItems, countryItems;
    RadioItem radioItem;
    private RadioButton radioOne = null, radioTwo = null;
    private Button backButton = null, moreButton = null;
    private TextView titleView = null;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * posted callback work runs on that thread.
     */
    private Handler handler22 = new Handler();
    private ContentListAdapter listAdapter = null;
    private RadioGroup tabGroup = null;
    /**
     * Each counter starts at 1, is raised before each load-more request and is lowered by onError,
     * never below 1.
     */
    int genrePage = 1, countryPage = 1;
    /**
     * 1 means the genre tab and 2 the country tab; it selects the list, the page counter, the
     * request type and the fragment an item click opens.
     */
    int currentTab = 1;
    /**
     * Starts at -1, so the first onScroll call always sets the header text.
     */
    private int lastScrollPosition = -1;

    /**
     * Back pops this fragment; more puts the search fragment into the R.id.vfrag container and
     * hides this one.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == backButton) {
                FragmentNavigator.goBack(getActivity());
            } else if (view == moreButton) {
                FragSearchMain frag = new FragSearchMain();
                FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.hideFragment(getActivity(), FragTypeSeeall.this);
            }
        }
    };

    /**
     * Results are only handled through onPageLoaded; onLoaded does nothing.
     */
    RadioDataLoader.RadioLoadCallback loadCallback = new RadioDataLoader.RadioLoadCallback() {
        @Override
        public void onLoaded(String keyword, int page, List<RadioItem> calbackItems) {
        }

        @Override
        public void onPageLoaded(String keyword, int currentPage, int tab, List<RadioItem> calbackItems) {
            // Final copies let the posted Runnable read the arguments.
            final List<RadioItem> list = calbackItems;
            final int currTab = tab;
            handler22.post(new Runnable() {

                @Override
                public void run() {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                    pullToRefreshLayout.loadmoreCompleted();
                    // The tab argument, not currentTab, picks the destination list, so a reply
                    // arriving after a tab switch still goes to the list that requested it.
                    List<RadioItem> items = RadioDataLoader.normalizeItems(list);
                    // Items are appended and never replaced, so each page extends what is already
                    // shown.
                    if (currTab == 1) genreItems.addAll(items);
                    else if (currTab == 2) countryItems.addAll(items);
                    adapter.notifyDataSetChanged();
                }

            });
        }

        // Rolls back the counter of the tab that is current when the Runnable runs, undoing
        // onLoadMore's increment so the same page is asked for again next time.
        @Override
        public void onError(Throwable error) {
            handler22.post(new Runnable() {

                @Override
                public void run() {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                    pullToRefreshLayout.loadmoreCompleted();
                    if (currentTab == 1 && genrePage > 1) genrePage--;
                    else if (currentTab == 2 && countryPage > 1) countryPage--;
                }

            });
        }
    };

    /**
     * Reads categoryId, so setData must already have given it a non-null value or the equals call
     * throws.
     */
    @Override
    public void initViews() {
        catalogTitle = (TextView) rootView.findViewById(R.id.title_layout_catalog);
        WAApplication.appInstance.getResources();

        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(rootView);
        titleView.setText(title);

        listView = (PullableListViewWithControl) rootView.findViewById(R.id.content_view);
        adapter = new RadioItemAdapter(activity, -1);
        listView.setAdapter(adapter);

        PullToRefreshLayout refreshView = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_view);
        setupRefreshLayout(rootView);
        listView.setCanPullDown(false);
        //fill tabs
        tabGroup = (RadioGroup) rootView.findViewById(R.id.rg_tab);
        radioOne = (RadioButton) rootView.findViewById(R.id.radio_one);
        radioTwo = (RadioButton) rootView.findViewById(R.id.radio_two);

        titleLayout = (LinearLayout) rootView.findViewById(R.id.title_layout);
        sideBar = (SideBar) rootView.findViewById(R.id.sidrbar);
        sideBar.setVisibility(View.VISIBLE);

        radioOne.setText(com.zalsabex.SkinResources.getString("radionet_A_Z"));
        radioTwo.setText(com.zalsabex.SkinResources.getString("radionet_By_country"));

        // The tab bar is shown only for CATEGORY_WITH_TABS; other categories show just the genre
        // list.
        if (categoryId.equals(RadioNetConstants.CATEGORY_WITH_TABS)) {
            tabGroup.setVisibility(View.VISIBLE);
        } else {
            tabGroup.setVisibility(View.GONE);
        }

    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        listView.setCanPullDown(false);
        listView.setCanPullUp(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The clicked position indexes the current tab's list.
                if (currentTab == 1) openItem(arg2, genreItems);
                else openItem(arg2, countryItems);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Keeps a sticky header showing the letter of the top row and slides it up as the next
            // letter's first row arrives.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCoun, int totalItemCount) {
                if (adapter.getItems() == null || adapter.getItems().size() == 0) {
                    return;
                }
                int nextSection = -1;
                // section is the upper-cased first letter of the top row as an int;
                // getPositionByLetter(section) finds that letter's first row, whose letters become
                // the header text.
                int section = getLetterByPosition(firstVisibleItem);
                int nextSectionPosition = -1;
                if (firstVisibleItem + 1 < adapter.getItems().size()) {
                    nextSection = getLetterByPosition(firstVisibleItem + 1);
                    nextSectionPosition = getPositionByLetter(nextSection);
                }
                // The header is reset to a zero top margin only when the top row changes, not on
                // every pixel of scrolling.
                if (firstVisibleItem != lastScrollPosition) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
                    params.topMargin = 0;
                    titleLayout.setLayoutParams(params);
                    catalogTitle.setText(adapter.getItems().get(getPositionByLetter(section)).getSortLetters());
                }
                // Pushing only happens when the row under the top row starts a new letter. With
                // letters A,A,B and firstVisibleItem 1, nextSectionPosition is 2; if the top
                // child's bottom is 20 and the header is 48 high, topMargin becomes -28 and the
                // header slides up.
                if (nextSectionPosition == firstVisibleItem + 1) {
                    View childView = view.getChildAt(0);
                    if (childView != null) {
                        int titleHeight = titleLayout.getHeight();
                        int bottom = childView.getBottom();
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
                        if (bottom < titleHeight) {
                            float pushedDistance = bottom - titleHeight;
                            layoutParams.topMargin = (int) pushedDistance;
                            titleLayout.setLayoutParams(layoutParams);
                        } else {
                            // The margin is reset only when it is non-zero, which avoids needless
                            // layout requests.
                            if (layoutParams.topMargin != 0) {
                                layoutParams.topMargin = 0;
                                titleLayout.setLayoutParams(layoutParams);
                            }
                        }
                    }
                }
                lastScrollPosition = firstVisibleItem;
            }
        });
        // Switching tabs reuses the cached list when it has items; otherwise it loads page 1,
        // whatever the page counter says.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == radioOne.getId()) {
                    currentTab = 1;
                    adapter.setItems(genreItems);
                    if (genreItems.size() == 0) {
                        WAApplication.appInstance.showLoading(getActivity(), true, com.zalsabex.SkinResources.getString("radionet_Searching"));
                        radioNetManager.loadCategory(categoryId, 1, loadCallback);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else if (checkedId == radioTwo.getId()) {
                    currentTab = 2;
                    adapter.setItems(countryItems);
                    if (countryItems.size() == 0) {
                        String catID = categoryId;
                        // In the tabbed category the country tab asks the loader for
                        // COUNTRY_CATEGORY instead of categoryId.
                        if (categoryId.equals(RadioNetConstants.CATEGORY_WITH_TABS)) {
                            catID = RadioNetConstants.COUNTRY_CATEGORY;
                        }
                        WAApplication.appInstance.showLoading(getActivity(), true, com.zalsabex.SkinResources.getString("radionet_Searching"));
                        radioNetManager.loadCategory(catID, 2, loadCallback);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
                // Reapplied so the highlight background follows the checked tab.
                applyTabSkin();
            }
        });
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // An empty letter is ignored; getPositionForSection returns -1 when no row starts
                // with the touched letter, and then the list does not move.
                if (StringUtils.isEmpty(s)) return;
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    // setSelection jumps at once, then smoothScrollToPosition animates to the same
                    // row.
                    listView.setSelection(position);
                    listView.smoothScrollToPosition(position);
                }
            }
        });
        // Load-more reads radioItem.api_systemEnglish, so setData must have given a non-null item.
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                if (currentTab == 1) {
                    // The counter is raised before the request and passed as a string page number;
                    // onError lowers it again if the request fails.
                    genrePage++;
                    WAApplication.appInstance.showLoading(getActivity(), true, com.zalsabex.SkinResources.getString("radionet_Loading____"));
                    radioNetManager.loadPage(categoryId, radioItem.api_systemEnglish, RadioConstants.LIST_TYPE_GENRE, "" + genrePage, 1, loadCallback);
                } else if (currentTab == 2) {
                    String catID = categoryId;
                    if (categoryId.equals(RadioNetConstants.CATEGORY_WITH_TABS)) {
                        catID = RadioNetConstants.COUNTRY_CATEGORY;
                    }
                    countryPage++;
                    WAApplication.appInstance.showLoading(getActivity(), true, com.zalsabex.SkinResources.getString("radionet_Loading____"));
                    radioNetManager.loadPage(catID, radioItem.api_systemEnglish, RadioConstants.LIST_TYPE_COUNTRY, "" + countryPage, 2, loadCallback);
                }
            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            }
        });
        // Picks the first tab when the view is built. If radio_one was not yet checked, setChecked
        // fires the tab listener, which does the loading, and this block only calls
        // notifyDataSetChanged; if it was already checked, no listener runs, so an empty list is
        // loaded here.
        if (currentTab == 1) {
            boolean listenerLoads = tabGroup.getCheckedRadioButtonId() != radioOne.getId();
            // RadioGroup.check would call the listener twice for an unchecked button (two loads);
            // checking the button itself calls it once.
            radioOne.setChecked(true);
            adapter.setItems(genreItems);
            if (!listenerLoads && adapter.getItems().size() == 0) {
                WAApplication.appInstance.showLoading(getActivity(), true, com.zalsabex.SkinResources.getString("radionet_Loading____"));
                radioNetManager.loadCategory(categoryId, 1, loadCallback);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void initData() {
        // Skin colors are applied after the base data setup.
        super.initData();
        refreshSkin();
    }

    /**
     * rootView is kept after the first call, so later calls return the same view without setting
     * it up again, and the lists, page counters and current tab survive.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_radiode_type, null);
            activity = getActivity();
            radioNetManager = new RadioDataLoader();
            // Must exist before initViews and bindListeners, which hand these lists to the adapter
            // and read their size.
            genreItems = new ArrayList<RadioItem>();
            countryItems = new ArrayList<RadioItem>();
            initViews();
            bindListeners();
            initData();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBack() {
        // Inside MusicContentPagersActivity back closes its pages; in any other host the whole
        // activity finishes.
        if (getActivity() instanceof MusicContentPagersActivity) {
            MusicContentPagersActivity cpa = (MusicContentPagersActivity) getActivity();
            cpa.closePages(true);
        } else {
            getActivity().finish();
        }
    }

    /**
     * On a TYPE_FRAGMENT_HIDE message it posts a refresh of listAdapter to the handler, and only
     * when listAdapter is set.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject mo = (MessageMenuObject) data;
            if (mo.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler22 == null) return;
                handler22.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listAdapter != null) listAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Scans the shown items linearly and returns the first index whose upper-cased first sort
     * letter equals the given char code, so 'B' (66) finds the first B row; returns -1 for an
     * empty list or no match. Every item needs a non-empty sort-letters string, since charAt(0) is
     * read.
     */
    public int getPositionByLetter(int sectionIndex) {
        if (adapter.getItems() != null && adapter.getItems().size() != 0) {
            for (int i = 0; i < adapter.getItems().size(); i++) {
                if (adapter.getItems().get(i).getSortLetters().toUpperCase().charAt(0) == sectionIndex) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * Returns the upper-cased first sort-letter char as an int, or -1 for an empty list or an out-of-range
     * position.
     */
    public int getLetterByPosition(int position) {
        if (adapter.getItems() == null || adapter.getItems().size() == 0 || position < 0 || position >= adapter.getItems().size()) {
            return -1;
        }
        return adapter.getItems().get(position).getSortLetters().toUpperCase().charAt(0);
    }

    /**
     * Genre items open FragGenreType with the item from the given list; country items open
     * FragCitiesByCountry using the adapter's item at that position, with its api_systemEnglish as
     * the id. Either way the new fragment replaces R.id.vfrag and this one is hidden.
     */
    private void openItem(int position, List<RadioItem> items) {
        if (currentTab == 1) {
            FragGenreType salf = new FragGenreType();
            RadioItem item = items.get(position);
            salf.setData(categoryId, item, item.title);
            FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, salf, true);
            FragmentNavigator.hideFragment(getActivity(), FragTypeSeeall.this);
        } else if (currentTab == 2) {
            FragCitiesByCountry salf = new FragCitiesByCountry();
            String title = adapter.getItems().get(position).title;
            String id = adapter.getItems().get(position).api_systemEnglish;
            salf.setCountryParams(RadioNetConstants.CATEGORY_WITH_TABS, id, title);
            FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, salf, true);
            FragmentNavigator.hideFragment(getActivity(), FragTypeSeeall.this);
        }
    }

    /**
     * Call before the view is created. initViews reads categoryId, and load-more reads radioItem,
     * so neither may be null by then.
     */
    public void setData(String catID, RadioItem item, String title) {
        categoryId = catID;
        radioItem = item;
        this.title = title;
    }

    /**
     * Built on first use by applyTabSkin, tinted once and then reused as the background of
     * whichever tab is current.
     */
    Drawable tabDrawable = null;

    private void applySkin() {
        applyTextColors();
        applyTabSkin();
    }

    /**
     * Both backgrounds are cleared first, so at most one tab shows the highlight.
     */
    private void applyTabSkin() {
        if (tabDrawable == null) {
            tabDrawable = com.zalsabex.SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color));
            tabDrawable = com.zalsabex.SkinResources.tintDrawable(tabDrawable, config.ThemeColors.textColorPrimary);
        }
        radioOne.setBackground(null);
        radioTwo.setBackground(null);
        if (tabDrawable == null) return;

        if (currentTab == 1) radioOne.setBackground(tabDrawable);
        else if (currentTab == 2) radioTwo.setBackground(tabDrawable);
    }

    private void applyTextColors() {
        // Both tab buttons get the same state list, built from the accent color and the tab text
        // color.
        radioOne.setTextColor(com.zalsabex.SkinResources.createColorStateList(config.ThemeColors.accentColor, config.ThemeColors.tabTextColor));
        radioTwo.setTextColor(com.zalsabex.SkinResources.createColorStateList(config.ThemeColors.accentColor, config.ThemeColors.tabTextColor));
    }

    /**
     * Applies text colors and then the tab highlight; called from initData.
     */
    private void refreshSkin() {
        applySkin();
    }
}
