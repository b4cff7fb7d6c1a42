// Replaces qin.widgets.layoutmanager.PagerGridSnapHelper of the widget library: a fling or a release settles on a whole page.
package qin.widgets.layoutmanager

import androidx.recyclerview.widget.RecyclerView

class PagerGridSnapHelper : RecyclerView.OnFlingListener() {
    private var rv: RecyclerView? = null
    private val idle = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) snap(0)
        }
    }

    fun attachToRecyclerView(recyclerView: RecyclerView?) {
        rv?.removeOnScrollListener(idle)
        rv?.onFlingListener = null
        rv = recyclerView
        recyclerView?.onFlingListener = this
        recyclerView?.addOnScrollListener(idle)
    }

    override fun onFling(velocityX: Int, velocityY: Int): Boolean {
        val lm = rv?.layoutManager as? PagerGridLayoutManager ?: return false
        return snap(if (lm.orientation == PagerGridLayoutManager.HORIZONTAL) velocityX else velocityY)
    }

    private fun snap(velocity: Int): Boolean {
        val r = rv ?: return false
        val lm = r.layoutManager as? PagerGridLayoutManager ?: return false
        val d = lm.snapDistance(velocity)
        if (d != 0) {
            if (lm.orientation == PagerGridLayoutManager.HORIZONTAL) r.smoothScrollBy(d, 0) else r.smoothScrollBy(0, d)
        }
        return true
    }
}
