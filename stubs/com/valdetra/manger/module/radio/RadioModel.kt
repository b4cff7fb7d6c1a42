// Stand-in for the car service's radio model: tuner state and stored presets, set by the service (or a test).
package com.valdetra.manger.module.radio

import android.util.SparseIntArray
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class RadioModel : ViewModel() {
    /** FM in 10 kHz units (8750 = 87.50 MHz), AM in kHz */
    val mFreq = MutableLiveData(RadioUtils.FM_MIN)
    /** RadioUtils.BAND_FM or BAND_AM */
    val mBand = MutableLiveData(RadioUtils.BAND_FM)
    /** preset id of the current frequency, -1 when it is no preset */
    val mChannel = MutableLiveData<Int>()
    val mArea = MutableLiveData<Int>()
    /** preset key (RadioUtils.indexUi2Local) to frequency */
    val mFmChannels = MutableLiveData(SparseIntArray())
    val mAmChannels = MutableLiveData(SparseIntArray())
    val fmChannelsChanged = MutableLiveData<Boolean>()
    val amChannelsChanged = MutableLiveData<Boolean>()
}
