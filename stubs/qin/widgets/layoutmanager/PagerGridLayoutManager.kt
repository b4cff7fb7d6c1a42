// Replaces qin.widgets.layoutmanager.PagerGridLayoutManager of the widget library: items in pages of rows x columns, scrolled page by page.
package qin.widgets.layoutmanager

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class PagerGridLayoutManager(val rows: Int, val columns: Int, val orientation: Int) : RecyclerView.LayoutManager() {
    interface PageListener {
        fun onPageSelect(pageIndex: Int)
        fun onPageSizeChanged(pageSize: Int)
    }

    private var listener: PageListener? = null
    private var offset = 0
    private var page = -1
    private var pages = -1
    private val perPage get() = rows * columns
    private val horizontal get() = orientation == HORIZONTAL
    private val itemW get() = (width - paddingLeft - paddingRight) / columns
    private val itemH get() = (height - paddingTop - paddingBottom) / rows
    private val pageLength get() = if (horizontal) itemW * columns else itemH * rows
    private val maxOffset get() = maxOf(0, (pageCount() - 1) * pageLength)

    fun setPageListener(l: PageListener) {
        listener = l
        page = -1
        pages = -1
        notifyPages()
    }

    fun pageCount() = (itemCount + perPage - 1) / perPage

    override fun generateDefaultLayoutParams() =
        RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)

    override fun canScrollHorizontally() = horizontal
    override fun canScrollVertically() = !horizontal

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        offset = offset.coerceIn(0, maxOffset)
        fill(recycler)
        notifyPages()
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State) = scrollBy(dx, recycler)
    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State) = scrollBy(dy, recycler)

    private fun scrollBy(d: Int, recycler: RecyclerView.Recycler): Int {
        val next = (offset + d).coerceIn(0, maxOffset)
        val used = next - offset
        offset = next
        fill(recycler)
        notifyPages()
        return used
    }

    /** Lays out the items of the pages in sight and recycles the others. */
    private fun fill(recycler: RecyclerView.Recycler) {
        if (pageLength <= 0) return
        val first = offset / pageLength * perPage
        val end = minOf(itemCount, ((offset + pageLength - 1) / pageLength + 1) * perPage)
        for (i in childCount - 1 downTo 0) {
            val v = getChildAt(i)!!
            if (getPosition(v) !in first until end) removeAndRecycleView(v, recycler)
        }
        for (pos in first until end) {
            val v = findViewByPosition(pos) ?: recycler.getViewForPosition(pos).also {
                addView(it)
                it.measure(View.MeasureSpec.makeMeasureSpec(itemW, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(itemH, View.MeasureSpec.EXACTLY))
            }
            val p = pos / perPage
            val r = pos % perPage / columns
            val c = pos % columns
            val left = paddingLeft + c * itemW + if (horizontal) p * pageLength - offset else 0
            val top = paddingTop + r * itemH + if (horizontal) 0 else p * pageLength - offset
            layoutDecorated(v, left, top, left + itemW, top + itemH)
        }
    }

    private fun notifyPages() {
        val l = listener ?: return
        val count = pageCount()
        if (count != pages) { pages = count; l.onPageSizeChanged(count) }
        val current = if (pageLength > 0) (offset + pageLength / 2) / pageLength else 0
        if (current != page) { page = current; l.onPageSelect(current) }
    }

    /** Distance to the page to settle on: the next one for velocity > 0, the previous one for < 0, else the nearest. */
    fun snapDistance(velocity: Int): Int {
        if (pageLength <= 0) return 0
        val target = when {
            velocity > 0 -> offset / pageLength + 1
            velocity < 0 -> (offset + pageLength - 1) / pageLength - 1
            else -> (offset + pageLength / 2) / pageLength
        }.coerceIn(0, maxOf(0, pageCount() - 1))
        return target * pageLength - offset
    }

    companion object {
        const val HORIZONTAL = RecyclerView.HORIZONTAL
    }
}
