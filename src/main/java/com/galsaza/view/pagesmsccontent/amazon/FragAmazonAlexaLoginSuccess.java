/*
 * Shows the page that follows a successful Amazon login. It names the connected device, sets the
 * ready and subtitle texts, and may replace the static images with an animation. Its Next button
 * opens FragAmazonAlexaOption, either inside LinkDeviceAddActivity or through FragmentNavigator,
 * depending on fromLinkFlow. Callers set deviceInfo and the flag before the view is created,
 * because initViews and the click handlers read them. onCreateView runs initViews,
 * bindClickListeners and applyInitialTheme in that order, since the later two use nextButton,
 * which initViews looks up. Each onResume makes the third image visible after a two-second delay.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.zalsabex.SkinTextHelper;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.albuminfo.AlbumInfoManager;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.custom_view.GifView;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

public class FragAmazonAlexaLoginSuccess extends FragAmazonBase {
    private View rootView = null;
    private Button nextButton = null;
    private Button backButton = null;
    private TextView deviceNameText = null;
    Animation shakeAnimation = null;
    Animation loopAnimation = null;
    Animation fadeAnimation = null;
    private ImageView secondImage = null;
    private ImageView thirdImage = null;
    private ImageView settingsIcon;
    /**
     * Supplies the device name, the animation lookup, the frameId used for navigation and the
     * device item passed to settings. initViews skips the name and the animation when it is null.
     */
    DataInfo deviceInfo;
    /**
     * Read through isFromLinkFlow at click time rather than when the listener is bound, so a later
     * setFromLinkFlow call still changes where Next navigates.
     */
    private boolean fromLinkFlow = false;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
     * onResume uses it to post a delayed Runnable; handleMessage shows thirdImage when a message
     * arrives and does nothing before initViews has assigned it.
     */
    private Handler visibilityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (thirdImage == null) {
                return;
            } else {
                thirdImage.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * While this is false, initViews skips both named drawables and tries only the device-specific
     * animation from AlexaAnimationResolver.
     */
    private boolean animationReady = false;

    private TextView readyText;
    private TextView subtitleText;

    public FragAmazonAlexaLoginSuccess() {
        deviceInfo = null;

        // These listeners are created but never attached to an animation.
        new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                thirdImage.startAnimation(fadeAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
            }
        };

        new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                secondImage.startAnimation(shakeAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
            }
        };

        new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                secondImage.startAnimation(loopAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
            }
        };

    }

    /**
     * Hides the three static images before showing the GifView, so the movie takes their place
     * instead of drawing over them. id must be a resource that GifView.setMovieResource can load.
     */
    private void showGifResource(int id) {
        rootView.findViewById(R.id.vimg1).setVisibility(View.GONE);
        rootView.findViewById(R.id.vimg2).setVisibility(View.GONE);
        rootView.findViewById(R.id.vimg3).setVisibility(View.GONE);
        GifView gifView = (GifView) rootView.findViewById(R.id.gif);
        gifView.setVisibility(View.VISIBLE);
        gifView.setMovieResource(id);
    }

    /**
     * Tints the alexa_button1 drawable with the theme's gradient start and end colours and sets it
     * as Next's background. nextButton must already be assigned, which is why this runs after
     * initViews.
     */
    private void applyTheme() {
        if (subtitleText != null) {
            subtitleText.setTextColor(ThemeColors.titleColor);
        }

        if (readyText != null) {
            readyText.setTextColor(ThemeColors.titleColor);
        }

        Drawable drawable = WAApplication.appInstance.getResources().getDrawable(R.drawable.alexa_button1);
        drawable = SkinResources.wrapDrawable(drawable);
        drawable = SkinResources.tintDrawable(drawable,
                SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd));
        nextButton.setBackground(drawable);
        nextButton.setTextColor(ThemeColors.buttonTextColor);

    }

    private void refreshTheme() {
        applyTheme();
    }

    @Override
    public void initViews() {
        WAApplication.appInstance.getResources();

        readyText = ((TextView) rootView.findViewById(R.id.vtxt1));
        ImageView alexaImageView = (ImageView) rootView.findViewById(R.id.vimg1);
        secondImage = (ImageView) rootView.findViewById(R.id.vimg2);
        thirdImage = (ImageView) rootView.findViewById(R.id.vimg3);
        subtitleText = (TextView) rootView.findViewById(R.id.vtxt2);
        settingsIcon = (ImageView) rootView.findViewById(R.id.alexa_setting);
        ImageView tickImageImageView = (ImageView) rootView.findViewById(R.id.vimg4);
        deviceNameText = (TextView) rootView.findViewById(R.id.device_name);
        // The device's Name is shown, falling back to ssidName when StringUtils.isEmpty reports
        // Name empty. For example, Name "" with ssidName "Speaker_1A" displays "Speaker_1A".
        if (deviceInfo != null) {
            DeviceItem deviceItem = deviceInfo.deviceItem;
            if (deviceItem != null) {
                String devName = deviceItem.Name;
                if (StringUtils.isEmpty(devName))
                    devName = deviceInfo.deviceItem.ssidName;

                if (deviceNameText != null) {
                    SkinTextHelper.setText(deviceNameText, devName, 0);
                }
            }
        }
        // Called without a null check, so the layout must contain vtxt1.
        readyText.setText(SkinResources.getString("alexa_Alexa_is_ready"));

        nextButton = ((Button) rootView.findViewById(R.id.vbtn1));
        SkinTextHelper.setText(nextButton, SkinResources.getString("alexa_Next"), 0);

        if (subtitleText != null) {
            SkinTextHelper.setText(subtitleText, SkinResources.getString("alexa_Please_press_the_Alexa_button_to_start_talking_to_Alexa_"), 0);
            // Both calls write the same view, and the second one wins, so the subtitle ends up
            // showing the login-success string.
            SkinTextHelper.setText(subtitleText, SkinResources.getString("alexa_Amazon_login_successful"), 0);
        }

        initPageView(rootView);

        // getIdentifier returns 0 when the package has no drawable by that name. Lookup order is
        // alexa_anim_near, then amazon_alexa_001, then the resolver for the device item. With
        // animationReady false, only the resolver is tried, and if it also returns 0 the static
        // images stay visible.
        int resId = WAApplication.appInstance.getResources().getIdentifier("alexa_anim_near", "drawable",
                WAApplication.appInstance.getPackageName());
        if (resId != 0 && animationReady) {
            showGifResource(resId);
        } else {

            resId = WAApplication.appInstance.getResources().getIdentifier("amazon_alexa_001", "drawable",
                    WAApplication.appInstance.getPackageName());
            if (resId != 0 && animationReady) {
                showGifResource(resId);
            } else {
                if (deviceInfo != null) {
                    resId = AlexaAnimationResolver.getAnimationResource(deviceInfo.deviceItem);
                    if (resId != 0) {
                        showGifResource(resId);
                    }
                }
            }
        }

    }

    public void setFromLinkFlow(boolean fromLinkFlow) {
        this.fromLinkFlow = fromLinkFlow;
    }

    @Override
    public void bindClickListeners() {

        // Both branches build the same option fragment carrying deviceInfo and the flag. In the
        // link flow the host must be a LinkDeviceAddActivity for the cast; otherwise the fragment
        // is added into the container whose id is deviceInfo.frameId.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFromLinkFlow()) {
                    FragAmazonAlexaOption alexaOptionFragment = new FragAmazonAlexaOption();
                    alexaOptionFragment.setDataInfo(deviceInfo);
                    alexaOptionFragment.setFromEasyLink(isFromLinkFlow());
                    ((LinkDeviceAddActivity) getActivity()).showFragment(alexaOptionFragment, false);

                } else {
                    FragAmazonAlexaOption alexaOptionFragment = new FragAmazonAlexaOption();
                    alexaOptionFragment.setDataInfo(deviceInfo);
                    alexaOptionFragment.setFromEasyLink(isFromLinkFlow());
                    FragmentNavigator.addFragment(getActivity(), deviceInfo.frameId, alexaOptionFragment,
                            false);

                }
            }
        });

        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // In the link flow, back finishes the host and clears AlbumInfoManager.
                    // Otherwise a MusicContentPagersActivity host goes back a page through
                    // goBack(true), and any other host is finished.
                    if(isFromLinkFlow()){
                        getActivity().finish();
                        AlbumInfoManager.getInstance().clear();
                    } else {
                        if (getActivity() instanceof MusicContentPagersActivity) {
                            MusicContentPagersActivity musicContentPages = (MusicContentPagersActivity) getActivity();
                            musicContentPages.goBack(true);
                        } else {
                            getActivity().finish();
                        }
                    }

                }
            });
        }

        if (settingsIcon != null) {
            settingsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The device item reaches AlexaSettingsActivity through a static setter called
                    // before the Intent is built, because the Intent carries no extras.
                    AlexaSettingsActivity.setDeviceItem(deviceInfo.deviceItem);
                    Intent intent = new Intent(getActivity(), AlexaSettingsActivity.class);
                    startActivity(intent);
                }
            });
        }

    }

    @Override
    public void applyInitialTheme() {
        refreshTheme();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreation, so the same inflated tree is reused and
        // initViews, listeners and theme are applied to it again each time. With a null parent,
        // the layout root's XML layout params are not applied.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_amazon_alexa_login_success_muzo, null);
        initViews();
        bindClickListeners();
        applyInitialTheme();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (visibilityHandler != null) {
            // After 2000 ms the Runnable runs on the handler's thread. It checks getActivity() so
            // nothing happens once the fragment is detached, then switches to the UI thread to
            // change the view's visibility.
            visibilityHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (thirdImage == null) {
                                    return;
                                } else {
                                    thirdImage.setVisibility(View.VISIBLE);
                                }

                            }
                        });
                    }
                }
            }, 2000);
        }
    }

    public boolean isFromLinkFlow() {
        return fromLinkFlow;
    }

    /**
     * Must be called before onCreateView for the device name and animation to appear.
     */
    public void setDeviceInfo(DataInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

}
