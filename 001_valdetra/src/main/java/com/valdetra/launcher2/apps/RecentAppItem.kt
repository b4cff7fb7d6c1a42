/*
 * Binds one AppMetaData to a recent_app_item row that shows its icon and runs its launch callback
 * on click.
 */
package com.valdetra.launcher2.apps

import androidx.recyclerview.widget.RecyclerView
import com.valdetra.launcher2.R
import syu.recyclerview.Node
import syu.recyclerview.ViewHolder

class RecentAppItem : Node<AppMetaData>() {

    override fun getViewType():Int = R.layout.recent_app_item

    override fun onBindViewHolder(holder: ViewHolder) {
        // Clears the icon first so that a recycled holder with null data does not keep the
        // previous item's icon.
        holder.setImageView(R.id.app_icon,null)
        data?.let {
            holder.setImageView(R.id.app_icon,it.mIcon)
        }
    }

    override fun onClick(holder: RecyclerView.ViewHolder,position: Int){
        // Launches with the row view's context; nothing happens when data or its callback is null.
        data?.mLaunchCallback?.accept(holder.itemView.context)
    }

}
