/*
 * A two-page host that shows StyleHome and then StyleApps, with navigation, equalizer and app
 * buttons beside the pager. It can pad its top by the status bar height. It publishes its pager
 * through StyleHost's shared field, so that StyleHome's button can reach it. On each page change
 * it tells MainActivity whether to hide the background. Back returns to the page at index 1.
 */
package com.valdetra.launcher2.style

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.valdetra.launcher2.MainActivity
import com.valdetra.launcher2.R
import com.valdetra.launcher2.base.FragmentPagerAdapter
import com.valdetra.manger.AutoManager
import com.valdetra.utils.Utils
import syu.base.BaseFragment
import syu.reflex.ReflexField

class StyleHost1920 : BaseFragment(R.layout.auto_style_host), View.OnClickListener {

	private val mFragments = mutableListOf<Fragment>(StyleHome(), StyleApps())
	private var viewPage: ViewPager2? = null
	private val defScreen = 1

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		if (resources.getBoolean(R.bool.host_has_sidebar)) {
			// The top padding comes from a system property; if the property is not read, 60 is
			// used.
			view.setPadding(view.paddingLeft, Utils.getPropForInt("sys.lsec.status_bar_height", 60), view.paddingRight, view.paddingBottom)
		}

		viewPage = view.findViewById(R.id.viewPager)
		// Its pages change the page through the shared field, as under StyleHost.
		StyleHost.viewPage = viewPage
		viewPage?.apply {

			this.adapter = FragmentPagerAdapter(mFragments, requireActivity())
			this.setCurrentItem(defScreen, false)

			// Make paging less sensitive: triple the touch slop and raise the minimum fling velocity
			if (this@StyleHost1920.resources.getBoolean(R.bool.viewpager_sensitivity_fix)) {
				val mRecyclerViewField = ReflexField<RecyclerView>(ViewPager2::class.java, "mRecyclerView")
				val mRecyclerView = mRecyclerViewField.getFieldValue(this) as RecyclerView
				val mTouchSlopField = ReflexField<Int>(RecyclerView::class.java, "mTouchSlop")

				// The read slop is tripled; if the read gives null, 30 becomes 90.
				var mTouchSlop: Int = mTouchSlopField.getFieldValue(mRecyclerView) as Int?
					?: 30
				mTouchSlop *= 3
				mTouchSlopField.setField(mRecyclerView, mTouchSlop)

				val minFling = ReflexField<Int>(RecyclerView::class.java, "mMinFlingVelocity")
				minFling.setField(mRecyclerView, 3000 /*RecyclerView.mMinFlingVelocity*/)
			}
			with(this) {
				this.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
					override fun onPageSelected(position: Int) {
						super.onPageSelected(position)
						(requireActivity() as? MainActivity)?.apply {
							// The background is hidden only on page 0, StyleHome here. A host
							// activity that is not MainActivity is skipped by the safe cast.
							this.hiddeBackground(position == 0)
						}
					}
				})
			}
		}

		view.findViewById<View>(R.id.iv_navi).setOnClickListener(this)
		view.findViewById<View>(R.id.iv_eq).setOnClickListener(this)
		view.findViewById<View>(R.id.iv_app).setOnClickListener(this)
	}

	override fun onBackPressed(): Boolean {
		viewPage?.apply {
			if (this.currentItem != defScreen) {
				this.setCurrentItem(defScreen, true)
			}
		}
		// Back is always consumed; the pager animates to index 1 if it is not already there.
		return true
	}

	override fun onDestroy() {
		viewPage?.adapter = null
		// The shared field is cleared only while it still points at this pager, so a pager
		// published by another host is kept.
		if (StyleHost.viewPage === viewPage) StyleHost.viewPage = null
		super.onDestroy()
	}

	override fun onClick(v: View?) {
		when (v?.id) {
			R.id.iv_navi -> {
				AutoManager.requestInstance().mainController.navi()
			}

			R.id.iv_eq -> {
				// The equalizer button sends the raw code 545 through the main controller.
				AutoManager.requestInstance().mainController.sendOnClick(545)
			}

			R.id.iv_app -> {
				viewPage?.setCurrentItem(2, false)
			}
		}
	}
}
