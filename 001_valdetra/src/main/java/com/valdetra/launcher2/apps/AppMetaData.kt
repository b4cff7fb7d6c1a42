/*
 * Carries the name, component, icon and optional click, long-click and PiP actions of one
 * launchable activity, and compares entries by component alone.
 */
package com.valdetra.launcher2.apps

import android.content.ComponentName
import android.content.Context
import android.graphics.drawable.Drawable

import java.util.function.Consumer

import syu.base.PipWindow

/**
 * One launchable activity. Two entries are equal when their components are, so a list holds an
 * app once.
 */
class AppMetaData(
    val mDisplayName: String,
    val componentName: ComponentName,
    val mIcon: Drawable,
    onAppClick: Consumer<Context>? = null,
    onAppLongClick: Consumer<Context>? = null,
    val isSystemApp: Boolean = false,
    onPipClick: Consumer<PipWindow>? = null
) {
    /**
     * Each action is null when none was given; the Kotlin-lambda constructor wraps its lambda in
     * this Consumer.
     */
    val mLaunchCallback = onAppClick
    val mLongClickCallback = onAppLongClick
    val mPipLaunchCallback = onPipClick

    // A trailing lambda is the click callback, not the last (PiP) parameter.
    constructor(displayName: String, componentName: ComponentName, icon: Drawable, onAppClick: (Context) -> Unit) :
            this(displayName, componentName, icon, Consumer<Context> { onAppClick(it) })

    /**
     * Entries with the same component but different names or icons are equal, and hashCode follows
     * the component so sets and maps agree.
     */
    override fun equals(other: Any?) = other is AppMetaData && other.componentName == componentName

    override fun hashCode() = componentName.hashCode()
}
