// Stand-in for the car service's main model: the car side's state, set by the service (or a test).
package com.valdetra.manger.module.main

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class MainModel : ViewModel() {
    /** current source: 1 radio, 3 Bluetooth audio, 7 online radio, 8 local music, 10 other media */
    val appId = MutableLiveData<Int>()
    val city = MutableLiveData<String>()
    val defNavi = MutableLiveData<String>()
    val hideApps = MutableLiveData<List<String>>()
    private val lampOn = MutableLiveData<Boolean>()
    fun isLampOn(): MutableLiveData<Boolean> = lampOn
}
