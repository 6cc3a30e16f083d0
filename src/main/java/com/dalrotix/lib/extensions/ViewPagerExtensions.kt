/*
 * Turns a ViewPager2 into a carousel. Each side is padded by 15% of the screen width, and clipping
 * is switched off on the pager and on its inner RecyclerView, so neighbouring pages show inside
 * the padding. A composite transformer puts an 8 dp gap between pages and, per flag, shrinks or
 * fades each page by its distance from the centre.
 */
package com.dalrotix.lib.extensions

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

object ViewPagerExtensions {

    /**
     * Shows the neighbouring pages at the pager's sides. enableZoom scales the side pages down,
     * enableFade fades them.
     */
    fun ViewPager2.addCarouselEffect(enableZoom: Boolean, enableFade: Boolean) {
        val sidePadding = (resources.displayMetrics.widthPixels * 0.15f).toInt()
        clipToPadding = false
        clipChildren = false
        offscreenPageLimit = 1
        setPadding(sidePadding, 0, sidePadding, 0)
        (getChildAt(0) as? RecyclerView)?.apply {
            clipToPadding = false
            clipChildren = false
        }
        val transformer = CompositePageTransformer()
        transformer.addTransformer(MarginPageTransformer((8 * resources.displayMetrics.density).toInt()))
        transformer.addTransformer { page, position ->
            val distance = abs(position).coerceAtMost(1f)
            if (enableZoom) {
                // The distance is capped at 1. A page at position 0.5 gets scale 1 - 0.15 * 0.5 =
                // 0.925, and pages one or more positions away stop at 0.85 scale and 0.5 alpha.
                val scale = 1f - 0.15f * distance
                page.scaleX = scale
                page.scaleY = scale
            }
            if (enableFade) page.alpha = 1f - 0.5f * distance
        }
        setPageTransformer(transformer)
    }
}
