/*
 * Binds the empty-state layout: a RelativeLayout root with a frame plus main and secondary tip
 * texts. inflate builds the layout and hands the root to bind. bind locates the three children by
 * id and returns the binding, or throws naming the first child it could not find.
 */
package com.zentalia.wiimu.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zentalia.wiimu.common.LayoutIds;
import com.zentalia.wiimu.common.ViewIds;

public final class CommonLayoutEmptyViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout ofViewFrame;

  @NonNull
  public final TextView subTips;

  @NonNull
  public final TextView tips;

  private CommonLayoutEmptyViewBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout ofViewFrame, @NonNull TextView subTips, @NonNull TextView tips) {
    this.rootView = rootView;
    this.ofViewFrame = ofViewFrame;
    this.subTips = subTips;
    this.tips = tips;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonLayoutEmptyViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonLayoutEmptyViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to derive layout parameters. The root joins parent afterwards when
    // attachToParent is true, and that needs a non-null parent.
    View root = inflater.inflate(LayoutIds.commonLayoutEmptyView, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonLayoutEmptyViewBinding bind(@NonNull View rootView) {
    int id;
    // The children are checked in the order ofViewFrame, subTips, tips. For example, if subTips
    // and tips are both missing, the error reports subTips and tips is never searched.
    missingId: {
      id = ViewIds.ofViewFrame;
      FrameLayout ofViewFrame = ViewBindings.findChildViewById(rootView, id);
      if (ofViewFrame == null) {
        break missingId;
      }

      id = ViewIds.subTips;
      TextView subTips = ViewBindings.findChildViewById(rootView, id);
      if (subTips == null) {
        break missingId;
      }

      id = ViewIds.tips;
      TextView tips = ViewBindings.findChildViewById(rootView, id);
      if (tips == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's root is not a RelativeLayout, even
      // when all three children were found.
      return new CommonLayoutEmptyViewBinding((RelativeLayout) rootView, ofViewFrame, subTips, tips);
    }
    // Runs only after a break, so id is the failed lookup. Its resource name makes the exception
    // message point at the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
