/*
 * Binds the item_create_playlist layout, a RelativeLayout row with an add icon and an addFavTitle
 * text view. vlayout is not a separate child: bind takes it from the root, so it is the same
 * object that getRoot() returns. Both inflate overloads delegate to bind, which throws naming the
 * first missing id.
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

public final class ItemCreatePlaylistBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView addFavTitle;

  @NonNull
  public final ImageView addIcon;

  /**
   * Filled by casting the root in bind, so it is always the same instance as getRoot().
   */
  @NonNull
  public final RelativeLayout vlayout;

  private ItemCreatePlaylistBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView addFavTitle, @NonNull ImageView addIcon, @NonNull RelativeLayout vlayout) {
    this.rootView = rootView;
    this.addFavTitle = addFavTitle;
    this.addIcon = addIcon;
    this.vlayout = vlayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCreatePlaylistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCreatePlaylistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps root as the row view. If attachToParent is true, parent
    // must be non-null for addView.
    View root = inflater.inflate(R.layout.item_create_playlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCreatePlaylistBinding bind(@NonNull View rootView) {
    int id;
    // add_fav_title is checked before add_icon, so when both are absent only add_fav_title is
    // reported.
    missingId: {
      TextView addFavTitle = rootView.findViewById(R.id.add_fav_title);
      if (addFavTitle == null) {
        id = R.id.add_fav_title;
        break missingId;
      }

      ImageView addIcon = rootView.findViewById(R.id.add_icon);
      if (addIcon == null) {
        id = R.id.add_icon;
        break missingId;
      }

      // No lookup is made here, so vlayout never triggers the missing-view path; only a root of
      // another type fails, with ClassCastException.
      RelativeLayout vlayout = (RelativeLayout) rootView;

      // The first and last arguments are the same RelativeLayout.
      return new ItemCreatePlaylistBinding((RelativeLayout) rootView, addFavTitle, addIcon,
          vlayout);
    }
    // Only reached through a break, so id holds one of the two checked ids.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
