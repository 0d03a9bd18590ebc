/*
 * Binds a layout whose root is itself the RecyclerView. No children are searched, so bind only
 * checks for null and casts, and the root and the recycler field are the same object.
 */
package com.zentalia.wiimu.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.zentalia.wiimu.common.LayoutIds;

public final class CommonIncludeRecyclerBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView recycler;

  private CommonIncludeRecyclerBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView recycler) {
    this.rootView = rootView;
    this.recycler = recycler;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonIncludeRecyclerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonIncludeRecyclerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout parameters. The root is added to it afterwards when
    // attachToParent is true, and that path needs parent to be non-null.
    View root = inflater.inflate(LayoutIds.commonIncludeRecycler, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonIncludeRecyclerBinding bind(@NonNull View rootView) {
    // Rejects a null root at once with a NullPointerException whose message is "rootView", before
    // the cast is attempted.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException when the root is not a RecyclerView. There is nothing
    // else to look up, so no missing-id path exists.
    RecyclerView recycler = (RecyclerView) rootView;

    return new CommonIncludeRecyclerBinding((RecyclerView) rootView, recycler);
  }
}
