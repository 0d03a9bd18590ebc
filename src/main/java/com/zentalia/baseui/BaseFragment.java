/*
 * Base page for content screens: it inflates a subclass layout, pads the view below a top bar
 * unless that is turned off globally, swallows touches, and listens for device media notifications
 * between onActivityCreated and onDestroy. Subclasses supply the layout id and fill in initViews,
 * setListeners and refreshData. The base calls initViews before setListeners and then schedules
 * one refreshData. An optional empty-state TextView can be shown with a message and, when tapped,
 * hides itself and reloads.
 */
package com.zentalia.baseui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.musicsource.config.GlobalConfig;
import com.musicsdk.widget.SearchCancelHelper;
import com.zentalia.lpmdpkit.observer.LPDeviceMediaInfoObservable;
import com.zentalia.lpmdpkit.observer.LPDeviceObserverManager;
import com.zentalia.lpmdpkit.observer.LPNotification;
import com.galsaza.R;

public abstract class BaseFragment extends Fragment implements LPDeviceMediaInfoObservable, View.OnTouchListener {

    /**
     * Set true by setHostFragment and never reset, so it tells whether a host was ever given, even
     * a null one.
     */
    private boolean hostFragmentSet;
    private boolean navigationEnabled;

    public boolean isHostFragmentSet() {
        return hostFragmentSet;
    }

    public boolean isNavigationEnabled() {
        return navigationEnabled;
    }

    public void setNavigationEnabled(boolean navigationEnabled) {
        this.navigationEnabled = navigationEnabled;
    }

    public void setHostFragment(Fragment hostFragment) {
        this.hostFragmentSet = true;
        this.hostFragment = hostFragment;
    }

    protected View rootView;
    /**
     * Host handed to subclasses for navigation; it stays null unless setHostFragment has been
     * called.
     */
    protected Fragment hostFragment;
    private TextView emptyView;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration here is paired with unregister in onDestroy, so updateMediaInfo can arrive
        // at any time in between, including after the view has been destroyed.
        LPDeviceObserverManager.getInstance().register(BaseFragment.this);
        // initViews runs first so the views it looks up exist when setListeners attaches listeners
        // to them.
        initViews();
        setListeners();
        // The first refresh runs about 400 ms later, not within this call, and not at all once the
        // page has been left by then.
        SearchCancelHelper.runDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded())
                    refreshData();
            }
        }, 400);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds it to the container;
        // rootView is what subclasses search in initViews.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        LPDeviceObserverManager.getInstance().unregister(BaseFragment.this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Left, right and bottom padding are forced to zero, replacing any padding the layout
        // declared.
        if (!GlobalConfig.skipTopPadding) {
            int marginTop = GlobalConfig.resources.getDimensionPixelSize(R.dimen.width_24);
            view.setPadding(0, marginTop, 0, 0);
        }
        super.onViewCreated(view, savedInstanceState);
        view.requestLayout();
        // The base consumes every touch on the root view; see onTouch.
        view.setOnTouchListener(this);
    }

    public void setEmptyView(TextView emptyView) {
        this.emptyView = emptyView;
        if (emptyView != null) {
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The empty text is hidden before reloading, and refreshData decides whether
                    // to show it again.
                    showEmptyView(false, "");
                    refreshData();
                }
            });
        }
    }

    public void showEmptyView(boolean show, String dec) {
        if (emptyView != null) {
            if (show) {
                emptyView.setVisibility(View.VISIBLE);
                // An empty or null message keeps the text already shown.
                if (!TextUtils.isEmpty(dec))
                    emptyView.setText(dec);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    protected abstract int getLayoutId();

    protected abstract void refreshData();

    protected abstract void setListeners();

    protected abstract void initViews();

    @Override
    public void updateMediaInfo(LPNotification data) {
    }

    // Consume all touches so they do not reach views underneath this page
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
