/*
 * Abstract base for the TuneIn fragments. It inflates the subclass layout and, once the activity
 * exists, runs the subclass's view, data and listener hooks, then recolours the root and header in
 * dark mode. Each instance observes the shared EventNotifier from onCreate to onDestroy and reacts
 * to string events for account change, logout, backgrounding and play status. Play-status events
 * update the shared TuneInState and pass a new song id through a main-looper handler to
 * onSongChanged.
 */
package com.zentalia.tuneIn;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.app.res.ViewIds;
import com.zentalia.tuneIn.utils.AccountManager;
import com.zentalia.tuneIn.util.EventNotifier;
import com.zentalia.tuneIn.utils.ItemNavigator;
import com.zentalia.tuneIn.utils.TuneInState;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFragment extends Fragment implements Observer {

    protected View rootView;

    /**
     * Bound to the main looper, so onSongChanged runs on the main thread even when update arrives
     * on another thread. Only arg1 1000 is handled, and obj is turned into a string with
     * String.valueOf.
     */
    protected Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.arg1) {
                    // song changed
                    case 1000:
                        onSongChanged(String.valueOf(msg.obj));
                        break;
                }
            }
        }
    };
    protected int pageId;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The hooks run in this order, so initData and initListener can use views that initView
        // looked up. The dark-mode colours are applied last and override any background the hooks
        // set.
        initView();
        initData();
        initListener();
        if (AccountManager.darkMode) {
            if (rootView != null) {
                rootView.setBackgroundColor(Color.parseColor("#333333"));
                View headerView = rootView.findViewById(ViewIds.tunein_header_container);
                if (headerView != null) {
                    headerView.setBackgroundColor(Color.parseColor("#1C1B20"));
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with deleteObserver in onDestroy, so events keep arriving while the fragment
        // exists, even after its view is gone.
        EventNotifier.getInstance().addObserver(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifier.getInstance().deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Events are matched by substring in this order, and only the first matching branch runs.
        String arg = data.toString();
        if (!TextUtils.isEmpty(arg) && arg.contains("TuneIn_Account_Changed")) {
            if (AccountManager.actionCallback != null&&TuneInState.accountNotifyEnabled) {
                AccountManager.actionCallback.onAccountChanged(getActivity());

            }

        } else if (!TextUtils.isEmpty(arg) && arg.contains("TuneIn_Account_Logout")) {
            ItemNavigator.saveAccount(getActivity(), TuneInState.accountId, null);

            if (AccountManager.actionCallback != null&&TuneInState.accountNotifyEnabled) {
                AccountManager.actionCallback.onAccountLogout(getActivity());
            }
        } else if (!TextUtils.isEmpty(arg) && arg.contains("backgournd")) {
            ItemNavigator.onAppBackground();
        } else if (arg.contains("TUNEIN_PLAY_STATUS")) {
            // The payload is everything after the first colon, e.g.
            // "TUNEIN_PLAY_STATUS:{"songID":"42","playstatus":"x"}" yields the JSON object. With
            // no colon, indexOf gives -1, the whole string is parsed and the JSONException is
            // caught.
            String payload = arg.substring(arg.indexOf(":") + 1);
            try {
                JSONObject object = new JSONObject(payload);
                String oldSongId = TuneInState.currentSongId;
                String newSongId = object.getString("songID");
                // A missing songID makes getString throw, so playstatus is left unchanged. An
                // empty one skips the notification but still stores playstatus.
                if (!TextUtils.isEmpty(newSongId)) {
                    Message msg = new Message();
                    msg.arg1 = 1000;
                    msg.obj = newSongId;
                    messageHandler.sendMessage(msg);
                    TuneInState.currentSongId = newSongId;
                }

                TuneInState.playStatus = object.getString("playstatus");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * get layout view id
     */
    protected abstract int getLayoutId();

    /**
     * init data
     */
    protected abstract void initData();

    /**
     * init view
     */
    protected abstract void initView();

    /**
     * init listener
     */
    protected abstract void initListener();

    /**
     * Called on the main thread with the new song id when the playing song changes.
     */
    protected abstract void onSongChanged(String songID);

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    protected void showProgressDialog() {

        // Passes false and an empty message to setProgressVisible; the login fragment calls this
        // once a page is nearly loaded.
        ItemNavigator.setProgressVisible(getActivity(), false, "");
    }
    protected void showTimedProgressDialog(String msg) {

        ItemNavigator.showProgress(getActivity(), 15000L,msg);
    }

    protected void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }
}
