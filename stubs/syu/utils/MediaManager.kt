// Replaces the outside library class syu.utils.MediaManager: asks the AudioManager for audio focus.
package syu.utils

import android.content.Context
import android.media.AudioManager

class MediaManager private constructor(context: Context) {
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    @Suppress("DEPRECATION")
    fun requestAudioFocus(stream: Int, durationHint: Int, l: AudioManager.OnAudioFocusChangeListener): Int =
        audioManager.requestAudioFocus(l, stream, durationHint)

    companion object {
        fun createManager(context: Context, tag: String): MediaManager? = MediaManager(context.applicationContext)
    }
}
