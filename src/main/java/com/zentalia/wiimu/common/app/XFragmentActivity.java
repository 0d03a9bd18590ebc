/*
 * Base FragmentActivity that inflates the binding matching the subclass, makes its root the
 * content view and forwards create, start, stop and destroy to a PageHelper. The helper is created
 * in attachBaseContext, so back presses and title-bar setup can use it from the first callback on.
 * Arguments are the launching intent's extras. The binding hooks are empty defaults for subclasses
 * to override.
 */
package com.zentalia.wiimu.common.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.viewbinding.ViewBinding;

import com.zentalia.wiimu.common.app.page.PageContract;
import com.zentalia.wiimu.common.app.page.PageHelper;
import com.zentalia.wiimu.common.utils.BindingInflater;

public abstract class XFragmentActivity<VB extends ViewBinding> extends FragmentActivity implements PageContract<VB> {
    private PageHelper pageHelper;
    protected VB binding;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Created before onCreate so that onCreate, setupTitleBar and onBackPressed never meet a
        // null helper.
        pageHelper = new PageHelper(this);
    }

    @Override
    public final VB getBinding() {
        return binding;
    }

    @Nullable
    @Override
    public final Bundle getArguments() {
        Intent intent = getIntent();
        // Gives null without an intent, and otherwise gives the extras, which may also be null.
        return intent == null ? null : intent.getExtras();
    }

    public void setupTitleBar() {
        // Delegates to the helper. Subclasses such as XFragmentContainer call it from onCreate,
        // after the binding and content view are set.
        pageHelper.setupTitleBar();
    }

    @Override
    public View getRootView() {
        return binding.getRoot();
    }

    @Override
    public void onBackPressed() {
        pageHelper.handleBackPressed(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // binding is filled before setContentView and dispatchCreate, so the helper's create step
        // and any getRootView call during it see a ready view.
        binding = BindingInflater.inflate(this.getClass(), getLayoutInflater());
        setContentView(binding.getRoot());
        pageHelper.dispatchCreate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pageHelper.dispatchDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        pageHelper.dispatchStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        pageHelper.dispatchStop();
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void onBindingReady(VB binding) {
    }

    @Override
    public void onPrepare(@Nullable Bundle arguments) {

    }

    @Override
    public void onBindingRecycled(VB vb) {
    }

    @NonNull
    @Override
    public FragmentActivity getHostActivity() {
        return this;
    }

    @Override
    public boolean isTranslucent() {
        return true;
    }
}
