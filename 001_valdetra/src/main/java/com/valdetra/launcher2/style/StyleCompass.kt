/*
 * Shows a compass heading and the current latitude and longitude, fed by two separate sources. The
 * trip manager's bearing listener is registered only between onResume and onPause. It drives the
 * compass view, the angle text and the direction name. A data-bus client is built once per
 * fragment instance and connects to a service in another package. Its observer hands coordinate
 * messages to the main-thread handler, which writes them into the view fields set in onViewCreated
 * as degrees, minutes and seconds.
 */
package com.valdetra.launcher2.style

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.TextView
import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.R
import com.valdetra.launcher2.views.CompassView
import com.valdetra.manger.TripManager
import com.valdetra.manger.module.main.MainModel
import com.valdetra.utils.ActivityUtils
import qin.x_core.client.java.DataObserver
import qin.x_core.client.java.XCore
import qin.x_core.client.java.XCoreRemote
import syu.base.BaseFragment
import syu.utils.TransitionUtils
import kotlin.math.abs

class StyleCompass: BaseFragment(R.layout.auto_style_host_compass){

    var compassInfo: CompassView?= null
    var compassAngle: TextView?=null
    var compassBearingTitle: TextView?=null
    /**
     * Lazy because resources need an attached fragment; first read happens in onViewCreated.
     */
    val mBearingName: Array<String?> by lazy { resources.getStringArray(R.array.direction) }
    /**
     * Built once with a back-reference, so every settings click reuses this same instance.
     */
    val settingsFragment=StyleSettings().apply {this.fragment=this@StyleCompass}
    var tripLongitudeValue: TextView? = null
    var tripLatitudeValue: TextView? = null
    val mainModel: MainModel by lazy { LauncherApplication.me.viewModelProvider.get(MainModel::class.java) }
    /**
     * Posts observer callbacks onto the UI thread before they touch views.
     */
    val mHandler = Handler(Looper.getMainLooper())
    private lateinit var mXcore :XCore


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        compassInfo = view.findViewById(R.id.compass_info)
        compassAngle = view.findViewById(R.id.compass_angle)
        compassBearingTitle = view.findViewById(R.id.compass_bearing_title)
        tripLongitudeValue = view.findViewById(R.id.trip_longitude_value)
        tripLatitudeValue = view.findViewById(R.id.trip_latitude_value)

        // Placeholder text until the first bearing callback arrives.
        compassBearingTitle?.setText(mBearingName.get(0) + "     " + 0 + "°")
        compassAngle?.setText("0")

        view.findViewById<View>(R.id.trip_settings_btn)?.setOnClickListener { TransitionUtils.startFragmentWithAnimator(this,settingsFragment,R.anim.fade_enter, R.anim.fade_exit) }
        view.findViewById<View>(R.id.trip_record_btn)?.setOnClickListener {
            ActivityUtils.startActivitySafely(requireContext(),"com.valdetra.vehiclehistory")
        }
        // One data-bus client a fragment: a new view keeps the client and its observer, which
        // write into the current view's fields.
        if (!::mXcore.isInitialized) {
            mXcore = XCore(
                context,
                "com.valdetra.vehiclehistory",
                "com.valdetra.vehiclehistory.BackgroudService",
                "appid",
                object : XCoreRemote.OnInitListener {
                    override fun onConnected(service: String, isConnected: Boolean) {
                        Log.e("XCore", "----onConnected service: $service isConnected: $isConnected")
                    }
                    override fun onLicensed(service: String, license: Boolean) {
                        Log.e("XCore", "----onLicensed service: $service license: $license")
                    }
                })

            // 监听特定模块
            mXcore.observeModule(0, 1)
            mXcore.addObserver(latlon)
        }


    }

    override fun onResume() {
        // Paired with the removal in onPause, so bearing updates only reach the views while
        // resumed.
        LauncherApplication.me.mTripManager.addOnTripListener(mListener)
        super.onResume()
    }

    override fun onPause() {
        LauncherApplication.me.mTripManager.removeOnTripListener(mListener)
        super.onPause()
    }

    // Formats a coordinate as degrees, minutes and seconds
    fun formatDms(coordinate: Float): String {
        // Truncates each part, e.g. 12.5 gives 12°30'0''. Only the degrees carry the sign, e.g.
        // -12.5 gives -12°30'0''.
        var degrees=coordinate.toInt()
        var minutes=(abs(coordinate-degrees)*60).toInt()
        // Seconds come from the leftover fraction of a minute, e.g. 12.51 gives 30.6 minutes, so
        // 30' and 36''.
        var seconds=(((abs(coordinate-degrees)*60).toFloat()-minutes.toFloat())*60f).toInt()
        return degrees.toString()+"°"+minutes+"'"+seconds+"''"
    }
    val mListener = object :TripManager.SimpleTripListener(){
        override fun onBearingChanged(bearing: Int) {
            // The compass view gets the raw bearing, while the texts below get the wrapped value.
            compassInfo?.let { it.bearing=bearing.toFloat() }
            var value = bearing
            // A single 360 shift, e.g. 370 becomes 10 and -10 becomes 350.
            if (value >= 360) {
                value -= 360
            } else if (value < 0) {
                value += 360
            }
            // Centres 45-degree sectors on multiples of 45, e.g. 22 gives 44.5/45, so index 0, and
            // 23 gives index 1. A value of 350 gives 8, which the modulo wraps by the array size.
            val index = ((value + 22.5) / 45).toInt()
            compassBearingTitle?.setText(mBearingName.get(index % mBearingName.size) + "     " + value + "°")
            compassAngle?.setText(value.toString())

        }
    }
    val latlon =
        object : DataObserver(intArrayOf(0)) {
            // Runs on whatever thread the client delivers on, hence the post below.
            override fun onReceiver(data: Bundle) {
                val cmdId = XCore.cmdIdOf(data)
                val pkg = XCore.packageOf(data)
                when (cmdId) {
                    // Command 1 carries two floats, shown as latitude first and longitude second.
                    1 -> {
                        val params = XCore.floatParamsOf(data)
                        mHandler.post {
                            Log.i("--", "--经纬度：---" + params[0] + " " + params[1]+"  pkg="+pkg)
                            tripLatitudeValue?.text=formatDms(params[0])
                            tripLongitudeValue?.text=formatDms(params[1])
                        }
                    }
                }
            }
        }
}
