// Replacement of the utils library's activity starter: a missing target is caught and logged.
package com.valdetra.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log

object ActivityUtils {
    fun startActivitySafely(context: Context, intent: Intent?): Boolean {
        if (intent == null) return false
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(intent)
            true
        } catch (e: Exception) {
            Log.w("ActivityUtils", "cannot start $intent: $e")
            false
        }
    }

    /** starts the package's launcher activity */
    fun startActivitySafely(context: Context, pkg: String): Boolean {
        val intent = context.packageManager.getLaunchIntentForPackage(pkg)
        if (intent == null) Log.w("ActivityUtils", "no launcher activity in $pkg")
        return startActivitySafely(context, intent)
    }

    fun isInstalled(context: Context, pkg: String): Boolean = try {
        context.packageManager.getPackageInfo(pkg, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
