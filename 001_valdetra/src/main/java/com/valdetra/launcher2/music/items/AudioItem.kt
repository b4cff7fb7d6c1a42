/*
 * Shows one audio source as a track row and starts playback when the row is tapped; subclasses
 * reuse the binding and change only what a click plays. Binding clears the cover, shows the
 * favorite flag and marks the row whose path matches the playing song. It then fills in the title,
 * artist and cover.
 */
package com.valdetra.launcher2.music.items

import android.text.TextUtils
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.MusicEntry
import com.valdetra.launcher2.R
import com.valdetra.launcher2.utils.MusicRes
import com.valdetra.media.MediaFiles
import com.valdetra.media.entities.AudioSource
import syu.recyclerview.Node
import syu.recyclerview.ViewHolder

/**
 * 单曲列表条目
 */
open class AudioItem : Node<AudioSource>() {
    override fun getViewType(): Int {
         return R.layout.music_track_layout
    }

    override fun onBindViewHolder(holder: ViewHolder) {
        // Cleared first because holders are reused, so an earlier cover would otherwise stay until
        // the MusicRes callback supplies this one.
        holder.setImageView(R.id.music_item_cover, null)
        val favorite = holder.findViewById<CheckBox>(R.id.music_item_favorite)
        val data = data
        if (favorite != null) {
            favorite.isChecked = data?.favorite ?: false
            // Not clickable, so the checkbox only reflects the stored favorite flag.
            favorite.isClickable = false
        }

        if (data != null) {
            // False when nothing is playing; songs are matched by path rather than by id.
            val selected = LauncherApplication.me.musicPresenter.playingSong?.let { it.path == data.path } ?: false
            holder.itemView.isSelected = selected
            // The playing row gets marquee truncation on its title, while other rows end with an
            // ellipsis.
            holder.setTextView(
                R.id.music_item_title,
                if (holder.itemView.isSelected) TextUtils.TruncateAt.MARQUEE else TextUtils.TruncateAt.END
            )
            holder.setTextView(R.id.music_item_title, data.displayName?:"")
            // The UNKNOWN marker is shown as a localized string resource instead of the raw value.
            if (data.artist == MediaFiles.UNKNOWN) {
                holder.setTextView(
                    R.id.music_item_artist, R.string.artist_unknown
                )
            } else {
                holder.setTextView(
                    R.id.music_item_artist,
                    data.artist!!
                )
            }
            MusicRes.require().handleMusic(data) { _, cover ->
                holder.setImageViewWithBimap(R.id.music_item_cover, cover)
            }
        }
    }

    override fun onClick(holder: RecyclerView.ViewHolder, position: Int) {
      data?.let {
          // A row without an id does nothing on tap.
          val songId = it.id ?: return
          MusicEntry.musicPresenter?.playPlayListWithId(2, songId)
      }
    }
}
