/*
 * Shows one level of the TuneIn directory in a pull-to-refresh list and lets the user drill down,
 * play a station or save it as a preset. Each drill-down pushes a new instance of this same
 * fragment into the vfrag container and then hides the current one. In "show sections" mode the
 * new instance shows the child list it was handed; otherwise refreshPage fetches itemUrl through
 * TuneInApi.browse, and browseCallback fills the adapter on the handler's thread. The setters must
 * be called before the fragment is added, because refreshPage reads mode, sections, itemText and
 * itemUrl. Playing goes through getAlbumInfo, then either PlayService or, in alarm mode, the alarm
 * picker activity.
 */
package com.galsaza.view.pagesmsccontent.radiotune;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.f0.TuneInApi;
import com.galsaza.action.skin.SkinChangeMessage;
import com.galsaza.action.tune.model.TuneBrowseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tunein.TuneInItem;
import com.galsaza.service.PlayService;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.c.a.a.n;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragTabRadioTuneLinks extends FragTabTuneInBase {
    PTRListView listView;
    TuneBrowseAdapter adapter;

    Button backButton;

    Button moreButton;
    TextView titleView;

    /**
     * 如果是片库 ，显示 sections的key: mode==”show sections”; if (mode ==”show sections”), sections 保存section list
     * 如果是向下一个目录 ，显示链接items 的key：“show links”；
     */
    private String mode = "show links";
    private String itemText;
    private String itemUrl;
    /**
     * Child list shown in "show sections" mode; it stays null unless setSections is called before
     * the page starts.
     */
    private List<TuneInItem> sections = null;

    private TuneInItem selectedItem = null;

    /**
     * Set in onCreate, so a refreshPage call that arrives before the fragment is created returns
     * without touching views or itemText.
     */
    private boolean started = false;

    /**
     * Bound to the looper of the thread that constructs the fragment; browse results are posted
     * through it so that adapter and empty-view changes run on that thread.
     */
    Handler handler = new Handler();


    @Override
    protected int getLayoutResId() {
        return R.layout.frag_menu_netradio;
    }

    @Override
    public void initViews() {
        {
            WAApplication app = WAApplication.appInstance;
            Resources r = app.getResources();
            View headerView = rootView.findViewById(R.id.vheader);

            listView = (PTRListView) rootView.findViewById(R.id.vlist);

            titleView = (TextView) rootView.findViewById(R.id.vtitle);

            backButton = (Button) rootView.findViewById(R.id.vback);

            moreButton = (Button) rootView.findViewById(R.id.vmore);

            adapter = new TuneBrowseAdapter(getActivity());
            adapter.setAlarmMode(this.alarmMode);
            listView.setAdapter(adapter);

            titleView.setText(SkinResources.getString("content_TuneIn"));
            moreButton.setVisibility(View.VISIBLE);

            initPageView(rootView);
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            listView.setJustScrolling(true);

            setEmptyText(rootView, SkinResources.getString("tunein_Nothing"));
            // The empty view stays hidden until a browse result comes back empty or fails.
            showEmptyView(false);
        }
    }

    @Override
    public void bindListeners() {
        {
            moreButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    FragTabRadioTunePageSearchMain frag = new FragTabRadioTunePageSearchMain();
                    FragmentNavigator.addFragment(getActivity(),
                            R.id.vfrag,
                            frag,
                            true);
                    FragmentNavigator.hideFragment(getActivity(), FragTabRadioTuneLinks.this);
                }
            });

            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    FragmentNavigator.goBack(getActivity());
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // List positions run one ahead of adapter indexes, so position 1 maps to item
                    // 0.
                    TuneInItem item = adapter.getItems().get(position - 1);
                    String type = item.type;
                    // Dispatch by type: null, or any type other than "link" and "audio", opens the
                    // item's children as sections; "link" browses its url in a new page; "audio"
                    // plays it. For example, an item of type "category" shows its children without
                    // a network call.
                    if (type == null) {
                        openSections(item);

                    } else {
                        if (type.equals("link")) {
                            openLinks(item);
                        } else {
                            if (item.type.equals("audio")) {
                                playItem(item);
                            } else {
                                openSections(item);
                            }
                        }
                    }
                }

            });


            adapter.setOnItemSelectListener(new TuneBrowseAdapter.OnItemSelectListener() {

                @Override
                public void onItemSelected(int position, List<TuneInItem> list) {
                    // The chosen item is kept in a field; playSelectedItem captures it before the
                    // album info request, so a later click does not change what gets preset.
                    selectedItem = list.get(position);
                    playSelectedItem();
                }
            });


        }
    }


    private void playSelectedItem() {
        final TuneInItem item = selectedItem;
        TuneInApi.getAlbumInfo(item, new TuneInApi.AlbumInfoCallback() {

            @Override
            public void onSuccess(String url, AlbumInfo info) {
                // The album info request finishes asynchronously; if the fragment has been
                // detached by then, nothing is saved.
                if (getActivity() == null) {
                    return;
                }
                // Metadata starts from the list item. Its labels are then overwritten with fixed
                // TuneIn values, and its play URI is taken from the resolved response.
                AlbumInfo albumInfo = TuneInApi.toAlbumInfo(item);
                albumInfo.creator = "TuneIn";
                albumInfo.artist = "TuneIn";
                albumInfo.album = "TuneIn";
                albumInfo.playUri = info.playUri;
                albumInfo.sourceType = "TuneIn";

                String metaDataStr = org.teleal.cling.c.a.a.z.d_2.a(albumInfo, true);

                PresetModeItem preset = new PresetModeItem();
                preset.activity = getActivity();
                preset.parent = rootView;

                // A preset carries no search context, so ids, pages and the album list are zeroed
                // or empty, while the cover and play URL come from the resolved info.
                preset.search_id = 0;
                preset.searchUrl = "";
                preset.title = item.title;
                preset.search_page = 0;
                preset.page_count = 0;
                preset.strImgUrl = info.albumArtURI;
                preset.albumlist = null;
                preset.queueName = org.teleal.cling.c.a.a.z.e.b(item.title);
                preset.sourceType = "TuneIn";
                preset.Url = n.a.b(info.playUri);
                preset.Metadata = metaDataStr;
                preset.isRadio = true;

                savePreset(preset);

            }

            @Override
            public void onFailure(Throwable error) {
                if (getActivity() == null) {
                    return;
                }
                // Clears any loading indicator before reporting that the preset failed.
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("preset_Fail"));
            }

        });
    }

    @Override
    public void refreshPage() {
        if (!started)
            return;
        // itemText must be non-null here because shortenTitle dereferences it; it comes from
        // setItemText or from the saved state.
        titleView.setText(shortenTitle(itemText).toUpperCase());

        // Sections mode shows the list handed over by the parent without a request. If sections is
        // null, the adapter keeps whatever it already holds.
        if (mode.equals("show sections")) {
            if (sections != null) {
                adapter.setItems(sections);
            }
        } else {
            // Content stays not ready until browseCallback.onSuccess sets it back; the failure
            // branch only shows the empty view with the fail text.
            setContentReady(false);
            TuneInApi.browse(itemUrl, browseCallback);
        }

        onContentLoaded();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        started = true;
        // Only the text and url are restored. Mode and sections keep their field defaults, so a
        // recreated page browses itemUrl.
        if (savedInstanceState != null) {
            itemText = savedInstanceState.getString("itemtext");
            itemUrl = savedInstanceState.getString("itemurl");
        }

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("itemtext", itemText);
        outState.putString("itemurl", itemUrl);

    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                // The adapter's list is re-set only after two posts to the handler, so it runs
                // after the hide message and after anything queued while the first runnable ran.
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        Runnable run = new Runnable() {

                            @Override
                            public void run() {
                                if (listView != null && adapter != null) {
                                    adapter.setItems(adapter.getItems());
                                }
                            }
                        };
                        handler.post(run);
                    }

                };

                handler.post(runnable);
            }
        } else if (data instanceof SkinChangeMessage) {
            onSkinChanged();
        }
    }

    private void onContentLoaded() {

    }

    /**
     * Shared by every browse request from refreshPage. Each branch only checks fields on the
     * calling thread and posts its view work to the handler.
     */
    final TuneInApi.BrowseCallback browseCallback = new TuneInApi.BrowseCallback() {

        @Override
        public void onSuccess(String url, final TuneInItem result) {
            if (handler == null)
                return;
            if (adapter == null)
                return;
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    // Copies the children so the adapter holds its own list rather than result's;
                    // an empty copy shows the Nothing text.
                    List<TuneInItem> items = new ArrayList<TuneInItem>();
                    items.addAll(result.children);
                    if (items.size() > 0) {
                        showEmptyView(false);
                    } else {
                        setEmptyText(rootView, SkinResources.getString("tunein_Nothing"));
                        showEmptyView(true);
                    }
                    adapter.setItems(items);
                    setContentReady(true);
                }

            };
            handler.post(runnable);
        }

        @Override
        public void onFailure(Throwable error) {

            if (handler == null)
                return;
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    // On failure the adapter keeps its previous items, and content stays marked
                    // not ready.
                    setEmptyText(rootView, SkinResources.getString("tunein_Fail"));
                    showEmptyView(true);
                }
            };
            handler.post(runnable);
        }

    };

    /**
     * Equal char and default-charset byte counts mean every character took one byte. Such titles
     * over 15 chars are cut to 10 plus "...", e.g. a 20-letter title becomes its first 10 letters
     * and "...". Otherwise only a title with more bytes than chars and over 5 chars is cut to 5.
     * s must be non-null.
     */
    private String shortenTitle(String s) {
        if (s.length() == s.getBytes().length) {
            if (s.length() > 15) {
                s = s.substring(0, 10) + "...";
            }
        } else {
            if (s.getBytes().length > s.length() && s.length() > 5) {
                s = s.substring(0, 5) + "...";
            }
        }

        return s;
    }

    public void setItemUrl(String u) {
        itemUrl = u;
    }

    public void setItemText(String t) {
        itemText = t;
    }

    public void setMode(String m) {
        mode = m;
    }

    /**
     * The children are copied into a new list for the next page, which shows them in sections mode
     * with no request. When the url is null or empty, the title is used as the url; for example,
     * an item titled Music with a null url gets itemUrl Music.
     */
    private void openSections(TuneInItem item) {
        String itemUrl = item.url;
        if (itemUrl == null || itemUrl.length() == 0) {
            itemUrl = item.title;
        }

        FragTabRadioTuneLinks frag = new FragTabRadioTuneLinks();
        frag.setMode("show sections");

        List<TuneInItem> s = new ArrayList<TuneInItem>();
        s.addAll(item.children);
        frag.setSections(s);
        frag.setItemText(item.title);
        frag.setItemUrl(itemUrl);

        FragmentNavigator.addFragment(getActivity(),
                R.id.vfrag,
                frag,
                true);
        FragmentNavigator.hideFragment(getActivity(), FragTabRadioTuneLinks.this);

    }

    /**
     * The next page keeps the default links mode, so its refreshPage browses item.url.
     */
    private void openLinks(TuneInItem item) {
        FragTabRadioTuneLinks frag = new FragTabRadioTuneLinks();
        frag.setItemText(item.title);
        frag.setItemUrl(item.url);

        FragmentNavigator.addFragment(getActivity(),
                R.id.vfrag,
                frag,
                true);
        FragmentNavigator.hideFragment(getActivity(), FragTabRadioTuneLinks.this);
    }


    public void setSections(List<TuneInItem> s) {
        sections = s;
    }

    /**
     * Resolves the item's stream through getAlbumInfo, then builds a one-entry album list and a
     * radio source item whose SearchUrl is the resolved playUri.
     */
    private void playItem(TuneInItem item) {
        TuneInApi.getAlbumInfo(item, new TuneInApi.AlbumInfoCallback() {

            @Override
            public void onSuccess(String url, AlbumInfo info) {

                List<AlbumInfo> albumlist = new ArrayList<AlbumInfo>();
                info.sourceType = "TuneIn";

                // A blank artist is replaced by TuneIn for both artist and creator; a non-blank
                // artist is kept together with its creator.
                if (info.artist.trim().length() == 0) {
                    info.artist = "TuneIn";
                    info.creator = "TuneIn";
                }

                albumlist.add(info);

                SourceItemBase item = new SourceItemBase();
                item.Name = info.title;
                item.Source = "TuneIn";
                item.SearchUrl = info.playUri;
                item.isRadio = true;

                if (alarmMode) {
                    addToAlarm(item, albumlist);
                } else {
                    // Playback starts at index 0 of the one-entry list, then the play state is
                    // refreshed and the player view is shown.
                    PlayService.play(item, albumlist, 0, new Object[0]);
                    refreshPlayState();
                    showPlayView();
                }

            }

            @Override
            public void onFailure(Throwable error) {
                if (getActivity() == null) {
                    return;
                }
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("tunein_Fail"));
            }
        });
    }

    /**
     * playitem may be null, which gives an alarm item with only the source and the list. In alarm
     * mode the host must be an AlarmMusicSelectActivity, because getActivity() is cast to it
     * unchecked; with no activity, nothing is selected.
     */
    private void addToAlarm(SourceItemBase playitem, List<AlbumInfo> itemlist) {
        AlarmContextItem item = new AlarmContextItem("TuneIn", itemlist);

        if (playitem != null) {
            item.setName(playitem.Name);
            item.setSearchUrl(playitem.SearchUrl);
        }

        if (getActivity() != null) {
            AlarmMusicSelectActivity parent = ((AlarmMusicSelectActivity) getActivity());
            parent.selectAlarmItem(item);
        }
    }

    @Override
    public void onSkinChanged() {

    }
}
