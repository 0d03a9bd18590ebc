/* View binding of layout_custom_view_of_search_bar.xml, as the build would generate it. */
package com.galsaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.galsaza.R;
import com.zentalia.wiimu.common.widget.SearchBar;

/**
 * Holds the layout's root LinearLayout and its SearchBar child; instances come only from bind,
 * directly or through inflate.
 */
public final class LayoutCustomViewOfSearchBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SearchBar searchBar;

  private LayoutCustomViewOfSearchBarBinding(@NonNull LinearLayout rootView, @NonNull SearchBar searchBar) {
    this.rootView = rootView;
    this.searchBar = searchBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCustomViewOfSearchBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCustomViewOfSearchBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so that parent only supplies its layout params; it is added
    // afterwards only when attachToParent is set, and parent must then be non-null.
    View root = inflater.inflate(R.layout.layout_custom_view_of_search_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCustomViewOfSearchBarBinding bind(@NonNull View rootView) {
    int id;
    // Leaving this labelled block by break carries the missing view's id to the throw below;
    // reaching the return means the SearchBar was found.
    missingId: {
      SearchBar searchBar = rootView.findViewById(R.id.searchBar);
      if (searchBar == null) {
        id = R.id.searchBar;
        break missingId;
      }
      // The cast requires the layout's root to be a LinearLayout.
      return new LayoutCustomViewOfSearchBarBinding((LinearLayout) rootView, searchBar);
    }
    // getResourceName turns the numeric id into its readable resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
