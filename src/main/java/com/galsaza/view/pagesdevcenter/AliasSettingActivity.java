/*
 * The renaming page fixes its speaker once in onCreate. It lists that speaker's name first, then
 * the skin's suggestions. Done trims the text and hands it to rename, which checks it and sends a
 * changed name to the speaker. Either way done() then asks which voice assistant the speaker has,
 * and finish(Intent) sets result 2 on the UI thread. The static pendingItem is shared with the
 * set-up pages and is cleared as soon as it is read.
 */
package com.galsaza.view.pagesdevcenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.R;
import com.galsaza.action.GroupVolumeSync;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceWFUPItem;
import com.galsaza.model.albuminfo.AlbumInfoManager;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.utils.NameLengthChecker;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.view.dlg.dlg_options.SettingOptionEventMessageItem;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.dueros.login.DuerosLoginManager;
import com.voice.alexa.login.AlexaCallback;
import com.voice.alexa.login.AlexaLoginManager;
import com.zalsabex.SkinResources;

import config.AppConfig;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The speaker's name: typed, or picked from the suggested names. The speaker set up last
 * (pendingItem, from the set-up pages) or else the current speaker is renamed; done, the page
 * closes with result 2, telling the set-up pages which voice assistant the speaker has and whether
 * it is signed in ("DUEROS", "tvs", or "Alexa" with the profile for its sign-in as "AlexaSplash").
 */
public class AliasSettingActivity extends FragmentActivity {

    /** the speaker a set-up page hands over; used once */
    public static DeviceWFUPItem pendingItem;

    private DeviceItem device;
    private EditText nameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alias_setting);
        device = pendingItem != null ? pendingItem.item : WAApplication.appInstance.currentDevice;
        // Clearing pendingItem means a later opening without a set-up page falls back to the
        // current speaker instead of reusing an earlier hand-over.
        pendingItem = null;
        ((TextView) findViewById(R.id.vtitle)).setText(SkinResources.getString("adddevice_Name_Device"));
        findViewById(R.id.vback).setOnClickListener(v -> finish());
        nameEdit = findViewById(R.id.vedit1);
        // The speaker's present name goes first, so it tops the list.
        List<String> names = new ArrayList<>();
        if (device != null) {
            nameEdit.setText(device.Name);
            names.add(device.Name);
        }
        // The contains check keeps each name once; a suggestion equal to the present name is not
        // listed twice.
        for (String s : SkinResources.getStringArray("devicemanage_devicerename_list_002")) {
            if (!names.contains(s)) names.add(s);
        }
        ListView list = findViewById(R.id.list_names);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // A tap only copies the name into the field; nothing is sent until Done.
        list.setOnItemClickListener((parent, view, position, id) -> nameEdit.setText(names.get(position)));
        Button done = findViewById(R.id.btn_next);
        done.setText(SkinResources.getString("adddevice_Finish"));
        // Trimming means "  Den " is sent as "Den", and text made only of spaces counts as empty
        // in rename.
        done.setOnClickListener(v -> rename(nameEdit.getText().toString().trim()));
    }

    private void rename(final String name) {
        if (StringUtils.isEmpty(name)) {
            WAApplication.appInstance.showToast(this, true, SkinResources.getString("adddevice_The_name_of_device_is_empty_"));
            return;
        }
        if (NameLengthChecker.isInvalid(name)) {
            WAApplication.appInstance.showToast(this, true, SkinResources.getString("adddevice_Only_numbers__letters_and_underscore_are_allowed"));
            return;
        }
        // With no speaker, or an unchanged name, no request is made. done() still runs, so the
        // caller still learns the speaker's assistant state.
        if (device == null || name.equals(device.Name)) {
            done();
            return;
        }
        WAApplication.appInstance.showLoading(this, true, SkinResources.getString("devicelist_Please_wait"));
        GroupVolumeSync.setMasterName(device, name, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                runOnUiThread(() -> {
                    WAApplication.appInstance.showLoading(AliasSettingActivity.this, false, null);
                    // A success reply whose body, lowercased, equals "operation not allowed"
                    // counts as a refusal. The toast is shown, the local name is kept, and the
                    // page stays open.
                    if (result instanceof ResponseData && TextUtils.equals(((ResponseData) result).body.toLowerCase(), "operation not allowed")) {
                        WAApplication.appInstance.showToast(AliasSettingActivity.this, true, SkinResources.getString("devicelist_Edit_this_name_in_your_iPhone_Home_app"));
                        return;
                    }
                    // The local name changes only after the speaker accepted it. The album info
                    // and the settings pages are then told, so they show the new name.
                    device.Name = name;
                    AlbumInfoManager.getInstance().post(MessageAlbumType.TYPE_UPDATE_ALIAS, device);
                    EventBus.getDefault().post(new SettingOptionEventMessageItem());
                    done();
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(() -> {
                    WAApplication.appInstance.showLoading(AliasSettingActivity.this, false, null);
                    // The page stays open on failure, so the user can try again.
                    WAApplication.appInstance.showToast(AliasSettingActivity.this, true, SkinResources.getString("adddevice_Fail"));
                });
            }
        });
    }

    private void done() {
        final Intent result = new Intent();
        if (device == null) {
            finish(result);
            return;
        }
        // The checks run in order: DuerOS, then TVS, then Alexa, and the first match decides the
        // extras. DuerOS and TVS also need their AppConfig flag and a non-empty version.
        if (AppConfig.duerosEnabled && !StringUtils.isEmpty(device.devStatus.dueros_ver)) {
            DuerosLoginManager.login(device, "ALEXA", new DuerosLoginManager.DuerosLoginCallback() {
                @Override
                public void onSuccess(DuerosLoginInfo info) {
                    // DUEROS is true only when the sign-in reply's msg is exactly "login".
                    finish(result.putExtra("DUEROS", "login".equals(info.msg)));
                }

                @Override
                public void onFailure(int errorCode, Exception e) {
                    finish(result.putExtra("DUEROS", false));
                }
            });
        } else if (AppConfig.tvsEnabled && !StringUtils.isEmpty(device.devStatus.tvs_ver)) {
            finish(result.putExtra("tvs", true));
        } else if (device.devStatus.isSupportAmazonAlexa()) {
            AlexaLoginManager.requestProfile(device, new AlexaCallback() {
                @Override
                public void onProfileReceived(AlexaProfileInfo info) {
                    // A received profile means the speaker is not signed in yet. Alexa is false,
                    // and the profile travels as AlexaSplash so the caller can start the sign-in.
                    finish(result.putExtra("Alexa", false).putExtra("AlexaSplash", info));
                }

                @Override
                public void onNotLoggedIn() {
                    finish(result.putExtra("Alexa", false));
                }

                @Override
                public void onLoggedIn() {
                    finish(result.putExtra("Alexa", true));
                }

                @Override
                public void onError(Exception e) {
                    finish(result.putExtra("Alexa", false));
                }
            });
        } else {
            finish(result);
        }
    }

    /**
     * Every path ends here, including the empty Intent when there is no speaker. runOnUiThread
     * lets the network and sign-in callbacks call it, and setResult comes before finish so the
     * caller gets code 2.
     */
    private void finish(final Intent result) {
        runOnUiThread(() -> {
            setResult(2, result);
            finish();
        });
    }
}
