/*
 * Base fragment that wraps a subclass's content layout inside a loading layout and switches
 * between a progress area and that content. onCreateView inflates both layouts once and puts the
 * content into the content container, then calls the initViews, bindEvents and applyTheme hooks on
 * every call. setLoadingVisible posts its view changes to the main thread and applies either a
 * launch background or the content color, as AppConfig selects. Skin change messages reach
 * subclasses through onSkinChanged.
 */
package com.galsaza.view.pagesmsccontent;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.skin.SkinChangeMessage;
import com.galsaza.app.WAApplication;

import config.AppConfig;
import config.ThemeColors;

import java.util.Observable;

public class LoadingFragment extends FragTabBackBase {
    /**
     * Bound to the main looper, so setLoadingVisible can be called from any thread and still
     * change views on the UI thread.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    private TextView progressText;
    private ViewGroup contentContainer;
    private View progressContainer;
    protected View contentView;

    private View loadingView;

    /**
     * Each view is null-checked because these fields are set only once onCreateView has inflated
     * the loading layout.
     */
    private void applyColors()
    {
        if (progressText != null) {
            progressText.setTextColor(ThemeColors.titleColor);
        }

        if(loadingView != null) {
            loadingView.setBackgroundColor(ThemeColors.contentBgColor);
        }

        if(progressContainer != null) {
            progressContainer.setBackgroundColor(ThemeColors.contentBgColor);
        }
    }

    protected int getLayoutId() {
        return R.layout.fragment_custom_progress;
    }

    /**
     * Subclasses override this to supply the layout that is placed inside the content container.
     */
    protected int getContentLayoutId() {
        return 0;
    }


    /**
     * The change is posted rather than applied at once, so it runs after any work already queued
     * on the main thread. Passing true leaves the content container visible and the progress
     * container gone. Passing false ends with the progress container visible and the content
     * container gone. Both branches apply the same background rules.
     */
    protected void setLoadingVisible(final boolean visible) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    if (contentContainer != null) {
                        contentContainer.setBackgroundColor(ThemeColors.contentBgColor);
                        contentContainer.setVisibility(View.VISIBLE);
                    }
                    if(progressContainer != null) {
                        progressContainer.setBackgroundColor(ThemeColors.contentBgColor);
                        progressContainer.setVisibility(View.GONE);
                    }

                    // With the launch background enabled, the loading and content views share one
                    // drawable, either a plain color or the launch image as
                    // launchBackgroundIsColor picks; otherwise both get the content background
                    // color.
                    if(AppConfig.useLaunchBackground) {
                        Drawable bkgDrawable = null;
                        if(AppConfig.launchBackgroundIsColor) {
                            bkgDrawable = new ColorDrawable(ThemeColors.contentBgColor);
                        } else {
                            bkgDrawable = WAApplication.resourcesHolder.getDrawable(R.drawable.launchflow_launchimage_001_an);
                        }

                        // A null drawable leaves the current backgrounds in place.
                        if(bkgDrawable != null) {
                            if (loadingView != null) {
                                loadingView.setBackground(bkgDrawable);
                            }
                            if (contentView != null) {
                                contentView.setBackground(bkgDrawable);
                            }
                        }
                    } else {
                        if(contentView != null) {
                            contentView.setBackgroundColor(ThemeColors.contentBgColor);
                        }

                        if(loadingView != null) {
                            loadingView.setBackgroundColor(ThemeColors.contentBgColor);
                        }
                    }
                } else {
                    if(progressContainer != null) {
                        progressContainer.setBackgroundColor(ThemeColors.contentBgColor);
                    }
                    if (contentContainer != null) {
                        contentContainer.setBackgroundColor(ThemeColors.contentBgColor);
                        contentContainer.setVisibility(View.VISIBLE);
                    }

                    if(AppConfig.useLaunchBackground) {
                        Drawable bkgDrawable = null;
                        if(AppConfig.launchBackgroundIsColor) {
                            bkgDrawable = new ColorDrawable(ThemeColors.contentBgColor);
                        } else {
                            bkgDrawable = WAApplication.resourcesHolder.getDrawable(R.drawable.launchflow_launchimage_001_an);
                        }
                        if(bkgDrawable != null) {
                            if (loadingView != null) {
                                loadingView.setBackground(bkgDrawable);
                            }
                            if (contentView != null) {
                                contentView.setBackground(bkgDrawable);
                            }
                        }
                    } else {
                        if(contentView != null) {
                            contentView.setBackgroundColor(ThemeColors.contentBgColor);
                        }

                        if(loadingView != null) {
                            loadingView.setBackgroundColor(ThemeColors.contentBgColor);
                        }
                    }

                    if (progressText != null) {
                        progressText.setTextColor(ThemeColors.titleColor);
                    }
                    // In this branch visibility is switched last, so the progress area appears
                    // only after its background and text color are set.
                    if (progressContainer != null) {
                        progressContainer.setVisibility(View.VISIBLE);
                    }
                    if (contentContainer != null) {
                        contentContainer.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Both layouts are inflated once and cached; later calls reuse them, so view state
        // survives when the fragment's view is recreated.
        if(loadingView == null) {
            loadingView = inflater.inflate(getLayoutId(), null);
            contentView = inflater.inflate(getContentLayoutId(), null);

            progressContainer = loadingView.findViewById(R.id.progress_container);
            progressText = (TextView) loadingView.findViewById(R.id.progress_text);
            contentContainer = (ViewGroup) loadingView.findViewById(R.id.content_container);

            progressText.setText(SkinResources.getString("playview_Loading____"));
            // Removing the existing children makes the content view the container's only child,
            // sized to fill it.
            contentContainer.removeAllViews();
            contentContainer.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            // The cached view may still be attached to the parent from its last use, and Android
            // will not add a view that already has a parent, so it is detached first.
            if(loadingView.getParent() != null) {
                ((ViewGroup)loadingView.getParent()).removeView(loadingView);
            }
        }
        // These hooks run on every call, not only the first, so subclass overrides must cope with
        // being repeated on the same views.
        initViews();
        bindEvents();

        applyTheme();
        return loadingView;
    }

    @Override
    public void initViews() {

    }

    public void bindEvents() {

    }

    public void applyTheme()
    {
        applyColors();
    }

    /**
     * Observer callback: the base class handles the message first, and only a SkinChangeMessage
     * argument triggers onSkinChanged.
     */
    @Override
    public void update(Observable o, Object arg) {
        super.update(o, arg);
        if(arg instanceof SkinChangeMessage)
            onSkinChanged();
    }

    /**
     * Empty hook where subclasses can reapply colors that depend on the skin.
     */
    public void onSkinChanged()
    {

    }

    /**
     * Returns true in this class; subclasses may override it.
     */
    public boolean hasLoadingView() {
        return true;
    }
}
