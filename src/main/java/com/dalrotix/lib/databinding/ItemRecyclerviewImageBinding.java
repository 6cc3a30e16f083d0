/*
 * Wraps item_recyclerview_image, a layout whose single AppCompatImageView serves as both root and
 * ivScreenshot. bind performs no lookups; it rejects null and casts the given view.
 */
package com.dalrotix.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.dalrotix.lib.R;

public final class ItemRecyclerviewImageBinding implements ViewBinding {
  @NonNull
  private final AppCompatImageView rootView;

  /**
   * Refers to the same view as rootView and getRoot.
   */
  @NonNull
  public final AppCompatImageView ivScreenshot;

  private ItemRecyclerviewImageBinding(@NonNull AppCompatImageView rootView,
      @NonNull AppCompatImageView ivScreenshot) {
    this.rootView = rootView;
    this.ivScreenshot = ivScreenshot;
  }

  @Override
  @NonNull
  public AppCompatImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecyclerviewImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecyclerviewImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets it supply LayoutParams; attaching, if requested, happens below and needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.item_recyclerview_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecyclerviewImageBinding bind(@NonNull View rootView) {
    // Casting null would succeed silently, so this check keeps a null from reaching both fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException when the root is not an AppCompatImageView.
    AppCompatImageView ivScreenshot = (AppCompatImageView) rootView;

    return new ItemRecyclerviewImageBinding((AppCompatImageView) rootView, ivScreenshot);
  }
}
