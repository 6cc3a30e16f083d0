/*
 * Binds layout_banner_icon_ad, a ConstraintLayout root holding one required RecyclerView,
 * rvBannerIconAd. inflate builds the tree and calls bind, which finds that child by id and throws
 * a NullPointerException naming it when it is absent.
 */
package com.dalrotix.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalrotix.lib.R;

public final class LayoutBannerIconAdBinding implements ViewBinding {
  /**
   * bind casts the root to ConstraintLayout; another root type throws ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvBannerIconAd;

  private LayoutBannerIconAdBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvBannerIconAd) {
    this.rootView = rootView;
    this.rvBannerIconAd = rvBannerIconAd;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBannerIconAdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBannerIconAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies LayoutParams; attach false returns the new root, and the addView below
    // needs parent non-null.
    View root = inflater.inflate(R.layout.layout_banner_icon_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBannerIconAdBinding bind(@NonNull View rootView) {
    int id;
    // With only one lookup, a break here always means rvBannerIconAd was missing.
    missingId: {
      id = R.id.rvBannerIconAd;
      RecyclerView rvBannerIconAd = ViewBindings.findChildViewById(rootView, id);
      if (rvBannerIconAd == null) {
        break missingId;
      }

      return new LayoutBannerIconAdBinding((ConstraintLayout) rootView, rvBannerIconAd);
    }
    // getResourceName turns the int id into package:type/entry text for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
