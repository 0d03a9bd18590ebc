/*
 * Lists Douban FM channels grouped by group name and shows the signed-in user. onActivityCreated
 * shows a loading indicator, arms a 25-second fallback that hides it, and starts
 * DoubanSourceLoader with loginListener. On success the fallback is cancelled; if currentSource
 * reports a login, the user's name and icon are shown, the channels are grouped into the adapter
 * and the account is saved. Tapping a channel plays it, or in alarm mode hands it to the
 * AlarmMusicSelectActivity host. Tapping a source plays it as a radio preset, and the sign-in row
 * opens FragTabDoubanLogin.
 */
package com.galsaza.view.pagesmsccontent.radiodouban;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.action.douban.DoubanGroupAdapter;
import com.galsaza.action.douban.DoubanLoginHelper;
import com.galsaza.action.douban.DoubanSourceLoader;
import com.galsaza.app.WAApplication;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlayService;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.b_2;

public class FragTabDoubanAppChls extends FragTabDoubanBase {
    ListView listView;
    Button backButton, moreButton;
    TextView titleView = null;
    View rootView;
    DoubanGroupAdapter groupAdapter;
    String stationId;
    /**
     * Must be set through setCurrentSource before the load succeeds, since the success callback
     * reads its login state, name, icon and credentials.
     */
    SourceItemDouban currentSource = null;
    private LinearLayout signInLayout = null;
    private ImageView userIcon = null;
    private TextView currentUserView = null;
    /**
     * Bound to the looper of the thread that creates the fragment. UI work from the load callback
     * and from refresh requests is posted through it, and removeCallbacksAndMessages(null) on it
     * cancels the 25-second fallback.
     */
    Handler handler = new Handler();
    String sourceName = "";
    String picUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WAApplication.appInstance.getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_menu_douban, null);
        initViews();
        setListeners();
        // applyTextColors must run after initViews, which assigns currentUserView.
        applyTextColors();
        return rootView;
    }

    @Override
    public void applyTextColors() {
        currentUserView.setTextColor(ThemeColors.titleColor);
    }

    @Override
    public void initViews() {
        signInLayout = (LinearLayout) rootView.findViewById(R.id.vlayoutSignIn);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        userIcon = (ImageView) rootView.findViewById(R.id.vUserIcon);
        currentUserView = (TextView) rootView.findViewById(R.id.vtv_curr_user);
        listView = (ListView) rootView.findViewById(R.id.vlist);
        moreButton.setVisibility(View.INVISIBLE);
        initPageView(rootView);
        // The not-logged-in text is the default; only the load callback replaces it, when
        // currentSource reports a login.
        currentUserView.setText(SkinResources.getString("douban_Not_logged_in"));
        titleView.setText(SkinResources.getString("douban_Douban_FM"));
        signInLayout.setVisibility(View.VISIBLE);
        groupAdapter = new DoubanGroupAdapter(getActivity());
        groupAdapter.setAlarmMode(isAlarmMode);
        listView.setAdapter(groupAdapter);
    }

    @Override
    public void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBack();

            }
        });

        signInLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // In alarm mode the host must be an AlarmMusicSelectActivity for the cast to
                // succeed, and the login page replaces the container content. Otherwise the play
                // control container is cleared and the login page is added.
                if (isAlarmMode) {
                    AlarmMusicSelectActivity activity = (AlarmMusicSelectActivity) getActivity();
                    activity.showFragmentContainer();
                    FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, new FragTabDoubanLogin(), false);
                } else {
                    FragMenuContentCT.clearPlayControlContainer(getActivity());
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, new FragTabDoubanLogin(), false);
                }


            }
        });

        groupAdapter.setOnChildClickListener(
                (groupPosition, childPosition, groupsource) -> {
                    if (isAlarmMode) {
                        // groupsource holds the b_2 groups, and each group's list a is indexed by
                        // childPosition; groupSources only puts SourceItemDouban entries there, so
                        // the cast holds.
                        SourceItemDouban item = (SourceItemDouban) groupsource.get(groupPosition).a.get(childPosition);
                        chooseAlarmSource(item);
                    } else {
                        // The name is trimmed so surrounding spaces do not become part of the
                        // queue name.
                        PlayService.playQueue(groupsource.get(groupPosition).a.get(childPosition).Name.trim(), 0);
                        onItemPlayed();
                    }
                }
        );
        groupAdapter.setOnSourceClickListener(item -> {
            stationId = item.StationID;
            playStation(item);
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("douban_Loading____"));
        // hide the loading dialog if loading takes too long
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        }, 25000);
        // loginListener is a final field initialised with the fragment, so it already exists here;
        // sourceType is inherited from the base class.
        DoubanSourceLoader doubanSourceLoader = new DoubanSourceLoader();
        doubanSourceLoader.load(sourceType, loginListener);
    }

    final DoubanSourceLoader.LoadListener loginListener = new DoubanSourceLoader.LoadListener() {
        @Override
        public void onSuccess(String url, b_2 groupList) {
            // The indicator is hidden first. Removing all handler callbacks then cancels the
            // 25-second fallback before the UI work is posted.
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            if (handler == null) return;
            handler.removeCallbacksAndMessages(null);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // currentSource alone decides what is shown: without a login only the
                    // not-logged-in text is set, and groupList is not applied.
                    if (currentSource.isLoginOK()) {
                        currentUserView.setText(currentSource.Name);
                        String path = currentSource.Icon;
                        // The icon is requested at the width_80 size on both sides, with the
                        // empty-user drawable as placeholder and error image and the source image
                        // cached on disk.
                        int size = WAApplication.appInstance.getResources().getDimensionPixelSize(R.dimen.width_80);
                        ImageLoadConfig.OverrideSize overSize = new ImageLoadConfig.OverrideSize(size, size);
                        ImageLoadConfig imgConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                                .setSkipMemoryCache(false).setAsBitmap(true)
                                .setPlaceHolderResId(R.drawable.icon_empty_user)
                                .setErrorResId(R.drawable.icon_empty_user)
                                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                                .setSize(overSize)
                                .build();
                        GlideMgtUtil.loadStringRes(getContext(), userIcon, path, imgConfig, null);

                        // The grouped channels replace the adapter's groups, and the adapter is
                        // reattached and refreshed so the list rebuilds. Only then is the account
                        // saved through DoubanLoginHelper.
                        groupAdapter.setGroups(groupSources(groupList));
                        listView.setAdapter(groupAdapter);
                        groupAdapter.refresh();
                        DoubanLoginHelper.saveAccount(currentSource.Login_username, currentSource.Login_password);
                    } else {
                        currentUserView.setText(SkinResources.getString("douban_Not_logged_in"));
                    }
                }
            });
        }

        @Override
        public void onError(Throwable e) {
            // On error the indicator is hidden and the pending fallback is cancelled; the user
            // text keeps its not-logged-in default.
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            if (handler != null) handler.removeCallbacksAndMessages(null);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            MessageMenuObject info = (MessageMenuObject) data;

            // A fragment-hide message triggers a refresh on the handler's thread. refreshGroupList
            // posts once more, so the refresh runs two messages later.
            if (info.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshGroupList();
                    }
                });
            }

        }
    }

    public void refreshGroupList() {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // groupAdapter stays null until initViews runs, so a refresh requested earlier
                // does nothing.
                if (groupAdapter == null) {
                    return;
                }
                groupAdapter.refresh();
            }
        });
    }

    private void chooseAlarmSource(SourceItemDouban item) {
        // The alarm entry is tagged "Douban" and carries only the channel name.
        AlarmContextItem alarmitem = new AlarmContextItem("Douban", null);
        alarmitem.setName(item.Name);
        AlarmMusicSelectActivity activity = (AlarmMusicSelectActivity) getActivity();
        activity.selectAlarmItem(alarmitem);
    }

    private void playStation(SourceItemDouban item) {
        sourceName = item.Name;
        picUrl = item.PicUrl;
        // The preset is marked as a Douban radio item with no URL, metadata, album list or paging;
        // the source name serves as both title and queue name.
        PresetModeItem modeItem = new PresetModeItem();
        modeItem.activity = getActivity();
        modeItem.parent = rootView;
        modeItem.search_id = 0;
        modeItem.searchUrl = "";
        modeItem.title = sourceName;
        modeItem.search_page = 0;
        modeItem.page_count = 0;
        modeItem.strImgUrl = picUrl;
        modeItem.albumlist = null;
        modeItem.queueName = sourceName;
        modeItem.sourceType = "Douban";
        modeItem.Url = "";
        modeItem.Metadata = "";
        modeItem.isRadio = true;
        playPresetItem(modeItem);
    }

    public void setCurrentSource(SourceItemDouban currentSource) {
        this.currentSource = currentSource;
    }

    // groups the Douban sources by their group name
    private List<b_2> groupSources(b_2 sourceBase) {
        // A null input gives an empty list, and items whose Source is not "Douban" are skipped.
        // Each group is matched by the Group_name of its first item. If the inner loop ends
        // without a match, j equals lst.size() and a new group starts, so groups keep the order in
        // which their names first appear. Example: A(X), B(Y), C(X) gives [[A, C], [B]].
        List<b_2> lst = new ArrayList<>();
        if (sourceBase == null) {
            return lst;
        } else {
            for (int i = 0; i < sourceBase.a.size(); i++) {
                if (sourceBase.a.get(i).Source.equals("Douban")) {
                    SourceItemDouban item = (SourceItemDouban) sourceBase.a.get(i);
                    int j = 0;
                    for (j = 0; j < lst.size(); j++) {
                        if (lst.get(j).a.size() > 0) {

                            if (item.Group_name.equals(((SourceItemDouban) lst.get(j).a.get(0)).Group_name)) {
                                lst.get(j).a.add(item);
                                break;
                            }
                        }
                    }
                    if (j >= lst.size()) {
                        b_2 group = new b_2();
                        group.a.add(item);
                        lst.add(group);
                    }
                }
            }
        }
        return lst;
    }
}
