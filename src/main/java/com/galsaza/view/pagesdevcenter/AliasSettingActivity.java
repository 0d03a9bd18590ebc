package com.galsaza.view.pagesdevcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceWFUPItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.utils.http.DataService;
import com.voice.alexa.login.AlexaCallback;
import com.voice.alexa.login.AlexaLoginManager;
import com.zalsabex.SkinResources;

import config.AppConfig;

/**
 * Naming a speaker: after setup (the speaker in pendingItem) or from its settings (the speaker
 * driven). The name is sent to the speaker; after setup, the page then asks which voice assistant
 * the speaker has and hands that back (result 2: "Alexa" signed in or not, with "AlexaSplash" the
 * profile when signed out; "tvs"; "DUEROS").
 */
public class AliasSettingActivity extends Activity {

    /** The speaker just set up. */
    public static DeviceWFUPItem pendingItem;

    private DeviceItem device;
    private boolean afterSetup;
    private EditText nameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alias_setting);
        afterSetup = getIntent().hasExtra("fromWPS") && pendingItem != null;
        device = afterSetup ? pendingItem.device : WAApplication.appInstance.currentDevice;

        ((TextView) findViewById(R.id.vtxt_title)).setText(SkinResources.getString("adddevice_Name_your_speaker"));
        nameEdit = findViewById(R.id.edit_alias);
        if (device != null) nameEdit.setText(device.Name);
        findViewById(R.id.vback).setOnClickListener(v -> finish());
        Button next = findViewById(R.id.btn_alias_next);
        next.setText(SkinResources.getString(afterSetup ? "adddevice_Next" : "adddevice_Finish"));
        next.setOnClickListener(v -> saveName());
    }

    private void saveName() {
        final String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            WAApplication.appInstance.showToast(this, true, SkinResources.getString("adddevice_Please_enter_a_name"));
            return;
        }
        if (device == null) {
            finish();
            return;
        }
        WAApplication.appInstance.showLoading(this, true, SkinResources.getString("devicelist_Please_wait"));
        DataService.getInstance(device).command("setDeviceName:" + name, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                device.Name = name;
                runOnUiThread(() -> {
                    WAApplication.appInstance.showLoading(AliasSettingActivity.this, false, null);
                    if (afterSetup) {
                        checkVoiceAssistant();
                    } else {
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(() -> {
                    WAApplication.appInstance.showLoading(AliasSettingActivity.this, false, null);
                    WAApplication.appInstance.showToast(AliasSettingActivity.this, true, SkinResources.getString("content_Fail"));
                });
            }
        });
    }

    /** Which voice assistant the speaker has, and for Alexa whether it is signed in. */
    private void checkVoiceAssistant() {
        final Intent data = new Intent();
        if (device.devStatus.isSupportAmazonAlexa()) {
            AlexaLoginManager.requestProfile(device, new AlexaCallback() {
                @Override
                public void onLoggedIn() {
                    data.putExtra("Alexa", true);
                    done(data);
                }

                @Override
                public void onProfileReceived(AlexaProfileInfo info) {
                    data.putExtra("Alexa", false);
                    data.putExtra("AlexaSplash", info);
                    done(data);
                }

                @Override
                public void onNotLoggedIn() {
                    data.putExtra("Alexa", false);
                    done(data);
                }

                @Override
                public void onError(Exception e) {
                    data.putExtra("Alexa", false);
                    done(data);
                }
            });
        } else if (!TextUtils.isEmpty(device.devStatus.tvs_ver) && AppConfig.tvsEnabled) {
            data.putExtra("tvs", true);
            done(data);
        } else if (!TextUtils.isEmpty(device.devStatus.dueros_ver)) {
            data.putExtra("DUEROS", false);
            done(data);
        } else {
            done(data);
        }
    }

    private void done(final Intent data) {
        runOnUiThread(() -> {
            pendingItem = null;
            setResult(2, data);
            finish();
        });
    }
}
