/*
 * Binds one radio station row: a two-digit position number, the frequency text and unit, a
 * selected state, and a title and cover looked up by the current city. The lookup runs in an IO
 * coroutine, and its result is posted to a main-thread coroutine that writes the views. A view tag
 * records the station the holder currently shows, so results from an earlier binding of a recycled
 * holder are ignored. Clicking a row asks the radio controller for the station's band and then its
 * channel.
 */
package com.valdetra.launcher2.radio

import android.graphics.Bitmap
import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.R
import com.valdetra.manger.AutoManager
import com.valdetra.manger.module.radio.RadioUtils
import com.valdetra.radio.entities.Station
import com.valdetra.radio.provider.RadioProviderUtils
import com.valdetra.utils.BitmapUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import qin.widgets.NumberView
import syu.recyclerview.Node
import syu.recyclerview.ViewHolder

class StationItem : Node<Station>() {
    override fun getViewType(): Int
        = R.layout.radio_item_layout

    override fun onBindViewHolder(holder: ViewHolder) {
        val tensView = holder.findViewById<NumberView>(R.id.station_item_number_h)
        // Numbers are 1-based and drawn as two digits, e.g. layoutPosition 11 gives 12, so the
        // tens view shows 1 and the ones view shows 2.
        val position = holder.layoutPosition + 1
        tensView?.setNumberDrawable(position / 10)
        holder.findViewById<NumberView>(R.id.station_item_number_l)?.setNumberDrawable(position % 10)

        val data = data ?: return
        val radioModel = LauncherApplication.me.radioModel
        // A row is selected only when both the channel id and the frequency equal the model's
        // current values.
        val isSelected =
            (radioModel.mChannel.value == data.id) &&
                    (radioModel.mFreq.value == data.freq)
        Log.e("radio", "--------------- $data isSelected : $isSelected")
        holder.itemView.isSelected = isSelected
        holder.setTextView(R.id.station_item_freq, RadioUtils.freq2Text(data.freq))
        holder.setTextView(R.id.station_item_unit, RadioUtils.unitOfFreq(data.freq))

        val city = LauncherApplication.me.mainModel.city.value
        Log.e("radio", "--------------- item : $city")
        // Marks which station the holder shows now, so a late lookup for an earlier binding is
        // dropped.
        holder.itemView.setTag(R.id.station_item_title, data)
        if (city != null) {
            // Look up the station details off the main thread, then update the views on the main thread
            CoroutineScope(Dispatchers.IO).launch {
                val context = holder.itemView.context
                val content = context.contentResolver
                val list = RadioProviderUtils.findRadioByCityAndFreq(content, city, data.freq)
                // No entry for this frequency shows the placeholders, as no city does.
                run {
                    val station = list.firstOrNull()
                    var bitmap: Bitmap? = null
                    station?.cover?.let {
                        // The cover name gets ".png" appended, and a bitmap is loaded only when
                        // the found station has a cover.
                        bitmap = BitmapUtils.loadBitmap("$it.png")
                    }

                    CoroutineScope(Dispatchers.Main).launch stationCover@{
                        // Compared by identity, so only the exact Station object bound last
                        // passes, not an equal copy.
                        if (holder.itemView.getTag(R.id.station_item_title) !== data) return@stationCover
                        // With no matching station, the placeholder title is used.
                        val title = station?.title ?: "_ _ _ _ "
                        holder.setTextView(R.id.station_item_title, title)

                        val b = bitmap
                        // Without a loaded bitmap, the default station icon is shown instead.
                        if (b != null) {
                            holder.setImageViewWithBimap(R.id.station_item_cover, b)
                            return@stationCover
                        }

                        holder.setImageView(R.id.station_item_cover, R.drawable.radio_station_icon)
                    }
                }
            }
        } else {
            holder.setTextView(R.id.station_item_title, "_ _ _ _ ")
            holder.setImageView(R.id.station_item_cover, R.drawable.radio_station_icon)
        }
    }

    override fun onClick(holder: RecyclerView.ViewHolder, position: Int) {
        val data = data ?: return
        // The band is requested before the channel; a null radioController skips each call.
        AutoManager
            .requestInstance()
            .radioController
            ?.toBand(data.band)

        AutoManager
            .requestInstance()
            .radioController
            ?.toChannel(data.id)
    }
}
