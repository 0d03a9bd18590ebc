/*
 * Shows a device's presets and lets the user play one or, when opened with the fromAlarm extra,
 * pick one as alarm content. onResume calls refreshDeviceStatus, which fetches the device property
 * and then calls loadPresets. PlayService reports to a StatusCallback, which retries through
 * RetryRunnable on failure and on success posts a DeliverListTask that calls showPresets on the
 * activity's handler. loadQueue separately finds the current queue name and source so the adapter
 * can mark the active item, and it runs again whenever MenuSlideManager reports a hidden fragment.
 * handler and retryCount are package-visible because StatusCallback reads and changes them.
 */
package com.galsaza.view.pagesdevcenter;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalsabex.SkinResources;
import com.zalsabex.SkinTextHelper;
import com.galsaza.R;
import com.galsaza.action.DeviceActions;
import com.galsaza.action.log.AppLogger;
import com.galsaza.adapter.PresetListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.albuminfo.AlbumInfoManager;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlayService;
import com.galsaza.service.PlayService.QueueBrowseCallback;
import com.galsaza.utils.HtmlTextDialogBuilder;
import com.galsaza.utils.HtmlTextDialogBuilder.SpanClickListener;
import com.galsaza.utils.ResponseParser;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dialog.QueueHelper;
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.galsaza.view.pagesmsccontent.spotify.FragSpotifyInAlarm;

import config.AppConfig;
import config.ThemeColors;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Pattern;

import org.teleal.cling.c.a.a.x.b_2;

public class DeviceMuzo2PresetContentActivity extends FragmentActivity implements Observer {
    private Button backButton = null;
    private Button moreButton;
    private TextView titleView = null;
    private RecyclerView listView = null;
    RelativeLayout contentLayout;
    View headerView;
    /**
     * Created with the activity and used for every posted or delayed task here; onDestroy and
     * StatusCallback clear all of its pending work at once.
     */
    Handler handler = new Handler();
    DeviceItem deviceItem = null;

    private PresetListAdapter adapter;
    private String listName;
    /**
     * Position taken from PresetListAdapter.playingPosition when a preset is tapped; -1 means
     * none. When the selection is restored it is applied before the shared savedPosition.
     */
    private int selectedIndex = -1;

    private boolean fromAlarm;
    /**
     * Counts loadPresets attempts since the last reset; onResume and a successful load set it to
     * 0, and StatusCallback stops retrying once a failure arrives with it at 8.
     */
    int retryCount = 0;

    TextView label1,label2,label3;

    /**
     * Tells the adapter which queue and source are active so it can restore the selection. For a
     * Spotify play medium or track source, the name comes from the album info subid and no request
     * is sent; otherwise the current queue is browsed and its response is parsed.
     */
    private void loadQueue()
    {
        if (deviceItem != null && deviceItem.devInfoExt != null) {
            if("SPOTIFY".equalsIgnoreCase(deviceItem.devInfoExt.getDlnaPlayMedium()) || "SPOTIFY".equalsIgnoreCase(deviceItem.devInfoExt.getDlnaTrackSource())){
                AlbumInfo albumInfo  = deviceItem.devInfoExt.getAlbumInfo();
                if(albumInfo != null) {
                    // Posted rather than run directly because onCreate calls loadQueue before
                    // initViews creates the adapter; the posted runnable runs only after onCreate
                    // returns.
                    handler.post(()->{
                        adapter.setQueueName(albumInfo.subid);
                        adapter.setSource("SPOTIFY");
                        if(selectedIndex != -1)
                            adapter.setSelectedPosition(selectedIndex);
                        adapter.setSelectedPosition(PresetListAdapter.savedPosition);
                    });
                }
                // Spotify playback returns here even when album info is null, so the queue is not
                // browsed in that case either.
                return;
            }
        }
        QueueBrowseCallback callback = new QueueBrowseCallback() {
            @Override
            public void onFailure(Throwable e) {
                e.printStackTrace();
                AppLogger.log("MUZO-UI", "queueName browseQueue onFailed  CurrentQueue, e: " + e.getMessage());
            }

            @Override
            public void onSuccess(String responeString) {
                if (StringUtils.isEmpty(responeString)) return;
                String listName = (String) ResponseParser.parseField(responeString, "ListName").get("ListName");
                Pattern pattern = Pattern.compile("_");
                // Only the text before the first underscore is kept as the queue name: a ListName
                // of abc_1 gives abc, and a name with no underscore is kept whole.
                String[] names = pattern.split(listName);
                DeviceMuzo2PresetContentActivity.this.listName = names[0];
                String source = (String) ResponseParser.parseField(responeString, "Source").get("Source");
                adapter.setSource(source);
                adapter.setQueueName(DeviceMuzo2PresetContentActivity.this.listName);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(selectedIndex != -1)
                            adapter.setSelectedPosition(selectedIndex);
                        adapter.setSelectedPosition(PresetListAdapter.savedPosition);
                    }
                });
            }
        };
        PlayService.browseQueue(deviceItem, "CurrentQueue", callback);
    }
    /**
     * Shows a loading indicator, fetches the device property, stores it in devStatus and then
     * loads the full preset list. A missing device or an empty IP only produces a failure toast.
     * The 10 second runnable hides the indicator if nothing else does; StatusCallback clears the
     * handler, which drops that runnable if it is still pending.
     */
    final void refreshDeviceStatus(){
        if(deviceItem == null || StringUtils.isEmpty(deviceItem.IP)) {
            WAApplication.appInstance.showToast(this, true, SkinResources.getString("content_Fail"));
            return;
        }
        WAApplication.appInstance.showLoading(this, true, SkinResources.getString("devicelist_Please_wait"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(DeviceMuzo2PresetContentActivity.this, false, null);
            }
        }, 10000);
        DeviceActions.getDeviceProperty(deviceItem, new DeviceActions.DevicePropertyCallback() {
            @Override
            public void onSuccess(String s, DeviceProperty deviceProperty) {
                AppLogger.log("Device-Setting", "get device status = " + s);
                // showPresets reads preset_key from devStatus, so the property must be stored
                // before loadPresets runs.
                deviceItem.devStatus = deviceProperty;
                loadPresets(false);
            }

            @Override
            public void onFailure(Throwable error) {
                // A failed property fetch is not retried; only failed preset loads go through the
                // retry path in StatusCallback.
                WAApplication.appInstance.showLoading(DeviceMuzo2PresetContentActivity.this, false, null);
                WAApplication.appInstance.showToast(DeviceMuzo2PresetContentActivity.this, true, SkinResources.getString("content_Fail"));
            }
        });

    }

    /**
     * apply theme for ui widgets
     */
    private void applyTheme() {
        // The new preset style sets the window background to either a solid content colour or a
        // launch image; the older style colours only the content layout.
        if (AppConfig.newPresetStyle) {
            if (headerView != null) {
                headerView.setBackgroundColor(ThemeColors.headerBgColor);
            }

            if (titleView != null) {
                titleView.setTextColor(ThemeColors.titleColor);
            }
            Drawable drawable;
            if (AppConfig.useSolidBackground) {
                drawable = new ColorDrawable(ThemeColors.contentBgColor);
            } else {
                drawable = WAApplication.resourcesHolder.getDrawable(R.drawable.launchflow_launchimage_001_an);
            }
            if (drawable != null) {
                getWindow().setBackgroundDrawable(drawable);
            }
        } else {
            if (headerView != null) {
                headerView.setBackgroundColor(ThemeColors.headerBgColor);
            }

            if (titleView != null) {
                titleView.setTextColor(ThemeColors.titleColor);
            }

            if (contentLayout != null) {
                contentLayout.setBackgroundColor(ThemeColors.contentBgColor);
            }
        }
        Drawable devComImg = WAApplication.appInstance.getResources().getDrawable(R.drawable.select_icon_menu_back);
        // A colour state list makes the back icon show iconPressedColor while it is pressed and
        // iconColor otherwise.
        ColorStateList tc = SkinResources.createColorStateList(ThemeColors.iconColor, ThemeColors.iconPressedColor);
        Drawable newimg = SkinResources.tintDrawable(devComImg, tc);
        if (newimg != null && backButton != null)
            backButton.setBackground(newimg);
        // Puts the back button container at the left edge and the title just to its right; -2 is
        // LayoutParams.WRAP_CONTENT.
        if (AppConfig.alignTitleLeft) {
            View view = headerView.findViewById(R.id.rl_back);
            if (view != null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2,
                        -2);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.leftMargin = WAApplication.appInstance.getResources().getDimensionPixelSize(R.dimen.width_5);
                view.setLayoutParams(params);
            }
            view = headerView.findViewById(R.id.vtitle);
            if (view != null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.leftMargin = WAApplication.appInstance.getResources().getDimensionPixelSize(R.dimen.width_10);
                params.addRule(RelativeLayout.RIGHT_OF, R.id.rl_back);
                view.setLayoutParams(params);
            }
        }

    }

    private void reapplyTheme() {
        applyTheme();
    }

    /**
     * bind listeners for ui widgets
     */
    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                DeviceMuzo2PresetContentActivity.this.finish();
            }
        });
        // In alarm mode a tap saves the preset as alarm content and closes the page instead of
        // playing it.
        if(fromAlarm)
            adapter.setOnItemClickListener(new PresetListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int pos, b_2 status) {
                    // A preset whose field a is empty cannot be chosen; a toast is shown and the
                    // page stays open.
                    if (TextUtils.isEmpty(status.a)) {
                        String strError = SkinResources.getString("alarm_Content_is_empty__please_choose_a_valid_music");
                        WAApplication.appInstance.showToast(DeviceMuzo2PresetContentActivity.this, true, strError);
                        return;
                    } else {
                        AlarmContextItem context = new AlarmContextItem("PresetSongs", "");
                        context.setName(status.a);
                        // Adapter positions start at 0 but preset numbers start at 1, so position
                        // 0 is stored as preset 1; playPreset below uses the same offset.
                        context.setPresetIndex(pos + 1);
                        AlbumInfoManager.getInstance().updateAlarmContext(context);
                        DeviceMuzo2PresetContentActivity.this.finish();
                    }
                }
            });
        else {
            if(adapter == null) return;
            adapter.setOnItemClickListener(new PresetListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int pos, b_2 item) {
                    // Taps on items that are null or have an empty e_3 do nothing.
                    if(item == null || TextUtils.isEmpty(item.e_3)) return;
                    DeviceActions.playPreset(deviceItem, pos + 1);
                    // The position that was playing before the tap goes to selectedIndex and the
                    // tapped one to the shared savedPosition; the selection-only reload applies
                    // both.
                    selectedIndex = PresetListAdapter.playingPosition;
                    PresetListAdapter.savedPosition = pos;
                    // give the device a moment to switch before refreshing the selection
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadPresets(true);
                        }
                    }, 200);
                }
            });
        }
    }

    public void refreshTheme() {
        reapplyTheme();
    }

    /**
     * Finds the views and creates the adapter; in the new preset style it also fills the three
     * labels and sets up a three-column grid. It must run before bindListeners, which uses
     * backButton and the adapter.
     */
    public void initViews() {
        contentLayout = (RelativeLayout) findViewById(R.id.vcontent);
        headerView = findViewById(R.id.vheader);
        backButton = (Button) findViewById(R.id.vback);
        moreButton = (Button) findViewById(R.id.vmore);
        titleView = (TextView) findViewById(R.id.vtitle);
        listView = (RecyclerView) findViewById(R.id.vlist);

        label1 = (TextView) findViewById(R.id.tv_label1);
        label2 = (TextView) findViewById(R.id.tv_label2);
        label3 = (TextView) findViewById(R.id.tv_label3);

        // INVISIBLE, unlike GONE, keeps the button's space in the header layout.
        moreButton.setVisibility(View.INVISIBLE);
        titleView.setText(SkinResources.getString("devicelist_Preset_Content"));
        adapter = new PresetListAdapter(getApplicationContext());
        if (AppConfig.newPresetStyle) {
            String source = SkinResources.getString("NewPreset_Preset__XXXX__playlist_for_easy_access");
            String value = SkinResources.getString("NewPreset_Favorite");
            // The [XXXX] placeholder in the template is replaced by the favourite word, which the
            // builder then highlights in textColorPrimary.
            String sourceStringNew = source.replace("[XXXX]", value);
            HtmlTextDialogBuilder builder = new HtmlTextDialogBuilder();
            builder.setText(sourceStringNew);
            builder.setHighlight(value, ThemeColors.textColorPrimary);
            builder.setTextSize(WAApplication.appInstance.getResources().getDimension(R.dimen.font_18));
            builder.setUnderline(false);
            builder.setOnSpanClickListener((SpanClickListener) null);
            SkinTextHelper.setText(label1, builder.build(), 0);
            label1.setTextColor(ThemeColors.titleColor);
            // Highlight colour 0 is fully transparent, so tapping a span shows no highlight;
            // LinkMovementMethod lets the built spans receive touches.
            label1.setHighlightColor(0);
            label1.setMovementMethod(LinkMovementMethod.getInstance());
            label2.setTextColor(ThemeColors.secondaryTextColor);
            label2.setText(SkinResources.getString("NewPreset_Access_your_favorite_music_from_the_relevant_buttons_on_the_remote_control_or_the_speaker"));
            if(deviceItem != null) {
                String name = deviceItem.Name;
                // Falls back to the SSID in devStatus when the device name is empty.
                if (TextUtils.isEmpty(name))
                    name = deviceItem.devStatus.ssid;
                label3.setText(name);
                label3.setTextColor(ThemeColors.titleColor);
            }

            GridLayoutManager layoutManager = new GridLayoutManager(this,3,RecyclerView.VERTICAL,false);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            listView.setLayoutManager(layoutManager);
            // spread the three grid columns evenly across the screen width
            listView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    int pos = parent.getChildPosition(view);
                    if(adapter == null) return;
                    // x is a quarter of what is left when the item width is taken from a third of
                    // the screen width. Columns 0, 1 and 2 get left insets of 3x, 2x and x, and
                    // every cell gets x on the right and bottom. With a 1080 pixel screen and a
                    // 300 pixel item, x = (360 - 300) / 4 = 15, so the left insets are 45, 30 and
                    // 15.
                    int x = (WAApplication.appInstance.screenWidth/3)-WAApplication.resourcesHolder.getDimensionPixelSize(R.dimen.width_104);
                    x = x/4;
                    outRect.left = x;
                    outRect.right = x;
                    outRect.bottom = x;
                    if(pos%3 == 0){
                        outRect.left = x*3;
                    }else if((pos-1)%3 == 0){
                        outRect.left = x*2;
                    }else if((pos-2)%3 == 0){
                        outRect.left = x*1;
                    }
                }
            });
        }
        if (AppConfig.showSpotifyPresetHelp) {
            View line = findViewById(R.id.v_divider);
            TextView label = (TextView) findViewById(R.id.tv_title);
            label.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            if (!AppConfig.spotifyHelpAltText) {
                label.setText(SkinResources.getString("spotify_How_to_preset_Spotify_"));
            } else {
                label.setText(SkinResources.getString("spotify_How_to_preset_Spotify"));
            }
            label.setTextColor(ThemeColors.textColorPrimary);
            // When disableSpotifyHelpPage is set, the label stays clickable but the tap does
            // nothing.
            label.setOnClickListener(v -> {
                if (!AppConfig.disableSpotifyHelpPage) {
                    Intent intent = new Intent(this, ContainerActivity.class);
                    intent.putExtra("TAG_NEW_FRAGMENT", FragSpotifyInAlarm.class);
                    startActivity(intent);
                }
            });
            line.setBackgroundColor(WAApplication.resourcesHolder.getColor(R.color.color_9B9B9B));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read first because loadQueue, initViews and the preset code all use the device.
        this.deviceItem = WAApplication.appInstance.currentDevice;
        setContentView(R.layout.act_dev_content_muzo2);
        fromAlarm = getIntent().getBooleanExtra("fromAlarm", false);
        // Kept until onDestroy; while registered, hiding a slide-menu fragment reloads the queue
        // through update.
        MenuSlideManager.getInstance().addObserver(this);
        loadQueue();
        initViews();
        // bindListeners needs the adapter that initViews creates, and refreshTheme needs the views
        // that initViews finds.
        bindListeners();
        refreshTheme();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing all pending runnables keeps retries, delayed reloads and the loading timeout
        // from running against the destroyed activity.
        if(handler != null)
            handler.removeCallbacksAndMessages(null);
        // MenuSlideManager is a shared instance, so the activity must be removed from it or it
        // will keep receiving update calls.
        MenuSlideManager.getInstance().deleteObserver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each return to the page starts a new round of up to 8 attempts: the first loadPresets
        // raises the count to 1, and StatusCallback gives up when a failure arrives with the count
        // at 8.
        retryCount = 0;
        refreshDeviceStatus();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only fragment-hide messages trigger a reload, and only once initViews has created the
        // adapter.
        if (data instanceof MessageMenuObject && ((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            if (this.adapter == null) return;
            loadQueue();
        }
    }

    /**
     * Counts the attempt and asks PlayService for the presets, with a new StatusCallback carrying
     * selectionOnly. A retry after a failure goes through refreshDeviceStatus, so it reloads the
     * full list even when the failed load was selection-only.
     */
    public void loadPresets(boolean selectionOnly) {
        ++retryCount;
        StatusCallback callback = new StatusCallback(this, selectionOnly);
        PlayService.loadPresets(deviceItem, callback);
    }

    void showPresets(boolean selectionOnly, List<b_2> presets) {
        // The number of presets shown is preset_key capped at AppConfig.maxPresetCount: with
        // preset_key 12 and a cap of 10, the list is limited to 10. devStatus is read before the
        // adapter check, so it must already be set.
        int presetKey = deviceItem.devStatus.preset_key > AppConfig.maxPresetCount
                ? AppConfig.maxPresetCount : deviceItem.devStatus.preset_key;
        List<b_2> newPresets = QueueHelper.limitPresets(presets, presetKey);
        if (adapter == null) return;
        // A selection-only reload keeps the current items and only restores the selection,
        // applying selectedIndex first and then savedPosition.
        if (selectionOnly) {
            if (selectedIndex != -1)
                adapter.setSelectedPosition(selectedIndex);
            adapter.setSelectedPosition(PresetListAdapter.savedPosition);
        }
        else {
            // A full load replaces the items and reattaches the adapter to the list.
            adapter.setItems(newPresets);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }
}
