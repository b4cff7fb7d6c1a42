/*
 * Shows a media-control card. The transport buttons send key-style commands through AutoManager,
 * and four MediaManager LiveData streams (track info, source app, play position, cover art) are
 * observed for the view's lifetime. They fill the title, artist, app icon, progress bar, time
 * labels and rounded cover. The app from mMediaApp is kept in mediaApp so that tapping the cover
 * can launch it. Cover decoding runs in a coroutine held in iconJob, and a missing cover falls
 * back to a bundled drawable.
 */
package com.valdetra.launcher2.style.negative

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.view.isVisible

import com.valdetra.launcher.media.MediaApp
import com.valdetra.launcher.media.MediaManager
import com.valdetra.launcher2.R
import com.valdetra.launcher2.views.SkinHelper
import com.valdetra.manger.AutoManager
import com.valdetra.utils.ActivityUtils
import com.valdetra.utils.BitmapUtils

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import syu.base.BaseFragment

class NegativeMedia : BaseFragment(R.layout.style_negative_media) , SkinHelper.SkinListener{
    companion object{
        /**
         * One instance is built when the companion is first touched and is held in me; nothing in
         * this class reads it.
         */
        val me = NegativeMedia()
    }
    /**
     * Set by every mMediaApp emission; it stays null until the first one, so a tap on the cover
     * before then does nothing.
     */
    var mediaApp: MediaApp? = null
    private var iconJob: Job? = null
    /**
     * progressBar and playView are kept as fields because the mPlayTime observer and apply() reach
     * them after onViewCreated; both are null until the view is created.
     */
    var progressBar: ProgressBar? = null
    var playView: ImageView? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        register(this)
        // The bar is disabled here and is only ever driven by the mPlayTime observer below, which
        // sets max and progress in milliseconds.
        progressBar = view.findViewById<ProgressBar?>(R.id.media_progress)?.apply {
            isEnabled = false
        }
        playView = view.findViewById<ImageView>(R.id.media_play_pause)
        // 0x58: media previous key code
        view.findViewById<View>(R.id.media_prev).setOnClickListener {
            AutoManager.requestInstance().command(0, 0x85, 0x58)
        }
        playView?.setImageDrawable(getSkinDrawable(R.drawable.icon_style_media_play_pause))
        // 0x55: media play/pause key code
        playView?.setOnClickListener {
            AutoManager.requestInstance().command(0, 0x85, 0x55)
        }
        // 0x57: media next key code
        view.findViewById<View>(R.id.media_next).setOnClickListener {
            AutoManager.requestInstance().command(0, 0x85, 0x57)
        }
        view.findViewById<ImageView>(R.id.media_icon).setOnClickListener {
            mediaApp?.let {
                ActivityUtils.startActivitySafely(requireContext(), it.packageName)
            }
        }
        MediaManager.mId3.observe(viewLifecycleOwner){ info->
            view.findViewById<TextView>(R.id.media_title).text = info.title
            view.findViewById<TextView>(R.id.media_artist).text = info.artist
        }
        MediaManager.mMediaApp.observe(viewLifecycleOwner){ app->
            mediaApp = app
            view.findViewById<ImageView>(R.id.style_media_app_icon).let {
                it.isVisible = true
                it.setImageDrawable(app.appIcon)
            }
        }
        // Example: currentTimeMs 125000 gives sec 125, shown as 02:05; duration 3723000 gives
        // total 3723, shown as 62:03, because minutes are not folded into hours. The
        // media_play_remine label gets the total duration, not the time left. An invalid state
        // hides the bar and both labels instead.
        MediaManager.mPlayTime.observe(viewLifecycleOwner){ timeState->
            if (timeState.isValid){
                progressBar?.isVisible = true
                progressBar?.max = timeState.duration.toInt()
                progressBar?.progress = timeState.currentTimeMs.toInt()
                val sec = timeState.currentTimeMs.toInt() / 1000
                val total = timeState.duration.toInt() / 1000
                requireView().findViewById<TextView?>(R.id.media_play_time)?.apply {
                    isVisible = true
                    text = "%02d:%02d".format(sec/60,sec%60)
                }
                requireView().findViewById<TextView?>(R.id.media_play_remine)?.apply {
                    isVisible = true
                    text = "%02d:%02d".format(total/60,total%60)
                }
            }else {
                progressBar?.isVisible = false
                requireView().findViewById<TextView?>(R.id.media_play_time)?.apply {
                    isVisible = false
                }
                requireView().findViewById<TextView?>(R.id.media_play_remine)?.apply {
                    isVisible = false
                }
            }
        }
        MediaManager.mIcon.observe(viewLifecycleOwner){
            // A newer cover, or none, wins over a decode still running for an older one.
            iconJob?.cancel()
            if (it!=null){
                // Decoding and rounding the cover run on the IO dispatcher, with the view's
                // resources; only the ImageView update goes back to Main, and not after the view
                // is gone.
                iconJob = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                    val widthF = view.resources.getDimension(R.dimen.style_media_widget_icon_size)
                    val filletRadius = view.resources.getDimension(R.dimen.auto_style_host_card_radius)
                    var bitmap = BitmapUtils.drawable2Bitmap(it)
                    bitmap = BitmapUtils.filletBitmap(bitmap, widthF, widthF, filletRadius)
                    withContext(Dispatchers.Main) {
                        view.findViewById<ImageView>(R.id.media_icon).setImageBitmap(bitmap)
                    }
                }
            }
            // no cover: fall back to the bundled default music icon
            if (it == null) {
                // getIdentifier returns 0 when no drawable of that name is packaged, and the check
                // below then leaves the cover ImageView unchanged.
                val defaultRes = resources.getIdentifier(
                    "music_icon_00",
                    "drawable",
                    requireContext().packageName
                )
                if (defaultRes > 0) {
                    // Unlike the cover branch, this decode and rounding run on the main thread,
                    // where LiveData calls its observers, and only setImageBitmap is posted to
                    // Main.
                    var bitmap =
                        BitmapUtils.drawable2Bitmap(resources.getDrawable(defaultRes, null))
                    val widthF = resources.getDimension(R.dimen.style_media_widget_icon_size)
                    val filletRadius = resources.getDimension(R.dimen.auto_style_host_card_radius)
                    bitmap = BitmapUtils.filletBitmap(Bitmap.createBitmap(bitmap), widthF, widthF, filletRadius)
                    CoroutineScope(Dispatchers.Main).launch {
                        view.findViewById<ImageView>(R.id.media_icon).setImageBitmap(bitmap)
                    }
                }
            }
        }
    }

    /**
     * Repeats the play/pause drawable lookup from onViewCreated so the button picks up the current
     * skin; before the view exists playView is null and the call does nothing.
     */
    override fun apply() {
        playView?.setImageDrawable(getSkinDrawable(R.drawable.icon_style_media_play_pause))
    }
}
