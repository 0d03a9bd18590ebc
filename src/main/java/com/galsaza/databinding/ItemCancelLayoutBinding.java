/*
 * Wraps the inflated item_cancel_layout view tree and gives typed access to its RelativeLayout
 * root, the idLayout container and the vtitle text view. Both inflate overloads end in bind, which
 * looks up each child by resource id once, so callers read the final fields instead of calling
 * findViewById again.
 */
package com.galsaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galsaza.R;

public final class ItemCancelLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout idLayout;

  @NonNull
  public final TextView vtitle;

  private ItemCancelLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout idLayout, @NonNull TextView vtitle) {
    this.rootView = rootView;
    this.idLayout = idLayout;
    this.vtitle = vtitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCancelLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCancelLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the root's layout params be resolved against it, while false stops the
    // inflater from attaching, so root stays the inflated item and not the parent. Adding it by
    // hand afterwards needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_cancel_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCancelLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Here id is assigned before each lookup, so after a break it still names the child that was
    // just missed; only the first missing child is reported.
    missingId: {
      id = R.id.id_layout;
      RelativeLayout idLayout = rootView.findViewById(id);
      if (idLayout == null) {
        break missingId;
      }

      id = R.id.vtitle;
      TextView vtitle = rootView.findViewById(id);
      if (vtitle == null) {
        break missingId;
      }

      // The root must itself be a RelativeLayout, or this cast throws ClassCastException.
      return new ItemCancelLayoutBinding((RelativeLayout) rootView, idLayout, vtitle);
    }
    // Converts the numeric id into its full package:type/name resource name so the exception names
    // the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
