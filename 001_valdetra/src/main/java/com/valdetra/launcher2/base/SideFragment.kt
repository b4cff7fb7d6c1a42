/*
 * Sizes and toggles the panels of a launcher side fragment. Once the apps card has a non-zero
 * size, the widgets and all-apps areas are set to the root height minus the music_album_size
 * dimension. The two recent-apps spaces are set to that dimension minus the checkbox height. For
 * example, a 720 px root with a 200 px album size and a 48 px checkbox gives 520 and 152.
 * mSlideState links the all_apps_panel checkbox and the all_apps view in both directions.
 * initViews must run after the view exists, because it relies on requireView and
 * viewLifecycleOwner.
 */
package com.valdetra.launcher2.base

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.CheckBox
import androidx.lifecycle.MutableLiveData
import com.valdetra.launcher2.R
import syu.base.BaseFragment

class SideFragment : BaseFragment(R.layout.car_side_layout) {

    val TAG: String = "Side"

    var appsLayout: View? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    /**
     * Root view size captured on the first layout pass where the apps card is non-zero; both stay
     * 0 until then.
     */
    var mWidth = 0
    var mHeight = 0

    /**
     * Starts false, so the checkbox starts unchecked and the all-apps view is shown only after the
     * user opens it.
     */
    val mSlideState: MutableLiveData<Boolean> = MutableLiveData(false)

    private fun initViews() {
        appsLayout = requireView().findViewById(R.id.apps_card)
        // Size the panels once the apps card has been measured
        appsLayout?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Layout passes can report a zero size first, so sizing waits for a positive width
                // and height and then removes the listener so it runs only once.
                if (appsLayout!!.width > 0 && appsLayout!!.height > 0) {
                    appsLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    mWidth = requireView().width
                    mHeight = requireView().height
                    // The all_apps_panel checkbox; its measured height is subtracted below.
                    val panelCheckBox = requireView().findViewById<View>(R.id.all_apps_panel)
                    val albumSize = (resources.getDimensionPixelSize(R.dimen.music_album_size))
                    val topHeight = mHeight - albumSize
                    updateLayout(requireView().findViewById(R.id.widgets_layout), mWidth, topHeight, View.VISIBLE)
                    updateLayout(
                        requireView().findViewById(R.id.all_apps), mWidth, topHeight, if (mSlideState.value == true) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                    )
                    updateLayout(requireView().findViewById(R.id.recent_apps_space), mWidth, albumSize - panelCheckBox.height, View.VISIBLE)
                    updateLayout(requireView().findViewById(R.id.recent_apps_space1), mWidth, albumSize - panelCheckBox.height, View.VISIBLE)
                }
            }
        })
        val widgetsPanel: CheckBox = requireView().findViewById(R.id.all_apps_panel)
        mSlideState.observe(viewLifecycleOwner) {
            val allAppsLayout: View = requireView().findViewById(R.id.all_apps)
            val recentAppsLayout: View = requireView().findViewById(R.id.recent_apps)
            // CompoundButton.setChecked does nothing when the state is unchanged, so echoing the
            // value back here does not trigger the change listener again.
            widgetsPanel.isChecked = it
            Log.e(TAG, "------------------observe $it - ${allAppsLayout.visibility}")
            // Visibility is written only when it differs from the wanted state, so repeated values
            // leave the view untouched.
            if (it && allAppsLayout.visibility == View.GONE) {
                allAppsLayout.visibility = View.VISIBLE
            } else if (!it && allAppsLayout.visibility == View.VISIBLE) {
                allAppsLayout.visibility = View.GONE
            }
        }
        // Initial state is applied before the listener is attached, so this assignment posts
        // nothing.
        widgetsPanel.isChecked = mSlideState.value == true
        widgetsPanel.setOnCheckedChangeListener { _, isChecked ->
            mSlideState.postValue(isChecked)
        }
    }

    /**
     * A null view is ignored. The existing layoutParams object is changed in place and then handed
     * back to the parent. If the parent is not a ViewGroup, no new layout is requested.
     */
    fun updateLayout(view: View?, w: Int, h: Int, visibility: Int = View.VISIBLE) {
        view?.apply {
            val newParams = layoutParams.apply {
                width = w
                height = h
            }
            (parent as? ViewGroup)?.updateViewLayout(this, newParams)
        }

    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }
}
