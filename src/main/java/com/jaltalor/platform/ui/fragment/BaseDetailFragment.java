package com.jaltalor.platform.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaltalor.platform.common.widget.HeaderRecyclerView;
import com.jaltalor.platform.ui.view.CommonTitleView;
import com.jaltalor.rxcore.Subscription;
import com.jaltalor.rxcore.common.SubscriptionEnable;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * A detail page: title bar, and a list whose first header is the page's header layout, bound to
 * B (a binding class with a static bind(View)). Requests added here end with the page.
 */
public abstract class BaseDetailFragment<B> extends Fragment implements SubscriptionEnable {
    protected B binding;
    protected TitleHolder titleHolder;
    protected HeaderRecyclerView recyclerView;
    private TextView errorView;
    private final List<Subscription> subscriptions = new ArrayList<>();

    public static class TitleHolder {
        public CommonTitleView titleView;
    }

    protected abstract int getHeaderLayoutId();

    protected abstract String getCoverUrl();

    protected abstract ViewGroup getHeaderBackgroundView();

    protected View attachSwipe(View childView) {
        return childView;
    }

    /** The page in a frame of its own, so it can be laid over the page below. */
    protected View createSwipeLayout(View childView) {
        FrameLayout frame = new FrameLayout(childView.getContext());
        frame.setBackgroundColor(Color.WHITE);
        frame.setClickable(true);
        frame.addView(childView);
        return frame;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        titleHolder = new TitleHolder();
        titleHolder.titleView = new CommonTitleView(getContext());
        root.addView(titleHolder.titleView);
        errorView = new TextView(getContext());
        errorView.setVisibility(View.GONE);
        root.addView(errorView);
        recyclerView = new HeaderRecyclerView(getContext());
        root.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        View header = inflater.inflate(getHeaderLayoutId(), recyclerView, false);
        try {
            Class<?> type = (Class<?>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            binding = (B) type.getMethod("bind", View.class).invoke(null, header);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        recyclerView.addHeaderView(header);
        return attachSwipe(root);
    }

    /** Shows the load error in place of the list. */
    protected void showLoadError(String message) {
        errorView.setText(message != null ? message : "加载失败");
        errorView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /** Shows the list again after a load. */
    protected void refreshLayout() {
        errorView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /** Colours the header's background until its cover image arrives. */
    protected void initHeader(String coverUrl, ViewGroup headerBackground) {
        if (headerBackground.getBackground() == null) headerBackground.setBackgroundColor(Color.DKGRAY);
    }

    @Override
    public void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    @Override
    public void onDestroy() {
        for (Subscription s : subscriptions) s.unsubscribe();
        subscriptions.clear();
        super.onDestroy();
    }
}
