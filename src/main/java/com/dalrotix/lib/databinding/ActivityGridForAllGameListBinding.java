/*
 * Holds direct references to the views of the grid game-list layout. inflate loads the layout and
 * passes its root to bind, which looks up the RecyclerView, timer button and title by id. bind
 * succeeds only when all three are found; otherwise it throws, naming the first missing id.
 */
package com.dalrotix.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalrotix.lib.R;
import com.dalrotix.lib.ui.views.TimerButtonView;
import com.google.android.material.textview.MaterialTextView;

public final class ActivityGridForAllGameListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvMixView;

  @NonNull
  public final TimerButtonView timerButton;

  @NonNull
  public final MaterialTextView tvTitle;

  private ActivityGridForAllGameListBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvMixView, @NonNull TimerButtonView timerButton,
      @NonNull MaterialTextView tvTitle) {
    this.rootView = rootView;
    this.rvMixView = rvMixView;
    this.timerButton = timerButton;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGridForAllGameListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGridForAllGameListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false and added afterwards, so the root returned and bound is the
    // layout's own view. attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_grid_for_all_game_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGridForAllGameListBinding bind(@NonNull View rootView) {
    int id;
    // Any break leaves this block early with id still set to the view that was not found, skipping
    // the constructor.
    missingId: {
      id = R.id.rvMixView;
      RecyclerView rvMixView = ViewBindings.findChildViewById(rootView, id);
      if (rvMixView == null) {
        break missingId;
      }

      id = R.id.timerButton;
      TimerButtonView timerButton = ViewBindings.findChildViewById(rootView, id);
      if (timerButton == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      MaterialTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout.
      return new ActivityGridForAllGameListBinding((LinearLayout) rootView, rvMixView, timerButton,
          tvTitle);
    }
    // getResourceName turns the id into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
