// Replaces the outside library's root node list behind syu.recyclerview.NodeAdapter.mData.
package syu.recyclerview

class NodeGroup {
    @get:JvmName("children")
    val children: MutableList<Node<*>> = mutableListOf()

    fun getChildren(): MutableList<Node<*>> = children

    fun indexOf(node: Node<*>): Int = children.indexOf(node)

    fun positionOf(data: Any?): Int = children.indexOfFirst { it.data == data }
}
