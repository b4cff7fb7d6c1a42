/*
 * Shows a two-page launcher screen, home at index 0 and apps at index 1, and routes the sidebar
 * buttons. onViewCreated builds the ViewPager2 from mFragments, may pad the top by the status-bar
 * height, and may make paging less sensitive through reflection. onClick and gotoApps switch to
 * the apps page, with screenBeforeApps keeping the page left behind. onBackPressed returns to
 * defScreen.
 */
package com.valdetra.launcher.style

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.valdetra.launcher2.MainActivity
import com.valdetra.launcher2.R
import com.valdetra.launcher2.base.FragmentPagerAdapter
import com.valdetra.launcher2.style.StyleApps
import com.valdetra.manger.AutoManager
import com.valdetra.utils.Utils
import syu.base.BaseFragment
import syu.reflex.ReflexField

class StyleHost1920 : BaseFragment(R.layout.auto_style_host), View.OnClickListener, IGoApps {
    private var defScreen = 0
    /**
     * Page order matters: index 1 is the apps page that onClick and gotoApps jump to, and index 0
     * is defScreen.
     */
    private val mFragments: List<Fragment> = mutableListOf(StyleHome(), StyleApps())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With a sidebar, the top padding becomes the status-bar height read from a system
        // property, with 60 passed as the fallback; the other padding is kept.
        if (resources.getBoolean(R.bool.host_has_sidebar)) {
            view.setPadding(
                view.paddingLeft,
                Utils.getPropForInt("sys.lsec.status_bar_height", 60),
                view.paddingRight,
                view.paddingBottom
            )
        }
        viewPage = view.findViewById(R.id.viewPager)
        viewPage?.apply {
            adapter = FragmentPagerAdapter(mFragments, requireActivity())
            setCurrentItem(defScreen, false) // 设置第一个可见fragment
        }
        if (viewPage != null && resources.getBoolean(R.bool.viewpager_sensitivity_fix)) {
            // Makes swiping less sensitive by reaching ViewPager2's inner RecyclerView through
            // reflection. The touch slop is tripled, so a slop of 30, or an unreadable one,
            // becomes 90. The minimum fling velocity becomes 3000.
            val recyclerView = ReflexField(ViewPager2::class.java, "mRecyclerView")
                .getFieldValue(viewPage) as RecyclerView?
            ReflexField(RecyclerView::class.java, "mTouchSlop").apply {
                setField(recyclerView, ((getFieldValue(recyclerView) as Int?) ?: 30) * 3)
            }
            ReflexField(RecyclerView::class.java, "mMinFlingVelocity").apply {
                setField(recyclerView, 3000)
            }
        }
        viewPage?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }
        })
        // All three buttons must exist in the layout, since each lookup result is used without a
        // null check; their clicks go to onClick.
        view.findViewById<View>(R.id.iv_navi).setOnClickListener(this)
        view.findViewById<View>(R.id.iv_eq).setOnClickListener(this)
        view.findViewById<View>(R.id.iv_app).setOnClickListener(this)
    }

    private var viewPage: ViewPager2? = null
    override fun onBackPressed(): Boolean {
        viewPage?.apply {
            // The page change animates only when the activity is a MainActivity whose isHostTop()
            // is true; otherwise the jump is instant. Returning true consumes every back press,
            // even one made on defScreen.
            if (currentItem != defScreen)
                setCurrentItem(defScreen, (activity as? MainActivity)?.isHostTop() ?: false) // 切回默认界面
        }
        return true // 拦截
    }

    override fun onDestroy() {
        viewPage?.adapter = null // clear
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_eq -> AutoManager.requestInstance().mainController.sendOnClick(545)
            R.id.iv_navi -> AutoManager.requestInstance().mainController.navi()
            // Toggles to the apps page (1) and back. The page left is kept in screenBeforeApps; -1
            // means none is kept, so defScreen is used.
            R.id.iv_app -> {
                viewPage?.apply {
                    if (currentItem == 1) { // leave the apps page for the previous one
                        // For example, pressing on page 0 stores 0 and shows page 1; pressing
                        // again returns to page 0 and resets the stored page to -1.
                        setCurrentItem(if (screenBeforeApps < 0) defScreen else screenBeforeApps, false)
                        screenBeforeApps = -1
                    } else {
                        screenBeforeApps = currentItem
                        setCurrentItem(1, false)
                    }
                }
            }
        }
    }

    private var screenBeforeApps = -1

    /**
     * Leaves screenBeforeApps as it is, so a later app-button press returns to any page stored
     * earlier, or to defScreen.
     */
    override fun gotoApps() {
        viewPage?.apply {
            if (currentItem != 1) setCurrentItem(1, false)
        }
    }
}

fun enableVehicle(enable: Boolean) {
}
