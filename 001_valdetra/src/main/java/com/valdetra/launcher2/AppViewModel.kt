/*
 * Holds launcher UI state as observable LiveData fields, each given a starting value when
 * constructed, so observers get a value as soon as they subscribe.
 */
package com.valdetra.launcher2

import android.graphics.Color
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class AppViewModel : ViewModel() {
    val alreadyOnHome = MutableLiveData<Boolean>().apply {
        value = false
    }
    val mTripAutoPager = MutableLiveData<Boolean>().apply {
        value = true
    }
    val mSetWallpaper=MutableLiveData<Boolean>().apply {
        value=true;
    }
    val defWallpaper = MutableLiveData<String>().apply {
        value = ""
    }
    val mVehicleColor = MutableLiveData<Int>().apply {
        // Parsed once from an ARGB hex string with full alpha.
        value = Color.parseColor("#FFDEDEDE")
    }
    /** Layout and theme style chosen in StyleLayoutSelectionDialog (com.valdetra.launcher). */
    val viewStyle = MutableLiveData(0)
    val themeStyle = MutableLiveData(0)
}
