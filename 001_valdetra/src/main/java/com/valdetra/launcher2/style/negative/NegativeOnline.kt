/*
 * Fragment that shows the online radio stream's play state, title, location text and icon, and
 * hands its play/pause, next and previous views to a MediaPresenter bound to the online radio
 * service. The play button's image comes from a skin attribute that picks a loading animation, a
 * pause icon or a play icon each time it is applied. That choice reads the application-wide online
 * presenter, not the fragment's own presenter. The presenter is built in onViewCreated, listeners
 * are attached in onResume and detached in onPause, and every callback re-applies the skin
 * attribute.
 */
package com.valdetra.launcher2.style.negative

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.R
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

import syu.base.BaseFragment

class NegativeOnline : BaseFragment(R.layout.style_negative_online), MediaPresenter.OnPlayStateChangedListener,
    IPlayer.OnlineCallback {

    companion object {
        val TAG = "NegativeMusic"
        /**
         * Created on first access to me and reused after that; instances built any other way are
         * separate objects.
         */
        val me: NegativeOnline by lazy {
            NegativeOnline()
        }
    }

    var playView: ImageView? = null
    val mSkinCore: SkinCore by lazy { SkinCore.skinCore() }
    private var mOnline: MediaPresenter? = null

    private val globalOnline get() = LauncherApplication.me.onlinePresenter

    /**
     * Each apply rewrites resTitle and defId before delegating, so the drawable shown depends on
     * the presenter state at the moment of that call.
     */
    private val mSkinAttr = object : DrawableSkinAttr(defId = R.drawable.icon_style_media_play) {
        override fun apply(view: View, newDrawable: Drawable) {
            if (view is ImageView) {
                view.setImageDrawable(newDrawable)
            }
            (newDrawable as? AnimationDrawable)?.start()
        }

        override fun apply(view: View, delegate: SkinDelegate) {
            // State 1: the online stream is still loading
            if (globalOnline.onlineState == 1) {
                resTitle = "online_loading_anim"
                defId = R.drawable.online_loading_anim
            } else {
                val playing = globalOnline.isPlaying
                Log.e("Online", "NegativeOnline apply <<  ${playing} ")
                // For example, isPlaying true selects the pause icon, and false selects the play
                // icon.
                resTitle = if (playing) "icon_style_media_pause" else "icon_style_media_play"
                defId = if (playing) R.drawable.icon_style_media_pause else R.drawable.icon_style_media_play
            }
            // The superclass resolves the drawable from resTitle and defId, so both must be set
            // before this call.
            super.apply(view, delegate)
        }
    }

    var mIcon: ImageView? = null
    var onlineState = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        playView = view.findViewById(R.id.media_play_pause)
        titleView = view.findViewById(R.id.media_title)
        artistView = view.findViewById(R.id.media_artist)
        mIcon = view.findViewById(R.id.media_icon)
        mIcon?.setOnClickListener {
            val intent = Intent("com.valdetra.online")
            intent.setPackage("com.valdetra.media")
            startActivity(intent)
        }
        playView?.let {
            mSkinCore.addSkinAttr(it, mSkinAttr)
        }
        val playPauseView = requireView().findViewById<View>(R.id.media_play_pause)
        val nextView = requireView().findViewById<View>(R.id.media_next)
        val prevView = requireView().findViewById<View>(R.id.media_prev)
        mOnline = MediaPresenter(
            requireContext(),
            "com.valdetra.media.online.OnlineRadioService", playPauseView, nextView, prevView
        )
    }

    override fun onResume() {
        // Listeners stay registered only between onResume and onPause, so callbacks stop while the
        // fragment is not resumed.
        mOnline?.registerOnPlayStateChangedListener(this)
        mOnline?.registerOnlineCallback(this)
        super.onResume()
        // Re-applying here refreshes the icon for any state change that happened while the
        // listeners were detached.
        playView?.let {
            mSkinAttr.apply(it, mSkinCore.skinDelegate)
        }
    }

    override fun onPause() {
        mOnline?.unregisterOnPlayStateChangedListener(this)
        mOnline?.unregisterOnlineCallback(this)

        super.onPause()
    }

    var titleView: TextView? = null
    var artistView: TextView? = null
    override fun onChanged(isPlaying: Boolean, song: MediaSource?) {
        Log.e("Online","NegativeOnline onChanged <<${song is RadioSource}>>${isPlaying}  ${song} ")
        // The refresh runs 100 ms later on the main dispatcher and is skipped entirely when mh is
        // null.
        mh?.postDelayed({
            CoroutineScope(Dispatchers.Main).launch {
                playView?.let {
                    mSkinAttr.apply(it, mSkinCore.skinDelegate)
                }
            }
        }, 100)

        // song?.path may be null. The callback falls back to the mode_online_title string for the
        // title. The second line joins country, local and type with spaces, using blanks for
        // nulls, so a null source gives two spaces.
        RadioRes.require().handleOnline(song?.path) { source, bitmap ->
            titleView?.text = source?.title ?: getString(R.string.mode_online_title)
            artistView?.text = "${source?.country ?: ""} ${source?.local ?: ""} ${source?.type ?: ""}"
            mIcon?.setImageBitmap(bitmap)
        }
    }

    /**
     * Both source and state are ignored here; this callback only refreshes the play icon.
     */
    override fun onlineChanged(source: RadioSource?, state: Int) {
        playView?.let {
            mSkinAttr.apply(it, mSkinCore.skinDelegate)
        }
    }
}
