/*
 * Binds the item_common_audio_input layout, a RelativeLayout row with a more icon and title and
 * subtitle text views. rootContainer is not a separate child: bind takes it from the root view
 * itself, so it is the same object as getRoot(). inflate funnels into bind, which throws naming
 * the first absent child.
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

public final class ItemCommonAudioInputBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView more;

  /**
   * Always the same instance that getRoot() returns, because bind fills it by casting the root.
   */
  @NonNull
  public final RelativeLayout rootContainer;

  @NonNull
  public final TextView subTitle;

  @NonNull
  public final TextView title;

  private ItemCommonAudioInputBinding(@NonNull RelativeLayout rootView, @NonNull ImageView more,
      @NonNull RelativeLayout rootContainer, @NonNull TextView subTitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.more = more;
    this.rootContainer = rootContainer;
    this.subTitle = subTitle;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCommonAudioInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCommonAudioInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false makes root the item itself; attachToParent true needs a non-null
    // parent for addView.
    View root = inflater.inflate(R.layout.item_common_audio_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCommonAudioInputBinding bind(@NonNull View rootView) {
    int id;
    // Checked in order: more, subTitle, then title. The first absent one stops the search and is
    // the only one named.
    missingId: {
      ImageView more = rootView.findViewById(R.id.more);
      if (more == null) {
        id = R.id.more;
        break missingId;
      }

      // The root is used directly instead of being looked up, so this entry can never be missing;
      // a non-RelativeLayout root fails here with ClassCastException.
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

      // rootView and rootContainer are passed the same reference.
      return new ItemCommonAudioInputBinding((RelativeLayout) rootView, more, rootContainer,
          subTitle, title);
    }
    // The id becomes a package:type/name string so the message shows which layout child is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
