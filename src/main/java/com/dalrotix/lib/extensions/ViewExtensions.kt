/*
 * View helpers for visibility, inflation, touch handling and tinting.
 */
package com.dalrotix.lib.extensions

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.LayoutRes
import androidx.core.graphics.drawable.DrawableCompat
import androidx.transition.TransitionManager
import com.dalrotix.lib.BaseApplication

fun View.visible(animate: Boolean = false) {
    // With animate set, the parent animates the change. This requires the parent to be a
    // ViewGroup, or the cast throws.
    if (animate) TransitionManager.beginDelayedTransition(parent as ViewGroup)
    visibility = View.VISIBLE
}

fun View.invisible(animate: Boolean = false) {
    if (animate) TransitionManager.beginDelayedTransition(parent as ViewGroup)
    visibility = View.INVISIBLE
}

fun View.gone(animate: Boolean = false) {
    if (animate) TransitionManager.beginDelayedTransition(parent as ViewGroup)
    visibility = View.GONE
}

fun ViewGroup.inflate(@LayoutRes layoutRes: Int): View {
    // The view is not attached (attachToRoot is false), but it gets layout params from this group,
    // so the caller must add it.
    return LayoutInflater.from(context).inflate(layoutRes, this, false)
}

fun View.touchListener(callback: () -> Unit){
    this.setOnTouchListener { _, event ->
        if (event.action == MotionEvent.ACTION_DOWN) {
            // The callback runs only on ACTION_DOWN, not on move or up.
            callback()
        }
        // Returning true consumes every touch event, so click listeners on this view never fire.
        true
    }
}

fun ImageView.applyTint() {
    (context.applicationContext as? BaseApplication)?.primaryColor?.let {
        DrawableCompat.setTint(this.drawable, it)
        // Setting the drawable again makes the view redraw with the tint.
        this.setImageDrawable(this.drawable)
    }
}
