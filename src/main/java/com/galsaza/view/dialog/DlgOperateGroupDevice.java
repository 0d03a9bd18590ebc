/*
 * Shows a full-width dialog at the bottom of the screen that lists a device and the members of its
 * group, in one of four modes: choosing devices to join it, choosing one device to report to a
 * listener, or adjusting each member's volume plus a synthetic group volume row. Callers construct
 * it, set the mode and device, call create() and then show(). show() rebuilds the row model and
 * its views in matching order, and later refreshes pair rows with views by index. EventBus
 * subscriptions refresh sliders, channel icons or the whole list while it is open, and
 * dismissAndRelease() unregisters and drops the dialog and context.
 */
package com.galsaza.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zentalia.mrm.DeviceUtils;
import com.zalsabex.SkinResources;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.action.GroupVolumeSync;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.multidev.GroupVolumeEventItem;
import com.galsaza.model.multidev.MultiDeviceEventItem;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.service.DeviceManager;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DeviceServiceManager;
import com.galsaza.service.delayvolume.DelayVolumeSeekListener;
import com.galsaza.utils.GroupVolumeUtils;
import com.galsaza.utils.KeyEventHandler;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.ViewUtils;
import com.galsaza.utils.uuid.UuidMatcher;
import com.galsaza.view.custom_view.MaxHeightScrollView;
import com.galsaza.view.pagesmsccontent.RUDY_ViewPagerCompat;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds the view references found in create() and the row model built by buildItemList(); the
 * album art callbacks cast the context to an Activity, so the constructor is expected to get one.
 */
public class DlgOperateGroupDevice {

    private View headerLine;

    /**
     * Selects which rows are built, which row layout is inflated and which header parts stay
     * visible; only the two VOLUME values react to EventBus events.
     */
    public static enum GROUP_TYPE {JOIN_GROUP, SETTING_GROUP, DEVICE_LIST_VOLUME_GROUP, PLAY_CONTROL_VOLUME_GROUP}

    private LinearLayout rootLayout, endLayout;

    /**
     * Must be set before show(); when left null, show() builds the master row but inflates no row
     * views.
     */
    private GROUP_TYPE groupType;

    private Context context = null;

    private Dialog dialog = null;

    private LinearLayout volumeList = null;

    private MaxHeightScrollView listScrollView = null;

    private TextView titleView = null;

    private TextView cancelView = null;

    private Display display = null;

    private LinearLayout titleLayout;

    /**
     * Row model with one entry per row view in volumeList, in the same order; refreshSliders and
     * refreshChannelIcons rebuild it and match entries to views by index.
     */
    private List<GroupItem> items = new ArrayList<GroupItem>();

    /**
     * The device the dialog is built around; show() dereferences it, so setDevice must be called
     * first.
     */
    DeviceItem device;

    private ImageView iconView;

    private TextView subtitleView;

    private TextView subTitleView;

    /**
     * Created on the constructing thread, so the constructor must run on a thread with a Looper;
     * posted work runs there and is cleared by dismissAndRelease().
     */
    Handler handler = new Handler();

    /**
     * Tinted volume icons built once by loadIcons(): defaultIcon is shown at volume 0, altIcon
     * above 0.
     */
    Drawable defaultIcon, altIcon;

    /**
     * Group row slider value at the last applied step; GroupVolumeRunnable takes the difference
     * from it, and VolumeListener seeds it when a drag starts.
     */
    int lastProgress = 0;

    /**
     * Time of the last group row step posted to the handler, used by VolumeListener to allow one
     * step per 50 ms.
     */
    long lastChangeTime = 0;

    /**
     * True between tracking start and stop of any row; volume events are ignored while it is set.
     */
    boolean dragging = false;

    /**
     * Time of the last tracking start or stop; volume events within 5000 ms of it are ignored.
     */
    long lastEventTime = 0;

    /**
     * UUIDs of the group members when the rows were last built, compared with the current members
     * in onGroupVolumeEvent to decide whether to rebuild.
     */
    List<String> uuidSnapshot = new ArrayList<>();

    /**
     * Shared by all instances: 0 after construction, 1 while a volume row is dragged, 2 after the
     * drag stops; volume events are ignored while it is 1.
     */
    public static int volumeDragState = 0;


    /**
     * One row: checked is the selection in join mode and is what getCheckedDevices reports; rows
     * with enabled false cannot be toggled.
     */
    public class GroupItem {
        public boolean checked = false;
        public boolean enabled = true;
        public DeviceItem device;
    }

    public static class GroupState {
        public GROUP_TYPE type;
    }

    /**
     * Registers for EventBus at once, so an instance receives events from construction until
     * dismissAndRelease(); also resets the shared drag state and clears
     * RUDY_ViewPagerCompat.bScrollLeftRight unless AppConfig.altSkin is set.
     */
    public DlgOperateGroupDevice(Context context) {
        this.context = context;
        volumeDragState = 0;
        if (!AppConfig.altSkin) {
            RUDY_ViewPagerCompat.bScrollLeftRight = false;
        }
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();

        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Rebuilds items in a fixed order: the master row first (checked, disabled), then in join mode
     * every other device not yet in a group, then the group members kept as enabled, and in the
     * volume modes a synthetic group volume row last. Returns without touching items when device
     * is null.
     */
    private void buildItemList() {
        if (device == null) return;
        if (items == null) items = new ArrayList<GroupItem>();
        else items.clear();

        GroupItem item = new GroupItem();
        item.device = this.device;
        item.checked = true;
        item.enabled = false;
        items.add(item);

        // Only join mode offers outside devices; the master itself is skipped by UUID match.
        if (this.groupType == GROUP_TYPE.JOIN_GROUP) {

            List<DeviceItem> deviceList = DeviceManager.getInstance()
                    .getDevices();
            if (deviceList != null) {
                for (DeviceItem tmp : deviceList) {
                    if (UuidMatcher.getInstance().matches(tmp.uuid, device.uuid)) {
                        continue;
                    }

                    // A device counts as free when it has no group members of its own; with
                    // newGroupMode every device counts as free.
                    boolean isSolo = false;
                    if (AppConfig.useMrmGrouping) {
                        List<DeviceItem> masterDevices = DeviceGroupManager.getInstance().getGroupMembers(tmp.uuid);
                        if (masterDevices == null || masterDevices.size() <= 0) isSolo = true;
                    } else if (AppConfig.newGroupMode) {
                        isSolo = true;
                    } else {
                        List<DeviceItem> children = DeviceGroupManager.getInstance().getGroupMembers(tmp.uuid);
                        //已经在组内，则不显示出来
                        if (children == null || children.size() == 0) isSolo = true;
                    }

                    if (isSolo) {
                        GroupItem itemAdd = new GroupItem();
                        item = itemAdd;
                        itemAdd.device = tmp;
                        itemAdd.checked = false;
                        itemAdd.enabled = true;

                        items.add(itemAdd);
                    }
                }
            }
        }


        // Second pass adds the current group members: join mode asks for the members without a
        // device argument, the other modes for the members of this device, keyed by devStatus.uuid
        // with newGroupMode and by uuid otherwise.
        List<DeviceItem> list = null;

        if (groupType == GROUP_TYPE.JOIN_GROUP) {
            list = DeviceGroupManager.getInstance().getGroupMembers();
        } else if (groupType == GROUP_TYPE.DEVICE_LIST_VOLUME_GROUP ||
                groupType == GROUP_TYPE.SETTING_GROUP ||
                groupType == GROUP_TYPE.PLAY_CONTROL_VOLUME_GROUP
        ) {
            if (AppConfig.useMrmGrouping) {
                list = DeviceGroupManager.getInstance().getGroupMembers(device.uuid);
            } else if (AppConfig.newGroupMode) {
                list = DeviceGroupManager.getInstance().getGroupMembers(device.devStatus.uuid);
            } else {
                list = DeviceGroupManager.getInstance().getGroupMembers(device.uuid);
            }
        }

        if (list != null) {
            for (DeviceItem ditem : list) {
                GroupItem itemAdd = new GroupItem();
                item = itemAdd;
                itemAdd.device = ditem;
                // A member row is kept only when enabled: with useMrmGrouping when it is a slave
                // of this device, without either flag when its Router matches device.uuid. With
                // newGroupMode enabled stays true, so every member is kept and checked only tells
                // whether it follows this device.
                if (AppConfig.useMrmGrouping) {
                    if (DeviceUtils.instance.isSlaveOf(ditem, device)) {//ditem是将device作为主机
                        itemAdd.checked = true;
                        itemAdd.enabled = true;
                    } else {
                        itemAdd.checked = false;
                        itemAdd.enabled = false;
                    }
                } else if (AppConfig.newGroupMode) {
                    if (UuidMatcher.getInstance().matches(ditem.devStatus.master_uuid, device.devStatus.uuid)
                            || UuidMatcher.getInstance().matches(ditem.Router, device.devStatus.uuid)) {
                        itemAdd.checked = true;
                    } else {
                        itemAdd.checked = false;
                    }
                } else {
                    if (UuidMatcher.getInstance().matches(ditem.Router, device.uuid)) {
                        itemAdd.checked = true;
                        itemAdd.enabled = true;
                    } else {
                        itemAdd.checked = false;
                        itemAdd.enabled = false;
                    }
                }

                if (itemAdd.enabled) {
                    items.add(itemAdd);
                }
            }
        }

        // The group volume row is marked by pendSlave "group volume", which bindVolumeItem,
        // refreshSliders and updateSeekBar test to show the combined group volume; it is
        // unchecked, so getCheckedDevices leaves it out.
        if (groupType == GROUP_TYPE.DEVICE_LIST_VOLUME_GROUP ||
                groupType == GROUP_TYPE.PLAY_CONTROL_VOLUME_GROUP) {
            GroupItem itemAdd = new GroupItem();
            DeviceItem tmp = new DeviceItem();
            tmp.pendSlave = "group volume";
            tmp.Name = SkinResources.getString("NewDeviceList_Group_volume");
            itemAdd.device = tmp;
            // clears the flags of the group row
            itemAdd.checked = false;
            itemAdd.enabled = false;
            items.add(itemAdd);
        }
    }

    /**
     * Casts the root background to GradientDrawable (a different drawable type throws) and
     * replaces its colors with the three theme colors, start to end.
     */
    private void applyGradientColors() {
        GradientDrawable gradientDrawable = (GradientDrawable) rootLayout.getBackground();
        if (gradientDrawable == null) return;

        // reset the colors using the current theme
        int colors[] = new int[]{
                ThemeColors.backgroundGradientStart,
                ThemeColors.contentBgColor,
                ThemeColors.backgroundGradientEnd,
        };

        gradientDrawable.setColors(colors);
        rootLayout.setBackground(gradientDrawable);
    }

    /**
     * Play control mode gets a transparent fill and the other modes the theme gradient; does
     * nothing before create().
     */
    private void updateBackground() {
        if (rootLayout == null) return;

        if (groupType == GROUP_TYPE.PLAY_CONTROL_VOLUME_GROUP) {
            // play control items use a transparent background
            GradientDrawable gradientDrawable = (GradientDrawable) rootLayout.getBackground();
            if (gradientDrawable == null) return;
            gradientDrawable.setColor(Color.TRANSPARENT);
        } else {
            applyGradientColors();
        }
    }

    /**
     * Rebuilds the row model and updates each row's channel icon by index, relying on rows and
     * views staying in the order show() built them.
     */
    private void refreshChannelIcons() {
        buildItemList();
        int count = volumeList.getChildCount();
        for (int i = 0; i < count; i++) {
            View childAt = volumeList.getChildAt(i);
            ImageView channelView = (ImageView) childAt.findViewById(R.id.vsong_list);
            // Views can outnumber rows if the membership shrank since the last show(); the extra
            // views are left alone.
            if (i >= items.size()) break;
            GroupItem item = items.get(i);
            DeviceItem list = item.device;

            if (channelView != null) {
                updateChannelIcon(channelView, list);
            }
        }
    }

    /**
     * Fills the header from the master's album info: an empty title keeps the current text, an
     * empty artist hides its line, and any missing level stops early without touching the header.
     */
    private void updateAlbumInfo() {
        if (device == null) return;
        if (device.devInfoExt == null) return;
        if (device.devInfoExt.albumInfo == null) return;
        AlbumInfo info = device.devInfoExt.albumInfo;
        if (titleView != null && !TextUtils.isEmpty(info.title)) {
            titleView.setText(info.title);
        }

        if (subtitleView != null) {
            String artist = info.artist;
            if (!TextUtils.isEmpty(artist)) {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(artist);
            } else {
                subtitleView.setVisibility(View.GONE);
            }
        }

        loadAlbumArt(info.albumArtURI);
    }

    /**
     * Only join mode shows the title area; play control mode also hides the end area, cancel
     * button, sub title and header line, leaving just the rows.
     */
    private void updateViewVisibility() {

        if (groupType == GROUP_TYPE.JOIN_GROUP) {
            if (titleLayout != null) {
                titleLayout.setVisibility(View.VISIBLE);
            }
        } else if (groupType == GROUP_TYPE.SETTING_GROUP) {
            if (titleLayout != null) {
                titleLayout.setVisibility(View.GONE);
            }
        } else if (groupType == GROUP_TYPE.DEVICE_LIST_VOLUME_GROUP) {
            if (titleLayout != null) {
                titleLayout.setVisibility(View.GONE);
            }
        } else if (groupType == GROUP_TYPE.PLAY_CONTROL_VOLUME_GROUP) {

            if (titleLayout != null) {
                titleLayout.setVisibility(View.GONE);
            }

            if (endLayout != null)
                endLayout.setVisibility(View.GONE);

            if (cancelView != null)
                cancelView.setVisibility(View.GONE);

            if (subTitleView != null)
                subTitleView.setVisibility(View.GONE);

            if (headerLine != null)
                headerLine.setVisibility(View.GONE);

        }
    }

    /**
     * Applies theme colors to the header texts and to the cancel button, whose background is
     * tinted with a two-color state list, then sets the root background for the mode.
     */
    private void applyTextColors() {

        if (subTitleView != null) {
            subTitleView.setTextColor(ThemeColors.textColorPrimary);
        }

        if (titleView != null) {
            titleView.setTextColor(ThemeColors.titleColor);
        }

        if (subtitleView != null) {
            subtitleView.setTextColor(ThemeColors.secondaryTextColor);
        }

        if (cancelView != null) {
            Drawable shapeDrawable = SkinResources.getDrawable("btn_background");
            Drawable strokeDrawable = SkinResources.wrapDrawable(shapeDrawable);
            Drawable selector = SkinResources.tintDrawable(strokeDrawable,
                    SkinResources.createColorStateList(ThemeColors.buttonGradientStart,
                            ThemeColors.buttonGradientEnd));

            if (selector != null) {
                cancelView.setBackground(selector);
            }

            cancelView.setTextColor(ThemeColors.buttonTextColor);
        }

        updateBackground();
    }

    /**
     * Runs on the main thread and only in the volume modes. Volume events reset every slider from
     * device state unless a drag is in progress or less than 5000 ms passed since the last drag
     * start or stop; e.g. a drag ending at t ignores reports until t+5000 ms. Channel events
     * refresh the channel icons.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupDeviceEvent(MultiDeviceEventItem item) {
        if (groupType == GROUP_TYPE.DEVICE_LIST_VOLUME_GROUP ||
                groupType == GROUP_TYPE.PLAY_CONTROL_VOLUME_GROUP) {
            if (item.getType().equals("volume type")) {
                if (volumeDragState == 1) {
                    return;
                }
                if (dragging) return;
                if (System.currentTimeMillis() - lastEventTime < 5000) {
                    return;
                }
                refreshSliders(null);
            } else if (item.getType().equals("channel type")) {

                refreshChannelIcons();
            }
        }
    }

    /**
     * Rebuilds the dialog through show() when the group members differ from uuidSnapshot,
     * comparing first the counts and then whether each stored UUID is still present; an empty or
     * missing group is handed to GroupVolumeUtils.handleEmptyGroup().
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupVolumeEvent(GroupVolumeEventItem item) {
        if (device == null) return;
        if (groupType != GROUP_TYPE.DEVICE_LIST_VOLUME_GROUP &&
                groupType != GROUP_TYPE.PLAY_CONTROL_VOLUME_GROUP
        ) return;
        List<DeviceItem> groupItems = DeviceGroupManager.getInstance().getGroupMembers(device.devStatus.uuid);
        if (uuidSnapshot == null) {
            uuidSnapshot = new ArrayList<>();
        }
        // An empty snapshot is filled from the current members first, so that event finds no
        // change.
        if (uuidSnapshot.size() == 0 && groupItems != null) {
            for (DeviceItem tmp : groupItems) {
                uuidSnapshot.add(tmp.devStatus.uuid);
            }
        }
        if (groupItems == null || groupItems.size() == 0) {
            GroupVolumeUtils.handleEmptyGroup();
        } else if (uuidSnapshot.size() != groupItems.size()) {
            uuidSnapshot.clear();
            for (DeviceItem tmp : groupItems) {
                uuidSnapshot.add(tmp.devStatus.uuid);
            }
            show();
        } else {
            // With equal counts, each stored UUID must match some current member; one missing UUID
            // means a member was replaced, e.g. {A,B} against {A,C}.
            boolean equals = true;
            for (String key : uuidSnapshot) {
                boolean contains = false;
                for (DeviceItem item2 : groupItems) {
                    if (UuidMatcher.getInstance().matches(key, item2.devStatus.uuid)) {
                        contains = true;
                        break;
                    }
                }
                if (!contains) {
                    equals = false;
                    break;
                }
            }
            if (!equals) {
                uuidSnapshot.clear();
                for (DeviceItem tmp : groupItems) {
                    uuidSnapshot.add(tmp.devStatus.uuid);
                }
                show();
            }
        }
    }

    /**
     * Replaces every row view, one per item in item order; join and setting modes use the checkbox
     * layout, volume modes the slider layout. Needs create() to have set volumeList.
     */
    private void rebuildViews() {

        // remove all views from the current volume list
        if (volumeList != null) {
            volumeList.removeAllViews();
        }

        // iterate the items and build views for each row
        for (int i = 0, size = items.size(); i < size; i++) {
            GroupItem item = items.get(i);
            if (groupType == GROUP_TYPE.SETTING_GROUP ||
                    groupType == GROUP_TYPE.JOIN_GROUP) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_operate_device, null);
                // configure and bind the item view
                bindItemView(view, item);
                // add the view to the volume list
                volumeList.addView(view);
            } else if (groupType == GROUP_TYPE.DEVICE_LIST_VOLUME_GROUP ||
                    groupType == GROUP_TYPE.PLAY_CONTROL_VOLUME_GROUP
            ) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_operate_device_volume, null);
                // configure and bind the item view
                bindVolumeItem(view, item);
                volumeList.addView(view);
            }
        }
    }


    /**
     * Replaces the snapshot with the current members' devStatus UUIDs; an empty or missing group
     * leaves it empty. Needs device to be set.
     */
    private void refreshUuidSnapshot() {
        if (uuidSnapshot == null) {
            uuidSnapshot = new ArrayList<String>();
        }
        if (uuidSnapshot != null)
            uuidSnapshot.clear();
        List<DeviceItem> groupItems = DeviceGroupManager.getInstance().getGroupMembers(device.devStatus.uuid);
        if (groupItems == null || groupItems.size() == 0) {
        } else {
            if (uuidSnapshot.size() == 0) {
                for (DeviceItem tmp : groupItems) {
                    uuidSnapshot.add(tmp.devStatus.uuid);
                }
            }
        }
    }

    /**
     * Both icons tint the same skin drawable, chosen by AppConfig.altSkin, with different colors;
     * they must exist before slider rows are bound.
     */
    private void loadIcons() {

        if (defaultIcon == null)
            defaultIcon = SkinResources.tintDrawable(AppConfig.altSkin ?
                    "devicemanage_devicelist_008_default_an_muzo2" :
                    "devicemanage_devicelist_008_default_an", ThemeColors.secondaryTextColor);

        if (altIcon == null)
            altIcon = SkinResources.tintDrawable(AppConfig.altSkin ?
                            "devicemanage_devicelist_008_default_an_muzo2" :
                            "devicemanage_devicelist_008_default_an",
                    ThemeColors.titleColor);

    }

    /**
     * Returns null, not an empty list, when there are no rows; the master row is checked from the
     * start, so it comes first in the result.
     */
    public List<DeviceItem> getCheckedDevices() {
        if (items == null || items.size() == 0) return null;

        List<DeviceItem> list = new ArrayList<DeviceItem>();
        for (GroupItem item : items) {
            if (item.checked) list.add(item.device);
        }
        return list;
    }

    /**
     * 获取Master device
     */
    public DeviceItem getDevice() {
        return device;
    }

    /**
     * Writes each row's checked flag into its device's devStatus.bChecked, changing the DeviceItem
     * objects themselves, and returns every row's device including disabled ones; null when there
     * are no rows.
     */
    public List<DeviceItem> getAllItemDevices() {
        if (items == null || items.size() == 0) return null;
        List<DeviceItem> list = new ArrayList<DeviceItem>();
        for (GroupItem e : items) {
            DeviceItem itemDevice = e.device;
            itemDevice.devStatus.bChecked = e.checked;
            list.add(itemDevice);
        }
        return list;
    }

    /**
     * False before create() and after dismissAndRelease(), when dialog is null.
     */
    public boolean isShowing() {
        if (dialog != null && dialog.isShowing()) {
            return true;
        }

        return false;
    }

    /**
     * Must follow setGroupType, setDevice and create(). Each call rebuilds the snapshot, row model
     * and views, which is how onGroupVolumeEvent refreshes an open dialog; the dismiss listener
     * ties every way of closing to dismissAndRelease().
     */
    public void show() {
        {
            /**
             * save a new uuid list snapshot to use for change comparison
             *
             * */
            refreshUuidSnapshot();

            // Icons come before the views because bindVolumeItem sets them on each slider row.
            loadIcons();

            if (groupType == GROUP_TYPE.JOIN_GROUP) updateAlbumInfo();

            buildItemList();

            rebuildViews();
            updateViewVisibility();
            applyTextColors();
            // dialog is null before create() and after dismissAndRelease(), so show() cannot run
            // in either state.
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    dismissAndRelease();
                }
            });

            // Posting the scroll lets the rebuilt rows lay out first, so the list ends on its last
            // row, the group volume row.
            if (groupType == GROUP_TYPE.PLAY_CONTROL_VOLUME_GROUP) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listScrollView != null)
                            listScrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
                // Back on key down closes and releases; other key downs go to KeyEventHandler with
                // AppConfig.volumeKeyMode and are consumed if it handles them. Every event that is
                // not a key down is consumed, so the dialog's own key-up handling never runs.
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dismissAndRelease();
                                return true;
                            } else {
                                boolean canHandled = KeyEventHandler.getInstance(context).handleKey(keyCode,
                                        AppConfig.volumeKeyMode, event);
                                if (canHandled) return canHandled;
                            }
                        } else {
                            return true;
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Loads the cover as a square bitmap sized by the width_60 dimension with a placeholder and
     * error image; an empty URL shows the placeholder at once. Callbacks post to the Activity's UI
     * thread and skip the update when the master or the app's current device is gone.
     */
    private void loadAlbumArt(String strUrl) {
        ImageLoadConfig.OverrideSize overrideSize;
        ImageLoadConfig config;
        boolean isChn = AppConfig.altSkin;

        if (TextUtils.isEmpty(strUrl)) {
            iconView.setImageResource(R.drawable.global_images);
            return;
        }

        int size = WAApplication.appInstance.getResources().getDimensionPixelSize(R.dimen.width_60);

        overrideSize = new ImageLoadConfig.OverrideSize(size, size);

        config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false).setAsBitmap(true)
                .setPlaceHolderResId(R.drawable.global_images)
                .setErrorResId(R.drawable.global_images)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setSize(overrideSize)
                .build();

        String sImgUrl = strUrl;
        if (sImgUrl != null) {
            // URLs on the three listed hosts are rewritten to a single host before loading.
            if (sImgUrl.contains("direct.rhapsody.com")
                    || sImgUrl.contains("direct.napster.com")
                    || sImgUrl.contains("direct-ns.rhapsody.com")) {
                sImgUrl = sImgUrl.replace("direct.rhapsody.com", "api.napster.com");
                sImgUrl = sImgUrl.replace("direct.napster.com", "api.napster.com");
                sImgUrl = sImgUrl.replace("direct-ns.rhapsody.com", "api.napster.com");
            }
        }

        GlideMgtUtil.loadBitmap(context.getApplicationContext(), sImgUrl,
                config, new BitmapLoadingListener() {
                    @Override
                    public void onSuccess(final Bitmap bitmap) {
                        DeviceItem mSlave = WAApplication.appInstance.currentDevice;
                        if (device == null || mSlave == null)
                            return;

                        // After dismissAndRelease() the context is null, so the cast gives null
                        // and the update is skipped; a context that is not an Activity throws
                        // here.
                        Activity activity = (Activity) context;

                        if (activity == null)
                            return;

                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                iconView.setImageBitmap(bitmap);
                            }
                        });

                    }

                    @Override
                    public void onError() {
                        DeviceItem mSlave = WAApplication.appInstance.currentDevice;

                        if (mSlave == null) return;
                        if (TextUtils.isEmpty(mSlave.uuid)) return;
                        if (TextUtils.isEmpty(device.uuid)) return;
                        if (context == null) return;

                        Activity activity = (Activity) context;

                        if (activity == null)
                            return;


                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                iconView.setImageResource(R.drawable.global_images);
                            }
                        });

                    }
                });
    }

    /**
     * No effect before create(), when subTitleView is null.
     */
    public DlgOperateGroupDevice setSubTitle(String title) {
        if (subTitleView != null)
            subTitleView.setText(title);

        return this;
    }

    /**
     * 设置是否点击Dialog外Dismiss Dialog的标志
     */
    public DlgOperateGroupDevice setCanceledOnTouchOutsideFlag(boolean flag) {
        // Needs create() first, since dialog is null until then.
        dialog.setCanceledOnTouchOutside(flag);
        return this;
    }


    /**
     * Undoes the constructor: sets RUDY_ViewPagerCompat.bScrollLeftRight back (true unless
     * altSkin), unregisters from EventBus, drops pending handler work and dismisses. Context and
     * dialog become null, so this instance cannot be shown again; a second call finds nothing
     * registered or showing and only clears the fields again.
     */
    public void dismissAndRelease() {
        if (AppConfig.altSkin) {
            RUDY_ViewPagerCompat.bScrollLeftRight = false;
        } else {
            RUDY_ViewPagerCompat.bScrollLeftRight = true;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        context = null;
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = null;
    }

    /**
     * Needs create(). A blank title collapses the title view to zero height and padding instead of
     * hiding it; otherwise the view is made visible with the text.
     */
    public DlgOperateGroupDevice setTitle(String title) {
        if (StringUtils.isBlank(title)) {
            titleView.setMinHeight(0);
            titleView.setPadding(0, 0, 0, 0);
            return this;
        }

        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        return this;
    }

    /**
     * Inflates the layout, keeps references to its views and builds the Dialog; the window sits at
     * the bottom left with no decor padding and the app's screen width, so it spans the screen.
     * Cancel notifies okListener with "ok" before releasing.
     */
    public DlgOperateGroupDevice create() {
        View view = LayoutInflater.from(context).inflate(R.layout.dlg_operate_group_device, null);
        view.setMinimumWidth(display.getWidth());

        rootLayout = (LinearLayout) view.findViewById(R.id.root_layout);
        endLayout = (LinearLayout) view.findViewById(R.id.end_layout);
        headerLine = view.findViewById(R.id.v_header_line);
        titleLayout = (LinearLayout) view.findViewById(R.id.title_layout);
        listScrollView = (MaxHeightScrollView) view.findViewById(R.id.vscrollview1);
        volumeList = (LinearLayout) view.findViewById(R.id.vlinearlayout1);
        titleView = (TextView) view.findViewById(R.id.vtitle);
        subtitleView = (TextView) view.findViewById(R.id.vtitle2);
        cancelView = (TextView) view.findViewById(R.id.vcancel);
        iconView = (ImageView) view.findViewById(R.id.iv_icon);
        subTitleView = (TextView) view.findViewById(R.id.tv_sub_title);

        dialog = new Dialog(context, R.style.ActionOperateGroupDialogStyle);
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (okListener != null) {
                    okListener.onOk("ok");
                }
                dismissAndRelease();
            }
        });

        dialog.setContentView(view);
        Window dlgWindow = dialog.getWindow();
        dlgWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);

        dlgWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dlgWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = WAApplication.appInstance.screenWidth;
        dlgWindow.setAttributes(lp);

        return this;
    }

    /**
     * The pressed state is listed first because a ColorStateList uses the first matching state
     * set, and the empty set matches everything else. With step true (volume 0) both states use
     * the secondary color; otherwise the resting thumb uses the title color.
     */
    private ColorStateList makeThumbColors(boolean step) {

        // if stepped a value of zero
        if (step) {
            int[] colors = new int[]{
                    ThemeColors.secondaryTextColor, ThemeColors.secondaryTextColor,
            };
            int[][] states = new int[2][];
            states[0] = new int[]{android.R.attr.state_pressed};
            states[1] = new int[]{};

            return new ColorStateList(states, colors);
        } else {
            int[] colors = new int[]{
                    ThemeColors.secondaryTextColor, ThemeColors.titleColor,
            };
            int[][] states = new int[2][];
            states[0] = new int[]{android.R.attr.state_pressed};
            states[1] = new int[]{};

            return new ColorStateList(states, colors);
        }
    }

    /**
     * Binds one slider row: the listener is wrapped in DelayVolumeSeekListener, the bar gets its
     * value and style, and the icon shows zero or nonzero volume. In device list mode real devices
     * show a channel icon that cycles the channel on tap; the group row and play control rows keep
     * it invisible, holding its space.
     */
    private void bindVolumeItem(View view, final GroupItem item) {

        if (item == null || item.device == null) return;
        TextView titleText = (TextView) view.findViewById(R.id.tv_title);

        final ImageView volumeIcon = (ImageView) view.findViewById(R.id.vvolume_bar);
        final SeekBar seekBar = (SeekBar) view.findViewById(R.id.vseek_vol);
        final ImageView listIcon = (ImageView) view.findViewById(R.id.vsong_list);

        if (titleText != null) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(item.device.Name);
            titleText.setTextColor(ThemeColors.titleColor);
        }

        // VolumeListener gets the row and its views so it can spread group row changes and swap
        // the icon.
        VolumeListener volumeListener = new VolumeListener(this, item, volumeIcon, seekBar);
        seekBar.setOnSeekBarChangeListener(new DelayVolumeSeekListener(volumeListener));
        updateSeekBar(seekBar, item.device);

        // initialize the seek bar
        styleSeekBar(seekBar);
        updateVolumeIcon(volumeIcon, item.device);

        if (groupType == GROUP_TYPE.DEVICE_LIST_VOLUME_GROUP) {
            if (item.device.pendSlave.equals("group volume")) {
                listIcon.setVisibility(View.INVISIBLE);
            } else {
                listIcon.setVisibility(View.VISIBLE);
                updateChannelIcon(listIcon, item.device);
            }
            listIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleChannel(item);
                    updateChannelIcon(listIcon, item.device);
                }
            });
        } else if (groupType == GROUP_TYPE.PLAY_CONTROL_VOLUME_GROUP) {
            listIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Takes effect at the next show().
     */
    public DlgOperateGroupDevice setGroupType(GROUP_TYPE type) {
        this.groupType = type;
        return this;
    }

    // Sets whether this dialog is cancelable.

    public DlgOperateGroupDevice setCancelableFlag(boolean isFlag) {
        // Needs create() first, since dialog is null until then.
        dialog.setCancelable(isFlag);
        return this;
    }


    public DlgOperateGroupDevice setCancelText(String cancelTxt) {
        // An empty text keeps the layout's own label.
        if (!TextUtils.isEmpty(cancelTxt)) cancelView.setText(cancelTxt);
        return this;
    }

    public DlgOperateGroupDevice setDevice(DeviceItem device) {
        this.device = device;
        return this;
    }

    /**
     * Scales a group slider step so the group moves as if every device took it: m counts the
     * master plus the slaves routed to it, n those of them not already at the limit in the
     * direction of change. E.g. master at 100, two slaves at 40 and 60, step +6: n is 2, m is 3,
     * giving 3*6/2 = 9. When every device is at the limit the step is returned unchanged.
     */
    int computeVolumeDelta(DeviceItem masterDevItem, int progressDelta) {
        int masterVolume = masterDevItem.devInfoExt.getDlnaCurrentVolume();

        int n = 0;

        if (masterVolume <= 0 && progressDelta <= 0) {
            n = 0;
        } else if (masterVolume >= 100 && progressDelta >= 0) {
            n = 0;
        } else {
            n = 1;
        }
        int m = 1;
        // Counting stops at the first member marked master; getGroupMembers must return a list
        // here, as the loop reads its size.
        List<DeviceItem> items = DeviceGroupManager.getInstance().getGroupMembers(masterDevItem.devStatus.uuid);
        for (int i = 0; i < items.size(); i++) {
            DeviceItem tmp = items.get(i);
            if (tmp.pendSlave.equals("slave")) {
                if (UuidMatcher.getInstance().matches(tmp.Router, masterDevItem.devStatus.uuid)) {
                    int volume = tmp.devInfoExt.getDlnaCurrentVolume();

                    if (volume <= 0 && progressDelta <= 0) {
                    } else if (volume >= 100 && progressDelta >= 0) {
                    } else {
                        n++;
                    }
                    m++;
                }
            } else if (tmp.pendSlave.equals("master")) {
                break;
            }

        }
        if (n != 0) {
            double extra = progressDelta > 0 ? 0.5 : -0.5;
            return (int) (m * progressDelta / n + extra);
        }

        return progressDelta;
    }

    /**
     * Sends a volume to one device, updating its cached value first so sliders read it: masters go
     * to their own service, slaves go to theirs unless volume is locked, when the change is posted
     * and sent through the master found by Router. Rows that are neither only get refreshed. Ends
     * with the volume update broadcast and a posted refresh of that device's row and the group
     * row.
     */
    void setVolume(final DeviceItem deviceItem, final int progress) {
        String ssid = deviceItem.uuid;

        if (deviceItem == null) {
            return;
        }

        if (deviceItem.pendSlave.equals("master")) {
            DeviceService service = DeviceServiceManager.getInstance().
                    getService(ssid);
            if (service != null) {
                deviceItem.devInfoExt.setDlnaCurrentVolumeByLocal(progress);
                service.setVolume(progress);
            }
        } else if (deviceItem.pendSlave.equals("slave")) {
            // volumeLocked routes slave changes through the master with GroupVolumeSync instead of
            // the slave's own service.
            if (!WAApplication.appInstance.volumeLocked) {
                DeviceService service = DeviceServiceManager.getInstance().
                        getService(ssid);
                if (service != null) {
                    deviceItem.devInfoExt.setDlnaCurrentVolumeByLocal(progress);
                    service.setVolume(progress);
                }
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DeviceItem master = DeviceManager.getInstance()
                                .getDeviceByRouter(deviceItem.Router);
                        if (master != null) {
                            deviceItem.devInfoExt.setDlnaCurrentVolumeByLocal(progress);
                            GroupVolumeSync.syncVolume(master, deviceItem, progress);
                        }
                    }
                });
            }


            // The DeviceItem the group manager returns for this UUID also gets the new value.
            DeviceItem tmpItem = DeviceGroupManager.getInstance().getDeviceByUuid(deviceItem.uuid);
            if (tmpItem != null) {
                tmpItem.devInfoExt.setDlnaCurrentVolumeByLocal(progress);
            }
        }

        // The action string, trailing space included, must equal what receivers register for.
        WAApplication.appInstance.sendBroadcast(new Intent("volume update "));
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshSliders(deviceItem);
            }
        });
    }

    /**
     * Cycles the channel 0, 1, 2, 0 (other values are sent unchanged) and sends it like setVolume,
     * except that the locked path through the master runs at once instead of being posted. The
     * row's own value is set last so the icon refreshed after this call shows the new channel.
     */
    private void toggleChannel(GroupItem item) {
        int newChannel = item.device.devInfoExt.getDlnaChannel();
        if(newChannel==0){
            newChannel = 1;
        }else if(newChannel==1){
            newChannel = 2;
        }else if(newChannel==2){
            newChannel = 0;
        }

        if (item.device.pendSlave.equals("master")) {
            DeviceService service = DeviceServiceManager.getInstance().
                    getService(item.device.uuid);
            if(service != null) {
                service.setChannel(newChannel);
            }
        } else if (item.device.pendSlave.equals("slave")) {

            if (!WAApplication.appInstance.volumeLocked) {
                DeviceService service = DeviceServiceManager.getInstance().
                        getService(item.device.uuid);
                if(service != null) {
                    service.setChannel(newChannel);
                }
            } else {
                DeviceItem master = DeviceManager.getInstance()
                        .getDeviceByRouter(item.device.Router);

                if (master != null) {
                    GroupVolumeSync.setSlaveChannel(master, item.device, newChannel);
                }
            }
            DeviceItem tmpItem = DeviceGroupManager.getInstance().getDeviceByUuid(item.device.uuid);
            if (tmpItem != null) {
                tmpItem.devInfoExt.setDlnaChannel(newChannel);
            }
        }
        item.device.devInfoExt.setDlnaChannel(newChannel);
    }

    /**
     * Rebuilds the row model and resets sliders by index. With a device, only rows with a matching
     * UUID and the group row, whose value depends on all members, are updated; with null, every
     * row is.
     */
    private void refreshSliders(DeviceItem deviceItem) {
        buildItemList();
        int count = volumeList.getChildCount();
        for (int i = 0; i < count; i++) {
            View childAt = volumeList.getChildAt(i);
            SeekBar seekBar = (SeekBar) childAt.findViewById(R.id.vseek_vol);
            if (i >= items.size()) break;
            GroupItem item = items.get(i);
            DeviceItem list = item.device;

            if (seekBar != null) {
                if (deviceItem != null) {
                    if (list.pendSlave.equals("group volume")) {
                        updateSeekBar(seekBar, list);
                    } else {
                        // ensure the uuid from the item matches the changed value
                        if (UuidMatcher.getInstance().matches(deviceItem.uuid, list.uuid))
                            updateSeekBar(seekBar, list);
                    }
                }
                else {
                    updateSeekBar(seekBar, list);
                }
            }
        }
    }

    /**
     * update the seek bar tint and progress from the device volume
     */
    private void updateSeekBar(SeekBar seekBar, DeviceItem listItem) {

        int volume = listItem.devInfoExt.getDlnaCurrentVolume();
        if (seekBar == null) return;
        // The group row shows GroupVolumeUtils.getGroupVolume(device) instead of its own device's
        // volume.
        if (listItem.pendSlave.equals("group volume")) {
            volume = GroupVolumeUtils.getGroupVolume(device);
        }

        // setThumbTintList exists only from API 21, so older systems keep the default thumb; zero
        // volume gets the all-secondary thumb.
        if (volume > 0) {
            if (Build.VERSION.SDK_INT >= 21) {
                ColorStateList csl = makeThumbColors(false);
                if (csl != null)
                    seekBar.setThumbTintList(csl);
            }
        } else {
            if (Build.VERSION.SDK_INT >= 21) {
                ColorStateList csl = makeThumbColors(true);
                if (csl != null)
                    seekBar.setThumbTintList(csl);
            }
            seekBar.invalidate();
        }

        // A pressed bar is being dragged, so its value is left to the user and only the tint
        // changes.
        if (seekBar.isPressed()) return;
        seekBar.setProgress(volume);
    }

    /**
     * Needs loadIcons() first; a missing icon leaves the image unchanged.
     */
    private void updateVolumeIcon(ImageView volumeIcon, DeviceItem listItem) {

        if (volumeIcon == null) return;

        int volume = listItem.devInfoExt.getDlnaCurrentVolume();

        if (volume > 0) {
            if (altIcon != null) {
                volumeIcon.setImageDrawable(altIcon);
            }
        } else {
            if (defaultIcon != null) {
                volumeIcon.setImageDrawable(defaultIcon);
            }
        }
    }

    /**
     * initialize the seek bar theme
     *
     * @param seekBar The seek bar.
     */
    private void styleSeekBar(SeekBar seekBar) {
        if (seekBar == null)
            return;

        // Background and secondary progress layers use gray, or translucent white with altSkin;
        // the progress layer uses the accent color, white with whiteVolumeBar, or red when the
        // master's isNewIHeartRadio() is true, which reads device.devInfoExt.
        int tintColor = WAApplication.resourcesHolder.getColor(R.color.gray);
        int thumbColor = WAApplication.resourcesHolder.getColor(R.color.gray);
        int handleColor = ThemeColors.accentColor;

        if (AppConfig.altSkin) {
            tintColor = WAApplication.resourcesHolder.getColor(R.color.color_transwhite);
            thumbColor = WAApplication.resourcesHolder.getColor(R.color.color_transwhite);
        }

        if (AppConfig.whiteVolumeBar) {
            handleColor = WAApplication.resourcesHolder.getColor(R.color.white);
        } else if (device.devInfoExt.isNewIHeartRadio()) {
            handleColor = Color.RED;
        }

        ColorDrawable dthumbColor = new ColorDrawable(tintColor);
        ColorDrawable dHandleColor = new ColorDrawable(thumbColor);
        // A negative height scale means no vertical scaling, so the bar's level fills the progress
        // layer from the left only.
        Drawable color = new ScaleDrawable(new ColorDrawable(handleColor),
                Gravity.LEFT, 1, -1);
        LayerDrawable ld = new LayerDrawable(new Drawable[]{dthumbColor,
                dHandleColor, color});
        // The ids let the SeekBar find the layers whose levels it sets.
        ld.setId(0, android.R.id.background);
        ld.setId(1, android.R.id.secondaryProgress);
        ld.setId(2, android.R.id.progress);

        // The new drawable starts with empty bounds, so the old bounds are copied to keep the bar
        // drawn before the next layout.
        Rect rect = seekBar.getProgressDrawable().getBounds();
        seekBar.setProgressDrawable(ld);
        seekBar.getProgressDrawable().setBounds(rect);
        ViewUtils.applyStyle(seekBar);
    }

    /**
     * Shows one of three channel icons for channels 0, 1 and 2, tinted with the title color.
     */
    private void updateChannelIcon(ImageView channelImage, DeviceItem listItem) {
        int channel = listItem.devInfoExt.getDlnaChannel();

        int res = 0;
        if(channel == 0){
            res = R.drawable.ic_sortview_channel0;
        }else if(channel == 1){
            res = R.drawable.ic_sortview_channel1;
        }else if(channel == 2){
            res = R.drawable.ic_sortview_channel2;
        }
        Drawable drawable = WAApplication.resourcesHolder.getDrawable(res);
        if(drawable != null) {
            Drawable differentDrawable = SkinResources.tintDrawable(drawable,
                    ThemeColors.titleColor);
            channelImage.setImageDrawable(differentDrawable
            );
        }
    }

    /**
     * Binds a checkbox row; the label falls back from Name to ssidName to an empty string. The
     * checked and unchecked color pairs are the same, so only disabled rows look different. In
     * join mode a tap on the toggle or the row flips checked; in setting mode a row tap reports
     * the device and closes the dialog.
     */
    private void bindItemView(View view, final GroupItem item) {

        TextView titleText = (TextView) view.findViewById(R.id.tv_title);
        final ToggleButton checkBox = (ToggleButton) view.findViewById(R.id.btn_check);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.item_layout);

        if (titleText != null) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setTextColor(ThemeColors.titleColor);

            String ssid = item.device.Name;
            if (TextUtils.isEmpty(ssid)) {
                ssid = item.device.ssidName;
                if (StringUtils.isBlank(ssid)) {
                    ssid = "";
                }
            }
            titleText.setText(ssid);
        }

        if (checkBox != null) {
            Drawable checkBackground = SkinResources.getDrawable(WAApplication.appInstance, 0,
                    "select_icon_operate_device_checked");

            Drawable checkedState = SkinResources.wrapDrawable(checkBackground);

            int checkedStartColor = ThemeColors.titleColor;
            int checkedEndColor = ThemeColors.textColorPrimary;

            int disabledStartColor = ThemeColors.secondaryTextColor;
            int disabledEndColor = ThemeColors.secondaryTextColor;

            int uncheckedStartColor = ThemeColors.titleColor;
            int uncheckedEndColor = ThemeColors.textColorPrimary;

            int startColor = checkedStartColor;
            int endColor = checkedEndColor;

            if (item.enabled == false) {
                startColor = disabledStartColor;
                endColor = disabledEndColor;
            } else {
                if (item.checked) {
                    startColor = checkedStartColor;
                    endColor = checkedEndColor;
                } else {
                    startColor = uncheckedStartColor;
                    endColor = uncheckedEndColor;
                }
            }

            Drawable finalDrawable = SkinResources.tintDrawable(
                    checkedState,
                    SkinResources.createColorStateList(startColor, endColor));

            if (checkBox != null && finalDrawable != null) {
                checkBox.setBackground(finalDrawable);
            }

            if (groupType == GROUP_TYPE.JOIN_GROUP) {
                // Set before the listener is attached, so it does not reach onCheckedChanged.
                checkBox.setChecked(item.checked);
                if (item.enabled == false) {
                    checkBox.setAlpha(0.5f);
                    checkBox.setEnabled(false);
                } else {
                    checkBox.setEnabled(true);
                }

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only presses change the model; setChecked from the row click also fires
                        // this listener and is ignored here, so one tap is not applied twice.
                        if (!buttonView.isPressed()) return;

                        if (item.enabled == false) {
                            checkBox.setAlpha(0.5f);
                            return;
                        }
                        item.checked = isChecked;
                    }
                });
            } else if (groupType == GROUP_TYPE.SETTING_GROUP) {

                // Setting mode replaces the toggle's background with a more icon; its checked
                // state is not read.
                Drawable settingMoreRes = SkinResources.tintDrawable("devicelist_settings_more_default",
                        ThemeColors.titleColor);

                if (settingMoreRes != null) {
                    settingMoreRes.setBounds(0, 0, settingMoreRes.getMinimumWidth(),
                            settingMoreRes.getMinimumHeight());
                    checkBox.setBackgroundDrawable(settingMoreRes);
                }
            }

        }

        if (relativeLayout != null) {
            relativeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (groupType == GROUP_TYPE.JOIN_GROUP) {
                        if (item.enabled == false) {
                            checkBox.setAlpha(0.5f);
                            return;
                        }
                        // The row click flips the model itself and mirrors it on the toggle.
                        item.checked = !item.checked;
                        checkBox.setChecked(item.checked);
                    } else if (groupType == GROUP_TYPE.SETTING_GROUP) {//设置响应事件
                        if (selectListener != null) {
                            selectListener.onItemSelected(item.device);
                        }
                        // dismiss() runs the dismiss listener set in show(), which calls
                        // dismissAndRelease().
                        dialog.dismiss();
                    }

                }
            });
        }
    }


    public DlgOperateGroupDevice setSelectListener(OnDeviceSelectedListener itemListener) {
        this.selectListener = itemListener;
        return this;
    }

    public DlgOperateGroupDevice setOkListener(OnOkListener okListener) {
        this.okListener = okListener;
        return this;
    }

    /**
     * Called with the tapped row's device in setting mode.
     */
    public OnDeviceSelectedListener selectListener = null;

    /**
     * Called with "ok" when the cancel view is pressed.
     */
    private OnOkListener okListener = null;


    public interface OnDeviceSelectedListener {
        public abstract void onItemSelected(DeviceItem device);
    }

    public interface OnOkListener {
        public abstract void onOk(String buttonKey);
    }
}
