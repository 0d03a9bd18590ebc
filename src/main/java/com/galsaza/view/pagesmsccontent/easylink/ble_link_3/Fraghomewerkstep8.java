/*
 * Shows a final step with a contact message, a Skip link and a Done button. Done uploads a
 * feedback log and then closes the host activity. onCreateView inflates the layout once and runs
 * initViews, bindListeners and refreshView in that order, so the view fields are filled before
 * listeners and theme styling use them. Skip closes the activity without sending anything. Done
 * closes it only from the upload callback, on success or failure.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.log.FailedLogStore;
import com.galsaza.action.log.LogInfoItem;
import com.galsaza.action.log.LogPaths;
import com.galsaza.action.log.LogUploader;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.http.ResponseData;
import com.galsaza.view.custom_view.GifView;

import config.AppConfig;
import config.ThemeColors;

public class Fraghomewerkstep8 extends FragBLELink3Base {
   private GifView gifView;
   private String version = "version1";
   private String address = "";
   private String phone = "";
   private String name = "";
   private String email = "";
   private TextView messageText;
   private TextView noText;
   private TextView skipButton;
   private Button doneButton;

   /**
    * Applies skin strings and theme colors to the four text views. It gives the Done button a
    * background made by merging the wrapped button drawable with a two-color theme gradient. It
    * runs from refreshView, so initViews must have filled the view fields first.
    */
   private void checkBluetoothAndStart() {
      this.skipButton.setTextColor(ThemeColors.textColorPrimary);
      this.skipButton.setText(SkinResources.getString("alexa_Skip"));
      this.noText.setText(SkinResources.getString("No"));
      this.noText.setTextColor(ThemeColors.textColorPrimary);
      this.doneButton.setText(SkinResources.getString("Done"));
      this.messageText.setTextColor(ThemeColors.titleColor);
      Drawable d1 = WAApplication.appInstance.getResources().getDrawable(R.drawable.alexa_button1);
      d1 = SkinResources.wrapDrawable(d1);
      Drawable bg = SkinResources.createGradientDrawable(ThemeColors.buttonGradientStart, ThemeColors.buttonGradientEnd);
      Drawable mergeDrawable = SkinResources.mergeDrawables(d1, bg);

      this.doneButton.setBackground(mergeDrawable);
      this.doneButton.setTextColor(ThemeColors.buttonTextColor);
   }

   /**
    * Shows a loading indicator for up to 15000 ms, builds a custom debug feedback item that points
    * at the shared log file, and uploads it. Being synchronized, concurrent calls build and hand
    * off their items one at a time, and each call still starts its own upload.
    */
   private synchronized void requestBluetoothEnable() {
      WAApplication.appInstance.showLoading(this.getActivity(), 15000L, (String)null);
      final LogInfoItem logInfoItem = new LogInfoItem();
      logInfoItem.feedback_type = "FeedbackDebug";
      logInfoItem.issueType = "custom_feedback";
      logInfoItem.custom = true;
      logInfoItem.filePath = LogPaths.logFilePath;
      // The description is filled only when debug info is enabled, and each contact field is
      // appended on its own line only when it is non-empty. With the default field values only the
      // version line is written, so desc is a newline followed by Version:version1.
      if (AppConfig.debugInfoEnabled) {
         StringBuffer desc = new StringBuffer();
         desc.append("\nVersion:" + this.version);
         if (!TextUtils.isEmpty(this.address)) {
            desc.append("\nAddress:" + this.address);
         }

         if (!TextUtils.isEmpty(this.phone)) {
            desc.append("\nPhone:" + this.phone);
         }

         if (!TextUtils.isEmpty(this.name)) {
            desc.append("\nName:" + this.name);
         }

         if (!TextUtils.isEmpty(this.email)) {
            desc.append("\nEmail:" + this.email);
         }

         logInfoItem.desc = desc.toString();
      }

      // Both callbacks hide the loading indicator and finish the activity, so the screen closes
      // whether or not the upload worked. They return early when the fragment is no longer
      // attached.
      LogUploader.getInstance().upload(logInfoItem, new LogUploader.UploadCallback() {
         @Override
         public void onSuccess(ResponseData resp) {
            Log.i("AALLL", "body=" + resp.body);
            Activity activity = Fraghomewerkstep8.this.getActivity();
            if (activity == null) {
               return;
            }
            WAApplication.appInstance.showLoading(activity, false, (String)null);
            activity.finish();
         }

         @Override
         public void onFailed(Exception ex) {
            Log.i("AALLL", "e=" + ex);
            ex.printStackTrace();
            // A failed item is kept in the failed-log store before the screen closes, so its
            // content is not lost with the activity.
            FailedLogStore.getInstance().save(logInfoItem);
            Activity activity = Fraghomewerkstep8.this.getActivity();
            if (activity == null) {
               return;
            }
            WAApplication.appInstance.showLoading(activity, false, (String)null);
            activity.finish();
         }
      });
   }

   @Override
   public void initViews() {
      this.messageText = (TextView)this.rootView.findViewById(R.id.vtv1);
      this.noText = (TextView)this.rootView.findViewById(R.id.vtv2);
      this.skipButton = (TextView)this.rootView.findViewById(R.id.btn_skip);
      this.doneButton = (Button)this.rootView.findViewById(R.id.vbtn1);
      this.gifView = (GifView)this.rootView.findViewById(R.id.gif);
      // The contact address is wrapped in a font tag with the primary text color and parsed as
      // HTML, so only that part of the message is colored.
      Spanned span = Html.fromHtml(String.format("Done and we’ll arrange replacement to you within 7 days, if you don’t receive our tracking number, please drop us an email to %s", "<font color=" + ThemeColors.textColorPrimary + ">customerservice@vendor.example</font>"));
      this.messageText.setText(span);
      Drawable tempDrawable = SkinResources.getDrawable("icon_homewerks_email");
      // The icon replaces the background only when the skin provides it; otherwise the layout's
      // own background stays.
      if (null != tempDrawable) {
         this.gifView.setBackground(tempDrawable);
      }

      // Hidden, the view still takes its space in the layout.
      this.noText.setVisibility(View.INVISIBLE);
   }

   @Override
   public void refreshView() {
      // The base refresh runs first, then the skin styling is applied again on every refresh.
      super.refreshView();
      this.checkBluetoothAndStart();
   }

   @Override
   public void bindListeners() {
      this.skipButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Skip closes the host activity straight away, with no upload.
            Fraghomewerkstep8.this.getActivity().finish();
         }
      });
      this.doneButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Fraghomewerkstep8.this.requestBluetoothEnable();
         }
      });
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The root view is kept across view re-creation, so setup runs only the first time and later
      // calls return the same view with its listeners and text intact.
      if (this.rootView == null) {
         this.rootView = inflater.inflate(R.layout.frag_can_not_control_step1, (ViewGroup)null);
         this.initViews();
         this.bindListeners();
         this.refreshView();
      }

      return this.rootView;
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
   }
}
