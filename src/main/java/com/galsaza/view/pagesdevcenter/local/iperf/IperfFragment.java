/*
 * Runs a network throughput test against the current device and streams the output into a list.
 * onCreateView builds or reuses one root view. initViews then caches the widgets, the device IP
 * and the adapter, and setListeners needs those to exist, so it must run second. The start button
 * clears the list and asks IperfNetwork to connect. Progress arrives as EventBusInfo events, which
 * this page receives only between onResume and onPause. Each event is matched by IP: its status
 * toggles the buttons and its body becomes a new list line.
 */
package com.galsaza.view.pagesdevcenter.local.iperf;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.ndk.EventBusInfo;
import com.galsaza.ndk.IperfNetwork;
import com.galsaza.utils.NetworkUtils2;
import com.galsaza.view.pagesdevcenter.local.FragSendDebugLogH5;
import com.galsaza.view.pagesdevcenter.local.SendDebugLogFragment;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.AppConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IperfFragment extends Fragment {
    private View rootView;
    private Button backButton;
    private RecyclerView recyclerView;
    private IperfAdapter adapter;
    private Button startButton;
    private TextView titleView = null;
    private Button moreButton = null;

    /**
     * Target address. It is read from the current device in initViews and compared with each
     * event's ip, and it stays empty until the view has been created.
     */
    private String ip = "";

    public void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.goBack(getActivity());
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In standalone builds the feedback page is web-based and opens only when
                // NetworkUtils2 reports a connection; without one, a toast explains why nothing
                // opened. Other builds open SendDebugLogFragment directly.
                if (AppConfig.standalone) {
                    if (NetworkUtils2.isNetworkAvailable())
                    {
                        FragSendDebugLogH5 fragSendDebugLogH5 = new FragSendDebugLogH5();
                        FragmentNavigator.addFragment(getActivity(), R.id.vcontent, fragSendDebugLogH5,true);
                    }
                    else
                    {
                        String notConnecteMsg = SkinResources.getString("content_The_device_isn_t_connected_to_the_internet");
                        WAApplication.appInstance.showToast(getActivity(), true, notConnecteMsg);
                    }
                } else {
                    SendDebugLogFragment logFragment = new SendDebugLogFragment();
                    FragmentNavigator.addFragment(getActivity(), R.id.vcontent, logFragment,true);
                }
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Clears the previous run's lines so the list shows only this test's output.
                    adapter.setData(null);
                    adapter.notifyDataSetChanged();
                    String ip = IperfFragment.this.ip;
                    // Uses the cached field rather than re-reading the current device, so the test
                    // targets the device known when the view was built. Any exception while
                    // starting is printed and swallowed, leaving the list empty.
                    new IperfNetwork().connect(ip, 5001, 1024 * 64, 60);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void initViews() {
        rootView.findViewById(R.id.vheader);
        titleView = rootView.findViewById(R.id.vtitle);
        backButton = rootView.findViewById(R.id.vback);
        moreButton = rootView.findViewById(R.id.vmore);
        recyclerView = rootView.findViewById(R.id.recycle_view);
        startButton = rootView.findViewById(R.id.btn_start);

        titleView.setText(SkinResources.getString("Iperf Test"));
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setText(SkinResources.getString("Feedback"));
        moreButton.setBackground(null);

        WAApplication application = WAApplication.appInstance;
        ip = application.currentDevice.IP;

        adapter = new IperfAdapter(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is kept across view recreation. When reused, it is first detached from its
        // old parent, because a view that already has a parent cannot be added to a new container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iperf_network, null);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        // initViews must come first, because setListeners dereferences the buttons and adapter it
        // assigns.
        initViews();
        setListeners();
        setupExtras();

        return rootView;
    }

    public void setupExtras() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so events posted while the page is paused are
        // not delivered here.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, so widgets are touched directly. Events for other IPs are ignored,
     * and a null adapter means the view was never built. Status 1 locks both buttons while a run
     * is active and status 0 unlocks them. Any other status leaves them unchanged, but the body is
     * still appended.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventMessage(EventBusInfo eventBusInfo) {
        if (adapter == null)
            return;

        if (TextUtils.equals(this.ip, eventBusInfo.ip)) {
            // 1: test running, 0: test finished
            if (eventBusInfo.status == 1) {
                startButton.setEnabled(false);
                moreButton.setEnabled(false);
            } else if (eventBusInfo.status == 0) {
                startButton.setEnabled(true);
                moreButton.setEnabled(true);
            }
            adapter.addLine(eventBusInfo.body);
            // Scrolls toward the end so the newest line stays in view.
            recyclerView.smoothScrollToPosition(adapter.getLines().size());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }
}
