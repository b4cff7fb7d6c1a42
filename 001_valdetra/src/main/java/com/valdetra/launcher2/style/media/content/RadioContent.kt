/*
 * Shows the current radio station (frequency, band, title, icon, favorite flag) and a list of
 * either the current band's presets or the city's favorite stations. It observes channel,
 * frequency, band, area and channel-change LiveData in RadioModel, plus the city in MainModel, and
 * debounces the resulting work by removing and reposting Runnables on a main-looper Handler:
 * channelsChanged rebuilds the preset list, updateTitle looks up the title and icon, and
 * UpdateListForIndex redraws the highlighted rows. The radio group listener is attached in
 * onResume and detached in onPause. The provider observer is registered in onViewCreated and
 * unregistered in onDestroyView.
 */
package com.valdetra.launcher2.style.media.content

import android.content.Intent
import android.database.ContentObserver
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.SparseIntArray
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.R
import com.valdetra.launcher2.utils.RadioRes
import com.valdetra.manger.AutoManager
import com.valdetra.manger.module.main.MainModel
import com.valdetra.manger.module.radio.RadioModel
import com.valdetra.manger.module.radio.RadioUtils
import com.valdetra.radio.entities.Station
import com.valdetra.radio.provider.RadioProviderUtils
import com.valdetra.utils.ActivityUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import syu.base.BaseFragment
import syu.recyclerview.Node
import syu.recyclerview.NodeAdapter
import syu.recyclerview.layoutmanager.JLinearLayoutManager

/**
 * Serves as the click and long-click listener for both step buttons, and receives icon updates
 * from RadioRes between onResume and onPause.
 */
class RadioContent: BaseFragment(R.layout.auto_style_radio_content),View.OnClickListener, View.OnLongClickListener, LauncherApplication.UpdateIcon {

    private var radioPrev: ImageView? = null
    private var radioNext: ImageView? = null
    private var radioIcon: ImageView? = null
    private var mBandName: TextView? = null
    private var mBandUnit: TextView? = null
    private var mRadioFreq: TextView? = null
    private var mRadioTitle: TextView? = null
    private var mFavorite: CheckBox? = null

    private var radioGroup: RadioGroup? = null
    private var recyclerView:RecyclerView? = null

    /**
     * Holds the latest bitmap passed to onUpdate.
     */
    private var mFreqIcon: Bitmap? = null
    /**
     * radioController is nullable here, so each use goes through ?. and does nothing when it is
     * null.
     */
    private val radioCtr by lazy { AutoManager.requestInstance().radioController }
    private val radioModel by lazy { LauncherApplication.me.viewModelProvider.get(RadioModel::class.java)}
    private val mainModel by lazy { LauncherApplication.me.viewModelProvider.get(MainModel::class.java)}
    /**
     * Every debounced Runnable is posted here, so it runs on the main thread and may touch views.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * The same adapter holds RadioItem preset nodes or StationItem favorite nodes, and replace
     * swaps one set for the other.
     */
    var mAdapter = NodeAdapter(false)
    /**
     * Set by the band observer; it picks which channel array channelsChanged reads and whether a
     * band button check only reloads or asks the controller to switch band.
     */
    private var isFmBand = true

    private var job: Job? = null

    /**
     * Presets of the current band, in first-seen order; an index into this list is also an adapter
     * position, which lastPosition relies on.
     */
    private val mChannels: MutableList<Station> = mutableListOf()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        radioPrev = view.findViewById(R.id.style_radio_prev)
        radioNext = view.findViewById(R.id.style_radio_next)
        radioPrev?.setOnClickListener(this)
        radioPrev?.setOnLongClickListener(this)
        radioNext?.setOnClickListener(this)
        radioNext?.setOnLongClickListener(this)

        radioIcon = view.findViewById(R.id.style_radio_icon)
        mBandName = view.findViewById(R.id.style_radio_band)
        mBandUnit = view.findViewById(R.id.style_radio_unit)

        mRadioTitle = view.findViewById(R.id.style_radio_title)
        mRadioFreq = view.findViewById(R.id.style_radio_freq_title)
        recyclerView = view.findViewById(R.id.style_radio_list)
        radioGroup = view.findViewById(R.id.radioGroup)
        mFavorite = view.findViewById(R.id.style_radio_favorite)

        recyclerView?.apply {
            layoutManager = JLinearLayoutManager(context)
            adapter = mAdapter
            itemAnimator = DefaultItemAnimator()
        }
        // A recycled row no longer names its item, so that item stops observing.
        mAdapter.setOnDetachedListener(object : NodeAdapter.OnItemOnDetachedListener {
            override fun onItemDetached(holder: RecyclerView.ViewHolder) = holder.itemView.setTag(R.id.music_item_title, null)
        })

        radioIcon?.setOnClickListener {
            val intent = Intent("com.valdetra.radio")
            intent.setPackage("com.valdetra.media")
            ActivityUtils.startActivitySafely(requireContext(), intent)
        }

        // A preset counts as current only when both its id and its freq match the model. If none
        // match, position stays -1 and postUpdateList schedules nothing. Example: a match at index
        // 2 with lastPosition 0 redraws rows 0 and 2 after 300 ms.
        radioModel.mChannel.observe(viewLifecycleOwner){
            var position = -1

            for (i in 0 until mChannels.size) {
                val id = mChannels[i].id
                if ( it != null && id == it && mChannels[i].freq == radioModel.mFreq.value){
                    isChannelSelected = true
                    position = i
                    break
                }
            }

            postUpdateList(position)

        }

        // Only empties the list; the next channelsChanged run refills it.
        radioModel.mArea.observe(viewLifecycleOwner){
            mChannels.clear()
        }

        // Same match as the channel observer, but the result goes into a local flag so that a lost
        // or gained highlight can be detected.
        radioModel.mFreq.observe(viewLifecycleOwner){
            var position = -1

            var _isChannelSelected = false

            for (i in 0 until mChannels.size) {
                val freq = mChannels[i].freq
                if ( it != null && freq == it && mChannels[i].id == radioModel.mChannel.value){
                    position = i

                    _isChannelSelected = true

                    break
                }
            }

            // When the highlighted state flips, the old row is redrawn even if the index did not
            // change. UpdateListForIndex notifies lastPosition and, for a match at another index,
            // that row too, which then becomes lastPosition.
            if( isChannelSelected != _isChannelSelected){
                postUpdateList(position,true)
                isChannelSelected = _isChannelSelected
            }else
                postUpdateList(position)

            // Frequency text and unit update at once, while the title lookup waits 150 ms, so
            // quick tuning triggers only one handleRadio call.
            mRadioFreq?.text = RadioUtils.freq2Text(it)
            mBandUnit?.text = RadioUtils.unitOfFreq(it)
            mHandler.removeCallbacks(updateTitle)
            mHandler.postDelayed(updateTitle, 150)


        }
        // Clears the presets, because the old band's stations must not stay in the list, then
        // schedules a rebuild for the new band.
        radioModel.mBand.observe(viewLifecycleOwner){
            mChannels.clear()

            isFmBand = RadioUtils.isFm(it)
            mBandName?.text = if( isFmBand ) "FM" else "AM"
            radioGroup?.apply {
                // While favorites are shown, the band buttons are left alone so the favorites list
                // stays on screen.
                if( checkedRadioButtonId != R.id.radio_list_favorites ){
                    val bandButtonId = if (isFmBand) R.id.radio_list_band_fm else R.id.radio_list_band_am
                    // the check below comes from the model, not from the user
                    isSync = checkedRadioButtonId != bandButtonId
                    // RadioGroup.check returns early for an id that is already checked, so the
                    // listener runs only when isSync was set true above, and the listener resets
                    // it.
                    check( if( isFmBand ) R.id.radio_list_band_fm else R.id.radio_list_band_am )
                }
            }

            mHandler.removeCallbacks(channelsChanged)
            mHandler.postDelayed(channelsChanged, 150)
        }

        // Both change flags reuse the same channelsChanged runnable, so an FM and an AM change
        // within 300 ms lead to a single rebuild.
        radioModel.fmChannelsChanged.observe(viewLifecycleOwner){ changed ->
            if(changed){
                mHandler.removeCallbacks(channelsChanged)
                mHandler.postDelayed(channelsChanged, 300)
            }

        }

        radioModel.amChannelsChanged.observe(viewLifecycleOwner){ changed ->
            if(changed){
                mHandler.removeCallbacks(channelsChanged)
                mHandler.postDelayed(channelsChanged, 300)
            }
        }

        // Every row is rebound, and the title is refreshed because updateTitle passes the city to
        // handleRadio as its country code.
        mainModel.city.observe(viewLifecycleOwner){ city ->
            Log.e("radio","------------->>>  mainModel.city.observe :  $city")
            mAdapter.notifyDataSetChanged()
            mHandler.removeCallbacks(updateTitle)
            mHandler.postDelayed(updateTitle, 300)
        }

        // Only this exact URI is watched (notifyForDescendants is false).
        requireContext().contentResolver.registerContentObserver(Uri.parse("content://com.valdetra.radio/local_assert"), false, handleLocalAssert)


    }

    /**
     * Created lazily when it is first registered. Each change logs the provider's local rows, then
     * reschedules a list rebuild and a title refresh after 300 ms.
     */
    private val handleLocalAssert by lazy { object : ContentObserver(mH) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)

            Log.e("Home-","----Radio onChange")

            for (item in RadioProviderUtils.queryLocalAssert( requireContext().contentResolver )){
                Log.e("Home-","----Local Assert station: $item")
            }

            mH?.removeCallbacks(channelsChanged)
            mH?.postDelayed(channelsChanged, 300)

            mH?.removeCallbacks(updateTitle)
            mH?.postDelayed(updateTitle, 300)
        }

        override fun onChange(selfChange: Boolean, uri: Uri?) {
            super.onChange(selfChange, uri)
        }
        }}

    /**
     * Does nothing when the current band's array is null. Afterwards it posts false to at most one
     * change flag, checking FM first.
     */
    val channelsChanged = Runnable {
        if( isFmBand ){
            radioModel.mFmChannels.value?.apply {
                updateChannels(this)
            }
        }else{
            radioModel.mAmChannels.value?.apply {
                updateChannels(this)
            }
        }
        if( radioModel.fmChannelsChanged.value == true ){
            radioModel.fmChannelsChanged.postValue(false)
        } else if (radioModel.amChannelsChanged.value == true){
            radioModel.amChannelsChanged.postValue(false)
        }
    }
    /**
     * The favorite listener is removed before isChecked is set, so the programmatic check does not
     * write to the provider. It is attached again only when a station comes back, so with no
     * station a toggle changes nothing stored. A missing city falls back to "DEF".
     */
    val updateTitle = Runnable {

        val freq = radioModel.mFreq.value
        val countryCode = mainModel.city.value ?: "DEF"

        Log.e("radio", "0000 -----  updateTitle ------")

        mFavorite?.setOnCheckedChangeListener(null)

        RadioRes.require().handleRadio(freq,countryCode){ station, bitmap ->
            mRadioTitle?.text = station?.title ?: ""
            radioIcon?.setImageBitmap(bitmap)
            mFavorite?.isChecked = station?.favorite ?: false
            station?.apply {
                mFavorite?.setOnCheckedChangeListener { buttonView, isChecked ->
                    station.favorite = isChecked
                    RadioProviderUtils.update(requireContext().contentResolver,station)
                }
            }
        }
    }
    /**
     * Whether the model's channel and frequency matched a preset at the last check; the frequency
     * observer compares against it to force a redraw.
     */
    private var isChannelSelected = false

    /**
     * True only while a band check made by the band observer is being delivered; it makes the
     * listener reload instead of switching band.
     */
    private var isSync = false
    /**
     * If the checked band already matches isFmBand, or the check came from the model, the list
     * reloads after 50 ms. Otherwise the controller is asked to change band, and the list follows
     * once mBand reports the new band.
     */
    private val mOnCheckedChangeListener = RadioGroup.OnCheckedChangeListener { group, checkedId ->
        when (checkedId) {
            R.id.radio_list_band_fm ->
                if ( isFmBand || isSync ){
                    mHandler.removeCallbacks(channelsChanged)
                    mHandler.postDelayed(channelsChanged, 50)
                }else
                    AutoManager.requestInstance().radioController?.toBand(65536)

            R.id.radio_list_band_am ->
                if ( !isFmBand || isSync ){
                    mHandler.removeCallbacks(channelsChanged)
                    mHandler.postDelayed(channelsChanged, 50)
                }else
                    AutoManager.requestInstance().radioController?.toBand(0)

            R.id.radio_list_favorites ->
                updateList()

        }
        if( isSync ) isSync = false
    }

    /**
     * Adapter index of the row drawn as highlighted; reset to 0 by updateList and moved by
     * updateChannels and UpdateListForIndex.
     */
    var lastPosition = 0
    private var updateListForIndex: UpdateListForIndex? = null

    /**
     * Any pending redraw is dropped first. Example: with lastPosition 4 and changedIndex 4,
     * unforced, nothing is scheduled at all.
     */
    private fun postUpdateList(changedIndex:Int, force:Boolean = false) {
        updateListForIndex?.apply { mHandler.removeCallbacks(this) }
        updateListForIndex = null
        if( force || (changedIndex >= 0 && lastPosition != changedIndex) ){
            updateListForIndex = UpdateListForIndex(changedIndex,false)
            updateListForIndex?.apply { mHandler.postDelayed(this,300) }
        }

    }

    /**
     * Always redraws the old row. With changedIndex -1 only that row is redrawn and lastPosition
     * is kept.
     */
    inner class UpdateListForIndex(private val changedIndex:Int,val force:Boolean = false) : Runnable{
        override fun run() {
            mAdapter.notifyItemChanged(lastPosition)
            if( force || (changedIndex >= 0 && lastPosition != changedIndex) ){
                mAdapter.notifyItemChanged(changedIndex)
                lastPosition = changedIndex
            }
        }
    }

    /**
     * Skipped while favorites are shown. Keys map to ids through indexUi2Local, values are
     * frequencies, and slots with a value of 0 or less are ignored. Example: an id of 8 with a key
     * in 65536..131072 gives level 65536 + 8/6 = 65537 (integer division).
     */
    private  fun updateChannels(array: SparseIntArray) {
        if( radioGroup?.checkedRadioButtonId == R.id.radio_list_favorites) return

        for (index in 0 until array.size()) {
            var key = array.keyAt(index)
            var value = array.valueAt(index)
            if( value > 0 ){

                var id = RadioUtils.indexUi2Local(key)
                // For a non-FM frequency the id is lowered by 18.
                if (!RadioUtils.isFmFreq(value)) id -= 18
                // six presets per band page
                var level: Int = 65536
                if( key in 65536 ..131072 ) level = 65536 + id/6
                else if( key in 0..65536 ) level = id/6

                var station = Station(id,key,value,level)

                Log.e("radio","----------------------------------->> index: $id  freq: $value  ---- $station")
                // Relies on Station's equals. A matching station is replaced at the same index so
                // rows keep their positions, and a new one is appended.
                if( mChannels.contains(station) ){
                    var position = mChannels.indexOf(station)
                    mChannels.removeAt(position)
                    mChannels.add(position,station)
                }else{
                    mChannels.add(station)
                }
            }
        }

        // Finds the highlighted preset so the next UpdateListForIndex redraws the right old row.
        // With no match, lastPosition keeps its earlier value.
        for (i in 0 until mChannels.size) {
            val id = mChannels[i].id
            if ( radioModel.mChannel.value != null && id == radioModel.mChannel.value && mChannels[i].freq == radioModel.mFreq.value){
                lastPosition = i
                isChannelSelected = true
                break
            }
        }

        // Nodes are rebuilt from the whole list on every call.
        val nodes = Node.createNodesWithAdapter(mChannels,RadioItem::class.java,mAdapter)

        mAdapter.replace(nodes)

        Log.e("radio","------------->>>  mChannels size: ${mChannels.size}   array size: ${array.size()}")
    }


    /**
     * Cancels any earlier load and clears the rows at once, so stale presets do not show while
     * favorites load.
     */
    fun updateList() {
        job?.cancel()
        job = null
        mAdapter.clear()
        lastPosition = 0

        job = CoroutineScope(Dispatchers.IO).launch {
            // Both the favorites query and the adapter replace run on the main thread.
            withContext(Dispatchers.Main) {
                var favorites = RadioProviderUtils.favoritesByCity(requireContext().contentResolver,mainModel.city.value ?: "DEF" )

                val nodes = Node.createNodesWithAdapter(favorites, StationItem::class.java,mAdapter)

                mAdapter.replace(nodes)

            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.style_radio_prev -> radioCtr?.prevStation()
            R.id.style_radio_next -> radioCtr?.nextStation()
        }
    }

    /**
     * Returns false for any other view so that its default long-click handling still happens.
     */
    override fun onLongClick(v: View?): Boolean {
        when (v?.id) {
            R.id.style_radio_prev -> radioCtr?.seekPrevStation()
            R.id.style_radio_next -> radioCtr?.seekNextStation()
            else -> return false
        }
        return true
    }

    override fun onUpdate(icon: Bitmap) {
        mFreqIcon = icon
    }

    /**
     * The title is refreshed at once rather than after a delay. isSync is cleared before the
     * listener is attached.
     */
    override fun onResume() {
        RadioRes.require().addUpdateRadioIconHandler(this)

        updateTitle.run()

        super.onResume()

        radioGroup?.apply {
            isSync = false
            setOnCheckedChangeListener( mOnCheckedChangeListener )
            // Setting the listener does not report the existing check, so the favorites list is
            // loaded here directly.
            if( checkedRadioButtonId == R.id.radio_list_favorites){
                updateList()
            }
        }


    }

    /**
     * With the listener removed, band checks made while paused neither reload the list nor switch
     * band.
     */
    override fun onPause() {
        RadioRes.require().removeUpdateRadioIconHandler(this)
        radioGroup?.setOnCheckedChangeListener( null )
        super.onPause()
    }

    override fun onDestroyView() {
        // Must match the registration in onViewCreated, or the observer keeps running after the
        // view is gone.
        requireContext().contentResolver.unregisterContentObserver(handleLocalAssert)
        // Every row is recycled, so its item stops observing at its next change.
        recyclerView?.adapter = null
        super.onDestroyView()
    }
}
