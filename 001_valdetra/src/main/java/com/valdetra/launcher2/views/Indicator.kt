/*
 * Wraps a centred JIndicator so that layouts can place it as an ordinary view, and forwards page
 * count and current page to it.
 */
package com.valdetra.launcher2.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.valdetra.launcher2.style.JIndicator
import qin.widgets.layoutmanager.PagerGridLayoutManager

/**
 * AllApps' page indicator, drawn by a JIndicator: setTotal gives the page count, setCurrent the
 * page shown.
 */
class Indicator(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /**
     * The indicator keeps its own size and sits centred in this frame.
     */
    private val mIndicator = JIndicator(context).also { addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER)) }

    /** The pages come from the grid's page listener (AllApps), so nothing is kept of the manager. */
    fun setTarget(lm: PagerGridLayoutManager) {}

    /**
     * A zero scroll offset moves the indicator straight to the page with no partial slide.
     */
    fun setCurrent(index: Int) = mIndicator.onPageScrolled(index, 0f, 0)

    fun setTotal(count: Int) {
        mIndicator.itemCount = count
        // Re-measures so the indicator can resize for the new count.
        mIndicator.requestLayout()
    }
}
