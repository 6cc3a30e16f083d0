/*
 * Shows one image per page in a ViewPager2 by loading each string of images into the item's
 * screenshot view, and can turn pages on a timer. Auto-scroll uses a main-thread Handler and a
 * Runnable that reposts itself. The pager is found when the adapter is attached to ViewPager2's
 * inner RecyclerView; until then the Runnable only reposts.
 */
package com.dalrotix.lib.adapters

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.dalrotix.lib.databinding.ItemRecyclerviewImageBinding
import com.dalrotix.lib.extensions.load

/**
 * Pages of screenshots for a ViewPager2, with optional auto-scroll that wraps round to the first.
 */
class ViewPagerImageAdapter(private val images: List<String>) :
    RecyclerView.Adapter<ViewPagerImageAdapter.ImageViewHolder>() {

    class ImageViewHolder(val binding: ItemRecyclerviewImageBinding) :
        RecyclerView.ViewHolder(binding.root)

    private val handler = Handler(Looper.getMainLooper())
    private var viewPager: ViewPager2? = null
    private var intervalMillis = 0L
    private val scrollRunnable = object : Runnable {
        override fun run() {
            viewPager?.let { pager ->
                if (itemCount > 0) pager.currentItem = (pager.currentItem + 1) % itemCount
            }
            // Reposts itself every time, so scrolling continues until stopAutoScroll removes it.
            handler.postDelayed(this, intervalMillis)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder =
        ImageViewHolder(
            ItemRecyclerviewImageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        holder.binding.ivScreenshot.load(images[position])
    }

    override fun getItemCount(): Int = images.size

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // ViewPager2 holds its pages in an inner RecyclerView.
        viewPager = recyclerView.parent as? ViewPager2
    }

    /** Moves to the next page every seconds seconds. */
    fun startAutoScroll(seconds: Int) {
        // Removing any pending run first keeps repeated calls from stacking two timers.
        stopAutoScroll()
        intervalMillis = seconds * 1000L
        handler.postDelayed(scrollRunnable, intervalMillis)
    }

    fun stopAutoScroll() {
        handler.removeCallbacks(scrollRunnable)
    }
}
