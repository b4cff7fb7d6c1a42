// Stand-in for the car service's trip computer: set its values (as the car would) and the listeners hear them.
package com.valdetra.manger

import android.content.Context

class TripManager(context: Context) {
    interface OnTripListener {
        fun onSpeedChanged(speed: Int)
        fun onUnitChanged(unit: Int)
        fun onBearingChanged(bearing: Int)
        fun onAverageSpeedChanged(speed: Int)
        fun onMaxSpeedChanged(speed: Int)
        fun onDurationChanged(duration: Long)
        fun onMileageChanged(mileage: Float)
        fun onSpeedListChanged(list: ArrayList<Int>)
    }

    open class SimpleTripListener : OnTripListener {
        override fun onSpeedChanged(speed: Int) {}
        override fun onUnitChanged(unit: Int) {}
        override fun onBearingChanged(bearing: Int) {}
        override fun onAverageSpeedChanged(speed: Int) {}
        override fun onMaxSpeedChanged(speed: Int) {}
        override fun onDurationChanged(duration: Long) {}
        override fun onMileageChanged(mileage: Float) {}
        override fun onSpeedListChanged(list: ArrayList<Int>) {}
    }

    private val listeners = mutableListOf<OnTripListener>()

    fun addOnTripListener(l: OnTripListener) {
        if (l !in listeners) listeners += l
    }

    fun removeOnTripListener(l: OnTripListener) {
        listeners -= l
    }

    private fun each(f: OnTripListener.() -> Unit) = listeners.toList().forEach(f)

    /** km/h */
    var speed = 0
        set(v) { field = v; each { onSpeedChanged(v) } }
    /** 1 = miles, else km */
    var unit = 0
        set(v) { field = v; each { onUnitChanged(v) } }
    var bearing = 0
        set(v) { field = v; each { onBearingChanged(v) } }
    var averageSpeed = 0
        set(v) { field = v; each { onAverageSpeedChanged(v) } }
    var maxSpeed = 0
        set(v) { field = v; each { onMaxSpeedChanged(v) } }
    /** ms */
    var duration = 0L
        set(v) { field = v; each { onDurationChanged(v) } }
    /** km */
    var mileage = 0f
        set(v) { field = v; each { onMileageChanged(v) } }
    var speedList = ArrayList<Int>()
        set(v) { field = v; each { onSpeedListChanged(v) } }
}
