/*
 * Shows a web feedback form in a WebView, turns its submission into two uploads, then reports the
 * result back to the page. The bridge object registered as "Android" receives calls from page
 * script. Its send method runs collectLogsThenFeedback, which uploads device info and then calls
 * uploadFeedback whether that upload succeeds or fails; uploadFeedback's callbacks feed
 * notifyUploadResult. The flags loadStarted and feedbackTypesPending are shared by the WebView
 * client and loadIndexPage, and they decide whether a page start shows the loading overlay or
 * queues a feedbackTypes call. Page file requests go through one image picker on request code 1,
 * with the pending callback kept until onActivityResult.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.log.LogInfoItem;
import com.galsaza.action.log.LogPaths;
import com.galsaza.action.log.LogUploader;
import com.galsaza.action.log.firmware.DeviceInfoParam;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import config.AppConfig;
import config.ThemeColors;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragSendDebugLogH5 extends FragTabBackBase {
    private View rootView;
    private TextView titleView = null;
    private Button backButton;
    private View headerView;
    private WebView webView = null;
    WebSettings webSettings = null;
    private RelativeLayout loadingLayout = null;
    private ImageView loadingImage = null;
    TextView refreshView;

    /**
     * Pending callback from the single-Uri openFileChooser forms; onActivityResult answers it and
     * clears it only when filePathCallback is null.
     */
    private ValueCallback<Uri> fileCallback;
    /**
     * Pending callback from onShowFileChooser; onActivityResult checks it first, and
     * handleFileChooserResult clears it after delivery.
     */
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * When true, onBack finishes the host activity even if it is not a ContainerActivity; set
     * through setStandalone.
     */
    private boolean standalone = false;

    /**
     * A Handler built with no Looper argument binds to the looper of the thread that constructs
     * the fragment; both message 1 and every post call in this class run on that thread.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 1 is handled, and loadIndexPage is its sender; the URL comes from the
            // skin string named feedback_h5_index_url.
            if (msg.what == 1) {
                webView.loadUrl(SkinResources.getString("feedback_h5_index_url"));
            }
        }
    };

    /**
     * Only the first onResume triggers the index load, so later resumes keep whatever page is
     * showing.
     */
    private boolean firstResume = true;

    /**
     * Set by any page start that finds loadStarted already true; once set it stays true until
     * initViews resets it, so onPageFinished sends feedbackTypes after every later load.
     */
    public boolean feedbackTypesPending = false;
    /**
     * loadIndexPage sets this before the page starts loading, so for every load it begins,
     * onPageStarted takes the else branch and queues the feedbackTypes call rather than showing
     * the overlay again.
     */
    public boolean loadStarted = false;

    /**
     * Parses the page's JSON into a LogInfoItem and uploads it together with the log file at
     * LogPaths.logFilePath. Absent keys stay empty strings. Malformed JSON is only printed, so the
     * upload still goes ahead with whatever fields were read before the failure. Example:
     * {"subject":"x"} yields subject "x" with empty type, email and description.
     */
    private void uploadFeedback(String data) {
        JSONObject jsonObj;
        String subject = "";
        String feedbackType = "";
        String email = "";
        String description = "";
        try {
            jsonObj = new JSONObject(data);
            if (jsonObj.has("subject")) {
                subject = jsonObj.getString("subject");
            }
            if (jsonObj.has("feedbackType")) {
                feedbackType = jsonObj.getString("feedbackType");
            }
            if (jsonObj.has("email")) {
                email = jsonObj.getString("email");
            }
            if (jsonObj.has("description")) {
                description = jsonObj.getString("description");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Spaces are stripped, so "My App" becomes "MyApp"; notifyUploadResult derives the same
        // value for the page.
        String appName = WAApplication.appInstance.getAppName().replaceAll(" ", "");
        LogInfoItem item = new LogInfoItem();
        item.feedback_type = feedbackType;
        item.appName = appName;
        item.subject = subject;
        item.email = email;
        item.desc = description;
        // Every item sent from this form carries this fixed issue type.
        item.issueType = "custom_feedback";
        item.filePath = LogPaths.logFilePath;
        // On success the raw response body is passed on for parsing; on failure the page gets
        // upLogResult false, and a null exception is logged as an empty message.
        LogUploader.getInstance().upload(item, new LogUploader.UploadCallback() {
            @Override
            public void onSuccess(ResponseData data) {

                AppLogger.log("Feedback", "uploadLogs onSuccess: " + data.body);

                notifyUploadResult(data.body, true);
            }

            @Override
            public void onFailed(Exception e) {
                AppLogger.log("Feedback", "uploadLogs onFailure: " + (e != null ? e.getMessage() : ""));

                notifyUploadResult("", false);
            }
        });


    }

    /**
     * Page script reaches these methods through the name "Android". They are invoked off the UI
     * thread, so each one hops to it with runOnUiThread and returns early when the fragment has no
     * activity. The Context argument is not stored.
     */
    public class FeedbackJsInterface {
        public FeedbackJsInterface(Context context) {

        }
        @JavascriptInterface
        public void send(final String text) {
            AppLogger.log("JavaScript Send data:" + text);

            // Null or empty text is ignored, so no upload starts.
            if (TextUtils.isEmpty(text)) {
                return;
            }

            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    collectLogsThenFeedback(text);
                }
            });
        }

        @JavascriptInterface
        public void feedbackFinish(Object obj) {
            AppLogger.log("JavaScript feedbackFinish");

            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onBack();
                }
            });
        }

        @JavascriptInterface
        public void getFeedbackType(Object obj) {
            AppLogger.log("JavaScript getFeedbackType");

            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setLoadingVisible(false);
                }
            });
        }
    }

    final class H5WebViewClient extends WebViewClient {
        // The first start shows the loading view; later starts mark the page as ready for the feedback types.
        @Override
        public void onPageStarted(WebView view, String url,
                                  android.graphics.Bitmap favicon) {
            // Each new load hides the refresh text that an earlier error may have shown.
            refreshView.setVisibility(View.GONE);
            if (!loadStarted) {
                loadStarted = true;
                setLoadingVisible(true);
            } else {
                feedbackTypesPending = true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (feedbackTypesPending) {
                sendFeedbackTypes();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            AppLogger.log("FragSendDebugLogH5 onReceivedError:" + description);
            setLoadingVisible(false);

            refreshView.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppLogger.log("FragSendDebugLogH5 shouldOverrideUrlLoading:" + url);
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * The three openFileChooser overloads do not override public WebChromeClient methods, so they
     * are reached only by a WebView that looks them up by signature. onShowFileChooser is the
     * public override. Each one stores its callback and opens the same image picker.
     */
    class H5ChromeClient extends WebChromeClient {

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            fileCallback = uploadMsg;
            openImageChooser();
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            fileCallback = uploadMsg;
            openImageChooser();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg,String acceptType,String capture){
            fileCallback = uploadMsg;
            openImageChooser();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            FragSendDebugLogH5.this.filePathCallback = filePathCallback;
            openImageChooser();
            // Returning true tells the WebView this class now owns the callback and will call
            // onReceiveValue, which handleFileChooserResult does.
            return true;
        }
    }

    /**
     * Uploads the device info list first and calls uploadFeedback from both callbacks, so the
     * feedback upload happens whatever the first result is; the first response itself is
     * discarded.
     */
    private void collectLogsThenFeedback(final String data) {
        List<DeviceInfoParam> devices = LogPaths.getDeviceInfos();
        LogUploader.getInstance().upload(devices, new LogUploader.UploadCallback() {
            @Override
            public void onSuccess(ResponseData response) {
                uploadFeedback(data);
            }

            @Override
            public void onFailed(Exception e) {
                uploadFeedback(data);
            }
        });
    }

    /**
     * Posting through uiHandler lets any caller, such as the WebView client or the bridge tasks,
     * change the overlay; the change applies on the handler's next turn.
     */
    private void setLoadingVisible(final boolean visible) {
        final int flag = visible ? View.VISIBLE : View.GONE;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(flag);
            }
        });
    }

    private void sendFeedbackTypes() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // JSONObject.quote escapes the value and wraps it in quotes, so the page gets one
                // JavaScript string literal; for example a"b is sent as "a\"b".
                webView.loadUrl("javascript:feedbackTypes(" + JSONObject.quote(WAApplication.appInstance.feedbackTypes) + ")");
            }
        });
    }

    /**
     * Marks the load as started and shows the overlay before sending message 1, so the handler's
     * load begins with both already in place.
     */
    private void loadIndexPage() {
        loadStarted = true;
        setLoadingVisible(true);
        Message msg = new Message();
        msg.what = 1;
        uiHandler.sendMessage(msg);
    }

    /**
     * Requires rootView to be inflated. Both load flags are reset, so a recreated view starts with
     * no queued feedbackTypes call.
     */
    @Override
    public void initViews() {
        headerView = rootView.findViewById(R.id.vheader);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        webView = (WebView) rootView.findViewById(R.id.id_webView);

        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.vlayout);
        loadingImage = (ImageView) rootView.findViewById(R.id.iv_loading);
        TextView loading = (TextView) rootView.findViewById(R.id.txt_loading);
        refreshView = (TextView) rootView.findViewById(R.id.tv_refresh);

        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webView.requestFocus();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webView.setWebViewClient(new H5WebViewClient());
        webView.setWebChromeClient(new H5ChromeClient());
        // JavaScript is enabled above, which page script needs in order to reach this bridge as
        // window.Android.
        webView.addJavascriptInterface(new FeedbackJsInterface(getActivity()), "Android");
        titleView.setText(SkinResources.getString("setting_SEND_US_FEEDBACK"));

        // Assumes the loading image's background is an AnimationDrawable; setOneShot(false) makes
        // it loop.
        AnimationDrawable loadingAnimationDrawable = (AnimationDrawable) loadingImage.getBackground();
        loadingAnimationDrawable.setOneShot(false);
        loadingAnimationDrawable.start();

        feedbackTypesPending = false;
        loadStarted = false;
    }

    public void setStandalone(boolean standalone) {
        this.standalone = standalone;
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        // Refresh restarts the index load through the same path as the first resume.
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadIndexPage();
            }
        });
    }

    public void applySkin() {
        applyTheme();
    }

    /**
     * The inflated view is kept across calls and, on reuse, detached from its old parent, since a
     * view can have only one parent. Views, listeners and theme are reapplied each time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_send_debug_log_h5, null);
        else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        initViews();
        bindListeners();
        applySkin();

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            loadIndexPage();
            firstResume = false;
        }

    }

    /**
     * Skinned themes take either a solid content color or the launch image as background;
     * unskinned ones use the plain content color.
     */
    public void applyTheme() {
        if (AppConfig.skinnedTheme) {
            Drawable drawable;
            if (AppConfig.useSolidBackground) {
                drawable = new ColorDrawable(ThemeColors.contentBgColor);
            } else {
                drawable = WAApplication.resourcesHolder.getDrawable(R.drawable.launchflow_launchimage_001_an);
            }
            if (drawable != null) {
                rootView.setBackground(drawable);
            }
        } else {
            rootView.setBackgroundColor(ThemeColors.contentBgColor);
        }
        if (headerView != null) {
            if (AppConfig.skinnedTheme) {
                headerView.setBackgroundColor(ThemeColors.headerBgColor);
            } else {
                headerView.setBackgroundColor(ThemeColors.headerBgColor);
            }
        }
        if (titleView != null) {
            if (AppConfig.skinnedTheme) {
                titleView.setTextColor(ThemeColors.titleColor);
            } else {
                titleView.setTextColor(ThemeColors.titleColor);
            }
        }

        // The back icon is tinted with a state list built from the title color and its pressed
        // variant, and the same list colors the button text.
        Drawable drawable= WAApplication.appInstance.getResources().getDrawable(R.drawable.select_icon_menu_back);
        Drawable normalDrawable = SkinResources.wrapDrawable(drawable);
        ColorStateList csl = SkinResources.createColorStateList(ThemeColors.titleColor, ThemeColors.titleColorPressed);

        if (csl != null && normalDrawable != null) {
            Drawable tranDrawable = SkinResources.tintDrawable(normalDrawable, csl);
            backButton.setTextColor(csl);
            backButton.setBackground(tranDrawable);
        }

    }

    @Override
    public void onBack() {
        super.onBack();
        // super.onBack runs first. The host is finished when it is a ContainerActivity or the
        // fragment was marked standalone; otherwise FragmentNavigator goes back.
        if (getActivity() instanceof ContainerActivity || standalone) {
            getActivity().finish();
        } else FragmentNavigator.goBack(getActivity());
    }

    /**
     * Request code 1 is the value onActivityResult matches; the chooser shows only openable image
     * content.
     */
    private void openImageChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent,"Image Chooser"),1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(requestCode == 1) {
            // A result arriving with no pending callback is dropped.
            if (fileCallback == null && filePathCallback == null) return;
            // A cancelled pick or absent intent yields null, which is still delivered so the
            // page's request is answered.
            Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData();
            if (filePathCallback != null) {
                handleFileChooserResult(requestCode, resultCode, intent);
            } else {
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(result);
                    fileCallback = null;
                }
            }
        }
    }

    /**
     * Builds the Uri array for onShowFileChooser. Clip items fill the array first, but a non-null
     * data string replaces it with a one-element array; for example, a result carrying two clip
     * items and a data string yields one Uri. A cancelled result delivers null. The callback is
     * cleared afterwards so the next request starts fresh.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        Uri[] result = null;
        if (requestCode == 1 && filePathCallback != null) {
            if(resultCode == Activity.RESULT_OK && intent != null){
                String data = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if(clipData != null) {
                    result = new Uri[clipData.getItemCount()];
                    for(int i = 0;i<clipData.getItemCount();i++){
                        ClipData.Item item = clipData.getItemAt(i);
                        result[i] = item.getUri();
                    }
                }
                if(data != null) {
                    result = new Uri[]{Uri.parse(data)};
                }

            }

            filePathCallback.onReceiveValue(result);
            filePathCallback = null;
        }
    }

    /**
     * Builds the JSON the page receives through ForeignData. Failure sends only appPlatform and
     * upLogResult false. Success reads confirmationID and downloadUrl from the server body,
     * defaulting each to empty, and adds device and app details. A body that is not valid JSON is
     * printed and nothing reaches the page.
     */
    private void notifyUploadResult(final String data, final boolean success) {
        try {
            final JSONObject result = new JSONObject();

            if (!success) {
                result.put("appPlatform", "Android");
                result.put("upLogResult", false);
            } else {
                JSONObject response = new JSONObject(data);
                String confirmationCode = "";
                if (response.has("confirmationID")) {
                    confirmationCode = response.getString("confirmationID");
                }

                String logUrl = "";
                if (response.has("downloadUrl")) {
                    logUrl = response.getString("downloadUrl");
                }

                String appName = WAApplication.appInstance.getAppName().replaceAll(" ", "");

                // Adds the OS release string and the brand and model joined by a single space.
                result.put("systemVersion", Build.VERSION.RELEASE);
                result.put("cellModel", Build.BRAND + " " + Build.MODEL);
                result.put("appName", appName);
                result.put("appVersion", WAApplication.appInstance.getAppVersion());
                result.put("logUrl", logUrl);
                result.put("confirmCode", confirmationCode);
                result.put("appPlatform", "Android");
                result.put("upLogResult", true);
            }


            // The script runs through loadUrl on the handler's thread, and quoting the JSON text
            // means ForeignData receives a string rather than an object literal.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {

                    String text = result.toString();
                    AppLogger.log(text);
                    webView.loadUrl("javascript:ForeignData(" + JSONObject.quote(text) + ")");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
