/*
 * Shows vehicle sensor readings: two tilt images turned from VehicleModel's xAngle and yAngle, a
 * compass heading from TripManager bearing callbacks, and latitude and longitude from an XCore
 * data-bus observer. onViewCreated creates the XCore client only once per fragment and posts setup
 * after setupDelay. setup then binds the angle observers to the view lifecycle. The trip listener
 * is added in onResume and removed in onPause. setGyro keeps lastDegreeX and lastDegreeY so that
 * each animation starts where the last one ended.
 */
package com.valdetra.launcher.style

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.R
import com.valdetra.manger.AutoManager
import com.valdetra.manger.TripManager
import com.valdetra.manger.module.vehicle.VehicleModel
import qin.x_core.client.java.DataObserver
import qin.x_core.client.java.XCore
import qin.x_core.client.java.XCoreRemote
import syu.base.BaseApp
import syu.base.BaseFragment

class StyleSensor : BaseFragment(R.layout.auto_style_host_sensor) {
    var ivX: ImageView? = null
    var ivY: ImageView? = null
    private lateinit var mXcore: XCore
    /**
     * Angles last animated to; each new rotation starts from them, and an unchanged angle is
     * skipped.
     */
    private var lastDegreeX = 0f
    private var lastDegreeY = 0f
    var vehicleModel: VehicleModel? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // One data-bus client a fragment: a new view keeps the client and its observer, which
        // write into whatever view is current.
        if (!::mXcore.isInitialized) {
            mXcore =
                XCore(
                    context,
                    "com.valdetra.vehiclehistory",
                    "com.valdetra.vehiclehistory.BackgroudService",
                    "appid",
                    object : XCoreRemote.OnInitListener {
                        override fun onLicensed(name: String, license: Boolean) {
                            Log.e("XCore", "----onLicensed service: $name license: $license")
                        }

                        override fun onConnected(name: String, service: Boolean) {
                            Log.e("XCore", "----onConnected service: $name isConnected: $service")
                        }
                    })
            mXcore.observeModule(0, 1)
            // latlon, mHandler and setup are properties set at construction, so they are ready
            // here although they are declared further down.
            mXcore.addObserver(latlon)
        }

        ivX = requireView().findViewById<ImageView>(R.id.trip_sensor_x)
        ivY = requireView().findViewById<ImageView>(R.id.trip_sensor_y)
        requireView().findViewById<View>(R.id.iv_gyro_set0)?.setOnClickListener {
            AutoManager.requestInstance()
                .command(19, 0)
            Toast.makeText(LauncherApplication.me, R.string.string_gyro_ok, Toast.LENGTH_SHORT)
                .show()
        }
        (requireContext().applicationContext as? BaseApp)?.apply {
            // Only a BaseApp application supplies the model; otherwise vehicleModel stays null and
            // setup observes nothing.
            vehicleModel = viewModelProvider.get(VehicleModel::class.java)
        }
        // The observers are attached one second after the view exists. The delayed call is removed
        // in onDestroyView.
        mHandler.postDelayed(setup, setupDelay)
    }

    val mHandler = Handler(Looper.getMainLooper())
    override fun onResume() {
        LauncherApplication.me.mTripManager.addOnTripListener(mListener)
        AutoManager.requestInstance()
        super.onResume()
    }

    override fun onPause() {
        LauncherApplication.me.mTripManager.removeOnTripListener(mListener)
        super.onPause()
    }

    override fun onDestroyView() {
        // setup reads viewLifecycleOwner, which throws when no view exists, so the pending call
        // must not outlive the view.
        mHandler.removeCallbacks(setup)
        super.onDestroyView()
    }

    /**
     * Observers bound to viewLifecycleOwner stop with the view. Math.rint rounds to the nearest
     * whole degree, with halves going to even: 2.5 gives 2 and 3.5 gives 4.
     */
    fun setup() {
        vehicleModel?.apply {
            xAngle.observe(viewLifecycleOwner) {
                setGyro(Math.rint(it.toDouble()).toFloat(), ivX)
            }
            yAngle.observe(viewLifecycleOwner) {
                setGyro(Math.rint(it.toDouble()).toFloat(), ivY)
            }
        }
    }

    val mListener: TripManager.SimpleTripListener = object : TripManager.SimpleTripListener() {
        override fun onBearingChanged(bearing: Int) {
            var bearing = bearing
            // Brings the bearing into 0..359 by adding or subtracting 360 once: 370 gives 10, and
            // -10 gives 350.
            bearing = if (bearing >= 360) {
                bearing - 360
            } else if (bearing < 0) {
                bearing + 360
            } else bearing
            // Adding 22.5 centres each 45° sector on its direction. With eight names, 350 gives
            // 372.5/45 = 8, and 8 % 8 = 0, the same name as 0°. A bearing of 100 gives 2.72, which
            // is truncated to 2.
            val index = ((bearing + 22.5) / 45).toInt()
            requireView().findViewById<TextView>(R.id.compass_bearing_title).text =
                mBearingName[index % mBearingName.size] + "    " + bearing + "°"
        }
    }

    /**
     * Read from resources on the first bearing update, so the fragment must be attached by then.
     */
    val mBearingName: Array<String> by lazy {
        resources.getStringArray(R.array.direction)
    }

    val latlon: DataObserver = object : DataObserver(intArrayOf(0)) {
        override fun onReceiver(msg: Bundle) {
            val cmd = XCore.cmdIdOf(msg)
            val pkg = XCore.packageOf(msg)
            when (cmd) {
                // params[0] is latitude and params[1] is longitude. The text is set through
                // mHandler, which runs on the main looper, while the fragment has a view.
                0x01 -> {  // latitude and longitude as floats
                    val params = XCore.floatParamsOf(msg)
                    mHandler?.also {
                        it.post {
                            Log.i(
                                "--",
                                "--经纬度：---" + params[0] + " " + params[1] + "  pkg=" + pkg
                            )
                            view?.findViewById<TextView>(R.id.trip_latitude_value)?.text =
                                formatDms(params[0])
                            view?.findViewById<TextView>(R.id.trip_longitude_value)?.text =
                                formatDms(
                                    params[1]
                                )

                        }
                    }
                }
            }
        }

    }

    val setup = Runnable { setup() }
    /**
     * Splits decimal degrees by truncation: 31.2345 gives 31°, then 0.2345 × 60 = 14.07 gives 14',
     * then 0.07 × 60 = 4.2 gives 4''. Negative input keeps the sign in each part, so -31.5 gives
     * -31°-30'0''.
     */
    fun formatDms(coordinate: Float): String {
        val degrees = coordinate.toInt()
        val minutes = (coordinate - degrees) * 60
        val wholeMinutes = minutes.toInt()
        val seconds = (minutes - wholeMinutes) * 60
        return degrees.toString() + "°" + wholeMinutes + "'" + seconds.toInt() + "''"
    }

    /**
     * The view id decides which angle is tracked: any view other than trip_sensor_x goes to the y
     * branch. Each run turns the image about its centre for 200 ms, and fillAfter holds the final
     * angle afterwards.
     */
    private fun setGyro(degree: Float, iv: ImageView?) {
        if (iv == null) return
        if (iv.id == R.id.trip_sensor_x) {
            if (degree == lastDegreeX) {
                return
            }
            Log.i("g", "x=$degree")
            val ra = RotateAnimation(
                lastDegreeX, degree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
            )
            ra.duration = 200
            iv.startAnimation(ra)
            ra.fillAfter = true
            lastDegreeX = degree
        } else {
            if (degree == lastDegreeY) {
                return
            }
            Log.i("g", "y=$degree")
            // The y image turns with both angles negated, so a positive reading rotates it
            // counter-clockwise, while the x image turns clockwise.
            val ra = RotateAnimation(
                -lastDegreeY, -degree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
            )
            ra.duration = 200
            iv.startAnimation(ra)
            ra.fillAfter = true
            lastDegreeY = degree
        }
    }

    companion object {
        private const val setupDelay: Long = 1000L // ms
    }
}
