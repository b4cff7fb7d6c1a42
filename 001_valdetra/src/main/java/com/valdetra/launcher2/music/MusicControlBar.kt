/*
 * Drives a compact music control strip. Once the view exists, it binds the child views, creates a
 * MediaPresenter for a service class name with the play, next and previous buttons, and registers
 * the fragment for mode, state and progress callbacks. Those callbacks refresh the mode icon, play
 * icon, title, artist, album art, seek bar and remaining time. Seek-bar drags are held until
 * release and then sent as one seekTo. The panel checkbox is kept in step, both ways, with the
 * parent MainFragment's mSlideState. onDestroyView undoes the registration and unbinds before
 * calling super.
 */
package com.valdetra.launcher2.music

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.valdetra.launcher2.R
import com.valdetra.launcher2.base.MainFragment
import com.valdetra.launcher2.utils.MusicRes
import com.valdetra.media.MediaFiles
import com.valdetra.media.entities.MediaSource
import com.valdetra.media.player.PlayMode
import com.valdetra.media.service.MediaPresenter
import syu.base.BaseFragment

class MusicControlBar : BaseFragment(R.layout.music_ctrl_bar),
    MediaPresenter.OnPlayModeChangedListener, MediaPresenter.OnPlayStateChangedListener,
    MediaPresenter.OnPlayProgressChangedListener {

    var mediaPresenter: MediaPresenter? = null

    var playView: ImageView? = null

    var albumView: ImageView? = null

    var modeView: ImageView? = null

    var panelOpenView: CheckBox? = null

    var progressBar: SeekBar? = null

    var remainTimeView: TextView? = null

    var titleView: TextView? = null

    var artistView: TextView? = null

    /**
     * True between start and stop of a seek-bar drag, so progress callbacks do not move the thumb
     * under the user's finger.
     */
    var isTouching = false
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        playView = view.findViewById<ImageView>(R.id.music_ctr_play)
        titleView = view.findViewById<TextView>(R.id.music_ctr_title)
        artistView = view.findViewById<TextView>(R.id.music_ctr_artist)
        albumView = view.findViewById<ImageView>(R.id.music_ctr_album)
        modeView = view.findViewById<ImageView>(R.id.music_ctr_mode)
        panelOpenView = view.findViewById<CheckBox>(R.id.music_ctr_panel)
        progressBar = view.findViewById<SeekBar>(R.id.music_ctr_seekbar)
        remainTimeView = view.findViewById<TextView>(R.id.music_remain_time)
        // The safe cast yields null when the parent is not a MainFragment, and then the panel sync
        // below does nothing.
        val fragment: MainFragment? = parentFragment as? MainFragment
        // The observer echoes each posted value back into the checkbox, but a CompoundButton only
        // notifies when its checked state actually changes, so the echo ends there.
        panelOpenView?.setOnCheckedChangeListener { _, isChecked: Boolean -> fragment?.mSlideState?.postValue(isChecked) }
        fragment?.mSlideState?.observe(viewLifecycleOwner) { isOpen: Boolean ->
            panelOpenView?.isChecked = isOpen
        }
        mediaPresenter = MediaPresenter(
            requireContext(),
            "com.valdetra.media.music.MusicService",
            requireView().findViewById(R.id.music_ctr_play),
            requireView().findViewById(R.id.music_ctr_next),
            requireView().findViewById(R.id.music_ctr_prev),
        )
        modeView?.setOnClickListener {
            mediaPresenter?.nextPlayMode()
        }
        progressBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // The last position chosen by the user in this drag; null if the drag produced no user
            // change, in which case no seek is sent.
            var toProgress: Int? = null
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    toProgress = progress
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                isTouching = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                toProgress?.let {
                    mediaPresenter?.seekTo(it)
                }
                // Reset so that a later tap-and-release with no movement does not seek to an old
                // position.
                toProgress = null
                isTouching = false
            }

        })
        albumView?.setOnClickListener {
            val intent = Intent("com.valdetra.music")
            intent.setPackage("com.valdetra.media")
            startActivity(intent)
        }

        // These listeners are added here and removed, with the presenter, in onDestroyView.
        mediaPresenter?.apply {
            registerOnPlayModeChangedListener(this@MusicControlBar)
            registerOnPlayStateChangedListener(this@MusicControlBar)
            registerOnPlayProgressChangedListener(this@MusicControlBar)
        }
    }

    override fun onDestroyView() {
        mediaPresenter?.apply {
            unregisterOnPlayModeChangedListener(this@MusicControlBar)
            unregisterOnPlayStateChangedListener(this@MusicControlBar)
            unregisterOnPlayProgressChangedListener(this@MusicControlBar)
            unbind()
        }
        super.onDestroyView()
    }

    /**
     * Play-mode callback. Any mode other than LOOP, SINGLE or SHUFFLE falls back to the list icon.
     */
    override fun onChanged(mode: PlayMode) {
        modeView?.setImageResource(
            when (mode) {
                PlayMode.LOOP -> R.drawable.music_ctr_mode_loop
                PlayMode.SINGLE -> R.drawable.music_ctr_mode_single
                PlayMode.SHUFFLE -> R.drawable.music_ctr_mode_shuff
                else -> R.drawable.music_ctr_mode_list
            }
        )
    }

    override fun onChanged(isPlaying: Boolean, song: MediaSource?) {
        // Uses 100000 as the maximum when there is no song. Progress values are in milliseconds,
        // as the division by 1000 below shows.
        progressBar?.max = song?.duration ?: 100000
        playView?.setImageResource(if (isPlaying) R.drawable.music_ctr_pause else R.drawable.music_ctr_play)
        titleView?.text = song?.displayName.orEmpty()
        // The artist text is replaced by a localized string only when it equals
        // MediaFiles.UNKNOWN.
        artistView?.text =
            if (song?.artist == MediaFiles.UNKNOWN) getString(R.string.artist_unknown)
            else song?.artist
        MusicRes.require().handleMusic(song) { _: Boolean, bmp: Bitmap ->
            albumView?.setImageBitmap(bmp)
        }
        // Progress callbacks are requested only while playing.
        mediaPresenter?.enablePlayProgress(isPlaying)
    }


    /**
     * For example, duration 245000 and progress 60500 give 184500 / 1000 = 184 s, which is 3 min 4
     * s, shown as "-03:04". Integer division drops partial seconds.
     */
    override fun onChanged(progress: Int, duration: Int) {
        if (!isTouching) {
            // Passing false sets the position without animation.
            progressBar?.setProgress(progress, false)
        }
        // Remaining time shown as "-mm:ss"
        val remainSec: Int = (duration - progress) / 1000
        val remainMin: Int = remainSec / 60
        val remainSecond: Int = remainSec % 60
        remainTimeView?.text =
            String.format("-%02d:%02d", remainMin, remainSecond)
    }

    companion object {
        val TAG: String = "Music"

        /**
         * Created on first access and then shared, so every caller gets this same one instance.
         */
        val me: MusicControlBar by lazy { MusicControlBar() }
    }
}
