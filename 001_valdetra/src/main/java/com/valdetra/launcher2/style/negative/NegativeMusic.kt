/*
 * Displays the current music track in a launcher panel and hands its play, next and previous views
 * to a MediaPresenter tied to a music service class name. Play-state and progress callbacks arrive
 * only between onResume and onPause. A state change updates the title, artist, cover icon,
 * seek-bar range and play/pause image. It also stores the playing flag so a skin change can redraw
 * the button. Progress callbacks write elapsed and total time as mm:ss.
 */
package com.valdetra.launcher2.style.negative

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.valdetra.launcher2.R
import com.valdetra.launcher2.utils.MusicRes
import com.valdetra.launcher2.views.SkinHelper
import com.valdetra.media.MediaFiles
import com.valdetra.media.entities.MediaSource
import com.valdetra.media.service.MediaPresenter
import syu.base.BaseFragment

class NegativeMusic : BaseFragment(R.layout.style_negative_media), MediaPresenter.OnPlayStateChangedListener,
    MediaPresenter.OnPlayProgressChangedListener, SkinHelper.SkinListener {
    var mediaPresenter: MediaPresenter? = null
    var playView: ImageView? = null
    var mSeekBar: SeekBar? = null
    var mIcon: ImageView? = null
    var titleView: TextView? = null
    var artistView: TextView? = null
    var playTimeTv: TextView? = null
    var totalTimeTv: TextView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        register(this)
        playView = view.findViewById(R.id.media_play_pause)
        titleView = view.findViewById(R.id.media_title)
        artistView = view.findViewById(R.id.media_artist)
        mSeekBar = view.findViewById(R.id.media_progress)
        mIcon = view.findViewById(R.id.media_icon)
        playTimeTv = view.findViewById(R.id.media_play_time)
        totalTimeTv = view.findViewById(R.id.media_play_remine)
        mIcon?.setOnClickListener {
            val musicStartIntent = Intent("com.valdetra.music")
            musicStartIntent.setPackage("com.valdetra.media")
            startActivity(musicStartIntent)
        }
        // The bar only displays progress, so the user cannot drag it.
        mSeekBar?.isEnabled = false

        mediaPresenter = MediaPresenter(requireContext(), "com.valdetra.media.music.MusicService",
            requireView().findViewById<View>(R.id.media_play_pause),
            requireView().findViewById<View>(R.id.media_next),
            requireView().findViewById<View>(R.id.media_prev))
    }

    override fun onResume() {
        // These registrations are removed in onPause, so a paused fragment receives no updates.
        mediaPresenter?.registerOnPlayStateChangedListener(this)
        mediaPresenter?.registerOnPlayProgressChangedListener(this)
        super.onResume()
    }

    override fun onPause() {
        mediaPresenter?.unregisterOnPlayStateChangedListener(this)
        mediaPresenter?.unregisterOnPlayProgressChangedListener(this)
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Runs on a skin change and reuses the last reported state, so it shows the play icon until
     * the first callback.
     */
    override fun apply() {
        playView?.setImageDrawable(getSkinDrawable(if (!curIsPlaying) R.drawable.icon_style_media_play else R.drawable.icon_style_media_pause))
    }

    /**
     * Holds the state from the last onChanged callback and starts as false.
     */
    var curIsPlaying = false
    override fun onChanged(isPlaying: Boolean, song: MediaSource?) {
        Log.e("Mira","onChanged ---------------" + isPlaying + "  " + song)
        curIsPlaying = isPlaying

        // With no song the range falls back to 100000 ms.
        mSeekBar?.max = song?.duration ?: 100000
        val thumb: Drawable? = mSeekBar?.thumb
        // The thumb animates only when the skin supplies an AnimationDrawable.
        if (thumb is AnimationDrawable) {
            if (isPlaying) thumb.start() else thumb.stop()
        }
        playView?.setImageDrawable(getSkinDrawable(if (!curIsPlaying) R.drawable.icon_style_media_play else R.drawable.icon_style_media_pause))
        // `let` without `?.` still runs for a null song, so both null and UNKNOWN fall back to the
        // resource text.
        titleView?.text = song?.displayName.let { if (it == null || it == MediaFiles.UNKNOWN) getString(R.string.mode_music_title) else it }
        artistView?.text = song?.artist.let { if (it == null || it == MediaFiles.UNKNOWN) getText(R.string.artist_unknown) else it }
        MusicRes.require().handleMusic(song) { _: Boolean, bmp: Bitmap -> mIcon?.setImageBitmap(bmp) }
        // Progress updates run only while playing.
        mediaPresenter?.enablePlayProgress(isPlaying)
    }

    override fun onChanged(progress: Int, duration: Int) {
        mSeekBar?.setProgress(progress, false)
        // Times arrive in milliseconds. For example, 125000 gives 125 s and "02:05", and minutes
        // never roll into hours, so 3725 s shows "62:05".
        val progressSec = progress / 1000
        val durationSec = duration / 1000
        playTimeTv?.text = String.format("%02d:%02d", progressSec / 60, progressSec % 60)
        totalTimeTv?.text = String.format("%02d:%02d", durationSec / 60, durationSec % 60)
    }

    companion object {
        /**
         * Builds one shared instance lazily on first access.
         */
        val me: NegativeMusic by lazy { NegativeMusic() }
        val TAG: String = "NegativeMusic"
    }
}
