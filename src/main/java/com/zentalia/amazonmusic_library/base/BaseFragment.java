/*
 * Abstract fragment base for the Amazon Music screens that fixes the order of setup. onCreateView
 * inflates getLayoutResId into rootView. onActivityCreated then registers the fragment with the
 * shared ContentObservable and calls initViews, initData and initListeners in that order, so
 * subclasses find their views before data and listeners use them. The fragment stays registered
 * until onDestroy, and update ignores every notification unless a subclass overrides it.
 */
package com.zentalia.amazonmusic_library.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zentalia.amazonmusic_library.utils.AMUtils;
import com.zentalia.amazonmusic_library.utils.ContentObservable;

import java.util.Observable;
import java.util.Observer;

/**
 * 基本的fragment类，主要抽象了Fragment生命周期的过程
 */
public abstract class BaseFragment extends Fragment implements Observer {
    protected View rootView;

    /**
     * 隐藏加载框
     */
    protected void hideLoading() {
        AMUtils.setLoading(getActivity(), false, "");
    }

    /**
     * 显示加载框
     */
    protected void showLoading(String contentText) {
        AMUtils.showLoading(getActivity(), 10000L, contentText);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registration happens before the init calls, so notifications can reach update while the
        // subclass is still setting up.
        ContentObservable.getInstance().addObserver(this);

        initViews();
        initData();
        initListeners();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, as Fragment.onCreateView requires, because the fragment manager
        // adds the returned view itself.
        rootView = inflater.inflate(getLayoutResId(), container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ContentObservable.getInstance().deleteObserver(this);
    }

    /**
     * 获取布局文件Id，在view中直接设置布局文件的id，
     * 帮助简化直接获取Rootview过程
     */
    protected abstract int getLayoutResId();

    /**
     * 初始化View
     */
    protected abstract void initViews();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 初始化监听器
     */
    protected abstract void initListeners();

    @Override
    public void update(Observable observable, Object arg) {
        
    }
}
