package com.valdetra.launcher.style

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

class StyleExtraWidget : BaseFragment(R.layout.auto_style_host_device_widget), SkinHelper.SkinListener {
    /**
     * Created on first use from the application-wide viewModelProvider rather than from this
     * fragment.
     */
    val bluetoothModel by lazy {
        LauncherApplication.me.viewModelProvider
            .get(BluetoothModel::class.java)
    }
    var recentMsgView: RecyclerView? = null
    /**
     * Lazy, so requireContext() is only called once the fragment is attached.
     */
    val funcItemAdapterWidget by lazy {
        FuncItemAdapterWidget(requireContext())
    }

    /**
     * Row of the Bluetooth app in mFuncs. onResume resets it and bluetoothNameObserver reads it,
     * where -1 means no row.
     */
    var bluetoothIndex = 0
        private set
    /**
     * Only updated when the carlink row is found. If that row has been removed, it keeps its old
     * value.
     */
    var carlinkIndex = 1
    /**
     * Built once per fragment and only ever shrunk by checkFuncs. An app missing at the first
     * resume stays hidden until the fragment is recreated, and list order gives the row positions.
     */
    val mFuncs by lazy {
        mutableListOf(
            FuncWidget(
                "com.valdetra.bt",
                null,
                R.drawable.btn_widget_bt
            ) {
                LauncherUtils.launchApp(requireContext(), "com.valdetra.bt")
            },
            FuncWidget(
                "com.valdetra.carlink",
                null,
                R.drawable.btn_widget_carlink
            ) {
                LauncherUtils.launchApp(requireContext(), "com.valdetra.carlink")
            },
            FuncWidget(
                "com.valdetra.doublecamera",
                null,
                R.drawable.btn_widget_doublecamera
            ) {
                LauncherUtils.launchApp(requireContext(), "com.valdetra.doublecamera")
            },
            FuncWidget(
                "com.valdetra.fourcamera2",
                null,
                R.drawable.btn_widget_360
            ) {
                LauncherUtils.launchApp(requireContext(), "com.valdetra.fourcamera2")
            }
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registers the fragment for skin changes, which apply() handles.
        register(this)
        recentMsgView = view.findViewById<RecyclerView?>(R.id.recent_msg_widget)
        recentMsgView?.layoutManager = JLinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        recentMsgView?.adapter = funcItemAdapterWidget
        // Divider between the horizontal rows, drawn in the space_white color.
        recentMsgView?.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.HORIZONTAL).also {
            it.setDrawable(ColorDrawable(resources.getColor(R.color.space_white, null)))
        })
    }

    override fun onResume() {
        // Removing uninstalled apps first makes the indexes found in the loop below match the
        // adapter positions.
        checkFuncs()
        // The adapter holds this same list, so msg values changed through
        // funcItemAdapterWidget.mFuncs change these items too.
        funcItemAdapterWidget.mFuncs = mFuncs
        funcItemAdapterWidget.notifyDataSetChanged()
        var connected = false
        // Read as an int, 0 if unset. Any value above 0 counts as carlink connected: for example,
        // 2 gives the connected text and 0 the disconnected one.
        val type = Utils.getPropForInt("sys.carlink.type", 0)
        val list = ArrayList(mFuncs)
        // -1 while the Bluetooth app is not in the list, so no row takes its device name.
        bluetoothIndex = -1
        for (i in list.indices) {
            val func = list[i]
            when (func.pkg) {
                "com.valdetra.bt" -> bluetoothIndex = i

                "com.valdetra.carlink" -> {
                    carlinkIndex = i
                    connected = type > 0
                    val connectString =
                        getString(if (connected) R.string.device_connected else R.string.device_disconnected)
                    // The row is notified only when its text actually changes, which avoids a
                    // redraw on every resume.
                    funcItemAdapterWidget.mFuncs?.get(carlinkIndex)?.let {
                        if (connectString != it.msg) {
                            it.msg = connectString
                            funcItemAdapterWidget.notifyItemChanged(carlinkIndex)
                        }
                    }
                }

                "com.valdetra.doublecamera", "com.valdetra.fourcamera2" -> {
                    // For the camera rows, the status shown is whether the package is installed.
                    connected = ActivityUtils.isInstalled(requireContext(), list[i].pkg)
                    val connectString =
                        getString(if (connected) R.string.device_connected else R.string.device_disconnected)
                    funcItemAdapterWidget.mFuncs?.get(i)?.let {
                        if (connectString != it.msg) {
                            it.msg = connectString
                            funcItemAdapterWidget.notifyItemChanged(i)
                        }
                    }
                }

            }
        }
        super.onResume()
        // Added in onResume and removed in onPause, so each resume adds the observer only once.
        bluetoothModel.connectedDevName.observe(
            viewLifecycleOwner,
            bluetoothNameObserver
        )
    }


    override fun onPause() {
        bluetoothModel.connectedDevName.removeObserver(bluetoothNameObserver)
        super.onPause()
    }

    val bluetoothNameObserver: Observer<String?> = object : Observer<String?> {
        override fun onChanged(name: String?) {
            // getOrNull turns the -1 index into null, so no row changes when the Bluetooth app is
            // absent. A null or empty name shows the disconnected text.
            funcItemAdapterWidget.mFuncs?.getOrNull(bluetoothIndex)?.msg = if (name.isNullOrEmpty()) getString(
                R.string.device_disconnected
            ) else name
            if (bluetoothIndex >= 0) funcItemAdapterWidget.notifyItemChanged(bluetoothIndex)
        }
    }

    /**
     * Iterates over a copy, so removing from mFuncs during the loop does not break the iteration.
     */
    fun checkFuncs() {
        ArrayList(mFuncs).forEach {
            if (!ActivityUtils.isInstalled(requireContext(), it.pkg))
                mFuncs.remove(it)
        }
    }

    override fun apply() {
        // Rebinds all rows after a skin change.
        funcItemAdapterWidget.notifyDataSetChanged()
    }
}
