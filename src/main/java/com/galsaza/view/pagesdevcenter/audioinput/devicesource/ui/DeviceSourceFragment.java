/*
 * Full-screen detail page for one input source of a device. ARouter injects menuItem and
 * deviceItem from the fragment arguments. onPrepare fetches the remote recommend flag for the
 * source type and sets the switch from it. Toggling the switch pushes the new value back, and
 * tapping the source row opens the recommend-name page with the same two objects. A matching
 * recommend-name event on the main thread updates the shared menuItem and redraws the header.
 */
package com.galsaza.view.pagesdevcenter.audioinput.devicesource.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.zentalia.wiimu.common.RouterHelper;
import com.zentalia.wiimu.common.app.XFragment;
import com.zentalia.wiimu.common.support.http.callback.HttpCallback;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.databinding.FragDeviceSourceBinding;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.DeviceSourceHelper;
import com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.DeviceSourceHelper$Event$EventModel;
import com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.model.MenuItem;

import config.ThemeColors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/fragment/audio/input/device/source")
public class DeviceSourceFragment extends XFragment<FragDeviceSourceBinding> {
    @Autowired
    MenuItem menuItem;
    @Autowired
    DeviceItem deviceItem;

    @Override
    public boolean isFullScreen() {
        return true;
    }

    /**
     * Fills the title bar and the three header texts from menuItem, so it is rerun whenever the
     * recommended name changes.
     */
    private void updateHeader(FragDeviceSourceBinding binding) {
        initTitleBar(menuItem.getName()).setTitleColor(Color.WHITE);
        // Spaces in the name become hyphens before formatting, so "Line In" is inserted as
        // "Line-In".
        binding.sourceTitle.setText(String.format(DeviceSourceHelper.DeviceSourceStrings.sourceTitleFormat, menuItem.getName().replace(" ", "-")));
        binding.sourceName.setText(menuItem.getRecommendName());
        binding.recommendedTitle.setText(String.format(DeviceSourceHelper.DeviceSourceStrings.recommendedTitleFormat, menuItem.getName().replace(" ", "-")));
    }

    /**
     * The track takes its shape from the skin drawable and its colours from the theme's on and off
     * switch colours, picked by checked state.
     */
    private Drawable createSwitchTrack() {
        return SkinResources.tintDrawable(SkinResources.getDrawable(WAApplication.appInstance, 0, "global_switch_track"),
                SkinResources.getColor(ThemeColors.accentColor, ThemeColors.disabledColor));
    }

    /**
     * Passes the same MenuItem and DeviceItem under the keys the recommend-name page reads when it
     * is injected.
     */
    private void openRecommendName(View v) {
        RouterHelper.fragment("/fragment/audio/input/device/recommend/name")
                .withArgument("mMenuItem", menuItem)
                .withArgument("mDeviceItem", deviceItem)
                .navigate();
    }

    /**
     * Sends the new checked state for this source type to the device; neither callback touches the
     * UI, so the switch keeps whatever position the user left it in.
     */
    private void onRecommendSwitchChanged(CompoundButton b, boolean checked) {
        DeviceSourceHelper.setRecommendSwitch(deviceItem, menuItem.getType(), checked, new HttpCallback<String>(getContext()) {
            @Override
            public void onSuccess(String s) {

            }

            @Override
            public void onFailure(Throwable throwable) {

            }
        });
    }

    @Override
    public void bindListeners(FragDeviceSourceBinding binding) {
        binding.sourceContainer.setOnClickListener(this::openRecommendName);
        binding.recommendedSwitch.setOnCheckedChangeListener(this::onRecommendSwitchChanged);
    }

    @Override
    public void initView(FragDeviceSourceBinding binding) {
        hideKeyboard();
        updateHeader(binding);
        // Thumb and skinned track are set here, before any remote state arrives in onPrepare.
        binding.recommendedSwitch.setThumbResource(R.drawable.global_switch_thumb);
        binding.recommendedSwitch.setTrackDrawable(createSwitchTrack());
    }

    @Override
    public void onPrepare(Bundle savedInstanceState) {
        // The request targets the injected deviceItem, the same device the switch writes to.
        DeviceSourceHelper.getRecommendSwitch(deviceItem, menuItem.getType(), new HttpCallback<String>(getContext()) {
            @Override
            public void onSuccess(String s) {
                // Only the exact string "1" checks the switch; any other reply, including null,
                // leaves it unchecked.
                getBinding().recommendedSwitch.setChecked("1".equals(s));
            }

            @Override
            public void onFailure(Throwable e) {

            }
        });
    }

    /**
     * Runs on the main thread because it touches views. Events for another device or source type
     * are ignored, and a match updates the shared menuItem in place before the header is redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventModel(DeviceSourceHelper$Event$EventModel eventModel) {
        if (eventModel.isTheRecommendName(deviceItem, menuItem.getType())) {
            menuItem.setRecommendName(eventModel.recommendName);
            updateHeader(getBinding());
        }
    }

}
