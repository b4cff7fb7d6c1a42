/*
 * Favorite row whose tap plays the favorites entry at the clicked position, rather than this
 * node's own data.
 */
package com.valdetra.launcher2.music.items

import androidx.recyclerview.widget.RecyclerView
import com.valdetra.launcher2.MusicEntry

/**
 * 收藏列表条目
 */
class FavoriteItem : AudioItem() {

    override fun onClick(holder: RecyclerView.ViewHolder, position: Int) {
        MusicEntry.favorites?.get(position)?.let {
            MusicEntry.musicPresenter?.playPlayListWithId(3, it.id!!)
        }
    }
}
