/* View binding of frag_device_source.xml, as the build would generate it. */
package com.galsaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.galsaza.R;

/**
 * Wraps the frag_device_source root and five child views. The five views are a title, a container
 * holding the source name, and a recommended title with its switch. All of them are resolved
 * together in bind.
 */
public final class FragDeviceSourceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView sourceTitle;

  @NonNull
  public final RelativeLayout sourceContainer;

  @NonNull
  public final TextView sourceName;

  @NonNull
  public final TextView recommendedTitle;

  @NonNull
  public final Switch recommendedSwitch;

  /**
   * Private, so the only way to get an instance is through bind, after all five views have been
   * checked as present.
   */
  private FragDeviceSourceBinding(@NonNull LinearLayout rootView, @NonNull TextView sourceTitle, @NonNull RelativeLayout sourceContainer, @NonNull TextView sourceName, @NonNull TextView recommendedTitle, @NonNull Switch recommendedSwitch) {
    this.rootView = rootView;
    this.sourceTitle = sourceTitle;
    this.sourceContainer = sourceContainer;
    this.sourceName = sourceName;
    this.recommendedTitle = recommendedTitle;
    this.recommendedSwitch = recommendedSwitch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragDeviceSourceBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout params are discarded.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragDeviceSourceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only to resolve layout params. Attaching is done separately, and that
    // path needs a non-null parent.
    View root = inflater.inflate(R.layout.frag_device_source, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragDeviceSourceBinding bind(@NonNull View rootView) {
    // Set only just before a break, so it is read only on the failure path.
    int id;
    // Views are checked in field order and the first missing one is reported. For example, if both
    // sourceName and recommendedSwitch are missing, the exception names sourceName.
    missingId: {
      TextView sourceTitle = rootView.findViewById(R.id.sourceTitle);
      if (sourceTitle == null) {
        id = R.id.sourceTitle;
        break missingId;
      }
      RelativeLayout sourceContainer = rootView.findViewById(R.id.sourceContainer);
      if (sourceContainer == null) {
        id = R.id.sourceContainer;
        break missingId;
      }
      TextView sourceName = rootView.findViewById(R.id.sourceName);
      if (sourceName == null) {
        id = R.id.sourceName;
        break missingId;
      }
      TextView recommendedTitle = rootView.findViewById(R.id.recommendedTitle);
      if (recommendedTitle == null) {
        id = R.id.recommendedTitle;
        break missingId;
      }
      // This is android.widget.Switch; the layout must declare that exact widget type here, or the
      // assignment fails with ClassCastException.
      Switch recommendedSwitch = rootView.findViewById(R.id.recommendedSwitch);
      if (recommendedSwitch == null) {
        id = R.id.recommendedSwitch;
        break missingId;
      }
      // Assumes the layout's root is a LinearLayout; any other root type makes this cast throw.
      return new FragDeviceSourceBinding((LinearLayout) rootView, sourceTitle, sourceContainer, sourceName, recommendedTitle, recommendedSwitch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Fails with NullPointerException instead of returning null. The message ends with the
    // resource name, such as package:id/sourceName.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
