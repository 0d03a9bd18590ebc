/*
 * Binds the bottom-list dialog header: a LinearLayoutCompat root with a divider below it and a
 * title text. inflate creates the layout and passes its root to bind. bind finds each child by id,
 * then either returns the binding or throws for the first child that is absent.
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

public final class CommonDialogBottomListHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final View headerBottomLine;

  @NonNull
  public final TextView headerTitle;

  private CommonDialogBottomListHeaderBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull View headerBottomLine, @NonNull TextView headerTitle) {
    this.rootView = rootView;
    this.headerBottomLine = headerBottomLine;
    this.headerTitle = headerTitle;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonDialogBottomListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonDialogBottomListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attach set to false gives correct layout parameters without
    // adding the view. The manual addView that follows runs only when asked and fails if parent is
    // null.
    View root = inflater.inflate(LayoutIds.commonDialogBottomListHeader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonDialogBottomListHeaderBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run headerBottomLine first, then headerTitle. If only headerTitle is absent, the
    // first check passes and the break leaves id set to headerTitle.
    missingId: {
      id = ViewIds.headerBottomLine;
      View headerBottomLine = ViewBindings.findChildViewById(rootView, id);
      if (headerBottomLine == null) {
        break missingId;
      }

      id = ViewIds.headerTitle;
      TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      // The root cast throws ClassCastException when the layout's root is some other view type.
      return new CommonDialogBottomListHeaderBinding((LinearLayoutCompat) rootView,
          headerBottomLine, headerTitle);
    }
    // Only the break path gets here. The thrown message carries the resource name of the last id
    // tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
