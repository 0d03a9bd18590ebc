/*
 * A settings screen for a device's speaker placement mode: it shows radio buttons for the modes,
 * sends the chosen mode to the current device over its command channel, and checks the button
 * matching whatever mode the device reports back. The view is inflated, themed and wired once,
 * then reused. onResume subscribes to the event bus and asks the device for its current mode, and
 * onPause unsubscribes, so status events only reach the buttons while the screen is resumed. A tap
 * sends a set command followed by a query, and the reply event re-checks the button; the
 * pressed-state test keeps those programmatic changes from sending again.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zentalia.baseui.LoadingBaseFragment;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceServiceManager;
import com.galsaza.view.custom_view.TitleTextView;
import com.galsaza.view.pagesdevcenter.equalizersettings.command.PlacementCommands;
import com.galsaza.view.pagesdevcenter.equalizersettings.model.MCUCmdCallbackStatus;

import config.ThemeColors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragSpeakerPlaceMent extends LoadingBaseFragment {

    private final String tag = "FragPlaceMent";
    private View contentView = null;
    private boolean hasLoaded = false;

    private View headerView;
    private Button backButton;
    private TitleTextView titleView;

    /**
     * Taken from the application's current device every time the view is created;
     * sendPlacementMode reads its uuid.
     */
    private DeviceItem deviceItem = null;
    private RadioGroup modeRadioGroup;
    private RadioButton radioButton1;
    private RadioButton radioButton2;
    private RadioButton radioButton3;
    private RadioButton radioButton4;

    /**
     * Gives each of the four radio buttons a right-hand checkmark that switches between an
     * unchecked image and a theme-tinted checked image, and sets the theme text color; any button
     * not found in the layout is skipped.
     */
    private void applyRadioStyles() {

        if (radioButton1 != null) {
            StateListDrawable stateListDrawable = new StateListDrawable();

            //添加指定状态指定颜色的drawable(此处是图片)
            Drawable off = getResources().getDrawable(R.drawable.nocheck);
            Drawable on = getResources().getDrawable(R.drawable.setting_line_out_level_check);
            on.setTint(ThemeColors.accentColor);

            // A StateListDrawable shows the first entry whose states match, so the checked image
            // shows while checked, and the negated attribute below matches every unchecked state.
            stateListDrawable.addState(new int[]{android.R.attr.state_checked}, on);
            stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, off);
            radioButton1.setCompoundDrawablesWithIntrinsicBounds(null, null, stateListDrawable, null);

            radioButton1.setTextColor(ThemeColors.textColorPrimary);
        }

        if (radioButton2 != null) {
            StateListDrawable stateListDrawable = new StateListDrawable();

            //添加指定状态指定颜色的drawable(此处是图片)
            Drawable off = getResources().getDrawable(R.drawable.nocheck);
            Drawable on = getResources().getDrawable(R.drawable.setting_line_out_level_check);
            on.setTint(ThemeColors.accentColor);

            stateListDrawable.addState(new int[]{android.R.attr.state_checked}, on);
            stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, off);
            radioButton2.setCompoundDrawablesWithIntrinsicBounds(null, null, stateListDrawable, null);

            radioButton2.setTextColor(ThemeColors.textColorPrimary);
        }

        if (radioButton3 != null) {
            StateListDrawable stateListDrawable = new StateListDrawable();

            //添加指定状态指定颜色的drawable(此处是图片)
            Drawable off = getResources().getDrawable(R.drawable.nocheck);
            Drawable on = getResources().getDrawable(R.drawable.setting_line_out_level_check);
            on.setTint(ThemeColors.accentColor);

            stateListDrawable.addState(new int[]{android.R.attr.state_checked}, on);
            stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, off);
            radioButton3.setCompoundDrawablesWithIntrinsicBounds(null, null, stateListDrawable, null);

            radioButton3.setTextColor(ThemeColors.textColorPrimary);
        }

        if (radioButton4 != null) {
            StateListDrawable stateListDrawable = new StateListDrawable();

            //添加指定状态指定颜色的drawable(此处是图片)
            Drawable off = getResources().getDrawable(R.drawable.nocheck);
            Drawable on = getResources().getDrawable(R.drawable.setting_line_out_level_check);
            on.setTint(ThemeColors.accentColor);

            stateListDrawable.addState(new int[]{android.R.attr.state_checked}, on);
            stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, off);
            radioButton4.setCompoundDrawablesWithIntrinsicBounds(null, null, stateListDrawable, null);

            radioButton4.setTextColor(ThemeColors.textColorPrimary);
        }
    }

    /**
     * Looks up the header and the four radio buttons in contentView, so it must run after
     * inflation and before updateTheme and bindListeners, which use these fields.
     */
    private void initView() {
        headerView = contentView.findViewById(R.id.vheader);
        backButton = headerView.findViewById(R.id.vback);

        titleView = headerView.findViewById(R.id.vtitle);
        String title = SkinResources.getString("devicelist_Placement_EQ");
        titleView.setText(title);

        modeRadioGroup = contentView.findViewById(R.id.rb_group);
        radioButton1 = contentView.findViewById(R.id.rb1);
        radioButton2 = contentView.findViewById(R.id.rb2);
        radioButton3 = contentView.findViewById(R.id.rb3);
        radioButton4 = contentView.findViewById(R.id.rb4);
    }

    private void updateTheme() {

        // Header background, title color and back-button tint all follow ThemeColors, and then the
        // radio buttons are styled.
        if (headerView != null)
            headerView.setBackgroundColor(ThemeColors.headerBgColor);
        titleView.setTextColor(ThemeColors.textColorPrimary);
        SkinResources.tintBackButton(backButton);

        applyRadioStyles();
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button closes the whole host activity, not just this fragment, and does
                // nothing when getHostActivity returns null.
                if (getHostActivity() != null)
                    getHostActivity().finish();
            }
        });
        radioButton1.setOnCheckedChangeListener(checkChangeListener);
        radioButton2.setOnCheckedChangeListener(checkChangeListener);
        radioButton3.setOnCheckedChangeListener(checkChangeListener);
        radioButton4.setOnCheckedChangeListener(checkChangeListener);
    }

    /**
     * One listener is shared by all the buttons and tells them apart by reference; buttons 1 to 3
     * send modes 1 to 3.
     */
    CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton view, boolean checked) {

            // Only a press by the user sends a command: setChecked calls from onEQStatusChanged
            // also fire this listener but leave isPressed false, so a device report is not echoed
            // back as a new set command, and the button being unchecked by the group is ignored
            // too.
            if (view.isPressed()) {
                if (view == radioButton1) {
                    sendPlacementMode(1);
                } else if (view == radioButton2) {
                    sendPlacementMode(2);
                } else if (view == radioButton3) {
                    sendPlacementMode(3);
                }
            }
        }
    };

    /**
     * Sends the mode as a set command and then immediately a query, so the device's answer comes
     * back through onEQStatusChanged and decides the checked button; with no service or no command
     * channel nothing is sent and the tapped button simply stays checked.
     */
    private void sendPlacementMode(int mode) {
        /**
         * 发送命令到设备端
         */
        com.galsaza.service.DeviceService service = DeviceServiceManager.getInstance().getService(deviceItem.uuid);
        if (service == null)
            return;

        com.device.net.channel.DeviceChannel ctrl = service.getChannel();
        if (ctrl == null)
            return;

        ctrl.send(PlacementCommands.setModeCommand(mode));
        ctrl.send(PlacementCommands.queryModeCommand());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Refreshed on every call, even when the cached view below is reused.
        deviceItem = WAApplication.appInstance.currentDevice;

        // The inflated view is kept in a field, so a recreated fragment view returns the same
        // hierarchy and setup runs only on the first call.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_placement, null);
            initView();
            updateTheme();
            bindListeners();
        }

        return contentView;
    }

    /**
     * Delivered on the main thread, so it can touch views directly; it only receives events
     * between onResume and onPause.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEQStatusChanged(MCUCmdCallbackStatus status) {
        // The loading view is dismissed for every status event, before the device and key filters
        // below.
        dismissLoadingView();
        String key = status.getKey();
        String uuid = status.getUuid();

        // Events for other devices are dropped; the check uses the application's current device,
        // not the deviceItem field.
        if (!WAApplication.appInstance.currentDevice.uuid.equals(uuid))
            return;

        // Only the placement mode key is handled: a value of 2, for example, checks radioButton2,
        // and the RadioGroup then unchecks the others.
        if (key.equals("MCU+PAS+EQ:mode:")) {
            int value = status.getValue();
            switch (value) {
                case 1:
                    radioButton1.setChecked(true);
                    break;
                case 2:
                    radioButton2.setChecked(true);
                    break;
                case 3:
                    radioButton3.setChecked(true);
                    break;
                default:
                    // Any other value, such as 0, leaves no button checked.
                    modeRadioGroup.clearCheck();
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Balances the register in onResume; EventBus rejects registering a subscriber that is
        // already registered.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);

        /**
         * 查询当前摆放模式
         */
        com.galsaza.service.DeviceService service = DeviceServiceManager.getInstance().getService(WAApplication.appInstance.currentDevice.uuid);

        if (service == null)
            return;

        com.device.net.channel.DeviceChannel ctrl = service.getChannel();
        if (ctrl == null)
            return;

        // Asks for the current mode each time the screen resumes, after registering so the reply
        // can be received; returns early with no query when there is no service or channel.
        ctrl.send(PlacementCommands.queryModeCommand());
    }
}
