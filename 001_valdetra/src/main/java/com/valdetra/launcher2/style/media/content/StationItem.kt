/*
 * Binds one stored radio station to a list row and highlights the row while the radio model's
 * current frequency equals the station's. On bind the row is reset and tagged with this item, and
 * one forever-observer on the frequency live data is removed and added again. The row then shows
 * the frequency text and looks up a name and logo for the current city. A click requests a band
 * change, waits, and then tunes to the station's frequency.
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
import com.valdetra.utils.Utils
import syu.recyclerview.Node
import syu.recyclerview.ViewHolder

class StationItem : Node<RadioStation>() {
    private var viewHolder: ViewHolder? = null
    private val radioModel: RadioModel
        get() = LauncherApplication.me.radioModel

    override fun getViewType(): Int = R.layout.style_radio_item_layout

    override fun onClick(holder: RecyclerView.ViewHolder, position: Int) {
        data?.let { source ->
            // switch to the FM band for FM frequencies, otherwise to the AM band
            AutoManager.requestInstance().radioController?.toBand(if (RadioUtils.isFmFreq(source.freq!!)) 65536 else 0)
            // The wait comes between the band request and the frequency request, so the two
            // requests are issued in that order.
            Utils.sleep(200)
            AutoManager.requestInstance().radioController?.toFreq(source.freq!!)
        }
    }

    private val freqChanged = object : Observer<Int> {
        override fun onChanged(freq: Int?) {
            if (data == null) return
            // Once the holder shows another item, or none, this item stops observing instead.
            viewHolder?.itemView?.takeIf { it.getTag(R.id.music_item_title) === this@StationItem }?.also {
                // Unlike the channel row, only the frequency is compared, so any bound station row
                // with the current frequency is highlighted.
                it.isSelected = freq == data?.freq
            } ?: radioModel.mFreq.removeObserver(this)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder) {
        val index = holder.layoutPosition + 1
        holder.setTextView(R.id.music_item_index, String.format("%02d", index))

        holder.itemView.isSelected = false

        // The observer is forever-registered with no lifecycle, so it is removed only here or by
        // the observer itself once the row is reused.
        radioModel.mFreq.removeObserver(freqChanged)

        viewHolder = holder
        holder.itemView.setTag(R.id.music_item_title, this)
        data?.let { source ->
            radioModel.mFreq.observeForever(freqChanged)

            // The station's frequency must be non-null here; the same value keys the logo lookup
            // below.
            holder.setTextView(R.id.music_item_title, RadioUtils.freq2Text(source.freq!!))

            val city = LauncherApplication.me.mainModel.city.value
            Log.e("radio", "--------------- item : $city")
            // When no city is known, the lookup falls back to the "DEF" key.
            RadioRes.require().handleRadio(source.freq, city ?: "DEF") { station: RadioStation?, bmp: Bitmap ->
                holder.setTextView(R.id.music_item_artist, station?.title ?: "")
                // The artist line is hidden whenever the lookup returns no title.
                holder.setVisibility(R.id.music_item_artist, if (station?.title.isNullOrEmpty()) View.GONE else View.VISIBLE)
                holder.setImageViewWithBimap(R.id.music_item_cover, bmp)
            }
        }
    }
}
