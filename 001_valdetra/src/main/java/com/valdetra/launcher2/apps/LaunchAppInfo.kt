/*
 * Looks up launchable apps by component. The list is copied from the map's values at construction,
 * while lookups read the map.
 */
package com.valdetra.launcher2.apps

import android.content.ComponentName

/**
 * The launchable apps keyed by component.
 */
class LaunchAppInfo(private val apps: Map<ComponentName, AppMetaData>) {
    val launchableComponentsList: List<AppMetaData> = ArrayList(apps.values)

    val isEmpty: Boolean
        get() = apps.isEmpty()

    fun getAppMetaData(cn: ComponentName): AppMetaData? = apps[cn]
}
