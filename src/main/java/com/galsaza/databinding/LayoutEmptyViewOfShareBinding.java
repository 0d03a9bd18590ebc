/* View binding of layout_empty_view_of_share.xml, as the build would generate it. */
package com.galsaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.view.LoadingSpinner;

/**
 * Holds the empty-state layout's root LinearLayout with its loading spinner and two text lines;
 * instances come only from bind, directly or through inflate.
 */
public final class LayoutEmptyViewOfShareBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LoadingSpinner loadingView;

  @NonNull
  public final TextView tips;

  @NonNull
  public final TextView subTips;

  private LayoutEmptyViewOfShareBinding(@NonNull LinearLayout rootView, @NonNull LoadingSpinner loadingView, @NonNull TextView tips, @NonNull TextView subTips) {
    this.rootView = rootView;
    this.loadingView = loadingView;
    this.tips = tips;
    this.subTips = subTips;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutEmptyViewOfShareBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the root gets no layout params from a parent and is
    // returned detached, for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutEmptyViewOfShareBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only supplies layout params; it is added here only when
    // attachToParent is set, so parent must then be non-null.
    View root = inflater.inflate(R.layout.layout_empty_view_of_share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutEmptyViewOfShareBinding bind(@NonNull View rootView) {
    int id;
    // The three views are looked up in order: loadingView, tips, subTips. The first one missing
    // leaves the block with its id, so only that one is named in the exception even if later ones
    // are missing too.
    missingId: {
      LoadingSpinner loadingView = rootView.findViewById(R.id.loadingView);
      if (loadingView == null) {
        id = R.id.loadingView;
        break missingId;
      }
      TextView tips = rootView.findViewById(R.id.tips);
      if (tips == null) {
        id = R.id.tips;
        break missingId;
      }
      TextView subTips = rootView.findViewById(R.id.subTips);
      if (subTips == null) {
        id = R.id.subTips;
        break missingId;
      }
      // Reached only when all three lookups succeeded; the cast requires the layout's root to be a
      // LinearLayout.
      return new LayoutEmptyViewOfShareBinding((LinearLayout) rootView, loadingView, tips, subTips);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
