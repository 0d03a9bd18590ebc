/*
 * Lets the user pick the Alexa language for a device. The list comes from AlexaAnimationResolver,
 * and the row matching the language the device reports through AlexaAccountService is highlighted.
 * Tapping a different language asks for confirmation before sending it to the device. Once the
 * language is current or accepted, navigateToNextStep opens the next Alexa page for the device's
 * Alexa mode, and addDeviceFlow decides how that page is shown. dataInfo must be set before the
 * view is built. onCreateView wires views, listener, theme and adapter before onActivityCreated
 * starts the fetch.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.zalsabex.SkinTextHelper;
import com.galsaza.R;
import com.galsaza.action.alexa.AlexaAccountService;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alexa.AlexaLanguage;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dialog.AlertDialog2;
import com.galsaza.view.dialog.DialogManager;
import com.galsaza.view.dlg.msgdlg.MessageDlgItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.ThemeColors;

import java.util.List;

public class FragAmazonLanguageChoose extends FragAmazonBase {

    /**
     * Created in initLanguageList; the fetch callback writes the device's current language into
     * it, so it must exist before that reply arrives.
     */
    private LanguageAdapter languageAdapter;
    private ListView languageList;
    private TextView hintText;
    private TextView subHintText;
    private ImageView settingIcon;
    /**
     * Language code the device last reported. It stays empty until the fetch succeeds, so before
     * that every tap on a non-empty code goes through the confirmation dialog.
     */
    private String selectedLanguageCode = "";
    private TextView deviceNameView = null;
    /**
     * Supplies the device item for the service calls and the frameId for page replacement; set
     * through setDataInfo.
     */
    DataInfo dataInfo = null;
    /**
     * Chooses between the add-device navigation branch and the plain replacement branch in
     * navigateToNextStep.
     */
    private boolean addDeviceFlow = false;

    /**
     * Shows a loading overlay while the device is queried. On success with a non-null body it
     * stores the code and highlights the matching row. On failure it only hides the overlay, so no
     * row is highlighted. Without dataInfo it returns before showing any overlay.
     */
    private void fetchCurrentLanguage() {
        final DataInfo dataInfo = this.dataInfo;
        if (dataInfo == null) {
            return;
        }
        WAApplication.appInstance.showLoading(getActivity(), true, "");
        AlexaAccountService.getLanguage(dataInfo.deviceItem, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                WAApplication.appInstance.showLoading(FragAmazonLanguageChoose.this.getActivity(), false, null);
                if (result != null) {
                    ResponseData responseData = (ResponseData) result;
                    if (responseData != null) {
                        String languageCode = responseData.body;
                        // A null body leaves the earlier selection and highlight unchanged.
                        if (languageCode == null) {
                            return;
                        }
                        FragAmazonLanguageChoose.this.selectedLanguageCode = languageCode;
                        FragAmazonLanguageChoose.this.languageAdapter.setSelectedLanguage(languageCode);
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                WAApplication.appInstance.showLoading(FragAmazonLanguageChoose.this.getActivity(), false, null);
            }
        });
    }

    private void initLanguageList() {
        List<AlexaLanguage> languages = AlexaAnimationResolver.getLanguages();
        this.languageAdapter = new LanguageAdapter();
        this.languageList.setAdapter(this.languageAdapter);
        this.languageAdapter.setLanguages(languages);
    }

    /**
     * Uses a solid content colour when AppConfig.useColorBackground is set, otherwise the launch
     * image. Each view is null-checked because findViewById returns null when an id is absent from
     * the layout.
     */
    private void applyTheme() {
        Drawable bg;
        if (AppConfig.useColorBackground) {
            bg = new ColorDrawable(ThemeColors.contentBgColor);
        } else {
            bg = WAApplication.appInstance.getResources().getDrawable(R.drawable.launchflow_launchimage_001_an);
        }
        if (bg != null) {
            this.rootView.setBackground(bg);
        }
        TextView textView = this.deviceNameView;
        if (textView != null) {
            textView.setTextColor(ThemeColors.titleColor);
        }
        TextView textView2 = this.subHintText;
        if (textView2 != null) {
            textView2.setTextColor(ThemeColors.secondaryTextColor);
        }
        ImageView imageView = this.settingIcon;
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }
        TextView textView3 = this.hintText;
        if (textView3 != null) {
            textView3.setTextColor(ThemeColors.titleColor);
        }
    }

    /**
     * Does nothing if the fragment is detached or dataInfo is unset. Tapping the language already
     * stored in selectedLanguageCode skips the dialog and moves straight on. Otherwise a dialog
     * shows the language's confirmMessage.
     */
    private void selectLanguage(AlexaLanguage selectedLanguage) {
        if (getActivity() != null && this.dataInfo != null) {
            final String languageCode = selectedLanguage.code;
            String languageName = selectedLanguage.confirmMessage;
            if (languageCode.equals(this.selectedLanguageCode)) {
                navigateToNextStep(this.dataInfo.deviceItem);
                return;
            }
            MessageDlgItem msgDlgData = new MessageDlgItem();
            msgDlgData.activity = getActivity();
            int buttonColor = ThemeColors.buttonGradientStart;
            msgDlgData.btnCancelColor = buttonColor;
            msgDlgData.btnConfimColor = buttonColor;
            // The dialog's cancel slot carries the change label and its onCancel performs the
            // change. The confirm slot carries the cancel label and its onConfirm only closes the
            // dialog, so labels and callbacks must be changed together.
            msgDlgData.btnCancelText = SkinResources.getString("adddevice_Yes__change");
            msgDlgData.btnConfimText = SkinResources.getString("alexa_Cancel");
            msgDlgData.message = languageName;
            msgDlgData.title = SkinResources.getString("adddevice_Are_you_sure_");
            DialogManager.show(msgDlgData, new AlertDialog2.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    DialogManager.dismissDialog();
                }

                @Override
                public void onCancel() {
                    // An empty code sends no request, but the dialog is still dismissed below.
                    if (!TextUtils.isEmpty(languageCode)) {
                        WAApplication.appInstance.showLoading(FragAmazonLanguageChoose.this.getActivity(), true, SkinResources.getString("adddevice_Setting____"));
                        AlexaAccountService.setLanguage(FragAmazonLanguageChoose.this.dataInfo.deviceItem, languageCode, new ResultCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                WAApplication.appInstance.showLoading(FragAmazonLanguageChoose.this.getActivity(), false, null);
                                WAApplication.appInstance.showToast(FragAmazonLanguageChoose.this.getActivity(), true, SkinResources.getString("adddevice_Successfully_Set"));
                                // selectedLanguageCode is not updated here; the flow simply
                                // proceeds to the next page.
                                FragAmazonLanguageChoose.this.navigateToNextStep(FragAmazonLanguageChoose.this.dataInfo.deviceItem);
                            }

                            @Override
                            public void onFailure(Exception error) {
                                // On failure the user stays on this page with a toast and the
                                // overlay hidden.
                                WAApplication.appInstance.showToast(FragAmazonLanguageChoose.this.getActivity(), true, SkinResources.getString("adddevice_Set_fail"));
                                WAApplication.appInstance.showLoading(FragAmazonLanguageChoose.this.getActivity(), false, null);
                            }
                        });
                    }
                    DialogManager.dismissDialog();
                }
            });
        }
    }

    // Opens the next Alexa page according to the device's Alexa mode
    private void navigateToNextStep(DeviceItem deviceInfo) {
        // In the add-device flow it acts only when hosted by LinkDeviceAddActivity with a non-null
        // deviceInfo. Mode 0 still replaces the page in dataInfo.frameId, while modes 1 to 4 go
        // through the activity's showFragment. Any mode outside 0 to 4 does nothing in either
        // branch.
        if (isAddDeviceFlow()) {
            if (getActivity() != null && (getActivity() instanceof LinkDeviceAddActivity)) {
                if (deviceInfo == null) {
                    return;
                }
                switch (AlexaAnimationResolver.getAlexaMode(deviceInfo)) {
                    case 0:
                        FragAmazonAlexa frag = new FragAmazonAlexa();
                        frag.setDataInfo(this.dataInfo);
                        frag.setFromSetup(isAddDeviceFlow());
                        FragmentNavigator.replaceFragment(getActivity(), this.dataInfo.frameId, frag, false);
                        return;
                    case 1:
                    case 2:
                        FragAmazonAlexaLoginSuccess successFragment = new FragAmazonAlexaLoginSuccess();
                        successFragment.setDeviceInfo(this.dataInfo);
                        successFragment.setFromLinkFlow(isAddDeviceFlow());
                        ((LinkDeviceAddActivity) getActivity()).showFragment(successFragment, false);
                        return;
                    case 3:
                    case 4:
                        FragAmazonAlexaLoginSuccess_FarField loginSuccessFragment = new FragAmazonAlexaLoginSuccess_FarField();
                        loginSuccessFragment.setDeviceInfo(this.dataInfo);
                        loginSuccessFragment.setFromLinkFlow(isAddDeviceFlow());
                        ((LinkDeviceAddActivity) getActivity()).showFragment(loginSuccessFragment, false);
                        return;
                    default:
                        return;
                }
            }
        } else {
            // This branch reads the mode from this.dataInfo.deviceItem rather than the parameter,
            // has no null check, and replaces every page into dataInfo.frameId.
            int mode = AlexaAnimationResolver.getAlexaMode(this.dataInfo.deviceItem);
            Log.d("MYAlexaMode", "mode=" + mode);
            switch (mode) {
                case 0:
                    FragAmazonAlexa frag = new FragAmazonAlexa();
                    frag.setDataInfo(this.dataInfo);
                    frag.setFromSetup(isAddDeviceFlow());
                    FragmentNavigator.replaceFragment(getActivity(), this.dataInfo.frameId, frag, false);
                    return;
                case 1:
                case 2:
                    FragAmazonAlexaLoginSuccess successFragment = new FragAmazonAlexaLoginSuccess();
                    successFragment.setDeviceInfo(this.dataInfo);
                    successFragment.setFromLinkFlow(isAddDeviceFlow());
                    FragmentNavigator.replaceFragment(getActivity(), this.dataInfo.frameId, successFragment, false);
                    return;
                case 3:
                case 4:
                    FragAmazonAlexaLoginSuccess_FarField loginSuccessFragment = new FragAmazonAlexaLoginSuccess_FarField();
                    loginSuccessFragment.setDeviceInfo(this.dataInfo);
                    loginSuccessFragment.setFromLinkFlow(isAddDeviceFlow());
                    FragmentNavigator.replaceFragment(getActivity(), this.dataInfo.frameId, loginSuccessFragment, false);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Renders each AlexaLanguage as one text row and highlights the row whose code equals
     * selectedLanguage.
     */
    class LanguageAdapter extends BaseAdapter {
        private List<AlexaLanguage> languages;
        /**
         * Compared with each row's code in getView; the initial empty value matches only a
         * language whose code is empty.
         */
        private String selectedLanguage = "";

        public void setSelectedLanguage(String languageCode) {
            this.selectedLanguage = languageCode;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            List<AlexaLanguage> list = this.languages;
            if (list == null) {
                return 0;
            }
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // No null guard; the ListView asks only for positions below getCount, which is 0 until
            // setLanguages runs.
            return this.languages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler looks rows up by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            if (convertView == null) {
                // The inflated row's TextView is stored as its tag, so recycled rows reuse it
                // without another findViewById.
                convertView = LayoutInflater.from(FragAmazonLanguageChoose.this.getActivity()).inflate(R.layout.item_alexa_language, null);
                textView = (TextView) convertView.findViewById(R.id.txt_lan);
                convertView.setTag(textView);
            } else {
                textView = (TextView) convertView.getTag();
            }
            AlexaLanguage languageObj = this.languages.get(position);
            textView.setText(languageObj.displayName);
            // Selected and unselected rows are styled by the helper getters below; the selected
            // row gets ThemeColors.textColorSelected, others titleColor.
            if (languageObj.code.equals(this.selectedLanguage)) {
                textView.setBackground(getCheckedBackground());
                textView.setTextColor(getCheckedTextColor());
            } else {
                textView.setBackground(getUncheckedBackground());
                textView.setTextColor(getUncheckedTextColor());
            }
            return convertView;
        }

        public void setLanguages(List<AlexaLanguage> languages) {
            this.languages = languages;
            notifyDataSetChanged();
        }

        private Drawable getCheckedBackground() {
            return SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.bg_ble3_device_uncheck_item));
        }

        private Drawable getUncheckedBackground() {
            return SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.bg_ble3_device_uncheck_item));
        }

        private int getCheckedTextColor() {
            return ThemeColors.textColorSelected;
        }

        private int getUncheckedTextColor() {
            return ThemeColors.titleColor;
        }
    }

    public void bindItemClick() {
        this.languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Object item = FragAmazonLanguageChoose.this.languageAdapter.getItem(position);
                // The instanceof check guards the cast before the tap is handed to selectLanguage.
                if (item != null && (item instanceof AlexaLanguage)) {
                    AlexaLanguage entity = (AlexaLanguage) item;
                    FragAmazonLanguageChoose.this.selectLanguage(entity);
                }
            }
        });
    }

    /**
     * Applies the theme, then centres the device-name block; the cast assumes that block sits
     * directly in a RelativeLayout.
     */
    public void adjustDeviceNameLayout() {
        applyTheme();
        LinearLayout lyoutDevName = (LinearLayout) this.rootView.findViewById(R.id.ll_devname);
        if (lyoutDevName != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lyoutDevName.getLayoutParams();
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            lyoutDevName.setLayoutParams(lp);
        }
    }


    /**
     * Must run before bindItemClick and initLanguageList, which both use languageList.
     */
    public void initViews() {
        WAApplication.appInstance.getResources();
        this.languageList = (ListView) this.rootView.findViewById(R.id.vlist_lan);
        this.hintText = (TextView) this.rootView.findViewById(R.id.txt_hint);
        this.subHintText = (TextView) this.rootView.findViewById(R.id.txt_hint_2);
        this.deviceNameView = (TextView) this.rootView.findViewById(R.id.device_name);
        this.settingIcon = (ImageView) this.rootView.findViewById(R.id.alexa_setting);
        this.hintText.setText(SkinResources.getString("alexa_Please_choose_your_preferred_language_for_Alexa_"));
        this.subHintText.setText(SkinResources.getString("alexa_You_can_change_the_language_later_in___Amazon_Alexa_Settings___"));
        // The device-name label is filled only if setDataInfo ran before the view was created.
        if (this.dataInfo != null && this.dataInfo.deviceItem != null) {
            String deviceName = this.dataInfo.deviceItem.Name;
            // Falls back to ssidName when Name is empty.
            if (StringUtils.isEmpty(deviceName)) {
                deviceName = this.dataInfo.deviceItem.ssidName;
            }
            if (this.deviceNameView != null) {
                SkinTextHelper.setText(this.deviceNameView, deviceName, 0);
            }
        }
    }

    public boolean isAddDeviceFlow() {
        return this.addDeviceFlow;
    }

    /**
     * Must be set before a language is chosen, since navigateToNextStep reads it at that time.
     */
    public void setAddDeviceFlow(boolean addDeviceFlow2) {
        this.addDeviceFlow = addDeviceFlow2;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so languageAdapter already exists when the fetch reply lands.
        fetchCurrentLanguage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and kept, but views, listener, theme and a fresh adapter
        // are rebuilt on every call. A rebuilt adapter starts with no highlight until the next
        // fetch.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.frag_amazon_chooselanguage, null);
        }
        initViews();
        bindItemClick();
        adjustDeviceNameLayout();
        initLanguageList();
        return this.rootView;
    }

    /**
     * Call before the fragment is attached; initViews, fetchCurrentLanguage and selectLanguage all
     * read dataInfo.
     */
    public void setDataInfo(DataInfo data) {
        this.dataInfo = data;
    }
}
