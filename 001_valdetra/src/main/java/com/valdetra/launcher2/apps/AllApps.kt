/*
 * Shows the device's launchable apps as a horizontally paged grid with a page indicator, and
 * rebuilds the list whenever the fragment resumes or a package broadcast arrives while it is
 * resumed. onViewCreated wires the pager layout manager, the indicator and the adapter together.
 * updateAppsLists asks LauncherUtils for the launchable apps, filtering out hidden ones only when
 * mShowAllApps is false. It then wraps each app in an AppItem node and swaps the result into
 * mGridAdapter. The package receiver is registered in onResume and unregistered in onPause, so
 * broadcasts are only handled while the fragment is in the resumed state.
 */
package com.valdetra.launcher2.apps

import android.app.usage.UsageStatsManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.R
import com.valdetra.launcher2.views.Indicator

import java.util.Collections

import qin.widgets.layoutmanager.PagerGridLayoutManager
import qin.widgets.layoutmanager.PagerGridSnapHelper

import syu.recyclerview.Node
import syu.recyclerview.NodeAdapter

/**
 * rows and columns are handed straight to PagerGridLayoutManager, so they set the grid shape of
 * each page.
 */
class AllApps(val rows: Int = 3, val columns: Int = 3) :
    Fragment(R.layout.app_grid_layout) {
    /**
     * Nullable because the view only exists after onViewCreated assigns it.
     */
    var gridView: RecyclerView? = null
    var mIndicator: Indicator? = null

    /**
     * Both lateinit services are assigned in onViewCreated; updateAppsLists reads mLauncherApps
     * from onResume, which runs after the view is created, so touching it earlier would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var mUsageStatsManager: UsageStatsManager
    lateinit var mLauncherApps: LauncherApps
    private var mPackageManager: PackageManager? = null
    private var mColumnNumber = 4
    private var mInstallUninstallReceiver: AppInstallUninstallReceiver? = null

    /**
     * While true, updateAppsLists passes an empty set as the hidden filter, so mHiddenApps has no
     * effect.
     */
    private var mShowAllApps = true
    private var mHiddenApps: Set<String> = HashSet()

    /**
     * Created once per fragment instance rather than per view, and its current mData is passed to
     * Node.createNodes on every rebuild.
     */
    private var mGridAdapter = NodeAdapter(true)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mUsageStatsManager =
            requireContext().getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        mLauncherApps = requireContext().getSystemService(LauncherApps::class.java)
        mPackageManager = requireContext().packageManager
        gridView = view.findViewById(R.id.apps_grid)
        mIndicator = view.findViewById(R.id.indicator)
        val lm = PagerGridLayoutManager(rows, columns, PagerGridLayoutManager.HORIZONTAL)
        // The indicator is given the layout manager as its target, and the listener below then
        // feeds it the selected page index and the total page count.
        mIndicator?.setTarget(lm)
        lm.setPageListener(object : PagerGridLayoutManager.PageListener {
            override fun onPageSelect(pageIndex: Int) {
                mIndicator?.setCurrent(pageIndex)
            }

            override fun onPageSizeChanged(pageSize: Int) {
                mIndicator?.setTotal(pageSize)
            }
        })


        // The layout manager is installed before the snap helper is attached and before the
        // adapter is set.
        gridView?.layoutManager = lm
        val snap = PagerGridSnapHelper()
        snap.attachToRecyclerView(gridView)
        gridView?.adapter = mGridAdapter

    }

    /**
     * An inner class, so a broadcast can call updateAppsLists on the owning fragment.
     */
    inner class AppInstallUninstallReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val packageData: Uri? = intent.data
            // For a package broadcast the data URI looks like "package:com.example", and its
            // scheme-specific part is "com.example".
            val pkgName = packageData?.schemeSpecificPart
            // TextUtils.isEmpty is true for both null and "", so a broadcast without a data URI is
            // also dropped here.
            if (TextUtils.isEmpty(pkgName)) {
                Log.e(TAG, "System sent an empty app install/uninstall broadcast")
                return
            }
            // The package name is only used to validate the broadcast; any valid change triggers a
            // full rebuild of the list.
            updateAppsLists()
        }
    }


    override fun onResume() {
        super.onResume()
        // Refreshing before registering picks up installs or removals that happened while the
        // fragment was paused.
        updateAppsLists()
        mInstallUninstallReceiver = AppInstallUninstallReceiver()
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_PACKAGE_ADDED)
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED)
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED)
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        // Package broadcasts carry a "package:" data URI, and a filter with no data scheme would
        // not match them.
        filter.addDataScheme("package")
        requireContext().registerReceiver(
            mInstallUninstallReceiver,
            filter
        )
    }

    override fun onPause() {
        super.onPause()
        // The null check and the reset below keep at most one receiver registered, and they avoid
        // unregistering a receiver that was never registered, which throws
        // IllegalArgumentException.
        if (null != mInstallUninstallReceiver) {
            requireContext().unregisterReceiver(mInstallUninstallReceiver)
            mInstallUninstallReceiver = null
        }
    }


    private fun getMostRecentApps(appsInfo: LaunchAppInfo): List<AppMetaData> {
        val recentApps: MutableList<AppMetaData> = ArrayList<AppMetaData>()
        if (appsInfo.isEmpty) {
            return recentApps
        }

        // usage over the last seven days
        val userStatsList = mUsageStatsManager.queryUsageStats(
            UsageStatsManager.INTERVAL_WEEKLY,
            System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000,
            System.currentTimeMillis()
        )
        if (userStatsList.isEmpty()) {
            return recentApps
        }

        Collections.sort(userStatsList, LastTimeUsedComparator())

        val statsCount = userStatsList.size

        var appCount = 0
        val maxApps = kotlin.math.min(4, statsCount)
        var index = 0
        while (appCount < maxApps && index < statsCount) {
            val uss = userStatsList.get(index++)
            val packageName = uss.packageName
            if (packageName == requireActivity().packageName) {
                continue
            }
            if (uss.totalTimeInForeground == 0L) {
                continue
            }

            val launchIntent = requireActivity().packageManager
                .getLaunchIntentForPackage(packageName)
            if (launchIntent == null) {
                continue
            }
            if (!launchIntent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                continue
            }

            val activity = LauncherUtils.getLauncherActivity(mLauncherApps, packageName)!!
            val appToAdd = appsInfo.getAppMetaData(activity)

            if (appToAdd != null && !recentApps.contains(appToAdd)) {
                recentApps.add(appToAdd)
                appCount++
            }
        }

        return recentApps
    }

    private fun updateAppsLists() {
        // With mShowAllApps false, the names in mHiddenApps are passed as the filter to
        // LauncherUtils.
        val hiddenapps = if (mShowAllApps) Collections.emptySet<String?>() else mHiddenApps

        val appsInfo: LaunchAppInfo =
            LauncherUtils.getLauncherApps(hiddenapps, mLauncherApps, LauncherApplication.me)
        val launchAppsNodes = Node.createNodes(
            appsInfo.launchableComponentsList,
            AppItem::class.java,
            mGridAdapter.mData
        )

        // The whole node list is replaced, not patched, so every refresh re-binds the grid from
        // the latest app list.
        mGridAdapter.replace(launchAppsNodes)
    }

    companion object {
        val TAG = "AllApps"
    }
}
