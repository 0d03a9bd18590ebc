/*
 * Binds the item_curr_queue layout, a RelativeLayout row for one queue entry with remove,
 * drag-handle and icon images, a nested listDisplayViewContainer layout, and duration, singer and
 * song text views. bind looks up all seven children by id in declared order; unlike several
 * sibling bindings, no field reuses the root view. Both inflate overloads end in bind, so a
 * binding exists only when every child was found, and callers then reach children through the
 * final fields.
 */
package com.galsaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galsaza.R;

public final class ItemCurrQueueBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView clickRemove;

  @NonNull
  public final ImageView dragHandle;

  @NonNull
  public final ImageView ivIcon;

  /**
   * Found by findViewById, not taken from the root, so it is a distinct lookup that can fail like
   * any other child.
   */
  @NonNull
  public final RelativeLayout listDisplayViewContainer;

  @NonNull
  public final TextView vduration;

  @NonNull
  public final TextView vsingerName;

  @NonNull
  public final TextView vsongName;

  private ItemCurrQueueBinding(@NonNull RelativeLayout rootView, @NonNull ImageView clickRemove,
      @NonNull ImageView dragHandle, @NonNull ImageView ivIcon,
      @NonNull RelativeLayout listDisplayViewContainer, @NonNull TextView vduration,
      @NonNull TextView vsingerName, @NonNull TextView vsongName) {
    this.rootView = rootView;
    this.clickRemove = clickRemove;
    this.dragHandle = dragHandle;
    this.ivIcon = ivIcon;
    this.listDisplayViewContainer = listDisplayViewContainer;
    this.vduration = vduration;
    this.vsingerName = vsingerName;
    this.vsongName = vsongName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCurrQueueBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCurrQueueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false so root is the row view and not parent. The row is added only when
    // attachToParent is true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.item_curr_queue, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCurrQueueBinding bind(@NonNull View rootView) {
    int id;
    // Seven lookups run in the order click_remove, drag_handle, iv_icon,
    // list_display_view_container, vduration, vsinger_name, vsong_name. The search stops at the
    // first null, so the message names only that child even if later ones are absent too.
    missingId: {
      ImageView clickRemove = rootView.findViewById(R.id.click_remove);
      if (clickRemove == null) {
        id = R.id.click_remove;
        break missingId;
      }

      ImageView dragHandle = rootView.findViewById(R.id.drag_handle);
      if (dragHandle == null) {
        id = R.id.drag_handle;
        break missingId;
      }

      ImageView ivIcon = rootView.findViewById(R.id.iv_icon);
      if (ivIcon == null) {
        id = R.id.iv_icon;
        break missingId;
      }

      // If this container is missing, id becomes list_display_view_container and the remaining
      // three text views are never looked up.
      RelativeLayout listDisplayViewContainer = rootView.findViewById(R.id.list_display_view_container);
      if (listDisplayViewContainer == null) {
        id = R.id.list_display_view_container;
        break missingId;
      }

      TextView vduration = rootView.findViewById(R.id.vduration);
      if (vduration == null) {
        id = R.id.vduration;
        break missingId;
      }

      TextView vsingerName = rootView.findViewById(R.id.vsinger_name);
      if (vsingerName == null) {
        id = R.id.vsinger_name;
        break missingId;
      }

      TextView vsongName = rootView.findViewById(R.id.vsong_name);
      if (vsongName == null) {
        id = R.id.vsong_name;
        break missingId;
      }

      // Reached only when all seven lookups returned non-null; a root that is not a RelativeLayout
      // still fails the cast here with ClassCastException.
      return new ItemCurrQueueBinding((RelativeLayout) rootView, clickRemove, dragHandle, ivIcon,
          listDisplayViewContainer, vduration, vsingerName, vsongName);
    }
    // getResourceName gives the package:type/name form, so a missing song view yields a message
    // ending in id/vsong_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
