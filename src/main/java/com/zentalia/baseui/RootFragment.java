/*
 * Container page that hosts one BaseFragment and watches the device for music source account
 * events. Once the activity exists, it hands its content to ContentQueueHelper and registers as an
 * account observer, and it drops that registration in onDestroy. Logout and account change
 * notifications are forwarded to the global page navigator with the notification uuid and the
 * account parsed from the payload.
 */
package com.zentalia.baseui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.musicsdk.common.util.JsonConverter;
import com.musicsource.config.GlobalConfig;
import com.zentalia.lpmdpkit.bean.LPAccount;
import com.zentalia.lpmdpkit.observer.LPDeviceAccountStatusObservable;
import com.zentalia.lpmdpkit.observer.LPDeviceObserverManager;
import com.zentalia.lpmdpkit.observer.LPNotification;
import com.zentalia.lpmdpkit.observer.LPNotificationType;
import com.galsaza.R;

public class RootFragment extends Fragment implements LPDeviceAccountStatusObservable {

    private BaseFragment content;

    /**
     * The field is read only in onActivityCreated, so this must be called before then for the
     * content to be handed on.
     */
    public void setContent(BaseFragment content) {
        this.content = content;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.e("RootFragment", "onActivityCreated...");
        super.onActivityCreated(savedInstanceState);
        ContentQueueHelper.addFragment(RootFragment.this, content, true);
        LPDeviceObserverManager.getInstance().register(RootFragment.this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.e("RootFragment", "onCreate...");
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e("RootFragment", "onCreateView...");
        // Inflated with a null parent, so layout parameters on the root element of frag_root are
        // not resolved against a container.
        return inflater.inflate(R.layout.frag_root, null, false);
    }

    @Override
    public void onDestroy() {
        Log.e("RootFragment", "onDestroy...");
        LPDeviceObserverManager.getInstance().unregister(RootFragment.this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        Log.e("RootFragment", "onResume...");
        super.onResume();
    }

    @Override
    public void updateAccountStatus(LPNotification data) {
        // Notifications are serialized on this instance, so two account events are forwarded one
        // after the other. Types other than logout and change are ignored, and so is every event
        // when no navigator is set.
        synchronized (this) {
            if (GlobalConfig.pageNavigator == null) return;
            if (data.getType() == LPNotificationType.MUSIC_SOURCE_ACCOUNT_LOGOUT) {

                GlobalConfig.pageNavigator.onAccountLogout(this, data.getUuid(),
                        JsonConverter.fromJson(data.getPayload(), LPAccount.class));
            } else if (data.getType() == LPNotificationType.MUSIC_SOURCE_ACCOUNT_CHANGE) {
                GlobalConfig.pageNavigator.onAccountChange(this, data.getUuid(),
                        JsonConverter.fromJson(data.getPayload(), LPAccount.class));
            }
        }
    }
}
