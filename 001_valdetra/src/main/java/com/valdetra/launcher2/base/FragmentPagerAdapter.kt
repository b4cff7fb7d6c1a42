/*
 * Feeds a fixed fragment list to a ViewPager2; page count is the list size and each position
 * returns the stored instance.
 */
package com.valdetra.launcher2.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class FragmentPagerAdapter(
    private val mFragments: List<Fragment>,
     fragmentActivity: FragmentActivity
) : FragmentStateAdapter(fragmentActivity) {
    override fun getItemCount(): Int = mFragments.size
    override fun createFragment(position: Int): Fragment {
        return mFragments[position]
    }
}
