/*
 * Binds the layout_box_ad layout, whose root is a CardView, by finding an icon image, an icon
 * card, and title and description texts under it by id. Both inflate overloads end in bind, which
 * checks the four ids in order and either returns a holder with every field set or throws naming
 * the first missing id.
 */
package com.dalrotix.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalrotix.lib.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class LayoutBoxAdBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ShapeableImageView ivAppIcon;

  /**
   * A child card found by the id mcv_icon, separate from the CardView that is the root.
   */
  @NonNull
  public final CardView mcvIcon;

  @NonNull
  public final AppCompatTextView tvAppDescription;

  @NonNull
  public final AppCompatTextView tvAppTitle;

  private LayoutBoxAdBinding(@NonNull CardView rootView, @NonNull ShapeableImageView ivAppIcon,
      @NonNull CardView mcvIcon, @NonNull AppCompatTextView tvAppDescription,
      @NonNull AppCompatTextView tvAppTitle) {
    this.rootView = rootView;
    this.ivAppIcon = ivAppIcon;
    this.mcvIcon = mcvIcon;
    this.tvAppDescription = tvAppDescription;
    this.tvAppTitle = tvAppTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBoxAdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBoxAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only supplies layout parameters; adding to it happens below, and only if
    // attachToParent is true.
    View root = inflater.inflate(R.layout.layout_box_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBoxAdBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      id = R.id.ivAppIcon;
      ShapeableImageView ivAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivAppIcon == null) {
        break missingId;
      }

      // Uses the same mcv_icon id as the list item layout, but here the view is typed as CardView
      // rather than MaterialCardView.
      id = R.id.mcv_icon;
      CardView mcvIcon = ViewBindings.findChildViewById(rootView, id);
      if (mcvIcon == null) {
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

      // The root cast requires a CardView; any other root type throws ClassCastException even when
      // all four children exist.
      return new LayoutBoxAdBinding((CardView) rootView, ivAppIcon, mcvIcon, tvAppDescription,
          tvAppTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
