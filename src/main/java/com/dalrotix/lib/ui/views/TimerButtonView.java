/*
 * Runs the countdown on a main-looper Handler that posts tick once a second; each tick lowers
 * remaining and redraws until it reaches 0. setDuration cancels any pending tick and starts a new
 * chain, and detaching from the window cancels pending ticks. onDraw fills a circle, then draws
 * the seconds left or, once closing is enabled, two crossed lines.
 */
package com.dalrotix.lib.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.dalrotix.lib.R;

/**
 * A round close button that counts down its duration in whole seconds, showing the seconds left,
 * then an X. The close listener runs on a tap only once the countdown has reached 0.
 */
public class TimerButtonView extends View {

  public interface OnCloseClickListener {
    void onCloseClick();
  }

  private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Reposts itself only while remaining is above 0. From setDuration(3), three ticks a second
   * apart show 2, 1, then 0, and the last tick posts nothing.
   */
  private final Runnable tick = new Runnable() {
    @Override
    public void run() {
      remaining--;
      invalidate();
      if (remaining > 0) handler.postDelayed(this, 1000);
    }
  };
  private int duration;
  private int remaining;
  @Nullable private OnCloseClickListener closeListener;

  public TimerButtonView(@NonNull Context context) {
    this(context, null);
  }

  public TimerButtonView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    circlePaint.setColor(ContextCompat.getColor(context, R.color.timer_circle));
    textPaint.setColor(Color.WHITE);
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setStrokeCap(Paint.Cap.ROUND);
    // Taps during the countdown, or with no listener set, do nothing.
    setOnClickListener(v -> {
      if (isCloseEnabled() && closeListener != null) closeListener.onCloseClick();
    });
  }

  public int getDuration() {
    return duration;
  }

  /** Starts (or restarts) the countdown from the given number of seconds. */
  public void setDuration(int seconds) {
    duration = seconds;
    // Negative seconds clamp to 0, which enables closing at once, while duration keeps the raw
    // value.
    remaining = Math.max(seconds, 0);
    // Removing the pending tick first stops a second chain from running alongside, which would
    // decrement twice per second.
    handler.removeCallbacks(tick);
    if (remaining > 0) handler.postDelayed(tick, 1000);
    invalidate();
  }

  public boolean isCloseEnabled() {
    return remaining <= 0;
  }

  public void setCircleColor(int color) {
    circlePaint.setColor(color);
    invalidate();
  }

  public void setOnCloseClickListener(@Nullable OnCloseClickListener listener) {
    closeListener = listener;
  }

  @Override
  protected void onDetachedFromWindow() {
    // Pending ticks are dropped on detach. Nothing restarts them on reattach, so the countdown
    // stays frozen until setDuration is called again.
    handler.removeCallbacks(tick);
    super.onDetachedFromWindow();
  }

  @Override
  protected void onDraw(@NonNull Canvas canvas) {
    super.onDraw(canvas);
    // The radius is half the smaller side, so the circle fits inside a non-square view.
    float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
    canvas.drawCircle(cx, cy, r, circlePaint);
    if (isCloseEnabled()) {
      float d = r * 0.4f;
      textPaint.setStrokeWidth(r * 0.15f);
      canvas.drawLine(cx - d, cy - d, cx + d, cy + d, textPaint);
      canvas.drawLine(cx - d, cy + d, cx + d, cy - d, textPaint);
    } else {
      textPaint.setTextSize(r);
      // Ascent is negative, so subtracting half of (descent + ascent) moves the baseline down
      // until the digits sit centred on cy.
      float y = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
      canvas.drawText(String.valueOf(remaining), cx, y, textPaint);
    }
  }
}
