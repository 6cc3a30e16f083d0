/*
 * Bundles the FrameLayout root of activity_portrait_for_landscape_game with six required children,
 * among them the pagerScreenshot ViewPager2. The inflate overloads build the tree and defer to
 * bind, which finds each child by id in a set order. It constructs the holder only when all are
 * present; otherwise it throws a NullPointerException naming the first missing id. bind also works
 * on a tree the caller inflated.
 */
package com.dalrotix.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.dalrotix.lib.R;
import com.dalrotix.lib.ui.views.TimerButtonView;

public final class ActivityPortraitForLandscapeGameBinding implements ViewBinding {
  /**
   * Returned by getRoot; a root that is not a FrameLayout fails the cast in bind with
   * ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView btnInstall;

  @NonNull
  public final AppCompatImageView ivAppIcon;

  @NonNull
  public final ViewPager2 pagerScreenshot;

  @NonNull
  public final TimerButtonView timerButton;

  @NonNull
  public final AppCompatTextView tvAppDescription;

  @NonNull
  public final AppCompatTextView tvAppTitle;

  /**
   * Reachable only through bind, which calls it after every lookup has returned a view.
   */
  private ActivityPortraitForLandscapeGameBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatImageView btnInstall, @NonNull AppCompatImageView ivAppIcon,
      @NonNull ViewPager2 pagerScreenshot, @NonNull TimerButtonView timerButton,
      @NonNull AppCompatTextView tvAppDescription, @NonNull AppCompatTextView tvAppTitle) {
    this.rootView = rootView;
    this.btnInstall = btnInstall;
    this.ivAppIcon = ivAppIcon;
    this.pagerScreenshot = pagerScreenshot;
    this.timerButton = timerButton;
    this.tvAppDescription = tvAppDescription;
    this.tvAppTitle = tvAppTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPortraitForLandscapeGameBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach: the root is returned detached and without container LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPortraitForLandscapeGameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can create matching LayoutParams; attach stays false
    // so the call returns the inflated root rather than parent.
    View root = inflater.inflate(R.layout.activity_portrait_for_landscape_game, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPortraitForLandscapeGameBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out of this labeled block, skipping construction; id then holds the id
    // that was not found.
    missingId: {
      id = R.id.btnInstall;
      AppCompatImageView btnInstall = ViewBindings.findChildViewById(rootView, id);
      if (btnInstall == null) {
        break missingId;
      }

      id = R.id.ivAppIcon;
      AppCompatImageView ivAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivAppIcon == null) {
        break missingId;
      }

      id = R.id.pagerScreenshot;
      ViewPager2 pagerScreenshot = ViewBindings.findChildViewById(rootView, id);
      if (pagerScreenshot == null) {
        break missingId;
      }

      id = R.id.timerButton;
      TimerButtonView timerButton = ViewBindings.findChildViewById(rootView, id);
      if (timerButton == null) {
        break missingId;
      }

      id = R.id.tvAppDescription;
      AppCompatTextView tvAppDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvAppDescription == null) {
        break missingId;
      }

      id = R.id.tvAppTitle;
      AppCompatTextView tvAppTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAppTitle == null) {
        break missingId;
      }

      return new ActivityPortraitForLandscapeGameBinding((FrameLayout) rootView, btnInstall,
          ivAppIcon, pagerScreenshot, timerButton, tvAppDescription, tvAppTitle);
    }
    // Since checks stop at the first gap, missing pagerScreenshot and timerButton together are
    // reported as pagerScreenshot only; getResourceName gives the package:type/entry text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
