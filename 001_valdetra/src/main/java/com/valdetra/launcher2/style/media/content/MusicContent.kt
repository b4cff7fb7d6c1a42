/*
 * Fragment that shows the current song, play/pause/next/previous controls, a seek bar, the
 * play-mode button and the play list of a media service. onViewCreated creates a MediaPresenter
 * bound to the service. Listeners are registered on that presenter only between onResume and
 * onPause, and its mode, state and progress callbacks update the views. The play list is read off
 * the main thread from the media content provider, diffed against the adapter's current nodes and
 * applied on the main thread; a provider change notice triggers a debounced reload. lastPosition
 * tracks the row drawn as playing, so only the old and new rows are redrawn, and onDestroyView
 * undoes each registration made in onViewCreated.
 */
package com.valdetra.launcher2.style.media.content

import android.content.Intent
import android.database.ContentObserver
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.MusicEntry
import com.valdetra.launcher2.R
import com.valdetra.launcher2.utils.MusicRes
import com.valdetra.launcher2.views.SkinHelper
import com.valdetra.media.MediaFiles
import com.valdetra.media.entities.MediaSource
import com.valdetra.media.player.PlayMode
import com.valdetra.media.provider.MediaProviderUtils
import com.valdetra.media.service.MediaPresenter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import qin.skin.SkinCore
import qin.skin.SkinDelegate
import qin.skin.item.attr.base.DrawableSkinAttr
import syu.base.BaseFragment
import syu.recyclerview.Node
import syu.recyclerview.NodeAdapter
import syu.recyclerview.NodeDiffAdapter
import syu.recyclerview.layoutmanager.JLinearLayoutManager

class MusicContent : BaseFragment(R.layout.auto_style_music_content), MediaPresenter.OnPlayModeChangedListener, MediaPresenter.OnPlayStateChangedListener, MediaPresenter.OnPlayProgressChangedListener, SkinHelper.SkinListener {
    private val mSkinCore: SkinCore by lazy { SkinCore.skinCore() }
    /**
     * Skin attribute for the play button whose drawable depends on the presenter's state rather
     * than on a fixed resource.
     */
    private val mSkinAttr = object : DrawableSkinAttr(resId = R.drawable.icon_style_media_play) {
        override fun apply(view: View, newDrawable: Drawable) {
            if (view is ImageView) {
                view.setImageDrawable(newDrawable)
            }
        }

        // Picks the pause or play resource name and default id from the current state before the
        // base class resolves the drawable, so reapplying this attribute after a state change
        // flips the icon.
        override fun apply(view: View, delegate: SkinDelegate) {
            val isPlaying = mediaPresenter?.isPlaying == true
            resTitle = if (isPlaying) "icon_style_media_pause" else "icon_style_media_play"
            defId = if (isPlaying) R.drawable.icon_style_media_pause else R.drawable.icon_style_media_play
            super.apply(view, delegate)
        }
    }
    private var mediaAppIcon: ImageView? = null
    private var mediaAppTitle: TextView? = null
    private var playView: ImageView? = null
    private var titleView: TextView? = null
    private var artistView: TextView? = null
    private var albumView: ImageView? = null
    private var modeView: ImageView? = null

    private var progressBar: SeekBar? = null
    private var playTimeView: TextView? = null
    private var totalTimeView: TextView? = null
    /**
     * Last mode icon, kept so apply() can reload it from the new skin; starts as the list-mode
     * icon.
     */
    var modeResId = R.drawable.style_media_expand_list
    private var mFavorite: CheckBox? = null
    var noDataMsg: View? = null
    var songsRecyclerView: RecyclerView? = null
    var mediaPresenter: MediaPresenter? = null
    val mAdapter = NodeAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        register(this)
        mediaAppIcon = view.findViewById(R.id.style_media_app_icon)
        mediaAppTitle = view.findViewById(R.id.style_media_app_title)
        playView = view.findViewById(R.id.music_play_pause)
        titleView = view.findViewById(R.id.style_radio_freq_title)
        artistView = view.findViewById(R.id.song_artist)
        albumView = view.findViewById(R.id.style_radio_icon)
        modeView = view.findViewById(R.id.music_loop_mode)
        progressBar = view.findViewById(R.id.play_seek_bar)
        playTimeView = view.findViewById(R.id.play_time)
        totalTimeView = view.findViewById(R.id.totle_time)
        mFavorite = view.findViewById(R.id.style_music_favorite)
        noDataMsg = view.findViewById(R.id.style_music_no_data_msg)


        // The presenter receives the play, next and previous buttons; it lives as long as this
        // view and is unbound in onDestroyView.
        mediaPresenter = MediaPresenter(requireContext(), "com.valdetra.media.music.MusicService", requireView().findViewById(R.id.music_play_pause), requireView().findViewById(R.id.music_next), requireView().findViewById(R.id.music_prev))
        playView?.let { mSkinCore.addSkinAttr(it, mSkinAttr) }
        modeView?.setOnClickListener {
            mediaPresenter?.nextPlayMode()
        }
        // toProgress holds only a user-driven position, so one seek is sent on release instead of
        // one per drag step.
        progressBar?.let { seekBar ->
            var toProgress: Int? = null
            seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    if (fromUser) {
                        toProgress = progress
                    }
                }

                // While isTouching is set, onChanged(progress, duration) stops moving the thumb,
                // so playback updates do not pull it away from the finger.
                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    isTouching = true
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    // toProgress is cleared before seeking so a later touch without movement does
                    // not repeat the previous seek.
                    toProgress?.let { toProgress = null; mediaPresenter?.seekTo(it) }
                    isTouching = false
                }
            })
        }
        albumView?.setOnClickListener {
            // Implicit intent restricted to the media package, so only that package can handle it.
            startActivity(Intent("com.valdetra.music").apply {
                setPackage("com.valdetra.media")
            })
        }
        songsRecyclerView = view.findViewById(R.id.style_radio_list)
        songsRecyclerView?.apply {
            layoutManager = JLinearLayoutManager(view.context)
            adapter = mAdapter
            itemAnimator = DefaultItemAnimator().apply {
                addDuration = 250
                removeDuration = 250
            }
            tag = this@MusicContent
        }
        // A recycled row no longer names its item, so that item stops listening.
        mAdapter.setOnDetachedListener(object : NodeAdapter.OnItemOnDetachedListener {
            override fun onItemDetached(holder: RecyclerView.ViewHolder) = holder.itemView.setTag(R.id.music_item_title, null)
        })
        // Published for other users of the presenter; cleared in onDestroyView.
        MusicEntry.musicPresenter = mediaPresenter
        // Loads the list once now; after that, reloads come only from the observer registered
        // next, which listens to that exact URI because descendants are excluded.
        updateRunner.run()
        requireContext().contentResolver.registerContentObserver(Uri.parse("content://com.valdetra.media/list/1"), false, handlePlayList)
    }


    /**
     * Listeners are registered before the refresh below, and the current song is reapplied from
     * the application-wide presenter because changes made while paused were not delivered here.
     */
    override fun onResume() {
        mediaPresenter?.registerOnPlayModeChangedListener(this)
        mediaPresenter?.registerOnPlayStateChangedListener(this)
        mediaPresenter?.registerOnPlayProgressChangedListener(this)
        super.onResume()
        val playingSong = LauncherApplication.me.musicPresenter.playingSong
        if (playingSong != null) {
            Log.e("music", " MusicContent onResume  $playingSong ")
            onChanged(mediaPresenter?.isPlaying ?: false, playingSong)
        }
    }

    override fun onPause() {
        super.onPause()
        mediaPresenter?.unregisterOnPlayModeChangedListener(this)
        mediaPresenter?.unregisterOnPlayStateChangedListener(this)
        mediaPresenter?.unregisterOnPlayProgressChangedListener(this)
    }

    override fun onDestroyView() {
        requireContext().contentResolver.unregisterContentObserver(handlePlayList)
        // A pending or running reload is dropped; onViewCreated loads the list again.
        mH?.removeCallbacks(updateRunner)
        job?.cancel()
        mediaPresenter?.unbind()
        MusicEntry.musicPresenter = null
        playView?.let { mSkinCore.removeSkinAttr(it, mSkinAttr) }
        // Every row is recycled, so its item stops listening at its next callback.
        songsRecyclerView?.adapter = null
        super.onDestroyView()
    }

    /**
     * Maps the play mode to its icon; any mode not listed falls back to the list icon.
     */
    override fun onChanged(mode: PlayMode) {
        val resId = when (mode) {
            PlayMode.SINGLE -> R.drawable.style_media_expand_single
            PlayMode.LOOP -> R.drawable.style_media_expand_loop
            PlayMode.SHUFFLE -> R.drawable.style_media_expand_shuff
            else -> R.drawable.style_media_expand_list
        }
        modeResId = resId
        modeView?.setImageDrawable(getSkinDrawable(resId))

    }

    /**
     * Called on a skin change; redraws the mode icon from the stored modeResId.
     */
    override fun apply() {
        modeView?.setImageDrawable(getSkinDrawable(modeResId))
    }

    override fun onChanged(isPlaying: Boolean, song: MediaSource?) {
        // Detached until the artwork callback below has set isChecked, so that restoring it does
        // not write the favorite flag back to the provider.
        mFavorite?.setOnCheckedChangeListener(null)
        // Duration is in milliseconds; with no song the bar gets a max of 100000.
        progressBar?.max = song?.duration ?: 100000
        playView?.let { mSkinAttr.apply(it, mSkinCore.skinDelegate) }
        // A missing or unknown title or artist falls back to a localized placeholder.
        titleView?.let { it.text = if (song?.displayName == null || song.displayName == MediaFiles.UNKNOWN) getString(R.string.mode_music_title) else song.displayName }
        artistView?.let { it.text = if (song?.artist == null || song.artist == MediaFiles.UNKNOWN) getText(R.string.artist_unknown) else song.artist }
        MusicRes.require().handleMusic(song) { isFav, bmp ->
            // A late result for an earlier song is dropped.
            if (song != LauncherApplication.me.musicPresenter.playingSong) return@handleMusic
            mFavorite?.isChecked = isFav
            albumView?.setImageBitmap(bmp)
            song?.let {
                mFavorite?.setOnCheckedChangeListener { buttonView, isChecked ->
                    song.isFavorite = isChecked
                    MediaProviderUtils.update(LauncherApplication.me.contentResolver, song)
                }
            }
        }
        // Progress callbacks are requested only while playing.
        mediaPresenter?.enablePlayProgress(isPlaying)
        // -1 means there is no song, so the scroll and notify steps below only clear the old
        // highlight.
        val index = if (song != null) mAdapter.mData.positionOf(song) else -1
        songsRecyclerView?.run {
            val currentTop = (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            val currentBottom = (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
            // Example: playing moves from row 3 to row 7 while rows 0 to 5 are visible; row 3 is
            // redrawn, 7 is past the bottom so the list smooth-scrolls, row 7 is redrawn and
            // lastPosition becomes 7.
            if (lastPosition != index) {
                if (lastPosition >= 0) {
                    mAdapter.notifyItemChanged(lastPosition)
                }
                // Bring the playing song into view; jump on first selection, animate afterwards
                if (index >= 0 && (index <= currentTop || index > currentBottom)) {
                    if (lastPosition == -1) {
                        scrollToPosition(index)
                    } else {
                        smoothScrollToPosition(index)
                    }
                }
                if (index >= 0) {
                    mAdapter.notifyItemChanged(index)
                }
                lastPosition = index
            }
        }
    }

    var isTouching = false
    /**
     * Times arrive in milliseconds; 125000 becomes 125 seconds and shows as 02:05, and past 99
     * minutes the minutes field grows beyond two digits.
     */
    override fun onChanged(progress: Int, duration: Int) {
        if (!isTouching) {
            progressBar?.setProgress(progress, false)
        }
        val second = progress / 1000
        val totalSecond = duration / 1000
        playTimeView?.text = String.format("%02d:%02d", second / 60, second % 60)
        totalTimeView?.text = String.format("%02d:%02d", totalSecond / 60, totalSecond % 60)
    }

    // Debounces play list changes before reloading the list
    private val handlePlayList by lazy {
        // The platform's onChange(selfChange, uri) default forwards to onChange(selfChange), so
        // both paths end in the debounce: each notice replaces the pending reload, and a burst of
        // changes gives one reload 300 ms after the last.
        object : ContentObserver(mH) {
            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)
                mH?.removeCallbacks(updateRunner)
                mH?.postDelayed(updateRunner, 300)
            }

            override fun onChange(selfChange: Boolean, uri: Uri?) {
                super.onChange(selfChange, uri)

            }
        }
    }
    /**
     * Held as one instance so removeCallbacks can match and cancel the pending post.
     */
    val updateRunner: Runnable = object :Runnable {
        override fun run() {
            updateList()
        }
    }
    /**
     * Row last drawn as playing, or -1 for none; -1 also makes the next selection jump instead of
     * animate.
     */
    private var lastPosition = -1
    private var job :Job? = null
    /**
     * Cancels the previous load first so an older result cannot overwrite a newer one after it.
     */
    private fun updateList() {
        job?.cancel()
        job = null
        Log.e("Home", "play list ------------>> 00")

        // Each load gets a new scope; job is its only handle, and onDestroyView cancels it.
        job = CoroutineScope(Dispatchers.IO).launch {
            val list = MediaProviderUtils.playListAudios(LauncherApplication.me.contentResolver)
            // Nodes and the diff against the adapter's current children are computed here, off the
            // main thread.
            val nodes = Node.createNodesWithAdapter(list, MusicItem::class.java, mAdapter)
            val diffCallback = NodeDiffAdapter(mAdapter.mData.children, nodes)
            val diffResult = DiffUtil.calculateDiff(diffCallback, true)
            Log.e("Home", "play list ------------>> 01  ${list.size}")
            withContext(Dispatchers.Main) {
                noDataMsg?.visibility = if (list.size > 0) View.GONE else View.VISIBLE
                // Changes are notified from the diff first, then the data is swapped without a
                // second notification, so the adapter's data matches what the list was told.
                diffResult.dispatchUpdatesTo(mAdapter)
                mAdapter.replaceWithoutNotify(nodes)

                // Row positions may have shifted, so the playing row is looked up again in the new
                // data and the list scrolls to it.
                val position = LauncherApplication.me.musicPresenter.playingSong?.let { mAdapter.mData.positionOf(it) } ?: -1
                if (position >= 0) {
                    songsRecyclerView?.scrollToPosition(position)
                }
                lastPosition = position
            }
        }
    }
}
