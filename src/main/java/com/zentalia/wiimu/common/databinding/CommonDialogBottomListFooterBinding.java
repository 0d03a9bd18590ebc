/*
 * Binds the bottom-list dialog footer: a LinearLayoutCompat root holding a cancel text and a top
 * divider view. inflate builds the layout and passes its root to bind. bind fetches both children
 * by id and either wraps them in a new binding or throws, naming the child it could not find.
 */
package com.zentalia.wiimu.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zentalia.wiimu.common.LayoutIds;
import com.zentalia.wiimu.common.ViewIds;

public final class CommonDialogBottomListFooterBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final TextView footerCancel;

  @NonNull
  public final View footerTopLine;

  private CommonDialogBottomListFooterBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull TextView footerCancel, @NonNull View footerTopLine) {
    this.rootView = rootView;
    this.footerCancel = footerCancel;
    this.footerTopLine = footerTopLine;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonDialogBottomListFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonDialogBottomListFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only for layout parameters. The root is added to parent
    // afterwards, only when attachToParent is true, and that path needs a non-null parent.
    View root = inflater.inflate(LayoutIds.commonDialogBottomListFooter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonDialogBottomListFooterBinding bind(@NonNull View rootView) {
    int id;
    // footerCancel is checked first. If both children are absent, the error names footerCancel and
    // footerTopLine is never searched.
    missingId: {
      id = ViewIds.footerCancel;
      TextView footerCancel = ViewBindings.findChildViewById(rootView, id);
      if (footerCancel == null) {
        break missingId;
      }

      id = ViewIds.footerTopLine;
      View footerTopLine = ViewBindings.findChildViewById(rootView, id);
      if (footerTopLine == null) {
        break missingId;
      }

      // The root is cast here, so a layout whose root is not a LinearLayoutCompat fails with
      // ClassCastException, even when both children were found.
      return new CommonDialogBottomListFooterBinding((LinearLayoutCompat) rootView, footerCancel,
          footerTopLine);
    }
    // The resource name of the recorded id makes the NullPointerException message point at the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
