/*
 * Receives page scroll, settle and selection events from a pager to drive an indicator.
 */
package com.valdetra.launcher2.style

interface Indicator {
    fun onPageScrollStateChanged(state: Int)
    fun onPageSelected(position: Int)
    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int)
}
