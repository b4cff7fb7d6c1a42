/*
 * Shows a row with an all-apps toggle followed by the most recently used apps. updateRecent
 * fetches the recent list, prepends the toggle and passes it to bind, which rebuilds the row. This
 * runs on each resume and whenever the UPDATE_ACTION observer fires.
 */
package com.valdetra.launcher2.apps

import android.annotation.SuppressLint
import android.app.usage.UsageStatsManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.LauncherApps
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.valdetra.launcher2.R
import com.valdetra.launcher2.base.SideFragment
import syu.base.BaseFragment

class RecentApps : BaseFragment(R.layout.recent_apps) {

    /**
     * Number of recent apps requested; the row keeps one more slot for the all-apps entry.
     */
    private var mRecentAppsSize = 2
    var mRecentAppsRow : LinearLayout?=null
    @SuppressLint("ServiceCast")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mUsageStatsManager = requireContext().getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        mLauncherApps = requireContext().getSystemService(LauncherApps::class.java)
        mRecentAppsRow = requireView().findViewById(R.id.recent_apps_row)
        // Registers with the manager that holds the parent fragment; with no parent, only onResume
        // refreshes the row.
        parentFragment?.parentFragmentManager?.setFragmentManagerObserver(UPDATE_ACTION) {
            updateRecent()
        }
    }

    override fun onResume() {
        super.onResume()
        updateRecent()
    }

    fun bind(apps: List<AppMetaData>) {
        mRecentAppsRow?:return
        // Clearing first keeps repeated calls from onResume and the observer from stacking
        // duplicate icons.
        mRecentAppsRow?.removeAllViews()
        // With two recent apps the sum is 3, matching two app icons plus the all-apps icon, each
        // weighted 1.0.
        mRecentAppsRow?.weightSum = (mRecentAppsSize + 1).toFloat()
        for (i in apps.indices) {
            val imageView = ImageView(requireContext())
            imageView.setImageDrawable(apps[i].mIcon)
            imageView.setOnClickListener {
                apps[i].mLaunchCallback?.accept(requireContext())
            }

            val iconSize = resources.getDimensionPixelSize(R.dimen.app_item_size)
            val params = LinearLayout.LayoutParams(iconSize, iconSize, 1.0f)

            mRecentAppsRow?.addView(imageView, params)

        }
    }
    lateinit var  mUsageStatsManager : UsageStatsManager
    lateinit var mLauncherApps:LauncherApps



    fun updateRecent(){
        val apps = LauncherUtils.getMostRecentApps(requireContext(), mRecentAppsSize)
        val allAppsComponent = ComponentName("allapp","")
        // The leading "AllApps" entry toggles the parent side panel instead of launching an app
        val allAppsData = AppMetaData("AllApps",allAppsComponent , resources.getDrawable(R.drawable.allapps)
        ) {
            if (parentFragment is SideFragment){
                val fragment = parentFragment as SideFragment
                fragment.mSlideState.postValue(fragment.mSlideState.value != true)
            }

        }
        // Index 0 puts the toggle first; the returned list must be mutable for this insert.
        apps.add(0,allAppsData)
        bind(apps)
    }

    companion object{
        val UPDATE_ACTION = "update_recent"
    }


}
