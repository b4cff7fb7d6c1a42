/*
 * Shows a card for the online radio source. The play button switches between a loading animation,
 * play and pause, and the title, artist line and artwork come from a radio lookup keyed by the
 * playing song's path. onViewCreated finds the views, registers the play button with the skin
 * engine and builds a presenter from the online radio service name and the transport buttons.
 * Listeners are added in onResume and removed in onPause, so callbacks arrive only while the card
 * is resumed. Each callback re-applies mSkinAttr, which reads its state from globalOnline rather
 * than from mOnline.
 */
package com.valdetra.launcher2.style.media

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.R
import com.valdetra.launcher2.style.CardFragment
import com.valdetra.launcher2.style.StyleModel
import com.valdetra.launcher2.utils.RadioRes
import com.valdetra.media.entities.MediaSource
import com.valdetra.media.entities.RadioSource
import com.valdetra.media.player.IPlayer
import com.valdetra.media.service.MediaPresenter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import qin.skin.SkinCore
import qin.skin.SkinDelegate
import qin.skin.item.attr.base.DrawableSkinAttr

class StyleOnlineWidget: CardFragment(R.layout.auto_style_host_media_online), MediaPresenter.OnPlayStateChangedListener, IPlayer.OnlineCallback {
    /**
     * The icon state comes from this application-wide presenter, while the callbacks come from
     * mOnline.
     */
    val globalOnline: MediaPresenter
        get() = LauncherApplication.me.onlinePresenter


    override val bindId: Int get() {
        return 7
    }

    companion object {
        val TAG = "StyleOnlineWidget"
    }

    private var mOnline:MediaPresenter? = null

    var playView: ImageView? = null
    var titleView: TextView? = null
    var artistView: TextView? = null

    private var mSeekBar: SeekBar? = null

    var mIcon:ImageView? = null
    private var expand:ImageView?=null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        playView = view.findViewById(R.id.media_play_pause)
        titleView = view.findViewById(R.id.media_title)
        artistView = view.findViewById(R.id.media_artist)
        mSeekBar = view.findViewById(R.id.media_progress)
        mIcon = view.findViewById(R.id.media_icon)
        expand = view.findViewById(R.id.media_expand)
        // Registering the play button lets skin changes re-run mSkinAttr on it. mSkinAttr is set
        // at construction, so it is ready before this runs.
        playView?.let { mSkinCore.addSkinAttr(it, mSkinAttr) }
        expand?.setOnClickListener {
            StyleModel.pipWindowShowing.postValue(false)
        }
        mIcon?.setOnClickListener {
            Intent("com.valdetra.online").apply {
                `package` = "com.valdetra.media"
            }.run {
                startActivity(this)
            }
        }
        // This card never shows or uses the progress bar.
        mSeekBar?.isEnabled = false
        mSeekBar?.visibility = View.GONE
        val playPause: View? = requireView().findViewById(R.id.media_play_pause)
        val playNext: View? = requireView().findViewById(R.id.media_next)
        val playPrev: View? = requireView().findViewById(R.id.media_prev)
        // The presenter receives the service class name and the three transport views. It is also
        // the source of the listeners registered in onResume.
        mOnline = MediaPresenter(requireContext(), "com.valdetra.media.online.OnlineRadioService",
            playPause, playNext, playPrev)
    }


    // Play button icon: loading animation while the online source loads, otherwise play/pause
    val mSkinAttr = object : DrawableSkinAttr(defId = R.drawable.icon_style_media_play) {
        override fun apply(view: View, newDrawable: Drawable) {
            when (view) {
                is ImageView -> view.setImageDrawable(newDrawable)
            }
            // An AnimationDrawable does not play until start() is called, so without this the
            // loading animation would stay frozen.
            if (newDrawable is AnimationDrawable) {
                newDrawable.start()
            }
        }

        // Picks the resource before calling super. An onlineState of 1 selects the loading
        // animation. Any other state selects pause while playing and play otherwise. resTitle and
        // defId are fields on this one shared object, so each call overwrites them.
        override fun apply(view: View, delegate: SkinDelegate) {
            if (globalOnline.onlineState == 1) {
                resTitle = "online_loading_anim"
                defId = R.drawable.online_loading_anim
            } else {
                val isPlaying = globalOnline.isPlaying
                resTitle = if (!isPlaying) "icon_style_media_play"
                else "icon_style_media_pause"
                defId = if (!isPlaying) R.drawable.icon_style_media_play
                else R.drawable.icon_style_media_pause
            }
            super.apply(view, delegate)
        }
    }

    override fun onResume() {
        mOnline?.registerOnPlayStateChangedListener(this)
        mOnline?.registerOnlineCallback(this)
        super.onResume()
        val playingSong = LauncherApplication.me.onlinePresenter.playingSong
        // Replays the current song, because changes made while paused were not delivered. Nothing
        // is replayed when the application presenter has no song. The playing flag here comes from
        // mOnline.
        playingSong?.let { onChanged(mOnline?.isPlaying == true, it) }
        // Refreshes the icon even when no song is loaded.
        playView?.let { mSkinAttr.apply(it, mSkinCore.skinDelegate) }

    }

    override fun onPause() {
        mOnline?.unregisterOnPlayStateChangedListener(this)
        mOnline?.unregisterOnlineCallback(this)
        super.onPause()

    }

    @SuppressLint("SetTextI18n")
    override fun onChanged(isPlaying: Boolean, song: MediaSource?) {
        Log.e("Online", "Online onChanged <<${song is RadioSource}>>${isPlaying}  $song ")
        // The icon refresh waits 100 ms and then runs on the Main dispatcher. If mH is null, this
        // callback does not refresh the icon.
        mH?.postDelayed({
            CoroutineScope(Dispatchers.Main).launch {
                playView?.let { mSkinAttr.apply(it, mSkinCore.skinDelegate) }
            }
        },100)
        mIcon?.run {
            // The callback fills in the artwork and text. A null info gives the mode_online_title
            // string as the title. The artist line always joins three parts with spaces, so a
            // country of "DE" with the other two fields missing gives "DE  ".
            RadioRes.require().handleOnline(song?.path) { info: RadioSource?, artwork: Bitmap ->
                setImageBitmap(artwork)
                titleView?.let {
                    val title = info?.title ?: getString(R.string.mode_online_title)
                    it.text = title
                }
                artistView?.let {
                    val country = info?.country?:""
                    val local = info?.local?:""
                    val type = info?.type?:""
                    it.text = "$country $local $type"
                }
            }
        }
    }

    /**
     * Both arguments are ignored, because mSkinAttr reads the state back from globalOnline.
     */
    override fun onlineChanged(source: RadioSource?, state: Int) {
        playView?.let { mSkinAttr.apply(it, mSkinCore.skinDelegate) }
    }

    /**
     * Fetched on first use.
     */
    val mSkinCore: SkinCore by lazy { SkinCore.skinCore() }




}
