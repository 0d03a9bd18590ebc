/*
 * Lets the user pick the Tidal streaming quality from normal, high and hi-fi options and marks the
 * active one with a check image. On each resume it asks the player for its quality, falling back
 * to the value stored in TidalApi when there is no player or the answer fails or is negative. A
 * click stores the new value in TidalApi, pushes it to the player and sends a local broadcast; the
 * receiver registered in initViews and removed in onDestroy then redraws the check from TidalApi.
 * All view updates go through showQuality, which posts to the main thread and records
 * currentQuality.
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

import com.musicsdk.callback.QualityCallback;
import com.musicsdk.config.MusicConfig;
import com.musicsdk.widget.SearchCancelHelper;
import com.musicsdk.tidal.TidalApi;
import com.galsaza.R;
import com.zentalia.baseui.BaseFragment;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

/**
 * 音质选择页面
 */
public class FragTidalQuality extends BaseFragment implements View.OnClickListener {


    private View backView;
    private TextView titleView;
    private TextView normalView;
    private TextView highView;
    private TextView hifiView;
    /**
     * -1 matches no option, so the first click always goes through; showQuality replaces it with
     * the value shown.
     */
    private int currentQuality = -1;
    private QualityChangeReceiver receiver;

    private class QualityChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zentalia.lpmstidalui.page.QualityChangeNotify".equals(intent.getAction())) {
                // Reads the value back from TidalApi, since the intent carries no quality.
                showQuality(TidalApi.getInstance().getQuality());
            }
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers in this app process get it.
     */
    private void sendQualityChange() {
        Intent intent = new Intent();
        intent.setAction("com.zentalia.lpmstidalui.page.QualityChangeNotify");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LocalBroadcastManager.getInstance(MusicConfig.context).sendBroadcast(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_new_tidal_quality;
    }

    @Override
    protected void refreshData() {
        titleView.setText(MusicConfig.getString(R.string.new_tidal_Quality));
        if (MusicConfig.player != null) {
            // The overlay uses a 5000 ms limit; a negative quality is routed to onError, which
            // hides it and shows the TidalApi value instead.
            SearchCancelHelper.setLoading(getActivity(), true, 5000, MusicConfig.getString(R.string.new_tidal_Please_wait));
            MusicConfig.player.getQuality("tidal", new QualityCallback() {
                @Override
                public void onQuality(int quality) {
                    if (quality >= 0) {
                        SearchCancelHelper.setLoading(getActivity(), false, 0, "");
                        showQuality(quality);
                    } else {
                        onError(new Exception("quality error = " + quality));
                    }
                }

                @Override
                public void onError(Exception e) {
                    SearchCancelHelper.setLoading(getActivity(), false, 0, "");
                    showQuality(TidalApi.getInstance().getQuality());
                }
            });
        } else {
            showQuality(TidalApi.getInstance().getQuality());
        }
    }

    @Override
    protected void setListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.goBack(hostFragment);
            }
        });
        normalView.setOnClickListener(this);
        highView.setOnClickListener(this);
        hifiView.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        backView = rootView.findViewById(R.id.tidal_header_back);
        titleView = rootView.findViewById(R.id.tidal_header_title);
        rootView.findViewById(R.id.tidal_header_end_icon).setVisibility(View.GONE);
        normalView = rootView.findViewById(R.id.tidal_quality_normal);
        highView = rootView.findViewById(R.id.tidal_quality_high);
        hifiView = rootView.findViewById(R.id.tidal_quality_hifi);
        rootView.findViewById(R.id.tidal_quality_hifi_score);
        rootView.findViewById(R.id.tidal_quality_master_score);

        // Registered here and unregistered in onDestroy, so while the page exists the check
        // follows every quality change broadcast with this action.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zentalia.lpmstidalui.page.QualityChangeNotify");
        filter.setPriority(Integer.MAX_VALUE);
        receiver = new QualityChangeReceiver();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
    }

    @Override
    public void onClick(View v) {
        // The normal option and any unlisted id stay at 0; the master id maps to 3.
        int quality = 0;
        int id = v.getId();
        if (id == R.id.tidal_quality_high) {
            quality = 1;
        } else if (id == R.id.tidal_quality_hifi) {
            quality = 2;
        } else if (id == R.id.tidal_quality_master) {
            quality = 3;
        }

        // Tapping the option already shown does nothing.
        if (currentQuality == quality) {
            return;
        }
        // TidalApi is updated before the broadcast because the receiver reads the quality from it;
        // the check image changes only through that broadcast.
        TidalApi.getInstance().setQuality(quality);
        sendQualityChange();
        if (MusicConfig.player != null) {
            MusicConfig.player.setQuality("tidal", String.valueOf(quality));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(MusicConfig.context).unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the quality each time the page returns to the foreground.
        refreshData();
    }

    /**
     * Main-looper handler, so showQuality updates views on the UI thread whichever thread calls
     * it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Clears all three check images, then sets the one for 0, 1 or 2; any other value leaves none
     * checked but is still stored in currentQuality.
     */
    private void showQuality(final int quality) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                currentQuality = quality;
                normalView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                highView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                hifiView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                switch (quality) {
                    case 0:
                        normalView.setCompoundDrawablesWithIntrinsicBounds(null, null, MusicConfig.resources.getDrawable(R.mipmap.tidal_quality_checked), null);
                        break;
                    case 1:
                        highView.setCompoundDrawablesWithIntrinsicBounds(null, null, MusicConfig.resources.getDrawable(R.mipmap.tidal_quality_checked), null);
                        break;
                    case 2:
                        hifiView.setCompoundDrawablesWithIntrinsicBounds(null, null, MusicConfig.resources.getDrawable(R.mipmap.tidal_quality_checked), null);
                        break;
                    default:
                        break;
                }
            }
        });
    }


}
