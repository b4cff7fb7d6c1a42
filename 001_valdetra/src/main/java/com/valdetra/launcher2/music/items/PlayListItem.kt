/*
 * Playlist row whose tap passes this node's id to playPlayListWithId, doing nothing when the id is
 * null.
 */
package com.valdetra.launcher2.music.items

import androidx.recyclerview.widget.RecyclerView
import com.valdetra.launcher2.MusicEntry

/**
 * 播放列表条目
 */
open class PlayListItem : AudioItem() {

    override fun onClick(holder: RecyclerView.ViewHolder, position: Int) {

        data?.let {
            val playListId = it.id ?: return
            MusicEntry.musicPresenter?.playPlayListWithId(
                1,
                playListId
            )
        }

    }

}
