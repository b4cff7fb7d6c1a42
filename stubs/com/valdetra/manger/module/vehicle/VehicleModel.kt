// Stand-in for the car service's vehicle model: body and tilt state, set by the service (or a test).
package com.valdetra.manger.module.vehicle

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class VehicleModel : ViewModel() {
    /** tilt in degrees */
    val xAngle = MutableLiveData<Float>()
    val yAngle = MutableLiveData<Float>()
    val mDoorLf = MutableLiveData<Boolean>()
    val mDoorRf = MutableLiveData<Boolean>()
}
