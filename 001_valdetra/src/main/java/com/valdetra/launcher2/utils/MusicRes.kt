/*
 * Supplies rounded music cover bitmaps for the launcher, both for Bluetooth audio and for local
 * songs. Bluetooth LiveData observers post a delayed runnable on the handler. That runnable builds
 * the icon on an IO coroutine, stores it in btMusicIcon and hands it on the main thread to every
 * registered UpdateIcon. Local songs go through handleMusic, which uses the cached cover for the
 * path or falls back to a random icon. A single instance lives in the companion, so initialize
 * must run before require.
 */
package com.valdetra.launcher2.utils

import android.bluetooth.BluetoothProfile
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Handler

import com.valdetra.launcher2.IconCache
import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.R
import com.valdetra.manger.module.bt.BluetoothModel
import com.valdetra.media.entities.MediaSource
import com.valdetra.media.provider.MediaProviderUtils
import com.valdetra.utils.BitmapUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import qin.skin.SkinCore

class MusicRes private constructor(
    val mContext: Context, val handler: Handler
) {
    private val mRes = mContext.resources
    private val mSkinCore = SkinCore.skinCore()
    /**
     * Rounded skin default, built on the first not-connected update and reused afterwards.
     */
    private var defBmp: Bitmap? = null
    private val bluetoothModel by lazy {
        LauncherApplication.me
            .viewModelProvider[BluetoothModel::class.java]
    }
    /**
     * Last Bluetooth icon built, replayed to listeners that register later.
     */
    private var btMusicIcon: Bitmap? = null
    private val mUpdateBtAvIcons = ArrayList<LauncherApplication.UpdateIcon>()


    /**
     * Its fixWidth, fixHeight and mRadius set the size and corner radius that every bitmap here is
     * filleted to.
     */
    private val musicRandom: RandomIconCache by lazy {
        RandomIconCache(
            "music_icon_0", 10, 0,
            mRes.getDimension(R.dimen.style_media_widget_icon_size),
            mRes.getDimension(R.dimen.style_media_widget_icon_size),
            mRes.getDimension(R.dimen.auto_style_host_card_radius)
        )
    }

    private val iconCache = IconCache()

    /**
     * Posted through the handler rather than run directly, so that bursts of changes lead to one
     * rebuild.
     */
    private val handleBt = Runnable {
        CoroutineScope(Dispatchers.IO).launch { handleBtMusic() }
    }

    init {
        bluetoothModel.trackChanged.observeForever {
            // Removing before posting debounces: a track change and a connect 50 ms apart give one
            // run, 200 ms after the second.
            handler.removeCallbacks(handleBt)
            handler.postDelayed(handleBt, 200)
        }
        bluetoothModel.bluetoothState.observeForever {
            // Intermediate states such as connecting are ignored.
            if (it in arrayOf(
                    BluetoothProfile.STATE_DISCONNECTED,
                    BluetoothProfile.STATE_CONNECTED
                )
            ) {
                handler.removeCallbacks(handleBt)
                handler.postDelayed(handleBt, 200)
            }
        }
    }

    private fun handleBtMusic() {
        // Not connected: the skin's default icon; otherwise the cover file, then a random icon for the artist
        val newState = bluetoothModel.bluetoothState.value
        // A null state is treated the same as not connected.
        val icon: Bitmap? = if (newState == null || newState != BluetoothProfile.STATE_CONNECTED) {
            if (defBmp == null) {
                defBmp = (mSkinCore.skinDelegate.getDrawable(
                    "music_icon_00",
                    "drawable", R.drawable.music_icon_00
                ) as? BitmapDrawable)?.bitmap?.let {
                    BitmapUtils.filletBitmap(
                        it,
                        musicRandom.fixWidth,
                        musicRandom.fixHeight,
                        musicRandom.mRadius, false
                    )
                }
            }
            defBmp
        } else null
        // An empty path is skipped, and a failed decode also falls through to the random icon
        // keyed by artist, or by an empty key when the artist is null.
        val bmp = icon ?: ((bluetoothModel.iconPath.value ?: "").takeIf { it.isNotEmpty() }
            ?.let { BitmapFactory.decodeFile(it) }
            ?.let {
                BitmapUtils.filletBitmap(
                    it,
                    musicRandom.fixWidth,
                    musicRandom.fixHeight,
                    musicRandom.mRadius
                )
            })
        ?: musicRandom.getIcon(bluetoothModel.artist.value ?: "")
        btMusicIcon = bmp
        // A null result still overwrites btMusicIcon but notifies nobody.
        bmp?.let {
            CoroutineScope(Dispatchers.Main).launch {
                mUpdateBtAvIcons.forEach { icon -> icon.onUpdate(it) }
            }
        }
    }

    fun getRandomMusic(key: String = "NULL"): Bitmap? = musicRandom.getIcon(key)

    fun handleMusic(song: MediaSource? = null, callback: ((Boolean, Bitmap) -> Unit)? = null) {
        CoroutineScope(Dispatchers.IO).launch {
            // With no song the literal key "NULL" is used, the same default that getRandomMusic
            // takes.
            val path = song?.path ?: "NULL"
            val isFav = song?.let {
                // Favorites are queried on every call; isFav is false when song is null.
                MediaProviderUtils.favoriteAudios(mContext.contentResolver).contains(it)
            } ?: false
            val bitmap = iconCache.get(path)?.let {
                BitmapUtils.filletBitmap(
                    it,
                    musicRandom.fixWidth,
                    musicRandom.fixHeight,
                    musicRandom.mRadius, false
                )
            } ?: musicRandom.getIcon(path)
            // The callback is skipped entirely when no bitmap was found.
            bitmap?.let {
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.invoke(isFav, it)
                }
            }
        }
    }

    fun addUpdateBtAvIconHandler(updateIcon: LauncherApplication.UpdateIcon) {
        // Duplicates are ignored; a new listener immediately gets the current icon if one exists.
        if (!mUpdateBtAvIcons.contains(updateIcon)) {
            mUpdateBtAvIcons.add(updateIcon)
            btMusicIcon?.let {
                CoroutineScope(Dispatchers.Main).launch {
                    updateIcon.onUpdate(it)
                }
            }
        }
    }

    fun removeUpdateBtAvIconHandler(updateIcon: LauncherApplication.UpdateIcon) {
        if (mUpdateBtAvIcons.contains(updateIcon)) {
            mUpdateBtAvIcons.remove(updateIcon)
        }
    }

    companion object {
        private var me: MusicRes? = null
        /**
         * Later calls ignore their arguments and return the first instance, which holds the
         * application context.
         */
        fun initialize(context: Context, handler: Handler): MusicRes {
            if (me == null) {
                me = MusicRes(context.applicationContext, handler)
            }
            return me!!
        }
        /**
         * Throws NullPointerException if initialize has not run yet.
         */
        fun require(): MusicRes {
            return me!!
        }
    }
}
