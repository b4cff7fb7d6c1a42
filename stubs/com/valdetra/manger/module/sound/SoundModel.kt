// Stand-in for the car service's sound model: volume state, set by the service (or a test).
package com.valdetra.manger.module.sound

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SoundModel : ViewModel() {
    /** 0..36 */
    val mCurrentVol = MutableLiveData<Int>()
    val isMute = MutableLiveData<Boolean>()
    val spectrumData = MutableLiveData<IntArray>()
}
