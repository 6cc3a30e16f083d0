/*
 * Wraps the item_banner_icon_ad layout, whose root view is itself the only bound view: an
 * AppCompatImageView exposed both by getRoot and as ivIcon. inflate creates the view, and bind
 * casts it with no child lookups.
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

public final class ItemBannerIconAdBinding implements ViewBinding {
  @NonNull
  private final AppCompatImageView rootView;

  /**
   * Same object as rootView.
   */
  @NonNull
  public final AppCompatImageView ivIcon;

  private ItemBannerIconAdBinding(@NonNull AppCompatImageView rootView,
      @NonNull AppCompatImageView ivIcon) {
    this.rootView = rootView;
    this.ivIcon = ivIcon;
  }

  @Override
  @NonNull
  public AppCompatImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBannerIconAdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBannerIconAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach stays false so the image view itself is returned; with attachToParent true, parent
    // must be non-null.
    View root = inflater.inflate(R.layout.item_banner_icon_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBannerIconAdBinding bind(@NonNull View rootView) {
    // A cast of null succeeds in Java, so without this check a null root would end up in both
    // fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the given view is not an AppCompatImageView.
    AppCompatImageView ivIcon = (AppCompatImageView) rootView;

    return new ItemBannerIconAdBinding((AppCompatImageView) rootView, ivIcon);
  }
}
