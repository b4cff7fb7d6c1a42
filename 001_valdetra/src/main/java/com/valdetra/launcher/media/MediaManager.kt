/*
 * Tracks one media session from another app and pushes its state into four shared LiveData values.
 * Once the listener connects, it registers for active-session changes and follows the first
 * eligible controller. The controller callback then calls publish on every metadata or playback
 * change, and publish restarts the tick that extrapolates the play position each second while
 * playing. The listener, the callback and the tick all run on a main-looper handler, which is
 * where LiveData values must be set. Disconnecting, or losing the session, drops the controller
 * and publishes the empty state.
 */
package com.valdetra.launcher.media

import android.content.ComponentName
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.service.notification.NotificationListenerService

import androidx.lifecycle.MutableLiveData

/**
 * Follows the active media session of a third-party player and publishes its track, app, cover
 * and play time. The system binds it once notification access is granted.
 */
class MediaManager : NotificationListenerService() {

    /**
     * playState holds a PlaybackState state constant and is STATE_NONE when no session is
     * followed.
     */
    class Id3(val title: String?, val artist: String?, val playState: Int)

    /**
     * duration is 0 when the metadata has no duration or no session is followed, and isValid is
     * then false.
     */
    class PlayTime(val duration: Long, val currentTimeMs: Long) {
        val isValid: Boolean
            get() = duration > 0
    }

    private val mHandler = Handler(Looper.getMainLooper())
    private var mController: MediaController? = null
    private val sessionManager by lazy { getSystemService(MediaSessionManager::class.java) }
    private val sessionsListener = MediaSessionManager.OnActiveSessionsChangedListener { follow(it) }

    private val callback = object : MediaController.Callback() {
        override fun onMetadataChanged(metadata: MediaMetadata?) = publish()
        override fun onPlaybackStateChanged(state: PlaybackState?) = publish()
        // follow(null) clears the followed session and publishes the empty state; another session
        // is taken only when the sessions listener passes a new list.
        override fun onSessionDestroyed() = follow(null)
    }

    // Refreshes the play time once a second while playing.
    private val tick = object : Runnable {
        override fun run() {
            val c = mController ?: return
            val state = c.playbackState ?: return
            // A missing duration reads as 0, which later clamps the position to 0.
            val duration = c.metadata?.getLong(MediaMetadata.METADATA_KEY_DURATION) ?: 0L
            var pos = state.position
            if (state.state == PlaybackState.STATE_PLAYING) {
                // The reported position is only current at lastPositionUpdateTime, so the elapsed
                // time scaled by speed is added: position 10000 ms, updated 3000 ms ago at speed
                // 1.0, gives 13000.
                pos += ((SystemClock.elapsedRealtime() - state.lastPositionUpdateTime) * state.playbackSpeed).toLong()
                // Only a playing session reschedules itself, so pausing stops the chain after one
                // final update.
                mHandler.postDelayed(this, 1000)
            }
            // maxOf keeps the upper bound from dropping below 0, which coerceIn would reject; with
            // duration 200000, an extrapolated 205000 becomes 200000.
            mPlayTime.value = PlayTime(duration, pos.coerceIn(0L, maxOf(duration, 0L)))
        }
    }

    override fun onListenerConnected() {
        // The listener's own component is what grants access to other apps' sessions.
        val cn = ComponentName(this, MediaManager::class.java)
        sessionManager.addOnActiveSessionsChangedListener(sessionsListener, cn, mHandler)
        // Follows the sessions active now, rather than waiting for the first change.
        follow(sessionManager.getActiveSessions(cn))
    }

    override fun onListenerDisconnected() {
        sessionManager.removeOnActiveSessionsChangedListener(sessionsListener)
        follow(null)
    }

    /**
     * Takes the first session not owned by this launcher or the built-in players.
     */
    private fun follow(sessions: List<MediaController>?) {
        // The first match wins, so with several players active the list order decides; sessions of
        // this package and of any package under the launcher's shared prefix are passed over.
        val next = sessions?.firstOrNull { it.packageName != packageName && !it.packageName.startsWith("com.valdetra.") }
        // Returns early when the same session is offered again, so the callback is not registered
        // twice; a null next always falls through so that losing the session gets published.
        if (next?.sessionToken == mController?.sessionToken && next != null) return
        // The old controller's callback is removed before replacing it, so a stale session stops
        // calling publish.
        mController?.unregisterCallback(callback)
        mController = next
        next?.registerCallback(callback, mHandler)
        // Label and icon come from the package manager; no session gives the empty MediaApp, whose
        // isValid is false.
        mMediaApp.value = next?.packageName?.let {
            val info = packageManager.getApplicationInfo(it, 0)
            MediaApp(it, packageManager.getApplicationLabel(info), packageManager.getApplicationIcon(info))
        } ?: MediaApp()
        publish()
    }

    private fun publish() {
        val c = mController
        val meta = c?.metadata
        // Title and artist are null when there is no metadata or the key is absent.
        mId3.value = Id3(
            meta?.getString(MediaMetadata.METADATA_KEY_TITLE),
            meta?.getString(MediaMetadata.METADATA_KEY_ARTIST),
            c?.playbackState?.state ?: PlaybackState.STATE_NONE
        )
        // Album art is preferred and general art is the fallback; mIcon becomes null when neither
        // exists.
        val art: Bitmap? = meta?.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART)
            ?: meta?.getBitmap(MediaMetadata.METADATA_KEY_ART)
        mIcon.value = art?.let { BitmapDrawable(resources, it) }
        // Cancels any pending tick first, so each publish leaves at most one scheduled tick.
        mHandler.removeCallbacks(tick)
        // With no session the play time is zeroed directly; otherwise tick computes it now and
        // keeps rescheduling while playing.
        if (c == null) mPlayTime.value = PlayTime(0, 0) else tick.run()
    }

    /**
     * The values live in the companion, so observers read them without a reference to the service;
     * mMediaApp starts as the empty app so it is never null.
     */
    companion object {
        val mId3 = MutableLiveData<Id3>()
        val mMediaApp = MutableLiveData(MediaApp())
        val mIcon = MutableLiveData<Drawable?>()
        val mPlayTime = MutableLiveData<PlayTime>()
    }
}
