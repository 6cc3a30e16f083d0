/*
 * Inflates or wraps the dialog_box_ad layout and exposes its five required child views as final
 * fields: two buttons, a card, a title and a nested LinearLayoutCompat. Inflation goes through
 * bind, which checks each id in order and either returns a fully populated holder or throws naming
 * the first absent one. The root must be a LinearLayoutCompat.
 */
package com.dalrotix.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalrotix.lib.R;
import com.google.android.material.textview.MaterialTextView;

public final class DialogBoxAdBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * A child container found by id under the root, distinct from rootView even though both are
   * LinearLayoutCompat.
   */
  @NonNull
  public final LinearLayoutCompat adLayout;

  @NonNull
  public final AppCompatButton btnNegative;

  @NonNull
  public final AppCompatButton btnPositive;

  @NonNull
  public final CardView cvMessage;

  @NonNull
  public final MaterialTextView tvTitle;

  private DialogBoxAdBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LinearLayoutCompat adLayout, @NonNull AppCompatButton btnNegative,
      @NonNull AppCompatButton btnPositive, @NonNull CardView cvMessage,
      @NonNull MaterialTextView tvTitle) {
    this.rootView = rootView;
    this.adLayout = adLayout;
    this.btnNegative = btnNegative;
    this.btnPositive = btnPositive;
    this.cvMessage = cvMessage;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBoxAdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBoxAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the layout root is returned; attaching happens below only on request
    // and then requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_box_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBoxAdBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // The lookup order is adLayout, btnNegative, btnPositive, cvMessage, tvTitle; if both buttons
    // were missing, the error names btnNegative because it is checked first.
    missingId: {
      id = R.id.adLayout;
      LinearLayoutCompat adLayout = ViewBindings.findChildViewById(rootView, id);
      if (adLayout == null) {
        break missingId;
      }

      id = R.id.btnNegative;
      AppCompatButton btnNegative = ViewBindings.findChildViewById(rootView, id);
      if (btnNegative == null) {
        break missingId;
      }

      id = R.id.btnPositive;
      AppCompatButton btnPositive = ViewBindings.findChildViewById(rootView, id);
      if (btnPositive == null) {
        break missingId;
      }

      id = R.id.cvMessage;
      CardView cvMessage = ViewBindings.findChildViewById(rootView, id);
      if (cvMessage == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      MaterialTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded; the root cast fails with ClassCastException
      // for any other root type.
      return new DialogBoxAdBinding((LinearLayoutCompat) rootView, adLayout, btnNegative,
          btnPositive, cvMessage, tvTitle);
    }
    // The id left by the break is turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
