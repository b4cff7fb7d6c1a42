/*
 * Shows the current radio frequency, band label and unit in a launcher fragment, with prev/next
 * buttons that drive a radio controller and a cover image supplied by RadioRes. Frequency changes
 * and city changes both reschedule the same cover refresh on the main looper, so a burst of
 * changes leads to one lookup 150 ms after the last one. onResume registers this fragment as an
 * icon-update handler and refreshes the cover at once, and onPause unregisters it. Views are
 * looked up in onViewCreated before the observers that write to them are attached.
 */
package com.valdetra.launcher2.style.negative

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.R
import com.valdetra.launcher2.utils.RadioRes
import com.valdetra.manger.AutoManager
import com.valdetra.manger.module.main.MainModel
import com.valdetra.manger.module.radio.RadioController
import com.valdetra.manger.module.radio.RadioModel
import com.valdetra.manger.module.radio.RadioUtils
import com.valdetra.radio.entities.RadioStation
import com.valdetra.utils.ActivityUtils
import syu.base.BaseFragment

class NegativeRadio : BaseFragment(R.layout.style_negative_radio),
    View.OnClickListener, View.OnLongClickListener, LauncherApplication.UpdateIcon {

    /**
     * Taken from the application-wide provider rather than one scoped to this fragment.
     */
    private val radioModel by lazy {
        LauncherApplication.me.viewModelProvider[RadioModel::class.java]
    }

    /**
     * Nullable, so when no controller instance exists the safe calls in the click handlers do
     * nothing.
     */
    private val radioCtr: RadioController? by lazy {
        AutoManager.requestInstance().radioController
    }

    private val mainModel by lazy {
        LauncherApplication.me.viewModelProvider[MainModel::class.java]
    }


    private var radioPrev: ImageView? = null
    private var radioNext: ImageView? = null
    private var radioFreq: TextView? = null
    private var radioUnit: TextView? = null
    private var mBandTitle: TextView? = null
    var radioCover: ImageView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        radioPrev = requireView().findViewById(R.id.style_radio_prev)
        radioNext = requireView().findViewById(R.id.style_radio_next)
        radioFreq = requireView().findViewById(R.id.style_radio_freq)

        radioUnit = requireView().findViewById(R.id.style_radio_unit)
        mBandTitle = requireView().findViewById(R.id.style_radio_band_name)

        radioCover = view.findViewById(R.id.style_radio_cover)

        radioPrev?.setOnClickListener(this)
        radioPrev?.setOnLongClickListener(this)
        radioNext?.setOnClickListener(this)
        radioNext?.setOnLongClickListener(this)
        radioCover?.setOnClickListener {
            val intent = Intent("com.valdetra.radio")
            intent.setPackage("com.valdetra.media")
            ActivityUtils.startActivitySafely(requireContext(), intent)
        }

        // mBand is force-unwrapped, so a band value must exist before the first frequency arrives
        // or this throws. Any frequency that isFmFreq rejects is labelled AM.
        radioModel.mFreq.observe(viewLifecycleOwner) {
            radioFreq?.text = RadioUtils.freq2Text(it, radioModel.mBand.value!!.toInt())
            val isFm = RadioUtils.isFmFreq(it)
            if (isFm) {
                mBandTitle?.text = "FM"
            } else {
                mBandTitle?.text = "AM"
            }
            radioUnit?.text = RadioUtils.unitOfFreq(it)
            // Removing the pending callback before reposting keeps at most one cover refresh
            // queued.
            mHandler.removeCallbacks(updateCover)
            mHandler.postDelayed(updateCover, 150)
        }
        // The city is an input to the cover lookup, so a change schedules the same delayed
        // refresh.
        mainModel.city.observe(viewLifecycleOwner) {
            Log.e("radio", "------------->>>  mainModel.city.observe :  $it")
            mHandler.removeCallbacks(updateCover)
            mHandler.postDelayed(updateCover, 150)
        }
    }

    override fun onClick(v: View) {
        when (v) {
            radioPrev -> {
                radioCtr?.prevStation()
            }

            radioNext -> {
                radioCtr?.nextStation()
            }

            else -> {
            }
        }
    }

    /**
     * Returning true consumes the long press so a click does not also fire; other views return
     * false.
     */
    override fun onLongClick(v: View): Boolean {
        when (v) {
            radioPrev -> {
                radioCtr?.seekPrevStation()
            }

            radioNext -> {
                radioCtr?.seekNextStation()
            }

            else -> return false
        }
        return true
    }

    companion object {
        val me: NegativeRadio = NegativeRadio()
    }

    var mFreqIcon: Bitmap? = null
    /**
     * Only stores the bitmap; it does not update radioCover.
     */
    override fun onUpdate(icon: Bitmap) {
        mFreqIcon = icon
    }

    /**
     * Built on the main looper so updateCover can set the cover bitmap from posted callbacks.
     */
    val mHandler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Passes the current frequency, which may be null, and the city, falling back to "DEF" when
     * unset; the returned station is ignored.
     */
    private val updateCover = Runnable {
        RadioRes.require().handleRadio(
            radioModel.mFreq.value,
            mainModel.city.value ?: "DEF"
        ) { _: RadioStation?, bitmap: Bitmap ->
            radioCover?.setImageBitmap(bitmap)
        }
    }

    override fun onResume() {
        RadioRes.require().addUpdateRadioIconHandler(this)
        // Runs immediately rather than through the delayed post, so the cover is current on
        // return.
        updateCover.run()
        super.onResume()
    }

    override fun onPause() {
        // Unregistering here stops icon updates while the fragment is paused.
        RadioRes.require().removeUpdateRadioIconHandler(this)
        super.onPause()
    }
}
