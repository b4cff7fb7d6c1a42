package com.valdetra.launcher2.style

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.LauncherModel
import com.valdetra.launcher2.R
import com.valdetra.launcher2.apps.AppMetaData
import com.valdetra.launcher2.apps.LauncherUtils
import com.valdetra.utils.ActivityUtils
import com.valdetra.utils.Utils

import java.util.Collections

import syu.base.BaseFragment
import syu.recyclerview.Node
import syu.recyclerview.NodeAdapter
import syu.recyclerview.ViewHolder
import syu.recyclerview.layoutmanager.JGridLayoutManager

/**
 * Lists all apps in a 5-column grid sorted by name, rebuilt whenever LauncherModel reports a
 * change.
 */
class StyleApps : BaseFragment(R.layout.auto_style_host_apps), LauncherModel.OnAppsChangedListener {
    private val mColumnNumber = 5
    var mAllAppsView: RecyclerView? = null
    var mAdapter = NodeAdapter(true)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Top padding comes from the status-bar height property so the grid starts below the bar;
        // 60 is passed as the default.
        view.setPadding(view.paddingLeft, Utils.getPropForInt("sys.lsec.status_bar_height", 60), view.paddingRight, view.paddingBottom)
        mAllAppsView = view.findViewById(R.id.all_apps_recyclerView)
        mAllAppsView?.layoutManager = JGridLayoutManager(requireContext(), mColumnNumber)
        mAllAppsView?.adapter = mAdapter
        mAllAppsView?.itemAnimator = DefaultItemAnimator().apply {
            addDuration = 250
            removeDuration = 250
        }
        // Registered here and removed only in onDestroy, so the listener lives as long as the
        // fragment.
        LauncherApplication.me.mLauncherModel.registerOnAppsChangedListenerForAllApps(this)
    }

    override fun onDestroy() {
        LauncherApplication.me.mLauncherModel.unregisterOnAppsChangedListenerForAllApps(this)
        super.onDestroy()
    }

    override fun onChanged(apps: List<AppMetaData>) {
        Log.i("zz", "onChanged--")
        // Sorts the caller's list in place.
        Collections.sort(apps, LauncherUtils.ALPHABETICAL_COMPARATOR)
        mAdapter.replace(Node.createNodesWithAdapter(apps, AppItem::class.java, mAdapter, this))
    }

    inner class AppItem : Node<AppMetaData>() {

        override fun getViewType(): Int {
            return R.layout.app_item
        }

        override fun onBindViewHolder(holder: ViewHolder) {
            // Cleared first so a recycled holder never keeps the previous app's icon or name when
            // data is null.
            holder.setImageView(R.id.app_icon, null)
            holder.setTextView(R.id.app_name, "")
            data?.let {
                holder.setTextView(R.id.app_name, it.mDisplayName)
                holder.setImageView(R.id.app_icon, it.mIcon)
            }
        }

        override fun onClick(holder: RecyclerView.ViewHolder, position: Int) {
            Log.i("hy", "$data")
            data?.mLaunchCallback?.accept(holder.itemView.context)
        }

        override fun onLongClick(holder: RecyclerView.ViewHolder, position: Int): Boolean {
            if (data != null) {
                // System apps get no uninstall prompt, but the long press is still consumed.
                if (!data!!.isSystemApp) {
                    ActivityUtils.startActivitySafely(
                        this@StyleApps.requireContext(),
                        Intent(Intent.ACTION_DELETE).apply {
                            // Inside apply, data means Intent.data, so the node's data needs
                            // this@AppItem.
                            data = Uri.parse("package:${this@AppItem.data!!.componentName.packageName}")
                        }
                    )
                }
                return true
            }
            return super.onLongClick(holder, position)
        }
    }
}
