/*
 * Binds one audio track to a list row and keeps the row's highlight in step with playback. On bind
 * the row is reset and tagged with this item, and the item registers as a play-state listener on
 * the music presenter. From then on, onChanged selects the row while the playing source has the
 * same path as this track. A click asks a presenter to play the list entry with the track's id.
 */
package com.valdetra.launcher2.style.media.content

import android.graphics.Bitmap
import android.text.TextUtils
import androidx.recyclerview.widget.RecyclerView
import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.MusicEntry
import com.valdetra.launcher2.R
import com.valdetra.launcher2.utils.MusicRes
import com.valdetra.media.MediaFiles
import com.valdetra.media.entities.AudioSource
import com.valdetra.media.entities.MediaSource
import com.valdetra.media.service.MediaPresenter
import syu.recyclerview.Node
import syu.recyclerview.ViewHolder

class MusicItem : Node<AudioSource>(), MediaPresenter.OnPlayStateChangedListener {

    /**
     * The holder from the last bind. onChanged compares this holder's row tag with this item to
     * see whether the row has been reused for another item.
     */
    private var viewHolder: ViewHolder? = null
    /**
     * Read from the application object on every access rather than stored.
     */
    private val mPresenter: MediaPresenter
        get() = LauncherApplication.me.musicPresenter

    override fun getViewType(): Int = R.layout.style_media_item_layout

    override fun onClick(holder: RecyclerView.ViewHolder, position: Int) {
        data?.let { source -> MusicEntry.musicPresenter?.playPlayListWithId(2, source.id!!) }
    }

    override fun onChanged(isPlaying: Boolean, source: MediaSource?) {
        // Match is by path. A null source (nothing playing) always clears the highlight. Once the
        // holder shows another item, or none, this item stops listening instead.
        viewHolder?.itemView?.takeIf { it.getTag(R.id.music_item_title) === this }
            ?.run { isSelected = source != null && source.path == data?.path }
            ?: mPresenter.unregisterOnPlayStateChangedListener(this)
    }

    override fun onBindViewHolder(holder: ViewHolder) {
        // The shown index is one-based and zero-padded: layoutPosition 0 shows "01" and 11 shows
        // "12". From position 99 on it grows to three digits.
        val index = holder.layoutPosition + 1
        holder.setTextView(R.id.music_item_index, String.format("%02d", index))
        // The cover and highlight are cleared first, so a reused row shows nothing from its
        // previous item while the new cover is loading.
        holder.setImageView(R.id.music_item_cover, null)
        holder.itemView.isSelected = false
        // Removing this listener before registering it again means rebinding the same item leaves
        // only one registration.
        mPresenter.unregisterOnPlayStateChangedListener(this)
        viewHolder = holder
        // The tag records which item owns the row, and the listener checks it by identity.
        holder.itemView.setTag(R.id.music_item_title, this)
        data?.let { source ->
            mPresenter.registerOnPlayStateChangedListener(this)

            holder.setTextView(R.id.music_item_title, TextUtils.TruncateAt.END)
            holder.setTextView(R.id.music_item_title, source.displayName ?: "")

            // When the artist equals the UNKNOWN marker, the localized placeholder text is shown
            // instead.
            if (source.artist == MediaFiles.UNKNOWN) {
                holder.setTextView(R.id.music_item_artist, R.string.artist_unknown)
            } else {
                holder.setTextView(R.id.music_item_artist, source.artist!!)
            }

            // The cover is delivered through a callback, which writes the bitmap into the holder
            // captured at bind time.
            MusicRes.require().handleMusic(source) { _: Boolean, bmp: Bitmap ->
                holder.setImageViewWithBimap(R.id.music_item_cover, bmp)
            }
        }
    }
}
