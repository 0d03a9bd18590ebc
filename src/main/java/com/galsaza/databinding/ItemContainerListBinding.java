/*
 * Binds the item_container_list layout, a RelativeLayout row with an avatar image, a nested
 * RelativeLayout bookmarkNameContainer, title and subtitle text views, and a userAction icon. bind
 * looks up five children in declared order and reuses the root view itself as rootContainer. Both
 * inflate overloads lead to bind, so every binding has all six references set or none exists.
 * Callers reach children through the final fields and the root through getRoot().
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

public final class ItemContainerListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView avatar;

  /**
   * A nested layout found by id, unlike rootContainer, which is the root itself.
   */
  @NonNull
  public final RelativeLayout bookmarkNameContainer;

  /**
   * Holds the same instance that getRoot() returns, because bind fills it from the root rather
   * than by id.
   */
  @NonNull
  public final RelativeLayout rootContainer;

  @NonNull
  public final TextView subTitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView userAction;

  private ItemContainerListBinding(@NonNull RelativeLayout rootView, @NonNull ImageView avatar,
      @NonNull RelativeLayout bookmarkNameContainer, @NonNull RelativeLayout rootContainer,
      @NonNull TextView subTitle, @NonNull TextView title, @NonNull ImageView userAction) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.bookmarkNameContainer = bookmarkNameContainer;
    this.rootContainer = rootContainer;
    this.subTitle = subTitle;
    this.title = title;
    this.userAction = userAction;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContainerListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemContainerListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false keeps root as the row view. The row is added to parent only on request, which
    // then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_container_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContainerListBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run avatar, bookmarkNameContainer, subTitle, title, userAction. For example, if both
    // subTitle and userAction are absent, the exception names only subTitle.
    missingId: {
      ImageView avatar = rootView.findViewById(R.id.avatar);
      if (avatar == null) {
        id = R.id.avatar;
        break missingId;
      }

      RelativeLayout bookmarkNameContainer = rootView.findViewById(R.id.bookmarkNameContainer);
      if (bookmarkNameContainer == null) {
        id = R.id.bookmarkNameContainer;
        break missingId;
      }

      // No lookup is made, so this entry cannot trigger the missing-view path; a root of another
      // type fails with ClassCastException.
      RelativeLayout rootContainer = (RelativeLayout) rootView;

      TextView subTitle = rootView.findViewById(R.id.subTitle);
      if (subTitle == null) {
        id = R.id.subTitle;
        break missingId;
      }

      TextView title = rootView.findViewById(R.id.title);
      if (title == null) {
        id = R.id.title;
        break missingId;
      }

      ImageView userAction = rootView.findViewById(R.id.userAction);
      if (userAction == null) {
        id = R.id.userAction;
        break missingId;
      }

      // Reached only when all five lookups succeeded. The first and fourth arguments are the same
      // view.
      return new ItemContainerListBinding((RelativeLayout) rootView, avatar,
          bookmarkNameContainer, rootContainer, subTitle, title, userAction);
    }
    // Resolves the failed id to its package:type/name resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
