/*
 * Collects an account name for a password reset and sends it through
 * IOTAccountManager.forgetPasswordAccount. On a response code of "0" it opens FragIOTVerification
 * in change-password mode through the hosting AccountLoginActivity. The view is inflated once and
 * kept in rootView, and initViews must run before bindListeners and the styling steps, because
 * they read the fields it fills. The tapped name is stored both in accountName and on the activity
 * before the request is sent. Both callback paths dismiss the loading dialog shown on tap, and
 * other codes or exceptions appear as toasts.
 */
package com.galsaza.view.iotaccountcontrol.edge;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.iotaccountcontrol.IOTAccountManager;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.http.DataService;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.view.dialog.LoadingDialog;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.iotaccountcontrol.FragIOTVerification;
import com.galsaza.view.iotaccountcontrol.FragIOTAccountLoginBase;
import com.galsaza.view.iotaccountcontrol.model.callback.NormalCallBack;
import config.ThemeColors;

public class FragIOTForgetPasswordEDGE extends FragIOTAccountLoginBase{

    private View rootView = null;
    ImageView logoImage;
    private EditText nameInput;
    private Button nextButton;

    private LoadingDialog loadingDialog;
    private Gson gson = new Gson();
    /**
     * Created with the fragment, so it posts to the looper of the thread that built the fragment.
     * The success callback uses it so the screen switch runs on that thread, whichever thread
     * delivers the callback.
     */
    private Handler handler = new Handler();
    private  String accountName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WAApplication.appInstance.getResources();
        // Inflating only when rootView is null keeps the same view tree, with its typed text and
        // listeners, whenever the fragment's view is created again, such as on return from the
        // back stack.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_account_forgot_password, null);
            initViews();
            bindListeners();
            applyViewStyle();
            bindClickListeners(rootView);
        }
        return rootView;
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // The keyboard is hidden before the pop so it does not stay open over the previous
        // fragment. A detached fragment has no activity or fragment manager to pop.
        hideKeyboard(nameInput);
        if(getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    public void bindListeners() {
        nextButton.setOnClickListener((v) -> {
            hideKeyboard(nameInput);

            loadingDialog.show();
            // Trimmed, so "  bob " is sent and stored as "bob". No local check stops an empty name
            // from being sent.
            accountName = nameInput.getText().toString().trim();
            ((AccountLoginActivity)getActivity()).setAccountName(accountName);
            requestPasswordReset();
        });
    }

    private void requestPasswordReset() {
        IOTAccountManager.Companion.getInstance().forgetPasswordAccount(accountName, new DataService.DataCallback() {
            @Override
            public void onSuccess(Object result) {
                loadingDialog.dismiss();

                // A null result leaves the screen as it is and shows no message; the dialog is
                // already closed.
                if(result == null) {
                    return;
                }

                ResponseData data = (ResponseData)result;
                AppLogger.info("IOT_SERVICE", " FragIOTForgetPasswordEDGE iotForgetPasswordAccount: " + data.body);

                NormalCallBack callBack = gson.fromJson(data.body, NormalCallBack.class);
                // A body that parses to null or carries an empty code ends the flow silently.
                if(callBack == null || StringUtils.isEmpty(callBack.getCode())) {
                    return;
                }

                // Only the exact string "0" counts as success, so "00" or " 0" would take the
                // error branch.
                if(callBack.getCode().equals("0")) {
                    handler.post(() -> {
                        // The activity can be gone by the time the posted task runs, and the cast
                        // below needs it.
                        if (getActivity() == null) {
                            return;
                        }
                        FragIOTVerification nextFrag = new FragIOTVerification();
                        nextFrag.setChangePasswordMode(true);
                        ((AccountLoginActivity) getActivity()).showFragment(nextFrag, true);
                    });
                }else {
                    loadingDialog.dismiss();
                    WAApplication.appInstance.showToast(getActivity(), true, callBack.getMessage());
                }
            }

            @Override
            public void onFailure(Exception e) {
                loadingDialog.dismiss();
                // A null exception closes the dialog and shows nothing.
                if(e != null) {
                    AppLogger.error("IOT_SERVICE", " FragIOTForgetPasswordEDGE Getting result of sign-up is failed:" + e.getLocalizedMessage());
                    WAApplication.appInstance.showToast(getActivity(), true,  e.getMessage());
                }
            }
        });
    }

    public void applyViewStyle() {
        applyStyles();
    }

    private void applyStyles() {
        applyTheme(rootView);
        nextButton.setTextColor(ThemeColors.buttonTextColor);

        applyButtonBackground();
    }

    private void applyButtonBackground() {

        int start = ThemeColors.buttonGradientStart;
        int end = ThemeColors.buttonGradientEnd;

        // tint the login background shape with the theme colors
        Drawable newDrawable = SkinResources.tintDrawable(SkinResources.getDrawable("shape_iot_login_bg"),
                SkinResources.createColorStateList(start, end));
        // The button keeps its layout background when no tinted drawable is produced.
        if (nextButton != null && newDrawable!=null){
            nextButton.setBackground(newDrawable);
        }
    }

    public void initViews() {
        logoImage= rootView.findViewById(R.id.image_logo);
        nameInput = rootView.findViewById(R.id.edit_name);
        nextButton = rootView.findViewById(R.id.btn_next);
        // The dialog is built with the activity, so initViews needs the fragment attached.
        loadingDialog = new LoadingDialog(getActivity(), R.style.CustomDialog);

        setMoreVisible(rootView, false);
        setTitle(rootView, SkinResources.getString("Set Password").toUpperCase());

        nameInput.setHint(SkinResources.getString("User name"));
        // INVISIBLE rather than GONE keeps the logo's space in the layout.
        logoImage.setVisibility(View.INVISIBLE);
    }
}
