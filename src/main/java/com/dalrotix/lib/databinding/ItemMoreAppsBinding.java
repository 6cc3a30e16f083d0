/*
 * Binds one more-apps list item, rooted at a LinearLayoutCompat, into seven view fields: an
 * install image, an icon, the icon's card, a ribbon view, title and description texts, and
 * llIconContent. Six of them are found by id under the root, while llIconContent is the root
 * itself. Both inflate overloads end in bind, so a missing child id always surfaces as a
 * NullPointerException carrying that id's resource name.
 */
package com.dalrotix.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalrotix.lib.R;
import com.google.android.material.card.MaterialCardView;
import com.skydoves.androidribbon.ShimmerRibbonView;

public final class ItemMoreAppsBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatImageView btnInstall;

  @NonNull
  public final AppCompatImageView ivAppIcon;

  /**
   * Same object as rootView, not a separate child view.
   */
  @NonNull
  public final LinearLayoutCompat llIconContent;

  @NonNull
  public final MaterialCardView mcvIcon;

  @NonNull
  public final ShimmerRibbonView ribbonRecommended;

  @NonNull
  public final AppCompatTextView tvAppDescription;

  @NonNull
  public final AppCompatTextView tvAppTitle;

  private ItemMoreAppsBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatImageView btnInstall, @NonNull AppCompatImageView ivAppIcon,
      @NonNull LinearLayoutCompat llIconContent, @NonNull MaterialCardView mcvIcon,
      @NonNull ShimmerRibbonView ribbonRecommended, @NonNull AppCompatTextView tvAppDescription,
      @NonNull AppCompatTextView tvAppTitle) {
    this.rootView = rootView;
    this.btnInstall = btnInstall;
    this.ivAppIcon = ivAppIcon;
    this.llIconContent = llIconContent;
    this.mcvIcon = mcvIcon;
    this.ribbonRecommended = ribbonRecommended;
    this.tvAppDescription = tvAppDescription;
    this.tvAppTitle = tvAppTitle;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMoreAppsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMoreAppsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so the item root is returned; a given parent only supplies layout
    // parameters.
    View root = inflater.inflate(R.layout.item_more_apps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMoreAppsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // For an item lacking tvAppTitle, the first five lookups pass and the break leaves id equal to
    // R.id.tvAppTitle.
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

      // Takes the root directly, with no lookup and no change to id, so this step cannot raise the
      // missing-view error; a root that is not a LinearLayoutCompat throws ClassCastException
      // here, before mcv_icon is checked.
      LinearLayoutCompat llIconContent = (LinearLayoutCompat) rootView;

      // The resource name differs from the field name: the layout id is mcv_icon while the field
      // is mcvIcon.
      id = R.id.mcv_icon;
      MaterialCardView mcvIcon = ViewBindings.findChildViewById(rootView, id);
      if (mcvIcon == null) {
        break missingId;
      }

      id = R.id.ribbonRecommended;
      ShimmerRibbonView ribbonRecommended = ViewBindings.findChildViewById(rootView, id);
      if (ribbonRecommended == null) {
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

      // rootView is cast again here; it is the same object already stored as llIconContent.
      return new ItemMoreAppsBinding((LinearLayoutCompat) rootView, btnInstall, ivAppIcon,
          llIconContent, mcvIcon, ribbonRecommended, tvAppDescription, tvAppTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
