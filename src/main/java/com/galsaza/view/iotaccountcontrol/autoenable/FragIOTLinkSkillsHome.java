/*
 * Lists the Alexa skills available for the app's project and opens the detail page for the one the
 * user taps. The page needs setType before its view is created; only type 0 loads any skills.
 * Loading chains two requests: the project id is fetched with the stored access token, then the
 * skills of the first project are fetched. Each element of the "result" array is parsed into an
 * LPIoTSkillInfo and added to skillList, which the adapter shares. Tapping a row builds a new
 * FragIOTLinkSkill with that skill and a DataInfo for the current device and type.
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
import com.galsaza.action.iotaccountcontrol.IOTAccountManager;
import com.galsaza.action.iotaccountcontrol.IOTLocalPreference;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.http.DataService;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.iotaccountcontrol.FragIOTAccountLoginBase;
import com.galsaza.view.iotaccountcontrol.util.JsonUtil;
import com.galsaza.view.iotaccountcontrol.model.callback.GetPidByAppid;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragIOTLinkSkillsHome extends FragIOTAccountLoginBase {
    private View rootView = null;
    RecyclerView recyclerView;
    private SkillListAdapter adapter;
    /**
     * Handed to the adapter in initViews and refilled in loadSkillsByProject. Nothing in this
     * class clears it, so a second load would add entries after the existing ones.
     */
    private List<LPIoTSkillInfo> skillList = new ArrayList<>();
    private Handler handler = new Handler();
    /**
     * Read by initViews to decide whether to load and by buildDataInfo, which passes it to the
     * detail page.
     */
    int type;

    private void hideLoading() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        });
    }

    /**
     * Built anew for each tap. It carries the content frame id, the application's current device
     * and this page's type; FragIOTLinkSkill uses the type to decide whether to check link state.
     */
    private DataInfo buildDataInfo() {
        DataInfo dataInfo = new DataInfo();
        dataInfo.frameId = R.id.activity_content;
        dataInfo.deviceItem = WAApplication.appInstance.currentDevice;
        dataInfo.type = type;
        return dataInfo;
    }

    /**
     * Shows a 30000 loading dialog that stays up through loadSkillsByProject when a project is
     * found. It is hidden here only when no project comes back or the request fails.
     */
    private void queryPid() {
        showLoading(30000);
        IOTAccountManager instance = IOTAccountManager.Companion.getInstance();
        instance.getPidByAppId(IOTLocalPreference.Companion.getAccessToken(), new DataService.DataCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                ResponseData data = (ResponseData) result;
                String retStr = data.body;
                GetPidByAppid entity = JsonUtil.fromJson(retStr, GetPidByAppid.class);
                AppLogger.info("IOT_SERVICE", String.format("get GetPid Success: %s", retStr));

                // Only the first project id is used. A null or empty result hides the dialog and
                // leaves the list empty.
                if (entity != null && entity.getResult() != null && entity.getResult().size() > 0) {
                    loadSkillsByProject(entity.getResult().get(0).getProjectId());
                } else {
                    hideLoading();
                }
            }

            @Override
            public void onFailure(Exception exception) {
                hideLoading();
                AppLogger.info("IOT_SERVICE", String.format("get GetPid Failed: %s", exception.getLocalizedMessage()));
            }
        });
    }

    private void refreshView() {
        applyTheme(rootView);
    }

    /**
     * The more button is hidden on this page, but if it is triggered it closes the whole activity.
     */
    @Override
    public void onMoreClick() {
        super.onMoreClick();
        if (getActivity()!=null){
            getActivity().finish();
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        if(getActivity()!=null){
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Must run after initViews, which creates the adapter.
     */
    public void setListeners() {
        adapter.setOnSkillClickListener(new SkillListAdapter.OnSkillClickListener() {
            @Override
            public void onSkillClick(int position) {
                openSkillDetail(position);
            }
        });
    }

    public void initPage() {
        refreshView();
    }

    /**
     * Unlike the detail page, the more button is hidden here. The adapter is attached with the
     * still-empty list, and rows appear only after the asynchronous load refreshes it.
     */
    public void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view);
        setBackVisible(rootView,true);
        setMoreVisible(rootView,false);
        setTitle(rootView, SkinResources.getString("Link alexa skill"));
        setMoreText(rootView, SkinResources.getString("Skip"));
        setMoreTextColor(rootView, SkinResources.createColorStateList(ThemeColors.textColorPrimary, ThemeColors.moreTextColorPressed));
        setMoreBackground(rootView, null);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        adapter = new SkillListAdapter(getActivity());
        adapter.setData(skillList);
        recyclerView.setAdapter(adapter);

        // Any other type leaves the list empty and makes no network calls.
        if (type == 0) {
            queryPid();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * rootView is cached, so the skill list is fetched only the first time the view is created.
     * Returning from a detail page reuses the loaded list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iot_link_skill_home, null);
            initViews();
            setListeners();

            initPage();

            bindClickListeners(rootView);
        }
        return rootView;
    }

    /**
     * Passes the tapped skill and a new DataInfo to the detail page, which is shown in the hosting
     * AccountLoginActivity.
     */
    private void openSkillDetail(int position) {
        FragIOTLinkSkill frag = new FragIOTLinkSkill();
        if (skillList != null && skillList.size() >= position) {
            frag.setSkillInfo(skillList.get(position));
        }
        frag.setDataInfo(buildDataInfo());
        ((AccountLoginActivity)getActivity()).showFragment(frag, true);
    }

    /**
     * Posted through the handler like hideLoading, so it can be called from any thread.
     */
    private void showLoading(int timeout) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(getActivity(), timeout, null);
            }
        });
    }

    /**
     * Must be called before the view is created, because initViews reads type only once.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * The finally block always hides the dialog and posts an adapter refresh. This happens even
     * when the body returns early because "result" is missing or parsing stops with a
     * JSONException. Skills added before such an exception stay in the list.
     */
    private void loadSkillsByProject(String projectId) {
        IOTAccountManager instance = IOTAccountManager.Companion.getInstance();
        instance.getSkillByProject(projectId, new DataService.DataCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                ResponseData data = (ResponseData) result;
                String retStr = data.body;
                AppLogger.info("IOT_SERVICE", String.format("get Skill by project Success: %s", retStr));

                try {
                    JSONObject jsonObj = new JSONObject(retStr);
                    if (!jsonObj.has("result")) {
                        return;
                    }

                    JSONArray jsonArray = jsonObj.getJSONArray("result");
                    if (jsonArray == null) {
                        return;
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject skillJson = (JSONObject) jsonArray.get(i);
                        // Each element is re-serialised and parsed on its own; an element that
                        // JsonUtil turns into null is skipped.
                        LPIoTSkillInfo entity = JsonUtil.fromJson(skillJson.toString(), LPIoTSkillInfo.class);
                        if (entity != null) {
                            skillList.add(entity);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                } finally {
                    hideLoading();
                    // The adapter update is posted, so the RecyclerView is touched only on the
                    // handler's looper.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setData(skillList);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Exception exception) {
                // On failure the dialog is hidden and the list is left as it was.
                hideLoading();
                AppLogger.info("IOT_SERVICE", String.format("get Skill by project faile: %s", exception.getLocalizedMessage()));
            }
        });
    }

}
