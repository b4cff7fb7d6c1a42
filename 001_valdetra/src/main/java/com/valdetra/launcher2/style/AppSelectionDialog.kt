/*
 * Shows apps in a five-column grid; tapping one passes its metadata to the optional callback and
 * closes the dialog. While resumed, the dialog listens to the launcher model for app changes, for
 * picture-in-picture apps when embedded and for all apps otherwise. Each change replaces the
 * adapter's nodes. onPause unregisters from the same list onResume chose, since embedded is fixed
 * at construction.
 */
package com.valdetra.launcher2.style

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.LauncherModel
import com.valdetra.launcher2.R
import com.valdetra.launcher2.apps.AppMetaData
import syu.recyclerview.Node
import syu.recyclerview.NodeAdapter
import syu.recyclerview.ViewHolder
import syu.recyclerview.layoutmanager.JGridLayoutManager

/**
 * With a null callback, a tap only closes the dialog.
 */
class AppSelectionDialog(
    val callback: ((AppMetaData) -> Unit)? = null,
    val embedded: Boolean = false
) : DialogFragment(R.layout.app_selection_dialog), LauncherModel.OnAppsChangedListener {
    var mAppsList: RecyclerView? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mAppsList = view.findViewById(R.id.all_apps_list)
        mAppsList?.layoutManager = JGridLayoutManager(requireContext(), 5)
        // The adapter is the lazily created one that onChanged later refills, so the grid stays
        // empty until the first change arrives.
        mAppsList?.adapter = nodeAdapter
        mAppsList?.itemAnimator = DefaultItemAnimator().apply {
            addDuration = 250
            removeDuration = 250
        }
    }

    override fun onStart() {
        dialog?.apply {
            window?.apply {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // The window gets a transparent background, a light dim, and 80% of the display
                // size, e.g. 1920x720 gives 1536x576.
                setDimAmount(0.2f)
            }
            val dm = DisplayMetrics()
            requireActivity().windowManager.defaultDisplay.getMetrics(dm)
            val params: WindowManager.LayoutParams = window!!.attributes
            window!!.attributes = params
            window!!.setLayout(
                (dm.widthPixels * 0.8).toInt(),
                (dm.heightPixels * 0.8).toInt()
            )
        }
        super.onStart()
    }

    override fun onResume() {
        if (embedded) {
            LauncherApplication.me.mLauncherModel.registerOnAppsChangedListenerForPipApps(this)
            // In embedded mode an update is also requested, so the list can fill soon after
            // registering.
            LauncherApplication.me.mLauncherModel.postUpdatePips()
        } else {
            LauncherApplication.me.mLauncherModel.registerOnAppsChangedListenerForAllApps(this)
        }
        super.onResume()
    }

    override fun onPause() {
        if (embedded) {
            LauncherApplication.me.mLauncherModel.unregisterOnAppsChangedListenerForPipApps(this)
        } else {
            LauncherApplication.me.mLauncherModel.unregisterOnAppsChangedListenerForAllApps(this)
        }
        super.onPause()
    }

    override fun onChanged(apps: List<AppMetaData>) {
        Log.e("Qin", "--------->> " + apps.size)
        // Builds one SelectItem per app and swaps the whole node list, so an empty list clears the
        // grid.
        nodeAdapter.replace(Node.createNodesWithAdapter(apps, SelectItem::class.java, nodeAdapter, this))
    }

    val nodeAdapter: NodeAdapter by lazy { NodeAdapter(true) }

    inner class SelectItem : Node<AppMetaData>() {
        override fun getViewType(): Int
            = R.layout.app_item

        override fun onBindViewHolder(holder: ViewHolder) {

            // Icon and name are cleared first so a recycled holder with null data does not show
            // the previous app.
            holder.setImageView(R.id.app_icon, null)
            holder.setTextView(R.id.app_name, "")
            data?.apply {
                holder.setTextView(R.id.app_name, mDisplayName)
                holder.setImageView(R.id.app_icon, mIcon)
            }
        }

        override fun onClick(holder: RecyclerView.ViewHolder, position: Int) {
            data?.let {
                callback?.invoke(it)
            }
            // Closes even when data or the callback is null.
            dismiss()
        }
    }
}
