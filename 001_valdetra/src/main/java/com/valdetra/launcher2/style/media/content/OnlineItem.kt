/*
 * Binds one online radio source to a list row and works the same way as the music row. On bind the
 * row is reset and tagged with this item, and the item registers with the online presenter.
 * onChanged highlights the row while the playing source has the same path as this source. The
 * title and details arrive later from a lookup keyed by the source path, and a click plays the
 * list entry with the source's id through the same presenter.
 */
package com.valdetra.launcher2.style.media.content

import android.graphics.Bitmap
import androidx.recyclerview.widget.RecyclerView
import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.R
import com.valdetra.launcher2.utils.RadioRes
import com.valdetra.media.entities.MediaSource
import com.valdetra.media.entities.RadioSource
import com.valdetra.media.service.MediaPresenter
import syu.recyclerview.Node
import syu.recyclerview.ViewHolder

class OnlineItem : Node<RadioSource>(), MediaPresenter.OnPlayStateChangedListener {

    private var viewHolder: ViewHolder? = null
    private val mPresenter: MediaPresenter
        get() = LauncherApplication.me.onlinePresenter

    override fun getViewType(): Int = R.layout.style_online_item_layout

    override fun onClick(holder: RecyclerView.ViewHolder, position: Int) {
        data?.let { source -> mPresenter.playPlayListWithId(8, source.id!!) }
    }

    /**
     * Two OnlineItems are equal when their data are equal, so rebuilt items that hold the same
     * source count as the same item. Any other object is left to the superclass check.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is OnlineItem) {
            data == other.data
        } else super.equals(other)
    }

    /**
     * A null source, meaning nothing is playing, leaves the row unselected.
     */
    override fun onChanged(isPlaying: Boolean, source: MediaSource?) {
        // Once the holder shows another item, or none, this item stops listening instead.
        viewHolder?.itemView?.takeIf { it.getTag(R.id.music_item_title) === this }
            ?.run { isSelected = source != null && source.path == data?.path }
            ?: mPresenter.unregisterOnPlayStateChangedListener(this)
    }

    override fun onBindViewHolder(holder: ViewHolder) {
        val index = holder.layoutPosition + 1
        holder.setTextView(R.id.music_item_index, String.format("%02d", index))
        holder.setImageView(R.id.music_item_cover, null)
        holder.itemView.isSelected = false
        mPresenter.unregisterOnPlayStateChangedListener(this)
        viewHolder = holder
        holder.itemView.setTag(R.id.music_item_title, this)
        data?.let { source ->
            mPresenter.registerOnPlayStateChangedListener(this)
            // Until the lookup answers, the row shows only its index. If info is null, the title
            // falls back to the default string resource.
            RadioRes.require().handleOnline(source.path) { info: RadioSource?, bmp: Bitmap ->
                holder.setTextView(R.id.music_item_title,
                        info?.title ?: holder.itemView.resources.getString(R.string.mode_online_title))
                // Each missing part becomes an empty string. With null info the line is therefore
                // just two spaces.
                holder.setTextView(R.id.music_item_artist, "${info?.country ?: ""} ${info?.local ?: ""} ${info?.type ?: ""}")
                holder.setImageViewWithBimap(R.id.music_item_cover, bmp)
            }
        }
    }
}
