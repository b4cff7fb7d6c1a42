/*
 * Shows the preset stations of the current band in a three-column grid. One observer rebuilds the
 * rows whenever the band or either channel array changes. Frequency, channel and city changes only
 * redraw the existing rows, so each row can update its mark.
 */
package com.valdetra.launcher2.radio

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.R
import com.valdetra.manger.module.radio.RadioUtils
import com.valdetra.radio.entities.Station
import syu.base.BaseFragment
import syu.recyclerview.Node
import syu.recyclerview.NodeAdapter

/**
 * MainFragment's radio panel: the presets of the current band (RadioModel) as StationItem rows;
 * the playing one is marked.
 */
class RadioBrowser : BaseFragment(R.layout.radio_browser) {
    private val mAdapter = NodeAdapter(true)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.radio_browser_list).apply {
            layoutManager = GridLayoutManager(context, 3)
            adapter = mAdapter
        }
        val model = LauncherApplication.me.radioModel
        val update = Observer<Any?> {
            // The band must already be set, or the !! throws; it picks the FM or the AM array.
            val array = (if (RadioUtils.isFm(model.mBand.value!!)) model.mFmChannels else model.mAmChannels).value
            val stations = mutableListOf<Station>()
            // A null array gives an empty grid.
            for (i in 0 until (array?.size() ?: 0)) {
                val key = array!!.keyAt(i)
                val freq = array.valueAt(i)
                // Empty preset slots, with a frequency of 0 or less, are left out.
                if (freq <= 0) continue
                // Preset numbering as RadioContent's: AM presets follow the 18 FM ones, six a page.
                val id = RadioUtils.indexUi2Local(key) - if (RadioUtils.isFmFreq(freq)) 0 else 18
                // Six presets a page: id 7 lands on page 1, or on page 65537 when its key lies in
                // 65536..131072.
                stations.add(Station(id, key, freq, if (key in 65536..131072) 65536 + id / 6 else id / 6))
            }
            // The whole list is replaced, so removed presets disappear.
            mAdapter.replace(Node.createNodesWithAdapter(stations, StationItem::class.java, mAdapter))
        }
        listOf(model.mBand, model.mFmChannels, model.mAmChannels).forEach { it.observe(viewLifecycleOwner, update) }
        listOf(model.mFreq, model.mChannel, LauncherApplication.me.mainModel.city).forEach {
            // The row set stays the same; only the bound rows are refreshed.
            it.observe(viewLifecycleOwner) { mAdapter.notifyDataSetChanged() }
        }
    }

    companion object {
        /**
         * One shared instance is created on first use.
         */
        val me: RadioBrowser by lazy { RadioBrowser() }
    }
}
