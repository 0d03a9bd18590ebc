/* View binding of fragment_container_list.xml, as the build would generate it. */
package com.galsaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.galsaza.R;

/**
 * Wraps the fragment_container_list root, a LinearLayout, and its RecyclerView rv, which is looked
 * up once when bound.
 */
public final class FragmentContainerListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rv;

  /**
   * Private, so bind is the only place an instance is built, after rv is confirmed present.
   */
  private FragmentContainerListBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView rv) {
    this.rootView = rootView;
    this.rv = rv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContainerListBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root's layout_ attributes are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentContainerListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Never lets the inflater attach. The view is added to parent manually, which needs parent
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_container_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContainerListBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup leaves this block with rv's ID so the exception below can name it.
    missingId: {
      RecyclerView rv = rootView.findViewById(R.id.rv);
      if (rv == null) {
        id = R.id.rv;
        break missingId;
      }
      // Requires the layout root to be a LinearLayout; otherwise the cast throws
      // ClassCastException.
      return new FragmentContainerListBinding((LinearLayout) rootView, rv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Throws NullPointerException naming the missing view rather than returning null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
