/*
 * Binds the item_container_list_parent_title_in_dialog layout, a RelativeLayout root holding one
 * title text view. rootContainer is the root itself, so title is the only child that is actually
 * looked up. inflate ends in bind, which either returns the holder or throws naming the missing
 * id.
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

public final class ItemContainerListParentTitleInDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This field and getRoot() return the same view, since bind assigns it by casting the root.
   */
  @NonNull
  public final RelativeLayout rootContainer;

  @NonNull
  public final TextView title;

  private ItemContainerListParentTitleInDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout rootContainer, @NonNull TextView title) {
    this.rootView = rootView;
    this.rootContainer = rootContainer;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContainerListParentTitleInDialogBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemContainerListParentTitleInDialogBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so root is the inflated item; attaching is done by hand and then requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_container_list_parent_title_in_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContainerListParentTitleInDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Taken from the root by cast and not found by id, so it cannot be missing; a
      // non-RelativeLayout root throws ClassCastException here.
      RelativeLayout rootContainer = (RelativeLayout) rootView;

      // The only lookup, so a missing title is the only way to reach the exception below.
      TextView title = rootView.findViewById(R.id.title);
      if (title == null) {
        id = R.id.title;
        break missingId;
      }

      // rootView and rootContainer are passed the same reference.
      return new ItemContainerListParentTitleInDialogBinding((RelativeLayout) rootView,
          rootContainer, title);
    }
    // Since only title can fail, the message always names the title id when this line runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
