/*
 * A host fragment that puts three pages in a ViewPager2 and opens on the middle one. Page 0 is
 * NegativeScreen, page 1 is StyleHome and page 2 is StyleApps. The pager is kept in a companion
 * field so that the pages can switch pages themselves. Back brings the pager to the middle page,
 * and onDestroy drops the adapter, the shared pager and the page list.
 */
package com.valdetra.launcher2.style

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.valdetra.launcher2.R
import com.valdetra.launcher2.base.FragmentPagerAdapter
import syu.base.BaseFragment
import syu.reflex.ReflexField

class StyleHost : BaseFragment(R.layout.auto_style_host) {

  /**
   * Filled in onCreate and emptied in onDestroy, so the adapter is built from a list that holds
   * all three pages.
   */
  private val mFragments = mutableListOf<Fragment>()
  /**
   * Index of StyleHome in mFragments, used for the first page and for back navigation.
   */
  private val defScreen = 1

  companion object {
    var viewPage: ViewPager2? = null
  }

  override fun onCreate(savedInstanceState: Bundle?) {

    mFragments.add(NegativeScreen())
    mFragments.add(StyleHome())
    mFragments.add(StyleApps())

    super.onCreate(savedInstanceState)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    viewPage = view.findViewById(R.id.viewPager)

    viewPage?.adapter = FragmentPagerAdapter(mFragments, requireActivity())
    viewPage?.setCurrentItem(defScreen, false)

    viewPage?.let {
      // Make paging less sensitive: triple the touch slop and raise the minimum fling velocity
      if (resources.getBoolean(R.bool.viewpager_sensitivity_fix)) {
        val mRecyclerViewField = ReflexField<RecyclerView>(ViewPager2::class.java, "mRecyclerView")
        val mRecyclerView = mRecyclerViewField.getFieldValue(it) as RecyclerView
        val mTouchSlopField = ReflexField<Int>(RecyclerView::class.java, "mTouchSlop")

        // If the field reads null, the base is 30; a slop of 8 becomes 24.
        var mTouchSlop: Int = mTouchSlopField.getFieldValue(mRecyclerView) as Int?
          ?: 30
        mTouchSlop *= 3
        mTouchSlopField.setField(mRecyclerView, mTouchSlop)

        val minFling = ReflexField<Int>(RecyclerView::class.java, "mMinFlingVelocity")
        minFling.setField(mRecyclerView, 3000 /*RecyclerView.mMinFlingVelocity*/)
      }
    }

    Log.e("Home", "->> onViewCreated $this")
  }

  override fun onResume() {
    Log.e("Home", "->> onResume $this")
    super.onResume()
  }

  override fun onBackPressed(): Boolean {
    viewPage?.apply {
      // Back is always consumed, even when the middle page already shows; from a side page it
      // scrolls back with animation.
      if (currentItem != defScreen) {
        setCurrentItem(defScreen, true)
      }
    }
    return true
  }

  override fun onDestroy() {
    Log.e("Home", "->> onDestroy $this")
    viewPage?.adapter = null
    // The shared field lets go of this host's pager, its views and the activity.
    viewPage = null
    mFragments.clear()
    super.onDestroy()
  }

}
