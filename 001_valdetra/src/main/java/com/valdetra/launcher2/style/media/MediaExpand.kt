/*
 * Hosts the expanded media page: it reads the current app id from the shared MainModel, maps it to
 * one of five media types, and shows the matching embedded content fragment inside
 * R.id.media_content. Type 10 has no embedded content and instead posts true to
 * StyleModel.pipWindowShowing. checkMediaType must run before setType or cardFragment, because
 * both read mediaType, which only checkMediaType refreshes from the model. The radio-group tabs
 * and fixPage also switch content and ask AutoManager to open the chosen app id, and the tab
 * listener is attached only between onResume and onPause. cardFragment supplies the collapsed
 * widget that close animates back to.
 */
package com.valdetra.launcher2.style.media

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.R
import com.valdetra.launcher2.style.CardFragment
import com.valdetra.launcher2.style.ExpandFragment
import com.valdetra.launcher2.style.StyleModel
import com.valdetra.launcher2.style.media.content.BtMusicContent
import com.valdetra.launcher2.style.media.content.MusicContent
import com.valdetra.launcher2.style.media.content.OnlineContent
import com.valdetra.launcher2.style.media.content.RadioContent
import com.valdetra.manger.AutoManager
import com.valdetra.manger.module.main.MainModel
import syu.base.BaseFragment
import syu.utils.TransitionUtils

class MediaExpand : ExpandFragment(R.layout.auto_style_host_media_expand) {
    override var mediaType: Int = 0
        set(value) {
            if (field != value) {
                field = value
            }
        }
    var expand: ImageView? = null
    var radioGroup: RadioGroup? = null
    var thirdContent: Void? = null
    /**
     * The four content fragments are created once with this fragment and then reused, so switching
     * tabs swaps existing instances; setType, fixPage and the tab listener all compare the
     * container's current fragment against these references.
     */
    var musicContent: MusicContent = MusicContent()
    var radioContent: RadioContent = RadioContent()
    var btMusicContent: BtMusicContent = BtMusicContent()
    var onlineContent: OnlineContent = OnlineContent()
    /**
     * Obtained from the application-wide ViewModelProvider, so this appId is the same value other
     * screens read and write.
     */
    val mainModel: MainModel by lazy {
        LauncherApplication.me.getViewModelProvider()[MainModel::class.java]
    }
    var mHandler: Handler = Handler(Looper.getMainLooper())
   override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.e("Qin", " onViewCreated goto type  -- " + this.mediaType)
        this.radioGroup = view.findViewById<RadioGroup?>(R.id.tab_layout)
        this.expand = view.findViewById<ImageView?>(R.id.style_media_expand_show_pip)
        // checkMediaType must update mediaType before setType reads it; on first creation
        // mediaType is still 0.
        this.checkMediaType()
        this.setType(this.mediaType)
        view.findViewById<View?>(R.id.style_media_eq)?.setOnClickListener {
            // Sends a fixed command pair to the main controller, unchanged.
            AutoManager.requestInstance().mainController.sendCmd(0x85, 0x221)
        }
        expand?.setOnClickListener {
            StyleModel.pipWindowShowing.postValue(true)
        }
    }

    override fun onResume() {
        Log.e("Qin", " onResume goto type  -- " + this.mediaType)
        super.onResume()
        // The expand button ignores taps for 300 ms after each resume and is re-enabled by a
        // runnable on the main looper.
        expand?.isEnabled = false
        mHandler.postDelayed({ this.expand?.isEnabled = true }, 300)
        this.checkMediaType()
        this.setType(this.mediaType)
        if (this.radioGroup != null) {
            // The tab is checked before the listener is attached below, so this programmatic
            // selection does not reach openAppId. Type 10 has no tab and falls to the music tab,
            // e.g. appId 10 checks style_media_music while the PiP window is requested.
            this.radioGroup!!.check(
                when (this.mediaType) {
                    3 -> R.id.style_media_btav
                    8 -> R.id.style_media_music
                    1 -> R.id.style_media_radio
                    7 -> R.id.style_media_fm
                    else -> R.id.style_media_music
                }
            )
        }

        if (this.radioGroup != null) {
            this.radioGroup!!.setOnCheckedChangeListener(this.mOnCheckedChangeListener)
        }
    }

    override fun onPause() {
        if (this.radioGroup != null) {
            // Pairs with the attach in onResume, so tab changes made while paused are not
            // forwarded to AutoManager.
            this.radioGroup!!.setOnCheckedChangeListener(null)
        }

        super.onPause()
    }

    override fun close() {
        // If no card can be produced, close does nothing and this page stays shown.
        val cardFragment = this.cardFragment()
        if (cardFragment != null) {
            TransitionUtils.startFragmentWithAnimator(
                this,
                cardFragment,
                R.anim.fade_enter,
                R.anim.fade_exit
            )
        }
    }

    public override fun cardFragment(): CardFragment? {
        this.checkMediaType()
        // When the parent has no card for the current type, a widget for that type is stored in
        // mCards under mediaType and the parent is asked again; for example type 3 stores a
        // StyleBtMusicWidget.
        if (super.cardFragment() == null) {
            when (this.mediaType) {
                1 -> {
                    mCards.put(
                        mediaType,
                        StyleRadioWidget()
                    )
                }

                3 -> {
                    mCards.put(
                        mediaType,
                        StyleBtMusicWidget()
                    )
                }

                10 -> {
                    mCards.put(
                        mediaType,
                        StyleMediaWidget()
                    )
                }

                7 -> {
                    mCards.put(
                        mediaType,
                        StyleOnlineWidget()
                    )
                }

                8 -> {
                    mCards.put(
                        mediaType,
                        StyleMusicWidget()
                    )
                }
            }
        }

        return super.cardFragment()
    }

    private fun setType(type: Int) {

        Log.e("Qin", " setType goto type " + type + " -- last: " + this.mediaType)

        var to: BaseFragment? = null

        // Maps a media type to its content fragment; 10 and any other value leave to as null.
        when (type) {
            8 -> {
                to = musicContent
            }

            1 -> {
                to = radioContent
            }

            3 -> {
                to = btMusicContent
            }

            7 -> {
                to = onlineContent
            }

            10 -> {
                to = null
            }
        }

        // Without embedded content the PiP window is shown instead
        if (to == null) {
            StyleModel.pipWindowShowing.postValue(true)
        }
        if (to != null) {

            var from: Fragment? = childFragmentManager.findFragmentById(R.id.media_content)

            // Nothing happens when the requested fragment is already in the container; an empty
            // container gets the fragment placed directly, otherwise the current one is animated
            // out and the new one in.
            if (from != to) {
                if (from == null) {
                    replayContent(R.id.media_content, to)
                } else {
                    TransitionUtils.startFragmentWithAnimator(
                        from,
                        to,
                        R.anim.fade_enter, R.anim.fade_exit
                    )
                }
            }
        }
    }

    private fun checkMediaType(): Int {
        // A missing app id counts as music (8).
        var type = mainModel.appId.value ?: 8

        // Unsupported app ids fall back to music
        if (type == 8 || type == 1 || type == 3 || type == 10 || type == 7) {
        } else {

            type = 8

        }

        Log.e("Qin", " goto type " + type + "  -- " + this.mediaType)

        // Trace: with the model at 10 and mediaType already 10, the field is left alone but the
        // PiP request is posted again, so each resume on type 10 repeats it; a change to 10 here
        // only updates the field.
        if (type != this.mediaType) {
            this.mediaType = type
        } else if (this.mediaType == 10) {
            StyleModel.pipWindowShowing.postValue(true)
        }

        return type
    }


    /**
     * Switches to the content for appId the way a tab does, but leaves the radio group's checked
     * tab untouched.
     */
    fun fixPage(appId: Int) {
        var to: BaseFragment? = null
        when (appId) {
            8 -> {
                to = musicContent
            }

            1 -> {
                to = radioContent
            }

            3 -> {
                to = btMusicContent
            }

            7 -> {
                to = onlineContent
            }

        }
        // A positive id is sent to AutoManager only when it differs from the model's current
        // value, and mediaType is updated only in that case; e.g. fixPage(1) while the model
        // already holds 1 leaves mediaType unchanged.
        if (appId > 0) {
            val cur = mainModel.appId.value
            if (cur == null || cur != appId) {
                AutoManager.requestInstance().openAppId(appId)
                if (appId != mediaType) {
                    mediaType = appId
                }
            }
        }
        // appId 10, 0 or any unmapped value has no content and requests the PiP window.
        if (to == null) {
            StyleModel.pipWindowShowing.postValue(true)
        }
        if (to != null) {
            val from = childFragmentManager.findFragmentById(R.id.media_content)
            Log.e("Home", " mOnCheckedChangeListener from: $from  --- to : ${to}")
            if (from != to) {
                if (from == null) {
                    replayContent(R.id.media_content, to)
                } else {
                    // Uses fast_exit for the outgoing fragment, unlike setType's fade_exit.
                    TransitionUtils.startFragmentWithAnimator(
                        from,
                        to, R.anim.fade_enter, R.anim.fast_exit
                    )
                }
            }
        }

    }


    val mOnCheckedChangeListener: RadioGroup.OnCheckedChangeListener =
        object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                Log.e(
                    "Qin",
                    "------- " + group + "  " + checkedId + " " + R.id.style_media_music + " " + R.id.style_media_radio + " " + R.id.style_media_btav
                )
                var to: BaseFragment? = null
                var type = -1
                when (checkedId) {
                    R.id.style_media_music -> {
                        to = musicContent
                        type = 8
                    }

                    R.id.style_media_radio -> {
                        to = radioContent
                        type = 1
                    }

                    R.id.style_media_btav -> {
                        to = btMusicContent
                        type = 3
                    }

                    R.id.style_media_fm -> {
                        to = onlineContent
                        type = 7
                    }

                    else -> {
                        // An unknown tab id still shows music content, but type 0 skips openAppId
                        // below.
                        to = musicContent
                        type = 0
                    }
                }
                // mediaType is not changed here; it catches up on the next checkMediaType once the
                // model's appId reflects the opened app.
                if (type > 0) {
                    val cur = mainModel.appId.value
                    if (cur == null || cur != type) {
                        AutoManager.requestInstance().openAppId(type)
                    }
                }
                if (to == null) {
                    StyleModel.pipWindowShowing.postValue(true)
                }
                if (to != null) {
                    var from = childFragmentManager.findFragmentById(
                        R.id.media_content
                    )
                    if (from != to) {
                        if (from == null) {
                            replayContent(R.id.media_content, to)
                        } else {
                            TransitionUtils.startFragmentWithAnimator(
                                from,
                                to, R.anim.fade_enter, R.anim.fast_exit
                            )
                        }
                    }
                }
            }
        }

    companion object {
        /**
         * A single instance held by the companion object, created when the companion is first
         * accessed.
         */
        val me: MediaExpand = MediaExpand()
    }

}
