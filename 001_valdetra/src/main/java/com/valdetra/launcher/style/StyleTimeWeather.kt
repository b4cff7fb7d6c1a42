/*
 * Fills the weather icon, the temperature and the condition name in this fragment's view from
 * WeatherManager updates. onViewCreated builds one listener that writes into that view and
 * registers it. onDestroyView unregisters that same instance, which is why it is kept in
 * weatherListener.
 */
package com.valdetra.launcher.style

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
    var weatherListener: (WeatherManager.WeatherInfo?) -> Unit = {}
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        weatherManager = WeatherManager.initialize(requireContext())
        weatherManager?.apply {
            weatherListener = {
                it?.apply {
                    // The drawable is looked up by the name "w" plus the icon value, so icon 3
                    // selects w3. getIdentifier returns 0 when no such drawable exists.
                    icon?.apply {
                        view.findViewById<View>(R.id.weather_icon)
                            ?.let { v ->
                                (v as? ImageView)?.setImageResource(
                                    LauncherApplication.me.resources.getIdentifier(
                                        "w${this}", "drawable", LauncherApplication.me.packageName)
                                )
                            }
                    }
                    curTem?.apply {
                        // A temperature that does not parse as a number leaves the text as it was.
                        // Math.round rounds half up, so 21.5 shows 22℃ and -0.5 shows 0℃.
                        toFloatOrNull()?.also { f ->
                            view.findViewById<View>(R.id.weather_temp)
                                ?.let { v ->
                                    (v as? TextView)?.apply {
                                        text = Math.round(f).toString() + "℃"
                                    }
                                }
                        }
                    }
                    weather?.apply name@{
                        view.findViewById<View>(R.id.weather_name)
                            ?.let { v ->
                                (v as? TextView)?.apply {
                                    // The name label is needed because inside the TextView's
                                    // apply, this is the TextView; the text is the weather string
                                    // after two spaces.
                                    text = "  ${this@name}"
                                }
                            }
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
