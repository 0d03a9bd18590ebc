/*
 * Lists the input sources of a device and tracks which one is current. In icon mode, used for the
 * selected device, rows show source icons and a check mark. Otherwise, used for the secondary
 * device, only the selected row shows a check icon, and renamable rows get an info control that
 * opens the rename page. Recommend-name events for this device update the matching row in place.
 * The static factory chooses this adapter in a vertical list for PLM devices, and a
 * SimpleSourceAdapter in a four-column grid for others.
 */
package com.galsaza.view.pagesdevcenter.audioinput.devicesource.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zentalia.wiimu.common.RouterHelper;
import com.zentalia.wiimu.common.CommonUtils;
import com.galsaza.R;
import com.galsaza.adapter.AdapterListenerHolder;
import com.galsaza.adapter.SimpleSourceAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.MenuSlideItem;
import com.galsaza.model.menubar.MenuBarHelper;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.DeviceSourceHelper;
import com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.DeviceSourceHelper$Event$EventModel;
import com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.model.MenuItem;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioInputListAdapter extends BaseQuickAdapter<MenuItem, BaseViewHolder> {
    /**
     * Compared with rows by numeric type only; it starts as a placeholder built from the device's
     * current source.
     */
    private MenuItem selectedItem;
    private boolean iconMode;
    private OnTypeSelectedListener listener;
    /**
     * Fixed at construction from iconMode and used for menu building, events, renaming and
     * persisting.
     */
    private DeviceItem device;

    /**
     * Defaults to icon mode, which binds to the application's selected device.
     */
    public AudioInputListAdapter(List<MenuSlideItem> source) {
        this(source, true);
    }

    /**
     * The order matters: device is set before updateList because the menu items are built for that
     * device, and the placeholder selection is built last.
     */
    public AudioInputListAdapter(List<MenuSlideItem> source, boolean iconMode) {
        super(R.layout.item_device_source_menu);
        this.iconMode = iconMode;
        // true takes the selected device and false the secondary one.
        this.device = iconMode ? WAApplication.appInstance.currentDevice : WAApplication.appInstance.secondaryDevice;
        updateList(source);
        DeviceSourceHelper.prepareDevice(device);
        EventBus.getDefault().register(this);
        setSelectedItem(createDeviceMenuItem(device));
    }

    // placeholder item carrying only the device's current source type, used for selection matching
    private MenuItem createDeviceMenuItem(DeviceItem device) {
        // For the selected device the type comes from the current menu-slide item; for any other
        // device it is derived from the device's DLNA play medium.
        int intType = WAApplication.appInstance.currentDevice == device ?
                MenuSlideManager.getInstance().getCurrentItem().getSelectedType() :
                MenuBarHelper.getMediumType(device.devInfoExt.getDlnaPlayMedium());
        return new MenuItem("", "", -1, intType);
    }

    public static RecyclerView.LayoutManager createLayoutManager(Context context, DeviceItem device) {
        return AdapterFactory.createLayoutManager(context, device);
    }

    public static RecyclerView.Adapter createAdapter(Context context, DeviceItem device, List<MenuSlideItem> source, AdapterListenerHolder.AdapterSelectListener listener) {
        return AdapterFactory.createListAdapter(context, device, source, listener);
    }

    /**
     * Any row sharing the selected numeric type matches, so two rows with the same int type would
     * both show as selected.
     */
    private boolean isSelected(MenuItem item) {
        return item.getIntType() == selectedItem.getIntType();
    }

    /**
     * Selection changes before all rows are redrawn, and the listener then receives the item's
     * string type, not its numeric type.
     */
    private void onItemClick(MenuItem item, View v) {
        setSelectedItem(item);
        notifyDataSetChanged();
        if (this.listener != null) {
            this.listener.onTypeSelected(item.getType());
        }
    }

    /**
     * Uses the adapter's device, not the application's selected device, so the rename targets the
     * list's own device.
     */
    private void onRenameClick(MenuItem item, View v) {
        RouterHelper.fragment("/fragment/audio/input/device/recommend/name")
                .withArgument("mMenuItem", item)
                .withArgument("mDeviceItem", device)
                .navigate();
    }

    /**
     * Both branches reset the icon's layout params because rows are recycled between modes'
     * differing sizes.
     */
    private void bindItemViews(BaseViewHolder helper, MenuItem item) {
        ImageView icon = helper.getView(R.id.menuIcon);
        if (iconMode) {
            helper.setGone(R.id.menuShowInfo, true);
            helper.setVisible(R.id.menuChoose, isSelected(item));
            icon.setImageResource(item.getIcon());
            // Icon mode uses a fixed square sized from width_26 with a width_20 left margin,
            // centred vertically.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    WAApplication.resourcesHolder.getDimensionPixelSize(R.dimen.width_26),
                    WAApplication.resourcesHolder.getDimensionPixelSize(R.dimen.width_26));
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.leftMargin = WAApplication.resourcesHolder.getDimensionPixelSize(R.dimen.width_20);
            icon.setLayoutParams(params);
        } else {
            helper.setVisible(R.id.menuShowInfo, item.isShowInfo());
            helper.setGone(R.id.menuChoose, true);
            // Outside icon mode the icon view is the check mark itself, shown only on the selected
            // row.
            helper.setVisible(R.id.menuIcon, isSelected(item));
            icon.setImageResource(R.drawable.setting_line_out_level_check);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.leftMargin = WAApplication.resourcesHolder.getDimensionPixelSize(R.dimen.width_20);
            icon.setLayoutParams(params);
            // Only renamable types get a click handler on the info control.
            if (item.renamable()) {
                helper.getView(R.id.menuShowInfo).setOnClickListener(v -> onRenameClick(item, v));
            }
        }
    }

    /**
     * Only swaps the reference; callers redraw rows themselves.
     */
    private void setSelectedItem(MenuItem item) {
        if (selectedItem != item) {
            selectedItem = item;
        }
    }

    /**
     * With a recommended name of "TV" on a row named "Optical", the title reads "TV" and the
     * subtitle "Optical"; without one, the subtitle is hidden.
     */
    private void bindTitles(BaseViewHolder helper, MenuItem item) {
        if (item.hasRecommendName()) {
            helper.setText(R.id.menuTitle, item.getRecommendName());
            helper.setText(R.id.menuSubTitle, item.getName());
            helper.setGone(R.id.menuSubTitle, false);
        } else {
            helper.setText(R.id.menuTitle, item.getName());
            helper.setGone(R.id.menuSubTitle, true);
        }
    }

    // returns the position of the updated item, or -1 if none matched
    private int updateRecommendName(List<MenuItem> list, DeviceSourceHelper$Event$EventModel eventModel) {
        if (CommonUtils.isEmpty(list) && eventModel == null) return -1;
        // Stops at the first row whose type the event matches, updates that one item in place and
        // returns its index.
        for (int i = 0; i < list.size(); i++) {
            MenuItem item = list.get(i);
            if (eventModel.isTheRecommendName(device, item.getType())) {
                item.setRecommendName(eventModel.recommendName);
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void convert(BaseViewHolder helper, MenuItem item) {
        helper.setText(R.id.menuTitle, item.getName());
        helper.getView(R.id.leftContainer).setOnClickListener(v -> onItemClick(item, v));
        bindTitles(helper, item);
        bindItemViews(helper, item);
    }

    /**
     * Persists only when the selected item carries a recommended name and returns whether it did;
     * the initial placeholder has an empty name, so it returns false until a real row is chosen.
     */
    public boolean saveRecommendName() {
        if (selectedItem != null && selectedItem.hasRecommendName()) {
            DeviceSourceHelper.persistRecommendName(device, selectedItem.getType(), selectedItem.getRecommendName());
            return true;
        }
        return false;
    }

    /**
     * Replaces all rows with items that DeviceSourceHelper builds for this adapter's device.
     */
    public void updateList(List<MenuSlideItem> source) {
        setList(DeviceSourceHelper.buildMenuItems(device, source));
    }

    public AudioInputListAdapter setOnTypeSelectedListener(OnTypeSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread; events for other devices are dropped, and only the updated row is
     * redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventModel(DeviceSourceHelper$Event$EventModel eventModel) {
        if (!eventModel.isTheDevice(device)) {
            return;
        }
        int index = updateRecommendName(getData(), eventModel);
        if (index != -1) {
            notifyItemChanged(index);
        }
    }

    /**
     * Receives the string type key of the row the user tapped.
     */
    public interface OnTypeSelectedListener {
        void onTypeSelected(String type);
    }

    static class AdapterFactory {
        static RecyclerView.Adapter createListAdapter(Context context, DeviceItem device, List<MenuSlideItem> source, AdapterListenerHolder.AdapterSelectListener listener) {
            // For PLM devices the new adapter is in icon mode and takes its device from
            // application state, not from the device argument.
            if (DeviceSourceHelper.isPlmDevice(device)) {
                if (listener == null) {
                    return new AudioInputListAdapter(source);
                }
                return new AudioInputListAdapter(source).setOnTypeSelectedListener(s -> listener.onSelect(s));
            } else {
                // Non-PLM devices get the simple source adapter, which forwards selections only
                // when a listener was given.
                SimpleSourceAdapter adapter = new SimpleSourceAdapter(context);
                adapter.setData(source);
                adapter.setSelectListener(s -> {
                    if (listener != null) {
                        listener.onSelect(s);
                    }
                });
                return adapter;
            }
        }

        /**
         * Must be paired with createListAdapter for the same device: PLM lists are vertical, and
         * others are four-column grids.
         */
        static RecyclerView.LayoutManager createLayoutManager(Context context, DeviceItem device) {
            return DeviceSourceHelper.isPlmDevice(device) ?
                    new LinearLayoutManager(context) :
                    new GridLayoutManager(context, 4);
        }
    }
}
