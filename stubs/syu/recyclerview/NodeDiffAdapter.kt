// Replaces the outside library class syu.recyclerview.NodeDiffAdapter: DiffUtil callback comparing node data.
package syu.recyclerview

import androidx.recyclerview.widget.DiffUtil

class NodeDiffAdapter(private val old: List<Node<*>>, private val new: List<Node<*>>) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = old.size
    override fun getNewListSize(): Int = new.size
    override fun areItemsTheSame(o: Int, n: Int): Boolean = old[o].data == new[n].data
    override fun areContentsTheSame(o: Int, n: Int): Boolean = old[o].data == new[n].data
}
