/*
 * Lists cloud devices for the device chosen through setSelectedDevice and lets the user unbind one
 * of them. onCreate builds the header, the list and the unbind button, then checks the cloud token
 * for that device. If the check succeeds it registers a client through IOTAccountManager; if it
 * fails it shows a toast and closes. The unbind button deletes the adapter's selected entry
 * through IOTAccountManager, and when the server answers with code 0 the entry is removed from
 * deviceList and the list and empty-state views are refreshed.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalsabex.SkinResources;
import com.zalsabex.SkinTextHelper;
import com.galsaza.R;
import com.galsaza.action.iotaccountcontrol.IOTAccountManager;
import com.galsaza.action.log.AppLogger;
import com.galsaza.adapter.DeviceListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.http.DataService;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.view.iotaccountcontrol.autoenable.AutoEnableManager;
import com.galsaza.view.iotaccountcontrol.util.JsonUtil;
import com.galsaza.view.iotaccountcontrol.model.callback.ProjectCloudDeviceDeleteCallBack;
import com.galsaza.view.iotaccountcontrol.model.callback.ProjectDeviceListCallBack;

import config.AppConfig;
import config.ThemeColors;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class CloudDeviceListActivity extends Activity{

    private Button backButton;
    private TextView titleView;
    private Button moreButton;
    /**
     * A null or empty list shows the no-device text and hides the unbind button; INVISIBLE keeps
     * the button's space so the layout does not shift.
     */
    final void updateEmptyState(){
        if(deviceList == null || deviceList.size()==0 ){
            noDeviceText.setVisibility(View.VISIBLE);
            unbindButton.setVisibility(View.INVISIBLE);
        } else {
            unbindButton.setVisibility(View.VISIBLE);
            noDeviceText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Styles the header and the content area. It is called from initViews after the header views
     * are found and before applyTheme, which may replace the content background.
     */
    public void initPageView(View pageView) {
        pageView.setBackgroundColor(WAApplication.appInstance.getResources().getColor(R.color.white));
        //标题颜色
        titleView.setTextColor(ThemeColors.titleColor);

        //头部背景色
        if(headerView != null) {
            headerView.setBackgroundColor(ThemeColors.headerBgColor);
        }

        if(contentLayout != null) {
            contentLayout.setBackgroundColor(ThemeColors.contentBgColor);
        }

        //左上角返回按钮
        Drawable drawable = SkinResources.getGradientDrawable(WAApplication.appInstance, "global_back_default_an", ThemeColors.iconColor, "global_back_highlighted_an", ThemeColors.iconPressedColor);
        // Bounds have to be set because setCompoundDrawables draws the drawable at its bounds;
        // without them the back icon would have no size.
        if (drawable != null && backButton != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            backButton.setCompoundDrawables(drawable, null, null, null);
            backButton.setBackground(null);
        }

        // With left alignment on, the back button area is pinned to the left edge with a width_5
        // margin and the title sits to its right with a width_10 margin, replacing the layout
        // params of both views.
        if (AppConfig.alignTitleLeft) {
            View rl_back = pageView.findViewById(R.id.rl_back);
            if (rl_back != null) {
                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams1.leftMargin = (WAApplication.appInstance.getResources().getDimensionPixelSize(R.dimen.width_5));
                rl_back.setLayoutParams(layoutParams1);
            }

            View tv_title = pageView.findViewById(R.id.vtitle);
            if (tv_title != null) {
                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams1.leftMargin = (WAApplication.appInstance.getResources().getDimensionPixelSize(R.dimen.width_10));
                layoutParams1.addRule(RelativeLayout.RIGHT_OF,R.id.rl_back);
                tv_title.setLayoutParams(layoutParams1);
            }
        }
    }

    RelativeLayout contentLayout;
    DeviceListAdapter deviceAdapter = null;
    /**
     * Rows the adapter shows, which are deleted by position; null until filled, and
     * updateEmptyState treats null as empty.
     */
    List<ProjectDeviceListCallBack.Result> deviceList = null;
    View headerView;
    RecyclerView recyclerView;
    /**
     * Static so it can be set before the activity starts. It is read in onCreate and cleared in
     * onDestroy when the activity finishes (kept when the system re-creates it), so it must be set
     * again before every launch; requestCloudToken dereferences it.
     */
    private static DeviceItem selectedDevice;
    private Button unbindButton;
    private TextView noDeviceText;
    /**
     * Order matters: views are looked up before setListeners attaches to them, and applyTheme runs
     * last so its launch background overrides the content color set in initPageView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_device_list_layout);
        initViews();
        requestCloudToken(selectedDevice);
        setListeners();
        applyTheme();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (selectedDevice != null && isFinishing()) {
            selectedDevice = null;
        }
    }

    public static void setSelectedDevice(DeviceItem selectedDevice) {
        CloudDeviceListActivity.selectedDevice = selectedDevice;
    }

    /**
     * Must run after setContentView, since every view is looked up in the activity layout.
     */
    public void initViews() {
        contentLayout = (RelativeLayout)findViewById(R.id.content);

        headerView = findViewById(R.id.vheader);
        backButton = (Button) findViewById(R.id.vback);
        titleView = (TextView) findViewById(R.id.vtitle);
        moreButton = (Button)findViewById(R.id.vmore);
        // The more button is hidden but keeps its place in the header.
        moreButton.setVisibility(View.INVISIBLE);


        String title = SkinResources.getString("devicelist_AMAZON_ALEXA_SETTINGS");
        SkinTextHelper.setText(titleView, title, 0);



        initPageView(contentLayout);


        recyclerView = findViewById(R.id.cloud_recycle_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter receives the current deviceList, which is still null when this runs from
        // onCreate; the unbind listener later reads the adapter's selected position.
        deviceAdapter = new DeviceListAdapter(this);

        deviceAdapter.setData(deviceList);
        recyclerView.setAdapter(deviceAdapter);


        unbindButton = (Button) findViewById(R.id.device_unbind_btn);

        // The unbind button uses the alexa_button1 drawable, tinted with a color state list built
        // from the two button gradient colors.
        Drawable bkgDrawable = SkinResources.tintDrawable(
                SkinResources.wrapDrawable(WAApplication.appInstance.getResources().getDrawable(R.drawable.alexa_button1)),
                SkinResources.createColorStateList(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd));


        unbindButton.setBackground(bkgDrawable);
        unbindButton.setTextColor(ThemeColors.buttonTextColor);

        noDeviceText = (TextView) findViewById(R.id.no_device_text);
    }

    /**
     * Does anything only when the launch background is enabled; otherwise the colors set in
     * initPageView remain.
     */
    public void applyTheme() {
        if(AppConfig.useLaunchBackground) {

            if(titleView != null){
                titleView.setTextColor(ThemeColors.titleColor);
            }

            if(headerView != null) {
                headerView.setBackgroundColor(ThemeColors.headerBgColor);
            }

            Drawable bkgDrawable = null;
            if(AppConfig.launchBackgroundIsColor) {
                bkgDrawable = new ColorDrawable(ThemeColors.contentBgColor);
            } else {
                bkgDrawable = WAApplication.resourcesHolder.getDrawable(R.drawable.launchflow_launchimage_001_an);
            }

            // A null drawable leaves the background that initPageView set.
            if(bkgDrawable != null) {
                contentLayout.setBackground(bkgDrawable);
            }

        }

    }

    public void setListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        unbindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int cloudDevicePosition = deviceAdapter.getSelectedPosition() ;
                // Position -1 means no row is selected in the adapter, so nothing is deleted.
                if(cloudDevicePosition == -1) return;

                deleteCloudDevice(cloudDevicePosition);
            }
        });
    }

    /**
     * A loading dialog is shown first. On failure the callback hides it, shows a toast and
     * finishes the activity. On success it leaves the dialog up and goes on to client
     * registration.
     */
    private void requestCloudToken(DeviceItem item){
        WAApplication.appInstance.showLoading(this, true, SkinResources.getString("devicelist_Please_wait"));
        String deviceName = item.devStatus.uuid;

        AutoEnableManager.INSTANCE.checkCloudToken(item, new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean aBoolean) {
                if(aBoolean){
                    AppLogger.log("IOT_SERVICE", "iotDeviceListGetCloudToken " + aBoolean);
                    registerAmznClient();
                } else {
                    WAApplication.appInstance.showLoading(CloudDeviceListActivity.this, false, null);

                    WAApplication.appInstance.showToast(CloudDeviceListActivity.this, true, "fail");
                    finish();
                }
                return null;
            }
        });
    }


    /**
     * The registration result is handled by ClientRegisterCallback, which receives this activity.
     */
    private void registerAmznClient () {

            IOTAccountManager.Companion.getInstance().registerClient(new ClientRegisterCallback(this));

    }

    /**
     * position is an index into deviceList taken from the adapter's selection; that entry's device
     * uid and activation code identify the device to delete.
     */
    private void deleteCloudDevice(final int position){
        ProjectDeviceListCallBack.Result cloudDevice = deviceList.get(position);
        WAApplication.appInstance.showLoading(this, true, SkinResources.getString("devicelist_Please_wait"));
        IOTAccountManager.Companion.getInstance().deleteDevice(cloudDevice.getDeviceUid(), cloudDevice.getActivationCode(), new DataService.DataCallback<Object>() {
            @Override
            public void onSuccess(Object response) {
                ResponseData rs = (ResponseData)response;
                // The loading dialog is hidden before the body is parsed, so it is already gone on
                // both the success and the failure path.
                WAApplication.appInstance.showLoading(CloudDeviceListActivity.this, false, null);

                String responseStr = rs.body;

                try {
                    ProjectCloudDeviceDeleteCallBack deleteCallBack = JsonUtil.fromJson(responseStr, ProjectCloudDeviceDeleteCallBack.class);
                    AppLogger.log("IOT_SERVICE", "Delete Device: " + deleteCallBack.getCode() + responseStr);
                    // Success means the code's string form is "0": code 0 removes the row, while
                    // any other code becomes an exception message passed to onFailure.
                    if (deleteCallBack.getCode().toString().equals("0")) {
                        Log.d("IOT_SERVICE","Delete DeviceSuccess = ");
                        // The entry is removed, then the adapter gets the list again and redraws,
                        // and updateEmptyState reflects the new size; for example, deleting the
                        // last entry shows the no-device text.
                        deviceList.remove(position);
                        deviceAdapter.setData(deviceList);
                        deviceAdapter.notifyDataSetChanged();
                        updateEmptyState();
                    }else {
                        onFailure(new Exception("Delete Cloud Device Failed : " + deleteCallBack.getCode()));
                    }
                } catch (Exception e) {
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception error) {
                WAApplication.appInstance.showLoading(CloudDeviceListActivity.this, false, null);

                WAApplication.appInstance.showToast(CloudDeviceListActivity.this, true, "fail");
            }
        });


    }

}
