/*
 * Shows the current radio station on a card: frequency text, FM/AM label, unit, station title,
 * cover art and a favorite checkbox. Changes to the radio frequency or the city LiveData each
 * schedule a 150 ms delayed title refresh on the main looper, and any pending refresh is dropped
 * first. The refresh asks RadioRes for the station and bitmap, then rewires the favorite checkbox
 * to write back through RadioProviderUtils. The fragment registers for radio icon updates in
 * onResume and unregisters in onPause.
 */
package com.valdetra.launcher2.style.media

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.R
import com.valdetra.launcher2.style.CardFragment
import com.valdetra.launcher2.style.ExpandFragment
import com.valdetra.launcher2.style.StyleModel
import com.valdetra.launcher2.utils.RadioRes
import com.valdetra.manger.AutoManager
import com.valdetra.manger.module.radio.RadioController
import com.valdetra.manger.module.radio.RadioModel
import com.valdetra.manger.module.radio.RadioUtils
import com.valdetra.radio.provider.RadioProviderUtils
import com.valdetra.utils.ActivityUtils

class StyleRadioWidget : CardFragment(R.layout.auto_style_host_radio), View.OnClickListener, View.OnLongClickListener, LauncherApplication.UpdateIcon {

    private var radioPrev: ImageView? = null
    private var radioNext: ImageView? = null
    private var radioFreq: TextView? = null
    private var radioUnit: TextView? = null
    private var mBandTitle: TextView? = null
    internal var radioTitle: TextView? = null
    internal var mFavorite: CheckBox? = null
    var mFreqIcon: Bitmap? = null
    internal var radioCover: ImageView? = null
    var expand: ImageView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        radioPrev = requireView().findViewById(R.id.style_radio_prev)
        radioNext = requireView().findViewById(R.id.style_radio_next)
        radioFreq = requireView().findViewById(R.id.style_radio_freq)
        radioUnit = requireView().findViewById(R.id.style_radio_unit)
        mBandTitle = requireView().findViewById(R.id.style_radio_band_name)
        radioTitle = requireView().findViewById(R.id.style_radio_title)
        radioCover =view.findViewById(R.id.style_radio_cover)
        expand = view.findViewById(R.id.media_expand)
        mFavorite = view.findViewById(R.id.style_radio_favorite)

        radioPrev?.setOnClickListener(this)
        radioPrev?.setOnLongClickListener(this)
        radioNext?.setOnClickListener(this)
        radioNext?.setOnLongClickListener(this)
        // 专辑图片
        radioCover?.setOnClickListener {
            ActivityUtils.startActivitySafely(
                requireContext(),
                Intent("com.valdetra.radio").apply {
                    setPackage("com.valdetra.media")
                }
            )
        }

        // The unit and band label come from the frequency itself, while the text formatting also
        // reads the current band value.
        radioModel.mFreq.observe(viewLifecycleOwner) {
            radioFreq?.apply {
                text = RadioUtils.freq2Text(it, radioModel.mBand.value!!)
            }

            // band
            val band = RadioUtils.isFmFreq(it)
            // The FM/AM label follows RadioUtils.isFmFreq on the frequency, not radioModel.mBand.
            mBandTitle?.text = if (band) "FM" else "AM"
            // band unit
            radioUnit?.text = RadioUtils.unitOfFreq(it)

            // Cancelling before posting merges quick changes into one lookup: three frequency
            // updates within 150 ms trigger one updateTitle run.
            mHandler.removeCallbacks(updateTitle)
            mHandler.postDelayed(updateTitle, 150)
        }

        mainModel.city.observe(viewLifecycleOwner) {
            Log.e("radio","------------->>>  mainModel.city.observe :  $it")
            mHandler.removeCallbacks(updateTitle)
            mHandler.postDelayed(updateTitle, 150)
        }


        expand?.setOnClickListener {
            StyleModel.pipWindowShowing.postValue(false)
        }
    }




    override fun expandFragment(): ExpandFragment {
        return super.expandFragment().apply {
            // Registers this card under key 1 only when no entry exists there, so repeated calls
            // keep the first registered card.
            if (mCards.indexOfKey(1) < 0) {
                mCards.put(1, this@StyleRadioWidget)
            }
        }
    }


    // 点击事件
    override fun onClick(view: View) {
        if (view == radioPrev) {
            radioCtr?.prevStation()
        } else if (view == radioNext) {
            radioCtr?.nextStation()
        }
    }

    // 长按事件
    override fun onLongClick(view: View): Boolean {
        // Returning true consumes the long press, so onClick does not also fire. Seek is used on
        // long press and a plain station step on click.
        if (view == radioPrev) {
            radioCtr?.seekPrevStation()
        } else if (view == radioNext) {
            radioCtr?.seekNextStation()
        } else {
            return false
        }
        return true
    }


    private val updateTitle = Runnable {
        val freq = radioModel.mFreq.value
        val city = mainModel.city.value
        // The listener is removed first, so setting isChecked from the lookup result does not
        // write the station back to the provider.
        mFavorite?.setOnCheckedChangeListener(null)
        // A null city is passed as "DEF".
        RadioRes.require().handleRadio(freq, city?:"DEF"){ station, bitmap ->
            radioTitle?.text = station?.title?:""
            radioCover?.setImageBitmap(bitmap)
            mFavorite?.isChecked = station?.favorite ?: false
            station?.let {
                // The listener keeps this station object, and toggling the checkbox changes its
                // favorite flag and saves it through the content resolver.
                mFavorite?.setOnCheckedChangeListener { _, isChecked ->
                    it.favorite = isChecked
                    RadioProviderUtils.update(LauncherApplication.me.contentResolver, it)
                }
            }
        }
    }

    /**
     * When the controller is null, the prev and next buttons do nothing.
     */
    private val radioCtr: RadioController? by lazy { AutoManager.requestInstance().radioController }
    private val radioModel: RadioModel by lazy {
        LauncherApplication.me.viewModelProvider.get(RadioModel::class.java)
    }
    /**
     * Uses the main looper, so updateTitle runs on the UI thread and can change views directly.
     */
    val mHandler by lazy { Handler(Looper.getMainLooper()) }


    override fun onUpdate(icon: Bitmap) {
        // The icon is only stored here and no view in this class uses it.
        mFreqIcon = icon
    }

    override fun onResume() {
        RadioRes.require().addUpdateRadioIconHandler(this)
        // Runs at once on resume, so the title is current without waiting for a LiveData change.
        updateTitle.run()
        super.onResume()
    }

    override fun onPause() {
        // Pairs with the registration in onResume, so icon callbacks do not reach a paused card.
        RadioRes.require().removeUpdateRadioIconHandler(this)
        super.onPause()
    }
}
