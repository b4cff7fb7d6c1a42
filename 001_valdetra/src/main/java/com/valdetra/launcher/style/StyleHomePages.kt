/*
 * Gives the two time and weather pages older names, reaches the application's single MainModel,
 * and returns the fragment now in a container, or null when that container is empty.
 */
package com.valdetra.launcher.style

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.valdetra.launcher2.LauncherApplication
import com.valdetra.manger.module.main.MainModel

/** The two pages of StyleHome's time/weather pager. */
typealias StyleWeatherTime1 = com.valdetra.launcher2.style.StyleTimeWeather
typealias StyleWeatherTime2 = com.valdetra.launcher2.style.StyleWeather

internal fun createMainModel(): MainModel = LauncherApplication.me.mainModel

internal fun currentShowFragment(fm: FragmentManager, containerId: Int): Fragment? = fm.findFragmentById(containerId)
