// Stand-in for the car service's Bluetooth model: phone and Bluetooth-audio state, set by the service (or a test).
package com.valdetra.manger.module.bt

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class BluetoothModel : ViewModel() {
    /** BluetoothProfile states: 0 disconnected, 2 connected */
    val bluetoothState = MutableLiveData(0)
    val title = MutableLiveData<String>()
    val artist = MutableLiveData<String>()
    val iconPath = MutableLiveData("")
    /** ms */
    val totalTime = MutableLiveData(0)
    val playTime = MutableLiveData<Int>()
    /** counts track changes */
    val trackChanged = MutableLiveData<Int>()
    val connectedDevName = MutableLiveData("")
    val phoneBattery = MutableLiveData<String>()
    val phoneSignal = MutableLiveData<Int>()
}
