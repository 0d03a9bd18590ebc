/*
 * Collects device logs and a user's debug feedback, uploads both, and reports a confirmation ID.
 * Creating the view starts log collection through downloadLogs. Pressing send runs
 * validateAndSend, then a confirm dialog, then sendFeedback, which starts a 150-second timeout.
 * The flags logsCollected and sendRequested gate submitFeedback, so the feedback upload starts
 * only after both the log step has ended and the user has asked to send; whichever of the two
 * happens last triggers it. Upload success, upload failure and the timeout each end in
 * onFeedbackResult, which shows one result dialog and can leave the page when it is confirmed.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.log.FailedLogStore;
import com.galsaza.action.log.LogInfoItem;
import com.galsaza.action.log.LogPaths;
import com.galsaza.action.log.LogUploader;
import com.galsaza.action.log.firmware.DeviceInfoParam;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.ColorUtils;
import com.galsaza.utils.FileUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.device.FeedbackUtil;
import com.galsaza.utils.device.MDNSUtil;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.view.dialog.AlertDialog2;
import com.galsaza.view.page.PageViewInitializer;
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.AppConfig;
import config.ThemeColors;

import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * downloadLogs, submitFeedback and onFeedbackResult are synchronized on this instance, so their
 * checks and updates of the shared flags do not interleave.
 */
public class SendDebugLogFragment extends FragTabBackBase {

    /**
     * Kept across view recreations: onCreateView inflates it only once and, on later calls,
     * detaches it from its old parent before returning it again.
     */
    private View rootView;
    private View headerView;
    private Button backButton;
    private Button moreButton;
    /**
     * The three main inputs are read twice: once in validateAndSend for checking, and again in
     * submitFeedback to build the item that is uploaded.
     */
    private EditText subjectInput = null;
    private EditText emailInput = null;
    private EditText descriptionInput = null;
    TextView feedbackLabel;
    private TextView titleView = null;
    /**
     * Set by the first call to onFeedbackResult and never reset, so this fragment shows at most
     * one result dialog, whether the timeout or an upload answer arrives first.
     */
    private boolean resultShown;
    private Timer timer;
    /**
     * Becomes true in sendFeedback after the user confirms; submitFeedback does nothing until it
     * is set.
     */
    private boolean sendRequested;
    /**
     * Becomes true after the first downloadLogs call found no devices and sent a device list
     * request. Later downloadLogs calls then skip discovery and the log deletion, and an empty
     * list counts as finished.
     */
    private boolean deviceListRequested;
    /**
     * Becomes true when the device log upload succeeds or fails, or when a repeat pass finds no
     * devices; together with sendRequested it unlocks submitFeedback.
     */
    private boolean logsCollected;
    AlertDialog2 dialog;
    TextView timeView;
    TextView timeLabel;
    /**
     * Every use of this field and customerNameInput checks for null first, so the customer-support
     * extras are simply left out when these views are absent.
     */
    private EditText phoneNumberInput;
    private EditText customerNameInput;
    private Button sendButton;
    /**
     * The time text is added to the description only while this is true.
     */
    boolean timeVisible = false;
    /**
     * When true, leaving the page finishes the hosting activity instead of going back through
     * FragmentNavigator.
     */
    private boolean standalone = false;
    /**
     * Bound to the main looper, so timeout handling runs on the UI thread. sendFeedback posts the
     * message 150 s ahead, and each upload result or onDestroy removes it.
     */
    private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 4132: feedback timeout message
            if (msg.what == 4132) {
                AppLogger.log("Feedback", "Feedback timeout!");
                // An empty result makes the dialog show the thanks text with an empty confirmation
                // ID. The resultShown guard drops any upload answer that arrives after this.
                onFeedbackResult("");
            }
        }
    };

    /**
     * Stays on the first pass (deviceListRequested false) when devices are known. In that case it
     * uploads their logs, and the callback marks the logs collected and tries to submit. With no
     * devices on the first pass, it asks for a device list instead and does not set logsCollected.
     * sendFeedback calls this method again in that case, and on that second pass an empty list
     * counts as done.
     */
    private synchronized void downloadLogs() {
        if (!deviceListRequested) {
            // Only on the first pass: starts MDNS discovery and removes the old device log file
            // before any new upload.
            MDNSUtil.INSTANCE.startDiscovery();
            FileUtils.deleteFile(LogPaths.deviceLogPath);
        }
        List<DeviceInfoParam> deviceInfoItems = getDeviceList();
        if (deviceInfoItems.isEmpty()) {
            AppLogger.log("Feedback", "downloadLogs : null device list.");
            // Repeat pass with still no devices: there is nothing to upload, so log collection is
            // treated as finished.
            if (deviceListRequested) {
                logsCollected = true;
                submitFeedback();
            } else {
                deviceListRequested = true;
                // The requested list is uploaded with a null callback, so its completion does not
                // move the flow forward; the repeat call from sendFeedback does that.
                FeedbackUtil.INSTANCE.requestDeviceList(list -> {
                    LogUploader.getInstance().upload(list, null);
                    return null;
                });
            }
        } else {
            // Start time, used only to log how long the log upload took.
            long start = System.currentTimeMillis();
            LogUploader.getInstance().upload(deviceInfoItems, new LogUploader.UploadCallback() {
                @Override
                public void onSuccess(ResponseData result) {
                    AppLogger.log("Feedback", "collectLog cost = " + (System.currentTimeMillis() - start));
                    logsCollected = true;
                    submitFeedback();
                }

                @Override
                public void onFailed(Exception e) {
                    // A failed log upload also counts as collected, so the feedback can still be
                    // sent without device logs.
                    logsCollected = true;
                    submitFeedback();
                }
            });
        }
    }

    /**
     * Reads the device infos currently known to LogPaths; downloadLogs treats an empty result as
     * "no devices yet".
     */
    private List<DeviceInfoParam> getDeviceList() {
        return LogPaths.getDeviceInfos();
    }

    /**
     * 提交反馈服务器
     */
    private synchronized void submitFeedback() {
        // Does nothing unless both flags are set. This makes it safe to call from both the send
        // path and the log-upload callbacks: the later of the two performs the upload. The item is
        // rebuilt from the current field text, not taken from the item passed to sendFeedback.
        if (logsCollected && sendRequested) {
            // All spaces are stripped from the app name, for example "My App" becomes "MyApp".
            final String appName = WAApplication.appInstance.getAppName().replaceAll(" ", "");
            final LogInfoItem infoItem = new LogInfoItem();
            infoItem.feedback_type = "FeedbackDebug";
            infoItem.appName = appName;
            infoItem.subject = subjectInput.getText().toString();
            infoItem.email = emailInput.getText().toString();
            infoItem.desc = descriptionInput.getText().toString();
            infoItem.issueType = "custom_feedback";
            infoItem.filePath = LogPaths.feedbackFilePath;
            // With customer support enabled, extra lines are added to the description, for example
            // "text" with phone "123" and customer "X" becomes
            // "text\nphoneNumber:123\nCustomer:X".
            if (AppConfig.customerSupportEnabled) {
                StringBuffer sb = new StringBuffer();
                if (phoneNumberInput != null) {
                    String phoneNumber = phoneNumberInput.getText().toString();
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        sb.append("\nphoneNumber:" + phoneNumber);
                    }
                }
                if (timeView != null && timeVisible) {
                    sb.append("\ntime:" + timeView.getText().toString());
                }
                if (customerNameInput != null) {
                    String customerName = customerNameInput.getText().toString();
                    // An empty customer name marks the input invalid and shows a hint, then
                    // returns without uploading. Because inputInvalid is set, confirming that hint
                    // does not leave the page.
                    if (TextUtils.isEmpty(customerName)) {
                        String title = SkinResources.getString("setting_Hint");
                        String msg = SkinResources.getString("Please leave the customer support name");
                        String ok = SkinResources.getString("setting_Confirm");
                        inputInvalid = true;
                        showMessageDialog(getActivity(), title, msg, ok);
                        return;
                    }
                    sb.append("\nCustomer:" + customerName);
                }
                infoItem.desc = descriptionInput.getText().toString() + sb.toString();
            }
            LogUploader.getInstance().upload(infoItem,
                    new LogUploader.UploadCallback() {
                        @Override
                        public void onSuccess(ResponseData result) {
                            // The timeout is removed first, so it cannot fire after a real result
                            // has arrived.
                            if (timeoutHandler.hasMessages(4132)) {
                                timeoutHandler.removeMessages(4132);
                            }
                            // After a successful upload, the local feedback file is deleted.
                            FileUtils.deleteFile(LogPaths.feedbackFilePath);
                            // result.body is shown to the user as the confirmation ID.
                            onFeedbackResult(result.body);
                        }

                        @Override
                        public void onFailed(Exception e) {
                            e.printStackTrace();
                            if (timeoutHandler.hasMessages(4132)) {
                                timeoutHandler.removeMessages(4132);
                            }
                            // On failure, the item is kept in FailedLogStore, and the dialog shows
                            // an empty confirmation ID.
                            FailedLogStore.getInstance().save(infoItem);
                            onFeedbackResult("");
                        }
                    });
        }
    }

    /**
     * Must be set before the user leaves the page, because onBack and the result dialog read it at
     * that moment.
     */
    public void setStandalone(boolean standalone) {
        this.standalone = standalone;
    }

    private synchronized void onFeedbackResult(final String result) {
        // Only the first result is shown; later calls (for example an upload answer after the
        // timeout) return here.
        if (resultShown) return;
        resultShown = true;
        // The work is posted to the main-looper handler, so hiding the loading view and showing
        // the dialog happen on the UI thread, whatever thread called this method.
        timeoutHandler.post(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.useCustomDialog) {
                    showLoading(false, "");
                } else {
                    WAApplication.appInstance.showLoading(getActivity(), false, null);
                }
                // A non-empty confirmation ID counts as a delivered report, so any stored failed
                // items are cleared.
                if (!TextUtils.isEmpty(result)) {
                    FailedLogStore.getInstance().clear();
                }
                // The message is the thanks text, a newline, and the confirmation-ID text
                // formatted with the result. For result "A1", the ID text is formatted with "A1";
                // on timeout or failure it is formatted with "".
                String message = SkinResources.getString("setting_Thanks_for_your_feedback_") + "\n";
                if (!TextUtils.isEmpty(result)) {
                    message += String.format(SkinResources.getString("setting_Your_confirmation_ID_is___"), result);
                } else {
                    message += String.format(SkinResources.getString("setting_Your_confirmation_ID_is___"), "");
                }
                String title = SkinResources.getString("setting_Hint");
                String ok = SkinResources.getString("OK");
                showMessageDialog(getActivity(), title, message, ok);
            }
        });


    }

    /**
     * 发送反馈
     *
     * @param item 反馈信息
     */
    private void sendFeedback(final LogInfoItem item) {
        // The JSON built here is only written to the log. The upload itself is built later in
        // submitFeedback.
        AppLogger.log("Feedback", "sendFeedback: context = " + buildFeedbackJson(item));
        if (AppConfig.useCustomDialog) {
            showLoading(true , "");
        }else {
            WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("setting_Please_wait"));
        }
        // Any pending timeout is replaced, so the 150 * 1000 = 150000 ms window restarts on every
        // send.
        if (timeoutHandler.hasMessages(4132)) {
            timeoutHandler.removeMessages(4132);
        }
        timeoutHandler.sendEmptyMessageDelayed(4132, 150 * 1000);

        // The flag must be set before the calls below, because submitFeedback checks it.
        sendRequested = true;
        // If the first pass only requested a device list, downloadLogs runs again to upload the
        // logs or mark them done. Otherwise submitFeedback runs now if the logs are already done;
        // if not, the pending log-upload callback will call it.
        if (deviceListRequested) {
            downloadLogs();
        } else {
            submitFeedback();
        }
    }

    /**
     * Produces {"ticket":{"subject":...,"comment":{"body":...}}}. If a JSONException occurs,
     * whatever was built up to that point is returned.
     */
    private String buildFeedbackJson(LogInfoItem item) {
        JSONObject json = new JSONObject();
        JSONObject ticketJson = new JSONObject();
        try {
            JSONObject comment = new JSONObject();
            comment.put("body", item.desc);
            JSONObject requester = new JSONObject();
            requester.put("locale_id", 1);
            requester.put("email", item.email);
            ticketJson.put("subject", item.subject);
            ticketJson.put("comment", comment);
            json.put("ticket", ticketJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private void refreshTheme() {
        applyThemeColors();
    }

    /**
     * Called from onCreateView after initViews, because the theme code colours the views found
     * there.
     */
    @Override
    public void applyTheme() {
        refreshTheme();
    }

    /**
     * Requires rootView to be inflated already; onCreateView calls this right after inflating.
     */
    @Override
    public void initViews() {
        Resources resources = WAApplication.appInstance.getResources();
        headerView = rootView.findViewById(R.id.vheader);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        divider1 = rootView.findViewById(R.id.vline1);
        feedbackLabel = (TextView) rootView.findViewById(R.id.tv_feedback_label);
        divider2 = rootView.findViewById(R.id.vline2);
        divider3 = rootView.findViewById(R.id.vline3);
        subjectInput = (EditText) rootView.findViewById(R.id.et_subject);
        emailInput = (EditText) rootView.findViewById(R.id.et_email);
        descriptionInput = (EditText) rootView.findViewById(R.id.et_desc);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        sendButton = (Button) rootView.findViewById(R.id.feedback_send_audiopro);
        rootView.findViewById(R.id.vedit_line1);
        rootView.findViewById(R.id.vedit_line2);
        rootView.findViewById(R.id.vedit_line3);
        TextView feedbackBottom = (TextView) rootView.findViewById(R.id.tv_feedback_bottom);
        LinearLayout llContent = (LinearLayout) rootView.findViewById(R.id.ll_content);
        if (sendButton != null) {
            sendButton.setText(SkinResources.getString("setting_Send"));
        }
        // The header button is shown as a text "Send" button with no background. Its click does
        // the same as the send button.
        moreButton.setVisibility(View.VISIBLE);
        // With customer support enabled, the label is HTML: an img tag pointing to an icon path is
        // put in place of the %s, and the image getter from ColorUtils resolves that path into a
        // drawable.
        if (AppConfig.customerSupportEnabled) {
            String feedbackHint = " <img src='" + SkinResources.getIconPath("icon_sourcemanage_setting_pressed") + "'/> ";
            String message = "We always listen to you, our users. If you\u2018ve any question, check FAQ at Setting (%s), or call us at 1-877-319-3757, 7:30am-4:30pm, CST, Monday-Friday. After call, pls leave the customer support's name here, we'll follow up your case.";
            String description = String.format(SkinResources.getString(message), feedbackHint);
            feedbackLabel.setText(Html.fromHtml(description, ColorUtils.getImageGetter(getActivity(), false), null));
        } else
            feedbackLabel.setText(SkinResources.getString("setting_We_always_listen_to_you__our_users__nIf_you_have_any_feedback_to_help_us_improve_our_app__pl"));
        subjectInput.setHint(SkinResources.getString("setting_Subject"));
        emailInput.setHint(SkinResources.getString("setting_Your_email"));
        descriptionInput.setHint(SkinResources.getString("setting_Please_describe_your_problem_here"));
        titleView.setText(SkinResources.getString("setting_Send_us_feedback"));
        PageViewInitializer pageViewInitializer = new PageViewInitializer();
        pageViewInitializer.initPageView(rootView);
        String currentLanguage = Locale.getDefault().getLanguage();
        moreButton.setText(SkinResources.getString("setting_Send"));
        moreButton.setBackground(null);
        // 获取当前的Configuration配置实例
        Configuration config = WAApplication.appInstance.getResources().getConfiguration();

        // 获取当前语言环境的Locale对象
        Locale currentLocale = config.locale;

        String currentLanguage1 = currentLocale.getLanguage();
        String currentCountry = currentLocale.getCountry();
        // Logs the language and country of the application configuration's locale.
        AppLogger.info("MUZO-UI", "currentLanguage：" + currentLanguage1 + ", currentCountry：" + currentCountry);
    }

    @Override
    public void bindListeners() {
        // Hides the keyboard and the loading view before leaving, so neither stays on screen after
        // the page closes.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                if (AppConfig.useCustomDialog) {
                    showLoading(false , "");
                }
                onBack();
            }
        });
        // Both the header button and the bottom send button run the same validation and confirm
        // flow.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSend();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSend();
            }
        });
        // The time view and its label are visible only while the phone number field has text.
        if (phoneNumberInput != null) {
            phoneNumberInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (TextUtils.isEmpty(s)) {
                        if (timeView != null) {
                            timeView.setVisibility(View.GONE);
                        }
                        if (timeLabel != null) {
                            timeLabel.setVisibility(View.GONE);
                        }
                    } else {
                        if (timeView != null) {
                            timeView.setVisibility(View.VISIBLE);
                        }
                        if (timeLabel != null) {
                            timeLabel.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
        if (emailInput != null) {
            // Drops any inserted text that is empty or only whitespace; returning null keeps the
            // input as typed. Typing " " is dropped, but pasting " a " is kept whole. Deletions
            // still work, because their source is already empty.
            emailInput.setFilters(new InputFilter[]{new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    if (TextUtils.isEmpty(source.toString().trim())) {
                        return "";
                    }
                    return null;
                }
            }});
        }
        if (timeView != null) {
            timeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    /**
     * Checks run in order: subject, description, then email (email only when customer support is
     * enabled), then customer name. The first failure shows a hint and stops.
     */
    private void validateAndSend() {
        String subject = subjectInput.getText().toString();
        String desc = descriptionInput.getText().toString();
        String email = emailInput.getText().toString();
        if (StringUtils.isBlank(subject)) {
            String title = SkinResources.getString("setting_Hint");
            String msg = SkinResources.getString("setting_Please_enter_the_subject_of_the_problem");
            String ok = SkinResources.getString("setting_Confirm");
            inputInvalid = true;
            showMessageDialog(getActivity(), title, msg, ok);
            return;
        }
        if (StringUtils.isBlank(desc)) {
            String title = SkinResources.getString("setting_Hint");
            String msg = SkinResources.getString("setting_Please_describe_the_problem_you_have_");
            String ok = SkinResources.getString("setting_Confirm");
            inputInvalid = true;
            showMessageDialog(getActivity(), title, msg, ok);
            return;
        }
        // Email is required only when customer support is enabled; otherwise it may be blank.
        if (StringUtils.isBlank(email) && AppConfig.customerSupportEnabled) {
            inputInvalid = true;
            String title = SkinResources.getString("setting_Can_t_find_an_email_account");
            String msg = AppConfig.customerSupportEnabled ? SkinResources.getString("setting_Please_enter_a_valid_email_address_") : title;
            String ok = SkinResources.getString("setting_Confirm");
            showMessageDialog(getActivity(), "", msg, ok);
            return;
        }
        final LogInfoItem infoItem = new LogInfoItem();
        infoItem.subject = subject;
        infoItem.email = email;
        infoItem.desc = desc;
        // Adds the same customer-support lines as submitFeedback. This item is used only for the
        // JSON that sendFeedback writes to the log.
        if (AppConfig.customerSupportEnabled) {
            StringBuffer sb = new StringBuffer();
            if (phoneNumberInput != null) {
                String phoneNumber = phoneNumberInput.getText().toString();
                if (!TextUtils.isEmpty(phoneNumber)) {
                    sb.append("\nphoneNumber:" + phoneNumber);
                }
            }
            if (timeView != null && timeVisible) {
                sb.append("\ntime:" + timeView.getText().toString());
            }
            if (customerNameInput != null) {
                String customerName = customerNameInput.getText().toString();
                if (TextUtils.isEmpty(customerName)) {
                    String title = SkinResources.getString("setting_Hint");
                    String msg = SkinResources.getString("Please leave the customer support name");
                    String ok = SkinResources.getString("setting_Confirm");
                    inputInvalid = true;
                    showMessageDialog(getActivity(), title, msg, ok);
                    return;
                }
                sb.append("\nCustomer:" + customerName);
            }
            infoItem.desc = infoItem.desc + sb.toString();
        }

        // Cleared before the confirm dialog, so that confirming the later result dialog leaves the
        // page.
        inputInvalid = false;
        showConfirmDialog(infoItem, getActivity(), SkinResources.getString("setting_Hint"), SkinResources.getString("setting_Send_us_feedback"), SkinResources.getString("setting_Cancel"), SkinResources.getString("setting_Confirm"));
    }

    /**
     * Set true whenever a validation hint is shown. The message dialog's confirm then only closes
     * the dialog and keeps the user on the page.
     */
    private boolean inputInvalid = false;

    /**
     * In dark theme the page background is either a solid colour or a launch image, depending on
     * AppConfig.useColorBackground. In light theme it is always the content colour.
     */
    private void applyThemeColors() {
        if (AppConfig.isDarkTheme) {
            Drawable background = null;
            if (AppConfig.useColorBackground) {
                background = new ColorDrawable(ThemeColors.contentBgColor);
            } else {
                background = WAApplication.resourcesHolder.getDrawable(R.drawable.launchflow_launchimage_001_an);
            }
            if (background != null) {
                rootView.setBackground(background);
            }
        } else {
            rootView.setBackgroundColor(ThemeColors.contentBgColor);
        }
        if (headerView != null) {
            if (AppConfig.isDarkTheme) {
                headerView.setBackgroundColor(ThemeColors.headerBgColor);
            }else {
                headerView.setBackgroundColor(ThemeColors.headerBgColor);
            }
        }
        if (titleView != null) {
            if (AppConfig.isDarkTheme) {
                titleView.setTextColor(ThemeColors.titleColor);
            }else {
                titleView.setTextColor(ThemeColors.titleColor);
            }
        }
        // The back icon and back text are tinted with a two-state list: normal
        // buttonGradientStart, pressed buttonGradientEnd.
        Drawable backDrawable = WAApplication.appInstance.getResources().getDrawable(R.drawable.select_icon_menu_back);
        backDrawable = SkinResources.wrapDrawable(backDrawable);
        int normalColor = ThemeColors.buttonGradientStart;
        int pressedColor = ThemeColors.buttonGradientEnd;
        ColorStateList btnColorList = SkinResources.createColorStateList(normalColor, pressedColor);
        if (btnColorList != null && backDrawable != null) {
            Drawable tintBackDrawable = SkinResources.tintDrawable(backDrawable, btnColorList);
            backButton.setTextColor(btnColorList);
            backButton.setBackground(tintBackDrawable);
        }
        if (AppConfig.isDarkTheme) {
            if (feedbackLabel != null) {
                feedbackLabel.setTextColor(ThemeColors.titleColor);
            }
            if (subjectInput != null) {
                subjectInput.setTextColor(ThemeColors.titleColor);
            }
            if (emailInput != null) {
                emailInput.setTextColor(ThemeColors.titleColor);
            }
            if (descriptionInput != null) {
                descriptionInput.setTextColor(ThemeColors.titleColor);
            }
            if (phoneNumberInput != null) {
                phoneNumberInput.setTextColor(ThemeColors.titleColor);
            }
        }else {
            if (feedbackLabel != null) {
                feedbackLabel.setTextColor(ThemeColors.textColorLight);
            }
            if (subjectInput != null) {
                subjectInput.setTextColor(ThemeColors.textColorLight);
            }
            if (emailInput != null) {
                emailInput.setTextColor(ThemeColors.textColorLight);
            }
            if (descriptionInput != null) {
                descriptionInput.setTextColor(ThemeColors.textColorLight);
            }
            if (phoneNumberInput != null) {
                phoneNumberInput.setTextColor(ThemeColors.textColorLight);
            }
            if (customerNameInput != null) {
                customerNameInput.setTextColor(ThemeColors.textColorLight);
            }
        }
        if (timeView != null) {
            timeView.setTextColor(ThemeColors.textColorLight);
        }
        if (timeLabel != null) {
            timeLabel.setTextColor(ThemeColors.hintColor);
        }
        // The header send button text uses titleColor normally and buttonTextColor when pressed.
        int buttonNormalColor = ThemeColors.titleColor;
        int buttonPressedColor = ThemeColors.buttonTextColor;
        ColorStateList createColorStateList = SkinResources.createColorStateList(buttonNormalColor, buttonPressedColor);
        if (moreButton != null && createColorStateList != null) {
            moreButton.setTextColor(createColorStateList);
        }
        // Each divider is null-checked, because only the ones present in the layout are assigned.
        if (divider1 != null) {
            divider1.setBackgroundColor(ThemeColors.textColorPrimary);
        }
        if (divider2 != null) {
            divider2.setBackgroundColor(ThemeColors.textColorPrimary);
        }
        if (divider3 != null) {
            divider3.setBackgroundColor(ThemeColors.textColorPrimary);
        }
        if (divider4 != null) {
            divider4.setBackgroundColor(ThemeColors.textColorPrimary);
        }
        if (divider5 != null) {
            divider5.setBackgroundColor(ThemeColors.textColorPrimary);
        }
    }

    View divider1;
    View divider2;
    View divider3;
    View divider4;
    View divider5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.info("UI", "page=" + SendDebugLogFragment.class.getSimpleName() + ":" + "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated without a parent, so the view can be reused and attached to a new container
            // later.
            rootView = inflater.inflate(R.layout.frag_send_debug_log, null);
        } else {
            // A reused view may still belong to an earlier container, and a view cannot be added
            // while it has a parent, so it is detached here.
            ViewGroup p = (ViewGroup) rootView.getParent();
            if (p != null) {
                p.removeView(rootView);
            }
        }
        // Log collection starts on every view creation, before the user acts, so it can finish
        // while the form is being filled in.
        downloadLogs();
        initViews();
        bindListeners();
        applyTheme();
        return rootView;
    }

    /**
     * Removing the timeout message keeps it from calling onFeedbackResult, and showing a dialog,
     * after this fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (AppConfig.useCustomDialog) {
            showLoading(false , "");
        }else {
            WAApplication.appInstance.showLoading(getActivity(), false, null);
        }
        if (timeoutHandler.hasMessages(4132)) {
            timeoutHandler.removeMessages(4132);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBack() {
        super.onBack();
        // Finishes the whole activity when this page is hosted in ContainerActivity or marked
        // standalone; otherwise it pops back through FragmentNavigator.
        if (getActivity() instanceof ContainerActivity || standalone) {
            getActivity().finish();
        } else {
            FragmentNavigator.goBack(getActivity());
        }
    }

    /**
     * Returns early without an activity. Otherwise it hides the soft keyboard using the decor
     * view's window token, so it works whichever field has focus.
     */
    protected void hideKeyboard() {
        if (getActivity() == null) return;
        InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null & inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Any open dialog is closed first, so only one dialog exists at a time. A null context means
     * no dialog. The dialog cannot be cancelled by back or outside touch, so its confirm button is
     * the only way out.
     */
    private void showMessageDialog(Context context, String title, String message, String buttonTitle) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        if (context == null) return;
        dialog = new AlertDialog2(context, R.style.CustomDialog);
        dialog.show();
        dialog.setTitleText(title);
        dialog.setMessage(message);
        dialog.setConfirmText(buttonTitle, ThemeColors.textColorPrimary);
        dialog.setCancelVisible(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // After closing, this leaves the page unless the dialog reported invalid input. Leaving
        // uses the standalone flag, just as onBack does.
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (inputInvalid) return;
                if (standalone) {
                    getActivity().finish();
                } else {
                    FragmentNavigator.goBack(getActivity());
                }
            }
        });
    }

    /**
     * Like showMessageDialog, it replaces any open dialog. Confirm starts sendFeedback with the
     * validated item; cancel only closes the dialog, so the form and its text stay.
     */
    private void showConfirmDialog(final LogInfoItem item, Context context, String title, String message, String cancel, String confirm) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        if (context == null) return;
        dialog = new AlertDialog2(context, R.style.CustomDialog);
        dialog.show();
        dialog.setTitleText(title);
        dialog.setMessage(message);
        dialog.setCancelText(cancel, ThemeColors.buttonGradientStart);
        dialog.setConfirmText(confirm, ThemeColors.buttonGradientStart);
        dialog.setCancelVisible(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnButtonClickListener(new AlertDialog2.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                sendFeedback(item);
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
    }

    private void showLoading(boolean isShow, String message) {
    }
}
