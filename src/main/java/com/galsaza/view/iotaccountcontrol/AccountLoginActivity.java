package com.galsaza.view.iotaccountcontrol;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galsaza.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.iotaccountcontrol.autoenable.FragConnectToAlexa;
import com.galsaza.view.iotaccountcontrol.autoenable.FragIOTAccountSetting;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

/**
 * Host of the cloud-account pages. The extra FRAGMENT_TAG names the first page; the pages then
 * move on by tag (showPage) or with a page of their own (showFragment). It holds what the sign-up
 * and password pages hand on to each other: the account name, e-mail and password, and the
 * speaker to bind (extra IOT_CURRENT_DEVICE). The extra "iot from easylink" marks the setup flow.
 */
public class AccountLoginActivity extends FragmentActivity {

    private DeviceItem deviceItem;
    private boolean setupFlow;
    private String accountName = "";
    private String email = "";
    private String password = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_account_login);
        deviceItem = (DeviceItem) getIntent().getSerializableExtra("IOT_CURRENT_DEVICE");
        setupFlow = getIntent().getBooleanExtra("iot from easylink", false);
        String tag = getIntent().getStringExtra("FRAGMENT_TAG");
        if (savedInstanceState == null) {
            showPage(tag == null ? "SIGN IN" : tag, false);
        }
    }

    /** Opens the page of the tag; with addToBackStack, back returns to the page before. */
    public void showPage(String tag, boolean addToBackStack) {
        Fragment page;
        switch (tag) {
            case "SIGN UP":
                page = new FragIOTSignUp();
                break;
            case "INPUT PASSWORD":
                page = new FragIOTInputPassword();
                break;
            case "VERIFICATION":
                page = new FragIOTVerification();
                break;
            case "FORGET PASSWORD":
                page = new FragIOTForgetPassword();
                break;
            case "SWITCH ACCOUNT":
                page = new FragIOTSwitchAccount();
                break;
            case "BEFORE LOGIN":
                page = new FragIOTBeforeLogin();
                break;
            case "iot instruction helper":
                page = new FragIOTInstructionH5();
                break;
            case "CONNECT TO ALEXA":
                page = new FragConnectToAlexa();
                break;
            case "added device successfully":
                page = new FragIOTBindSuccess();
                break;
            case "added device failed":
                page = new FragIOTBindFailed();
                break;
            case "IOT SETTING":
                page = new FragIOTAccountSetting();
                break;
            default:
                page = new FragIOTSignIn();
                break;
        }
        showFragment(page, addToBackStack);
    }

    public void showFragment(Fragment fragment, boolean addToBackStack) {
        FragmentNavigator.replaceFragment(this, R.id.account_container, fragment, addToBackStack);
    }

    /** Whether back can return to an earlier page rather than close the activity. */
    public boolean hasPreviousPage() {
        return getSupportFragmentManager().getBackStackEntryCount() > 0;
    }

    /** After signing in: binding the speaker comes next when there is one, else the flow ends. */
    public void finishLogin() {
        if (deviceItem != null) {
            showFragment(new FragIOTBindDevice(), false);
        } else {
            finish();
        }
    }

    /** Ends the account flow. */
    public void finishFlow() {
        finish();
    }

    public boolean isSetupFlow() {
        return setupFlow;
    }

    /** A speaker just set up may be renamed once it is on the account. */
    public boolean shouldShowRename() {
        return setupFlow && deviceItem != null;
    }

    public DeviceItem getDeviceItem() {
        return deviceItem;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
