/*
 * Keeps typed references to the views of the activity_native_ad layout, whose root is itself a
 * NativeAdView. inflate creates the tree and hands it to bind. bind resolves four children by id
 * and reuses the root as nativeAdView. If an id is absent, it throws a NullPointerException naming
 * the first absent id instead of returning a partly filled holder.
 */
package com.dalrotix.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalrotix.lib.R;
import com.dalrotix.lib.ui.views.TimerButtonView;
import com.google.android.gms.ads.nativead.NativeAdView;

public final class ActivityNativeAdBinding implements ViewBinding {
  @NonNull
  private final NativeAdView rootView;

  @NonNull
  public final Button btnCta;

  @NonNull
  public final ImageView ivIcon;

  /**
   * Refers to the same object as rootView; bind fills both from the one root view.
   */
  @NonNull
  public final NativeAdView nativeAdView;

  @NonNull
  public final TimerButtonView timerButton;

  @NonNull
  public final TextView tvBody;

  @NonNull
  public final TextView tvHeadline;

  private ActivityNativeAdBinding(@NonNull NativeAdView rootView, @NonNull Button btnCta,
      @NonNull ImageView ivIcon, @NonNull NativeAdView nativeAdView,
      @NonNull TimerButtonView timerButton, @NonNull TextView tvBody,
      @NonNull TextView tvHeadline) {
    this.rootView = rootView;
    this.btnCta = btnCta;
    this.ivIcon = ivIcon;
    this.nativeAdView = nativeAdView;
    this.timerButton = timerButton;
    this.tvBody = tvBody;
    this.tvHeadline = tvHeadline;
  }

  @Override
  @NonNull
  public NativeAdView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNativeAdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNativeAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies LayoutParams here; the root is attached by hand below when asked, and
    // parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_native_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNativeAdBinding bind(@NonNull View rootView) {
    int id;
    // A break out of this labeled block skips construction and reaches the error path with id set
    // to the lookup that failed.
    missingId: {
      id = R.id.btnCta;
      Button btnCta = ViewBindings.findChildViewById(rootView, id);
      if (btnCta == null) {
        break missingId;
      }

      id = R.id.ivIcon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      // The root needs no lookup; if it is not a NativeAdView, this cast throws ClassCastException
      // before timerButton, tvBody and tvHeadline are checked.
      NativeAdView nativeAdView = (NativeAdView) rootView;

      id = R.id.timerButton;
      TimerButtonView timerButton = ViewBindings.findChildViewById(rootView, id);
      if (timerButton == null) {
        break missingId;
      }

      id = R.id.tvBody;
      TextView tvBody = ViewBindings.findChildViewById(rootView, id);
      if (tvBody == null) {
        break missingId;
      }

      id = R.id.tvHeadline;
      TextView tvHeadline = ViewBindings.findChildViewById(rootView, id);
      if (tvHeadline == null) {
        break missingId;
      }

      return new ActivityNativeAdBinding((NativeAdView) rootView, btnCta, ivIcon, nativeAdView,
          timerButton, tvBody, tvHeadline);
    }
    // For example, if btnCta and ivIcon exist but timerButton does not, id holds R.id.timerButton
    // and its resource name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
