/*
 * Base fragment that inflates the binding matching the subclass, swallows touches on its root view
 * and routes lifecycle and title-bar calls through a PageHelper. The view is inflated in
 * onCreateView. The helper's create step fires in onViewCreated, after the view exists, and start,
 * stop and destroy follow the fragment's own callbacks. The title-bar methods are one-line
 * delegations to the helper.
 */
package com.zentalia.wiimu.common.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

import com.zentalia.wiimu.common.app.page.PageContract;
import com.zentalia.wiimu.common.app.page.PageHelper;
import com.zentalia.wiimu.common.utils.BindingInflater;
import com.zentalia.wiimu.common.utils.ViewUtils;
import com.zentalia.wiimu.common.widget.titlebar.TitleBar;

public abstract class XFragment<VB extends ViewBinding> extends Fragment implements PageContract<VB>, View.OnTouchListener {
    private PageHelper pageHelper;
    protected VB binding;

    @Override
    public final VB getBinding() {
        return binding;
    }

    @NonNull
    @Override
    public Context getContext() {
        // Returns the host activity instead of the fragment's own context. requireActivity throws
        // IllegalStateException while the fragment is unattached, so this never returns null.
        return super.requireActivity();
    }

    @Override
    public final View getRootView() {
        return binding.getRoot();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        pageHelper = new PageHelper(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Replaces the helper made in onAttach, so each view creation gets a fresh PageHelper, and
        // that helper is the one later callbacks use.
        pageHelper = new PageHelper(this);
        binding = BindingInflater.inflate(this.getClass(), inflater);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pageHelper.dispatchDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        pageHelper.dispatchStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        pageHelper.dispatchStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with onTouch returning true, every touch landing on the root is consumed there
        // instead of passing on to views behind the fragment.
        view.setOnTouchListener(this);
        pageHelper.dispatchCreate();
    }

    public final void hideKeyboard() {
        // Needs binding, so calling this before onCreateView throws NullPointerException.
        ViewUtils.hideKeyboard(getRootView());
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void onPrepare(@Nullable Bundle arguments) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true claims the whole gesture for the root view; returning false would let
        // touches fall through.
        return true;
    }

    @Override
    public boolean isTranslucent() {
        return true;
    }

    public TitleBar getTitleBar() {
        return pageHelper.getTitleBar();
    }

    public void showTitleBar() {
        getTitleBar().setVisibility(View.VISIBLE);
    }

    public TitleBar initTitleBar(String title) {
        return pageHelper.initTitleBar(title);
    }

    public TitleBar.Item<ImageView> addTitleBarImage(int res, TitleBar.APosition position) {
        return pageHelper.addImageItem(res, position);
    }

    public TitleBar.Item<TextView> addTitleBarText(String title, TitleBar.APosition position) {
        return pageHelper.addTextItem(title, position);
    }

    public final void setTitleBarTitle(String title) {
        pageHelper.setTitle(title);
    }
}
