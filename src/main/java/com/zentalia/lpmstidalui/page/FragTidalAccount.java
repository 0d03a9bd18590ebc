/*
 * Shows the signed-in account page: user name, subscription text and current playback quality,
 * plus a row that opens the quality picker and a sign-out button. initViews binds the views and
 * registers a local broadcast receiver. refreshData fills in the text and works out the quality,
 * and setListeners wires up navigation and sign-out. Quality comes from
 * ContentQueueHelper.AesCipher when it is set and from TidalApi otherwise, and each path ends in
 * showQuality. The receiver rereads quality whenever a change notice is broadcast.
 */
package com.zentalia.lpmstidalui.page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zentalia.baseui.BaseFragment;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.zentalia.lpmstidal.bean.TidalUserInfo;
import com.musicsdk.callback.QualityCallback;
import com.zentalia.baseui.ContentQueueHelper;
import com.musicsdk.tidal.TidalApi;
import com.musicsdk.tidal.account.TidalUserStore;
import com.galsaza.R;
import com.musicsdk.widget.SearchCancelHelper;

public class FragTidalAccount extends BaseFragment {

    private View backButton;
    private TextView titleView;

    private TextView nameView;
    private TextView subscriptionView;

    private View qualityItem;
    private TextView qualityView;
    private View signOutButton;

    private QualityChangeReceiver qualityReceiver;
    /**
     * Three labels in the order Normal, High, HIFI, indexed directly by the integer quality. They
     * are filled in refreshData, so showQuality and the receiver depend on refreshData having run
     * first.
     */
    private String[] qualityNames;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override protected int getLayoutId() {
        return R.layout.frag_new_tidal_account;
    }

    @Override protected void refreshData() {
        qualityNames = new String[]{ContentQueueHelper.getString(R.string.new_tidal_Normal),
                ContentQueueHelper.getString(R.string.new_tidal_High), ContentQueueHelper.getString(R.string.new_tidal_HIFI)};
        titleView.setText(ContentQueueHelper.getString(R.string.new_tidal_Account));
        subscriptionView.setText(TidalApi.getInstance().getSubscription());
        TidalUserInfo userInfo = TidalUserStore.getUserInfo();
        // The name is set only when both the stored info and its user object exist; otherwise the
        // view keeps what the layout gave it.
        if (userInfo != null && userInfo.getUser() != null) {
            nameView.setText(userInfo.getUser().getUsername());
        }

        // When quality is not enabled the whole row is hidden, which also leaves its click
        // listener unreachable.
        if (TidalApi.getInstance().isQualityEnabled()) {
            if (ContentQueueHelper.AesCipher != null) {
                // The loading indicator gets a 5000 ms limit, and both callback paths below clear
                // it.
                SearchCancelHelper.setLoading(getActivity(), true, 5000L, ContentQueueHelper.getString(R.string.new_tidal_Please_wait));
                ContentQueueHelper.AesCipher.getQuality("tidal", new QualityCallback() {
                    @Override public void onQuality(int quality) {
                        // A negative value is treated as a failure and routed to onError, so the
                        // screen falls back to the API's own value; for example -1 ends up showing
                        // TidalApi.getQuality() instead.
                        if (quality >= 0) {
                            SearchCancelHelper.setLoading(getActivity(), false, 0L, "");
                            showQuality(quality);
                        } else {
                            onError(new Exception("quality error = " + quality));
                        }
                    }

                    @Override public void onError(Exception ignored) {
                        SearchCancelHelper.setLoading(getActivity(), false, 0L, "");
                        showQuality(TidalApi.getInstance().getQuality());
                    }
                });
            } else {
                showQuality(TidalApi.getInstance().getQuality());
            }
        } else {
            qualityItem.setVisibility(View.GONE);
        }
    }

    @Override protected void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                FragmentNavigator.goBack(hostFragment);
            }
        });
        qualityItem.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                FragTidalQuality quality = new FragTidalQuality();
                FragmentNavigator.addFragment(hostFragment, quality, true);
            }
        });

        // Sign-out does nothing when ContentQueueHelper.AesCipher is null; otherwise it passes the
        // host fragment and the API's source name to it.
        signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (ContentQueueHelper.AesCipher != null) {
                    ContentQueueHelper.AesCipher.signOut(hostFragment,
                            TidalApi.getInstance().getSourceName());
                }
            }
        });

    }

    @Override protected void initViews() {
        backButton = rootView.findViewById(R.id.tidal_header_back);
        titleView = rootView.findViewById(R.id.tidal_header_title);

        View endIcon = rootView.findViewById(R.id.tidal_header_end_icon);
        endIcon.setVisibility(View.GONE);
        nameView = rootView.findViewById(R.id.tidal_account_name);
        subscriptionView = rootView.findViewById(R.id.tidal_account_subscription);
        qualityView = rootView.findViewById(R.id.tidal_account_quality);
        qualityItem = rootView.findViewById(R.id.tidal_account_quality_item);
        signOutButton = rootView.findViewById(R.id.tidal_account_sign_out);

        IntentFilter filter = new IntentFilter();
        // The same action string is checked again in QualityChangeReceiver, so both must change
        // together.
        filter.addAction("com.zentalia.lpmstidalui.page.QualityChangeNotify");
        filter.setPriority(Integer.MAX_VALUE);
        qualityReceiver = new QualityChangeReceiver();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(qualityReceiver, filter);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initViews, so the receiver stops touching this fragment's
        // views once it is destroyed.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(qualityReceiver);
    }

    /**
     * Posts to the main looper so callers on any thread can update the label; index must be 0, 1
     * or 2 to fit qualityNames.
     */
    private void showQuality(final int index) {
        mainHandler.post(new Runnable() {
            @Override public void run() {
                qualityView.setText(qualityNames[index]);
            }
        });
    }

    private class QualityChangeReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            if ("com.zentalia.lpmstidalui.page.QualityChangeNotify".equals(intent.getAction())) {
                // Reads the latest quality from TidalApi rather than from the intent, so the
                // broadcast only signals that something changed.
                qualityView.setText(qualityNames[TidalApi.getInstance().getQuality()]);
            }
        }
    }
}
