package com.galsaza.view.pagesmsccontent.radiodouban;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.action.douban.DoubanActionManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DeviceServiceManager;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.zalsabex.SkinResources;

import org.teleal.cling.c.a.a.z.e;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;

import java.util.Map;

/**
 * Douban sign-in: the e-mail and password go to the speaker, which signs in to Douban itself;
 * once its account (getUserInfo:Douban) is signed in the channel list replaces this page.
 */
public class FragTabDoubanLogin extends FragTabDoubanBase {

    EditText usernameInput;
    EditText passwordInput;
    Button loginButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_douban_login, container, false);
        initViews();
        setListeners();
        return rootView;
    }

    @Override
    public void initViews() {
        usernameInput = (EditText) rootView.findViewById(R.id.vdouban_name);
        passwordInput = (EditText) rootView.findViewById(R.id.vdouban_pwd);
        loginButton = (Button) rootView.findViewById(R.id.vdouban_login);
        ((TextView) rootView.findViewById(R.id.vtitle)).setText(SkinResources.getString("douban_Douban_FM"));
        usernameInput.setHint(SkinResources.getString("douban_Email"));
        passwordInput.setHint(SkinResources.getString("douban_Password"));
        loginButton.setText(SkinResources.getString("douban_Login"));
        initPageView(rootView);
    }

    @Override
    public void setListeners() {
        loginButton.setOnClickListener(v -> {
            String username = usernameInput.getText().toString().trim();
            String password = passwordInput.getText().toString();
            if (username.isEmpty() || password.isEmpty()) {
                WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("douban_Please_enter_email_and_password"));
                return;
            }
            login(username, password);
        });
    }

    private void login(String username, String password) {
        final DeviceItem device = WAApplication.appInstance.currentDevice;
        DeviceService service = device == null ? null : DeviceServiceManager.getInstance().getService(device.uuid);
        if (service == null) return;
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("douban_Loading____"));
        String context = "<?xml version=\"1.0\"?><PlayList><ListName>Douban</ListName><ListInfo><SourceName>Douban</SourceName>"
                + "<Login_username>" + e.b(username) + "</Login_username><Login_password>" + e.b(password)
                + "</Login_password></ListInfo></PlayList>";
        service.createQueue(context, new ServiceCallback() {
            @Override
            public void onSuccess(Map map) {
                new DoubanActionManager().getUserInfo(device, new DeviceService.DoubanUserInfoCallback() {
                    @Override
                    public void onSuccess(SourceItemDouban item) {
                        rootView.post(() -> onSignedIn(item));
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        rootView.post(() -> onSignedIn(null));
                    }
                });
            }

            @Override
            public void onFailure(Throwable throwable) {
                rootView.post(() -> onSignedIn(null));
            }
        });
    }

    private void onSignedIn(SourceItemDouban item) {
        WAApplication.appInstance.showLoading(getActivity(), false, null);
        if (getActivity() == null) return;
        if (item == null || !item.isLoginOK()) {
            WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("douban_Login_failed"));
            return;
        }
        FragTabDoubanAppChls channels = new FragTabDoubanAppChls();
        channels.setCurrentSource(item);
        FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, channels, false);
    }
}
