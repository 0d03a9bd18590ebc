/*
 * Drives one page through creation and destruction and keeps its title bar. dispatchCreate injects
 * route arguments, registers on EventBus when needed, then calls onPrepare, initView,
 * bindListeners and onBindingReady in that order before applying full screen. dispatchDestroy
 * unregisters, reports the binding recycled and drops the cached bar, which is found in or added
 * to the root on first use.
 */
package com.zentalia.wiimu.common.app.page;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewbinding.ViewBinding;

import com.alibaba.android.arouter.launcher.ARouter;
import com.zentalia.wiimu.common.widget.titlebar.TitleBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/** Runs a PageContract page's lifecycle steps and owns its title bar. */
public class PageHelper {

    private final PageContract<? extends ViewBinding> page;
    /**
     * Null until the first getTitleBar call and again after dispatchDestroy, which makes the next
     * call search the root afresh.
     */
    private TitleBar titleBar;

    public PageHelper(PageContract<? extends ViewBinding> page) {
        this.page = page;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void dispatchCreate() {
        PageContract p = page;
        // the route arguments into the page's @Autowired fields, its @Subscribe methods onto EventBus
        ARouter.getInstance().inject(p);
        // EventBus throws when registering an object with no @Subscribe methods or one already
        // registered, hence both checks.
        if (subscribes(p) && !EventBus.getDefault().isRegistered(p)) EventBus.getDefault().register(p);
        // onPrepare runs before getBinding is read, so the page can use its arguments before any
        // view set-up.
        p.onPrepare(p.getArguments());
        ViewBinding binding = p.getBinding();
        p.initView(binding);
        p.bindListeners(binding);
        p.onBindingReady(binding);
        Activity host = p.getHostActivity();
        // A fragment not yet attached has no activity, so the flag is skipped then.
        if (host != null && p.isFullScreen()) {
            host.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void dispatchStart() {
    }

    public void dispatchStop() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void dispatchDestroy() {
        PageContract p = page;
        EventBus.getDefault().unregister(p);
        p.onBindingRecycled(p.getBinding());
        titleBar = null;
    }

    /** Back closes the top fragment page when there is one, else the activity. */
    public void handleBackPressed(Activity activity) {
        if (activity instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            // popBackStack is asynchronous: the top fragment leaves after this returns, and the
            // activity stays open.
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
                return;
            }
        }
        activity.finish();
    }

    /** Puts a title bar at the top of the page's root, unless its layout has one. */
    public void setupTitleBar() {
        getTitleBar();
    }

    public TitleBar getTitleBar() {
        if (titleBar == null) {
            View root = page.getRootView();
            titleBar = find(root);
            // If the root is not a ViewGroup and holds no TitleBar, nothing is created and null is
            // returned.
            if (titleBar == null && root instanceof ViewGroup) {
                titleBar = new TitleBar(root.getContext());
                // Index 0 puts the bar first; in a LinearLayout that places it above the other
                // children.
                ViewGroup.LayoutParams lp = root instanceof LinearLayout
                        ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((ViewGroup) root).addView(titleBar, 0, lp);
            }
        }
        return titleBar;
    }

    public TitleBar initTitleBar(String title) {
        TitleBar bar = getTitleBar();
        bar.setTitle(title);
        return bar;
    }

    public TitleBar.Item<ImageView> addImageItem(int res, TitleBar.APosition position) {
        return getTitleBar().addImageItem(res, position);
    }

    public TitleBar.Item<TextView> addTextItem(String title, TitleBar.APosition position) {
        return getTitleBar().addTextItem(title, position);
    }

    public void setTitle(String title) {
        getTitleBar().setTitle(title);
    }

    private static boolean subscribes(Object page) {
        // getMethods lists only public methods, inherited ones included, so a non-public
        // @Subscribe method does not count.
        for (Method m : page.getClass().getMethods()) {
            if (m.isAnnotationPresent(Subscribe.class)) return true;
        }
        return false;
    }

    private static TitleBar find(View view) {
        // Depth-first, children in index order; the first TitleBar met wins, the root itself
        // checked first.
        if (view instanceof TitleBar) return (TitleBar) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TitleBar found = find(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
