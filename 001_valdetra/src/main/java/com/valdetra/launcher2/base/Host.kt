/*
 * Hosts three horizontally paged screens: two plain layout fragments and the applications center.
 * The fragment list is built once per Host, an inner adapter serves those instances by position,
 * and the pager opens on the middle page.
 */
package com.valdetra.launcher2.base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.valdetra.launcher2.R
import com.valdetra.launcher2.apps.ApplicationsCenter
import syu.base.BaseFragment

class Host : BaseFragment(R.layout.auto_host) {
    var viewPage : ViewPager2?=null
    /**
     * Order sets page positions: 0 negative screen, 1 car launcher, 2 applications.
     */
    val mFragments: List<Fragment> = mutableListOf(
        Fragment(R.layout.one_negative_screen),
        Fragment(R.layout.car_launcher_01),
        ApplicationsCenter()
    )
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewPage = view.findViewById(R.id.viewpage)

        viewPage?.adapter = PagerAdapter(mFragments, requireActivity())

        // Starts on index 1 without animation, leaving page 0 to the left.
        viewPage?.setCurrentItem(1,false)
    }

    class PagerAdapter(
        val mFragments: List<Fragment>,
        fragmentActivity: FragmentActivity
    ) : FragmentStateAdapter(fragmentActivity) {
        override fun getItemCount(): Int = mFragments.size
        override fun createFragment(position: Int): Fragment {
            return mFragments[position]
        }
    }
}
