/*
 * Binds one AppMetaData entry to the app_item layout, using that layout id as its view type. A tap
 * calls the entry's launch callback with the item view's context.
 */
package com.valdetra.launcher2.apps

import androidx.recyclerview.widget.RecyclerView

import com.valdetra.launcher2.R

import syu.recyclerview.Node
import syu.recyclerview.ViewHolder

class AppItem : Node<AppMetaData>() {

    override fun getViewType(): Int {
        return R.layout.app_item
    }

    override fun onBindViewHolder(holder: ViewHolder) {
        // The icon and name are cleared before binding, so a recycled view whose node has no data
        // shows blanks instead of the previous app.
        holder.setImageView(R.id.app_icon, null)
        holder.setTextView(R.id.app_name, "")
        data?.let {
            holder.setTextView(R.id.app_name, it.mDisplayName)
            holder.setImageView(R.id.app_icon, it.mIcon)
        }

    }

    override fun onClick(holder: RecyclerView.ViewHolder, position: Int) {
        data?.mLaunchCallback?.accept(holder.itemView.context)
    }

    override fun onLongClick(holder: RecyclerView.ViewHolder, position: Int): Boolean {
        return super.onLongClick(holder, position)
    }
}
