/*
 * Turns the shared media control layout into a Bluetooth audio bar. It hides the app icon,
 * progress bar and play time, shows the Bluetooth icon, and wires the previous, play/pause and
 * next buttons to AutoManager commands. BluetoothModel LiveData drive the title, artist, icon and
 * background. The title depends on both the connection state and the title value. Each of those
 * two observers therefore applies the same rule, so the text stays right whichever value changes
 * last.
 */
package com.valdetra.launcher2.bt

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.R
import com.valdetra.manger.AutoManager
import com.valdetra.manger.module.bt.BluetoothModel
import com.valdetra.utils.BitmapUtils
import com.vanniktech.blurhash.BlurHash
import syu.base.BaseFragment

class BtAvControlBar : BaseFragment(R.layout.media_ctrl_bar) {
    /**
     * Resolved on first use from the application's view model provider rather than from this
     * fragment's own scope.
     */
    private val bluetoothModel by lazy { LauncherApplication.me.viewModelProvider.get(BluetoothModel::class.java) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.media_app_icon).visibility = View.GONE
        view.findViewById<View>(R.id.play_progress_bar).visibility = View.GONE
        view.findViewById<View>(R.id.play_time).visibility = View.GONE
        view.findViewById<ImageView>(R.id.media_icon).setImageResource(R.drawable.btav_icon)
        view.findViewById<View>(R.id.media_ctrl_prev).setOnClickListener {
            // The three buttons send the same first two arguments and differ only in the third.
            AutoManager.requestInstance().command(0, 0x85, 0x58)
        }
        view.findViewById<View>(R.id.media_ctrl_play_pause).setOnClickListener {
            AutoManager.requestInstance().command(0, 0x85, 0x55)
        }
        view.findViewById<View>(R.id.media_ctrl_next).setOnClickListener {
            AutoManager.requestInstance().command(0, 0x85, 0x57)
        }
        val bluetoothState = bluetoothModel.bluetoothState
        bluetoothState.observe(viewLifecycleOwner){
            // State 0 shows the disconnection text whatever title is stored. Any other state shows
            // the title, or the unknown-title string if it is null or empty.
            view.findViewById<TextView>(R.id.media_title).text = if (it == 0) getString(R.string.bluetooth_disconnection)
            else  bluetoothModel.title.value?.takeIf { it.isNotEmpty() } ?: getString(R.string.title_unknown)
        }
        bluetoothModel.title.observe(viewLifecycleOwner) {
            view.findViewById<TextView>(R.id.media_title).text =
                if (bluetoothModel.bluetoothState.value == 0) getString(R.string.bluetooth_disconnection) else it?.takeIf { title -> title.isNotEmpty() }
                    ?: getString(R.string.title_unknown)
        }
        bluetoothModel.artist.observe(viewLifecycleOwner) {
            // A null or empty artist falls back to the unknown-artist string.
            view.findViewById<TextView>(R.id.media_artist).text =
                (if (it.isNullOrEmpty()) getString(R.string.artist_unknown) else it)
        }
        bluetoothModel.iconPath.observe(viewLifecycleOwner) { path ->
            requireActivity().runOnUiThread {
                // An empty path, or a file that does not decode, falls back to the default
                // Bluetooth icon.
                val bitmap = (if (path.isEmpty()) {
                 null
                } else {
                 BitmapFactory.decodeFile(path)
                }) ?: BitmapUtils.drawable2Bitmap(resources.getDrawable( R.drawable.btav_icon,null))
               // The decoded or fallback bitmap goes through BitmapUtils.filletBitmap before it is
               // shown as the icon.
               view.findViewById<ImageView>(R.id.media_icon).setImageBitmap(BitmapUtils.filletBitmap(bitmap,250f,250f,12f))
               // Encoding with 5 by 5 components and decoding at the bitmap's own width and height
               // with punch 0.5 gives a blurred copy of the artwork. That copy is used as the
               // bar's background.
               val blurHash = BlurHash.encode(bitmap, 5, 5)
                requireActivity().runOnUiThread { requireView().setBackgroundDrawable(BitmapDrawable(BlurHash.decode(blurHash, bitmap.width, bitmap.height, 0.5f, true))) }
            }
        }

    }
}
