/*
 * Shows a row of launcher icons. The first icon is a fixed entry that toggles the parent
 * SideFragment's slide state, and the recent apps from LauncherUtils follow it, at most
 * mRecentAppsSize of them. updateRecent builds the list and passes it to bind, which rebuilds the
 * row's views from scratch. The row is refreshed on each resume and whenever UPDATE_ACTION is
 * observed on the parent fragment's own fragment manager.
 */
package com.valdetra.launcher.apps

import android.app.usage.UsageStatsManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.LauncherApps
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.valdetra.launcher2.R
import com.valdetra.launcher2.apps.AppMetaData
import com.valdetra.launcher2.apps.LauncherUtils
import com.valdetra.launcher2.base.SideFragment
import syu.base.BaseFragment

class RecentApps : BaseFragment(R.layout.recent_apps) {

    lateinit var mUsageStatsManager: UsageStatsManager
    lateinit var mLauncherApps: LauncherApps
    var mRecentAppsRow: LinearLayout? = null
    /**
     * Number of recent apps requested; the row holds this many plus the fixed entry.
     */
    private var mRecentAppsSize = 2

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mUsageStatsManager =
            requireContext().getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        mLauncherApps = requireContext().getSystemService(LauncherApps::class.java)
        mRecentAppsRow = requireView().findViewById(R.id.recent_apps_row)

        // 注册 FragmentManager 监听器
        parentFragment?.let {
            setFragmentManagerObserver(it.parentFragmentManager, UPDATE_ACTION) {
                updateRecent()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        updateRecent()
    }

    fun bind(apps: List<AppMetaData>) {
        val row = mRecentAppsRow ?: return
        row.removeAllViews()
        // One weight unit per slot, the fixed entry included: with 2 recent apps the sum is 3, and
        // each icon, weighted 1, takes a third of the row.
        row.weightSum = (mRecentAppsSize + 1).toFloat()
        repeat(apps.size) { index ->
            val imageView = ImageView(requireContext()).apply {
                setImageDrawable(apps[index].mIcon)
                setOnClickListener {
                    // An entry with no callback is shown but does nothing when tapped.
                    apps[index].mLaunchCallback?.accept(it.context)
                }
            }
            val itemSize = resources.getDimensionPixelSize(R.dimen.app_item_size)
            val layoutParams = LinearLayout.LayoutParams(
                itemSize,
                itemSize,
                1f
            )
            row.addView(imageView, layoutParams)
        }
    }

    fun updateRecent() {
        val context = requireContext()
        val apps = LauncherUtils.getMostRecentApps(context, mRecentAppsSize)
        // Inserted at index 0, so the toggle entry is always the leftmost icon.
        apps.add(
            0,
            AppMetaData(
                "AllApps",
                ComponentName("allapp", ""),
                resources.getDrawable(R.drawable.com_valdetra_allapps),
                {
                    if (parentFragment is SideFragment) {
                        (parentFragment as SideFragment).mSlideState.let {
                            // Flips the state, so null or false becomes true and true becomes
                            // false; the value is posted, so observers receive it on a later
                            // main-thread pass.
                            it.postValue(it.value != true)
                        }
                    }
                }
            )
        )
        bind(apps)
    }

    companion object {
        val UPDATE_ACTION = "update_recent"
    }
}
