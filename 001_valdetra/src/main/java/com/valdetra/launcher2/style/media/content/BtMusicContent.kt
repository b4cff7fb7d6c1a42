/*
 * Shows Bluetooth audio playback on a launcher panel. Once the view exists it binds the widgets,
 * wires taps to media key commands sent through AutoManager, and mirrors LiveData from a shared
 * BluetoothModel into the views. Every observer uses viewLifecycleOwner, so each one stops when
 * the view is destroyed. The title depends on both connection state and title, so two observers
 * compute it the same way. The icon bitmap arrives separately, through the UpdateIcon handler that
 * is registered with MusicRes in onResume and removed in onPause.
 */
package com.valdetra.launcher2.style.media.content

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.R
import com.valdetra.launcher2.utils.MusicRes
import com.valdetra.manger.AutoManager
import com.valdetra.manger.module.bt.BluetoothModel

import syu.base.BaseFragment

class BtMusicContent : BaseFragment(R.layout.auto_style_btav_content),LauncherApplication.UpdateIcon {


    var playView:ImageView?=null
    var titleView:TextView?=null
    var artistView:TextView?=null
    var playTimeView:TextView?=null
    var totalTimeView:TextView?=null
    var msgTitleView:TextView?=null
    var msgArtistView:TextView?=null
    var mConnection:TextView?=null
    var mDeviceName:TextView?=null
    /**
     * Holds the latest bluetoothState value and is written by the first state observer.
     */
    var mConnectState=0
    var mSeekBar:ProgressBar?=null
    var mIcon:ImageView?=null

    /**
     * Taken from the application's ViewModelProvider rather than the fragment's, so the model is
     * keyed to the application's store and not to this fragment.
     */
    val bluetoothModel by lazy {
        LauncherApplication.me.getViewModelProvider()[BluetoothModel::class.java]
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        playView=view.findViewById(R.id.style_btav_play_pause)
        titleView=view.findViewById(R.id.style_btav_title)
        artistView=view.findViewById(R.id.style_btav_artist)
        playTimeView=view.findViewById(R.id.style_btav_playtime)
        totalTimeView=view.findViewById(R.id.style_btav_totletime)
        msgTitleView=view.findViewById(R.id.style_btav_msg_title)
        msgArtistView=view.findViewById(R.id.style_btav_msg_artist)
        mConnection=view.findViewById(R.id.style_btav_conection)
        mDeviceName=view.findViewById(R.id.style_btav_device)
        mSeekBar=view.findViewById(R.id.style_btav_seekbar)
        mIcon=view.findViewById(R.id.style_btav_icon)

        // The bar only displays playback progress, so disabling it keeps the user from dragging
        // it.
        mSeekBar?.isEnabled=false

        mIcon?.setOnClickListener {
            val intent=Intent("com.valdetra.btav")
            // Setting the package limits the intent to activities in that package.
            intent.setPackage("com.valdetra.media")
            startActivity(intent)
        }

        view.findViewById<View>(R.id.style_btav_device_manager)?.setOnClickListener {
            AutoManager.requestInstance().mainController.sendOnClick(514)
        }
        // media key codes: 88 previous, 85 play/pause, 87 next
        view.findViewById<View>(R.id.style_btav_prev).setOnClickListener {
            AutoManager.requestInstance().command(0, 133, 88)
        }
        playView?.setOnClickListener {
            AutoManager.requestInstance().command(0, 133, 85)
        }
        view.findViewById<View>(R.id.style_btav_next).setOnClickListener {
            AutoManager.requestInstance().command(0, 133, 87)
        }


        bluetoothModel.totalTime.observe(viewLifecycleOwner){
            mSeekBar?.max = it
            Log.e("Mira","------totalTime $it")
        }

        bluetoothModel.playTime.observe(viewLifecycleOwner){
            Log.e("Mira","------playTime $it")
           // Progress updates only when playTime is at or below totalTime, and a missing totalTime
           // counts as 0. Example: with no total yet, a playTime of 5000 is skipped, while 0 is
           // still shown as 00:00 / 00:00.
           if ((bluetoothModel.totalTime.value?:0)>=it){
               mSeekBar?.progress = it

               // milliseconds to mm:ss
               val totalSeconds:Int=(bluetoothModel.totalTime.value?:0)/1000
               // Example: 125000 ms gives playedSeconds = 125, shown as 02:05.
               val playedSeconds:Int=(it)/1000
               val min:Int=playedSeconds/60
               val sec:Int=playedSeconds%60
               playTimeView?.text = String.format("%02d:%02d",min,sec)
               // The total label changes only here, on a play-time update, not in the totalTime
               // observer.
               totalTimeView?.text = String.format("%02d:%02d",totalSeconds/60,totalSeconds%60)
           }
        }

        bluetoothModel.bluetoothState.observe(viewLifecycleOwner){
            mConnectState=it
            // A state of 2 shows as connected, and any other value shows as disconnected and hides
            // the message and battery layouts.
            val text= if (it == 2) {
                getString(R.string.device_connected)
            } else {
                getString(R.string.device_disconnected)
            }
            mConnection?.text = text

            val state=if (it==2) View.VISIBLE else View.GONE
            // requireView is safe here because the observer only runs while the view lifecycle is
            // active.
            requireView().findViewById<View>(R.id.style_btav_msg_layout)?.visibility = state
            requireView().findViewById<View>(R.id.style_btav_battery_layout)?.visibility = state
        }

        // This is a second observer on the same LiveData. A state of 0 shows the disconnection
        // text, and any other state, even one the first observer calls disconnected, shows the
        // title.
        bluetoothModel.bluetoothState.observe(viewLifecycleOwner){
            val text= if (it == 0) {
                getString(R.string.bluetooth_disconnection)
            } else {
                if (bluetoothModel.title.value.isNullOrEmpty()){
                    getString(R.string.title_unknown)
                }else{
                    bluetoothModel.title.value
                }
            }

            titleView?.text = text
            msgTitleView?.text = text
        }

        bluetoothModel.title.observe(viewLifecycleOwner){
            // This recomputes the same text as the state observer, so the result no longer depends
            // on whether the title or the state changes first.
            val text= if (bluetoothModel.bluetoothState.value == 0) {
                getString(R.string.bluetooth_disconnection)
            } else {
                // An empty title falls back to title_unknown, as in the state observer.
                if (it.isNullOrEmpty()) getString(R.string.title_unknown) else it
            }
            titleView?.text = text
            msgTitleView?.text = text
        }

        bluetoothModel.artist.observe(viewLifecycleOwner){
            val text=if (it.isNullOrEmpty()) getString(R.string.artist_unknown) else it
            artistView?.text = text
            msgArtistView?.text = text
        }

        bluetoothModel.connectedDevName.observe(viewLifecycleOwner){
            // The name is hidden when the state is 0 or the name is null or empty. It is
            // re-evaluated only when the name changes, not when the state changes.
            val text= if (bluetoothModel.bluetoothState.value == 0 || it.isNullOrEmpty()) {
                ""
            } else {
                it
            }
            mDeviceName?.text = text
            mDeviceName?.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
        }

        bluetoothModel.phoneBattery.observe(viewLifecycleOwner){
            try {
                // A non-numeric value such as "n/a" throws NumberFormatException, which the catch
                // absorbs; "85" sets the progress to 85.
                val battery=it.toInt(10)
                Log.e("Mira","------phoneBattery $battery")
                // The safe cast leaves progressBar null if the view is not a ProgressBar, so
                // nothing is set.
                val progressBar=requireView().findViewById<View>(R.id.style_btav_battery) as? ProgressBar
                progressBar?.progress = battery
            }catch (e:Exception){
                // battery value not a number: keep the current display
            }
        }

        bluetoothModel.phoneSignal.observe(viewLifecycleOwner){

        }

    }

    override fun onResume() {
        MusicRes.require().also {
            // Registration lasts only while the fragment is resumed, and the matching removal is
            // in onPause.
            it.addUpdateBtAvIconHandler(this)
        }
        super.onResume()
    }

    override fun onPause() {
        MusicRes.require().also {
            it.removeUpdateBtAvIconHandler(this)
        }
        super.onPause()
    }

    override fun onUpdate(icon: Bitmap) {
        // mIcon is null before onViewCreated, so an earlier update is dropped.
        mIcon?.setImageBitmap(icon)
    }

}
