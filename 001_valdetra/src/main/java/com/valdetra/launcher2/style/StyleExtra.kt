/*
 * Shows a horizontal row of shortcut tiles for device apps (Bluetooth, carlink and two camera
 * apps), each with a status line, next to a volume readout and a Bluetooth status icon. mFuncs is
 * the full tile list. checkFuncs and onChanged filter it down to the apps that are present, diff
 * it against the adapter's current list, dispatch the changes, then hand the adapter a copy and
 * fill in each row's status text. refreshStatus and bluetoothNameObserver later change status text
 * in place and call notifyItemChanged only when the text actually changes. LiveData from the sound
 * and Bluetooth models drives the volume text and the icon, and apply redraws the icon from the
 * cached connection flag.
 */
package com.valdetra.launcher2.style

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.LauncherModel
import com.valdetra.launcher2.R
import com.valdetra.launcher2.apps.AppMetaData
import com.valdetra.launcher2.apps.LauncherUtils
import com.valdetra.launcher2.views.SkinHelper
import com.valdetra.manger.AutoManager
import com.valdetra.manger.module.bt.BluetoothModel
import com.valdetra.manger.module.sound.SoundModel
import com.valdetra.utils.ActivityUtils
import com.valdetra.utils.Utils

import syu.base.BaseFragment
import syu.recyclerview.layoutmanager.JLinearLayoutManager

class StyleExtra : BaseFragment(R.layout.auto_style_host_device), LauncherModel.OnAppsChangedListener,
    SkinHelper.SkinListener {

    val bluetoothModel by lazy {
        LauncherApplication.me.viewModelProvider.get(
            BluetoothModel::class.java
        )
    }
    val funcItemAdapter by lazy { FuncItemAdapter(requireContext()) }
    val soundModel by lazy {
        LauncherApplication.me.viewModelProvider.get(SoundModel::class.java)
    }
    /**
     * Starts at 1, the row carlink holds when the Bluetooth tile is kept. Each filtering pass
     * overwrites it with carlink's real position.
     */
    var carlinkIndex = 1
    val bluetoothIndex = 0
    /**
     * Cached from the last bluetoothState value so that apply can redraw the icon without reading
     * the LiveData again.
     */
    var isConnected = false

    /**
     * Shows the volume as two digits and forces zero while muted. For example, volume 7 shows
     * "07", and muted shows "00". A null volume also counts as 0.
     */
    val fixVolume = object : Runnable {

        override fun run() {
            var vol = soundModel.mCurrentVol.value ?: 0
            if (soundModel.isMute.value == true) vol = 0
            (requireView().findViewById<View>(R.id.style_device_vol) as? TextView)?.text = String.format("%02d", vol)
        }
    }

    val refreshStatus = object : Runnable {

        override fun run() {
            // Loops over a snapshot so the loop bounds stay fixed while the adapter's items are
            // edited inside the loop.
            val funcs = ArrayList(funcItemAdapter.mFuncs)
            // A property value above 0 means carlink is connected. When the property is unset, the
            // default 0 reads as disconnected.
            val carlinkState = Utils.getPropForInt("sys.carlink.type", 0)
            for (idx in 0 until funcs.size) {
                when (funcs[idx].pkg) {
                    "com.valdetra.carlink" -> {
                        // Carlink's position depends on which entries survived filtering; if
                        // "com.valdetra.bt" is absent, carlink sits at 0.
                        carlinkIndex = idx
                        // The rows are compared and rebound only when the text changes, so
                        // repeated refreshes with the same state do not rebind any rows.
                        val msg = getString(if (carlinkState > 0) R.string.device_connected else R.string.device_disconnected)
                        funcItemAdapter.mFuncs?.get(carlinkIndex)?.let {
                            if (msg != it.msg) {
                                it.msg = msg
                                funcItemAdapter.notifyItemChanged(carlinkIndex)
                            }
                        }
                    }
                    "com.valdetra.bt" -> {
                        val msg = bluetoothModel.connectedDevName.value.let {
                            if (it.isNullOrEmpty()) getString(R.string.device_disconnected) else it
                        }
                        // Bluetooth uses the fixed index 0 rather than idx; "com.valdetra.bt" is first
                        // in mFuncs, so when it is kept it lands at position 0.
                        funcItemAdapter.mFuncs?.get(bluetoothIndex)?.let {
                            if (msg != it.msg) {
                                it.msg = msg
                                funcItemAdapter.notifyItemChanged(bluetoothIndex)
                            }
                        }
                    }

                    "com.valdetra.fourcamera2", "com.valdetra.doublecamera" -> {
                        // A camera tile reads as connected whenever its package is installed.
                        // There is no live device check.
                        val msg = getString(
                            if (ActivityUtils.isInstalled(
                                    requireContext(),
                                    funcs[idx].pkg
                                )
                            ) R.string.device_connected else R.string.device_disconnected
                        )
                        funcItemAdapter.mFuncs?.get(idx)?.let {
                            if (msg != it.msg) {
                                it.msg = msg
                                funcItemAdapter.notifyItemChanged(idx)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Order matters: "com.valdetra.bt" must stay first for bluetoothIndex to match its row after
     * filtering.
     */
    val mFuncs by lazy {
        mutableListOf(
            Func(
                "com.valdetra.bt", resName = "icon_style_bt", drawable = R.drawable.icon_style_bt, mLaunchCallback = {
                    LauncherUtils.launchApp(requireContext(), "com.valdetra.bt")
                }),
            Func(
                "com.valdetra.carlink", resName = "icon_style_carlink", drawable = R.drawable.icon_style_carlink, mLaunchCallback = {
                    LauncherUtils.launchApp(requireContext(), "com.valdetra.carlink")
                }),
            Func(
                "com.valdetra.doublecamera",
                resName = "icon_style_double_record",
                drawable = R.drawable.icon_style_double_record,
                mLaunchCallback = {
                    LauncherUtils.launchApp(requireContext(), "com.valdetra.doublecamera")
                }),

            Func(
                "com.valdetra.fourcamera2", resName = "style_host_360", drawable = R.drawable.style_host_360, mLaunchCallback = {
                    LauncherUtils.launchApp(requireContext(), "com.valdetra.fourcamera2")
                })
        )
    }

    /**
     * Writes the device name into the Bluetooth row as it changes. An empty or null name shows the
     * disconnected text instead.
     */
    val bluetoothNameObserver = object : Observer<String> {
        override fun onChanged(value: String?) {
            // Guards the get at bluetoothIndex when the adapter list is null or empty, or when the
            // Bluetooth app is not installed and another entry holds that row.
            if ((funcItemAdapter.mFuncs?.size
                    ?: 0) > bluetoothIndex && funcItemAdapter.mFuncs?.get(bluetoothIndex)?.pkg == "com.valdetra.bt"
            ) {
                funcItemAdapter.mFuncs?.get(bluetoothIndex)?.msg =
                    value.let { if (it.isNullOrEmpty()) getString(R.string.device_disconnected) else it }
                funcItemAdapter.notifyItemChanged(bluetoothIndex)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        register(this)
        view.findViewById<RecyclerView>(R.id.style_device_list)?.apply {
            // Horizontal and not reversed, so tiles run left to right in mFuncs order.
            layoutManager = JLinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            adapter = funcItemAdapter
        }
        view.findViewById<View>(R.id.style_device_vol).setOnClickListener {
            AutoManager.requestInstance().soundController?.volBarUi(true)
        }
        // Tied to the view lifecycle. onDestroy also removes this observer explicitly.
        bluetoothModel.connectedDevName.observe(viewLifecycleOwner, bluetoothNameObserver)
        LauncherApplication.me.mLauncherModel.registerOnAppsChangedListenerForAllApps(this)
        // Volume and mute both call the same runnable, so the readout reflects both values
        // whichever one changed last.
        soundModel.mCurrentVol.observe(viewLifecycleOwner) {
            fixVolume.run()
        }
        soundModel.isMute.observe(viewLifecycleOwner) {
            fixVolume.run()
        }
        bluetoothModel.bluetoothState.observe(viewLifecycleOwner) {
            // states 0, 1 and 6 count as disconnected
            isConnected = !(it == 0 || it == 1 || it == 6)
            (requireView().findViewById<View>(R.id.style_device_bt_status) as? ImageView)?.setImageDrawable(
                getSkinDrawable(
                    if (isConnected) R.drawable.style_negative_bt_p else R.drawable.style_negative_bt_n
                )
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes status text on return only once the adapter has entries, since refreshStatus
        // indexes into its list.
        if ((funcItemAdapter.mFuncs?.size ?: 0) > 0) {
            refreshStatus.run()
        }
    }

    /**
     * Unregisters the app-change listener before super, so onChanged cannot run on a destroyed
     * fragment through this registration.
     */
    override fun onDestroy() {
        LauncherApplication.me.mLauncherModel.unregisterOnAppsChangedListenerForAllApps(this)
        bluetoothModel.connectedDevName.removeObserver(bluetoothNameObserver)
        super.onDestroy()
    }

    /**
     * Filters mFuncs by ActivityUtils.isInstalled instead of by a supplied app list. For example,
     * if only the double camera app is missing, the list becomes Bluetooth, carlink, 360 camera,
     * and carlinkIndex ends up as 1.
     */
    fun checkFuncs() {
        val funcs = ArrayList(mFuncs)
        funcs.removeAll {
            !ActivityUtils.isInstalled(requireContext(), it.pkg)
        }
        // The diff runs from the adapter's current list to the filtered one, with move detection
        // on. The new list is installed right after dispatch, so the adapter's data matches the
        // inserts and removals it was just told about.
        val callback = FuncDiffAdapter(funcItemAdapter.mFuncs, funcs)
        val diff = DiffUtil.calculateDiff(callback, true)
        diff.dispatchUpdatesTo(funcItemAdapter)
        // The adapter receives its own copy, so later edits to funcs or mFuncs do not change its
        // list.
        funcItemAdapter.mFuncs = ArrayList(funcs)
        val carlinkState = Utils.getPropForInt("sys.carlink.type", 0)
        // Same status pass as refreshStatus, but over the newly filtered list. carlinkIndex is
        // recomputed here before it is used.
        for (idx in 0 until funcs.size) {
            when (funcs[idx].pkg) {
                "com.valdetra.carlink" -> {
                    carlinkIndex = idx
                    val msg = getString(if (carlinkState > 0) R.string.device_connected else R.string.device_disconnected)
                    funcItemAdapter.mFuncs?.get(carlinkIndex)?.let {
                        if (msg != it.msg) {
                            it.msg = msg
                            funcItemAdapter.notifyItemChanged(carlinkIndex)
                        }
                    }
                }

                "com.valdetra.bt" -> {
                    val msg = bluetoothModel.connectedDevName.value.let {
                        if (it.isNullOrEmpty()) getString(R.string.device_disconnected) else it
                    }
                    funcItemAdapter.mFuncs?.get(bluetoothIndex)?.let {
                        if (msg != it.msg) {
                            it.msg = msg
                            funcItemAdapter.notifyItemChanged(bluetoothIndex)
                        }
                    }
                }

                "com.valdetra.fourcamera2", "com.valdetra.doublecamera" -> {
                    val msg = getString(
                        if (ActivityUtils.isInstalled(requireContext(), funcs[idx].pkg))
                            R.string.device_connected else R.string.device_disconnected
                    )
                    funcItemAdapter.mFuncs?.get(idx)?.let {
                        if (msg != it.msg) {
                            it.msg = msg
                            funcItemAdapter.notifyItemChanged(idx)
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps a tile only if at least one app in the list has the same package name. For example, if
     * apps contain only the Bluetooth and 360 camera packages, the adapter ends up with those two
     * rows. It then runs the same diff-and-install steps as checkFuncs, and refreshStatus fills in
     * the status text.
     */
    override fun onChanged(apps: List<AppMetaData>) {
        val funcs = ArrayList(mFuncs)
        funcs.removeAll {
            apps.filter { app -> app.componentName.packageName == it.pkg }.count() <= 0
        }
        val callback = FuncDiffAdapter(funcItemAdapter.mFuncs, funcs)
        val diff = DiffUtil.calculateDiff(callback, true)
        diff.dispatchUpdatesTo(funcItemAdapter)
        funcItemAdapter.mFuncs = ArrayList(funcs)
        refreshStatus.run()
    }

    /**
     * Called on a skin change. It redraws the Bluetooth icon through getSkinDrawable using the
     * cached isConnected, so the icon follows the new skin without waiting for another state
     * update.
     */
    override fun apply() {
        (requireView().findViewById<View>(R.id.style_device_bt_status) as? ImageView)?.setImageDrawable(
            getSkinDrawable(
                if (isConnected) R.drawable.style_negative_bt_p else R.drawable.style_negative_bt_n
            )
        )
    }
}
