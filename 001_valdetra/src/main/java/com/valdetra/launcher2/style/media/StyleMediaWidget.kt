/*
 * Shows the current media as a card: title and artist, the source app's name, a progress bar with
 * elapsed and total times, and a rounded app icon. All of it comes from LiveData observers on the
 * launcher's media manager, which are attached in onViewCreated and tied to the view lifecycle.
 * The prev, play/pause and next buttons send fixed commands through AutoManager. The mode buttons
 * go through onClick, which switches the head unit to another app id and first requests music
 * audio focus when the current id is 10. expandFragment registers this card under key 10.
 */
package com.valdetra.launcher2.style.media

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.media.AudioManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.view.isGone
import androidx.core.view.isVisible

import com.valdetra.launcher.media.MediaApp
import com.valdetra.launcher2.R
import com.valdetra.launcher2.style.CardFragment
import com.valdetra.launcher2.style.ExpandFragment
import com.valdetra.manger.AutoManager
import com.valdetra.utils.ActivityUtils
import com.valdetra.utils.BitmapUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import syu.utils.MediaManager

class StyleMediaWidget : CardFragment(R.layout.auto_style_host_third),
    View.OnClickListener {

    /**
     * Created lazily, on the first mode switch made while the current app id is 10; requireContext
     * means the fragment must be attached by then.
     */
    private val mediaFocusManager by lazy {
        MediaManager.createManager(requireContext(), "Media")
    }

    private var progressBar: ProgressBar? = null

    private var mediaApp: MediaApp?= null

    /**
     * Ignores every focus change; it exists only so requestAudioFocus has a listener to hold.
     */
    private val mListener = AudioManager.OnAudioFocusChangeListener { }

    @SuppressLint("MissingInflatedId")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressBar = view.findViewById(R.id.media_progress)
        progressBar?.isEnabled = false

        playTimeView = view.findViewById(R.id.play_time)
        totalTimeView = view.findViewById(R.id.totle_time)

        view.findViewById<View>(R.id.style_media_mode_music).setOnClickListener(this)
        view.findViewById<View>(R.id.style_media_mode_radio).setOnClickListener(this)
        view.findViewById<View>(R.id.style_media_mode_btav).setOnClickListener(this)

        // Each transport button sends the same first two arguments and differs only in the third.
        view.findViewById<View>(R.id.media_prev).setOnClickListener {
            AutoManager.requestInstance().command(0, 0x85, 0x58)
        }
        view.findViewById<View>(R.id.media_play_pause).setOnClickListener {
            AutoManager.requestInstance().command(0, 0x85, 0x55)
        }
        view.findViewById<View>(R.id.media_next).setOnClickListener {
            AutoManager.requestInstance().command(0, 0x85, 0x57)
        }
        // Opens the reported app's package when mediaApp is valid; before any app arrives, or when
        // it is invalid, the launcher's own music activity is started by action and package.
        view.findViewById<ImageView>(R.id.media_icon).setOnClickListener {
            if (mediaApp?.isValid() == true) {
                ActivityUtils.startActivitySafely(requireContext(), mediaApp!!.packageName)
            } else {
                val intent = Intent("com.valdetra.music")
                intent.setPackage("com.valdetra.media")
                startActivity(intent)
            }
        }

        // Observing with viewLifecycleOwner delivers the latest value when the view is created and
        // stops delivery once the view is destroyed, so the lookups inside never run against a
        // dead view.
        com.valdetra.launcher.media.MediaManager.mId3.observe(viewLifecycleOwner) { id3 ->
            view.findViewById<TextView>(R.id.media_title).text = id3.title
            view.findViewById<TextView>(R.id.media_artist).text = id3.artist
        }

        com.valdetra.launcher.media.MediaManager.mMediaApp.observe(viewLifecycleOwner) { app ->
            mediaApp = app
            // The label is shown on the first app value and never hidden again here.
            view.findViewById<TextView>(R.id.style_media_app_title).apply {
                isVisible = true
                text = app.appTitle
            }
        }

        com.valdetra.launcher.media.MediaManager.mPlayTime.observe(viewLifecycleOwner) { playTime ->
            if (playTime.isValid) {
                progressBar?.isVisible = true

                // Max is set before progress, because ProgressBar clamps progress to the current
                // max.
                progressBar?.max = playTime.duration.toInt()
                progressBar?.progress = playTime.currentTimeMs.toInt()
                // Example: currentTimeMs 125000 gives sec 125, shown as "02:05"; duration 3723000
                // gives total 3723, shown as "62:03", since minutes are not wrapped into hours.
                val sec = playTime.currentTimeMs / 1000
                val total = playTime.duration / 1000

                playTimeView?.isVisible = true
                // This shows the elapsed position, not the time left.
                playTimeView?.text = String.format("%02d:%02d", sec / 60, sec % 60)

                totalTimeView?.isVisible = true
                totalTimeView?.text = String.format("%02d:%02d", total / 60, total % 60)

            } else {
                progressBar?.isVisible = false
                playTimeView?.isVisible = false
                totalTimeView?.isVisible = false
            }
        }

        com.valdetra.launcher.media.MediaManager.mIcon.observe(viewLifecycleOwner) { drawable ->
            drawable?.let {
                // The bitmap is converted and rounded off the main thread; only setting it on the
                // view is posted back to Main. The view's resources stay readable after the
                // fragment has left.
                CoroutineScope(Dispatchers.IO).launch {
                    val roundPx = view.resources.getDimension(R.dimen.style_media_widget_icon_size)
                    var bitmap = BitmapUtils.drawable2Bitmap(it)
                    bitmap = BitmapUtils.filletBitmap(bitmap, roundPx, roundPx, roundPx / 2)

                    CoroutineScope(Dispatchers.Main).launch {
                        // A newer icon, or none, arrived while this one was converted: it is not shown.
                        if (com.valdetra.launcher.media.MediaManager.mIcon.value !== it) return@launch
                        view.findViewById<ImageView>(R.id.media_icon).apply {
                            setImageBitmap(bitmap)
                        }
                    }
                }
            }
            // Without an icon, a bundled drawable is looked up by name; getIdentifier returns 0
            // when it is absent, and then the view keeps whatever it showed before. Unlike the IO
            // path, this conversion runs on the observer's thread, and the rounding radius is the
            // card radius instead of half the icon size.
            if (drawable == null) {
                val resId = resources.getIdentifier(
                    "music_icon_00",    // 图片名不带后缀
                    "drawable",               // 资源类型
                    requireContext().packageName       // 包名
                )
                if (resId > 0) {
                    val bmp = BitmapUtils.drawable2Bitmap(resources.getDrawable(resId, null))
                    val roundPx = resources.getDimension(R.dimen.style_media_widget_icon_size)
                    val radius = resources.getDimension(R.dimen.auto_style_host_card_radius)

                    val bitmap = BitmapUtils.filletBitmap(Bitmap.createBitmap(bmp), roundPx, roundPx, radius)

                    CoroutineScope(Dispatchers.Main).launch {
                        view.findViewById<ImageView>(R.id.media_icon).setImageBitmap(bitmap)
                    }
                }
            }
        }

        // Toggles the mode list between visible and gone; a list that is INVISIBLE is neither, so
        // it is left unchanged.
        view.findViewById<View>(R.id.media_expand).setOnClickListener {
            val container = view.findViewById<View>(R.id.style_modes_list)
            if (container.isVisible) {
                container.isVisible = false
            } else if (container.isGone) {
                container.isVisible = true
            }
        }
    }

    var playTimeView: TextView? = null
    var totalTimeView: TextView? = null

    override fun expandFragment(): ExpandFragment {
        return super.expandFragment().apply {
            // A negative index means key 10 is absent, so the card is added once and repeated
            // calls keep the first entry.
            if (mCards.indexOfKey(10) < 0) {
                mCards.put(10, this@StyleMediaWidget)
            }
        }
    }

    /**
     * A tap on the mode already active does nothing. Example: radio tapped while the current id is
     * 10 requests STREAM_MUSIC gain focus, then opens id 1; from any other current id, only
     * openAppId(1) runs.
     */
    override fun onClick(v: View?) {
        // Map the mode buttons to the app ids to open
        when(v?.id) {
            R.id.style_media_mode_music -> 8
            R.id.style_media_mode_radio -> 1
            R.id.style_media_mode_btav -> 3
            R.id.style_media_mode_music -> 8
            else -> null
        }?.let { id ->
            if (id != mainModel.appId.value) {
                mainModel.appId.value?.let {
                    if (it == 10) {
                        mediaFocusManager?.requestAudioFocus(AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN,
                            mListener)
                    }
                }
                AutoManager.requestInstance().mainController.openAppId(id)
            }
        }
    }

    companion object {
        /**
         * A single instance is created when the companion is first accessed and is shared by every
         * caller of me.
         */
        val me = StyleMediaWidget()
    }
}
