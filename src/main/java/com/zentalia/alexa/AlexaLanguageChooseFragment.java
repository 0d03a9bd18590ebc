/*
 * Lets the user pick the language Alexa speaks on a device, then moves on to the far-field options
 * screen. Callers set the DataInfo, and after login the fromLogin flag, before the view is built.
 * onCreateView binds and themes the reused root view and fills the inner adapter with the known
 * languages. onActivityCreated asks the device for its current language so the adapter can
 * highlight it. Choosing the highlighted language goes straight to the options; choosing another
 * asks for confirmation, sends it to the device and moves on only after the device accepts it.
 */
package com.zentalia.alexa;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.zalsabex.font.LPFontUtils;
import com.galsaza.R;
import com.galsaza.action.alexa.AlexaAccountService;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alexa.AlexaLanguage;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.view.dialog.AlertDialog2;
import com.galsaza.view.dialog.DialogManager;
import com.galsaza.view.dlg.msgdlg.MessageDlgItem;
import com.galsaza.view.pagesmsccontent.amazon.AlexaAnimationResolver;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;

import config.AppConfig;
import config.ThemeColors;

import java.util.List;

public class AlexaLanguageChooseFragment extends BaseAlexaFragment {



    /**
     * Inflated once and kept, so a view rebuilt from the back stack reuses the same tree; every
     * onCreateView call still rebinds and re-themes it.
     */
    private View rootView2 = null;

    /**
     * Code the device reported as its current language; it stays empty until loadCurrentLanguage
     * succeeds, so until then every tap goes through the confirm dialog.
     */
    private String selectedLanguage = "";

    private TextView deviceNameText = null;

    /**
     * Supplies the device and the container; while it is null nothing is loaded and no tap is
     * acted on.
     */
    DataInfo dataInfo = null;

    private AlexaLanguageChooseFragment.LanguageAdapter languageAdapter;

    private boolean fromLogin = false;

    private ListView languageList;

    private TextView hintText;

    private TextView hintText2;

    private ImageView settingIcon;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        if (rootView2 == null) {
            rootView2 = inflater.inflate(R.layout.frag_amazon_chooselanguage, null);
            view = rootView2;
        } else {
            view = rootView2;
        }
        // Order matters: the fields bound here are used by the click listener, by applyTheme
        // inside centerDeviceName and by the font setup.
        bindViews();
        setupItemClick();
        centerDeviceName();
        setupLanguageList();
        applyFonts();
        return view;
    }

    public void applyFonts() {
        LPFontUtils.getInstance().setTitleStyle(deviceNameText);
        LPFontUtils.getInstance().setBodyTitleStyle(hintText);
        LPFontUtils.getInstance().setTitleStyle(hintText2);
    }

    public void setupItemClick() {
        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem reads the adapter's list directly, so this relies on the list given in
                // setupLanguageList.
                Object item = languageAdapter.getItem(position);
                if(item != null && item instanceof AlexaLanguage){
                    onLanguageSelected((AlexaLanguage) item);
                }
            }
        });
    }

    public void bindViews() {
        Resources resource = WAApplication.appInstance.getResources();

        languageList = (ListView) rootView2.findViewById(R.id.vlist_lan);

        hintText = (TextView) rootView2.findViewById(R.id.txt_hint);
        hintText2 = (TextView) rootView2.findViewById(R.id.txt_hint_2);
        deviceNameText = (TextView) rootView2.findViewById(R.id.device_name);
        settingIcon = (ImageView) rootView2.findViewById(R.id.alexa_setting);

        hintText.setText(SkinResources.getString("alexa_Please_choose_your_preferred_language_for_Alexa_"));

        hintText2.setText(SkinResources.getString("alexa_You_can_change_the_language_later_in___Amazon_Alexa_Settings___"));

        if(dataInfo != null && dataInfo.deviceItem != null){
            DeviceItem item = dataInfo.deviceItem;
            String deviceName = item.Name;

            // A device with an empty Name shows its SSID instead, upper-cased like the name.
            if(StringUtils.isEmpty(deviceName)){
                deviceName = item.ssidName;
            }


            if(deviceNameText != null){
                SkinTextHelper.setText(deviceNameText,deviceName.toUpperCase(),0);
            }



        }

    }

    public void centerDeviceName() {
        applyTheme();
        // The cast assumes the name row sits in a RelativeLayout; adding CENTER_IN_PARENT centres
        // it, and the null check skips layouts without this row.
        LinearLayout linearLayout = (LinearLayout) rootView2.findViewById(R.id.ll_devname);
        if (linearLayout != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            linearLayout.setLayoutParams(layoutParams);
        }
    }

    public void setupLanguageList() {
        // Setting the adapter before its list is harmless because getCount reports zero for a null
        // list; setLanguages then notifies the list to draw.
        List<AlexaLanguage> list = AlexaAnimationResolver.getLanguages();
        languageAdapter = new LanguageAdapter();
        languageList.setAdapter(languageAdapter);
        languageAdapter.setLanguages(list);



    }

    private void applyTheme() {
        Drawable d = null;
        // The background is a flat theme colour when the app config asks for one, otherwise the
        // launch image drawable.
        if (AppConfig.useColorBackground) {
            int color = ThemeColors.contentBgColor;
            d = new ColorDrawable(color);
        } else {
            Resources resource = WAApplication.appInstance.getResources();
            d = resource.getDrawable(R.drawable.launchflow_launchimage_001_an);
        }
        if (d != null)
            rootView2.setBackground(d);

        if(deviceNameText != null)
            deviceNameText.setTextColor(ThemeColors.titleColor);

        if(hintText2 != null)
            hintText2.setTextColor(ThemeColors.hintColor);

        // The setting icon is hidden here regardless of theme.
        if(settingIcon != null)
            settingIcon.setVisibility(View.GONE);

        if(hintText != null)
            hintText.setTextColor(ThemeColors.titleColor);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the views and adapter exist, since the reply callback writes into the adapter.
        loadCurrentLanguage();
    }

    private void loadCurrentLanguage(){
        if(dataInfo == null)
            return;

        // The loading indicator is hidden in both callbacks, before the early returns on an empty
        // reply.
        WAApplication.appInstance.showLoading(getActivity(),true,"");

        AlexaAccountService.getLanguage(dataInfo.deviceItem, new ResultCallback() {
            @Override
            public void onSuccess(final Object task) {

                WAApplication.appInstance.showLoading(getActivity(),false,null);

                if(task == null)
                    return;

                ResponseData response = (ResponseData) task;

                if(response == null)
                    return;

                // The response body is taken as the language code itself and later matched against
                // each AlexaLanguage code.
                String code = response.body;

                if(code == null)
                    return;

               selectedLanguage = code;

                // Redraws the list so the row with this code gets the selected text colour.
                languageAdapter.setSelectedCode(code);

            }
            @Override
            public void onFailure(Exception e) {
                WAApplication.appInstance.showLoading(getActivity(),false,null);
            }


        });

    }

    public void setDataInfo(DataInfo dataInfo){
        this.dataInfo = dataInfo;
    }

    public boolean getFromLogin(){
        return fromLogin;
    }

    public void setFromLogin(boolean fromLogin){
        this.fromLogin = fromLogin;
    }

    /**
     * A tapped row is acted on only while attached to an activity and with DataInfo set.
     */
    private void onLanguageSelected(final AlexaLanguage al){
        if(getActivity() == null)
            return;

        if(dataInfo == null)
            return;

        final String code = al.code;
        final String language = al.confirmMessage;

        // Tapping the language the device already uses skips the dialog and the request and opens
        // the options directly.
        if(code.equals(selectedLanguage)){
            openOptions(dataInfo.deviceItem);
            return;
        }


        MessageDlgItem item = new MessageDlgItem();

        item.activity = getActivity();
        // The labels are swapped on purpose: the cancel button reads "Yes, change" and the confirm
        // button reads "Cancel", so onCancel applies the change and onConfirm only
        // closes.
        item.btnConfimColor = item.btnCancelColor = ThemeColors.buttonGradientStart;
        item.btnCancelText = SkinResources.getString("adddevice_Yes__change");
        item.btnConfimText = SkinResources.getString("alexa_Cancel");
        // The dialog body is the language's own confirm message, not its display name.
        item.message = language;
        item.title = SkinResources.getString("adddevice_Are_you_sure_");

        DialogManager.show(item, new AlertDialog2.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                DialogManager.dismissDialog();
            }
            @Override
            public void onCancel() {

                // An empty code sends nothing but still closes the dialog.
                if(!TextUtils.isEmpty(code)){
                    WAApplication.appInstance.showLoading(getActivity(),true, SkinResources.getString("adddevice_Setting____"));
                    // The request runs asynchronously; the dialog is dismissed right after it
                    // starts, while the loading indicator stays until a reply arrives.
                    AlexaAccountService.setLanguage(dataInfo.deviceItem, code, new ResultCallback() {
                        @Override
                        public void onSuccess(final Object task) {
                            WAApplication.appInstance.showLoading(getActivity(),false,null);
                            WAApplication.appInstance.showToast(getActivity(),true, SkinResources.getString("adddevice_Successfully_Set"));

                            // Navigation happens only after the device accepts the language; on
                            // failure the user stays on the list and can tap again.
                            openOptions(dataInfo.deviceItem);
                        }

                        @Override
                        public void onFailure(Exception e) {
                            WAApplication.appInstance.showToast(getActivity(),true,SkinResources.getString("adddevice_Set_fail"));
                            WAApplication.appInstance.showLoading(getActivity(),false,null);
                        }
                    });
                }
                DialogManager.dismissDialog();
            }
        });
    }

    private void openOptions(DeviceItem device){

        // Both branches open the same options screen with the same DataInfo; the login path
        // additionally stops when the device is null.
        if(getFromLogin()){
            if(device == null)
                return;

            AlexaOptions_Far frag = new AlexaOptions_Far();
            frag.setDataInfo(dataInfo);
            showFragment(frag,false);

        } else {

            AlexaOptions_Far frag = new AlexaOptions_Far();
            frag.setDataInfo(dataInfo);
            showFragment(frag,false);
        }
    }

    /**
     * Backs the language list: it holds the languages and the code to highlight, and each setter
     * calls notifyDataSetChanged so the rows redraw.
     */
    class LanguageAdapter extends BaseAdapter {

        private List<AlexaLanguage> languages;
        /**
         * Empty until the device reports its language, so no row matches and all rows use the
         * unselected colours.
         */
        private String selectedCode = "";

        @Override
        public int getCount() {
            return languages== null ? 0 : languages.size();
        }

        @Override
        public Object getItem(int position) {
            return languages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are told apart by position only.
            return 0;
        }

        private Drawable getSelectedBackground(){
            Drawable d = WAApplication.appInstance.getResources().getDrawable(R.drawable.bg_ble3_device_uncheck_item);

            return SkinResources.wrapDrawable(d);
        }

        private Drawable getUnselectedBackground(){
            Drawable d = WAApplication.appInstance.getResources().getDrawable(R.drawable.bg_ble3_device_uncheck_item);

            return SkinResources.wrapDrawable(d);
        }

        private int getSelectedTextColor(){
            return ThemeColors.textColorSelected;
        }

        private int getUnselectedTextColor(){
            return ThemeColors.titleColor;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rootView = null;
            TextView text;
            // Recycled rows keep their TextView in the tag, so findViewById runs once per newly
            // inflated row.
            if (null == convertView) {
                rootView = LayoutInflater.from(getActivity()).inflate(R.layout.item_alexa_language, null);
                text = (TextView) rootView.findViewById(R.id.txt_lan);
                rootView.setTag(text);
            } else {
                rootView = convertView;
                text = (TextView) convertView.getTag();
            }

            AlexaLanguage info = languages.get(position);

            text.setText(info.displayName);

            LPFontUtils.getInstance().setTitleStyle(text);

            // The matching row takes textColorSelected and the others titleColor; a language code
            // must be non-null for this comparison.
            if(info.code.equals(selectedCode)){
                text.setBackground(getSelectedBackground());
                text.setTextColor(getSelectedTextColor());
            } else {
                text.setBackground(getUnselectedBackground());
                text.setTextColor(getUnselectedTextColor());
            }

            return rootView;
        }

        public void setLanguages(List<AlexaLanguage> languages){
            this.languages = languages;
            notifyDataSetChanged();
        }

        public void setSelectedCode(String code){
            selectedCode = code;
            notifyDataSetChanged();
        }
    }

}
