// Stand-in for the weather app's client: holds the current weather (set by the weather service, or a test) and tells its listeners.
package com.valdetra.weather

import android.content.Context

class WeatherManager private constructor(private val app: Context) {
    /** icon: drawable suffix ("w$icon"); curTem: temperature text in °C */
    data class WeatherInfo(val icon: String? = null, val curTem: String? = null, val weather: String? = null, val city: String? = null)

    private val listeners = mutableListOf<(WeatherInfo?) -> Unit>()

    var weather: WeatherInfo? = null
        set(v) { field = v; listeners.toList().forEach { it(v) } }

    /** the listener also gets the current weather at once when there is one */
    fun addOnWeatherChangedListener(l: (WeatherInfo?) -> Unit) {
        listeners += l
        weather?.let(l)
    }

    fun removeOnWeatherChangedListener(l: (WeatherInfo?) -> Unit) {
        listeners -= l
    }

    companion object {
        private var me: WeatherManager? = null

        @JvmStatic
        fun initialize(context: Context): WeatherManager =
            me?.takeIf { it.app == context.applicationContext } ?: WeatherManager(context.applicationContext).also { me = it }
    }
}
