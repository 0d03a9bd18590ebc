/*
 * Lists the sources that can play an alarm, Spotify and iHeartradio, and opens the matching screen
 * when one is tapped. A Spotify tap pushes FragAlarmSpotify with the tapped item. An iHeartradio
 * tap first asks the current device for its iHeartRadio user, and the callback posts a message to
 * the handler. The handler then opens FragAlarmiHeartMain as logged in or not logged in. Pending
 * handler messages are dropped in onPause, so a reply that arrives while the fragment is paused
 * opens nothing.
 */
package com.galsaza.view.pagesdevconfig.alexa_alarm.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.log.AppLogger;
import com.galsaza.action.iheartradio.IHeartRadioActionManager;
import com.galsaza.action.iheartradio.IHeartRadioAccountManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.view.custom_view.EmptyRecyclerView;
import com.galsaza.view.pagesdevconfig.alexa_alarm.model.AlarmSourceTypeItem;
import com.galsaza.view.pagesdevconfig.alarm.adapter.AlarmSourceAdapter;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.List;

public class FragAlarmSourceList extends FragAlexaAlarmBase {
    EmptyRecyclerView recyclerView;
    TextView title;
    Button backButton;

    AlarmSourceAdapter adapter;

    private List<AlarmSourceTypeItem> sourceItems = new ArrayList<>();
    /**
     * Message 1 opens the iHeartRadio screen in logged-in mode, and message 2 opens it in
     * logged-out mode. Posting through the handler moves navigation out of the user-info callback.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    showIHeartMain(true);
                    break;
                case 2:
                    showIHeartMain(false);
                    break;
            }
        }
    };

    /**
     * Pushes the iHeartRadio alarm screen into the vfrag container with the login state set. The
     * final true argument is passed through to FragmentNavigator.addFragment.
     */
    private void showIHeartMain(boolean loggedIn) {
        FragAlarmiHeartMain frag = new FragAlarmiHeartMain();
        frag.setLoggedIn(loggedIn);
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
    }

    /**
     * The source type numbers 1 and 2 set here are the values the item click listener branches on.
     * This method appends to the list, and it is called only once because setupViews runs only
     * when the view is first inflated.
     */
    private void loadSourceTypes() {
        AlarmSourceTypeItem spotify = new AlarmSourceTypeItem();
        spotify.setName("Spotify");
        spotify.setSourceType(1);
        sourceItems.add(spotify);

        AlarmSourceTypeItem iHeart = new AlarmSourceTypeItem();
        iHeart.setName("iHeartradio");
        iHeart.setSourceType(2);
        sourceItems.add(iHeart);
    }

    @Override
    public void setupViews() {
        recyclerView = rootView.findViewById(R.id.recycle_view);
        title = rootView.findViewById(R.id.vtitle);
        backButton = rootView.findViewById(R.id.vback);
        Button menuButton = rootView.findViewById(R.id.vmore);

        title.setText("AUDIO");
        initPageView(rootView);

        loadSourceTypes();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(decoration);

        adapter = new AlarmSourceAdapter(getActivity());
        adapter.setItems(sourceItems);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setupListeners() {
        backButton.setOnClickListener(v -> {
            if (getActivity() == null) return;
            FragmentNavigator.goBack(getActivity());
        });

        // Spotify opens its screen immediately. iHeartradio first needs the device's login state,
        // so it goes through fetchIHeartUser. Any other type is ignored.
        adapter.setOnItemClickListener(position -> {
            AlarmSourceTypeItem item = sourceItems.get(position);
            if (item.getSourceType() == 1) {
                FragAlarmSpotify frag = new FragAlarmSpotify();
                frag.setSourceTypeItem(item);
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
            } else if (item.getSourceType() == 2) {
                fetchIHeartUser();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views and listeners are built only when the layout is first inflated. Later calls return
        // the same view, which keeps sourceItems from being filled twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_alarms_source_list, null);
            setupViews();
            setupListeners();
            finishSetup();
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears queued navigation messages so an iHeartRadio reply handled just before the pause
        // does not push a screen after it.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void fetchIHeartUser() {
        // Without a current device, nothing is requested and no wait dialog is shown.
        if (WAApplication.appInstance.currentDevice == null) return;
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("content_Please_wait"));
        IHeartRadioActionManager.getInstance().getUserInfo(WAApplication.appInstance.currentDevice, "iHeartRadio", userInfoCallback);
    }

    /**
     * Handles the device's user-info reply. The wait dialog is hidden first, and the msg field
     * then selects the outcome: "Auto_Define" means a user is signed in, while "not login" and
     * "action timeout" both open the screen logged out. Any other msg value only hides the dialog.
     */
    IHeartRadioActionManager.IHeartRadioUserInfoCallback userInfoCallback = new IHeartRadioActionManager.IHeartRadioUserInfoCallback() {
        @Override
        public void onSuccess(NIHeartRadioGetUserInfoItem data) {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            if (data.msg.equals("Auto_Define")) {
                AppLogger.log("MUZO-UI", "IHEART_NEW 盒子已经有iHeartRadio用户登录！！！      "
                    + "msg: " + data.msg
                    + "  customRadio: " + data.customRadio
                    + ", name: " + data.name
                    + ", profileId: " + data.profileId);
                // The reported user is saved under the device's UUID from devInfoExt before
                // navigating, so the next screen can read it.
                String deviceUUID = WAApplication.appInstance.currentDevice.devInfoExt.getDeviceUUID();
                IHeartRadioAccountManager.getInstance().saveUserInfo(data, deviceUUID);
                handler.sendEmptyMessage(1);
            } else if (data.msg.equals("not login")) {
                AppLogger.log("MUZO-UI", "IHEART_NEW 盒子没有iHeartRadio用户登录！！！");
                handler.sendEmptyMessage(2);
            } else if (data.msg.equals("action timeout")) {
                AppLogger.log("MUZO-UI", "IHEART_NEW 用户登录超时！！！");
                handler.sendEmptyMessage(2);
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // On failure the dialog is hidden and a load-failure toast is shown, and no screen is
            // opened.
            AppLogger.log("MUZO-UI", "IHEART_NEW 从盒子获取用户信息失败: " + error.getMessage());
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            WAApplication.appInstance.showToast(getActivity(), true,
                SkinResources.getString("iheart_radio_loadfail"));
        }
    };

    @Override
    public void finishSetup() {
    }
}
