/*
 * Fills a time-and-weather layout from WeatherManager updates: an icon chosen by name, a rounded
 * temperature and a weather label. Each new view creates a listener that writes into that view and
 * registers it. onDestroyView unregisters it.
 */
package com.valdetra.launcher2.style

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.R
import com.valdetra.weather.WeatherManager
import syu.base.BaseFragment

class StyleTimeWeather : BaseFragment(R.layout.auto_style_time_weather) {
    var weatherManager: WeatherManager? = null
    /**
     * The default is a no-op, so removing it in onDestroyView is harmless if no manager listener
     * was made.
     */
    var weatherListener: (WeatherManager.WeatherInfo?) -> Unit = {}
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        weatherManager = WeatherManager.initialize(requireContext())
        weatherManager?.apply {
            // The lambda captures this view, which is why onDestroyView must remove it.
            weatherListener = { description ->
                description?.apply {
                    // The icon code picks a drawable named "w" plus the code. getIdentifier
                    // returns 0 when no such drawable exists.
                    icon?.also {
                        (view.findViewById<View?>(R.id.weather_icon) as? ImageView)?.setImageResource(
                            LauncherApplication.me.resources.getIdentifier("w" + it, "drawable", LauncherApplication.me.packageName)
                        )
                    }

                    // Text that does not parse as a number is skipped. "21.6" shows as 22℃.
                    curTem?.toFloatOrNull()?.also {
                        (view.findViewById<View?>(R.id.weather_temp) as? TextView)?.text = "${Math.round(it)}℃"
                    }
                    // The leading spaces separate the label from the temperature.
                    weather?.also {
                        (view.findViewById<View>(R.id.weather_name) as? TextView)?.text = "  $it"
                    }
                }
            }
            addOnWeatherChangedListener(weatherListener)
        }
    }

    override fun onDestroyView() {
        // The listener writes into this view, so it goes with it.
        weatherManager?.removeOnWeatherChangedListener(weatherListener)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }
}
