/*
 * A launcher card fragment that shows the current music track and mirrors playback from a
 * MediaPresenter bound to the music service named in onViewCreated. onViewCreated finds the views,
 * attaches a skin attribute to the play button, wires the mode, expand and icon clicks, and builds
 * the presenter with the play, next and previous buttons. The mode, state and progress listeners
 * are registered in onResume and removed in onPause, so the views are only updated while the card
 * is resumed. The three onChanged overloads refresh the text, artwork, favorite box, seek bar and
 * time labels, and apply() reloads the mode icon from the current skin.
 */
package com.valdetra.launcher2.style.media

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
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
import com.valdetra.launcher2.views.SkinHelper
import com.valdetra.media.MediaFiles
import com.valdetra.media.entities.MediaSource
import com.valdetra.media.player.PlayMode
import com.valdetra.media.provider.MediaProviderUtils
import com.valdetra.media.service.MediaPresenter

import qin.skin.SkinCore
import qin.skin.SkinDelegate
import qin.skin.item.attr.base.DrawableSkinAttr

class StyleMusicWidget : CardFragment(R.layout.auto_style_host_media), MediaPresenter.OnPlayModeChangedListener,
    MediaPresenter.OnPlayStateChangedListener, MediaPresenter.OnPlayProgressChangedListener, SkinHelper.SkinListener {
    var mediaPresenter: MediaPresenter? = null
    var playView: ImageView? = null
    var titleView: TextView? = null
    var artistView: TextView? = null
    var mSeekBar: SeekBar? = null
    var playTimeView: TextView? = null
    var totalTimeView: TextView? = null
    var modeView: ImageView? = null
    var mIcon: ImageView? = null
    var mFavorite: CheckBox? = null

    var expand: ImageView? = null
    var mediaAppIcon: ImageView? = null
    var mediaAppTitle: TextView? = null
    /**
     * Created on first use, which is the addSkinAttr call in onViewCreated or a later onChanged.
     */
    val mSkinCore by lazy { SkinCore.skinCore() }

    // Picks the play or pause icon according to the current play state
    val mSkinAttr = object :
        DrawableSkinAttr(defId = R.drawable.icon_style_media_play) {
        // Views that are not ImageViews are left unchanged.
        override fun apply(view: View, newDrawable: Drawable) {
            if (view is ImageView) {
                view.setImageDrawable(newDrawable)
            }
        }

        // Reads isPlaying on every call and switches both the resource title and defId before
        // delegating, so one attribute object serves both states; onChanged calls this after each
        // state change.
        override fun apply(view: View, delegate: SkinDelegate) {
            // A missing presenter counts as paused, which shows the play icon.
            val isPlay = mediaPresenter?.isPlaying ?: false
            setResTitle(if (!isPlay) "icon_style_media_play" else "icon_style_media_pause")
            defId = if (!isPlay) R.drawable.icon_style_media_play else R.drawable.icon_style_media_pause
            super.apply(view, delegate)
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        register(this)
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
        playView?.let {
            mSkinCore.addSkinAttr(it, mSkinAttr)
        }
        modeView?.apply {
            setOnClickListener {
                mediaPresenter?.nextPlayMode()
            }
        }

        expand?.apply {
            setOnClickListener {
                StyleModel.pipWindowShowing.postValue(false)
            }
        }
        mIcon?.apply {
            setOnClickListener {
                val intent = Intent("com.valdetra.music")
                intent.setPackage("com.valdetra.media")
                startActivity(intent)
            }
        }
        // The bar is only a display: its progress is set from presenter callbacks, never by
        // dragging.
        mSeekBar?.apply {
            isEnabled = false
        }
        // Built after the views are found, because the presenter takes the play, next and previous
        // buttons from the inflated layout.
        mediaPresenter =
            MediaPresenter(
                requireContext(),
                "com.valdetra.media.music.MusicService",
                requireView().findViewById(R.id.media_play_pause),
                requireView().findViewById(R.id.media_next),
                requireView().findViewById(R.id.media_prev)
            )
    }

    override fun onResume() {
        mediaPresenter?.registerOnPlayModeChangedListener(this)
        mediaPresenter?.registerOnPlayStateChangedListener(this)
        mediaPresenter?.registerOnPlayProgressChangedListener(this)
        super.onResume()
        // Pushes the current song once after registering so the card is filled in without waiting
        // for a callback; nothing happens when no song is returned.
        LauncherApplication.me.musicPresenter.getPlayingSong()?.let {
            val isPlaying = mediaPresenter?.isPlaying ?: false
            onChanged(isPlaying = isPlaying, song = it)
        }
    }

    override fun onPause() {
        mediaPresenter?.unregisterOnPlayModeChangedListener(this)
        mediaPresenter?.unregisterOnPlayStateChangedListener(this)
        mediaPresenter?.unregisterOnPlayProgressChangedListener(this)
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun expandFragment(): ExpandFragment {
        return super.expandFragment().apply {
            // Key 8 is only inserted when absent, so repeated calls keep the first entry.
            if (mCards.indexOfKey(8) < 0) {
                this.mCards.put(8, this@StyleMusicWidget)
            }
        }
    }

    override fun onChanged(isPlaying: Boolean, song: MediaSource?) {
        Log.e("Qin", "onChanged <<--------------->>>${isPlaying}  ${song}")
        // Drops the listener bound to the previous song so a toggle cannot write to it; with a
        // null song no new listener is attached.
        mFavorite?.setOnCheckedChangeListener(null)
        // With no song the bar's max falls back to 100000.
        mSeekBar?.max = song?.duration ?: 100000
        // The thumb only animates when the skin supplies an AnimationDrawable.
        if (mSeekBar?.thumb is AnimationDrawable) {
            if (isPlaying) {
                (mSeekBar?.thumb as AnimationDrawable).start()
            } else {
                (mSeekBar?.thumb as AnimationDrawable).stop()
            }
        }
        playView?.let {
            mSkinAttr.apply(it, mSkinCore.skinDelegate)
        }
        // A null name or MediaFiles.UNKNOWN shows the default title string; the artist line below
        // follows the same rule.
        titleView?.text =
            if (song?.displayName == null || song?.displayName == MediaFiles.UNKNOWN) getString(R.string.mode_music_title) else song?.displayName
        artistView?.text =
            if (song?.artist == null || song?.artist == MediaFiles.UNKNOWN) getText(R.string.artist_unknown) else song?.artist
        song?.let { song ->
            mFavorite?.setOnCheckedChangeListener { _, isChecked ->
                song.isFavorite = isChecked
                MediaProviderUtils.update(LauncherApplication.me.contentResolver, song)
            }
        }
        MusicRes.require().handleMusic(song) { isFav, bmp ->
            mIcon?.setImageBitmap(bmp)
            mFavorite?.isChecked = isFav
        }
        // Progress callbacks are turned on only while playing and off when paused.
        mediaPresenter?.enablePlayProgress(isPlaying)
    }


    /**
     * Values are split into minutes and seconds after integer division by 1000; for example 125400
     * gives 125 seconds and "02:05". Minutes are not wrapped into hours, so 3725 seconds shows
     * "62:05".
     */
    override fun onChanged(progress: Int, duration: Int) {
        mSeekBar?.setProgress(progress, false)
        val progressSeconds = progress / 1000
        val durationSeconds = duration / 1000
        playTimeView?.apply {
            text = "%02d:%02d".format(progressSeconds / 60, progressSeconds % 60)
        }
        totalTimeView?.apply {
            text = "%02d:%02d".format(durationSeconds / 60, durationSeconds % 60)
        }
    }

    override fun onChanged(mode: PlayMode) {
        // Modes other than LOOP, SINGLE and SHUFFLE get the list icon.
        modeResId = when (mode) {
            PlayMode.LOOP -> R.drawable.style_media_expand_loop
            PlayMode.SINGLE -> R.drawable.style_media_expand_single
            PlayMode.SHUFFLE -> R.drawable.style_media_expand_shuff
            else -> R.drawable.style_media_expand_list
        }
        modeView?.setImageDrawable(getSkinDrawable(modeResId))
    }

    /**
     * Holds the last mode's drawable so apply() can reload it after a skin change; it starts as
     * the list icon.
     */
    var modeResId = R.drawable.style_media_expand_list
    override fun apply() {
        modeView?.setImageDrawable(getSkinDrawable(modeResId))
    }

    companion object {
        val TAG = "StyleMusicWidget"
    }
}
