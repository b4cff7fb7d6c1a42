/*
 * Shows the current track in a larger widget, with the same three media key buttons and the same
 * artwork pipeline as the control bar. It adds the media app's title and shows no play state,
 * progress or default icon. MediaManager LiveData feeds every view through observers tied to
 * viewLifecycleOwner, and artwork conversion runs in a coroutine tracked by iconJob.
 */
package com.valdetra.launcher2.media

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.valdetra.launcher.media.MediaManager
import com.valdetra.launcher2.R
import com.valdetra.manger.AutoManager
import com.valdetra.utils.BitmapUtils
import com.vanniktech.blurhash.BlurHash
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MediaWidget : Fragment(R.layout.media_controller) {
	companion object {
		private val instance: MediaWidget  = MediaWidget()
		/**
		 * Returns the single instance built when the companion loads.
		 */
		val me: MediaWidget ; get() = instance
	}

	/**
	 * Tracks the running artwork job; each new icon cancels the previous one.
	 */
	private var iconJob: Job? = null

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// Media key commands: 88 = previous, 85 = play/pause, 87 = next
		view.findViewById<View>(R.id.media_prev).setOnClickListener {
			AutoManager.requestInstance().command(0, 133, 88)
		}

		view.findViewById<View>(R.id.media_play_pause).setOnClickListener {
			AutoManager.requestInstance().command(0, 133, 85)
		}

		view.findViewById<View>(R.id.media_next).setOnClickListener {
			AutoManager.requestInstance().command(0, 133, 87)
		}

		// Only title and artist are set here; the play/pause image never changes with play state.
		MediaManager.mId3.observe(viewLifecycleOwner) { id3 ->
			view.findViewById<TextView>(R.id.media_title).text = id3.title
			view.findViewById<TextView>(R.id.media_artist).text = id3.artist
		}

		// The app title and icon both come from the same mMediaApp value, so they always change
		// together.
		MediaManager.mMediaApp.observe(viewLifecycleOwner) { app ->
			view.findViewById<TextView>(R.id.app_title).text = app.appTitle
			view.findViewById<ImageView>(R.id.app_icon).setImageDrawable(app.appIcon)
		}

		// A null icon is ignored, so the last artwork stays shown.
		MediaManager.mIcon.observe(viewLifecycleOwner) { drawable ->
			if (drawable == null)  return@observe
			// Bitmap work runs on IO; view updates go back to Main below.
			// A newer icon replaces one still being converted.
			iconJob?.cancel()
			iconJob = CoroutineScope(Dispatchers.IO).launch {
				// Dimensions are read on the IO thread; the same value serves as width and height.
				val iconSize: Float  = view.resources.getDimension(R.dimen.style_media_widget_icon_size)
				val iconRadius: Float = view.resources.getDimension(R.dimen.auto_style_host_card_radius)

				val iconBitmap: Bitmap   = BitmapUtils.drawable2Bitmap(drawable)
				val roundedIcon: Bitmap  = BitmapUtils.filletBitmap(iconBitmap, iconSize, iconSize, iconRadius)
				val blurHash: String    = BlurHash.encode(roundedIcon, 5, 5)
				// Decoding at the drawable's intrinsic size gives a soft full-size image for the
				// widget background.
				val blurredIcon: Bitmap? = BlurHash.decode(blurHash, drawable.intrinsicWidth, drawable.intrinsicHeight, 0.5f, true)
				// Child of the IO job, so a cancelled conversion does not reach the views.
				launch(Dispatchers.Main) {
					view.findViewById<ImageView>(R.id.media_icon).setImageBitmap(roundedIcon)
					view.setBackgroundDrawable(BitmapDrawable(blurredIcon))
				}
			}
		}
	}
}
