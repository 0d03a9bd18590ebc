/*
 * Shows an account settings list with two rows and routes taps on them into the hosting
 * AccountLoginActivity. The account row opens a sign-in page or a switch-account page, depending
 * on whether a stored account id exists. The skill row opens the skill-linking home page, but only
 * once an account id is stored. The view is built once in onCreateView, where initViews must
 * create the adapter before setupAdapterListener attaches a listener to it.
 */
package com.galsaza.view.iotaccountcontrol.autoenable;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.iotaccountcontrol.FragIOTAccountLoginBase;

import java.util.ArrayList;
import java.util.List;

public class FragIOTAccountSetting  extends FragIOTAccountLoginBase {

    private View rootView=null;
    Handler handler = new Handler();
    RecyclerView recyclerView;
    List<String> items = new ArrayList<>();
    private AccountAdapter accountAdapter;

    /**
     * Rebuilds the row labels in place, clearing first so a repeat call doesn't append duplicates.
     * The click handler's positions rely on this order: 0 is the account row and 1 is the skill
     * row, so reordering here means changing the handler too.
     */
    private void loadItems() {
        if (items == null)
            items = new ArrayList<>();
        else
            items.clear();

        items.add("Account");
        items.add("Link skill");
    }
    private void showAccountHeader(){
        applyTheme(rootView);
    }

    /**
     * Back closes the whole host activity, not just this page.
     */
    @Override public void onBackClick() {

        super.onBackClick();
        if(getActivity()!= null)
        {
            getActivity().finish();
        }
    }

    public void setupAdapterListener(){
        // The handler casts getActivity() to AccountLoginActivity, so this fragment only works
        // inside that activity; any other host makes the cast throw.
        accountAdapter.setOnItemClickListener(new AccountAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                if(position == 0) {

                    // An empty stored account id means nobody is signed in, so the account row
                    // leads to sign-in; otherwise it offers to switch accounts.
                    if (StringUtils.isEmpty(IOTLocalPreference.Companion.getAccountId()))
                    {
                        ((AccountLoginActivity) getActivity()).showPage("SIGN IN",true);

                    } else
                        {
                            ((AccountLoginActivity) getActivity()).showPage("SWITCH ACCOUNT",true);


                        }


                }
                else if(position == 1){


                    // Linking a skill needs a signed-in account. Without one, the tap only shows a
                    // toast and the user stays on this page.
                    if(StringUtils.isEmpty(IOTLocalPreference.Companion.getAccountId()))
                    {
                        WAApplication.appInstance.showToast(getActivity(), true, "Please login");
                        return;
                    }

                    FragIOTLinkSkillsHome linkSkillsHome = new FragIOTLinkSkillsHome();
                    linkSkillsHome.setType(0);
                    ((AccountLoginActivity)getActivity()).showFragment(linkSkillsHome, true);

                }

            }
        });


    }
    public void setupViews(){
        showAccountHeader();

    }

    public void initViews() {


        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view);

        setBackVisible(rootView, true);
        setMoreVisible(rootView, false);
        setTitle(rootView,SkinResources.getString("Account Setting"));

        loadItems();

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        accountAdapter = new AccountAdapter(getActivity());
        accountAdapter.setItems(items);

        recyclerView.setAdapter(accountAdapter);

    }
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iot_account_setting, null);
            initViews();
            setupAdapterListener();
            setupViews();
            bindClickListeners(rootView);
        }

        return rootView;
    }
}
