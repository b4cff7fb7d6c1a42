/*
 * Resolves a radio frequency or an online-stream path to its entry and a cover bitmap. Each
 * request is posted to the given handler, which queries the providers and builds the bitmap there,
 * then calls back through a new Main coroutine. Covers come from a station's own file when
 * present; otherwise they come from a random-icon cache sized from the widget icon dimension and
 * card radius, which returns the same icon for the same key. A single instance is made by
 * initialize and then fetched with require.
 */
package com.valdetra.launcher2.utils

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler

import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.R
import com.valdetra.media.entities.RadioSource
import com.valdetra.media.provider.MediaProviderUtils
import com.valdetra.radio.entities.RadioStation
import com.valdetra.radio.provider.RadioProviderUtils
import com.valdetra.utils.BitmapUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Station and online-radio info with their covers. Lookups run on the handler's thread and the
 * callbacks on Main.
 */
class RadioRes private constructor(
    val mContext: Context, val handler: Handler
) {
    private val mRes = mContext.resources

    /**
     * Built on first use, so resources are read only when a cover is needed.
     */
    private val radioRandom: RandomIconCache by lazy {
        RandomIconCache(
            "radio_icon_0", 3, 0,
            mRes.getDimension(R.dimen.style_media_widget_icon_size),
            mRes.getDimension(R.dimen.style_media_widget_icon_size),
            mRes.getDimension(R.dimen.auto_style_host_card_radius)
        )
    }

    /**
     * The first station of the city on this frequency; its cover file "<cover>.png", else a random
     * radio icon kept per frequency.
     */
    fun handleRadio(freq: Int?, city: String, callback: ((RadioStation?, Bitmap) -> Unit)? = null) {
        handler.post {
            // A null frequency skips the provider query and leaves the station null.
            val station = freq?.let {
                // Several stations on one frequency resolve to the first one the provider returns.
                RadioProviderUtils.findRadioByCityAndFreq(mContext.contentResolver, city, it).firstOrNull()
            }
            // The cover name plus .png is loaded, then rounded to the cache's size and radius so
            // it matches the random icons.
            val bmp = station?.cover?.let { BitmapUtils.loadBitmap("$it.png") }?.let {
                BitmapUtils.filletBitmap(it, radioRandom.fixWidth, radioRandom.fixHeight, radioRandom.mRadius)
            } ?: radioRandom.getIcon("${freq ?: "NULL"}")
            // The lookup runs even when callback is null; only the delivery is skipped.
            CoroutineScope(Dispatchers.Main).launch { callback?.invoke(station, bmp) }
        }
    }

    /**
     * The online-list entry with this path (null if absent) and a random radio icon kept per path.
     */
    fun handleOnline(path: String?, callback: ((RadioSource?, Bitmap) -> Unit)? = null) {
        handler.post {
            // Each call queries the whole online list again; a null path or an unlisted one gives
            // a null source.
            val source = path?.let { p -> getOnlineList()?.firstOrNull { it.path == p } }
            // The icon is chosen by path, so one stream keeps its icon across calls.
            val bmp = radioRandom.getIcon(path ?: "NULL")
            CoroutineScope(Dispatchers.Main).launch { callback?.invoke(source, bmp) }
        }
    }

    /**
     * Null when the provider returns nothing.
     */
    fun getOnlineList(): List<RadioSource>? =
        MediaProviderUtils.query(mContext.contentResolver, MediaProviderUtils.LIST_ONLINE)

    // The frequency icon is built by LauncherApplication on each frequency change.
    fun addUpdateRadioIconHandler(updateIcon: LauncherApplication.UpdateIcon) =
        LauncherApplication.me.addUpdateRadioIconHandler(updateIcon)

    fun removeUpdateRadioIconHandler(updateIcon: LauncherApplication.UpdateIcon) =
        LauncherApplication.me.removeUpdateRadioIconHandler(updateIcon)

    companion object {
        // Holds the only instance once initialize has run.
        private var me: RadioRes? = null
        /**
         * Only the first call creates the instance; later arguments are ignored.
         */
        fun initialize(context: Context, handler: Handler): RadioRes {
            if (me == null) {
                // The application context is kept, so the instance does not hold an activity.
                me = RadioRes(context.applicationContext, handler)
            }
            return me!!
        }
        /**
         * Throws if initialize has not run.
         */
        fun require(): RadioRes {
            return me!!
        }
    }
}
