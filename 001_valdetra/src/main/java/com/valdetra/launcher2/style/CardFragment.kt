/*
 * Base for cards that open into a MediaExpand fragment. expandFragment stores this card in that
 * fragment's card map under bindId, and expand starts it with fade animations. On attach, a card
 * expands itself only when the pip-window flag is explicitly false. Lazily fetched Bluetooth and
 * main view models are shared with subclasses.
 */
package com.valdetra.launcher2.style

import android.content.Context
import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.R
import com.valdetra.launcher2.base.CardModel
import com.valdetra.launcher2.style.media.MediaExpand
import com.valdetra.manger.module.bt.BluetoothModel
import com.valdetra.manger.module.main.MainModel
import syu.base.BaseFragment
import syu.utils.TransitionUtils

abstract class CardFragment : BaseFragment, CardModel {
    constructor() : super()

    constructor(contentLayoutId: Int) : super(contentLayoutId)

    open val bindId = 0

    private val mediaExpand = MediaExpand()

    override fun expandFragment(): ExpandFragment {
        // A negative index means no entry for bindId; an existing entry is left untouched.
        if (mediaExpand.mCards.indexOfKey(bindId) < 0) {
            mediaExpand.mCards.put(bindId, this)
        }
        return mediaExpand
    }

    override fun expand() {
        TransitionUtils.startFragmentWithAnimator(this, expandFragment(), R.anim.fade_enter, R.anim.fade_exit)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A null flag value counts as not false, so no expansion happens then.
        if (StyleModel.pipWindowShowing.value == false) {
            expand()
        }
    }

    val bluetoothModel: BluetoothModel by lazy {
        LauncherApplication.me.viewModelProvider.get(BluetoothModel::class.java)
    }

    val mainModel: MainModel by lazy {
        LauncherApplication.me.viewModelProvider.get(MainModel::class.java)
    }
}
