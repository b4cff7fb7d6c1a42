/*
 * A fragment shows a horizontal row of shortcut tiles; each tile launches one app and carries a
 * status text. The tile list starts with four entries. On each resume, entries whose package is
 * not installed are removed and the list is handed to the adapter. The carlink and camera tiles
 * then get connected or disconnected text. The Bluetooth tile's text follows the connected device
 * name through an observer that is attached in onResume and removed in onPause.
 */
package com.valdetra.launcher2.style

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.R
import com.valdetra.launcher2.apps.LauncherUtils
import com.valdetra.launcher2.views.SkinHelper
import com.valdetra.manger.module.bt.BluetoothModel
import com.valdetra.utils.ActivityUtils
import com.valdetra.utils.Utils
import syu.base.BaseFragment
import syu.recyclerview.layoutmanager.JLinearLayoutManager

class StyleExtraWidget : BaseFragment(R.layout.auto_style_host_device_widget),
    SkinHelper.SkinListener {
    val bluetoothModel: BluetoothModel by lazy {
        LauncherApplication.me.viewModelProvider.get(BluetoothModel::class.java)
    }
    val funcItemAdapterWidget by lazy {
        FuncItemAdapterWidget(requireContext())
    }
    /**
     * Set in onResume to the carlink entry's position after removals; for example, if the
     * Bluetooth app is missing, carlink moves from 1 to 0.
     */
    var carlinkIndex = 1
    /**
     * Never reassigned in the shown code, so the observer has to check the package at this
     * position.
     */
    var bluetoothIndex = 0
        private set
    var recentMsgView: RecyclerView? = null

    // The message of each entry is left to FuncWidget's default.
    val mFuncs by lazy {
        // Built once, so the order here fixes the starting positions, and entries removed by
        // checkFuncs never return while this fragment lives.
        mutableListOf(
            FuncWidget(
                "com.valdetra.bt",
                drawable = R.drawable.btn_widget_bt,
                mLaunchCallback = { LauncherUtils.launchApp(requireContext(), "com.valdetra.bt") }),
            FuncWidget(
                "com.valdetra.carlink",
                drawable = R.drawable.btn_widget_carlink,
                mLaunchCallback = { LauncherUtils.launchApp(requireContext(), "com.valdetra.carlink") }),
            FuncWidget(
                "com.valdetra.doublecamera",
                drawable = R.drawable.btn_widget_doublecamera,
                mLaunchCallback = { LauncherUtils.launchApp(requireContext(), "com.valdetra.doublecamera") }),
            FuncWidget(
                "com.valdetra.fourcamera2",
                drawable = R.drawable.btn_widget_360,
                mLaunchCallback = { LauncherUtils.launchApp(requireContext(), "com.valdetra.fourcamera2") })
        )
    }
    val bluetoothNameObserver =
        Observer<String?> {
            // Writes into the row at bluetoothIndex, only while the Bluetooth entry holds it (it is
            // dropped when the app is not installed); a null or empty name shows the disconnected
            // text.
            funcItemAdapterWidget.mFuncs
                ?.getOrNull(bluetoothIndex)?.takeIf { it.pkg == "com.valdetra.bt" }
                ?.apply {
                    // The isNullOrEmpty check makes both null and "" fall back to the disconnected
                    // text.
                    msg = it.takeIf { it.isNullOrEmpty().not() }
                        ?: getString(R.string.device_disconnected)
                    funcItemAdapterWidget.notifyItemChanged(bluetoothIndex)
                }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        register(this)
        recentMsgView = view.findViewById(R.id.recent_msg_widget)
        recentMsgView?.layoutManager = JLinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        recentMsgView?.adapter = funcItemAdapterWidget
        // Draws a space_white divider between adjacent tiles.
        recentMsgView?.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.HORIZONTAL).apply {
            setDrawable(ColorDrawable(resources.getColor(R.color.space_white, null)))
        })
    }

    override fun onResume() {
        checkFuncs()
        // The loop below reads the adapter's list by mFuncs positions, so both lists must have the
        // same order.
        funcItemAdapterWidget.mFuncs = mFuncs
        funcItemAdapterWidget.notifyDataSetChanged()
        // Any value above 0 counts as connected; 0, the default, counts as disconnected.
        val carlinkType = Utils.getPropForInt("sys.carlink.type", 0)
        // Iterates over a copy, so the live list is not walked while it is read by index.
        mFuncs.toTypedArray().forEachIndexed { index, funcInfo ->
            when (funcInfo.pkg) {
                "com.valdetra.carlink" -> {
                    carlinkIndex = index
                    val text = getString(
                        if (carlinkType > 0) R.string.device_connected else R.string.device_disconnected
                    )
                    funcItemAdapterWidget.mFuncs?.get(carlinkIndex)?.apply {
                        // Notifies only on a real change, to avoid redrawing a tile whose text is
                        // unchanged.
                        if (text != msg) {
                            msg = text
                            funcItemAdapterWidget.notifyItemChanged(carlinkIndex)
                        }
                    }
                }
                "com.valdetra.doublecamera", "com.valdetra.fourcamera2" -> {
                    // For cameras, connected means only that the package is installed.
                    val text = getString(
                        if (ActivityUtils.isInstalled(requireContext(), funcInfo.pkg)) R.string.device_connected else R.string.device_disconnected
                    )
                    funcItemAdapterWidget.mFuncs?.get(index)?.apply {
                        if (text != msg) {
                            msg = text
                            funcItemAdapterWidget.notifyItemChanged(index)
                        }
                    }
                }
            }
        }
        super.onResume()
        // LiveData sends its current value as soon as the observer becomes active, so the
        // Bluetooth tile is filled right away.
        bluetoothModel.connectedDevName.observe(viewLifecycleOwner, bluetoothNameObserver)
    }

    override fun onPause() {
        bluetoothModel.connectedDevName.removeObserver(bluetoothNameObserver)
        super.onPause()
    }

    fun checkFuncs() {
        // Removing entries while looping over a copy avoids a ConcurrentModificationException from
        // the live list.
        mFuncs.toTypedArray().forEach {
            if (!ActivityUtils.isInstalled(requireContext(), it.pkg)) {
                mFuncs.remove(it)
            }
        }
    }

    override fun apply() {
        // Redraws all tiles so they pick up the new skin.
        funcItemAdapterWidget.notifyDataSetChanged()
    }
}
