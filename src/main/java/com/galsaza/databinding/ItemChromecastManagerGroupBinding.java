/*
 * Binds the item_chromecast_manager_group layout, a ConstraintLayout root that holds a
 * RelativeLayout body and a tvTitle text view. It has the same children as the content item except
 * for the status text and divider. Both inflate overloads delegate to bind, which either returns a
 * complete holder or throws naming the first missing id.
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

public final class ItemChromecastManagerGroupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout bodyLayout;

  @NonNull
  public final TextView tvTitle;

  private ItemChromecastManagerGroupBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout bodyLayout, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.bodyLayout = bodyLayout;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChromecastManagerGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChromecastManagerGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that root is the inflated item rather than parent; the item is added
    // afterwards only on request, and that needs a non-null parent.
    View root = inflater.inflate(R.layout.item_chromecast_manager_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChromecastManagerGroupBinding bind(@NonNull View rootView) {
    int id;
    // body_layout is checked before tv_title, so when both are missing the exception names
    // body_layout.
    missingId: {
      RelativeLayout bodyLayout = rootView.findViewById(R.id.body_layout);
      if (bodyLayout == null) {
        id = R.id.body_layout;
        break missingId;
      }

      TextView tvTitle = rootView.findViewById(R.id.tv_title);
      if (tvTitle == null) {
        id = R.id.tv_title;
        break missingId;
      }

      // A root that is not a ConstraintLayout fails this cast with ClassCastException, not with
      // the missing-view message.
      return new ItemChromecastManagerGroupBinding((ConstraintLayout) rootView, bodyLayout,
          tvTitle);
    }
    // Only reached through a break, so id always holds the failed lookup's id here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
