/*
 * Extension helpers for image loading, JSON output and checking an activity's state. load() shows
 * a spinning placeholder while Glide fetches the image. formatJson() and toJsonList() use Gson to
 * produce JSON text.
 */
package com.dalrotix.lib.extensions

import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalrotix.lib.data.model.AdModel
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.stream.JsonWriter
import java.io.StringWriter

fun ImageView.load(url: String) {
    // An empty URL returns at once, so the view keeps its current image and gets no placeholder.
    if (url.isEmpty()) return
    val circularProgressDrawable = CircularProgressDrawable(context).apply {
        strokeWidth = 5f
        centerRadius = 30f
        // The placeholder must be started, or it would show as a still ring.
        start()
    }
    val requestOptions = RequestOptions().placeholder(circularProgressDrawable).fitCenter()
    Glide.with(this)
        .load(url)
        .apply(requestOptions)
        .into(this)
}

/** Pretty-prints this JSON object or array with indent spaces per level. */
fun String.formatJson(indent: Int): String {
    // The text is parsed and then written out again with indentation. For example, indent 2 puts
    // two spaces before each level. Input that is not valid JSON makes parseString throw.
    val stringWriter = StringWriter()
    val jsonWriter = JsonWriter(stringWriter).apply { setIndent(" ".repeat(indent)) }
    Gson().toJson(JsonParser.parseString(this), jsonWriter)
    return stringWriter.toString()
}

/** The activity, or null once it is finishing or destroyed. */
val FragmentActivity.safe: FragmentActivity?
    get() = takeIf { !it.isFinishing && !it.isDestroyed }

/**
 * A new Gson is built on each call.
 */
fun List<AdModel.AppDetail>.toJsonList(): String = Gson().toJson(this)
