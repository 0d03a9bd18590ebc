/*
 * Runs the settings screen, with an explicit-content block toggle, the stored email, log out and
 * back. initData reads the explicit mode and the email through AMUtils and sets the views to
 * match. Tapping the checkbox opens a confirm dialog through AMGlobals.loginHelper, and the dialog
 * callback decides the final checked state. An adapter handed in with setAdapter is redrawn on
 * update and when this screen detaches, and the index from setIndex is passed to the helper on
 * logout.
 */
package com.zentalia.amazonmusic_library.view.index;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.R;
import com.primemusic.lib.callback.DialogCallback;
import com.primemusic.lib.view.adapter.BaseNodeAdapter;
import com.zentalia.amazonmusic_library.base.BaseFragment;
import com.zentalia.amazonmusic_library.utils.AMGlobals;
import com.zentalia.amazonmusic_library.utils.AMUtils;

import java.util.Observable;

public class SetFragment extends BaseFragment {
    private CheckBox explicitCheckBox;
    private RelativeLayout emailItem;
    private TextView emailText;
    private TextView logoutButton;
    private ImageView backButton;

    /**
     * Container index passed to loginHelper.logout. It stays 0 unless setIndex is called.
     */
    private int index;
    /**
     * Optional adapter from setAdapter. While it is null, update and onDetach refresh nothing.
     */
    private BaseNodeAdapter adapter;
    /**
     * Main-looper handler that update posts through, so adapter redraws run on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 200 && (int) msg.obj == 1) {
                CheckBox checkBox = explicitCheckBox;
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.frag_set;
    }

    @Override
    protected void initData() {
        // Mode 0 leaves the box unchecked, and any other value checks it.
        if (AMUtils.getExplicitMode(this.getActivity()) == 0) {
            explicitCheckBox.setChecked(false);
        } else {
            explicitCheckBox.setChecked(true);
        }

        // The email row is shown only when a non-empty email is stored. Otherwise its text is
        // cleared and the row is hidden.
        if (!TextUtils.isEmpty(AMUtils.getEmail(this.getActivity()))) {

            emailText.setText(AMUtils.getEmail(this.getActivity()));
            emailItem.setVisibility(View.VISIBLE);
        } else {
            emailText.setText("");
            emailItem.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListeners() {
        explicitCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already reflects the tap. A tap that checks the box asks to block, and
                // one that unchecks it asks to unblock. Confirm keeps the tapped state and cancel
                // reverts it. Without a login helper, no dialog appears and the tapped state
                // stays.
                if (explicitCheckBox.isChecked()) {
                    if (AMGlobals.loginHelper != null) {
                        AMGlobals.loginHelper.showConfirmDialog(getActivity(), getResources().getString(R.string.primemusic_primemusic_Block_Explicit_Songs),
                                getResources().getString(R.string.primemusic_primemusic_Songs_with_explicit_language_will_be_blocked_on_this_device_),
                                getResources().getString(R.string.primemusic_primemusic_Cancel),
                                getResources().getString(R.string.primemusic_primemusic_Block), 1, new DialogCallback() {
                                    @Override
                                    public void onConfirm() {
                                        explicitCheckBox.setChecked(true);
                                    }

                                    @Override
                                    public void onCancel() {
                                        explicitCheckBox.setChecked(false);
                                    }
                                });
                    }
                } else {
                    if (AMGlobals.loginHelper != null) {
                        AMGlobals.loginHelper.showConfirmDialog(getActivity(), getResources().getString(R.string.primemusic_primemusic_Unblock_Explicit_Songs),
                                getResources().getString(R.string.primemusic_primemusic_Songs_with_explicit_language_are_blocked_on_this_device__Would_you_like_to_unblock_),
                                getResources().getString(R.string.primemusic_primemusic_Cancel),
                                getResources().getString(R.string.primemusic_primemusic_Unblock), 0, new DialogCallback() {
                                    @Override
                                    public void onConfirm() {
                                        explicitCheckBox.setChecked(false);
                                    }

                                    @Override
                                    public void onCancel() {
                                        explicitCheckBox.setChecked(true);
                                    }
                                });
                    }
                }
            }
        });
        explicitCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 返回主页面
                if (getActivity() != null) {
                    // Pops only when still attached to an activity, since getActivity is null
                    // after detaching.
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (AMGlobals.loginHelper != null) {

                    // Logout goes entirely through the helper with this screen's index, and
                    // nothing happens when no helper is set.
                    AMGlobals.loginHelper.logout(SetFragment.this.getActivity(), index);
                }

            }
        });



    }

    @Override
    protected void initViews() {
        // All five views are looked up here, so initViews must run before initData and
        // initListeners touch them.
        explicitCheckBox = (CheckBox) rootView.findViewById(R.id.prime_explicit_cb);
        emailItem = (RelativeLayout) rootView.findViewById(R.id.v_item_email_rl);
        emailText = (TextView) rootView.findViewById(R.id.prime_email_tv);
        backButton = (ImageView) rootView.findViewById(R.id.set_back_btn);
        logoutButton = (TextView) rootView.findViewById(R.id.set_logout_btn);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("MYexplicit", "onDetach 执行了111");
        // When this screen detaches, the adapter supplied through setAdapter, if any, is redrawn
        // so its list can reflect the current state.
        if (adapter != null) {
            Log.d("MYexplicit", "onDetach 执行了");
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void update(Observable o, Object arg) {
        // The Observable may notify from any thread, so the redraw is posted to the main-looper
        // handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });


    }

    public void setAdapter(BaseNodeAdapter adapter) {
        // The adapter that update and onDetach refresh.
        this.adapter = adapter;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
