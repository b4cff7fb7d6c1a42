/*
 * Shows live trip sensor readings in a fragment: the compass bearing from the trip manager's
 * listener, two tilt images rotated from the vehicle model's X and Y angles, and latitude and
 * longitude from an XCore data-bus observer, formatted as degrees, minutes and seconds. The trip
 * listener is registered only between onResume and onPause. The XCore client is created once per
 * fragment and outlives its views. Angle observation starts from a delayed runnable that
 * onDestroyView cancels. Data-bus callbacks are posted to the main-looper handler before they
 * touch views.
 */
package com.valdetra.launcher2.style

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
import kotlin.math.abs
import kotlin.math.round

class StyleSensor : BaseFragment(R.layout.auto_style_host_sensor) {

    /**
     * This handler is never null. It runs the delayed setup and carries data-bus results onto the
     * main thread.
     */
    val mHandler: Handler? = Handler(Looper.getMainLooper())
    /**
     * The array is loaded lazily, so resources are read only once the listener first fires on an
     * attached fragment.
     */
    val mBearingName by lazy { resources.getStringArray(R.array.direction) }

    val mListener: TripManager.SimpleTripListener =
        object : TripManager.SimpleTripListener() {
            // Only one 360 correction is applied, so -10 becomes 350 and 370 becomes 10.
            override fun onBearingChanged(mBearing: Int) {
                var bearing = mBearing
                if (bearing >= 360) {
                    bearing -= 360
                } else if (bearing < 0) {
                    bearing += 360
                }
                // Maps the bearing to one of eight 45-degree compass sectors.
                val index =
                    ((bearing + 22.5) / 45.0f).toInt()


                // With bearing 350 the index is (372.5 / 45) = 8. With eight names, index % size
                // wraps that back to the first name, so bearings near north from either side share
                // it.
                requireView().findViewById<TextView>(R.id.compass_bearing_title).text =
                    mBearingName[index % mBearingName.size] + "    " + bearing + "°"
            }
        }

    /**
     * These are cached so setGyro can tell the two images apart by id. They are replaced on every
     * new view.
     */
    var ivX: ImageView? = null
    var ivY: ImageView? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // One data-bus client a fragment: a new view keeps the client and its observer, which
        // write into whatever view is current.
        if (!::mXcore.isInitialized) {
            mXcore = XCore(context, "com.valdetra.vehiclehistory", "com.valdetra.vehiclehistory.BackgroudService", "appid", object :XCoreRemote.OnInitListener{
                override fun onConnected(service: String, isConnected: Boolean) {
                    Log.e("XCore", "----onConnected service: $service isConnected: $isConnected")
                }

                override fun onLicensed(service: String, license: Boolean) {
                    Log.e("XCore", "----onLicensed service: $service license: $license")
                }
            })
            // The observer is added only while the client is being created, so a recreated view
            // does not register it twice.
            mXcore.observeModule(0, 1)
            mXcore.addObserver(latlon)
        }
        this.ivX = requireView().findViewById(R.id.trip_sensor_x)
        this.ivY = requireView().findViewById(R.id.trip_sensor_y)
        // The safe call lets layouts without this button skip the handler.
        requireView().findViewById<View>(R.id.iv_gyro_set0)?.setOnClickListener {
            AutoManager.requestInstance().command(19, 0)
            Toast.makeText(LauncherApplication.me, R.string.string_gyro_ok, Toast.LENGTH_SHORT).show()

        }
        val application = requireContext().applicationContext
        // vehicleModel stays null for any other application class, and setup then observes
        // nothing.
        if (application is BaseApp) {
            vehicleModel = application.viewModelProvider.get(VehicleModel::class.java)
        }
        // Vehicle angles are observed one second later on the main looper. onDestroyView cancels
        // this if it has not run yet, and the next view posts it again.
        mHandler?.postDelayed(setup, 1000)
    }


    var vehicleModel: VehicleModel? = null
    /**
     * This is kept as one field so onDestroyView can remove the same instance it was posted as.
     */
    val setup = Runnable { setup() }
    /**
     * Observers use viewLifecycleOwner, so they stop with the view. Angles are rounded so that 3.2
     * and 3.4 both give 3.0, and setGyro skips the repeat.
     */
    fun setup() {
        vehicleModel?.apply {
            xAngle.observe(viewLifecycleOwner) {
                setGyro(round(it), this@StyleSensor.ivX)
            }

            yAngle.observe(viewLifecycleOwner) {
                setGyro(round(it), this@StyleSensor.ivY)

            }
        }
    }

    // Formats decimal degrees as degrees, minutes and seconds.
    fun formatDms(coordinate: Float): String {
        // Each part is truncated, not rounded. Example: 22.5 gives 22°30'0''; only the degrees
        // carry the sign, so -22.5 gives -22°30'0''.
        val degrees = coordinate.toInt()
        val minutes = (abs(coordinate - degrees) * 60.0f).toInt()
        val seconds = (((abs(coordinate - degrees) * 60.0f) - minutes) * 60.0f).toInt()
        return "$degrees°$minutes'$seconds''"
    }

    /**
     * This pairs with onPause, so bearing text is only written while the fragment is resumed.
     */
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
        // Removes a pending setup so it cannot touch viewLifecycleOwner after the view is gone.
        mHandler?.removeCallbacks(setup)
        super.onDestroyView()
    }

    /**
     * This is checked with isInitialized in onViewCreated, so it is assigned once per fragment
     * instance.
     */
    private lateinit var mXcore: XCore
    /**
     * Only bundles with command id 0x01 are handled. The first two float params are shown as
     * latitude and longitude, and the UI update is posted to the main looper.
     */
    val latlon: DataObserver =
        object : DataObserver(intArrayOf(0x00)) {
            override fun onReceiver(data: Bundle) {
                val cmdType = XCore.cmdIdOf(data)
                val pkg = XCore.packageOf(data)
                if (cmdType == 0x01) {
                    val params = XCore.floatParamsOf(data)
                    if (mHandler != null) {
                        mHandler.post(Runnable {
                            Log.i("--", "--经纬度：---" + params[0] + " " + params[1] + "  pkg=" + pkg)
                            // Without a view (the fragment's view is gone) there is nothing to show.
                            view?.findViewById<TextView>(R.id.trip_latitude_value)?.text =
                                formatDms(params[0])

                            view?.findViewById<TextView>(R.id.trip_longitude_value)?.text =
                                formatDms(params[1])
                        })
                    }
                }
            }
        }

    /**
     * These hold the angle each image was last rotated to. The next animation starts there, so the
     * rotation looks continuous.
     */
    private var lastDegreeX = 0f
    private var lastDegreeY = 0f
    /**
     * Any view other than trip_sensor_x uses the Y state. Y angles are negated: with a last value
     * of 0 and a new value of 5, X turns 0 to 5 while Y turns 0 to -5. fillAfter keeps the end
     * angle shown after the 200 ms run.
     */
    private fun setGyro(degree: Float, iv: ImageView?) {
            if (iv==null){
                return
            }
            when (iv.id) {
                R.id.trip_sensor_x -> {
                    if (degree == lastDegreeX) {
                        return
                    }

                    Log.i("g", "x=$degree")
                    val animation = RotateAnimation(lastDegreeX,degree, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f)
                    animation.duration = 200
                    iv.startAnimation(animation)
                    animation.fillAfter = true
                    lastDegreeX = degree
                }
                else -> {
                    if (degree == lastDegreeY) {
                        return
                    }
                    Log.i("g", "y=$degree")
                    val animation = RotateAnimation(-lastDegreeY,-degree, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f);
                    animation.duration = 200
                    iv.startAnimation(animation)
                    animation.fillAfter = true;
                    lastDegreeY = degree

                }
            }

    }

    companion object {
        private const val animationDuration = 1000L
    }
}
