/*
 * Binds the dialog content layout, whose root is a ContentLayout with frames for header, footer
 * and body. inflate builds the layout and passes it to bind, which confirms that the three frames
 * exist and collects them. The root itself is exposed twice, as getRoot() and as dialogLayout. A
 * missing frame makes bind throw with that frame's resource name.
 */
package com.zentalia.wiimu.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zentalia.wiimu.common.LayoutIds;
import com.zentalia.wiimu.common.ViewIds;
import com.zentalia.wiimu.common.widget.dialog.internal.ContentLayout;

public final class CommonDialogContentBinding implements ViewBinding {
  @NonNull
  private final ContentLayout rootView;

  @NonNull
  public final ContentLayout dialogLayout;

  @NonNull
  public final FrameLayout ffFooterContainer;

  @NonNull
  public final FrameLayout ffHeaderContainer;

  @NonNull
  public final FrameLayout ofViewFrame;

  private CommonDialogContentBinding(@NonNull ContentLayout rootView,
      @NonNull ContentLayout dialogLayout, @NonNull FrameLayout ffFooterContainer,
      @NonNull FrameLayout ffHeaderContainer, @NonNull FrameLayout ofViewFrame) {
    this.rootView = rootView;
    this.dialogLayout = dialogLayout;
    this.ffFooterContainer = ffFooterContainer;
    this.ffHeaderContainer = ffHeaderContainer;
    this.ofViewFrame = ofViewFrame;
  }

  @Override
  @NonNull
  public ContentLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonDialogContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonDialogContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters only. Adding the root happens below when attachToParent is
    // true, and that path needs a non-null parent.
    View root = inflater.inflate(LayoutIds.commonDialogContent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonDialogContentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // dialogLayout is the root, not a child, so it needs no lookup and can never be missing. A
      // root of another type throws ClassCastException here, before any frame is checked.
      ContentLayout dialogLayout = (ContentLayout) rootView;

      // Frames are checked in the order footer, header, body. For example, with the header and
      // body frames both absent, the footer passes and the error names ffHeaderContainer.
      id = ViewIds.ffFooterContainer;
      FrameLayout ffFooterContainer = ViewBindings.findChildViewById(rootView, id);
      if (ffFooterContainer == null) {
        break missingId;
      }

      id = ViewIds.ffHeaderContainer;
      FrameLayout ffHeaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (ffHeaderContainer == null) {
        break missingId;
      }

      id = ViewIds.ofViewFrame;
      FrameLayout ofViewFrame = ViewBindings.findChildViewById(rootView, id);
      if (ofViewFrame == null) {
        break missingId;
      }

      // rootView and dialogLayout refer to the same ContentLayout object.
      return new CommonDialogContentBinding((ContentLayout) rootView, dialogLayout,
          ffFooterContainer, ffHeaderContainer, ofViewFrame);
    }
    // Built only after a break. The message gives the resource name of the frame whose lookup
    // returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
