/*
 * Holds typed references to the alert dialog layout's root and its five child views. inflate
 * builds the layout and hands it to bind. bind looks up each child by id and returns a binding
 * only when every child is present; otherwise it throws and names the first id it could not find.
 * The root must be a RelativeLayout, or the cast in bind fails.
 */
package com.zentalia.wiimu.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zentalia.wiimu.common.LayoutIds;
import com.zentalia.wiimu.common.ViewIds;

public final class CommonDialogAlertBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout buttons;

  @NonNull
  public final RelativeLayout llContent;

  @NonNull
  public final TextView message;

  @NonNull
  public final Button noBtn;

  @NonNull
  public final Button okBtn;

  private CommonDialogAlertBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout buttons, @NonNull RelativeLayout llContent,
      @NonNull TextView message, @NonNull Button noBtn, @NonNull Button okBtn) {
    this.rootView = rootView;
    this.buttons = buttons;
    this.llContent = llContent;
    this.message = message;
    this.noBtn = noBtn;
    this.okBtn = okBtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonDialogAlertBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonDialogAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed so the root gets layout parameters from it, while attaching is left to the
    // next step. With attachToParent true the view is added by hand, which needs a non-null
    // parent, or addView throws NullPointerException.
    View root = inflater.inflate(LayoutIds.commonDialogAlert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonDialogAlertBinding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup leaves by the same exit, with id still holding the value just tried. For
    // example, if message is absent, buttons and llContent pass, the break happens with id set to
    // message, and noBtn and okBtn are never looked up.
    missingId: {
      id = ViewIds.buttons;
      LinearLayout buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }

      id = ViewIds.llContent;
      RelativeLayout llContent = ViewBindings.findChildViewById(rootView, id);
      if (llContent == null) {
        break missingId;
      }

      id = ViewIds.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = ViewIds.noBtn;
      Button noBtn = ViewBindings.findChildViewById(rootView, id);
      if (noBtn == null) {
        break missingId;
      }

      id = ViewIds.okBtn;
      Button okBtn = ViewBindings.findChildViewById(rootView, id);
      if (okBtn == null) {
        break missingId;
      }

      return new CommonDialogAlertBinding((RelativeLayout) rootView, buttons, llContent, message,
          noBtn, okBtn);
    }
    // Reached only through a break. The message uses the readable resource name of the failed id
    // rather than its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
