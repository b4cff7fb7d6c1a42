/*
 * Binds one tuner channel to a list row and highlights the row while the radio model's current
 * channel and frequency both match the station. On bind the row is reset and tagged with this
 * item. The two observers on the model's channel and frequency live data are removed and then
 * added again with observeForever. After that the row shows the frequency text and asks for a
 * station name and logo for the current city. Each observer checks the row tag and removes itself
 * once the row belongs to another item.
 */
package com.valdetra.launcher2.style.media.content

import android.graphics.Bitmap
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.R
import com.valdetra.launcher2.utils.RadioRes
import com.valdetra.manger.AutoManager
import com.valdetra.manger.module.radio.RadioModel
import com.valdetra.manger.module.radio.RadioUtils
import com.valdetra.radio.entities.RadioStation
import com.valdetra.radio.entities.Station
import syu.recyclerview.Node
import syu.recyclerview.ViewHolder

class RadioItem : Node<Station>() {
    private var viewHolder: ViewHolder? = null
    private val radioModel: RadioModel
        get() = LauncherApplication.me.radioModel

    override fun getViewType(): Int = R.layout.style_radio_item_layout

    override fun onClick(holder: RecyclerView.ViewHolder, position: Int) {
        data?.let { source -> AutoManager.requestInstance().radioController?.toChannel(source.id) }
    }

    /**
     * Both values must match. The channel comes from this callback and the frequency from the
     * model's current value. For example, if the channel matches but mFreq holds another
     * frequency, the row stays unselected.
     */
    private val channelChanged = object : Observer<Int> {
        override fun onChanged(channel: Int?) {
            // With no data there is nothing to compare, and the observer stays attached.
            if (data == null) return
            // Once the holder shows another item, or none, this item stops observing instead.
            viewHolder?.itemView?.takeIf { it.getTag(R.id.music_item_title) === this@RadioItem }?.also {
                it.isSelected = channel == data?.id && radioModel.mFreq.value == data?.freq
            } ?: radioModel.mChannel.removeObserver(this)
        }
    }

    /**
     * This is the mirror of the channel observer: the frequency comes from the callback and the
     * channel from the model's current value.
     */
    private val freqChanged = object : Observer<Int> {
        override fun onChanged(freq: Int?) {
            if (data == null) return
            viewHolder?.itemView?.takeIf { it.getTag(R.id.music_item_title) === this@RadioItem }?.also {
                it.isSelected = radioModel.mChannel.value == data?.id && freq == data?.freq
            } ?: radioModel.mFreq.removeObserver(this)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder) {
        val index = holder.layoutPosition + 1
        holder.setTextView(R.id.music_item_index, String.format("%02d", index))

        holder.itemView.isSelected = false

        // observeForever is not tied to any lifecycle, so these observers are removed only here or
        // by the observers themselves.
        radioModel.mChannel.removeObserver(channelChanged)
        radioModel.mFreq.removeObserver(freqChanged)

        viewHolder = holder
        holder.itemView.setTag(R.id.music_item_title, this)
        data?.let { source ->
            radioModel.mChannel.observeForever(channelChanged)
            radioModel.mFreq.observeForever(freqChanged)

            holder.setTextView(R.id.music_item_title, RadioUtils.freq2Text(source.freq))

            // When no city is known, the lookup uses the "DEF" key.
            val city = LauncherApplication.me.mainModel.city.value
            Log.e("radio", "--------------- item : $city")
            RadioRes.require().handleRadio(source.freq, city ?: "DEF") { station: RadioStation?, bmp: Bitmap ->
                holder.setTextView(R.id.music_item_artist, station?.title ?: "")
                // The artist line is collapsed when the lookup finds no title.
                holder.setVisibility(R.id.music_item_artist, if (station?.title.isNullOrEmpty()) View.GONE else View.VISIBLE)
                holder.setImageViewWithBimap(R.id.music_item_cover, bmp)
            }
        }
    }
}
