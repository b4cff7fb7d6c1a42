// Replaces the outside library class syu.recyclerview.SimpleItemDecoration: fixed spacing around each item.
package syu.recyclerview

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SimpleItemDecoration(
    space: Int? = null, private val left: Int? = space, private val top: Int? = space,
    private val right: Int? = space, private val bottom: Int? = space
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(left ?: 0, top ?: 0, right ?: 0, bottom ?: 0)
    }
}
