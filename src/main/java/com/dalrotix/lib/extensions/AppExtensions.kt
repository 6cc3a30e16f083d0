package com.dalrotix.lib.extensions

import android.widget.ImageView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

fun ImageView.load(url: String) {
    // An empty URL starts no request and leaves the current image in place.
    if (url.isEmpty()) return
    // This spinner is shown as the placeholder until Glide delivers the image.
    val circularProgressDrawable = CircularProgressDrawable(context).apply {
        strokeWidth = 5f
        centerRadius = 30f
        start()
    }
    val requestOptions = RequestOptions().placeholder(circularProgressDrawable).fitCenter()
    Glide.with(this)
        .load(url)
        .apply(requestOptions)
        .into(this)
}
