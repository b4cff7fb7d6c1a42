// Replacement of the utils library's helpers: system properties (kept by qin.utils.Utils), colour blending, sleep.
package com.valdetra.utils

import android.graphics.Color

object Utils {
    fun getPropForInt(key: String, def: Int): Int = qin.utils.Utils.getPropForInt(key, def)

    fun getPropForString(key: String, def: String): String = qin.utils.Utils.getProp(key, def)

    /** as SystemProperties.getBoolean: y/yes/1/true/on and n/no/0/false/off, otherwise def */
    fun getPropForBoolean(key: String, def: Boolean): Boolean = when (qin.utils.Utils.getProp(key, "")) {
        "y", "yes", "1", "true", "on" -> true
        "n", "no", "0", "false", "off" -> false
        else -> def
    }

    /** the colour step/steps of the way from `from` to `to`, per channel */
    fun blendColor(from: Int, to: Int, step: Int, steps: Int): Int {
        val f = if (steps == 0) 1f else step.toFloat() / steps
        fun mix(a: Int, b: Int) = (a + (b - a) * f).toInt().coerceIn(0, 255)
        return Color.argb(
            mix(Color.alpha(from), Color.alpha(to)), mix(Color.red(from), Color.red(to)),
            mix(Color.green(from), Color.green(to)), mix(Color.blue(from), Color.blue(to))
        )
    }

    fun sleep(ms: Long) {
        try {
            Thread.sleep(ms)
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
        }
    }
}
