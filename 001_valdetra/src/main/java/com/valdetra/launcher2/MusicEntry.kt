/*
 * Process-wide holder for the audio list, favorites, list index (starting at 1) and media
 * presenter shared across screens.
 */
package com.valdetra.launcher2

import androidx.lifecycle.MutableLiveData

import com.valdetra.media.entities.MediaSource
import com.valdetra.media.service.MediaPresenter

object MusicEntry {
    var allAudios: List<MediaSource>? = null
    val musicListIndex = MutableLiveData<Int>(1)
    var musicPresenter: MediaPresenter? = null
    var favorites: List<MediaSource>? = null
}
