/*
 * Shows a row of app icons that scrolls without end in a RecyclerView. The adapter reports
 * Integer.MAX_VALUE items, and each bind maps its position back onto the apps list by remainder,
 * so the list repeats. Each holder loads the app's icon and sends the app's package name to the
 * shared callback on click.
 */
package com.dalrotix.lib.data.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalrotix.lib.data.model.AdModel
import com.dalrotix.lib.databinding.ItemBannerIconAdBinding
import com.dalrotix.lib.extensions.load

class BannerIconAdAdapter(private val apps: List<AdModel.AppDetail>, private val callback: (String) -> Unit) :
    RecyclerView.Adapter<BannerIconAdAdapter.ItemImageViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemImageViewHolder =
        ItemImageViewHolder(ItemBannerIconAdBinding.inflate(LayoutInflater.from(parent.context), parent, false), callback)

    override fun onBindViewHolder(holder: ItemImageViewHolder, position: Int) {
        val actualPosition = getActualPosition(holder.adapterPosition)
        holder.bind(apps[actualPosition])
    }

    // Wraps the endless item position around the real list
    private fun getActualPosition(currentPosition: Int): Int {
        // For example, with 3 apps, position 7 gives 7 % 3 = 1, which is the second app.
        return currentPosition % apps.size
    }

    override fun getItemCount(): Int {
        // A huge count lets the user keep scrolling while getActualPosition recycles the real
        // entries.
        return Integer.MAX_VALUE
    }

    inner class ItemImageViewHolder(private val binding: ItemBannerIconAdBinding, private val callback: (String) -> Unit) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: AdModel.AppDetail) {
            binding.ivIcon.also {
                // A null icon URL becomes an empty string, which load() ignores without starting a
                // request.
                it.load(item.appIconUrl ?: "")
                it.setOnClickListener {
                    // A null package name reaches the callback as an empty string.
                    callback(item.packageName ?: "")
                }
            }
        }
    }
}
