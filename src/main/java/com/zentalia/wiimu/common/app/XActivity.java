/*
 * Base AppCompat activity that inflates the view binding matching the subclass's class and
 * installs its root as the content view. It forwards create, start, stop and destroy to a
 * PageHelper, and it routes back presses through the same helper. The helper is built in
 * attachBaseContext, so it exists before onCreate and before any back press. Page arguments are
 * the extras of the launching intent.
 */
package com.zentalia.wiimu.common.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import com.zentalia.wiimu.common.app.page.PageContract;
import com.zentalia.wiimu.common.app.page.PageHelper;
import com.zentalia.wiimu.common.utils.BindingInflater;

public abstract class XActivity<VB extends ViewBinding> extends AppCompatActivity implements PageContract<VB> {
    private PageHelper pageHelper;
    protected VB binding;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Built here rather than in onCreate because attachBaseContext runs earlier, so onCreate,
        // the lifecycle callbacks and onBackPressed always find a non-null helper.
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
        // Gives null when there is no intent; otherwise gives the extras, which can themselves be
        // null when the intent carries none.
        return intent == null ? null : intent.getExtras();
    }

    @Override
    public View getRootView() {
        // binding is assigned in onCreate, so calling this earlier throws NullPointerException.
        return binding.getRoot();
    }

    @Override
    public void onBackPressed() {
        pageHelper.handleBackPressed(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // binding is assigned before setContentView and dispatchCreate, so getBinding and
        // getRootView are non-null while the helper's create step runs.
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
    public void onPrepare(@Nullable Bundle arguments) {

    }

    @NonNull
    @Override
    public Activity getHostActivity() {
        return this;
    }

    @Override
    public boolean isTranslucent() {
        return true;
    }
}
