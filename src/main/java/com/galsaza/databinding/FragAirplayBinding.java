/* View binding of frag_airplay.xml, as the build would generate it. */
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
 * Holds the inflated frag_airplay root and its two TextViews. Each view is looked up once in bind,
 * so callers read these fields instead of calling findViewById.
 */
public final class FragAirplayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView airplayName;

  @NonNull
  public final TextView airplayState;

  private FragAirplayBinding(@NonNull LinearLayout rootView, @NonNull TextView airplayName, @NonNull TextView airplayState) {
    this.rootView = rootView;
    this.airplayName = airplayName;
    this.airplayState = airplayState;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragAirplayBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the layout root's layout_ attributes are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragAirplayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and then attaches by hand. If attachToParent is true, parent must
    // be non-null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.frag_airplay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragAirplayBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup stores its ID and breaks out of this block to the error path below; the
    // method only returns once every view has been found.
    missingId: {
      TextView airplayName = rootView.findViewById(R.id.airplayName);
      if (airplayName == null) {
        id = R.id.airplayName;
        break missingId;
      }
      TextView airplayState = rootView.findViewById(R.id.airplayState);
      if (airplayState == null) {
        id = R.id.airplayState;
        break missingId;
      }
      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new FragAirplayBinding((LinearLayout) rootView, airplayName, airplayState);
    }
    // Turns the numeric ID into its resource name so the error message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
