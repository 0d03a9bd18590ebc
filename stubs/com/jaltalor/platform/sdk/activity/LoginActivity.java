/*
 * Plain stand-in for the platform's sign-in page: a user name is taken as the account (uid and
 * token made from it) and the page finishes with RESULT_OK. An empty name is refused.
 */
package com.jaltalor.platform.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jaltalor.platform.user.AccountInfo;
import com.jaltalor.platform.user.SessionInfo;

public class LoginActivity extends Activity {

    public static void startActivityForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText name = new EditText(this);
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            String user = name.getText().toString().trim();
            if (TextUtils.isEmpty(user)) {
                name.setError("?");
                return;
            }
            SessionInfo.getInstance().setUser(new AccountInfo(user, "token-" + user, user));
            SessionInfo.getInstance().getCookies().put("uid", user);
            setResult(RESULT_OK);
            finish();
        });
        root.addView(name);
        root.addView(ok);
        setContentView(root);
    }
}
