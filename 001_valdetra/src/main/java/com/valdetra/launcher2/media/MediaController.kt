/*
 * Shows the current track in a compact control bar. Three buttons send media key commands through
 * AutoManager, and three MediaManager LiveData streams drive the title, artist, play/pause image,
 * app icon and artwork. The observers are bound to viewLifecycleOwner, so updates stop once the
 * fragment's view is destroyed. Artwork is rasterized, rounded, reduced to a BlurHash and decoded
 * back, giving a sharp icon plus a blurred copy for the bar background.
 */
package com.valdetra.launcher2.media

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valdetra.launcher.media.MediaManager
import com.valdetra.launcher2.R
import com.valdetra.manger.AutoManager
import com.valdetra.utils.BitmapUtils
import com.vanniktech.blurhash.BlurHash
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import syu.base.BaseFragment

class MediaController : BaseFragment(R.layout.media_ctrl_bar) {
	companion object {
		/**
		 * Created eagerly when the companion loads, so every read of me returns this one fragment.
		 */
		private val instance: MediaController  = MediaController()
		val me: MediaController ; get() = instance
	}

	/**
	 * Holds the artwork conversion in flight, so a newer icon can cancel it before its result is
	 * shown.
	 */
	private var iconJob: Job? = null

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// Progress bar and time are hidden and the default icon is shown until mIcon delivers
		// artwork.
		view.findViewById<View>(R.id.play_progress_bar).visibility = View.GONE
		view.findViewById<View>(R.id.play_time).visibility = View.GONE
		view.findViewById<ImageView>(R.id.media_icon).setImageResource(R.drawable.media_def_icon)

		// Media key commands: 88 = previous, 85 = play/pause, 87 = next
		view.findViewById<View>(R.id.media_ctrl_prev).setOnClickListener {
			AutoManager.requestInstance().command(0, 133, 88)
		}

		view.findViewById<View>(R.id.media_ctrl_play_pause).setOnClickListener {
			AutoManager.requestInstance().command(0, 133, 85)
		}

		view.findViewById<View>(R.id.media_ctrl_next).setOnClickListener {
			AutoManager.requestInstance().command(0, 133, 87)
		}

		// Any other play state shows the play image, so paused and stopped look the same.
		MediaManager.mId3.observe(viewLifecycleOwner) { id3 ->
			view.findViewById<TextView>(R.id.media_title).text = id3.title
			view.findViewById<TextView>(R.id.media_artist).text = id3.artist
			// Play state 3 means playing
			view.findViewById<ImageView>(R.id.media_ctrl_play_pause).setImageResource(
				if (id3.playState == 3)
					R.drawable.music_ctr_pause
				else
					R.drawable.music_ctr_play
			)
		}

		MediaManager.mMediaApp.observe(viewLifecycleOwner) { app ->
			view.findViewById<ImageView>(R.id.media_app_icon).setImageDrawable(app.appIcon)
		}

		// A null icon leaves the previous artwork and background in place.
		MediaManager.mIcon.observe(viewLifecycleOwner) { drawable ->
			if (drawable == null)  return@observe
			// Bitmap conversion and BlurHash work run off the main thread; views are touched only
			// in the Main launch below.
			// A newer icon replaces one still being converted.
			iconJob?.cancel()
			iconJob = CoroutineScope(Dispatchers.IO).launch {
				// The same size is passed as width and height below, so the rounded icon is
				// square.
				val iconSize: Float  = view.resources.getDimension(R.dimen.style_media_widget_icon_size)
				val iconRadius: Float = view.resources.getDimension(R.dimen.auto_style_host_card_radius)

				val iconBitmap: Bitmap   = BitmapUtils.drawable2Bitmap(drawable)
				val roundedIcon: Bitmap  = BitmapUtils.filletBitmap(iconBitmap, iconSize, iconSize, iconRadius)
				// Five by five components keep only coarse colour, which is what makes the decoded
				// image a blur.
				val blurHash: String    = BlurHash.encode(roundedIcon, 5, 5)
				val blurredIcon: Bitmap? = BlurHash.decode(blurHash, drawable.intrinsicWidth, drawable.intrinsicHeight, 0.5f, true)
				// This is a child of the IO job, so cancelling iconJob before it runs also drops
				// this view update.
				launch(Dispatchers.Main) {
					view.findViewById<ImageView>(R.id.media_icon).setImageBitmap(roundedIcon)
					view.setBackgroundDrawable(BitmapDrawable(blurredIcon))
				}
			}
		}
	}
}
