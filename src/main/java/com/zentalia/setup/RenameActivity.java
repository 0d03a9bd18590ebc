/*
 * Lets the user pick or type a new name for the app's current device, then carries that name
 * through the device and cloud steps that follow. The ListView of candidate names and the EditText
 * both feed one selected name held by NameListAdapter, and the header and next buttons read it.
 * With AppConfig.iotSetupUi and iotSupported both set, the device's Alexa login state is queried
 * first. Otherwise confirmRename either calls setDeviceName or goes straight to checkAlexaSupport.
 * setDeviceName pushes the name to group members through GroupVolumeSync, stores it on the shared
 * DeviceItem, and continues to IoT registration or the Alexa profile check. finishAfterRename
 * closes the flow, and the flags nameChanged, oldName, renameAllowed, alexaAccountEnabled and
 * finished carry state between the asynchronous callbacks.
 */
package com.zentalia.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentalia.alexa.AlexaActivity;
import com.voice.alexa.login.AlexaCallback;
import com.voice.alexa.login.AlexaLoginManager;
import com.zalsabex.SkinResources;
import com.zalsabex.font.LPFontUtils;
import com.galsaza.R;
import com.galsaza.action.GroupVolumeSync;
import com.galsaza.action.iotaccountcontrol.IOTAccountManager;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaAuthCode;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DeviceServiceManager;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.service.DeviceManager;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.utils.NameLengthChecker;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.DataService;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.view.dialog.InputDialog;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.iotaccountcontrol.IOTRegistDeviceParam;
import com.galsaza.view.iotaccountcontrol.autoenable.AutoEnableManager;
import com.galsaza.view.iotaccountcontrol.register.IOTDeviceRegister;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RenameActivity extends Activity {
    private RelativeLayout headerLayout;
    private RelativeLayout contentLayout;
    private TextView titleText;
    private Button backButton;
    private Button moreButton;
    private ListView namesList;
    private Button nextButton;
    /**
     * Typing here copies the whole text into nameAdapter's selected name through the TextWatcher
     * set up in initViews, so the confirm methods see the typed text.
     */
    EditText nameEdit;
    private TextView tipsText;
    private TextView recommendText;
    private ImageView clearIcon;
    private TextView infoLabel;

    /**
     * Holds the one selected name that confirmRename and confirmRenameNoCloud read. It stays null
     * when the names list view is absent or there is no current device.
     */
    NameListAdapter nameAdapter;
    String[] deviceNames;
    /**
     * Starts true and is cleared in checkCloudDuplicate when the device has no DeviceService or
     * its Alexa account is not logged in. setDeviceName then skips bindIotDefault and closes the
     * screen directly.
     */
    private boolean alexaAccountEnabled = true;
    /**
     * Cleared only when a group rename reply body reads "operation not allowed". finishAfterRename
     * then restores oldName on the current device.
     */
    private boolean renameAllowed = true;
    /**
     * True only when the confirmed name differs from the device's Name. It decides whether oldName
     * is restored, and whether checkAlexaSupport manages the loading indicator itself.
     */
    private boolean nameChanged = false;
    /**
     * The device's Name captured just before a rename, used to undo it and passed to IOT
     * registration as the previous name.
     */
    private String oldName = "";

    /**
     * Bound to the main looper, so its delayed runnables call finish() on the UI thread about 200
     * ms after the next activity is started.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set from the boolean extra "fromEZLink". After a group master rename with login enabled, it
     * picks the "BEFORE LOGIN" fragment of AccountLoginActivity.
     */
    private boolean fromEasyLink = false;
    /**
     * When set, the back button is shown, the IoT header button reads "Finish", and a successful
     * master rename just closes the screen.
     */
    private boolean fromOption = false;
    /**
     * Set once finishAfterRename has passed its guard, so only the first call outside the
     * iotSetupUi path can close or forward the screen.
     */
    private boolean finished = false;

    /**
     * Cached child views of one list row, stored as the row view's tag so a recycled row skips
     * findViewById.
     */
    private class ViewHolder {
        RadioButton radioButton;
        TextView label;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both layouts are read with the same ids. Views missing from one layout come back null,
        // which is why every later use is null-checked.
        int resId = AppConfig.altLayout ? R.layout.activity_rename_muzo2 : R.layout.activity_rename;
        setContentView(resId);
        Intent intent = this.getIntent();
        this.fromEasyLink = intent.getBooleanExtra("fromEZLink", false);
        // Only the presence of the extra matters; any value, even false, sets fromOption.
        if (intent.hasExtra("fromOption")) {
            this.fromOption = true;
        }
        // initViews must run first because applyColors styles the view fields that initViews looks
        // up. Fields left null are simply skipped.
        this.initViews();
        this.applyTheme();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reads the app-wide current device on every call. Renames are written straight into that
     * shared DeviceItem, so other screens see the new Name at once.
     */
    private DeviceItem getCurrentDevice() {
        return WAApplication.appInstance.currentDevice;
    }

    /**
     * Uses the EditText's window token, so nothing happens when the edit field is not in the
     * layout.
     */
    private void hideKeyboard() {
        if (nameEdit != null) {
            InputMethodManager im = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (im != null) {
                im.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
            }
        }
    }

    private void applyTheme() {
        this.applyColors();
    }

    /**
     * Applies theme colours to whatever views initViews bound. With AppConfig.altLayout it also
     * restyles the edit field, labels, clear icon, list and next button.
     */
    private void applyColors() {
        if (headerLayout != null) { // header bar
            headerLayout.setBackgroundColor(ThemeColors.headerBgColor);
        }
        if (titleText != null) {
            titleText.setTextColor(ThemeColors.titleColor);
        }


        if (moreButton != null) {
            moreButton.setTextColor(ThemeColors.iconColor);
            // In the IoT setup UI the header's right button becomes a text button with no
            // background. It reads "Finish" when opened from options and "Next" otherwise.
            if (AppConfig.iotSetupUi) {
                moreButton.setBackground(null);
                if (fromOption) {
                    moreButton.setText(SkinResources.getString("adddevice_Finish"));
                } else {
                    moreButton.setText(SkinResources.getString("adddevice_Next"));
                }
            } else {
                // Otherwise the button shows a right arrow tinted with a state list built from the
                // normal and pressed icon colours, and its text is cleared.
                Drawable src = WAApplication.appInstance.getResources().getDrawable(R.drawable.select_icon_arrow_r);
                Drawable moreIcon = SkinResources.wrapDrawable(src);
                ColorStateList colorStateList = SkinResources.createColorStateList(ThemeColors.iconColor, ThemeColors.iconPressedColor);
                Drawable tinted = SkinResources.tintDrawable(moreIcon, colorStateList);
                moreButton.setText("");
                if (tinted != null) {
                    moreButton.setBackground(tinted);
                }
            }
        }
        Drawable bgDrawble;
        // The content background is a plain colour or a fixed image, chosen by
        // AppConfig.solidContentBg.
        if (AppConfig.solidContentBg) {
            bgDrawble = new ColorDrawable(ThemeColors.contentBgColor);
        } else {
            bgDrawble = WAApplication.appInstance.getResources().getDrawable(R.drawable.launchflow_launchimage_001_an);
        }
        if (bgDrawble != null && contentLayout != null) {
            contentLayout.setBackground(bgDrawble);
        }
        if (AppConfig.iotSetupUi) {
            if (infoLabel != null) {
                infoLabel.setTextColor(SkinResources.withAlpha(0.55F, ThemeColors.textColorPrimary));
            }
        }
        if (AppConfig.altLayout) {
            if (nextButton != null) {
                nextButton.setText(SkinResources.getString("adddevice_Next"));
            }
            if (nameEdit != null) {
                // Tints the edit field's existing background to the divider colour at 10% alpha.
                nameEdit.getBackground().setTint(SkinResources.withAlpha(0.1F, ThemeColors.dividerColor));
                nameEdit.setTextColor(ThemeColors.textColorPrimary);
            }
            if (tipsText != null) {
                tipsText.setTextColor(SkinResources.withAlpha(0.55F, ThemeColors.textColorPrimary));
            }
            if (recommendText != null) {
                recommendText.setTextColor(SkinResources.withAlpha(0.55F, ThemeColors.textColorPrimary));
            }
            if (clearIcon != null) {
                Drawable src = WAApplication.appInstance.getResources().getDrawable(R.drawable.rename_ed_clear_icon);
                Drawable clearDrawable = SkinResources.tintDrawable(WAApplication.appInstance, src, ThemeColors.iconColor);
                clearIcon.setImageDrawable(clearDrawable);
            }

            if (namesList != null) {
                if (AppConfig.altLayout) {
                    namesList.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    int bgColor = ThemeColors.contentBgColor;
                    bgColor = SkinResources.withAlpha(0.8F, bgColor);
                    namesList.setBackgroundColor(bgColor);
                }
            }

            // next button
            ColorStateList bgColor = SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd);
            // The next button's background is the btn_background drawable tinted with a state list
            // made from the two button gradient colours. It is only set when both the drawable and
            // the button exist.
            Drawable drawable = getResources().getDrawable(R.drawable.btn_background);
            Drawable btnBg = SkinResources.wrapDrawable(drawable);
            if (bgColor != null) {
                btnBg = SkinResources.tintDrawable(btnBg, bgColor);
            }
            if (btnBg != null && nextButton != null) {
                nextButton.setBackground(btnBg);
                nextButton.setTextColor(ThemeColors.buttonTextColor);
            }
        }
    }

    /**
     * Binds every view, fills the names list and wires all listeners. It is public but is only
     * called from onCreate here.
     */
    public void initViews() {
        DeviceItem curDevice = this.getCurrentDevice();

        // Without a current device no view is bound and no listener is set, so the screen shows
        // its layout but none of its buttons respond.
        if (curDevice == null) {
            return;
        }

        // header menu bar
        headerLayout = findViewById(R.id.vheader);
        contentLayout = findViewById(R.id.vcontent);
        titleText = findViewById(R.id.tv_title);

        moreButton = findViewById(R.id.img_more);
        namesList = findViewById(R.id.list_names);
        nextButton = findViewById(R.id.btn_next);
        backButton = findViewById(R.id.img_back);
        nameEdit = (EditText) findViewById(R.id.vedit1);
        tipsText = (TextView) findViewById(R.id.vtxt_tips);
        recommendText = (TextView) findViewById(R.id.vtxt22);
        clearIcon = (ImageView) findViewById(R.id.iv_clear);
        if (tipsText != null) {
            if (AppConfig.iotSetupUi) {
                tipsText.setText(SkinResources.getString("adddevice_Custom___"));
            } else {
                tipsText.setText(SkinResources.getString("newadddevice_My_name"));
            }
        }
        if (recommendText != null) {
            recommendText.setText(SkinResources.getString("newadddevice_Recommended_name_"));
        }

        // The back arrow is only made visible when the screen was opened from options. Its click
        // handler is still attached whenever the view exists.
        if (this.fromOption) {
            if (backButton != null) {
                backButton.setVisibility(View.VISIBLE);

                final Drawable src = WAApplication.appInstance.getResources().getDrawable(R.drawable.select_icon_arrow_l);
                Drawable moreIcon = SkinResources.wrapDrawable(src);
                ColorStateList colorStateList = SkinResources.createColorStateList(ThemeColors.iconColor, ThemeColors.iconPressedColor);
                Drawable backIcon = SkinResources.tintDrawable(moreIcon, colorStateList);
                backButton.setText("");
                if (backIcon != null) {
                    backButton.setBackground(backIcon);
                }
            }
        }
        if (AppConfig.iotSetupUi) {
            infoLabel = (TextView) findViewById(R.id.vtxt_info_lable);
            if (infoLabel != null) {
                infoLabel.setVisibility(View.VISIBLE);

                // The label text comes from SkinResources looked up with this full sentence.
                String enableNamingWarning = "Don't rename the device with the words \"Light\" and \"Fan\", as this may invalidate the voice control commands";
                infoLabel.setText(SkinResources.getString(enableNamingWarning));
            }
        }
        if (titleText != null) {
            titleText.setText(SkinResources.getString("adddevice_Name_Device"));
            LPFontUtils.getInstance().applyTextType(titleText, LPFontUtils.LP_Enum_Text_Type.Text_Title);
        }

        // list of names
        if (namesList != null) {
            // names array
            List<String> arrayList = new ArrayList<>();
            // Builds the rows: an optional custom-entry row, the current speaker name, then the
            // preset names. Without altLayout and with presets {"Kitchen","Den"} and current name
            // "Den", the rows are [custom, "Den", "Kitchen"].
            if (!AppConfig.altLayout) {
                arrayList.add(SkinResources.getString("adddevice_Custom___"));
            }
            String curName = curDevice.getSpeakerName();
            arrayList.add(curName);
            deviceNames = SkinResources.getStringArray("devicemanage_devicerename_list_002");
            if (deviceNames != null && deviceNames.length > 0) {
                for (String s : deviceNames) {
                    // Skips a preset equal to the current name so it is not listed twice.
                    if (!curName.equals(s)) arrayList.add(s);
                }
            }
            this.nameAdapter = new NameListAdapter(arrayList);
            // The current name is selected and put in the edit field before the TextWatcher is
            // attached, so this setText does not fire the watcher.
            this.nameAdapter.setSelectedName(curName);
            if (this.nameEdit != null) {
                this.nameEdit.setText(curName);
            }

            namesList.setAdapter(this.nameAdapter);
            // Without altLayout, row 0 is the custom-entry row and opens the input dialog. Any
            // other row, and every row under altLayout, is handled by NameSelectRunnable with its
            // position.
            namesList.setOnItemClickListener((parent, view, position, id) -> {
                if (position == 0 && !AppConfig.altLayout) {
                    this.showNameDialog();
                } else {
                    runOnUiThread(new NameSelectRunnable(this, position));
                }
            });
        }

        if (this.backButton != null) this.backButton.setOnClickListener(v -> finish());
        if (moreButton != null)
            moreButton.setOnClickListener(view -> {
                // The edit text is checked with NameLengthChecker.isInvalid before anything runs.
                // An invalid name shows the allowed-characters toast and stops here, keeping the
                // button enabled.
                if (this.nameEdit != null) {
                    boolean overLength = NameLengthChecker.isInvalid(this.nameEdit.getText().toString());
                    if (overLength) {
                        String warning = SkinResources.getString("adddevice_Only_numbers__letters_and_underscore_are_allowed");
                        WAApplication.appInstance.showToast(this, true, warning);
                        return;
                    }
                }
                hideKeyboard();
                // The IoT path leaves the button enabled, because the Alexa user-info lookup runs
                // first and the button is not disabled there.
                if (AppConfig.iotSetupUi && AppConfig.iotSupported) { //需要云端排重
                    confirmRenameNoCloud();
                } else {
                    // Disabling the button stops a second tap from starting another rename.
                    // setDeviceName re-enables it only when it rejects the name.
                    view.setEnabled(false);
                    confirmRename();
                }
            });

        if (nextButton != null) {
            // Unlike the header button, this one does not validate the edit text up front. It
            // relies on the checks in setDeviceName and checkCloudDuplicate.
            nextButton.setOnClickListener(v -> {
                if (AppConfig.iotSetupUi && AppConfig.iotSupported) { //需要云端排重
                    confirmRenameNoCloud();
                } else {
                    v.setEnabled(false);
                    confirmRename();
                }
            });
        }

        if (nameEdit != null) {
            nameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every keystroke makes the full edit text the selected name and redraws the
                    // list. A row whose label matches the typed text gets its check mark, and
                    // clearing the field leaves no row checked.
                    if (nameAdapter != null) {
                        nameAdapter.setSelectedName(nameEdit.getText().toString());
                        nameAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        if (clearIcon != null) {
            clearIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (nameEdit != null) {
                        // Clearing the text also clears the selected name through the watcher. The
                        // field is then focused and the soft keyboard is forced open.
                        nameEdit.setText("");
                        nameEdit.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(nameEdit, InputMethodManager.SHOW_FORCED);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    }
                }
            });
        }
    }

    /**
     * Non-IoT confirm path. An empty selection or missing adapter counts as no change and goes
     * straight to the Alexa check. A selection equal to the device's Name does the same. Any other
     * name saves oldName and calls setDeviceName.
     */
    private void confirmRename() {
        DeviceItem curDevice = this.getCurrentDevice();
        if (curDevice == null || this.nameAdapter == null || TextUtils.isEmpty(this.nameAdapter.getSelectedName())) {
            this.nameChanged = false;
            this.checkAlexaSupport(curDevice);
            return;
        }
        // The selection is compared with the device's Name field, while the list was seeded from
        // getSpeakerName().
        if (this.nameAdapter.getSelectedName().equals(curDevice.Name)) {
            this.nameChanged = false;
            this.checkAlexaSupport(curDevice);
        } else {
            this.nameChanged = true;
            // oldName must be captured before setDeviceName overwrites Name, since both the reply
            // handlers and finishAfterRename restore from it.
            this.oldName = curDevice.Name;
            this.setDeviceName(curDevice, this.nameAdapter.getSelectedName());
        }
    }

    /**
     * Checks the name, then sends it to the device when the device is a group master or slave,
     * stores it locally, and continues to IoT registration or the Alexa check. Calls from both
     * confirm paths arrive here.
     */
    final void setDeviceName(final DeviceItem device, final String name) {
        boolean overLength = NameLengthChecker.isInvalid(name);
        // On a rejected name it hides any loading indicator and re-enables both buttons, undoing
        // what the click handlers did, so the user can correct the name and retry.
        if (overLength) {
            String warning = SkinResources.getString("adddevice_Only_numbers__letters_and_underscore_are_allowed");
            WAApplication.appInstance.showToast(this, true, warning);
            WAApplication.appInstance.showLoading(this, false, null);
            if (nextButton != null) nextButton.setEnabled(true);
            if (moreButton != null) moreButton.setEnabled(true);
            return;
        }


        if (device != null && !TextUtils.isEmpty(name)) {
            // A master, or a slave when the application does not route slave renames through the
            // master, is renamed directly with setMasterName. Any other pendSlave value sends
            // nothing and only stores the name locally below.
            if ("master".equals(device.pendSlave) || ("slave".equals(device.pendSlave) && !WAApplication.appInstance.slaveRenameViaMaster)) {

                WAApplication.appInstance.showLoading(this, true, SkinResources.getString("devicelist_Please_wait"));
                GroupVolumeSync.setMasterName(device, name, new ResultCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        WAApplication.appInstance.showLoading(RenameActivity.this, false, null);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        if (result != null && result instanceof ResponseData) {
                            ResponseData data = (ResponseData) result;
                            AppLogger.log("MUZO-UI", "set master name success body:" + data.body);
                            // The body is lowercased before comparison, so "Operation Not Allowed"
                            // also matches. Such a reply restores oldName when the name had
                            // changed, toasts a hint, and leaves renameAllowed false for
                            // finishAfterRename.
                            if (TextUtils.equals(data.body.toLowerCase(), "operation not allowed")) {
                                renameAllowed = false;
                                if (nameChanged) {
                                    device.Name = oldName;
                                }
                                String warning = SkinResources.getString("devicelist_Edit_this_name_in_your_iPhone_Home_app");
                                WAApplication.appInstance.showToast(RenameActivity.this, true, warning);
                                WAApplication.appInstance.showLoading(RenameActivity.this, false, null);
                                return;
                            }
                        }
                        // Any other reply, including a null or non-ResponseData result, counts as
                        // success and stores the name again on the device.
                        device.Name = name;
                        // With login-after-rename enabled, an IoT-capable device (mqtt_support
                        // "1") is sent on to account login: the pre-login fragment from EasyLink,
                        // a plain close from options, and otherwise the connect-to-Alexa fragment.
                        if (AppConfig.loginAfterRename) {

                            WAApplication.appInstance.showLoading(RenameActivity.this, false, null);
                            if (AppConfig.iotSupported && TextUtils.equals(device.devStatus.mqtt_support, "1")) {
                                if (fromEasyLink) {
                                    Intent intent = new Intent(RenameActivity.this, AccountLoginActivity.class);
                                    intent.putExtra("IOT_CURRENT_DEVICE", device);
                                    intent.putExtra("FRAGMENT_TAG", "BEFORE LOGIN");
                                    intent.putExtra("iot from easylink", fromEasyLink);
                                    startActivity(intent);
                                    // The 200 ms delay lets the login activity start before this
                                    // one finishes.
                                    handler.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                RenameActivity.this.finish();
                                                            }
                                                        }
                                            , 200);
                                } else if (fromOption) {
                                    RenameActivity.this.finish();
                                } else {
                                    Intent intent = new Intent(RenameActivity.this, AccountLoginActivity.class);
                                    intent.putExtra("IOT_CURRENT_DEVICE", device);
                                    intent.putExtra("FRAGMENT_TAG", "CONNECT TO ALEXA");
                                    intent.putExtra("iot from easylink", fromEasyLink);
                                    startActivity(intent);
                                    handler.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                RenameActivity.this.finish();
                                                            }
                                                        }
                                            , 200);
                                }
                            }
                        }
                    }
                });


            } else if ("slave".equals(device.pendSlave)) {
                // A slave renamed through its master needs two lookups: the grouped entry by the
                // device's uuid, and the master reached through the device's Router. If either is
                // missing no request is sent.
                DeviceItem master = DeviceGroupManager.getInstance().getDeviceByUuid(device.uuid);
                DeviceItem groupMaster = DeviceManager.getInstance().getDeviceByRouter(device.Router);
                if (master != null && groupMaster != null) {
                    WAApplication.appInstance.showLoading(this, true, SkinResources.getString("devicelist_Please_wait"));
                    GroupVolumeSync.setSlaveName(groupMaster, master, name, new ResultCallback() {

                        @Override
                        public void onFailure(Exception e) {
                            WAApplication.appInstance.showLoading(RenameActivity.this, false, null);
                        }

                        @Override
                        public void onSuccess(Object result) {
                            // Loading is hidden before the reply is inspected, so success and
                            // refusal both clear it.
                            WAApplication.appInstance.showLoading(RenameActivity.this, false, null);
                            if (result != null && result instanceof ResponseData) {
                                ResponseData data = (ResponseData) result;
                                AppLogger.log("MUZO-UI", "set slave name success body:" + data.body);
                                if (TextUtils.equals(data.body.toLowerCase(), "operation not allowed")) {
                                    renameAllowed = false;
                                    if (nameChanged) {
                                        device.Name = oldName;
                                    }
                                    String warning = SkinResources.getString("devicelist_Edit_this_name_in_your_iPhone_Home_app");
                                    WAApplication.appInstance.showToast(RenameActivity.this, true, warning);
                                    WAApplication.appInstance.showLoading(RenameActivity.this, false, null);
                                    return;
                                }
                            }
                            device.Name = name;
                        }
                    });
                }
            }
        }


        // The group rename requests above are asynchronous, so this line and the steps after it
        // run at once, before any reply arrives. The name is stored locally whichever branch ran.
        // The "operation not allowed" reply undoes it when it arrives, and again through
        // renameAllowed in finishAfterRename.
        device.Name = name;
        // In the IoT setup flow the next step depends on alexaAccountEnabled. Registration runs
        // only when the Alexa account was found logged in; otherwise the screen closes with no
        // Alexa step.
        if (AppConfig.iotSetupUi && AppConfig.iotSupported) {  //需要云端排重
            AppLogger.log("MUZO-UI", "checkcloudname: alexaAccountEnable=" + alexaAccountEnabled);
            if (alexaAccountEnabled) {
                bindIotDefault(device);
            } else {
                finishAfterRename(false, false, null);
            }
        } else {
            checkAlexaSupport(device);
        }
    }

    /**
     * Adapter over the candidate names. It also owns the selected name, which the list, the edit
     * field and the confirm methods all share.
     */
    class NameListAdapter extends BaseAdapter {
        private List<String> names = new ArrayList<>();
        Drawable checkDrawable = null;

        /**
         * Starts empty. A check mark is drawn on every row whose text equals this value, so two
         * identical rows would both show one.
         */
        private String selectedName = "";
        public NameListAdapter(List<String> list) {
            if (list != null) {
                this.names = list;
            }

            if (AppConfig.altLayout) {
                checkDrawable = SkinResources.tintDrawable("rename_select_checked", ThemeColors.accentColor);
            } else {
                checkDrawable = SkinResources.tintDrawable("global_choice_an", ThemeColors.accentColor);
            }
        }

        /**
         * Inserts at index 1, just below the custom-entry row at index 0, so a dialog-entered name
         * appears at the top of the real names.
         */
        public void addName(String name) {
            if (this.names != null) {
                this.names.add(1, name);
            } else {
                this.names = new ArrayList<>();
                this.names.add(name);
            }
        }

        public void setSelectedName(String name) {
            this.selectedName = name;
        }

        @Override
        public int getCount() {
            return this.names != null ? this.names.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return this.names != null ? this.names.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; clicks are told apart by position only.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated from the layout matching altLayout and given a ViewHolder tag.
            // A recycled row reuses its tag.
            if (convertView == null) {
                int resId = AppConfig.altLayout ? R.layout.item_add_alias_new_muzo2 : R.layout.item_add_alias_new;
                convertView = LayoutInflater.from(RenameActivity.this).inflate(resId, null);
                holder = new ViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.vdevalias);
                holder.radioButton = (RadioButton) convertView.findViewById(R.id.vdevalias_select);
                RelativeLayout layoutView = (RelativeLayout) convertView.findViewById(R.id.vlayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (this.checkDrawable != null && holder.radioButton != null) {
                holder.radioButton.setButtonDrawable(this.checkDrawable);
            }

            // The radio button is hidden first on every bind, because a recycled row may still be
            // showing the previous row's check mark.
            if (holder.radioButton != null) {
                holder.radioButton.setVisibility(View.INVISIBLE);
            }

            String name = this.names.get(position);
            holder.label.setText(name);
            holder.label.setTextColor(ThemeColors.textColorPrimary);

            LPFontUtils.getInstance().applyTextType(holder.label, LPFontUtils.LP_Enum_Text_Type.Text_Tab);

            if (name.equals(this.selectedName)) {
                if (holder.radioButton != null) {
                    holder.radioButton.setVisibility(View.VISIBLE);
                }
            }

            return convertView;
        }

        public String getSelectedName() {
            return this.selectedName;
        }
    }

    /**
     * Opens an input dialog with no cancel button and adds a valid entry to the list as the new
     * selection. It does not change the edit field's text.
     */
    private void showNameDialog() {
        InputDialog dlg = new InputDialog(this, R.style.CustomDialog);
        dlg.setTitle(SkinResources.getString("adddevice_Please_enter_name"));
        dlg.setShowCancel(false);
        dlg.show();
        dlg.setListener(new InputDialog.InputDialogListener() {
            @Override
            public void onConfirm(String input) {
                // An empty entry and one rejected by NameLengthChecker each show their own toast
                // and return without touching the list.
                if (StringUtils.isEmpty(input)) {
                    String warning = SkinResources.getString("adddevice_The_name_of_device_is_empty_");
                    WAApplication.appInstance.showToast(RenameActivity.this, true, warning);
                    return;
                }
                boolean overLength = NameLengthChecker.isInvalid(input);
                if (overLength) {
                    String warning = SkinResources.getString("adddevice_Only_numbers__letters_and_underscore_are_allowed");
                    WAApplication.appInstance.showToast(RenameActivity.this, true, warning);
                    return;
                }
                nameAdapter.addName(input);
                nameAdapter.setSelectedName(input);
                nameAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancel() {
            }

        });
    }

    /**
     * Chooses between closing the screen and going on to AlexaActivity. A device without Alexa
     * support closes at once; otherwise the Alexa profile is requested and each outcome decides
     * how finishAfterRename is called.
     */
    private void checkAlexaSupport(final DeviceItem curDevice) {
        boolean alexaSupported = false;
        if (curDevice != null && curDevice.devStatus != null && curDevice.devStatus.isSupportAmazonAlexa()) {
            alexaSupported = true;
        }
        if (!alexaSupported) {
            finishAfterRename(false, false, null);
            return;
        }
        // The loading indicator is shown only when nameChanged is false, and the not-logged-in,
        // error and profile callbacks hide it under the same condition.
        if (!nameChanged) {
            WAApplication.appInstance.showLoading(this, true, SkinResources.getString("devicelist_Please_wait"));
        }

        AlexaLoginManager.requestProfile(curDevice, new AlexaCallback() {
            @Override
            public void onLoggedIn() {
                // A logged-in device goes to AlexaActivity in its switch view. finishAfterRename
                // runs first and sets finished, so a later call through bindIotDefault only hides
                // loading and returns early.
                WAApplication.appInstance.showLoading(RenameActivity.this, false, null);
                RenameActivity.this.finishAfterRename(true, true, null);

                if (AppConfig.iotSupported && TextUtils.equals(curDevice.devStatus.mqtt_support, "1") && nameChanged) {
                    RenameActivity.this.bindIotDefault(curDevice);
                }
            }

            @Override
            public void onNotLoggedIn() {
                if (!nameChanged) {
                    WAApplication.appInstance.showLoading(RenameActivity.this, false, null);
                }
                RenameActivity.this.finishAfterRename(false, false, null);
            }

            @Override
            public void onError(Exception e) {
                if (!nameChanged) {
                    WAApplication.appInstance.showLoading(RenameActivity.this, false, null);
                }
                RenameActivity.this.finishAfterRename(false, false, null);
            }

            @Override
            public void onProfileReceived(AlexaProfileInfo alexaProfile) {
                if (!nameChanged) {
                    WAApplication.appInstance.showLoading(RenameActivity.this, false, null);
                }
                RenameActivity.this.finishAfterRename(true, false, alexaProfile);
            }
        });
    }

    /**
     * IoT-path check of the chosen name and of the device's Alexa login before any rename. Names
     * rejected by the checker or empty are stopped with a toast and no loading indicator. A
     * logged-in account leads to the cloud duplicate check; anything else falls back to
     * setDeviceName with alexaAccountEnabled cleared.
     */
    private void checkCloudDuplicate(final DeviceItem device, final String name) {

        boolean overLength = NameLengthChecker.isInvalid(name);
        if (overLength) {
            String warning = SkinResources.getString("adddevice_Only_numbers__letters_and_underscore_are_allowed");
            WAApplication.appInstance.showToast(this, true, warning);
            return;
        }

        if (StringUtils.isEmpty(name)) {
            String warning = SkinResources.getString("adddevice_The_name_of_device_is_empty_");
            WAApplication.appInstance.showToast(this, true, warning);
            return;
        }

        WAApplication.appInstance.showLoading(this, true, SkinResources.getString("devicelist_Please_wait"));
        // A device with no DeviceService for its uuid cannot be queried, so it takes the same
        // fallback as a failed query.
        DeviceService service = DeviceServiceManager.getInstance().getService(device.uuid);
        if (service == null) {
            alexaAccountEnabled = false;
            AppLogger.info("MUZO-UI", " checkCloudDeviceName  查询不到设备登录 ");
            setDeviceName(device, name);
            return;
        }
        service.getUserInfo("ALEXA", new ServiceCallback() {
            @Override
            public void onSuccess(Map result) {
                // A missing map or missing "Result" key is sent through onFailure, so every
                // unusable reply ends in the one fallback.
                if (result == null || !result.containsKey("Result")) {
                    onFailure(new Exception("dlna service is null"));
                    return;
                }

                String string = result.get("Result").toString();
                AppLogger.info("AMAZON-ALEXA", " getUserInfo  onSuccess: " + string);
                AlexaAuthCode mAlexaAuthCode = new AlexaAuthCode();
                // The "msg" field carries the login state. {"msg":"login"} gives "login"; a reply
                // without "msg", or text that is not JSON, gives "not login".
                try {
                    JSONObject jsonObj = new JSONObject(string);
                    if (jsonObj.has("msg")) {
                        mAlexaAuthCode.status = jsonObj.getString("msg");
                    } else {
                        mAlexaAuthCode.status = "not login";
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    mAlexaAuthCode.status = "not login";
                }


                if ("login".equals(mAlexaAuthCode.status)) {
                    AppLogger.info("MUZO-UI", " checkCloudDeviceName  已经登录，判断云端重复 ");
                    bindIotDevice(device, name);
                } else {
                    AppLogger.info("MUZO-UI", " checkCloudDeviceName  未登录不考虑云端重复 ");
                    // A not-logged-in account also goes through onFailure, so it renames without
                    // any cloud duplicate check.
                    onFailure(new Exception("Not login"));
                }


            }

            @Override
            public void onFailure(Throwable error) {
                AppLogger.info("AMAZON-ALEXA", "getUserInfo  onFailure: " + (error != null ? error.getLocalizedMessage() : ""));
                // Clearing alexaAccountEnabled before setDeviceName makes it close the screen
                // instead of starting IoT registration.
                alexaAccountEnabled = false;
                setDeviceName(device, name);
            }
        });
    }

    /**
     * IoT-path counterpart of confirmRename. It sets nameChanged and oldName the same way but
     * always continues to checkCloudDuplicate, which does the validation.
     */
    private void confirmRenameNoCloud() {
        DeviceItem curDevice = this.getCurrentDevice();
        if (curDevice == null || this.nameAdapter == null || TextUtils.isEmpty(this.nameAdapter.getSelectedName())) {
            this.nameChanged = false;
            AppLogger.info("MUZO-UI", " setNoCloudRepeatName  没有改名 ");
            // This branch passes whatever the adapter holds on to the validation in
            // checkCloudDuplicate; with no adapter (no names list) the device's own name is kept.
            checkCloudDuplicate(curDevice, this.nameAdapter != null ? this.nameAdapter.getSelectedName() : curDevice.Name);
            return;
        }
        // A selection equal to the current Name is still passed on, so the login check runs even
        // without a rename.
        if (this.nameAdapter.getSelectedName().equals(curDevice.Name)) {
            this.nameChanged = false;
            AppLogger.info("MUZO-UI", " setNoCloudRepeatName  没有改名 ");
            checkCloudDuplicate(curDevice, this.nameAdapter.getSelectedName());
        } else {
            this.nameChanged = true;
            this.oldName = curDevice.Name;
            AppLogger.info("MUZO-UI", " setNoCloudRepeatName  有改名 ");
            checkCloudDuplicate(curDevice, this.nameAdapter.getSelectedName());
        }
    }

    /**
     * 用于判断云端重复
     */
    private void bindIotDevice(final DeviceItem device, final String name) {
        // The uuid taken here comes from devStatus, not from DeviceItem.uuid as in
        // checkCloudDuplicate. It is handed with the name and device to CloudNameCallback once the
        // cloud token is confirmed.
        final String uuid = device.devStatus.uuid;
        AutoEnableManager.INSTANCE.checkCloudToken(device, isConnected -> {
            if (isConnected) {
                IOTAccountManager iotAccountManager = IOTAccountManager.Companion.getInstance();
                iotAccountManager.registerClient(new CloudNameCallback(this, uuid, name, device));
            } else {
                // Without a cloud connection the flow stops on this screen with a "fail" toast and
                // no rename.
                WAApplication.appInstance.showLoading(this, false, null);
                WAApplication.appInstance.showToast(this, true, "fail");
            }
            // The lambda returns null because the callback type it implements expects a return
            // value.
            return null;
        });
    }

    /**
     * Returns false without calling super, so Activity's own key handling is skipped for every
     * key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Registers the device with the IoT cloud, passing oldName as the previous name and this
     * activity as context with a dialog. Success continues to updateIotDevice; failure hides
     * loading, toasts "fail" and closes through finishAfterRename. Without iotSetupUi it only
     * calls finishAfterRename.
     */
    private void bindIotDefault(final DeviceItem device) {
        if (AppConfig.iotSetupUi) {
            final IOTRegistDeviceParam param = new IOTRegistDeviceParam();
            param.deviceItem = device;
            param.bShowDlg = true;
            param.cxt = this;
            param.oldDeviceName = oldName;
            IOTDeviceRegister.register(param, new IOTDeviceRegister.RegisterCallback() {
                @Override
                public void onFailure() {
                    AppLogger.log("MUZO-UI", "checkcloudname: iotDefaultBind fail");
                    WAApplication.appInstance.showLoading(RenameActivity.this, false, null);
                    WAApplication.appInstance.showToast(RenameActivity.this, true, "fail");
                    finishAfterRename(false, false, null);
                }

                @Override
                public void onSuccess() {
                    updateIotDevice(param);
                }
            });
        } else
            finishAfterRename(false, false, null);
    }

    /**
     * Second IoT step after registration: updates the device record, then reports discovery using
     * the stored login info. Only full success reaches finishAfterRename; since this path runs
     * only under iotSetupUi, that call simply finishes the screen.
     */
    private void updateIotDevice(IOTRegistDeviceParam param) {
        IOTDeviceRegister.updateDevice(param, true, new IOTDeviceRegister.RegisterCallback() {
            @Override
            public void onSuccess() {
                IOTAccountManager iotAccountManager = IOTAccountManager.Companion.getInstance();
                iotAccountManager.discoverReportEvent(IOTLocalPreference.Companion.getLoginInfo(), new DataService.DataCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        // A failed report or update hides loading and shows "fail" but leaves the
                        // screen open, so the user can tap again.
                        AppLogger.log("MUZO-UI", "iotDiscoverReoprtEvent:  fail" + e);
                        WAApplication.appInstance.showLoading(RenameActivity.this, false, null);
                        WAApplication.appInstance.showToast(RenameActivity.this, true, "fail");
                    }

                    @Override
                    public void onSuccess(Object arg) {
                        WAApplication.appInstance.showLoading(RenameActivity.this, false, null);
                        ResponseData time = (ResponseData) arg;
                        finishAfterRename(true, true, null);
                        AppLogger.info("IOT_SERVICE", " iotDiscoverReoprtEvent, result: " + time.body);
                    }
                });
            }

            @Override
            public void onFailure() {
                AppLogger.log("MUZO-UI", "iotUpdateDevice:  fail");
                WAApplication.appInstance.showLoading(RenameActivity.this, false, null);
                WAApplication.appInstance.showToast(RenameActivity.this, true, "fail");
            }
        });
    }

    /**
     * Final step of every successful route. It first undoes a refused rename. Under iotSetupUi it
     * just finishes. Otherwise it hides loading and proceeds only on the first call, either
     * finishing or opening AlexaActivity.
     */
    private void finishAfterRename(boolean goAlexa, boolean fromSwitch, AlexaProfileInfo alexaProfile) {
        // A device that refused the rename ("operation not allowed") clears renameAllowed, so the
        // changed local name is set back to the value saved in oldName before the flow ends.
        if (!renameAllowed && nameChanged) {
            this.getCurrentDevice().Name = oldName;
        }
        // The IoT setup UI never opens AlexaActivity here and ignores the finished guard, so
        // goAlexa and the profile are unused in that mode.
        if (AppConfig.iotSetupUi) {
            finish();
            return;
        }

        WAApplication.appInstance.showLoading(this, false, null);

        // A second call, such as from bindIotDefault after onLoggedIn, returns here after hiding
        // the loading indicator.
        if (finished) {
            return;
        }

        finished = true;
        if (!goAlexa) {
            finish();
            return;
        }

        Intent it = new Intent(this, AlexaActivity.class);

        // fromSwitch adds the extra that opens AlexaActivity in its switch view; the
        // profile-received route leaves it out.
        if (fromSwitch)
            it.putExtra("ZENTALIA_ALEXA_VIEW", "ZENTALIA_ALEXA_SWITCH");
        // The profile is handed over through a static setter on AlexaActivity rather than the
        // intent, and may be null.
        AlexaActivity.setProfileInfo(alexaProfile);
        startActivity(it);
        // As with the login screen, finishing 200 ms later lets AlexaActivity start first.
        handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    RenameActivity.this.finish();
                                }
                            }
                , 200);

    }
}
