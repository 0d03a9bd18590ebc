/*
 * Shows the step asking the user to reconnect the phone to the device's router network. The
 * description names the device's SSID and includes a tappable Wi-Fi Settings link. On resume, on
 * onStepShown and on the button tap, it checks whether the phone is on the same SSID as the device
 * and the WiFiUtils access-point check is false; if so it finishes the host activity. Otherwise
 * the button opens system Wi-Fi settings. isSameNetwork and setupDescriptionLinks cast the host to
 * LinkDeviceAddActivity and read its DeviceItem, so they need that activity as the host.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import com.galsaza.utils.WiFiUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.NetworkUtils2;
import com.galsaza.utils.SsidUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.ThemeColors;

public class FragDirectSwitchNetwork_Android_O extends FragDirectLinkBase {
    // UI视图：主根容器
    private View rootView = null;

    // UI控件
    private TextView continueButton;
    private ImageView warnImage;
    private TextView descriptionText;

    public FragDirectSwitchNetwork_Android_O() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 视图初始化：首次加载布局并绑定控件
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.frag_direct_switch_network_android_o, null);
        }

        setupStepListeners(this.rootView);
        setTitleVisible(rootView, true);
        setNextVisible(rootView, false);
        setNextVisible(rootView, false);
        // The title is forced to upper case after lookup.
        setTitle(rootView, SkinResources.getString("adddevice_Connect_phone_back_to_router").toUpperCase());

		// Must precede bindContinueClick and refreshView, which use continueButton and
		// descriptionText.
		bindViews();
        bindContinueClick();
        refreshView();

        return this.rootView;
    }

	public void bindViews() {
		warnImage = (ImageView) rootView.findViewById(R.id.img_warn);
		descriptionText = (TextView) rootView.findViewById(R.id.vtxt1);
		continueButton = (TextView) rootView.findViewById(R.id.tv_continue);

        String tvContinue = SkinResources.getString("adddevice_Wi_Fi_Settings");
		continueButton.setText(tvContinue);
        setupDescriptionLinks();
	}

	public void bindContinueClick() {
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // A detached fragment has no activity, so the tap is ignored.
                if (getActivity() == null) {
                    return;
                }
                Activity act = getActivity();
                // Under any other host activity the tap does nothing.
                if (act instanceof LinkDeviceAddActivity) {
                    // Already back on the device's network and off the access point, so the flow
                    // ends instead of opening settings.
                    if (!WiFiUtils.INSTANCE.isZentaliaAp() && isSameNetwork()) {
                        getActivity().finish();
                        return;
                    }

                    Intent it = new Intent("android.settings.WIFI_SETTINGS");
                    startActivity(it);
                }
			}
		});
	}

    /**
     * Compares the device's decoded essid with the phone's SSID after WAApplication.normalizeSsid.
     * It returns false when there is no activity or no device item.
     */
    private boolean isSameNetwork() {
        boolean result = false;

        if (getActivity() != null) {
            LinkDeviceAddActivity act = (LinkDeviceAddActivity) getActivity();
            DeviceItem device = act.getDeviceItem();
            if (device == null) {
                return false;
            }
            String ssid = SsidUtils.decode(device.devStatus.essid);
            String mobileSsid = NetworkUtils2.getWifiInfo().getSSID();

            result = ssid.equals(WAApplication.normalizeSsid(mobileSsid));
        }

        return result;
    }

    /**
     * Leaves descriptionText with its layout text when there is no activity or device item.
     */
    private void setupDescriptionLinks() {
        if (getActivity() == null) {
            return;
        }
        LinkDeviceAddActivity act = (LinkDeviceAddActivity) getActivity();
        DeviceItem device = act.getDeviceItem();

        if (device == null) {
            return;
        }
        String ssid = SsidUtils.decode(device.devStatus.essid);

        // 获取描述模板文本，并替换网络名称和“Wi-Fi 设置”文本
        String source = SkinResources.getString("adddevice_The_speaker_is_connecting_to_network_YYYY__Please_go_to_your_Phone_s_Wi_Fi_Settings_and_connect_to_Y");
        String settingsText = SkinResources.getString("adddevice_Wi_Fi_Settings");
        // The settings label fills the format placeholder, then every "YYYY" becomes the SSID.
        // The SSID is inserted literally, so '$' and '\' in it are not special.
        String template = String.format(source, settingsText);
        // Every "YYYY" is replaced, so the SSID can appear more than once.
        template = template.replace("YYYY", ssid);
        // The first and last occurrences mark the SSID spans. If the SSID appears only once, both
        // indexes are equal and the same range gets two identical spans.
        int ssidFirstIndex = template.indexOf(ssid);
        int ssidSecondIndex = template.lastIndexOf(ssid);
        int settingsIndex = template.indexOf(settingsText);

        SpannableString span = new SpannableString(template);
        // Spans are added only for index > 0, so a match at position 0 or a missing match (-1)
        // gets no span.
        if (settingsIndex > 0) {
            // The link opens system Wi-Fi settings and is drawn underlined in the primary text
            // colour.
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    FragDirectSwitchNetwork_Android_O.this.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.textColorPrimary);
                    ds.setUnderlineText(true);
                }
            }, settingsIndex, settingsIndex + settingsText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // 点击无效
        if (ssidSecondIndex > 0) {
            span.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.textColorPrimary);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View v) {
                }
            }, ssidSecondIndex, ssidSecondIndex + ssid.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Same styling as the span above, applied to the first SSID occurrence.
        if (ssidFirstIndex > 0) {
            span.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.textColorPrimary);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View v) {
                }
            }, ssidFirstIndex, ssidFirstIndex + ssid.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        descriptionText.setText(span);
        // setMovementMethod lets the ClickableSpans receive taps; the transparent highlight stops
        // a tapped link from showing a highlight block.
        descriptionText.setHighlightColor(Color.TRANSPARENT);
        descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Looks the warning drawable up by name and tints it. The image is set only if both the
     * drawable and warnImage exist.
     */
    private void loadWarnImage() {
        Context ctx = WAApplication.appInstance;
        Drawable drawable = SkinResources.getDrawable(ctx, 0, "deviceaddflow_alternateaddfail_002");
        drawable = SkinResources.tintDrawable(ctx, drawable, ThemeColors.warnIconTint);
        if (drawable != null) {
            if (this.warnImage != null) {
                this.warnImage.setImageDrawable(drawable);
            }
        }
    }

	public void refreshView() {
        applyStyles();
	}

    /**
     * Applies colours, the tinted button background, the warning image and then the shared common
     * style.
     */
    private void applyStyles() {
        descriptionText.setTextColor(ThemeColors.textColorPrimary);
        continueButton.setTextColor(ThemeColors.buttonTextColor);

        Drawable btnDrawable = WAApplication.appInstance.getResources().getDrawable(R.drawable.btn_background);
        btnDrawable = SkinResources.wrapDrawable(btnDrawable);
        btnDrawable = SkinResources.tintDrawable(btnDrawable,
                SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd));
        continueButton.setBackground(btnDrawable);

        loadWarnImage();
        applyCommonStyle(rootView);
    }

    /**
     * Runs when the user returns from the Wi-Fi settings screen, so switching networks there ends
     * the flow without another tap.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() == null) {
            return;
        }
        if (!WiFiUtils.INSTANCE.isZentaliaAp() && isSameNetwork()) {
            getActivity().finish();
        }
    }

    /**
     * Left empty without calling super, so the previous action does nothing on this step.
     */
    @Override
    public void onPrevClicked() {

    }

    /**
     * Repeats the onResume check when the step becomes visible, since the phone may already be on
     * the right network.
     */
    @Override
     public void onStepShown() {
        super.onStepShown();

        if (getActivity() == null) {
            return;
        }
        if (!WiFiUtils.INSTANCE.isZentaliaAp() && isSameNetwork()) {
            getActivity().finish();
        }
    }

    /**
     * Left empty without calling super, so the next action does nothing on this step.
     */
    @Override
    public void onNextClicked() {

    }

}
