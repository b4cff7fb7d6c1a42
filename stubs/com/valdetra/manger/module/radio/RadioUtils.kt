// Replacement of the car service's radio helpers: frequency text and preset-key rules.
package com.valdetra.manger.module.radio

import java.util.Locale

object RadioUtils {
    const val BAND_FM = 65536
    const val BAND_AM = 0
    const val FM_MIN = 8750
    const val AM_MIN = 531
    /** FM presets come first in the local index, AM presets follow */
    const val FM_PRESETS = 18

    fun isFm(band: Int) = band >= BAND_FM

    /** FM frequencies are 10 kHz units (6500..10800), AM ones kHz (up to 1710) */
    fun isFmFreq(freq: Int) = freq > 1710

    fun freq2Text(freq: Int) = freq2Text(freq, if (isFmFreq(freq)) BAND_FM else BAND_AM)

    fun freq2Text(freq: Int, band: Int): String =
        if (isFm(band)) String.format(Locale.US, if (freq % 10 == 0) "%.1f" else "%.2f", freq / 100f) else "$freq"

    fun unitOfFreq(freq: Int) = if (isFmFreq(freq)) "MHz" else "KHz"

    /** preset key to local index: FM keys BAND_FM + i give i, AM keys i give FM_PRESETS + i */
    fun indexUi2Local(key: Int) = if (isFm(key)) key - BAND_FM else key + FM_PRESETS

    /** preset id within its band to its key */
    fun keyOf(id: Int, band: Int) = if (isFm(band)) BAND_FM + id else id
}
