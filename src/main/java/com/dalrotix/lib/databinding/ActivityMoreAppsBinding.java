/*
 * Inflates or wraps the activity_more_apps layout and resolves twelve child views by id into final
 * public fields, so callers reach them without their own lookups. Both inflate overloads end in
 * bind. The one-argument form passes a null parent and no attach, and the three-argument form
 * inflates detached, adding the root to the parent only when asked. bind looks up every view in a
 * fixed order and either builds the holder in one step or throws naming the first missing id, so a
 * returned instance never holds a null view.
 */
package com.dalrotix.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalrotix.lib.R;
import com.dalrotix.lib.ui.views.TimerButtonView;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

public final class ActivityMoreAppsBinding implements ViewBinding {
  /**
   * The layout's top view, kept private and exposed only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView cvFeatured;

  @NonNull
  public final MaterialCardView cvMoreApps;

  @NonNull
  public final LinearLayout featuredLayout;

  @NonNull
  public final AppCompatImageView ivFeatured;

  @NonNull
  public final AppCompatImageView ivFeaturedBanner;

  @NonNull
  public final AppCompatImageView ivFeaturedIcon;

  @NonNull
  public final AppCompatImageView ivMoreGames;

  @NonNull
  public final RecyclerView rvMoreApps;

  @NonNull
  public final TimerButtonView timerButton;

  @NonNull
  public final MaterialTextView tvFeatured;

  @NonNull
  public final MaterialTextView tvFeaturedTitle;

  @NonNull
  public final MaterialTextView tvMoreGames;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private ActivityMoreAppsBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView cvFeatured, @NonNull MaterialCardView cvMoreApps,
      @NonNull LinearLayout featuredLayout, @NonNull AppCompatImageView ivFeatured,
      @NonNull AppCompatImageView ivFeaturedBanner, @NonNull AppCompatImageView ivFeaturedIcon,
      @NonNull AppCompatImageView ivMoreGames, @NonNull RecyclerView rvMoreApps,
      @NonNull TimerButtonView timerButton, @NonNull MaterialTextView tvFeatured,
      @NonNull MaterialTextView tvFeaturedTitle, @NonNull MaterialTextView tvMoreGames) {
    this.rootView = rootView;
    this.cvFeatured = cvFeatured;
    this.cvMoreApps = cvMoreApps;
    this.featuredLayout = featuredLayout;
    this.ivFeatured = ivFeatured;
    this.ivFeaturedBanner = ivFeaturedBanner;
    this.ivFeaturedIcon = ivFeaturedIcon;
    this.ivMoreGames = ivMoreGames;
    this.rvMoreApps = rvMoreApps;
    this.timerButton = timerButton;
    this.tvFeatured = tvFeatured;
    this.tvFeaturedTitle = tvFeaturedTitle;
    this.tvMoreGames = tvMoreGames;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form for content that is not placed into a parent; the same as inflate(inflater,
   * null, false).
   */
  @NonNull
  public static ActivityMoreAppsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMoreAppsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false even when attachToParent is true, so the returned view is the
    // layout root itself rather than the parent; a given parent still supplies layout parameters.
    View root = inflater.inflate(R.layout.activity_more_apps, parent, false);
    // Adding here needs a non-null parent; passing true with a null parent fails on the addView
    // call.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts a view inflated elsewhere, as long as it is a ConstraintLayout containing all twelve
   * ids.
   */
  @NonNull
  public static ActivityMoreAppsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // For example, if ivFeatured is absent, id still holds R.id.ivFeatured when the break runs,
    // and every lookup after it is skipped.
    missingId: {
      id = R.id.cvFeatured;
      // findChildViewById searches the descendants of rootView and returns null rather than
      // throwing when the id is absent, which is what each null check relies on.
      MaterialCardView cvFeatured = ViewBindings.findChildViewById(rootView, id);
      if (cvFeatured == null) {
        break missingId;
      }

      id = R.id.cvMoreApps;
      MaterialCardView cvMoreApps = ViewBindings.findChildViewById(rootView, id);
      if (cvMoreApps == null) {
        break missingId;
      }

      id = R.id.featuredLayout;
      LinearLayout featuredLayout = ViewBindings.findChildViewById(rootView, id);
      if (featuredLayout == null) {
        break missingId;
      }

      id = R.id.ivFeatured;
      AppCompatImageView ivFeatured = ViewBindings.findChildViewById(rootView, id);
      if (ivFeatured == null) {
        break missingId;
      }

      id = R.id.ivFeaturedBanner;
      AppCompatImageView ivFeaturedBanner = ViewBindings.findChildViewById(rootView, id);
      if (ivFeaturedBanner == null) {
        break missingId;
      }

      id = R.id.ivFeaturedIcon;
      AppCompatImageView ivFeaturedIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivFeaturedIcon == null) {
        break missingId;
      }

      id = R.id.ivMoreGames;
      AppCompatImageView ivMoreGames = ViewBindings.findChildViewById(rootView, id);
      if (ivMoreGames == null) {
        break missingId;
      }

      id = R.id.rvMoreApps;
      RecyclerView rvMoreApps = ViewBindings.findChildViewById(rootView, id);
      if (rvMoreApps == null) {
        break missingId;
      }

      id = R.id.timerButton;
      TimerButtonView timerButton = ViewBindings.findChildViewById(rootView, id);
      if (timerButton == null) {
        break missingId;
      }

      id = R.id.tvFeatured;
      MaterialTextView tvFeatured = ViewBindings.findChildViewById(rootView, id);
      if (tvFeatured == null) {
        break missingId;
      }

      id = R.id.tvFeaturedTitle;
      MaterialTextView tvFeaturedTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvFeaturedTitle == null) {
        break missingId;
      }

      id = R.id.tvMoreGames;
      MaterialTextView tvMoreGames = ViewBindings.findChildViewById(rootView, id);
      if (tvMoreGames == null) {
        break missingId;
      }

      // The cast to ConstraintLayout throws ClassCastException if the root has another type, even
      // after all children were found.
      return new ActivityMoreAppsBinding((ConstraintLayout) rootView, cvFeatured, cvMoreApps,
          featuredLayout, ivFeatured, ivFeaturedBanner, ivFeaturedIcon, ivMoreGames, rvMoreApps,
          timerButton, tvFeatured, tvFeaturedTitle, tvMoreGames);
    }
    // getResourceName turns the int id back into its package:type/name form, so the message names
    // the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
