/*
 * Shows a customer-service message whose wording depends on a step value, with Skip and Done both
 * closing the host activity. The message is chosen in initViews, which onCreateView runs only when
 * the root view is first inflated. setStep therefore has to be called before the view is created
 * for its value to take effect. Styling uses skin strings, theme colors and a Done background
 * merged with a theme gradient.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.custom_view.GifView;

import config.ThemeColors;

public class Fraghomewerkstep9 extends FragBLELink3Base {
   private GifView gifView;
   /**
    * Compared in initViews: only step6 selects the shorter call-us wording, and every other value,
    * including this default, selects the text saying the app isn't needed.
    */
   private String step = "step1";
   private TextView messageText;
   private TextView noText;
   private TextView skipButton;
   private Button doneButton;

   /**
    * Applies skin text and theme colors, and merges the wrapped button drawable with the theme
    * gradient for the Done background. Needs the view fields set by initViews.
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

   @Override
   public void initViews() {
      this.messageText = (TextView)this.rootView.findViewById(R.id.vtv1);
      this.noText = (TextView)this.rootView.findViewById(R.id.vtv2);
      this.skipButton = (TextView)this.rootView.findViewById(R.id.btn_skip);
      this.doneButton = (Button)this.rootView.findViewById(R.id.vbtn1);
      this.gifView = (GifView)this.rootView.findViewById(R.id.gif);
      boolean tmp = this.step.equals("step6");
      Spanned span;
      if (tmp) {
         span = Html.fromHtml(String.format("Please call our customer service department at %s, 7:30am - 4:30pm, CST, Monday – Friday", "<font color=" + ThemeColors.textColorPrimary + ">1-800-555-0100</font>"));
         this.messageText.setText(span);
      } else {
         span = Html.fromHtml(String.format("Your product doesn't need to use this app, you can delete this app from your phone, then call our customer service department at %s, 7:30am - 4:30pm, CST, Monday – Friday", "<font color=" + ThemeColors.textColorPrimary + ">1-800-555-0100</font>"));
         this.messageText.setText(span);
      }

      // The phone icon replaces the background only when the skin supplies it.
      Drawable tempDrawable = SkinResources.getDrawable("icon_24_phone");
      if (null != tempDrawable) {
         this.gifView.setBackground(tempDrawable);
      }

      // Hidden, the view keeps its layout space.
      this.noText.setVisibility(View.INVISIBLE);
   }

   /**
    * Affects the message only if called before onCreateView first inflates the layout. Later calls
    * change the field but not the displayed text.
    */
   public void setStep(String step) {
      this.step = step;
   }

   @Override
   public void refreshView() {
      super.refreshView();
      this.checkBluetoothAndStart();
   }

   @Override
   public void bindListeners() {
      this.skipButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Fraghomewerkstep9.this.getActivity().finish();
         }
      });
      // Here Done does the same as Skip and just closes the activity.
      this.doneButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Fraghomewerkstep9.this.getActivity().finish();
         }
      });
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Inflates and sets up only once, using the same layout as the other step screen.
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
