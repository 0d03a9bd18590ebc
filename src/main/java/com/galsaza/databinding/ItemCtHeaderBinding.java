/*
 * Binds the item_ct_header layout, a RelativeLayout header with device-home and source-home icons
 * and a tvDevName text view. itemCtHeader is the root itself, not a looked-up child, so it equals
 * getRoot(). Both inflate overloads end in bind, which checks the three real children in order and
 * throws naming the first missing one.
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

public final class ItemCtHeaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Shares its instance with getRoot(), because bind assigns it by casting the root.
   */
  @NonNull
  public final RelativeLayout itemCtHeader;

  @NonNull
  public final ImageView ivDevicehome;

  @NonNull
  public final ImageView ivSourcehome;

  @NonNull
  public final TextView tvDevName;

  private ItemCtHeaderBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout itemCtHeader, @NonNull ImageView ivDevicehome,
      @NonNull ImageView ivSourcehome, @NonNull TextView tvDevName) {
    this.rootView = rootView;
    this.itemCtHeader = itemCtHeader;
    this.ivDevicehome = ivDevicehome;
    this.ivSourcehome = ivSourcehome;
    this.tvDevName = tvDevName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCtHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCtHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false so root is the header view rather than parent; with attachToParent true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.item_ct_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCtHeaderBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned only on a failed lookup, right before the break, so the code after this block
    // always sees a value.
    missingId: {
      // Not looked up, so it cannot be missing; a root that is not a RelativeLayout throws
      // ClassCastException before any lookup runs.
      RelativeLayout itemCtHeader = (RelativeLayout) rootView;

      // Lookups run iv_devicehome, iv_sourcehome, tv_dev_name; for example, if both icons are
      // absent, only iv_devicehome is named.
      ImageView ivDevicehome = rootView.findViewById(R.id.iv_devicehome);
      if (ivDevicehome == null) {
        id = R.id.iv_devicehome;
        break missingId;
      }

      ImageView ivSourcehome = rootView.findViewById(R.id.iv_sourcehome);
      if (ivSourcehome == null) {
        id = R.id.iv_sourcehome;
        break missingId;
      }

      TextView tvDevName = rootView.findViewById(R.id.tv_dev_name);
      if (tvDevName == null) {
        id = R.id.tv_dev_name;
        break missingId;
      }

      // The first two arguments are the same view.
      return new ItemCtHeaderBinding((RelativeLayout) rootView, itemCtHeader, ivDevicehome,
          ivSourcehome, tvDevName);
    }
    // Resolves the failed id to its package:type/name resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
