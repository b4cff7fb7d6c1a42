/*
 * Process-wide flags that the style home pages observe, both starting false.
 */
package com.valdetra.launcher2.style

import androidx.lifecycle.MutableLiveData

/**
 * Shared state of the style home: whether the PiP card and the PiP app list are showing.
 */
object StyleModel {
    val pipWindowShowing = MutableLiveData(false)
    val pipOverlayShowing = MutableLiveData(false)
}
