/*
 * Shows a compact radio strip with the current frequency, its unit, an FM or AM badge, and a
 * station title and cover looked up by city and frequency. Frequency and band come from the shared
 * RadioModel and the city from MainModel. The prev and next buttons drive the RadioController. A
 * change of frequency or city restarts a 300 ms timer on a main-thread handler, so a burst of
 * changes leads to one lookup in updateTitle. That lookup queries the radio provider on an IO
 * coroutine and posts its result back to the views. A checkbox is kept in step with the parent
 * MainFragment's slide state in both directions.
 */
package com.valdetra.launcher2.radio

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
import com.valdetra.launcher2.base.MainFragment
import com.valdetra.manger.AutoManager
import com.valdetra.manger.module.main.MainModel
import com.valdetra.manger.module.radio.RadioController
import com.valdetra.manger.module.radio.RadioModel
import com.valdetra.manger.module.radio.RadioUtils
import com.valdetra.radio.provider.RadioProviderUtils
import com.valdetra.utils.BitmapUtils
import java.io.File
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import syu.base.BaseFragment

class RadioControlBar : BaseFragment(R.layout.radio_ctrl_bar) ,View.OnClickListener,
    View.OnLongClickListener {

    /**
     * One shared instance, built the first time me is read.
     */
    companion object{
        val me by lazy {
            RadioControlBar()
        }
    }

    private val radioModel by lazy {
        LauncherApplication.me.viewModelProvider.get(RadioModel::class.java)
    }

    /**
     * Null when the manager supplies no radio controller, and then every button press does
     * nothing.
     */
    private val radioCtr: RadioController? by lazy {
        AutoManager.requestInstance().getRadioController()
    }
    private val mainModel by lazy {
        LauncherApplication.me.viewModelProvider.get(MainModel::class.java)
    }

    private var panelSwitch :CheckBox ?= null

    private var  radioPrev :ImageView ?= null
    private var  radioNext :ImageView ?= null

    private var  radioFreq :TextView ?= null
    private var  radioUnit :TextView ?= null

    private var  radioType :ImageView ?= null
    private var  radioCover :ImageView ?= null
    private var  radioTitle :TextView ?= null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        panelSwitch = requireView().findViewById(R.id.radio_ctr_pannel_switch)
        radioPrev = requireView().findViewById(R.id.radio_ctr_prev)
        radioNext = requireView().findViewById(R.id.radio_ctr_next)

        radioFreq = requireView().findViewById(R.id.radio_ctr_freq)
        radioUnit = requireView().findViewById(R.id.radio_ctr_unit)

        radioTitle = requireView().findViewById(R.id.radio_ctr_channel_title)
        radioType = requireView().findViewById(R.id.radio_ctr_band_name)
        radioCover = view.findViewById(R.id.radio_ctr_cover)

        radioPrev?.setOnClickListener(this)
        radioPrev?.setOnLongClickListener(this)
        radioNext?.setOnClickListener(this)
        radioNext?.setOnLongClickListener(this)
        // Tapping the cover opens the radio app by its action, limited to that package. If
        // starting it throws, the exception is swallowed and the tap has no effect.
        radioCover?.setOnClickListener {
            try {
                val intent = Intent("com.valdetra.radio")
                intent.setPackage("com.valdetra.radio")
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or Intent.FLAG_ACTIVITY_NEW_TASK)
                requireActivity().startActivity(intent)
            } catch (e: Exception) {
            }
        }

        radioModel.mFreq.observe(viewLifecycleOwner){
            radioFreq?.apply {
                // Needs mBand to hold a value by the time mFreq emits, because the !! throws
                // otherwise.
                this.text = RadioUtils.freq2Text(it, radioModel.mBand.value!!)
            }

            // The badge is chosen from the frequency alone, not from mBand.
            val isFm = RadioUtils.isFmFreq(it)
            radioType?.apply {
                this.setImageResource(if(isFm) R.drawable.radio_ctr_fm else R.drawable.radio_ctr_am )
            }

            radioUnit?.apply {
                this.text = RadioUtils.unitOfFreq(it)
            }

            // Restarting the delay debounces lookups: changes at 0, 100 and 200 ms give a single
            // lookup at 500 ms.
            mHandler.removeCallbacks(updateTitle)
            mHandler.postDelayed(updateTitle,300)
        }

        val fragment = parentFragment as? MainFragment

        // User toggles are posted to the parent's slide state, and the observer below writes
        // posted values back to the box. Setting isChecked to the value it already has does not
        // call this listener again, so the round trip stops after one pass.
        panelSwitch?.setOnCheckedChangeListener { _, isChecked ->
            fragment?.apply {
                this.mSlideState?.postValue(isChecked)
            }
        }

        if(fragment != null ){
            fragment.mSlideState?.observe(viewLifecycleOwner){
                panelSwitch?.apply {
                    this.isChecked = it
                }
            }
        }

        // A city change triggers the same debounced lookup, since the station depends on both city
        // and frequency.
        mainModel.city.observe(viewLifecycleOwner){
            Log.e("radio", "------------->>>  mainModel.city.observe :  $it")
            mHandler.removeCallbacks(updateTitle)
            mHandler.postDelayed(updateTitle,300)
        }

    }


    override fun onClick(v: View) {
         if ( v == radioPrev ){
             radioCtr?.prevStation()
         }else if ( v == radioNext ){
             radioCtr?.nextStation()
         }
    }

    /**
     * Returning true consumes the long press so the tap action does not also run. Any other view
     * falls through with false.
     */
    override fun onLongClick(v: View): Boolean {
        if ( v ==  radioPrev ){
            radioCtr?.seekPrevStation()
        }else if ( v == radioNext ){
            radioCtr?.seekNextStation()
        } else {
            return false
        }
        return true
    }

    override fun onDestroyView() {
        // A lookup still waiting for its 300 ms would reach a bar that has left; the next view
        // posts its own.
        mHandler.removeCallbacks(updateTitle)
        super.onDestroyView()
    }

    /**
     * Bound to the main looper, so updateTitle runs on the UI thread and its null branch may touch
     * views directly.
     */
    val mHandler by lazy {
       Handler(Looper.getMainLooper())
    }

    // Looks up the station for the current city and frequency, then shows its title and cover
    val updateTitle = Runnable {
        // Values are read when the runnable fires, not when it was posted, so only the latest
        // frequency and city are used.
        val freq = radioModel.mFreq.value
        val city = mainModel.city.value

        if( city != null && freq != null){
            // Tied to the view: leaving the bar cancels a lookup that has not finished.
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                val list = RadioProviderUtils.findRadioByCityAndFreq(
                    LauncherApplication.me.contentResolver,
                    city,
                    freq
                )
               // An empty result clears the title and shows the default cover.
               run {
                   // Only the first match counts, and its cover field is a path to which .png is
                   // appended before loading.
                   val radio = list.firstOrNull()
                   val cover = radio?.cover
                   var bmp: Bitmap? = null
                   if (cover != null) {
                       Log.e("radio", "-------------cover: "+cover+".png  "+File("${cover}.png").exists())
                       bmp = BitmapUtils.loadBitmap("${cover}.png")
                   }
                   Log.e("radio", "-------------cover bitmap: $bmp")
                   // Views may only change on the main thread, so the result is handed back there.
                   // As a child of the IO coroutine, it is cancelled along with it.
                   launch(Dispatchers.Main) {
                       radioTitle?.apply {
                           this.text = radio?.title ?: ""
                       }
                       if (bmp != null) {
                           radioCover?.setImageBitmap(bmp)
                       } else {
                           radioCover?.setImageResource(R.drawable.radio_station_icon)
                       }
                   }
               }

            }

        }else{
            // Without both a city and a frequency there is nothing to look up, so the title and
            // cover reset at once.
            radioTitle?.apply {
                this.text = ""
            }
            radioCover?.setImageResource(R.drawable.radio_station_icon)
        }
    }


}
