/*
 * Hosts a web page that draws vehicle state and feeds it live values. Once the view exists, it
 * loads the bundled HMI page and registers with InfoManager so that page events reach onReceive.
 * The page drives subscription through engine_state events: onLoad attaches the color observer,
 * and onStart attaches the door observers and the trip listener and pushes the current color.
 * Every source forwards its changes through sendMessage2JsScript under a fixed event key such as
 * vehicle_speed, vehicle_door or vehicle_color. The trip listener is removed on the page's
 * onDestroy event and again in onDestroy, while the observers end with the view lifecycle.
 */
package com.valdetra.launcher2.style

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import com.valdetra.hmi.BaseHmiWindow
import com.valdetra.hmi.BridgeWebView
import com.valdetra.hmi.Info
import com.valdetra.hmi.InfoManager
import com.valdetra.launcher2.AppViewModel
import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.R
import com.valdetra.manger.TripManager
import com.valdetra.manger.module.main.MainModel
import com.valdetra.manger.module.vehicle.VehicleModel

class StyleWebHmi : BaseHmiWindow() {
    /**
     * Step index for speedSweep; it cycles through 0..17.
     */
    var cnt = 0
    private val appModel by lazy {
        LauncherApplication.me.viewModelProvider.get(AppViewModel::class.java)
    }
    private val vehicleModel by lazy {
        LauncherApplication.me.viewModelProvider.get(VehicleModel::class.java)
    }
    val mainModel by lazy {
        LauncherApplication.me.viewModelProvider.get(MainModel::class.java)
    }

    private val infoManager by lazy {
        InfoManager.getManager()
    }

    val speedSweep: Runnable = object : Runnable {
        override fun run() {
            mWebView?.sendMessage2JsScript("vehicle_speed", (10 * cnt).toString()) { s ->
                Log.e("Hmi", "====>> $s")
                // Rescheduling happens only inside the page's reply callback, so a tick waits
                // until the previous message is answered. cnt wraps from 17 to 0, so the speeds
                // sent are 0, 10, ... 170.
                mh?.postDelayed(this, 1000)
                cnt++
                cnt %= 18
            }
        }
    }


    private val mListener: TripManager.OnTripListener = object : TripManager.SimpleTripListener() {
        // Holds the last localized unit string sent to the page.
        var sUnit = ""
        override fun onSpeedChanged(speed: Int) {
            mWebView?.sendMessage2JsScript(
                "vehicle_speed",
                speed.toString()
            )
        }

        override fun onUnitChanged(unit: Int) {
            // Unit 1 selects mi/h; any other value, including 0, selects km/h.
            val unitResId =
                if (unit == 1) R.string.speed_unit_mi_h else R.string.speed_unit_km_h
            sUnit = resources.getString(unitResId)
            mWebView?.sendMessage2JsScript(
                "vehicle_speed_unit",
                sUnit
            )
        }
    }

    /**
     * Reports the left-front door as open_fl or close_fl; mDoorFr does the same with the _fr
     * suffix.
     */
    private val mDoorFl: Observer<Boolean> = Observer<Boolean> {
        mWebView?.sendMessage2JsScript(
            "vehicle_door",
            if (it) "open_fl" else "close_fl"
        )
    }

    private val mDoorFr: Observer<Boolean> = Observer<Boolean> {
        mWebView?.sendMessage2JsScript(
            "vehicle_door",
            if (it) "open_fr" else "close_fr"
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Nothing is loaded or registered when the base class supplies no web view.
        mWebView?.let {
            it.loadData("file:///android_asset/hmi/index.html")
            infoManager.registerJsInfoReceiver(it, this)
        }
    }


    override fun onDestroy() {
        // The trip manager is held by the application object, so without this removal it would
        // keep calling into a destroyed window.
        LauncherApplication.me.mTripManager.removeOnTripListener(mListener)
        mWebView?.let {
            infoManager.unregisterJsInfoReceiver(it, this)
        }
        super.onDestroy()
    }

    override fun onResume() {
        Log.e("Hmi", "====>> onResume $mWebView")
        super.onResume()
    }

    override fun onPause() {
        Log.e("Hmi", "====>> onPause $mWebView")
        super.onPause()
    }

    override fun onDetach() {
        Log.e("Hmi", "====>> onDetach ")
        super.onDetach()
    }


    override fun onDestroyView() {
        Log.e("Hmi", "====>> onDestroyView")
        super.onDestroyView()
    }


    private val mColorHandler: Observer<Int> = Observer<Int> {
        sendColor(it)
    }


    /** Sends the ARGB color to the page as "#RRGGBBAA". */
    private fun sendColor(color: Int) {
        // For 0xFF112233 this gives alpha FF, red 11, green 22 and blue 33, sent as #112233FF.
        // Masking with 0xFF drops the sign bits that shr copies in when alpha is above 0x7F.
        val alpha: Int = color shr 24 and 0xFF
        val red: Int = color shr 16 and 0xFF
        val green: Int = color shr 8 and 0xFF
        val blue: Int = color and 0xFF
        mWebView?.sendMessage2JsScript(
            "vehicle_color",
            String.format("#%02X%02X%02X%02X", red, green, blue, alpha)
        )
    }

    @SuppressLint("SuspiciousIndentation")
    override fun onReceive(info: Info) {
        Log.e("Hmi", "====>> onReceive info: ${info} ")
        when (info.event) {
            "engine_state" -> {
                // Events with a null value, and the onEnable and onDisable values, do nothing.
                info.value?.let {
                    when (it) {
                        "onEnable" -> {}
                        "onLoad" -> {
                            // The observer is bound to viewLifecycleOwner, so LiveData drops it
                            // when the view is destroyed.
                            appModel.mVehicleColor.observe(viewLifecycleOwner, mColorHandler)
                        }

                        "onDisable" -> {}
                        "onStart" -> {
                            vehicleModel.mDoorLf.observe(viewLifecycleOwner, mDoorFl)
                            vehicleModel.mDoorRf.observe(viewLifecycleOwner, mDoorFr)
                            LauncherApplication.me.mTripManager.addOnTripListener(mListener)
                            // Pushes the color already held, if any, so the page has it as soon as
                            // it starts.
                            appModel.mVehicleColor.value?.let { sendColor(it) }
                        }

                        "onDestroy" -> {
                            LauncherApplication.me.mTripManager.removeOnTripListener(mListener)
                        }

                    }
                }
            }

            else -> {}
        }
    }

}
