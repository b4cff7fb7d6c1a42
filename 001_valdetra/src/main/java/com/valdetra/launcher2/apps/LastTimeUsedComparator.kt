/*
 * Orders usage stats by last time used, newest first, by comparing b against a.
 */
package com.valdetra.launcher2.apps

import android.app.usage.UsageStats

/**
 * Most recently used first.
 */
class LastTimeUsedComparator : Comparator<UsageStats> {
    override fun compare(a: UsageStats, b: UsageStats): Int = b.lastTimeUsed.compareTo(a.lastTimeUsed)
}
