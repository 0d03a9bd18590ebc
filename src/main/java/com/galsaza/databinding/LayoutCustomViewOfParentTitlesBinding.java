/* View binding of layout_custom_view_of_parent_titles.xml, as the build would generate it. */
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

/**
 * Wraps the layout_custom_view_of_parent_titles root, a LinearLayout, and its one TextView title,
 * looked up once in bind.
 */
public final class LayoutCustomViewOfParentTitlesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView title;

  /**
   * Private; bind calls it only after title has been found.
   */
  private LayoutCustomViewOfParentTitlesBinding(@NonNull LinearLayout rootView, @NonNull TextView title) {
    this.rootView = rootView;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCustomViewOfParentTitlesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout_ attributes are not honoured.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCustomViewOfParentTitlesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and adds to parent by hand only when attachToParent is true; that case
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_custom_view_of_parent_titles, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCustomViewOfParentTitlesBinding bind(@NonNull View rootView) {
    int id;
    // A missing title stores its ID and breaks out of this block to the exception below.
    missingId: {
      TextView title = rootView.findViewById(R.id.title);
      if (title == null) {
        id = R.id.title;
        break missingId;
      }
      // The layout's root must be a LinearLayout or this cast throws ClassCastException.
      return new LayoutCustomViewOfParentTitlesBinding((LinearLayout) rootView, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the missing title by resource name through a NullPointerException instead of
    // returning null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
