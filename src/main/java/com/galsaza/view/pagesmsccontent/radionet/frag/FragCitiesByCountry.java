/*
 * Shows a letter-sorted list of radio items for one country, with an A-Z side bar and a header
 * pinned at the top that names the current letter. The caller sets the country code, filter code
 * and title through setCountryParams before the view is built. onCreateView then builds the view
 * once and runs initViews, bindListeners and initData in that order. The lists azItems and
 * countryItems hold the items for the two tabs. selectedTab (1 or 2) picks which list the adapter
 * is given and which list item clicks read, and loadListener appends each loaded page to the list
 * named by its tab number.
 */
package com.galsaza.view.pagesmsccontent.radionet.frag;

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
import com.zalsabex.SkinResources;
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

public class FragCitiesByCountry extends FragTabRadioNetBase implements Observer {
    FragmentActivity activity;

    RadioDataLoader dataManager;
    RadioItem currentItem;
    private String countryCode;
    /**
     * Empty until setCountryParams runs; bindListeners passes it to loadFiltered when the A-Z list
     * is still empty on first build.
     */
    String filterCode = "";
    PullableListViewWithControl listView;
    RadioItemAdapter adapter;
    private SideBar sideBar;
    private TextView letterHeader;
    private LinearLayout titleLayout;
    private String title = "";

    private List<RadioItem> azItems;
    private List<RadioItem> countryItems;
    private RadioGroup tabGroup = null;
    private RadioButton azRadio = null;
    private RadioButton countryRadio = null;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;

    private Handler handler23 = new Handler();
    private ContentListAdapter menuAdapter = null;

    /**
     * Page counters start at 1, and onRefresh increments before requesting, so the first extra
     * request for a tab asks for page 2.
     */
    int azPage = 1;
    int countryPage = 1;
    /**
     * 1 means the A-Z tab and 2 the by-country tab; the same numbers go out as the tab argument of
     * loadCategory and loadPage and come back in onPageLoaded.
     */
    int selectedTab = 1;

    /**
     * Starts at -1 so the first onScroll call always resets the header margin and sets its letter.
     */
    private int lastFirstVisible = -1;
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                FragSearchMain fragSearchMain = new FragSearchMain();
                FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, fragSearchMain, true);
                FragmentNavigator.hideFragment(getActivity(), FragCitiesByCountry.this);
            }
        }
    };

    @Override
    public void initViews() {
        letterHeader = (TextView) rootView.findViewById(R.id.title_layout_catalog);
        WAApplication.appInstance.getResources();

        backButton = (Button) rootView.findViewById(R.id.vback);
        this.titleView = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        {
            initPageView(rootView);
        }
        {
            this.titleView.setText(title);
            listView = (PullableListViewWithControl) rootView.findViewById(R.id.content_view);
            // The adapter starts with no list; bindListeners later hands it azItems or
            // countryItems through setItems.
            adapter = new RadioItemAdapter(activity, -1);
            listView.setAdapter(adapter);
            PullToRefreshLayout refreshView = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_view);
            setupRefreshLayout(rootView);
            listView.setCanPullDown(false);
        }
        tabGroup = (RadioGroup) rootView.findViewById(R.id.rg_tab);
        azRadio = (RadioButton) rootView.findViewById(R.id.radio_one);
        countryRadio = (RadioButton) rootView.findViewById(R.id.radio_two);
        titleLayout = (LinearLayout) rootView.findViewById(R.id.title_layout);
        sideBar = (SideBar) rootView.findViewById(R.id.sidrbar);
        sideBar.setVisibility(View.VISIBLE);

        azRadio.setText(SkinResources.getString("radionet_A_Z"));
        countryRadio.setText(SkinResources.getString("radionet_By_country"));

        // The listener bound in bindListeners still fires, because bindListeners checks the A-Z button
        // in code.
        tabGroup.setVisibility(View.GONE);
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        {
            listView.setCanPullDown(false);
            listView.setCanPullUp(false);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The row index is used directly on the list of the current tab, which is the
                    // list that tab gave the adapter, so the two stay aligned.
                    if (selectedTab == 1)
                        openRadioItem(i, azItems);
                    else
                        openRadioItem(i, countryItems);
                }
            });
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // With no items there is no letter to show, and getPositionForSection would
                    // return -1.
                    if (adapter.getItems() == null || adapter.getItems().size() == 0)
                        return;
                    // Example: if the top row sorts under "M", section is 77; nextSectionPosition
                    // is the first index whose letter matches the row below the top one.
                    int section = getSectionForPosition(firstVisibleItem);
                    int nextSectionPosition = getPositionForSection(getSectionForPosition(firstVisibleItem + 1));
                    // The header is reset and relabelled only when the top row changes, not on
                    // every pixel of scrolling.
                    if (firstVisibleItem != lastFirstVisible) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
                                .getLayoutParams();
                        params.topMargin = 0;
                        titleLayout.setLayoutParams(params);
                        letterHeader.setText(adapter.getItems().get(getPositionForSection(section)).getSortLetters());
                    }
                    // True only when the row just below the top starts a new letter group, which
                    // is when the header must be pushed up by the next group.
                    if (nextSectionPosition == firstVisibleItem + 1) {
                        View childView = view.getChildAt(0);
                        if (childView != null) {
                            int titleHeight = titleLayout.getHeight();
                            int bottom = childView.getBottom();
                            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleLayout
                                    .getLayoutParams();
                            if (bottom < titleHeight) {
                                // Example: header height 40 and top row bottom 25 give a top
                                // margin of -15, sliding the header up by 15 pixels; once the
                                // bottom reaches 40 or more the margin goes back to 0.
                                float pushedDistance = bottom - titleHeight;
                                layoutParams.topMargin = (int) pushedDistance;
                                titleLayout.setLayoutParams(layoutParams);
                            } else {
                                if (layoutParams.topMargin != 0) {
                                    layoutParams.topMargin = 0;
                                    titleLayout.setLayoutParams(layoutParams);
                                }
                            }
                        }
                    }
                    lastFirstVisible = firstVisibleItem;
                }
            });

            tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == azRadio.getId()) {
                        selectedTab = 1;
                        adapter.setItems(azItems);
                        // An empty list for the chosen tab triggers a request for its first load;
                        // a list already filled is only redrawn.
                        if (azItems.size() == 0) {
                            dataManager.loadCategory(countryCode, 1, loadListener);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else if (checkedId == countryRadio.getId()) {
                        selectedTab = 2;
                        adapter.setItems(countryItems);
                        if (countryItems.size() == 0) {
                            String tmpCountryCode = countryCode;
                            // The all-countries code is swapped for its replacement only in
                            // by-country requests; A-Z requests keep the code as given.
                            if (countryCode.equals(RadioNetConstants.ALL_COUNTRY_CODE)) {
                                tmpCountryCode = RadioNetConstants.ALL_COUNTRY_REPLACE;
                            }
                            dataManager.loadCategory(tmpCountryCode, 2, loadListener);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    updateTabBackground();
                }
            });

            sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                @Override
                public void onTouchingLetterChanged(String s) {
                    if (StringUtils.isEmpty(s))
                        return;
                    // Only the first character of the touched letter is used; -1 from the adapter
                    // means no item starts with it, and the list is left where it is.
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        listView.setSelection(position);
                        listView.smoothScrollToPosition(position);
                    }
                }
            });

            refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                    if (selectedTab == 1) {
                        // Each refresh asks for the next page of the current tab, and the results
                        // are appended by onPageLoaded.
                        azPage++;
                        dataManager.loadPage(countryCode, currentItem.api_systemEnglish,
                                RadioConstants.TYPE_A_Z, "" + azPage, 1, loadListener);
                    } else if (selectedTab == 2) {
                        String tmpCountryCode = countryCode;
                        if (countryCode.equals(RadioNetConstants.ALL_COUNTRY_CODE)) {
                            tmpCountryCode = RadioNetConstants.ALL_COUNTRY_REPLACE;
                        }
                        countryPage++;
                        dataManager.loadPage(tmpCountryCode, currentItem.api_systemEnglish,
                                RadioConstants.TYPE_BY_COUNTRY,
                                "" + countryPage, 2, loadListener);
                    }
                }

                @Override
                public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                }
            });
        }

        // Checking the A-Z button fires the tab listener above, so it must come after the listener
        // is set.
        if (selectedTab == 1) {
            tabGroup.check(azRadio.getId());
            adapter.setItems(azItems);
            // If the list is still empty after the check, a filtered load is requested with
            // countryCode and filterCode.
            if (adapter.getItems().size() == 0) {
                dataManager.loadFiltered(countryCode, filterCode, loadListener);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void initData() {
        super.initData();
        // refreshTheme colours the tab buttons, so it needs the views found in initViews.
        refreshTheme();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is built only once and reused when the fragment is shown again. The loader and
        // both lists are created before bindListeners, because bindListeners reads them.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_radiode_type, null);
            this.activity = getActivity();
            this.dataManager = new RadioDataLoader();
            azItems = new ArrayList<>();
            countryItems = new ArrayList<>();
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
        // Inside the pager activity the pager is shown again; in any other host the whole activity
        // is finished.
        if (getActivity() instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity) getActivity()).setPagerVisible(true);
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        // On a fragment-hide message the menu adapter is redrawn through handler23, on the Looper
        // of the thread that created this fragment.
        if (data instanceof MessageMenuObject) {
            if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler23 == null)
                    return;
                handler23.post(new Runnable() {
                    @Override
                    public void run() {
                        if (menuAdapter != null) {
                            menuAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    public int getSectionForPosition(int position) {
        if (adapter.getItems() != null) {
            if (adapter.getItems().size() == 0) {
                return -1;
            } else if (position < 0) {
                return -1;
            } else if (position < adapter.getItems().size()) {
                // The letter is returned as stored, without changing case, while
                // getPositionForSection compares uppercase letters, so the two agree only for
                // uppercase sort letters.
                return adapter.getItems().get(position).getSortLetters().charAt(0);
            }
        }
        return -1;
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        if (adapter.getItems() != null) {
            if (adapter.getItems().size() == 0) {
                return -1;
            } else {
                // Linear scan for the first match, so the result is the start of the letter group;
                // a section of -1 never equals a char, so it yields -1.
                for (int i = 0; i < adapter.getItems().size(); i++) {
                    String sortStr = adapter.getItems().get(i).getSortLetters();
                    char firstChar = sortStr.toUpperCase().charAt(0);
                    if (firstChar == section) {
                        return i;
                    }
                }
                return -1;
            }
        }
        return -1;
    }

    RadioDataLoader.RadioLoadCallback loadListener = new RadioDataLoader.RadioLoadCallback() {
        @Override
        public void onLoaded(String countryCode, int tab, List<RadioItem> items) {

        }

        @Override
        public void onPageLoaded(String countryCode, int page, int tab,
                                 List<RadioItem> items) {
            // Called on both success and error so the loading indicator always stops.
            refreshLayout.loadmoreCompleted();
            // Items are normalized before being appended to the list of the tab that asked for
            // them; pages append and never replace.
            List<RadioItem> data =  RadioDataLoader.normalizeItems(items);
            if (tab == 1) {
                azItems.addAll(data);
            } else if (tab == 2) {
                countryItems.addAll(data);
            }
            adapter.notifyDataSetChanged();
		}

        @Override
        public void onError(Throwable e) {
            refreshLayout.loadmoreCompleted();
            // Existing items stay in place; the user only sees a failure toast.
            WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("radionet_Fail"));
        }
    };


    private void openRadioItem(int position, List<RadioItem> items) {
        FragGenreType typeFragment = new FragGenreType();
        // position must be a valid index into items, or get throws.
        RadioItem item = items.get(position);
        typeFragment.setData(countryCode, item, item.title);
        FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, typeFragment, true);
        FragmentNavigator.hideFragment(getActivity(), FragCitiesByCountry.this);
    }

    /**
     * Must run before the view is built, since initViews reads the title and the listeners read
     * the country and filter codes.
     */
    public void setCountryParams(String tmpCountryCode, String filterCode, String tmpTitle) {
        this.countryCode = tmpCountryCode;
        this.filterCode = filterCode;
        this.title = tmpTitle;
    }

    Drawable tabDrawable = null;

    private void updateTabs() {
        updateTabTextColor();
        updateTabBackground();
    }

    private void updateTabBackground() {
        // The tinted drawable is made once and cached, and the same instance is reused on later
        // tab changes.
        if (tabDrawable == null) {
            Drawable drawable = WAApplication.appInstance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
            tabDrawable = SkinResources.tintDrawable(drawable, config.ThemeColors.textColorPrimary);
        }
        // Both backgrounds are cleared first so only the selected tab shows the tinted drawable.
        azRadio.setBackground(null);
        countryRadio.setBackground(null);
        if (tabDrawable != null) {
            if (selectedTab == 1) azRadio.setBackground(tabDrawable);
            else if (selectedTab == 2) countryRadio.setBackground(tabDrawable);
        }
    }

    private void updateTabTextColor() {
        // Each button gets a colour state list built from the selected and primary theme colours.
        azRadio.setTextColor(SkinResources.createColorStateList(config.ThemeColors.textColorSelected, config.ThemeColors.textColorPrimary));
        countryRadio.setTextColor(SkinResources.createColorStateList(config.ThemeColors.textColorSelected, config.ThemeColors.textColorPrimary));
    }

    private void refreshTheme() {
        updateTabs();
    }
}
