// Stand-in for the car service's tuner control: moves RadioModel's band, frequency and channel through the stored presets.
package com.valdetra.manger.module.radio

import android.util.SparseIntArray
import com.valdetra.manger.AutoManager

class RadioController(private val am: AutoManager) {
    private val model get() = am.model(RadioModel::class.java)
    private val lastFreq = mutableMapOf(RadioUtils.BAND_FM to RadioUtils.FM_MIN, RadioUtils.BAND_AM to RadioUtils.AM_MIN)

    private fun presets(band: Int): SparseIntArray? =
        (if (RadioUtils.isFm(band)) model.mFmChannels else model.mAmChannels).value

    /** (id, freq) of the stored presets of the band, in key order */
    private fun stations(band: Int): List<Pair<Int, Int>> {
        val p = presets(band) ?: return emptyList()
        return (0 until p.size()).filter { p.valueAt(it) > 0 }.map {
            val key = p.keyAt(it)
            (if (RadioUtils.isFm(key)) key - RadioUtils.BAND_FM else key) to p.valueAt(it)
        }
    }

    private fun tune(band: Int, freq: Int) {
        val b = if (RadioUtils.isFm(band)) RadioUtils.BAND_FM else RadioUtils.BAND_AM
        lastFreq[b] = freq
        if (model.mBand.value != b) AutoManager.set(model.mBand, b)
        AutoManager.set(model.mChannel, stations(b).firstOrNull { it.second == freq }?.first ?: -1)
        AutoManager.set(model.mFreq, freq)
    }

    private val band get() = model.mBand.value ?: RadioUtils.BAND_FM

    fun toBand(band: Int) {
        am.record("toBand $band")
        val b = if (RadioUtils.isFm(band)) RadioUtils.BAND_FM else RadioUtils.BAND_AM
        if (b == this.band) return
        model.mFreq.value?.let { lastFreq[this.band] = it }
        tune(b, lastFreq.getValue(b))
    }

    fun toFreq(freq: Int) {
        am.record("toFreq $freq")
        tune(if (RadioUtils.isFmFreq(freq)) RadioUtils.BAND_FM else RadioUtils.BAND_AM, freq)
    }

    fun toChannel(id: Int) {
        am.record("toChannel $id")
        val freq = presets(band)?.get(RadioUtils.keyOf(id, band)) ?: 0
        if (freq > 0) tune(band, freq)
    }

    /** steps to the previous/next stored preset of the band */
    private fun step(d: Int) {
        val list = stations(band).ifEmpty { return }
        val i = list.indexOfFirst { it.first == model.mChannel.value && it.second == model.mFreq.value }
        tune(band, list[if (i < 0) (if (d > 0) 0 else list.size - 1) else (i + d + list.size) % list.size].second)
    }

    /** seeks to the nearest stored frequency below/above the current one, wrapping round */
    private fun seek(up: Boolean) {
        val freqs = stations(band).map { it.second }.distinct().sorted().ifEmpty { return }
        val cur = model.mFreq.value ?: 0
        tune(band, if (up) freqs.firstOrNull { it > cur } ?: freqs.first() else freqs.lastOrNull { it < cur } ?: freqs.last())
    }

    fun prevStation() { am.record("prevStation"); step(-1) }
    fun nextStation() { am.record("nextStation"); step(1) }
    fun seekPrevStation() { am.record("seekPrevStation"); seek(false) }
    fun seekNextStation() { am.record("seekNextStation"); seek(true) }
}
