/*
 * Binds the item_chromecast_manager_content layout: a ConstraintLayout root holding a
 * RelativeLayout body, status and title text views, and a View named vline. bind looks up the four
 * children in a fixed order and stores them in final fields, so a caller inflates once and then
 * updates tvStatus and tvTitle directly. Both inflate overloads end in bind, so a binding only
 * exists when every child was found.
 */
package com.galsaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.galsaza.R;

public final class ItemChromecastManagerContentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout bodyLayout;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTitle;

  /**
   * Held as a plain View, so only View methods such as visibility are available without a cast.
   */
  @NonNull
  public final View vline;

  private ItemChromecastManagerContentBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout bodyLayout, @NonNull TextView tvStatus, @NonNull TextView tvTitle,
      @NonNull View vline) {
    this.rootView = rootView;
    this.bodyLayout = bodyLayout;
    this.tvStatus = tvStatus;
    this.tvTitle = tvTitle;
    this.vline = vline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChromecastManagerContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChromecastManagerContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so layout params resolve; attach is false so root is the item
    // itself. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.item_chromecast_manager_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChromecastManagerContentBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run body_layout, tv_status, tv_title, then vline. If several are absent, only the
    // first one in this order shows up in the exception.
    missingId: {
      RelativeLayout bodyLayout = rootView.findViewById(R.id.body_layout);
      if (bodyLayout == null) {
        id = R.id.body_layout;
        break missingId;
      }

      TextView tvStatus = rootView.findViewById(R.id.tv_status);
      if (tvStatus == null) {
        id = R.id.tv_status;
        break missingId;
      }

      TextView tvTitle = rootView.findViewById(R.id.tv_title);
      if (tvTitle == null) {
        id = R.id.tv_title;
        break missingId;
      }

      View vline = rootView.findViewById(R.id.vline);
      if (vline == null) {
        id = R.id.vline;
        break missingId;
      }

      // Reached only after all four lookups succeed; the root must be a ConstraintLayout or the
      // cast throws ClassCastException.
      return new ItemChromecastManagerContentBinding((ConstraintLayout) rootView, bodyLayout,
          tvStatus, tvTitle, vline);
    }
    // getResourceName gives the package:type/name form, so a missing status view yields a message
    // ending in id/tv_status.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
