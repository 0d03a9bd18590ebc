/*
 * Base fragment for the radio pages that adds loading-indicator control, a pull-to-refresh frame,
 * track-option flags and an enter-animation hook to FragTabBackBase. Subclasses call
 * setupRefreshLayout while building views to get pullToRefreshLayout, and use showLoading or
 * finishLoading around their loads. The handler created in the constructor carries the delayed
 * hide that showLoading posts. onPause clears that handler and hides the indicator if the hide was
 * still pending. Image tasks in GlideMgtUtil are cancelled on pause and resumed on resume, and an
 * open options dialog is dismissed on destroy.
 */
package com.galsaza.view.pagesmsccontent.radionet;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.utils.glide.GlideMgtUtil;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;

public class FragTabRadioNetBase extends FragTabBackBase {
    
    protected Resources resources;
    
    protected Handler handler;

    /** A delayed hide from showLoading is posted and has not run yet. */
    private boolean loadingHidePending;

    /** The page's pull-to-refresh frame (R.id.refresh_view), once setupRefreshLayout found it. */
    protected com.pulltolist.pulltorefresh.PullToRefreshLayout pullToRefreshLayout;

    /** Finds the page's list and its pull-to-refresh frame under root. */
    protected void setupRefreshLayout(View root) {
        // initListView must run first, because pullToRefreshLayout is copied from the inherited
        // refreshLayout that it leaves behind.
        initListView(root);
        pullToRefreshLayout = refreshLayout;
    }

    /** A load has ended: the loading indicator goes and the pull-to-refresh frame settles. */
    protected void finishLoading() {
        WAApplication.appInstance.showLoading(getActivity(), false, null);
        // The frame is null until setupRefreshLayout has run. Both states are ended, so the frame
        // settles whichever gesture started the load.
        if (pullToRefreshLayout != null) {
            pullToRefreshLayout.refreshCompleted();
            pullToRefreshLayout.loadmoreCompleted();
        }
    }
    
    
    /** Whether a loaded track list's play all, shuffle and options may act. */
    protected boolean playAllEnabled, shuffleEnabled, optionsEnabled;

    /** A track list is loading (true) or has loaded (false): the loading indicator shows or goes. */
    protected void setLoadingState(boolean loading) {
        WAApplication.appInstance.showLoading(getActivity(), loading, null);
    }

    protected void setPlayAllEnabled(boolean enabled) {
        playAllEnabled = enabled;
    }

    protected void setShuffleEnabled(boolean enabled) {
        shuffleEnabled = enabled;
    }

    protected void setOptionsEnabled(boolean enabled) {
        optionsEnabled = enabled;
    }

    /** The track options take the enabled state set above. */
    protected void updateTrackViews() {
        // Every option item gets the same optionsEnabled value.
        for (com.galsaza.model.SongOptionItem option : optionItems) option.bEnable = optionsEnabled;
    }

    public FragTabRadioNetBase() {
        String tag = this.getClass().getSimpleName();
        handler = new Handler();
    }
    
    
    @Override
    public void initPageView(View v) {
        super.initPageView(v);
    }

    /**
     * Called when the enter animation has ended.
     */
    protected void onEnterAnimationEnd() {
        
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (resources == null) {
            resources = WAApplication.appInstance.getResources();
        }
    }
    
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        
        /**
         * 这里进入动画 如果没有 返回默认的
         */
        if (nextAnim == 0) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        } else {
            Animation anim = AnimationUtils
                    .loadAnimation(getActivity(), nextAnim);

            /**
             * animation listener
             */
            if (enter && anim!=null) {
                if (nextAnim == R.anim.frag_left_in) {
                    anim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            onEnterAnimationEnd();

                        }
                    });
                }
            }
            return anim;
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy(); 
        // Dismissed only while showing, so a dialog that was never built or is already closed is
        // left alone.
        if (optionsDialog != null && optionsDialog.isShowing()) {
            optionsDialog.dismiss();
        }
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
    } 
    
    @Override
    public void onPause() {
        super.onPause();
        // Passing null removes every pending runnable, including the delayed hide scheduled by
        // showLoading, so an overlay still waiting for that hide is hidden here.
        handler.removeCallbacksAndMessages(null);
        if (loadingHidePending) {
            loadingHidePending = false;
            WAApplication.appInstance.showLoading(getActivity(), false, null);
        }
        GlideMgtUtil.cancelAllTasks(getActivity());
    }
    
    @Override
    public void onResume() {
        super.onResume();
        GlideMgtUtil.resumeAllTasks(getActivity());
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    
    /**
     * Replaces whatever is in resId with to, always using the left-in and left-out animations.
     * bSwitchAnimation only decides whether the step goes on the back stack so Back can undo it. A
     * null activity or fragment manager returns with nothing done.
     */
    public static void switchFragment(FragmentActivity activity,int resId ,Fragment to, boolean bSwitchAnimation){
        FragmentManager fragmentManager = null;
        FragmentTransaction ft = null;
        
        if(activity == null) return;
        fragmentManager = activity.getSupportFragmentManager();
        if(fragmentManager  == null) return;
        ft = fragmentManager.beginTransaction();
        
        ft.setCustomAnimations(R.anim.frag_left_in, R.anim.frag_left_out);
        if( ft==null )
            return;
        
        ft.replace(resId, to);    
        if(bSwitchAnimation) {
            ft.addToBackStack(null);
        }
        
        ft.commit();
    }
    
    /**
     * With isShow true the indicator shows tip and a hide is scheduled after delay milliseconds.
     * For delay 1500 the overlay stays about 1.5 s, unless onPause removes the runnable first and
     * hides it there. isShow false hides at once but leaves an already scheduled hide in place.
     */
    protected void showLoading(final String tip, boolean isShow,long delay) {
        if(isShow) {
            WAApplication.appInstance.showLoading(getActivity(), true, tip);
            loadingHidePending = true;
            handler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    loadingHidePending = false;
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
            }, delay);
        } else {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
        }


    }
    
    
    /**
     * 主页面 listView 没有数据时的显示View
     *
     * @param emptyView
     * @param show
     * @param tip
     */
    protected void showEmptyView(View emptyView, boolean show, String tip) {
        // Nothing changes when emptyView has no empty layout. Visibility follows show either way,
        // but when StringUtils.isEmpty(tip) holds the text already there is kept.
        RelativeLayout emtpy_layout = (RelativeLayout) emptyView.findViewById(R.id.emtpy_layout);
        if (emtpy_layout == null) {
            return;
        }
        emtpy_layout.setVisibility(show ? View.VISIBLE : View.GONE);
        TextView emtpy_textview = (TextView) emptyView.findViewById(R.id.emtpy_textview);
        if (emtpy_textview != null && !StringUtils.isEmpty(tip)) {
            emtpy_textview.setText(tip);
        }
    }

}
