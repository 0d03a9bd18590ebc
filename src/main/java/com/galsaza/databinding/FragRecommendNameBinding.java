/* View binding of frag_recommend_name.xml, as the build would generate it. */
package com.galsaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.galsaza.R;

/**
 * Wraps the frag_recommend_name root: a custom-name title, a text input, a delete icon, a title
 * for recommended names, and a list. Each view is fetched once in bind.
 */
public final class FragRecommendNameBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView customNameTitle;

  @NonNull
  public final EditText customNameInput;

  @NonNull
  public final ImageView customDelete;

  @NonNull
  public final TextView recommendedNamesTitle;

  /**
   * Only found here. No adapter or layout manager is set in this class, so the caller supplies
   * both.
   */
  @NonNull
  public final RecyclerView rv;

  /**
   * Private, so instances come only from bind after all five lookups succeed.
   */
  private FragRecommendNameBinding(@NonNull LinearLayout rootView, @NonNull TextView customNameTitle, @NonNull EditText customNameInput, @NonNull ImageView customDelete, @NonNull TextView recommendedNamesTitle, @NonNull RecyclerView rv) {
    this.rootView = rootView;
    this.customNameTitle = customNameTitle;
    this.customNameInput = customNameInput;
    this.customDelete = customDelete;
    this.recommendedNamesTitle = recommendedNamesTitle;
    this.rv = rv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragRecommendNameBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes are ignored.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragRecommendNameBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds the view to the parent afterwards only when asked. A null parent
    // with attachToParent true makes addView throw.
    View root = inflater.inflate(R.layout.frag_recommend_name, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragRecommendNameBinding bind(@NonNull View rootView) {
    // Holds the ID of the first view that could not be found; it is assigned just before each
    // break.
    int id;
    // Lookups run in field order, so the first missing view wins. If customDelete and rv are both
    // missing, the exception names customDelete.
    missingId: {
      TextView customNameTitle = rootView.findViewById(R.id.customNameTitle);
      if (customNameTitle == null) {
        id = R.id.customNameTitle;
        break missingId;
      }
      EditText customNameInput = rootView.findViewById(R.id.customNameInput);
      if (customNameInput == null) {
        id = R.id.customNameInput;
        break missingId;
      }
      ImageView customDelete = rootView.findViewById(R.id.customDelete);
      if (customDelete == null) {
        id = R.id.customDelete;
        break missingId;
      }
      TextView recommendedNamesTitle = rootView.findViewById(R.id.recommendedNamesTitle);
      if (recommendedNamesTitle == null) {
        id = R.id.recommendedNamesTitle;
        break missingId;
      }
      RecyclerView rv = rootView.findViewById(R.id.rv);
      if (rv == null) {
        id = R.id.rv;
        break missingId;
      }
      // Casts the root to LinearLayout; a layout with a different root type throws
      // ClassCastException here.
      return new FragRecommendNameBinding((LinearLayout) rootView, customNameTitle, customNameInput, customDelete, recommendedNamesTitle, rv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Missing views are reported as NullPointerException carrying the view's resource name, never
    // as a null result.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
