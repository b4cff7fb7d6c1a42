/*
 * Base fragment for expandable views. It holds card fragments keyed by media type and, on close,
 * fades back to the card for the current mediaType. mCards must contain a card under mediaType for
 * close to do anything.
 */
package com.valdetra.launcher2.style

import android.util.SparseArray
import com.valdetra.launcher2.R
import com.valdetra.launcher2.base.ExpandModel
import syu.base.BaseFragment
import syu.utils.TransitionUtils

abstract class ExpandFragment : BaseFragment, ExpandModel {
    constructor() : super()
    constructor(contentLayoutId: Int) : super(contentLayoutId)

    val mCards = SparseArray<CardFragment>()

    open var mediaType = 0

    override fun cardFragment(): CardFragment? {
        // Returns null when no card is stored for mediaType, which makes close a no-op.
        return mCards[mediaType, null]
    }

    override fun close() {
        cardFragment()?.let {
            TransitionUtils.startFragmentWithAnimator(this, it, R.anim.fade_enter, R.anim.fade_exit)
        }
    }
}
