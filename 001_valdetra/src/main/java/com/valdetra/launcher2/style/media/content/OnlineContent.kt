/*
 * Shows the online radio station list with the current station's title, details, artwork, favorite
 * box and play button. onViewCreated binds the views, creates a MediaPresenter for the transport
 * controls, loads the list at once and watches a provider URI. Each change there restarts a 300 ms
 * wait before updateRunner reloads the list on IO and diffs it into the adapter on the main
 * thread. While resumed, the fragment listens to the app-wide online presenter: onChanged repaints
 * the button, fetches station info and moves the highlighted row, while onlineChanged only
 * repaints the button.
 */
package com.valdetra.launcher2.style.media.content

import android.content.Intent
import android.database.ContentObserver
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.R
import com.valdetra.launcher2.utils.RadioRes
import com.valdetra.media.entities.MediaSource
import com.valdetra.media.entities.RadioSource
import com.valdetra.media.player.IPlayer
import com.valdetra.media.provider.MediaProviderUtils
import com.valdetra.media.service.MediaPresenter

import kotlin.math.abs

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

/**
 * Both listener roles are registered with the app-wide presenter in onResume and removed in
 * onPause, so callbacks arrive only in between.
 */
class OnlineContent : BaseFragment(R.layout.auto_style_online_content), MediaPresenter.OnPlayStateChangedListener,
    IPlayer.OnlineCallback {

    private var songsRecyclerView: RecyclerView? = null
    private var noDataMsg: View? = null
    private var playView: ImageView? = null
    private var albumView: ImageView? = null
    private var titleView: TextView? = null
    private var artistView: TextView? = null
    private var mFavorite: CheckBox? = null
    /**
     * A new presenter per view, wired to the play, next and previous views; onResume reads its
     * isPlaying, while other state comes from globalOnline.
     */
    private var mOnline: MediaPresenter? = null
    /**
     * Created once per fragment, so it outlives view recreation; onViewCreated attaches it to the
     * new RecyclerView.
     */
    private var mAdapter: NodeAdapter = NodeAdapter()
    /**
     * Resolved on every access rather than cached.
     */
    private val globalOnline get() = LauncherApplication.me.onlinePresenter
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        playView = view.findViewById(R.id.music_play_pause)
        titleView = view.findViewById(R.id.style_radio_freq_title)
        artistView = view.findViewById(R.id.song_artist)
        albumView = view.findViewById(R.id.style_radio_icon)
        mFavorite = view.findViewById(R.id.style_music_favorite)
        noDataMsg = view.findViewById(R.id.style_music_no_data_msg)
        mOnline = MediaPresenter(
            requireContext(),
            "com.valdetra.media.online.OnlineRadioService",
            requireView().findViewById(R.id.music_play_pause),
            requireView().findViewById(R.id.music_next),
            requireView().findViewById(R.id.music_prev)
        )
        // Registered so skin changes reapply mSkinAttr to the play button; onDestroyView removes
        // it.
        playView?.let {
            mSkinCore.addSkinAttr(it, mSkinAttr)
        }
        // Android throws ActivityNotFoundException if no activity matches this intent.
        albumView?.setOnClickListener {
            val onlineIntent = Intent("com.valdetra.online")
            onlineIntent.setPackage("com.valdetra.media")
            startActivity(onlineIntent)
        }
        songsRecyclerView = view.findViewById<RecyclerView?>(R.id.style_radio_list)?.apply {
            layoutManager = JLinearLayoutManager(view.context)
            adapter = mAdapter
            itemAnimator = DefaultItemAnimator().apply {
                addDuration = 250
                removeDuration = 250
            }
            tag = this@OnlineContent
        }
        // A recycled row no longer names its item, so that item stops listening.
        mAdapter.setOnDetachedListener(object : NodeAdapter.OnItemOnDetachedListener {
            override fun onItemDetached(holder: RecyclerView.ViewHolder) = holder.itemView.setTag(R.id.music_item_title, null)
        })
        // The first load is started directly, without the 300 ms wait the observer uses.
        updateRunner.run()
        // With notifyForDescendants false, only changes to this exact URI trigger a reload.
        requireContext().contentResolver.registerContentObserver(
            Uri.parse("content://com.valdetra.media/list/8"),
            false,
            handlePlayList
        )
    }

    /**
     * If a song is playing, onChanged is replayed so views catch up on changes missed while
     * paused.
     */
    override fun onResume() {
        globalOnline.registerOnPlayStateChangedListener(this)
        globalOnline.registerOnlineCallback(this)
        super.onResume()
        val playingSong = globalOnline.playingSong
        if (playingSong != null) {
            Log.e(TAG, " MusicContent onResume  ${playingSong} ")
            onChanged(mOnline?.isPlaying ?: false, playingSong)
        }
        playView?.let {
            mSkinAttr.apply(it, mSkinCore.skinDelegate)
        }
    }

    override fun onPause() {
        super.onPause()
        globalOnline.unregisterOnPlayStateChangedListener(this)
        globalOnline.unregisterOnlineCallback(this)
    }

    /**
     * Undoes what onViewCreated set up for this view: the observer, the presenter, the play
     * button's skin attr and the rows' listening. The next onViewCreated sets them up again.
     */
    override fun onDestroyView() {
        requireContext().contentResolver.unregisterContentObserver(handlePlayList)
        // A pending or running reload is dropped; onViewCreated loads the list again.
        mh?.removeCallbacks(updateRunner)
        job?.cancel()
        mOnline?.unbind()
        playView?.let { mSkinCore.removeSkinAttr(it, mSkinAttr) }
        // Every row is recycled, so its item stops listening at its next callback.
        songsRecyclerView?.adapter = null
        super.onDestroyView()
    }

    private val mSkinCore: SkinCore by lazy {
        SkinCore.skinCore()
    }
    /**
     * Each apply overwrites resTitle and defId before super resolves the drawable, so the icon
     * follows the global state at apply time; onlineState 1 shows the loading animation whatever
     * isPlaying says.
     */
    private val mSkinAttr = object : DrawableSkinAttr(null, R.drawable.icon_style_media_play) {
        override fun apply(view: View, delegate: SkinDelegate) {
            // State 1 shows the loading animation instead of play/pause
            if (globalOnline.onlineState == 1) {
                resTitle = "online_loading_anim"
                defId = R.drawable.online_loading_anim
            } else {
                val isPlaying = globalOnline.isPlaying
                resTitle = if (isPlaying) "icon_style_media_pause" else "icon_style_media_play"
                defId = if (isPlaying) R.drawable.icon_style_media_pause else R.drawable.icon_style_media_play
            }
            super.apply(view, delegate)
        }

        // Only an AnimationDrawable is started; for a static icon the safe cast yields null and
        // nothing runs.
        override fun apply(view: View, drawable: Drawable) {
            if (view is ImageView) view.setImageDrawable(drawable)
            Log.e(TAG, " >>>>>>>  00 mSkinAttr apply : ${if (drawable is AnimationDrawable) drawable else null} ")
            (drawable as? AnimationDrawable)?.start()
        }
    }

    /**
     * Adapter position of the highlighted row, -1 for none; written by both onChanged and
     * updateList.
     */
    private var lastPosition = -1
    override fun onChanged(isPlaying: Boolean, song: MediaSource?) {
        Log.e(TAG, " >>>>>>>  00 mSkinAttr  onChanged")
        // The listener is detached until the checkbox is restored from the loaded station, so
        // restoring it never writes a favorite back to the provider. It is reattached only when
        // there is a song.
        mFavorite?.setOnCheckedChangeListener(null)
        // The repaint runs 100 ms later on the main thread and reads the global presenter then,
        // not the isPlaying argument.
        mh?.postDelayed({
            CoroutineScope(Dispatchers.Main).launch {
                playView?.let {
                    mSkinAttr.apply(it, mSkinCore.skinDelegate)
                }
            }
        }, 100)
        RadioRes.require().handleOnline(song?.path) { info: RadioSource?, bmp ->
            // A result for an earlier song is dropped.
            if (song != globalOnline.playingSong) return@handleOnline
            mFavorite?.isChecked = info?.favorite ?: false
            albumView?.setImageBitmap(bmp)
            titleView?.text = info?.title ?: getString(R.string.mode_online_title)
            // Missing parts become empty strings, so a null info gives two spaces.
            artistView?.text = "${info?.country ?: ""} ${info?.local ?: ""} ${info?.type ?: ""}"
            // With no song the listener stays detached, so toggling the box saves nothing.
            song?.let {
                mFavorite?.setOnCheckedChangeListener { buttonView, isChecked ->
                    song.isFavorite = isChecked
                    MediaProviderUtils.update(requireContext().contentResolver, song)
                }
            }
        }
        val pos = if (song == null) -1 else mAdapter.mData.positionOf(song)
        songsRecyclerView?.let {
            val firstPos = (it.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            val lastPos = (it.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
            // Example: lastPosition 3, pos 10, visible rows 0 to 7; row 3 is refreshed, 10 is past
            // 7 and 7 rows exceed 5, so the list jumps, then row 10 is refreshed and lastPosition
            // becomes 10.
            if (lastPosition != pos) {
                if (lastPosition >= 0) {
                    mAdapter.notifyItemChanged(lastPosition)
                }
                // pos equal to firstPos also scrolls, since the top row may be only partly
                // visible.
                if (pos >= 0 && (pos <= firstPos || pos > lastPos)) {
                    if (lastPosition == -1 || abs(pos - lastPosition) > 5) it.scrollToPosition(pos)
                    else it.smoothScrollToPosition(pos)
                }
                if (pos >= 0) {
                    mAdapter.notifyItemChanged(pos)
                }
                lastPosition = pos
            }
        }
    }

    private var job: Job? = null
    /**
     * Cancelling the previous job keeps an older load from applying its result; withContext checks
     * for cancellation before running its block.
     */
    private fun updateList() {
        job?.cancel()
        job = null
        Log.e(TAG, "online play list ------------>> 00")
        job = CoroutineScope(Dispatchers.IO).launch {
            // A null list leaves the adapter as it is, while an empty list is diffed and shows the
            // no-data message.
            val songs = RadioRes.require().getOnlineList() ?: return@launch
            Log.e(TAG, "online play list ------------>> 01 size : ${songs.size}")
            val dest = Node.createNodesWithAdapter(songs, OnlineItem::class.java, mAdapter)
            // The diff, with move detection on, is computed off the main thread between the
            // current children and the new nodes.
            val diffResult =
                DiffUtil.calculateDiff(NodeDiffAdapter(mAdapter.mData.children, dest), true)
            Log.e(TAG, "play list ------------>> 01  ${songs.size}")
            withContext(Dispatchers.Main) {
                noDataMsg?.visibility = if (songs.isEmpty()) View.VISIBLE else View.GONE
                diffResult.dispatchUpdatesTo(mAdapter)
                // The diff's notifications describe the whole change, and replaceWithoutNotify
                // installs the new nodes without notifying again.
                mAdapter.replaceWithoutNotify(dest)
                // After a reload the list jumps to the playing station; a null song or a position
                // of -1 both leave lastPosition at -1.
                LauncherApplication.me.onlinePresenter
                    .playingSong
                    ?.let { mAdapter.mData.positionOf(it) }.apply {
                        if (this != null && this >= 0) {
                            songsRecyclerView?.scrollToPosition(this)
                        }
                        lastPosition = this ?: -1
                    }
            }
        }
    }

    /**
     * Lazy caching gives registration and unregistration the same observer instance.
     */
    private val handlePlayList by lazy {
        object : ContentObserver(mh) {
            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)
                Log.e(TAG, " ---------------->> online handlePlayList")
                // Changes at 0, 100 and 200 ms yield a single reload at about 500 ms.
                mh?.removeCallbacks(updateRunner)
                mh?.postDelayed(updateRunner, 300)
            }
        }
    }
    /**
     * One shared Runnable instance so removeCallbacks can match the posted one.
     */
    val updateRunner = Runnable {
        Log.e(TAG, " ---------------->> updateRunner")
        updateList()
    }

    companion object {
        const val TAG = "Online"
    }

    /**
     * Both arguments are ignored; the button repaints from the global presenter state.
     */
    override fun onlineChanged(source: RadioSource?, state: Int) {
        Log.e(TAG, ">>>>>>>>>>>>>>>> #######  010101   onlineChanged source: $source  state: $state ")
        playView?.let {
            mSkinAttr.apply(it, mSkinCore.skinDelegate)
        }
    }
}
