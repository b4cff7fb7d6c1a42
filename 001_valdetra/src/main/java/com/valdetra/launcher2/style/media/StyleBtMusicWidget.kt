/*
 * Shows Bluetooth audio playback on a card: onViewCreated binds the views, sends transport buttons
 * to AutoManager as commands, and observes bluetoothModel LiveData for title, artist and timing.
 * Between onResume and onPause the fragment is registered with MusicRes, which lets onUpdate
 * replace the icon bitmap. expandFragment puts this card into the expanded fragment's card map
 * under key 3.
 */
package com.valdetra.launcher2.style.media

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.R
import com.valdetra.launcher2.style.CardFragment
import com.valdetra.launcher2.style.ExpandFragment
import com.valdetra.launcher2.style.StyleModel
import com.valdetra.launcher2.utils.MusicRes
import com.valdetra.manger.AutoManager

class StyleBtMusicWidget : CardFragment(R.layout.auto_style_host_media_bt), LauncherApplication.UpdateIcon {

    /**
     * All views stay null until onViewCreated binds them, so the safe calls used on them do
     * nothing before then.
     */
    var playView:ImageView? = null
    var titleView:TextView? = null
    var artistView:TextView? = null
    var playTimeView:TextView? = null
    var totalTimeView:TextView? = null
    var mIcon:ImageView? = null
    var expand:ImageView? = null
    var mSeekBar:SeekBar? = null
    var mFavorite: CheckBox? = null
    var mediaAppIcon:ImageView? = null
    var mediaAppTitle:TextView? = null
    var modeView: ImageView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        playView = view.findViewById(R.id.media_play_pause)
        titleView = view.findViewById(R.id.media_title)
        artistView = view.findViewById(R.id.media_artist)
        mSeekBar = view.findViewById(R.id.media_progress)
        playTimeView = view.findViewById(R.id.play_time)
        totalTimeView = view.findViewById(R.id.totle_time)
        mIcon = view.findViewById(R.id.media_icon)
        expand = view.findViewById(R.id.media_expand)
        mediaAppIcon = view.findViewById(R.id.style_media_app_icon)
        mediaAppTitle = view.findViewById(R.id.style_media_app_title)
        mFavorite = view.findViewById(R.id.style_music_favorite)
        modeView = view.findViewById(R.id.music_loop_mode)

        // INVISIBLE hides these controls but keeps their space in the layout.
        mFavorite?.visibility = View.INVISIBLE
        modeView?.visibility = View.INVISIBLE

        expand?.setOnClickListener {
            StyleModel.pipWindowShowing.postValue(false)
        }
        mIcon?.setOnClickListener {
            val intent = Intent("com.valdetra.btav")
            intent.setPackage("com.valdetra.media")
            startActivity(intent)
        }
        // The seek bar only shows progress and does not take touch; the playTime observer moves
        // it.
        mSeekBar?.isEnabled = false
        // key codes sent: 88 previous, 85 play/pause, 87 next
        view.findViewById<View>(R.id.media_prev).setOnClickListener { AutoManager.requestInstance().command(0, 133, 88)
        }
        playView?.setOnClickListener { AutoManager.requestInstance().command(0, 133, 85) }
        view.findViewById<View>(R.id.media_next).setOnClickListener { AutoManager.requestInstance().command(0, 133, 87)
        }

        // State 0 means disconnected and wins over any title. Otherwise a null or empty title
        // shows title_unknown, here and in the title observer below, whichever runs last.
        bluetoothModel.bluetoothState.observe(viewLifecycleOwner) {
            val title = bluetoothModel.title.value

            // For example, state 0 with title "Song" still shows bluetooth_disconnection, and
            // state 1 with an empty title shows title_unknown.
            titleView?.text = if (it != null && it == 0) {
                getString(R.string.bluetooth_disconnection)
            } else {
                if (title.isNullOrEmpty()) {
                    getString(R.string.title_unknown)
                } else {
                    title
                }
            }
        }

        bluetoothModel.title.observe(viewLifecycleOwner) {
            titleView?.text = if (bluetoothModel.bluetoothState.value == 0) {
                getString(R.string.bluetooth_disconnection)
            } else {
                if (it.isNullOrEmpty()) {
                    getString(R.string.title_unknown)
                } else {
                    it
                }
            }
        }
        bluetoothModel.artist.observe(viewLifecycleOwner) {
            Log.e("Mira","------artist $it")
            // A null artist and an empty artist both show artist_unknown.
            artistView?.text = if (it == null) {
                getString(R.string.artist_unknown)
            } else {
                if (it.isEmpty()) {
                    getString(R.string.artist_unknown)
                } else {
                    it
                }
            }
        }
        // The icon path is only logged and no view changes here.
        bluetoothModel.iconPath.observe(viewLifecycleOwner) {
            Log.e("Mira","------iconPath $it")
        }
        bluetoothModel.totalTime.observe(viewLifecycleOwner) {
            Log.e("Mira","------totalTime $it")
            // The max stays in milliseconds, the same unit playTime uses for progress.
            mSeekBar?.max = it
            // For example, 215000 ms gives 215 seconds and is shown as "03:35".
            val seconds = it / 1000
            totalTimeView?.text = String.format("%02d:%02d", seconds / 60, seconds % 60)
        }

        bluetoothModel.playTime.observe(viewLifecycleOwner) {
            // Before any total time arrives, the total counts as 0, so only a play time of 0
            // passes the check below.
            val totalTime = bluetoothModel.totalTime.value ?: 0
            // A play time past the known total is dropped, so the seek bar and the time label keep
            // their last values.
            if (totalTime >= it) {
                mSeekBar?.progress = it
                val seconds = it / 1000
                playTimeView?.text = String.format("%02d:%02d", seconds / 60, seconds % 60)
            }
        }
    }

    override fun onResume() {
        // Registering in onResume and removing in onPause means icon updates reach this card only
        // while it is resumed.
        MusicRes.require().addUpdateBtAvIconHandler(this)
        super.onResume()
    }

    override fun onPause() {
        MusicRes.require().removeUpdateBtAvIconHandler(this)
        super.onPause()
    }
    override fun expandFragment(): ExpandFragment {
        val fragment = super.expandFragment()
        // indexOfKey is negative when key 3 is absent, so the card is added once and an entry
        // already at key 3 is kept.
        if (fragment.mCards.indexOfKey(3) < 0) {
            fragment.mCards.put(3, this)
        }
        return fragment
    }

    /**
     * MusicRes calls this while the card is registered; the new bitmap goes on mIcon, the same
     * view that starts the media activity when tapped.
     */
    override fun onUpdate(icon: Bitmap) {
        mIcon?.setImageBitmap(icon)
    }

}
