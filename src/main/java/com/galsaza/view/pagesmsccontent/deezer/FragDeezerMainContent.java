/*
 * Shows the Deezer main menu for the signed-in account: it fetches the user's main entry list,
 * keeps only the known menu types, and renders a "flow" header row with a play button above plain
 * menu rows. Once the main list arrives, applyMainEntry also fetches the charts, recommendations
 * and mixes entries into fields, so that clicks can hand loaded content to the sub-pages. Each
 * fetch has its own callback that retries three times before falling back to loginAndRun(null).
 * Logout goes through a confirm dialog and doLogout. The shared GridDimens.logoutInProgress flag
 * tells dismissPopup whether a logout was user-started, which decides if the logged-out notice
 * appears.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.deezer.DeezerAccountManager;
import com.galsaza.action.deezer.DeezerApi;
import com.galsaza.action.deezer.DeezerLoginAction;
import com.galsaza.action.deezer.GridDimens;
import com.galsaza.adapter.deezer.AdapterCallbacks;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.deezer.DeezerEntryContent;
import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.galsaza.service.PlayService;
import com.galsaza.view.alarm.helper.AlarmMusicHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.dialog.AlertDialog2;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragDeezerMainContent extends FragDeezerBase {
    private Button backButton = null;
    private TextView titleText = null;
    private Button moreButton = null;
    private View headerView = null;

    // Deezer
    private DeezerEntry flowEntry = null;
    /**
     * Like the recommendations and mixes fields below, this starts as a stub, then takes
     * fetchEntry's return and finally the callback's loaded entry. Clicks navigate only once
     * hasItems finds content here.
     */
    private DeezerEntry chartsEntry = null;
    private DeezerEntry recommendationsEntry = null;
    private DeezerEntry mixesEntry = null;

    /**
     * Set by loadMainData. MainDataCallback's retries read list_url from it; a fetch only starts
     * after the null check in loadMainData, so it is non-null by then.
     */
    DeezerUserInfoItem userInfo = null;
    /**
     * Callbacks live in fields so that later loads and retries reuse one instance, along with its
     * retryCount and url.
     */
    FragDeezerMainContent.MainDataCallback mainCallback = null;
    FragDeezerMainContent.ChartsCallback chartsCallback = null;
    RecommendationsCallback recommendationsCallback = null;
    MixesCallback mixesCallback = null;

    MainAdapter adapter;

    /**
     * Kept so a dialog that is still showing can be dismissed before a new one replaces it.
     */
    AlertDialog2 logoutConfirmDialog = null;
    AlertDialog2 logoutNoticeDialog = null;

    /**
     * Buttons are matched by identity against the fields, so these fields must be set by initViews
     * before any click arrives.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backButton) {
                onBack();
            } else if (v == moreButton) {
                FragDeezerSearch frag = new FragDeezerSearch();
                replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is reused when the view is recreated, so inflation, listener binding and the
        // first loadMainData happen only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            initViews();
            bindListeners();
            initStyle();
        }

        return rootView;
    }

    @Override
    public void initViews() {

        headerView = rootView.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleText = (TextView) rootView.findViewById(R.id.vtitle);
        titleText.setText("Deezer");
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(rootView);
        listView = (PTRListView) rootView.findViewById(R.id.vlist);
        // A null divider removes the separators between rows.
        listView.getRefreshableView().setDivider(null);

        adapter = new MainAdapter();
        listView.setAdapter(adapter);
        // Runs last because applyMainEntry may call adapter.setItems at once with whatever
        // fetchEntry returns, so the adapter must already exist.
        loadMainData();
    }

    /**
     * doLogout sets the flag before logging out. While it is set, this clears it and skips the
     * notice. Any other call, with the flag clear, shows the "account has logged out" dialog.
     */
    @Override
    protected void dismissPopup()
    {
        AppLogger.log("APP-UI", "Deezer deezer account has logout.");
        super.dismissPopup();
        if (GridDimens.logoutInProgress) {
            GridDimens.logoutInProgress = false;
            return;
        }

        showLoggedOutDialog();
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);

        adapter.setOnItemClickListener(new AdapterCallbacks.ItemClickListener<DeezerEntry>() {

            @Override
            public void onItemClick(int position, List<DeezerEntry> entries) {
                // A null list or a null entry at the clicked position is ignored. The list is the
                // adapter's filtered items.
                if (entries == null || entries.get(position) == null)
                    return;

                DeezerEntry e = entries.get(position);

                // Types are matched by lowercase substring, and branches are tested in this order.
                // A type containing both "charts" and "genres", for example, opens the charts
                // page.
                if (e.type.toLowerCase().contains("charts")) {
                    // If the prefetched charts entry has no items yet, for example because its
                    // fetch is still running or failed, the click does nothing.
                    if (!hasItems(chartsEntry))
                        return;

                    FragDeezerCharts frag = new FragDeezerCharts();
                    frag.setEntry(chartsEntry);
                    replaceFragment(getActivity(), R.id.vfrag, frag, true);

                } else if (e.type.toLowerCase().contains("listen")) {
                    if (!hasItems(recommendationsEntry))
                        return;

                    FragDeezerRecommendation frag = new FragDeezerRecommendation();
                    frag.setRecommendation(recommendationsEntry);
                    replaceFragment(getActivity(), R.id.vfrag, frag, true);

                } else if (e.type.toLowerCase().contains("programs")) {
                    if (!hasItems(mixesEntry))
                        return;

                    FragDeezerMixes frag = new FragDeezerMixes();
                    frag.setSelectedEntry(mixesEntry);
                    replaceFragment(getActivity(), R.id.vfrag, frag, true);

                } else if (e.type.toLowerCase().contains("genres")) {
                    // Genres and library pages get the clicked entry itself, with no prefetch and
                    // no item check.
                    FragDeezerGenres frag = new FragDeezerGenres();
                    frag.setSelectedGenre(e);
                    replaceFragment(getActivity(), R.id.vfrag, frag, true);

                } else if (e.type.toLowerCase().contains("library")) {
                    FragDeezerMyLibrary frag = new FragDeezerMyLibrary();
                    frag.setEntry(e);
                    replaceFragment(getActivity(), R.id.vfrag, frag, true);

                } else if (e.type.toLowerCase().contains("logout")) {
                    showLogoutConfirm();
                }
            }
        });
    }

    @Override
    public void initStyle() {
        FragMenuContentCT.setFooterHidden(getActivity(), false);
    }

    /*
     * private methods
     */
    private boolean hasItems(DeezerEntry e) {
        boolean result = false;
        if (e != null) {
            DeezerEntryContent c = e.content;
            if (c != null) {
                List<DeezerEntry> items = c.items;
                if (items != null && items.size() > 0)
                    result = true;
            }
        }

        return result;
    }

    private void loadMainData() {
        // Without stored user info nothing is fetched and no loading indicator is shown, so the
        // list stays empty.
        userInfo = DeezerAccountManager.getInstance().getUserInfo();
        if (userInfo == null)
            return;

        if (mainCallback == null) {
            mainCallback = new FragDeezerMainContent.MainDataCallback();
        }

        showLoading(
                SkinResources.getString(WAApplication.appInstance, 0,
                        "deezer_Loading____"), true, 15 * 1000);
        // fetchEntry's return value is applied at once with waitMore true. If that value is null
        // or empty, the loading indicator stays up for mainCallback to finish; otherwise the menu
        // appears at once.
        applyMainEntry(DeezerApi.fetchEntry(userInfo.list_url, mainCallback), true);
    }

    private void doLogout() {
        // Set before the logout request so that a dismissPopup triggered by the logout does not
        // also show the notice dialog.
        GridDimens.logoutInProgress = true;
        showLoading(SkinResources.getString(WAApplication.appInstance, 0,
                "deezer_Log_Out"), true, 15 * 1000);
        DeezerLoginAction.getInstance().logout("Deezer", new DeezerLoginAction.LoginResultCallback() {
            @Override
            public void onSuccess(DeezerUserInfoItem item) {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                // Any result other than msg "ok" leaves the user on this page with the loading
                // indicator hidden. logoutInProgress is cleared.
                if (item == null || !item.msg.equals("ok")) {
                    GridDimens.logoutInProgress = false;
                    return;
                }

                // Navigation is posted to the handler, and a fragment already detached from its
                // activity skips it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null)
                            return;

                        FragDeezerLogin frag = new FragDeezerLogin();
                        FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, frag, false);

                        // Tabs are refreshed after the switch to the login page so they reflect
                        // the logged-out account.
                        if (getActivity() instanceof MusicContentPagersActivity) {
                            MusicContentPagersActivity activity = (MusicContentPagersActivity)getActivity();
                            activity.refreshTabs();
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                // Failure clears the flag, hides loading and shows a toast; the user stays on this
                // page.
                GridDimens.logoutInProgress = false;
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString(WAApplication.appInstance, 0,
                        "deezer_Log_out_failed"));
            }
        });
    }

    /**
     * Dismisses any showing confirm or notice dialog first so only this notice is visible. It
     * cannot be cancelled by back or outside touch and has only a confirm button, so the user must
     * confirm. Confirm refreshes tabs before opening the login page, the reverse of doLogout's
     * order.
     */
    private void showLoggedOutDialog()
    {
        if (logoutConfirmDialog != null && logoutConfirmDialog.isShowing()) {
            logoutConfirmDialog.dismiss();
            logoutConfirmDialog = null;
        }
        if (logoutNoticeDialog != null && logoutNoticeDialog.isShowing()) {
            logoutNoticeDialog.dismiss();
            logoutNoticeDialog = null;
        }

        logoutNoticeDialog = new AlertDialog2(getActivity(), R.style.CustomDialog);
        logoutNoticeDialog.show();
        logoutNoticeDialog.setTitleText(null);
        logoutNoticeDialog.setMessage(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Deezer_account_has_logout"));
        logoutNoticeDialog.setConfirmText(SkinResources.getString(WAApplication.appInstance, 0, "deezer_I_got_it"), ThemeColors.textColorPrimary);
        logoutNoticeDialog.setCancelVisible(false);
        logoutNoticeDialog.setCanceledOnTouchOutside(false);
        logoutNoticeDialog.setCancelable(false);
        logoutNoticeDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutNoticeDialog.dismiss();
                if (getActivity() == null)
                    return;
                if (getActivity() instanceof MusicContentPagersActivity) {
                    MusicContentPagersActivity activity = (MusicContentPagersActivity)getActivity();
                    activity.refreshTabs();
                }
                FragDeezerLogin frag = new FragDeezerLogin();
                FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, frag, false);
            }
        });

        logoutNoticeDialog.show();
    }

    /**
     * Replaces any showing confirm dialog with a new one. Confirm dismisses it and calls doLogout;
     * cancel only dismisses.
     */
    private void showLogoutConfirm()
    {
        if (logoutConfirmDialog != null && logoutConfirmDialog.isShowing()) {
            logoutConfirmDialog.dismiss();
            logoutConfirmDialog = null;
        }

        logoutConfirmDialog = new AlertDialog2(getActivity(), R.style.CustomDialog);
        logoutConfirmDialog.show();
        logoutConfirmDialog.setTitleText(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Logout"));
        logoutConfirmDialog.setMessage(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Would_you_like_to_log_out_"));
        logoutConfirmDialog.setCancelText(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Cancel"), ThemeColors.textColorPrimary);
        logoutConfirmDialog.setConfirmText(SkinResources.getString(WAApplication.appInstance, 0, "deezer_Logout"), ThemeColors.textColorPrimary);
        logoutConfirmDialog.setCancelVisible(true);
        logoutConfirmDialog.setCanceledOnTouchOutside(false);
        logoutConfirmDialog.setOnButtonClickListener(new AlertDialog2.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                logoutConfirmDialog.dismiss();
                doLogout();
            }

            @Override
            public void onCancel() {
                logoutConfirmDialog.dismiss();
            }
        });
    }

    /**
     * A null entry or one with no items hides loading only when waitMore is false. For example, an
     * empty value returned at once from fetchEntry keeps the indicator up, while an empty result
     * from mainCallback hides it. A non-empty list fills the adapter and starts the sub-fetches.
     */
    private void applyMainEntry(DeezerEntry e, boolean waitMore) {
        if (e == null || e.content == null
        || e.content.items == null || e.content.items.size() == 0) {
            if (!waitMore)
                WAApplication.appInstance.showLoading(getActivity(), false, null);

            return;
        }

        List<DeezerEntry> body = e.content.items;
        adapter.setItems(filterMainItems(body));

        // Overwritten on every applied main list, and set to null if the list has no "search"
        // entry.
        FragDeezerSearch.searchConfig = findEntry(body, "search");
        setFlowEntry(findEntry(body, "flow"));
        loadCharts(findEntry(body, "charts"));
        loadRecommendations(findEntry(body, "listen"));
        loadMixes(findEntry(body, "programs"));

        WAApplication.appInstance.showLoading(getActivity(), false, null);
    }

    /**
     * Returns the first non-null entry whose lowercased type contains typeName, or null if none
     * matches or the list is null or empty. Each non-null entry must have a non-null type.
     */
    private DeezerEntry findEntry(List<DeezerEntry> list, String typeName) {
        if (list == null || list.size() == 0)
            return null;

        for (int i = 0; i < list.size(); ++i) {
            DeezerEntry e = list.get(i);
            if (e == null)
                continue;

            String t = e.type.toLowerCase();
            if (t.contains(typeName)) {
                return e;
            }
        }

        return null;
    }

    /**
     * Keeps, in their original order, only entries whose type contains one of the seven menu
     * keywords. "search" entries are therefore left out of the visible list and captured
     * separately. A null or empty input gives null, which the adapter shows as zero rows.
     */
    private List<DeezerEntry> filterMainItems(List<DeezerEntry> list) {
        if (list == null || list.size() == 0)
            return null;


        List<DeezerEntry> filtered = new ArrayList<DeezerEntry>();
        for (int i = 0; i < list.size(); ++i) {
            DeezerEntry e = list.get(i);
            if (e == null)
                continue;
            String t = e.type.toLowerCase();
            if (t.contains("flow") ||
                t.contains("charts") ||
                t.contains("listen") ||
                t.contains("programs") ||
                t.contains("genres") ||
                t.contains("library") ||
                t.contains("logout")) {
                filtered.add(e);
            }
        }

        return filtered;
    }

    /**
     * An entry with the same url as the stored one is ignored, so the existing object is kept.
     */
    private void setFlowEntry(DeezerEntry e) {
        if (e == null)
            return;

        if (flowEntry != null) {
            if (flowEntry.url.equals(e.url))
                return;
        }

        flowEntry = e;
    }

    /**
     * Skips the refetch when the stored entry already has this url. A second applied main list
     * with the same charts url therefore starts no new request.
     */
    private void loadCharts(DeezerEntry e) {
        if (e == null)
            return;

        if (chartsEntry != null) {
            if (chartsEntry.url.equals(e.url))
                return;
        }

        chartsEntry = e;

        String url = e.url;
        // The callback is created once and its url is updated to the latest one. Its retries go
        // to that url.
        if (chartsCallback == null)
            chartsCallback = new ChartsCallback(url);
        else
            chartsCallback.url = url;

        // If fetchEntry returns null, chartsEntry becomes null, and the next applied main list
        // will fetch charts again even with the same url.
        chartsEntry = DeezerApi.fetchEntry(url, chartsCallback);
    }

    /**
     * Same flow as loadCharts: same url skips, otherwise the stub is stored, the callback url is
     * updated and the fetch result replaces the stub.
     */
    private void loadRecommendations(DeezerEntry e) {
        if (e == null)
            return;
        if (recommendationsEntry != null) {
            if (recommendationsEntry.url.equals(e.url))
                return;
        }

        recommendationsEntry = e;
        String url = e.url;
        if (recommendationsCallback == null)
            recommendationsCallback = new RecommendationsCallback(url);
        else
            recommendationsCallback.url = url;

        recommendationsEntry = DeezerApi.fetchEntry(url, recommendationsCallback);
    }

    /**
     * Same flow as loadCharts, for the "programs" entry.
     */
    private void loadMixes(DeezerEntry e) {
        if (e == null)
            return;

        if (mixesEntry != null) {
            if (mixesEntry.url.equals(e.url))
                return;
        }
        mixesEntry = e;
        String url = e.url;
        if (mixesCallback == null)
            mixesCallback = new MixesCallback(url);
        else
            mixesCallback.url = url;

        mixesEntry = DeezerApi.fetchEntry(url, mixesCallback);
    }

    class MainDataCallback implements DeezerApi.ResultCallback<DeezerEntry> {

        private int retryCount = 0;

        MainDataCallback() {

        }

        /**
         * A null result is dropped without resetting retries or hiding loading.
         */
        @Override
        public void onSuccess(DeezerEntry e) {
            if (e == null)
                return;

            retryCount = 0;
            // waitMore is false here, so an empty main list also hides the loading indicator.
            applyMainEntry(e, false);
        }

        @Override
        public void onError(Throwable e) {
            // Retries happen after the first failure: 3 retries, so 4 attempts in all. retryCount
            // is reset on a non-null success or on giving up, when loginAndRun(null) takes over.
            if (++retryCount <= 3) {
                // Retries reuse this instance so retryCount keeps counting. Failures 1 to 3
                // refetch, and the 4th gives up.
                DeezerApi.fetchEntry(userInfo.list_url, this);
            } else {
                retryCount = 0;
                AppLogger.log("APP-UI", "Deezer 主界面获取MainEntry失败超过3次");
                // Only the main callback hides loading on giving up, because the sub-fetches never
                // showed it.
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                loginAndRun(null);
            }
        }
    }

    /**
     * url is package-visible because loadCharts updates it in place when the charts url changes,
     * so later retries follow the latest url.
     */
    class ChartsCallback implements DeezerApi.ResultCallback<DeezerEntry> {

        private int retryCount = 0;
        String url;

        ChartsCallback(String url) {
            this.url = url;
        }

        @Override
        public void onSuccess(DeezerEntry e) {
            if (e == null)
                return;

            retryCount = 0;
            // Only stores the loaded entry. The adapter is not refreshed because charts content is
            // used only when its row is clicked.
            chartsEntry = e;
        }

        @Override
        public void onError(Throwable e) {
            if(++retryCount <= 3) {
                DeezerApi.fetchEntry(url, this);
            } else {
                retryCount = 0;
                AppLogger.log("APP-UI", "Deezer 主界面获取ChartsEntry失败超过3次");
                loginAndRun(null);
            }
        }

    }

    class RecommendationsCallback implements DeezerApi.ResultCallback<DeezerEntry> {

        private int retryCount = 0;
        String url;

        RecommendationsCallback(String url) {
            this.url = url;
        }

        @Override
        public void onSuccess(DeezerEntry e) {
            if (e == null)
                return;

            retryCount = 0;
            // Replaces the stub so the recommendations page gets the loaded content on click.
            recommendationsEntry = e;
        }

        @Override
        public void onError(Throwable e) {
            if (++retryCount <= 3) {
                DeezerApi.fetchEntry(url, this);
            } else {
                retryCount = 0;
                AppLogger.log("APP-UI", "Deezer 主界面获取RecommendationsEntry失败超过3次");
                loginAndRun(null);
            }
        }
    }

    class MixesCallback implements DeezerApi.ResultCallback<DeezerEntry> {

        private int retryCount = 0;
        String url;

        MixesCallback(String url) {
            this.url = url;
        }

        @Override
        public void onSuccess(DeezerEntry e) {
            if (e == null)
                return;

            retryCount = 0;
            // Replaces the stub so the mixes page gets the loaded content on click.
            mixesEntry = e;
        }

        @Override
        public void onError(Throwable e) {
            if (++retryCount <= 3) {
                DeezerApi.fetchEntry(url, this);
            } else {
                retryCount = 0;
                AppLogger.log("APP-UI", "Deezer 主界面获取MixesEntry失败超过3次");
                loginAndRun(null);
            }
        }
    }

    /*
     * Adapter
     */
    class ViewHolder {
        /**
         * Header rows fill all four views; menu rows fill only titleLabel, which is why getView
         * null-checks each view.
         */
        public ImageView image;
        public ImageButton playButton;
        public TextView titleLabel, headerLabel;
    }

    public class MainAdapter extends AdapterCallbacks {
        LayoutInflater inflater;
        /**
         * loadImage is called only when this is non-empty.
         */
        private String imageUrl = "";
        private List<DeezerEntry> items;

        public MainAdapter() {
            inflater = LayoutInflater.from(WAApplication.appInstance);
        }

        public void setItems(List<DeezerEntry> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so getItem and getView are not reached with null
            // items.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Returns 0 for the flow header row and 1 for every other row, including when the list
            // is null or empty.
            if (items == null || items.size() == 0)
                return 1;

            DeezerEntry e = items.get(position);
            String t = e.type.toLowerCase();
            if (t.contains("flow"))
                return 0;

            return 1;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                if (getItemViewType(position) == 0) {
                    convertView = inflater.inflate(R.layout.deezer_main_header,
                            null);
                    holder = new ViewHolder();
                    holder.image = (ImageView) convertView
                            .findViewById(R.id.vimg);
                    // The header row is sized as a square of imageSize on both sides.
                    convertView.setLayoutParams(new AbsListView.LayoutParams(WAApplication.appInstance.imageSize,
                            WAApplication.appInstance.imageSize));
                    holder.playButton = (ImageButton) convertView
                            .findViewById(R.id.vplay);
                    holder.titleLabel = (TextView) convertView
                            .findViewById(R.id.flow);
                    holder.headerLabel = (TextView) convertView
                            .findViewById(R.id.tv_header_lablel1);
                    convertView.setTag(holder);
                } else {
                    convertView = inflater.inflate(R.layout.rhapsody_menu_item1,
                            null);
                    holder = new ViewHolder();
                    holder.titleLabel = (TextView) convertView
                            .findViewById(R.id.tv_name);
                    convertView.setTag(holder);
                }

            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            final DeezerEntry entry = items.get(position);
            if (getItemViewType(position) == 0) {
                if (holder.titleLabel != null) {
                    // Header rows show the title in uppercase; menu rows show it unchanged.
                    holder.titleLabel.setText(entry.title.toUpperCase());
                }

                if (holder.playButton != null) {
                    holder.playButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Builds the play source from the flow entry's url. isLogin is 1 only
                            // when stored user info exists and its msg is "Auto_Define"; otherwise
                            // it is 0, including when there is no user info.
                            SourceItemBase sourceItem = new SourceItemBase();
                            sourceItem.Name = "Deezer flow";
                            sourceItem.Source = "Deezer";
                            sourceItem.SearchUrl = entry.url;
                            if (DeezerAccountManager.getInstance().getUserInfo() != null) {
                                sourceItem.userID = DeezerAccountManager.getInstance().getUserInfo().user_name;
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

                            // In alarm mode, LastPlayIndex is the 1-based row position, so row 0
                            // gives "1", and the activity must be an AlarmMusicSelectActivity for
                            // the cast. Otherwise playback starts at index 0 with one empty
                            // AlbumInfo, and the play view is shown.
                            if (alarmMode) {
                                sourceItem.LastPlayIndex = "" + (position + 1);
                                AlarmMusicHelper.selectMusic((AlarmMusicSelectActivity) getActivity(), sourceItem,
                                        Arrays.asList(new AlbumInfo[]{new AlbumInfo()}));
                            } else {
                                PlayService.play(sourceItem, Arrays.asList(new AlbumInfo[]{new AlbumInfo()}), 0);
                                showPlayView(true);
                            }
                        }
                    });

                }

                if (holder.headerLabel != null) {
                    holder.headerLabel.setText(SkinResources.getString("deezer_A_mix_based_on_your_favorites"));
                    holder.headerLabel.setTextColor(ThemeColors.titleColor);
                }

                if (holder.image != null) {
                    if (!imageUrl.isEmpty()) {
                        loadImage(holder.image, imageUrl);
                    }

                }
            } else {
                if (holder.titleLabel != null) {
                    holder.titleLabel.setText(entry.title);
                    holder.titleLabel.setTextColor(ThemeColors.titleColor);
                }

                // Only menu rows get a row click. It passes the position and the whole filtered
                // list to the listener set in bindListeners, so a header row can be played but not
                // opened.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null)
                            itemClickListener.onItemClick(position, items);
                    }
                });
            }

            return convertView;
        }
    }
}
