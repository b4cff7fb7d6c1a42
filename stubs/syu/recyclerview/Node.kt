// Replaces the outside library class syu.recyclerview.Node: one data item of a NodeAdapter list.
package syu.recyclerview

import androidx.recyclerview.widget.RecyclerView

abstract class Node<T> {
    @get:JvmName("data") @set:JvmName("data")
    var data: T? = null
    var parent: NodeGroup? = null

    fun getData(): T? = data

    open fun getViewType(): Int = 0

    abstract fun onBindViewHolder(holder: ViewHolder)

    open fun onClick(holder: RecyclerView.ViewHolder, position: Int) {}

    open fun onClick(holder: RecyclerView.ViewHolder, position: Int, tag: Any) = onClick(holder, position)

    open fun onLongClick(holder: RecyclerView.ViewHolder, position: Int): Boolean = false

    companion object {
        fun <T, N : Node<T>> createNode(outer: Any?, data: T, clazz: Class<N>, parent: NodeGroup?): N {
            val c = clazz.declaredConstructors.firstOrNull {
                if (outer == null) it.parameterTypes.isEmpty() else it.parameterTypes.size == 1 && it.parameterTypes[0].isInstance(outer)
            } ?: clazz.getDeclaredConstructor()
            c.isAccessible = true
            @Suppress("UNCHECKED_CAST")
            val node = (if (c.parameterTypes.isEmpty()) c.newInstance() else c.newInstance(outer)) as N
            node.data = data
            node.parent = parent
            return node
        }

        fun <T, N : Node<T>> createNodes(list: List<T>, clazz: Class<N>, parent: NodeGroup?, outer: Any? = null): List<Node<*>> =
            list.map { createNode(outer, it, clazz, parent) }

        fun <T, N : Node<T>> createNodesWithAdapter(list: List<T>, clazz: Class<N>, adapter: NodeAdapter, outer: Any? = null): List<Node<*>> =
            createNodes(list, clazz, adapter.mData, outer)

        @JvmName("createNodesWithAdapterExt")
        fun <T, N : Node<T>> List<T>.createNodesWithAdapter(clazz: Class<N>, adapter: NodeAdapter, outer: Any? = null): List<Node<*>> =
            createNodesWithAdapter(this, clazz, adapter, outer)
    }
}
