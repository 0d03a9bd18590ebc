/*
 * Binds the item_current_playing_queue layout, a RelativeLayout row for one queue entry with a
 * nested listDisplayViewContainer, a vbeat image, a vimgDel delete image, and duration, singer and
 * song text views. bind resolves each of the six children by id in declared order and passes them
 * with the root to the private constructor. Both inflate overloads delegate to bind, so a caller
 * either gets a complete holder or an exception naming the first child not found.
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

public final class ItemCurrentPlayingQueueBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Found by id in bind, so it is a separate lookup from the root view that getRoot() returns.
   */
  @NonNull
  public final RelativeLayout listDisplayViewContainer;

  @NonNull
  public final ImageView vbeat;

  @NonNull
  public final TextView vduration;

  @NonNull
  public final ImageView vimgDel;

  @NonNull
  public final TextView vsingerName;

  @NonNull
  public final TextView vsongName;

  private ItemCurrentPlayingQueueBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout listDisplayViewContainer, @NonNull ImageView vbeat,
      @NonNull TextView vduration, @NonNull ImageView vimgDel, @NonNull TextView vsingerName,
      @NonNull TextView vsongName) {
    this.rootView = rootView;
    this.listDisplayViewContainer = listDisplayViewContainer;
    this.vbeat = vbeat;
    this.vduration = vduration;
    this.vimgDel = vimgDel;
    this.vsingerName = vsingerName;
    this.vsongName = vsongName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCurrentPlayingQueueBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCurrentPlayingQueueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent only resolves layout params; attach stays false so root is the row itself.
    // attachToParent true needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.item_current_playing_queue, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCurrentPlayingQueueBinding bind(@NonNull View rootView) {
    int id;
    // Order: list_display_view_container, vbeat, vduration, vimg_del, vsinger_name, vsong_name.
    // For example, if vbeat and vsong_name are both absent, the exception names vbeat and the
    // later lookups never run.
    missingId: {
      RelativeLayout listDisplayViewContainer = rootView.findViewById(R.id.list_display_view_container);
      if (listDisplayViewContainer == null) {
        id = R.id.list_display_view_container;
        break missingId;
      }

      ImageView vbeat = rootView.findViewById(R.id.vbeat);
      if (vbeat == null) {
        id = R.id.vbeat;
        break missingId;
      }

      TextView vduration = rootView.findViewById(R.id.vduration);
      if (vduration == null) {
        id = R.id.vduration;
        break missingId;
      }

      // id is set only when the lookup returns null, so after a break it always matches the child
      // that was missed.
      ImageView vimgDel = rootView.findViewById(R.id.vimg_del);
      if (vimgDel == null) {
        id = R.id.vimg_del;
        break missingId;
      }

      TextView vsingerName = rootView.findViewById(R.id.vsinger_name);
      if (vsingerName == null) {
        id = R.id.vsinger_name;
        break missingId;
      }

      TextView vsongName = rootView.findViewById(R.id.vsong_name);
      if (vsongName == null) {
        id = R.id.vsong_name;
        break missingId;
      }

      // Reached only after all six lookups succeeded; the root must also be a RelativeLayout or
      // the cast throws ClassCastException.
      return new ItemCurrentPlayingQueueBinding((RelativeLayout) rootView,
          listDisplayViewContainer, vbeat, vduration, vimgDel, vsingerName, vsongName);
    }
    // Converts the failed id into its package:type/name resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
