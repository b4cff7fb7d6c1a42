/*
 * Keeps three app lists for a launcher and pushes each new version to registered listeners: every
 * launchable activity, recently used apps, and candidates for a picture-in-picture window.
 * Refreshes run on one background HandlerThread. update() rebuilds the recent and full lists, then
 * queues the PiP rebuild, and each result reaches its listeners through a main-thread Handler.
 * start() triggers a refresh and registers this object for package and configuration broadcasts,
 * whose onReceive calls update() again; end() removes that registration. An optional Filter
 * rewrites titles and icons and hides packages while lists are built.
 */
package com.valdetra.launcher2

import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Process
import android.util.DisplayMetrics
import android.util.Log

import com.valdetra.launcher2.apps.AppMetaData
import com.valdetra.launcher2.apps.LastTimeUsedComparator
import com.valdetra.launcher2.apps.LaunchAppInfo
import com.valdetra.launcher2.apps.LauncherUtils

import java.util.Collections
import java.util.function.Consumer

import syu.base.PipWindow

/**
 * recentAppsMax caps the recent list; with the default 2, at most two entries reach recent
 * listeners. A null mFilter keeps activity labels and icons unchanged and hides nothing on its
 * own.
 */
class LauncherModel(val context: Context , var mFilter: Filter? = null, val recentAppsMax: Int = 2 ) :
    BroadcastReceiver() {

    var mUsageStatsManager: UsageStatsManager =
        context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
    var mLauncherApps: LauncherApps =
        context.getSystemService(LauncherApps::class.java)
    var pipCheckApps = arrayListOf("cn.kuwo.kwmusiccar", "com.autonavi.amapauto")
    /**
     * Package names left out of the full app list; null hides nothing. Set it through
     * updateHideApps so the list is rebuilt.
     */
    var hideApps: List<String>? = null
    var mCurrentPipApp: String? = null
    var pipWindow: PipWindow? = null
    /**
     * Reassigned on the worker thread and read by main-thread posts when they run, so listeners
     * get whatever list is current at that moment. Each is empty until the first refresh finishes.
     */
    var allApps: List <AppMetaData> = ArrayList()
    var recentApps: List <AppMetaData> = ArrayList()
    var pipApps: List <AppMetaData> = ArrayList()

    /**
     * These lists are walked inside main-thread posts; registering a listener that is already
     * present does nothing.
     */
    private val allAppsChangedListeners = ArrayList<OnAppsChangedListener>()
    private val recentAppsChangedListeners = ArrayList<OnAppsChangedListener>()
    private val pipAppsChangedListeners = ArrayList<OnAppsChangedListener>()

    var filter: IntentFilter? = null

    var mHandler = Handler(Looper.getMainLooper())
    /**
     * Created on first use. Its single thread runs queued refreshes one at a time in posting
     * order, so two update() calls never build lists at the same moment.
     */
    val workHandler : Handler by lazy{
        Handler(HandlerThread("launcher-model").apply{start()}.looper)
    }
    private val mGetApps = object : Runnable {
        override fun run() {
            recentApps = getMostRecentApps(context , recentAppsMax)
            mHandler.post {
                recentAppsChangedListeners.forEach { it.onChanged(recentApps) }
            }

            allApps = getLauncherApps(mLauncherApps , context).launchableComponentsList
            mHandler.post {
                allAppsChangedListeners.forEach { it.onChanged(allApps) }
            }
            postUpdatePips()
        }
    }


    fun checkLastApps(checkApps: List<ComponentName>, filter: List<String>? = null) : ArrayList<AppMetaData> {
        val activities = mLauncherApps
            .getActivityList(
                null,
                Process.myUserHandle()
            )
        val result = ArrayList<AppMetaData>()
        // The result follows the order of checkApps. A package named in filter is dropped before
        // lookup, and a component with no matching launchable activity adds nothing.
        checkApps.filter { !(filter?.contains(it.packageName)?:false) }.forEach{ cname->
            activities.filter {  it.componentName == cname  }.forEach { app ->
                val componentName = app.componentName
                val icon = app.getBadgedIcon(DisplayMetrics.DENSITY_XHIGH)
                val title = mFilter?.fixTitle(componentName) ?: app.label as String
                val iconResult = mFilter?.fixIcon(componentName , icon) ?: icon
                // The click handler passes this activity's package and class names to
                // replaceForWindow on the object it receives.
                result.add(AppMetaData(title , componentName , iconResult , onPipClick = {
                    it.replaceForWindow(
                        app.componentName.packageName,
                        app.componentName.className
                    )
                }))
            }
        }
        return result
    }

    fun getBestPipApps(context: Context, checkApps: List<String>? = null, filter: List<String>? = null) : ArrayList<AppMetaData> {
        val activities = mLauncherApps
                .getActivityList(
                        null,
                        Process.myUserHandle()
                )
        val result = ArrayList<AppMetaData>()
        // The model's own package is never offered, nor is any package whose name contains one of
        // the three prefixes. A null checkApps allows every package and a null filter excludes
        // none.
        activities.filter {
            val packageName = it.componentName.packageName
            packageName != context.packageName
                    && !packageName.contains("com.valdetra.")
                    && !packageName.contains("com.fyt.")
                    && !packageName.contains("com.lsec.")
        }.filter { checkApps == null || it.componentName.packageName in checkApps }
                .filter { filter == null || it.componentName.packageName !in filter }
                .forEach { app ->
                    val componentName = app.componentName
                    val icon = app.getBadgedIcon(DisplayMetrics.DENSITY_XHIGH)
                    val title = mFilter?.fixTitle(componentName) ?: app.label as String
                    // Unlike checkLastApps, the badged icon goes through LauncherUtils.getIcon
                    // before the Filter sees it.
                    val iconResult = mFilter?.fixIcon(componentName, LauncherUtils.getIcon(icon)) ?: LauncherUtils.getIcon(icon)
                    result.add(AppMetaData(title, componentName, iconResult, onPipClick = {
                        it.replaceForWindow(
                                app.componentName.packageName,
                                app.componentName.className
                        )
                    }))
                }
        return result
    }

    fun getBestApps(context: Context, checkApps: List<ComponentName>? = null) : ArrayList<AppMetaData> {
        val activities = mLauncherApps
            .getActivityList(
                null,
                Process.myUserHandle()
            )
        val result = ArrayList<AppMetaData>()
        // A null checkApps leaves the result empty; otherwise output follows the order of
        // checkApps.
        checkApps?.forEach{ cname->
        activities.filter { it.componentName == cname }.forEach { app ->
            val componentName = app.componentName
            // This explicit launcher intent is built once per activity and captured by the click
            // handler. NEW_TASK is needed because launchApp may be given a Context that is not an
            // Activity.
            val launchIntent = Intent(Intent.ACTION_MAIN).apply {
                component = componentName
                addCategory(Intent.CATEGORY_LAUNCHER)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            val icon = app.getBadgedIcon(DisplayMetrics.DENSITY_XHIGH)
            val title = mFilter?.fixTitle(componentName) ?: app.label as String
            val iconResult = mFilter?.fixIcon(componentName , LauncherUtils.getIcon(icon)) ?: LauncherUtils.getIcon(icon)
            result.add(AppMetaData(title , componentName , iconResult , onAppClick = {
                LauncherUtils.launchApp(it, launchIntent)
            }))
        }
        }
        return result
    }


    fun start() {
        Log.i("zz", "start")
        // update() runs on every call, so a repeated start() refreshes without registering twice.
        // A non-null filter marks the receiver as registered.
        update()
        if (filter != null) {
            return
        }
        filter = IntentFilter()
        filter!!.addAction("android.intent.action.PACKAGE_ADDED")
        filter!!.addAction("android.intent.action.PACKAGE_CHANGED")
        filter!!.addAction("android.intent.action.PACKAGE_REPLACED")
        filter!!.addAction("android.intent.action.PACKAGE_REMOVED")
        // Package broadcasts carry a package: URI, so the filter must name that scheme or none of
        // them would match.
        filter!!.addDataScheme("package")

        this.context.registerReceiver(this, filter)
        // Configuration changes get their own filter because their intents carry no data, and a
        // filter with a data scheme would reject them. Afterwards filter holds only this second
        // filter.
        filter = IntentFilter()
        filter!!.addAction("android.intent.action.CONFIGURATION_CHANGED")
        this.context.registerReceiver(this, filter)
    }

    fun end() {
        if (filter == null) {
            return
        }
        // One call removes both registrations made in start(), and a later start() registers
        // them again.
        this.context.unregisterReceiver(this)
        filter = null
    }

    fun registerOnAppsChangedListenerForAllApps(listener: OnAppsChangedListener) {
        if (allAppsChangedListeners.contains(listener)) {
            return
        }
        this.allAppsChangedListeners.add(listener)
        // The new listener receives the current list at once, on the calling thread. Before the
        // first refresh completes, that list is empty.
        listener.onChanged(allApps)
    }

    fun unregisterOnAppsChangedListenerForAllApps(listener: OnAppsChangedListener) {
        if (!allAppsChangedListeners.contains(listener)) {
            return
        }
        this.allAppsChangedListeners.remove(listener)
    }

    fun registerOnAppsChangedListenerForRecentApps(listener: OnAppsChangedListener) {
        if (recentAppsChangedListeners.contains(listener)) {
            return
        }
        this.recentAppsChangedListeners.add(listener)
        // This queues a recent-apps rebuild, after which every registered recent listener is
        // called again, not only the new one.
        postUpdateRecent()
    }

    fun unregisterOnAppsChangedListenerForRecentApps(listener: OnAppsChangedListener) {
        if (!recentAppsChangedListeners.contains(listener)) {
            return
        }
        this.recentAppsChangedListeners.remove(listener)
    }

    fun registerOnAppsChangedListenerForPipApps(listener: OnAppsChangedListener) {
        if (pipAppsChangedListeners.contains(listener)) {
            return
        }
        this.pipAppsChangedListeners.add(listener)
        // Like the recent case, this rebuild calls every PiP listener again once it finishes.
        postUpdatePips()
    }

    fun unregisterOnAppsChangedListenerForPipApps(listener: OnAppsChangedListener) {
        if (!pipAppsChangedListeners.contains(listener)) {
            return
        }
        this.pipAppsChangedListeners.remove(listener)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Any matched broadcast, package or configuration, triggers a full rebuild; the intent's
        // contents are not examined.
        update()
    }

    fun update() {
        // The recent list is built and delivered before the full list. postUpdatePips only queues
        // another task on this same thread, so PiP candidates are rebuilt after this task ends.
        workHandler.post{
            recentApps = getMostRecentApps(context , recentAppsMax)
            mHandler.post {
                recentAppsChangedListeners.forEach { it.onChanged(recentApps) }
            }

            allApps = getLauncherApps(mLauncherApps , context).launchableComponentsList
            mHandler.post {
                allAppsChangedListeners.forEach { it.onChanged(allApps) }
            }
            postUpdatePips()
        }
    }


    fun postUpdateRecent(){
        workHandler.post{
            recentApps = getMostRecentApps(context , recentAppsMax)
            mHandler.post {
                recentAppsChangedListeners.forEach { it.onChanged(recentApps) }
            }
        }
    }

    fun postUpdatePips(){
        workHandler.post{
            // PiP candidates include every package allowed by LauncherConstant.pipfilter; hideApps
            // and the Filter's hiddeApp are not consulted here.
            pipApps = getBestPipApps(context , null , LauncherConstant.pipfilter)
            mHandler.post {
                pipAppsChangedListeners.forEach { it.onChanged(pipApps) }
            }
        }
    }

    private fun getLauncherApps(
        launcherApps: LauncherApps,
        context: Context
    ): LaunchAppInfo {
        val resolveInfos = launcherApps
            .getActivityList(
                null,
                Process.myUserHandle()
            )
        val launchableComponents: MutableMap<ComponentName, AppMetaData> =
            mutableMapOf()
        // The map is keyed by ComponentName, so each activity appears once, and the model's own
        // package is skipped.
        resolveInfos.filter { it.componentName.packageName != context.packageName }.forEach {
            val componentName = it.componentName
            val packageName = componentName.packageName
            // An app is left out when its package is in hideApps or the Filter reports it hidden;
            // a null in either counts as not hidden.
            if (!(hideApps?.contains(packageName) ?: false || mFilter?.hiddeApp(packageName) ?: false)) {
                val launchIntent = Intent(Intent.ACTION_MAIN).apply {
                    component = componentName
                    addCategory(Intent.CATEGORY_LAUNCHER)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                val packageInfo =
                    context.applicationContext.packageManager.getPackageInfo(
                        packageName,
                        PackageManager.GET_CONFIGURATIONS
                    )
                // An app counts as system when FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP is set. A
                // preinstalled app that was later updated carries FLAG_UPDATED_SYSTEM_APP and
                // yields true; a user-installed app has neither flag and yields false.
                val isSystem =
                    packageInfo?.applicationInfo?.flags?.run {
                        this.and(ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM ||
                                this.and(ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP
                    } ?: false

                val icon = it.getBadgedIcon(DisplayMetrics.DENSITY_XHIGH)
                val title = mFilter?.fixTitle(componentName) ?: it.label as String
                val iconResult = mFilter?.fixIcon(componentName , LauncherUtils.getIcon(icon)) ?: LauncherUtils.getIcon(icon)
                val onAppClick = Consumer<Context> { context -> LauncherUtils.launchApp(context, launchIntent) }
                // A long click starts the package's default launch entry from PackageManager. If
                // the package offers none, it falls back to this exact activity.
                val onAppLongClick = Consumer<Context> { context ->
                    val intent = context.packageManager
                            .getLaunchIntentForPackage(packageName)
                    if (intent != null) {
                        LauncherUtils.launchApp(context, intent)
                    } else {
                        LauncherUtils.launchApp(context, launchIntent)
                    }
                }
                launchableComponents[componentName] = AppMetaData(
                    title,
                    componentName,
                    iconResult,
                    onAppClick,
                    onAppLongClick,
                    isSystemApp = isSystem
                )
            }
        }
        return LaunchAppInfo(launchableComponents)
    }


    /**
     * 获取最近使用的应用列表
     *
     * @param context
     * @param mRecentAppsSize
     */
    private fun getMostRecentApps(
        context: Context,
        mRecentAppsSize: Int
    ): ArrayList<AppMetaData> {
        val result = ArrayList<AppMetaData>()
        // The window starts 1000*3600*24*7 = 604,800,000 ms, one week, before now; that product
        // still fits in Int.
        val lastRuns: MutableList<UsageStats> =
            mUsageStatsManager.queryUsageStats(
                UsageStatsManager.INTERVAL_WEEKLY,
                System.currentTimeMillis() - 1000 * 3600 * 24 * 7,
                System.currentTimeMillis()
            )
        if (lastRuns.isEmpty()) {
            return result
        }

        Collections.sort(lastRuns, LastTimeUsedComparator())
        val size = lastRuns.size
        // With recentAppsMax 2 and 10 stats, count is 2; with 1 stat it is 1. Skipped entries can
        // still leave fewer than count.
        val count = kotlin.math.min(mRecentAppsSize, size)
        var added = 0
        var index = 0
        // Walk the sorted stats until enough apps are collected or the list runs out
        while (added < count && index < size) {
            val usageStats = lastRuns[index]
            val pkgName = usageStats.packageName
            // index moves forward before the checks, so every skipped entry still advances the
            // walk.
            index++
            if (pkgName == context.packageName
                || (mFilter?.hiddeApp(pkgName) ?: false)) {
                continue
            }
            // Stats with no time in the foreground are skipped even if other fields are set.
            if (usageStats.totalTimeInForeground == 0L) {
                continue
            }

            //过滤掉删除的第三方程序
            val installedIntent = context.packageManager.getLaunchIntentForPackage( pkgName )
            // getLaunchIntentForPackage gives null for a package with no launcher entry, so such
            // stats add nothing.
            installedIntent?.apply {
                if (hasCategory( Intent.CATEGORY_LAUNCHER)) {
                    val appData = LauncherUtils.getAppMetaData(mLauncherApps, pkgName , mFilter)
                    // Usage stats can repeat a package across intervals; contains relies on
                    // AppMetaData equality to keep one entry. A null from getAppMetaData adds
                    // nothing and does not count toward added.
                    if (!result.contains(appData) && appData != null) {
                        result.add(appData)
                        added++
                    }
                }
            }
        }
        return result
    }


    /**
     * Receives the whole current list, not a difference; deliveries after a refresh run on the
     * main thread.
     */
    interface OnAppsChangedListener {
        fun onChanged(apps: List<AppMetaData>)
    }

    /**
     * A null from fixTitle or fixIcon keeps the activity's own label or icon. hiddeApp is
     * consulted when building the full and recent lists.
     */
    interface Filter{
        fun fixTitle(componentName: ComponentName): String?
        fun fixIcon(componentName: ComponentName , drawable: Drawable): Drawable?
        fun hiddeApp(pkg: String): Boolean
    }

    fun updateHideApps(apps: List<String>) {
        // Only getLauncherApps reads hideApps, so the refresh is what removes these packages from
        // allApps.
        hideApps = apps
        update()
    }
}
