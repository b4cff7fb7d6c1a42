/*
 * Lets a page ask its host to switch to the app list.
 */
package com.valdetra.launcher.style

interface IGoApps {
    fun gotoApps()
}
