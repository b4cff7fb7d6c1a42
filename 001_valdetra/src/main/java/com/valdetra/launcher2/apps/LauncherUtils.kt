/*
 * Companion-object helpers list this user's launchable activities through LauncherApps, wrap each
 * one as AppMetaData (title, component, icon and launch callbacks), and start them. getAppMetaData
 * and getLauncherApps build an explicit MAIN/LAUNCHER intent for each activity and capture it in
 * Consumer callbacks, so the launch happens later with whatever Context the caller passes in.
 * getIcon draws an app icon onto a skinned background bitmap whose sizes come from resource
 * integers. getMostRecentApps sorts the past week's usage stats and resolves each package through
 * getAppMetaData until it has enough apps.
 */
package com.valdetra.launcher2.apps

import android.app.usage.UsageStatsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Process
import android.util.DisplayMetrics
import android.util.Log
import com.valdetra.launcher2.LauncherApplication
import com.valdetra.launcher2.LauncherModel
import com.valdetra.launcher2.R
import com.valdetra.utils.ActivityUtils
import qin.skin.item.attr.base.DrawableSkinAttr
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.HashMap
import java.util.function.Consumer
import kotlin.math.min

class LauncherUtils {
    companion object {
        fun launchApp(context: Context, intent: Intent?) {
            Log.e("Launch", "----------->> launchApp  : $intent")
            ActivityUtils.startActivitySafely(context, intent)
        }

        /**
         * Any exception from startActivity is swallowed, so a failed launch gives the caller no
         * signal.
         */
        fun launchApp(context: Context, pkg: String) {
            val localIntent: Intent? = context.packageManager.getLaunchIntentForPackage(pkg)
            localIntent?.addCategory(Intent.CATEGORY_LAUNCHER)
            localIntent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(localIntent)
            } catch (e: Exception) {
            }
        }

        /**
         * Only the first launcher activity in list order is returned, for the current user's
         * profile; a package with no launcher activity yields null.
         */
        fun getLauncherActivity(
            launcherApps: LauncherApps,
            packageName: String
        ): ComponentName? {
            val lai: MutableList<LauncherActivityInfo>? =
                launcherApps.getActivityList(packageName, Process.myUserHandle())
            if (lai != null && !lai.isEmpty()) {
                return lai[0].componentName
            }
            return null
        }

        /**
         * Uses the same first-activity lookup as getLauncherActivity, but returns the activity's
         * label.
         */
        fun getAppTitle(launcherApps: LauncherApps, packageName: String): String? {
            val lai: MutableList<LauncherActivityInfo>? =
                launcherApps.getActivityList(packageName, Process.myUserHandle())
            if (lai != null && !lai.isEmpty()) {
                return lai[0].label as String
            }
            return null
        }

        /**
         * Returns null when the package has no launcher activity for the current user; otherwise
         * it describes the first such activity.
         */
        fun getAppMetaData(
            launcherApps: LauncherApps,
            packageName: String,
            filter: LauncherModel.Filter? = null
        ): AppMetaData? {
            val lai: MutableList<LauncherActivityInfo>? =
                launcherApps.getActivityList(packageName, Process.myUserHandle())
            if (lai != null && !lai.isEmpty()) {
                val info = lai[0]
                if (info != null) {
                    val intent = Intent(Intent.ACTION_MAIN)
                    intent.setComponent(info.componentName)
                    intent.addCategory(Intent.CATEGORY_LAUNCHER)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // DENSITY_DEFAULT is 160, so the icon is requested at 320 dpi.
                    val appIcon = info.getBadgedIcon(DisplayMetrics.DENSITY_DEFAULT * 2)

                    val title = info.label as String
                    val componentName = info.componentName

                    // A non-null fixIcon result replaces the composited icon; when fixIcon returns
                    // null, getIcon is called a second time to produce the fallback.
                    val icon = if(filter != null) filter.fixIcon(info.componentName, getIcon(appIcon))?:getIcon(appIcon) else getIcon(appIcon)

                    // The intent is captured by the lambda, so nothing launches until the callback
                    // receives a Context.
                    return AppMetaData(title, componentName, icon, Consumer<Context> { context ->
                        launchApp(context, intent)
                    })
                }
            }
            return null
        }

        /**
         * Draws the background across the full apps_size_bg square and centers the icon inside it
         * at apps_size_icon. For example, with 100 and 80 the padding is (100 - 80) / 2 = 10, so
         * the icon covers 10..90 on both axes. The passed drawable's bounds are changed in place.
         */
        fun getIcon(icon: Drawable): Drawable {
            val width = LauncherApplication.me.resources
                .getInteger(R.integer.apps_size_bg)
            val height = LauncherApplication.me.resources
                .getInteger(R.integer.apps_size_bg)
            val iconWidth = LauncherApplication.me.resources
                .getInteger(R.integer.apps_size_icon)
            val iconHeight = LauncherApplication.me.resources
                .getInteger(R.integer.apps_size_icon)
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // The skin delegate is asked for "icon_bg" with R.drawable.icon_bg as fallback; the !!
            // throws if it still yields null.
            val background = LauncherApplication.me.mSkinCore.getSkinDelegate()
                .getDrawable("icon_bg", "drawable", R.drawable.icon_bg)!!
            background.setBounds(0, 0, width, height)
            background.draw(canvas)
            val paddingX = (width - iconWidth) / 2
            val paddingY = (height - iconHeight) / 2
            icon.setBounds(paddingX, paddingY, paddingX + iconWidth, paddingY + iconHeight)
            icon.draw(canvas)
            return BitmapDrawable(LauncherApplication.me.resources, bitmap)
        }

        /**
         * Passing null as the package lists every launcher activity for the current user. Entries
         * are keyed by ComponentName, so each launcher activity of a package gets its own entry.
         * These icons are the raw badged icons and do not go through getIcon.
         */
        fun getLauncherApps(
            blackList: Set<String>? = null,
            launcherApps: LauncherApps,
            context: Context
        ): LaunchAppInfo {
            val apps: MutableList<LauncherActivityInfo> =
                launcherApps.getActivityList(null, Process.myUserHandle())
            val allApps = HashMap<ComponentName, AppMetaData>(apps.size)
            // Removes this app's own activities so it never lists itself.
            val filteredApps: MutableList<LauncherActivityInfo> =
                apps.filter { context.packageName != it.componentName.packageName }.toMutableList()
            for (info in filteredApps) {
                val componentName = info.componentName
                val packageName = componentName.packageName

                if (blackList != null && blackList.contains(packageName)) {
                    continue
                }

                val intent = Intent(Intent.ACTION_MAIN)
                intent.setComponent(componentName)
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                val title = info.label as String
                val icon = info.getBadgedIcon(DisplayMetrics.DENSITY_DEFAULT * 2)
                // A plain click always launches the exact activity that was listed.
                val clickCallback = Consumer<Context> { context ->
                    launchApp(context, intent)
                }

                // Prefer the package's own launch intent, falling back to the activity intent
                val longClickCallback = Consumer<Context> { context ->
                    launchApp(context, context.packageManager.getLaunchIntentForPackage(packageName)?:intent)
                }

                val launchAppMetaData = AppMetaData(title, componentName, icon, clickCallback, longClickCallback)
                allApps.put(componentName, launchAppMetaData)
            }

            return LaunchAppInfo(allApps)
        }


        /**
         * Sorts by mDisplayName, ignoring case.
         */
        val ALPHABETICAL_COMPARATOR: java.util.Comparator<AppMetaData> = Comparator.comparing(
            AppMetaData::mDisplayName
        ) { obj, str -> obj.compareTo(str, true) }

        /**
         * The query window is the last 1000*60*60*24*7 = 604,800,000 ms, which is seven days. That
         * value fits in an Int and is widened when it is subtracted from the Long time. Fewer than
         * recentAppsSize apps come back when entries are skipped.
         */
        fun getMostRecentApps(context: Context, recentAppsSize: Int): ArrayList<AppMetaData> {
            val usageStatsManager =
                context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
            val launcherApps = context.getSystemService(LauncherApps::class.java)
            val recentApps = ArrayList<AppMetaData>()
            //get usage stats for the last 7 days.
            val stats = usageStatsManager.queryUsageStats(
                UsageStatsManager.INTERVAL_WEEKLY,
                System.currentTimeMillis() - (1000 * 60 * 60 * 24 * 7),
                System.currentTimeMillis()
            )

            //Sort the stats by the last time used
            if (stats.isEmpty()) {
                return recentApps
            }
            // The order comes from LastTimeUsedComparator, and the loop below takes entries in
            // that order.
            Collections.sort(stats, LastTimeUsedComparator())

            val size = stats.size
            // For example, recentAppsSize 5 with 3 stats gives len 3, and the loop stops once len
            // apps have been added.
            val len: Int = min(recentAppsSize, size)
            var count = 0
            for (i in 0..<size) {
                if (count == len) break
                val packageName: String = stats[i].packageName

                if (packageName == context.packageName) {
                    continue
                }
                // Skips packages that have stats but were never in the foreground.
                if (stats[i].totalTimeInForeground == 0L) continue

                val intent = context.packageManager.getLaunchIntentForPackage(packageName)
                // Only packages whose launch intent carries the LAUNCHER category are kept.
                if (intent == null || !intent.hasCategory(Intent.CATEGORY_LAUNCHER)) continue

                val appMetaData = getAppMetaData(launcherApps, packageName)
                // Duplicates are detected with AppMetaData's equals, so a package met twice in the
                // stats is added once; count grows only on an actual add.
                if (appMetaData != null && !recentApps.contains(appMetaData)) {
                    recentApps.add(appMetaData)
                    count++
                }
            }
            return recentApps
        }

        /**
         * A shared LaunchAppInfo with no apps.
         */
        val EMPTY_APP_INFO = LaunchAppInfo(mapOf())

        /**
         * A skin attribute tied to the same "icon_bg" drawable that getIcon draws as the
         * background.
         */
        val mSkinAttr: DrawableSkinAttr =
            object : DrawableSkinAttr("icon_bg", R.drawable.icon_bg) {}
    }
}
