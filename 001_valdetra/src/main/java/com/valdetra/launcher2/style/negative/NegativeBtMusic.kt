/*
 * Shows Bluetooth music playback as a media card with title, artist, progress bar and times, all
 * fed by BluetoothModel LiveData observed for the fragment's view lifecycle. The previous,
 * play/pause and next buttons send AutoManager commands, and tapping the icon opens an activity by
 * explicit intent. Album art arrives through onUpdate, but only between onResume and onPause,
 * while this fragment is registered with MusicRes. A skin change calls apply, which reloads the
 * play/pause drawable.
 */
package com.valdetra.launcher2.style.negative

import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.R
import com.valdetra.launcher2.style.StyleModel
import com.valdetra.launcher2.utils.MusicRes
import com.valdetra.launcher2.views.SkinHelper
import com.valdetra.manger.AutoManager
import com.valdetra.manger.module.bt.BluetoothModel
import syu.base.BaseFragment

class NegativeBtMusic : BaseFragment(R.layout.style_negative_media), LauncherApplication.UpdateIcon,
    SkinHelper.SkinListener {
    companion object {
        /**
         * A single shared instance is created when the companion initialises, so every caller
         * using me gets the same fragment object.
         */
        val me = NegativeBtMusic()
    }

    /**
     * Resolved on first use from the application-wide provider, so this card shares its
     * BluetoothModel with anything else using that provider.
     */
    private val bluetoothModel by lazy {
        LauncherApplication.me.viewModelProvider[BluetoothModel::class.java]
    }
    private var mSeekBar: SeekBar? = null
    private var expand: ImageView? = null
    var playView: ImageView? = null
    var mIcon: ImageView? = null
    var titleView: TextView? = null
    var artistView: TextView? = null
    var playTimeView: TextView? = null
    var totalTimeView: TextView? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        register(this)
        playView = view.findViewById(R.id.media_play_pause)
        titleView = view.findViewById(R.id.media_title)
        artistView = view.findViewById(R.id.media_artist)
        mSeekBar = view.findViewById(R.id.media_progress)
        playTimeView = view.findViewById(R.id.media_play_time)
        totalTimeView = view.findViewById(R.id.media_play_remine)
        mIcon = view.findViewById(R.id.media_icon)
        // The layout's expand control is hidden on the other cards that share it.
        expand = view.findViewById<ImageView>(R.id.media_expand)?.also { it.visibility = View.VISIBLE }

        expand?.setOnClickListener {
            StyleModel.pipWindowShowing.postValue(false)
        }

        mIcon?.setOnClickListener {
            val intent = Intent("com.valdetra.btav")
            intent.setPackage("com.valdetra.media")
            startActivity(intent)
        }

        // The bar only shows progress and cannot be dragged, so it never feeds a position back.
        mSeekBar?.isEnabled=false

        // previous track
        view.findViewById<View>(R.id.media_prev).setOnClickListener {
            AutoManager.requestInstance().command(0, 133, 88)
        }

        playView?.let {
            it.setImageDrawable(
                getSkinDrawable(R.drawable.icon_style_media_play_pause)
            )
            // play / pause
            it.setOnClickListener {
                AutoManager.requestInstance().command(0, 133, 85)
            }
        }

        // next track
        view.findViewById<View>(R.id.media_next).setOnClickListener {
            AutoManager.requestInstance().command(0, 133, 87)
        }

        // The title depends on both bluetoothState and title, so this observer and the title
        // observer below compute the same text from the latest value of each. Whichever fires last
        // still shows a consistent result.
        bluetoothModel.bluetoothState.observe(viewLifecycleOwner) {
            val s = bluetoothModel.title.value
            titleView?.let { view ->
                view.text = if (it != null && it == BluetoothProfile.STATE_DISCONNECTED) {
                    getString(R.string.bluetooth_disconnection)
                } else if (s.isNullOrEmpty()) {
                    getString(R.string.title_unknown)
                } else {
                    s
                }
            }
        }
        // A disconnected state overrides any title, and a null or empty title falls back to the
        // unknown-title string.
        bluetoothModel.title.observe(viewLifecycleOwner) {
            titleView?.let { view ->
                val state = bluetoothModel.bluetoothState.value
                view.text = if (state != null && state == BluetoothProfile.STATE_DISCONNECTED) {
                    getString(R.string.bluetooth_disconnection)
                } else if (it.isNullOrEmpty()) {
                    getString(R.string.title_unknown)
                } else {
                    it
                }
            }
        }
        bluetoothModel.artist.observe(viewLifecycleOwner) {
            Log.e("Velo", "------artist ${it}")
            artistView?.let { view ->
                view.text = if (it.isNullOrEmpty()) getString(R.string.artist_unknown) else it
            }
        }
        bluetoothModel.iconPath.observe(viewLifecycleOwner) {
            Log.e("Velo", "------iconPath ${it}")
        }
        // The max is set from totalTime, so progress values from the playTime observer are drawn
        // on the same scale.
        bluetoothModel.totalTime.observe(viewLifecycleOwner) {
            Log.e("Velo", "------totalTime ${it}")
            mSeekBar?.let { view ->
                view.max = it
            }
            // Divided by 1000 to whole seconds before formatting. For example, 245000 gives s =
            // 245, which formats as "04:05".
            val s = it / 1000
            totalTimeView?.let {
                it.text = java.lang.String.format("%02d:%02d", s / 60, s % 60)
            }
        }
        // A missing totalTime is treated as 0, so any positive play time is skipped until a total
        // has arrived.
        bluetoothModel.playTime.observe(viewLifecycleOwner) {
            val totalTime = bluetoothModel.totalTime.value ?: 0
            // Play times beyond the total are ignored, which leaves the bar and the time text at
            // their last values.
            if (totalTime >= it) {
                mSeekBar?.let { view ->
                    view.progress = it
                }
                val s = it / 1000
                playTimeView?.let {
                    it.text = java.lang.String.format("%02d:%02d", s / 60, s % 60)
                }
            }
        }
    }

    override fun onResume() {
        // Registration comes before super.onResume and is undone in onPause, so icon bitmaps are
        // only applied while the fragment is resumed.
        MusicRes.require().addUpdateBtAvIconHandler(this)
        super.onResume()
    }

    override fun onPause() {
        MusicRes.require().removeUpdateBtAvIconHandler(this)
        super.onPause()
    }

    override fun onUpdate(icon: Bitmap) {
        mIcon?.setImageBitmap(icon)
    }

    /**
     * Re-fetches the play/pause drawable through getSkinDrawable so the button follows the current
     * skin.
     */
    override fun apply() {
        playView?.let {
            it.setImageDrawable(getSkinDrawable(R.drawable.icon_style_media_play_pause))
        }
    }
}
